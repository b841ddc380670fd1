/*
 * Drives the wizard through its own windows on the event thread via the Gui helper, checking the
 * files it writes into a fresh temporary directory per test. Answers for dialogs are queued in
 * Gui.answers before the action that asks, and Gui.shown lists what came up, checked by its size
 * or last entry. After each test the main frame is hidden, and any answer still queued fails the
 * test.
 */
package com.zallador.ino.sxs.sxjwizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** New project, open, view, find and replace, save: through the wizard's own windows. */
class ProjectTest {

	/**
	 * JUnit gives each test a new directory, so project files from one test never reach another.
	 */
	@TempDir
	Path dir;
	/**
	 * Set by every test that starts the GUI so close() can hide it; templateRules never sets it,
	 * hence the null check.
	 */
	MainFrame frame;

	@AfterEach
	void close() throws Exception {
		// disposing the main window ends the program, so it is only hidden
		if (frame != null)
			Gui.edt(() -> frame.setVisible(false));
		// An answer still queued means a dialog the test expected never took it, so the test fails
		// here even when its own checks passed.
		assertTrue(Gui.answers.isEmpty(), "unused answers " + Gui.answers);
	}

	/** Writes a project of extension Hello in package demo. */
	Path project(String extra) throws Exception {
		Files.writeString(dir.resolve("Install.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<sxs name=\"Hello\" objid=\"demo/Hello\" exectype=\"Java\" helpurl=\"\">\n"
				+ "  <description>Greets</description>\n" + extra + "</sxs>\n");
		// The source's package and class match objid demo/Hello, so the project opens as the
		// extension Hello.
		Files.writeString(dir.resolve("Hello.java"), "package demo;\n\npublic class Hello extends com.zallador.ino.sxs.ASXJBase\n{\n}\n");
		return dir.resolve("Install.xml");
	}

	@Test
	void newProjectThroughBothSteps() throws Exception {
		frame = Gui.start("");
		Gui.edt(() -> frame.mnuFileNew_actionPerformed(null));
		NewSXSDialog wizard = Gui.window(NewSXSDialog.class);
		assertNotNull(wizard);
		Step1Panel step1 = Gui.find(wizard.getContentPane(), Step1Panel.class);
		Gui.edt(() -> step1.inpName.setText("Hello"));
		// The description is filled in from the name alone: "Hello" gives "The server extension
		// Hello".
		assertEquals("The server extension Hello", step1.inpDescription.getText());
		Gui.edt(() -> wizard.btnNext.doClick());
		Step2Panel step2 = Gui.find(wizard.getContentPane(), Step2Panel.class);
		assertTrue(step2.isVisible());
		// the steps lie at the origin of their container
		assertEquals(0, step2.getY());
		Gui.edt(() -> {
			step2.inpPackage.setText("demo");
			step2.inpPathField.setText(dir.toString());
		});
		// Queued before Finish, since finishing raises a message whose text starts with "New
		// Project".
		Gui.answers.add("OK");
		Gui.edt(() -> wizard.btnFinish.doClick());
		assertTrue(Gui.shown.get(Gui.shown.size() - 1).startsWith("New Project"), Gui.shown.toString());

		String install = Files.readString(dir.resolve("Install.xml"));
		assertTrue(install.contains("<sxs name=\"Hello\" objid=\"demo/Hello\" exectype=\"Java\""), install);
		assertTrue(install.contains("<description>The server extension Hello</description>"), install);
		String source = Files.readString(dir.resolve("Hello.java"));
		assertTrue(source.startsWith("package demo;"), source);
		assertTrue(source.contains("public class Hello extends com.zallador.ino.sxs.ASXJBase"), source);
		assertTrue(source.contains("/**"), source);
		assertTrue(frame.fileContent.getText().contains("public class Hello extends com.zallador.ino.sxs.ASXJBase"));
		// The project the wizard wrote becomes the one the frame has open.
		assertEquals("Hello", frame.getApp().getSXO().getName());
	}

	@Test
	void openViewEditAndSave() throws Exception {
		Path install = project("");
		frame = Gui.start(install.toString());
		assertTrue(frame.fileContent.getText().contains("class Hello"));
		Gui.edt(() -> frame.mnuViewInstall.doClick());
		assertTrue(frame.fileContent.getText().contains("<sxs name=\"Hello\""));
		Gui.edt(() -> frame.mnuViewSource.doClick());
		assertTrue(frame.fileContent.getText().contains("class Hello"));

		Gui.edt(() -> {
			// An empty selection at 0 makes replaceSelection insert at the start, so the saved
			// file must begin with "// edited".
			frame.fileContent.select(0, 0);
			frame.fileContent.replaceSelection("// edited\n");
		});
		assertTrue(frame.fileContent.isDirty());
		Gui.edt(() -> frame.mnuFileSave.doClick());
		assertFalse(frame.fileContent.isDirty());
		assertTrue(Files.readString(dir.resolve("Hello.java")).startsWith("// edited\npackage demo;"));
	}

	@Test
	void findAndReplace() throws Exception {
		frame = Gui.start(project("").toString());
		// The hits for "a" are at 0, 4, 8 and 12.
		Gui.edt(() -> frame.fileContent.setText("a x a x a x a x"));
		ReplaceBox box = new ReplaceBox(frame, frame.fileContent);
		box.inpFindtext.setText("a");
		Gui.edt(() -> {
			box.btnUp.doClick();
			frame.fileContent.select(5, 5);
		});
		// searching up finds the match at the very start
		assertEquals(4, box.findText(false));
		// The next upward search starts from the hit just found at 4 and moves on to 0.
		assertEquals(0, box.findText(false));
		assertEquals("a", frame.fileContent.getContent().getSelectedText());
		Gui.edt(() -> {
			box.btnDown.doClick();
			// Down from the selection 0..1 the hit under it is passed over, giving 4.
			frame.fileContent.select(0, 1);
		});
		assertEquals(4, box.findText(false));
		box.inpReplace.setText("b");
		// replace all replaces every hit after the caret, without a "finished" box on the way
		int shown = Gui.shown.size();
		Gui.edt(() -> frame.fileContent.select(1, 1));
		// With the caret at 1 and the direction down, the hits at 4, 8 and 12 become "b"; the one
		// at 0 lies before the caret and stays.
		Gui.edt(box::replaceAll);
		assertEquals("a x b x b x b x", frame.fileContent.getText());
		assertEquals(shown, Gui.shown.size());
		// Upward from caret 3 only the "a" at 0 is left, so afterwards none remain.
		Gui.edt(() -> box.btnUp.doClick());
		Gui.edt(() -> frame.fileContent.select(3, 3));
		Gui.edt(box::replaceAll);
		assertEquals("b x b x b x b x", frame.fileContent.getText());

		// the key that Edit shows for Replace... opens the Replace box from the editor
		KeyStroke key = frame.mnuEditReplace.getAccelerator();
		JComponent editor = frame.fileContent.getContent();
		// The Replace box opened by the key is dismissed with this answer, leaving the text as it
		// was.
		Gui.answers.add("Cancel");
		Gui.edt(() -> editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
				key.getModifiers(), key.getKeyCode(), KeyEvent.CHAR_UNDEFINED)));
		assertEquals("Replace", Gui.shown.get(Gui.shown.size() - 1));
		assertEquals("b x b x b x b x", frame.fileContent.getText());
		// an empty find text replaces nothing
		box.inpFindtext.setText("");
		// The timeout bounds the call, so a search that never advances on an empty match fails the
		// test instead of hanging it.
		assertTimeoutPreemptively(Duration.ofSeconds(5), box::replaceAll);
		assertEquals("b x b x b x b x", frame.fileContent.getText());
		// ignoring case, a match is found at its place in the text, though "ß" uppercases to "SS"
		Gui.edt(() -> {
			frame.fileContent.setText("Straße a");
			box.btnDown.doClick();
			frame.fileContent.select(4, 4);
		});
		box.inpFindtext.setText("A");
		// In "Straße a" the "a" after the space is at 7, but in the uppercased "STRASSE A" it sits
		// at 8, so a position taken from the uppercased copy would be off by one.
		assertEquals(7, box.findText(false));
		// down from the very start, the match there is found first, then the next one
		Gui.edt(() -> {
			frame.fileContent.setText("a b a");
			frame.fileContent.select(0, 0);
		});
		assertEquals(0, box.findText(false));
		// From caret 0 the hit at 0 counts first; the next call continues from there to 4.
		assertEquals(4, box.findText(false));
	}

	@Test
	void installFileErrorIsShownWithItsRange() throws Exception {
		Path install = project("  <sxf name=greet functype=\"query\"/>\n");
		// Queued before start, because the error box comes up while the project is being opened.
		Gui.answers.add("OK");
		frame = Gui.start(install.toString());
		assertTrue(Gui.shown.get(Gui.shown.size() - 1).contains("Install.xml: line 4"), Gui.shown.toString());
		assertTrue(frame.fileContent.getText().contains("<sxs name=\"Hello\""));
		// The editor switches to Install.xml and selects the faulty range, which begins with the
		// sxf line.
		assertTrue(frame.fileContent.getContent().getSelectedText().startsWith("  <sxf name="),
				frame.fileContent.getContent().getSelectedText());

		Files.writeString(install, "<sxs name=\"Hello\" objid=\"demo/Hello\" exectype=\"COBOL\"/>\n");
		SXAException e = null;
		try {
			new SXO(install.toString());
		} catch (SXAException x) {
			e = x;
		}
		assertNotNull(e);
		assertEquals(1, e.first.line);
		assertEquals(2, e.last.line);

		// a param left open on line 5: the first error, on line 6, not a follow-on at the end
		project("  <sxf name=\"greet\" functype=\"query\">\n    <param name=\"who\" attribute=\"in\" javatype=\"int\">\n  </sxf>\n");
		e = assertThrows(SXAException.class, () -> new SXO(install.toString()));
		assertTrue(e.getMessage().contains("line 6, column "), e.getMessage());
		assertEquals(6, e.last.line);
	}

	/** A refused close keeps the project; File>Open and closing the window ask once. */
	@Test
	void refusedCloseKeepsTheProject() throws Exception {
		Path install = project("");
		frame = Gui.start(install.toString());
		Gui.edt(() -> frame.fileContent.replaceSelection("// unsaved\n"));
		// The unsaved edit makes every following attempt to leave the project ask first; this
		// count is the baseline.
		int asked = Gui.shown.size();
		Path other = Files.createDirectory(dir.resolve("other"));
		Files.writeString(other.resolve("Install.xml"), "<sxs name=\"Other\" objid=\"x/Other\" exectype=\"Java\"/>\n");
		Gui.answers.add("Cancel");
		// Cancelling the save question makes openProject return false and keeps Hello open.
		Gui.edt(() -> assertFalse(frame.getApp().openProject(other.resolve("Install.xml").toString())));
		assertEquals("Hello", frame.getApp().getSXO().getName());
		assertEquals(asked + 1, Gui.shown.size());

		// File>Open: the file chooser, then one question to save
		Gui.answers.add("file:" + other.resolve("Install.xml"));
		Gui.answers.add("Cancel");
		// Two more entries: the chooser, answered with the "file:" entry, then the save question
		// answered with Cancel.
		Gui.edt(() -> frame.mnuFileOpen_actionPerformed(null));
		assertEquals(asked + 3, Gui.shown.size());
		assertEquals("Hello", frame.getApp().getSXO().getName());

		Gui.answers.add("Cancel");
		// Closing asks the same question once; Cancel keeps the frame showing.
		Gui.edt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		assertEquals(asked + 4, Gui.shown.size());
		assertTrue(frame.isShowing());
	}

	@Test
	void templateRules() throws Exception {
		WizardApp app = new WizardApp();
		app.dictSetAt("name", "X");
		app.dictSetAt("on", true);
		app.dictSetAt("off", false);
		// each output line is one write, as LineFileWriter and PanelWriter take them
		StringWriter out = new StringWriter() {
			public void write(String line) {
				super.write(line + "\n");
			}
		};
		// The expected text covers a set value, an unset one written as null, and the branches
		// chosen by on=true and off=false, including a nested one.
		new TemplateWriter(app, out).process("rules.tmpl");
		assertEquals("name X \nunset null\non\nnot off\nnested\nend\n", out.toString());
		// a write that fails fails the processing
		Writer full = new Writer() {
			// Writer.write(String) ends up in write(char[], int, int), so every write the
			// processor makes throws here.
			public void write(char[] buf, int off, int len) throws IOException {
				throw new IOException("disk full");
			}
			public void flush() {
			}
			public void close() {
			}
		};
		assertThrows(IOException.class, () -> new TemplateWriter(app, full).process("rules.tmpl"));
	}
}
