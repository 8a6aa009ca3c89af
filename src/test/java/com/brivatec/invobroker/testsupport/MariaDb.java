/*
 * Gives tests one-shot JDBC calls on the test server: sql executes statements and rows reads a
 * query back as strings. Each call opens its own connection and closes it on return or failure.
 */
package com.brivatec.invobroker.testsupport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** The MariaDB server of the tests (127.0.0.1:3306, user root without password); db "" is none. */
public final class MariaDb {

    private MariaDb() {
    }

    public static void sql(String db, String... statements) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + db, "root", "");
                Statement s = c.createStatement()) {
            // Statements run in order; the first that throws stops the rest, while earlier ones
            // stay applied under JDBC's default auto-commit.
            for (String st : statements) s.executeUpdate(st);
        }
    }

    /** The rows of a query, columns joined with '|'. */
    public static List<String> rows(String db, String query) throws Exception {
        List<String> rv = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + db, "root", "");
                ResultSet rs = c.createStatement().executeQuery(query)) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                // Columns are joined in order, so row (7, 'x', NULL) gives "7|x|null", since
                // append writes a null column as "null".
                StringBuilder b = new StringBuilder(rs.getString(1));
                for (int i = 2; i <= n; i++) b.append('|').append(rs.getString(i));
                rv.add(b.toString());
            }
        }
        return rv;
    }
}
