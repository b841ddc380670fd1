/*
 * Declares the calls a Java server extension makes into the server. They fall into XML requests
 * that fill a StringBuffer result, SQL calls in the shape of ODBC that hand back handles and
 * lengths through IntRef, message and trace access, and the pt_ calls. In the tests a successful
 * call returns 0 and a failure returns a nonzero code, after which the SxsGetMsgNo family tells
 * what happened.
 */
package com.zallador.ino.sxs;

/**
 * The callbacks a Java server extension makes into the server; ASXJBase implements them over the
 * "sxcall" native bridge.
 */
public interface SXJBase
{
	/**
	 * Raises an error with a number and a text.
	 */
	void	SxsException ( int err, String txt );

	/**
	 * In SxsTest a server error returns the server's code, such as 8306, and leaves the result
	 * buffer unchanged.
	 */
	int		SxsXMLXql ( String sXMLDoc, String sXMLQuery, StringBuffer sXMLQueryResult );
	int		SxsXMLDefine ( String sDefine, StringBuffer sDefineResult );
	int		SxsXMLProcess ( String sProcessDoc, String sProcessDocFrom, StringBuffer sProcessDocResult );
	int		SxsXMLDelete ( String sDeleteDocument, String sDeleteDocumentElement, StringBuffer sDeleteDocumentResult );
	int		SxsXMLGetMessage ( StringBuffer sMessage );
	int		SxsSystem ( int what, StringBuffer returnedInfo );

	/**
	 * The connection handle comes back through ConnectionHandle and is then passed as InputHandle
	 * to SxsSQLAllocHandle.
	 */
	int		SxsSQLGetConnect ( String Server, String User, String Password, IntRef ConnectionHandle );
	int		SxsSQLAllocHandle ( short HandleType, int InputHandle, IntRef OutputHandlePtr );
	int		SxsSQLFreeHandle ( short HandleType, int Handle );
	int		SxsSQLPrepare ( int StatementHandle, String StatementText );
	/**
	 * The buffer stays bound after the call, so its bytes are read again on each SxsSQLExecute,
	 * and the caller can refill it between executions.
	 */
	int		SxsSQLBindParameter ( int StatementHandle, short ParameterNumber, short InputOutputType,
								  short ValueType, short ParameterType, int ColumnSize, short DecimalDigits,
								  byte[] ParameterValuePtr, int BufferLength, IntRef StrLen_or_IndPtr );
	int		SxsSQLGetData ( int StatementHandle, short ColumnNumber, short TargetType,
							byte[] TargetValuePtr, int BufferLength, IntRef StrLen_or_IndPtr );
	int		SxsSQLBindCol ( int StatementHandle, short ColumnNumber, short TargetType,
							byte[] TargetValuePtr, int BufferLength, IntRef StrLen_or_IndPtr );
	int		SxsSQLGetDiagField ( short HandleType, int Handle, short RecNumber, short DiagIdentifier,
								 byte[] DiagInfoPtr, short BufferLength, IntRef StringLengthPtr );
	int		SxsSQLExecute ( int StatementHandle );
	int		SxsSQLFetch ( int StatementHandle );
	int		SxsSQLCloseCursor ( int StatementHandle );

	int		SxsTrace ( String msg );
	/**
	 * SxsGetMsgNo gives the runtime's own message number, while SxsGetInoMsgNo and SxsGetSQLMsgNo
	 * give the server's or the database's code for the last failure.
	 */
	int		SxsGetMsgNo ();
	int		SxsGetInoMsgNo ();
	int		SxsGetSQLMsgNo ();
	String	SxsGetMsgText ();

	int		pt_decl ( char[] var, int lev );
	int		pt_s ( char[] var, char[] value );
	int		pt_ws ( char[] var, char[] value );
	int		pt_i ( char[] var, int value );
	int		pt_c ( char[] var, char value );
	int		pt_text ( char[] var );
	int		pt_leave ();
}
