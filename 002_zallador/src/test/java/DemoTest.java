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

import xmldb.XmlDbServer;

/** The example programs of 002_zallador, run as their main methods against the server stand-in. */
class DemoTest {

	static XmlDbServer server;
	static String url;

	@BeforeAll
	static void startServer() throws Exception {
		server = new XmlDbServer(0, XmlDbServer.DEFAULT_VERSION);
		server.start();
		url = "http://localhost:" + server.getPort() + "/tamino/demo";
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	interface Main {
		void run() throws Exception;
	}

	static String run(Main main) throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			main.run();
		} finally {
			System.setOut(stdout);
		}
		return out.toString("UTF-8");
	}

	@Test
	void pingPrintsVersionAndBothAnswers() throws Exception {
		String out = run(() -> DemoPing.main(new String[] { url }));
		assertTrue(out.startsWith("Tamino Version :" + XmlDbServer.DEFAULT_VERSION), out);
		assertTrue(out.contains("Server alive, database demo"), out);
		assertTrue(out.contains("GET /tamino/demo?_diagnose=echo"), out);
	}

	@Test
	void insertQueryPagedAndDelete() throws Exception {
		for (int i = 0; i < 7; i++) {
			String out = run(() -> DemoInsert.main(new String[] { url + "/phones" }));
			assertEquals(Math.min(i + 1, 5), out.lines().filter(l -> l.contains("@ino:id=")).count(), out);
		}
		// seven matches in pages of five: the second page comes through ino:next
		String query = run(() -> DemoQuery.main(new String[] { url + "/phones" }));
		assertEquals(7, query.lines().filter(l -> l.equals("ÄÄTelephone")).count(), query);
		assertFalse(query.contains("\u0000"), query);

		String deleted = run(() -> DemoDelete.main(new String[] { url + "/phones" }));
		assertEquals(7, deleted.lines().filter(l -> l.equals("ÄÄTelephone")).count(), deleted);
		assertEquals("Query :Telephone[LoginName~=\"W*\"] No elements found !\n",
				run(() -> DemoQuery.main(new String[] { url + "/phones" })));
	}

	@Test
	void setAndGetNonXml(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("letter.doc");
		Files.write(file, new byte[] { 1, 2, 3, (byte) 0xff });
		String set = run(() -> DemoSetNonXml.main(new String[] { url, file.toString() }));
		assertTrue(set.contains("ResponseCode: 200"), set);
		assertFalse(set.contains("Ind ID      : null"), set);
		assertFalse(set.contains("LastModified: Thu Jan 01"), set);

		// the file is stored under the last part of its path
		assertTrue(set.contains(" to " + url + "/BIN/BIN/letter.doc\n"), set);
		Path copy = dir.resolve("copy.doc");
		String get = run(() -> DemoGetNonXml.main(new String[] { url, "letter.doc", copy.toString() }));
		assertTrue(get.contains("Contentype  : application/msword"), get);
		assertTrue(get.contains("Server      : XmlDbServer"), get);
		assertEquals(4, Files.readAllBytes(copy).length);
		assertEquals((byte) 0xff, Files.readAllBytes(copy)[3]);

		String missing = run(() -> DemoGetNonXml.main(new String[] { url, "nothing.doc", copy.toString() }));
		assertTrue(missing.contains("Tamino Error Code: 8400"), missing);
	}
}
