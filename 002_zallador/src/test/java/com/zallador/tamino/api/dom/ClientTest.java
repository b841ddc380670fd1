/*
 * Runs TaminoClient against two local XmlDbServer instances, started once for the class and
 * stopped after all tests: one at the default version and one reporting 2.1.0.0. Each test opens
 * its client on a database name of its own through client, so the exact counts asserted in one
 * test do not depend on another test's documents. phone builds the Telephone element that most
 * tests store, and login reads its LoginName text back. The tests cover insert, query, update,
 * delete, sessions, schema definition, error results and how markup and non-ASCII characters
 * travel to the server.
 */
package com.zallador.tamino.api.dom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.docuverse.dom.BasicDocument;
import com.docuverse.dom.BasicElement;
import com.docuverse.dom.BasicText;
import com.docuverse.dom.DOM;

import xmldb.XmlDbServer;

/** The client API's jobs against the server stand-in. */
class ClientTest {

	static XmlDbServer server, oldServer;

	@BeforeAll
	static void startServers() throws Exception {
		// Port 0 lets the server pick a free port, and getPort then answers the port it actually
		// bound, which every URL below is built from.
		server = new XmlDbServer(0, XmlDbServer.DEFAULT_VERSION);
		server.start();
		oldServer = new XmlDbServer(0, "2.1.0.0");
		oldServer.start();
	}

	@AfterAll
	static void stopServers() {
		server.stop();
		oldServer.stop();
	}

	static TaminoClient client(String db) throws TaminoError {
		return new TaminoClient("http://localhost:" + server.getPort() + "/tamino/" + db);
	}

	/**
	 * The element carries no ino:id attribute, so the server assigns one when it is inserted.
	 */
	static Element phone(String login) {
		BasicDocument doc = new BasicDocument();
		BasicElement tel = new BasicElement(doc, "Telephone");
		BasicElement name = new BasicElement(doc, "LoginName");
		name.appendChild(new BasicText(doc, login));
		tel.appendChild(name);
		return tel;
	}

	/**
	 * Assumes exactly the shape phone builds: a LoginName element whose first child is its text
	 * node.
	 */
	static String login(Element item) {
		return item.getElementsByTagName("LoginName").item(0).getFirstChild().getNodeValue();
	}

	@Test
	void updateReplacesTheDocumentOfItsInoId() throws Exception {
		TaminoClient tc = client("update");
		// A return value of "0" means success, and getInoId gives the id the server assigned to
		// the stored document.
		TaminoResult inserted = tc.insert(phone("Old"));
		assertEquals("0", inserted.getReturnValue());
		String id = inserted.getInoId();
		// Queried elements carry their ino:id as an attribute, which is how update and delete
		// later find the stored document.
		Element found = (Element) tc.query("Telephone[LoginName=\"Old\"]").nextElement();
		assertEquals(id, found.getAttribute("ino:id"));

		// The new value holds & and <, so update must escape them; otherwise the server would get
		// broken XML and the value asserted below would differ.
		found.getElementsByTagName("LoginName").item(0).getFirstChild().setNodeValue("New & <Improved>");
		assertEquals("0", tc.update(found).getReturnValue());
		TaminoResult now = tc.query("Telephone");
		// A total of 1 shows update replaced the document instead of adding a second one, and the
		// id check below confirms it kept its ino:id.
		assertEquals(1, now.getTotalCount());
		Element item = (Element) now.nextElement();
		assertEquals("New & <Improved>", login(item));
		assertEquals(id, item.getAttribute("ino:id"));
	}

	@Test
	void deleteByElementAndByQuery() throws Exception {
		TaminoClient tc = client("delete");
		tc.insert(phone("A1"));
		tc.insert(phone("A2"));
		tc.insert(phone("B1"));
		Element a1 = (Element) tc.query("Telephone[LoginName=\"A1\"]").nextElement();
		// delete with an Element removes the document named by that element's ino:id.
		assertEquals("0", tc.delete(a1).getReturnValue());
		// deleteByQuery answers a list whose first entry is the result. A1 is already gone at this
		// point, so the lowercase pattern a* can only have matched A2, which shows the ~= match
		// ignores case.
		TaminoResult left = (TaminoResult) tc.deleteByQuery("Telephone[LoginName~=\"a*\"]").get(0);
		assertEquals("0", left.getReturnValue());
		TaminoResult rest = tc.query("Telephone");
		assertEquals(1, rest.getTotalCount());
		assertEquals("B1", login((Element) rest.nextElement()));
		// by id alone, whatever its doctype
		String b1 = ((Element) tc.query("Telephone").nextElement()).getAttribute("ino:id");
		assertEquals("0", tc.delete(b1).getReturnValue());
		assertEquals(0, tc.query("Telephone").getTotalCount());
	}

	@Test
	void getDocumentByUrlAndById() throws Exception {
		TaminoClient tc = client("get");
		// Stores into the collection "people"; the third argument is passed as null.
		TaminoResult stored = tc.insert(phone("Doc"), "people", null);
		assertEquals("people", stored.getCollection());
		// The location is the base URL followed by /collection/doctype/@id, and the paths used by
		// getDocument below follow the same form.
		assertEquals(tc.baseUrl + "/people/Telephone/@" + stored.getInoId(), stored.getLocation());

		TaminoResult doc = tc.getDocument("/people/Telephone/@" + stored.getInoId());
		// A document fetched by URL comes back raw, as a whole Document and not as a query result
		// list.
		assertTrue(doc.isRaw());
		assertEquals("Doc", login(doc.getDocument().getDocumentElement()));
		assertEquals("Doc", login(tc.getByID(Integer.parseInt(stored.getInoId()), "people", "Telephone")
				.getDocument().getDocumentElement()));
		// No document with id 999 is stored in this database, so getDocument throws instead of
		// answering an error result.
		assertThrows(TaminoError.class, () -> tc.getDocument("/people/Telephone/@999"));
		// in a session too
		tc.startSession();
		assertEquals("Doc", login(tc.getByID(Integer.parseInt(stored.getInoId()), "people", "Telephone")
				.getDocument().getDocumentElement()));
		tc.endSession();
	}

	/** Processing instructions and comments are written as such. */
	@Test
	void toXmlStringKeepsInstructionsAndComments() throws Exception {
		// The result wraps a Document parsed locally and is never sent to the server; only the
		// client is needed to construct it.
		TaminoResult doc = new TaminoResult(client("xml"), new DOM().readDocument(new StringReader(
				"<Telephone><?page break?><!-- a note --><LoginName>a &amp; b</LoginName></Telephone>")));
		// The declaration written has no encoding attribute, and the &amp; that the parser turned
		// into & is escaped again on output.
		assertEquals("<?xml version=\"1.0\"?><Telephone><?page break?><!-- a note --><LoginName>a &amp; b</LoginName></Telephone>",
				doc.toXmlString());
	}

	@Test
	void sessionCommitKeepsAndRollbackUndoes() throws Exception {
		TaminoClient tc = client("session");
		tc.startSession();
		assertTrue(tc.isSessionStarted());
		tc.insert(phone("Kept"));
		tc.commit(false);
		tc.insert(phone("Dropped"));
		// Inside the session the query already sees the uncommitted second insert, so the count is
		// 2 before the rollback.
		assertEquals(2, tc.query("Telephone").getTotalCount());
		tc.rollback(false);
		tc.endSession();
		assertFalse(tc.isSessionStarted());

		TaminoResult left = tc.query("Telephone");
		// After the rollback and endSession only the committed document is left.
		assertEquals(1, left.getTotalCount());
		assertEquals("Kept", login((Element) left.nextElement()));
		// With no session open, commit fails with a TaminoError.
		assertThrows(TaminoError.class, () -> tc.commit(false));
	}

	@Test
	void defineUndefineAndListCollections() throws Exception {
		TaminoClient tc = client("schema");
		// The schema defines one collection "shop" with two doctypes, Order and Item.
		Element schema = new DOM().readDocument(new StringReader(
				"<schema><collection name=\"shop\"><doctype name=\"Order\"/><doctype name=\"Item\"/></collection></schema>"))
				.getDocumentElement();
		assertEquals("0", tc.define(schema).getReturnValue());
		// Querying ino:collection lists the defined collections, each with an ino:name attribute
		// and one ino:doctype child per doctype.
		TaminoResult list = tc.query("ino:collection");
		Element coll = (Element) list.nextElement();
		assertEquals("shop", coll.getAttribute("ino:name"));
		assertEquals(2, coll.getElementsByTagName("ino:doctype").getLength());

		// The two-argument undefine drops only the doctype Item and leaves the collection with one
		// doctype; the one-argument form then drops the whole collection.
		assertEquals("0", tc.undefine("shop", "Item").getReturnValue());
		coll = (Element) tc.query("ino:collection").nextElement();
		assertEquals(1, coll.getElementsByTagName("ino:doctype").getLength());
		assertEquals("0", tc.undefine("shop").getReturnValue());
		assertFalse(tc.query("ino:collection").hasMoreElements());
		// Undefining a collection that is already gone answers "8301" as a return value and does
		// not throw.
		assertEquals("8301", tc.undefine("shop").getReturnValue());
	}

	@Test
	void serverErrorsReachTheCaller() throws Exception {
		TaminoClient tc = client("errors");
		// A malformed query does not throw: the result carries return value 8306, message text and
		// ino code, and has no element.
		TaminoResult bad = tc.query("Telephone[LoginName=");
		assertEquals("8306", bad.getReturnValue());
		assertTrue(bad.getMsgText().startsWith("Invalid query"), bad.getMsgText());
		// The ino code is the return value prefixed with XDB.
		assertEquals("XDB8306", bad.getInoCode());
		assertNull(bad.getElement());

		// above the database level the server answers 404
		tc.setUrl("http://localhost:" + server.getPort() + "/tamino/");
		// Above the database level the failure reaches the caller as a TaminoError thrown from
		// Ping, whose responseCode the test expects to be 8400.
		TaminoError e = assertThrows(TaminoError.class, tc::Ping);
		assertEquals(8400, e.responseCode);
	}

	/** A URL typed without its scheme is used with http:// in front. */
	@Test
	void urlWithoutSchemeIsUsedWithHttp() throws Exception {
		TaminoClient tc = new TaminoClient("localhost:" + server.getPort() + "/tamino/plain");
		assertEquals("http://localhost:" + server.getPort() + "/tamino/plain", tc.baseUrl);
		assertEquals("0", tc.insert(phone("Plain")).getReturnValue());
	}

	/** The node-level update body is form-encoded, so markup characters in the node survive. */
	@Test
	void nodeLevelUpdateKeepsMarkupCharacters() throws Exception {
		TaminoClient tc = client("nodes");
		String id = tc.insert(phone("Plain"), "people", null).getInoId();
		BasicDocument doc = new BasicDocument();
		BasicElement note = new BasicElement(doc, "Note");
		note.appendChild(new BasicText(doc, "a & b = c + d"));
		// Appends the Note element as a child of the Telephone element in the stored document
		// named by the path.
		tc.appendChild("/people/Telephone/@" + id, "Telephone", note);
		Element root = tc.getDocument("/people/Telephone/@" + id).getDocument().getDocumentElement();
		// The text holds &, = and +, which have meaning in a form-encoded body, so reading them
		// back unchanged shows that encoding worked.
		assertEquals("a & b = c + d", root.getElementsByTagName("Note").item(0).getFirstChild().getNodeValue());
	}

	/** Non-ASCII values travel as %uXXXX to a new server and as character references to an old one. */
	@Test
	void nonAsciiValuesRoundTripInBothEncodings() throws Exception {
		// The same steps run against both servers, since the client picks its encoding of
		// non-ASCII text by the server's version.
		for (XmlDbServer s : new XmlDbServer[] { server, oldServer }) {
			TaminoClient tc = new TaminoClient("http://localhost:" + s.getPort() + "/tamino/umlauts");
			tc.insert(phone("Müller & Co €"));
			TaminoResult found = tc.query("Telephone[LoginName=\"Müller & Co €\"]");
			// On failure the message shows the port and the version the client saw, which tells
			// which encoding went wrong.
			assertEquals(1, found.getTotalCount(), s.getPort() + " " + tc.getVersion());
			assertEquals("Müller & Co €", login((Element) found.nextElement()));
		}
	}

	/** insert drops a given ino:id and stores a new document; update by id replaces that one. */
	@Test
	void inoIdRules() throws Exception {
		TaminoClient tc = client("ids");
		String first = tc.insert(phone("One")).getInoId();
		Element copy = (Element) tc.query("Telephone").nextElement();
		// copy still carries the first document's ino:id, yet insert stores a second document with
		// a new id.
		String second = tc.insert(copy).getInoId();
		assertNotNull(second);
		assertFalse(first.equals(second));
		assertEquals(2, tc.query("Telephone").getTotalCount());

		// Updating by the explicit id first replaces that document in place: it answers the same
		// id, and the total stays at 2.
		assertEquals(first, tc.update(phone("Replaced"), first).getInoId());
		TaminoResult byId = tc.query("Telephone[@ino:id=" + first + "]");
		assertEquals("Replaced", login((Element) byId.nextElement()));
		assertEquals(2, tc.query("Telephone").getTotalCount());
	}
}
