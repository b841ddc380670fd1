package com.zallador.ino.sxs.sxjwizard;

import javax.swing.JFrame;

/**
	Javadoc call
*/
public class Javadoc extends JavaTool
{
	public Javadoc (JFrame parent, SXO sxo)
	{
		super (parent, sxo);
	}
	protected String getTitle()
	{
		return "Calling Javadoc...";
	}

	/**
		Creates the command line as a single string.
	*/
	public String getExecString () throws SXException
	{
		String titleBarText = sxo.getDescription();

		// Arguments are quoted here because this is one string and the title or paths may hold
		// spaces.
		return "javadoc "
			+"-nodeprecated " 
			+"-nodeprecatedlist " 
			+"-notree " 
			+"-noindex " 
			+"-nohelp " 
			+"-windowtitle " + quoted(titleBarText) + " " // title bar
			+"-classpath " + quoted(getClasspath()) + " " // the extension runtime
			+"-d "+ quoted(getRootPath()) + " "	        // output dir
			+quoted(javaFile.getAbsolutePath());
	}
	/**
		Creates String array in the following order:
		[0] Executable [1] Param1 [2] Param2 [...] ParamN
	*/
	public String[] getExecStringArray () throws SXException
	{
		// Thirteen slots: the executable plus twelve arguments. Each element is one argument, so
		// nothing is quoted. start() replaces element 0 with the full path.
		String[] array = new String[13];

		array[0] = "javadoc";
		array[ 1] = "-nodeprecated";
		array[ 2] = "-nodeprecatedlist";
		array[ 3] = "-notree";
		array[ 4] = "-noindex";
		array[ 5] = "-nohelp";
		array[ 6] = "-windowtitle";
		array[ 7] = sxo.getDescription();
		array[ 8] = "-d";
		array[9] = getRootPath();
		array[ 10] = "-classpath";
		array[ 11] = getClasspath();
		array[ 12] = javaFile.getAbsolutePath();

		return array;
	}
}
