/*
 * Shows a DOM Document as a tree in a window. The constructor stores the document, tries the
 * system look and feel, and calls init. init lays out a scroll pane and calls ShowTree, which puts
 * a DomTreeView in the pane's viewport. The constructor then packs and shows the frame, and
 * closing the window ends the whole JVM.
 */
package com.zallador.tamino.api.dom.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.w3c.dom.Document;

public class DomFrame extends JFrame implements ActionListener, WindowListener 
{
	private JTextField		jServer;
	private JTextField		jPort;
	private JTextField		jUser;
	private JPasswordField	jPsw;
	private JComboBox		jJobCombo;
	private JTextField		jArg1, jArg2;

	private JButton   	jConnect;
	private JButton		jDisconnect;
	private JButton		jLogin;
	private JButton		jExecute;
	
	private JCheckBox	jUserContext;
	private JCheckBox	jTraceClient;
	
	private JSplitPane  jSplitPane;
	
	private JScrollPane	paneXML;
	private DomTreeView		domtree = null;

	private Document xmldoc = null;

	private String[]	RELEASED_ANALYSER = {
							"Start    Server",
							"Shutdown Server",
							"Ping Server",
							"Current cache size",
							"Total cache size",
							"Cache performance",
							"Connected Agents"
							};
	private static final int FRAMEWIDTH = 600;
	private Dimension dimFrame	= new Dimension(FRAMEWIDTH, FRAMEWIDTH);



	public DomFrame( Document xmldoc)
	{
		super("Tamino DOM Frame");
		this.xmldoc = xmldoc;

		try {
			// If the look and feel can't be loaded, the error is only printed and the frame is
			// built with the default look.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception exc) {
			System.out.println("Error loading L&F :"+exc);
		}
		// init must run before pack, because pack sizes the window from the scroll pane's
		// preferred size.
		init();

		pack();
		setVisible(true);
	}


	private void init()
	{
		// --- Layout out the content pane
		paneXML	= new JScrollPane();
		// Integer division gives a preferred size of 600 by 200. pack later sizes the frame from
		// this, replacing the 600 by 600 set by setSize.
		paneXML.setPreferredSize( new Dimension(FRAMEWIDTH,FRAMEWIDTH/3) );

		getContentPane().setLayout(new BorderLayout());
		// "Center" is the string value of BorderLayout.CENTER.
		getContentPane().add(paneXML, "Center");

		setSize(dimFrame);
		addWindowListener(this);

    // paneXML must already exist here, since ShowTree adds the tree to its viewport.
    ShowTree(xmldoc);
	}

	private void exitForm(WindowEvent evt)
	{
		System.exit(0);
	}


  // --- ActionListener ---
	public void actionPerformed(ActionEvent e)
	{
		String	action  = e.getActionCommand();
	}
	// ---WindowListener ---
	public void windowActivated(WindowEvent e)  {}
	public void windowDeactivated(WindowEvent e)  {}
	public void windowDeiconified(WindowEvent e)  {}
	public void windowClosed(WindowEvent e)  {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
	/**
	 * Exits with status 0, so closing this frame stops the whole program, not only the window.
	 */
	public void windowClosing(WindowEvent e) {
		dispose();
		System.exit(0);
	}
	
	/**
	 * Each call builds a new DomTreeView, which becomes the viewport's single view. A null
	 * document gives an empty tree.
	 */
	protected void ShowTree(org.w3c.dom.Document xmldoc){
		domtree = new DomTreeView( xmldoc );
		paneXML.getViewport().add( domtree );
		paneXML.validate();
	}	
	



}
