/*
 * Drives SXS>Pack through its four steps on a compiled project with two functions and checks the
 * .sxp archive it writes, then checks Packer and the destination paths directly. project compiles
 * Hello.java with the system compiler, adds two help files and opens the main window. entries
 * sorts an archive's entry names, so the expected lists do not depend on packing order. File
 * choosers and the closing dialog are answered through Gui.answers.
 */
package com.zallador.ino.sxs.sxjwizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SXS>Pack: the four steps and the pack file libsxpack writes. */
class PackTest {

	@TempDir
	Path dir;
	MainFrame frame;

	@AfterEach
	void close() throws Exception {
		// Only the tests that called project have a main window to hide.
		if (frame != null)
			Gui.edt(() -> frame.setVisible(false));
	}

	/** A compiled project of demo/Hello with the SXFs greet and bye, and two help files. */
	void project() throws Exception {
		Files.writeString(dir.resolve("Install.xml"), "<sxs name=\"Hello\" objid=\"demo/Hello\" exectype=\"Java\" helpurl=\"\">\n"
				+ "  <description>Greets</description>\n  <sxf name=\"greet\" functype=\"query\"/>\n  <sxf name=\"bye\" functype=\"event\"/>\n</sxs>\n");
		Files.writeString(dir.resolve("Hello.java"), "package demo;\n\npublic class Hello extends com.zallador.ino.sxs.ASXJBase\n{\n}\n");
		// javac with -d writes demo/Hello.class under the project directory, and a non-zero exit
		// code stops the test before the pack dialog opens.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), "-cp",
				System.getProperty("java.class.path"), dir.resolve("Hello.java").toString()));
		Files.writeString(dir.resolve("sxs.html"), "<html><body><a name=\"top\">SXS</a></body></html>");
		Files.writeString(dir.resolve("sxf.html"), "<html><body><a name=\"a1\">1</a><a name=\"a2\">2</a></body></html>");
		frame = Gui.start(dir.resolve("Install.xml").toString());
	}

	static List<String> entries(File zip) throws IOException {
		List<String> names = new ArrayList<>();
		try (ZipFile z = new ZipFile(zip)) {
			z.stream().forEach(e -> names.add(e.getName()));
		}
		Collections.sort(names);
		return names;
	}

	@Test
	void packThroughTheFourSteps() throws Exception {
		project();
		Path dest = Files.createDirectory(dir.resolve("dest"));
		Gui.edt(() -> frame.mnuSXSPack_actionPerformed(null));
		PackFrame pack = Gui.window(PackFrame.class);
		assertNotNull(pack);

		// destination: an empty one disables Finish
		Gui.edt(() -> pack.step1.inpDir.setText(""));
		assertFalse(pack.btnFinish.isEnabled());
		Gui.edt(() -> pack.step1.inpDir.setText(dest.toString()));
		assertTrue(pack.btnFinish.isEnabled());

		// class files: the extension's class lies in its package's directory
		assertEquals(1, pack.getClassfileCount());
		assertEquals("Hello.class", pack.getClassfile(0).getFile().getName());
		// The package demo gives the class its place in the pack, ./demo, written with the
		// platform's separator.
		assertEquals("." + File.separator + "demo", pack.getClassfile(0).getPath());

		// SXS help file: without one, Clear and the references start disabled
		assertFalse(pack.step2.btnClear.isEnabled());
		assertFalse(pack.step2.browseReferences.isEnabled());
		Gui.edt(() -> pack.step2.inpHelpfile.setText(dir.resolve("sxs.html").toString()));
		assertTrue(pack.step2.btnClear.isEnabled());

		// SXF help files: a reference typed for greet stays when bye is selected
		Gui.edt(() -> pack.step3.sxfList.setSelectedIndex(0));
		// The answering thread takes each file: answer, selects that file in the chooser that
		// Browse opens and approves it.
		Gui.answers.add("file:" + dir.resolve("sxf.html"));
		Gui.edt(() -> pack.step3.btnBrowse.doClick());
		Gui.edt(() -> pack.step3.inpRef.setText("a2"));
		Gui.edt(() -> pack.step3.sxfList.setSelectedIndex(1));
		Gui.answers.add("file:" + dir.resolve("sxs.html"));
		Gui.edt(() -> pack.step3.btnBrowse.doClick());
		Gui.edt(() -> pack.step3.sxfList.setSelectedIndex(0));
		// Switching back to greet shows a2 again, so the reference typed for one SXF is kept while
		// another SXF is edited.
		assertEquals("a2", pack.step3.inpRef.getText());

		// the SXS help file serves bye too and is packed once
		assertEquals(4, pack.getPackFileCount());
		// OK answers the modal dialog that the click on Finish leads to.
		Gui.answers.add("OK");
		Gui.edt(() -> pack.btnFinish.doClick());
		File sxp = dest.resolve("Hello.sxp").toFile();
		assertEquals(List.of("Install.xml", "demo/Hello.class", "demo/sxf.html", "demo/sxs.html"), entries(sxp));
		try (ZipFile z = new ZipFile(sxp)) {
			String packed = new String(z.getInputStream(z.getEntry("Install.xml")).readAllBytes());
			// Inside the archive the help URLs point at the packed copies under demo/, and greet
			// keeps its reference a2 and gains trace="no".
			assertTrue(packed.contains("helpurl=\"demo/sxs.html\">"), packed);
			assertTrue(packed.contains("<sxf name=\"greet\" functype=\"query\" trace=\"no\" helpurl=\"demo/sxf.html#a2\">"), packed);
		}
		String install = Files.readString(dir.resolve("Install.xml"));
		// The project's own Install.xml keeps the absolute help path with #a2.
		assertTrue(install.contains("helpurl=\"" + dir.resolve("sxf.html") + "#a2\""), install);
	}

	@Test
	void packerRefusesAWrongCountAndRepeatedNames() throws Exception {
		Path a = Files.writeString(dir.resolve("a.txt"), "a");
		File sxp = dir.resolve("x.sxp").toFile();
		Packer missing = new Packer(sxp, 2);
		missing.add(a.toString(), "a.txt");
		// Two files are announced but only one is added, so execute throws.
		assertThrows(IOException.class, () -> missing.execute());
		Packer twice = new Packer(sxp, 2);
		twice.add(a.toString(), "d/a.txt");
		twice.add(a.toString(), "d\\a.txt");
		// d/a.txt and d\a.txt name the same entry, so the second one is refused.
		assertThrows(IOException.class, () -> twice.execute());
		// Neither failed run leaves an archive behind.
		assertFalse(sxp.exists());
		Packer ok = new Packer(sxp, 2);
		// A Packfile with ./docs lands in docs/, while a null destination puts a.txt at the root.
		ok.add(new Packfile(a.toFile(), "." + File.separator + "docs"));
		ok.add(a.toString(), null);
		ok.execute();
		assertEquals(List.of("a.txt", "docs/a.txt"), entries(sxp));
	}

	/** A class of the default package and a jar outside the project lie in the pack's root. */
	@Test
	void defaultPackageAndOutsideJarGoToTheRoot() throws Exception {
		project();
		Gui.edt(() -> frame.mnuSXSPack_actionPerformed(null));
		PackFrame pack = Gui.window(PackFrame.class);
		Path plain = Files.createFile(dir.resolve("Plain.class"));
		// The jar lies in a temporary directory outside the project.
		Path jar = Files.createFile(Files.createTempDirectory("lib").resolve("x.jar"));
		// getDestPath answers "." for both, which is the root of the pack.
		assertEquals(".", pack.step0.getDestPath(new FileListItem(plain.toFile())));
		// With the path ".", getFilename(false) gives the bare file name, Plain.class.
		assertEquals("Plain.class", new Packfile(plain.toFile(), ".").getFilename(false));
		assertEquals(".", pack.step0.getDestPath(new FileListItem(jar.toFile())));
		// The pack frame is disposed on the EDT, since close only hides the main window.
		Gui.edt(pack::dispose);
	}
}
