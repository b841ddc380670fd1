/*
 * Prints manifest version attributes for each jar file in the working directory. The constructor
 * does all the work and main only builds an instance. For each file, printVerInfo reads the main
 * manifest attributes and prints title[i] next to the value stored under key[i]. A directory with
 * no matches stops the process with status -1.
 */
package com.zallador.standard.util;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/** This program prints versions of jar files in the current directory.
 */
public class SagVerJar {

	private String headLine = "Version Information for ";

	/**
	 * Paired by index with key, and the print loop runs to title.length, so both arrays must stay
	 * the same length.
	 */
	private String[] title = {
		"    Company         - ",
		"    Description     - ",
		"    Product Version - ",
		"    Internal Name   - ",
		"    Copyright       - ",
		"    Product Name    - ",
		"    Patch Level     - ",
		"    Release         - ",
		"    File OS         - ",
		"    File Type       - "};

		private String[] key = {
			"Specification-Vendor",
			"Specification-Title",
			"Specification-Version",
			"Implementation-Title",
			"Implementation-Vendor",
			"Product-Name",
			"Implementation-Version",
			"Release-Type",
			"File-OS",
			"File-Type"};

			FileFilterer jarFilter = new FileFilterer("jar");

			/** default constructor */
			public SagVerJar() {

				File userDir = new File(System.getProperty("user.dir"));

				if (userDir.isDirectory()) {
					// The filter built with "jar" decides which files are listed.
					File fileList[] = userDir.listFiles(jarFilter);
					if (fileList.length <= 0)
						printErrorMsg("No file(s) *.jar matching");

					for (int i = 0; i < fileList.length; i++)
						printVerInfo(fileList[i]);
					return;
				}

			}

			/** print out the version information of the selected file */
			private void printVerInfo(File qFile) {

				// try-with-resources closes each jar even when reading fails.
				try (JarFile jarFile = new JarFile(qFile)) {
					Manifest manifest = jarFile.getManifest();

					// A missing manifest becomes empty attributes, which the size check below
					// skips.
					Attributes attributes = manifest == null ? new Attributes() : manifest.getMainAttributes();

					// A jar without a manifest, or whose manifest has no main attributes, prints
					// nothing at all.
					if (attributes.size() > 0) {

						// When the first key is absent, one "not available" line is printed
						// instead of the table.
						if (attributes.getValue(key[0]) == null) {
							System.out.println("\n" + headLine + qFile.getName()
							+ " not available.");
							return;
						}

						System.out.println("\n" + headLine + qFile.getName());
						for (int i = 0; i < title.length; i++)
							System.out.println(title[i]
							+ attributes.getValue(key[i]));
					}
				} catch (IOException e) {
					// A read failure is printed and the caller's loop goes on to the next jar.
					System.out.println("Error :" + e);
				}
				return;
			}

			/** print error message and exit */
			private void printErrorMsg(String msg) {
				System.out.println(msg);
				System.exit(-1);
				return;
			}

			public static void main(String argv[]) {
				new SagVerJar();
			}
}
