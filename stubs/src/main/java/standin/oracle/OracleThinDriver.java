package standin.oracle;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import org.h2.api.Interval;
import org.h2.value.Value;
import org.h2.value.ValueInterval;
import org.h2.value.ValueNull;

/**
 * STAND-IN for the Oracle database and its thin JDBC driver, which cannot run on this machine.
 * It answers jdbc:oracle:thin:@host:port:sid urls with an H2 database in Oracle compatibility mode, stored
 * under data/sid relative to the working directory (or under the folder the system property tfn.datadir
 * names); the database stays open until the program ends. Host, port, user and password are not used.
 * A new database is filled by the classpath scripts db/schema.sql and db/seed.sql (statements end with ';'
 * at the end of a line; "--" lines are comments). It is registered through META-INF/services/java.sql.Driver.
 * Oracle gives a number of days for a date minus a date where H2 gives an interval: FLOOR is replaced by
 * {@link #floor(Value)}, which takes such an interval as days.
 */
public class OracleThinDriver implements Driver {
	static final String PREFIX = "jdbc:oracle:thin:";
	/** The databases given the stand-in's functions in this run. */
	static final Set<String> opened = new HashSet<String>();

	static {
		try {
			DriverManager.registerDriver(new OracleThinDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String sid = url.substring(url.lastIndexOf('@') + 1);
		sid = sid.substring(Math.max(sid.lastIndexOf(':'), sid.lastIndexOf('/')) + 1).trim();
		if (sid.length() == 0) {
			throw new SQLException("no database name (sid) in " + url);
		}
		File db = new File(System.getProperty("tfn.datadir", "data"), sid).getAbsoluteFile();
		String h2url = "jdbc:h2:file:" + db.getPath() + ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;DB_CLOSE_DELAY=-1;BUILTIN_ALIAS_OVERRIDE=TRUE";
		Properties props = new Properties();
		props.setProperty("user", "sa");
		props.setProperty("password", "");
		synchronized (OracleThinDriver.class) {
			boolean isnew = !new File(db.getPath() + ".mv.db").exists();
			Connection con = org.h2.Driver.load().connect(h2url, props);
			if (opened.add(db.getPath())) {
				con.createStatement().execute("create alias if not exists floor for \"" + OracleThinDriver.class.getName() + ".floor\"");
			}
			if (isnew) {
				try {
					runScript(con, "db/schema.sql");
					runScript(con, "db/seed.sql");
				} catch (Exception e) {
					con.createStatement().execute("shutdown");
					con.close();
					new File(db.getPath() + ".mv.db").delete();
					new File(db.getPath() + ".trace.db").delete();
					throw new SQLException("cannot create the database " + db + ": " + e.getMessage(), e);
				}
			}
			return con;
		}
	}

	/** Oracle's FLOOR: a number rounded down, an interval (a date minus a date) as its number of days rounded down. */
	public static BigDecimal floor(Value value) {
		if (value == ValueNull.INSTANCE) {
			return null;
		}
		if (value instanceof ValueInterval) {
			Interval days = ((ValueInterval) value).getInterval();
			return BigDecimal.valueOf(days.getDays() * 86400 + days.getHours() * 3600 + days.getMinutes() * 60)
					.add(BigDecimal.valueOf(days.getSecondsAndNanos(), 9)).divide(BigDecimal.valueOf(86400), 0, RoundingMode.FLOOR);
		}
		return value.getBigDecimal().setScale(0, RoundingMode.FLOOR);
	}

	/** Runs the statements of a classpath script, if there is one, and commits them. */
	static void runScript(Connection con, String resource) throws Exception {
		InputStream in = OracleThinDriver.class.getClassLoader().getResourceAsStream(resource);
		if (in == null) {
			return;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		Statement st = con.createStatement();
		try {
			StringBuilder sql = new StringBuilder();
			int lineno = 0;
			String line;
			while ((line = reader.readLine()) != null) {
				lineno++;
				if (line.trim().startsWith("--") || (sql.length() == 0 && line.trim().length() == 0)) {
					continue;
				}
				String text = line.replaceAll("\\s+$", "");
				if (text.endsWith(";")) {
					sql.append(text, 0, text.length() - 1);
					try {
						st.execute(sql.toString());
					} catch (SQLException e) {
						throw new SQLException(resource + " line " + lineno + ": " + e.getMessage(), e);
					}
					sql.setLength(0);
				} else {
					sql.append(line).append('\n');
				}
			}
			if (sql.toString().trim().length() > 0) {
				st.execute(sql.toString());
			}
			if (!con.getAutoCommit()) {
				con.commit();
			}
		} finally {
			st.close();
			reader.close();
		}
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
