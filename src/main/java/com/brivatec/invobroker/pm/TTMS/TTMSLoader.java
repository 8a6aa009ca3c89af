/*
 * Copies service-impacting trouble tickets from an Oracle ticket database into a comma-separated
 * file with one line per ticket. The file is written as <yyyyMMddHHmm>-ticket-remedy.tmp in the
 * output directory and renamed to .dat when it is closed. Each run() opens the Oracle connection
 * and then the file, runs the open-ticket query and then the resolved-ticket query through load(),
 * and closes both. The two queries share rStmt, the line buffer and the file writer. prevTs links
 * successive runs: it limits both queries to rows modified after the previous successful run's
 * start.
 */
package com.brivatec.invobroker.pm.TTMS;

import com.brivatec.invobroker.pm.ERNI.CRefSiteMap;
import com.brivatec.log.InvobrokerLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class
TTMSLoader
{
    private String                  remedyDbUri;
    /**
     * Set to the output directory by the constructor and replaced by the ticket database URI in
     * run(); only the MySQL connection helper reads it.
     */
    private String                  dbUri;
    private Logger                  log;
    /**
     * The first entry is overwritten with the database name parsed from the ticket database URI on
     * each connection.
     */
    private String[]                dbs = { "TEST_MRAT", "Test" };
    /**
     * The constructor always replaces this with the given directory or with /tmp.
     */
    private String                  outDir = "/tmp/JustOneDbDir3";
    /**
     * Reused for one output line at a time; emptied after each write and after an exception.
     */
    private StringBuilder           line = new StringBuilder();
    private static final char       SEP = ',';
    /**
     * Null until the first run finishes without a load error.
     */
    private String                  prevTs = null;
    private Writer                  ticketWriter;
    private String                  ticketFileName;
    /**
     * Run start time at minute resolution, used in the output file name.
     */
    String                          fts;
    
    /**
     * The timestamp literal is a placeholder that load() rewrites. Rows are ordered by ticket and
     * then newest modification first, so load() can keep only the first row of each ticket.
     */
    private static final String GET_TT_SQL = "select tt_num, ent_site_id, submitter_create_date, assignee_group, urgency, state, problem_description, last_modified_by, modified_date from ars.utran_tt " +
                                             "where service_impact = 'Yes' and modified_date > timestamp '2001-01-01 01:00:00'" +
                                             "order by tt_num, modified_date desc"; // Open 
    
    /**
     * Same columns from the resolved table, limited to Resolved and Closed states; the placeholder
     * is rewritten the same way.
     */
    private static final String GET_TT_RESOLVED_SQL = "select tt_num, ent_site_id, submitter_create_date, assignee_group, urgency, state, problem_description, last_modified_by, modified_date from ars.utran_tt_resolved " +
                                             "where service_impact = 'Yes' and state in ('Resolved', 'Closed') and modified_date > timestamp '2001-01-01 01:00:00' order by tt_num, modified_date desc"; // Resolved

    /**
     * The argument is used as the output directory, not as a database address. If it is missing or
     * not a directory, an error is logged and files go to /tmp.
     */
    public 
    TTMSLoader(String dbUri)
    {
        this.dbUri = dbUri;
        log = InvobrokerLogger.getCntxtLogger();
        outDir = dbUri;
        File dir = new File(outDir);
        if (!dir.exists() || !dir.isDirectory()) {
            InvobrokerLogger.error("Directory " + outDir + " does not exist!");
            outDir = "/tmp";
        }
    }

    /**
     * If the connection or the file cannot be opened, the run ends and prevTs is left as it was.
     * Otherwise loadFailed is cleared, so only errors from this run decide whether prevTs
     * advances.
     */
    public void
    run(String remedyDbUri) throws Exception
    {
        this.remedyDbUri = remedyDbUri;
        dbUri = remedyDbUri;
        
        long startTime = System.currentTimeMillis();
        fts = getFileTstamp(startTime);
        if (!openDb()) {
            InvobrokerLogger.error("Remedy TTMS DB connection failure. Dataload aborted!");
            return;
        }
        loadFailed = false;
        load(true, GET_TT_SQL);         // open tickets
        load(false, GET_TT_RESOLVED_SQL);  // resolved tickets until closed
        closeDb();
        // prevTs is taken from the start of the run, so tickets changed during the run are fetched
        // again next time. It is not set when load() logged an exception.
        if (!loadFailed) {
            prevTs = getPrevTstamp(startTime);
        }
    }

    /**
     * Set by load() on any exception, so after a failed query the next run keeps the previous time
     * window.
     */
    private boolean                 loadFailed = false;
    
    /**
     * Gives twelve digits, year through minute, with no separators, in the JVM's default time
     * zone.
     */
    private String
    getFileTstamp(long ts)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
        return formatter.format(new Date(ts));
    }
    
    /**
     * The pattern matches the placeholder literal in the SQL, so the value can take its place
     * inside timestamp '...'; it uses the JVM's default time zone.
     */
    private String
    getPrevTstamp(long ts)
    {
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(ts));
    }
    
    /**
     * On the first run the open query loses its date condition altogether and the resolved query
     * is limited to rows modified within the last 28 days (sysdate-28). On later runs both queries
     * compare modified_date with prevTs.
     */
    private void
    load(boolean openTT, String sql)
    {
        try {
            if (prevTs == null) {
                // The assumption is that the first calls is Open querry (load(true, ...)) 
                // while the second one will be Resolved query. 
                // This trick facilitates to load resolved as they may be in some cases opened earlier than 28 days.
                if (openTT) {
                    sql = sql.replace("and modified_date > timestamp '2001-01-01 01:00:00'", "");
                } else {
                    sql = sql.replace("timestamp '2001-01-01 01:00:00'", "(sysdate-28)");
                }
            } else {
                sql = sql.replace("2001-01-01 01:00:00", prevTs);
            }
            ResultSet rs = rStmt.executeQuery(sql);
            String prevTT = "";
    
            while (rs.next()) {
                String tt = rs.getString(1);
                // Rows come newest first within a ticket, so skipping a repeat of prevTT keeps the
                // latest row. prevTT is set only after a site is found, so when a ticket's latest
                // row has no mapped site, its older rows are still tried.
                if (prevTT.equals(tt)) {
                    continue;
                }
                // The second column is looked up in CRefSiteMap; a row whose value has no mapping
                // is not written.
                String siteId = CRefSiteMap.instance.get(rs.getString(2));
                if (siteId == null) {
                    continue;
                }
                prevTT = tt;
                // Twelve fields in this order: ticket, site, empty, urgency, state (always Open
                // for the open query), modified date, create date, column 9 for resolved tickets
                // or empty for open ones, assignee group, last modifier, a fixed source literal,
                // and description.
                line.append(tt).append(SEP).append(siteId).append(SEP).append(SEP);
                line.append(rs.getString(5)).append(SEP).append(openTT ? "Open" : rs.getString(6));
                String modfiedDate = rs.getString(9);
                // A null, "null" or blank modified date falls back to the create date. Other
                // columns are appended unchecked, and StringBuilder writes the text null for a SQL
                // NULL.
                if (modfiedDate == null || modfiedDate.equals("null") || modfiedDate.trim().equals("")) {
                    line.append(SEP).append(rs.getString(3)).append(SEP);    // create date
                } else {
                    line.append(SEP).append(modfiedDate).append(SEP);
                }
                line.append(rs.getString(3)).append(SEP).append(openTT ? "" : rs.getString(9));
                // Only assignee group and description have their commas turned into spaces; a null
                // from replaceComma is still appended as the text null.
                line.append(SEP).append(replaceComma(rs.getString(4))).append(SEP); // Assignment group
                line.append(rs.getString(8)).append(SEP).append("Remedy").append(SEP).append(replaceComma(rs.getString(7)));
                line.append('\n');
                // Lines go to the buffered writer and reach the .tmp file at the latest when
                // closeConnection closes it.
                ticketWriter.write(line.toString());
                line.setLength(0);
            }
            rs.close();
        } catch(Exception e) {
            InvobrokerLogger.error("load exception " + e, e);
            line.setLength(0);
            loadFailed = true;
        }
    }

// ----------------------------------- Database operations ----------------------------------------    

    private boolean
    openDb()
    {
        // The Remedy connection is opened before the output file. openConnection logs a failure
        // to open the file and returns false.
        boolean ok = openRemedyConnection();
        if (!ok) 
            return false;
        ok = openConnection();
        // A file failure releases the database connection, so nothing stays open.
        if (!ok) {
            closeRemedyConnection();
            return false;
        }
        return true;
    }
    
    /**
     * The database connection is closed before the file, and the file is closed and renamed even
     * after a failed query, so partial output still ends up as a .dat file.
     */
    private void
    closeDb()
    {
        closeRemedyConnection();
        closeConnection();
    }
    
    /**
     * conn and stmt belong to the MySQL helpers; rConn and rStmt belong to the Oracle connection
     * used by load().
     */
    Connection conn = null;
    private Statement stmt = null;
    Connection rConn = null;
    private Statement rStmt = null;

    /**
     * Reuses an existing conn. Otherwise it connects to MySQL with host, port and user:password
     * from dbUri and selects as catalog the path text between the first and last '/'. Any failure
     * leaves conn null and returns false.
     */
    private boolean
    openRemedyConnection2()
    {
        if (conn != null)
            return true;

        URI uri = getUri(dbUri);
        String host = uri.getHost();
        int port = uri.getPort();
        String userInf = uri.getUserInfo();
        String user = userInf.substring(0,userInf.indexOf(":"));
        String passwd = userInf.substring(userInf.indexOf(":")+1);
        String path = uri.getPath();
        String db = path.substring(1,path.lastIndexOf('/'));
        System.out.println("db uri decomposed: "+user+" "+host+" "+port+" "+path);

        try {
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            conn = DriverManager.getConnection("jdbc:mysql://"+host+':'+port+'/',user,passwd);
            if (!conn.isClosed()) {
                System.out.println("Successfully connected to MySQL server using TCP/IP");
                stmt = conn.createStatement();
                selectDB(db);
            } else {
                System.out.println("The connection to MySQL server using TCP/IP is closed");
                conn = null;
            }
        } catch(Exception e) {
            System.out.println("Exception in openConnection() " + e);
            e.printStackTrace();
            conn = null;
        }
        return conn != null;
    }
    
    private boolean
    openConnection()
    {
        try {
            // Path is outDir, '/', the run's minute stamp and -ticket-remedy.tmp.
            ticketFileName = outDir+'/'+fts+"-ticket-remedy.tmp";
            ticketWriter = new BufferedWriter(new FileWriter(ticketFileName));
        } catch(Exception e) {
                InvobrokerLogger.error("openConnection() " + e,e);
                return false;
        }
        return true;
    }
    
    public void
    closeConnection()
    {
        try {
            ticketWriter.close();
            File f = new File(ticketFileName);
            // Drops the three-letter tmp suffix and appends dat, so the .dat name appears only
            // after the writer is closed.
            f.renameTo(new File(ticketFileName.substring(0,ticketFileName.length()-3)+"dat"));
        } catch(Exception e) { 
            InvobrokerLogger.error("closeConnection() " + e,e);
        }
    }
    
    /**
     * conn is nulled in finally even when closing throws, but stmt stays set if its own close
     * throws.
     */
    public void
    closeRemedyConnection2()
    {
        try {
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
            if (conn != null) {
                if (!conn.isClosed()) {
                    conn.close();
                }
            }
        } catch(Exception e) { 
            return;
        } finally {
            conn = null;
        }
    }

    /**
     * Reuses rConn when it is set; closeRemedyConnection nulls it, so each run() normally connects
     * afresh. A URI containing @// is treated as a full Oracle JDBC URL ending in a '/'-terminated
     * database name. Any other URI supplies user:password, host and port for a thin-driver URL
     * with a fixed service id.
     */
    private boolean 
    openRemedyConnection()
    {
        if (rConn != null)
            return true;

        String passwd=null, user = null, host = null;
        int port = 0;
        boolean isNewUri = remedyDbUri.contains("@//");
        
        if (isNewUri) {
            // For jdbc:oracle:thin:@//h:1521/svc/REM/ the final '/' is dropped, REM goes to dbs[0]
            // and jdbc:oracle:thin:@//h:1521/svc remains as the connection URL. The field itself
            // is shortened, and run() sets it again on each call.
            String db = remedyDbUri.substring(0, remedyDbUri.length()-1);
            int pos = db.lastIndexOf('/');
            remedyDbUri = db.substring(0, pos);
            db = db.substring(pos+1);
            System.out.println(db);
            // Only the text from the last '@' onward is printed and logged.
            String shownUri = remedyDbUri.substring(remedyDbUri.lastIndexOf('@'));
            System.out.println(shownUri);
            dbs[0] = db;
            InvobrokerLogger.info("openRemedyConnection: " + shownUri + " " + db);
        } else {   
            URI uri = getUri(remedyDbUri);
            host = uri.getHost();
            port = uri.getPort();
            String userInf = uri.getUserInfo();
            user = userInf.substring(0,userInf.indexOf(":"));
            passwd = userInf.substring(userInf.indexOf(":")+1);
            String path = uri.getPath();
            // A path /REM/ gives REM.
            dbs[0] = path.substring(1,path.lastIndexOf('/'));
            InvobrokerLogger.debug("db uri decomposed: "+user+" "+host+" "+port+" "+path);
        }
        try {
            Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
            if (isNewUri) {
                rConn = DriverManager.getConnection(remedyDbUri, null, null );
            } else {
                rConn = DriverManager.getConnection("jdbc:oracle:thin:@"+host+':'+port+":TMISP01",user,passwd);
            }
            // A connection reported closed right after opening counts as a failure.
            if (!rConn.isClosed()) {
                InvobrokerLogger.info("Successfully connected to Remedy server using TCP/IP");
                rStmt = rConn.createStatement();
            } else {
                InvobrokerLogger.error("The connection to Remedy server using TCP/IP is closed");
                rConn = null;
            }
        } catch(Exception e) {
            InvobrokerLogger.error("Exception in openConnection() " + e,e);
            rConn = null;
        }
        return rConn != null;
    }

    /**
     * rConn is nulled in finally even when closing throws, which lets the next
     * openRemedyConnection reconnect.
     */
    public void
    closeRemedyConnection()
    {
        try {
            if (rStmt != null) {
                rStmt.close();
                rStmt = null;
            }
            if (rConn != null) {
                if (!rConn.isClosed()) {
                    rConn.close();
                }
            }
        } catch(Exception e) { 
            return;
        } finally {
            rConn = null;
        }
    }

    /**
     * Keeps a value inside one comma-separated field by turning commas into spaces; null passes
     * through unchanged.
     */
    private String
    replaceComma(String s)
    {
        if (s == null)
            return null;
        else
            return s.replace(',', ' ');
    }
    
    private String
    cleanFdn(String fdn)
    {
        // Apostrophes become backticks first, then commas become spaces.
        return replaceComma(replaceApos(fdn));
    }

    private String
    replaceApos(String s)
    {
        if (s == null)
            return null;
        else
            return s.replace('\'', '`');
    }
    
    /**
     * Returns null after logging when the string is not a valid URI.
     */
    public URI 
    getUri(String dbUri)
    {
        URI uri = null;
        try {
            uri = new URI(dbUri);
        } catch (Exception e) {
                InvobrokerLogger.error("ConfigDB.getUri " + e,e);
        }
        return uri;
    }
    
    /**
     * Restores the interrupt flag when interrupted, so callers can still see it.
     */
    private void
    sleep(long sec)
    {
        try {
            Thread.sleep(sec * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void 
    checkDB(String db)
    {
        selectDB(db);
    }
    
    /**
     * Switches the MySQL connection's catalog and creates a new stmt for it; failures are only
     * logged.
     */
    private void
    selectDB(String db)
    {
        try {
            conn.setCatalog(db);
            if (stmt != null)
                stmt.close();
            stmt = conn.createStatement();
        } catch(Exception e) {
            InvobrokerLogger.error("TTMS.selectDB: Failed to select databse. " + e.getMessage(),e);
        }
    }

    private int objCount = 0;
    private int objProg = 0;
    private static final int PROG_UNIT = 4000;

    /**
     * Prints objCount only when objProg equals PROG_UNIT exactly, then resets objProg to zero.
     */
    private void
    printProgress()
    {
    	if ( objProg == PROG_UNIT ) {
    		System.out.print(objCount + " ... ");
    		objProg = 0;
    	}
    }
}
