package com.zallador.ino.sxs.sxjwizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SXS>Add SXF: the SXF dialog and its parameter dialog, driven by the sxsdk handlers. */
class AddSXFTest {

	@TempDir
	Path dir;
	MainFrame frame;
	AddSXFBox box;

	@BeforeEach
	void open() throws Exception {
		Files.writeString(dir.resolve("Install.xml"), "<sxs name=\"Hello\" objid=\"demo/Hello\" exectype=\"Java\" helpurl=\"\">\n"
				+ "  <description>Greets</description>\n</sxs>\n");
		Files.writeString(dir.resolve("Hello.java"), "package demo;\n\n/** Greets. */\npublic class Hello extends com.zallador.ino.sxs.ASXJBase\n{\n}\n");
		frame = Gui.start(dir.resolve("Install.xml").toString());
	}

	@AfterEach
	void close() throws Exception {
		if (box != null && box.isShowing())
			end(false);
		Gui.edt(() -> frame.setVisible(false));
	}

	/** Lets the code that waited for a closed modal dialog go on. */
	static void settle() throws Exception {
		Gui.edt(() -> {
		});
	}

	/** Ends the SXF dialog with OK or Cancel. */
	void end(boolean ok) throws Exception {
		Gui.edt(() -> (ok ? box.btnOk : box.btnCancel).doClick());
		settle();
	}

	AddSXFBox newSXF(String name) throws Exception {
		SwingUtilities.invokeLater(() -> frame.mnuSXSInsert_actionPerformed(null));
		AddSXFBox b = Gui.window(AddSXFBox.class);
		assertNotNull(b);
		Gui.edt(() -> b.inpName.setText(name));
		return b;
	}

	/** Opens the parameter dialog with the button, fills it and ends it with OK or Cancel. */
	AddParamBox param(javax.swing.JButton opener, String name, String xmlType, int attribute, boolean ok) throws Exception {
		SwingUtilities.invokeLater(opener::doClick);
		AddParamBox p = null;
		for (int i = 0; i < 100 && p == null; i++) {
			p = Gui.window(AddParamBox.class);
		}
		AddParamBox pb = p;
		Gui.edt(() -> {
			pb.inpName.setText(name);
			pb.cmbXML.setSelectedItem(xmlType);
			if (pb.attBtns[attribute].isEnabled())
				pb.attBtns[attribute].doClick();
		});
		Gui.edt(() -> (ok ? pb.btnOk : pb.btnCancel).doClick());
		settle();
		return pb;
	}

	@Test
	void addTwoSXFsAndCancelAThird() throws Exception {
		box = newSXF("greet");
		Gui.edt(() -> box.inpDesc.setText("Greets someone"));
		param(box.btnAdd, "who", "xs:string", 0, true);
		param(box.btnAdd, "times", "xs:int", 2, true);
		param(box.btnAdd, "answer", "xs:string", 3, true);
		assertEquals(3, box.getParamCount());
		assertTrue(box.btnOk.isEnabled());
		end(true);

		box = newSXF("inform");
		Gui.edt(() -> box.btnEvent.doClick());
		Gui.edt(() -> box.btnMapIn.doClick());
		// only the chosen type shows selected
		assertFalse(box.btnQuery.isSelected() || box.btnEvent.isSelected());
		assertTrue(box.btnMapIn.isSelected());
		param(box.btnAdd, "what", "xs:string", 0, true);
		end(true);

		box = newSXF("never");
		end(false);

		String install = Files.readString(dir.resolve("Install.xml"));
		assertTrue(install.contains("<sxf name=\"greet\" functype=\"query\""), install);
		assertTrue(install.contains("<helpstring>Greets someone</helpstring>"), install);
		assertTrue(install.contains("<param name=\"times\" attribute=\"inout\" xmltype=\"xs:int\" javatype=\"com.zallador.ino.sxs.IntRef\"/>"), install);
		assertTrue(install.contains("<param name=\"answer\" attribute=\"retval\""), install);
		assertTrue(install.contains("<sxf name=\"inform\" functype=\"map in\""), install);
		assertFalse(install.contains("never"), install);
		String source = Files.readString(dir.resolve("Hello.java"));
		assertTrue(source.contains("public java.lang.String greet (java.lang.String who, com.zallador.ino.sxs.IntRef times)"), source);
		assertTrue(source.contains("java.lang.String answer = null;"), source);
		assertTrue(source.contains("public void inform (java.lang.String what)"), source);
		assertTrue(source.contains("* Greets someone"), source);
	}

	@Test
	void handlerRules() throws Exception {
		box = newSXF("1bad");
		assertFalse(box.btnOk.isEnabled());
		Gui.edt(() -> box.inpName.setText("good"));
		assertTrue(box.btnOk.isEnabled());

		param(box.btnAdd, "a", "xs:int", 0, true);
		param(box.btnAdd, "r", "xs:int", 3, true);
		// one return value at most, and a name only once
		AddParamBox second = param(box.btnAdd, "a", "xs:string", 0, false);
		assertFalse(second.attBtns[3].isEnabled());
		assertFalse(second.btnOk.isEnabled());
		// out needs a holder type
		AddParamBox third = param(box.btnAdd, "d", "xs:double", 1, false);
		assertFalse(third.attBtns[1].isEnabled());
		assertTrue(third.attBtns[0].isSelected());
		// an event function has no return value
		Gui.edt(() -> box.btnEvent.doClick());
		assertTrue(box.btnQuery.isSelected());
		assertFalse(box.btnEvent.isSelected());

		// r moves up before a, and the files keep that order
		Gui.edt(() -> box.paramList.setSelectedIndex(1));
		Gui.edt(() -> box.btnUp.doClick());
		assertEquals(0, box.paramList.getSelectedIndex());
		assertTrue(box.getParamText(0).startsWith("r "));
		end(true);
		String install = Files.readString(dir.resolve("Install.xml"));
		assertTrue(install.indexOf("name=\"r\"") < install.indexOf("name=\"a\""), install);

		// the name of an SXF the SXS has already is refused
		box = newSXF("good");
		assertFalse(box.btnOk.isEnabled());
		// closing the window ends the dialog
		Gui.edt(() -> box.dispatchEvent(new WindowEvent(box, WindowEvent.WINDOW_CLOSING)));
		settle();
		assertFalse(box.isDisplayable());

		// a source file that is not there is an error of its own
		assertThrows(FileNotFoundException.class, () -> new SXFWriter(dir.resolve("Gone.java").toString()));
	}
}
