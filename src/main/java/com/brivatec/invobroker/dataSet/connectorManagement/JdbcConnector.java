/*
 * Moves whole MySQL tables between a database and flat files, taking both the table and the
 * database from the connector URI. getData reads every row of the table named by the URI's last
 * path segment into a tab-separated file in a per-process temp folder, then returns that file's
 * URI. putData does the reverse: it empties the table and bulk-loads a local file in one
 * transaction. openResourceConnection builds the JDBC URL and credentials from the same URI. Each
 * success or failure clears or raises the JDBC fault alarm keyed by the URI string. getData
 * expects the inherited connection to be open already, while putData opens one itself when none
 * exists and closes whichever it used.
 */
package com.brivatec.invobroker.dataSet.connectorManagement;

import com.brivatec.invobroker.dataSet.imsUri.interpreter.ImsUriInterpreter;
import com.brivatec.log.InvobrokerLogger;
import com.brivatec.mBeans.FaultManager;

import java.io.File;
import java.io.FileWriter;
import java.net.URI;
import java.nio.file.Files;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**The Jdbc Connector provides access  based of JDBC protocol.  
 *
 */
public class JdbcConnector extends Connector {

	/**
	 * Static, so every instance shares it; it is created on the first getData, and all dumps from
	 * this process go to that one folder.
	 */
	private static File dumpDir = null;

	public JdbcConnector(URI anUri) {
		super(anUri);
	}

	/**
	 * Returns a file URI, not rows, and ignores the interpreter argument. Example: with URI path
	 * /inventory/nodes the table read is nodes, while /inventory is the database chosen when the
	 * connection was opened.
	 */
	public Object getData(ImsUriInterpreter anInterpreter) throws ConnectorException {
		
		// There is no null check here, so the inherited connection must have been opened before
		// this call.
		Connection conn = (Connection) connection;	

		
		String path = uri.getPath();
		// Takes the text after the last slash, so a path ending in a slash yields an empty table
		// name, which is then quoted as an empty identifier.
		String table = path.substring(path.lastIndexOf('/') + 1);
		String query = "SELECT * FROM " + quoteIdentifier(table) + ";";
		log.debug("query: "+query);
	
		// Get the contents
		ResultSet rs;
		Statement queryStmt = null;
		try {

			queryStmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			rs=queryStmt.executeQuery(query);
			
			// The alarm is cleared as soon as the query succeeds, before any row is written to the
			// file.
			FaultManager.instance.clearAlarm(uri.toString(), FaultManager.JDBC_FAILURE);
			}

			catch ( Exception e ){
				FaultManager.instance.createAlarm(uri.toString(), FaultManager.JDBC_FAILURE);
				e.printStackTrace();
				Statement stmt=null;
				
				// At this point only the statement exists; the result set was never assigned.
				closeQuietly(queryStmt);
				log.error ("Error in JdbcConnector getData: "+e.getMessage());
				throw new ConnectorException(e);  
			}
			
			// The file name depends only on getContId(), so a later call with the same id
			// overwrites the earlier file. The folder is a temp folder only this process can use.
			String fileName=null;
			StringBuffer dataRow = new StringBuffer();
			FileWriter fWriter=null;

			// Operate on the recordset
			
	    	try{
			if (dumpDir == null) dumpDir = Files.createTempDirectory("jdbcFiles").toFile();
			fileName=dumpDir+"/jdbcFile_"+InvobrokerLogger.getContId()+".txt";
			fWriter = new FileWriter(new File(fileName));
			int colCount = rs.getMetaData().getColumnCount();
			while (rs.next()) {
		        for (int colIndex = 1; colIndex <= colCount; colIndex++) {
		            // A SQL NULL comes back as a null String, which StringBuffer appends as the
		            // text null, so NULL and the word null look the same in the file.
		            dataRow.append(rs.getString(colIndex));
		            // Every column, the last one included, is followed by a tab: a row with values
		            // a and b is written as a, tab, b, tab, newline.
		            dataRow.append('\t');
		        }
		        dataRow.append('\n');
		        // Each row is written and the buffer is reset, so memory only ever holds the
		        // current row.
		        fWriter.write(dataRow.toString());
		        dataRow.setLength(0);
		    }
			
			fWriter.close();
			closeQuietly(rs);
			closeQuietly(queryStmt);
			
			// The writer, result set and statement are closed before this point, but the
			// connection stays open for later calls.
			return (new URI("file:"+fileName));
			} catch (Exception e) {
				e.printStackTrace();
				Statement stmt=null;
				
				// Each close is guarded on its own, so a failing or null resource does not stop
				// the others from closing.
				closeQuietly(fWriter);
				closeQuietly(rs);
				closeQuietly(queryStmt);
				log.error ("Error in JdbcConnector getData: "+ e.getMessage());
				throw new ConnectorException(e);  
				
			}	
		
	}
	
	public void putData(Object data) throws ConnectorException {
		
		putData(data, null);

	}
	
	/**
	 * Replaces the whole content of the URI's table with the file named by data's path.
	 * Auto-commit is turned off, so the DELETE and the LOAD DATA are committed together, or rolled
	 * back together on any failure.
	 */
	public void putData(Object data, ImsUriInterpreter anInterpreter) throws ConnectorException {

		log.debug("JdbcConnector: putData from URI:" + data + " to URI:" + uri);

		// This check runs before any connection is opened, so a wrong argument type leaves no
		// connection behind.
		if (!(data instanceof URI)) {
			throw new IllegalArgumentException("data argument has to be of URI type");
		}

		Connection conn=null;		
		
		if (connection==null){
			// The new connection is not stored in the inherited field, so the finally block closes
			// it directly.
			conn = (Connection) openResourceConnection();
		}
		else{
			conn = (Connection) connection;	
		}
		// Only the path of the data URI is used. With LOCAL, the driver reads the file on the
		// machine running this client.
		String file = ((URI) data).getPath();
		
		String path = uri.getPath();
		String table = path.substring(path.lastIndexOf('/') + 1);
		String cleanQuery = "DELETE FROM " + quoteIdentifier(table) + ";";
		// REPLACE makes a row whose key repeats an earlier row overwrite it instead of failing the
		// load.
		String query = "LOAD DATA LOCAL INFILE " + quoteLiteral(file) + " REPLACE INTO TABLE " + quoteIdentifier(table) + ";";
		log.debug("query: "+query);
		
		try{
			log.debug("Pos a");
			Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			log.debug("Pos b");
			conn.setAutoCommit(false);
			stmt.executeUpdate(cleanQuery);
			log.debug("Pos c");
			stmt.executeUpdate(query);
			conn.commit();
			log.debug("Pos d");
			FaultManager.instance.clearAlarm(uri.toString(), FaultManager.JDBC_FAILURE);
			log.debug("Pos e");
		}
		catch ( Exception e ){
			FaultManager.instance.createAlarm(uri.toString(), FaultManager.JDBC_FAILURE);
			Statement stmt=null;
			
			try {
				conn.rollback();
			} catch (Exception e1) {
				log.error ("Error rolling back in JdbcConnector putData: "+e1.getMessage());
			}
			log.error ("Error in JdbcConnector putData: "+e.getMessage());
			throw new ConnectorException(e);  
		}
		finally{
			// When the shared connection was used, it is closed too, so after putData it must be
			// reopened before getData can use it.
			if (conn == connection) {
				this.closeResourceConnection();
			} else {
				closeQuietly(conn);
			}
		}
	}
	
	
	public void addData(Object aData, boolean shouldUpdate, ImsUriInterpreter anInterpreter) {
		
	}
	
	/**
	 * Backtick-quotes each dot-separated part and doubles any backtick inside it, so db.my`t
	 * becomes `db`.`my``t`. The -1 limit keeps empty parts, so a trailing dot yields a final empty
	 * identifier.
	 */
	private static String quoteIdentifier(String name) {
		String[] parts = name.split("\\.", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append('.');
			}
			sb.append('`').append(parts[i].replace("`", "``")).append('`');
		}
		return sb.toString();
	}
	
	private static String quoteLiteral(String value) {
		// Doubles backslashes and single quotes inside a single-quoted SQL literal, so /tmp/a'b
		// becomes '/tmp/a''b'.
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}
	
	/**
	 * Close failures are only logged as warnings, so cleanup never replaces the exception that is
	 * already being handled.
	 */
	private void closeQuietly(AutoCloseable resource) {
		if (resource != null) {
			try {
				resource.close();
			} catch (Exception e) {
				log.warn("Error closing JDBC resource: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Ignores its arguments and works on database atp and table atpNode. It inserts three
	 * ten-column rows in one batch and commits, then deletes three NODEID values in a second batch
	 * and commits. Errors are printed, not rethrown.
	 */
	public void updateData(Object aData, boolean shouldAdd, ImsUriInterpreter anInterpreter) {
		
		// Both helpers swallow their errors, so if atp already exists, CREATE fails quietly and
		// USE still switches to it.
		createDB();
		selectDB();		
		Connection conn = (Connection) connection;
		
		String query = null;
		PreparedStatement pstmt = null;
		
		try{
			conn.setAutoCommit(false);
			query = "INSERT INTO atpNode VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, "NODEID321");
			pstmt.setString(2, "LOCATION");
			pstmt.setString(3, "");
			pstmt.setString(4, "");
			pstmt.setString(5, "");
			pstmt.setString(6, "");
			pstmt.setString(7, "");
			pstmt.setString(8, "");
			pstmt.setString(9, "");
			pstmt.setString(10, "");
			pstmt.addBatch();
			
			pstmt.setString(1, "NODEID322");
			pstmt.setString(2, "LOCATION");
			pstmt.setString(3, "");
			pstmt.setString(4, "");
			pstmt.setString(5, "");
			pstmt.setString(6, "");
			pstmt.setString(7, "");
			pstmt.setString(8, "");
			pstmt.setString(9, "");
			pstmt.setString(10, "");
			pstmt.addBatch();
			
			pstmt.setString(1, "NODEID323");
			pstmt.setString(2, "LOCATION");
			pstmt.setString(3, "");
			pstmt.setString(4, "");
			pstmt.setString(5, "");
			pstmt.setString(6, "");
			pstmt.setString(7, "");
			pstmt.setString(8, "");
			pstmt.setString(9, "");
			pstmt.setString(10, "");
			pstmt.addBatch();
			
			int[] updateCounts = pstmt.executeBatch();
			conn.commit();
			
			query = "DELETE FROM  atpNode WHERE NODEID = ?";
			closeQuietly(pstmt);
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, "NODEID21");
			pstmt.addBatch();
			
			pstmt.setString(1, "NODEID22");
			pstmt.addBatch();
            
			pstmt.setString(1, "NODEID23");
			pstmt.addBatch();
			
			updateCounts = pstmt.executeBatch();
			conn.commit();
			closeQuietly(pstmt);
		
		} catch(BatchUpdateException e){
			e.printStackTrace();
			// A batch failure rolls back only the work not yet committed; an insert batch that was
			// already committed stays in the table.
			int[] updateCounts = e.getUpdateCounts();
			try{
				conn.rollback();
			} catch (Exception e1){
				e.printStackTrace();
			}
			closeQuietly(pstmt);
		} catch (Exception e) {
			closeQuietly(pstmt);
			e.printStackTrace();	
		}
		
	}
	
	private void selectDB(){
		Connection conn = (Connection) connection;
		
		try{
			try (Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE)) {
				stmt.executeUpdate("USE atp");
			}
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}
	
	private void createDB(){
		Connection conn = (Connection) connection;
		
		try{
			try (Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE)) {
				stmt.executeUpdate("CREATE DATABASE atp");
			}
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}
	
	
	public void removeData(Object aData, ImsUriInterpreter anInterpreter) {
		
	}	
	
	  /**
	   * Accepts any connection without checking it.
	   */
	  protected boolean authenticateResourceConnection(Object aConnection) {			 
			return true;
   }	  

	protected void closeResourceConnection() {
		Connection conn=(Connection)connection;

		try {
		    // Close the connection
			 if (conn != null&&!conn.isClosed())
			    	conn.close(); 	
			 else
				 log.warn("Cannot close (null) SQL database connection");
		}
		catch (Exception e) {
			log.error ("Error closing SQL database connection  "+e.getMessage(), e);
		} 	
	}

	protected Object openResourceConnection() throws ConnectorException {

		String host  = uri.getHost();
		int port = uri.getPort();
		String userInf = uri.getUserInfo();
		// The user info must be present and contain a colon. Otherwise this throws before the try,
		// so the error is neither alarmed nor wrapped in ConnectorException.
		String user = userInf.substring(0,userInf.indexOf(":"));
		String passwd = userInf.substring(userInf.indexOf(":") + 1);
		String path = uri.getPath();
		// Drops the last segment, which is the table, so a single-segment path such as /nodes
		// gives an empty database part.
		String db = path.substring(0,path.lastIndexOf('/'));
		log.debug("uri decomposed: "+user+" "+host+" "+port+" "+path);
		
	    log.debug("JdbcConnector Attmept to open resource connection to uri:"+uri);
	    

	    Connection conn;
	    try {
		
	    	// Loads the driver class by name; if the driver is missing, the error lands in the
	    	// catch and is rethrown as ConnectorException.
	    	Class.forName("com.mysql.jdbc.Driver").newInstance();
	         // putData's LOAD DATA LOCAL INFILE needs the driver's consent (off by default since 5.1.46)
	         conn = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + db + "?allowLoadLocalInfile=true", user, passwd);
	         	         
	         // check the connection is opened or not
	         if (!conn.isClosed())  {
	          log.info("Successfully connected to " + "MySQL server using TCP/IP");
	          FaultManager.instance.clearAlarm(uri.toString(), FaultManager.JDBC_FAILURE);
	         }
	         else{
	        	 log.error("The connection to " + "MySQL server using TCP/IP is closed");
	        	 FaultManager.instance.createAlarm(uri.toString(), FaultManager.JDBC_FAILURE);
	         }

		}
		catch (Exception e){
			FaultManager.instance.createAlarm(uri.toString(), FaultManager.JDBC_FAILURE);
			e.printStackTrace();
			conn=null;
			log.error ("Error in JdbcConnector openResourceConnection: "+e.getMessage(), e);
			throw new ConnectorException(e);  
		} 
		
		return conn;

	}

}
