/*
 * Checks start-up, message texts and settings without the Gui helper: the application is built on
 * the event thread, its showing MainFrame is found among all frames, and its menus and about box
 * are inspected. Further tests build message strings, errors and severities directly, and write
 * and reread the settings registry with user.home pointed at a temporary directory that is
 * restored afterwards.
 */
package com.zallador.ino.sxs.sxjwizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The wizard's start, its message texts and its settings, through the sxsdk library. */
class StartTest {

	/**
	 * Collects label texts depth first, one per line; a JLabel is itself a Container, so its
	 * children are walked too.
	 */
	static String labels(Container c) {
		StringBuilder sb = new StringBuilder();
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel)
				sb.append(((JLabel) child).getText()).append('\n');
			if (child instanceof Container)
				sb.append(labels((Container) child));
		}
		return sb.toString();
	}

	@Test
	void startsWithItsMenusAndShowsTheAboutBox() throws Exception {
		// invokeAndWait returns only after the constructor ran on the event thread, so the frame
		// can be searched for right away.
		SwingUtilities.invokeAndWait(() -> new Sxjwizard());
		MainFrame frame = null;
		for (Frame f : Frame.getFrames())
			if (f instanceof MainFrame && f.isShowing())
				frame = (MainFrame) f;
		assertNotNull(frame);
		JMenuBar bar = frame.getJMenuBar();
		JMenu file = bar.getMenu(0);
		assertEquals("File", file.getText());
		assertEquals('F', file.getMnemonic());
		assertEquals("New...", file.getItem(0).getText());
		// KeyStroke.toString gives this form, so "ctrl pressed N" means Ctrl+N on key press.
		assertEquals("ctrl pressed N", file.getItem(0).getAccelerator().toString());
		assertEquals("Edit", bar.getMenu(1).getText());
		assertEquals("Clear", bar.getMenu(1).getItem(3).getText());
		assertEquals("pressed DELETE", bar.getMenu(1).getItem(3).getAccelerator().toString());

		MainFrame main = frame;
		// invokeLater returns at once, so the loop below polls every 50 ms, up to 100 times or
		// about 5 seconds, until the box is showing.
		SwingUtilities.invokeLater(() -> main.helpAbout_actionPerformed(null));
		JDialog about = null;
		for (int i = 0; i < 100 && about == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof MainFrame_AboutBox && w.isShowing())
					about = (JDialog) w;
		}
		assertNotNull(about);
		assertEquals("About SXJ Wizard", about.getTitle());
		String text = labels(about.getContentPane());
		assertTrue(text.contains("Version 1.0"), text);
		assertTrue(text.contains("Copyright (c) Zallador"), text);
		JDialog box = about;
		SwingUtilities.invokeAndWait(box::dispose);
		// disposing the main window ends the program, so it is only hidden
		SwingUtilities.invokeAndWait(() -> main.setVisible(false));
	}

	@Test
	void messageAndErrorTextsTakeTheirParameters() {
		assertEquals("SXJ Wizard", MessageString.load(0));
		// The extra arguments fill the text's parameters in order: name, step 1, step count 2.
		assertEquals("SXJ Wizard - Step 1 of 2", new MessageString(2, "SXJ Wizard", 1, 2).toString());
		MessageString item = new MessageStringArray(3, "Hello.java").getAt(0);
		assertEquals("Java Hello.java", item.toString());
		// The item's mnemonic is its first letter, 'J'.
		assertEquals('J', item.getMnemonic());

		SXJError error = new SXJError(11, "/tmp/x.java");
		// The number 11 appears padded to four digits after INOSXJ, and the file name fills the
		// parameter.
		assertEquals("INOSXJ0011 The file /tmp/x.java can't be opened.", error.getMessage());
		assertEquals("sxjwizard.html#error11", error.getHelpURL());
		// The help anchor is recovered from the message text alone, matching the error's own URL.
		assertEquals("sxjwizard.html#error11", SXJException.getHelpURL(error.getMessage()));
		// The class chosen depends on the message number: 3 gives a warning, 14 a fatal error.
		assertTrue(SXJException.newException(3, "p") instanceof SXJWarning);
		assertTrue(SXJException.newException(14, "javac") instanceof SXJFatal);
		assertEquals('I', new SXJInfo(9).getSeverity());
		assertEquals("INOSXJ0010 SXJ Wizard: the execution type Java is not supported.",
				new SXJFatal(10, "SXJ Wizard", new ExecType(ExecType.EXT_JAVA).toString()).getMessage());
	}

	@Test
	void settingsAreKeptForTheNextInstance(@TempDir Path home) throws Exception {
		String old = System.getProperty("user.home");
		// The registry writes .sxjwizard under user.home, so this keeps the test's settings in the
		// temporary directory.
		System.setProperty("user.home", home.toString());
		try {
			SXRegistry root = new SXRegistry();
			SXRegistry external = new SXRegistry(new SXRegistry(root, "help browser"), "external");
			external.setEntry("path", "/usr/bin/browser");
			external.setEntry("remote", true);
			new SXRegistry(root, "help browser").setEntry("type", "external");

			// A backslash-joined key path reaches the same node as nesting the registries, and a
			// new root reads what the earlier instances wrote.
			SXRegistry again = new SXRegistry(new SXRegistry(), "help browser\\external");
			assertEquals("/usr/bin/browser", again.getStringEntry("path"));
			assertTrue(again.getBoolEntry("remote"));
			assertEquals("external", new SXRegistry(new SXRegistry(), "help browser").getStringEntry("type"));
			// The file stores each entry under its full backslash path.
			assertTrue(Files.readString(home.resolve(".sxjwizard")).contains("help browser\\external\\path=/usr/bin/browser"));
			// Reading an entry that was never set throws instead of returning a default.
			assertThrows(SXException.class, () -> again.getStringEntry("startup command"));
			assertTrue(new SXRegistry().getHelppath().endsWith("/help"));
			assertTrue(new SXRegistry().getClasspath().matches(".*/sxs-.*\\.jar"), new SXRegistry().getClasspath());
		} finally {
			System.setProperty("user.home", old);
		}
	}
}
