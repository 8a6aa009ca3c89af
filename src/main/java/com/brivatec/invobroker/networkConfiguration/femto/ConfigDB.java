/*
 * Writes managed objects from FemtoLoader into a database over JDBC, using one lazily opened
 * connection and a buffer of up to BATCH_SIZE objects. Objects arrive through addObj, which sends
 * a batch each time the buffer fills; finaliseDataLoad sends the rest and then calls the
 * finalizeDataLoad stored procedure, while initialiseDataLoad calls initializeDataLoad with the
 * load time. Each object becomes up to three statements: an object type insert, an object insert
 * that takes its typeId from LAST_INSERT_ID(), and a multi-row attribute insert that takes its
 * objectId the same way, so they must run in that order on one connection.
 */
package com.brivatec.invobroker.networkConfiguration.femto;

import java.net.URI;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

public class ConfigDB {
    
	/**
	 * Objects waiting for the next batch; emptied by addObj and finaliseDataLoad after each batch
	 * is sent.
	 */
	ArrayList<FemtoLoader.MO> objs = new ArrayList<FemtoLoader.MO>();
	/**
	 * addObj flushes on reaching exactly this size, so one batch holds up to 90 statements.
	 */
	final static int BATCH_SIZE = 30;

	String dbUri;
	
	public ConfigDB(String dbUri) {
		// Connects at once; if that fails, conn stays null and each later call tries again through
		// openConnection.
		this.dbUri = dbUri;
		openConnection();
	}

	// for a store that keeps its own connection (SIAE.ConfigDB)
	protected ConfigDB() {
	}
	
	public void close() {
		
		closeConnection();
	}
	
	public void addObj(FemtoLoader.MO obj) {
		objs.add(obj);
		// The buffer is also cleared after a batch the database rejected, so those objects are not
		// resent; if every attempt fails, executeBatch throws before clear and the buffer is kept.
		if(objs.size() == BATCH_SIZE) {
			executeBatch();
			objs.clear();
		}
	}
	
	public void initialiseDataLoad(long timestamp) {
		// A failure here is printed to standard error and not thrown, so the load carries on.
		openConnection();
		CallableStatement cs = null;
		try {
			cs = conn.prepareCall("{call initializeDataLoad(?)}");
			cs.setTimestamp(1, new Timestamp(timestamp));
			cs.execute();
		} catch(Exception e) {
			System.err.println("Failed to initialise data load: " + e);
		} finally {
			if(cs != null) {
				try { cs.close(); } catch(SQLException e) { }
			}
		}
	}
	
	public void finaliseDataLoad() {
		
		// Sends the partly filled last batch first, so its rows are written before the finalise
		// procedure runs.
		if(objs.size() != 0) {
			executeBatch();
			objs.clear();
		}
		openConnection();
		CallableStatement cs = null;
		try {
			cs = conn.prepareCall("{call finalizeDataLoad}");
			cs.execute();
		} catch(Exception e) {
			System.err.println("Failed to finalize data load: " + e);
		} finally {
			if(cs != null) {
				try { cs.close(); } catch(SQLException e) { }
			}
		}
	}
	
	/**
	 * Shared by the three command builders; each resets its length to zero and returns toString(),
	 * so a returned command is unaffected by the next reuse.
	 */
	private StringBuilder cmd = new StringBuilder();
	
	private static final String InsertObjTypeSqlCmdStart = "INSERT INTO ObjectType(name) VALUES('";
	/**
	 * When the type already exists, id=LAST_INSERT_ID(id) leaves the existing row's id in
	 * LAST_INSERT_ID(), so the following object insert gets the right typeId either way.
	 */
	private static final String InsertObjTypeSqlCmdEnd   = "') ON DUPLICATE KEY UPDATE id=LAST_INSERT_ID(id)";
	
	private static final String InsertObjSqlCmdStart      = "INSERT INTO Object(dn,typeId) VALUES('";
	/**
	 * A repeated dn keeps its row, is marked present again, and leaves its id in LAST_INSERT_ID()
	 * for the attribute rows.
	 */
	private static final String InsertObjSqlCmdEnd        = "',LAST_INSERT_ID()) ON DUPLICATE KEY UPDATE id=LAST_INSERT_ID(id),present=TRUE";
	
	private static final String InsertAttrsSqlCmdStart = "INSERT INTO Attribute(objectId,name,valueNo,value) VALUES(LAST_INSERT_ID(),'";
	/**
	 * On a duplicate key the stored value is replaced by the new one.
	 */
	private static final String InsertAttrsSqlCmdEnd   = " ON DUPLICATE KEY UPDATE value = VALUES(value)";
	private static final String InsertAttrsSqlCmdMid1  = "','";
	/**
	 * Ends one row and opens the next; its first two characters "')" close the previous row.
	 */
	private static final String InsertAttrsSqlCmdMid2  = "'),(LAST_INSERT_ID(),'";
	
	// escapes a value for use inside a single-quoted SQL literal
	private static String sqlEscape(Object value) {
		// A null value is returned as null and appended as the text null, so it is stored as the
		// string 'null'.
		if(value == null) {
			return null;
		}
		// Backslashes and single quotes are doubled, so it's becomes it''s.
		return value.toString().replace("\\", "\\\\").replace("'", "''");
	}
	
	private String getInsertObjTypeSqlCmd(FemtoLoader.MO obj) {
		cmd.setLength(0);
		cmd.append(InsertObjTypeSqlCmdStart).append(sqlEscape(obj.moc)).append(InsertObjTypeSqlCmdEnd);
		
		return cmd.toString();
	}
	
	private String getInsertObjSqlCmd(FemtoLoader.MO obj) {
		cmd.setLength(0);
		
		cmd.append(InsertObjSqlCmdStart).append(sqlEscape(obj.fdn)).append(InsertObjSqlCmdEnd);
		
		return cmd.toString();
	}
	
	private String getInsertAttrsSqlCmd(FemtoLoader.MO obj) {
		// An object without attributes gets no attribute statement, and executeBatch adds only the
		// other two.
		if(obj.attrs == null || obj.attrs.length == 0) {
			return null;
		}
		
		cmd.setLength(0);
		
		cmd.append(InsertAttrsSqlCmdStart);
		
		boolean isFemtoMoc = obj.moc.equals("Femto");
		
		for(FemtoLoader.Attribute a : obj.attrs) {
			
			if(isFemtoMoc && a.name.equals("userSpecificInfo")) {
				// The Attribute object itself is changed, so the caller sees the blanked value
				// too.
				a.value = "";
			}
			
			// Name power, valueNo 0 and value 10 append power',0,'10'),(LAST_INSERT_ID(),' to the
			// command.
			cmd.append(sqlEscape(a.name)).append('\'').append(',').append(a.valueNo).append(',') .append('\'').append(sqlEscape(a.value)).append(InsertAttrsSqlCmdMid2);
		}
		
		// drop the trailing row separator, keeping the closing "')"
		cmd.setLength(cmd.length() - InsertAttrsSqlCmdMid2.length() + 2);
		
		// With that single attribute the command ends VALUES(LAST_INSERT_ID(),'power',0,'10') ON
		// DUPLICATE KEY UPDATE value = VALUES(value).
		cmd.append(InsertAttrsSqlCmdEnd);
		
		return cmd.toString();
	}

	/**
	 * Kept across batches by executeBatch; closeConnection closes it and sets it to null, so it is
	 * recreated on the next connection.
	 */
	private Statement stmt = null;
	
	/**
	 * Null means not open; openConnection only connects while it is null.
	 */
	Connection conn;
	
	private static final String createDb = "CREATE DATABASE IF NOT EXISTS ConfigDB";
		
	private void executeBatch() {
		
		// Waits pollingInterval seconds before each retry. Success returns; a
		// BatchUpdateException, meaning the database rejected a statement, is printed with the
		// object last added and not retried; any other exception closes the connection so the next
		// attempt reconnects.
		for(int j = 0; j < attemptCount; j++) {
		
			if(j > 0) {
				sleep();
			}
		
			openConnection();
		
			FemtoLoader.MO currObj = null;
			try {
				if(stmt == null) {
					stmt = conn.createStatement();
				}
				// Removes statements left by an earlier attempt that failed before executing.
				stmt.clearBatch();
			
				for(FemtoLoader.MO o : objs) {
					currObj = o;
					
					stmt.addBatch(getInsertObjTypeSqlCmd(o));
					stmt.addBatch(getInsertObjSqlCmd(o));
					String attrs = getInsertAttrsSqlCmd(o);
					if(attrs != null) {
						stmt.addBatch(attrs);
					}
				}
			
				stmt.executeBatch();
				return;
			} catch(BatchUpdateException e) {
				System.out.println("BatchUpdateException in executeBatch() " + e);
				currObj.print();
				System.out.println();
				return;
	
			} catch(Exception e) {
				System.out.println("Exception in executeBatch() " + e);
				e.printStackTrace();
				//if there is an exception, then we close conn
				//so that stmt is closed as well
				closeConnection();
			}
		}
		// every attempt failed: objs is kept and the load fails
		throw new IllegalStateException("executeBatch: the database stayed unreachable for " + attemptCount + " attempts");
	}
	
	private void executeBatchLocalStmt() {
		
		// Like executeBatch, but a new Statement is made on each attempt and closed after success
		// or rejection.
		Statement stmt = null;
		
		for(int j = 0; j < attemptCount; j++) {
		
			if(j > 0) {
				sleep();
			}
		
			openConnection();
		
			try {
				stmt = conn.createStatement();
				for(FemtoLoader.MO o : objs) {
					stmt.addBatch(getInsertObjTypeSqlCmd(o));
					stmt.addBatch(getInsertObjSqlCmd(o));
					String attrs = getInsertAttrsSqlCmd(o);
					if(attrs != null) {
						stmt.addBatch(attrs);
					}
				}
			
				stmt.executeBatch();
				stmt.close();
				return;
			} catch(BatchUpdateException e) {
				System.out.println("BatchUpdateException in executeBatch() " + e);
				e.printStackTrace();
				System.out.println();
				
				try {
					stmt.close();
				} catch(Exception e1) {
					System.out.println("Eception in BatchUpdateException closing stmt " + e1);
				}
				return;
	
			} catch(Exception e) {
				System.out.println("Exception in executeBatch() " + e);
				e.printStackTrace();
				//if there is an exception, then we close conn
				//so that stmt is closed as well
				closeConnection();
			}
		}
		// every attempt failed: objs is kept and the load fails
		throw new IllegalStateException("executeBatch: the database stayed unreachable for " + attemptCount + " attempts");
	}

	private void openConnection() {
		
		// An existing connection is reused as is.
		if(conn != null) {
			return;
		}
		
		URI uri = getUri();
		
		String host = uri.getHost();
		int port = uri.getPort();
		
		String userInf = uri.getUserInfo();
		
		// The user info must contain a colon; without one substring throws, and it does so before
		// the try block.
		String user = userInf.substring(0, userInf.indexOf(":"));
		String passwd = userInf.substring(userInf.indexOf(":") + 1);
		
		String path = uri.getPath();
		// Everything before the last slash of the path is the database, so the path /cfg/x gives
		// db /cfg and a JDBC URL ending host:port/cfg.
		String db = path.substring(0, path.lastIndexOf('/'));
		String table = path.substring(path.lastIndexOf('/') + 1);
		
		System.out.println("db uri decomposed: " + user + " " + host + " " + port + " " + path);
		
		try {
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			conn = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + db, user, passwd);

			if (!conn.isClosed()) {
		        System.out.println("Successfully connected to " +
		                           "MySQL server using TCP/IP");
		        
		        // Drops the leading slash, so /cfg selects the database cfg.
		        checkDB(db.substring(1));
			} else {
				System.out.println("The connection to MySQL server using TCP/IP is closed");
			}
		} catch (Exception e) {
			System.out.println("Exception in openConnection() " + e);
			e.printStackTrace();
			// Leaves conn null, so the next call tries to connect again.
			closeConnection();
		}
	}
	
	public void closeConnection() {
	try {
		if(stmt != null) {
			stmt.close();
			stmt = null;
		}
		if(conn != null && !conn.isClosed()) {
			conn.close();
		}
	} catch(Exception e) {
		return;
	}finally {
		// Runs even when closing throws, so openConnection always reconnects afterwards.
		conn = null;
	}
}
	
	public URI getUri() {
		// Parses dbUri on every call; an unparsable or null string prints the error and returns
		// null.
		try {
			return new URI(dbUri);
		} catch(Exception e) {
			System.out.println("ConfigDB.getUri " + e);
			return null;
		}
	}
	
	/**
	 * Three attempts with 60-second waits before the second and third mean a batch can wait about
	 * two minutes before failing.
	 */
	private int attemptCount = 3;
	private int pollingInterval = 60;
	
	private void sleep() {
        try {
            Thread.sleep(pollingInterval * 1000);
        }
        catch (final InterruptedException e) {
 
            // Restores the interrupt flag, so the remaining attempts go ahead without waiting.
            Thread.currentThread().interrupt();
        }
    }
	
	private void checkDB(String db) {
		
		selectDB(db);
	}
	
	private void selectDB(String db) {
		try {
			Statement stmt = conn.createStatement();
			// Switches the connection's default database; an error is only printed.
			stmt.executeUpdate("USE " + db);
			stmt.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private URI uri;
	
	private static final String OBJECT_TABLE_KEY = "Object";
	private static final String ATTR_TABLE_KEY = "Attribute";
	private static final String VALUEH_TABLE_KEY = "ValueHistory";
	
	private void createDB(String db) {
		try {
			Statement stmt = conn.createStatement();
			stmt.executeUpdate("CREATE DATABASE IF NOT EXISTS " + db);
		} catch(Exception e) {
		}
	}
	
	private void createTables() {
		try {
			// The four statements run in order; an exception skips the rest and is discarded.
			Statement stmt = conn.createStatement();
			stmt.executeUpdate(createObjectTableSt);
			stmt.executeUpdate(createAttrTableSt);
			stmt.executeUpdate(createValueHistoryTableSt);
			stmt.executeUpdate(createObjectTypeTableSt);
		} catch(Exception e) {
		}
	}
	
	private String createObjectTableSt =
			"CREATE TABLE IF NOT EXISTS Object (id INT UNSIGNED NOT NULL AUTO_INCREMENT," +
					"dn VARCHAR( 255) NOT NULL," +
					"typeId SMALLINT UNSIGNED NOT NULL," +
					"PRIMARY KEY (id),UNIQUE KEY (dn))";
	
	private String createAttrTableSt =
			"CREATE TABLE IF NOT EXISTS Attribute (id INT UNSIGNED NOT NULL AUTO_INCREMENT," +
					"objectId INT UNSIGNED NOT NULL," +
					"name VARCHAR( 30) NOT NULL," +
					"value VARCHAR( 255)," +
					"PRIMARY KEY (id),UNIQUE KEY (objectId, name))";
	
	private String createValueHistoryTableSt =
			"CREATE TABLE IF NOT EXISTS ValueHistory (attributeId INT UNSIGNED NOT NULL," +
					"tstamp  TIMESTAMP NOT NULL," +
					"value VARCHAR( 255)," +
					"PRIMARY KEY (attributeId, tstamp))";
	
	private String createObjectTypeTableSt =
			"CREATE TABLE ObjectType(" +
					"id SMALLINT UNSIGNED NOT NULL AUTO_INCREMENT," +
					"name VARCHAR( 30) NOT NULL," +
					"PRIMARY KEY (id))";

// for debugging	
	private void executeBatchDebug() {
		
		Statement stmt = null;
		
		// Collects the text of every command for printing on failure; an object without attributes
		// adds the text null.
		String cmdStr = "MO insert cmds:\n";
		
		for(int j = 0; j < attemptCount; j++) {
		
			if(j > 0) {
				sleep();
			}
		
			openConnection();
		
			try {
				stmt = conn.createStatement();
				for(FemtoLoader.MO o : objs) {
					cmdStr += getInsertObjTypeSqlCmd(o);
					stmt.addBatch(getInsertObjTypeSqlCmd(o));
					cmdStr += "\n" + getInsertObjSqlCmd(o);
					stmt.addBatch(getInsertObjSqlCmd(o));
					String attrs = getInsertAttrsSqlCmd(o);
					cmdStr += "\n" + attrs;
					if(attrs != null) {
						stmt.addBatch(attrs);
					}
				}
			
				stmt.executeBatch();
				stmt.close();
				return;
			} catch(BatchUpdateException e) {
				System.out.println("Exception in executeBatch() " + e);
				System.out.println("Comands size " + cmdStr.length() + "  " + cmdStr);
				System.out.println();
				
				try {
					stmt.close();
				} catch(Exception e1) {
					System.out.println("Eception in BatchUpdateException closing stmt " + e1);
				}
				return;
	
			} catch(Exception e) {
				System.out.println("Exception in executeBatch() " + e);
				System.out.println("Comands size " + cmdStr.length() + "  " + cmdStr);
				e.printStackTrace();
				//if there is an exception, then we close conn
				//so that stmt is closed as well
				closeConnection();
			}
		}
		// every attempt failed: objs is kept and the load fails
		throw new IllegalStateException("executeBatch: the database stayed unreachable for " + attemptCount + " attempts");
	}
}
