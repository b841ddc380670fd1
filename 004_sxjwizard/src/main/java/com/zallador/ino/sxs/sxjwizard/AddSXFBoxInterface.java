package com.zallador.ino.sxs.sxjwizard;

/**
 * 
 * This interface defined the context for class AddSXFBoxHandler.
 * It provides the methods that are implemented by a class
 * if it wants to use the AddSXFBoxHandler.
 * 
 * @see class AddSXFBoxHandler
 */
public interface AddSXFBoxInterface {
	
	/*
	 * companions
	 */
	
	void setHandler(AddSXFBoxHandler asxfbh);
		
	/*
	 * dialog methods
	 */
	
	void setTitle(String title);
	boolean display();

	/*
	 * accessing dialog fields
	 */
	
	String getSXFName();
	void setSXFName(String s);
	
	String getHelpstring();

	boolean isTraceChecked();
	void setTraceCheck(boolean checked);
	
	int getParamCount();
	/**
	 * Parameter items are exchanged as long values, the same type addParameter and insertParameter
	 * take as item.
	 */
	long getSXFParam(int i);
	
	/**
	 * Function type texts and buttons use the same index i as setFunctype.
	 */
	void setFunctypeText(int i, String name, char mnemonic);
	void enableFunctypeButton(int i, boolean enable);
	
	/*
	 * accessing widgets
	 */
	void enableOK(boolean enable);
	
	int getParamSelected();

	void enableUparrow(boolean enable);
	void enableDownarrow(boolean enable);
	void enableRemoveBtn(boolean enable);
	void enableEditParamBtn(boolean enable);

	String getParamText(int i);
	
	void setFunctype(int i, boolean set);
	
	/*
	 * messages
	 */
	
	/**
	 * yes -> true
	 * no  -> false
	 */
	boolean warningBox(String s);
	
	/*
	 * operating with parameters
	 */
	

	AddParamBoxInterface newParamBox();
	
	/**
	 * Append to list box
	 */
	int addParameter(long item, String text);
	
	/**
	 * Insert to list box
	 */
	void insertParameter(int index, long item, String text);
	
	/**
	 * Indexes are positions in the parameter list box filled by addParameter and insertParameter.
	 */
	void deleteParameter(int index);
	void selectParameter(int index);
	void clearParams();
	
	/*
	 * operating with fields 
	 */
	
	void setAddButtonText(MessageString text);
	void enableAddButton(boolean enable);
	void setHelpstring(String text);
	
	/**
	 * Moves input focus to the SXF name field.
	 */
	void setSXFNameFocus();

	/*
	 * extra styles
	 */
	
	void setLabels(MessageStringArray labels);
	void setButtons(MessageStringArray labels);
	void limitSXFName(int max);
}
