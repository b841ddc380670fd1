package com.zallador.ino.sxs.sxjwizard;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JFrame;

/**
 * Shows up a console window that displays data written on stdout and stderr.
 * The caption changes, when the process is terminated.
 */
public class Shell extends ConfirmDlg {
	/**
	 * Accumulates all process output; addText only appends, so later runs add to earlier text.
	 */
	String output = "";

	public Shell(JFrame parent, String title) {
		super(parent, title);
		getOkBtn().setText("Close");
		getCancelBtn().setVisible(false);
		setSize(500, 300);
		// Non-modal so setVisible returns and execute can run while the window is shown.
		setModal(false);
		setVisible(true);
		parent.repaint();
	}	
	
	void setText() {
		if (output != null)
			displayPane.setText(output);
	}
	
	synchronized void addText(String txt) {
		output += txt;
		setText();
	}
	
	public int execute(String cmdline) {
		try {
			Process p = Runtime.getRuntime().exec(cmdline);
			return handleProcess(p);
		}
		catch (IOException e) {
			SXException.reportError(e);
			return -1;
		} 
		catch (InterruptedException e) {
			SXException.reportError(e);
			return -1;
		}
	}
	
	public int execute(String[] cmdline) {
		try {
			Process p = Runtime.getRuntime().exec(cmdline);
			return handleProcess(p);
		}
		catch (IOException e) {
			SXException.reportError(e);
			return -1;
		} 
		catch (InterruptedException e) {
			SXException.reportError(e);
			return -1;
		}
	}
	
	/**
	 * Both streams are drained on their own threads while waitFor blocks. stdin is closed at once,
	 * so the process sees end of input.
	 */
	private int handleProcess(Process p) throws InterruptedException, IOException {
		int rc;
		hideConsole();
		StreamRunnable r1 = readStream(p.getInputStream());
		StreamRunnable r2 = readStream(p.getErrorStream());
		p.getOutputStream().close();
		
		// Blocks the calling thread until the process ends; events are still dispatched meanwhile,
		// so the console shows the output as it comes.
		int[] exit = new int[1];
		SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
		Thread waiter = new Thread(() -> {
			try {
				exit[0] = p.waitFor();
			} catch (InterruptedException e) {
				exit[0] = -1;
			}
			loop.exit();
		});
		waiter.start();
		loop.enter();
		waiter.join();
		rc = exit[0];
		// stop only sets a flag. Readers read what is still buffered, then return at their next
		// 10 ms check.
		r1.stop();
		r2.stop();
		String cap = "; finished";
		// Example: rc 0 appends "; finished", and rc 3 appends "; finished: rc = 3".
		if (rc != 0)
			cap += ": rc = " + rc;
		addCaption(cap);
		return rc;
		
	}
	
	private void addCaption(String cap) {
		String title = getTitle();
		setTitle(title + cap);
	}
	
	/**
	 * brings the parent window and then this console window to front
	 */
	private void hideConsole() {
		try {
			// Any failure here, such as a parent that is not a Window, is ignored so the console
			// still comes to front.
			Window parent = (Window)getParent();
			if (parent != null) {
				parent.toFront();				
				parent.repaint();
			}
		}
		catch (Throwable t) {};
		
		toFront();
		repaint();
	}
	
	private StreamRunnable readStream(InputStream str) {
		StreamRunnable r = new StreamRunnable(this, str);
		new Thread(r).start();
		return r;
	}
	
	class StreamRunnable implements Runnable {
		private InputStream str;
		private boolean stopped = false;
		private Shell parent;
		
		public StreamRunnable(Shell parent, InputStream is) {
			super();
			this.parent = parent;
			str = is;
		}

		public void run() {
			readStream();
		}
		
		public void stop() {
			stopped = true;
		}
		
		private void readStream() {
			int len;
			boolean eof = false;
			byte[] buf = new byte[128];
			
			try {
				do {
					try {
						do {
							// Polls every 10 ms and reads only when bytes are available, so read
							// does not block and stop takes effect.
							Thread.currentThread().sleep(10);
							if (stopped) {
								// the process has ended: take the rest of its output
								while (str.available() > 0 && (len = str.read(buf)) > 0)
									addText(buf, len);
								return;
							}
						} while (str.available() == 0);
					}
					catch (InterruptedException e) {
						return;
					}
					
					len = str.read(buf);
					if (len > 0) {
						addText(buf, len);
					}
					eof = len < 0;
				} while (!eof);	
			}
			catch (IOException e) {}
			finally {
				try { str.close(); } catch (IOException e) {}
			}
		}
		
		private void addText(byte[] buf, int len) {
			// The len bytes read are decoded with the platform default charset.
			parent.addText(new String(buf, 0, len));
		}
	}
	

	
}
