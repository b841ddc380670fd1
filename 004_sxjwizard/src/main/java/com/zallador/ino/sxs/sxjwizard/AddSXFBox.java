/*
 * A Swing dialog for defining a new SXF function or editing an existing one: a name, a help text,
 * a row of function type radio buttons and an ordered parameter list. Each user action is
 * forwarded to the AddSXFBoxHandler given to setHandler, and that handler drives the dialog back
 * through the public methods here, for example to enable buttons or to add, insert or remove
 * parameters. The handler must be set before display is called, because display starts by calling
 * handler.onInit. The parameter list keeps its entries only in paramList's model; each edit copies
 * the model into an ArrayList, changes the copy and installs it as new list data. The result and
 * finished flags record whether OK completed, and display returns result once setVisible returns.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  Implementation of AddSXFBoxInterface.  Defines a user interface to specify
 *  a new SXF function, or to make changes to an existing SXF function.
 *
 */

public class AddSXFBox
    extends WizDialog
    implements AddSXFBoxInterface
{

    JPanel dialogPanel = new JPanel();
    JPanel mainPanel = new JPanel();
    JPanel btnPanel = new JPanel();
    GridLayout btnPanelLayout = new GridLayout();
    GridBagLayout mainLayout = new GridBagLayout();
    JButton btnHelp = new JButton();
    JPanel textPanel = new JPanel();
    JPanel panelFunctype = new JPanel();
    TitledBorder functypeBorder;
    JPanel paramPanel = new JPanel();
    TitledBorder paramBorder;
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel lblSXFName = new JLabel();
    WizTextField inpName = new WizTextField();
    JLabel lblHelpstring = new JLabel();
    WizTextField inpDesc = new WizTextField();
    JRadioButton btnQuery = new JRadioButton();
    JRadioButton btnDelete = new JRadioButton();
    JRadioButton btnMapOut = new JRadioButton();
    JRadioButton btnMapIn = new JRadioButton();
    JRadioButton btnEvent = new JRadioButton();
    GridLayout functypePanelLayout = new GridLayout();
    GridBagLayout paramPanelLayout = new GridBagLayout();
    WizList paramList = new WizList();
    JButton btnUp = new JButton();
    JButton btnDown = new JButton();
    GridBagLayout mainPanelLayout = new GridBagLayout();
    JPanel listPanel = new JPanel();
    GridBagLayout listPanelLayout = new GridBagLayout();
    JPanel paramBtnPanel = new JPanel();
    JButton btnAdd = new JButton();
    JButton btnRemove = new JButton();
    JButton btnEdit = new JButton();
    GridLayout paramBtnLayout = new GridLayout();
    JButton btnClear = new JButton();
    JPanel clearBtnPanel = new JPanel();
    GridLayout gridLayout1 = new GridLayout();

    /**
     * Built by sxInit and indexed by Functype numbers; several numbers share one button, and a
     * null entry means that type has no button.
     */
    JRadioButton[] functypes;
    /**
     * Receives every user action; it must be assigned through setHandler before display or any
     * button click, or the calls on it fail.
     */
    AddSXFBoxHandler handler;

    /**
     * Loaded by iconInit. The up and down buttons show whether they are available only by swapping
     * between these icons; enableUparrow and enableDownarrow never change the buttons' own enabled
     * flag.
     */
    ImageIcon iconUpEnabled = null;
    ImageIcon iconUpDisabled = null;
    ImageIcon iconDownEnabled = null;
    ImageIcon iconDownDisabled = null;

    boolean result = false;     //  true if OK button selected, else false.
    /**
     * Becomes true once OK or Cancel has completed, so a later Cancel does not call
     * handler.onCancel again; it is reset to false whenever a handler call made by OK, Cancel or
     * Add throws.
     */
    boolean finished = false;

    // Owner frame of this dialog.
    MainFrame parent;

    /**
     * getResource looks these GIFs up relative to this class's package. This must run before
     * jbInit, which puts the disabled icons on the arrow buttons.
     */
    private void iconInit() {
        iconUpEnabled=new ImageIcon( AddSXFBox.class.getResource("uparrow.gif"));
        iconUpDisabled=new ImageIcon( AddSXFBox.class.getResource("upar_dis.gif"));
        iconDownEnabled=new ImageIcon( AddSXFBox.class.getResource("downarrow.gif"));
        iconDownDisabled=new ImageIcon( AddSXFBox.class.getResource("downar_dis.gif"));
    }



    /**
     * Builds a non-modal dialog with the given title.
     */
    public AddSXFBox (MainFrame frame, String title)
    {
        this (frame, title, false);
    }

    /**
     * Builds a non-modal dialog with an empty title.
     */
    public AddSXFBox (MainFrame frame)
    {
        this (frame, "", false);
    }

    /**
     * Runs iconInit, jbInit and sxInit in that order. Any exception is reported to the user and
     * construction still goes on, so the dialog is packed even if only part of it was built.
     */
    public AddSXFBox(MainFrame parent, String title, boolean modal)
    {
        super (parent, title, modal);
        this.parent = parent;
        try {
            iconInit();
            jbInit();
            sxInit();
            this.setLocation(200,150);
        }
        catch(Exception e) {
            SXException.reportError (this, e);
        }
        pack();
    }

    //Component initialization.
    private void jbInit() throws Exception {
        // The #...# texts are placeholders; setLabels, setButtons, setAddButtonText and
        // setFunctypeText can overwrite them at run time.
        functypeBorder = new TitledBorder ("#FUNCTYPE#");
        paramBorder = new TitledBorder ("#PARAMETERS#");
        mainPanel.setLayout(mainPanelLayout);
        this.addWindowListener(new AddSXFBox_this_windowAdapter(this));
        // OK starts disabled, and only enableOK turns it back on.
        btnOk.setEnabled(false);
        // Every change to the name text goes to nameChanged and from there to
        // handler.onChangeSXFname.
        inpName.addTextChangeListener (new TextChangeListener() {
            public void textChanged(String text) {
                nameChanged(text);
            }
        });
        btnPanelLayout.setColumns(1);
        btnPanelLayout.setVgap(2);
        btnPanelLayout.setRows(3);
        btnPanel.setLayout(btnPanelLayout);
        dialogPanel.setLayout(mainLayout);
        btnHelp.setText("#HELP#");
        btnHelp.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    btnHelp_actionPerformed(e);
                }
            });
        panelFunctype.setBorder(functypeBorder);
        panelFunctype.setMaximumSize(new Dimension(345, 78));
        panelFunctype.setLayout(functypePanelLayout);
        paramPanel.setBorder(paramBorder);
        paramPanel.setLayout(paramPanelLayout);
        textPanel.setLayout(gridBagLayout1);
        lblSXFName.setNextFocusableComponent(inpName);
        lblSXFName.setText("#FUNCNAME#");
        lblHelpstring.setNextFocusableComponent(inpDesc);
        lblHelpstring.setText("#HELPTEXT#");
        btnDelete.setText("#Delete Function#");
        btnDelete.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    btnDelete_actionPerformed(e);
                }
            });
        btnMapOut.setText("#Map Out#");
        btnMapOut.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    btnMapOut_actionPerformed(e);
                }
            });
        btnMapIn.setText("#Map In#");
        btnMapIn.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    btnMapIn_actionPerformed(e);
                }
            });
        btnEvent.setText("#Event Function#");
        btnEvent.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    btnEvent_actionPerformed(e);
                }
            });
        // Five radio buttons go into this 3x2 grid, so one cell stays empty. They are not put in a
        // ButtonGroup here, so selecting one does not deselect the others by itself; setFunctype
        // changes them from outside.
        functypePanelLayout.setColumns(3);
        functypePanelLayout.setRows(2);
        paramList.setBorder(BorderFactory.createLoweredBevelBorder());
        paramList.setMinimumSize(new Dimension(150, 100));
        paramList.setPreferredSize(new Dimension(100,100));
        // Single selection means getParamSelected reports at most one index.
        paramList.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
        paramList.addListSelectionListener (new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e)
            {
                paramList_valueChanged (e);
            }
        });

        btnUp.setMaximumSize(new Dimension(20, 20));
        btnUp.setMinimumSize(new Dimension(20, 20));
        btnUp.setIcon(iconUpDisabled);
        btnUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                btnUp_actionPerformed(e);
            }
        });
        btnDown.setIcon(iconDownDisabled);
        btnDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                btnDown_actionPerformed(e);
            }
        });
        listPanel.setLayout(listPanelLayout);
        paramBtnPanel.setLayout(paramBtnLayout);
        btnAdd.setText("#Add#");
        btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                btnAdd_actionPerformed(e);
            }
        });
        btnRemove.setText("#Remove#");
        // Remove and Edit start disabled, and only enableRemoveBtn and enableEditParamBtn turn
        // them on.
        btnRemove.setEnabled(false);
        btnRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                btnRemove_actionPerformed(e);
            }
        });
        btnEdit.setEnabled(false);
        btnEdit.setText("#Edit#");
        btnEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                btnEdit_actionPerformed(e);
            }
        });
        paramBtnLayout.setColumns(1);
        paramBtnLayout.setRows(3);
        paramBtnLayout.setVgap(2);
        btnClear.setText("#Clear#");
        btnClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                btnClear_actionPerformed(e);
            }
        });
        clearBtnPanel.setLayout(gridLayout1);
        btnQuery.setText("#Query#");
        btnQuery.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                btnQuery_actionPerformed(e);
            }
        });
        // The description listener passes a null event; inpDesc_inputMethodTextChanged never reads
        // its argument.
        inpDesc.addTextChangeListener (new TextChangeListener() {
            public void textChanged(String text) {
                inpDesc_inputMethodTextChanged(null);
            }
        });
        inpName.setExactWidth(35);
        inpDesc.setExactWidth(35);
        dialogPanel.setMaximumSize(new Dimension(495, 381));
        // dialogPanel has two columns: the main panel on the left, which takes all extra space
        // through its 1.0 weights, and a fixed-size column of OK, Cancel and Help buttons anchored
        // at the top right.
        dialogPanel.add(mainPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 15, 0, 8), 0, 0));
        dialogPanel.add(btnPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 0, 12, 8), 0, 0));
        // mainPanel stacks three rows: name and help fields, function types, and parameters. The
        // text row is padded 42 pixels taller.
        mainPanel.add(textPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 42));
        mainPanel.add(panelFunctype, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        mainPanel.add(paramPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 12, 0), 0, 0));
        // Within the parameters panel, the list spans columns 1 to 3 and rows 1 to 3. Add, Remove
        // and Edit sit in column 4, rows 1 and 2, with Clear below them in row 3.
        paramPanel.add(listPanel, new GridBagConstraints(1, 1, 3, 3, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 8, 7, 4), 14, 0));
        paramPanel.add(paramBtnPanel, new GridBagConstraints(4, 1, 1, 2, 0.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 7, 4), 0, 0));
        paramPanel.add(clearBtnPanel, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        clearBtnPanel.add(btnClear, null);
        // The list takes two rows, with the up arrow beside its top and the down arrow beside its
        // bottom in column 2.
        listPanel.add(paramList, new GridBagConstraints(0, 0, 2, 2, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 1, 0), 60, 40));
        listPanel.add(btnUp, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        listPanel.add(btnDown, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        paramBtnPanel.add(btnAdd, null);
        paramBtnPanel.add(btnRemove, null);
        paramBtnPanel.add(btnEdit, null);
        panelFunctype.add(btnEvent, null);
        panelFunctype.add(btnMapIn, null);
        panelFunctype.add(btnMapOut, null);
        panelFunctype.add(btnDelete, null);
        panelFunctype.add(btnQuery, null);
        textPanel.add(lblSXFName, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 0), 0, 0));
        textPanel.add(inpName, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 0, 0), 200, 0));
        textPanel.add(lblHelpstring, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 0), 0, 0));
        textPanel.add(inpDesc, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 0, 0), 200, 0));
        // btnOk and btnCancel are not declared in this class; they are inherited from WizDialog.
        btnPanel.add(btnOk, null);
        btnPanel.add(btnCancel, null);
        btnPanel.add(btnHelp, null);
        this.getContentPane().add(dialogPanel);
    }

    // Maps function type numbers to their radio buttons.
    private void sxInit() {
        // The array has FUNC_LAST + 1 slots, so a type number from 0 to FUNC_LAST is a valid
        // index, and any other number throws ArrayIndexOutOfBoundsException in setFunctype and its
        // siblings. Each NODEINFO variant shares the button of its plain type, so setting either
        // one changes the same button.
        functypes = new JRadioButton[Functype.FUNC_LAST + 1];
        functypes[Functype.FUNC_OTHER] = null;
        functypes[Functype.FUNC_EVENT] = btnEvent;
        functypes[Functype.FUNC_MAPIN] = btnMapIn;
        functypes[Functype.FUNC_MAPIN_NODEINFO] = btnMapIn;
        functypes[Functype.FUNC_MAPOUT] = btnMapOut;
        functypes[Functype.FUNC_MAPOUT_NODEINFO] = btnMapOut;
        functypes[Functype.FUNC_DELETE] = btnDelete;
        functypes[Functype.FUNC_DELETE_NODEINFO] = btnDelete;
        functypes[Functype.FUNC_QUERY] = btnQuery;
    }

    /**
     * Both flags are set before handler.onOK runs, and the dialog is disposed only if onOK returns
     * normally. If onOK throws, the flags go back to false and the dialog stays open with the
     * error reported, so the user can correct the input.
     */
    void btnOk_actionPerformed(ActionEvent e) {
        try
        {
            result = true;
            finished = true;
            handler.onOK (this);
            this.dispose ();
        } catch (Throwable t)
        {
            result = false;
            finished = false;
            SXException.reportError (t);
        }
    }

    /**
     * handler.onCancel is skipped when OK has already finished. If onCancel throws, finished is
     * reset and the dialog is not disposed.
     */
    void btnCancel_actionPerformed(ActionEvent e) {
        try {
            if (!finished) {
                handler.onCancel (this);
            }
            finished = true;
            this.dispose();
        } catch (Throwable t) {
            finished = false;
            SXException.reportError (t);
        }
    }

    /**
     * Closing the window disposes the dialog without calling handler.onCancel and leaves result
     * false, so display reports the dialog as not accepted.
     */
    void this_windowClosing(WindowEvent e) {
        this.dispose();
    }

    /**
     * On a failed add, finished is also cleared, so a later Cancel will still notify the handler.
     */
    void btnAdd_actionPerformed(ActionEvent e) {
        try {
            handler.onAddParam (this);
        } catch (Throwable t) {
            finished = false;
            SXException.reportError (t);
        }
    }


    // Defined by AddSXFBoxInterface

    public void setHandler (AddSXFBoxHandler h) {
        handler = h;
    }

    public void setTitle (String s)
    {
        super.setTitle (s);
    }

    /**
     * onInit runs first so the handler can fill in the fields before the size is computed; this
     * size replaces the one pack() set in the constructor. With a modal dialog, setVisible blocks
     * until the dialog is disposed, so result then tells whether OK completed. If anything throws,
     * the error is reported and false is returned.
     */
    public boolean display ()
    {
        try {
            handler.onInit (this);
            this.setSize (mainLayout.preferredLayoutSize (this));
            this.setResizable (false);
            setVisible (true);
            return result;
        } catch (Throwable t)
        {
            SXException.reportError (t);
            return false;
        }
    }

    public String getSXFName ()
    {
        return inpName.getText ();
    }

    public void setSXFName (String s)
    {
        inpName.setText (s);
    }

    public String getHelpstring ()
    {
        return inpDesc.getText ();
    }

    public boolean isTraceChecked ()
    {
        return false;       // Not supported in Java version.
    }

    public void setTraceCheck (boolean trace)
    {
        // Not supported in Java version.
    }

    /**
     * The count comes straight from the list model, so it always matches what is displayed.
     */
    public int getParamCount ()
    {
        return paramList.getModel().getSize();
    }

    /**
     *  Find the item identifier for the specified param number
     *  (0-based index in list of params), or 0 if there is none.
     */
    public long getSXFParam (int index)
    {
        // Copies the whole model on each call and casts the element to ParamListItem, which
        // addParameter and insertParameter always store. An index past the end gives 0L; for
        // example, with two parameters index 2 returns 0. A negative index throws from
        // ArrayList.get.
        ArrayList list = getParamContent();
        if (index < list.size()) {
            ParamListItem p = (ParamListItem) list.get (index);
            return p.getItem();
        } else return 0L;
    }

    public void enableOK (boolean enable)
    {
        btnOk.setEnabled (enable);
    }

    public AddParamBoxInterface newParamBox ()
    {
        // The parameter box is modal and owned by the main frame, not by this dialog. The
        // AddParamBoxHandler object is created only so that it can attach to the box.
        AddParamBox box = new AddParamBox (parent, "", true);
        // The handler attaches itself to the box.
        new AddParamBoxHandler (box);
        return box;
    }


    /**
     *  Return 0-based item number of selected item.
     */
    public int getParamSelected ()
    {
        // JList returns -1 when nothing is selected.
        return paramList.getSelectedIndex ();
    }

    public void enableDownarrow (boolean enable)
    {
        // Only the icon changes; clicks still reach btnDown_actionPerformed whichever icon is
        // shown.
        if (enable) btnDown.setIcon(iconDownEnabled);
        else btnDown.setIcon(iconDownDisabled);
    }

    public void enableUparrow (boolean enable)
    {
        // Same as enableDownarrow: only the icon changes, and clicks still reach
        // btnUp_actionPerformed whichever icon is shown.
        if (enable) btnUp.setIcon(iconUpEnabled);
        else btnUp.setIcon(iconUpDisabled);
    }

    public void enableRemoveBtn (boolean enable)
    {
        btnRemove.setEnabled (enable);
    }

    public void enableEditParamBtn (boolean enable)
    {
        btnEdit.setEnabled (enable);
    }

    /**
     *  Display a warning box with the given message and standard OK and
     *  Cancel buttons.
     *
     *  @return     true if OK was selected, if Cancel was selected false.
     */
    public boolean warningBox (String msg)
    {
        // Any answer other than JOptionPane.OK_OPTION, including Cancel, makes this return false.
        SXWarning wbox = new SXWarning (msg);
        int answer = wbox.reportError (null, JOptionPane.OK_CANCEL_OPTION);
        return answer == JOptionPane.OK_OPTION;
    }

    private ArrayList getParamContent ()
    {
        // Returns a snapshot of the list in display order. Changing it does not touch the list
        // until it is passed back through setListData.
        ListModel model = paramList.getModel();
        int count = model.getSize();
        ArrayList alist = new ArrayList (count);
        for (int i=0; i<count; i++) {
            alist.add (i, model.getElementAt(i));
        }
        return alist;
    }

    /**
     *  Display the given parameter at the end of the parameter list.
     *  @param item The identifier for this parameter.
     *  @param text Displayable text for the parameter.
     *
     *  @return The index at which the parameter was added (first param is 0).
     */
    public int addParameter (long item, String text)
    {
        // The size is read before the append, so it equals the new item's index; for example, with
        // three parameters the new one lands at index 3 and 3 is returned.
        ArrayList alist = getParamContent();
        int length = alist.size();
        alist.add (new ParamListItem (item, text));
        paramList.setListData (alist.toArray());
        return length;
    }

    /**
     *  Display the given parameter item at the given index in param list.
     *
     *  @param index Specifies 0-based index of parameter within param list.
     *  @param item  The identifier for this parameter.
     *  @param text  Displayable text for the parameter.
     */
    public void insertParameter (int index, long item, String text)
    {
        // Valid indexes run from 0 to the current size, where the size itself appends. Any other
        // index makes ArrayList.add throw, and the list is left unchanged.
        ArrayList alist = getParamContent();
        alist.add (index, new ParamListItem (item, text));
        paramList.setListData(alist.toArray());
    }

    /**
     *  Delete the parameter at the given 0-based pos.
     */
    public void deleteParameter (int index)
    {
        // index is an int, so this removes by position rather than by value. An index out of range
        // throws and leaves the list unchanged.
        ArrayList alist = getParamContent();
        alist.remove (index);
        paramList.setListData(alist.toArray());
    }

    public void selectParameter (int index)
    {
        paramList.setSelectedIndex (index);
    }

    public void clearParams ()
    {
        // Installs an empty array, leaving the list with no parameters.
        ArrayList alist = new ArrayList ();
        paramList.setListData (alist.toArray());
    }

    public void setAddButtonText (MessageString s)
    {
        s.toButton (btnAdd);
    }

    public void enableAddButton (boolean enable)
    {
        btnAdd.setEnabled (enable);
    }

    /**
     *  Return displayable text for parameter in given 0-based index.
     */
    public String getParamText (int index)
    {
        // Returns the element's own toString text for the given position. A bad index throws from
        // ArrayList.get.
        ArrayList alist = getParamContent();
        return alist.get (index).toString();
    }

    /**
     *  Select or deselect one of the function type buttons.
     *  @param type Function type number.
     */
    public void setFunctype (int type, boolean selected)
    {
        // A type mapped to null, such as FUNC_OTHER, is silently ignored.
        AbstractButton btn = functypes[type];
        if (btn != null) {
            btn.setSelected (selected);
        }
    }

    /**
     *  Set the label and mnemonic for one of the function type buttons.
     *  @param type Function type number.
     *  @param lbl Label text to be displayed for function type button.
     *  @param ch  Mnemonic character for button.
     */
    public void setFunctypeText (int type, String lbl, char ch)
    {
        // Because NODEINFO variants share a button, the last call for either type wins. For
        // example, setting text for FUNC_MAPIN and then for FUNC_MAPIN_NODEINFO leaves the second
        // label on the Map In button.
        AbstractButton btn = functypes[type];
        if (btn != null) {
            btn.setText (lbl);
            btn.setMnemonic (ch);
        }
    }

    /**
     * Ignores types with no button, like the other type methods.
     */
    public void enableFunctypeButton (int type, boolean enable)
    {
        AbstractButton btn = functypes[type];
        if (btn != null) {
            btn.setEnabled (enable);
        }
    }

    public void setHelpstring (String s)
    {
        inpDesc.setText (s);
    }

    public void setSXFNameFocus()
    {
    }

    //*****************************  STYLER SUPPORT  *************************
    /**
     *  Set labels for Name, Description, Function Type and Parameters.
     */
    public void setLabels (MessageStringArray labels)
    {
        // The entries are used by position: 0 is the name label, 1 the help label, 2 the function
        // type border title and 3 the parameters border title. An array with fewer than four
        // entries fails here.
        labels.getAt(0).toLabel (lblSXFName);
        labels.getAt(1).toLabel (lblHelpstring);
        functypeBorder.setTitle (labels.getAt(2).toString());
        paramBorder.setTitle (labels.getAt(3).toString());
    }

    /**
     *  Set labels for OK, Cancel, Help, Add, Remove, Edit and Clear buttons.
     */
    public void setButtons (MessageStringArray labels)
    {
        // The positions 0 to 6 map to OK, Cancel, Help, Add, Remove, Edit and Clear, so the array
        // needs at least seven entries.
        labels.getAt(0).toButton (btnOk);
        labels.getAt(1).toButton (btnCancel);
        labels.getAt(2).toButton (btnHelp);
        labels.getAt(3).toButton (btnAdd);
        labels.getAt(4).toButton (btnRemove);
        labels.getAt(5).toButton (btnEdit);
        labels.getAt(6).toButton (btnClear);
    }

    /**
     *  Specify a limit for characters which can be input as the SXF name.
     */
    public void limitSXFName (int maxchars)
    {
        inpName.setTextLimit (maxchars);
    }

    /**
     * A failure to open help is reported to the user and not thrown, so the dialog stays usable.
     */
    private void onHelp ()
    {
        try {
            HelpBrowser.show (getApp(), this);
        } catch (Throwable t) {
            SXException.reportError (t);
        }
    }

    /**
     * Goes through the owner frame stored by the constructor.
     */
    AppMain getApp ()
    {
        return parent.getApp();
    }

    void btnClear_actionPerformed(ActionEvent e) {
        try {
            handler.onClearparams (this);
        } catch (Throwable t) {
            SXException.reportError (t);
        }
    }

    /**
     * If the handler returns false, the button is unchecked again, undoing the user's click. The
     * other function type buttons below use the same rule.
     */
    void btnEvent_actionPerformed(ActionEvent e) {
        try {
            if (!handler.onEventFunction (this)) {
                btnEvent.setSelected(false);
            }
        } catch (Throwable t) {
            SXException.reportError (t);
        }
    }

    /**
     * This button also stands for FUNC_MAPIN_NODEINFO; the handler decides which of the two types
     * applies.
     */
    void btnMapIn_actionPerformed(ActionEvent e) {
        try {
            if (!handler.onMapInFunction (this)) {
                btnMapIn.setSelected(false);
            }
        } catch (Throwable t) {
            SXException.reportError (t);
        }
    }

    /**
     * This button also stands for FUNC_MAPOUT_NODEINFO.
     */
    void btnMapOut_actionPerformed(ActionEvent e) {
        try {
            if (!handler.onMapOutFunction (this)) {
                btnMapOut.setSelected(false);
            }
        } catch (Throwable t) {
            SXException.reportError (t);
        }
    }

    /**
     * This button also stands for FUNC_DELETE_NODEINFO.
     */
    void btnDelete_actionPerformed(ActionEvent e) {
        try {
            if (!handler.onDeleteFunction (this)) {
                btnDelete.setSelected(false);
            }
        } catch (Throwable t) {
            SXException.reportError (t);
        }
    }

    void btnQuery_actionPerformed(ActionEvent e) {
        try {
            if (!handler.onQueryFunction (this)) {
                btnQuery.setSelected(false);
            }
        } catch (Throwable t) {
            SXException.reportError (t);
        }
    }

    /**
     * This runs even while the up arrow shows its disabled icon, so the handler must check whether
     * a move is possible.
     */
    void btnUp_actionPerformed(ActionEvent e) {
        try {
            handler.onUparrowButton (this);
        } catch (Throwable t) {
            SXException.reportError (t);
        }
    }

    /**
     * Like the up arrow, this reaches the handler whichever icon the down arrow shows.
     */
    void btnDown_actionPerformed(ActionEvent e) {
        try {
            handler.onDownarrowButton (this);
        } catch (Throwable t) {
            SXException.reportError (t);
        }
    }

    void btnRemove_actionPerformed(ActionEvent e) {
        try {
            handler.onRemove (this);
        } catch (Throwable t) {
            SXException.reportError (t);
        }
    }

    void btnEdit_actionPerformed(ActionEvent e) {
        try {
            handler.onEditParam (this);
        } catch (Throwable t) {
            SXException.reportError (t);
        }
    }

    /**
     * Runs on each selection change, including changes made through selectParameter.
     */
    void paramList_valueChanged(ListSelectionEvent e) {
        try {
            handler.onSelchangeParamlist (this);
        } catch (Throwable t) {
            SXException.reportError (t);
        }
    }

    /**
     * The text argument is unused; the handler reads the name back through getSXFName.
     */
    void nameChanged (String text) {
        try {
            handler.onChangeSXFname (this);
        } catch (Throwable t) {
            SXException.reportError (t);
        }
    }

    void inpDesc_inputMethodTextChanged(InputMethodEvent e) {
        try {
            handler.onChangeHelpstring (this);
        } catch (Throwable t) {
            SXException.reportError (t);
        }
    }

    void btnHelp_actionPerformed(ActionEvent e) {
        onHelp ();
    }
}
