/*
 * Checked exception carrying a numeric code, a message text and an optional cause exception. Codes
 * are fixed offsets from a base, so PARSER_ERROR is 8401 and INTERNAL_ERROR is 8499. The
 * superclass message is built as "TaminoError[code] text", for example "TaminoError[8405] URL did
 * not exist x".
 */
package com.zallador.tamino.api.dom;

public class TaminoError extends Exception {
		
	private static final int ERROR_BASE = 8400;
    public static final int TRANSPORT_ERROR = ERROR_BASE+0;
    public static final int PARSER_ERROR = ERROR_BASE+1;
    public static final int SESSION_OPEN_ERROR = ERROR_BASE+2;
    public static final int SESSION_NOT_OPEN_ERROR = ERROR_BASE+3;
    public static final int SESSION_FAILURE_ERROR = ERROR_BASE+4;
    public static final int URL_INVALID = ERROR_BASE+5;
	public static final int DEL_NOT_SPECIFIED = ERROR_BASE+6;
	public static final int NODE_TYPE_INVALID = ERROR_BASE+7;
	public static final int SESSION_ID_INVALID = ERROR_BASE+8;
	public static final int NO_TAMINO_RESPONSE = ERROR_BASE+9;
	public static final int URL_CHG_TRANSACTION = ERROR_BASE+10;
	public static final int INVALID_PARAMETER = ERROR_BASE+11;
    public static final int INTERNAL_ERROR = ERROR_BASE+99;//dont change this

	public final int responseCode; // Tamino error code
    public final String errorText; // Text of Tamino error message
    /**
     * Held only in this field and not passed to super, so getCause stays null.
     */
    public final Exception underlyingException; // null if exception caused internally

 	public TaminoError(int responseCode) {
        // An empty text makes the message end in a space, as in "TaminoError[8403] ".
        this(responseCode, "");
    }

	public TaminoError(int responseCode, String errorText) {
        super("TaminoError[" + responseCode + "] " + errorText);
        this.responseCode = responseCode;
        this.errorText = errorText;
        this.underlyingException = null;
	}


	public TaminoError(int responseCode, String errorText, Exception underlyingException) {
        super("TaminoError[" + responseCode + "] " + errorText);
        this.responseCode = responseCode;
        this.errorText = errorText;
        this.underlyingException = underlyingException;
	}
}
