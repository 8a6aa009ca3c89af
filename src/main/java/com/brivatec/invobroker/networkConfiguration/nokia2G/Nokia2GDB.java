/*
 * Stores parsed network configuration objects and their attribute rows in a MySQL database over
 * JDBC, reached through a dataset URI read from configuration. A load is framed by
 * initialiseDataLoad and finaliseDataLoad, which call stored procedures. Between them,
 * executeBatch inserts one object row and its attribute rows, holding back rows whose value starts
 * with "PLMN-PLMN" in referenceCache. flushReferenceCache later rewrites those held values through
 * convertedDNMap and inserts them against the stored object id, so it belongs after the objects
 * they point to have been batched. All methods share one connection field, which openConnection
 * reopens lazily and failures reset so a retry reconnects.
 */
package com.brivatec.invobroker.networkConfiguration.nokia2G;

import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.log.InvobrokerLogger;

import java.net.URI;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class Nokia2GDB {
	
	private Logger log;
	private Connection conn;
	
	public static final String ATTR_TABLE_KEY = "Attribute";
	public static final String OBJECT_TABLE_KEY = "Object";	
	private static final String ATTR_TYPE_TABLE_KEY = "AttributeType";
	private static final String VALUEH_TABLE_KEY = "ValueHistory";
	private static final String OBJECT_TYPE_TABLE_KEY = "ObjectType";
	private final String createAttrTypeTableSt = "CREATE TABLE IF NOT EXISTS AttributeType (objectTypeId SMALLINT UNSIGNED NOT NULL,name VARCHAR( " +
					"60) NOT NULL,multiValue BOOLEAN DEFAULT FALSE,composite BOOLEAN DEFAULT FALSE,PRIMARY KEY (objectTypeId, name))ENGINE=MyISAM";
	
	/**
	 * When the dn already exists, only its present flag is set; executeBatch needs a generated key
	 * back and otherwise skips the object.
	 */
	private static final String INSERT_OBJECT         = "INSERT INTO Object(dn, typeId) VALUES(?, ?) ON DUPLICATE KEY UPDATE present = TRUE";
	/**
	 * A repeated (objectId, name, valueNo) key overwrites the stored value instead of failing the
	 * batch.
	 */
	private static final String INSERT_ATTRIBUTE      = "INSERT INTO Attribute(objectId, name, valueNo, value) VALUES(?, ?, ?, ?) ON DUPLICATE KEY UPDATE value = VALUES(value)";
	private static final String QUESTION_MARK = "?";
	
	/**
	 * Loop bound for the retrying methods; setConfigParams replaces it with one plus the
	 * configured retry count.
	 */
	private int attemptCount = 3;
	private int pollingInterval;
	
	private URI uri;
	
	private String datasetId;
	
	/**
	 * Maps an object row's first field to its dn (field 1), so held reference values can be
	 * rewritten at flush time; cleared by flushReferenceCache.
	 */
	private HashMap<String,String>convertedDNMap = new HashMap<String,String>();
	/**
	 * Object id to held attribute rows laid out as [name, value, valueNo], matching the bindings
	 * in executeBatch.
	 */
	private HashMap<Integer, List<String[]>>referenceCache = new HashMap<Integer, List<String[]>>();

	/**
	 * Static, so across all instances in the JVM each missing object class is printed only once.
	 */
	private static HashSet<String> missingMOCs = new HashSet<String>();


	
	/**
	 * Configuration errors are only logged, leaving uri unset.
	 */
	public Nokia2GDB(String datasetId) {

		this.datasetId = datasetId;
		this.log = InvobrokerLogger.getCntxtLogger();
		setConfigParams();

	}	
	
	/**
	 * Without a usable objectId, element 0 is a header [key, dn, typeId] and later elements are
	 * attributes; with one, every element is an attribute of that id. It makes up to attemptCount
	 * passes and throws IllegalStateException only when all fail; a missing type id or missing
	 * generated key returns quietly.
	 */
	public void executeBatch(List<String[]> inserts, Integer objectId) {

		// INSERT INTO Object(dn, typeId) VALUES(dn, typeId) ON DUPLICATE KEY UPDATE present = TRUE;
		// INSERT INTO Attribute(objectId, name, valueNo, value)
		// VALUES(objectId, att_name, att_value_no, att_value)
		// ON DUPLICATE KEY UPDATE value = VALUES(value)
		String current = null;
		
		boolean hasPredefinedObjectId = (objectId == null || objectId < 0) ? false : true;
		// where does the element(s) start in the list elements defining attributes (if set to zero then the
		// elements passed must define both the parent and all child objects associated with the parent
		int attributeStartIndex = (hasPredefinedObjectId) ? 0 : 1;
		
		for(int i = 0; i < attemptCount; i++){
			// Reuses a live connection; after a failed pass closeConnection has nulled it, so this
			// reconnects.
			openConnection();
			try{
				// Thrown inside the try, so an empty batch is logged on every pass and ends in the
				// IllegalStateException.
				if(inserts == null || inserts.isEmpty()){
					throw new Exception("Nokia2GDB.executeBatch(String[]): No Elements in Batch");
				}
				
				if(hasPredefinedObjectId == false){
					/* get managed object settings. We can do this because the first object should be processed before the reference cache get's flushed */
					String[] objInfo = inserts.get(0);
					// Recorded before the type check, so even a skipped object's dn can be
					// substituted at flush.
					convertedDNMap.put(objInfo[0], objInfo[1]);
					
					/* debug for missing managed objects */
					if(objInfo[2] == null || objInfo[2].isEmpty() || objInfo[2].trim().equalsIgnoreCase("null")){
						// Takes the class between the last comma and the last '=': "A=1,BTS=5"
						// gives "BTS".
						String moc = objInfo[1].substring(objInfo[1].lastIndexOf(',')+1, objInfo[1].lastIndexOf("="));
						if(missingMOCs.add(moc)){
							System.out.println("MISSING_MOC: "+moc);
						}
						// skip the rest of the elements as we do not know the criteria for dealing with elements that do not have an associated cm managed object
						return;
					}

					// bind the dn and the object type id to the statement
					current = INSERT_OBJECT + " [" + objInfo[1] + ", " + objInfo[2] + "]";
					PreparedStatement objStmt = conn.prepareStatement(INSERT_OBJECT, Statement.RETURN_GENERATED_KEYS);
					objStmt.setString(1, objInfo[1]);
					objStmt.setString(2, objInfo[2]);
					objStmt.executeUpdate();
					ResultSet keys = objStmt.getGeneratedKeys();
					// With no key returned, the object and all its attributes are dropped after
					// printing CLASH.
					if(keys.next()){
						objectId = keys.getInt(1);
						keys.close();
						objStmt.close();
					}else{						
						// TODO we need to store these incidents see that for now we simply jump over them!!!!
						System.out.println("CLASH: " + current);
						keys.close();
						objStmt.close();
						return;
					}
					
					// references to other dns are kept back until the reference cache is flushed
					List<String[]>futureInserts = referenceCache.get(objectId);
					if(futureInserts == null){
						futureInserts = new ArrayList<String[]>();
					}
					// Starts at 1 to skip the header; removing shifts later rows left, so j steps
					// back to recheck the same index. This changes the caller's list.
					for(int j = 1; j < inserts.size(); j++){
						String[] row = inserts.get(j);
						if(row[1].startsWith("PLMN-PLMN")){
							futureInserts.add(row);
							inserts.remove(j);
							--j;
						}
					}
					if(!futureInserts.isEmpty()){
						referenceCache.put(objectId, futureInserts);
					}
				}
				
				// get statement based on connections
				PreparedStatement stmt = conn.prepareStatement(INSERT_ATTRIBUTE);
				int batchCount = 0;
				// attributeStartIndex skips the header row when one is present.
				for(int j = attributeStartIndex; j < inserts.size(); j++){
					String[] row = inserts.get(j);
					
					stmt.setInt(1, objectId);
					stmt.setString(2, row[0]);
					stmt.setString(3, row[2]);
					stmt.setString(4, row[1]);
					
					current = INSERT_ATTRIBUTE + " [" + objectId + ", " + row[0] + ", " + row[2] + ", " + row[1] + "]";
					stmt.addBatch();
					
					// Sends every 80 rows on a fresh statement; 170 rows go as 80, 80, then 10
					// below.
					if(++ batchCount == 80){
						stmt.executeBatch();						
						stmt.close();
						stmt = conn.prepareStatement(INSERT_ATTRIBUTE);
						batchCount = 0;
					}
				}
				// Skips an empty final batch when the count is an exact multiple of 80.
				if(batchCount > 0){					
					stmt.executeBatch();
				}
				stmt.close();
				// the batch went through, no further attempts are needed
				return;
			}
			catch(Exception e){
				System.out.println("ERROR: Nokia2GDB.executeBatch(String[]): " + e + "\nCURRENT = "+current);
				log.error("Error in Nokia2GDB.executeBatch(String[]): "+e.getMessage(), e);
				closeConnection();
			}
		}
		throw new IllegalStateException("Nokia2GDB.executeBatch(String[]): batch not stored after " + attemptCount + " attempts");
		
	}
	
	/**
	 * Reconnects before calling the procedure; SQL errors are printed, not rethrown.
	 */
	public void initialiseDataLoad(long timestamp){		
		closeConnection();
		openConnection();
		CallableStatement cs;
		try {
			cs = conn.prepareCall("{call initializeDataLoad(?)}");
			cs.setTimestamp(1, new Timestamp(timestamp));
			cs.execute();
			cs.close();
		} catch (SQLException e) {
			System.err.println("Failed to initialise data load: " + e);
		}
	}
	
	/**
	 * Each held list goes through executeBatch with its stored id, so every row is taken as an
	 * attribute and none is held back again.
	 */
	public void flushReferenceCache(){
		Set<Integer> objectIds = referenceCache.keySet();
		for(Integer objectId : objectIds){
			List<String[]> allInserts = referenceCache.get(objectId);
			// make sure we can insert any references to dns identified above
			for(int i = 0; i < allInserts.size(); i++){
				String[] insertInfo = allInserts.get(i);
				String convertedDN = this.convertedDNMap.get(insertInfo[1]);
				// Values with no recorded conversion are inserted unchanged.
				insertInfo[1] = (convertedDN != null) ? convertedDN : insertInfo[1];
				allInserts.set(i, insertInfo);
			}
			
			
			// we finally insert our elements into the database
			this.executeBatch(allInserts, objectId);
		}
		// Reached only if no executeBatch call above threw, so a failure leaves both caches
		// filled.
		this.convertedDNMap.clear();
		this.referenceCache.clear();
	}
	
	/**
	 * Rebuilds AttributeType from the data just loaded, then calls the finalize procedure; each
	 * step's errors are only printed and the second runs regardless.
	 */
	public void finaliseDataLoad() {
		closeConnection();
		openConnection();
		System.out.println("Creating AttributeType Table...");
		try {
			Statement stmt = conn.createStatement();
			stmt.executeUpdate("DELETE FROM AttributeType");
			stmt.clearBatch();
			// One row per distinct (typeId, name) pair; multiValue and composite take their column
			// defaults.
			stmt.executeUpdate("INSERT INTO AttributeType(objectTypeId, name) SELECT DISTINCT Object.typeId, Attribute.name from Object, Attribute where Object.id = Attribute.objectId order by Object.typeId, Attribute.name");
			System.out.println("AttributeType Table Created!");
		} catch (SQLException e) {
			System.err.println("Nokia2GDB.finaliseDataLoad: Failed to create AttributeType table: " + e);
		}
		
		CallableStatement cs;
		try {
			cs = conn.prepareCall("{call finalizeDataLoad}");
			cs.execute();
			cs.close();
		} catch (SQLException e) {
			System.err.println("Failed to finalize data load: " + e);
		}
	}
	
	/**
	 * Maps column 2 to column 1 of ObjectType; returns null after all attempts fail.
	 */
	public HashMap<String, Integer> fetchObjectTypes() {
		String selectStatement = "SELECT * FROM ObjectType";
		ResultSet rs;
		Statement stmt;

		for( int i = 0; i < attemptCount; i++)
		{
			openConnection();
			try
			{
				HashMap<String, Integer> objectTypeMap = new HashMap<String, Integer>();
				stmt = conn.createStatement();
				rs = stmt.executeQuery(selectStatement);
				
				// parse result set and transfer to hashmap
				while(rs.next()){
					objectTypeMap.put(rs.getString(2), rs.getInt(1));
				}
				rs.close();
				stmt.close();
				return objectTypeMap;							
			}
			catch(Exception e )
			{
				System.out.println("ERROR: NetworkConfigurationDB.createHorizontalTables: " + e);
				log.error("Error in NetworkConfigurationDB.createHorizontalTables: "+e.getMessage(), e);
				closeConnection();
			}
		}

		return null;
	}
	
	/**
	 * Single attempt; on error, the tables already cleared stay cleared and the connection is
	 * dropped.
	 */
	public void deleteAll()
	{
		openConnection();
		try
		{
			String clearObjectTable = "DELETE FROM Object";
			String clearAttrTable = "DELETE FROM Attribute";
			String clearValueHTable = "DELETE FROM ValueHistory";

			Statement stmt = conn.createStatement();
			stmt.execute(clearObjectTable);
			stmt = conn.createStatement();
			stmt.execute(clearAttrTable);
			stmt = conn.createStatement();
			stmt.execute(clearValueHTable);

			
		}
		catch(Exception e)
		{
			System.out.println("ERROR ConfigurationDB.deleteAll: " + e);
			log.error("Error in ConfigurationDB.deleteAll: "+e.getMessage(), e);
			closeConnection();
		}
		
	}
	
	private void openConnection(){
		// A closed connection is discarded so a new one is opened below.
		try { if (conn != null && conn.isClosed()) conn = null; } catch (SQLException sqle) { conn = null; }
		if (conn != null) return;

		String host = uri.getHost();
		int port = uri.getPort();
		String userInf = uri.getUserInfo(); 
		String user = userInf.substring(0, userInf.indexOf(":"));
		String passwd = userInf.substring(userInf.indexOf(":")+1);
		String path = uri.getPath();
		String db = path.substring(0,path.lastIndexOf('/'));
		log.debug("uri decomposed: " + user + " " + host + " " + port + " " + path);
		
		log.debug("JdbcConnector Attmept to open resource connection to uri:"+uri);

		try
		{
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			
			// TODO not sure how this should be interpreted. If values have defaults etc
			conn = DriverManager.getConnection("jdbc:mysql://"+host+":"+port+db, user, passwd);
			
			if (!conn.isClosed()) {
				log.info("Successfully connected to " + "MySQL server using TCP/IP");
				checkDB(db.substring(1));
			}
			else {
				log.error("The connection to " + "MySQL server using TCP/IP" + " is closed");
			}
		}
		catch(Exception e)	{			
			// Left null, so the caller's next statement throws and lands in its own catch, which
			// for the retrying methods starts the next attempt.
			conn = null;
			log.error("ConnectionDB.openConnectionError in JdbcConnector openResourceConnection: "+e.getMessage(), e);
		}
		
	}
	
	/**
	 * Creating first matters because USE fails on a database that does not exist.
	 */
	private void checkDB(String db) {
		createDB(db);
		selectDB(db);
	}
	
	/**
	 * The finally clause nulls conn even when close fails, which makes openConnection build a new
	 * connection.
	 */
	public void closeConnection() {
		try{
			if(conn != null &&  !conn.isClosed())
			{
				conn.close();
			}
			else
			{
				log.warn("ConnectionDB.closeConnection: SQL database connection is already closed.");
			}
		}
		catch (Exception e)	{
			log.error("Nokia2GDB.closeConnection: Error closing SQL database connection  " + e.getMessage(), e);
		}
		finally{
			conn = null;
		}
	}

	private void setConfigParams()
	{
		try
		{
			DataSetParams dp = ConfigurationManager.getDataSetConfigData(this.datasetId, InvobrokerLogger.getCntxtLogName());
			uri = dp.getDataSetUri();
			// Two configured retries give three attempts.
			attemptCount = 1 + dp.getNumRetryAttemptsInt();
			pollingInterval = dp.getRetryAttemptIntervalInt();
		}
		catch(Exception e )
		{
			log.error("NetowrkConfigurationDB.getConfigParams ", e);
		}		
	}

	private void selectDB(String db) {
		try {
			Statement stmt = conn.createStatement();
			stmt.executeUpdate("USE "+db);
		} catch (Exception e) {
			log.error("Nokia2GDB.selectDB: Failed to select databse. " + e.getMessage(), e);
		}
	}

	private void createDB(String db) {
		try {
			Statement stmt = conn.createStatement();
			stmt.executeUpdate("CREATE DATABASE IF NOT EXISTS "+db);
		} catch (Exception e) {
			log.error("Nokia2GDB.createDB: Failed to create database. " + e.getMessage(), e);
		} 
	}
	
	public String getURIString(){
		return uri.toString();
	}
	
}
