/*
 * Stores events in a MySQL table and queues inserts and deletes, which are written in JDBC batches
 * while the instance is active. The connection opens lazily. openConnection reads the dataset's
 * configuration (URI, retry count, retry interval) and takes the user, password, database and
 * table from the URI. It writes the table name into the SQL templates and creates the database and
 * table if they are absent. Each database operation runs up to attemptCount times, sleeping
 * between tries and reconnecting after each failure. A failure raises a JDBC_FAILURE alarm for
 * getFdn() through FaultManager, and a success clears it.
 */
package com.brivatec.invobroker.event;

import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.utils.KeyValuePair;
import com.brivatec.log.InvobrokerLogger;
import com.brivatec.mBeans.FaultManager;

import java.net.URI;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class EventDB {

    private Logger log;
    /**
     * Holds queued Event objects for insertion. clearEvents holds the id strings to delete. Both
     * lists are emptied when executeBatch ends, whether the write succeeded or not.
     */
    List newEvents = new ArrayList();
    List clearEvents = new ArrayList();
    /**
     * Starts false, so events are dropped until activate(true) is called.
     */
    boolean isActive = false;
    String datasetId;
    /**
     * A null value means no connection. openConnection reuses a non-null one, and closeConnection
     * resets it to null so the next attempt reconnects.
     */
    Connection conn;

    public EventDB() {
    }

    public EventDB(String datasetId) {
        this.datasetId = datasetId;
        log = InvobrokerLogger.getCntxtLogger();
        // If connecting fails here, conn stays null and each later operation tries again.
        openConnection();
    }

    public void activate(boolean activate) {
        isActive = activate;
    }

    public void addNewEvent(Event e) {
        // Events offered while inactive are discarded, not held for later.
        if (!isActive) {
            return;
        }
        newEvents.add(e);
    }

    public void addClearEvent(String eventId) {
        if (!isActive) {
            return;
        }
        clearEvents.add(eventId);
    }

    /**
     * Inserts run before deletes, so an id both added and cleared in the same flush is inserted
     * and then removed. Each list is cleared as soon as its batch succeeds. If the delete batch
     * then fails, the retry does not repeat the inserts. Once every attempt fails, both queues are
     * discarded.
     */
    public void executeBatch() {
        if (!isActive ||
            newEvents.size() == 0 &&
            clearEvents.size() == 0) {
            return;
        }
        PreparedStatement pstmt = null;
        // attemptCount is 1 plus the configured retries. For example, 2 retries gives 3 attempts,
        // with a sleep before the second and third.
        for (int j = 0; j < attemptCount; j++){
            if (j > 0) sleep();
            // Does nothing while conn is open. If connecting fails, conn is null and the next call
            // throws into the catch below, which counts as a failed attempt.
            openConnection();
            try {
                if (newEvents.size() > 0) {
                    pstmt = conn.prepareStatement(insertSt);
                    for (int i = 0; i < newEvents.size(); i++) {
                        Event e = (Event) newEvents.get(i);
                        // The INSERT has no column list, so these twelve positions must follow the
                        // column order in createSt.
                        pstmt.setString(1, e.getId());
                        pstmt.setString(2, e.getMoc());
                        pstmt.setString(3, e.getMoi());
                        pstmt.setString(4, e.getPerceivedSeverity());
                        pstmt.setString(5, e.getTimestamp());
                        pstmt.setString(6, e.getSpecificProblem());
                        pstmt.setString(7, e.getAdditionalText());
                        pstmt.setString(8, e.getServiceId());
                        pstmt.setString(9, e.getServiceIdText());
                        // Clearance is stored as the text TRUE/FALSE. fetchEvents reads it back by
                        // comparing with TRUE.
                        pstmt.setString(10, e.getClearance() ? TRUE : FALSE);
                        pstmt.setString(11, e.getCorrelationId());
                        pstmt.setString(12, e.getVendorReference());
                        pstmt.addBatch();
                    }
                    int[] updateCounts = pstmt.executeBatch();
                    pstmt.close();
                    newEvents.clear();
                }
                if (clearEvents.size() > 0) {
                    pstmt = conn.prepareStatement(deleteSt);
                    for (int i = 0; i < clearEvents.size(); i++) {
                        pstmt.setString(1, (String) clearEvents.get(i));
                        pstmt.addBatch();
                    }
                    int[] updateCounts = pstmt.executeBatch();
                    pstmt.close();
                    clearEvents.clear();
                }
                FaultManager.instance.clearAlarm(getFdn(), FaultManager.JDBC_FAILURE);
                return;
            } catch (Exception e) {
                FaultManager.instance.createAlarm(getFdn(), FaultManager.JDBC_FAILURE, e.getMessage() + " " + uri);
                log.error("Error in EventDB.executeBatch: " + e.getMessage(), e);
                // Dropping the connection makes the next attempt open a fresh one.
                closeConnection();
            }
        }
        newEvents.clear();
        clearEvents.clear();
    }

    /**
     * Builds Events from every row, using positional columns 1 to 12 that match createSt. After
     * all attempts fail it returns an empty array, never null.
     */
    public Event[] fetchEvents() {
        for (int i=0; i < attemptCount; i++){
            if (i > 0) sleep();
            openConnection();
            try {
                Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery(selectSt);
                ArrayList events = new ArrayList();
                while (rs.next()) {
                    Event e = new Event(rs.getString(1), rs.getString(2), rs.getString(3),
                            rs.getString(4), rs.getString(5), rs.getString(6),
                            rs.getString(7), rs.getString(8), rs.getString(9),
                            rs.getString(10).equals(TRUE), rs.getString(11), rs.getString(12)
                                       );
                    events.add(e);
                }
                rs.close();
                stmt.close();
                FaultManager.instance.clearAlarm(getFdn(), FaultManager.JDBC_FAILURE);
                return (Event[]) events.toArray(new Event[0]);
            } catch (Exception e) {
                FaultManager.instance.createAlarm(getFdn(), FaultManager.JDBC_FAILURE, e.getMessage() + " " + uri);
                log.error("Error in EventDB.fetchEvents: " + e.getMessage(), e);
                closeConnection();
            }
        }
        return new Event[0];
    }

    /**
     * Replaces the table's contents: all rows are deleted first, then the given events are
     * batch-inserted. Events already queued by addNewEvent, and pending clears, are flushed in the
     * same call. The insert only happens while active, because executeBatch returns at once when
     * inactive.
     */
    public void storeEvents(Event[] events) {
        deleteEvents();
        newEvents.addAll(Arrays.asList(events));
        executeBatch();
        // Needed for the inactive case, where executeBatch returns without clearing and the
        // supplied events would otherwise stay queued.
        newEvents.clear();
    }

    /**
     * Removes every row, retrying like executeBatch. It returns silently once all attempts fail.
     */
    public void deleteEvents() {
        for (int i=0; i < attemptCount; i++){
            if (i > 0) sleep();
            openConnection();
            try {
                Statement stmt = conn.createStatement(
                                     ResultSet.TYPE_SCROLL_SENSITIVE,
                                     ResultSet.CONCUR_UPDATABLE);
                stmt.executeUpdate(deleteAllSt);
                stmt.close();
                FaultManager.instance.clearAlarm(getFdn(), FaultManager.JDBC_FAILURE);
                return;
            } catch (Exception e) {
                FaultManager.instance.createAlarm(getFdn(), FaultManager.JDBC_FAILURE, e.getMessage() + " " + uri);
                log.error("Error in EventDB.deleteEvents: " + e.getMessage());
                closeConnection();
            }
        }
    }

    /**
     * Runs the given SQL and returns column names as the key and rows of strings as the value. A
     * result over 20000 rows, or an exception, gives a null key and a one-cell message. Both the
     * try and the catch return, so only the first pass of the loop ever runs. The final return
     * null is reached only when attemptCount is zero or less.
     */
    public KeyValuePair<String[], String[][]> executeMySQLQuery(String query) {
        for (int i=0; i < attemptCount; i++){
            if (i > 0) sleep();
            openConnection();
            try {
                Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery(query);
                // Counted before any rows are copied, so an oversized result is rejected without
                // building the row arrays.
                int rowCount = getRowCount(rs);
                if (rowCount > 20000){
                    rs.close();
                    stmt.close();
                    return new KeyValuePair<>(null, new String[][]{{"The query specified yeilds results > 20,000 rows. To avoid "
                                    + "client-side memory issues, please enter a more specific query e.g. append 'LIMIT 1000'"}});
                }
                ResultSetMetaData rsmd = rs.getMetaData();
                int numColumns = rsmd.getColumnCount();
                String[] columnNames = new String[numColumns];
                // JDBC column indexes start at 1, so column j goes to array slot j - 1.
                for (int j = 1; j <= numColumns; j++) {
                    columnNames[j - 1] = rsmd.getColumnName(j);
                }
                ArrayList<String[]> rows = new ArrayList<>();
                while (rs.next()) {
                    String[] row = new String[numColumns];
                    for (int j = 1; j <= numColumns; j++) {
                        row[j - 1] = rs.getString(j);
                    }
                    rows.add(row);
                }
                rs.close();
                stmt.close();
                return new KeyValuePair<>(columnNames, rows.toArray(new String[0][]));
            } catch (Exception e) {
                System.out.println ("ERROR EventDB.executeMySQLQuery: " + e);
                log.error("Error in EventDB.executeMySQLQuery: " + e.getMessage(), e);
                closeConnection();
                return new KeyValuePair<>(null, new String[][]{{e.getLocalizedMessage()}});
            }
        }
        return null;
    }

    /**
     * Moves to the last row to read its number, then puts the cursor back where it was, so the set
     * must allow scrolling. For example, a 150-row set read before the first row returns 150 and
     * is reset by beforeFirst, so a following next() loop starts at row 1. An empty set gives 0.
     */
    public static int getRowCount(ResultSet set) throws SQLException {
            int currentRow = set.getRow();
            int rowCount = set.last() ? set.getRow() : 0;
            if (currentRow == 0)
                    set.beforeFirst();
            else
                    set.absolute(currentRow);
            return rowCount;
    }

    private void openConnection() {
        if (conn != null) return;
        // Re-reads the configuration on each reconnect, so changed URI, retry or interval values
        // take effect.
        getConfigParams();
        if (uri == null) {
            log.error("EventDB.openConnection: no dataset URI for " + datasetId);
            return;
        }
        String host = uri.getHost();
        int port = uri.getPort();
        String userInf = uri.getUserInfo();
        // Splits at the first colon: user info "u:p:q" gives user "u" and password "p:q".
        String user = userInf.substring(0, userInf.indexOf(":"));
        String passwd = userInf.substring(userInf.indexOf(":") + 1);
        String path = uri.getPath();
        // For a path "/events/alarms", db is "/events" and table is "alarms". The leading slash is
        // removed below when db is passed to checkDB.
        String db = path.substring(0, path.lastIndexOf('/'));
        String table = path.substring(path.lastIndexOf('/') + 1);
        // The templates are rewritten in place. Once the placeholder has been replaced, later
        // calls find nothing to replace and the table name set first stays.
        setTableName(table);
        log.debug("uri decomposed: " + user + " " + host + " " + port + " " + path);
        log.debug("JdbcConnector Attmept to open resource connection to uri:" + host + ":" + port + path);
        try {
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            // Connects to the server without naming a database. checkDB then creates and selects
            // it.
            conn = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/",
                                               user, passwd);
            if (!conn.isClosed()) {
                log.info("Successfully connected to MySQL server using TCP/IP");
                FaultManager.instance.clearAlarm(getFdn(), FaultManager.JDBC_FAILURE);
                // May throw IllegalStateException from selectDB, which the catch below turns into
                // an alarm and a null conn.
                checkDB(db.substring(1));
            } else {
                log.error("The connection to MySQL server using TCP/IP is closed");
                FaultManager.instance.createAlarm(getFdn(), FaultManager.JDBC_FAILURE,
                                                   "The connection to MySQL server is closed " + uri.toString());
            }
        } catch (Exception e) {
            FaultManager.instance.createAlarm(getFdn(), FaultManager.JDBC_FAILURE, e.getMessage() + " " + uri.toString());
            // A null conn makes the next operation attempt a new connection.
            conn = null;
            log.error("Error in JdbcConnector openResourceConnection: " + e.getMessage(), e);
        }
    }

    /**
     * The database is created before USE so that USE does not fail on a new server. The table is
     * created after USE because createSt names no database.
     */
    private void checkDB(String db) {
        createDB(db);
        selectDB(db);
        createTable();
    }

    public void closeConnection() {
        try {
            if (conn != null && !conn.isClosed()) {
                conn.close();
            } else {
                log.warn("SQL database connection is already closed");
            }
        } catch (Exception e) {
            log.error("Error closing SQL database connection  " + e.getMessage(), e);
        } finally {
            // Runs even when close() throws, so conn is always null afterwards.
            conn = null;
        }
    }

    /**
     * Reads the configuration on every call and does not update the uri field. It returns null
     * when the lookup throws.
     */
    public URI getUri() {
        try {
            DataSetParams dp = ConfigurationManager.getDataSetConfigData(datasetId, InvobrokerLogger.getCntxtLogName());
            return dp.getDataSetUri();
        } catch (Exception e) {
            log.error("EventDB.getUri ", e);
        }
        return null;
    }

    /**
     * If the lookup throws, the fields keep their previous values (at first 3 attempts and 60
     * seconds). For example, 2 retries and an interval of 10 give 3 attempts, 10 seconds apart.
     */
    private void getConfigParams() {
        try {
            DataSetParams dp = ConfigurationManager.getDataSetConfigData(datasetId, InvobrokerLogger.getCntxtLogName());
            uri = dp.getDataSetUri();
            attemptCount = 1 + dp.getNumRetryAttemptsInt();
            pollingInterval = dp.getRetryAttemptIntervalInt();
        } catch (Exception e) {
            log.error("EventDB.getConfigParams ", e);
        }
    }

    private void setTableName(String table) {
        insertSt = insertSt.replaceFirst(DT, table);
        deleteSt = deleteSt.replaceFirst(DT, table);
        selectSt = selectSt.replaceFirst(DT, table);
        deleteAllSt = deleteAllSt.replaceFirst(DT, table);
        createSt = createSt.replaceFirst(DT, table);
    }

    /**
     * A failure closes the connection and throws, which ends openConnection with conn null.
     */
    private void selectDB(String db) {
        try {
            Statement stmt = conn.createStatement();
            stmt.executeUpdate("USE " + db);
        } catch (Exception e) {
            e.printStackTrace();
            closeConnection();
            throw new IllegalStateException("Cannot select database " + db, e);
        }
    }

    /**
     * Errors are only printed here. A database that is still missing makes selectDB fail next.
     */
    private void createDB(String db) {
        try {
            Statement stmt = conn.createStatement();
            stmt.executeUpdate("CREATE DATABASE IF NOT EXISTS " + db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createTable() {
        try {
            Statement stmt = conn.createStatement();
            stmt.executeUpdate(createSt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sleeps for pollingInterval seconds. An interrupt ends the sleep early and sets the interrupt
     * flag again, so the retry goes ahead at once. Later sleeps on the same thread then also
     * return straight away.
     */
    private void sleep() {
        try {
            Thread.sleep(pollingInterval * 1000);
        } catch (InterruptedException e){
            log.info("EventDB.sleep() interrupted - thread is stopping");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * These are instance fields because setTableName rewrites each instance's copy, swapping the
     * DT placeholder for the table taken from the URI.
     */
    private String insertSt
            = "INSERT INTO domainTable VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    private String deleteSt = "DELETE FROM  domainTable WHERE id = ?";
    private String selectSt = "SELECT * FROM domainTable";
    private String deleteAllSt = "DELETE FROM  domainTable";
    private static final String TRUE = "True";
    private static final String FALSE = "False";
    private static final String createDb = "CREATE DATABASE IF NOT EXISTS EventDB";
    private static final String DT = "domainTable";
    /**
     * The column order sets the positional mapping used by the INSERT and by fetchEvents. id is
     * the primary key, so a batch holding an id already in the table throws and goes through the
     * retry path.
     */
    private String createSt
            = "CREATE TABLE IF NOT EXISTS domainTable(id varchar(20), "
            + "managedObjectClass varchar(20), "
            + "managedObjectInstance varchar(512), "
            + "perceivedSeverity varchar(15), "
            + "timestamp varchar(25), "
            + "specificProblem varchar(200), "
            + "additionalText varchar(20000), "
            + "serviceId varchar(10), "
            + "serviceIdText varchar(100), "
            + "clearance varchar(5), "
            + "correlationId  varchar(20), "
            + "vendorReference varchar(50), "
            + "primary key(id))";
    private int attemptCount = 3;
    private int pollingInterval = 60;
    private URI uri;
    private String fdn;

    /**
     * Builds the alarm source name once from the logger context name and datasetId, unless setFdn
     * supplied one first.
     */
    public String getFdn() {
        if (fdn == null) {
            fdn = InvobrokerLogger.getCntxtFullName() + "/" +
            datasetId;
        }
        return fdn;
    }

    public void setFdn(String fdn) {
        this.fdn = fdn;
    }

    String getDatasetId() {
        return datasetId;
    }

    /**
     * Gives the pending insert count first and the pending clear count second.
     */
    int[] getEventCounts() {
        return new int[]{newEvents.size(), clearEvents.size()};
    }

    /**
     * Makes one attempt on the current connection, with no reconnect, alarm or retry. It runs both
     * batches even when a queue is empty, tries a rollback after a batch failure, and always
     * empties both queues.
     */
    public void executeBatch_Old() {
        if (!isActive) {
            return;
        }
        PreparedStatement pstmt = null;

        try {
            pstmt = conn.prepareStatement(insertSt);
            for (int i = 0; i < newEvents.size(); i++) {
                Event e = (Event) newEvents.get(i);
                pstmt.setString(1, e.getId());
                pstmt.setString(2, e.getMoc());
                pstmt.setString(3, e.getMoi());
                pstmt.setString(4, e.getPerceivedSeverity());
                pstmt.setString(5, e.getTimestamp());
                pstmt.setString(6, e.getSpecificProblem());
                pstmt.setString(7, e.getAdditionalText());
                pstmt.setString(8, e.getServiceId());
                pstmt.setString(9, e.getServiceIdText());
                pstmt.setString(10, e.getClearance() ? TRUE : FALSE);
                pstmt.setString(11, e.getCorrelationId());
                pstmt.setString(12, e.getVendorReference());
                pstmt.addBatch();
            }
            int[] updateCounts = pstmt.executeBatch();
            pstmt = conn.prepareStatement(deleteSt);
            for (int i = 0; i < clearEvents.size(); i++) {
                pstmt.setString(1, (String) clearEvents.get(i));
                pstmt.addBatch();
            }
            updateCounts = pstmt.executeBatch();
        } catch (BatchUpdateException e) {
            e.printStackTrace();
            int[] updateCounts = e.getUpdateCounts();
            try {
                conn.rollback();
            } catch (Exception e2) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        newEvents.clear();
        clearEvents.clear();
    }

    /**
     * Unlike fetchEvents, it returns null when reading fails.
     */
    public Event[] fetchEvents_Old() {
        try {
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(selectSt);
            ArrayList events = new ArrayList();
            while (rs.next()) {
                Event e = new Event(rs.getString(1), rs.getString(2), rs.getString(3),
                        rs.getString(4), rs.getString(5), rs.getString(6),
                        rs.getString(7), rs.getString(8), rs.getString(9),
                        rs.getString(10).equals(TRUE), rs.getString(11), rs.getString(12)
                                   );
                events.add(e);
            }
            return (Event[]) events.toArray(new Event[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Makes one attempt on the current connection, and failures are only printed.
     */
    public void deleteEvents_Old() {
        try {
            Statement stmt = conn.createStatement(
                                 ResultSet.TYPE_SCROLL_SENSITIVE,
                                 ResultSet.CONCUR_UPDATABLE);
            stmt.executeUpdate(deleteAllSt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
