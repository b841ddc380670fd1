/*
 * Borderless startup window showing one label with an icon and text, centred on screen. A Swing
 * timer ticks every 10 ms and brings the window to the front on each tick. It also counts down the
 * time set by setStartupTime and closes the window once that time has passed.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

public class StartupScreen extends JWindow {

	JLabel mainLabel = new JLabel();
	FlowLayout flowLayout = new FlowLayout();
	private static final int timerDelay = 10; 	// ms
	/**
	 * Remaining display time in milliseconds; at 0 the screen stays open until close is called.
	 */
	private int timerCount = 0;
	Timer timer = null;

	public StartupScreen() {
		this(true);
	}

	/**
	 * The timer starts inside jbInit, before the window is displayed; any setup error is reported
	 * instead of thrown.
	 */
	public StartupScreen(boolean show) {
		try {
			jbInit();
			if (show)
				display();
		}
		catch(Exception e) {
			SXException.reportError(e);
		}
	}

	public void setIcon(ImageIcon icon) {
		mainLabel.setIcon(icon);
	}

	public void setText(String txt) {
		mainLabel.setText(txt);
	}

	/**
	 * For example, 2000 means about 200 ticks of 10 ms before the window closes.
	 */
	public void setStartupTime(int tmo) {
		timerCount = tmo; 
	}

	public void close() {
		dispose();
	}

	private void jbInit() throws Exception {
		this.setEnabled(true);
		this.setName("StartupScreen");
		this.getContentPane().setLayout(flowLayout);
		this.getContentPane().add(mainLabel, null);
		timer = new Timer(timerDelay, new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				this_timerAction(e);
			}
		});
		timer.start();
	}

	protected void display() {
		setSize(getPreferredSize());
		centerFrame();
		setVisible(true);
	}

	void centerFrame() {
		validate();
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frmDim = getSize();
		// Clamping keeps the computed location from going negative when the window is larger than
		// the screen.
		if (frmDim.height > dim.height) { frmDim.height = dim.height; }
		if (frmDim.width > dim.width) { frmDim.width = dim.width; }
		setLocation((dim.width-frmDim.width)/2, (dim.height-frmDim.height)/2);
	}

	private void this_timerAction(ActionEvent evt) {
		toFront();
		// A count of zero or less never triggers the close, so the timer keeps raising the window
		// on every tick.
		if (timerCount > 0) {
			timerCount -= timerDelay;
			if (timerCount <= 0) {
				timer.stop();
				close();
			}
		}
	}

}
