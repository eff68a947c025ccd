// Stand-in for the platform's database; not the platform's code.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Scanner;

/**
 * One JVM-wide in-memory HSQLDB holding every entity as a table; schema.sql runs on first use.
 */
public final class StandInDb {

    private static final String URL = "jdbc:hsqldb:mem:erp";
    private static boolean initialized;

    private StandInDb() {
    }

    /** A new connection to the database; the caller closes it. */
    public static synchronized Connection getConnection() {
        try {
            Connection connection = DriverManager.getConnection(URL, "SA", "");
            if (!initialized) {
                initialized = true;
                try (Statement statement = connection.createStatement()) {
                    statement.execute("SET DATABASE REFERENTIAL INTEGRITY FALSE");
                    statement.execute("SET DATABASE SQL CHARACTER LITERAL FALSE");
                }
                runScript(connection, readSchema());
            }
            return connection;
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot open the stand-in database: " + e.getMessage(), e);
        }
    }

    /** Runs the statements of a script; they end with ';' at a line end, and '--' lines are comments. */
    public static void runScript(String sqlText) {
        try (Connection connection = getConnection()) {
            runScript(connection, sqlText);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Deletes all rows of all tables. */
    public static void reset() {
        runScript("TRUNCATE SCHEMA PUBLIC AND COMMIT NO CHECK;");
    }

    private static void runScript(Connection connection, String sqlText) throws SQLException {
        StringBuilder sql = new StringBuilder();
        try (Statement statement = connection.createStatement()) {
            for (String line : sqlText.split("\r?\n")) {
                String trimmed = line.trim();
                if (trimmed.startsWith("--")) {
                    continue;
                }
                sql.append(line).append('\n');
                if (trimmed.endsWith(";")) {
                    execute(statement, sql.substring(0, sql.lastIndexOf(";")));
                    sql.setLength(0);
                }
            }
            if (!sql.toString().trim().isEmpty()) {
                execute(statement, sql.toString());
            }
        }
    }

    private static void execute(Statement statement, String sql) throws SQLException {
        try {
            statement.execute(sql);
        } catch (SQLException e) {
            throw new SQLException(e.getMessage() + " in: " + sql.trim(), e);
        }
    }

    private static String readSchema() {
        try (InputStream in = StandInDb.class.getResourceAsStream("/schema.sql")) {
            if (in == null) {
                throw new IllegalStateException("schema.sql is not on the class path");
            }
            try (Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
                return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            }
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
