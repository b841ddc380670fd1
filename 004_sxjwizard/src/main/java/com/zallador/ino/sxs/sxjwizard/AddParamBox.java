/*
 * Dialog for entering one parameter: a name field, a combo box of XML types with a read-only Java
 * type beside it, four attribute radio buttons, and OK, Cancel and Help buttons. Nearly all
 * behaviour comes from the AddParamBoxHandler given to setHandler, whose native methods are called
 * on each name edit, XML type change, attribute click and OK, and which read and write the dialog
 * back through the public setters and getters. The handler must be set before display or any of
 * these events, since none of the calls check it for null. display calls onInit, sizes and shows
 * the dialog, and returns result, which only the OK path sets to true.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class AddParamBox extends WizDialog implements AddParamBoxInterface
{
    /**
     * Receives every user event; AddParamBoxHandler's constructor sets it here through setHandler.
     */
    AddParamBoxHandler handler;
    /**
     * Becomes true only in btnOk_actionPerformed; Cancel and closing the window leave it false,
     * and display returns it.
     */
    boolean result = false;
    /**
     * Package prefixes that filteredClassname strips from the Java type name before it is shown.
     */
    static final String PCK_JAVA_LANG = "java.lang.";
    static final String PCK_INO_SXS = "com.zallador.ino.sxs.";

    JPanel dialogPanel = new JPanel();
    JPanel lowerPanel = new JPanel();
    GridBagLayout mainLayout = new GridBagLayout();
    JPanel upperPanel = new JPanel();
    GridBagLayout upperPanelLayout = new GridBagLayout();
    GridBagLayout lowerPanelLayout = new GridBagLayout();
    JPanel namePanel = new JPanel();
    GridBagLayout namePanelLayout = new GridBagLayout();
    JPanel btnPanel = new JPanel();
    GridLayout btnPanelLayout = new GridLayout();
    JLabel lblParamname = new JLabel();
    WizTextField inpName = new WizTextField();
    JButton btnHelp = new JButton();
    JPanel typePanel = new JPanel();
    /**
     * Kept as a field so setLabels can retitle it later; attribBorder is kept for the same reason.
     */
    TitledBorder typePanelBorder;
    JLabel lblXMLType = new JLabel();
    JComboBox cmbXML = new JComboBox();
    JLabel lblJava = new JLabel();
    /**
     * Read-only display of the Java type, filled by setLangType.
     */
    JTextField typeJava = new JTextField();
    JPanel attribPanel = new JPanel();
    GridLayout attribPanelLayout = new GridLayout();
    JRadioButton btnInput = new JRadioButton();
    JRadioButton btnRetval = new JRadioButton();
    JRadioButton btnInout = new JRadioButton();
    JRadioButton btnOutput = new JRadioButton();
    TitledBorder attribBorder;
    GridBagLayout typePanelLayout = new GridBagLayout();
    /**
     * sxInit fills this as 0 input, 1 output, 2 inout, 3 retval; slot 4 stays null, and the null
     * check in setAttributeCheck(int, boolean) skips it when the loop reaches it.
     */
    JRadioButton[] attBtns = new JRadioButton[5];

    /**
     * Builds the components, then fills attBtns. An exception from either is reported and
     * construction goes on, and pack runs in every case so the dialog still gets a size.
     */
    public AddParamBox(JFrame parent, String title, boolean modal)
    {
        super(parent, title, modal);
        try
        {
            jbInit();
            sxInit();
            setLocation(250,250);
        }
        catch(Exception e)
        {
            SXException.reportError(this, e);
        }

        pack();
    }

    public AddParamBox(JFrame parent, String title)
    {
        this(parent, title, false);
    }

    /**
     * Non-modal form with an empty title.
     */
    public AddParamBox(JFrame parent)
    {
        this(parent, "", false);
    }

    //Component initialization
    private void jbInit() throws Exception
    {
        // Placeholder texts such as #TYPE# and #ATT#, here and on the labels and buttons below,
        // are replaced by setLabels and setButtons.
        typePanelBorder = new TitledBorder("#TYPE#");
        attribBorder = new TitledBorder("#ATT#");
        // OK starts disabled; only enableOKWindow, called by the handler, turns it on.
        btnOk.setEnabled(false);
        // Closing the window goes through this_windowClosing, which disposes the dialog without
        // setting result.
        addWindowListener(new AddParamBox_this_windowAdapter(this));
        dialogPanel.setLayout(mainLayout);
        upperPanel.setLayout(upperPanelLayout);
        lowerPanel.setLayout(lowerPanelLayout);
        namePanel.setLayout(namePanelLayout);
        btnPanel.setLayout(btnPanelLayout);
        // Stacks OK, Cancel and Help in one column of three rows.
        btnPanelLayout.setColumns(1);
        btnPanelLayout.setHgap(4);
        btnPanelLayout.setRows(3);
        btnPanelLayout.setVgap(4);
        lblParamname.setNextFocusableComponent(inpName);
        lblParamname.setDisplayedMnemonic('N');
        lblParamname.setLabelFor(inpName);
        typePanel.setBorder(typePanelBorder);
        typePanel.setLayout(typePanelLayout);
        lblXMLType.setNextFocusableComponent(cmbXML);
        lblXMLType.setDisplayedMnemonic('X');
        lblXMLType.setLabelFor(cmbXML);
        lblXMLType.setText("#XML#");
        lblJava.setText("Java:");
        typeJava.setBackground(Color.lightGray);
        typeJava.setBorder(BorderFactory.createLoweredBevelBorder());
        typeJava.setEditable(false);
        attribPanel.setLayout(attribPanelLayout);
        btnInput.setText("#IN#");
        // The radio buttons share no ButtonGroup; each listener selects its own index through
        // setAttributeCheck(int) so that just one stays selected.
        btnInput.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnInput_actionPerformed(e);
            }
        });
        btnRetval.setText("#RETVAL#");
        btnRetval.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnRetval_actionPerformed(e);
            }
        });
        attribPanelLayout.setColumns(1);
        attribPanelLayout.setHgap(2);
        attribPanelLayout.setRows(4);
        attribPanelLayout.setVgap(2);
        btnInout.setText("#INOUT#");
        btnInout.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnInout_actionPerformed(e);
            }
        });
        btnOutput.setText("#OUT#");
        btnOutput.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnOutput_actionPerformed(e);
            }
        });
        attribPanel.setBorder(attribBorder);
        lblParamname.setText("#NAME#");
        btnHelp.setText("#HELP#");
        btnHelp.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnHelp_actionPerformed(e);
            }
        });
        // Every text change in the name field goes to the handler, which can read the new value
        // through getParamname.
        inpName.addTextChangeListener(new TextChangeListener()
        {
            public void textChanged(String text)
            {
                nameChanged(text);
            }
        });
        // Both input method text and item selection changes report an XML type change. An item
        // listener is notified for the deselected item as well as the selected one, so one choice
        // can reach onChangeXmltype twice.
        cmbXML.addInputMethodListener(new InputMethodListener()
        {
            public void caretPositionChanged(InputMethodEvent e)
            {
            }

            public void inputMethodTextChanged(InputMethodEvent e)
            {
                cmbXML_inputMethodTextChanged(e);
            }
        });
        cmbXML.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                cmbXML_itemStateChanged(e);
            }
        });
        cmbXML.setNextFocusableComponent(btnInput);
        inpName.setMaximumSize(new Dimension(30, 21));
        inpName.setNextFocusableComponent(cmbXML);
        inpName.setFocusAccelerator('n');
        // The order of adding sets the top-to-bottom order in the one-column grid: input, output,
        // inout, retval.
        attribPanel.add(btnInput, null);
        attribPanel.add(btnOutput, null);
        attribPanel.add(btnInout, null);
        attribPanel.add(btnRetval, null);
        lowerPanel.add(typePanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                         ,GridBagConstraints.NORTHEAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 4), 0, 0));
        lowerPanel.add(attribPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                                                           ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 0), 0, 0));
        typePanel.add(lblJava, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                                      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 8), 0, 0));
        typePanel.add(typeJava, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                                                       ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // An internal padding of 30 by 7 enlarges the XML label, and the combo box beside it takes
        // all spare width through its weightx of 1.0.
        typePanel.add(lblXMLType, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                         ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 11, 8), 30, 7));
        typePanel.add(cmbXML, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                                     ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 1), 0, 0));
        dialogPanel.add(upperPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                           ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 11, 8), 0
                                                           ,0));
        // Only the lower panel has weights, so it alone takes extra space when the dialog grows.
        dialogPanel.add(lowerPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                                                           ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(8, 8, 8, 8), 0, 0));
        upperPanel.add(namePanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 8), 0, 0));
        namePanel.add(lblParamname, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        namePanel.add(inpName, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 0), 120, 0));
        // The left inset of 50 separates the button column from the name field.
        upperPanel.add(btnPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 50, 0, 2), 0, 0));
        // btnOk and btnCancel are not declared here; they come from WizDialog.
        btnPanel.add(btnOk, null);
        btnPanel.add(btnCancel, null);
        btnPanel.add(btnHelp, null);
        getContentPane().add(dialogPanel);
    }

    /**
     * Must run after jbInit has created the buttons. The indexes set here are the attribute
     * numbers that enableAttButton, setAttributeCheck and getAttributeCheck use.
     */
    void sxInit()
    {
        attBtns[0] = btnInput;
        attBtns[1] = btnOutput;
        attBtns[2] = btnInout;
        attBtns[3] = btnRetval;
    }

    /**
     * Sets result first so that display's caller sees true. It then lets the handler's onOK read
     * the fields while the dialog still exists, and disposes only afterwards.
     */
    void btnOk_actionPerformed(ActionEvent e)
    {
        result = true;
        // call the native event handler :
        handler.onOK(this);
        dispose();
    }

    void btnCancel_actionPerformed(ActionEvent e)
    {
        dispose();
    }

    void this_windowClosing(WindowEvent e)
    {
        dispose();
    }

    private void resize()
    {
        // Takes the size from the main layout's preferred size, computed from the current
        // contents, so a longer Java type name can widen the dialog.
        setSize(mainLayout.preferredLayoutSize(this));
    }

    // selects only the given attribute button, unselects all others
    private void setAttributeCheck(int att)
    {
        // Runs i from 0 to 4 and selects only the matching button. For example, att 2 selects
        // inout and clears input, output and retval; index 4 is null and skipped.
        int i;
        for (i = 0; i <= 4; i++)
            setAttributeCheck(i, i == att);
    }

    // public interface ----------------------------------------------------

    public void setHandler(AddParamBoxHandler handler)
    {
        this.handler = handler;
    }

    public boolean display()
    {
        // onInit runs before resize, so whatever the handler puts into the fields is included in
        // the computed size.
        handler.onInit(this);
        resize();
        setResizable(false);
        setVisible(true);
        // True only if OK was pressed by the time setVisible returned.
        return result;
    }

    public void setXMLType(String value)
    {
        // An empty string clears the selection with index -1. Any other value is matched by
        // equality, and a value missing from an uneditable combo box leaves the selection
        // unchanged.
        if (value.length() == 0)
            cmbXML.setSelectedIndex(-1);
        else
            cmbXML.setSelectedItem(value);
    }

    public void setParamname(String value)
    {
        inpName.setText(value);
    }

    public void enableAttButton(int button, boolean enable)
    {
        // button uses the attBtns numbering, 0 to 3.
        attBtns[button].setEnabled(enable);
    }

    public void xmlTypeAddString(String s)
    {
        cmbXML.addItem(s);
    }

    public String getParamname()
    {
        return inpName.getText();
    }

    public String getXMLTypeValue()
    {
        // Null when nothing is selected, for example after setXMLType with an empty string.
        return (String) cmbXML.getSelectedItem();
    }

    public void enableOKWindow(boolean enable)
    {
        btnOk.setEnabled(enable);
    }

    public void setLangType(String value)
    {
        // Shows the shortened name and resizes; java.lang.Integer appears as Integer.
        typeJava.setText(filteredClassname(value));
        resize();
    }

    public void setAttributeCheck(int i, boolean value)
    {
        AbstractButton btn;

        // A null slot is skipped, so i = 4 does nothing, while indexes outside 0 to 4 throw from
        // the array access.
        btn = attBtns[i];
        if (btn != null)
            btn.setSelected(value);
    }

    public boolean getAttributeCheck(int i)
    {
        JRadioButton btn;

        // The selection state is read straight from the button at that attBtns index.
        btn = attBtns[i];
        return btn.isSelected();
    }

    public void delete()
    {
    }

    public void setLabels(MessageStringArray sarray)
    {
        // Entries 0 to 3 go, in order, to the name label, the type border title, the XML label and
        // the attribute border title.
        sarray.getAt(0).toLabel(lblParamname);
        typePanelBorder.setTitle(sarray.getAt(1).toString());
        sarray.getAt(2).toLabel(lblXMLType);
        attribBorder.setTitle(sarray.getAt(3).toString());
    }

    public void setButtons(MessageStringArray sarray)
    {
        // Only entries 2 to 6 are read: entry 2 labels Help, and entries 3 to 6 label attBtns 0 to
        // 3, so entry 5 goes to inout.
        sarray.getAt(2).toButton(btnHelp);
        for (int i = 0; i < 4; i++)
        {
            sarray.getAt(i + 3).toButton(attBtns[i]);
        }
    }

    public void setNativeHandler(long nativeHandler)
    {
        // Replaces the handle stored in the handler; needs setHandler to have run.
        handler.setNativeHandler(nativeHandler);
    }


    // helper functions ----------------------------------------------------

    private String filteredClassname(String sus)
    {
        // Prefixes are tested in order and at most one is removed: java.lang.String becomes
        // String, com.zallador.ino.sxs.Foo becomes Foo, and java.util.List is returned unchanged.
        if (sus.startsWith(PCK_JAVA_LANG))
            return sus.substring(PCK_JAVA_LANG.length());
        else if (sus.startsWith(PCK_INO_SXS))
            return sus.substring(PCK_INO_SXS.length());
        else
            return sus;
    }


    // event handling functions --------------------------------------------
    void nameChanged(String newName)
    {
        // call Native Event Handler
        handler.onChangeParamname(this);
    }

    /**
     * Runs on every item state change of the combo box, deselection included.
     */
    void cmbXML_itemStateChanged(ItemEvent e)
    {
        // call Native Event Handler
        handler.onChangeXmltype(this);
    }

    void cmbXML_inputMethodTextChanged(InputMethodEvent e)
    {
        // call Native Event Handler
        handler.onChangeXmltype(this);
    }

    /**
     * Selects input alone before telling the handler, so getAttributeCheck already shows the new
     * state. Any Throwable from the handler is reported rather than passed on to the event thread.
     */
    void btnInput_actionPerformed(ActionEvent e)
    {
        try
        {
            setAttributeCheck(0);
            // call native event handler
            handler.onChangeAttribute(this);
        }
        catch (Throwable t)
        {
            SXException.reportError(t);
        }
    }

    /**
     * Same pattern as the input button, with index 1.
     */
    void btnOutput_actionPerformed(ActionEvent e)
    {
        try
        {
            setAttributeCheck(1);
            // call native event handler
            handler.onChangeAttribute(this);
        }
        catch (Throwable t)
        {
            SXException.reportError(t);
        }
    }

    /**
     * Same pattern, index 2.
     */
    void btnInout_actionPerformed(ActionEvent e)
    {
        try
        {
            setAttributeCheck(2);
            // call native event handler
            handler.onChangeAttribute(this);
        }
        catch (Throwable t)
        {
            SXException.reportError(t);
        }
    }

    /**
     * Same pattern, index 3.
     */
    void btnRetval_actionPerformed(ActionEvent e)
    {
        try
        {
            setAttributeCheck(3);
            // call native event handler
            handler.onChangeAttribute(this);
        }
        catch (Throwable t)
        {
            SXException.reportError(t);
        }
    }

    void btnHelp_actionPerformed(ActionEvent e)
    {
        onHelp();
    }

    private void onHelp()
    {
        try
        {
            // Any Throwable from showing help is reported, and the dialog stays open.
            HelpBrowser.show(getApp(), this);
        }
        catch (Throwable t)
        {
            SXException.reportError(t);
        }
    }

    AppMain getApp()
    {
        // Delegates to the static AppMain.getApp.
        return AppMain.getApp();
    }
}
