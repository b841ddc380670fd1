/*
 * Swing client that sends commands to a Tamino database through TaminoClient and shows each reply
 * document as a tree for viewing and editing. The URL and command combo boxes, mode radio buttons
 * and buttons feed actionPerformed, which runs the chosen operation and stores its TaminoResult in
 * tr; ShowTree then rebuilds the DomTreeView from that document. In an editable query result,
 * edits change the DOM in place and set per-element flags in the parallel vectors elements and
 * updateElements, with deletions queued in delElements; update() later sends them to the server.
 * Session menu items wrap this work in a server session, and settings are saved to an ini file in
 * the user's home directory.
 */
import com.docuverse.dom.DOM;
import com.zallador.tamino.api.dom.TaminoClient;
import com.zallador.tamino.api.dom.TaminoError;
import com.zallador.tamino.api.dom.TaminoResult;
import com.zallador.tamino.api.dom.ui.DomTreeView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
  * Swing client for elementary operations of a Tamino DomApi
  *
*/
public class DomApiClient extends JFrame implements ActionListener, WindowListener, TreeSelectionListener
{


	/**
	 * Both combo boxes are editable and fire an action event on selection, handled as 'Favorits'
	 * (server URL) and 'Commands' (command text) in actionPerformed.
	 */
	private JComboBox cbFavorites, cbCommand;
	private JButton bSubmit, bUpdate, bPing, bEcho, bCollections, 
	bFile, bFirst, bLast, bNext, bPrevious, bRef;
	private JRadioButton rbDefine, rbLoad, rbUndefine, rbXQL, rbDelXQL;
	private JCheckBox cbTracer, cbExpandTree;
	private JSplitPane jSplitPane;
	private JFileChooser jfc;
	private JScrollPane paneXML;

	/**
	 * popupMenu edits nodes of an editable result; collectionPopUpMenu offers collection access in
	 * a read-only listing.
	 */
	JPopupMenu popupMenu, collectionPopUpMenu;
	private JMenu editMenu, newMenu, delMenu;

	/**
	 * Each popup item has a menu-bar twin with the same action command, and setEditingMenus copies
	 * the popup item's enabled state onto the twin.
	 */
	JMenuItem editNodeName, editNodeValue, delNode, newChildNode, newTextBefore, 
	newChildText, newNodeBefore;
	private JMenuItem editNodeAttr, delNodeAttr;
	JMenuItem newNodeAttr;

	JMenuItem copyNode, cutNode, pasteChild, pasteBefore;
	private JMenuItem accessCollection;

	private JMenuBar menuBar;
	private JMenu fileMenu, editBarMenu, newBarMenu, delBarMenu, sessionMenu, collectionMenu;
	private JMenuItem editNodeNameBar, editNodeValueBar, delNodeBar, newChildNodeBar,
	newTextBeforeBar, newChildTextBar, newNodeBeforeBar;
	private JMenuItem editNodeAttrBar, delNodeAttrBar;
	private JMenuItem newNodeAttrBar;

	private JMenuItem copyNodeBar, cutNodeBar, pasteChildBar, pasteBeforeBar;
	private JMenuItem saveSettings, exitApp, startSession, endSession, 
	commitSession, rollbackSession, accessCollectionBar;

	/**
	 * The list shows one row at a time, and Action takes the page size from the first visible row,
	 * not from the selection, so scrolling the list sets it. Example: scrolled to '20', queries
	 * ask for pages of 20.
	 */
	private JList pageValueList;
	private String [] pageValues = { "100", "90", "80", "70", "60", "50", "45", "40", "35", "30", 
			"25", "20", "18", "16", "14", "12", "10", "9", "8", "7", "6", "5", "4", "3", "2", "1" };
	/**
	 * Page size read from the ini file; the constructor scrolls the list to it, which works only
	 * if it equals one of pageValues.
	 */
	private String pageVal = "5";

	/**
	 * Label prefixes of the per-attribute menu items; menuAction cuts the prefix's length off the
	 * item text to get the attribute name back, so 'Edit Attribute: lang' gives 'lang'.
	 */
	private String editNodeAttrText = "Edit Attribute: ";
	private String delNodeAttrText = "Delete Attribute: ";

	/**
	 * Database base URL found by getCollections, ending in '/'; accessSelectedCollection appends a
	 * database name to it.
	 */
	private String dbUrl;

	/**
	 * Deep clone held between copy or cut and one paste. The flags tell setEditingMenus whether it
	 * came from a top-level result element, has more than a single text child, and is not a text
	 * node.
	 */
	private Object copiedObject = null;
	private boolean copyIsTopLevelElement, copyHasChildren, copyIsElementNode;

	private String fs = System.getProperty("file.separator");

	private Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
	private Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

	/**
	 * True while the local DOM holds edits not yet sent by update(); it enables the Update button
	 * and triggers the prompts in actionPerformed and exitApplication.
	 */
	private boolean update = false;
	/**
	 * True after server-side changes (update or delete by query) not yet committed or rolled back;
	 * sessionEnd refuses to end while it is set.
	 */
	private boolean taminoChanges = false;

	//query result can be edited
	boolean editableResult = false;

	//size of buttons ...
	final private int y=22;
	final private int x=100;

	/**
	 * Command rows are five button widths wide.
	 */
	private Dimension commandspace = new Dimension(5*x, y);
	private Dimension buttonsize = new Dimension(x, y);
	private Dimension buttondoublesize = new Dimension(2*x, y);
	private Dimension dimFrame = new Dimension (FRAMEWIDTH, FRAMEHEIGHT);

	/**
	 * Reply to the last single delete or update in update(); getTaminoResultError reads its code
	 * and message.
	 */
	private TaminoResult updateResult;
	/**
	 * Current result page; commands, browsing and refresh replace it, and ShowTree and
	 * setEditingMenus read its document and total count.
	 */
	TaminoResult tr=null;
	/**
	 * Created on first use by tamino() from the selected URL; stays null until then or if creation
	 * failed.
	 */
	private TaminoClient taminoclient = null;

	/**
	 * Prefix of the server's own names: a command starting with it gives a read-only result, and
	 * attribute names with it are listed first in tree labels.
	 */
	private String ino = "ino:";
	
	/**
	 * Name of the first top-level result element; new top-level elements are given this name.
	 */
	private String docType;

	DomTreeView domtree = null;

	private Document xmldoc = null;

	DefaultTreeModel domtreeModel;

	/**
	 * xqlResultNode is the tree node whose children are the top-level result elements. treeNode,
	 * domNode, nodeName, nodeMap and domNodeType describe the current selection; setEditingMenus
	 * or setCollectionMenus sets them and the edit methods read them.
	 */
	private DefaultMutableTreeNode xqlResultNode, treeNode;
	private Node domNode;
	private String nodeName;
	private NamedNodeMap nodeMap;
	/**
	 * numElements counts xqlResultNode's children; elementNum is the index among them of the
	 * selection's top-level ancestor, or -1 outside the result.
	 */
	private int numElements, elementNum, domNodeType;
	/**
	 * elements and updateElements are indexed like xqlResultNode's children: element i and its
	 * Boolean changed flag. Every insertion or removal must update both. delElements holds shallow
	 * clones waiting for server deletion, each replaced by the string 'done' once deleted.
	 */
	private Vector elements, delElements, updateElements;

	/**
	 * A JComboBox built on a Vector works on that same vector, so indexes here match the combo box
	 * indexes and entries added here appear in the box.
	 */
	private Vector FavoritUrls =new Vector();
	private Vector Commands =new Vector();

	private static final int FRAMEWIDTH = 520;
	private static final int FRAMEHEIGHT = 600;

	/**
	 * Directions passed to browseResult.
	 */
	private static final int PREV = 0;
	private static final int NEXT = 1;
	private static final int LAST = 2;
	private static final int FIRST = 3;
	private static final String title = "Tamino DomApi Client ";

	public static void main(String[] argv)
	{
		// Starts without a document, so the tree pane is empty until a command runs.
		new DomApiClient(null);
	}


	public DomApiClient(Document xmldoc)
	{
		super(title);

		// Shown by ShowTree at the end of construction; null gives an empty tree.
		this.xmldoc = xmldoc;

		try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());

			jfc = new JFileChooser(System.getProperty("user.dir"));

			Commands.add("c:" + fs + "TaminoDomAPI" + fs + "SampleData" + fs + "fourPhoneElements.xml");
			Commands.add("command");
			// Menus and frame must exist before the settings are read, because reading them sets
			// check boxes and inserts the saved URL and command at index 0 of the backing vectors.
			initUrls();
			initMenus();
			initFrame();
			pack();

			getPrefferedSettings();
			// Selecting index 0 fires each box's action event, so setNewUrl points the client at
			// the first URL, which is the saved one if the ini file had one.
			cbFavorites.setSelectedIndex(0);
			cbCommand.setSelectedIndex(0);
			// Scrolls the one-row page list to the saved page size, which Action later reads from
			// the visible row.
			pageValueList.setSelectedValue(pageVal, true);
            DomTreeView.setExpandedTree(cbExpandTree.isSelected());
			ShowTree(this.xmldoc, true);
			enableButtons();

			Dimension screenSize = getToolkit().getScreenSize();
			setLocation((screenSize.width - FRAMEWIDTH)/2,(screenSize.height - FRAMEHEIGHT)/2);
			// Closing goes through windowClosing to exitApplication, which may keep the window
			// open.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			setVisible(true);
		}
		catch(Exception e) {
			e.printStackTrace();
			System.out.println("Error loading L&F :" + e);
			System.exit(-1);
		}
	} //constructor

	private void initUrls()
	{
		FavoritUrls.add("http://localhost/tamino/mydb/mycollection");
	} //initUrls		

	private void initFrame()
	{
		// Control panel on the upper side of the split; GridBagConstraints.REMAINDER puts each
		// panel added below on its own row.
		JPanel topp = new JPanel();
		topp.setPreferredSize(new Dimension(5*x, 160));
		topp.setMinimumSize(new Dimension(4*x, 160));
		topp.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = GridBagConstraints.REMAINDER;

		Container tmp = new JPanel();
		tmp.setLayout(new GridLayout(4,1));
		tmp.add(new JLabel("URL"));
		cbFavorites = new JComboBox(FavoritUrls);
		cbFavorites.setActionCommand("Favorits");
		cbFavorites.addActionListener(this);
		cbFavorites.setEditable(true);
		cbFavorites.setToolTipText("Favorite URLs");
		cbFavorites.setPreferredSize(commandspace);
		tmp.add(cbFavorites);

		tmp.add(new JLabel("Commands"));
		cbCommand = new JComboBox(Commands);
		cbCommand.setActionCommand("Commands");
		cbCommand.addActionListener(this);
		cbCommand.setEditable(true);
		cbCommand.setPreferredSize(commandspace);
		cbCommand.setToolTipText("Tamino Commands");

		tmp.add(cbCommand);
		topp.add(tmp, c);

		tmp = new JPanel();
		tmp.setLayout(new GridLayout(1,5));
		tmp.setPreferredSize(commandspace);
		// One group makes the five modes exclusive; XQL starts selected, and Action tests the
		// modes in turn to pick the operation.
		ButtonGroup bg = new ButtonGroup();
		rbDefine = new JRadioButton("Define");
		bg.add(rbDefine);
		rbDefine.setMnemonic('d');
		rbDefine.setToolTipText("Define/Update a Tamino Schema (from an XML File)");
		rbDefine.setPreferredSize(buttonsize);
		tmp.add(rbDefine);
		rbDefine.addActionListener(this);
		rbLoad = new JRadioButton("Load");
		bg.add(rbLoad);
		rbLoad.setMnemonic('o');
		rbLoad.setToolTipText("Load Data (from an XML File)");
		rbLoad.setPreferredSize(buttonsize);
		tmp.add(rbLoad);
		rbLoad.addActionListener(this);
		rbUndefine = new JRadioButton("Undefine");
		bg.add(rbUndefine);
		rbUndefine.setMnemonic('u');
		rbUndefine.setToolTipText("Undefine a Tamino Schema");
		rbUndefine.setPreferredSize(buttonsize);
		tmp.add(rbUndefine);		
		rbUndefine.addActionListener(this);
		rbXQL = new JRadioButton("XQL", true);
		bg.add(rbXQL);
		rbXQL.setMnemonic('x');
		rbXQL.setToolTipText("Trigger a Query");
		rbXQL.setPreferredSize(buttonsize);
		tmp.add(rbXQL);
		rbXQL.addActionListener(this);
		rbDelXQL = new JRadioButton("XQL Delete");
		rbDelXQL.setToolTipText("Delete objects selected by an XQL query");
		bg.add(rbDelXQL);
		rbDelXQL.setMnemonic('q');
		rbDelXQL.setPreferredSize(buttonsize);
		tmp.add(rbDelXQL);
		topp.add(tmp, c);
		rbDelXQL.addActionListener(this);

		tmp = new JPanel();
		tmp.setLayout(new GridLayout(1,3));
		bSubmit = new JButton("Submit");
		bSubmit.setPreferredSize(buttonsize);
		bSubmit.setMnemonic('m');
		tmp.add(bSubmit);
		bSubmit.addActionListener(this);
		bUpdate = new JButton("Update");
		bUpdate.setPreferredSize(buttonsize);
		bUpdate.setMnemonic('a');
		tmp.add(bUpdate);
		bUpdate.addActionListener(this);
		bCollections = new JButton("Collections");
		bCollections.setPreferredSize(buttonsize);
		bCollections.setMnemonic('s');
		tmp.add(bCollections);
		bCollections.addActionListener(this);		
		bPing= new JButton("Ping");
		bPing.setPreferredSize(buttonsize);
		bPing.setMnemonic('p');
		tmp.add(bPing);
		bPing.addActionListener(this);
		bEcho= new JButton("Echo");
		bEcho.setPreferredSize(buttonsize);
		bEcho.setMnemonic('e');
		tmp.add(bEcho);
		bEcho.addActionListener(this);
		topp.add(tmp, c);

		tmp = new JPanel();
		tmp.setLayout(new GridLayout(1,1));	
		bFirst= new JButton("First");
		bFirst.setPreferredSize(buttonsize);
		bFirst.setMnemonic('f');
		tmp.add(bFirst);		
		bFirst.addActionListener(this);
		bLast= new JButton("Last");
		bLast.setPreferredSize(buttonsize);
		bLast.setMnemonic('l');
		tmp.add(bLast);
		bLast.addActionListener(this);
		bNext= new JButton("Next");
		bNext.setPreferredSize(buttonsize);
		bNext.setMnemonic('n');
		tmp.add(bNext);
		bNext.addActionListener(this);
		bPrevious= new JButton("Previous");
		bPrevious.setPreferredSize(buttonsize);
		bPrevious.setMnemonic('v');
		tmp.add(bPrevious);
		bPrevious.addActionListener(this);
		bRef= new JButton("Refresh");
		bRef.setPreferredSize(buttonsize);
		bRef.setMnemonic('h');
		tmp.add(bRef);
		bRef.addActionListener(this);
		topp.add(tmp, c);

		tmp = new JPanel();
		bFile= new JButton();
		bFile.setText("File..");
		bFile.setPreferredSize(buttonsize);
		bFile.setMnemonic('i');
		tmp.add(bFile);
		bFile.addActionListener(this);
		cbExpandTree = new JCheckBox();
		cbExpandTree.setActionCommand("Expand");
		cbExpandTree.setText("Expand Tree");
		cbExpandTree.addActionListener(this);
		cbExpandTree.setMnemonic('t');
		cbExpandTree.setToolTipText("Set expanded tree display");
		tmp.add(cbExpandTree);
		cbTracer = new JCheckBox();
		cbTracer.setActionCommand("Tracer");
		cbTracer.setText("Trace on/off");
		cbTracer.addActionListener(this);
		cbTracer.setMnemonic('c');
		cbTracer.setToolTipText("Set the Trace Mode for the Tamino Client");
		tmp.add(cbTracer);
		tmp.add(new JLabel("Page Size:"));
		
		pageValueList = new JList(pageValues);
		pageValueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A selection colour equal to the background hides the highlight, so the one visible row
		// is what the user reads as the page size.
		pageValueList.setSelectionBackground(pageValueList.getBackground());
		pageValueList.setVisibleRowCount(1);
		tmp.add(new JScrollPane(pageValueList));
		topp.add(tmp, c);
		
		paneXML = new JScrollPane();
		paneXML.setPreferredSize(new Dimension(5*x, 200));
		
		// Vertical split with the controls above and paneXML below; ShowTree replaces paneXML's
		// viewport content with each new tree.
		jSplitPane = new JSplitPane();
		jSplitPane.setPreferredSize(dimFrame);
		jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		jSplitPane.setOneTouchExpandable(true);
		jSplitPane.setLeftComponent(topp);
		jSplitPane.setRightComponent(paneXML);
		jSplitPane.setDividerLocation(192);
		jSplitPane.setDividerSize(6);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(jSplitPane, BorderLayout.CENTER);
		setSize(dimFrame);
		addWindowListener(this);
	} // initFrame
	
	private void initMenus()
	{
		// The key names in these labels are display text only; each item is matched by its action
		// command in menuAction.
		popupMenu = new JPopupMenu();
		newMenu = new JMenu("Insert");
		newNodeBefore = new JMenuItem("Insert Element Before      [Insert]");
		newNodeBefore.setActionCommand("NewNodeBefore");
		newNodeBefore.addActionListener(this);
		newMenu.add(newNodeBefore);
		newChildNode = new JMenuItem("Append Child Element      Shift+[Insert]");
		newChildNode.setActionCommand("NewChildNode");
		newChildNode.addActionListener(this);
		newMenu.add(newChildNode);
		newMenu.addSeparator();
		newTextBefore = new JMenuItem("Insert Text Node Before   Ctrl+[Insert]");
		newTextBefore.setActionCommand("NewTextBefore");
		newTextBefore.addActionListener(this);
		newMenu.add(newTextBefore);
		newChildText = new JMenuItem("Append Text Node             Alt+[Insert]");
		newChildText.setActionCommand("NewChildText");
		newChildText.addActionListener(this);
		newMenu.add(newChildText);
		newMenu.addSeparator();
		newNodeAttr = new JMenuItem("Insert Attribute                   Ctrl+Shift+[Insert]");
		newNodeAttr.setActionCommand("NewNodeAttr");
		newNodeAttr.addActionListener(this);
		newMenu.add(newNodeAttr);

		editMenu = new JMenu("Edit");
		editNodeName = new JMenuItem("Edit Node Name    Shift+[Enter]");
		editNodeName.setActionCommand("EditNodeName");
		editNodeName.addActionListener(this);
		editMenu.add(editNodeName);
		editMenu.addSeparator();
		editNodeValue = new JMenuItem("Edit Node Value    Ctrl+[Enter]");
		editNodeValue.setActionCommand("EditNodeValue");
		editNodeValue.addActionListener(this);
		editMenu.add(editNodeValue);

		delMenu = new JMenu("Delete");
		// setEditingMenus sets the delete item's text to name a text node or an element, and its
		// first call removes the blank delNodeAttr item.
		delNode = new JMenuItem();
		delNode.setActionCommand("DelNode");
		delNode.addActionListener(this);
		delMenu.add(delNode);
		delNodeAttr = new JMenuItem();
		delNodeAttr.setActionCommand("DelAttr");
		delNodeAttr.addActionListener(this);
		delMenu.add(delNodeAttr);

		popupMenu.add(editMenu);
		popupMenu.add(newMenu);
		popupMenu.add(delMenu);
		popupMenu.addSeparator();
		cutNode = new JMenuItem("Cut Element         Crtl+X");
		cutNode.setActionCommand("CutNode");
		cutNode.addActionListener(this);
		popupMenu.add(cutNode);
		copyNode = new JMenuItem("Copy Element      Crtl+C");
		copyNode.setActionCommand("CopyNode");
		copyNode.addActionListener(this);
		popupMenu.add(copyNode);
		pasteBefore = new JMenuItem("Paste Before      Crtl+V");
		pasteBefore.setActionCommand("PasteBefore");
		pasteBefore.addActionListener(this);
		popupMenu.add(pasteBefore);
		pasteChild = new JMenuItem("Paste as Child    Shift+Crtl+V");
		pasteChild.setActionCommand("PasteChild");
		pasteChild.addActionListener(this);
		popupMenu.add(pasteChild);

		// Used for read-only results such as the collection listing.
		collectionPopUpMenu = new JPopupMenu();
		accessCollection = new JMenuItem("Access Collection");
		accessCollection.setActionCommand("AccessCollection");
		accessCollection.addActionListener(this);
		collectionPopUpMenu.add(accessCollection);
		
		menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		fileMenu = new JMenu("File");
		saveSettings = new JMenuItem("Save Current Settings");
		saveSettings.setActionCommand("SaveSettings");
		saveSettings.addActionListener(this);
		fileMenu.add(saveSettings);
		fileMenu.addSeparator();
		exitApp = new JMenuItem("Exit");
		exitApp.setActionCommand("ExitApp");
		exitApp.addActionListener(this);
		fileMenu.add(exitApp);

		newBarMenu = new JMenu("Insert");
		newNodeBeforeBar = new JMenuItem("Insert Element Before      [Insert]");
		newNodeBeforeBar.setActionCommand("NewNodeBefore");
		newNodeBeforeBar.addActionListener(this);
		newBarMenu.add(newNodeBeforeBar);
		newChildNodeBar = new JMenuItem("Append Child Element      Shift+[Insert]");
		newChildNodeBar.setActionCommand("NewChildNode");
		newChildNodeBar.addActionListener(this);
		newBarMenu.add(newChildNodeBar);
		newBarMenu.addSeparator();
		newTextBeforeBar = new JMenuItem("Insert Text Node Before   Ctrl+[Insert]");
		newTextBeforeBar.setActionCommand("NewTextBefore");
		newTextBeforeBar.addActionListener(this);
		newBarMenu.add(newTextBeforeBar);
		newChildTextBar = new JMenuItem("Append Text Node             Alt+[Insert]");
		newChildTextBar.setActionCommand("NewChildText");
		newChildTextBar.addActionListener(this);
		newBarMenu.add(newChildTextBar);
		newBarMenu.addSeparator();
		newNodeAttrBar = new JMenuItem("Insert Attribute                   Ctrl+Shift+[Insert]");
		newNodeAttrBar.setActionCommand("NewNodeAttr");
		newNodeAttrBar.addActionListener(this);		
		newBarMenu.add(newNodeAttrBar);

		editBarMenu = new JMenu("Edit");
		cutNodeBar = new JMenuItem("Cut Element         Crtl+X");
		cutNodeBar.setActionCommand("CutNode");
		cutNodeBar.addActionListener(this);
		editBarMenu.add(cutNodeBar);
		copyNodeBar = new JMenuItem("Copy Element      Crtl+C");
		copyNodeBar.setActionCommand("CopyNode");
		copyNodeBar.addActionListener(this);
		editBarMenu.add(copyNodeBar);
		pasteBeforeBar = new JMenuItem("Paste Before      Crtl+V");
		pasteBeforeBar.setActionCommand("PasteBefore");
		pasteBeforeBar.addActionListener(this);
		editBarMenu.add(pasteBeforeBar);
		pasteChildBar = new JMenuItem("Paste as Child    Shift+Crtl+V");
		pasteChildBar.setActionCommand("PasteChild");
		pasteChildBar.addActionListener(this);
		editBarMenu.add(pasteChildBar);
		editBarMenu.addSeparator();
		editNodeNameBar = new JMenuItem("Edit Node Name    Shift+[Enter]");
		editNodeNameBar.setActionCommand("EditNodeName");
		editNodeNameBar.addActionListener(this);
		editBarMenu.add(editNodeNameBar);
		editBarMenu.addSeparator();
		editNodeValueBar = new JMenuItem("Edit Node Value    Ctrl+[Enter]");
		editNodeValueBar.setActionCommand("EditNodeValue");
		editNodeValueBar.addActionListener(this);
		editBarMenu.add(editNodeValueBar);

		delBarMenu = new JMenu("Delete");
		delNodeBar = new JMenuItem("Delete Node");
		delNodeBar.setActionCommand("DelNode");
		delNodeBar.addActionListener(this);
		delBarMenu.add(delNodeBar);
		delNodeAttrBar = new JMenuItem();
		delNodeAttrBar.setActionCommand("DelAttr");
		delNodeAttrBar.addActionListener(this);
		delBarMenu.add(delNodeAttrBar);

		sessionMenu = new JMenu("Session");
		startSession = new JMenuItem("Start Session");
		startSession.setActionCommand("StartSession");
		startSession.addActionListener(this);
		sessionMenu.add(startSession);
		commitSession = new JMenuItem("Commit Changes");
		commitSession.setActionCommand("CommitSession");
		commitSession.addActionListener(this);
		commitSession.setEnabled(false);
		sessionMenu.add(commitSession);
		rollbackSession = new JMenuItem("Rollback Changes");
		rollbackSession.setActionCommand("RollbackSession");
		rollbackSession.addActionListener(this);
		rollbackSession.setEnabled(false);
		sessionMenu.add(rollbackSession);
		endSession = new JMenuItem("End Session");
		endSession.setActionCommand("EndSession");
		endSession.addActionListener(this);
		endSession.setEnabled(false);
		sessionMenu.add(endSession);

		collectionMenu = new JMenu("Collection");
		accessCollectionBar = new JMenuItem("Access Collection");
		accessCollectionBar.setActionCommand("AccessCollection");
		accessCollectionBar.addActionListener(this);
		collectionMenu.add(accessCollectionBar);

		menuBar.add(fileMenu);
		menuBar.add(editBarMenu);
		menuBar.add(newBarMenu);
		menuBar.add(delBarMenu);
		menuBar.add(collectionMenu);
		menuBar.add(sessionMenu);

		// The bar menus stay disabled until ShowTree finds a result to edit or browse.
		editBarMenu.setEnabled(false);
		newBarMenu.setEnabled(false);
		delBarMenu.setEnabled(false);
		collectionMenu.setEnabled(false);
 		
	} //initMenus

	/**
	 * Menu items go to menuAction; any other source is dispatched by its action command, which for
	 * buttons is the label text.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource() instanceof JMenuItem) {
			menuAction(evt);
			return;
		}

		String cmd = evt.getActionCommand();

		// With unsent edits, any button but Update asks first: Cancel drops the click, Yes sends
		// the edits, and No clears the flag without sending them.
		if (update) {
			if (evt.getSource() instanceof JButton && !cmd.equals("Update")) {
				int ret = JOptionPane.showConfirmDialog(this, "Node values have been changed and need to be updated \nbefore other options are chosen (use 'Update' button)." + 
				"\n\n Do you want to update database with changes?", "Node Value Changes", JOptionPane.YES_NO_CANCEL_OPTION);
				if (ret == JOptionPane.CANCEL_OPTION) return;
				if (ret == JOptionPane.YES_OPTION) update();				
				update = false;
			}
		}

		setCursor(waitCursor);
		try {

			if (cmd.equals("Submit")) Action();
			if (cmd.equals("Update")) update();
			if (cmd.equals("Previous")) browseResult(PREV);
			if (cmd.equals("Next")) browseResult(NEXT);
			if (cmd.equals("Last")) browseResult(LAST);
			if (cmd.equals("First")) browseResult(FIRST);
			if (cmd.equals("Echo")) DingDong(0);
			if (cmd.equals("Ping")) DingDong(1);
			if (cmd.equals("Collections")) getCollections();
			if (cmd.equals("Refresh")) refresh();
			if (cmd.equals("Favorits")) setNewUrl();
			if (cmd.equals("Commands")) addCommand(cbCommand, ((String)cbCommand.getSelectedItem()));
			if (cmd.equals("Tracer")) tamino().setTrace(cbTracer.isSelected());
			if (cmd.equals("Expand")) {
				DomTreeView.setExpandedTree(cbExpandTree.isSelected());
				try {
					// tr is null before the first command, and the caught exception just skips the
					// redraw; reset false keeps the change flags.
					ShowTree(tr.getDocument(), false);
				}
				catch (NullPointerException npe) {}
			}

		}
		finally{
			setCursor(defaultCursor);
		}

		// Runs after the wait cursor is reset because it opens the modal file chooser, which only
		// fills the command box.
		if (cmd.equals("File..")) GetFile();

		// Refreshes button states after every other command, so switching modes enables File.. or
		// the page buttons.
		if (!cmd.equals("Favorits") && !cmd.equals("Commands")) enableButtons();

	} //actionPerformed

	/**
	 * Editing commands act on the selection fields set by setEditingMenus; only the settings,
	 * session and collection commands run under the wait cursor.
	 */
	private void menuAction(ActionEvent evt){

		String cmd = evt.getActionCommand();

		if (cmd.equals("EditNodeName")) changeNodeName();
		if (cmd.equals("EditNodeValue")) editValueOfNode();
		// The attribute name is the item text after its fixed prefix.
		if (cmd.equals("EditNodeAttr")) changeAttrValue(((JMenuItem)evt.getSource()).getText().substring(editNodeAttrText.length()));
		if (cmd.equals("DelNodeAttr")) deleteNodeAttribute(((JMenuItem)evt.getSource()).getText().substring(delNodeAttrText.length()));
		// Every other 'New' command and both 'Paste' commands go to newNode, which decodes the
		// command name.
		if (cmd.startsWith("New")) {
			if (cmd.equals("NewNodeAttr"))newAttribute();
			else newNode(cmd);
		}
		if (cmd.equals("DelNode")) deleteNode(true);
		if (cmd.equals("CopyNode")) copyNode();
		if (cmd.equals("CutNode")) cutNode();
		if (cmd.startsWith("Paste")) newNode(cmd);
		if (cmd.equals("ExitApp")) exitApplication();

		setCursor(waitCursor);
		try {

			if (cmd.equals("SaveSettings")) savePreferredSettings();
			if (cmd.equals("StartSession")) sessionStart();
			if (cmd.equals("CommitSession")) sessionCommit();
			if (cmd.equals("RollbackSession")) sessionRollback();
			if (cmd.equals("EndSession")) sessionEnd();
			if (cmd.equals("AccessCollection")) accessSelectedCollection();

		} 
		finally{
			setCursor(defaultCursor);
		}

		domtree.requestFocus();
	} //menuAction

	/**
	 * Needs a client, which tamino() creates on first use; a session then locks URL and collection
	 * switching until sessionEnd.
	 */
	private void sessionStart(){

		if (taminoclient == null)
		{
			JOptionPane.showMessageDialog( this, "Set a valid URL and 'Ping' Tamino before starting a session!");
		}
		else {
			try {
				taminoclient.startSession();
				startSession.setEnabled(false);
				endSession.setEnabled(true);
				taminoChanges = false;
				// Disallow access to different databases while in a session 
				cbFavorites.setEnabled(false);
				bCollections.setEnabled(false);

				JOptionPane.showMessageDialog( this, "Session has been started.");
			}
			catch (TaminoError te) {
				JOptionPane.showMessageDialog( this, "Error Text: "
					+ te.errorText + " Error Code : "+ te.responseCode + "\n\nSet a valid URL and 'Ping' Tamino before starting a session!"
					);
			}
		}
	} //sessionStart

	private void sessionCommit(){

		// Commit and rollback both keep the session open: afterwards only End is enabled, and
		// taminoChanges is cleared so sessionEnd can proceed.
		try {
			taminoclient.commit(true);
			commitSession.setEnabled(false);
			rollbackSession.setEnabled(false);
			endSession.setEnabled(true);
			taminoChanges = false;
			JOptionPane.showMessageDialog( this, "Changes have been committed.");
		}
		catch (TaminoError te) {
			JOptionPane.showMessageDialog( this, "Error Text: "
					+ te.errorText + " Error Code : "+ te.responseCode
					);
		}
	} //sessionCommit

	private void sessionRollback(){

		try {
			taminoclient.rollback(true);
			commitSession.setEnabled(false);
			rollbackSession.setEnabled(false);
			endSession.setEnabled(true);
			taminoChanges = false;
			JOptionPane.showMessageDialog( this, "Changes have been rolled back.");
		}
		catch (TaminoError te) {
			JOptionPane.showMessageDialog( this, "Error Text: "
					+ te.errorText + " Error Code : "+ te.responseCode
					);
		}
	} //sessionRollback

	/**
	 * Refuses while server changes are uncommitted; on success it re-enables the URL box and
	 * Collections button locked by sessionStart.
	 */
	private void sessionEnd(){

		if (taminoChanges)
		{
			JOptionPane.showMessageDialog( this, "'Commit' or 'Rollback' the changes before ending a session!");
		}
		else {
			try {
				taminoclient.endSession();
				startSession.setEnabled(true);
				endSession.setEnabled(false);
				//enable access to different databases while not in a session 
				cbFavorites.setEnabled(true);
				bCollections.setEnabled(true);
				JOptionPane.showMessageDialog( this, "Session has been ended.");
			}
			catch (TaminoError te) {
				JOptionPane.showMessageDialog( this, "Error Text: "
					+ te.errorText + " Error Code : "+ te.responseCode
					);
			}
		}
	} //sessionEnd

	/**
	 * Finds the database root by pinging shorter and shorter parent URLs of the selected favorite,
	 * then queries its 'ino:collection' listing in XQL mode.
	 */
	private void getCollections()
	{
		String connect = null;

		// A failed ping leaves connect null, and the method stops with a message.
		try {
			connect = tamino().Ping().toString();
		}
		catch (TaminoError te) {
		} 
		if (connect == null) {
			 JOptionPane.showMessageDialog( this, "'Enter a valid URL to a Tamino database!" );
			return;
		}

		int end;
		dbUrl = (FavoritUrls.elementAt(cbFavorites.getSelectedIndex())).toString();
		// walk up the URL until Tamino no longer answers; dbUrl keeps the last answering one
		while(true)
		{
			try {

				// Dropping the last character first makes a trailing '/' harmless: for a path
				// ending '/db/coll' tmp ends '/db/' and parentUrl keeps it, and the next pass
				// gives the level above. The loop stops at the first parent whose ping throws.
				end = dbUrl.length()-1;
				String tmp = dbUrl.substring(0, end);
				String parentUrl = tmp.substring(0, tmp.lastIndexOf('/') + 1);
				tamino().setUrl(parentUrl);
				tamino().Ping().toString();
				dbUrl = parentUrl;
			}
			catch (TaminoError te) {

				break;
			} 

		}
		if (!dbUrl.endsWith("/")) dbUrl = dbUrl + "/";

		// The listing URL is the base plus 'ino:collection'; it joins the favorites once, and
		// selecting it fires setNewUrl, which points the client at it.
		String name = ino + "collection";
		int idx = FavoritUrls.indexOf(dbUrl + name);
		if (idx < 0) {
			FavoritUrls.add(dbUrl + name);
			cbFavorites.setSelectedIndex(FavoritUrls.size()-1);
		}
		else cbFavorites.setSelectedIndex(idx);

		boolean exists = false;
		// Looks for the command among existing items by trimmed text and appends it only when
		// missing, so repeated calls add no duplicates.
		for (int i=0; i<cbCommand.getItemCount(); i++) {
			exists = ((String)cbCommand.getItemAt(i)).trim().equals(name);
			if (exists) {
				idx = i;
				break;
			}
		}
		if (!exists) {
			idx = cbCommand.getItemCount();
			cbCommand.addItem(name);
		}
		cbCommand.setSelectedIndex(idx);
		rbXQL.setSelected(true);
		// The command starts with the prefix, so Action marks the result read-only and ShowTree
		// offers collection access on it.
		this.Action();

	} // getCollections

	/**
	 * Turns the selected node of a collection listing into a new URL and query and runs it;
	 * domNode and nodeName come from setCollectionMenus, which enables this only on
	 * 'ino:collection', 'ino:doctype' and 'ino:node' nodes.
	 */
	private void accessSelectedCollection()
	{

		if (taminoclient.isSessionStarted()){
				JOptionPane.showMessageDialog( this, "A Tamino session is in progress and the URL cannot be changed!");
			return;
		}

		String newCommand = null;
		int idx = 0;
		Node thisNode = domNode;
		// An 'ino:node' uses its parent and an 'ino:collection' its first child; the ino:name of
		// thisNode's parent is appended to dbUrl as the new URL, and thisNode's own ino:name
		// becomes the query.
		if (nodeName.equals(ino + "node")) thisNode = domNode.getParentNode();
		if (nodeName.equals(ino + "collection"))thisNode = domNode.getFirstChild();
		Node dbNode = thisNode.getParentNode();
		newCommand = dbUrl + dbNode.getAttributes().getNamedItem(ino + "name").getNodeValue();
		String name = thisNode.getAttributes().getNamedItem(ino + "name").getNodeValue();
		// A name of 'ino:collection' ends here, with URL and command unchanged.
		if (name.equals(ino + "collection"))return;

		idx = FavoritUrls.indexOf(newCommand);
		if (idx < 0) {
			FavoritUrls.add(newCommand);
			cbFavorites.setSelectedIndex(FavoritUrls.size()-1);
		}
		else cbFavorites.setSelectedIndex(idx);

		boolean exists = false;
		for (int i=0; i<cbCommand.getItemCount(); i++) {
			exists = ((String)cbCommand.getItemAt(i)).trim().equals(name);
			if (exists) {
				idx = i;
				break;
			}
		}
		if (!exists) {
			idx = cbCommand.getItemCount();
			cbCommand.addItem(name);
		}
		cbCommand.setSelectedIndex(idx);
		rbXQL.setSelected(true);
		// Goes through actionPerformed rather than Action, so the unsent-edits prompt, wait cursor
		// and enableButtons all apply.
		this.actionPerformed(new ActionEvent(this,0,"Submit"));

	} //accessSelectedCollection

	/**
	 * Page buttons need XQL mode and the matching page query from tr; a TaminoError while reading
	 * leaves the rest null, which disables those buttons. Refresh needs at least one result item.
	 */
	private void enableButtons()
	{
		int count = 0;
		String firstQuery = null, lastQuery = null, nextQuery = null, prevQuery = null;

		if (tr != null) {
			try {
				count = tr.getTotalCount();
				nextQuery = tr.getNextQuery();
				prevQuery = tr.getPrevQuery();
				firstQuery = tr.getFirstQuery();
				lastQuery = tr.getLastQuery();
			}
			catch (TaminoError te) {
			}
		}

		bFile.setEnabled(rbLoad.isSelected() || rbDefine.isSelected());
		bFirst.setEnabled(rbXQL.isSelected() && firstQuery != null);
		bLast.setEnabled(rbXQL.isSelected() && lastQuery != null);
		bNext.setEnabled(rbXQL.isSelected() && nextQuery != null);
		bPrevious.setEnabled(rbXQL.isSelected() && prevQuery != null);
		bRef.setEnabled(count > 0);
		bUpdate.setEnabled(update);

	} //enableButtons

	/**
	 * Re-runs the current query and redraws with reset, so change flags start over.
	 */
	private void refresh()
	{
		try {
			tr = tamino().refreshResult();
			ShowTree(tr.getDocument(), true);
		}
		catch (TaminoError te) {
			JOptionPane.showMessageDialog( this, "Error Text: "
					+ te.errorText + " Error Code : "+ te.responseCode
					);
		}

	}

	/**
	 * typ 0 sends Echo and 1 sends Ping; on success the title adds the client's version, and on
	 * error the tree is emptied.
	 */
	private void DingDong(int typ)
	{
		try{
			if (typ == 0){
				tr = tamino().Echo();
				ShowTree(tr.getDocument(), true);
			}
			else if(typ == 1){
				tr = tamino().Ping();
				ShowTree(tr.getDocument(), true);
			}
			this.setTitle(title + taminoclient.getVersion());
		}
		catch (TaminoError te) {
			JOptionPane.showMessageDialog( this, "Error Text: "
					+ te.errorText + " Error Code : "+ te.responseCode
					);
			ShowTree(null, true);
		}
	}

	/**
	 * Moves to another page of the current result; tr and the view change only when the page call
	 * returns a result.
	 */
	private void browseResult(int res)
	{
		TaminoResult tr2 = null;

		try {

			switch (res) {
			case PREV:
				if((tr2 = tr.getPrev()) != null) {
					tr = tr2;
					ShowTree(tr.getDocument(), true);
				}
				break;

			case NEXT:
				if((tr2 = tr.getNext()) != null){
					tr = tr2;
					ShowTree(tr.getDocument(), true);
				}
				break;

			case LAST:
				if((tr2 = tr.getLast()) != null){
					tr = tr2;
					ShowTree(tr.getDocument(), true);
				}
				break;

			case FIRST:
				if((tr2 = tr.getFirst()) != null){
					tr = tr2;
					ShowTree(tr.getDocument(), true);
				}
				break;

			}
		}
		catch (TaminoError te) {
			JOptionPane.showMessageDialog( this, "Error Text: "
					+ te.errorText + " Error Code : "+ te.responseCode
					);

		}
	}

	/**
	 * Only fills the command box; selecting the path fires the 'Commands' event, which adds it to
	 * the list, and Submit then loads or defines from it.
	 */
	private void GetFile()
	{
 		if(jfc.showOpenDialog(this)==JFileChooser.APPROVE_OPTION) {
			File f = jfc.getSelectedFile();
			cbCommand.setSelectedItem(f.toString());
		}
	}

	/**
	 * Runs the command in the selected mode, stores the reply in tr and shows it.
	 */
	private void Action()
	{
		String command = (String)cbCommand.getSelectedItem();

		try {

			if (rbXQL.isSelected()) {
				// Page size is the entry in the list's first visible row.
				tamino().setPageSize((new Integer(pageValues[pageValueList.getFirstVisibleIndex()])).intValue());
				tr = tamino().query(command);
				// Queries of the server's own 'ino:' names give read-only results; any other query
				// can be edited.
				editableResult = !command.trim().startsWith(ino);
				ShowTree(tr.getDocument(), true);
				return;
			}

			if (rbDefine.isSelected()) {
				// With the default labels, ChoicePanel returns true for 'Yes'.
				if (ChoicePanel("Define Schema " + command, "  The schema will be defined or\n" +
					"  updated if it already exists!\n\n  Do you want to continue ? " )) {
					Document schemaDoc = readDocTypes(command);
					if (schemaDoc != null) {
						Element el = schemaDoc.getDocumentElement();
						tr = tamino().define(el);
						
						ShowTree(tr.getDocument(), true);
					}
				return;
				}
			}
			if (rbLoad.isSelected()) {
				if (ChoicePanel("Load Data " + command, "  Data will be loaded to the collection!\n\n" +
					"  Do you want to continue ? " )) {
					tr = tamino().xmlLoad( command);
					ShowTree(tr.getDocument(), true);
				}
				return;
			}
			if (rbUndefine.isSelected()) {
				// Here the first button is 'No', so ChoicePanel returns true for 'No' or a closed
				// dialog, and the negation proceeds only on 'Yes'.
				if (!ChoicePanel("Undefine Schema " + command, "  The schema and any existing data will be deleted!  \n" +
					"                             Are vou sure ? ", "No", "Yes")) {
					tr = tamino().undefine( command);
					ShowTree(tr.getDocument(), true);
				}
				return;
			}
			if (rbDelXQL.isSelected()) {
				if (!ChoicePanel("Delete by Query ", "  All elements selected will be deleted!  \n" +
					"                  Are vou sure ? ", "No", "Yes")) {
					// After deleting, the same query runs again to show what is left, and the
					// change is recorded for the session menus.
					tamino().deleteByQuery(command);
					sessionChanged();
					tr = tamino().query(command);
					ShowTree(tr.getDocument(), true);
					return;
				}
			}
		}
		catch (TaminoError te) {
			JOptionPane.showMessageDialog( this, "Error Text: "
					+ te.errorText + " Error Code : "+ te.responseCode
					);
		}
	}

	public void windowActivated(WindowEvent e){};
	public void windowDeactivated(WindowEvent e){};
	public void windowDeiconified(WindowEvent e){};
	public void windowClosed(WindowEvent e){};
	public void windowIconified(WindowEvent e){};
	public void windowOpened(WindowEvent e){};

	/**
	 * Closing the window runs the same checks as the Exit menu item.
	 */
	public void windowClosing(WindowEvent e) {
		exitApplication();
	} //windowClosing

	/**
	 * Replaces the view with a new DomTreeView of doc and rebuilds selection, menus and listeners
	 * for it. With reset, the change flags and element vectors start over; without it, existing
	 * flags are kept, as after update() or an expand toggle.
	 */
	protected void ShowTree(Document doc, boolean reset)
	{
		domtree = new DomTreeView(doc);

		paneXML.getViewport().add(domtree);
		paneXML.validate();

		editBarMenu.setEnabled(false);
		newBarMenu.setEnabled(false);
		delBarMenu.setEnabled(false);
		collectionMenu.setEnabled(false);
		numElements = 0;
		docType= null;
		domtreeModel = (DefaultTreeModel)domtree.getModel();

		if(reset) updateElements = new Vector(); 

		// The custom renderer is set only when the document has content.
		if (domtreeModel.getChildCount(domtreeModel.getRoot()) > 0){
			domtree.setCellRenderer(new DomTreeRenderer(this));
		}
		if( editableResult && (domtreeModel.getChildCount(domtreeModel.getRoot()) > 0) && 
			(tr.getTotalCount() > 0)) {

			// The result elements are the children of the third child of the root's first child.
			xqlResultNode = (DefaultMutableTreeNode)domtreeModel.getChild(domtreeModel.getChild(domtreeModel.getRoot(),0),2);
			numElements = xqlResultNode.getChildCount();

			if (numElements > 0){
				// The first element's name becomes the type given to new top-level elements.
				docType = ((Node)((DefaultMutableTreeNode)xqlResultNode.getFirstChild()).getUserObject()).getNodeName();

				if (reset) {
					elements = new Vector();
					delElements = new Vector();
					// Fills both vectors with each top-level element and a false flag, so index i
					// in each matches child i of xqlResultNode.
					for(int i=0; i<numElements; i++){
						DefaultMutableTreeNode dfmtn = (DefaultMutableTreeNode)xqlResultNode.getChildAt( i );
						elements.add(((Element)dfmtn.getUserObject()));
						updateElements.add(new Boolean(false));
					}
				}

				// Each shortcut acts only while its menu item is enabled.
				domtree.addKeyListener(new DomApiKeyListener(this));
				// A fixed row is preselected, one lower when the tree is expanded; the selection
				// listener is added after this, so setEditingMenus is called directly for the
				// preselected row.
				domtree.setSelectionRow (cbExpandTree.isSelected()?6:5);
				domtree.requestDefaultFocus();
				domtree.requestFocus();

				domtree.addTreeSelectionListener(this);
				setEditingMenus();
				domtreeModel.nodeChanged(treeNode);

				editBarMenu.setEnabled(true);
				newBarMenu.setEnabled(true);
				delBarMenu.setEnabled(true);				
				
			} 
		} 

		else if( (domtreeModel.getChildCount(domtreeModel.getRoot()) > 0) && tr.getTotalCount() >0 ){

			// Read-only results with items get only the selection listener and the collection
			// menu.
			xqlResultNode = (DefaultMutableTreeNode)domtreeModel.getChild(domtreeModel.getChild(domtreeModel.getRoot(),0),2);
			domtree.setSelectionRow (cbExpandTree.isSelected()?6:5);
			domtree.addTreeSelectionListener(this);
			setCollectionMenus();

			collectionMenu.setEnabled(true);
		}

		// The view, its listeners and the menus' state are rebuilt on every call, because a new
		// DomTreeView replaces the old one. DomApiMouseListener shows the right-click menu:
		// editing for editable results, collection access otherwise.
		MouseListener ml = new MouseAdapter() {

			public void mousePressed(MouseEvent e) {
				int selRow = domtree.getRowForLocation(e.getX(), e.getY());
				TreePath selPath = domtree.getPathForLocation(e.getX(), e.getY());
				if (selPath != null) domtree.setSelectionPath(selPath);

				if (selRow != -1) {
					// A plain left double-click renames an element in an editable result, or opens
					// the selected collection in a listing.
					if((e.getModifiers()==MouseEvent.BUTTON1_MASK) && (e.getClickCount() > 1)) {
						if (editableResult && editNodeName.isEnabled()) changeNodeName();
						else if (collectionMenu.isEnabled() && accessCollection.isEnabled()) accessSelectedCollection();
					}
				}
			}
		};
		domtree.addMouseListener(ml);
		domtree.addMouseListener(new DomApiMouseListener(this));

	} //ShowTree

	/**
	 * Adds an empty attribute to the selected element, rejecting a name it already has, then asks
	 * for the value; if the value stays empty, changeAttrValue removes it again and no change is
	 * recorded. setEditingMenus then adds the attribute's menu items.
	 */
	final void newAttribute()
	{
		String attName = getValidName("New Attribute Name", "Enter an Attribute Name", "");
		if (attName == null) return;
		if (nodeMap.getLength() > 0){
			for (int i=0; i<nodeMap.getLength();i++){
				if (nodeMap.item(i).getNodeName().equals(attName)){
					 JOptionPane.showMessageDialog( this, "An attribute named '" + attName + 
					 		"' already exists!", "Duplicate Attribute Name", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
		}
		Attr newAttr = tr.getDocument().createAttribute(attName);
		nodeMap.setNamedItem(newAttr);
		domtreeModel.nodeChanged(treeNode);
		changeAttrValue(attName);
		setEditingMenus();

	}

	/**
	 * Cancel keeps the old value. Input is trimmed before comparing and storing, and a real change
	 * flags element elementNum. Example: old 'en' with input ' en ' changes nothing; input 'de' is
	 * stored and flagged.
	 */
	private void changeAttrValue(String attName)
	{
		Node thisAttr = nodeMap.getNamedItem(attName);
		String newAttrValue = (String)JOptionPane.showInputDialog(this, "Enter the Value for " + 
				thisAttr.getNodeName(), "Attribute Value", JOptionPane.PLAIN_MESSAGE, 
				null, null, thisAttr.getNodeValue());
		if (newAttrValue == null) newAttrValue = thisAttr.getNodeValue();
		if (!newAttrValue.trim().equals(thisAttr.getNodeValue())) {
			thisAttr.setNodeValue(newAttrValue.trim());

			domtreeModel.nodeChanged(treeNode);
			updateElements.set(elementNum, new Boolean(true));
			update = true;
			enableButtons();

		}
		// An attribute left empty is removed; deleteNodeAttribute asks only for non-empty values,
		// so this goes without a prompt.
		if (thisAttr.getNodeValue().equals("") || newAttrValue.equals("")) deleteNodeAttribute(attName);

	} //changeAttrValue

	/**
	 * The 'No'/'Yes' panel returns true for 'No' or a closed dialog, so removal runs on 'Yes', or
	 * at once for an empty value.
	 */
	private void deleteNodeAttribute(String attName)
	{
		String attValue = nodeMap.getNamedItem(attName).getNodeValue();
		// Confirmation is asked only for an attribute that has a value. Only such a removal marks
		// the element as changed and sets the pending-update flag.
		if (attValue.equals("")||!ChoicePanel("Delete Attribute","Are you sure you want to delete attribute '" + attName + "'.", "No", "Yes")){
			nodeMap.removeNamedItem(attName);
			domtreeModel.nodeChanged(treeNode);
			if (!attValue.equals("")) {
				updateElements.set(elementNum, new Boolean(true));
				update = true;
			}
			setEditingMenus();
			enableButtons();
		}

	} //deleteNodeAttribute

	/**
	 * Prompts until the input is a usable XML name and returns it, or null on cancel or blank
	 * input. Input is trimmed and spaces become underscores; the first character must be a
	 * name-start character, and later ones may also be digits, '-' or '.'. Example: 'my tag'
	 * returns 'my_tag', while '2tag' reports an invalid first character and prompts again with
	 * '2tag' filled in.
	 */
	private String getValidName(String windowTitle, String typeOfInput, String defaultName)
	{
		char ch;
		int idx;
		boolean valid = false;

		while (!valid)
		{
			String nodeName = (String)JOptionPane.showInputDialog( this, typeOfInput, 
					windowTitle, JOptionPane.PLAIN_MESSAGE, null, null, defaultName);
			if (nodeName == null || nodeName.trim().equals("")) return null;
			defaultName = nodeName.trim().replace(' ', '_');
			// ch keeps the rejected character and idx its position for the message.
			ch = ' ';
			for (idx=0; idx<defaultName.length(); idx++) {
				ch = defaultName.charAt(idx);
				// XML name start characters
				valid=!(
					(ch != '_') && (ch != ':')
					&& (ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z')
					&& (ch < 0xC0 || ch > 0xD6) && (ch < 0xD8 || ch > 0xF6)
					&& (ch < 0xF8 || ch > 0xFF) && (ch < 0x100 || ch > 0x131)
					&& (ch < 0x134 || ch > 0x13E) && (ch < 0x141 || ch > 0x148)
					&& (ch < 0x14A || ch > 0x17E) && (ch < 0x4E00 || ch > 0x9FA5)
					&& (ch < 0x3021 || ch > 0x3029) && (ch != 0x3007)
				);
				if (idx == 0){
					if (!valid) break;
				}
				else {
					// further name characters: digits, '-' and '.'
					if (!valid) valid=!((ch != '-') && (ch != '.')
					&& (ch < '0' || ch > '9') && (ch < 0x660 || ch > 0x669)
					&& (ch < 0x6F0 || ch > 0x6F9) && (ch < 0x966 || ch > 0x96F)
					&& (ch < 0x9E6 || ch > 0x9EF) && (ch < 0xA66 || ch > 0xA6F)
					&& (ch < 0xAE6 || ch > 0xAEF) && (ch < 0xB66 || ch > 0xB6F)
					&& (ch < 0xBE7 || ch > 0xBEF) && (ch < 0xC66 || ch > 0xC6F)
					&& (ch < 0xCE6 || ch > 0xCEF) && (ch < 0xD66 || ch > 0xD6F)
					&& (ch < 0xE50 || ch > 0xE59) && (ch < 0xED0 || ch > 0xED9)
					&& (ch < 0xF20 || ch > 0xF29));
					if (!valid) break;
				}
			}
			if (!valid)
			{
				JOptionPane.showMessageDialog( this, "The character '" + ch + "' is not " +
					( idx == 0 ? "a valid first character!" : "valid in a name!" ), 
								"Invalid Name", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		return defaultName;

	} //getValidName

	/**
	 * Inserts a new element or text node, or pastes copiedObject, before the selected node or as
	 * its last child, in both the DOM and the tree model. 'Paste' commands paste, 'Child' in the
	 * name means append, and a text node is made unless the command creates an element or pastes a
	 * non-text copy.
	 */
	final void newNode(String cmd)
	{
		boolean doPaste = cmd.startsWith("Paste");
		boolean doChild = (cmd.indexOf("Child") >= 0);
		boolean isTagElement = (doPaste && ((Node)copiedObject).getNodeType()!= Node.TEXT_NODE || 
			cmd.equals("NewChildNode") || cmd.equals("NewNodeBefore"));
		
		String nodeName = "";
		boolean isXqlRootNode = false;

		// Children of the result node, and siblings of top-level elements, are top-level elements
		// themselves, so they take docType as name and get entries in the parallel vectors.
		if (treeNode == xqlResultNode ||
			(xqlResultNode.getIndex(treeNode) >= 0 && !doChild)) {
			nodeName = docType;
			isXqlRootNode = true;
		}
		else if (doPaste) nodeName = ((Node)copiedObject).getNodeName();
		else if (isTagElement) {

			nodeName = getValidName( (cmd.equals("NewChildNode") ? "Insert Child Element" : 
					"Insert Element Before" ), "Enter an Element Name", "");
			if (nodeName == null) return;
		}

		DefaultMutableTreeNode newParentNode = (DefaultMutableTreeNode)treeNode.getParent();
		if (doChild) newParentNode = treeNode;
		// row is the selected row; index is the selection's place under its parent, used when
		// inserting before it.
		int row = domtree.getSelectionRows()[0];
		int index = newParentNode.getIndex(treeNode);

		try {
			// Selection events are paused while the model changes, so valueChanged does not
			// rebuild menus from a half-updated tree; the finally block restores the listener.
			domtree.removeTreeSelectionListener(this);

			// A leaf element can show its text inline; before appending, that text gets its own
			// tree node so the tree children match the DOM children.
			if (doChild && treeNode.isLeaf()) {

				if (domNode.getFirstChild() != null && 
					!domNode.getFirstChild().getNodeValue().trim().equals("")) {
					treeNode.add( new DefaultMutableTreeNode(domNode.getFirstChild(), true));
				}
			}

			// Text commands leave nodeName empty, so the element becomes a placeholder named 'x',
			// which is never used; only the empty text node is inserted.
			Element element = tr.getDocument().createElement((nodeName.equals("") ? "x" : nodeName));
			Text text = tr.getDocument().createTextNode(nodeName);

			DefaultMutableTreeNode newNode;
			if (doPaste) {
				// The pasted element loses its ino:id, so the server stores it as a new element.
				if (isTagElement) {
					((Element)copiedObject).removeAttribute(ino + "id");
					element = (Element)copiedObject;
				}
				else {
					text = (Text)copiedObject;
				}
				newNode = new DefaultMutableTreeNode((Node)copiedObject, true);
			}
			else newNode = new DefaultMutableTreeNode((isTagElement?element:text), true);

			Node parentNode = (Node)newParentNode.getUserObject();
			if (doChild) {

				if (domtree.isCollapsed(row)) domtree.expandRow(row);
				newParentNode.add(newNode);
				parentNode.appendChild(isTagElement?element:text);
				if (domtree.isCollapsed(row)) domtree.expandRow(row);
				// After expanding, the appended node is the parent's child count rows further
				// down, where the selection moves.
				row += newParentNode.getChildCount();
				// A copy with nested content needs its subtree built in the tree model, since the
				// DOM already holds it.
				if (doPaste && copyHasChildren) domtree.extendTree((MutableTreeNode)newParentNode.getLastChild(),(Node)copiedObject);
				
			}
			else {

				newParentNode.insert(newNode, index);
				parentNode.insertBefore(isTagElement?element:text, (Node)treeNode.getUserObject());
				if (doPaste && copyHasChildren) domtree.extendTree((MutableTreeNode)newParentNode.getChildAt(index),(Node)copiedObject);
			}

			if (isXqlRootNode) {
				// Appending to the result node puts the new element last, so its vector entries go
				// at the end.
				if (doChild) index = xqlResultNode.getChildCount() - 1; 
				updateElements.insertElementAt(new Boolean(true), index);
				elements.insertElementAt(((Element)newNode.getUserObject()), index);
				numElements++;
			}
			else {
				updateElements.set(elementNum, new Boolean(true));
			}

			domtreeModel.nodeStructureChanged(newParentNode);
			domtree.setSelectionInterval(row, row);
		}
		finally {
			domtree.addTreeSelectionListener(this);
		}

		// A copy can be pasted only once.
		if (doPaste) copiedObject = null;

		setEditingMenus();
		update = true;
		enableButtons();
		domtree.scrollRowToVisible(row);
		// A new text node starts empty, so its value is asked for at once; editValueOfNode removes
		// it again if left empty.
		if (!doPaste && !isTagElement) editValueOfNode();

	} //newNode

	/**
	 * Removes the selected node and its subtree from the DOM and the tree, after a 'No'/'Yes'
	 * prompt when confirm is set. A top-level element carrying an ino:id is queued in delElements
	 * for update() to delete on the server.
	 */
	final void deleteNode(boolean confirm){

		boolean isXqlRootNode = (xqlResultNode.getIndex(treeNode) >= 0);
		Node thisNode = (Node)treeNode.getUserObject();
		Node parentNode = thisNode.getParentNode();
		DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode)treeNode.getParent();
		boolean doDelete = true;
		if (confirm) doDelete = !ChoicePanel("Delete Node","Are you sure you want to delete Node '" + thisNode.getNodeName() + "' and its child nodes.", "No", "Yes");
		if (doDelete) {
			if (isXqlRootNode && ((Element)thisNode).getAttributeNode(ino + "id") != null) 
				delElements.add(thisNode.cloneNode(false));
			int row = domtree.getSelectionRows()[0];
			boolean joinText = false;
			int index = 0;
			// With text nodes on both sides, the two are merged after the removal so no adjacent
			// text nodes remain. Example: 'ab', an element, 'cd' becomes one text node 'abcd';
			// index points at the left one.
			if (treeNode.getNextSibling()!=null && 
				treeNode.getPreviousSibling()!=null &&
				((Node)treeNode.getNextSibling().getUserObject()).getNodeType() == Node.TEXT_NODE && 
				((Node)treeNode.getPreviousSibling().getUserObject()).getNodeType() == Node.TEXT_NODE ) {
				joinText = true;
				index = parentTreeNode.getIndex(treeNode) -1;
			}
			try {
				domtree.removeTreeSelectionListener(this);
				parentNode.removeChild(thisNode);
				domtreeModel.removeNodeFromParent(treeNode);
				if(joinText) {
					Node n1 = ((Node)((DefaultMutableTreeNode)parentTreeNode.getChildAt(index))
							.getUserObject());
					Node n2 = ((Node)((DefaultMutableTreeNode)parentTreeNode.getChildAt(index+1))
							.getUserObject());
					n1.setNodeValue(n1.getNodeValue() + n2.getNodeValue());
					parentNode.removeChild(n2);
					domtreeModel.removeNodeFromParent((DefaultMutableTreeNode)parentTreeNode.getChildAt(index+1));
					domtreeModel.nodeChanged(parentTreeNode.getChildAt(index));
				}
				// If a single text child remains, its tree node is dropped because the renderer
				// shows it inline on the parent, and the selection moves up one row.
				if (parentTreeNode.getChildCount() == 1 && parentNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
					domtreeModel.removeNodeFromParent((DefaultMutableTreeNode)parentTreeNode.getFirstChild());
					row--;
				}
				domtreeModel.nodeChanged(parentTreeNode);
				domtree.setSelectionInterval(row, row);
				// Top-level removals drop the entry from both vectors; deeper ones flag the owning
				// element.
				if (isXqlRootNode){
					updateElements.removeElementAt(elementNum);
					elements.removeElementAt(elementNum);
					numElements--;
				}
				else updateElements.set(elementNum, new Boolean(true));
				setEditingMenus();
				update = true;
				enableButtons();
			}
			finally {
				domtree.addTreeSelectionListener(this);
			}
		}

	} //deleteNode

	/**
	 * Edits a selected text or CDATA node itself, otherwise the element's first child, creating a
	 * text node when there is none. Input is trimmed for comparing and storing, and Cancel changes
	 * nothing. A value left empty removes the node: a text node through deleteNode without a
	 * prompt, an element's child directly.
	 */
	final void editValueOfNode()
	{
		Node thisNode = domNode;
		if (domNodeType == Node.TEXT_NODE || domNodeType == Node.CDATA_SECTION_NODE) {} 
		else thisNode = domNode.getFirstChild();

		String oldValue = (thisNode == null) ? "" : thisNode.getNodeValue();
		String newValue;	
		if (domNodeType == Node.TEXT_NODE)
			newValue = (String)JOptionPane.showInputDialog(this, "New Text Value", "Text Node Value",
					JOptionPane.QUESTION_MESSAGE, null, null, oldValue);
		else
			newValue = (String)JOptionPane.showInputDialog(this, "New Value for " + nodeName,
					"Change Value of Node: " + nodeName, JOptionPane.QUESTION_MESSAGE,
					null, null, oldValue);

		if (newValue != null && !newValue.trim().equals(oldValue)) {

			if (thisNode == null) {
				Text text = tr.getDocument().createTextNode(newValue);
				domNode.appendChild(text);
			}
			else thisNode.setNodeValue(newValue.trim());

			domtreeModel.nodeChanged(treeNode);
			updateElements.set(elementNum, new Boolean(true));
			update = true;
			enableButtons();
		}
		if (thisNode != null && thisNode.getNodeValue().equals("")) {
			if (domNode.getNodeType() == Node.TEXT_NODE) deleteNode(false);
			if (domNode.getNodeType() == Node.ELEMENT_NODE) domNode.removeChild(thisNode);

		}
	} //editValueOfNode

	/**
	 * Copy followed by an unprompted delete, so a top-level element with an id is still queued for
	 * server deletion.
	 */
	final void cutNode(){

		copyNode();
		deleteNode(false);
	} //cutNode

	/**
	 * Deep-clones the selection and records its kind for setEditingMenus. copyHasChildren is false
	 * for no children or one text child, such as <a>txt</a>, and true for <a><b/></a>, whose
	 * subtree newNode then builds in the tree.
	 */
	final void copyNode(){

		copiedObject = domNode.cloneNode(true);
		copyIsTopLevelElement = xqlResultNode.getIndex(treeNode)>=0; 
		copyIsElementNode = domNode.getNodeType() != Node.TEXT_NODE; 
		NodeList nl = ((Node)copiedObject).getChildNodes();
		copyHasChildren = (nl.getLength() != 0 && 
			!(nl.getLength() == 1 && nl.item(0).getNodeType() == Node.TEXT_NODE));
		setEditingMenus();
		
	} //copyNode

	/**
	 * Renames the selected element by building a new element with the new name, cloned attributes
	 * and the moved children, then swapping it into the parent and the tree node.
	 */
	final void changeNodeName()
	{
		String newName = getValidName( "Re-Name Element", "Enter a new Element Name", domNode.getNodeName());
		if (newName == null || newName.equals(domNode.getNodeName())) return;
		boolean dup = true;
		NodeList nl =domNode.getParentNode().getChildNodes();
		// The name must differ from every sibling's name; each clash prompts again, and cancel or
		// returning to the old name ends without change.
		while (dup){
			for (int j=0; j<nl.getLength();j++ ) {
				dup = newName.equals(nl.item(j).getNodeName());
				if (dup) break;
			}
			if (dup)
			{
				newName = getValidName( "Duplicate Element Name","The element must be re-named with a unique name!" + 
					"\n\nEnter a new Element Name", newName );
			}
			if (newName == null || newName.equals(domNode.getNodeName())) return;
		}

		Element newElement = tr.getDocument().createElement(newName);
		NamedNodeMap nnm = domNode.getAttributes();
		for (int j=0; j<nnm.getLength();j++ ) {
			newElement.setAttributeNode((Attr)nnm.item(j).cloneNode(true));
		}
		nl = domNode.getChildNodes();
		int length = nl.getLength();
		// appendChild moves each node out of the live child list, so item(0) is always the next
		// child; length is read first because the list shrinks.
		for (int j=0; j<length;j++ ) {
			newElement.appendChild(nl.item(0));
		}
		
		domNode.getParentNode().replaceChild(newElement, domNode);
		domNode = newElement;
		treeNode.setUserObject(domNode);

		domtreeModel.nodeChanged(treeNode);
		updateElements.set(elementNum, new Boolean(true));
		setEditingMenus();
		update = true;
		enableButtons();

	} //changeNodeName

	/**
	 * Records the selected node and enables Access Collection only on 'ino:collection',
	 * 'ino:doctype' and 'ino:node' nodes.
	 */
	private void setCollectionMenus()
	{
		accessCollection.setEnabled(false);
		accessCollectionBar.setEnabled(false);

		treeNode = (DefaultMutableTreeNode)domtree.getSelectionPath().getLastPathComponent();
		domNode = (Node)treeNode.getUserObject();
		nodeName = domNode.getNodeName();

		if(nodeName.equals(ino + "collection") || 
			nodeName.equals(ino + "doctype") ||
			nodeName.equals(ino + "node")) {
				accessCollection.setEnabled(true);
				accessCollectionBar.setEnabled(true);
			}

	} //setCollectionMenus

	/**
	 * Recomputes the selection fields and each editing item's enabled state from the selected node
	 * and the clipboard. Everything is disabled first, and a result with no items or a node
	 * outside the result elements leaves it so.
	 */
	private void setEditingMenus()
	{
		if (domtree.getSelectionCount() == 0) return;

		// Drops the last selection's attribute items: editMenu keeps its 3 fixed entries and the
		// bar Edit menu its 8 (four clipboard items, a separator, name, a separator, value), and
		// both Delete menus keep 1. The first call also removes the blank delNodeAttr items.
		while(editMenu.getMenuComponentCount() > 3) {
			editMenu.remove(3);
			editBarMenu.remove(8);
		}
		while (delMenu.getMenuComponentCount() > 1) {
			delMenu.remove(1);
			delBarMenu.remove(1);
		}

		cutNode.setEnabled(false);
		copyNode.setEnabled(false);
		pasteBefore.setEnabled(false);
		pasteChild.setEnabled(false);
		editNodeName.setEnabled(false);
		editNodeValue.setEnabled(false);
		delNode.setEnabled(false);
		newNodeAttr.setEnabled(false);
		newChildNode.setEnabled(false);
		newNodeBefore.setEnabled(false);
		newChildText.setEnabled(false);
		newTextBefore.setEnabled(false);
		cutNodeBar.setEnabled(false);
		copyNodeBar.setEnabled(false);
		pasteBeforeBar.setEnabled(false);
		pasteChildBar.setEnabled(false);
		editNodeNameBar.setEnabled(false);
		editNodeValueBar.setEnabled(false);
		delNodeBar.setEnabled(false);
		newNodeAttrBar.setEnabled(false);
		newChildNodeBar.setEnabled(false);
		newNodeBeforeBar.setEnabled(false);
		newChildTextBar.setEnabled(false);
		newTextBeforeBar.setEnabled(false);

		TreePath selPath = domtree.getSelectionPath();

		if (tr.getTotalCount() == 0) return;

		treeNode = (DefaultMutableTreeNode)selPath.getLastPathComponent();
		elementNum = -1;
		domNode = (Node)treeNode.getUserObject();
		domNodeType = domNode.getNodeType();
		nodeName = domNode.getNodeName();
		delNode.setText("Delete " + (domNodeType == Node.TEXT_NODE?"Text Node":"Element") + "       [Delete]");
		delNodeBar.setText("Delete " + (domNodeType == Node.TEXT_NODE?"Text Node":"Element") + "       [Delete]");

		//need to test for this node being part of an XQL result 
		TreeNode parentNode = treeNode;
		// Climbs to the ancestor that is a direct child of xqlResultNode; its index becomes
		// elementNum. For the result node itself getIndex gives -1.
		if (treeNode != xqlResultNode) {
			while (parentNode != null && !(xqlResultNode.getIndex(parentNode) >= 0)) {
				parentNode = parentNode.getParent();
			} 
		}
		if (parentNode == null) return;
		elementNum = xqlResultNode.getIndex(parentNode);

		nodeMap = domNode.getAttributes();
		// Each attribute gets edit and delete items in both menus, after a separator.
		if (treeNode != xqlResultNode && nodeMap!=null && nodeMap.getLength() > 0) {
			editMenu.addSeparator();
			delMenu.addSeparator();
			editBarMenu.addSeparator();
			delBarMenu.addSeparator();
			for (int i=0; i<nodeMap.getLength();i++){
				String attName = nodeMap.item(i).getNodeName();
				editNodeAttr = new JMenuItem(editNodeAttrText + attName);
				editNodeAttr.setActionCommand("EditNodeAttr");
				editNodeAttr.addActionListener(this);
				editMenu.add(editNodeAttr);
				delNodeAttr = new JMenuItem(delNodeAttrText + attName);
				delNodeAttr.setActionCommand("DelNodeAttr");
				delNodeAttr.addActionListener(this);
				delMenu.add(delNodeAttr);

				editNodeAttrBar = new JMenuItem(editNodeAttrText + attName);
				editNodeAttrBar.setActionCommand("EditNodeAttr");
				editNodeAttrBar.addActionListener(this);
				editBarMenu.add(editNodeAttrBar);
				delNodeAttrBar = new JMenuItem(delNodeAttrText + attName);
				delNodeAttrBar.setActionCommand("DelNodeAttr");
				delNodeAttrBar.addActionListener(this);
				delBarMenu.add(delNodeAttrBar);
			}
		}

		newChildNode.setEnabled(domNodeType != Node.TEXT_NODE);

		// On the result node the only action is pasting a copied top-level element as a child.
		if (treeNode == xqlResultNode) {
			pasteChild.setEnabled(copiedObject != null && copyIsTopLevelElement);
		}
		else {
			// Edit Value is offered only on leaves, since the value edited is the first child.
			editNodeValue.setEnabled(treeNode.isLeaf());
			delNode.setEnabled(true);
			newNodeBefore.setEnabled(true);
			// Append Text requires the last child not to be text, so two text nodes never become
			// adjacent.
			newChildText.setEnabled(domNode.hasChildNodes() && domNode.getLastChild().getNodeType() != Node.TEXT_NODE);
			// tmp ends on the previous sibling, or on domNode itself when it is the first child;
			// Insert Text Before then needs neither to be text and the node not to be top-level.
			Node tmp = domNode.getParentNode().getFirstChild();
			while (tmp != domNode && tmp.getNextSibling() != null && tmp.getNextSibling() != domNode) tmp = tmp.getNextSibling();
			newTextBefore.setEnabled(domNodeType != Node.TEXT_NODE && tmp.getNodeType() != Node.TEXT_NODE 
				&& (xqlResultNode.getIndex(treeNode)) < 0);
			newNodeAttr.setEnabled(domNodeType != Node.TEXT_NODE);
			copyNode.setEnabled(true);
			editNodeName.setEnabled((xqlResultNode.getIndex(treeNode)) < 0 && domNodeType != Node.TEXT_NODE);

			if (copiedObject != null) {
				// An element copy may go before any non-top-level node, or anywhere if it came
				// from the top level; a text copy follows the rules for new text nodes.
				pasteBefore.setEnabled(copyIsElementNode?(copyIsTopLevelElement||xqlResultNode.getIndex(treeNode) < 0 ):newTextBefore.isEnabled());
				pasteChild.setEnabled(copyIsElementNode?true:newChildText.isEnabled());
			}
		}
		// The bar items take the popup items' states.
		cutNode.setEnabled(copyNode.isEnabled());
		cutNodeBar.setEnabled(copyNode.isEnabled());
		copyNodeBar.setEnabled(copyNode.isEnabled());
		pasteBeforeBar.setEnabled(pasteBefore.isEnabled());
		pasteChildBar.setEnabled(pasteChild.isEnabled());
		editNodeNameBar.setEnabled(editNodeName.isEnabled());
		editNodeValueBar.setEnabled(editNodeValue.isEnabled());
		delNodeBar.setEnabled(delNode.isEnabled());
		newNodeAttrBar.setEnabled(newNodeAttr.isEnabled());
		newChildNodeBar.setEnabled(newChildNode.isEnabled());
		newNodeBeforeBar.setEnabled(newNodeBefore.isEnabled());
		newChildTextBar.setEnabled(newChildText.isEnabled());
		newTextBeforeBar.setEnabled(newTextBefore.isEnabled());

	} //setEditingMenus

	/**
	 * Sends pending changes: queued deletions first, then each flagged top-level element, counting
	 * calls that return '0' as done.
	 */
	private void update()
	{
		int updated = 0;
		int done = 0;
		int tries = 0;

		for (int i=0; i<numElements;i++){
			if (((Boolean)updateElements.elementAt(i)).booleanValue()) updated++;
		}
		// Queued deletes not yet done count as pending changes, along with the flagged elements.
		for (int i=0; i<delElements.size();i++){
			if (!(delElements.elementAt(i) instanceof java.lang.String)) updated++;
		}

		for (int i=0; i<delElements.size();i++){
			if (!(delElements.elementAt(i) instanceof java.lang.String)){
				tries++;
				Element el = (Element)delElements.elementAt(i);

				try{
					updateResult = tamino().delete(el);
					// A deleted entry becomes the string 'done', so later calls neither count nor
					// resend it.
					if (updateResult.getReturnValue().equals("0"))
					{
						done++;
						delElements.setElementAt("done", i);																
					}
					else {
						JOptionPane.showMessageDialog( this, "An error occurred deleting " + docType + " (" + ino + "id:" + 
							el.getAttributeNode(ino + "id").getValue() + ")" + "\n\n" + getTaminoResultError(), 
								"Database Deletion Error", JOptionPane.ERROR_MESSAGE);						
					}
				}
				catch (TaminoError te) {
					JOptionPane.showMessageDialog( this, "A Tamino error occurred.\n" +
					"Error Code: " + te.responseCode + "\nError Message :" + te.errorText, 
						"Tamino Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}		
		for (int i=0; i<numElements;i++){
			if (((Boolean)updateElements.elementAt(i)).booleanValue()){
				tries++;
				Element el = (Element)elements.elementAt(i);

				try{
					updateResult = tamino().update(el);
					if (updateResult.getReturnValue().equals("0"))
					{
						done++;
						// Success clears the flag; failed elements keep theirs and are sent again
						// by the next Update.
						updateElements.setElementAt(new Boolean(false), i);					
					}
					else {
						String idString = "";
						Attr idAtt = el.getAttributeNode(ino + "id");
						if (idAtt != null) idString = idAtt.getValue();
						String message = "An error occurred updating element No " + (i+1) + 
						(idString.equals("") ? "" : " (" + ino + "id:" + idString + ")") +
								" in the database.";
						JOptionPane.showMessageDialog( this, message + "\n\n" + 
							getTaminoResultError(), "Database Update Error", JOptionPane.ERROR_MESSAGE);						
					}
				}
				catch (IOException ioe){
					JOptionPane.showMessageDialog( this, "An I/O error occurred updating element No " + (i+1) + ".\n" +
					ioe.getMessage(), "Database Update Error", JOptionPane.ERROR_MESSAGE);
				}
				catch (TaminoError te) {
					JOptionPane.showMessageDialog( this, "A Tamino error occurred.\n" +
					"Error Code: " + te.responseCode + "\nError Message :" + te.errorText, 
						"Tamino Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}

		// The pending flag clears only when every change succeeded. Example: 3 changed and 2 done
		// keeps Update enabled and reports '2 of 3'.
		if (done == updated) {
			update = false;
			enableButtons();
		}
		// Redraws without reset so the remaining flags stay.
		ShowTree(tr.getDocument(), false);
		if (done > 0){

			JOptionPane.showMessageDialog( this, done + " of " + updated + " elements were updated in the database." +
			"\n\nThe ordering of elements in the database may have\n" +
			"changed and your query should be re-submitted", "Database Update", JOptionPane.INFORMATION_MESSAGE);

			sessionChanged();
		}

	} //update

	/**
	 * Enables commit and rollback only inside a session; outside one it just sets taminoChanges.
	 */
	private void sessionChanged()
	{
		taminoChanges = true; 
		if (taminoclient.isSessionStarted())
		{
			commitSession.setEnabled(true);
			rollbackSession.setEnabled(true);
		}
	} //sessionChanged

	/**
	 * Builds the error text from updateResult and breaks it at the first space at or after each 60
	 * characters. Example: for a 130-character message with a space at 63, that space becomes a
	 * newline and the next search starts at 123.
	 */
	private String getTaminoResultError()
	{
		int len = 60;
		String message = "Error Code: " + updateResult.getReturnValue() + " - " + 
							updateResult.getMsgText();

		int pos = len;
		int spacePos;
		while (pos < message.length()){

			spacePos = message.indexOf(" ", pos);
			if (spacePos<0) break;
			message = message.substring(0, spacePos) + "\n" + message.substring(spacePos + 1);
			pos = spacePos + len;
		}		
		return message;
	}

	/**
	 * Parses the file into a DOM with the named SAX driver, closing the stream either way; on an
	 * I/O error it reports the file and returns null, which Action treats as nothing to define.
	 */
	public final Document readDocTypes(String filename){  

		FileInputStream is;
		Document doc;

		try{

			is = new FileInputStream(filename);

			DOM d = new DOM();
			d.setProperty("sax.driver", "com.jclark.xml.sax.Driver");
			try {
				doc = d.readDocument(is);
			} finally {
				is.close();
			}
			return doc;
		}
		catch (IOException ioe){
			System.out.println("Error while reading xml stream ( " + filename + " )");
			JOptionPane.showMessageDialog( this, "Error while reading xml stream ( " + filename + " )");
		}
		return null;

	} //readDocTypes         	

	/**
	 * Points the client at the URL in the favorites box, resets the title to drop any version
	 * shown by Ping or Echo, and adds a typed URL to the list.
	 */
	private void setNewUrl()
	{
		String command = (String)cbFavorites.getSelectedItem();

		try{	
			tamino().setUrl(command);
			setTitle(title);
			if (tamino().getTrace()) System.out.println("Set newUrl : " + command );
			addCommand(cbFavorites ,command);
		}
		catch (TaminoError te) {
			System.out.println("Tamino Error Text: " + te.errorText);
			System.out.println("Tamino Error Code: " + te.responseCode);
			JOptionPane.showMessageDialog( this, "Error Text: "
			+ te.errorText + " Error Code : "+ te.responseCode
			);
		}
	} //setNewUrl			

	/**
	 * Adds command unless some item already equals it after trimming the item.
	 */
	private void addCommand(JComboBox jcb,String command)
	{				
		boolean exists = false;
		for (int i=0; i<jcb.getItemCount(); i++) {
			exists = ((String)jcb.getItemAt(i)).trim().equals(command);
			if (exists) break;
		}
		if (!exists) jcb.addItem(command);

	} //addCommand

	/**
	 * The first call creates the client from the selected URL and trace setting, and later calls
	 * return the same one, since URL changes go through setUrl. If creation fails the error is
	 * shown and null is returned.
	 */
	private final TaminoClient tamino()
	{
		String command = (String)cbFavorites.getSelectedItem();
		if (taminoclient==null){
			try {
				taminoclient = new TaminoClient(command);
				taminoclient.setTrace(cbTracer.isSelected());
				setTitle(title);
			}
			catch (TaminoError te) {
				System.out.println("Tamino Error Text: " + te.errorText);
				System.out.println("Tamino Error Code: " + te.responseCode);
				JOptionPane.showMessageDialog( this, "Error Text: "
					+ te.errorText + " Error Code : "+ te.responseCode
					);
			}
		}

		return taminoclient;

	} //tamino

	/**
	 * Warning dialog with two buttons that returns true when the first one, labelled yes, is
	 * chosen.
	 */
	private final boolean ChoicePanel(String title, String prompt)
	{
		return ChoicePanel(title, prompt, "Yes", "No");
	}

	private final boolean ChoicePanel(String title, String prompt, String yes, String no)
	{
		Object[] options = {yes,no};
		int n = JOptionPane.showOptionDialog(this, prompt,
				title, JOptionPane.DEFAULT_OPTION,
				JOptionPane.WARNING_MESSAGE, null, options, options[0]);

		// Closing the dialog counts as the first button when that is labelled 'No', so callers
		// that negate the result do nothing on close; with other labels a close returns false.
		if (n == JOptionPane.CLOSED_OPTION && yes.equals("No")) n = JOptionPane.YES_OPTION;

		return (n==JOptionPane.YES_OPTION);
	}

	/**
	 * Reads key=value lines from DomApiClient.ini in the home directory. Only lines with exactly
	 * two tokens count, so the header line and values containing '=' are skipped. URL and Command
	 * go in at index 0, where the constructor then selects them; a missing or unreadable file
	 * leaves the defaults.
	 */
	private void getPrefferedSettings()
	{
		File file;
		BufferedReader reader;	
		String tmp;
		StringTokenizer stk;

		try {
			file = new File(System.getProperty("user.home") + fs + "DomApiClient.ini");
			reader =  new BufferedReader(new FileReader(file));

			while ((tmp=reader.readLine()) != null) {

				stk = new StringTokenizer(tmp, "=", false);
				if (stk.countTokens() == 2) {
					String key = stk.nextToken();
					String value = stk.nextToken();
					if (key.equals("URL")) FavoritUrls.add(0, value);
					if (key.equals("Command")) Commands.add(0, value);
					if (key.equals("ExpandTree")) cbExpandTree.setSelected(value.equals("true"));
					if (key.equals("Trace")) cbTracer.setSelected(value.equals("true"));
					if (key.equals("PageSize")) pageVal = value;

				}
			}
			reader.close();

		}
		catch (Exception e){}
	}

	/**
	 * Rewrites the ini file with a header line and the current URL, command, options and visible
	 * page size, in the form getPrefferedSettings reads; write errors are only printed.
	 */
	private void savePreferredSettings()
	{
	
	String content = "DomApiClient Default Settings" + 
	"\n\nURL=" + FavoritUrls.elementAt(cbFavorites.getSelectedIndex()) +
	"\nCommand=" + Commands.elementAt(cbCommand.getSelectedIndex()) +
	"\nExpandTree=" + cbExpandTree.isSelected() +
	"\nTrace=" + cbTracer.isSelected() +
	"\nPageSize=" + pageValues[pageValueList.getFirstVisibleIndex()];

		try {
			File file = new File(System.getProperty("user.home") + fs + "DomApiClient.ini");
			file.delete();
			FileWriter  writer =  new FileWriter(file);

			writer.write(content);
			writer.close();
		}
		catch (Exception e) {
			System.out.println(e.toString());
		}

	} //savePreferredSettings

	/**
	 * Editable results refresh the editing menus and repaint the selected node; read-only ones
	 * refresh the collection menu.
	 */
	public void valueChanged(TreeSelectionEvent e) {

		if (editableResult) {
			setEditingMenus();
			domtreeModel.nodeChanged(treeNode);
		}
		else setCollectionMenus();

	} //valueChanged

	/**
	 * Warns about unsent edits, uncommitted session changes and an open session. After a warning,
	 * 'OK' keeps the client running, while 'Quit' or closing the dialog exits.
	 */
	private void exitApplication()
	{
		boolean doExit = true;
		String exitMessage = "";
		if (update) exitMessage = "Tamino has not been Updated with changes!";
		if (taminoclient.isSessionStarted() && taminoChanges){
			if (exitMessage.length()>0) exitMessage += "\n\n";
			exitMessage += "Tamino session changes should be 'Committed' or 'Rolled Back'!";
		}
		if (taminoclient.isSessionStarted()){
			if (exitMessage.length()>0) exitMessage += "\n\n";
			exitMessage += "The Tamino session should be 'Ended' first!";
		}
		if (exitMessage.length()>0){
			doExit = !ChoicePanel("Exit Tamino DomApi Client", exitMessage, "OK", "Quit");
		}
		if (doExit) {
			dispose();
			System.exit(0);
		}			
	} //exitApplication

	/**
	 * Labels and icons for DOM tree nodes: text shows its value, a leaf element shows its inline
	 * text, and attributes are listed in braces. Top-level result elements and everything under
	 * them get an icon chosen by that element's change flag.
	 */
	public static class DomTreeRenderer extends DefaultTreeCellRenderer {

		Icon textLeafIcon,defaultLeafIcon, defaultIcon, topLevelIcon, topLevelChangedIcon;
		DefaultMutableTreeNode thisTreeNode;
		private final DomApiClient owner;

		public DomTreeRenderer(DomApiClient owner) {
			super();
			this.owner = owner;
			textLeafIcon = new ImageIcon(getClass().getResource("textNode.gif"));
			defaultLeafIcon = getDefaultLeafIcon();
			defaultIcon = new ImageIcon(getClass().getResource("dir.gif"));
			topLevelIcon = new ImageIcon(getClass().getResource("dirgrn.gif"));
			topLevelChangedIcon = new ImageIcon(getClass().getResource("dirred.gif"));
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {

			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
					row, hasFocus);

			thisTreeNode = (DefaultMutableTreeNode)value;
			Node node = (Node)thisTreeNode.getUserObject();
			NamedNodeMap nnm = node.getAttributes();
			String label = "";

			if (node.getNodeType() == Node.TEXT_NODE) {
				label = "  " + node.getNodeValue();
			}
			else if (node.getNodeType() == Node.CDATA_SECTION_NODE) {
				label = "  [CDATA_SECTION]:- " + node.getNodeValue();
			}
			else {
				label = node.getNodeName();
			
				if (leaf && node.getFirstChild() != null) {
				
					if (node.getFirstChild().getNodeType() == Node.CDATA_SECTION_NODE){
					
						label = label + " [CDATA_SECTION]:-  " + node.getFirstChild().getNodeValue();
					}
					else {
					
						label = label + " :-  " + node.getFirstChild().getNodeValue();
					}
				}
				
				if (nnm != null && nnm.getLength() > 0) {
					label = label + "  {";
					Vector names = new Vector();
					for(int i=0; i<nnm.getLength(); i++) {
						String s = nnm.item(i).getNodeName();
						// Prefixed names go to the front, which reverses their order, and ino:id
						// is then moved to the very front. Example: ino:id, ino:docname, lang
						// gives [ino:docname, ino:id, lang], then [ino:id, ino:docname, lang].
						if (s.startsWith(owner.ino)) names.add(0, s);
						else names.add(s);
					}
					int idx = names.indexOf(owner.ino + "id");
					if (idx > 0) names.add(0, names.remove(idx));

					for (idx = 0; idx < nnm.getLength(); idx++) {
						label = label + names.get(idx) + " :- " + 
						nnm.getNamedItem((String)names.get(idx)).getNodeValue();
						if (idx < nnm.getLength()-1) label = label + "; ";
					}
					label = label + "}";
				}
			}

			setText(label);
			setFont(new Font("Times New Roman", Font.PLAIN, 13));
			Icon leafIcon = defaultLeafIcon;
			boolean xqlResultElement = false;

			try {
				// xqlResultNode is null until a result is shown; the exception then leaves this
				// false.
				xqlResultElement = (owner.xqlResultNode.getIndex(thisTreeNode) >= 0);
			}
			catch (Exception e){}

			if (leaf) {

				// Once ShowTree has filled updateElements, a top-level leaf gets
				// topLevelChangedIcon when its flag is set and topLevelIcon otherwise.
				if (!owner.updateElements.isEmpty() && xqlResultElement) {
					leafIcon = ((Boolean)owner.updateElements.elementAt(owner.xqlResultNode.getIndex(thisTreeNode))).booleanValue() ? 
						topLevelChangedIcon : topLevelIcon;
					setFont(new Font("Dialog", Font.BOLD, 12));
				}
				else {

					if (node.getNodeType() == Node.TEXT_NODE || 
						node.getNodeType() == Node.CDATA_SECTION_NODE) {
						leafIcon = textLeafIcon;
						setFont(new Font("Dialog", Font.ITALIC, 12));
					}
				}
			}
			else {
				
				// A branch climbs to its top-level ancestor and takes that element's flag icon, so
				// an edit deep inside marks every branch above it; outside the result it gets
				// defaultIcon.
				while (!owner.updateElements.isEmpty() && thisTreeNode != null && !(owner.xqlResultNode.getIndex(thisTreeNode) >= 0)) {
					thisTreeNode = (DefaultMutableTreeNode)thisTreeNode.getParent();
				}
				if (!owner.updateElements.isEmpty() && thisTreeNode != null && 
					owner.xqlResultNode.getIndex(thisTreeNode) >= 0) {
					leafIcon = ((Boolean)owner.updateElements.elementAt(owner.xqlResultNode.getIndex(thisTreeNode))).booleanValue() ?
						topLevelChangedIcon : topLevelIcon;
					setFont(new Font("Dialog", Font.BOLD, 12));

				}
				else leafIcon = defaultIcon;					
			}
			
			setIcon(leafIcon);
			return this;
		} //getTreeCellRendererComponent

	} //DomTreeRenderer

} //DomApiClient
