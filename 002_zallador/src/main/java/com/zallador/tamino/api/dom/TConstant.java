package com.zallador.tamino.api.dom;

/** Constants of the Tamino client protocol: header names and reserved words.
 */

public class TConstant {

	// reserved header names
	public static final String     X_INO_SESSIONID  = "X-INO-sessionid";
	/**
	 * TaminoNonXml writes these header names as literals, so changing them here does not change
	 * the requests it sends.
	 */
	public static final String     X_INO_SESSIONKEY = "X-INO-sessionkey";
	public static final String     X_INO_ID = "X-INO-id";
	public static final String     X_INO_VERSION  = "X-INO-Version";
	public static final String LastModified = "Last-Modified";


	// message, Parameter, sessionid, etc
    public static final String INO = "ino:";

	public static final String SESSIONID = "sessionid";
	public static final String SESSIONKEY = "sessionkey";

	// query
    public static final String XQL = "xql:";

	//xml query answer id
	public static final java.lang.String XMLNS = "xmlns:";
	/**
	 * Local names inside the ino:response document, such as the ino:messagetext elements that
	 * TaminoNonXml builds.
	 */
	public static final String MSG = "message";
	public static final String RETV = "returnvalue";
	public static final String MSGTTXT = "messagetext";
}
