package com.zallador.ino.sxs.sxjwizard;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
	About Box to this frame
*/
public class MainFrame_AboutBox extends JDialog implements ActionListener 
{
		JPanel panel1 = new JPanel();
		JPanel panel2 = new JPanel();
		JPanel insetsPanel1 = new JPanel();
		JPanel insetsPanel2 = new JPanel();
		JPanel insetsPanel3 = new JPanel();
		JButton button1 = new JButton();
		JLabel imageControl1 = new JLabel();
		ImageIcon imageIcon;
		JLabel lblProduct = new JLabel();
		JLabel lblVersion = new JLabel();
		JLabel lblEmpty = new JLabel();
		JLabel lblCopyright = new JLabel();
		JLabel lblCompany = new JLabel();
		BorderLayout borderLayout1 = new BorderLayout();
		BorderLayout borderLayout2 = new BorderLayout();
		FlowLayout flowLayout1 = new FlowLayout();
		FlowLayout flowLayout2 = new FlowLayout();
		GridLayout gridLayout1 = new GridLayout();
		MainFrame parent;
		String product, version, copyright, company;
		String javaVersion, javaClassVersion;
		JLabel lblJavaVersion = new JLabel();
		JLabel lblJavaClassVersion = new JLabel();
		JLabel lblEmpty2 = new JLabel();

		public MainFrame_AboutBox(MainFrame parent) 
		{
				super(parent);
				this.parent = parent;
				// Window events must be enabled so that WINDOW_CLOSING reaches the
				// processWindowEvent override even with no listener registered.
				enableEvents(AWTEvent.WINDOW_EVENT_MASK);
				try 
				{
						// setVersion must run before jbInit, because jbInit copies these fields
						// into the title and labels; reversed, the title would read "About null".
						setVersion();
						jbInit();
				}
				catch(Exception e) 
				{
					SXException.reportError (this, e);
				}
				// Placed after the try so the icon is set even if layout failed; pack sizes the
				// dialog from the labels' preferred sizes.
				imageControl1.setIcon (parent.getIcon());
				pack();
		}

		private void setVersion ()
		{
			product =  new ApplicationInfo().getTitle();
			version = VersionInfo.getVersion();
			copyright = VersionInfo.getCopyright();
			company = VersionInfo.getCompany();
			javaVersion = "Java Version: " + System.getProperty ("java.version");
			javaClassVersion = "Java API Version: " + System.getProperty ("java.class.version");
		}
		private void jbInit() throws Exception 
		{
				setTitle("About " + product);
				setResizable(false);
				panel1.setLayout(borderLayout1);
				panel2.setLayout(borderLayout2);
				insetsPanel1.setLayout(flowLayout1);
				insetsPanel2.setLayout(flowLayout1);
				insetsPanel2.setBorder(new EmptyBorder(10, 10, 10, 10));
				gridLayout1.setRows(8);
				gridLayout1.setColumns(1);
				lblProduct.setText(product);
				lblVersion.setText(version);
				lblCopyright.setText(copyright);
				lblCompany.setText(company);
				insetsPanel3.setLayout(gridLayout1);
				insetsPanel3.setBorder(new EmptyBorder(10, 60, 10, 10));
				button1.setText("OK");
				button1.addActionListener(this);
				lblJavaVersion.setText(javaVersion);
				lblJavaClassVersion.setText(javaClassVersion);
				insetsPanel2.add(imageControl1, null);
				panel2.add(insetsPanel2, BorderLayout.WEST);
				panel2.add(insetsPanel3, BorderLayout.CENTER);
				getContentPane().add(panel1, null);
				insetsPanel3.add(lblProduct, null);
				insetsPanel3.add(lblVersion, null);
				insetsPanel3.add(lblEmpty, null);
				insetsPanel3.add(lblCopyright, null);
				insetsPanel3.add(lblCompany, null);
				insetsPanel3.add(lblEmpty2, null);
				insetsPanel3.add(lblJavaVersion, null);
				insetsPanel3.add(lblJavaClassVersion, null);
				insetsPanel1.add(button1, null);
				panel1.add(insetsPanel1, BorderLayout.SOUTH);
				// panel2 at NORTH holds the icon on its WEST side and the text column in its
				// CENTER; the OK row sits at SOUTH.
				panel1.add(panel2, BorderLayout.NORTH);
		}

		protected void processWindowEvent(WindowEvent e) 
		{
				if(e.getID() == WindowEvent.WINDOW_CLOSING) 
				{
						cancel();
				}
				// The closing event is still passed on after dispose, so the default close
				// handling runs as well.
				super.processWindowEvent(e);
		}

		void cancel() 
		{
				dispose();
		}

		public void actionPerformed(ActionEvent e) 
		{
				// The source check keeps any other sender of an action event from closing the
				// dialog.
				if(e.getSource() == button1) 
				{
						cancel();
				}
		}
}
