/*
 * Loads a comma-separated export of sites, switches and femto cells into a MySQL database as
 * DN-named objects, with one table per class and name/value attribute rows. run opens one
 * connection from a URI whose path names the database. load then selects that database and calls
 * the initializeDataLoad procedure with a time taken from the file name. It parses the file, calls
 * finalizeDataLoad, and the connection is closed even on failure. Parsing skips a header line,
 * adds a root Config object, recreates the Site, Switch and Femto tables, registers their types
 * and turns each 17-column row into up to three objects. Every object insert chains through
 * LAST_INSERT_ID() on the one connection, and all SQL text is built in one shared buffer.
 */
package com.brivatec.invobroker.networkConfiguration.opencellCM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URI;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * <p>Title: CmConfigLoader.java</p>
 * <p>Description: This class reads Config Management file data in the MO model into an SQl database</p>
 */
public class CmConfigLoader
    {

    /**
     * Zero-based column positions of the site, switch and femto ids; 16 is the last of the 17
     * columns a row must have.
     */
    private static final int SITE_ID_INDEX = 9;
    private static final int SWITCH_ID_INDEX = 1;
    private static final int FEMTO_ID_INDEX = 16;

    /**
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        // Expects the input file path first and the database URI second.
        if (args.length < 2) {
            System.out.println("usage: CmConfigLoader <inFile> <dbUri>");
            return;
        }
        new CmConfigLoader(args[1]).run(args[0]);
        }

    private static final String InsertObjTypeSqlCmdStart =
        "INSERT INTO ObjectType(name) VALUES('";
    /**
     * With id=LAST_INSERT_ID(id) on a duplicate name, MySQL's LAST_INSERT_ID() returns the
     * existing row's id, so the next statement can use this type whether it was just inserted or
     * already stored.
     */
    private static final String InsertObjTypeSqlCmdEnd =
        "') ON DUPLICATE KEY UPDATE id=LAST_INSERT_ID(id)";
    private static final String InsertObjSqlCmdStart =
        "INSERT INTO Object(dn,typeId) VALUES(?";
    /**
     * typeId takes LAST_INSERT_ID(), so this must run straight after the type insert; on a
     * repeated DN the same clause makes LAST_INSERT_ID() the existing object's id and sets present
     * again.
     */
    private static final String InsertObjSqlCmdEnd =
        ",LAST_INSERT_ID()) ON DUPLICATE KEY UPDATE id=LAST_INSERT_ID(id),present=TRUE";
    private static final String InsertAttrsSqlCmdStart =
        "INSERT INTO Attribute(objectId,name,valueNo,value) VALUES";
    private static final String InsertAttrsSqlCmdEnd =
        " ON DUPLICATE KEY UPDATE value = VALUES(value)";
    private static final String InsertAttrsSqlCmdMid1 = "','";
    /**
     * One row per attribute: the object id from LAST_INSERT_ID(), a bound name, valueNo fixed at 1
     * and a bound value; a repeated key only replaces the value.
     */
    private static final String InsertAttrsSqlCmdMid2 = "(LAST_INSERT_ID(),?,1,?)";

    // constants for inserts with fixed object type ids
    private static final String InsertObjTypeSqlCmdStart2 =
        "INSERT IGNORE INTO ObjectType(name,id) VALUES('";
    /**
     * INSERT IGNORE leaves an already stored type row unchanged, so repeated loads with ids 2, 3
     * and 4 raise no error.
     */
    private static final String InsertObjTypeSqlCmdMid2 = "',";
    private static final String InsertObjSqlCmdStart2 =
        "INSERT INTO Object(dn,typeId) VALUES(?";
    private static final String InsertObjSqlCmdEnd2 =
        ") ON DUPLICATE KEY UPDATE id=LAST_INSERT_ID(id),present=TRUE";
    private static final String InsertSqlCmdStart = "INSERT INTO ";
    private static final String InsertSqlCmdMid = " VALUES(LAST_INSERT_ID(),";
    /**
     * objectId is the primary key of each class table, so a repeated object keeps its first row:
     * the update only rewrites objectId with the same value.
     */
    private static final String InsertSqlCmdEnd =
        ") ON DUPLICATE KEY UPDATE objectId=VALUES(objectId)";

   
    private String dbUri;
    /**
     * Filled in by openConnection from the URI path; used by selectDB and for the DN prefix.
     */
    private String db;
    /**
     * Shared by every SQL and DN builder below; each clears it, so a returned string must be taken
     * before the next builder runs.
     */
    private StringBuilder cmd = new StringBuilder();

    private static final String cmFdnPrePrefix = "Config=";
    /**
     * Set in load to "Config=" + db + ","; e.g. db "cm" gives "Config=cm," and SITE_DN
     * "Config=cm,Site=".
     */
    private String cmFdnPrefix;

    // Previous Site, Switch & Femto
    private String prevSiteId = "";
    /**
     * Compared in addObjs to skip objects repeated by consecutive rows; they start empty, and an
     * empty id is never loaded anyway.
     */
    private String prevSwitchId = "";
    private String prevFemtoId = "";

    /**
     * Each data row must split into exactly this many fields, indexes 0 to 16.
     */
    private int colNo = 17;
   
    private String SITE = "Site";
    private String SWITCH = "Switch";
    private static final String FEMTO = "Femto";

    /**
     * Parallel arrays: attribute i is named SITE_ATTRS[i], read from column SITE_ATTR_INDEXES[i]
     * and stored as VARCHAR(SITE_ATTR_SIZE[i]); Switch and Femto follow the same pattern.
     */
    private static final String[] SITE_ATTRS =
      {"id","name","customer","router","router_IP","router_serial_number"};
    private static final int[] SITE_ATTR_INDEXES = {9,8,7,10,11,12};
    private static final int[] SITE_ATTR_SIZE = {20,50,50,30,20,25};

    private String[] SWITCH_ATTRS =
      {"site_id","id","name","type","MAC","IP"};
    /**
     * Switch id and name both come from column 1.
     */
    private static final int[] SWITCH_ATTR_INDEXES =
      {SITE_ID_INDEX, 1,1,13,14,15};
    private static final int[] SWITCH_ATTR_SIZE = {20,20,20,30,20,20};
    private String[] FEMTO_ATTRS =
        {"site_id","switch_id","id","FAP_No","model","IMEI",
       "serial_number","MAC","operator"};
    /**
     * The first three entries reuse the site, switch and femto id columns, so each Femto row
     * repeats its parents' ids; the rest come from columns 0 and 2 to 6.
     */
    private int[] FEMTO_ATTR_INDEXES = {SITE_ID_INDEX,SWITCH_ID_INDEX,FEMTO_ID_INDEX,0,2,3,4,5,6};
    private int[] FEMTO_ATTR_SIZE = {20,20,3,2,30,20,20,20,30};
    private String SITE_DN;
    private String SWITCH_DN = ",Switch=";
    private static final String FEMTO_DN = ",Femto=";


    /**
     * @param dbUri
     */
    public CmConfigLoader(String dbUri)   {
        super();
        this.dbUri = dbUri;
        }


//////////////////////////////////////////////////////////////////////////////////////////////////////////////    
    /**
     * Run the topology load
     * @param inFileName input csv file
     * @throws Exception
     */
    public void run(String inFileName) throws Exception {
        System.out.println("CmConfigLoader ");
        long startTime = System.currentTimeMillis();  
    
        // Opened before load because load needs db, which openConnection sets.
        openDb();
        try {
            load(inFileName);
        } finally {
            closeDb();
            }

        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        System.out.println();
        System.out.println("STAT: " + duration +
        " milliseconds taken to parse & load " + objCount +
        " MOs from OpenCellCM DB");
        // Treats duration as a millisecond time value and prints only its minute and second
        // fields.
        System.out.printf("%1$TM:%1$TS\n", duration);            
        // E.g. 125000 ms is 125 s, printed as "2 min, 5 sec".
        System.out.printf("%d min, %d sec\n",
                TimeUnit.MILLISECONDS.toSeconds(duration)/60,
                TimeUnit.MILLISECONDS.toSeconds(duration) % 60);
        System.out.println("File row count: " + rowCount + "  Femto count: " + failedObjCount);           
        }    
    
    /**
     * @param inFileName
     */
    private void load(String inFileName) {
        System.out.println("MySqlDb: " + db);    
        cmFdnPrefix = cmFdnPrePrefix + db + ',';
        SITE_DN = cmFdnPrefix + "Site=";
        // The database is selected before the initialise call and the table work in parse;
        // finalizeDataLoad is reached only if parse returns without throwing.
        selectDB(db);
        initialiseDataLoad(getTimestamp(inFileName));
        parse(inFileName);
        finaliseDataLoad();
        }

        private void prepareLoad() {
            // Root object first, then the class tables are dropped and rebuilt empty, then the
            // type rows with fixed ids are added; each step only prints its own failure.
            addRootObj();
            createTables();               
            addMOCs();               
            }
    
    private long getTimestamp(String fileName) {
        try{
            // The timestamp starts at the "2" after the first "_2" and runs to the last dot; with
            // no "_2", start becomes 0 and the whole base name is parsed.
            int start = fileName.indexOf("_2") + 1;
            int end = fileName.lastIndexOf(".");
            String timestamp = fileName.substring(start, end);
            int len = end - start;
            String format = "yyyyMMddHHmmss";
            // The pattern is chosen by length: 14 characters include seconds, 12 minutes, 10 hours
            // and 8 the day only; any other length keeps the 14-character pattern.
            if (len == 12) format = "yyyyMMddHHmm";
            else if (len == 10) format = "yyyyMMddHH";
            else if (len == 8) format = "yyyyMMdd";
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            Date d = formatter.parse(timestamp);
            return d.getTime();
            } catch (Exception e) { System.out.println("getTimestamp: " + e); }
      return System.currentTimeMillis();
    }
    
    /**
     * Parse input csv file.
     * @param fileName
     */
    private void parse(String fileName) {       
        try {
            File file = new File(fileName);
            BufferedReader in = new BufferedReader(new FileReader(file));
            try {
            String line;            
            // The first line is discarded as a header; prepareLoad runs even if no data rows
            // follow.
            line = in.readLine();
            prepareLoad();
            // One array serves every row; splitLine overwrites all 17 slots before addObjs reads
            // them.
            String[] row = new String[colNo];
            while ((line = in.readLine()) != null) {
                // A row with the wrong field count throws. The catch below then ends the whole
                // parse and rethrows, so later rows are not loaded and the load is not finalised.
                splitLine(line, row);
                addObjs(row);
                rowCount++;
                }
            } finally {
                in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown unchecked, so run's finally still closes the connection.
                throw new RuntimeException(e);
                }
        }
     
    /**
     * Split csv input line into an array and remove any comma(,) and double apostrophe (")
     * 
     * @param line input data
     * @param row data column array
     */
    private void splitLine(String line, String[] row) {
        // A field starting with a quote ignores commas until one directly follows a quote, then is
        // stored without its outer quotes. E.g. with 3 columns, a,"b,c",d gives a, then b,c (its
        // inner comma skipped), then d as the last field.
        int j = 0, colStart = 0;
        int l = line.length();
        for (int i=0; i<l;i++) {
            // Once colNo fields are stored the scan stops with j at colNo, which the check below
            // rejects, so extra fields fail like too few.
            if (j>=colNo) break;
            if (line.charAt(i) != ',') continue;
            if (line.charAt(colStart) == '"') {
                if (line.charAt(i-1) != '"') continue;
                row[j++] = line.substring(colStart + 1,i-1);
                } else { row[j++] = line.substring(colStart,i); }
            colStart = i + 1;
            }
        // Exactly colNo - 1 fields must end in a comma; the text after the last one becomes the
        // final field.
        if (j != colNo - 1) {
            System.out.println("Wrong column number! " + j + ", should be " + (colNo - 1) 
                    + "\nCSV line: " + line);
            throw new RuntimeException("Wrong column number!");
            }
        // In the last field every double quote is removed, not only the outer pair.
        row[j] = line.substring(colStart,l).replace("\"","");    
        } 

    /**
     * create DB table statements
     */
    private void createTables() {
        createTable(SITE, SITE_ATTRS, SITE_ATTR_SIZE);
        createTable(SWITCH, SWITCH_ATTRS, SWITCH_ATTR_SIZE);
        createTable(FEMTO, FEMTO_ATTRS, FEMTO_ATTR_SIZE);
        }

    /**
     * @param moc
     * @param attrs
     * @param attrSize
     */
    private void createTable(String moc, String[] attrs, int[] attrSize) {
        try {
            cmd.setLength(0);
            // Dropping first means each load starts with empty class tables.
            cmd.append("DROP TABLE IF EXISTS ").append(moc);
            stmt.clearBatch();
            stmt.addBatch(cmd.toString());
            System.out.println(cmd.toString());
            cmd.setLength(0);
            // E.g. Site gives CREATE TABLE IF NOT EXISTS Site(objectId INT UNSIGNED NOT NULL,id
            // VARCHAR(20),name VARCHAR(50),...,PRIMARY KEY (objectId))ENGINE=MyISAM;
            // getInsertMocTableSqlCmd relies on this column order.
            cmd.append("CREATE TABLE IF NOT EXISTS ").append(moc);
            cmd.append("(objectId INT UNSIGNED NOT NULL,");
            int colCount = attrs.length;
            for (int i=0; i < colCount; i++)  {
              cmd.append(attrs[i]);
              cmd.append(" VARCHAR(").append(attrSize[i]).append("),");
            }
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
     * Add MO class metadata
     */
    private void addMOCs() {
        try  {
            stmt.clearBatch();
            // These ids must equal tableNo + 2 as used by addObj2 for Site (0), Switch (1) and
            // Femto (2).
            stmt.addBatch(getInsertObjTypeSqlCmd2(SITE,2));
            stmt.addBatch(getInsertObjTypeSqlCmd2(SWITCH,3));
            stmt.addBatch(getInsertObjTypeSqlCmd2(FEMTO,4));
            stmt.executeBatch();
            } catch (Exception e) {
                System.out.println("addMOCs exception " + e);
                e.printStackTrace();
                }
        }//TODO attribute type codes hardcoded - fix!
    

    /**
     * Add objects in the passed row data
     * @param row
     */
    public void addObjs(String[] row) {
        String siteId = row[SITE_ID_INDEX].trim();
        // An id that is empty, "-" or "N/A" counts as absent. A Site is added when its id changes
        // from the previous row, a Switch when its site or switch id changes, a Femto when any of
        // the three does. E.g. rows (A, S1, 1) then (A, S1, 2) add Site A, Switch S1 and Femto 1,
        // then only Femto 2.
        if (siteId.length() > 0 && !siteId.equals("-") && !siteId.equals("N/A") &&
            !siteId.equals(prevSiteId)) addObj2(SITE,SITE_ATTRS,SITE_ATTR_INDEXES,row,0);
        String switchId = row[SWITCH_ID_INDEX].trim();
        if (switchId.length() > 0 && !switchId.equals("-") && !switchId.equals("N/A") &&
            (!siteId.equals(prevSiteId) || !switchId.equals(prevSwitchId)))
            addObj2(SWITCH,SWITCH_ATTRS,SWITCH_ATTR_INDEXES,row,1);
        String femtoId = row[FEMTO_ID_INDEX].trim();
        if (femtoId.length() > 0 && !femtoId.equals("-") && !femtoId.equals("N/A") &&
          (!siteId.equals(prevSiteId) || !switchId.equals(prevSwitchId) || !femtoId.equals(prevFemtoId)))
            addObj2(FEMTO,FEMTO_ATTRS,FEMTO_ATTR_INDEXES,row,2);
        // Only consecutive repeats are skipped; an id that returns after another is sent again and
        // absorbed by the ON DUPLICATE KEY clauses. Absent ids such as "-" are stored as previous
        // too.
        prevSiteId = siteId; prevSwitchId = switchId; prevFemtoId = femtoId;
        }
    
    /**
     * Initialise the data load with the timestamp of the input data.
     */
    public void initialiseDataLoad(long timestamp) {
        try {
            // A failure is only printed and the load still proceeds; finaliseDataLoad behaves the
            // same.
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
     * Finalize data load.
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
    
    private String getInsertObjTypeSqlCmd(String moc) {
        cmd.setLength(0);
        // The type name is placed inline in the SQL text, not bound.
        cmd.append(InsertObjTypeSqlCmdStart).append(moc).append(InsertObjTypeSqlCmdEnd);
        return cmd.toString();
    }
    
    private String getInsertObjSqlCmd(String fdn) {
        cmd.setLength(0);
        // The fdn argument is not written into the text; runUpdate binds it to the single
        // placeholder.
        cmd.append(InsertObjSqlCmdStart).append(InsertObjSqlCmdEnd);
        return cmd.toString();
    }
    
    private String getInsertAttrsSqlCmd(String[] attrs, int[] attrIndexes, String[] row) throws Exception {
        if (attrs == null || attrs.length == 0) return null;
        cmd.setLength(0);
        cmd.append(InsertAttrsSqlCmdStart);
        int colCount = attrs.length;
        // Text depends only on attrs.length: one tuple per attribute, two placeholders each. E.g.
        // 6 site attributes give 12 placeholders, matching the 12 values from getAttrValues.
        for (int i=0; i<colCount; i++) {        
          if (i > 0) cmd.append(',');
          cmd.append(InsertAttrsSqlCmdMid2);
          }
        cmd.append(InsertAttrsSqlCmdEnd);    
        return cmd.toString();
        }

    private String[] getAttrValues(String[] attrs, int[] attrIndexes, String[] row) {
        // Alternates name and cell: e.g. {"id","name"} with indexes {9,8} gives {"id", row[9],
        // "name", row[8]}, apostrophes turned into backticks.
        String[] values = new String[attrs.length * 2];
        for (int i = 0; i < attrs.length; i++) {
          values[2 * i] = attrs[i];
          values[2 * i + 1] = replaceApos(row[attrIndexes[i]]);
          }
        return values;
        }

    private String[] getColumnValues(int[] attrIndexes, String[] row) {
        String[] values = new String[attrIndexes.length];
        for (int i = 0; i < attrIndexes.length; i++) {
          // Kept in attrIndexes order, which is the column order createTable used.
          values[i] = replaceApos(row[attrIndexes[i]]);
          }
        return values;
        }

    private void runUpdate(String sql, String... params) throws SQLException {
        // A fresh statement per call, closed even on failure; params fill placeholders 1..n in
        // order. All calls use conn, so LAST_INSERT_ID() carries from one call to the next.
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
            ps.executeUpdate();
        } finally {
            ps.close();
            }
        }

    private String getInsertObjTypeSqlCmd2(String moc, int mocId) {
        cmd.setLength(0);
        // E.g. ("Site", 2) gives INSERT IGNORE INTO ObjectType(name,id) VALUES('Site',2).
        cmd.append(InsertObjTypeSqlCmdStart2).append(moc).
        append(InsertObjTypeSqlCmdMid2).append(mocId).append(')');
        return cmd.toString();
    }
    
    private String getInsertObjSqlCmd2(String fdn, int mocId) {
        cmd.setLength(0);
        // E.g. mocId 3 gives INSERT INTO Object(dn,typeId) VALUES(?,3) plus the ON DUPLICATE KEY
        // clause; the DN is bound later.
        cmd.append(InsertObjSqlCmdStart2).append(',')
        .append(mocId).append(InsertObjSqlCmdEnd2);
        return cmd.toString();
    }
    
    /**
     * Add objects with a fixed object type id
     * 
     * @param moc
     * @param attrs
     * @param attrIndexes
     * @param row
     * @param tableNo
     */
    public void addObj2(String moc, String[] attrs, int[] attrIndexes, String[] row, int tableNo) {
        try {
            // The Object row goes first so LAST_INSERT_ID() holds its id for the class-table and
            // attribute inserts; a failure in any step skips the rest for this object.
            String fdn = getObjFdn(moc,row,tableNo);
            // tableNo + 2 gives the type ids 2, 3 and 4 registered by addMOCs.
            runUpdate(getInsertObjSqlCmd2(fdn,tableNo+2), fdn);
            runUpdate(getInsertMocTableSqlCmd(moc, attrIndexes, row), getColumnValues(attrIndexes, row));
            runUpdate(getInsertAttrsSqlCmd(attrs,attrIndexes,row), getAttrValues(attrs,attrIndexes,row));
            } catch (Exception e) { 
                System.out.println("addObj exception " + e); 
                e.printStackTrace(); 
                // failedObjCount is incremented for a failed object of any class. objCount counts
                // attempts, including failures.
                failedObjCount++;
                }
        objCount++; objProg++;
        }    
    
    
// DB code    
//////////////////////////////////////////////////////////////////////////////
    
    private void openDb() {
        openConnection();
        }

    private void closeDb() {
        closeConnection();
        }
    
    Connection conn = null;
    private Statement stmt = null;
    Connection aConn = null;
    private Statement aStmt = null;
    
    static final int BATCH_SIZE = 30;
    private int batchCount = 0;
    
    /**
     * Count an added object, restarting the count every BATCH_SIZE objects
     */    
    
    public void addObj(String obj) {
        // Wraps to zero on reaching BATCH_SIZE, so it stays between 0 and 29.
        batchCount++;
        if (batchCount == BATCH_SIZE) {
          batchCount = 0;
          }
        }    
    /**
     * Add objects in original mySQL format 
     * 
     * @param moc
     * @param attrs
     * @param attrIndexes
     * @param row
     * @param tableNo
     */
    public void addObj(String moc, String[] attrs, int[] attrIndexes, String[] row, int tableNo) {
        try {
            // The type is found by name, so LAST_INSERT_ID() becomes the type id for the Object
            // insert and then the object id for the inserts after it.
            runUpdate(getInsertObjTypeSqlCmd(moc));
            String fdn = getObjFdn(moc,row,tableNo);
            runUpdate(getInsertObjSqlCmd(fdn), fdn);
            runUpdate(getInsertMocTableSqlCmd(moc, attrIndexes, row), getColumnValues(attrIndexes, row));
            runUpdate(getInsertAttrsSqlCmd(attrs,attrIndexes,row), getAttrValues(attrs,attrIndexes,row));
            } catch (Exception e) { 
                System.out.println("addObj exception " + e); 
                e.printStackTrace(); 
                failedObjCount++;
                }
        objCount++; objProg++;
        }    
    
    private void addObjGroup(String[] row) {
        }
    
    /**
     * Add the root objects (Config) 
     */
    public void addRootObj() {
        try {
            // Stripping the trailing "=" and "," gives type "Config" and DN "Config=<db>", e.g.
            // "Config=cm"; cmFdnPrefix must already be set by load.
            String moc = cmFdnPrePrefix.substring(0,cmFdnPrePrefix.length() - 1);
            String fdn = cmFdnPrefix.substring(0,cmFdnPrefix.length() - 1);
            runUpdate(getInsertObjTypeSqlCmd(moc));
            runUpdate(getInsertObjSqlCmd(fdn), fdn);
            } catch (Exception e) { 
                System.out.println("addRootObj exception " + e); 
                e.printStackTrace(); 
                }    
        }
    
    private String getObjFdn(String moc, String[] row, int tableNo) throws Exception {
        cmd.setLength(0);
        // tableNo picks the DN depth: e.g. db "cm", row[9] "S1", row[1] "SW1", row[16] "3" and
        // tableNo 2 give Config=cm,Site=S1,Switch=SW1,Femto=3; columns 9 and 1 are SITE_ID_INDEX
        // and SWITCH_ID_INDEX.
        switch (tableNo) {
        case 0: // Site
            cmd.append(SITE_DN).append(cleanFdn(row[9]));
            break;
        case 1: // Switch
            cmd.append(SITE_DN).append(cleanFdn(row[9]));
            cmd.append(SWITCH_DN).append(cleanFdn(row[1]));
            break;
        case 2: // Femto
            cmd.append(SITE_DN).append(cleanFdn(row[9]));
            cmd.append(SWITCH_DN).append(cleanFdn(row[1]));
            cmd.append(FEMTO_DN).append(cleanFdn(row[FEMTO_ID_INDEX]));
            break;
        case 3: // ObjectType
            break; 
        case 4: // Object
            break;
        default: return null;
        }
        return cmd.toString();
        }
    //TODO: remove apostrophe from fdn before create table - and remove this fdn exception?
    private String replaceComma(String s) {
        if (s == null) return null;
        return s.replace(',', ' ');
        }

    private String cleanFdn(String fdn) {
        // Apostrophes become backticks and commas become spaces, so a value cannot add a DN level;
        // e.g. a,b'c becomes a b`c.
        return replaceComma(replaceApos(fdn));
        }


    private String getInsertMocTableSqlCmd(String moc, int[] attrIndexes, String[] row) throws Exception {
        cmd.setLength(0);
        // No column list, so values fill columns in table order: objectId from LAST_INSERT_ID(),
        // then one placeholder per attribute, e.g. INSERT INTO Site
        // VALUES(LAST_INSERT_ID(),?,?,?,?,?,?) plus the update clause.
        cmd.append(InsertSqlCmdStart).append(moc).append(InsertSqlCmdMid);      
        int colCount = attrIndexes.length;
        for (int i=0; i<colCount; i++) {        
          if (i > 0) cmd.append(','); 
          cmd.append('?');
          }  
        cmd.append(InsertSqlCmdEnd);
        return cmd.toString();
        }
        
    private String replaceApos(String s) {
        if (s == null) return null;
        return s.replace('\'', '`');
        }

    /**
     * Open a connection to the DB via the supplied URL
     */    
    private void openConnection() {
        if (conn != null) return;
        URI uri = getUri();
        String host = uri.getHost();
        int port = uri.getPort();        
        String userInf = uri.getUserInfo();
        // The URI must carry user:password; the split is at the first colon, so the password may
        // contain colons.
        String user = userInf.substring(0, userInf.indexOf(":"));
        String passwd = userInf.substring(userInf.indexOf(":") + 1);
        String path = uri.getPath();
        // The database is the path between the leading slash and the last slash, so the path needs
        // a slash after the name: /cm/ gives cm.
        db = path.substring(1,path.lastIndexOf('/'));
        System.out.println("db uri decomposed: " + user + " " + host + " " + port +
                " " + path + "  db: " + db);        
        try {
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            conn = DriverManager.getConnection(
                "jdbc:mysql://" + host + ':' + port + '/', user, passwd);
            if (!conn.isClosed()) {
                System.out.println(
                        "Successfully connected to MySQL server using TCP/IP");
                stmt = conn.createStatement();
                }else System.out.println("The connection to MySQL server using TCP/IP is closed");
        } catch (Exception e) {
            System.out.println("Exception in openConnection() " + e);
            e.printStackTrace();
            conn = null;
        }
        }

        /**
         * Close connection
         */    
        public void closeConnection() {
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                    }
                if (conn != null && !conn.isClosed())
                    conn.close();
                } catch (Exception e) {
                    return;
                    } finally {
                // Cleared even if closing fails, so a later openConnection opens a new connection.
                conn = null;
                }
            }

    /**
     * Get the uri from which the db connection parameters (user, host, port, path, passwd) are extracted
     * @return
     */
    public URI getUri() {
        try {
            return new URI(dbUri);
            } catch (Exception e) {
                System.out.println("ConfigDB.getUri " + e); 
                return null;
                }
            }

    private void selectDB(String db) {
        try {
            // The statement is recreated after switching catalog; createTable and addMOCs batch
            // through it.
            conn.setCatalog(db);
            if (stmt != null) stmt.close();
            stmt = conn.createStatement();
        } catch (Exception e) {
            e.printStackTrace();
            }
        }

/////////////////////////////////////////////////////////////////////////////////////
// Statistics

    private int objCount = 0;
    private int objProg = 0;
    private static final int PROG_UNIT = 4000;

    private void printProgress() {
        // Prints the running object count each time objProg reaches PROG_UNIT, then restarts
        // objProg.
        if (objProg == PROG_UNIT) 
            { System.out.print(objCount + " ... "); objProg = 0; }
        }

    private int rowCount = 0;
    private int failedObjCount = 0;



    }
