/*
 * Tests SagVerJar by running its main method in a temporary directory with stdout captured, and
 * tests MimeTypes lookups. The directory holds a jar whose manifest has vendor and version
 * attributes, a jar whose manifest has neither, a zip named .jar without a manifest, and a text
 * file. user.dir and System.out are switched for the run and restored afterwards.
 */
package com.zallador.standard.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Both tests are independent; only the first one touches the file system and global state.
 */
class UtilTest {

	@Test
	void sagVerJarListsTheJarsOfItsWorkingDirectory(@TempDir Path dir) throws Exception {
		Manifest withVersion = new Manifest();
		withVersion.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		withVersion.getMainAttributes().putValue("Specification-Vendor", "Acme");
		withVersion.getMainAttributes().putValue("Specification-Version", "3.1");
		// Closing right away leaves a jar that holds nothing but its manifest.
		new JarOutputStream(new FileOutputStream(dir.resolve("a.jar").toFile()), withVersion).close();
		Manifest without = new Manifest();
		without.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		new JarOutputStream(new FileOutputStream(dir.resolve("b.jar").toFile()), without).close();
		Files.writeString(dir.resolve("c.txt"), "not a jar");
		// a jar without a manifest is passed over
		try (ZipOutputStream plain = new ZipOutputStream(new FileOutputStream(dir.resolve("0.jar").toFile()))) {
			plain.putNextEntry(new ZipEntry("a.txt"));
		}

		String userDir = System.getProperty("user.dir");
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// SagVerJar lists the jars of the directory in user.dir, so pointing it here limits the
		// listing to the files above.
		System.setProperty("user.dir", dir.toString());
		System.setOut(new PrintStream(out, true));
		try {
			SagVerJar.main(new String[0]);
		} finally {
			// Both globals are restored in finally, so a failure in main cannot leak them into
			// other tests.
			System.setOut(stdout);
			System.setProperty("user.dir", userDir);
		}
		String text = out.toString();
		assertTrue(text.contains("Version Information for a.jar"), text);
		assertTrue(text.contains("    Company         - Acme"), text);
		assertTrue(text.contains("    Product Version - 3.1"), text);
		// A manifest without a patch-level attribute prints the literal null.
		assertTrue(text.contains("    Patch Level     - null"), text);
		// b.jar, whose manifest lacks both attributes, gets the "not available" line instead.
		assertTrue(text.contains("Version Information for b.jar not available."), text);
		// Only .jar files are listed, and the jar without a manifest is left out altogether.
		assertFalse(text.contains("c.txt"), text);
		assertFalse(text.contains("0.jar"), text);
	}

	@Test
	void mimeTypesByExtensionAndFileName() {
		assertEquals("application/pdf", MimeTypes.getContenType("pdf"));
		// The extension lookup is case-sensitive.
		assertNull(MimeTypes.getContenType("PDF"));
		assertEquals("text/xml", MimeTypes.getContenTypeByFilename("data.xml"));
		// A name with two extensions gets no type.
		assertNull(MimeTypes.getContenTypeByFilename("a.tar.gz"));
		assertTrue(MimeTypes.containType("image/jpeg"));
		assertFalse(MimeTypes.containExtension("exe"));
	}
}
