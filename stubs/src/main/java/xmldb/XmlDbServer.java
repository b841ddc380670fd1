/*
 * Stand-in for the XML database server that the client API (TaminoClient, TaminoNonXml, the
 * loader) talks to over HTTP, which can't be had here. It keeps databases, collections,
 * doctypes, XML documents and non-XML content in memory and serves them at
 * /tamino/<database>[/<collection>[/<doctype>[/@<id>]]], with the commands the client sends:
 * the version probe, _XQL with paging, _PROCESS, _DELETE, _DEFINE, _UNDEFINE, sessions
 * (_CONNECT, _COMMIT, _ROLLBACK, _DISCONNECT), _diagnose, node-level updates and
 * GET/PUT/DELETE/HEAD by URL.
 *
 * Start: java xmldb.XmlDbServer [port] [database/collection=file.xml ...]
 * The port is 80 by default; each file's root element is stored as one document of the named
 * collection. -Dxmldb.version sets the version the server reports (X-INO-Version).
 *
 * Errors it reports (ino:returnvalue): 8200 unknown command, 8300 no such document or path,
 * 8301 no such collection or doctype, 8306 invalid query, 8500 session invalid,
 * 8552 XML not well-formed.
 */
package xmldb;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import com.docuverse.dom.DOM;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class XmlDbServer {

    /**
     * A fixed version string, reported in X-INO-Version unless -Dxmldb.version overrides it,
     * whereas a real server reports the version it actually runs.
     */
    public static final String DEFAULT_VERSION = "3.1.1.1";
    static final String DEFAULT_COLLECTION = "ino:etc";
    static final String INO_NS = "http://namespaces.zallador.com/tamino/response";
    static final String XQL_NS = "http://metalab.unc.edu/xql/";
    static final String RESPONSE = "<?xml version=\"1.0\" encoding=\"utf-8\"?><ino:response xmlns:ino=\"" + INO_NS
            + "\" xmlns:xql=\"" + XQL_NS + "\">";

    /** An error answered as ino:returnvalue code with its text. */
    static class DbError extends Exception {
        final int code;

        DbError(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    record Doc(String collection, String doctype, Element root) {
    }

    record Blob(byte[] data, String type, long modified, int id) {
    }

    /** One database's state; a session keeps a copy of it to roll back to. */
    static class Database {
        /**
         * These in-memory maps hold all the state, so it is lost when the process ends, whereas a
         * real database server keeps its data on disk across restarts.
         */
        Map<String, Set<String>> collections = new LinkedHashMap<>();
        TreeMap<Integer, Doc> docs = new TreeMap<>();
        Map<String, Blob> blobs = new HashMap<>();
        int nextId = 1;

        Database copy() {
            Database c = new Database();
            collections.forEach((name, types) -> c.collections.put(name, new LinkedHashSet<>(types)));
            c.docs.putAll(docs);
            c.blobs.putAll(blobs);
            c.nextId = nextId;
            return c;
        }

        void restore(Database saved) {
            collections = saved.collections;
            docs = saved.docs;
            blobs = saved.blobs;
            nextId = saved.nextId;
        }

        void addDoctype(String collection, String doctype) {
            collections.computeIfAbsent(collection, k -> new LinkedHashSet<>()).add(doctype);
        }
    }

    static class Session {
        String id, key, database;
        Database saved;
    }

    /** A query's matches at the time it ran, for paging through them. */
    record Cursor(String query, List<Xql.Match> items) {
    }

    private final HttpServer http;
    private final String version;
    private final Map<String, Database> databases = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Cursor> cursors = new LinkedHashMap<>(16, 0.75f, true) {
        protected boolean removeEldestEntry(Map.Entry<String, Cursor> eldest) {
            return size() > 200;
        }
    };
    private int nextSession = 1;
    private int nextCursor = 1;
    private final Random random = new Random();

    public XmlDbServer(int port, String version) throws IOException {
        this.version = version;
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** Stores the root element of an XML file as a new document of database/collection. */
    public synchronized int seed(String database, String collection, File file) throws IOException, DbError {
        return store(database(database), collection, parse(Files.readAllBytes(file.toPath())).getDocumentElement(), null);
    }

    public static void main(String[] args) throws Exception {
        int port = 80;
        int first = 0;
        if (args.length > 0 && args[0].matches("\\d+")) {
            port = Integer.parseInt(args[0]);
            first = 1;
        }
        XmlDbServer server = new XmlDbServer(port, System.getProperty("xmldb.version", DEFAULT_VERSION));
        for (int i = first; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            int slash = args[i].indexOf('/');
            if (eq < 0 || slash < 0 || slash > eq)
                throw new IllegalArgumentException("usage: XmlDbServer [port] [database/collection=file.xml ...]");
            int id = server.seed(args[i].substring(0, slash), args[i].substring(slash + 1, eq),
                    new File(args[i].substring(eq + 1)));
            System.out.println("seeded " + args[i].substring(0, eq) + " @" + id);
        }
        server.start();
        System.out.println("XmlDbServer listening on port " + server.getPort());
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        Headers out = ex.getResponseHeaders();
        out.set("X-INO-Version", version);
        out.set("Server", "XmlDbServer/" + version);
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/tamino/") || path.length() <= "/tamino/".length()) {
                send(ex, 404, "text/plain", "no database at " + path);
                return;
            }
            String rest = path.substring("/tamino/".length());
            int slash = rest.indexOf('/');
            String dbName = slash < 0 ? rest : rest.substring(0, slash);
            String sub = slash < 0 ? "" : rest.substring(slash);
            synchronized (this) {
                Request req = new Request(ex, dbName, sub, body);
                String answer = req.run();
                if (answer != null)
                    send(ex, 200, "text/xml; charset=utf-8", answer);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8), false);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data, boolean head) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    /** One request to a database; run answers the XML to send, or null when it sent itself. */
    private class Request {
        final HttpExchange ex;
        final String dbName, sub, method;
        final Database db;
        final byte[] body;
        final Map<String, String> params = new LinkedHashMap<>();
        Session session;

        Request(HttpExchange ex, String dbName, String sub, byte[] body) {
            this.ex = ex;
            this.dbName = dbName;
            this.sub = sub;
            this.body = body;
            this.method = ex.getRequestMethod();
            this.db = database(dbName);
            String query = ex.getRequestURI().getRawQuery();
            if (query != null)
                Form.parse(query, params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (method.equals("POST") && (type == null || !type.startsWith("text/xml")))
                Form.parse(new String(body, StandardCharsets.ISO_8859_1), params);
        }

        String run() throws IOException {
            try {
                session = findSession();
                String result = dispatch();
                if (session != null && sessions.containsKey(session.id)) {
                    ex.getResponseHeaders().set("X-INO-sessionid", session.id);
                    ex.getResponseHeaders().set("X-INO-sessionkey", session.key);
                }
                return result;
            } catch (DbError e) {
                return RESPONSE + error(e.code, e.getMessage()) + "</ino:response>";
            }
        }

        private Session findSession() throws DbError {
            String id = ex.getRequestHeaders().getFirst("X-INO-sessionid");
            String key = ex.getRequestHeaders().getFirst("X-INO-sessionkey");
            // The session's form fields are no command of their own.
            String formId = params.remove("_SESSIONID"), formKey = params.remove("_SESSIONKEY");
            if (id == null) {
                id = formId;
                key = formKey;
            }
            if (id == null || id.equals("0"))
                return null;
            Session s = sessions.get(id);
            if (s == null || !s.key.equals(key) || !s.database.equals(dbName))
                throw new DbError(8500, "Session " + id + " is not valid");
            return s;
        }

        private String dispatch() throws DbError, IOException {
            String nodeLevel = ex.getRequestHeaders().getFirst("X-INO-NodeLevelUpdate");
            if (nodeLevel != null && method.equals("POST"))
                return nodeLevelUpdate(nodeLevel.trim().toUpperCase());
            if (method.equals("PUT"))
                return put();
            if (method.equals("DELETE"))
                return deleteByUrl();
            if (params.containsKey("_DIAGNOSE"))
                return diagnose(params.get("_DIAGNOSE"));
            if ((method.equals("GET") || method.equals("HEAD")) && params.isEmpty())
                return getByUrl(method.equals("HEAD"));
            for (Map.Entry<String, String> p : params.entrySet()) {
                String name = p.getKey();
                String value = p.getValue();
                if (name.startsWith("_XQL"))
                    return query(name, Form.entities(value));
                switch (name) {
                case "_PROCESS":
                    return process(value);
                case "_DELETE":
                    return deleteByQuery(Form.entities(value));
                case "_DEFINE":
                    return define(value);
                case "_UNDEFINE":
                    return undefine(Form.entities(value));
                case "_CONNECT":
                    return connect();
                case "_COMMIT":
                    return endTransaction(false, false);
                case "_ROLLBACK":
                    return endTransaction(true, false);
                case "_DISCONNECT":
                    return endTransaction(true, true);
                case "_":
                    return RESPONSE + message("Server version " + version) + "</ino:response>";
                default:
                }
            }
            if (params.isEmpty() && method.equals("POST"))
                return RESPONSE + message("Server version " + version) + "</ino:response>";
            throw new DbError(8200, "Unknown command " + params.keySet());
        }

        /** The collection named by the URL, or the default one. */
        String collection() {
            String[] segs = sub.split("/");
            return segs.length > 1 && !segs[1].isEmpty() ? segs[1] : DEFAULT_COLLECTION;
        }

        /** Keeps the state before the session's first change, for its rollback. */
        void write() {
            if (session != null && session.saved == null)
                session.saved = db.copy();
        }

        // ---- commands

        String diagnose(String what) {
            StringBuilder sb = new StringBuilder(RESPONSE);
            if ("echo".equalsIgnoreCase(what)) {
                sb.append("<ino:message ino:returnvalue=\"0\"><ino:messageline>")
                        .append(esc(method + " " + ex.getRequestURI())).append("</ino:messageline>");
                ex.getRequestHeaders().forEach((k, v) -> sb.append("<ino:messageline>")
                        .append(esc(k + ": " + String.join(", ", v))).append("</ino:messageline>"));
                sb.append("</ino:message>");
            } else {
                sb.append(message("Server alive, database " + dbName));
            }
            return sb.append("</ino:response>").toString();
        }

        String query(String name, String q) throws DbError {
            int start = 1, count = -1;
            if (name.length() > 4) {
                String[] n = name.substring(4).replaceAll("[()\\s]", "").split(",");
                try {
                    start = Integer.parseInt(n[0]);
                    count = Integer.parseInt(n[1]);
                } catch (RuntimeException e) {
                    throw new DbError(8306, "Invalid paging " + name);
                }
            }
            StringBuilder sb = new StringBuilder(RESPONSE);
            sb.append("<xql:query>").append(esc(q)).append("</xql:query>");
            sb.append(message("XQL Request processing"));
            if (q.trim().equals("ino:collection")) {
                sb.append("<xql:result>");
                int n = 0;
                for (Map.Entry<String, Set<String>> c : db.collections.entrySet()) {
                    n++;
                    if (n < start || (count > 0 && n >= start + count))
                        continue;
                    sb.append("<ino:collection ino:name=\"").append(esc(c.getKey())).append("\">");
                    for (String t : c.getValue())
                        sb.append("<ino:doctype ino:name=\"").append(esc(t)).append("\"/>");
                    sb.append("</ino:collection>");
                }
                sb.append("</xql:result>");
                if (count > 0)
                    cursor(sb, q, null, start, count, n);
            } else {
                String cursorId = params.get("_CURSOR");
                Cursor cur = cursorId == null ? null : cursors.get(cursorId);
                List<Xql.Match> items;
                if (cur != null && cur.query().equals(q)) {
                    items = cur.items();
                } else {
                    items = Xql.parse(q).select(scope());
                    cursorId = String.valueOf(nextCursor++);
                    cursors.put(cursorId, new Cursor(q, items));
                }
                sb.append("<xql:result>");
                int end = count > 0 ? Math.min(items.size(), start + count - 1) : items.size();
                for (int i = start - 1; i < end; i++) {
                    Xql.Match m = items.get(i);
                    Doc d = db.docs.get(m.id());
                    if (d == null || !isIn(m.node(), d.root()))
                        continue; // deleted or replaced since the query ran
                    Element item = (Element) m.node().cloneNode(true);
                    item.setAttribute("ino:id", String.valueOf(m.id()));
                    sb.append(xml(item));
                }
                sb.append("</xql:result>");
                if (count > 0)
                    cursor(sb, q, cursorId, start, count, items.size());
            }
            sb.append(message("XQL Request processed"));
            return sb.append("</ino:response>").toString();
        }

        private void cursor(StringBuilder sb, String q, String cursorId, int start, int count, int total) {
            String tail = "=" + URLEncoder.encode(q, StandardCharsets.UTF_8)
                    + (cursorId == null ? "" : "&amp;_cursor=" + cursorId);
            int last = total == 0 ? 1 : ((total - 1) / count) * count + 1;
            sb.append("<ino:cursor ino:count=\"").append(total).append("\">");
            sb.append("<ino:first ino:href=\"_XQL(1,").append(count).append(")").append(tail).append("\"/>");
            if (start > 1)
                sb.append("<ino:prev ino:href=\"_XQL(").append(Math.max(1, start - count)).append(",").append(count)
                        .append(")").append(tail).append("\"/>");
            if (start + count <= total)
                sb.append("<ino:next ino:href=\"_XQL(").append(start + count).append(",").append(count).append(")")
                        .append(tail).append("\"/>");
            sb.append("<ino:last ino:href=\"_XQL(").append(last).append(",").append(count).append(")").append(tail)
                    .append("\"/>");
            sb.append("</ino:cursor>");
        }

        Map<Integer, Element> scope() {
            Map<Integer, Element> roots = new LinkedHashMap<>();
            String coll = collection();
            db.docs.forEach((id, d) -> {
                if (d.collection().equals(coll))
                    roots.put(id, d.root());
            });
            return roots;
        }

        String process(String value) throws DbError {
            String text = value.trim();
            if (text.startsWith("<?xml")) {
                int end = text.indexOf("?>");
                text = end < 0 ? text : text.substring(end + 2);
            }
            Element wrapper = parse(("<_process>" + text + "</_process>").getBytes(StandardCharsets.UTF_8))
                    .getDocumentElement();
            write();
            StringBuilder sb = new StringBuilder(RESPONSE);
            int n = 0;
            for (Node c = wrapper.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (c.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                Element root = (Element) c;
                String given = root.getAttribute("ino:id");
                Integer id = given.isEmpty() ? null : parseId(given);
                Doc old = id == null ? null : db.docs.get(id);
                int stored = store(db, old != null ? old.collection() : collection(), root, id);
                Doc d = db.docs.get(stored);
                sb.append("<ino:object ino:collection=\"").append(esc(d.collection())).append("\" ino:doctype=\"")
                        .append(esc(d.doctype())).append("\" ino:id=\"").append(stored).append("\"/>");
                n++;
            }
            sb.append(message(n + " document(s) stored"));
            return sb.append("</ino:response>").toString();
        }

        String deleteByQuery(String q) throws DbError {
            List<Xql.Match> matches = Xql.parse(q).select(scope());
            write();
            int n = 0;
            for (Xql.Match m : matches) {
                Doc d = db.docs.get(m.id());
                if (d == null)
                    continue;
                if (m.node() == d.root()) {
                    db.docs.remove(m.id());
                } else if (isIn(m.node(), d.root())) {
                    Element copy = copy(d.root());
                    Node target = find(copy, d.root(), m.node());
                    target.getParentNode().removeChild(target);
                    db.docs.put(m.id(), new Doc(d.collection(), d.doctype(), copy));
                } else {
                    continue;
                }
                n++;
            }
            return RESPONSE + message(n + " node(s) deleted") + "</ino:response>";
        }

        String define(String value) throws DbError {
            Element schema = parse(value.getBytes(StandardCharsets.UTF_8)).getDocumentElement();
            String coll = null;
            List<String> doctypes = new ArrayList<>();
            for (Element e : Xql.descendants(schema)) {
                String local = e.getNodeName().substring(e.getNodeName().indexOf(':') + 1);
                if (local.equals("collection") && coll == null && e.hasAttribute("name"))
                    coll = e.getAttribute("name");
                if (local.equals("doctype") && e.hasAttribute("name"))
                    doctypes.add(e.getAttribute("name"));
            }
            if (doctypes.isEmpty()) // a plain schema: its top-level element declarations
                for (Node c = schema.getFirstChild(); c != null; c = c.getNextSibling())
                    if (c instanceof Element e && e.getNodeName().endsWith("element") && e.hasAttribute("name"))
                        doctypes.add(e.getAttribute("name"));
            if (coll == null)
                coll = sub.split("/").length > 1 ? collection() : schema.getAttribute("name");
            if (coll.isEmpty() || doctypes.isEmpty())
                throw new DbError(8301, "The schema names no collection or doctype");
            write();
            db.collections.computeIfAbsent(coll, k -> new LinkedHashSet<>()).addAll(doctypes);
            return RESPONSE + message("Defined " + coll + " " + doctypes) + "</ino:response>";
        }

        String undefine(String what) throws DbError {
            int slash = what.indexOf('/');
            String coll = slash < 0 ? what : what.substring(0, slash);
            String doctype = slash < 0 ? null : what.substring(slash + 1);
            Set<String> types = db.collections.get(coll);
            if (types == null || (doctype != null && !types.contains(doctype)))
                throw new DbError(8301, "Undefine: no such collection or doctype " + what);
            write();
            if (doctype == null)
                db.collections.remove(coll);
            else
                types.remove(doctype);
            db.docs.values().removeIf(d -> d.collection().equals(coll) && (doctype == null || d.doctype().equals(doctype)));
            return RESPONSE + message("Undefined " + what) + "</ino:response>";
        }

        String connect() {
            Session s = new Session();
            s.id = String.valueOf(nextSession++);
            s.key = String.valueOf(1 + random.nextInt(99999));
            s.database = dbName;
            sessions.put(s.id, s);
            session = s;
            return RESPONSE + message("Session " + s.id + " started") + "</ino:response>";
        }

        String endTransaction(boolean rollback, boolean end) throws DbError {
            if (session == null)
                throw new DbError(8500, "No session given");
            if (rollback && session.saved != null)
                db.restore(session.saved);
            session.saved = null;
            if (end)
                sessions.remove(session.id);
            return RESPONSE + message(end ? "Session ended" : rollback ? "Rolled back" : "Committed") + "</ino:response>";
        }

        String nodeLevelUpdate(String command) throws DbError {
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            int nn = raw.indexOf("&_newNode=");
            String newNode = nn < 0 ? null : Form.decode(raw.substring(nn + "&_newNode=".length()));
            Map<String, String> p = new LinkedHashMap<>();
            Form.parse(nn < 0 ? raw : raw.substring(0, nn), p);
            String docPath = p.get(command);
            String xpath = p.get("_XPATH");
            if (docPath == null || xpath == null)
                throw new DbError(8200, "Node-level update needs " + command + " and _xpath");
            int id = docByPath(docPath);
            Doc d = db.docs.get(id);
            Element copy = copy(d.root());
            List<Xql.Match> targets = Xql.parse(xpath).select(Map.of(id, copy));
            if (targets.isEmpty())
                throw new DbError(8300, "No node at " + xpath + " in " + docPath);
            Node target = targets.get(0).node();
            Node node = null;
            if (!command.equals("_REMOVECHILD")) {
                if (newNode == null)
                    throw new DbError(8200, command + " needs _newNode");
                String text = newNode.trim();
                if (text.startsWith("<?xml"))
                    text = text.substring(text.indexOf("?>") + 2);
                node = copy.getOwnerDocument().importNode(parse(text.getBytes(StandardCharsets.UTF_8)).getDocumentElement(), true);
            }
            Node parent = target.getParentNode();
            switch (command) {
            case "_APPENDCHILD":
                target.appendChild(node);
                break;
            case "_INSERTBEFORE":
            case "_REPLACECHILD":
            case "_REMOVECHILD":
                if (target == copy)
                    throw new DbError(8300, command + " can't change the document's root");
                if (command.equals("_INSERTBEFORE"))
                    parent.insertBefore(node, target);
                else if (command.equals("_REPLACECHILD"))
                    parent.replaceChild(node, target);
                else
                    parent.removeChild(target);
                break;
            default:
                throw new DbError(8200, "Unknown node-level update " + command);
            }
            write();
            db.docs.put(id, new Doc(d.collection(), copy.getNodeName(), copy));
            return RESPONSE + message(command + " done") + "</ino:response>";
        }

        void lastModified(Blob b) {
            ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                    .format(Instant.ofEpochMilli(b.modified()).atOffset(ZoneOffset.UTC)));
            ex.getResponseHeaders().set("X-INO-id", String.valueOf(b.id()));
        }

        /** The id of the document at /collection/doctype/@id. */
        int docByPath(String path) throws DbError {
            String[] segs = path.split("/");
            if (segs.length == 4 && segs[0].isEmpty() && segs[3].startsWith("@")) {
                Integer id = parseId(segs[3].substring(1));
                Doc d = db.docs.get(id);
                if (d != null && d.collection().equals(segs[1]) && d.doctype().equals(segs[2]))
                    return id;
            }
            throw new DbError(8300, "No document at " + path);
        }

        String getByUrl(boolean head) throws IOException, DbError {
            Blob b = db.blobs.get(sub);
            if (b != null) {
                lastModified(b);
                send(ex, 200, b.type(), b.data(), head);
                return null;
            }
            if (sub.isEmpty() || sub.equals("/"))
                return RESPONSE + message("Database " + dbName) + "</ino:response>";
            int id;
            try {
                id = docByPath(sub);
            } catch (DbError e) {
                send(ex, 404, "text/xml; charset=utf-8", RESPONSE + error(e.code, e.getMessage()) + "</ino:response>");
                return null;
            }
            ex.getResponseHeaders().set("X-INO-id", String.valueOf(id));
            send(ex, 200, "text/xml; charset=utf-8",
                    ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml(db.docs.get(id).root())).getBytes(StandardCharsets.UTF_8),
                    head);
            return null;
        }

        String put() throws IOException, DbError {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            int id;
            write();
            if (type != null && type.startsWith("text/xml")) {
                Element root = parse(body).getDocumentElement();
                String[] segs = sub.split("/");
                Integer given = segs.length == 4 && segs[3].startsWith("@") ? parseId(segs[3].substring(1)) : null;
                id = store(db, collection(), root, given);
            } else {
                Blob old = db.blobs.get(sub);
                id = old != null ? old.id() : db.nextId++;
                Blob b = new Blob(body, type == null ? "application/octet-stream" : type,
                        System.currentTimeMillis() / 1000 * 1000, id);
                db.blobs.put(sub, b);
                lastModified(b);
            }
            ex.getResponseHeaders().set("X-INO-id", String.valueOf(id));
            ex.getResponseHeaders().set("Location", "/tamino/" + dbName + sub);
            return RESPONSE + message("Stored with ino:id " + id) + "</ino:response>";
        }

        String deleteByUrl() throws IOException, DbError {
            write();
            if (db.blobs.remove(sub) == null) {
                try {
                    db.docs.remove(docByPath(sub));
                } catch (DbError e) {
                    send(ex, 404, "text/xml; charset=utf-8", RESPONSE + error(e.code, e.getMessage()) + "</ino:response>");
                    return null;
                }
            }
            return RESPONSE + message("Deleted " + sub) + "</ino:response>";
        }
    }

    // ------------------------------------------------------------------ helpers

    private Database database(String name) {
        return databases.computeIfAbsent(name, k -> new Database());
    }

    /** Stores root as document id (a new id when null) of collection; ino:id is not kept in it. */
    private static int store(Database db, String collection, Element root, Integer id) {
        Document doc = newDocument();
        Element copy = (Element) doc.importNode(root, true);
        doc.appendChild(copy);
        copy.removeAttribute("ino:id");
        trimIndent(copy);
        if (id == null)
            id = db.nextId++;
        else
            db.nextId = Math.max(db.nextId, id + 1);
        db.addDoctype(collection, copy.getNodeName());
        db.docs.put(id, new Doc(collection, copy.getNodeName(), copy));
        return id;
    }

    /** Drops the whitespace-only line breaks and indents between elements. */
    private static void trimIndent(Node node) {
        for (Node c = node.getFirstChild(); c != null;) {
            Node next = c.getNextSibling();
            if (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().trim().isEmpty() && c.getNodeValue().contains("\n"))
                node.removeChild(c);
            else if (c.getNodeType() == Node.ELEMENT_NODE)
                trimIndent(c);
            c = next;
        }
    }

    private static Integer parseId(String text) throws DbError {
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            throw new DbError(8300, "Invalid ino:id " + text);
        }
    }

    private static boolean isIn(Node node, Element root) {
        for (Node n = node; n != null; n = n.getParentNode())
            if (n == root)
                return true;
        return false;
    }

    /** A copy of root, in a new document. */
    private static Element copy(Element root) {
        return ((Document) root.getOwnerDocument().cloneNode(true)).getDocumentElement();
    }

    /** The node of copy at the place where node stands in root. */
    private static Node find(Element copy, Element root, Node node) {
        List<Integer> path = new ArrayList<>();
        for (Node n = node; n != root; n = n.getParentNode()) {
            int i = 0;
            for (Node s = n.getPreviousSibling(); s != null; s = s.getPreviousSibling())
                i++;
            path.add(0, i);
        }
        Node n = copy;
        for (int i : path)
            n = n.getChildNodes().item(i);
        return n;
    }

    private static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Parses without namespace processing; a syntax error is error 8552. */
    static Document parse(byte[] data) throws DbError {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new DefaultHandler() {
                public void fatalError(SAXParseException e) throws SAXParseException {
                    throw e;
                }
            });
            return b.parse(new java.io.ByteArrayInputStream(data));
        } catch (SAXParseException e) {
            throw new DbError(8552, "XML not well-formed, line " + e.getLineNumber() + " column " + e.getColumnNumber()
                    + ": " + e.getMessage());
        } catch (Exception e) {
            throw new DbError(8552, "XML not readable: " + e.getMessage());
        }
    }

    static String xml(Node node) {
        StringWriter w = new StringWriter();
        try {
            new DOM().writeNode(node, w);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return w.toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String message(String line) {
        return "<ino:message ino:returnvalue=\"0\"><ino:messageline>" + esc(line) + "</ino:messageline></ino:message>";
    }

    static String error(int code, String text) {
        return "<ino:message ino:returnvalue=\"" + code + "\"><ino:messagetext ino:code=\"XDB" + code + "\">" + esc(text)
                + "</ino:messagetext><ino:messageline>Request failed with " + code + "</ino:messageline></ino:message>";
    }
}
