/*
 * Runs the shell end to end by swapping standard input and output for in-memory streams and
 * comparing all that it prints. One script covers blank and padded lines, an unknown command, a
 * parse error, HELP and EXIT.
 */
package com.lorvorix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest
{
	/**
	 * The real streams are kept so that tearDown can put them back after each test.
	 */
	private final InputStream stdin = System.in;
	private final PrintStream stdout = System.out;
	
	@AfterEach
	void tearDown()
	{
		System.setIn(stdin);
		System.setOut(stdout);
	}
	
	@Test
	void shellRunsLinesUntilExit(@TempDir Path directory) throws Exception
	{
		// The blank line prints nothing, and the leading spaces before INSERT do not stop it. The
		// DROP after EXIT must never run.
		String input = "CREATE TABLE t (a int)\n\n  INSERT INTO t VALUES (1)\nSELECT * FROM t\nfoo\nSELECT * FROM t WHERE a >= 1\nHELP\nEXIT\nDROP TABLE t\n";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(input.getBytes()));
		System.setOut(new PrintStream(out, true));
		
		Main.main(new String[] {directory.toString()});
		
		// The >= token starts at character 24 of its line. Line separators are turned into \n so
		// the test passes on any platform.
		assertEquals("Table t created.\n1 row inserted into t.\na\n1\nUnknown command: foo\n"
			+ "Error at position 24: 'LITERAL: >=@24'\n"
			+ "Statements: [CREATE, DROP, INSERT, SELECT, TRUNCATE, UPDATE, DELETE, DBINFO]\n"
			+ "<statement> HELP shows a statement's syntax; EXIT ends the shell.\n",
			out.toString().replace(System.lineSeparator(), "\n"));
	}
}
