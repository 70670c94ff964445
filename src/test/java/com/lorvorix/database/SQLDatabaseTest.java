/*
 * Drives the database through the parser, as the shell does, with the database's files in a fresh
 * temporary directory. What it prints is captured and compared as text. Every test starts from a
 * users table with two rows: (1, Ann, 9.5) and (10, Bob, NULL). Bob's score is NULL because the
 * second insert names only name and id.
 */
package com.lorvorix.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvorix.parser.IllegalKeywordException;
import com.lorvorix.parser.SQLParser;
import com.lorvorix.parser.actions.SQLAction;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SQLDatabaseTest
{
	private final PrintStream stdout = System.out;
	/**
	 * Collects everything the database prints. run resets it first, so each call returns only its
	 * own lines.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final SQLParser parser = new SQLParser();
	/**
	 * Some tests replace this with a new instance on the same directory, which loads the tables
	 * back from their files.
	 */
	private SQLDatabase db;
	
	@TempDir
	Path directory;
	
	@BeforeEach
	void setUp() throws Exception
	{
		System.setOut(new PrintStream(out, true));
		db = new SQLDatabase(directory.toString());
		run("CREATE TABLE users (id int, name varchar, score float)",
			"INSERT INTO users VALUES (1, Ann, 9.5)",
			"INSERT INTO users (name, id) VALUES (Bob, 10)");
	}
	
	@AfterEach
	void tearDown()
	{
		System.setOut(stdout);
	}
	
	/**
	 * Parses each line and prepares its actions on db, as the shell does; returns what they printed.
	 */
	private String run(String... lines) throws IllegalKeywordException
	{
		out.reset();
		for(String line : lines)
			for(SQLAction action : parser.parse(line))
				action.prepare(db);
		// Turning the platform's line separator into \n keeps the expected strings the same on
		// every system.
		return out.toString().replace(System.lineSeparator(), "\n");
	}
	
	@Test
	void createMakesAnEmptyTable() throws Exception
	{
		assertEquals("Table t created.\na | b\n", run("CREATE TABLE t (a int, b varchar)", "SELECT * FROM t"));
	}
	
	@Test
	void insertLeavesUnnamedColumnsNull() throws Exception
	{
		// The column list is in a different order from the table, so the values are placed by
		// name. Values are kept as the given text, which is why the score prints as 1 and not 1.0.
		assertEquals("1 row inserted into users.\nid | name | score\n1 | Ann | 9.5\n10 | Bob | NULL\n2 | Cy | 1\n",
			run("INSERT INTO users (score, name, id) VALUES (1, Cy, 2)", "SELECT * FROM users"));
	}
	
	@Test
	void selectGivesAskedFieldsOfMatchingRows() throws Exception
	{
		// Bob's NULL score matches no condition, so only Ann is left.
		assertEquals("name | id\nAnn | 1\n", run("SELECT name, id FROM users WHERE score > 5"));
	}
	
	@Test
	void whereComparesNumbersAsNumbersTextAsTextAndNullNever() throws Exception
	{
		// The comparison is numeric: 10 > 9 holds, although the text "10" sorts before "9".
		assertEquals("name\nBob\n", run("SELECT name FROM users WHERE id > 9"));
		// As text, "Bob" is greater than "B" because it is longer with the same start. "Ann" sorts
		// before "B".
		assertEquals("id\n10\n", run("SELECT id FROM users WHERE name > B"));
		// 9.50 and 9.5 are equal as numbers, though not as text.
		assertEquals("id\n1\n", run("SELECT id FROM users WHERE score = 9.50"));
		// Ann's 9.5 is equal to 9.5, and Bob's NULL fails even !=, so only the header prints.
		assertEquals("name\n", run("SELECT name FROM users WHERE score != 9.5"));
	}
	
	@Test
	void updateSetsMatchingRows() throws Exception
	{
		assertEquals("1 row(s) updated in users.\nid | name | score\n1 | Ann | 9.5\n10 | Bobby | 7\n",
			run("UPDATE users SET score = 7, name = Bobby WHERE id = 10", "SELECT * FROM users"));
	}
	
	@Test
	void deleteRemovesMatchingRowsOrAll() throws Exception
	{
		// The second DELETE has no WHERE, so it removes every remaining row, here just Bob's.
		assertEquals("1 row(s) deleted from users.\nname\nBob\n", run("DELETE FROM users WHERE id < 2", "SELECT name FROM users"));
		assertEquals("1 row(s) deleted from users.\n", run("DELETE FROM users"));
	}
	
	@Test
	void truncateKeepsColumns() throws Exception
	{
		assertEquals("Table users truncated.\nid | name | score\n", run("TRUNCATE TABLE users", "SELECT * FROM users"));
	}
	
	@Test
	void dropRemovesTable() throws Exception
	{
		assertEquals("Table users dropped.\nNo such table: users.\n", run("DROP TABLE users", "SELECT * FROM users"));
	}
	
	@Test
	void dbinfoListsTables() throws Exception
	{
		// The stored size that DBINFO reports must equal the actual length of the table's file.
		String size = Files.size(directory.resolve("users.tbl")) + " bytes stored";
		assertEquals("Data directory: " + directory.toAbsolutePath() + "\nTable users (id INT, name VARCHAR, score FLOAT): 2 row(s), " + size + "\n", run("DBINFO"));
	}
	
	@Test
	void tablesOutliveARestartUntilDropped() throws Exception
	{
		run("UPDATE users SET score = 7 WHERE id = 10");
		// The Huffman-coded file must not hold the name as plain text.
		assertTrue(!new String(Files.readAllBytes(directory.resolve("users.tbl"))).contains("Ann"));
		
		// A fresh database reloads the update from disk. The insert then grows the loaded tree,
		// and Zoë checks that non-ASCII text survives coding.
		db = new SQLDatabase(directory.toString());
		assertEquals("1 row inserted into users.\nid | name | score\n1 | Ann | 9.5\n10 | Bob | 7\n2 | Zoë | NULL\n",
			run("INSERT INTO users (id, name) VALUES (2, Zoë)", "SELECT * FROM users"));
		
		db = new SQLDatabase(directory.toString());
		assertEquals("id | name | score\n1 | Ann | 9.5\n10 | Bob | 7\n2 | Zoë | NULL\nTable users dropped.\n",
			run("SELECT * FROM users", "DROP TABLE users"));
		
		// After DROP the file is gone, so a fresh start finds no table.
		db = new SQLDatabase(directory.toString());
		assertEquals("No such table: users.\n", run("SELECT * FROM users"));
	}
	
	@Test
	void helpGivesSyntax() throws Exception
	{
		// Only the first line is checked, since HELP may print more after it.
		assertTrue(run("DELETE HELP").startsWith("Syntax: DELETE FROM <table name> [WHERE <condition>]\n"));
	}
	
	@Test
	void refusalsChangeNothing() throws Exception
	{
		// Each refusal prints one line. INSERT without a column list needs all three values.
		// UPDATE without WHERE is refused for its bad FLOAT. Integer.parseInt rejects 1.5. The
		// final SELECT shows that both rows are unchanged.
		assertEquals("Table users already exists.\n"
			+ "No such table: nosuch.\n"
			+ "Table users has no column age.\n"
			+ "Table users takes 3 values here, not 2.\n"
			+ "x is not a valid INT for column id.\n"
			+ "high is not a valid FLOAT for column score.\n"
			+ "Table users has no column age.\n"
			+ "Table users has no column age.\n"
			+ "1.5 is not a valid INT for column id.\n"
			+ "id | name | score\n1 | Ann | 9.5\n10 | Bob | NULL\n",
			run("CREATE TABLE users (a int)",
				"INSERT INTO nosuch VALUES (1)",
				"INSERT INTO users (id, age) VALUES (3, 4)",
				"INSERT INTO users VALUES (3, Cy)",
				"INSERT INTO users VALUES (x, Cy, 1)",
				"UPDATE users SET score = high",
				"SELECT age FROM users",
				"DELETE FROM users WHERE age = 1",
				"DELETE FROM users WHERE id = 1.5",
				"SELECT * FROM users"));
	}
	
	@Test
	void parseErrorsGiveTheirPosition() throws Exception
	{
		assertEquals(19, assertThrows(IllegalKeywordException.class, () -> run("CREATE TABLE t (a blob)")).getPosition());
		assertEquals(29, assertThrows(IllegalKeywordException.class, () -> run("SELECT * FROM users WHERE id >= 1")).getPosition());
		// 23 is the line's full length, so the missing condition is reported at the end of the
		// input.
		assertEquals(23, assertThrows(IllegalKeywordException.class, () -> run("DELETE FROM users WHERE")).getPosition());
		assertEquals(7, assertThrows(IllegalKeywordException.class, () -> run("DBINFO now")).getPosition());
	}
}
