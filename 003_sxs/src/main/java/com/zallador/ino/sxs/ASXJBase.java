/*
 * Bridges XML, system, SQL and trace requests from Java to the native "sxcall" library, passing
 * the sink handle stored by Connect into each private native method. Connect must run first: it
 * stores the three handles and loads the library, so no native method can be resolved before it.
 * The XML and SQL wrappers share one order of steps: an optional entry trace, argument checks that
 * set message 107 and return -1, the native call, bookkeeping through checkInoError or
 * checkSQLError, an optional return trace, then the status code. The three message-number fields
 * record the outcome of the latest call and are read back through the SxsGet accessors.
 */
package com.zallador.ino.sxs;

public class ASXJBase implements SXJBase
{
	/**
	 * Protected and empty, so instances come from subclasses, and none of the native-backed
	 * methods work until Connect has run.
	 */
	protected ASXJBase ()
	{
	}

	/**
	 * A zero trace handle turns the pt methods into no-ops and clears the flag passed by
	 * SxsException, and a zero caller-trace handle turns off call tracing and SxsTrace.
	 */
	protected void Connect ( int pSink, int pTrace, int pCallerTrace )
	{
		m_pSink = pSink;
		m_pTrace = pTrace;
		m_pCallerTrace = pCallerTrace;

		//---	Load the native library only once per JVM,
		//---	letting System.loadLibrary search the library path:
		synchronized ( sxcallSynchronizer )
		{
			// The lock is static, so concurrent Connect calls on different instances still load
			// the library at most once; if loadLibrary throws, the flag stays false and the next
			// Connect tries again.
			if ( !sxcallLoaded )
			{
				System.loadLibrary ( "sxcall" );
				sxcallLoaded = true;
			}
		}
	}

	private int			m_pSink			= 0;
	private int			m_pTrace		= 0;
	private int			m_pCallerTrace	= 0;

	/**
	 * Selector values handed to n_XMLCall; XML_XQL also exempts a failed call from the
	 * SxsException report in SxsXMLCall.
	 */
	private static final int XML_XQL		= 1;
	private static final int XML_DEFINE		= 2;
	private static final int XML_PROCESS	= 3;
	private static final int XML_DELETE	= 4;	

	/**
	 * The final flag follows the trace handle, not the caller-trace handle, so it can be true
	 * while call tracing is off.
	 */
	public void					SxsException ( int err, String txt )
	{
		n_ErrorShip ( m_pSink,
					  err,
					  txt,
					  m_pTrace != 0 );
	}

	private native void			n_ErrorShip (
										  int sink,
										  int err,
										  String txt,
										  boolean on
										 );

	/**
	 * The output buffer is traced on entry with whatever the caller put in it, and again on return
	 * with the result, so the two trace blocks show the change.
	 */
	public int					SxsXMLXql (
										String sXMLDoc,
										String sXMLQuery,
										StringBuffer sXMLQueryResult )
	{
		if ( m_pCallerTrace != 0 )
		{
			CallbackEnter ( "SxsXMLXql" );
			WriteParam ( 'I', sXMLDoc );
			WriteParam ( 'I', sXMLQuery );
			WriteParam ( 'O', sXMLQueryResult );
			Flush ();
		}

		int ret = SxsXMLCall ( XML_XQL,
				   				sXMLDoc,
				   				sXMLQuery,
				   				sXMLQueryResult );

		if ( m_pCallerTrace != 0 )
		{
			CallbackReturn ( "SxsXMLXql" );
			WriteParam ( 'I', sXMLDoc );
			WriteParam ( 'I', sXMLQuery );
			WriteParam ( 'O', sXMLQueryResult );
			WriteParam ( 'R', ret );
			Flush ();
		}

		return ret;
	}

	public int					SxsXMLDefine (
										String sDefine,
										StringBuffer sDefineResult )
	{
		if ( m_pCallerTrace != 0 )
		{
			CallbackEnter ( "SxsXMLDefine" );
			WriteParam ( 'I', sDefine );
			WriteParam ( 'O', sDefineResult );
			Flush ();
		}

		// Define has no document argument, so an empty string fills the document slot and passes
		// the null check in SxsXMLCall.
		int ret = SxsXMLCall ( XML_DEFINE,
				   				"",
				   				sDefine,
				   				sDefineResult );

		if ( m_pCallerTrace != 0 )
		{
			CallbackReturn ( "SxsXMLDefine" );
			WriteParam ( 'I', sDefine );
			WriteParam ( 'O', sDefineResult );
			WriteParam ( 'R', ret );
			Flush ();
		}

		return ret;
	}

	public int					SxsXMLProcess (
										String sProcessDoc,
										String sProcessDocFrom,
										StringBuffer sProcessDocResult )
	{
		if ( m_pCallerTrace != 0 )
		{
			CallbackEnter ( "SxsXMLProcess" );
			WriteParam ( 'I', sProcessDoc );
			WriteParam ( 'I', sProcessDocFrom );
			WriteParam ( 'O', sProcessDocResult );
			Flush ();
		}

		int ret = SxsXMLCall ( XML_PROCESS,
				   				sProcessDoc,
				   				sProcessDocFrom,
				   				sProcessDocResult );

		if ( m_pCallerTrace != 0 )
		{
			CallbackReturn ( "SxsXMLProcess" );
			WriteParam ( 'I', sProcessDoc );
			WriteParam ( 'I', sProcessDocFrom );
			WriteParam ( 'O', sProcessDocResult );
			WriteParam ( 'R', ret );
			Flush ();
		}

		return ret;
	}

	public int					SxsXMLDelete (
										String sDeleteDocument,
										String sDeleteDocumentElement,
										StringBuffer sDeleteDocumentResult )
	{
		if ( m_pCallerTrace != 0 )
		{
			CallbackEnter ( "SxsXMLDelete" );
			WriteParam ( 'I', sDeleteDocument );
			WriteParam ( 'I', sDeleteDocumentElement );
			WriteParam ( 'O', sDeleteDocumentResult );
			Flush ();
		}

		int ret = SxsXMLCall ( XML_DELETE,
				   				sDeleteDocument,
				   				sDeleteDocumentElement,
				   				sDeleteDocumentResult );

		if ( m_pCallerTrace != 0 )
		{
			CallbackReturn ( "SxsXMLDelete" );
			WriteParam ( 'I', sDeleteDocument );
			WriteParam ( 'I', sDeleteDocumentElement );
			WriteParam ( 'O', sDeleteDocumentResult );
			WriteParam ( 'R', ret );
			Flush ();
		}

		return ret;
	}


	/**
	 * The native call returns the result string and reports its status through the one-element
	 * array. On status 0 with a non-null string the whole buffer is replaced; otherwise the buffer
	 * is left as the caller gave it. Status 0 with a null string therefore returns 0 with the
	 * buffer untouched. For example, XML_PROCESS failing with 5 sets m_msgNo to 102 and m_inoMsgNo
	 * to 5, ships error 5 through SxsException, and returns 5.
	 */
	private int	SxsXMLCall ( int call,
							 String sXMLDoc,
							 String sXMLQuery,
							 StringBuffer sXMLQueryResult )
	{
		int[] error = new int[1];

		// Any null argument is rejected before the native call, leaving the buffer as it was and
		// returning -1 with message 107.
		if ( ( sXMLDoc == null ) || 
			 ( sXMLQuery == null ) ||
			 ( sXMLQueryResult == null ) )
		{
			SxsSetMsgNo ( 107 );
			return CALLBACK_ERROR;
		}

		String	resultString;
		resultString = n_XMLCall ( m_pSink, call, sXMLDoc, sXMLQuery, error );

		if ( checkInoError ( error[0] ) && ( resultString != null ) )
		{
			sXMLQueryResult.replace ( 0,sXMLQueryResult.length(),resultString );
		}
		else
		{
			// Status 7015 and every failed XQL call are recorded in the message fields but not
			// shipped as an error.
			if (error[0] != 0 && error[0] != 7015 && call != XML_XQL)
			{
				// checkInoError has just set m_msgNo to 102, so the shipped text is that message's
				// text followed by the raw error number.
				SxsException( error[0], SxsGetMsgText () + "/Error No: " + error[0] );
			}
		}

		return error[0];
	}

	private native String n_XMLCall (
							      int sink,
							      int call,
							      String sXMLDoc,
							      String sXMLQuery,
							      int[] error
							     );


	/**
	 * Follows the same pattern as SxsXMLCall but with no input strings; a null buffer returns -1
	 * without calling native code.
	 */
	public int					SxsXMLGetMessage ( StringBuffer sMessage )
	{
		if ( m_pCallerTrace != 0 )
		{
			CallbackEnter ( "SxsXMLGetMessage" );
			WriteParam ( 'O', sMessage );
			Flush ();
		}

		String	resultString;
		int[] error = new int[1];

		if ( sMessage == null )
		{
			SxsSetMsgNo ( 107 );
			error[0] = CALLBACK_ERROR;
		}
		else
		{
			resultString = n_XMLGetMessage ( m_pSink, error );
			if ( checkInoError ( error[0] ) && ( resultString != null ) )
			{
				sMessage.replace ( 0,sMessage.length(),resultString );
			}
		}

		if ( m_pCallerTrace != 0 )
		{
			CallbackReturn ( "SxsXMLGetMessage" );
			WriteParam ( 'O', sMessage );
			WriteParam ( 'R', error[0] );
			Flush ();
		}

		return error[0];
	}

	private native String n_XMLGetMessage (
										 int sink,
										 int[] error
										);


	/**
	 * The selector is passed through unchanged; the buffer is replaced only when the native status
	 * is 0 and a string came back.
	 */
	public int					SxsSystem ( int what,
											StringBuffer returnedInfo )
	{
		if ( m_pCallerTrace != 0 )
		{
			CallbackEnter ( "SxsSystem" );
			WriteParam ( 'I', what );
			WriteParam ( 'O', returnedInfo );
			Flush ();
		}

		String	resultString;
		int[] error = new int[1];

		if ( returnedInfo == null )
		{
			SxsSetMsgNo ( 107 );
			error[0] = CALLBACK_ERROR;
		}
		else
		{
			resultString = n_SxsSystem (	m_pSink,
											what,
											error
										);
			if ( checkInoError ( error[0] ) && ( resultString != null ) )
			{
				returnedInfo.replace ( 0, returnedInfo.length(), resultString );
			}
		}

		if ( m_pCallerTrace != 0 )
		{
			CallbackReturn ( "SxsSystem" );
			WriteParam ( 'I', what );
			WriteParam ( 'O', returnedInfo );
			WriteParam ( 'R', error[0] );
			Flush ();
		}

		return error[0];
	}

	private native String n_SxsSystem (
									int sink,
									int what,
								    int[] error
									);


	/**
	 * The password is checked for null and passed to native code but is never written to the
	 * trace, unlike the server and user.
	 */
	public int					SxsSQLGetConnect ( String Server,
												   String User,
												   String Password,
											       IntRef ConnectionHandle )
	{
		if ( m_pCallerTrace != 0 )
		{
			CallbackEnter ( "SxsSQLGetConnect" );
			WriteParam ( 'I', Server );
			WriteParam ( 'I', User );
			WriteParam ( 'O', ConnectionHandle );
			Flush ();
		}

		int			ret = 0;
		int[]		connectionHandle = new int[1];

		if ( ( Server == null ) || ( User == null ) ||
			 ( Password == null ) || ( ConnectionHandle == null ) )
		{
			SxsSetMsgNo ( 107 );
			ret = CALLBACK_ERROR;
		}
		else
		{
			ret = n_SxsSQLGetConnect ( m_pSink,
										  Server,
										  User,
										  Password,
										  connectionHandle
										);
			// A failed connect is recorded as an Ino error (message 102), and the caller's IntRef
			// keeps its previous value.
			if ( checkInoError ( ret) )
			{
				ConnectionHandle.setVal ( connectionHandle[0] );
			}
		}

		if ( m_pCallerTrace != 0 )
		{
			CallbackReturn ( "SxsSQLGetConnect" );
			WriteParam ( 'I', Server );
			WriteParam ( 'I', User );
			WriteParam ( 'O', ConnectionHandle );
			WriteParam ( 'R', ret );
			Flush ();
		}

		return ret;
	}

	private native int n_SxsSQLGetConnect (
										int sink,
										String Server,
										String User,
										String Password,
								        int[] err
										);

	/**
	 * Only statement handles (type 3) are accepted. For any other type, or when the native
	 * allocation fails, the output is set to 0, so the caller never holds a leftover handle. A
	 * null output reference is rejected with 107 and nothing is written.
	 */
	public int					SxsSQLAllocHandle ( short HandleType,
													int InputHandle,
													IntRef OutputHandlePtr )
	{
		if ( m_pCallerTrace != 0 )
		{
			CallbackEnter ( "SxsSQLAllocHandle" );
			WriteParam ( 'I', HandleType );
			WriteParam ( 'I', InputHandle );
			WriteParam ( 'O', OutputHandlePtr );
			Flush ();
		}

		int	 			ret = 0;

		if ( OutputHandlePtr == null )
		{
			SxsSetMsgNo ( 107 );
			ret = CALLBACK_ERROR;
		}
		else if ( HandleType != SQL_HANDLE_STMT )
		{
			//---	Only statement handles are supported;
			//---	no handle is returned for other types:
			OutputHandlePtr.setVal  ( 0 );

			SxsSetMsgNo ( 105 );
			ret = CALLBACK_ERROR;
		}
		else
		{
			int[] statementHandle = new int[1];
			ret = n_SxsSQLAllocHandle ( m_pSink,
										   HandleType,
										   InputHandle,
										   statementHandle
										 );
			if ( checkInoError ( ret ) )
			{
				OutputHandlePtr.setVal ( statementHandle[0] );
			}
			else
			{
				OutputHandlePtr.setVal ( 0 );
			}
		}

		if ( m_pCallerTrace != 0 )
		{
			CallbackReturn ( "SxsSQLAllocHandle" );
			WriteParam ( 'I', HandleType );
			WriteParam ( 'I', InputHandle );
			WriteParam ( 'O', OutputHandlePtr );
			WriteParam ( 'R', ret );
			Flush ();
		}

		return ret;
	}

	private native int n_SxsSQLAllocHandle (
										 int sink,
										 short HandleType,
										 int InputHandle,
								         int[] OutputHandle
										);

	public int		SxsSQLFreeHandle ( short HandleType, int Handle )
	{
		if ( m_pCallerTrace != 0 )
		{
			CallbackEnter ( "SxsSQLFreeHandle" );
			WriteParam ( 'I', HandleType );
			WriteParam ( 'I', Handle );
			Flush ();
		}

		int	 		ret = 0;

		// Non-statement types are refused with message 105 and never reach native code.
		if ( HandleType != SQL_HANDLE_STMT )
		{
			//---	Only statement handles are supported
			SxsSetMsgNo ( 105 );
			ret = CALLBACK_ERROR;
		}
		else
		{
			ret = n_SxsSQLFreeHandle ( m_pSink,
										 HandleType,
										 Handle
										);
			// Unlike the other SQL calls, a free failure is classed through checkInoError, giving
			// message 102 rather than 104.
			checkInoError ( ret );
		}

		if ( m_pCallerTrace != 0 )
		{
			CallbackReturn ( "SxsSQLFreeHandle" );
			WriteParam ( 'I', HandleType );
			WriteParam ( 'I', Handle );
			WriteParam ( 'R', ret );
			Flush ();
		}

		return ret;
	}

	private native int n_SxsSQLFreeHandle (
										int sink,
										short HandleType,
										int Handle
									   );

	public int			SxsSQLPrepare ( int StatementHandle,
										String StatementText )
	{
		if ( m_pCallerTrace != 0 )
		{
			CallbackEnter ( "SxsSQLPrepare" );
			WriteParam ( 'I', StatementHandle );
			WriteParam ( 'I', StatementText );
			Flush ();
		}

		int ret = 0;

		if ( StatementText == null )
		{
			SxsSetMsgNo ( 107 );
			ret = CALLBACK_ERROR;
		}
		else
		{
			// The upper-cased, trimmed copy is used only for the prefix test; the original text
			// goes to native code. For example, "  commit work" becomes "COMMIT WORK" and is
			// refused with message 106, as is any statement whose text starts with those letters.
			String stmt = StatementText.toUpperCase().trim();

			if ( stmt.startsWith ( "COMMIT" ) || stmt.startsWith ( "ROLLBACK" ) )
			{
				SxsSetMsgNo ( 106 );
				ret = CALLBACK_ERROR;
			}
			else
			{
				ret = n_SxsSQLPrepare ( m_pSink, StatementHandle, StatementText );
				checkSQLError ( ret );
			}
		}

		if ( m_pCallerTrace != 0 )
		{
			CallbackReturn ( "SxsSQLPrepare" );
			WriteParam ( 'I', StatementHandle );
			WriteParam ( 'I', StatementText );
			WriteParam ( 'R', ret );
			Flush ();
		}

		return ret;
	}

	private native int n_SxsSQLPrepare (
									 int sink,
									 int StatementHandle,
								     String StatementText
									);

	public int	SxsSQLBindParameter ( int StatementHandle,
								      short ParameterNumber,
								      short InputOutputType,
								      short ValueType,
								      short ParameterType,
								      int ColumnSize,
								      short DecimalDigits,
								      byte[] ParameterValuePtr,
								      int BufferLength,
								      IntRef StrLen_or_IndPtr
							 		 )
	{
		if ( m_pCallerTrace != 0 )
		{
			CallbackEnter ( "SxsSQLBindParameter" );
			WriteParam ( 'I', StatementHandle );
			WriteParam ( 'I', ParameterNumber );
			WriteParam ( 'I', InputOutputType );
			WriteParam ( 'I', ValueType );
			WriteParam ( 'I', ParameterType );
			WriteParam ( 'I', ColumnSize );
			WriteParam ( 'I', DecimalDigits );
			WriteParam ( 'O', ParameterValuePtr );
			WriteParam ( 'I', BufferLength );
			WriteParam ( 'O', StrLen_or_IndPtr );
			Flush ();
		}

		int ret = 0;

		// The value array and length reference are handed straight to native code, which fills
		// them; only nulls are checked here, not BufferLength against the array size.
		if ( ParameterValuePtr == null || StrLen_or_IndPtr == null )
		{
			SxsSetMsgNo ( 107 );
			ret = CALLBACK_ERROR;
		}
		else
		{
			ret = n_SxsSQLBindParameter (	m_pSink,
											StatementHandle,
											ParameterNumber,
											InputOutputType,
											ValueType,
											ParameterType,
											ColumnSize,
											DecimalDigits,
											ParameterValuePtr,
											BufferLength,
											StrLen_or_IndPtr
										);
			// Records the status as an SQL error (message 104) unless it is 0, or 7015, which is
			// recorded as an Ino error.
			checkSQLError ( ret );
		}

		if ( m_pCallerTrace != 0 )
		{
			CallbackReturn ( "SxsSQLBindParameter" );
			WriteParam ( 'I', StatementHandle );
			WriteParam ( 'I', ParameterNumber );
			WriteParam ( 'I', InputOutputType );
			WriteParam ( 'I', ValueType );
			WriteParam ( 'I', ParameterType );
			WriteParam ( 'I', ColumnSize );
			WriteParam ( 'I', DecimalDigits );
			WriteParam ( 'O', ParameterValuePtr );
			WriteParam ( 'I', BufferLength );
			WriteParam ( 'O', StrLen_or_IndPtr );
			WriteParam ( 'R', ret );
			Flush ();
		}

		return ret;
	}

	private native int n_SxsSQLBindParameter (
										   int sink,
										   int StatementHandle,
								      	   short ParameterNumber,
								      	   short InputOutputType,
								      	   short ValueType,
								      	   short ParameterType,
								      	   int ColumnSize,
								      	   short DecimalDigits,
								      	   byte[] ParameterValuePtr,
								      	   int BufferLength,
								      	   IntRef StrLen_or_IndPtr
										 );

	/**
	 * Same checks and bookkeeping as SxsSQLBindParameter; the target array and length reference
	 * receive the column data from native code.
	 */
	public int	SxsSQLGetData ( int StatementHandle,
								short ColumnNumber,
								short TargetType,
								byte[] TargetValuePtr,
								int BufferLength,
								IntRef StrLen_or_IndPtr
							  )
	{
		if ( m_pCallerTrace != 0 )
		{
			CallbackEnter ( "SxsSQLGetData" );
			WriteParam ( 'I', StatementHandle );
			WriteParam ( 'I', ColumnNumber );
			WriteParam ( 'I', TargetType );
			WriteParam ( 'O', TargetValuePtr );
			WriteParam ( 'I', BufferLength );
			WriteParam ( 'O', StrLen_or_IndPtr );
			Flush ();
		}

		int ret = 0;

		if ( TargetValuePtr == null || StrLen_or_IndPtr == null )
		{
			SxsSetMsgNo ( 107 );
			ret = CALLBACK_ERROR;
		}
		else
		{
			ret = n_SxsSQLGetData (	m_pSink,
										StatementHandle,
										ColumnNumber,
										TargetType,
										TargetValuePtr,
										BufferLength,
										StrLen_or_IndPtr
									);
			checkSQLError ( ret );
		}

		if ( m_pCallerTrace != 0 )
		{
			CallbackReturn ( "SxsSQLGetData" );
			WriteParam ( 'I', StatementHandle );
			WriteParam ( 'I', ColumnNumber );
			WriteParam ( 'I', TargetType );
			WriteParam ( 'O', TargetValuePtr );
			WriteParam ( 'I', BufferLength );
			WriteParam ( 'O', StrLen_or_IndPtr );
			WriteParam ( 'R', ret );
			Flush ();
		}

		return ret;
	}

	private native int n_SxsSQLGetData (
									 int sink,
									 int StatementHandle,
								     short ColumnNumber,
								     short TargetType,
								     byte[] TargetValuePtr,
									 int BufferLength,
								     IntRef StrLen_or_IndPtr
									);

	/**
	 * Same shape as SxsSQLGetData, but the array and reference are passed to native code through
	 * n_SxsSQLBindCol.
	 */
	public int	SxsSQLBindCol ( int StatementHandle,
								short ColumnNumber,
								short TargetType,
								byte[] TargetValuePtr,
								int BufferLength,
								IntRef StrLen_or_IndPtr
							  )
	{
		if ( m_pCallerTrace != 0 )
		{
			CallbackEnter ( "SxsSQLBindCol" );
			WriteParam ( 'I', StatementHandle );
			WriteParam ( 'I', ColumnNumber );
			WriteParam ( 'I', TargetType );
			WriteParam ( 'O', TargetValuePtr );
			WriteParam ( 'I', BufferLength );
			WriteParam ( 'O', StrLen_or_IndPtr );
			Flush ();
		}

		int ret = 0;

		if ( TargetValuePtr == null || StrLen_or_IndPtr == null )
		{
			SxsSetMsgNo ( 107 );
			ret = CALLBACK_ERROR;
		}
		else
		{
			ret = n_SxsSQLBindCol (	m_pSink,
										StatementHandle,
										ColumnNumber,
										TargetType,
										TargetValuePtr,
										BufferLength,
										StrLen_or_IndPtr
									);
			checkSQLError ( ret );
		}

		if ( m_pCallerTrace != 0 )
		{
			CallbackReturn ( "SxsSQLBindCol" );
			WriteParam ( 'I', StatementHandle );
			WriteParam ( 'I', ColumnNumber );
			WriteParam ( 'I', TargetType );
			WriteParam ( 'O', TargetValuePtr );
			WriteParam ( 'I', BufferLength );
			WriteParam ( 'O', StrLen_or_IndPtr );
			WriteParam ( 'R', ret );
			Flush ();
		}

		return ret;
	}

	private native int n_SxsSQLBindCol (
									 int sink,
									 int StatementHandle,
								     short ColumnNumber,
								     short TargetType,
								     byte[] TargetValuePtr,
									 int BufferLength,
								     IntRef StrLen_or_IndPtr
									);


	/**
	 * BufferLength is a short here, unlike the int lengths of the data and bind calls.
	 */
	public int	SxsSQLGetDiagField ( short HandleType,
								 int Handle,
								 short RecNumber,
								 short DiagIdentifier,
								 byte[] DiagInfoPtr,
								 short BufferLength,
								 IntRef StringLengthPtr
								)
	{
		if ( m_pCallerTrace != 0 )
		{
			CallbackEnter ( "SxsSQLGetDiagField" );
			WriteParam ( 'I', HandleType );
			WriteParam ( 'I', Handle );
			WriteParam ( 'I', RecNumber );
			WriteParam ( 'I', DiagIdentifier );
			WriteParam ( 'O', DiagInfoPtr );
			WriteParam ( 'I', BufferLength );
			WriteParam ( 'O', StringLengthPtr );
			Flush ();
		}

		int ret = 0;

		if ( DiagInfoPtr == null || StringLengthPtr == null )
		{
			SxsSetMsgNo ( 107 );
			ret = CALLBACK_ERROR;
		}
		else
		{
			ret = n_SxsSQLGetDiagField (
										 m_pSink,
										 HandleType,
										 Handle,
										 RecNumber,
										 DiagIdentifier,
										 DiagInfoPtr,
										 BufferLength,
										 StringLengthPtr
									   );
			checkSQLError ( ret );
		}

		if ( m_pCallerTrace != 0 )
		{
			CallbackReturn ( "SxsSQLGetDiagField" );
			WriteParam ( 'I', HandleType );
			WriteParam ( 'I', Handle );
			WriteParam ( 'I', RecNumber );
			WriteParam ( 'I', DiagIdentifier );
			WriteParam ( 'O', DiagInfoPtr );
			WriteParam ( 'I', BufferLength );
			WriteParam ( 'O', StringLengthPtr );
			WriteParam ( 'R', ret );
			Flush ();
		}

		return ret;
	}

	private native int n_SxsSQLGetDiagField (
										  int sink,
										  short HandleType,
								          int Handle,
								          short RecNumber,
								          short DiagIdentifier,
								          byte[] DiagInfoPtr,
								          short BufferLength,
								          IntRef StringLengthPtr
										);


	/**
	 * There are no Java-side checks here, so every call reaches native code and its status goes
	 * straight to checkSQLError.
	 */
	public int	SxsSQLExecute ( int StatementHandle )
	{
		if ( m_pCallerTrace != 0 )
		{
			CallbackEnter ( "SxsSQLExecute" );
			WriteParam ( 'I', StatementHandle );
			Flush ();
		}

		int ret = n_SxsSQLExecute ( m_pSink, StatementHandle );
		checkSQLError ( ret );

		if ( m_pCallerTrace != 0 )
		{
			CallbackReturn ( "SxsSQLExecute" );
			WriteParam ( 'I', StatementHandle );
			WriteParam ( 'R', ret );
			Flush ();
		}

		return ret;
	}

	private native int n_SxsSQLExecute (
									 int sink,
									 int StatementHandle
									 );


	public int	SxsSQLFetch ( int StatementHandle )
	{
		if ( m_pCallerTrace != 0 )
		{
			CallbackEnter ( "SxsSQLFetch" );
			WriteParam ( 'I', StatementHandle );
			Flush ();
		}

		// A nonzero status is recorded by checkSQLError exactly as for execute; the raw code is
		// returned to the caller unchanged.
		int ret = n_SxsSQLFetch ( m_pSink, StatementHandle );
		checkSQLError ( ret );

		if ( m_pCallerTrace != 0 )
		{
			CallbackReturn ( "SxsSQLFetch" );
			WriteParam ( 'I', StatementHandle );
			WriteParam ( 'R', ret );
			Flush ();
		}

		return ret;
	}

	private native int n_SxsSQLFetch (
								   int sink,
								   int StatementHandle
								  );

	public int	SxsSQLCloseCursor ( int StatementHandle )
	{
		if ( m_pCallerTrace != 0 )
		{
			CallbackEnter ( "SxsSQLCloseCursor" );
			WriteParam ( 'I', StatementHandle );
			Flush ();
		}

		// Same pattern as fetch, with no argument checks before the native call.
		int ret = n_SxsSQLCloseCursor ( m_pSink, StatementHandle );
		checkSQLError ( ret );

		if ( m_pCallerTrace != 0 )
		{
			CallbackReturn ( "SxsSQLCloseCursor" );
			WriteParam ( 'I', StatementHandle );
			WriteParam ( 'R', ret );
			Flush ();
		}

		return ret;
	}

	private native int n_SxsSQLCloseCursor (
									 int sink,
								     int StatementHandle
								    );


	/**
	 * 	SxsTrace
	 *
	 *	@param	msg	is the data to ship to the connected trace data logger.
	 */
	public int					SxsTrace ( String msg )
	{
		// Stays 0 when nothing is shipped; otherwise it carries the native result.
		int ret = 0;

		//	ship only when caller tracing is enabled
		if ( m_pCallerTrace != 0 )
		{
			ret = n_SxsShip ( m_pSink, msg );
		}

		return ret;	
	}

	private native int n_SxsShip ( int sink, String msg );

	/**
	 * The entry and return markers bracket each traced call; the wrappers write the marker, then
	 * the parameters, then Flush.
	 */
	private void CallbackEnter ( String name )
	{
		n_CallbackEnter ( m_pSink, name );
	}

	private native void n_CallbackEnter ( int sink, String name );

	private void CallbackReturn ( String name )
	{
		n_CallbackReturn ( m_pSink, name );
	}

	private native void n_CallbackReturn ( int sink, String name );

	/**
	 * A null reference is logged as the text "[nullpointer]" through the String overload rather
	 * than as a number.
	 */
	private void		WriteParam ( char dir, IntRef value )
	{
		if ( value != null )
		{
			WriteParam ( dir, value.getVal () );
		}
		else
		{
			WriteParam ( dir, "[nullpointer]" );
		}
	}

	/**
	 * As with IntRef, a null buffer is logged as "[nullpointer]"; otherwise its current contents
	 * are logged as a string.
	 */
	private void		WriteParam ( char dir, StringBuffer value )
	{
		if ( value != null )
		{
			WriteParam ( dir, value.toString () );
		}
		else
		{
			WriteParam ( dir, "[nullpointer]" );
		}
	}

	/**
	 * Short arguments such as HandleType have no overload of their own and widen to this int
	 * version.
	 */
	private void		WriteParam ( char dir, int value )
	{
		n_WriteParam ( m_pSink, dir, value );
	}

	private native void n_WriteParam (
								   int sink,
								   char dir,
								   int value
								  );

	private void		WriteParam ( char dir, String value )
	{
		n_WriteParam ( m_pSink, dir, value );
	}

	private native void n_WriteParam (
								   int sink,
								   char dir,
								   String value
								  );

	/**
	 * Unlike the IntRef and StringBuffer versions, a null array is passed to native code as is,
	 * with no placeholder.
	 */
	private void		WriteParam ( char dir, byte[] value )
	{
		n_WriteParam ( m_pSink, dir, value );
	}

	private native void n_WriteParam (
								   int sink,
								   char dir,
								   byte[] value
								  );

	/**
	 * Called after each entry and return block, so a trace block's records are flushed together.
	 */
	private void		Flush ()
	{
		n_Flush ( m_pSink );
	}

	private native void n_Flush ( int sink );


	/**
	 * Set only by the helpers below: 0 on success, 102 for an Ino failure, 104 for an SQL failure,
	 * 105 for an unsupported handle type, 106 for commit or rollback text, and 107 for a null
	 * argument.
	 */
	public int					SxsGetMsgNo () { return m_msgNo; }

	public int					SxsGetInoMsgNo () { return m_inoMsgNo; }

	public int					SxsGetSQLMsgNo () { return m_sqlMsgNo; }

	/**
	 * Looks up text only for m_msgNo; the raw Ino and SQL codes are not consulted.
	 */
	public String				SxsGetMsgText ()
	{
		return n_SXSGetMsgText ( m_pSink, m_msgNo );
	}
	
	private native String n_SXSGetMsgText ( int sink, int msgNo );


	/**
	 * Overwritten by every wrapper, so they describe only the most recent call on this instance.
	 */
	private int				m_msgNo = 0;
	private int				m_inoMsgNo = 0;
	private int				m_sqlMsgNo = 0;
	
	/**
	 * Returned for requests rejected in Java before any native call.
	 */
	private static final int CALLBACK_ERROR	= -1;
	private static final int SQL_HANDLE_STMT	= 3;

	// Call this one before doing a call back:
	private void				SxsSetMsgNo ( int msgNo )
	{
		// The raw codes are cleared so a Java-side rejection does not leave codes from an earlier
		// call visible.
		m_msgNo = msgNo;
		m_inoMsgNo = 0;
		m_sqlMsgNo = 0;
	}
	
	// Call this one immediately after getting a return code back from a call back:
	private boolean				checkInoError ( int inoMsgNo )
	{
		// For example, 0 gives m_msgNo 0 and true; 9 gives m_inoMsgNo 9, m_msgNo 102 and false.
		// The result decides whether callers copy native output back.
		m_inoMsgNo = inoMsgNo;
		m_sqlMsgNo = 0;

		if ( 0 != inoMsgNo )
		{
			m_msgNo = 102;
			return false;
		}

		m_msgNo = 0;
		return true;
	}
	
	// Call this one immediately after getting a return code back from a SQL callback:
	private void				checkSQLError ( int sqlMsgNo )
	{
		// For example, 100 gives m_sqlMsgNo 100 and m_msgNo 104; 7015 is handed to checkInoError,
		// which ends with m_inoMsgNo 7015, m_sqlMsgNo 0 and m_msgNo 102.
		m_inoMsgNo = 0;
		m_sqlMsgNo = sqlMsgNo;

		if ( 0 != sqlMsgNo )
		{
			if ( 7015 != sqlMsgNo )
			{
				m_msgNo = 104;
			}
			else
			{
				// 7015 is reported like an Ino error
				checkInoError ( sqlMsgNo );
			}
		}
		else
		{
			m_msgNo = 0;
		}
	}

	
	/**
	 * The pt methods use the trace handle rather than the sink and return 0 without a native call
	 * when it is zero. When tracing is on, a null char array makes new String throw
	 * NullPointerException.
	 */
	public int					pt_decl( char[] var, int lev )
	{
		int ret = 0;

		if ( m_pTrace != 0 )
		{
			ret =  npt_decl( m_pTrace, new String ( var ), lev );
		}

		return ret;
	}

	public int					pt_s( char[] var, char[] value )
	{
		int ret = 0;

		if ( m_pTrace != 0 )
		{
			ret =  npt_s( m_pTrace, new String ( var ), new String ( value ) );
		}

		return ret;
	}

	/**
	 * Routed through pt_s, so the two share one native call and one result.
	 */
	public int					pt_ws( char[] var, char[] value )
	{
		return pt_s( var, value );
	}

	public int					pt_i( char[] var, int value )
	{
		int ret = 0;

		if ( m_pTrace != 0 )
		{
			ret =  npt_i( m_pTrace, new String ( var), value );
		}
			
		return ret;
	}

	public int					pt_c( char[] var, char value )
	{
		int ret = 0;

		if ( m_pTrace != 0 )
		{
			ret =  npt_c( m_pTrace, new String ( var), value );
		}
			
		return ret;
	}

	public int					pt_text( char[] var )
	{
		int ret = 0;

		if ( m_pTrace != 0 )
		{
			ret =  npt_text( m_pTrace, new String ( var ) );
		}
			
		return ret;
	}

	public int					pt_leave()
	{
		int ret = 0;

		if ( m_pTrace != 0 )
		{
			ret =  npt_leave( m_pTrace );
		}

		return ret;
	}

	private native int npt_decl( int pTrace, String var, int level );

	private native int npt_s( int pTrace, String var, String value );

	private native int npt_i( int pTrace, String var, int value );

	private native int npt_c( int pTrace, String var, char value );

	private native int npt_text( int pTrace, String val );

	private native int npt_leave( int pTrace );

	/**
	 * True only once Connect has stored a nonzero sink.
	 */
	private boolean	IsTraceAvailable()
	{
		return m_pSink != 0;
	}
	
	static {
		//---	Remove System.in:
		System.setIn ( null );

		//---	Install the SXS security manager:
		System.setSecurityManager ( new SXSSecurityManager () );
	}

	/**
	 * Static, so one flag covers every instance loaded by this class; read and written only under
	 * sxcallSynchronizer.
	 */
	private static boolean	sxcallLoaded = false;
	private static Object	sxcallSynchronizer = new Object();
}
