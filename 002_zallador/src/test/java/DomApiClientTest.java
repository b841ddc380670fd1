/*
 * Drives the DomApiClient window as a user would: it clicks buttons and menu items and dispatches
 * key and mouse events to its result tree. It then checks the GUI's own fields and also queries
 * the server directly through TaminoClient. One server on a free port serves the whole class.
 * user.home points at a shared temporary directory, where open writes the client's ini before each
 * window is built. A daemon thread answers every option pane from the answers queue and records
 * each message in shown. Tests queue an answer before the action that opens its dialog. All Swing
 * work goes through edt, which waits for the event thread.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.zallador.tamino.api.dom.TaminoClient;
import com.zallador.tamino.api.dom.TaminoResult;

import xmldb.XmlDbServer;

/**
 * DomApiClient driven through its own frame (on a display, Xvfb in CI): buttons, menus and keys,
 * with its dialogs answered as a user would.
 */
class DomApiClientTest {

	/**
	 * One server for all tests; each test keeps its data apart by using its own collection path.
	 */
	static XmlDbServer server;
	static String base;
	/**
	 * Static, so the directory and the ini and data files in it live for the whole class.
	 */
	@TempDir
	static Path home;
	/**
	 * Consumed in order, one answer per dialog, so answers must be queued in the order the dialogs
	 * will appear.
	 */
	static final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
	/**
	 * Synchronized because the answering thread appends while the test thread reads.
	 */
	static final List<String> shown = Collections.synchronizedList(new ArrayList<>());
	/**
	 * A new window per test, disposed in close.
	 */
	DomApiClient gui;

	interface Edt {
		void run() throws Exception;
	}

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the server pick a free port; base is then built from getPort.
		server = new XmlDbServer(0, XmlDbServer.DEFAULT_VERSION);
		server.start();
		base = "http://localhost:" + server.getPort() + "/tamino/";
		// Set before any window is created, so the ini file that open writes here is the one the
		// client reads.
		System.setProperty("user.home", home.toString());
		Thread answering = new Thread(DomApiClientTest::answerDialogs);
		// A daemon thread, so its endless loop does not keep the JVM alive after the tests.
		answering.setDaemon(true);
		answering.start();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@AfterEach
	void close() throws Exception {
		if (gui != null)
			edt(gui::dispose);
		// Leftover answers are copied and cleared before the assertion, so one failing test cannot
		// feed stale answers to the next.
		List<String> unused = new ArrayList<>(answers);
		answers.clear();
		assertTrue(unused.isEmpty(), "unused answers " + unused);
	}

	/** Answers each option pane with the next answer: a button's text, or "=text" for an input. */
	static void answerDialogs() {
		// Windows already answered are remembered, so a dialog still showing on the next 30 ms
		// pass is not answered twice.
		List<Window> done = new ArrayList<>();
		while (true) {
			for (Window w : Window.getWindows()) {
				// Only showing JDialogs that contain a JOptionPane count as dialogs.
				JOptionPane pane = w instanceof JDialog && w.isShowing() && !done.contains(w) ? find((JDialog) w, JOptionPane.class, null) : null;
				if (pane == null)
					continue;
				done.add(w);
				shown.add(String.valueOf(pane.getMessage()));
				String answer;
				try {
					// Waits up to 10 seconds for a queued answer.
					answer = answers.poll(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					return;
				}
				// With no answer, the dialog is cancelled rather than left blocking the test
				// thread inside edt.
				String a = answer == null ? "Cancel" : answer;
				// The click runs on the event thread, because this poller is not that thread.
				SwingUtilities.invokeLater(() -> {
					// An answer such as "=New" types "New" into the pane's text field and then
					// presses OK. Any other answer presses the button with exactly that text.
					if (a.startsWith("=")) {
						find(pane, JTextField.class, null).setText(a.substring(1));
						find(pane, AbstractButton.class, "OK").doClick();
					} else {
						find(pane, AbstractButton.class, a).doClick();
					}
				});
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * A depth-first search that returns the first match in component order, or null. A JMenu is
	 * searched through getMenuComponents, because its items live in its popup rather than among
	 * its components. When text is given, a component of the requested type is compared by its
	 * trimmed button text, so it must be an AbstractButton.
	 */
	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText().trim())))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Runs the action on the event thread and waits for it. Checked exceptions are wrapped so they
	 * can cross invokeAndWait and fail the test.
	 */
	static void edt(Edt r) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				r.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	void open(String collection, String command) throws Exception {
		// Every window opens with page size 5, the tree not expanded and trace off, unless a test
		// rewrites the file.
		Files.writeString(home.resolve("DomApiClient.ini"), "DomApiClient Default Settings\n\nURL=" + base + collection
				+ "\nCommand=" + command + "\nPageSize=5\nExpandTree=false\nTrace=false\n");
		edt(() -> gui = new DomApiClient(null));
	}

	void click(String text) throws Exception {
		// A missing button fails with its text as the message instead of a NullPointerException.
		AbstractButton b = find(gui.getContentPane(), AbstractButton.class, text);
		assertNotNull(b, text);
		edt(b::doClick);
	}

	void menu(String text) throws Exception {
		JMenuItem item = null;
		// Menus are searched in bar order until one holds the item.
		for (int i = 0; item == null && i < gui.getJMenuBar().getMenuCount(); i++)
			item = find(gui.getJMenuBar().getMenu(i), JMenuItem.class, text);
		assertNotNull(item, text);
		edt(item::doClick);
	}

	void command(String text) throws Exception {
		// The first combo box found holds the URL, as collectionsAndAccessCollection shows. The
		// command box is taken to be the last component of that box's parent, so this depends on
		// the panel's layout.
		JComboBox commands = find(gui.getContentPane(), JComboBox.class, null);
		commands = (JComboBox) commands.getParent().getComponent(commands.getParent().getComponentCount() - 1);
		JComboBox c = commands;
		edt(() -> c.setSelectedItem(text));
	}

	void key(int code, int modifiers) throws Exception {
		// The event goes straight to the tree, so keyboard focus does not matter.
		edt(() -> gui.domtree.dispatchEvent(new KeyEvent(gui.domtree, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
				modifiers, code, KeyEvent.CHAR_UNDEFINED)));
	}

	void mouse(int id, int x, int y, int modifiers, int clicks) throws Exception {
		// Exactly BUTTON3_DOWN_MASK gives a right-button event and anything else a left-button
		// one. A clicks value of 2 makes the press a double-click.
		edt(() -> gui.domtree.dispatchEvent(new MouseEvent(gui.domtree, id, System.currentTimeMillis(), modifiers, x, y,
				clicks, false, modifiers == InputEvent.BUTTON3_DOWN_MASK ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1)));
	}

	/** Selects the named child elements below the n-th result element (or the result itself). */
	void select(int result, String... names) throws Exception {
		edt(() -> {
			// The tree root's first child, then its third child, is taken as the result container;
			// the tree's layout must keep it there. A result of -1 selects the container itself.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) gui.domtreeModel
					.getChild(gui.domtreeModel.getChild(gui.domtreeModel.getRoot(), 0), 2);
			if (result >= 0)
				node = (DefaultMutableTreeNode) node.getChildAt(result);
			// Each name moves one level down, to the first child with that node name. Every name
			// must exist below the previous node.
			for (String name : names) {
				DefaultMutableTreeNode parent = node;
				node = null;
				for (int i = 0; node == null && i < parent.getChildCount(); i++)
					if (((Node) ((DefaultMutableTreeNode) parent.getChildAt(i)).getUserObject()).getNodeName().equals(name))
						node = (DefaultMutableTreeNode) parent.getChildAt(i);
			}
			gui.domtree.setSelectionPath(new TreePath(node.getPath()));
		});
	}

	int shownResults() {
		// Counts the children of the first xql:result element in the current page's document, i.e.
		// the elements on screen. With page size 5 and seven stored documents this gives 5 on the
		// first page and 2 on the next.
		return gui.tr.getDocument().getElementsByTagName("xql:result").item(0).getChildNodes().getLength();
	}

	static TaminoClient client(String collection) throws Exception {
		return new TaminoClient(base + collection);
	}

	static void store(String collection, String... docs) throws Exception {
		TaminoClient tc = client(collection);
		for (String d : docs)
			tc.insert(new com.docuverse.dom.DOM().readDocument(new java.io.StringReader(d)).getDocumentElement());
	}

	static Element stored(String collection, String query) throws Exception {
		TaminoResult r = client(collection).query(query);
		// The first matching element, or null when nothing matches.
		return r.hasMoreElements() ? (Element) r.nextElement() : null;
	}

	static String phone(String login) {
		// Four children, one of them with an attribute. The edit tests select these names and rely
		// on their order.
		return "<Telephone><LoginName>" + login + "</LoginName><Lastname>L</Lastname><Street kind=\"work\">S</Street><Fax>F</Fax></Telephone>";
	}

	@Test
	void queryPagingAndRefresh() throws Exception {
		for (int i = 0; i < 7; i++)
			store("paging/c", phone("P" + i));
		open("paging/c", "Telephone");
		click("Submit");
		assertEquals(7, gui.tr.getTotalCount());
		assertEquals(5, shownResults());
		assertEquals("Telephone", ((Node) ((DefaultMutableTreeNode) gui.domtree.getSelectionPath().getLastPathComponent()).getUserObject()).getNodeName());
		click("Next");
		assertEquals(2, shownResults());
		click("First");
		assertEquals(5, shownResults());
		// The document is deleted behind the GUI's back. Refresh then shows 4 on the current page
		// instead of refilling it to 5 from the remaining six.
		client("paging/c").deleteByQuery("Telephone[LoginName=\"P0\"]");
		click("Refresh");
		assertEquals(4, shownResults());
	}

	@Test
	void editsReachTheServerOnUpdate() throws Exception {
		store("edits/c", phone("Old"));
		open("edits/c", "Telephone");
		click("Submit");
		select(0, "LoginName");
		// Each answer is queued just before the key that opens its prompt.
		answers.add("=New");
		key(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK); // value
		select(0, "Lastname");
		answers.add("=Surname");
		key(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK); // rename
		select(0, "Street");
		// Adding an attribute asks twice, for the name and then the value, so two answers are
		// queued.
		answers.add("=floor");
		answers.add("=2");
		key(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK); // attribute
		select(0, "Street");
		answers.add("=home");
		menu("Edit Attribute: kind");
		select(0, "Fax");
		// The delete confirmation for Fax.
		answers.add("Yes");
		key(KeyEvent.VK_DELETE, 0); // delete
		select(0, "LoginName");
		// LoginName is copied and then pasted before Street, which is why two LoginName elements
		// are expected afterwards.
		key(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK); // copy
		select(0, "Street");
		key(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK); // paste before
		select(0, "LoginName");
		// The new element is inserted before the first child, so Title becomes the document's
		// first child.
		answers.add("=Title");
		key(KeyEvent.VK_INSERT, 0); // new element before
		answers.add("OK");
		click("Update");
		assertTrue(shown.get(shown.size() - 1).startsWith("1 of 1 elements were updated"), shown.toString());

		Element doc = stored("edits/c", "Telephone");
		assertEquals("New", doc.getElementsByTagName("LoginName").item(0).getTextContent());
		assertEquals(2, doc.getElementsByTagName("LoginName").getLength());
		assertEquals("L", doc.getElementsByTagName("Surname").item(0).getTextContent());
		assertEquals(0, doc.getElementsByTagName("Lastname").getLength());
		Element street = (Element) doc.getElementsByTagName("Street").item(0);
		assertEquals("home", street.getAttribute("kind"));
		assertEquals("2", street.getAttribute("floor"));
		assertEquals(0, doc.getElementsByTagName("Fax").getLength());
		assertEquals("Title", doc.getFirstChild().getNodeName());
	}

	@Test
	void defineLoadAndUndefine() throws Exception {
		// The schema defines a collection named shop holding the doctype Order; the data file is
		// one Order document.
		Path schema = Files.writeString(home.resolve("shop.xml"),
				"<schema><collection name=\"shop\"><doctype name=\"Order\"/></collection></schema>");
		Path data = Files.writeString(home.resolve("order.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?><Order><No>1</No></Order>");
		open("shop/shop", "Order");
		// Define switches what Submit does; command then puts the schema path into the command
		// box, and Yes confirms.
		click("Define");
		command(schema.toString());
		answers.add("Yes");
		click("Submit");
		assertTrue(((Element) client("shop/shop").query("ino:collection").nextElement()).getAttribute("ino:name").equals("shop"));

		click("Load");
		command(data.toString());
		answers.add("Yes");
		click("Submit");
		assertTrue(gui.tr.getDocument().getDocumentElement().getTextContent().contains("Load successful"));
		assertEquals("1", stored("shop/shop", "Order").getTextContent());

		click("Undefine");
		command("shop");
		// The first Submit is refused with No, so the data must survive. The second is confirmed,
		// and the collection is gone.
		answers.add("No");
		click("Submit"); // refused
		assertNotNull(stored("shop/shop", "Order"));
		answers.add("Yes");
		click("Submit");
		assertFalse(client("shop/shop").query("ino:collection").hasMoreElements());
	}

	@Test
	void deleteByQueryShowsWhatIsLeft() throws Exception {
		store("byquery/c", phone("A1"), phone("A2"), phone("B1"));
		open("byquery/c", "Telephone");
		click("XQL Delete");
		// The wildcard matches A1 and A2 but not B1.
		command("Telephone[LoginName~=\"A*\"]");
		answers.add("Yes");
		click("Submit");
		assertEquals(0, gui.tr.getTotalCount());
		assertEquals("B1", stored("byquery/c", "Telephone").getElementsByTagName("LoginName").item(0).getTextContent());
	}

	/** A delete by query in a session waits for Commit or Rollback like an Update does. */
	@Test
	void deleteByQueryInASessionIsRolledBackOrCommitted() throws Exception {
		store("sessiondelete/c", phone("A1"), phone("B1"));
		open("sessiondelete/c", "Telephone");
		// Dismisses the message shown when the session starts.
		answers.add("OK");
		menu("Start Session");
		click("XQL Delete");
		command("Telephone[LoginName=\"A1\"]");
		// Rollback runs first, so A1 is still counted once. The same delete is then repeated and
		// committed, after which A1 is gone.
		for (String end : new String[] { "Rollback Changes", "Commit Changes" }) {
			answers.add("Yes");
			click("Submit");
			answers.add("OK");
			menu(end);
			assertEquals(end.startsWith("Rollback") ? 1 : 0, client("sessiondelete/c").query("Telephone[LoginName=\"A1\"]").getTotalCount());
		}
		answers.add("OK");
		menu("End Session");
		assertEquals("Session has been ended.", shown.get(shown.size() - 1));
		// Only B1 remains at the end.
		assertEquals(1, client("sessiondelete/c").query("Telephone").getTotalCount());
	}

	@Test
	void collectionsAndAccessCollection() throws Exception {
		store("browse/books", "<Book><Title>T</Title></Book>");
		open("browse/books", "Book");
		click("Collections");
		// Collections switches the URL to the database's ino:collection listing.
		assertEquals(base + "browse/ino:collection", ((JComboBox) find(gui.getContentPane(), JComboBox.class, null)).getSelectedItem());
		// The first result row is the collection entry; the double-click below opens it.
		select(0);
		// a double-click on the collection row opens it
		java.awt.Rectangle row = gui.domtree.getPathBounds(gui.domtree.getSelectionPath());
		mouse(MouseEvent.MOUSE_PRESSED, row.x + 5, row.y + 5, InputEvent.BUTTON1_DOWN_MASK, 2);
		assertEquals(base + "browse/books", ((JComboBox) find(gui.getContentPane(), JComboBox.class, null)).getSelectedItem());
		assertTrue(gui.editableResult);
		assertEquals(1, gui.tr.getTotalCount());
	}

	@Test
	void sessionRollbackUndoesAndCommitKeeps() throws Exception {
		store("session/c", phone("Before"));
		open("session/c", "Telephone");
		answers.add("OK");
		menu("Start Session");
		// Two rounds edit the same LoginName: the first is rolled back and the second committed,
		// so the final value is the second round's text.
		for (String end : new String[] { "Rollback Changes", "Commit Changes" }) {
			click("Submit");
			select(0, "LoginName");
			answers.add("=" + end);
			key(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK);
			answers.add("OK");
			click("Update");
			answers.add("OK");
			menu(end);
		}
		answers.add("OK");
		menu("End Session");
		assertTrue(shown.contains("Changes have been rolled back."), shown.toString());
		assertEquals("Commit Changes", stored("session/c", "Telephone").getElementsByTagName("LoginName").item(0).getTextContent());
	}

	@Test
	void settingsAreSavedAndTraceIsAppliedWhenRead() throws Exception {
		open("settings/c", "Telephone");
		// The first checkbox found is ExpandTree, as the ini assertions confirm. The other
		// checkbox in the same panel is Trace.
		JCheckBox expand = find(gui.getContentPane(), JCheckBox.class, null);
		edt(() -> {
			expand.doClick();
			for (Component c : expand.getParent().getComponents())
				if (c instanceof JCheckBox && c != expand)
					((JCheckBox) c).doClick(); // Trace
		});
		menu("Save Current Settings");
		String ini = Files.readString(home.resolve("DomApiClient.ini"));
		assertTrue(ini.contains("URL=" + base + "settings/c"), ini);
		assertTrue(ini.contains("ExpandTree=true"), ini);
		assertTrue(ini.contains("Trace=true"), ini);
		// The window is rebuilt from the saved ini. stdout is captured so that trace output from
		// Submit proves Trace=true took effect.
		edt(gui::dispose);

		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			edt(() -> gui = new DomApiClient(null));
			click("Submit");
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString().contains("getResultByPost"), out.toString());
	}

	/** The guarded shortcuts and mouse handling of the result tree. */
	@Test
	void treeShortcutsActOnlyWhereTheirMenuAllows() throws Exception {
		store("guards/c", phone("G1"), phone("G2"));
		open("guards/c", "Telephone");
		click("Submit");
		// A baseline: neither guarded shortcut below may open a dialog or change the stored count.
		int dialogs = shown.size();
		select(0, "LoginName");
		key(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK); // nothing copied
		select(-1);
		key(KeyEvent.VK_DELETE, 0); // on the result container
		assertEquals(dialogs, shown.size());
		assertEquals(2, gui.tr.getTotalCount());

		// a press below the rows keeps the selection
		mouse(MouseEvent.MOUSE_PRESSED, 5, 5000, InputEvent.BUTTON1_DOWN_MASK, 1);
		assertNotNull(gui.domtree.getSelectionPath());

		// the Edit menu keeps "Edit Node Value" and shows only the selected element's attributes
		select(0, "Street");
		select(1, "Street");
		JMenu edit = gui.getJMenuBar().getMenu(1);
		assertNotNull(find(edit, JMenuItem.class, "Edit Node Value    Ctrl+[Enter]"));
		int attributeItems = 0;
		for (Component c : edit.getMenuComponents())
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().startsWith("Edit Attribute:"))
				attributeItems++;
		assertEquals(1, attributeItems);

		// a double-click on a child element renames it
		select(0, "Lastname");
		java.awt.Rectangle row = gui.domtree.getPathBounds(gui.domtree.getSelectionPath());
		// The rename prompt is cancelled; only its message is checked.
		answers.add("Cancel");
		mouse(MouseEvent.MOUSE_PRESSED, row.x + 5, row.y + 5, InputEvent.BUTTON1_DOWN_MASK, 2);
		assertEquals("Enter a new Element Name", shown.get(shown.size() - 1));

		// a new attribute whose value is cancelled leaves the element unchanged
		select(1, "Street");
		// The name is given and the value prompt is cancelled, so no attribute is added. The
		// Updates below still report just 1 of 1.
		answers.add("=tmp");
		answers.add("Cancel");
		key(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		// deletes: the count covers only what this Update sends, also when a whole page goes
		for (int i = 0; i < 2; i++) {
			// Each round deletes the first element on the page and updates it. The second round
			// removes the last one, so the server ends empty.
			select(0);
			answers.add("Yes");
			key(KeyEvent.VK_DELETE, 0);
			answers.add("OK");
			click("Update");
			assertTrue(shown.get(shown.size() - 1).startsWith("1 of 1 elements were updated"), shown.toString());
		}
		assertEquals(null, stored("guards/c", "Telephone"));
	}
}
