/*
 * Runs the TaminoLoad command line against a local XmlDbServer while capturing what it prints, and
 * checks both that output and the documents it stored through TaminoClient queries. Input files
 * are written into a temporary directory shared by all the tests, and each test loads into a
 * database named for that test. The tests cover loading in blocks, test and help modes, stopping
 * on a server error or allowing one by its code, whole-file loading through xmlLoad and -d, and
 * how markup and external entities survive the upload.
 */
package com.zallador.tamino.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import com.zallador.tamino.api.dom.TaminoClient;
import com.zallador.tamino.api.dom.TaminoResult;

import xmldb.XmlDbServer;

/** The bulk loader, run as its command line and through TaminoClient.xmlLoad. */
class LoaderTest {

	static XmlDbServer server;
	static String url;
	/**
	 * The field is static, so JUnit creates one directory for the whole class and every test
	 * writes its files into it.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void startServer() throws Exception {
		server = new XmlDbServer(0, XmlDbServer.DEFAULT_VERSION);
		server.start();
		// The URL ends with a slash, so a test appends its database name directly.
		url = "http://localhost:" + server.getPort() + "/tamino/";
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	/**
	 * Swaps System.out for a UTF-8 buffer while main runs, and restores the real stream in finally
	 * so that a throwing load does not leave the output redirected.
	 */
	static String load(String... args) throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			TaminoLoad.main(args);
		} finally {
			System.setOut(stdout);
		}
		return out.toString("UTF-8");
	}

	static String file(String name, String text) throws Exception {
		return Files.writeString(dir.resolve(name), text).toString();
	}

	/**
	 * Opens a new client on each call; the database name is appended to the shared URL.
	 */
	static TaminoResult query(String database, String q) throws Exception {
		return new TaminoClient(url + database).query(q);
	}

	@Test
	void loadsInBlocksAndTheDocumentsAreFound() throws Exception {
		String f = file("five.xml", "<load><item n=\"1\"/><item n=\"2\"/><item n=\"3\"/><item n=\"4\"/><item n=\"5\"/></load>");
		// With -m 2 the five documents go in blocks of 2, 2 and 1, so there are 3 blocks. The
		// expected output shows the block of one document as Block 2.
		String out = load("-f", f, "-u", url + "five", "-m", "2", "-p");
		assertTrue(out.contains("Block 2: 1 document(s)"), out);
		// The database starts empty, so the ids run from 1 to 5 in document order; the check below
		// finds item n=4 with ino:id 4.
		assertTrue(out.contains("ino:id range stored: 1 to 5"), out);
		assertTrue(out.contains("5 document(s) of " + f + " loaded into " + url + "five"), out);
		assertTrue(out.contains("Blocks: 3"), out);
		assertEquals(5, query("five", "item").getTotalCount());
		assertEquals("4", ((Element) query("five", "item[@n=\"4\"]").nextElement()).getAttribute("ino:id"));
	}

	@Test
	void testModeCountsWithoutServerAndHelpPrintsTheOptions() throws Exception {
		String f = file("count.xml", "<load><a/><a/><a/></load>");
		// -t only counts the documents and needs no -u; three documents in blocks of 2 make 2
		// blocks.
		String out = load("-f", f, "-t", "-m", "2");
		assertTrue(out.contains("3 document(s) found in " + f), out);
		assertTrue(out.contains("Blocks: 2"), out);

		String help = load("-h");
		assertTrue(help.contains("Version 1.0.0.1"), help);
		assertTrue(help.contains("documents per block (default 10)"), help);
		// Without -u and without -t the loader prints this message instead of loading.
		assertTrue(load("-f", f).contains("The option -u <url> is required unless -t is given."));
	}

	/** The server refuses the second document (its ino:id is no number): the load stops there unless -a names the code. */
	@Test
	void serverErrorStopsTheLoadUnlessAllowed() throws Exception {
		// The second item's ino:id is not a number, so the server refuses that document.
		String f = file("bad.xml", "<load><item>one</item><item ino:id=\"abc\">two</item><item>three</item></load>");
		// With -m 1 each document is its own block, so only the first is stored before the load
		// stops, and the summary line is never printed.
		String stopped = load("-f", f, "-u", url + "stopped", "-m", "1");
		assertFalse(stopped.contains("loaded into"), stopped);
		assertEquals(1, query("stopped", "item").getTotalCount());

		// -a 8300 lets the load go on past that error code: all three documents are counted in the
		// summary, but only two are stored.
		String allowed = load("-f", f, "-u", url + "allowed", "-m", "1", "-a", "8300");
		assertTrue(allowed.contains("No Exception for Tamino Error: 8300"), allowed);
		assertTrue(allowed.contains("3 document(s) of"), allowed);
		assertEquals(2, query("allowed", "item").getTotalCount());
	}

	/** xmlLoad and -d store the whole file as one document, named by an absolute or a relative path. */
	@Test
	void xmlLoadStoresTheFileAsOneDocument() throws Exception {
		String f = file("one.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><Telephone><LoginName>Loaded</LoginName><x/></Telephone>");
		TaminoClient client = new TaminoClient(url + "xmlload");
		assertEquals("0", client.xmlLoad(f).getReturnValue());
		// The path is relative to the working directory and is used without being resolved first.
		String relative = Files.writeString(Path.of("target", "relative.xml"), "<Telephone><LoginName>Loaded</LoginName></Telephone>").toString();
		assertEquals("0", client.xmlLoad(relative).getReturnValue());
		assertTrue(load("-d", "-f", relative, "-u", url + "xmlload").contains("1 document(s) of"));
		TaminoResult found = client.query("Telephone[LoginName=\"Loaded\"]");
		// The two xmlLoad calls and the -d load each stored one whole document, making three.
		assertEquals(3, found.getTotalCount());
	}

	/** CDATA stays CDATA, quotes in attribute values are escaped, non-ASCII text is sent as UTF-8, entities are read from their files. */
	@Test
	void markupSurvivesTheUpload() throws Exception {
		Files.createDirectories(dir.resolve("ents"));
		file("ents/e.txt", "FROM FILE");
		file("ents/bare.txt", "BARE");
		// The file: entity and the bare one are both read from the directory given with -E, as the
		// two sub values asserted below show.
		String f = file("mark.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<!DOCTYPE load [<!ENTITY ext SYSTEM \"file:/e.txt\"><!ENTITY bare SYSTEM \"bare.txt\">]>"
				+ "<load><item q='say \"hi\"'>T &amp; <![CDATA[<raw>&]]> é €<sub>&ext;</sub><sub>&bare;</sub></item></load>");
		String out = load("-f", f, "-u", url + "mark", "-E", dir.resolve("ents").toString());
		assertTrue(out.contains("1 document(s) of"), out);
		Element item = (Element) query("mark", "item").nextElement();
		assertEquals("say \"hi\"", item.getAttribute("q"));
		// The five children are the text "T & ", the CDATA section, the text " é €" and the two
		// sub elements.
		assertEquals(5, item.getChildNodes().getLength());
		assertEquals("<raw>&", item.getChildNodes().item(1).getNodeValue());
		assertEquals(org.w3c.dom.Node.CDATA_SECTION_NODE, item.getChildNodes().item(1).getNodeType());
		assertEquals(" é €", item.getChildNodes().item(2).getNodeValue());
		assertEquals("FROM FILE", item.getElementsByTagName("sub").item(0).getFirstChild().getNodeValue());
		assertEquals("BARE", item.getElementsByTagName("sub").item(1).getFirstChild().getNodeValue());
	}
}
