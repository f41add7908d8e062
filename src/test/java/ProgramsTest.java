/*
 * Runs the database programs InfocaptorSQL, InfocaptorTables and InfocaptorTest by reflection
 * against one shared H2 in-memory database and checks what they print. createTables fills the
 * people and nums tables once before any test runs. run points System.out at a UTF-8 buffer, calls
 * the named class's static main, restores the stream and returns the captured text. sql wraps run
 * for InfocaptorSQL, passing the driver, URL, credentials, a row limit and a Base64-encoded query.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs each program's main against an H2 in-memory database and reads what it prints. */
class ProgramsTest {
	static final String DRIVER = "org.h2.Driver";
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes, so
	 * the programs' own connections still see the tables.
	 */
	static final String URL = "jdbc:h2:mem:programs;DB_CLOSE_DELAY=-1";

	@BeforeAll
	static void createTables() throws Exception {
		// The first connection creates the in-memory database with these credentials, which is why
		// the test with a different password is refused.
		try (Connection con = DriverManager.getConnection(URL, "sa", "pw"); Statement st = con.createStatement()) {
			st.execute("create table people (id int, name varchar(20))");
			st.execute("insert into people values (1, 'ann'), (2, 'bob')");
			st.execute("create table nums (n int)");
			for (int n = 1; n <= 15; n++)
				st.execute("insert into nums values (" + n + ")");
		}
	}

	static String run(String program, String... args) throws Exception {
		PrintStream saved = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			// The cast makes args a single argument instead of spreading it as varargs; null is
			// the receiver because main is static.
			Class.forName(program).getMethod("main", String[].class).invoke(null, (Object) args);
		} finally {
			// Restored in finally so an exception from main does not leave later tests writing
			// into this buffer.
			System.setOut(saved);
		}
		return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
	}

	static String sql(String limit, String query) throws Exception {
		String encoded = Base64.getEncoder().encodeToString(query.getBytes(StandardCharsets.UTF_8));
		return run("InfocaptorSQL", DRIVER, URL, "sa", "pw", limit, encoded);
	}

	@Test
	void sqlPrintsLegendsAndOneArrayPerColumn() throws Exception {
		assertEquals("{\"legends\":[\"ID\",\"NAME\"],\"data\":[[\"1\",\"2\"],[\"ann\",\"bob\"]]}",
				sql("100", "select id, name from people order by id"));
	}

	@Test
	void sqlLimitEmptyQueryNoRowsAndEscaping() throws Exception {
		assertEquals("{\"legends\":[\"N\"],\"data\":[[\"1\",\"2\",\"3\"]]}", sql("3", "select n from nums order by n"));
		// nums holds 1 to 15, yet an empty limit yields only 1 to 10.
		assertEquals("{\"legends\":[\"N\"],\"data\":[[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"9\",\"10\"]]}",
				sql("", "select n from nums order by n"));
		assertTrue(sql("5", "").endsWith("\"data\":[[\"no sql\"]]}"));
		assertEquals("{\"legends\":[\"ID\",\"NAME\"],\"data\":[[],[]]}", sql("5", "select id, name from people where id < 0"));
		assertEquals("{\"legends\":[\"A\",\"B\"],\"data\":[[\"null\"],[\"say \\\"hi\\\" \\u003cb\\u003e\"]]}",
				sql("5", "select cast(null as varchar) as a, 'say \"hi\" <b>' as b"));
	}

	@Test
	void tablesListsPrefixedNamesEndingWithEnd() throws Exception {
		String out = run("InfocaptorTables", DRIVER, URL, "sa", "pw");
		assertTrue(out.startsWith("{\"table_list\":[\""), out);
		assertTrue(out.contains("\"PROGRAMS.PUBLIC.PEOPLE\","), out);
		// The list ends with the marker END after the table names.
		assertTrue(out.endsWith(",\"END\"]}"), out);
	}

	@Test
	void tablesPrintsErrorOnFailure() throws Exception {
		assertEquals("{\"table_list\":[\"Error\"]}", run("InfocaptorTables", "no.such.Driver", URL, "sa", "pw"));
	}

	@Test
	void testListsTableNamesAsBrLines() throws Exception {
		String out = run("InfocaptorTest", DRIVER, URL, "sa", "pw");
		assertTrue(out.startsWith("Connection success...<br><br>\n****Now trying to fetch few tables****<br><br>\n"), out);
		assertTrue(out.contains("\nPEOPLE<br>\n"), out);
	}

	@Test
	void testReportsRefusedConnection() throws Exception {
		assertEquals("Connection failed...<br>\n", run("InfocaptorTest", DRIVER, URL, "sa", "wrong"));
	}
}
