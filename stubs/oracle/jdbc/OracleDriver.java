/*
 * Turns Oracle thin URLs into H2 TCP URLs in Oracle mode with a one-row DUAL, connecting through
 * H2.
 */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Stand-in for Oracle's thin JDBC driver, for where no Oracle Database can be had.
 * It takes jdbc:oracle:thin:@HOST:PORT/SERVICE and connects to the H2 TCP server at HOST:PORT,
 * with SERVICE as the database, in H2's Oracle mode; H2 does the SQL work.
 */
public class OracleDriver extends org.h2.Driver {

	private static final String PREFIX = "jdbc:oracle:thin:@";

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		// HOST:PORT/SERVICE becomes HOST:PORT/./SERVICE, the database SERVICE in the server's base directory.
		// H2's own DUAL has no column, so a table DUAL with Oracle's one row takes its place.
		String h2Url = "jdbc:h2:tcp://" + url.substring(PREFIX.length()).replaceFirst("/", "/./")
				+ ";MODE=Oracle;INIT=CREATE TABLE IF NOT EXISTS DUAL AS SELECT 'X' DUMMY";
		return super.connect(h2Url, info);
	}
}
