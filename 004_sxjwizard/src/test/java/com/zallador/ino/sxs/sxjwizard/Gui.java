package com.zallador.ino.sxs.sxjwizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives the wizard's windows in the tests: runs code on the EDT and answers its modal dialogs. */
final class Gui {
	/** Button texts that answer the next modal dialogs, in order; "file:path" chooses a file. */
	static final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
	/** The messages (or titles) of the modal dialogs answered. */
	static final List<String> shown = Collections.synchronizedList(new ArrayList<>());

	interface Edt {
		void run() throws Exception;
	}

	static {
		Thread t = new Thread(Gui::answerDialogs);
		t.setDaemon(true);
		t.start();
	}

	private static void answerDialogs() {
		List<Window> done = new ArrayList<>();
		while (true) {
			for (Window w : Window.getWindows()) {
				// the SXF and parameter dialogs are driven by the tests themselves
				if (!(w instanceof JDialog) || !((JDialog) w).isModal() || !w.isShowing() || done.contains(w)
						|| w instanceof AddSXFBox || w instanceof AddParamBox)
					continue;
				done.add(w);
				JOptionPane pane = find((JDialog) w, JOptionPane.class);
				shown.add(pane != null ? String.valueOf(pane.getMessage()) : ((JDialog) w).getTitle());
				String answer;
				try {
					answer = answers.poll(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					return;
				}
				String a = answer == null ? "Cancel" : answer;
				javax.swing.JFileChooser chooser = find((JDialog) w, javax.swing.JFileChooser.class);
				SwingUtilities.invokeLater(() -> {
					if (chooser != null && a.startsWith("file:")) {
						chooser.setSelectedFile(new java.io.File(a.substring(5)));
						chooser.approveSelection();
						return;
					}
					AbstractButton b = button((JDialog) w, a);
					if (b != null)
						b.doClick();
					else
						w.dispose();
				});
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	static <T extends Component> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton found = button((Container) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static void edt(Edt r) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				r.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** The showing window of the type, waited for up to 5 seconds. */
	static <T extends Window> T window(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			Thread.sleep(50);
		}
		return null;
	}

	/** The main window, started as Sxjwizard starts it, with the project given ("" for none). */
	static MainFrame start(String project) throws Exception {
		MainFrame[] frame = new MainFrame[1];
		edt(() -> {
			AppMain app = new AppMain();
			frame[0] = new MainFrame(app);
			app.setMainFrame(frame[0], project);
			frame[0].validate();
			frame[0].display();
		});
		return frame[0];
	}
}
