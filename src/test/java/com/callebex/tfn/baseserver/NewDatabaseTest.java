package com.callebex.tfn.baseserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A new database (db/schema.sql and db/seed.sql run by the database behind jdbc:oracle:thin) holds
 * every table and view the first commit's sources name, answers the selects they spell out, and
 * holds the system operator in group 0.
 */
public class NewDatabaseTest {

	static final Path SOURCES = Paths.get("..", "src", "main", "java", "com", "callebex");
	static Path datadir;
	static Connection con;

	@BeforeClass
	public static void open() throws Exception {
		datadir = Files.createTempDirectory("newdb");
		System.setProperty("tfn.datadir", datadir.toString());
		con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:newdb", "tfn", "tfn");
	}

	@AfterClass
	public static void close() throws Exception {
		if (con != null)
			con.close();
		try (Stream<Path> s = Files.walk(datadir)) {
			s.sorted((a, b) -> b.compareTo(a)).map(Path::toFile).forEach(File::delete);
		}
	}

	static List<String> sources() throws Exception {
		List<String> texts = new ArrayList<String>();
		try (Stream<Path> s = Files.walk(SOURCES)) {
			for (Path p : (Iterable<Path>) s.filter(f -> f.toString().endsWith(".java"))::iterator)
				texts.add(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
		}
		return texts;
	}

	@Test
	public void everyTableAndViewTheCodeNamesExists() throws Exception {
		Pattern named = Pattern.compile(
				"(?:new (?:SqlSelect|SqlTable|RemoteSelectHelper)\\(|\\.table\\()\"([A-Za-z][A-Za-z_0-9]*)");
		TreeSet<String> missing = new TreeSet<String>();
		int n = 0;
		for (String src : sources()) {
			Matcher m = named.matcher(src);
			while (m.find()) {
				String name = m.group(1).toUpperCase();
				if (name.equals("DUAL"))
					continue;
				n++;
				try (ResultSet rs = con.getMetaData().getTables(null, null, name, null)) {
					if (!rs.next())
						missing.add(name);
				}
			}
		}
		assertTrue(n > 1000);
		assertEquals("tables or views missing", "[]", missing.toString());
	}

	@Test
	public void theSelectsTheCodeSpellsOutRun() throws Exception {
		// A whole select in one literal: "select ... from ..." not joined to anything else.
		Pattern literal = Pattern.compile("\"((?i:select)\\s[^\"%]*\\s(?i:from)\\s[^\"%]*)\"\\s*[;)]");
		List<String> failed = new ArrayList<String>();
		int n = 0;
		for (String src : sources()) {
			Matcher m = literal.matcher(src);
			while (m.find()) {
				String sql = m.group(1).trim();
				// A literal that stops at an operator or at "from" is only the head of a select.
				if (sql.matches("(?is).*(?:[=<>]|\\sfrom)"))
					continue;
				n++;
				try (PreparedStatement ps = con.prepareStatement(sql)) {
					for (int i = 1; i <= ps.getParameterMetaData().getParameterCount(); i++)
						ps.setString(i, "0");
					ps.executeQuery().close();
				} catch (SQLException e) {
					failed.add(sql + " : " + e.getMessage());
				}
			}
		}
		assertTrue(n > 10);
		assertEquals("[]", failed.toString());
	}

	@Test
	public void theSystemOperatorIsInGroupZero() throws Exception {
		// As the login finds an operator: by code, then the password as typed.
		try (PreparedStatement ps = con.prepareStatement(
				"select o.operatorid, o.password, o.accgrpid, o.usestatus, g.grpid from t_sys_operator o"
						+ " join t_sys_operator_to_grp g on g.operatorid = o.operatorid where o.operatorcode = ?")) {
			ps.setString(1, "admin");
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next());
				assertEquals("-1", rs.getString(1));
				assertEquals("admin", rs.getString(2));
				assertEquals(0, rs.getInt(3));
				assertEquals(1, rs.getInt(4));
				assertEquals(0, rs.getInt(5));
			}
		}
		// No account set, so no licence key either.
		try (ResultSet rs = con.createStatement().executeQuery("select count(*) from t_sys_accountset")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}
}
