/*
 * Drives the SQL callbacks of a SampleExtension against a SQLite database file in a temporary
 * directory. Before each test the extension is connected, a database connection is opened and one
 * statement handle is allocated, and every test reuses that handle. The tests bind parameters and
 * columns as raw byte buffers, the way ODBC does, and read back both the data and the diagnostics
 * of a failing statement.
 */
package com.zallador.ino.sxs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ext.SampleExtension;

/** An extension's SQL callbacks, run on SQLite through unixODBC by the host stand-in. */
class SqlTest
{
	/**
	 * These values are the ODBC codes for a statement handle, the C types char and long, the SQL
	 * types VARCHAR and INTEGER, an input parameter, two diagnostic fields, a null-terminated
	 * length and the no-data return.
	 */
	static final short STMT = 3, C_CHAR = 1, C_LONG = 4, VARCHAR = 12, INTEGER = 4, PARAM_INPUT = 1;
	static final short DIAG_NATIVE = 5, DIAG_MESSAGE_TEXT = 6;
	static final int NTS = -3, NO_DATA = 100;

	@TempDir
	Path dir;
	SampleExtension ext;
	int stmt;

	@BeforeEach
	void connect ()
	{
		ext = new SampleExtension ();
		ext.Connect ( 1, 0, 0 );
		IntRef dbc = new IntRef ();
		// The connection string picks the SQLite3 driver and a database file inside the temporary
		// directory, so each test starts with an empty database.
		assertEquals ( 0, ext.SxsSQLGetConnect ( "DRIVER=SQLite3;Database=" + dir.resolve ( "test.db" ), "", "", dbc ) );
		IntRef handle = new IntRef ();
		// The statement handle is allocated from the connection handle returned above, and must be
		// nonzero to be usable.
		assertEquals ( 0, ext.SxsSQLAllocHandle ( STMT, dbc.getVal (), handle ) );
		stmt = handle.getVal ();
		assertNotEquals ( 0, stmt );
	}

	/**
	 * Both steps must return 0. This is used for statements that take no parameters and return no
	 * rows.
	 */
	void run ( String sql )
	{
		assertEquals ( 0, ext.SxsSQLPrepare ( stmt, sql ) );
		assertEquals ( 0, ext.SxsSQLExecute ( stmt ) );
	}

	static String text ( byte[] buffer, int length )
	{
		return new String ( buffer, 0, length, StandardCharsets.UTF_8 );
	}

	@Test
	void insertWithBoundParametersAndReadBack ()
	{
		run ( "CREATE TABLE person (name VARCHAR(40), age INTEGER)" );
		assertEquals ( 0, ext.SxsSQLPrepare ( stmt, "INSERT INTO person VALUES (?, ?)" ) );
		byte[] name = new byte[40];
		byte[] age = new byte[4];
		// The length NTS says the name buffer holds a null-terminated string, which is why it is
		// zero-filled before each row.
		assertEquals ( 0, ext.SxsSQLBindParameter ( stmt, (short) 1, PARAM_INPUT, C_CHAR, VARCHAR, 40, (short) 0, name, 40, new IntRef ( NTS ) ) );
		// The age goes as a 4-byte C long, so its buffer must hold the int in the machine's native
		// byte order.
		assertEquals ( 0, ext.SxsSQLBindParameter ( stmt, (short) 2, PARAM_INPUT, C_LONG, INTEGER, 0, (short) 0, age, 4, new IntRef ( 0 ) ) );
		String[] names = { "Ada", "Bob" };
		int[] ages = { 36, 41 };
		for ( int i = 0; i < 2; i++ )
		{
			java.util.Arrays.fill ( name, (byte) 0 );
			// Copies as many bytes as the name has characters, which is right only because the
			// names are ASCII.
			System.arraycopy ( names[i].getBytes (), 0, name, 0, names[i].length () );
			ByteBuffer.wrap ( age ).order ( ByteOrder.nativeOrder () ).putInt ( ages[i] );
			// Each execution reads the bound buffers afresh, so the same prepared insert stores
			// "Ada", 36 and then "Bob", 41.
			assertEquals ( 0, ext.SxsSQLExecute ( stmt ) );
		}

		assertEquals ( 0, ext.SxsSQLPrepare ( stmt, "SELECT name, age FROM person ORDER BY name" ) );
		byte[] column = new byte[40];
		IntRef columnLength = new IntRef ();
		// After each fetch, columnLength holds the byte length of the name in column, and that
		// length is what text decodes.
		assertEquals ( 0, ext.SxsSQLBindCol ( stmt, (short) 1, C_CHAR, column, 40, columnLength ) );
		assertEquals ( 0, ext.SxsSQLExecute ( stmt ) );
		for ( int i = 0; i < 2; i++ )
		{
			assertEquals ( 0, ext.SxsSQLFetch ( stmt ) );
			assertEquals ( names[i], text ( column, columnLength.getVal () ) );
			byte[] data = new byte[10];
			IntRef dataLength = new IntRef ();
			// Column 2 is an INTEGER read as C char, so the driver converts it to text: "36" and
			// then "41".
			assertEquals ( 0, ext.SxsSQLGetData ( stmt, (short) 2, C_CHAR, data, 10, dataLength ) );
			assertEquals ( String.valueOf ( ages[i] ), text ( data, dataLength.getVal () ) );
		}
		// The two rows are used up, so a third fetch answers NO_DATA (100); the cursor is then
		// closed and the handle freed.
		assertEquals ( NO_DATA, ext.SxsSQLFetch ( stmt ) );
		assertEquals ( 0, ext.SxsSQLCloseCursor ( stmt ) );
		assertEquals ( 0, ext.SxsSQLFreeHandle ( STMT, stmt ) );
	}

	@Test
	void badSqlGives104WithTheSqlMessage ()
	{
		// the driver reports a statement's errors when it runs
		ext.SxsSQLPrepare ( stmt, "SELEC name FROM nowhere" );
		int ret = ext.SxsSQLExecute ( stmt );
		assertNotEquals ( 0, ret );
		// A failed SQL call sets the runtime's message number to 104, and the database's own code
		// is the value the call returned.
		assertEquals ( 104, ext.SxsGetMsgNo () );
		assertEquals ( ret, ext.SxsGetSQLMsgNo () );

		byte[] native_ = new byte[4];
		assertEquals ( 0, ext.SxsSQLGetDiagField ( STMT, stmt, (short) 1, DIAG_NATIVE, native_, (short) 4, new IntRef () ) );
		// The native diagnostic field is a 4-byte int in native byte order, equal to the code the
		// execution returned.
		assertEquals ( ret, ByteBuffer.wrap ( native_ ).order ( ByteOrder.nativeOrder () ).getInt () );
		byte[] message = new byte[200];
		IntRef length = new IntRef ();
		assertEquals ( 0, ext.SxsSQLGetDiagField ( STMT, stmt, (short) 1, DIAG_MESSAGE_TEXT, message, (short) 200, length ) );
		assertTrue ( text ( message, length.getVal () ).contains ( "syntax error" ), text ( message, length.getVal () ) );
	}
}
