/*
 * Stores named checks and their per-object errors in MySQL tables whose names carry a generation
 * character, then builds one report query per stored check. A caller constructs the object, calls
 * open() (connect, select the schema, create the tables, empty the error table, prepare the
 * inserts), adds rows with addCheck/addError, and finally calls close() (flush, run the per-check
 * report calls, disconnect). The check insert, the error insert and the setup statement share one
 * batch counter and are always flushed together. The static executeMySQLQuery splits a script into
 * statements and runs it. It can also mirror the last query's rows into a CheckDB table with a
 * history table and a CheckSummary row.
 */
package com.brivatec.invobroker.ossCc;

import com.brivatec.invobroker.imsManager.ImsManager;
import com.brivatec.invobroker.utils.KeyValuePair;

import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

/**
 * Methods of this class are used to save checks and their errors as records in the
 * OSS_?G_Check and OSS_?G_Check_Error tables. Inserts are collected in batches and
 * executed when the batch is full or when close() is called.
 */
public class CheckDB {

			/**
			 * Counts rows queued on either prepared insert since the last flush; a single counter
			 * covers both, so 50 checks plus 30 errors reach the limit together.
			 */
			private int batchCount = 0;

			/**
			 * Once 80 queued inserts accumulate, all pending batches are executed at once.
			 */
			private static final int BATCH_SIZE = 80;

			private String dbUri;

			private Connection conn;

			private Statement stmt = null;

			private PreparedStatement insertCheckStmt = null;

			private PreparedStatement insertErrorStmt = null;

			/**
			 * Reused builder for the literal insert strings; each builder method resets its length
			 * first, and toString hands back an independent String.
			 */
			private StringBuilder cmd = new StringBuilder();

			private String createCheck = "create table if not exists OSS_?G_Check(" +
			"  id int, "  +
			"  name varchar(64) NOT NULL DEFAULT '', " +
			"  description varchar(300) NOT NULL DEFAULT '', " +
			"  PRIMARY KEY (id) " +
			") ENGINE=MyISAM DEFAULT CHARSET=latin1";

			private String createError = "create table if not exists OSS_?G_Check_Error(" +
			"  checkId int, "  +
			"  moi varchar(200) NOT NULL DEFAULT '', " + 
			"  description varchar(300) NOT NULL DEFAULT ''," +
			"  PRIMARY KEY (checkId, moi, description) " +
			") ENGINE=MyISAM DEFAULT CHARSET=latin1";

			private String deleteError = "delete from OSS_?G_Check_Error";

			/**
			 * "insert ignore" means a check id that is already present keeps its stored name and
			 * description instead of failing the batch.
			 */
			private String insertCheck = "insert ignore into OSS_?G_Check values(";

			/**
			 * The error table's key spans checkId, moi and description, so an identical error
			 * added twice in one run is silently dropped.
			 */
			private String insertError = "insert ignore into OSS_?G_Check_Error values(";

			private String selectCheck = "select id, name, description from OSS_?G_Check";

			/**
			 * Ends with "checkId = " so fin() can append a check id straight after it.
			 */
			private String selectError = "select moi, description from CheckDB.OSS_?G_Check_Error where checkId = ";
			
			/**
			 * Passed as the report group id for every per-check query issued by fin().
			 */
			private String reportGroup = "OSS_?G_Checks";

			/**
			 * Builds a complete insert as literal SQL text; clean() strips single quotes so the
			 * quoted literals stay closed, e.g. id "7", description "Can't ping" gives
			 * values(7,'Cant_ping','Cant ping').
			 */
			private String getInsertCheckCmd(String id, String description) {

					cmd.setLength(0);

					cmd.append(insertCheck).append(id).
					append(',').append('\'').append(getCheckName(description));

					cmd.append('\'').append(',').append('\'').append(clean(description)).append('\'').append(')');

					return cmd.toString();
			}

			private String getInsertCheckCmd(String id, String slogan, String description) {

					cmd.setLength(0);

					cmd.append(insertCheck).append(id).
					append(',').append('\'').append(getCheckName(slogan));

					cmd.append('\'').append(',').append('\'').append(clean(description)).append('\'').append(')');

					return cmd.toString();
			}

			private String getInsertErrorCmd(String id, String moi, String description) {

					cmd.setLength(0);

					cmd.append(insertError).append(id).
					append(',').append('\'').append(moi);

					cmd.append('\'').append(',').append('\'').append(clean(description)).append('\'').append(')');

					return cmd.toString();
			}

			/**
			 * Derives a short identifier from free text: "Disk usage > 90%!" loses its symbols to
			 * "Disk usage  90", is trimmed, and its spaces become underscores, giving
			 * "Disk_usage__90".
			 */
			private String getCheckName(String description) {

					String name = description.replaceAll("[^a-zA-Z0-9\\s]", "");

					name = name.trim();

					name = name.replace(' ', '_');

					// Longer names are cut to 56 characters; if the last underscore sits at index
					// 54 or 55 the name is cut there, and a second underscore just before it is
					// dropped as well.
					if (name.length() > 55) {

							name = name.substring(0, 56);

							int p = name.lastIndexOf('_');

							if (p > 53) {

									name = name.substring(0, p);

									if (name.charAt(p - 1) == '_') {

											name = name.substring(0, p - 1);
									}
							}
					}

					return name;
			}

			/**
			 * Only single quotes are removed, e.g. "don't" becomes "dont"; other characters pass
			 * through unchanged.
			 */
			private String clean(String field) {

					return field.replace("'", "");

			}

			/**
			 * Every '?' in the SQL templates and the report group becomes the generation
			 * character, so '4' yields table names like OSS_4G_Check.
			 */
			public CheckDB(String dbUri, char generation) {
 			
 				this.dbUri = dbUri;
				createCheck = createCheck.replace('?', generation);
				createError = createError.replace('?', generation);
				deleteError = deleteError.replace('?', generation);
				insertCheck = insertCheck.replace('?', generation);
				insertError = insertError.replace('?', generation);
				selectCheck = selectCheck.replace('?', generation);
				selectError = selectError.replace('?', generation);
				reportGroup = reportGroup.replace('?', generation);
			}

			/**
			 * Connection failure is turned into an IllegalStateException, so init() only ever runs
			 * with a live connection and statement.
			 */
			public void open() {

					if (!openConnection()) {

							throw new IllegalStateException("Cannot connect to the check database");
					}

					init();

			}

			/**
			 * Creates both tables if needed and empties the error table, so errors from an earlier
			 * run never mix with this one; stored checks are kept.
			 */
			private void init() {

					try {

							stmt.addBatch(createCheck);

							stmt.addBatch(createError);

							stmt.addBatch(deleteError);

							executeBatch();

							// The "?, ?, ?)" placeholders are appended only here, after the
							// constructor replaced '?' in the templates, so they survive as JDBC
							// parameters.
							insertCheckStmt = conn.prepareStatement(insertCheck + "?, ?, ?)");

							insertErrorStmt = conn.prepareStatement(insertError + "?, ?, ?)");

					} catch (Exception e) {

							System.out.println("init() " + e);

 							e.printStackTrace();

							throw new IllegalStateException("init() " + e, e);
					}

			}

			/**
			 * Flushes any partial batch, then walks every stored check and issues one report query
			 * per check.
			 */
			private void fin() {

					if (batchCount != 0) {

							executeBatch();

							batchCount = 0;
					}

					try {

							stmt.execute(selectCheck);

							ResultSet rs = stmt.getResultSet();

							while(rs.next()) {

									String checkId = rs.getString(1);

									String checkName = rs.getString(2);

									String description = rs.getString(3);

									// The query text is selectError plus the id, the report name
									// is "<id>_<name>" (e.g. "7_Cant_ping"), and the group is the
									// generation-specific reportGroup.
									ImsManager.igm.executeMySQLQuery("InterSystemAgent",
										selectError + checkId,
										false,
										checkId + '_' + checkName,
										reportGroup,
										"ConcertCore");
							}

					} catch (Exception e) {

							// Failures here are only logged and not rethrown, so close() still
							// reaches closeConnection().
							System.out.println("fin() " + e);

 							e.printStackTrace();
					}
			}

			/**
			 * Name and description both come from one text; the row is queued rather than written,
			 * so it reaches the database only at the 80th queued row or at close().
			 */
			public void addCheck(String id, String description) {

					try {

							insertCheckStmt.setString(1, id);

							insertCheckStmt.setString(2, getCheckName(description));

							insertCheckStmt.setString(3, clean(description));

							insertCheckStmt.addBatch();

							// Pre-increment compares the new count, so the flush happens on
							// exactly the 80th queued row across checks and errors.
							if (++batchCount == BATCH_SIZE) {

									executeBatch();

									batchCount = 0;
							}

					} catch (Exception e) {

							System.out.println("addCheck() exception " + e);

 							e.printStackTrace();

							throw new IllegalStateException("addCheck() exception " + e, e);
					}

			}

			/**
			 * Same as the two-argument form, except the name is derived from a separate slogan
			 * while the stored description is the full text.
			 */
			public void addCheck(String id, String slogan, String description) {

					try {

							insertCheckStmt.setString(1, id);

							insertCheckStmt.setString(2, getCheckName(slogan));

							insertCheckStmt.setString(3, clean(description));

							insertCheckStmt.addBatch();

							if (++batchCount == BATCH_SIZE) {

									executeBatch();

									batchCount = 0;
							}

					} catch (Exception e) {

							System.out.println("addCheck() exception " + e);

 							e.printStackTrace();

							throw new IllegalStateException("addCheck() exception " + e, e);
					}

			}

			/**
			 * The moi value is stored unmodified; only the description has its quotes stripped.
			 */
			public void addError(String id, String moi, String description) {

					try {

							insertErrorStmt.setString(1, id);

							insertErrorStmt.setString(2, moi);

							insertErrorStmt.setString(3, clean(description));

							insertErrorStmt.addBatch();

							if (++batchCount == BATCH_SIZE) {

									executeBatch();

									batchCount = 0;
							}


					} catch (Exception e) {

							System.out.println("addError() exception " + e);

 							e.printStackTrace();

							throw new IllegalStateException("addError() exception " + e, e);
					}

			}

			/**
			 * Runs the plain statement's batch first (the setup statements during init) and then
			 * both prepared batches; the null checks are needed because init() calls this before
			 * the prepared statements exist.
			 */
			private void executeBatch() {

					try {

							stmt.executeBatch();

							stmt.clearBatch();

							if (insertCheckStmt != null) {

									insertCheckStmt.executeBatch();

									insertCheckStmt.clearBatch();
							}

							if (insertErrorStmt != null) {

									insertErrorStmt.executeBatch();

									insertErrorStmt.clearBatch();
							}

					} catch (Exception e) {

							System.out.println("executeBatch " + e);

 							e.printStackTrace();

							throw new IllegalStateException("executeBatch " + e, e);
					}

			}

			/**
			 * Order matters: fin() needs the open connection and statements, which
			 * closeConnection() then releases.
			 */
			public void close() {

				fin();

				closeConnection();

			}

			/**
			 * Returns at once while a connection object is still held, so repeated calls, such as
			 * each retry in executeMySQLQuery, reuse it.
			 */
			private boolean openConnection() {

				if (this.conn != null) { return true; }
				
				// Compute the target host name and port from the URL
				URI uri = getUri(this.dbUri);
				String host = uri.getHost();
				int port = uri.getPort();
				// Target credentials information
				String userInf = uri.getUserInfo();
				// User and password are split at the first ':' of the URI's user info, so the user
				// info must contain a colon; "admin:se:cret" gives user "admin" and password
				// "se:cret".
				String user = userInf.substring(0, userInf.indexOf(":"));
				String passwd = userInf.substring(userInf.indexOf(":") + 1);
				String path = uri.getPath();
				// The schema name lies between the leading '/' and the last '/', so the path needs
				// a trailing slash: "/checks/" gives "checks".
				String db = path.substring(1,path.lastIndexOf('/'));

				System.out.println("db uri decomposed: " + user + ' ' + host + ' ' + port + ' ' + path);

				try {

					// Load MySQL driver class
					Class.forName("com.mysql.jdbc.Driver").newInstance();
					// Obtain connection
					conn = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port  + '/', user, passwd);
					// The server URL carries no schema; selectDB issues USE afterwards on the
					// shared statement.
					if (!conn.isClosed()) {

						System.out.println("Successfully connected to MySQL server using TCP/IP");

						stmt = conn.createStatement();

						selectDB(db);

  					} else {

  						System.out.println("The connection to MySQL server using TCP/IP is closed");

						// set connection to null
						this.conn = null;

						return false;
					}
				} catch (Exception e) {

					System.out.println("Exception in openConnection() " + e);

					e.printStackTrace();

					// set connection to null
					this.conn = null;

					return false;
				}

				return true;
			}

			/**
			 * Each resource is closed and nulled so a later open() creates fresh ones; errors
			 * during closing are ignored.
			 */
			public void closeConnection() {
				try {

					if (insertCheckStmt != null) {

						insertCheckStmt.close();

						insertCheckStmt = null;
					}

					if (insertErrorStmt != null) {

						insertErrorStmt.close();

						insertErrorStmt = null;
					}

					if (stmt != null) {

						stmt.close();

						stmt = null;
					}

					if (conn != null && (!conn.isClosed())) { conn.close(); }

				} catch (Exception ignore) {

				} finally {

					// Runs even when closing failed, so the next openConnection() always tries a
					// new connection.
					conn = null;

				}
			}

			/**
			 * Returns null for a string that cannot be parsed as a URI, after printing the error.
			 */
			public URI getUri(String dbUri) {

				try {

					return new URI(dbUri);

				} catch (Exception e) {

					System.out.println("ConfigDB.getUri " + e);
					return null;

				}
			}

			private void sleep(long sec) {

				try {
					// The argument is in seconds; it is multiplied by 1000 for Thread.sleep.
					Thread.sleep(1000 * sec);
				} catch (InterruptedException ex) {
					// Restores the interrupt flag so callers can still see that the thread was
					// interrupted.
					Thread.currentThread().interrupt();
				}

			}

			private void checkDB(String db) {

				selectDB(db);

			}

			/**
			 * A failing USE is only printed, so the connection stays open on whatever schema the
			 * server uses by default.
			 */
			private void selectDB(String db) {

				try {

					stmt.executeUpdate("USE " + db);

				} catch (Exception e) { e.printStackTrace();}

			}
		
	/**
	 * Number of tries executeMySQLQuery makes before returning an error result.
	 */
	private int attemptCount = 2;
	/**
	 * Schema name that prefixes every table the static query method creates or writes.
	 */
	private static final String CHECK_DB_KEY = "CheckDB";
    /**
     * Executes a SQL query on the underlying MySQL database and returns a {@link KeyValuePair} with 2D-string array.
     * @param sqlCommand - The SQL query
     * @param hasOutputTable - True if the information returned on a SELECT query must be returned
     * @return {@link KeyValuePair} with table header information and table rows
     */
    public KeyValuePair<String[], String[][]> executeMySQLQuery(String sqlCommand, boolean hasOutputTable, String tableName, String reportGroupId) {

		String errMessage = "";
		// Each failed try closes the connection, so the next openConnection() reconnects instead
		// of reusing a broken link.
		for(int i = 0; i < attemptCount; i++){
			openConnection();
        	try {
        		return executeMySQLQuery(conn, sqlCommand, hasOutputTable, tableName, reportGroupId);
        	} catch (Exception e) {
        		System.out.println("ERROR NetworkConfigurationDB.executeMySQLQuery: " + e);
        		closeConnection();
				errMessage = e.getMessage();
			} 
		}
		// After both tries fail, the result has a null header and one cell holding the last
		// exception message.
		return new KeyValuePair<String[], String[][]>(null, new String[][] { { "Error during query execution\n" + errMessage } });
	}

    /**
     * The query itself on the given connection (NetworkConfigurationDB runs its queries here too):
     * with a table name, the rows are kept in CheckDB.tableName and counted in CheckDB.CheckSummary.
     */
    public static KeyValuePair<String[], String[][]> executeMySQLQuery(Connection conn, String sqlCommand, boolean hasOutputTable, String tableName, String reportGroupId) throws SQLException {
        		// Splits the script at semicolons outside quotes; ', " and ` open a quoted span
        		// that only the same character closes, and '#' outside quotes skips text up to the
        		// next newline.
        		boolean inQuotes = false;
        		String quoteChar = null;
        		boolean inComment = false;
        		sqlCommand = sqlCommand.trim();
        		// Separate out individual queries if they're separated by ;
        		ArrayList<String> queries = new ArrayList<String>();
        		StringBuilder charBuffer = new StringBuilder();
        		for(int j=0; j<sqlCommand.length(); j++) {
        		String curChar = sqlCommand.substring(j, j+1);
        		if(inComment) {
        			if(curChar.equals("\n")) {
        			inComment = false;
        			} else {
        			continue;
        			}
        		}
        		if(curChar.equals("'") || curChar.equals("\"") || curChar.equals("`")) {
        			if(!inQuotes) {
        			inQuotes = true;
        			quoteChar = curChar;
        			} else if(curChar.equals(quoteChar)) {
        			inQuotes = false;
        			}
        		} else if(!inQuotes) {
        			// The '#' itself and the rest of its line are never copied, but the ending
        			// newline is kept as normal text.
        			if(curChar.equals("#")) {
	        			inComment = true;
	        			continue;
        			} else if(curChar.equals("\n")) {
        			inComment = false;
        			} else if(curChar.equals(";")) {
        			queries.add(charBuffer.toString().trim());
        			charBuffer.delete(0, charBuffer.length());
        			continue;
        			}
        		}
        		charBuffer.append(curChar);
        		}
        		// Text after the last semicolon becomes the final query; with a trailing semicolon
        		// the last split piece is reused, so "create t; select 1;" gives queries [create
        		// t, select 1] and sqlCommand "select 1".
        		sqlCommand = charBuffer.toString().trim();
        		if(sqlCommand.length() > 0) {
        		queries.add(sqlCommand);
        		} else if(queries.size() > 0) {
        		sqlCommand = queries.get(queries.size() - 1);
        		}
        		Statement stmt = conn.createStatement();
        		if(!queries.isEmpty()) {
        		int newCount = 0;
        		// All queries except the last are batched and executed; the last one stays in the
        		// list and runs alone below, so its result set can be read.
        		while(queries.size() > 1) {
        		stmt.addBatch(queries.remove(0));
        		newCount++;
        		}
        		stmt.executeBatch();
        		}
        		stmt.clearBatch();
        		// Now we execute our last query - this might be a select, so grab the result set if that's the case
        		stmt.execute(sqlCommand);
					ResultSet rs = stmt.getResultSet();
					// No result set means the final statement was an update; a one-cell success
					// table with the current date in its header is returned.
					if (rs == null) {
						stmt.close();
						return new KeyValuePair<String[], String[][]>(
							new String[] { "Update Result " + new java.util.Date() },
							new String[][] { { "Database Update Successful" } });
        		}
        		// the row count is only available by moving to the last row
        		int rowCount = CheckDB.getRowCount(rs);
        		// Result sets above 50,000 rows are refused before any row is read or written.
        		if(rowCount > 50000) {
					rs.close();
					stmt.close();
				return new KeyValuePair<String[], String[][]>(null, new String[][] { { "The query specified yeilds results > 50,000 rows. To avoid client-side memory issues, please enter a more specific query e.g. append 'LIMIT 1000'" } });
        		}
        		ResultSetMetaData rsmd = rs.getMetaData();
				// 1000 characters are shared across the columns of the mirror table, e.g. 3
				// columns get VARCHAR(333) each.
				int numColumns = rsmd.getColumnCount();
				
				// We have 1000 spaces to work with over all columns, so distribute them evenly
				int colSize = 1000 / numColumns;
				
				String[] columnNames = new String[numColumns];
				ArrayList<KeyValuePair<String,String>> columns = new ArrayList<KeyValuePair<String,String>>();
				for (int j = 1; j <= numColumns; j++) {
					columnNames[j - 1] = rsmd.getColumnLabel(j);
					columns.add(new KeyValuePair<String,String>(rsmd.getColumnLabel(j), rsmd.getColumnTypeName(j)));
				}
				Statement stmt2 = conn.createStatement();
				boolean writeToTable = tableName != null && !tableName.isEmpty();
				// A non-empty table name turns on mirroring into CheckDB.<tableName>; this happens
				// whether or not rows are returned to the caller.
				if(writeToTable) {
					StringBuilder createTable = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
					createTable.append(CHECK_DB_KEY);
					createTable.append(".");
					createTable.append(tableName);
					// Position just after the table name, where "_HIS" is later inserted to name
					// the history table.
					int hisSufPos = createTable.length();
					createTable.append(" (");
					StringBuilder primaryKey = new StringBuilder("PRIMARY KEY (");
					for (KeyValuePair<String,String> kvp : columns) {
						primaryKey.append(kvp.getKey()).append(",");
						createTable.append(kvp.getKey()).append(" VARCHAR(").append(colSize).append("),");
					}
					
					createTable.append("present BOOLEAN NOT NULL DEFAULT TRUE,");
					createTable.append("firstDate TIMESTAMP DEFAULT 0,");
					createTable.append("lastDate TIMESTAMP DEFAULT 0,");
					String fullTableName = CHECK_DB_KEY + "." + tableName;
					primaryKey.setLength(primaryKey.length()-1);
					// Marks where the primary key begins; cutting to keyPos-1 also removes the
					// comma before it.
					int keyPos = createTable.length();
					createTable.append(primaryKey).append("))ENGINE=MyISAM DEFAULT CHARSET=latin1");
					stmt2.addBatch(createTable.toString());
					stmt2.executeBatch();
					stmt2.clearBatch();
					// Reuses the same column list for "<tableName>_HIS" with no primary key, so
					// history rows may repeat.
					createTable.setLength(keyPos-1);
					createTable.insert(hisSufPos,"_HIS");
					createTable.append(")ENGINE=MyISAM");
					stmt2.addBatch(createTable.toString());
					stmt2.executeBatch();
					stmt2.clearBatch();
					// Every existing row is first marked absent; rows seen again in this load are
					// flipped back by the insert's duplicate-key clause.
					stmt2.addBatch("UPDATE " + fullTableName + " SET present = FALSE");
					stmt2.executeBatch();
					stmt2.clearBatch();
					// A session variable, so the later inserts and updates must use this same
					// connection to see the load timestamp.
					stmt2.addBatch("SET @DataLoadTstamp = now()");
					stmt2.executeBatch();
					stmt2.clearBatch();
				}
				
				StringBuilder insertColumns = new StringBuilder();
				insertColumns.append("(");
				for (KeyValuePair<String,String> kvp : columns) {
					insertColumns.append(kvp.getKey()).append(",");
				}
				insertColumns.replace(insertColumns.length()-1, insertColumns.length(), ")");				
				
				PreparedStatement insertRow = null;
				if(writeToTable) {
					// The column list "(a,b)" becomes "(a,b,firstDate)"; new rows get the load
					// time, while duplicates keep their firstDate and are only marked present
					// again.
					StringBuilder insert = new StringBuilder("INSERT INTO " + CHECK_DB_KEY + "." + tableName);
					insert.append(insertColumns.toString());
					insert.replace(insert.length()-1, insert.length(), ",firstDate)");
					insert.append(" VALUES (");
					for (int j = 0; j < columns.size(); j++) {
						insert.append('?').append(',');
					}
					insert.append("@DataLoadTstamp)");
					insert.append(" ON DUPLICATE KEY UPDATE present = TRUE");
					insertRow = conn.prepareStatement(insert.toString());
				}
				
				ArrayList<String[]> rows = new ArrayList<String[]>();
				
				while (rs.next()) {
				
					String[] row = new String[numColumns];
					
					for (int j = 1; j <= numColumns; j++) {
					
						// get the value of the column as a string
						row[j - 1] = rs.getString(j);
						
						// SQL NULL values are stored as the string "NULL"
						if (row[j - 1] == null) {								
							// Because the same array feeds the insert, SQL NULLs are stored as the
							// text "NULL", so the key columns always receive a value.
							row[j - 1] = "NULL";
						}						
					}
					
					// Rows are written one at a time with executeUpdate, not batched.
					if(writeToTable) {
						for (int j = 0; j < columns.size(); j++) {
							insertRow.setString(j + 1, row[j]);
						}
						stmt2.clearBatch();
						insertRow.executeUpdate();
					}
					
					if(hasOutputTable) {
						rows.add(row);
					}
					
				}
				// Rows still absent after the load get lastDate stamped, are copied to the history
				// table (same column order), counted into @Corrections and then deleted.
				if(writeToTable) {
					String fullTableName = CHECK_DB_KEY + "." + tableName;
					// once this is done, we have to move all records no longer present onto the history table
					String corrCommand = "UPDATE " + fullTableName + " SET lastDate = @DataLoadTstamp WHERE present = FALSE";
					stmt2.addBatch(corrCommand);
					corrCommand = "INSERT INTO " + fullTableName + "_HIS SELECT * FROM " + fullTableName + " WHERE present = FALSE";
					stmt2.addBatch(corrCommand);
					corrCommand = "SET @Corrections = (SELECT COUNT(*) FROM " + fullTableName + " WHERE present = FALSE)";
					stmt2.addBatch(corrCommand);
					corrCommand = "DELETE FROM " + fullTableName + " WHERE present = FALSE";
					stmt2.addBatch(corrCommand);				
					stmt2.executeBatch();
					stmt2.clearBatch();
					// Upserts one summary row per table name; errors holds the total row count of
					// this query, e.g. 12 rows gives errors = 12 even if none are new.
					corrCommand = "INSERT INTO " + CHECK_DB_KEY + ".CheckSummary(name, groupId, tstamp, errors) " +
						"VALUES(?, ?, @DataLoadTstamp, " + rowCount + ") " +
						" ON DUPLICATE KEY UPDATE tstamp = VALUES(tstamp), errors = VALUES(errors)";
					PreparedStatement summary = conn.prepareStatement(corrCommand);
					summary.setString(1, tableName);
					summary.setString(2, reportGroupId);
					summary.executeUpdate();
					summary.close();
				}
				if (insertRow != null) {
					insertRow.close();
				}
				rs.close();
				stmt.close();
				stmt2.close();
				// Without an output table the caller gets (null, null), even when rows were
				// mirrored.
				if (hasOutputTable) {
					return new KeyValuePair<String[], String[][]>(columnNames, rows.toArray(new String[0][]));
				}
				return new KeyValuePair<String[], String[][]>(null, null);
	}	
    /**
     * Finds the row count by moving to the last row and then puts the cursor back, before the
     * first row if none was current, so a later next() starts at row one.
     */
    public static int getRowCount(ResultSet set) throws SQLException  {
		int currentRow = set.getRow();            // Get current row
		int rowCount = set.last() ? set.getRow() : 0; // Determine number of rows
		if (currentRow == 0) {			// If there was no current row
		  set.beforeFirst();            // We want next() to go to first row
		} else {                          // If there WAS a current row
		  set.absolute(currentRow);     // Restore it
		}
	return rowCount;
  }

}
