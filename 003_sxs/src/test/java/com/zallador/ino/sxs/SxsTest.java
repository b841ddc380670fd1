/*
 * Exercises the extension runtime's XML, message and rule callbacks through a SampleExtension,
 * against a local XmlDbServer whose URL is published in the sxs.server.url property before any
 * test runs. Some tests go through SxsHost.main with its output captured, others create and
 * connect an extension directly, and one starts a separate JVM to see what the host writes to
 * standard error. The tests cover the return codes and message numbers the runtime sets, and the
 * checks it makes before anything reaches the server or the database.
 */
package com.zallador.ino.sxs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ext.SampleExtension;
import sxshost.SxsHost;
import xmldb.XmlDbServer;

/** The extension runtime's callbacks, through the host stand-in against the database stand-in. */
class SxsTest
{
	static XmlDbServer server;
	/**
	 * The compiled test classes are where SxsHost is told to find ext.SampleExtension.
	 */
	static String classes = new File ( "target/test-classes" ).getAbsolutePath ();

	@BeforeAll
	static void start () throws Exception
	{
		server = new XmlDbServer ( 0, XmlDbServer.DEFAULT_VERSION );
		server.start ();
		// The callerTraceInAHostProcess test passes this same property on to its child JVM.
		System.setProperty ( "sxs.server.url", "http://localhost:" + server.getPort () + "/tamino/sxs" );
	}

	@AfterAll
	static void stop ()
	{
		server.stop ();
	}

	/**
	 * Calls SxsHost.main with the class directory, the extension class, then the callback name and
	 * its arguments; its output starts with "result: " followed by the callback's return value.
	 */
	static String host ( String... args ) throws Exception
	{
		String[] all = new String[args.length + 2];
		all[0] = classes;
		all[1] = "ext.SampleExtension";
		System.arraycopy ( args, 0, all, 2, args.length );
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream ();
		System.setOut ( new PrintStream ( out, true, "UTF-8" ) );
		try
		{
			SxsHost.main ( all );
		}
		finally
		{
			System.setOut ( stdout );
		}
		return out.toString ( "UTF-8" );
	}

	/**
	 * Connect must be called before the callbacks are used; the tests always pass 1, 0, 0.
	 */
	static SampleExtension connected ()
	{
		SampleExtension ext = new SampleExtension ();
		ext.Connect ( 1, 0, 0 );
		return ext;
	}

	@Test
	void defineProcessQueryAndDelete () throws Exception
	{
		// The last host argument is an empty string, which the host hands over as the result
		// buffer's starting text.
		assertTrue ( host ( "SxsXMLDefine", "<schema><collection name=\"people\"><doctype name=\"Person\"/></collection></schema>", "" )
				.startsWith ( "result: 0" ) );
		// The printed result includes the ino:object element, naming the collection and doctype of
		// the stored document.
		String stored = host ( "SxsXMLProcess", "people", "<Person><Name>Ada</Name></Person>", "" );
		assertTrue ( stored.contains ( "ino:object ino:collection=\"people\" ino:doctype=\"Person\"" ), stored );
		String found = host ( "SxsXMLXql", "people", "Person[Name=\"Ada\"]", "" );
		assertTrue ( found.startsWith ( "result: 0" ) && found.contains ( "<Name>Ada</Name>" ), found );
		assertTrue ( host ( "SxsXMLDelete", "people", "Person[Name=\"Ada\"]", "" ).startsWith ( "result: 0" ) );
		// After the delete, the query no longer returns anything containing Ada.
		assertFalse ( host ( "SxsXMLXql", "people", "Person", "" ).contains ( "Ada" ) );
	}

	@Test
	void messageAndSystemInformation ()
	{
		SampleExtension ext = connected ();
		StringBuffer result = new StringBuffer ();
		assertEquals ( 0, ext.SxsXMLXql ( "people", "Person", result ) );
		StringBuffer message = new StringBuffer ();
		assertEquals ( 0, ext.SxsXMLGetMessage ( message ) );
		// After a query, SxsXMLGetMessage answers the text of the last request.
		assertEquals ( "XQL Request processing", message.toString () );
		StringBuffer info = new StringBuffer ();
		// For the value 2, SxsSystem answers "sxs".
		assertEquals ( 0, ext.SxsSystem ( 2, info ) );
		assertEquals ( "sxs", info.toString () );
	}

	/** With caller tracing on, the records go to standard error. */
	@Test
	void callerTraceInAHostProcess () throws Exception
	{
		// The trace is checked in a separate JVM so that its standard error can be read apart from
		// this process's own.
		String java = System.getProperty ( "java.home" ) + "/bin/java";
		Process p = new ProcessBuilder ( java, "-cp", System.getProperty ( "java.class.path" ),
				"-Djava.library.path=" + System.getProperty ( "java.library.path" ), "-Djava.security.manager=allow",
				"-Dsxs.server.url=" + System.getProperty ( "sxs.server.url" ),
				"sxshost.SxsHost", "-trace", classes, "ext.SampleExtension", "SxsTrace", "hello trace" ).start ();
		String out = new String ( p.getInputStream ().readAllBytes (), StandardCharsets.UTF_8 );
		String err = new String ( p.getErrorStream ().readAllBytes (), StandardCharsets.UTF_8 );
		// The stdout is read to the end before stderr, and the process must end with exit code 0.
		assertEquals ( 0, p.waitFor () );
		assertTrue ( out.contains ( "result: 0" ), out );
		assertTrue ( err.contains ( "SXS[1] trace hello trace" ), err );
	}

	@Test
	void nullArgumentGives107WithoutCallingTheServer () throws Exception
	{
		// The host passes the argument "null" as a null string, so the call fails with -1 without
		// a request.
		assertTrue ( host ( "SxsXMLXql", "null", "Person", "" ).startsWith ( "result: -1" ) );
		SampleExtension ext = connected ();
		assertEquals ( -1, ext.SxsXMLProcess ( "people", null, new StringBuffer () ) );
		// A null required argument sets message number 107 and this message text.
		assertEquals ( 107, ext.SxsGetMsgNo () );
		assertEquals ( "A required argument is null", ext.SxsGetMsgText () );
		// A null result buffer also makes SxsSystem fail with -1.
		assertEquals ( -1, ext.SxsSystem ( 0, null ) );
	}

	@Test
	void serverErrorGives102AndLeavesTheBuffer ()
	{
		SampleExtension ext = connected ();
		StringBuffer result = new StringBuffer ( "before" );
		// The server's code 8306 is both the return value and the ino message number, while the
		// runtime's own number is 102.
		assertEquals ( 8306, ext.SxsXMLXql ( "people", "Person[", result ) );
		assertEquals ( 102, ext.SxsGetMsgNo () );
		assertEquals ( 8306, ext.SxsGetInoMsgNo () );
		// The result buffer keeps its earlier text when the server reports an error.
		assertEquals ( "before", result.toString () );
		StringBuffer message = new StringBuffer ();
		ext.SxsXMLGetMessage ( message );
		assertTrue ( message.toString ().startsWith ( "Invalid query" ), message.toString () );
	}

	@Test
	void sqlRulesCheckedBeforeTheDatabase ()
	{
		SampleExtension ext = connected ();
		// Leading blanks and letter case do not get a commit or rollback statement past the check,
		// which sets 106 before any database call.
		assertEquals ( -1, ext.SxsSQLPrepare ( 1, "  commit work" ) );
		assertEquals ( 106, ext.SxsGetMsgNo () );
		assertEquals ( -1, ext.SxsSQLPrepare ( 1, "ROLLBACK" ) );
		assertEquals ( 106, ext.SxsGetMsgNo () );
		// The handle is preset to 9 to show that a refused allocation resets it to 0.
		IntRef handle = new IntRef ( 9 );
		assertEquals ( -1, ext.SxsSQLAllocHandle ( (short) 2, 0, handle ) );
		assertEquals ( 105, ext.SxsGetMsgNo () );
		assertEquals ( 0, handle.getVal () );
		// Handle types other than the statement type are refused with 105, for freeing as well as
		// for allocating.
		assertEquals ( -1, ext.SxsSQLFreeHandle ( (short) 1, 1 ) );
		assertEquals ( 105, ext.SxsGetMsgNo () );
	}

	@Test
	void extensionMayNotExit ()
	{
		SampleExtension ext = connected ();
		// quit calls System.exit; SXSSecurityManager's checkExit finds SampleExtension, an
		// ASXJBase subclass, on the call stack and throws, so the test JVM keeps running.
		assertThrows ( SecurityException.class, ext::quit );
	}
}
