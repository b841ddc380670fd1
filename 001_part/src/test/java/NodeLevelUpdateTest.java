/*
 * Runs each node-level update example through its main method against a server that is rebuilt and
 * seeded from sample.xml before every test, then reads the stored document back and compares its
 * serialized text with the expected markup. The example and the read-back both go through the URL
 * in AppendChild.DATABASEURL, so what one writes the other sees. A fresh server per test means one
 * test's update never carries into the next.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.docuverse.dom.DOM;
import com.zallador.tamino.api.dom.TaminoClient;

import xmldb.XmlDbServer;

/** The node-level update examples, which expect the server on localhost port 80. */
class NodeLevelUpdateTest {

	/**
	 * Replaced before every test, and again inside replaceChildKeepsTheTextOfD; stopServer always
	 * stops whichever instance is current.
	 */
	XmlDbServer server;

	@BeforeEach
	void startServer() throws Exception {
		server = new XmlDbServer(80, XmlDbServer.DEFAULT_VERSION);
		// The document is seeded before start, so it is already there when an example connects.
		server.seed("welcome3_1_1_1", "nodelevelupdate", new File("sample.xml"));
		server.start();
	}

	@AfterEach
	void stopServer() {
		server.stop();
	}

	/**
	 * The comparisons are exact string matches on what DOM.writeNode produces, so any change in
	 * how nodes are written breaks every assertion here.
	 */
	static String stored() throws Exception {
		TaminoClient client = new TaminoClient(AppendChild.DATABASEURL);
		StringWriter out = new StringWriter();
		new DOM().writeNode(client.getDocument("/nodelevelupdate/sample/@1").getDocument(), out);
		return out.toString();
	}

	@Test
	void appendChild() throws Exception {
		AppendChild.main(new String[0]);
		assertEquals("<sample><a>node a value is a1</a><d>node d value is d1</d><d>node d value is d1</d></sample>", stored());
	}

	@Test
	void insertBefore() throws Exception {
		InsertBefore.main(new String[0]);
		assertEquals("<sample><e>node e value is e1</e><a>node a value is a1</a><d>node d value is d1</d></sample>", stored());
	}

	@Test
	void replaceChild() throws Exception {
		ReplaceChild.main(new String[0]);
		assertEquals("<sample><a>node a value is a1</a><d>NEW node d value is d1</d></sample>", stored());
	}

	/** The new text is built from the old character data, so markup characters stay as they were. */
	@Test
	void replaceChildKeepsTheTextOfD(@TempDir Path dir) throws Exception {
		// The server from startServer is stopped first because the new one binds the same port 80.
		server.stop();
		server = new XmlDbServer(80, XmlDbServer.DEFAULT_VERSION);
		// The seeded text holds an escaped ampersand. The expected "NEW Q&amp;A" shows the prefix
		// added while the entity is still escaped once, not twice.
		server.seed("welcome3_1_1_1", "nodelevelupdate", Files.writeString(dir.resolve("sample.xml"), "<sample><d>Q&amp;A</d></sample>").toFile());
		server.start();
		ReplaceChild.main(new String[0]);
		assertEquals("<sample><d>NEW Q&amp;A</d></sample>", stored());
	}

	@Test
	void removeChild() throws Exception {
		RemoveChild.main(new String[0]);
		assertEquals("<sample><a>node a value is a1</a></sample>", stored());
	}
}
