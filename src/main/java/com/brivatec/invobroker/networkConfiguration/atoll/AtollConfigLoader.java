/*
 * Copies network configuration from an Atoll database, reached through Oracle JDBC, into MySQL.
 * main gives the target URI to the constructor and the source URI to run, which opens both
 * connections and loads nine source tables in a fixed order. For each table the column layout is
 * read and a MySQL table named after the managed object class is recreated. Each source row then
 * becomes an ObjectType, an Object keyed by a comma-separated FDN, a class-table row and Attribute
 * rows. Every statement is built in the shared cmd and cmdParams buffers, and transmitter tables
 * fill txs for later cell, TRG and TRX tables, so table order matters.
 */
package com.brivatec.invobroker.networkConfiguration.atoll;

import com.brivatec.log.InvobrokerLogger;

import java.net.URI;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class AtollConfigLoader {
	
	/**
	 * MySQL target URI; openConnection reads host, port, user:password and the database name from
	 * it.
	 */
	String dbUri;
	/**
	 * Source URI, set by run; in the @// form openAtollConnection rewrites it to the bare JDBC
	 * url.
	 */
	String atollDbUri;

	public static void main(String[] args) throws Exception {
		// Expects the Atoll source URI first and the MySQL target URI second; with fewer than two
		// arguments it only prints usage.
		if (args.length < 2) {
			System.out.println("usage: AtollConfigLoader <atollDbUri> <dbUri>");
			return;
		}
		new AtollConfigLoader(args[1]).run(args[0]);
	}

	// [0] = Atoll source db, [1] = MySQL target db
	String[] dbs = { "TEST_MRAT",  "ATL" };
	
	protected Logger log;
	
	public AtollConfigLoader(String dbUri) {
		this.dbUri = dbUri;
		log = InvobrokerLogger.getDefaultLogger();
	}

	public void run(String atollDbUri) throws Exception {
		this.atollDbUri = atollDbUri;
		System.out.println("AtollConfigLoader ");
		// Nothing is loaded unless both connections open; openDb leaves neither open on failure.
		if (!openDb()) {
			System.out.println("DB connection failure. Dataload aborted!");
			return;
		}
		long startTime = System.currentTimeMillis();
		// source table, managed object class, primary key column
		String[][] tables = {
				{"Sites", "Site", "name"},
				{"UTransmitters", "UTransmitter", "tx_id"},
				{"UCells", "UCell", "cell_id"},
				{"Antennas", "Antenna", "name"},
				{"GTransmitters", "GTransmitter", "tx_id"},
				{"GTRGS", "GTRG", "db_record_id"},
				{"GTRXS", "GTRX", "db_record_id"},
				{"LTransmitters", "LTransmitter", "tx_id"},
				{"LCells", "LCell", "cell_id"}
				};
		load(dbs, tables);
		closeDb();
		long endTime = System.currentTimeMillis();
		long duration = endTime - startTime;
        System.out.println();
        System.out.println("STAT: " + duration + 
		                   " milliseconds taken to parse & load " + objCount + " MOs from Atoll DB");
        // Treats the duration as an epoch-millisecond time and prints its minute and second
        // fields, e.g. 125000 ms gives 02:05 where the default time zone is a whole number of
        // hours from UTC.
        System.out.printf("%1$TM:%1$TS\n", duration);
		
		// Whole seconds are split into minutes and remainder: 125000 ms is 125 s, printed as 2
		// min, 5 sec.
		System.out.printf("%d min, %d sec\n", 
           TimeUnit.MILLISECONDS.toSeconds(duration)/60,
           TimeUnit.MILLISECONDS.toSeconds(duration) % 60);
	}

	private void load(String[] dbs, String[][] tables) {
		String atollDb = dbs[0], db = dbs[1];
		System.out.println("atollDb: " + atollDb + "   mySqlDb: " + db);

		for (int i = 0; i < tables.length; ++i) {
			for (int j = 0; j < tables[i].length; ++j)
				System.out.print(tables[i][j] + " ");
			System.out.println();
		}
		
		// With db "ATL" this gives "Atoll=ATL,", which starts the FDN of the root and of every object.
		atollFdnPrefix = AtollFdnPrefix + db + ',';
		SITE = atollFdnPrefix + "Site=";
		AN = atollFdnPrefix + "Antenna=";
		// The target catalog is selected before the stored procedure and the root insert, so both
		// run in that database.
		selectDB(db);
		// The load is bracketed by the initializeDataLoad and finalizeDataLoad procedures; a
		// failure of either is only printed and loading continues.
		initialiseDataLoad(System.currentTimeMillis());
		// The root goes first; every other FDN starts with the root FDN plus a comma.
		addRootObj();
		for (int i = 0; i < tables.length; i++) {
			String table = tables[i][0]; 
			String moc = tables[i][1];
			String prKey = tables[i][2];
			// The loop index is passed as tableNo, which getObjFdn uses to pick the FDN shape, so
			// the order of the tables array and getObjFdn's cases must match.
			loadTable(atollDb + '.' + table, moc, i);
		}
		finaliseDataLoad();
	}

	private void loadTable(String table, String moc, int tableNo) {
		// attrs and attrSize are filled in parallel, one entry per kept column, and both the
		// CREATE TABLE and the SELECT use that same column order.
		ArrayList<String> attrs = new ArrayList<String>();
		ArrayList<String> attrSize = new ArrayList<String>();
		getTableStructure(table, attrs, attrSize);
		createTable(moc, attrs, attrSize);
		ResultSet rs = getTable(table, attrs);
		try {
			// addObj catches its own failures, so a bad row is printed and the loop goes on;
			// objCount still counts it.
			while (rs.next())
				addObj(moc, attrs, rs, tableNo);
			rs.close();
		} catch (Exception e) {
			System.out.println("loadTable exception " + e);
			e.printStackTrace();
		}
		// cell / TRX tables are the last users of the transmitter-to-site map
		if (tableNo == 2 || tableNo == 6 || tableNo == 8) txs.clear();
	}

	/**
	 * Returns the 0-based position of prKey in attrs, or -1 when it is absent.
	 */
	private int getPrKeyIndex(ArrayList<String> attrs, String prKey) {
		for (int i = 0; i < attrs.size(); ++i)
			if (prKey.equals(attrs.get(i))) return i; 
		return -1;
	}

	private void getTableStructure(String table, ArrayList<String> attrs, ArrayList<String> attrSize) {
		try {
			// ROWNUM<=1 is Oracle's row limit; only column metadata is needed, so one row suffices
			// and an empty table still yields its columns.
			ResultSet rs = aStmt.executeQuery("SELECT * FROM " + table + " WHERE ROWNUM<=1");

			ResultSetMetaData rsmd = rs.getMetaData();
            int colCount = rsmd.getColumnCount();
			// columns with a display size of 0 are skipped
			for (int i = 1; i <= colCount; ++i) if (rsmd.getColumnDisplaySize(i) != 0) {
				// Lower-cased names become the MySQL column names and the SELECT list built by
				// addAttrs2cmd.
				attrs.add(cleanColName(rsmd.getColumnName(i)));
				// DATE columns get a fixed width of 22 instead of their reported display size.
				if (rsmd.getColumnTypeName(i).equalsIgnoreCase("DATE"))
					attrSize.add("22");
				else
					attrSize.add(String.valueOf(rsmd.getColumnDisplaySize(i)));
			}
		} catch (Exception e) {
			System.out.println("getTableStructure exception " + e);
			e.printStackTrace();
		}
	}

	private String cleanColName(String name) {
		return name.toLowerCase();
	}

	/**
	 * A name is left unquoted only when it begins with a letter; charAt(0) needs a non-empty name.
	 */
	private boolean isColNameOK(String name) {
		return Character.isLetter(name.charAt(0));
	}

	/**
	 * Drops and recreates the class table, so it holds only rows from the current run; both
	 * statements run as one batch on stmt, in the catalog chosen by selectDB.
	 */
	private void createTable(String moc, ArrayList<String> attrs, ArrayList<String> attrSize) {
		try {
			cmd.setLength(0);
			cmd.append("DROP TABLE IF EXISTS ").append(moc);
			stmt.clearBatch();
			stmt.addBatch(cmd.toString());
			System.out.println(cmd.toString());

			cmd.setLength(0);
			cmd.append("CREATE TABLE IF NOT EXISTS ").append(moc).append(
					"(objectId INT UNSIGNED NOT NULL,");
			int colCount = attrs.size();
			for (int i = 0; i < colCount; ++i) {	
			  cmd.append(attrs.get(i));
			  // Every source column is stored as text of its width, e.g. display size 50 gives
			  // name VARCHAR(50),.
			  cmd.append(" VARCHAR(").append(attrSize.get(i)).append("),");
			}
			
			// The PRIMARY KEY clause ends the list and absorbs the trailing comma left by the
			// loop.
			cmd.append("PRIMARY KEY (objectId))ENGINE=MyISAM");
			stmt.addBatch(cmd.toString());
			System.out.println(cmd.toString());
			stmt.executeBatch();
		} catch (Exception e) {
			System.out.println("createTable exception " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Names not starting with a letter are double-quoted in upper case, e.g. 2g_band becomes
	 * "2G_BAND"; the comma after the last name is then cut.
	 */
	private void addAttrs2cmd(ArrayList<String> attrs) {
		for (String attr: attrs)
			if (isColNameOK(attr))
				cmd.append(attr).append(',');
			else 
				cmd.append('\"').append(attr.toUpperCase()).append('\"').append(',');
		cmd.setLength(cmd.length() - 1);
	}

	private ResultSet getTable(String table, ArrayList<String> attrs) {
		try { 
			cmd.setLength(0);
			cmd.append("SELECT ");
			addAttrs2cmd(attrs);
			cmd.append(" FROM ").append(table);
			// The ResultSet lists columns exactly in attrs order, which the insert builders rely
			// on when they read rs by 1-based position.
			return aStmt.executeQuery(cmd.toString());
		} catch (Exception e) {
			System.out.println("getTable exception " + e);
			e.printStackTrace();
			return null;
		}
	}

	private void printAttrs(ArrayList<String> attrs) {
		System.out.println("Table attributes: ");
		for (String attr: attrs)
			System.out.println(attr);
		System.out.println("\n\nGet table cmd: \n" + cmd);
	}

	/**
	 * Passes the load start time to initializeDataLoad; the statement is closed even when
	 * execution fails.
	 */
	public void initialiseDataLoad(long timestamp) {
	    try {
		  CallableStatement cs = conn.prepareCall("{call initializeDataLoad(?)}");
		  try {
		    cs.setTimestamp(1, new Timestamp(timestamp));
	        cs.execute();
		  } finally {
		    cs.close();
		  }
	    } catch (SQLException e) {
	      System.err.println("Failed to initialise data load: " + e);
	    }
	}

	/**
	 * Runs after all tables; failures are printed to stderr and not rethrown.
	 */
	public void finaliseDataLoad() {
	    try {
	      CallableStatement cs = conn.prepareCall("{call finalizeDataLoad}");
	      try {
	        cs.execute();
	      } finally {
	        cs.close();
	      }
	    } catch (SQLException e) {
	      System.err.println("Failed to finalize data load: " + e);
	    }
	}

	/**
	 * Shared buffer reused by every builder and by getObjFdn; each resets it, so a built string
	 * must be used before the next builder runs.
	 */
	private StringBuilder cmd = new StringBuilder();
	// values bound to the placeholders of the statement last built in cmd
	private ArrayList<String> cmdParams = new ArrayList<String>();
	/**
	 * On a duplicate name, id=LAST_INSERT_ID(id) makes LAST_INSERT_ID() return the existing type
	 * id, which the Object insert then uses as typeId.
	 */
	private static final String InsertObjTypeSqlCmdStart = "INSERT INTO ObjectType(name) VALUES(";
	private static final String InsertObjTypeSqlCmdEnd = ") ON DUPLICATE KEY UPDATE id=LAST_INSERT_ID(id)";
	private static final String InsertObjSqlCmdStart = "INSERT INTO Object(dn,typeId) VALUES("; 
	/**
	 * Takes typeId from LAST_INSERT_ID() of the type insert, then sets LAST_INSERT_ID to the
	 * object id, new or existing, and marks an existing object present again.
	 */
	private static final String InsertObjSqlCmdEnd = ",LAST_INSERT_ID()) ON DUPLICATE KEY UPDATE id=LAST_INSERT_ID(id),present=TRUE";
	private static final String InsertAttrsSqlCmdStart = 
		"INSERT INTO Attribute(objectId,name,valueNo,value) VALUES(LAST_INSERT_ID(),";
	/**
	 * A repeated attribute key only replaces its value.
	 */
	private static final String InsertAttrsSqlCmdEnd = " ON DUPLICATE KEY UPDATE value = VALUES(value)";
	private static final String InsertAttrsSqlCmdMid1 = "','";
	private static final String InsertAttrsSqlCmdMid2 = "),(LAST_INSERT_ID(),";
	private static final String InsertSqlCmdStart = "INSERT INTO ";
	private static final String InsertSqlCmdMid = " VALUES(LAST_INSERT_ID(),";
	private static final String AtollFdnPrefix = "Atoll=";
	/**
	 * Set in load, e.g. Atoll=ATL, for target db ATL.
	 */
	private String atollFdnPrefix;
	// transmitter id -> site name, used to build cell / TRG / TRX FDNs
	private HashMap<String, String> txs = new HashMap<String, String>();

	private String getInsertObjTypeSqlCmd(String moc) {
		cmd.setLength(0);
		cmdParams.clear();
		cmd.append(InsertObjTypeSqlCmdStart).append('?').append(InsertObjTypeSqlCmdEnd);
		cmdParams.add(String.valueOf(moc));
		return cmd.toString();
	}
	
	private String getInsertObjSqlCmd(String fdn) {
		cmd.setLength(0);
		cmdParams.clear();
		cmd.append(InsertObjSqlCmdStart).append('?').append(InsertObjSqlCmdEnd);
		cmdParams.add(String.valueOf(fdn));
		return cmd.toString();
	}

	/**
	 * Binds cmdParams to the ? placeholders in order, all as strings, and runs one update on a new
	 * PreparedStatement that is closed afterwards.
	 */
	private void executeCmd(String sql) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < cmdParams.size(); ++i)
				ps.setString(i + 1, cmdParams.get(i));
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	
	/**
	 * Builds one multi-row insert with a row (LAST_INSERT_ID(), name, 1, value) per column, so
	 * every attribute attaches to the object just inserted with valueNo 1.
	 */
	private String getInsertAttrsSqlCmd(ArrayList<String> attrs, ResultSet rs) 
		throws Exception {
		if (attrs == null || attrs.size() == 0) return null;
		cmd.setLength(0);
		cmdParams.clear();
		cmd.append(InsertAttrsSqlCmdStart);
		int colCount = attrs.size();
		int i = 0;
		for (; i < colCount; ++i) {
			cmd.append('?').append(',').append('1') 
			  .append(',').append('?')
			  .append(InsertAttrsSqlCmdMid2);
			cmdParams.add(String.valueOf(attrs.get(i)));
			// rs is read at i+1 because the SELECT listed columns in attrs order; a SQL NULL
			// becomes the text null through String.valueOf.
			cmdParams.add(String.valueOf(replaceApos(rs.getString(i + 1))));
		}
		// drop the trailing row opener, keeping the closing ")"
		cmd.setLength(cmd.length() - InsertAttrsSqlCmdMid2.length() + 1);
		// For two columns the text ends ?,1,?),(LAST_INSERT_ID(),?,1,?),(LAST_INSERT_ID(), and the
		// cut leaves it ending ?,1,?).
		cmd.append(InsertAttrsSqlCmdEnd);
		return cmd.toString();
	}

	/**
	 * Target MySQL connection and statement; stmt runs the DDL and follows the catalog chosen by
	 * selectDB.
	 */
	Connection conn = null;
	private Statement stmt = null;
	
	/**
	 * Source Atoll connection and statement; aStmt runs every source query.
	 */
	Connection aConn = null;
	private Statement aStmt = null;

	static final int BATCH_SIZE = 30;
	private int batchCount = 0;
	private String SITE; // set by atollFdnPrefix
	private static final String UTX = ",UTransmitter="; 
	private static final String GTX = ",GTransmitter="; 
	private static final String UC = ",UCell=";
	private String AN;
	private static final String GTRG = ",GTRG=";
	private static final String GTRX = ",GTRX=";
	/**
	 * Site name used when a transmitter id is not in txs.
	 */
	private static final String UNKNOWN = "<unknown>";
	private static final String LTX = ",LTransmitter=";
	private static final String LC = ",LCell=";
	
	/**
	 * Only counts calls, wrapping batchCount to 0 at BATCH_SIZE; it executes nothing.
	 */
	public void addObj(String obj) {
		++batchCount;
		if (batchCount == BATCH_SIZE) {
		  batchCount = 0;
		}
	}

	/**
	 * The four inserts must run in this order: the Object row reads the type id from
	 * LAST_INSERT_ID(), and the class-table and Attribute rows read the object id.
	 */
	public void addObj(String moc, ArrayList<String> attrs, ResultSet rs, int tableNo) {
		try {
			executeCmd(getInsertObjTypeSqlCmd(moc));
			executeCmd(getInsertObjSqlCmd(getObjFdn(moc, rs, tableNo)));
			executeCmd(getInsertMocTableSqlCmd(moc, attrs, rs));
			executeCmd(getInsertAttrsSqlCmd(attrs, rs));
		} catch (Exception e) {
			System.out.println("addObj exception " + e);
			e.printStackTrace();
		}
		objCount++;
		objProg++;
	}
	
	public void addRootObj() {
		try {
			// Each value drops the last character of a prefix, giving type Atoll and, for db ATL,
			// FDN Atoll=ATL.
			String moc = AtollFdnPrefix.substring(0, AtollFdnPrefix.length() - 1); 
			String fdn = atollFdnPrefix.substring(0, atollFdnPrefix.length() - 1);
			executeCmd(getInsertObjTypeSqlCmd(moc));
			executeCmd(getInsertObjSqlCmd(fdn));
		} catch (Exception e) {
			System.out.println("addRootObj exception " + e);
			e.printStackTrace();
		}
	}

	/**
	 * prKeyIndex goes straight to getString, so it must be 1-based.
	 */
	private String getObjFdn2(String moc, ResultSet rs, int prKeyIndex) throws Exception {
		cmd.setLength(0);
		cmd.append(atollFdnPrefix).append(moc).append('=').append(cleanFdn(rs.getString(prKeyIndex)));
		return cmd.toString();
	}
	
	// tableNo is the index of the source table in the list built in run()
	private String getObjFdn(String moc, ResultSet rs, int tableNo) throws Exception {
		cmd.setLength(0);
		// Cases 1, 4 and 7 record each transmitter's site in txs; cases 2, 5, 6 and 8 look it up;
		// columns are read by their position in the source table.
		switch (tableNo) {
		// e.g. site S1 in db ATL gives Atoll=ATL,Site=S1.
		case 0: cmd.append(SITE).append(cleanFdn(rs.getString(1)));
		    break;
		// Column 1 is the site and column 2 the transmitter: S1 and T1 give
		// Atoll=ATL,Site=S1,UTransmitter=T1.
		case 1: String site = cleanFdn(rs.getString(1)),
			    tx = cleanFdn(rs.getString(2));
			    txs.put(tx, site);
		        cmd.append(SITE).append(site).append(UTX).append(tx);
			break;
		// Column 1 is the cell: C1 on T1 gives Atoll=ATL,Site=S1,UTransmitter=T1,UCell=C1, or
		// Site=<unknown> if T1 was not recorded.
		case 2: tx = cleanFdn(rs.getString(2));
			site = txs.get(tx);
			if (site == null) site = UNKNOWN; 
		    cmd.append(SITE).append(site).append(UTX).append(tx)
		    	.append(UC).append(cleanFdn(rs.getString(1)));	
		    break;
		// Antennas sit directly under the root, not under a site.
		case 3: cmd.append(AN).append(cleanFdn(rs.getString(1)));
			break;
		case 4: site = cleanFdn(rs.getString(1));
			tx = cleanFdn(rs.getString(2));
			txs.put(tx, site);
		    cmd.append(SITE).append(site).append(GTX).append(tx);
			break;
		case 5: tx = cleanFdn(rs.getString(1));
			    site = txs.get(tx);
			    if (site == null) site = UNKNOWN; 
			    cmd.append(SITE).append(site).append(GTX).append(tx).append(
			    		GTRG).append(cleanFdn(rs.getString(2)));
			    break;
		// Nests the TRG from column 3 under the transmitter, then the TRX from column 2.
		case 6: tx = cleanFdn(rs.getString(1));
				site = txs.get(tx);
				if (site == null) site = UNKNOWN; 
				cmd.append(SITE).append(site).append(GTX).append(tx).append(
				    GTRG).append(cleanFdn(rs.getString(3))).append(
				    GTRX).append(cleanFdn(rs.getString(2)));
			    break;
		case 7: site = cleanFdn(rs.getString(1));
			tx = cleanFdn(rs.getString(2));
			txs.put(tx, site);
			cmd.append(SITE).append(site).append(LTX).append(tx);
		    break;
		case 8: tx = cleanFdn(rs.getString(2));
		        site = txs.get(tx);
		        if (site == null) site = UNKNOWN; 
                cmd.append(SITE).append(site).append(LTX).append(
                	tx).append(LC).append(cleanFdn(rs.getString(1)));
			break;
		// A tableNo outside 0 to 8 yields null.
		default: return null;
		}
		
		return cmd.toString();
		
	}

	private String replaceComma(String s) {
		if (s == null) return null;
		return s.replace(',', ' ');
	}
	
	/**
	 * Apostrophes become backticks and commas become spaces, since a comma separates FDN levels:
	 * O'B,1 becomes O`B 1.
	 */
	private String cleanFdn(String fdn) {
		return replaceComma(replaceApos(fdn));
	}

	/**
	 * Inserts by position: objectId from LAST_INSERT_ID(), then one placeholder per column,
	 * matching the CREATE TABLE order.
	 */
	private String getInsertMocTableSqlCmd(String moc, ArrayList<String> attrs, ResultSet rs) 
	throws Exception {
		cmd.setLength(0);
		cmdParams.clear();
		cmd.append(InsertSqlCmdStart).append(moc).append(InsertSqlCmdMid);
		int colCount = attrs.size();
		for (int i = 1; i <= colCount; ++i) {
			if (i > 1) cmd.append(',');
			cmd.append('?');
			cmdParams.add(String.valueOf(replaceApos(rs.getString(i))));
		}

		cmd.append(')');
		return cmd.toString();
	}

	private String replaceApos(String s) {
		if (s == null) return null;
		return s.replace('\'', '`');
	}
	
	/**
	 * Uses batchCount as objectId and increments it; values are bound without replaceApos.
	 */
	public void addObj1(String moc, ArrayList<String> attrs, ResultSet rs) {
		try {
			cmd.setLength(0);
			cmdParams.clear();
			cmd.append(InsertSqlCmdStart).append(moc).append(" VALUES(").
				append(batchCount++).append(',');
			int colCount = attrs.size();
			for (int i = 1; i <= colCount; ++i) {
				if (i > 1) cmd.append(',');
				cmd.append('?');
				cmdParams.add(String.valueOf(rs.getString(i)));
			}
            cmd.append(')');
			executeCmd(cmd.toString());
		} catch (Exception e) {
			System.out.println("addObj exception " + e);
			e.printStackTrace();
		}
		objCount++;
		objProg++;
	}

	private boolean openConnection() {
		if (conn != null) return true;
	      
		URI uri = getUri(dbUri);
		String host = uri.getHost();
		int port = uri.getPort();
		String userInf = uri.getUserInfo();
		String user = userInf.substring(0, userInf.indexOf(":"));
		String passwd = userInf.substring(userInf.indexOf(":") + 1);
		String path = uri.getPath();
		// The database name lies between the first and last '/' of the path: /ATL/ gives ATL.
		dbs[1] = path.substring(1, path.lastIndexOf('/'));
		
		System.out.println("db uri decomposed: " + user + " " + host + " " + port + " " + path);
		
		try {
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			// Connects to the server without a database; selectDB chooses the catalog later.
			conn = DriverManager.getConnection("jdbc:mysql://" + host + 
			    	':' + port + '/', user, passwd);
			if (!conn.isClosed()) {
				System.out.println("Successfully connected to " +
				 "MySQL server using TCP/IP");
				stmt = conn.createStatement();
			} else {
				System.out.println("The connection to " +
				 "MySQL server using TCP/IP is closed");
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
	 * conn is nulled in finally even when closing throws, so a later openConnection connects
	 * again.
	 */
	public void closeConnection() {
		try {
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
			if (conn != null && !conn.isClosed()) {
				conn.close();
				
			}
		} catch (Exception e) {
			return;
		} finally {
			conn = null;
		}
	}

	// strips the user/password part that precedes '@' in a connect string
	private String hideCredentials(String uri) {
		int at = uri.indexOf('@');
		return at < 0 ? uri : uri.substring(at);
	}
	
	private boolean openAtollConnection() {
		if (aConn != null) return true;
		String passwd = null, user = null, host = null;
		int port = 0;
		
		// Accepts either a JDBC url containing @// with the Atoll schema appended as an extra
		// segment, or a plain URI parsed like the MySQL one.
		boolean isNewUri = atollDbUri.contains("@//");
		if (isNewUri) {
			// the last path segment is the Atoll db name; the rest is the JDBC url
			String db = atollDbUri.substring(0, atollDbUri.length() - 1);
			System.out.println(hideCredentials(db));
			int pos = db.lastIndexOf('/');
			atollDbUri = db.substring(0, pos);
			db = db.substring(pos + 1);
			System.out.println(db);
			System.out.println(hideCredentials(atollDbUri));
			dbs[0] = db; //atoll db name
			log.info("openAtollConnection: " + hideCredentials(atollDbUri) + " " + db);
		}
		else {
	      URI uri = getUri(atollDbUri);
	      host = uri.getHost();
	      port = uri.getPort();
	      String userInf = uri.getUserInfo();
	      user = userInf.substring(0, userInf.indexOf(":"));
	      passwd = userInf.substring(userInf.indexOf(":") + 1);
	      String path = uri.getPath();
	      dbs[0] = path.substring(1, path.lastIndexOf('/'));
		
	      System.out.println("db uri decomposed: " + user + " " + host + " " + port + " " + path);
		}
		
		try {
			Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
			// In the @// form the credentials are in the url, so null user and password are
			// passed; otherwise a thin url is built from host and port with the fixed SID atoll.
			if (isNewUri)
		      aConn = DriverManager.getConnection(atollDbUri,null,null);
			else 
			  aConn = DriverManager.getConnection("jdbc:oracle:thin:@" + host +
			    	':' + port + ":atoll", user, passwd);
			if (!aConn.isClosed()) {
				System.out.println("Successfully connected to " +
				 "Atoll server using TCP/IP");
				aStmt = aConn.createStatement();
			} else {
				System.out.println("The connection to " +
				 "Atoll server using TCP/IP is closed");
				aConn = null;
			}
		} catch (Exception e) {
			System.out.println("Exception in openConnection() " + e);
			e.printStackTrace();
			aConn = null;
		}
		
	  return aConn != null;
	}

	/**
	 * aConn is nulled in finally even when closing throws, so a later openAtollConnection connects
	 * again.
	 */
	public void closeAtollConnection() {
		try {
			if (aStmt != null) {
				aStmt.close();
				aStmt = null;
			}
			if (aConn != null && !aConn.isClosed()) {
				aConn.close();
			}
		} catch (Exception e) {
			return;
		} finally {
			aConn = null;
		}
	}

	/**
	 * Prints the error and returns null when the string is not a valid URI.
	 */
	public URI getUri(String dbUri) {
		
		try {
		  return new URI(dbUri);
		} catch (Exception e) {
		  System.out.println("ConfigDB.getUri " + e);
		  return null;
		}
	}
	
	/**
	 * Takes seconds; on interrupt it restores the thread's interrupt flag.
	 */
	private void sleep(long sec) {
		try {
			Thread.sleep(sec * 1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Atoll opens first; if MySQL then fails, the Atoll connection is closed so nothing is left
	 * open.
	 */
	private boolean openDb() {
		boolean ok = openAtollConnection();
		if (!ok) return false;
		ok = openConnection();
		if (!ok) {
			closeAtollConnection();
			return false;
		}
		return true;
	}
	
	private void closeDb() {
		closeAtollConnection();
		closeConnection();	
	}
	
	private void checkDB(String db) {
			selectDB(db);
	}
	
	/**
	 * setCatalog switches the target database, and stmt is recreated afterwards so later DDL
	 * batches run on a statement made after the switch.
	 */
	private void selectDB(String db) {
		try {
			conn.setCatalog(db);
			if (stmt != null) stmt.close();
			stmt = conn.createStatement();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * objCount is the running total of rows handled; objProg counts toward PROG_UNIT for
	 * printProgress.
	 */
	private int objCount = 0;
	private int objProg = 0;
	private static final int PROG_UNIT = 4000;
	
	private void printProgress() {
		// Prints only when objProg equals PROG_UNIT exactly, then restarts that count, e.g. after
		// the 4000th row.
		if (objProg == PROG_UNIT) {
			System.out.print(objCount + " ... ");
			objProg = 0;
		}
	}
	
    /**
     * Writes a T1 row derived from objId, e.g. 7 gives 7, 'v1_7', 'v2_7', 'v3_7'.
     */
    private void updateDb(int objId) {
    	try {
			stmt.executeUpdate("INSERT INTO T1 VALUES("
    	           + objId + ", 'v1_" + objId + "', 'v2_" + objId + "', 'v3_" + objId + "')");
    	} catch (Exception e) {
    		e.printStackTrace();
    	}   	            
        
    }

	private void printDb() {
		try {
			ResultSet rs = stmt.executeQuery("SELECT DATABASE()");
			while (rs.next()) {
				System.out.println("Current database: " + rs.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void printConnCatalog(String db) {
		try {
			System.out.println("Connection Catalog: " + conn.getCatalog());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores and prints the URIs without opening any connection or loading anything.
	 */
	public void runTest(String atollDbUri) throws Exception
    {
		this.atollDbUri = atollDbUri; 
		System.out.println("AtollConfigLoader ");
        System.out.println("dbUri: " + dbUri);
        System.out.println("atollDbUri: " + atollDbUri);
    }
	
}
