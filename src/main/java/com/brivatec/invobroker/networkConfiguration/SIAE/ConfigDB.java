/*
 * Writes parsed SIAE managed objects into a MySQL configuration database over one JDBC connection
 * that the class opens, reuses and reopens on demand. A load is bracketed by initialiseDataLoad
 * and finaliseDataLoad, which call the stored procedures initializeDataLoad and finalizeDataLoad.
 * Between them addObj buffers objects and flushes them once the buffer reaches BATCH_SIZE, and
 * finaliseDataLoad flushes any remainder. Each flush turns every object into an ObjectType upsert,
 * an Object upsert and an optional multi-row Attribute upsert, chained through MySQL's
 * LAST_INSERT_ID so no ids travel back to Java. Connection failures are retried after a pause,
 * while a rejected batch is logged and dropped.
 */
package com.brivatec.invobroker.networkConfiguration.SIAE;

import java.net.URI;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

public class ConfigDB extends com.brivatec.invobroker.networkConfiguration.femto.ConfigDB {

    /**
     * Objects waiting to be written; callers of executeBatch clear it only after a flush returns.
     */
    ArrayList<SIAELoader.MO> objs = new ArrayList<SIAELoader.MO>();
    /**
     * With a size of 1 each addObj call writes its object straight away, so finaliseDataLoad finds
     * the buffer empty unless a flush threw.
     */
    static final int BATCH_SIZE = 1;

    String dbUri;

    public ConfigDB(String dbUri) {
        this.dbUri = dbUri;
        // The connection is opened eagerly; a dbUri that fails to parse or carries no user info
        // makes openConnection throw out of this constructor, because that parsing sits outside
        // its try block.
        openConnection();
    }

    public void close() {
        closeConnection();
    }

    public void addObj(SIAELoader.MO obj) {
        objs.add(obj);
        // When every write attempt fails, executeBatch throws and objs is not cleared.
        if (objs.size() == BATCH_SIZE) {
            executeBatch();
            objs.clear();
        }
    }

    public void initialiseDataLoad(long timestamp) {
        // Reconnects if an earlier failure left conn null; a failed procedure call is only
        // printed, so the load goes on.
        openConnection();
        try (CallableStatement cs = conn.prepareCall("{call initializeDataLoad(?)}")) {
            cs.setTimestamp(1, new Timestamp(timestamp));
            cs.execute();
        } catch (Exception e) {
            System.err.println("Failed to initialise data load: " + e);
        }

    }

    public void finaliseDataLoad() {
        // Flushes the tail of the buffer before the finalising procedure runs, so that procedure
        // sees every object of this load.
        if (objs.size() != 0) {
            executeBatch();
            objs.clear();
        }

        openConnection();
        try (CallableStatement cs = conn.prepareCall("{call finalizeDataLoad}")) {
            cs.execute();
        } catch (Exception e) {
            System.err.println("Failed to finalize data load: " + e);
        }

    }

    private StringBuilder cmd = new StringBuilder(); // reused buffer for building single SQL commands

    private static final String InsertObjTypeSqlCmdStart = "INSERT INTO ObjectType(name) VALUES('";
    /**
     * LAST_INSERT_ID(id) on the duplicate path makes LAST_INSERT_ID() return an existing type's id
     * as well as a new one, and the Object insert reads that value as its typeId.
     */
    private static final String InsertObjTypeSqlCmdEnd   = "') ON DUPLICATE KEY UPDATE id=LAST_INSERT_ID(id)";

    private static final String InsertObjSqlCmdStart = "INSERT INTO Object(dn,typeId) VALUES('";
    /**
     * The Object upsert uses the same trick, so afterwards LAST_INSERT_ID() holds this object's id
     * for the Attribute rows, and an existing object is flagged present again.
     */
    private static final String InsertObjSqlCmdEnd   = "',LAST_INSERT_ID()) ON DUPLICATE KEY UPDATE id=LAST_INSERT_ID(id),present=TRUE";

    private static final String InsertAttrsSqlCmdStart = "INSERT INTO Attribute(objectId,name,valueNo,value) VALUES(LAST_INSERT_ID(),'";
    private static final String InsertAttrsSqlCmdEnd   = " ON DUPLICATE KEY UPDATE value = VALUES(value)";
    private static final String InsertAttrsSqlCmdMid1   = "','";
    /**
     * Mid2 closes one row and opens the next; its first two characters, the closing quote and
     * parenthesis, are what the trim in getInsertAttrsSqlCmd keeps.
     */
    private static final String InsertAttrsSqlCmdMid2   = "'),(LAST_INSERT_ID(),'";

    // escapes backslashes and single quotes for use inside a quoted SQL literal
    private static String escapeSql(Object value) {
        // For example a'b\c becomes a''b\\c, and a null value becomes the text null.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    private String getInsertObjTypeSqlCmd(SIAELoader.MO obj) { // cmd string for insert or update single ObjectType
        // cmd is shared by all three builders and cleared at the start of each, so each returned
        // String must be used before the next call, and the builders must not run on two threads
        // at once.
        cmd.setLength(0);
        cmd   .append(InsertObjTypeSqlCmdStart)
        .append(escapeSql(obj.moc))
        .append(InsertObjTypeSqlCmdEnd);

        return cmd.toString();
    }

    private String getInsertObjSqlCmd(SIAELoader.MO obj) {  // cmd string for insert or update single Object
        cmd.setLength(0);
        cmd
        .append(InsertObjSqlCmdStart)
        .append(escapeSql(obj.fdn))
        .append(InsertObjSqlCmdEnd);
        return cmd.toString();
    }

    private String getInsertAttrsSqlCmd(SIAELoader.MO obj) {
        // Returning null tells the caller to add no Attribute statement for this object.
        if (obj.attrs == null || obj.attrs.length == 0)
            return null;

        cmd.setLength(0);

        cmd   .append(InsertAttrsSqlCmdStart);
        for(SIAELoader.Attribute attr : obj.attrs) {
            cmd
            .append(escapeSql(attr.name))
            .append('\'').append(',')
            .append(attr.valueNo).append(',').append('\'')
            .append(escapeSql(attr.value))
            .append(InsertAttrsSqlCmdMid2);
        }
        // drop the trailing row opener, keeping the closing "')"
        cmd.setLength(cmd.length()-InsertAttrsSqlCmdMid2.length()+2);
        // Two attributes (a,0,x) and (b,1,y) give
        // VALUES(LAST_INSERT_ID(),'a',0,'x'),(LAST_INSERT_ID(),'b',1,'y') ON DUPLICATE KEY UPDATE
        // value = VALUES(value), with valueNo written unquoted.
        cmd.append(InsertAttrsSqlCmdEnd);
        return cmd.toString();
    }

    /**
     * Statement reused across executeBatch calls; closeConnection closes it and sets it to null so
     * the next attempt creates one on the new connection.
     */
    private Statement stmt = null;
    /**
     * null whenever no usable connection exists, and openConnection connects only in that state.
     */
    Connection conn;

    private static final String createDb = "CREATE DATABASE IF NOT EXISTS ConfigDB";

    private void executeBatch() {
        // Up to attemptCount attempts, pausing pollingInterval seconds before each retry; with the
        // defaults that is three tries and two 60-second waits.
        for(int j=0; j<attemptCount; j++) {
            if (j > 0) sleep();
            openConnection();
            SIAELoader.MO currObj = null;
            try {
                if( stmt== null)
                    stmt = conn.createStatement();
                // clearBatch discards statements left on the reused Statement by an earlier failed
                // attempt.
                stmt.clearBatch();

                // The three statements per object are added in this order because each one reads
                // the id the previous one left in LAST_INSERT_ID().
                for (SIAELoader.MO o : objs) {
                    currObj = o;
                    stmt.addBatch(getInsertObjTypeSqlCmd(o));
                    stmt.addBatch(getInsertObjSqlCmd(o));
                    String attrs = getInsertAttrsSqlCmd(o);
                    if ( attrs != null)
                        stmt.addBatch(attrs);
                }
                stmt.executeBatch();

                return;
            } catch (BatchUpdateException e) {
                // A rejected batch is not retried: currObj, by now the last object added, is
                // printed, and the method returns normally so the caller clears the buffer.
                System.out.println("BatchUpdateException in executeBatch() " + e);
                currObj.print();
                System.out.println();
                return;
            } catch (Exception e) {
                // Any other error, including a NullPointerException when openConnection left conn
                // null, drops the connection so the next attempt reconnects.
                System.out.println("Exception in executeBatch() " + e);
                e.printStackTrace();
                closeConnection();
            }
        }
        // every attempt failed: objs is kept and the load fails
        throw new IllegalStateException("executeBatch: the database stayed unreachable for " + attemptCount + " attempts");
    }

    /**
     * Same retry scheme as executeBatch, but with a Statement created for each attempt and closed
     * after success or a rejected batch.
     */
    private void executeBatchLocalStmt() {
        Statement stmt = null;

        for(int j=0; j<attemptCount; j++) {
            if (j > 0) sleep();
            openConnection();
            try {
                stmt = conn.createStatement();

                for (SIAELoader.MO o : objs) {
                    stmt.addBatch(getInsertObjTypeSqlCmd(o));
                    stmt.addBatch(getInsertObjSqlCmd(o));
                    String attrs = getInsertAttrsSqlCmd(o);
                    if ( attrs != null)
                        stmt.addBatch(attrs);
                }

                stmt.executeBatch();

                stmt.close();
                return;
            } catch (BatchUpdateException e) {
                System.out.println("BatchUpdateException in executeBatch() " + e);
                e.printStackTrace();
                System.out.println();
                try {stmt.close();}catch ( Exception ex) {System.out.println("Eception in BatchUpdateException closing stmt " + ex);}
                return;
            } catch (Exception e) {
                System.out.println("Exception in executeBatch() " + e);
                e.printStackTrace();
                closeConnection();
            }
        }
        // every attempt failed: objs is kept and the load fails
        throw new IllegalStateException("executeBatch: the database stayed unreachable for " + attemptCount + " attempts");
    }

    private void openConnection() {
        // A live conn is kept as is; after closeConnection nulls it, the next call reconnects.
        if (conn != null) return;

        URI uri = getUri();

        String host = uri.getHost();
        int port = uri.getPort();

        String userInf = uri.getUserInfo();
        // User info is split at the first colon, so u:p:q yields user u and password p:q; missing
        // user info, or user info without a colon, throws here.
        String user = userInf.substring(0,userInf.indexOf(":"));
        String passwd = userInf.substring(userInf.indexOf(":")+1);
        String path = uri.getPath();

        // db keeps the path before its last separator, leading separator included, so it can be
        // appended straight after host:port in the JDBC URL.
        String db = path.substring(0, path.lastIndexOf(47));
        String table = path.substring(path.lastIndexOf(47)+1);

        System.out.println("db uri decomposed: " + user + " " + host + " " + port + " " + path);

        try
        {
            // Loading the driver class registers it with DriverManager before the connection is
            // requested.
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            conn = DriverManager.getConnection("jdbc:mysql://"+host+":"+port+ db, user,passwd);

            if (!conn.isClosed())
            {
                System.out.println("Successfully connected to " +
                        "MySQL server using TCP/IP");
                // checkDB gets the database name without its leading separator and issues USE for
                // it.
                checkDB(db.substring(1));

            }
            else
                System.out.println("The connection to " +
                        "MySQL server using TCP/IP is closed");
        }
        catch(Exception e)
        {
            System.out.println("Exception in openConnection() " + e);

            e.printStackTrace();
            // On failure conn ends up null, and the retry loops then meet it as an exception on
            // their next statement call.
            closeConnection();
        }
    }

    public void closeConnection() {
        try {
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
            if (conn != null && !conn.isClosed())
                conn.close();
        } catch (Exception ex) {
        } finally {
            // Close errors are swallowed and conn is nulled in finally, so a broken connection is
            // discarded every time.
            conn = null;
        }
    }

    public URI getUri() {
        try {
            return new URI(dbUri);
        } catch (Exception e) {
            System.out.println("ConfigDB.getUri " + e);
        }
        return null;
    }

    private void sleep()  {
        try
        {
            // pollingInterval is in seconds, so 60 gives a 60000 ms pause; on interrupt the flag
            // is restored and the wait ends early, and later sleeps then end at once.
            Thread.sleep(pollingInterval*1000);
        }
        catch(InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    private void checkDB(String db) {
        selectDB(db);
    }


    private void selectDB(String db) {
        try {
            Statement stmt = conn.createStatement();
            // The JDBC URL already names this database, and a failure here is only printed.
            int dbCount = stmt.executeUpdate("USE " + db);
            stmt.close();

        }  catch (Exception ex) {
            ex.printStackTrace();
        }
    }  //selectDB()

    private int attemptCount = 3;
    private int pollingInterval = 60;
    private URI uri;

    private void createDB(String db) {
        try {
            Statement stmt = conn.createStatement();
            int dbCount = stmt.executeUpdate("CREATE DATABASE IF NOT EXISTS " + db);

        } catch (Exception ex) {
        }
    }

    private static final String OBJECT_TABLE_KEY = "Object";
    private static final String ATTR_TABLE_KEY   = "Attribute";
    private static final String VALUEH_TABLE_KEY = "ValueHistory";

    /**
     * Runs the four CREATE statements in order and stops silently at the first failure, leaving
     * the later tables uncreated.
     */
    private void createTables() {
        try {
            Statement stmt = conn.createStatement();
            int dbCount = stmt.executeUpdate(createObjectTableSt);

            dbCount = stmt.executeUpdate(createAttrTableSt);

            dbCount = stmt.executeUpdate(createValueHistoryTableSt);

            dbCount = stmt.executeUpdate(createObjectTypeTableSt);
        } catch (Exception e) {
        }
    }
    private String createObjectTableSt =
            "CREATE TABLE IF NOT EXISTS Object (" +
                    "id INT UNSIGNED NOT NULL AUTO_INCREMENT," +
                    "dn VARCHAR( 255) NOT NULL," +
                    "typeId SMALLINT UNSIGNED NOT NULL," +
                    "PRIMARY KEY (id)," +
                    "UNIQUE KEY (dn))";

    private String createAttrTableSt =
            "CREATE TABLE IF NOT EXISTS Attribute (" +
                    "id INT UNSIGNED NOT NULL AUTO_INCREMENT," +
                    "objectId INT UNSIGNED NOT NULL," +
                    "name VARCHAR( 30) NOT NULL," +
                    "value VARCHAR( 255)," +
                    "PRIMARY KEY (id)," +
                    "UNIQUE KEY (objectId, name))";

    private String createValueHistoryTableSt =
            "CREATE TABLE IF NOT EXISTS ValueHistory (" +
                    "attributeId INT UNSIGNED NOT NULL," +
                    "tstamp  TIMESTAMP NOT NULL," +
                    "value VARCHAR( 255)," +
                    "PRIMARY KEY (attributeId, tstamp))";

    private String createObjectTypeTableSt =
            "CREATE TABLE ObjectType(" +
                    "id SMALLINT UNSIGNED NOT NULL AUTO_INCREMENT," +
                    "name VARCHAR( 30) NOT NULL," +
                    "PRIMARY KEY (id))";



    /**
     * Variant of executeBatch that also collects the text of every statement, with the text null
     * for an object without attributes, and prints it when the batch fails.
     */
    private void executeBatchDebug() {
        Statement stmt = null;
        String cmdStr = "MO insert cmds:\n";

        for(int j=0; j<attemptCount; j++) {
            if (j > 0) sleep();
            openConnection();
            try {
                stmt = conn.createStatement();

                for (SIAELoader.MO o : objs) {
                    cmdStr += getInsertObjTypeSqlCmd(o);

                    stmt.addBatch(getInsertObjTypeSqlCmd(o));

                    cmdStr += "\n" + getInsertObjSqlCmd(o);
                    stmt.addBatch(getInsertObjSqlCmd(o));

                    String attrs = getInsertAttrsSqlCmd(o);
                    cmdStr += "\n" + attrs;

                    if ( attrs != null)
                        stmt.addBatch(attrs);
                }

                stmt.executeBatch();
                stmt.close();
                return;
            } catch (BatchUpdateException e) {
                System.out.println("Exception in executeBatch() " + e);
                System.out.println("Comands size " + cmdStr.length() + "  " + cmdStr);
                System.out.println();
                try {stmt.close();}catch ( Exception ex) {System.out.println("Eception in BatchUpdateException closing stmt " + ex);}
                return;
            } catch (Exception e) {
                System.out.println("Exception in executeBatch() " + e);
                System.out.println("Comands size " + cmdStr.length() + "  " + cmdStr);
                e.printStackTrace();
                closeConnection();

            }
        }

        // every attempt failed: objs is kept and the load fails
        throw new IllegalStateException("executeBatch: the database stayed unreachable for " + attemptCount + " attempts");
    }

}
