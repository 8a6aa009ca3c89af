/*
 * Opens a JDBC connection to an Oracle database described by a dataset's configured URI and runs
 * queries over it, returning column names and rows as strings. The constructor loads the URI and
 * retry settings from the configuration store. executeMySQLQuery then opens the connection on
 * demand through openConnection and openAtollConnection, which reuse the shared conn field while
 * it is non-null. On a query error the connection is closed and nulled so the next attempt
 * reconnects. The database name parsed from the URI is written into the dbs array each time a new
 * connection is built.
 */
package com.brivatec.invobroker.provisioning;

import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.utils.KeyValuePair;
import com.brivatec.log.InvobrokerLogger;

import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Encapsulates atoll database operations
 */
public class ConfigDB {
    private String dbUri;
    private Logger log;
    /**
     * Shared by every query; null means not connected. Both open methods return early while it is
     * set, so it is only replaced after closeConnection clears it.
     */
    Connection conn = null;
    String[] dbs ={"TEST_MRAT", "ATL"};
    /**
     * Total tries per query. The default of 3 holds only if getConfigParams fails before assigning
     * it; otherwise it is one more than the configured retry count.
     */
    private int attemptCount=3;
    /**
     * Retry interval read from the dataset config, kept alongside attemptCount.
     */
    private int pollingInterval = 5;

    public ConfigDB(String datasetId) {
        // The logger must be set before getConfigParams runs, because its catch block logs through
        // it.
        log = InvobrokerLogger.getDefaultLogger();
        getConfigParams(datasetId);
    }

    /**
     * Delegates to the Oracle connection path; executeMySQLQuery reaches the database only through
     * this method.
     */
    private boolean openConnection() {
        return openAtollConnection();
    }

    private boolean openConnectionTest() {
        if (conn != null) {
            return true;
        }

        URI uri = getUri(dbUri);
        String host = uri.getHost();
        int port = uri.getPort();
        String userInf = uri.getUserInfo();
        String user = userInf.substring(0, userInf.indexOf(":"));
        String passwd = userInf.substring(userInf.indexOf(":") + 1);

        String path = uri.getPath();
        // Takes the first path segment as the database name, e.g. path /DB/x gives DB; this writes
        // dbs[1], while the Oracle path writes dbs[0].
        dbs[1] = path.substring(1, path.lastIndexOf('/'));


        System.out.println("db uri decomposed: " + user + " " + host + " " + port + " " + path);
        try {
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            conn = DriverManager.getConnection("jdbc:mysql://" + host + ':' + port + '/', user, passwd);
            if (!conn.isClosed()) {
                System.out.println("Successfully connected to MySQL server using TCP/IP");
            } else {
                System.out.println("The connection to MySQL server using TCP/IP is closed");
                conn = null;
            }
        } catch (Exception e) {
            System.out.println("Exception in openConnection() " + e);
            e.printStackTrace();
            conn = null;
        }
        return conn != null;
    }

    /**
     * Close failures are ignored, and the finally block always clears conn so the next open call
     * builds a fresh connection.
     */
    public void closeConnection(){
        try{
            if (conn != null && !conn.isClosed()) {
                conn.close();
            }
        } catch(Exception e){
        } finally{
            conn = null;
        }
    }

    private boolean openAtollConnection() {
        if (conn != null) {
            return true;
        }

        String passwd = null;
        String user = null;
        String host = null;
        int port=0;
        String dbConnStr = null;

        // A URI containing @// is treated as a complete JDBC connect string with the database name
        // appended. Anything else is parsed as user:password@host:port/db/... . A null dbUri takes
        // the second branch, where getUri returns null and the method fails early.
        boolean isNewUri = dbUri != null && dbUri.contains("@//");

        if (isNewUri) {
            // the trailing character is dropped and the last path segment is the db name;
            // the rest is used as the JDBC connection string
            String db = dbUri.substring(0, dbUri.length() - 1);
            // Example: jdbc:oracle:thin:@//host:1521/svc/ADB/ loses its final slash, and the last
            // '/' then splits it into connect string jdbc:oracle:thin:@//host:1521/svc and db name
            // ADB.
            int pos = db.lastIndexOf('/');
            dbConnStr = db.substring(0, pos);
            db = db.substring(pos + 1);
            dbs[0] = db;
            log.info("Provisioning openAtollConnection: " + db);
        } else {
            URI uri = getUri(dbUri);
            // Guards the substring calls below: the user info must contain a colon, and the path
            // must have a '/' after its leading one so the database name between them can be cut
            // out.
            if (uri == null || uri.getUserInfo() == null || uri.getUserInfo().indexOf(':') < 0
                    || uri.getPath() == null || uri.getPath().lastIndexOf('/') < 1) {
                log.error("Provisioning openAtollConnection: dataset URI cannot be parsed");
                return false;
            }
            host = uri.getHost();
            port = uri.getPort();
            String userInf = uri.getUserInfo();
            user = userInf.substring(0, userInf.indexOf(":"));
            passwd = userInf.substring(userInf.indexOf(":") + 1);
            String path = uri.getPath();
            // Example: path /ATL/x gives dbs[0] = ATL; a deeper path such as /a/b/c yields a/b.
            dbs[0] = path.substring(1, path.lastIndexOf('/'));
            System.out.println("db uri decomposed: " + user + " " + host + " " + port + " " + path);
        }
        try {
            // Loads the Oracle driver class so DriverManager can resolve the jdbc:oracle URL; a
            // missing driver lands in the catch and the method returns false.
            Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
            if (isNewUri) {
                // Only the connect string is passed here; user and password are null.
                conn = DriverManager.getConnection(dbConnStr, null, null);
            } else {
                // Host and port come from the URI, while the SID is fixed as atoll; the database
                // name from the path is not part of this URL.
                conn = DriverManager.getConnection("jdbc:oracle:thin:@" + host + ':' + port + ":atoll", user, passwd);
            }
            if (!conn.isClosed()) {
                System.out.println("Provisioning: Successfully connected to Oracle Atoll server using JDBC");
                log.info("Provisioning: Successfully connected to Oracle Atoll server using JDBC");
            } else {
                System.out.println("Provisioning: The connection to Oracle Atoll server using JDBC failed!");
                log.error("Provisioning: The connection to Oracle Atoll server using JDBC failed!");
                conn = null;
            }
        } catch (Exception e) {
            System.out.println("Provisioning The connection to Oracle Atoll server using JDBC failed: " + e);
            e.printStackTrace();
            conn = null;
            log.error("Provisioning The connection to Oracle Atoll server using JDBC failed: " + e.getMessage(), e);
        }
        return conn != null;
    }

    /**
     * Returns null instead of throwing when the string is null or not a valid URI, so callers must
     * check the result.
     */
    public URI getUri(String dbUri) {
        URI uri = null;
        try {
            uri = new URI(dbUri);
        } catch (Exception e) {
            uri = null;
            System.out.println("ConfigDB.getUri " + e);
        }
        return uri;
    }

    /**
     * The thread's interrupt flag is restored on interruption, so callers can still see it.
     */
    private void sleep(long sec){
        try {
            Thread.sleep(sec * 1000);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Tries up to attemptCount times, reusing the open connection if there is one; each failed try
     * records its message and closes the connection so the next try reconnects. Success returns
     * column names as the key and rows as the value, with an empty row array when nothing matches.
     * After all tries fail, the key is null and the value is one row with one cell holding the
     * last error.
     */
    public KeyValuePair<String[], String[][]> executeMySQLQuery(String query) {

        String errMessage = "";
        for (int i = 0; i < attemptCount; i++) {
            if (this.openConnection()) {

                try {
                    Statement stmt = conn.createStatement();

                    ResultSet rs = stmt.executeQuery(query);
                    ResultSetMetaData rsmd = rs.getMetaData();
                    int numColumns = rsmd.getColumnCount();
                    String[] columnNames = new String[numColumns];
                    // JDBC columns are 1-based, hence j - 1 for the array index.
                    for (int j = 1; j <= numColumns; j++) {
                        columnNames[j - 1] = rsmd.getColumnName(j);
                    }
                    ArrayList<String[]> rows = new ArrayList<String[]>();
                    while (rs.next()) {
                        String[] row = new String[numColumns];

                        for (int j = 1; j <= numColumns; j++) {
                            // getString returns null for SQL NULL values, so row cells may be
                            // null.
                            row[j - 1] = rs.getString(j);

                        }
                        rows.add(row);
                    }
                    rs.close();
                    stmt.close();
                    return new KeyValuePair(columnNames, rows.toArray(new String[0][]));
                } catch (Exception e) {
                    System.out.println("ERROR provisioning ConfigDB.executeMySQLQuery: " + e);
                    log.error("Error in provisioning ConfigDB.executeMySQLQuery: " + e.getMessage(), e);
                    closeConnection();
                    errMessage = e.getMessage();
                }
            } else {
                // Set when openConnection returns false, so a connection failure on the last try
                // is the message the caller sees.
                errMessage = "The connection to Oracle Atoll server using JDBC failed" ;
            }
        }
        return new KeyValuePair(null, new String[][]{{"Error during query execution\n"+ errMessage}});
    }

    private void getConfigParams(String datasetId) {
        try {
            DataSetParams dp = ConfigurationManager.getDataSetConfigData(datasetId, InvobrokerLogger.getCntxtLogName());
            dbUri=dp.getDataSetUriString();
            // Example: 2 configured retries give 3 attempts. If the lookup throws, the catch
            // leaves the fields not yet assigned at their defaults.
            attemptCount = 1+dp.getNumRetryAttemptsInt();
            pollingInterval = dp.getRetryAttemptIntervalInt();
        } catch ( Exception e){
            log.error("ConfigDB.getConfigParams ", e);
        }
    }

}
