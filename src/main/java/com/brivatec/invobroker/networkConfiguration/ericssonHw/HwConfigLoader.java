/*
 * Loads a CSV hardware inventory file into a MySQL database as a tree of objects: RNC, WBTS and
 * Card for 3G files, or BSC, BTS, TG_RBS and Card for 2G files. run opens one connection, then
 * load selects the database named in the URI, calls initializeDataLoad with a timestamp taken from
 * the file name, parses, and calls finalizeDataLoad. parse reads the header to pick 2G or 3G names
 * before creating tables, then hands each split row to addObjs. Each new object is one JDBC batch
 * built in the shared StringBuilder cmd and tied together by LAST_INSERT_ID.
 */
package com.brivatec.invobroker.networkConfiguration.ericssonHw;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URI;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public class HwConfigLoader {
	
	/**
	 * Full connection URI; user, password, host, port and database name are all taken from it in
	 * openConnection.
	 */
	String dbUri;	
	/**
	 * Set by openConnection, so load works only after openDb has run.
	 */
	String db; // name extracted from URI
	
	public static void main(String[] args) throws Exception {
		// run tool to parse and load Ericsson config data into database
		if (args.length < 2) {
			System.out.println("usage: HwConfigLoader <inFile> <dbUri>");
			return;
		}
		// args[0] is the CSV file and args[1] the database URI.
		new HwConfigLoader(args[1]).run(args[0]);
	}	
	
	public HwConfigLoader(String dbUri) { 
		this.dbUri = dbUri;
	}	
	
	public void run(String inFileName) throws Exception {	
		System.out.println("HwConfigLoader ");
		long startTime = System.currentTimeMillis();
		openDb();		
		// The connection is closed even when load throws; the exception then skips the statistics
		// below, so they print only after a complete load.
		try {
			load(inFileName);
		} finally {
			closeDb();
		}
		long endTime   = System.currentTimeMillis();
		long duration = endTime - startTime;		
		System.out.println();
		System.out.println("STAT: " + duration + " milliseconds taken to parse & load " + objCount + " MOs from EHW DB");
		System.out.printf("%1$TM:%1$TS\n", duration);
		// Example: 125000 ms is 125 s, printed as 2 min, 5 sec.
		System.out.printf("%d min, %d sec\n",
				TimeUnit.MILLISECONDS.toSeconds(duration)/60, TimeUnit.MILLISECONDS.toSeconds(duration)%60);
		System.out.println("File row count: " + rowCount + "  Card count: " + failedObjCount);
	}
	
	private void load(String inFileName) {
		System.out.println("MySqlDb: " + db);
		// With database inv, hwFdnPrefix becomes Hardware=inv, and RNC_DN becomes
		// Hardware=inv,RNC=; set2GNames later rewrites RNC_DN for 2G files.
		hwFdnPrefix = HwFdnPrefix + db + ',';
		RNC_DN = hwFdnPrefix + RNC + '=';
		// The connection was opened without a database, so the catalog must be chosen before the
		// stored procedure call and before parse creates tables.
		selectDB(db);
		// initializeDataLoad runs before the header is read, so it precedes the root object and
		// the table creation done inside parse.
		initialiseDataLoad(getTimestamp(inFileName));
		parse(inFileName);
		finaliseDataLoad();
	}
	
	/**
	 * createTables and addMOCs read is2G and the class-name fields, which set2GNames may have just
	 * replaced.
	 */
	private void prepareLoad() {		
		addRootObj();
		createTables();
		addMOCs();
	}
	
	private boolean is2G(String fileHeader) {
		// The column name must sit between commas, so it is not found as the first or last header
		// field.
		return fileHeader.contains(",BSC name,");
	}
	
	private void set2GNames() {
		// Rebuilds RNC_DN from hwFdnPrefix, so load must have set that prefix first; WBTS_DN is
		// reassigned below because its initialiser used the old WBTS value.
		RNC_DN = hwFdnPrefix + "BSC" + '=';		
		RNC    = "BSC";
		WBTS   = "BTS";
		WBTS_ATTRS = new String[] {/*bsc_name*/ "bsc_name", /*id*/ "id", /*name*/ "name", /*index*/ "index_"};
		
		CARD_ATTRS = new String[] { /*bsc_name*/ "bsc_name", /*bts_name*/ "bts_name", /*cabinet_name*/ "cabinet_name", 
				/*cabinet_identification_code*/ "cabinet_identification_code", /*cabinet_version*/ "cabinet_version",
				/*MR*/"MR", /*comment*/ "comment", /*type*/ "type", /*code*/ "code", 
				/*serial*/ "serial", /*rack*/ "rack", /*shelf*/ "shelf", /*slot*/ "slot", /*tg_rbs*/ "tg_rbs"};
		// Same as the 3G list plus column 16, the TG id, which is the seventeenth column of a 2G
		// row.
		CARD_ATTR_INDEXES = new int[] { 2, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };		// Access TG_ID from row		
		CARD_ATTR_SIZE = new int[] {50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
		WBTS_DN   = ",BTS=";	// no WBTS
		TG     = "TG_RBS";
		TG_DN  = ",TG_RBS=";
		TG_ATTRS = new String[] { /*bsc_name*/ "bsc_name", /*bts_name*/ "bts_name", /*tg_rbs*/ "tg_rbs" };
		TG_ATTR_INDEXES = new int[] {    2 , 			4 , 			16 };
		TG_ATTR_SIZE = new int[] { 50, 50, 50};
		// Created only here, so addObjs touches it only for 2G files.
		prevTgIds = new HashSet<String>();
		// One extra column for the TG id; the row array in parse is sized from this value.
		colNo = 17;
	}
	
	private long getTimestamp(String fileName) { 
		// timestamp is taken from the file name, starting at "_2" and ending before the extension
		try {
			// The +1 skips the underscore so the stamp starts at the digit 2; with no underscore-2
			// present, start is 0 and the whole name up to the extension is tried.
			int start = fileName.indexOf("_2") + 1;
			int end = fileName.lastIndexOf(".");
			String timestamp = fileName.substring(start, end);
			int len = end - start;
			String format = "yyyyMMddHHmmss";
			// The pattern follows the stamp length: 12 digits adds minutes, 10 ends at the hour, 8
			// at the day, and any other length expects the 14-digit form with seconds.
			if (len == 12) 
				format = "yyyyMMddHHmm";
			else if (len == 10)
				format = "yyyyMMddHH";
			else if (len == 8)
				format = "yyyyMMdd";
			SimpleDateFormat formatter = new SimpleDateFormat(format);		
			java.util.Date d = formatter.parse(timestamp);
			return d.getTime();
		} catch (Exception e) {
			System.out.println("getTimestamp: " + e);
			// Any failure, including a name without a dot or an unparseable stamp, falls back to
			// the current time instead of stopping the load.
			return System.currentTimeMillis();
		}
	}
	
	private void parse(String fileName) { //  parse EHW delivered CSV data file	
		BufferedReader in = null;
		try {
			File file = new File(fileName);
			in = new BufferedReader(new FileReader(file));
			String line;
			// read column header
			line = in.readLine();
			// An empty file gives a null header and the contains call throws, which the catch
			// below turns into a RuntimeException.
			is2G = is2G(line);
			if (is2G)
				set2GNames();
			prepareLoad(); // must be below set2GNames
			// Allocated once and overwritten by each splitLine call; addObjs reads it before the
			// next line replaces its values.
			String[] row = new String[colNo];
			while ((line = in.readLine()) != null) {
				splitLine(line,row);
				addObjs(row);
				rowCount++;
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Wraps any failure, including splitLine's column-count error, so run's finally still
			// closes the database and the exception reaches main.
			throw new RuntimeException(e);
		} finally {
			if (in != null)
				try { in.close(); } catch (Exception ce) { }
		}
	}

	/**
	 * Splits on commas, treating a field that starts with a quote as ending only at a comma right
	 * after a closing quote, and strips those outer quotes. Example with colNo 3 and a,"b,c",d:
	 * the first comma gives a, the comma inside the quotes is skipped, the next comma gives b,c,
	 * and d is taken after the loop as the last column.
	 */
	private void splitLine(String line, String[] row) {
		int colStart = 0;
		int j = 0;
		int l = line.length();
		for (int i=0; i < l && j < colNo; i++) {
			if (line.charAt(i) == ',') {
				if (line.charAt(colStart) == '"') { // handle quoted fields
					if (line.charAt(i-1) == '"') {
						row[j++] = line.substring(colStart+1, i-1);
					} else {
						continue; // comma inside quoted field
					}
				} else 
					row[j++] = line.substring(colStart, i);
				colStart = i+1;
			}
		}
		// Exactly colNo-1 comma-terminated fields must be found; a short line fails here, and a
		// long line stops the loop at colNo fields and fails too, ending the whole parse.
		if (j != (colNo-1)) {
			System.out.println("Wrong column number! " + j + ", should be " + (colNo - 1) 
					+ "\nCSV line: " + line);
			throw new RuntimeException("Wrong column number!");
		}
		// The last field keeps everything after the final comma, with every double quote removed
		// rather than only an outer pair.
		row[j] = line.substring(colStart, l).replace("\"", ""); // last column without comma
	}
	
	private void createTables() {		
        createTable(RNC, RNC_ATTRS, RNC_ATTR_SIZE);
        createTable(WBTS, WBTS_ATTRS, WBTS_ATTR_SIZE);
        createTable(CARD, CARD_ATTRS, CARD_ATTR_SIZE);
        if (is2G)
        	createTable(TG, TG_ATTRS, TG_ATTR_SIZE);
	}
	
	/**
	 * Drops and recreates the class table in one batch, so it holds only this file's rows.
	 * Example: RNC with id and name gives CREATE TABLE IF NOT EXISTS RNC(objectId INT UNSIGNED NOT
	 * NULL,id VARCHAR(50),name VARCHAR(50),PRIMARY KEY (objectId))ENGINE=MyISAM. Column order
	 * follows attrs, which the positional insert in getInsertMocTableSqlCmd relies on.
	 */
	private void createTable(String moc, String[] attrs, int[] attrSize) {
		try {	    	
	        cmd.setLength(0);
	        cmd.append("DROP TABLE IF EXISTS ").append(moc);
	        stmt.clearBatch();
        	stmt.addBatch(cmd.toString());
	        System.out.println(cmd.toString());
			cmd.setLength(0);
	        cmd.append("CREATE TABLE IF NOT EXISTS ").append(moc);
			cmd.append("(objectId INT UNSIGNED NOT NULL,");
			int colCount = attrs.length;		
			for (int i=0; i < colCount; i++) {
				cmd.append(attrs[i]); 
				cmd.append(" VARCHAR(").append(attrSize[i]).append("),");
			}
			cmd.append("PRIMARY KEY (objectId))ENGINE=MyISAM");
			stmt.addBatch(cmd.toString());
			System.out.println(cmd.toString());
			stmt.executeBatch();
		} catch (Exception e) {
    		// Errors are printed and the load continues; inserts into a table that was not created
    		// then fail and are counted in failedObjCount.
    		System.out.println("createTable exception " + e);
    		e.printStackTrace();
    	}		
	}
	
	/**
	 * Registers the object types with fixed ids 2 to 5, matching tableNo+2 in addObj2, so each
	 * Object row gets its class's type id; INSERT IGNORE leaves an existing colliding row as it
	 * is.
	 */
	private void addMOCs() {
		try {
			stmt.clearBatch();
			stmt.addBatch(getInsertObjTypeSqlCmd2(RNC, 2));
			stmt.addBatch(getInsertObjTypeSqlCmd2(WBTS, 3));
			stmt.addBatch(getInsertObjTypeSqlCmd2(CARD, 4));
			if (is2G)
				stmt.addBatch(getInsertObjTypeSqlCmd2(TG, 5));
	   		stmt.executeBatch();
		} catch (Exception e) {
   			System.out.println("addMOCs exception " + e);
   			e.printStackTrace();
   		}
	}
	
	public void addObjsOld(String[] row) {
		addObj(RNC,RNC_ATTRS, RNC_ATTR_INDEXES, row, RNC_TABLE_NO);
		addObj(WBTS,WBTS_ATTRS, WBTS_ATTR_INDEXES, row, WBTS_TABLE_NO);
		addObj(CARD,CARD_ATTRS, CARD_ATTR_INDEXES, row, CARD_TABLE_NO);
	}
	
	private String prevRncId = "";
	private String prevWbtsId = "";
	private String prevCardId = "";
	private HashSet<String> prevTgIds;
	/**
	 * Writes a level only when its key, or a parent key, differs from the previous row's, so
	 * parents repeated in consecutive rows are inserted once. Example: rows (R1,W1,C1),
	 * (R1,W1,C2), (R1,W2,C2) write RNC, WBTS and Card, then only a Card, then a WBTS and a Card. A
	 * key that recurs non-adjacently is sent again, and the ON DUPLICATE KEY clauses turn that
	 * into an update.
	 */
	public void addObjs(String[] row) {
		String rncId = row[2]; // same for 2G, 3G
		if (!rncId.equals(prevRncId))
			addObj2(RNC,RNC_ATTRS, RNC_ATTR_INDEXES, row, RNC_TABLE_NO);
		String wbtsId = row[4];
		if (!rncId.equals(prevRncId) || !wbtsId.equals(prevWbtsId))
			addObj2(WBTS,WBTS_ATTRS, WBTS_ATTR_INDEXES, row, WBTS_TABLE_NO);
		// Column 12 is the one stored as the card's serial attribute and forms the last DN part.
		String cardId = row[12];
		if (!rncId.equals(prevRncId) || !wbtsId.equals(prevWbtsId) || !cardId.equals(prevCardId))
			addObj2(CARD,CARD_ATTRS, CARD_ATTR_INDEXES, row, CARD_TABLE_NO);
		if (is2G) { // using tg_id, together with rnc_name + wbts_name as key
			String tgId = row[16];
			// A new BSC or BTS resets the set of TG ids seen, so TG ids are deduplicated only
			// within one BTS's consecutive rows.
			if (!rncId.equals(prevRncId) || !wbtsId.equals(prevWbtsId)) {
				prevTgIds.clear();
				addObj2(TG,TG_ATTRS, TG_ATTR_INDEXES, row, TG_TABLE_NO);
				prevTgIds.add(tgId);
			} else if (!prevTgIds.contains(tgId)) {
				addObj2(TG,TG_ATTRS, TG_ATTR_INDEXES, row, TG_TABLE_NO);
				prevTgIds.add(tgId);
			}
		}
		// Updated only after all comparisons, so every check above sees the previous row's keys.
		prevRncId = rncId;
		prevWbtsId = wbtsId;
		prevCardId = cardId;
	}
	
	public void initialiseDataLoad(long timestamp) {
		try {
			CallableStatement cs = conn.prepareCall("{call initializeDataLoad(?)}");
			cs.setTimestamp(1,new Timestamp(timestamp));
			cs.execute();
			cs.close();
		} catch (SQLException e) {
			// Only logged; the rows are still parsed and loaded.
			System.err.println("Failed to initialise data load: " + e);
		}
	}
	
	public void finaliseDataLoad() {
		try {
			CallableStatement cs = conn.prepareCall("{call finalizeDataLoad}");
			cs.execute();
			cs.close();
		} catch (SQLException e) {
			System.err.println("Failed to finalize data load: " + e);
		}
	}

/**** General InvoBroker DB API *******************************/	
	
	private StringBuilder cmd = new StringBuilder();
	private static final String InsertObjTypeSqlCmdStart = "INSERT INTO ObjectType(name) VALUES('";
	/**
	 * id=LAST_INSERT_ID(id) makes LAST_INSERT_ID return the existing row's id when the name is
	 * already present, so the next statement in the batch can use it either way.
	 */
	private static final String InsertObjTypeSqlCmdEnd = "') ON DUPLICATE KEY UPDATE id=LAST_INSERT_ID(id)";
	private static final String InsertObjSqlCmdStart = "INSERT INTO Object(dn,typeId) VALUES('";
	/**
	 * Takes typeId from the LAST_INSERT_ID left by the type insert, and on a duplicate dn reuses
	 * the existing id and sets present to TRUE.
	 */
	private static final String InsertObjSqlCmdEnd = "',LAST_INSERT_ID()) ON DUPLICATE KEY UPDATE id=LAST_INSERT_ID(id),present=TRUE";
	private static final String InsertAttrsSqlCmdStart = "INSERT INTO Attribute(objectId,name,valueNo,value) VALUES(LAST_INSERT_ID(),'";
	private static final String InsertAttrsSqlCmdEnd = " ON DUPLICATE KEY UPDATE value = VALUES(value)";
	private static final String InsertAttrsSqlCmdMid1 = "','";
	private static final String InsertAttrsSqlCmdMid2 = "'),(LAST_INSERT_ID(),'";
	private static final String InsertSqlCmdStart = "INSERT INTO ";
	private static final String InsertSqlCmdMid = " VALUES(LAST_INSERT_ID(),";
	private static final String InsertSqlCmdEnd = ") ON DUPLICATE KEY UPDATE objectId=VALUES(objectId)";
	private static final String HwFdnPrefix = "Hardware=";
	private String hwFdnPrefix;	
	
	/**
	 * Every builder clears and refills the shared cmd and returns its string, so each result must
	 * be taken before the next builder runs.
	 */
	private String getInsertObjTypeSqlCmd(String moc) {
		cmd.setLength(0);
		cmd.append(InsertObjTypeSqlCmdStart).append(moc).append(InsertObjTypeSqlCmdEnd);
		return cmd.toString();
	}
	
	private String getInsertObjSqlCmd(String fdn) {
		cmd.setLength(0);
		cmd.append(InsertObjSqlCmdStart).append(fdn).append(InsertObjSqlCmdEnd);
		return cmd.toString();
	}
	
	/**
	 * Builds one multi-row insert with valueNo fixed at 1. Example for attrs id, name and values
	 * a, b: VALUES(LAST_INSERT_ID(),'id',1,'a'),(LAST_INSERT_ID(),'name',1,'b') ON DUPLICATE KEY
	 * UPDATE value = VALUES(value).
	 */
	private String getInsertAttrsSqlCmd(String[] attrs, int[] attrIndexes,String[] row) throws Exception {
		if (attrs == null || attrs.length == 0)
			return null;
		cmd.setLength(0);
		cmd.append(InsertAttrsSqlCmdStart);
		int colCount = attrs.length;		
		for (int i=0; i < colCount; i++) {
			cmd.append(attrs[i])
			.append('\'').append(',')
			.append('1').append(',').append('\'').append(replaceApos(row[attrIndexes[i]]))
			.append(InsertAttrsSqlCmdMid2);
		}
		// cut the trailing separator, keeping its closing "')"
		cmd.setLength(cmd.length() - InsertAttrsSqlCmdMid2.length() + 2);
		cmd.append(InsertAttrsSqlCmdEnd);
		return cmd.toString();
	}
	
	private static final String InsertObjTypeSqlCmdStart2 = "INSERT IGNORE INTO ObjectType(name,id) VALUES('";
	private static final String InsertObjTypeSqlCmdMid2 = "',";
	private static final String InsertObjSqlCmdStart2 = "INSERT INTO Object(dn,typeId) VALUES('";
	private static final String InsertObjSqlCmdEnd2 = ") ON DUPLICATE KEY UPDATE id=LAST_INSERT_ID(id),present=TRUE";
	
	private String getInsertObjTypeSqlCmd2(String moc, int mocId) {
		cmd.setLength(0);
		cmd.append(InsertObjTypeSqlCmdStart2).append(moc).append(InsertObjTypeSqlCmdMid2).append(mocId).append(')');
		return cmd.toString();
	}
	
	private String getInsertObjSqlCmd2(String fdn, int mocId) {
    	cmd.setLength(0);
    	// Reuses the quote-comma separator, giving VALUES('dn',typeId) with an explicit type id
    	// instead of LAST_INSERT_ID.
    	cmd.append(InsertObjSqlCmdStart2).append(fdn).append(InsertObjTypeSqlCmdMid2).append(mocId).append(InsertObjSqlCmdEnd2);
    	return cmd.toString();
    }
	
	/**
	 * The batch order matters: the Object insert sets LAST_INSERT_ID to the object's new or
	 * existing id, and the class-table and Attribute inserts then use it as objectId. All three
	 * run on the one connection, which is the scope of LAST_INSERT_ID.
	 */
	public void addObj2(String moc, String[] attrs, int[] attrIndexes,String[] row,int tableNo) {
    	try {
    		stmt.clearBatch();
    		// Type id is tableNo+2, matching the ids addMOCs registered.
    		stmt.addBatch(getInsertObjSqlCmd2(getObjFdn(moc,row,tableNo), tableNo+2));
    		stmt.addBatch(getInsertMocTableSqlCmd(moc, attrIndexes, row));
    		stmt.addBatch(getInsertAttrsSqlCmd(attrs, attrIndexes, row));
    		stmt.executeBatch();
    	} catch (Exception e) {
    		System.out.println("addObj exception " + e);
    		e.printStackTrace();
    		// A failure is counted but not rethrown; objCount below still counts the object.
    		failedObjCount++;
    	} 
    	objCount++;
		objProg++;
    }
	
	private void openDb() {
		openConnection();
	}

	private void closeDb() {
		closeConnection();
	}
	
	Connection conn = null; // placed here to use across methods
    private Statement stmt = null;
	Connection aConn = null; // auxiliary connection
    private Statement aStmt = null;
	   
    static final int BATCH_SIZE = 30;
    private int batchCount = 0;
    
    public void addObj(String obj) {
    	if (++batchCount == BATCH_SIZE) {
    		batchCount = 0;	    	    	
    	}
    }
    
    /**
     * Unlike addObj2, first upserts the type by name so the Object insert takes its typeId from
     * LAST_INSERT_ID.
     */
    public void addObj(String moc, String[] attrs,int[] attrIndexes,String[] row,int tableNo) {
    	try {
    		stmt.clearBatch();
    		stmt.addBatch(getInsertObjTypeSqlCmd(moc));
    		stmt.addBatch(getInsertObjSqlCmd(getObjFdn(moc,row,tableNo)));
    		stmt.addBatch(getInsertMocTableSqlCmd(moc, attrIndexes, row));
    		stmt.addBatch(getInsertAttrsSqlCmd(attrs, attrIndexes, row));
    		stmt.executeBatch();
    	} catch (Exception e) {
    		System.out.println("addObj exception " + e);
    		e.printStackTrace();
    		failedObjCount++;
    	} 
    	objCount++;
		objProg++;
    }
    
    private void addObjGroup(String[] row) {
    	
    }

    public void addRootObj() {    			    	
    	// add root object, not included in file
    	try {
    		// Strips the trailing = and , to get type Hardware and, for database inv, root DN
    		// Hardware=inv.
    		String moc = HwFdnPrefix.substring(0,HwFdnPrefix.length() - 1);
			String fdn = hwFdnPrefix.substring(0,hwFdnPrefix.length() - 1);
    		// Uses the by-name type insert, so the root type gets whatever id ObjectType assigns
    		// rather than one of the fixed ids 2 to 5.
    		stmt.clearBatch();
    		stmt.addBatch(getInsertObjTypeSqlCmd(moc));
    		stmt.addBatch(getInsertObjSqlCmd(fdn));
    		stmt.executeBatch();
    	} catch (Exception e) {
    		System.out.println("addRootObj exception " + e);
    		e.printStackTrace();
    	}    	    	
    }

/**** Specific Ericsson HW file API *******************************/	
    	
    private int colNo = 16;
    /**
     * Not final because set2GNames swaps RNC and WBTS for BSC and BTS.
     */
    private String RNC = "RNC";
    private String WBTS =  "WBTS";
    private final static String CARD = "Card";
    /**
     * Each *_ATTRS array pairs by position with its *_ATTR_INDEXES, giving the row column, and its
     * *_ATTR_SIZE, giving the VARCHAR length; RNC takes id from column 1 and name from column 2.
     */
    private static final String[] RNC_ATTRS = new String[] {/*id*/ "id", /*name*/ "name"};
    private static final int[] RNC_ATTR_INDEXES = new int[] { 1, 2 };
    private static final int[] RNC_ATTR_SIZE = new int[] {50, 50};
    private String[] WBTS_ATTRS = new String[] {/*rnc_name*/ "rnc_name", /*id*/ "id", /*name*/ "name", /*index*/ "index_"};
    private static final int[] WBTS_ATTR_INDEXES = new int[] { 2, 3, 4, 0 };
    private static final int[] WBTS_ATTR_SIZE = new int[] {50, 50, 50, 50};
    /**
     * These numbers select the DN case in getObjFdn and, plus 2, give the object type id.
     */
    private static final int RNC_TABLE_NO = 0;
    private static final int WBTS_TABLE_NO = 1;
    private static final int CARD_TABLE_NO = 2;
    private static final int TG_TABLE_NO = 3;
    private String[] CARD_ATTRS = new String[] { /*rnc_name*/ "rnc_name", /*wbts_name*/ "wbts_name", /*cabinet_name*/ "cabinet_name", 
    		/*cabinet_identification_code*/ "cabinet_identification_code", /*cabinet_version*/ "cabinet_version", 
    		/*MR*/"MR", /*comment*/ "comment", /*type*/ "type", /*code*/ "code", 
    		/*serial*/ "serial", /*rack*/ "rack", /*shelf*/ "shelf", /*slot*/ "slot" };
    private int[] CARD_ATTR_INDEXES = new int[] { 2, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
    private int[] CARD_ATTR_SIZE = new int[] {50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
    private String RNC_DN; //  set by hwFdnPrefix;
    /**
     * Built during field initialisation from WBTS, which is declared above and already set; later
     * changes to WBTS do not reach it.
     */
    private String    WBTS_DN  = "," + WBTS + '=';
    private static final String CARD_DN  = "," + CARD + '=';
    private static final String RACK = ",Rack=";
	private static final String UNKNOWN = "<unknown>";
    
	private boolean is2G; // file 2G, or 3G
	private String TG;
	private String TG_DN;
    private String[] TG_ATTRS;
    private int[] TG_ATTR_INDEXES;
    private int[] TG_ATTR_SIZE;
    
    /**
     * Builds the DN from hwFdnPrefix down to the object, cleaning each value. Example for 3G with
     * database inv and columns 2, 4 and 12 holding R1, W1 and S1:
     * Hardware=inv,RNC=R1,WBTS=W1,Card=S1; a 2G card also gets ,TG_RBS= plus column 16 before the
     * Card part.
     */
    private String getObjFdn(String moc, String[] row, int tableNo) throws Exception {
        cmd.setLength(0);    
        switch (tableNo) {
    		case RNC_TABLE_NO:
    			cmd.append(RNC_DN).append(cleanFdn(row[2]));
    			break;
        	case WBTS_TABLE_NO:
        		cmd.append(RNC_DN).append(cleanFdn(row[2]));
        		cmd.append(WBTS_DN).append(cleanFdn(row[4]));
        		break;
        	case CARD_TABLE_NO: {
        		cmd.append(RNC_DN).append(cleanFdn(row[2]));
        		cmd.append(WBTS_DN).append(cleanFdn(row[4]));
        		if (is2G) {
        			cmd.append(TG_DN).append(cleanFdn(row[16]));
        		}
        		cmd.append(",Card=").append(cleanFdn(row[12]));
        		break;
        	}
        	case TG_TABLE_NO: {
        		cmd.append(RNC_DN).append(cleanFdn(row[2]));
        		cmd.append(WBTS_DN).append(cleanFdn(row[4]));
        		cmd.append(TG_DN).append(cleanFdn(row[16]));  
        		break;
        	}
        	case 4:
        		break;
        	default:
        		return null;
    	}
    	return cmd.toString();
    }
    
	private String replaceComma(String s) {
		if (s == null)
			return null;
		else 
			return s.replace(',',' ');
	}
	
	/**
	 * Commas become spaces so a value cannot add DN separators, after replaceApos has handled
	 * apostrophes and backslashes.
	 */
	private String cleanFdn(String fdn) {
		return replaceComma(replaceApos(fdn));
	}
    
    /**
     * Values follow objectId positionally in attrIndexes order, so they must match the column
     * order createTable used. Example for RNC: INSERT INTO RNC VALUES(LAST_INSERT_ID(),'1','R1')
     * ON DUPLICATE KEY UPDATE objectId=VALUES(objectId).
     */
    private String getInsertMocTableSqlCmd(String moc, int[] attrIndexes, String[] row) throws Exception {
    	cmd.setLength(0);    	
        cmd.append(InsertSqlCmdStart).append(moc).append(InsertSqlCmdMid);
        int colCount = attrIndexes.length;
        for (int i=0; i < colCount; i++) {
        	if (i > 0) 
        		cmd.append(',');
        	cmd.append('\'').append(replaceApos(row[attrIndexes[i]])).append('\'');
        }
        cmd.append(InsertSqlCmdEnd);
    	return cmd.toString();
    }
    
    /**
     * Doubles backslashes and turns apostrophes into backticks, so a value placed between single
     * quotes cannot end the SQL literal early; null stays null.
     */
    private String replaceApos(String s) {
		if (s == null)
			return null;
		else 
			return s.replace("\\", "\\\\").replace('\'','`');
	}
    
	/**
	 * Does nothing when a connection already exists. The database name is the URI path after its
	 * leading slash, cut at a later slash if any: /inv and /inv/x both give inv. User and password
	 * are split at the first colon of the user info.
	 */
	private void openConnection() {
		if (conn!= null) 
			return;
		
		URI  uri = getUri();
		String host = uri.getHost();
		int port = uri.getPort();      	
		String userInf = uri.getUserInfo();
		String user = userInf.substring(0, userInf.indexOf(":"));
		String passwd = userInf.substring(userInf.indexOf(":")+1);
		String path = uri.getPath();
		db = path.substring(1, path.lastIndexOf('/') > 0 ? path.lastIndexOf('/') : path.length());
		System.out.println("db uri decomposed: " + user + " " + host + " " + port + " " + path + "  db: " + db);

		try {
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			// Connects to the server without a database; load selects it later through selectDB.
			conn = DriverManager.getConnection("jdbc:mysql://"+host+':'+port+'/',user,passwd);

			if (!conn.isClosed()) {
				System.out.println("Successfully connected to " + "MySQL" + " server using TCP/IP");
				stmt = conn.createStatement();
			} else {
				System.out.println("The connection to " + "MySQL" + " server using TCP/IP is closed");
			} 
		} catch (Exception e) {
			System.out.println("Exception in openConnection() " + e);
			e.printStackTrace();
			// On failure conn stays null, so later calls on conn throw.
			conn = null;
		}
	}
	
	public void closeConnection() {
		try {
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
			if (conn != null && !conn.isClosed()){
				conn.close();
			} 	
		} catch (Exception e) {
			return;
		} finally {
			// conn is cleared even when closing throws, so openConnection can connect again.
			conn = null;
		}
	}
	
	public URI getUri() {
		try {
			return new URI(dbUri);
    	} catch (Exception e) {
    		System.out.println("ConfigDB.getUri " + e);
    		return null;
    	} 
	}
	
	private void sleep(long sec) {
		try {			
			Thread.sleep(sec * 1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt(); // Restore the interrupted status for caller			
		}
	}
	/**
	 * checkDB().
	 * Select the controller DB.
	 * @param db - the name of the controller DB.
	 */
	private void checkDB(String db) {
		selectDB(db);
	}
	
	/**
	 * selectDB().
	 * Select controller DB. 
	 * @param db - the name of the controller DB.
	 */
	private void selectDB(String db) {
		// Switches the connection's catalog, then replaces stmt with a new Statement from the same
		// connection; errors are only printed.
		try {
			conn.setCatalog(db);
			if (stmt != null)
				stmt.close();
			stmt = conn.createStatement();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts every addObj2 and addObj call, failed or not; failed ones are also counted in
	 * failedObjCount.
	 */
	private int objCount = 0;
	private int objProg = 0;
	private final static int PROG_UNIT = 4000;
	private void printProgress() {
		 if (objProg == PROG_UNIT) {
			 System.out.print(objCount + " ... ");
			 objProg = 0;
		 }
	}
	
	/**
	 * Data rows read, not counting the header.
	 */
	private int rowCount = 0;
	private int failedObjCount = 0;
}
