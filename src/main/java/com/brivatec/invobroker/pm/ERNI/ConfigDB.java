/*
 * Loads quoted, comma-separated rows into the ERNI table over a PostgreSQL JDBC connection.
 * initialiseDataLoad opens the connection and empties the table. addRow binds each row to one
 * prepared insert and sends the inserts in batches of BATCH_SIZE. finaliseDataLoad flushes the
 * rest and closes everything. The connection, the statements and the batch counter are shared
 * instance state, so calls must follow that order on one instance.
 */
package com.brivatec.invobroker.pm.ERNI;

import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class ConfigDB {
    public ConfigDB(String dbUri) {
        this.dbUri = dbUri;
    }
    /**
     * Throws IllegalStateException when no connection opens. A failed delete is rethrown as
     * RuntimeException and leaves the connection open.
     */
    public void initialiseDataLoad() {
        if(! openConnection()) {
            throw new IllegalStateException("initialiseDataLoad: could not open database connection");
        }
        try {
            // Empties the table but keeps it, so each load replaces the previous rows.
            stmt.addBatch(DeleteTableSql);
            stmt.executeBatch();
        } catch(Exception e) {
            System.out.println("initialiseDataLoad exception " + e);
            e.printStackTrace();
            throw new RuntimeException("initialiseDataLoad failed", e);
        }
    }
    /**
     * Rows still queued are executed first, and the finally closes the connection even if that
     * flush throws.
     */
    public void finaliseDataLoad() {
        try {
            if(batchCount != 0) executeBatch();
        } finally {
            closeConnection();
        }
    }
    private boolean openDb() {
        if(! openConnection()) {
            closeConnection();
            return false;
        }
        return true;
    }
    private void closeDb() {
        closeConnection();
    }
    /**
     * Non-null means open. openConnection returns at once when it is set, and closeConnection
     * resets it.
     */
    Connection conn = null;
    private Statement stmt = null; 
    private PreparedStatement insertStmt = null;
    static final int BATCH_SIZE = 100;
    /**
     * Rows queued since the last executed batch. After each addRow it is between 0 and BATCH_SIZE
     * - 1.
     */
    private int batchCount = 0;
    public void addObj(String obj) {
        if(++batchCount == BATCH_SIZE) {
            batchCount = 0;
        }
    }
    public void addRow(String row) {
        try {
            getInsertRowSqlCmd(row).addBatch();
            // The 100th row resets the count and sends all 100 queued inserts in one executeBatch.
            // Later rows wait for the next batch or for finaliseDataLoad.
            if(++batchCount == BATCH_SIZE) {
                batchCount = 0;
                executeBatch();
            }
        } catch(Exception e) {
            System.out.println("addRow exception " + e);
            e.printStackTrace();
            throw new RuntimeException("addRow failed", e);
        }
    }
    /**
     * Clears the insert's batch and executes just this row. Errors are printed, not rethrown, and
     * the counters advance either way.
     */
    public void addObjNoBuffering(String row) {
        try {
            insertStmt.clearBatch();
            getInsertRowSqlCmd(row).addBatch();
            insertStmt.executeBatch();
        } catch(Exception e) {
            System.out.println("addRow exception " + e);
            e.printStackTrace();
        }
        ++objCount; ++objProg;
    }
    private void executeBatch() {
        try {
            insertStmt.executeBatch();
            insertStmt.clearBatch();
        } catch(Exception e) {
            System.out.println("executeBatch " + e);
            e.printStackTrace();
            throw new RuntimeException("executeBatch failed", e);
        }
    }
    /**
     * Binds the fields of a row ("Tech","NominalID",...; "" is a quote inside a field) to the
     * insert. Columns past the row's last field are NULL; a field past the table's last column
     * fails the insert.
     */
    private PreparedStatement getInsertRowSqlCmd(String row) throws SQLException {
        // Strips one quote at each end and splits on quote-comma-quote, and limit -1 keeps
        // trailing empty fields. For "a","","b""c" the fields are a, an empty string and b""c, and
        // the loop below turns b""c into b"c and binds NULL to columns 4 to 15.
        String[] fields = row.replaceAll("^\"|\"$", "").split("\",\"", -1);
        for(int i = 0; i < Math.max(fields.length, ColumnCount); i++) {
            insertStmt.setString(i + 1, i < fields.length ? fields[i].replace("\"\"", "\"") : null);
        }
        return insertStmt;
    }
    private String replaceComma(String s) {
        if(s == null) return(null);
        return s.replace(',', ' ');
    }
    /**
     * Apostrophes become backticks and then commas become spaces, so "a'b,c" gives "a`b c". Null
     * stays null.
     */
    private String cleanFdn(String fdn) {
        return replaceComma(replaceApos(fdn));
    }
    private String replaceApos(String s) {
        if(s == null) return(null);
        return s.replace('\'', '`');
    }
    private boolean openConnection() {
        if(conn != null) return true;
        try {
            String postUri = dbUri;
            int atPos = postUri.lastIndexOf('@');
            String connStr = "jdbc:postgresql://" + postUri.substring(atPos + 1,
                    postUri.lastIndexOf('/'));
            String[] credentials = postUri.substring(7, atPos).split(":");
            System.out.println("User: " + credentials[0]);
            System.out.println("Conn Str: " + connStr);
            Class.forName("org.postgresql.Driver");
            conn = DriverManager.getConnection(connStr, credentials[0],
                    credentials[1]);
            if(! conn.isClosed()) {
                stmt = conn.createStatement();
                insertStmt = conn.prepareStatement(InsertRowSql);
            } else {
                conn = null;
            }
        } catch(Exception e) {
            System.out.println("Exception in openConnection() " + e);
            e.printStackTrace();
            conn = null;
        }
        return(conn != null);
    }
    /**
     * Parses with java.net.URI. The database is the path between its first character and its last
     * '/', so "/erni/x" selects "erni". Parsing runs outside the try, so an unparsable URI or user
     * info without ':' throws instead of returning false.
     */
    private boolean openConnectionMySQL() {
        if(conn != null) return true;
        URI uri = getUri(dbUri);
        String host = uri.getHost();
        int port = uri.getPort();
        String userInf = uri.getUserInfo();
        String user = userInf.substring(0, userInf.indexOf(":"));        
        String passwd = userInf.substring(userInf.indexOf(":") + 1);
        String path = uri.getPath();
        String db = path.substring(1, path.lastIndexOf('/'));
        System.out.println("db uri decomposed: " + user + " " + host
                + " " + port + " " + path);
        try {
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            // Connects without a database. selectDB then sets the catalog and recreates stmt.
            conn = DriverManager.getConnection("jdbc:mysql://" + host + ':'
                    + port + '/', user, passwd);
            if(! conn.isClosed()) {
                System.out.println("Successfully connected "
                        + "to MySQL server using TCP/IP");
                stmt = conn.createStatement();
                selectDB(db);
                insertStmt = conn.prepareStatement(InsertRowSql);
            } else {
                System.out.println("The connection to MySQL "
                        + "server using TCP/IP is closed");
                conn = null;
            }
        } catch(Exception e) {
            System.out.println("Exception in openConnection() " + e);
            e.printStackTrace();
            conn = null;
        }
        return(conn != null);
    }
    /**
     * Errors are swallowed and conn is nulled in finally, so the next openConnection makes a new
     * attempt.
     */
    public void closeConnection() {
        try {
            if(insertStmt != null) {
                insertStmt.close();
                insertStmt = null;
            }
            if(stmt != null) {
                stmt.close(); 
                stmt = null; 
            }
            if((conn != null) && ! conn.isClosed()) conn.close();
        } catch(Exception e) {
        } finally {
            conn = null;
        }
    }
    String dbUri;
    public URI getUri(String dbUri) {
        try {
            return new URI(dbUri);
        } catch(Exception e) {
            System.out.println("ConfigDB.getUri " + e);
            return null;
        }
    }
    private void sleep(long sec) {
        try {
            // An interrupt ends the wait early and restores the thread's interrupt flag.
            Thread.sleep(sec * 1000);
        } catch(InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
    private void checkDB(String db) {
         selectDB(db);
    }
    private void selectDB(String db) {
        try {
            conn.setCatalog(db);
            if(stmt != null) stmt.close();
            stmt = conn.createStatement();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    private static final String DeleteTableSql = "DELETE FROM ERNI";
    private static final String 
            InsertRowSqlCmdStart = "INSERT INTO ERNI VALUES(";
    private static final String InsertRowSqlCmdEnd = ")";
    /** The columns of ERNI (CreateTableSql), one parameter each. */
    private static final int ColumnCount = 15;
    /**
     * Without a column list, the 15 values bind by the table's column order, which in
     * CreateTableSql runs from Tech to IntegrationDate.
     */
    private static final String InsertRowSql = InsertRowSqlCmdStart
            + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?" + InsertRowSqlCmdEnd;
    private static final String DropTableSql =
            "DROP TABLE IF EXISTS ERNI";
    private static final String CreateTableSql = "CREATE TABLE ERNI ("
                    + "Tech VARCHAR( 2), "
                    + "NominalID VARCHAR( 20), "
                    + "SiteId VARCHAR( 20), "
                    + "SiteName VARCHAR( 70), "
                    + "RNC VARCHAR( 20), "
                    + "CellReference VARCHAR( 20), "
                    + "CId VARCHAR( 20), "
                    + "UARFCN VARCHAR( 20), "
                    + "LocalCellId VARCHAR( 20), "
                    + "Status VARCHAR( 20), "
                    + "Longitude VARCHAR( 20), "
                    + "Latitude VARCHAR( 20), "
                    + "Azimuth VARCHAR( 20), "
                    + "BW VARCHAR( 20), "
                    + "IntegrationDate VARCHAR( 20) "
                    + ")ENGINE=MyISAM;";
    private int objCount = 0, objProg = 0;
    private static final int PROG_UNIT = 4000;
    /**
     * Prints the running count when objProg reaches exactly PROG_UNIT and then restarts it. With
     * one increment per row, that is every 4000 rows.
     */
    private void printProgress() {
        if(objProg == PROG_UNIT) {
            System.out.print(objCount + " ... ");
            objProg = 0;
        }
    }
}
