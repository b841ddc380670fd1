/*
 * HTTP client for a Tamino XML server that turns queries, document loads, node-level updates,
 * schema definitions and session control into GET, POST, PUT, DELETE and HEAD requests against a
 * base URL. Most operations build a form-encoded command such as _XQL, _PROCESS, _DELETE or
 * _CONNECT and send it through getHURL, then getResultByPost or getResult. They hand the
 * connection to getTaminoResult, which parses text/xml replies into a TaminoResult.
 * getTaminoResult also stores the server version and any session id and key from each response in
 * shared fields. Later requests append that transactionID to their parameters and, when they write
 * a body, also send it as headers. The version learned in setUrl decides whether values are
 * encoded as %uXXXX or as character references, and startSession must succeed before commit or
 * rollback.
 */
package com.zallador.tamino.api.dom;

import com.docuverse.dom.DOM;
import com.zallador.tamino.tool.TlSAX;
import com.zallador.tamino.tool.TlVars;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;


/**
 * Holds one server URL, one optional session and the encoding settings; instances are meant to be
 * reused across calls because session and version state live in its fields.
 */
public class TaminoClient implements Serializable {

	
	/**
	 * Shared isolation-level values; setIsolationLevel turns their string form into an
	 * "&_isolation=" parameter.
	 */
	public static final IsolationLevel Unprotected = new IsolationLevel("unprotected");
	public static final IsolationLevel Shared = new IsolationLevel("shared");
	public static final IsolationLevel Protected = new IsolationLevel("protected");

	/**
	 * Shared lockwait values, sent as "&_lockwait=yes" or "&_lockwait=no" when set before
	 * startSession.
	 */
	public static final LockwaitMode LockwaitYes = new LockwaitMode("yes");
	public static final LockwaitMode LockwaitNo = new LockwaitMode("no");

	private LockwaitMode currentLockwait = null;
	private IsolationLevel currentIsolationLevel = null;


	/**
	 * Header names used both to send session credentials and to read them back from responses in
	 * getTaminoResult.
	 */
	final String x_ino_sessionid = "X-INO-sessionid";
	final String x_ino_sessionkey = "X-INO-sessionkey";
	private final String ino_sessionkey = "ino:sessionkey";
	private final String ino_sessionid = "ino:sessionid";
	private final String ino_version = "X-INO-Version";

	/**
	 * Maps lowercase charset names to Java encoding names, filled once in the static block below.
	 */
	private static final Hashtable encMapping;

	/**
	 * One-shot collection set by query(String, String); getResultByPost appends it to the URL once
	 * and then clears it.
	 */
	private String collection = null;

	protected String baseUrl;

	/**
	 * Last POST body, kept so refreshResult can resend it unchanged.
	 */
	protected String lastquery = null;

	/**
	 * Row count placed second in the _XQL(start,count) range of a query.
	 */
	protected int pageSize = 5;

	String SAXimpl = null;

	String stylesheet = null;

	DOM dom = null;

	boolean trace = false;

	String ino = "ino:";

	String HTTPuser = null;

	/**
	 * Filled from the package manifest in the constructor; stay empty when no Package object is
	 * found.
	 */
	private String apiVersion = "";
	private String patchLevel = "";

	public String userAgent = "Tamino Client/Java/Version";

	public String acceptLanguage = "en";

	public String acceptCharset = "utf-8";

	public String useCharset = "utf-8";

	private final static String ENCODING = "utf-8";

	protected String encoding = ENCODING;

	private String encString = "";

	private String xmlHeader = "";

	/**
	 * True only between a successful startSession and endSession; guards setUrl and adds session
	 * headers in getHURL.
	 */
	boolean sessionStarted = false;

	private boolean isBody = false;

	/**
	 * Parameter fragment "&_sessionid=...&_sessionkey=..." appended to command strings; empty when
	 * no session id has been received.
	 */
	protected String transactionID = "";
	protected String sessionId = "";
	protected String sessionKey = "";
	

	/**
	 * Version string from the last response header; null until a response carries it, which keeps
	 * getVersion probing the server.
	 */
	private String inoVersion = null;
	private boolean isVersion2 = false;
	private boolean canUseJScriptEncoding = false;

	/**
	 * Optional translation from an internal version string to an official one, applied in
	 * getTaminoResult when present.
	 */
	private TaminoVersionMapping versionMapping = null;

	/**
	 * Selectors for the static encode method; any other value makes it throw
	 * IllegalStateException.
	 */
	private static final int ENTITY_REFERENCE_ENCODING = 1;
	private static final int JSCRIPT_ENCODING = 2;

	/**
	 * Each holds a complete "&name=value" fragment or "", so startSession can concatenate them
	 * directly.
	 */
	private String userID = "";
	private String password = "";
	private String isolationLevel = "";
	private String lockwait = "";

	static {
		// Keys are lowercase except "iso-2022-KR", and both ISO-2022-JP variants map to the same
		// Java name.
		encMapping = new Hashtable();

		encMapping.put("us-ascii", "ASCII");
		encMapping.put("iso-8859-1", "ISO8859_1");
		encMapping.put("iso-8859-2", "ISO8859_2");
		encMapping.put("iso-8859-3", "ISO8859_3");
		encMapping.put("iso-8859-4", "ISO8859_4");
		encMapping.put("iso-8859-5", "ISO8859_5");
		encMapping.put("iso-8859-6", "ISO8859_6");
		encMapping.put("iso-8859-7", "ISO8859_7");
		encMapping.put("iso-8859-8", "ISO8859_8");
		encMapping.put("iso-8859-9", "ISO8859_9");

		encMapping.put("iso-2022-jp", "ISO2022JP");
		encMapping.put("iso-2022-jp-2", "ISO2022JP");
		encMapping.put("iso-2022-KR", "ISO2022KR");

		encMapping.put("unicode-1-1", "UnicodeBig");
		encMapping.put("unicode-1-1-utf-7", "UTF8");
		encMapping.put("unicode-1-1-utf-8", "UTF8");
		encMapping.put("utf-8", "UTF8");
	}

	/**
	 * Prints the API version built from the package manifest; the constructor also contacts
	 * localhost, but a failed version probe is ignored there.
	 */
	public static final void main(String[] args) throws TaminoError {

		TaminoClient dom = new TaminoClient("http://localhost");

		System.out.println(dom.getApiVersion());

	}

	public String getApiVersion() {
		// Joins the manifest versions, e.g. specification "3.1" and implementation "2" give
		// "3.1.2"; with no package data the result is ".".
		return (apiVersion + "." + patchLevel);
	}

	public TaminoClient(String baseUrl) throws TaminoError {

		// Manifest versions are appended directly to userAgent, so "Tamino Client/Java/Version"
		// becomes "Tamino Client/Java/Version3.1.2" for the values above.
		Package tamPackage = Package.getPackage("com.zallador.tamino.api.dom");
		if (tamPackage != null) {
			apiVersion = tamPackage.getSpecificationVersion();
			patchLevel = tamPackage.getImplementationVersion();
			userAgent = userAgent + apiVersion + "." + patchLevel;
		}

		// The DOM must exist before setSAXimplementer, which only forwards the driver name when
		// dom is non-null.
		dom = new DOM();
		setSAXimplementer("com.jclark.xml.sax.Driver");

		setUrl(baseUrl);
		setXmlHeader();
	}


	public void setUrl(String newurl) throws TaminoError {

		// Changing servers mid-session would send the session credentials to the wrong host, so
		// this is refused.
		if (sessionStarted) {
			throw new TaminoError(TaminoError.URL_CHG_TRANSACTION, "URL changed during Transaction.");
		}

		if (newurl.regionMatches(0, "http://", 0, 7) || newurl.regionMatches(0, "https://", 0, 8)) {
			baseUrl = newurl;
		} else {
			baseUrl = "http://" + newurl;
		}
		// Version state belongs to the old server and must be cleared before probing the new one.
		inoVersion = null;
		isVersion2 = false;
		canUseJScriptEncoding = false;
		// Constructing a URL only validates syntax; the version probe then contacts the server.
		try {
			new URL(baseUrl);
			try {
				// A server that cannot be reached does not fail setUrl; the version flags stay
				// false and encode falls back to character references.
				getVersion();
			} catch (TaminoError te) {
				return;
			}
		} catch (final MalformedURLException e) {
			throw new TaminoError(TaminoError.URL_INVALID, "URL did not exist " + newurl, e);
		}
	}

	public final void setPageSize(int size) {
		pageSize = size;
	}

	public final int getPageSize() {
		return pageSize;
	}

	public final void setSAXimplementer(String c) {
		SAXimpl = c;
		// Before the constructor creates dom the name is only stored; afterwards it is also set as
		// the "sax.driver" property.
		if (SAXimpl != null && dom != null) {
			dom.setProperty("sax.driver", SAXimpl);
		}
	}

	public final void setTrace(boolean set) {
		trace = set;
	}

	public final boolean getTrace() {
		return trace;
	}

	public final void setEncoding(String newencoding) {
		encoding = newencoding;
		setXmlHeader();
	}

	private void setXmlHeader() {

		// With a null encoding the header omits the encoding attribute.
		if (encoding != null) {
			xmlHeader = "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>";
		} else
			xmlHeader = "<?xml version=\"1.0\"?>";
	}

	public final String getVersion() throws TaminoError {
		if (inoVersion == null) {

			// Posting the bare "_" command makes getTaminoResult record the X-INO-Version header
			// as a side effect.
			TaminoResult result = getResultByPost("_");
			// A return value of 8202 is raised as a transport error, so setUrl swallows it.
			if (result.getReturnValue().equals("8202"))
				throw new TaminoError(TaminoError.TRANSPORT_ERROR, result.getMsgText());
			if (inoVersion != null) {
				isVersion2 = (inoVersion.charAt(0) >= '2');
				canUseJScriptEncoding = isJScriptEncodingSupported();
				return inoVersion;
			} else {
				// A server that sends no version header is treated as "1.2.x.x" with entity
				// encoding.
				isVersion2 = false;
				canUseJScriptEncoding = false;
				return "1.2.x.x";
			}
		} else {
			// A cached version is reused without a request, but the flags are recomputed each
			// time.
			isVersion2 = (inoVersion.charAt(0) >= '2');
			canUseJScriptEncoding = isJScriptEncodingSupported();
			return inoVersion;
		}

	}

	private boolean isJScriptEncodingSupported() throws TaminoError {
		// getVersion calls back into this method only after inoVersion is set, so the two cannot
		// recurse endlessly.
		if (inoVersion == null)
			getVersion();

		if (!isVersion2) {
			return false;
		}
		String version = inoVersion;

		int[] values = new int[4];
		int[] compare = new int[4];
		int i = 0;

		// lowest server version that understands the %uXXXX encoding
		compare[0] = 2;
		compare[1] = 2;
		compare[2] = 1;
		compare[3] = 9;

		// Up to four dot-separated numbers are read; a non-numeric part becomes -1 and missing
		// parts stay 0.
		StringTokenizer st = new StringTokenizer(version, ".");
		while (st.hasMoreElements()) {
			try {
				values[i] = (Integer.parseInt(st.nextToken()));
				i++;
			} catch (NumberFormatException e) {
				values[i] = -1;
				i++;
			}
		}
		for (i = 0; i < values.length; i++) {
			if (values[i] < 0)
				return false;
			else if (values[i] > compare[i])
				return true;
			else if (values[i] == compare[i] && i < values.length - 1)
				continue;
			else if (values[i] < compare[i])
				return false;
		}
		return true;

	}

	private final boolean isVersion2() throws TaminoError {
		// Refreshes the flag from the server version before it is read.
		getVersion();
		return isVersion2;
	}

	public final String getEncoding() {
		return encoding;
	}


	public final String getSessionID() {
		return sessionId;
	}

	public final void setSessionID(String sessionID) {
		this.sessionId = sessionID;
	}

	public final void setLanguage(String language) {
		acceptLanguage = language;
	}

	public final void setAcceptCharset(String charset) {
		acceptCharset = charset;
	}

	public final void setCharset(String charset) {
		useCharset = charset;
	}

	public final void setUserAgent(String agent) {
		userAgent = agent;
	}

	public final void setHTTPuser(String user, String passwd) {
		// The header value is "Basic " followed by the Base64 of "user:passwd".
		HTTPuser = "Basic " + new String(getpass(user + ':' + passwd));

	}

	// Base64 encoding of the basic authentication credentials
	private static final byte[] getpass(String s) {

		// Hand-written Base64: each 3 input bytes give 4 output characters.
		int len = s.length();
		// Output length rounds up to whole groups, e.g. 7 characters give (7+2)/3*4 = 12 bytes.
		byte output[] = new byte[(len + 2) / 3 * 4];
		int outCount = 0;
		// Two NUL bytes are appended so the last group can always read inCount+1 and inCount+2.
		byte[] src = (s + "\0\0").getBytes();
		// For "ab" the first group yields indices 24, 22, 8, 0, giving "YWIA" before padding.
		for (int inCount = 0; inCount < len; inCount += 3) {
			output[outCount++] = base64((src[inCount] & 0xFC) >> 2);
			output[outCount++] = base64(((src[inCount] & 0x3) << 4) | ((src[inCount + 1] & 0xF0) >> 4));
			output[outCount++] = base64(((src[inCount + 1] & 0xF) << 2) | ((src[inCount + 2] & 0xC0) >> 6));
			output[outCount++] = base64(src[inCount + 2] & 0x3F);
		}
		// Case 1 falls through into case 2: a remainder of 1 replaces the last two characters with
		// '=', a remainder of 2 only the last, so "ab" ends as "YWI=".
		switch (len % 3) {

			case 1:
				output[--outCount] = '=';

			case 2:
				output[--outCount] = '=';

		}
		return output;
	}

	private static final byte base64(int i) {

		// Maps 0-25 to 'A'-'Z', 26-51 to 'a'-'z', 52-61 to '0'-'9', 62 to '+' and 63 to '/';
		// anything else throws.
		if (i < 26)
			return (byte) (i + 65);
		if (i < 52)
			return (byte) ((i - 26) + 97);
		if (i < 62)
			return (byte) ((i - 52) + 48);
		if (i == 62)
			return 43;
		if (i == 63) {
			return 47;
		} else {
			throw new RuntimeException("Bad integer to base64: " + i);
		}
	}

	public final void setIsolationLevel(IsolationLevel isolation_level) {

		currentIsolationLevel = isolation_level;
		// Stores the parameter fragment used by the next startSession; null yields "" and no
		// isolation parameter.
		isolationLevel = nonNull("&_isolation=", isolation_level);
	}

	public final IsolationLevel isIsolationLevel() {
		return currentIsolationLevel;
	}

	public final void setLockwaitMode(LockwaitMode mode) {

		currentLockwait = mode;
		// Same pattern as the isolation level; the fragment is only sent by startSession.
		lockwait = nonNull("&_lockwait=", mode);
	}

	public final LockwaitMode isLockwaitMode() {
		return currentLockwait;
	}

	public final void setUserID(String userid, String passwd) {

		// Values are entity-encoded and form-encoded, so "jo doe" becomes "&userID=jo+doe".
		userID = nonNull("&userID=", userid);
		password = nonNull("&password=", passwd);
	}

	static final String nonNull(String front, Object s) {

		// Null and empty values both give "", so callers can append the result unconditionally.
		if (s == null)
			return "";
		if (s.toString().length() == 0)
			return "";
		// Always entity encoding, independent of server version, e.g. nonNull("&_sessionid=",
		// "42") gives "&_sessionid=42".
		String out = encode(TaminoClient.ENTITY_REFERENCE_ENCODING, s.toString());
		return (front + out);

	}


	public final synchronized void startSession(IsolationLevel isolation_level) throws TaminoError {
		setIsolationLevel(isolation_level);
		startSession();
	}

	public final synchronized void startSession(IsolationLevel isolation_level, LockwaitMode lockwaitMode)
			throws TaminoError {
		setIsolationLevel(isolation_level);
		setLockwaitMode(lockwaitMode);
		startSession();
	}

	public final synchronized void startSession(LockwaitMode lockwaitMode) throws TaminoError {
		setLockwaitMode(lockwaitMode);
		startSession();
	}

	public final synchronized void startSession() throws TaminoError {

		if (sessionStarted)
			throw new TaminoError(TaminoError.SESSION_OPEN_ERROR, "session already started");

		// The _CONNECT command carries lockwait, isolation and credentials; getTaminoResult fills
		// transactionID from the reply.
		TaminoResult result = getResultByPost(
				"_CONNECT=*" + lockwait + isolationLevel + userID + password);
		if (result.returnValue.equals("0") == false)
			throw new TaminoError(TaminoError.SESSION_FAILURE_ERROR, result.msgText);
		// A non-zero return is rejected above; a reply without session id also leaves
		// transactionID empty and is rejected here.
		if (transactionID.length() <= 1)
			throw new TaminoError(TaminoError.SESSION_FAILURE_ERROR, "session ID and session Key failed.");
		sessionStarted = true;
	}

	public final synchronized void endSession() throws TaminoError {

		if (!sessionStarted)
			throw new TaminoError(TaminoError.SESSION_NOT_OPEN_ERROR, "no session exists");
		// The flag is cleared before the request, so a failed disconnect still leaves the client
		// outside a session.
		sessionStarted = false;
		TaminoResult result = getResultByPost("_DISCONNECT=*" + transactionID);
		if (result.returnValue.equals("0") == false)
			throw new TaminoError(TaminoError.SESSION_FAILURE_ERROR, result.msgText);

		// Cleared only after a successful disconnect; on failure the old values remain.
		sessionKey = "";
		sessionId = "";
		transactionID = "";
	}

	public final boolean isSessionStarted() {
		return sessionStarted;
	}

	public final void commit(boolean keepCursors) throws TaminoError {

		if (!sessionStarted)
			throw new TaminoError(TaminoError.SESSION_NOT_OPEN_ERROR, "no session exists");
		// keepCursors is written as "true" or "false", followed by the session fragment.
		TaminoResult result = getResultByPost("_COMMIT=*&keepCursors=" + keepCursors + transactionID);
		if (result.returnValue.equals("0") == false)
			throw new TaminoError(TaminoError.SESSION_FAILURE_ERROR, result.msgText);
	}

	public final void rollback(boolean keepCursors) throws TaminoError {

		if (!sessionStarted)
			throw new TaminoError(TaminoError.SESSION_NOT_OPEN_ERROR, "no session exists");
		TaminoResult result = getResultByPost("_ROLLBACK=*&keepCursors=" + keepCursors + transactionID);
		if (result.returnValue.equals("0") == false)
			throw new TaminoError(TaminoError.SESSION_FAILURE_ERROR, result.msgText);
	}


	public final TaminoResultInfo deleteDocument(String url) throws TaminoError {
		// The reply is not parsed; only headers and response code fill the result.
		return getTaminoResult(getHURL(baseUrl + url, "DELETE", false), false);
	}

	public final TaminoResultInfo putDocument(String inoUrl, Element element) throws TaminoError {

		TaminoResultInfo res;
		HttpURLConnection con;
		try {
			con = getHURL(baseUrl + inoUrl, "PUT", true);

			// The element goes as a raw XML body with text/xml content type, not as a form field.
			setContentXML(con);
			FilterOutputStream fos = new BufferedOutputStream(con.getOutputStream());

			// Body is flushed inside putXML; reading the response then completes the request.
			putXML(fos, element, false);

			res = getTaminoResult(con, false);

		} catch (IOException e) {
			throw new TaminoError(TaminoError.TRANSPORT_ERROR,
					"Http Error getInputStream (" + e.getMessage() + ")", e);
		}
		return res;

	}

	public final TaminoResult getDocument(String url) throws TaminoError {
		return getResult(url);
	}

	public final TaminoResultInfo head(String url) throws IOException, TaminoError {
		return getTaminoResult(getHURL(baseUrl + url, "HEAD", false), false);
	}

	public final TaminoResult getByID(int seqnr, String collectionName, String id) throws TaminoError {

		// transactionID starts with '&', so its first '&' becomes '?' to begin the query string,
		// e.g. "/c/7/@3?_sessionid=42&_sessionkey=9".
		return getResult("/" + collectionName + "/" + id + "/@" + seqnr + transactionID.replaceFirst("&", "?"));
	}

	public final TaminoResult query(String queryString) throws TaminoError {
		return query(queryString, 1);
	}

	public final TaminoResult query(String queryString, int pagesize) throws TaminoError {

		// pagesize is the first number of the _XQL range and must be at least 1.
		if (pagesize <= 0)
			throw new TaminoError(TaminoError.INVALID_PARAMETER,
					"Offset must be greater then 0 (" + pagesize + ")");

		StringBuffer querySB = new StringBuffer();
		querySB.append("_XQL");
		// With the default pageSize of 5, query("/a", 3) builds "_XQL(3,5)=%2Fa".
		if (pageSize >= 1) {
			querySB.append("(" + pagesize + ",");
			querySB.append(pageSize);
			querySB.append(")");
		}
		querySB.append("=");
		querySB.append(encode(queryString));

		return getResultByPost(querySB.toString() + transactionID);
	}

	public final TaminoResult query(String queryString, String collectionName) throws TaminoError {

		StringBuffer querySB = new StringBuffer();
		// The collection is consumed by the next getResultByPost, so it only affects this request.
		if (collectionName != null)
			collection = collectionName;
		querySB.append("_XQL");
		// A pageSize of -1 drops the range and sends plain "_XQL=".
		if (pageSize != -1) {
			querySB.append("(1,");
			querySB.append(pageSize);
			querySB.append(")");
		}
		querySB.append("=");
		querySB.append(encode(queryString));
		return getResultByPost(querySB.toString() + transactionID);
	}

	protected final TaminoResult getResultByPost(String queryString) throws TaminoError {

		HttpURLConnection con;
		String url = null;

		TaminoResult queryResult;
		BufferedOutputStream bos;

		try {

			// Accepts command strings written as URL queries by dropping a leading '?'.
			if (queryString.startsWith("?"))
				queryString = queryString.substring(1);
			// Saved before sending, so refreshResult repeats even a request that failed.
			lastquery = queryString;

			// collection is reset here, so a later request goes to baseUrl again.
			if (collection != null) {
				url = baseUrl + "/" + collection;
				collection = null;
			} else
				url = baseUrl;

			// password already holds "&password=value", so replacing that text masks the whole
			// parameter.
			if (trace) {
				// keep the password out of the trace output
				String shownQuery = password.length() > 0 ? queryString.replace(password, "&password=****")
						: queryString;
				System.out.println("getResultByPost");
				System.out.println("baseUrl       : " + url);
				System.out.println("query         : " + shownQuery);
			}

			// POST with output enabled; session headers are added by getHURL when a session is
			// open.
			con = getHURL(url, "POST", true);
			bos = new BufferedOutputStream(con.getOutputStream());
			// The body is already form-encoded ASCII, so writing it as UTF-8 keeps it unchanged.
			bos.write(queryString.getBytes(ENCODING));
			bos.flush();
			queryResult = getTaminoResult(con);

		} catch (IOException e) {
			throw new TaminoError(TaminoError.TRANSPORT_ERROR,
					"Error open HttpUrlConnection (" + e.getMessage() + ")", e);
		}
		return queryResult;
	}

	public final TaminoResult delete(Element element) throws TaminoError {
		return delete(element, null, null);
	}

	public final TaminoResult delete(Element element, String urlCollection, String urlPath) throws TaminoError {

		String node = element.getNodeName();
		String IDnodeType = element.getAttribute(ino + "id");
		// Builds an XPath filter on the element name, e.g. "Book[@ino:id=7]" for a Book with
		// ino:id 7.
		node = node + "[@" + ino + "id=" + IDnodeType + "]";
		if (trace)
			System.out.println("delete ID: " + node);
		return getResult(urlColl("", urlCollection, urlPath) + "?_DELETE=" + encode(node) + transactionID);

	}

	public final TaminoResult delete(String id) throws TaminoError {
		return delete(id, null, null);
	}

	public final TaminoResult delete(String id, String urlCollection, String urlPath) throws TaminoError {

		// urlPath serves both as the URL path and as the node test, and "*" matches any element
		// when it is null.
		String node = (urlPath == null ? "*" : urlPath) + "[@ino:id=" + id + "]";
		return getResult(urlColl("", urlCollection, urlPath) + "?_DELETE=" + encode(node) + transactionID);
	}

	public final TaminoResult refreshResult() throws TaminoError {

		// Resends the last POST body, which may still carry an old session fragment.
		if (lastquery != null)
			return getResultByPost(lastquery);
		else
			throw new TaminoError(TaminoError.URL_INVALID, " Refresh faild, no query submited before");
	}

	public final Vector deleteByQuery(String queryString) throws TaminoError {
		return deleteByQuery(queryString, null, null);
	}

	public final Vector deleteByQuery(String queryString, String collectionName, String xpath) throws TaminoError {

		Vector allMessage = new Vector();
		// Wraps the single GET result in a Vector.
		allMessage
				.add(getResult(urlColl("", collectionName, xpath) + "?_DELETE=" + encode(queryString) + transactionID));
		return allMessage;
	}

	public final TaminoResult process(Element element) throws IOException, TaminoError {
		return process(element, null, null);
	}

	public final TaminoResult process(Element element, String collectionName, String xpath)
			throws IOException, TaminoError {

		// The target is baseUrl, optionally extended by collection and path via urlColl.
		HttpURLConnection con = getHURL(urlColl(baseUrl, collectionName, xpath), "POST", true);

		setContentForm(con);

		FilterOutputStream fos = new BufferedOutputStream(con.getOutputStream());
		// putXML encodes the XML and appends transactionID, completing the form field
		// "_PROCESS=...".
		fos.write(("_PROCESS=").getBytes(ENCODING));
		putXML(fos, element, true);

		return getTaminoResult(con);

	}


	private final String ping() throws TaminoError {

		return diagnose("ping");
	}

	private final String echo() throws TaminoError {
		return diagnose("echo");
	}

	private final TaminoResult diagnoseV2(String diagParameter) throws TaminoError {
		// Version 2 servers answer diagnostics as XML, so the normal parsed path is used.
		HttpURLConnection con = getHURL(baseUrl + "?_diagnose=" + diagParameter, "GET", false);
		return getTaminoResult(con);
	}

	private final String diagnose(String diagParameter) throws TaminoError {

		// Reads the raw body in 4 KB chunks for servers that do not return XML.
		int RBUFSZ = 4096;

		InputStream instr;
		byte buffer[] = new byte[RBUFSZ];
		int nbytes;
		StringBuffer out = new StringBuffer();
		try {
			HttpURLConnection con = getHURL(baseUrl + "?_diagnose=" + diagParameter, "GET", false);
			instr = con.getInputStream();
			nbytes = instr.read(buffer);
			// A read returning 0 or -1 ends the loop.
			while (nbytes > 0) {
				// Each chunk is decoded alone with the platform charset.
				String ueberVal = new String(buffer, 0, nbytes);
				if (trace)
					System.out.println(ueberVal);
				out.append(ueberVal);
				nbytes = instr.read(buffer);
			}
			if (trace)
				System.out.println("Diagnose Result : " + out.toString());

		} catch (IOException e) {
			throw new TaminoError(TaminoError.TRANSPORT_ERROR,
					"Http Error getInputStream (" + e.getMessage() + ")", e);
		}

		return out.toString();
	}

	protected final HttpURLConnection getHURL(String inoURL, String method, boolean write) throws TaminoError {

		HttpURLConnection con = null;
		try {
			URL url = null;
			if (trace)
				System.out.println(method + " = " + inoURL + "\n");
			url = new URL(inoURL);
			if (trace)
				System.out.println("Open Connection \n");
			con = null;
			con = (HttpURLConnection) url.openConnection();

			if (trace)
				System.out.println("Open finish \n");
			// Session headers are only sent on requests that write a body.
			if (write) {
				con.setDoOutput(true);
				if (sessionStarted) {
					con.setRequestProperty(x_ino_sessionid, sessionId);
					con.setRequestProperty(x_ino_sessionkey, sessionKey);
				}
			}

			con.setAllowUserInteraction(true);

			if (HTTPuser != null)
				con.setRequestProperty("Authorization", HTTPuser);
			con.setRequestProperty("User-Agent", userAgent);
			con.setRequestProperty("Accept-Language", acceptLanguage);
			con.setRequestProperty("Accept-Charset", acceptCharset);
			con.setRequestProperty("Cache-Control", "no-cache");
			// The method is set last; an unsupported method name raises ProtocolException,
			// reported as a transport error.
			con.setRequestMethod(method);

		} catch (ProtocolException e) {
			throw new TaminoError(TaminoError.TRANSPORT_ERROR, "Error SetRequestMethod " + method, e);
		} catch (MalformedURLException e) {
			throw new TaminoError(TaminoError.URL_INVALID, "URL did not exist " + inoURL, e);
		} catch (IOException e) {
			throw new TaminoError(TaminoError.TRANSPORT_ERROR,
					"Error open HttpUrlConnection (" + e.getMessage() + ")", e);
		}
		return con;
	}


	protected final synchronized TaminoResult getTaminoResult(HttpURLConnection con) throws TaminoError {
		return getTaminoResult(con, true);
	}

	String toHex(byte[] b, int read) {
		// Used only for trace output of the raw response.
		StringBuffer sb = new StringBuffer(read);

		for (int i = 0; i < read; i++) {
			// Signed bytes below 0x20, including all bytes from 0x80 upwards, are shown as hex,
			// e.g. a newline as "\xa".
			if (b[i] < 0x20)
				sb.append("\\x" + Integer.toHexString(0xff & b[i]));
			else
				sb.append((char) b[i]);
		}
		return sb.toString();
	}

	/**
	 * Central response handler: every request ends here and refreshes the shared version and
	 * session fields.
	 */
	protected final TaminoResult getTaminoResult(HttpURLConnection con, boolean parse) throws TaminoError {
		if (trace)
			System.out.println("getTaminoResult: " + con.toString());

		try {
			Document doc = null;
			String values;
			int keyValue;
			TaminoResult TaminoResult_help;

			// Overwritten on every response, so a reply without the header sets inoVersion back to
			// null.
			inoVersion = con.getHeaderField(ino_version);

			if (versionMapping != null) {
				inoVersion = versionMapping.map(inoVersion);
			}

			keyValue = con.getResponseCode();

			// Non-200 responses only throw when parsing was requested; unparsed callers get the
			// result with its response code.
			if (keyValue != HttpURLConnection.HTTP_OK && parse)
				throw new TaminoError(TaminoError.TRANSPORT_ERROR,
						"HTTP error " + keyValue + " " + con.getResponseMessage());

			// Only text/xml bodies are parsed; other content types give an unparsed result.
			if (parse) {
				String contentType = con.getContentType();
				if (contentType == null || !contentType.startsWith("text/xml"))
					parse = false;
			}

			if (trace && parse) {
				BufferedInputStream bis = new BufferedInputStream(con.getInputStream(), 4096);
				// Marking first lets the first 4096 bytes be printed and then rewound for the
				// parser.
				bis.mark(4096);
				byte[] bb = new byte[4096];
				int read = bis.read(bb);
				System.out.println(new String(bb, 0, read) + "\n" + toHex(bb, read) + "\n");
				bis.reset();
				doc = dom.readDocument(bis);

				TaminoResult_help = new TaminoResult(this, doc);
			} else if (parse) {

				doc = dom.readDocument(con.getInputStream());
				TaminoResult_help = new TaminoResult(this, doc);
			} else {
				// Without parsing the result carries only the header values set below.
				TaminoResult_help = new TaminoResult(this);
			}
			// Stops at the first missing header and only runs when tracing.
			for (int i = 0; con.getHeaderField(i) != null && trace; i++) {
				System.out.println(con.getHeaderFieldKey(i) + " = " + con.getHeaderField(i));
			}

			// Headers are copied for every result, parsed or not.
			TaminoResult_help.setLocation(con.getHeaderField("Location"));
			TaminoResult_help.lastModified = new Date(con.getLastModified());
			TaminoResult_help.contentType = con.getContentType();
			TaminoResult_help.server = con.getHeaderField("Server");
			TaminoResult_help.responseCode = con.getResponseCode();
			TaminoResult_help.inoId = con.getHeaderField("X-INO-id");
			if (trace)
				System.out.println("X-INO-Version = " + inoVersion);

			// session id and key come either from the response headers or from the response document
			values = nonNull("&_sessionid=", con.getHeaderField(x_ino_sessionid));
			// A header session id of "0" is ignored, and the reply document is then read instead
			// when parsed.
			if ((values.length() > 1) && (!con.getHeaderField(x_ino_sessionid).equals("0"))) {
				transactionID = values;
				sessionId = con.getHeaderField(x_ino_sessionid);
				sessionKey = con.getHeaderField(x_ino_sessionkey);
				transactionID = transactionID + nonNull("&_sessionkey=", con.getHeaderField(x_ino_sessionkey));
			} else if (parse) {
				// The root element's ino:sessionid and ino:sessionkey attributes serve as a
				// fallback source.
				values = nonNull("&_sessionid=", TaminoResult_help.getRoot().getAttribute(ino_sessionid));
				if (values.length() > 1) {
					transactionID = values;
					sessionId = TaminoResult_help.getRoot().getAttribute(ino_sessionid);
					sessionKey = TaminoResult_help.getRoot().getAttribute(ino_sessionkey);

					transactionID = transactionID
							+ nonNull("&_sessionkey=", TaminoResult_help.getRoot().getAttribute(ino_sessionkey));
				}
			}
			if (trace)
				System.out.println("Transaction : " + transactionID);
			// A result with return value 8202 closes the connection before returning.
			if (TaminoResult_help.getReturnValue().equals("8202")) {
				con.disconnect();
			}

			return TaminoResult_help;
		} catch (IOException e) {
			throw new TaminoError(TaminoError.TRANSPORT_ERROR,
					"Error get HTTP Inputstream (" + e.getMessage() + ")", e);
		}
	}


	public TaminoResult Ping() throws TaminoError {

		// Also triggers the version probe if it has not run yet.
		if (isVersion2())
			return diagnoseV2("ping");

		String ping = diagnose("ping");
		// regionMatches is false for replies shorter than 168 characters, which are then wrapped.
		if (ping.regionMatches(162, "INOXHE", 0, 6)) {
			return new TaminoResult(this, dom.readDocument(new StringReader(ping)));
		} else {

			// Non-XML ping text is wrapped in a generated ino:response with a timestamp and the
			// text in CDATA.
			StringBuffer strbuf = new StringBuffer();

			strbuf.append(xmlHeader + "\n");
			strbuf.append(
					"<ino:response xmlns:ino=\"http://namespaces.zallador.com/tamino/response\" >" + "\n");
			strbuf.append("<ino:messagetext>" + "Generated by DOM API : " + (new Date()) + "</ino:messagetext>"
					+ "\n");
			strbuf.append("<ino:messagetext><![CDATA[" + "Ping Result          : " + ping + "]]></ino:messagetext>" + "\n");
			strbuf.append("</ino:response>" + "\n");

			return new TaminoResult(this, dom.readDocument(new StringReader(strbuf.toString())));
		}
	}

	public TaminoResult Echo() throws TaminoError {

		if (isVersion2())
			return diagnoseV2("echo");

		StringBuffer strbuf = new StringBuffer();
		String echo = diagnose("echo");
		if (echo.regionMatches(162, "INOXHE", 0, 6)) {
			return new TaminoResult(this, dom.readDocument(new StringReader(echo)));
		} else {

			// Each echoed line becomes its own messagetext element.
			StringTokenizer stT = new StringTokenizer(echo, "\n");


			strbuf.append(xmlHeader + "\n");
			strbuf.append(
					"<ino:response xmlns:ino=\"http://namespaces.zallador.com/tamino/response\" >" + "\n");
			strbuf.append("<ino:messagetext>" + "Generated by DOM API : " + (new Date()) + "</ino:messagetext>"
					+ "\n");

			while (stT.hasMoreTokens()) {
				strbuf.append("<ino:messagetext><![CDATA[" + stT.nextToken() + "]]></ino:messagetext>" + "\n");
			}
			strbuf.append("</ino:response>\n");

			return new TaminoResult(this, dom.readDocument(new StringReader(strbuf.toString())));
		}
	}

	private TaminoResult genInoMsg(String msg, int retVal) {

		// Builds an ino:response carrying the given return value and message; msg is inserted
		// without escaping.
		String inoMsg = xmlHeader
				+ "<ino:response xmlns:ino=\"http://namespaces.zallador.com/tamino/response\" xmlns:xql=\"http://metalab.unc.edu/xql/\">"
				+ "<ino:message ino:returnvalue=\"" + retVal + "\">" + "</ino:message>"
				+ "<ino:messagetext>" + "Generated by DOM API : " + (new Date()) + "</ino:messagetext>"
				+ "<ino:messagetext>" + msg + "</ino:messagetext>" + "</ino:response>";

		return new TaminoResult(this, dom.readDocument(new StringReader(inoMsg)));
	}


	private final void putXML(OutputStream outStream, Element ele, boolean query) throws IOException {

		if (trace)
			System.out.println("## putXML");
		// The element is first serialized to a string so it can be encoded or written as a whole.
		StringWriter out = new StringWriter();

		dom.writeNode(ele, out);

		if (trace)
			System.out.println("WriteNode:" + encode(out.toString()));
		BufferedWriter bos = new BufferedWriter(new OutputStreamWriter(outStream, ENCODING));
		// For form bodies every piece is URL-encoded and the already encoded transactionID is
		// appended raw; for PUT bodies the XML is written as is.
		if (query) {
			bos.write(encode("<?xml version=\"1.0\""));
			bos.write(encode(" encoding=\""));
			bos.write(encode(ENCODING));
			bos.write(encode("\""));
			bos.write(encode("?>"));
			bos.write(encode(out.toString()));
			bos.write(transactionID);
		} else {
			bos.write("<?xml version=\"1.0\"");
			bos.write(" encoding=\"");
			bos.write(ENCODING);
			bos.write("\"");
			bos.write("?>");
			bos.write(out.toString());
		}
		bos.flush();
	}

	public final TaminoResult insert(Element element) throws IOException, TaminoError {
		// Removing ino:id makes the server store the element as a new document.
		element.removeAttribute(ino + "id");
		return process(element);
	}

	public final TaminoResult insert(Element element, String collectionName, String xpath) throws IOException,
			TaminoError {

		element.removeAttribute(ino + "id");
		return process(element, collectionName, xpath);
	}

	private final TaminoResult remoteUpdate(String cmd, String colName, String xpath, Node set) throws TaminoError {

		BufferedOutputStream bufoStr;
		if (trace)
			System.out.println("command : " + cmd);

		// Only elements or null are accepted as the new node.
		if (set != null && set.getNodeType() != Node.ELEMENT_NODE)
			throw new TaminoError(TaminoError.NODE_TYPE_INVALID, " Nodetype invalid ");

		try {
			// Posts to baseUrl; colName is passed in the form body, not in the URL.
			HttpURLConnection con = getHURL(urlColl(baseUrl, null, null), "POST", true);

			setContentForm(con);
			// The command name is also sent as a header alongside the form body.
			con.setRequestProperty("X-INO-NodeLevelUpdate", cmd);


			bufoStr = new BufferedOutputStream(con.getOutputStream());

			String newCMD = "";
			String newCMD_trace = "";

			// The body has the shape "_APPENDCHILD=coll&_xpath=/a&_newNode=...", with the node
			// taken from its toString() output.
			if (set != null) {
				newCMD = cmd + "=" + (encode(colName)) + "&_xpath=" + encode(xpath) + "&_newNode="
						+ (encode(set.toString()));
				// The trace copy is unencoded and prefixes the node with the XML header.
				newCMD_trace = cmd + "=" + colName + "&_xpath=" + xpath + "&_newNode=" + (xmlHeader + set.toString());
			} else {
				newCMD = cmd + "=" + (encode(colName)) + "&_xpath=" + encode(xpath);
				newCMD_trace = cmd + "=" + colName + "&_xpath=" + xpath;
			}

			if (trace)
				System.out.println("send          : " + newCMD_trace);
			if (trace)
				System.out.println("send(encoded) : " + newCMD);

			bufoStr.write(newCMD.getBytes(ENCODING));
			bufoStr.flush();

			// The reply is not parsed.
			return getTaminoResult(con, false);

		} catch (IOException io) {
			throw new TaminoError(TaminoError.TRANSPORT_ERROR, "Http Error getInputStream", io);
		}
	}

	public final TaminoResult insertBefore(String colName, String xpath, Node element) throws TaminoError {

		return remoteUpdate("_INSERTBEFORE", colName, xpath, element);
	}

	public final TaminoResult appendChild(String colName, String xpath, Node element) throws TaminoError {
		return remoteUpdate("_APPENDCHILD", colName, xpath, element);
	}

	public final TaminoResult replaceChild(String colName, String xpath, Node element) throws TaminoError {

		return remoteUpdate("_REPLACECHILD", colName, xpath, element);
	}

	public final TaminoResult removeChild(String colName, String xpath) throws TaminoError {
		return remoteUpdate("_REMOVECHILD", colName, xpath, null);
	}


	public final TaminoResult xmlLoad(String vURI) throws TaminoError {

		// File checks run before the loader so each failure gets its own message.
		File myFile = new File(vURI);
		if (myFile.exists() == false)
			throw new TaminoError(TaminoError.INTERNAL_ERROR, "File not found : " + vURI);
		if (myFile.length() == 0)
			throw new TaminoError(TaminoError.INTERNAL_ERROR, "File contains no data : " + vURI);
		if (myFile.canRead() == false)
			throw new TaminoError(TaminoError.INTERNAL_ERROR, "File cannot be read : " + vURI);

		try {
			// Loading is delegated to TlSAX, configured with the base URL, the file name and the
			// trace flag.
			TlSAX parser = new TlSAX();
			TlVars vars = new TlVars();
			vars.url = baseUrl;
			vars.fileName = vURI;
			vars.virtualDoc = true;
			vars.doshow = trace;
			parser.init(vars);
			parser.start();

			// Success is reported as a generated response with return value 0.
			return genInoMsg("Load successful ", 0);
		} catch (SAXException se) {
			throw new TaminoError(TaminoError.PARSER_ERROR, "Parser could not parse : " + vURI, se);
		} catch (Exception fnf) {
			throw new TaminoError(TaminoError.INTERNAL_ERROR, "File not found : " + vURI, fnf);
		} catch (NoClassDefFoundError ne) {
			throw new TaminoError(TaminoError.INTERNAL_ERROR, "No Class definition found");
		}
	}

	public final TaminoResult update(Element userDoc) throws IOException, TaminoError {
		return update(userDoc, null, null);
	}

	public final TaminoResult update(Element userDoc, String id) throws IOException, TaminoError {
		return update(userDoc, id, null, null);
	}

	public final TaminoResult update(Element userDoc, String colName, String xpath) throws IOException, TaminoError {

		String rootAttribute = userDoc.getAttribute(ino + "id");
		// An element without ino:id raises an Error, not a TaminoError.
		if (rootAttribute.length() == 0)
			throw new Error("No ID given in element");
		return process(userDoc, colName, xpath);
	}


	public final TaminoResult update(Element userDoc, String id, String colName, String xpath)
			throws IOException, TaminoError {

		// Sets or overwrites ino:id so the server replaces that document.
		userDoc.setAttribute(ino + "id", id);
		return process(userDoc, colName, xpath);
	}


	public final TaminoResult define(Element defDoc) throws TaminoError {
		return define(defDoc, null, null);
	}

	public final TaminoResult define(Element defDocAsElement, String urlCollection, String urlPath)
			throws TaminoError {

		try {
			// A schema definition is sent like a process request, as form field "_DEFINE=".
			HttpURLConnection con = getHURL(urlColl(baseUrl, urlCollection, urlPath), "POST", true);

			setContentForm(con);
			FilterOutputStream fos = new BufferedOutputStream(con.getOutputStream());
			fos.write(("_DEFINE=").getBytes(ENCODING));
			putXML(fos, defDocAsElement, true);

			return getTaminoResult(con);
		} catch (IOException e) {
			throw new TaminoError(TaminoError.TRANSPORT_ERROR,
					"Error open HttpUrlConnection (" + e.getMessage() + ")", e);
		}

	}

	public final TaminoResult undefine(String collection) throws TaminoError {

		if (trace)
			System.out.println("base Url : " + baseUrl);
		StringBuffer sb = new StringBuffer(4096);
		// URL-encodes the collection with the platform default charset.
		sb.append("?_UNDEFINE=");
		sb.append(URLEncoder.encode(collection));

		return getResult(sb.toString());
	}

	public final TaminoResult undefine(String urlCollection, String urlPath) throws IOException, TaminoError {
		StringBuffer sb = new StringBuffer(4096);
		// Collection and path are concatenated as "coll/path" without encoding.
		sb.append("?_UNDEFINE=");
		sb.append(urlCollection);
		sb.append("/");
		sb.append(urlPath);
		return getResult(sb.toString());
	}

	protected static final String urlColl(String base, String urlCollection, String urlPath) {
		String url;
		if (urlCollection == null) {
			url = base;
		} else if (urlPath == null) {
			url = base + "/" + urlCollection;
		} else {
			url = base + "/" + urlCollection + "/" + urlPath;
		}
		return url;
	}

	protected final TaminoResult getResult(String url) throws TaminoError {
		if (trace) {
			System.out.println("baseUrl       : " + baseUrl);
			System.out.println("url           : " + url);
		}
		// url is relative and starts with '/' or '?', joined directly to baseUrl.
		return getTaminoResult(getHURL(baseUrl + url, "GET", false));


	}


	public final TaminoResultInfo put(String putXml) throws TaminoError {
		HttpURLConnection con;

		try {
			con = getHURL(baseUrl, "PUT", true);

			setContentXML(con);

			// Java's UTF-16 encoder writes a byte order mark before big-endian characters.
			byte[] b = putXml.getBytes("utf-16");

			// The length is the byte count, e.g. "<a/>" gives 10 bytes including the mark.
			con.setRequestProperty("content-length", Integer.toString(b.length));
			OutputStream os = con.getOutputStream();
			os.write(b);
			os.flush();
		} catch (UnsupportedEncodingException uee) {
			throw new TaminoError(TaminoError.INTERNAL_ERROR, "Unsupported Encoding Exception ", uee);
		} catch (IOException io) {
			throw new TaminoError(TaminoError.TRANSPORT_ERROR, "Http Error getInputStream", io);
		}

		return getTaminoResult(con, false);
	}

	protected final static String escape(String in) {
		return encode(ENTITY_REFERENCE_ENCODING, in);
	}

	/**
	 * Picks %uXXXX encoding when the probed server supports it, otherwise character references.
	 */
	private String encode(String in) {
		return encode(canUseJScriptEncoding ? JSCRIPT_ENCODING : ENTITY_REFERENCE_ENCODING, in);
	}

	/**
	 * Upper-case hex digits used by the JScript encoding.
	 */
	private static final char[] hextab = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
			'D', 'E', 'F' };

	/**
	 * Entity mode writes non-ASCII characters as decimal references and then form-encodes
	 * everything, so "é" becomes "&#233;" and then "%26%23233%3B". JScript mode keeps letters,
	 * digits and . - * _ and turns space into '+'. Other ASCII becomes %XX, so "/" gives "%2F",
	 * and any other char becomes %uXXXX, so "é" gives "%u00E9".
	 */
	private final static String encode(int encodingType, String in) {
		int i;
		if (encodingType == ENTITY_REFERENCE_ENCODING) {
			StringBuffer out = new StringBuffer();
			for (i = 0; i < in.length(); i++) {
				char c = in.charAt(i);
				// Characters up to 127 pass through, others become decimal references such as
				// "&#8364;" for U+20AC.
				if (c <= 127)
					out.append(c);
				else
					out.append("&#" + ((int) c) + ";");
			}
			// After the first pass the text is pure ASCII, so the platform charset used by
			// URLEncoder does not change it.
			return URLEncoder.encode(out.toString());
		} else if (encodingType == JSCRIPT_ENCODING) {
			StringBuffer out = new StringBuffer();
			for (i = 0; i < in.length(); i++) {
				char c = in.charAt(i);
				// The nested tests keep digits, letters and . - * _ unchanged.
				if (c <= 127) {
					if (c < '0' || c > '9') {
						if (c < 'A' || c > 'Z') {
							if (c < 'a' || c > 'z') {
								if (c != '.' && c != '-' && c != '*' && c != '_') {
									if (c == ' ') {
										out.append('+');
									} else {
										char buf[] = { '%', '0', '0' };
										buf[1] = hextab[(c >> 4) & 15];
										buf[2] = hextab[c & 15];
										out.append(buf);
									}
								} else {
									out.append(c);
								}
							} else {
								out.append(c);
							}
						} else {
							out.append(c);
						}
					} else {
						out.append(c);
					}
				} else {
					// Four hex digits from high to low nibble, e.g. U+20AC gives "%u20AC".
					char buf[] = { '%', 'u', 'x', 'x', 'x', 'x' };
					buf[2] = hextab[(c >> 12) & 15];
					buf[3] = hextab[(c >> 8) & 15];
					buf[4] = hextab[(c >> 4) & 15];
					buf[5] = hextab[c & 15];
					out.append(buf);
				}
			}
			return out.toString();
		} else {
			throw new IllegalStateException("Illegal State, encode called with invalid encode type!");
		}

	}

	protected String absoluteURL(String path) {
		String urlStart = "";

		// Absolute http and https paths are returned unchanged; "doc/1" becomes baseUrl + "/doc/1"
		// and "/doc/1" becomes baseUrl + "/doc/1".
		if (path.regionMatches(0, "http:/", 0, 6) || path.regionMatches(0, "https:/", 0, 7)) {
			urlStart = path;
		} else {
			if (path.regionMatches(0, "/", 0, 1)) {
				urlStart = baseUrl + path;
			} else {
				urlStart = baseUrl + "/" + path;
			}
		}

		return urlStart;
	}

	/**
	 * Form content type, used for every request whose body is a form field.
	 */
	protected void setContentForm(HttpURLConnection con) {
		con.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
	}

	private final void setContentXML(HttpURLConnection con) {

		con.setRequestProperty("Content-type", "text/xml");
	}


	public static final void printTree(Element ele) {
		System.out.println(getTree(ele));
	}

	public static final String getTree(Element ele) {
		return getTree(ele, new StringBuffer(), "").toString();
	}

	private static final char VERTICAL = '\u00b3';
	private static final char CORNER = '\u00c0';
	private static final char TJUNCT = '\u00c3';
	private static final char HORIZONTAL = '\u00c4';

	public static final StringBuffer getTree(Node node, StringBuffer sb, String indent) {
		String nodeName = node.getNodeName();
		// Text nodes show their value after the name, e.g. "#text hello".
		if (nodeName.equals("#text")) {
			nodeName += " " + node.getNodeValue();
		} else if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
			sb.append(indent + HORIZONTAL + HORIZONTAL + '@' + nodeName + '=' + node.getNodeValue() + "\n");
			return sb;
		}
		sb.append(indent + HORIZONTAL + HORIZONTAL + nodeName + "\n");
		NamedNodeMap attributes = node.getAttributes();
		int numAtts = attributes == null ? 0 : attributes.getLength();
		Node nextSib = node.getNextSibling();
		// Nodes without attributes or children print only their own line.
		if (numAtts > 0 || node.hasChildNodes()) {
			char[] s = indent.toCharArray();
			// For a last sibling the final indent character is blanked, so no branch continues
			// below it.
			if (nextSib == null && indent.length() != 0) {
				s[s.length - 1] = ' ';
			}

			// Inherited TJUNCT marks become VERTICAL, so open ancestor branches continue as
			// straight lines.
			for (int i = s.length - 1; i > -1; i--) {
				if (s[i] == TJUNCT)
					s[i] = VERTICAL;
			}
			// Child indent grows by 3 plus half the name length, e.g. "book" at depth 0 gives 5
			// columns with the marker in the last one.
			char[] addIndent = new char[s.length + 2 + 1 + nodeName.length() / 2];
			java.util.Arrays.fill(addIndent, ' ');
			System.arraycopy(s, 0, addIndent, 0, s.length);
			Node child = node.getFirstChild();

			for (int i = 0; i < numAtts; i++) {
				// The last attribute gets CORNER only when no children follow.
				if (child == null && i + 1 == numAtts) {
					addIndent[addIndent.length - 1] = CORNER;
				} else {
					addIndent[addIndent.length - 1] = TJUNCT;
				}
				getTree(attributes.item(i), sb, new String(addIndent));
			}

			while (child != null) {
				Node next = child.getNextSibling();
				// Each child gets CORNER when it is the last one, otherwise TJUNCT.
				addIndent[addIndent.length - 1] = next == null ? CORNER : TJUNCT;

				getTree(child, sb, new String(addIndent));
				child = next;
			}
			// A connector line is added after a subtree when another sibling follows.
			if (nextSib != null) {
				sb.append(new String(s) + "\n");
			}
		}

		return sb;
	}

	/**
	 * Ends an open session when the client is collected; any failure is ignored.
	 */
	protected final void finalize() {

		if (sessionStarted) {
			try {
				endSession();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Replaces one configured internal version string with an official one, read from
	 * TaminoVersion.properties next to the class.
	 */
	private class TaminoVersionMapping {
		public TaminoVersionMapping() {

			// A missing resource leaves useMapping false, so map returns versions unchanged.
			InputStream is = getClass().getResourceAsStream("TaminoVersion.properties");

			if (is == null)
				return;

			Properties prop = new Properties();
			try {
				prop.load(is);
				this.internalVersion = (String) prop.get("InternalVersion");
				this.officialVersion = (String) prop.get("OfficialVersion");
			} catch (Exception e) {
				return;
			}

			// Both versions must be valid for the mapping to be used.
			if (internalVersion != null && isVersionValid(internalVersion) && officialVersion != null
					&& isVersionValid(officialVersion)) {
				useMapping = true;
			}
		}

		/**
		 * Only an exact match with internalVersion is replaced; null passes through.
		 */
		public String map(String version) {
			if (version == null)
				return version;
			if (useMapping && version.equals(internalVersion)) {
				return officialVersion;
			} else {
				return version;
			}
		}

		public boolean usesMapping() {
			return useMapping;
		}

		private boolean isVersionValid(String version) {

			StringTokenizer st = new StringTokenizer(version, ".");
			int count = 0;
			while (st.hasMoreElements()) {
				try {
					Integer.parseInt(st.nextToken());
					count++;
				} catch (NumberFormatException e) {
					return false;
				}
			}
			if (count < 4)
				return false;
			else
				return true;
		}

		/**
		 * Stays false unless the constructor loads both versions and validates them.
		 */
		private boolean useMapping = false;
		private String internalVersion = "";
		private String officialVersion = "";

	}
	
}
