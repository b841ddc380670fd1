/*
 * Checks three things about the wizard's help. Each window's help topic and each error's help URL
 * must name an anchor of the installed sxjwizard.html. The built-in browser must open the main
 * window's topic and keep its Back and Forward history. An external browser, whether configured
 * through the dialog or installed directly, must be started with the help page. The external
 * browsers are shell scripts that append their arguments to a log file, which the tests read back,
 * and anchors gives a file's anchor names in document order.
 */
package com.zallador.ino.sxs.sxjwizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Help topics in the built-in and an external browser, and the anchors of help files. */
class HelpTest {

	@TempDir
	Path dir;
	MainFrame frame;

	@AfterEach
	void close() throws Exception {
		// Closes any help browser a test opened; only some of the tests start a main window that
		// needs hiding.
		HelpBrowser.close();
		if (frame != null)
			Gui.edt(() -> frame.setVisible(false));
	}

	static List<String> anchors(String file) {
		SimpleHTMLParser parser = new SimpleHTMLParser(file);
		List<String> names = new ArrayList<>();
		// getNextName is called getNameCount times, which gives each anchor once, in file order.
		for (int i = parser.getNameCount(); i > 0; i--)
			names.add(parser.getNextName());
		return names;
	}

	/** Every window with help has its section in the help file. */
	@Test
	void everyTopicHasItsSection() throws Exception {
		// getHelpTopic is private, so it is reached by reflection; the null receiver works because
		// the method is static.
		Method topic = HelpBrowser.class.getDeclaredMethod("getHelpTopic", String.class);
		topic.setAccessible(true);
		File help = new File(new SXRegistry().getHelppath(), "sxjwizard.html");
		List<String> sections = anchors(help.getPath());
		for (String window : new String[] { "MainFrame", "Step1Panel", "Step2Panel", "NewSXSDialog", "AddSXFBox", "AddParamBox",
				"PackStep0", "PackStep1", "PackStep2", "PackStep3", "ConfigureBrowser" }) {
			String t = (String) topic.invoke(null, "com.zallador.ino.sxs.sxjwizard." + window);
			assertEquals("sxjwizard.html#" + window, t);
			assertTrue(sections.contains(window), window);
		}
		for (int id : new int[] { 0, 1, 2, 3, 10, 11, 13, 14, 15, 16 }) {
			String t = SXJException.newException(id, "x", "y").getHelpURL();
			// Only the part after '#' must be an anchor of the file; for id 11 that part is
			// error11.
			assertTrue(sections.contains(t.substring(t.indexOf('#') + 1)), t);
		}
	}

	@Test
	void builtinBrowserShowsTheTopicAndFollowsLinks() throws Exception {
		Files.writeString(dir.resolve("Install.xml"), "<sxs name=\"Hello\" objid=\"demo/Hello\" exectype=\"Java\"/>\n");
		Files.writeString(dir.resolve("Hello.java"), "package demo;\npublic class Hello\n{\n}\n");
		frame = Gui.start(dir.resolve("Install.xml").toString());
		HelpBrowser.setBrowserType(BrowserType.BRW_BUILTIN);
		// The browser is shown with invokeLater, so this thread stays free to wait for its window.
		SwingUtilities.invokeLater(() -> HelpBrowser.show(frame.getApp(), frame));
		BuiltinHelpBrowser browser = Gui.window(BuiltinHelpBrowser.class);
		assertNotNull(browser);
		URLEditor page = browser.browserPane.content;
		// the page has loaded when the browser takes its title
		for (int i = 0; i < 100 && !browser.getTitle().startsWith("SXJ Wizard Help"); i++)
			Thread.sleep(50);
		assertTrue(browser.getTitle().startsWith("SXJ Wizard Help"), browser.getTitle());
		assertTrue(page.getPage().toString().endsWith("/help/sxjwizard.html#MainFrame"), page.getPage().toString());

		List<String> urls = new ArrayList<>();
		page.addBrowserListener(new BrowserListener() {
			public void urlChanged(BrowserEvent event) {
				urls.add(event.getURL().getRef() + (event.isFirst() ? " first" : "") + (event.isLast() ? " last" : ""));
			}

			public void documentLoaded(BrowserEvent event) {
			}

			public void startLoading(BrowserEvent event) {
			}

			public void hyperlinkEntered(HyperlinkEvent e) {
			}

			public void hyperlinkExited(HyperlinkEvent e) {
			}
		});
		URL packing = new URL(page.getPage(), "#PackStep1");
		// A link to another anchor of the same page makes URLEditor scroll instead of reloading,
		// push the URL and fire urlChanged, so PackStep1 becomes the last entry.
		Gui.edt(() -> page.fireHyperlinkUpdate(new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, packing)));
		Gui.edt(page::goBack);
		Gui.edt(page::goForward);
		// Back reaches MainFrame, the first entry, and Forward reaches PackStep1 again, with one
		// event for each move.
		assertEquals(List.of("PackStep1 last", "MainFrame first", "PackStep1 last"), urls);
		// The answering thread in Gui takes Close as the answer that ends the browser dialog.
		Gui.answers.add("Close");
	}

	/** Help>Configure Help Browser keeps an external browser, and help then starts it with the page. */
	@Test
	void configuredExternalBrowserShowsThePage() throws Exception {
		String home = System.getProperty("user.home");
		// The settings go to .sxjwizard under user.home, so user.home points at the temporary
		// directory until the finally block restores it.
		System.setProperty("user.home", dir.toString());
		try {
			Files.writeString(dir.resolve("Install.xml"), "<sxs name=\"Hello\" objid=\"demo/Hello\" exectype=\"Java\"/>\n");
			Files.writeString(dir.resolve("Hello.java"), "package demo;\npublic class Hello\n{\n}\n");
			frame = Gui.start(dir.resolve("Install.xml").toString());
			Path log = dir.resolve("shown.txt");
			Path browser = Files.writeString(dir.resolve("browser.sh"), "#!/bin/sh\necho \"$@\" >> " + log + "\n");
			browser.toFile().setExecutable(true);

			SwingUtilities.invokeLater(() -> HelpBrowser.configure(frame));
			ConfigureBrowser dialog = Gui.window(ConfigureBrowser.class);
			// Answers left over from other tests are dropped, so none of them ends the
			// configuration dialog before it is filled in.
			Gui.answers.clear();
			Gui.edt(() -> {
				dialog.panelExtern.btnExternal.doClick();
				dialog.panelExtern.inpExe.setText(browser.toString());
				if (dialog.panelExtern.btnRemote.isSelected())
					dialog.panelExtern.btnRemote.doClick();
				dialog.btnOK.doClick();
			});
			String settings = Files.readString(dir.resolve(".sxjwizard"));
			assertTrue(settings.contains("help browser\\type=external"), settings);
			// The saved path is expected to be the script's real path, with links resolved.
			assertTrue(settings.contains("help browser\\external\\path=" + browser.toRealPath()), settings);
			assertTrue(settings.contains("help browser\\external\\remote=0"), settings);

			HelpBrowser.show(frame.getApp(), frame);
			// The script runs as its own process, so the log is polled for up to five seconds.
			for (int i = 0; i < 50 && !Files.exists(log); i++)
				Thread.sleep(100);
			assertTrue(Files.readString(log).trim().endsWith("/help/sxjwizard.html#MainFrame"), Files.readString(log));
		} finally {
			System.setProperty("user.home", home);
		}
	}

	/** Error help in a remote-controlled external browser reaches the browser. */
	@Test
	void errorHelpInARemoteBrowser() throws Exception {
		Files.writeString(dir.resolve("Install.xml"), "<sxs name=\"Hello\" objid=\"demo/Hello\" exectype=\"Java\"/>\n");
		Files.writeString(dir.resolve("Hello.java"), "package demo;\npublic class Hello\n{\n}\n");
		frame = Gui.start(dir.resolve("Install.xml").toString());
		Path log = dir.resolve("remote.txt");
		// a space in the browser's path splits no argument
		Path browser = Files.writeString(Files.createDirectory(dir.resolve("my browsers")).resolve("remote.sh"),
				"#!/bin/sh\nif [ \"$1\" = start ]; then sleep 5; else echo \"$@\" >> " + log + "; fi\n");
		browser.toFile().setExecutable(true);
		// Remote control is on. start is the start command, and show $1 is the show command, whose
		// $1 becomes the page URL.
		ExternalHelpBrowser.setInstalledConfig(new BrowserConfiguration(true, browser.toString(), "start", "show $1", "close"));
		HelpBrowser.setBrowserType(BrowserType.BRW_EXTERN);
		// The log is read right after show returns, so the show command has reached the script
		// while the start call is still sleeping.
		HelpBrowser.show(frame.getApp(), SXJException.newException(11, "x").getHelpURL(), true);
		assertTrue(Files.readString(log).contains("show file:"), Files.readString(log));
		assertTrue(Files.readString(log).trim().endsWith("#error11"), Files.readString(log));
		// Puts back the browser configuration that setInstalledConfig replaced.
		ExternalHelpBrowser.reset();
	}

	@Test
	void anchorsOfAHelpFileInOrder() throws Exception {
		Path html = Files.writeString(dir.resolve("refs.html"),
				"<html><body><A NAME=\"one\">1</A> <a href=\"#x\">x</a> <a id=\"i\" name='two'>2</a><a\nname=three>3</a></body></html>");
		assertEquals(List.of("one", "two", "three"), anchors(html.toString()));
		HTMLRefList list = new HTMLRefList(null, html.toString());
		// HTMLRefList lists the same anchors in the same order.
		assertEquals(3, list.referenceList.getModel().getSize());
		assertEquals("two", list.referenceList.getModel().getElementAt(1));
		// an external browser that is not on the PATH is not available
		assertFalse(new BrowserConfiguration(false, "no-such-browser", "", "$1", "").isAvailable());
		assertTrue(new BrowserConfiguration(false, "sh", "", "$1", "").isAvailable());
	}
}
