/*
 * Runs the wizard's Java menu commands on a one-class project written into a temporary directory
 * and checks what they leave: the class file, the console text, the clipboard command and the
 * generated HTML. project writes Install.xml and Hello.java and opens the main window, and compile
 * then waits for the Shell console that the command opens. The last test compiles a greet method
 * that queries the database, starts an XmlDbServer holding one document and runs the compiled
 * class in a separate JVM.
 */
package com.zallador.ino.sxs.sxjwizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xmldb.XmlDbServer;

/** Java>Compile, Copy and Javadoc, and a compiled extension run by the host stand-in. */
class CompileTest {

	@TempDir
	Path dir;
	MainFrame frame;

	@AfterEach
	void close() throws Exception {
		// Disposes every Shell console, so that the next test's Gui.window finds only its own.
		Gui.edt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof Shell)
					w.dispose();
			frame.setVisible(false);
		});
	}

	/** A project of extension demo/Hello whose method greet has the given body. */
	void project(String body) throws Exception {
		Files.writeString(dir.resolve("Install.xml"), "<sxs name=\"Hello\" objid=\"demo/Hello\" exectype=\"Java\" helpurl=\"\">\n"
				+ "  <description>Greets</description>\n  <sxf name=\"greet\" functype=\"query\">\n"
				+ "    <param name=\"who\" attribute=\"in\" xmltype=\"xs:string\" javatype=\"java.lang.String\"/>\n"
				+ "    <param name=\"answer\" attribute=\"retval\" xmltype=\"xs:string\" javatype=\"java.lang.String\"/>\n"
				+ "  </sxf>\n</sxs>\n");
		Files.writeString(dir.resolve("Hello.java"), "package demo;\n\n/** Greets. */\npublic class Hello extends com.zallador.ino.sxs.ASXJBase\n{\n"
				+ "\t/** Greets who. */\n\tpublic String greet (String who)\n\t{\n" + body + "\n\t}\n}\n");
		frame = Gui.start(dir.resolve("Install.xml").toString());
	}

	/** Runs Java>Compile and answers the console's text once the readers are done. */
	String compile() throws Exception {
		Gui.edt(() -> frame.mnuJavaCompile_actionPerformed(null));
		Shell shell = Gui.window(Shell.class);
		// The pause lets the console's readers take in the last of javac's output; a title
		// containing finished shows that the process has ended.
		Thread.sleep(300);
		assertTrue(shell.getTitle().contains("finished"), shell.getTitle());
		return shell.output;
	}

	@Test
	void compileWritesTheClassFile() throws Exception {
		project("\t\treturn \"Hello \" + who;");
		// An empty console means javac reported nothing, and the class of package demo lands in
		// demo/Hello.class under the project directory.
		assertEquals("", compile());
		assertTrue(Files.exists(dir.resolve("demo/Hello.class")));
	}

	/** The errors are shown to their last line. */
	@Test
	void compileErrorsAreShownInTheConsole() throws Exception {
		StringBuilder body = new StringBuilder();
		// Each line uses a name that is never declared, which gives 60 errors. That is below
		// javac's default limit of 100, so the count line ends the output.
		for (int i = 0; i < 60; i++)
			body.append("\t\tint v").append(i).append(" = undefinedValue").append(i).append(";\n");
		project(body + "\t\treturn who;");
		String out = compile();
		assertTrue(out.contains("Hello.java:10: error: cannot find symbol"), out);
		assertTrue(out.trim().endsWith("60 errors"), out);
	}

	@Test
	void copyPutsTheCompileCommandOnTheClipboard() throws Exception {
		project("\t\treturn who;");
		Gui.edt(() -> frame.mnuJavaCopy_actionPerformed(null));
		String command = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		// Each path is quoted, so a directory with spaces in it stays one argument.
		assertEquals("javac -d \"" + dir + "\" -classpath \"" + new SXRegistry().getClasspath() + "\" \"" + dir.resolve("Hello.java") + "\"",
				command);
	}

	@Test
	void javadocWritesTheDocumentation() throws Exception {
		project("\t\treturn who;");
		Gui.edt(() -> frame.mnuJavadoc_actionPerformed(null));
		Shell shell = Gui.window(Shell.class);
		Thread.sleep(300);
		assertTrue(Files.readString(dir.resolve("demo/Hello.html")).contains("Greets who."), shell.output);
	}

	/** The compiled extension's method, called by the host, calls back into the database. */
	@Test
	void compiledExtensionRunsInTheHost() throws Exception {
		project("\t\tStringBuffer found = new StringBuffer();\n\t\tSxsXMLXql(\"people\", \"Person\", found);\n"
				+ "\t\treturn \"Hello \" + who + \" \" + found;");
		compile();
		// Port 0 is given, and the port in use is read back with getPort for the server URL.
		XmlDbServer server = new XmlDbServer(0, XmlDbServer.DEFAULT_VERSION);
		server.start();
		try {
			Path ada = Files.writeString(dir.resolve("ada.xml"), "<Person><Name>Ada</Name></Person>");
			server.seed("db", "people", ada.toFile());
			// java.security.manager=allow lets the child JVM install a security manager on recent
			// JDKs, and sxs.server.url sends the extension's database calls to the server started
			// above.
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
					"-Djava.library.path=" + new File("../stubs/target/native").getAbsolutePath(), "-Djava.security.manager=allow",
					"-Dsxs.server.url=http://localhost:" + server.getPort() + "/tamino/db", "sxshost.SxsHost", dir.toString(),
					"demo.Hello", "greet", "World").start();
			// Standard output is read to its end before waitFor, so the child never blocks on a
			// full pipe.
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			p.waitFor();
			assertTrue(out.startsWith("result: Hello World <?xml"), out);
			assertTrue(out.contains("<Name>Ada</Name>"), out);
		} finally {
			server.stop();
		}
	}
}
