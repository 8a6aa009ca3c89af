package com.brivatec.invobroker.networkConfiguration.ericsson2G;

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
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Database interface for Ericsson 2G configuration data loading and retrieval
 */
public class Ericsson2GDB
{
    //private member variables
    private Logger log;
    /**
     * One connection is reused across calls. openConnection() creates it on demand, and it is set
     * to null after a close or a failed open.
     */
    private Connection conn;
    
    //Table names for Attributes and Objects
    public static final String ATTR_TABLE_KEY = "Attribute";
    public static final String OBJECT_TABLE_KEY = "Object";
    
    //Table names for Attribute and Object types
    private static final String ATTR_TYPE_TABLE_KEY = "AttributeType";
    private static final String OBJECT_TYPE_TABLE_KEY = "ObjectType";
    
    //Statements which Insert Objects and their Attributes
    private static final String INSERT_OBJECT = "INSERT INTO Object(dn, typeId) VALUES(?, ?) ON DUPLICATE KEY UPDATE id = LAST_INSERT_ID(id), present = TRUE";
    /**
     * When a unique key clashes, an existing Object is only marked present, and an existing
     * Attribute gets the new value.
     */
    private static final String INSERT_ATTRIBUTE = "INSERT INTO Attribute(objectId, name, value) VALUES(?, ?, ?) ON DUPLICATE KEY UPDATE value = VALUES(value)";
    
    //private member variables
    private int attemptCount = 3;
    private URI uri;
    private String datasetId;
    
    /**
     * Constructor
     * @param datasetId id of URI connection for this database
     */
    public Ericsson2GDB(String datasetId)
    {
        this.datasetId = datasetId;
        log = InvobrokerLogger.getCntxtLogger();
        // If the lookup fails, uri stays null and attemptCount keeps its default of 3.
        setConfigParams();
    }

    /**
     * Constructor for a database given by its URI, jdbc://user:password@host:port/<db>/
     */
    public Ericsson2GDB(URI uri)
    {
        this.uri = uri;
        log = InvobrokerLogger.getCntxtLogger();
    }
    
    /**
     * Load progress counters: rowCount holds rows passed in, objectCount holds objects. Both are reset in
     * finaliseDataLoad().
     */
    int rowCount = 0;
    int objectCount = 0;
    
    /**
     * Inserts an Object and its Attributes into the database for each managed object in the Ericsson2G file
     * @param inserts contains the Object details followed by its Attribute details for each instance of an object and its attributes to be inserted
     */
    public void executeBatch(List<String[]> inserts)
    {
        // The first element is {dn, typeId} and each later one is {name, value}. For example,
        // three elements give one Object row and two Attribute rows.
        String current = null;
        
        //Open Connection for actions
        openConnection();
        
        int objectId = -1;
        
        try
        {            
            //Can't deal with an empty batch
            if(inserts.size() <= 0)
                throw new Exception("Ericsson2GDB.executeBatch(String[]): No Elements in Batch");
            
            //Get Object Id of the Object to be Inserted
            String[] objInfo = inserts.get(0);
            
            //Now to make a statement with the dn and type bound, insert and get the Object Id
            current = INSERT_OBJECT + " [" + objInfo[0] + ", " + objInfo[1] + "]";
            // typeId is bound as a String.
            PreparedStatement stmt = conn.prepareStatement(INSERT_OBJECT, Statement.RETURN_GENERATED_KEYS);
            stmt.setString(1, objInfo[0]);
            stmt.setString(2, objInfo[1]);
            stmt.executeUpdate();
            
            ResultSet keys = stmt.getGeneratedKeys();
            // Without a generated id the attributes cannot be linked, so the whole element is
            // abandoned.
            if(keys.next())
            {
                //Retrieve the Object Id for this object
                objectId = keys.getInt(1);
            }
            else
            {
                //Execute Fail
                throw new Exception("Ericsson2GDB.executeBatch(String[]): Failed to Create Object in Table: STMT = " + current);
            }
            // Closing it closes its generated keys too. On an error the catch closes the connection,
            // and with it the statements still open.
            stmt.close();
            
            //Now fill in all the Attribute information
            PreparedStatement batchStatement = conn.prepareStatement(INSERT_ATTRIBUTE);
            
            //Create the Batch Execution for a single Object's Attributes
            int batchCount = 0;
            // Index 0 is the object itself, so attributes start at 1.
            for(int j = 1; j < inserts.size(); j++)
            {
                String[] attrInfo = inserts.get(j);
                
                //bind Object Id, Attribute Name and Attribute Value, then add to batch
                current = INSERT_ATTRIBUTE + " [" + objectId + ", " + attrInfo[0] + ", " + attrInfo[1] + "]";
                batchStatement.setInt(1, objectId);
                batchStatement.setString(2, attrInfo[0]);
                batchStatement.setString(3, attrInfo[1]);
                batchStatement.addBatch();

                //Count keeps track of the number of batches included so far, reset it after it is executed
                if(++batchCount == 90)
                {                    
                    // Flushes every 90 rows. For example, 200 attributes execute as 90, 90, then
                    // 20 after the loop.
                    batchStatement.executeBatch();
                    batchStatement.close();
                    batchStatement = conn.prepareStatement(INSERT_ATTRIBUTE);
                    batchCount = 0;
                }
            }
            
            //only run this if statements where added to the Batch
            if(batchCount > 0)
                batchStatement.executeBatch();
            batchStatement.close();
            
            objectCount++;
            // rowCount includes the object row.
            rowCount += inserts.size();
            
            // Progress is printed every 100 objects.
            if(objectCount % 100 == 0)
            {
                System.out.println("Current count = " + rowCount);
            }
        }
        catch (Exception e)
        {
            System.out.println("ERROR: Ericsson2GDB.executeBatch(String[]): " + e + "\nCURRENT = " + current);
            log.error("Error in Ericsson2GDB.executeBatch(String[]): " + e.getMessage(), e);
            // On error the connection is closed, and the next call reopens it. Rows already
            // executed are not undone here.
            closeConnection();
        }        
    }
    
    /**
     * This method will make the relevant clearing to signify the Start of a DataLoad
     */
    public void initialiseDataLoad(long timestamp)
    {
        //Clean Up Connections
        closeConnection();
        //Reset conn for use again
        openConnection();
        
        //Prepare Call
        try
        {
            //Get the procedure
            CallableStatement cs = conn.prepareCall("{call initializeDataLoad(?)}");
            // The millisecond timestamp is passed to the procedure as a SQL TIMESTAMP.
            cs.setTimestamp(1, new Timestamp(timestamp));
            
            //Execute the Prepare Statement
            cs.execute();
            cs.close();
        }
        catch(SQLException e)
        {
            System.err.println("Ericsson2GDB.initialiseDataLoad: Failed to initialise data load: " + e);
        }
    }
    
    /**
     * This Method marks the end of a data Load and performs all the necessary actions
     */
    public void finaliseDataLoad()
    {
        // Forces a fresh connection, as at the start of a load.
        closeConnection();
        openConnection();
        
        /*
         * Create AttributeType Table
         */
        try
        {
            System.out.println("Creating AttributeType Table...");
            //Creat the statement and delete from the AttributeType Table
            Statement stmt = conn.createStatement();
            // Rebuilt from scratch: emptied, then refilled with every distinct (typeId, name) pair
            // in the loaded data. This happens before finalizeDataLoad is called.
            stmt.executeUpdate("DELETE FROM AttributeType");
            stmt.clearBatch();
            //Insert the Values
            stmt.executeUpdate("INSERT INTO AttributeType(objectTypeId, name) SELECT DISTINCT Object.typeId, Attribute.name from Object, Attribute where Object.id = Attribute.objectId order by Object.typeId, Attribute.name");
            
            System.out.println("AttributeType Table Created!");
        }
        catch(SQLException e)
        {
            System.err.println("Ericsson2GDB.finaliseDataLoad: Failed to create AttributeType table: " + e);
        }
        
        try
        {
            //Prepare Call
            CallableStatement cs = conn.prepareCall("{call finalizeDataLoad}");
            
            //Execute
            cs.execute();
            cs.close();
        }
        catch(SQLException e)
        {
            System.err.println("Ericsson2GDB.finaliseDataLoad: Failed to finalize data load: " + e);
        }
        
        // Counters are reset so the next load starts at zero.
        rowCount = 0;
        objectCount = 0;
    }
    
    /**
     * Fetches all the Object Types in the database along with their Ids
     */
    public HashMap<String, Integer> fetchObjectTypes()
    {
        // Tries up to attemptCount times, closing the connection after each failure. Returns null
        // if every attempt fails.
        HashMap<String, Integer> objectTypeMap = null;
        int i = 0;
        
        while (i < attemptCount)
        {
            //Open connection to DB
            openConnection();

            try
            {                   
                objectTypeMap = new HashMap<String, Integer>();

                //Create the statement and query
                Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery("SELECT * FROM ObjectType");

                //Fill it with retrieved information
                while (rs.next())
                {
                    // Column 2 (the name) maps to column 1 (the id). For a repeated name, the last
                    // row wins.
                    objectTypeMap.put(rs.getString(2), rs.getInt(1));
                }                
                return objectTypeMap;
            }
            catch (Exception e)
            {
                System.out.println("ERROR: Ericsson2GDB.createHorizontalTables: " + e);
                log.error("Error in Ericsson2GDB.createHorizontalTables: " + e.getMessage(), e);
                closeConnection();
                ++i;
            }
        }
        return null;
    }
    
    /**
     * Deletes all data from all typed Ericsson2G DB tables - using stored procedure
     */
    public void deleteAll()
    {
        //Open connection to DB
        openConnection();
        
        try
        {
            //Prepare Call
            CallableStatement cs = conn.prepareCall("{call clearAll}");
            
            //Execute
            cs.execute();
            cs.close();
        }
        catch(Exception e)
        {
            System.out.println("ERROR Ericsson2GDB.deleteAll: " + e);
            log.error("Error in Ericsson2GDB.deleteAll: " + e.getMessage(), e);
            closeConnection();
        }
    }
    
    /**
     * Create a MySQL connection
     */
    private void openConnection()
    {
        //keep the connection if open, reset it to null if closed 
        try
        {
            // An open connection is kept. A closed one, or one whose state check fails, is
            // replaced.
            if(conn != null && !conn.isClosed())
                return;
            conn = null;
        }
        catch (SQLException sqle)
        {
            conn = null;
        }
        
        // Decompose URI
        String host = uri.getHost();
        int port = uri.getPort();
        String userInf = uri.getUserInfo();
        // User info must be present and contain ':'. Otherwise this throws outside the try and the
        // exception reaches the caller.
        String user = userInf.substring(0, userInf.indexOf(":"));
        String passwd = userInf.substring(userInf.indexOf(":") + 1);
        String path = uri.getPath();
        // The database name is the path up to its last '/', e.g. "/ericsson2g/" gives
        // "/ericsson2g".
        String db = path.substring(0, path.lastIndexOf('/'));
        log.debug("uri decomposed: " + user + " " + host + " " + port + " " + path);
        log.debug("JdbcConnector Attmept to open resource connection to uri:" + host + ":" + port + path);

        //Initialise the connection
        try
        {
            // Connect to database
            Class.forName("com.mysql.jdbc.Driver").newInstance();

            conn = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + db, user, passwd);

            if (!conn.isClosed())
            {
                log.info("Successfully connected to MySQL server using TCP/IP");
                // On every new connection the database is created if missing and then selected,
                // with the leading '/' stripped.
                checkDB(db.substring(1));
            }
            else
            {
                log.error("The connection to MySQL server using TCP/IP is closed");
            }
        }
        catch (Exception e)
        {
            conn = null;
            log.error("Ericsson2GDB.openConnectionError in JdbcConnector openResourceConnection: " + e.getMessage(), e);
        }
    }
    
    /**
     * Create and select the Ericsson2G database
     */
    private void checkDB(String db)
    {
        createDB(db);
        selectDB(db);
    }
    /**
     * Close the MySQL connection
     */
    public void closeConnection()
    {
        try
        {
            if (conn != null && !conn.isClosed())
            {
                conn.close();
            }
            else
            {
                log.warn("Ericsson2GDB.closeConnection: SQL database connection is already closed.");
            }
        }
        catch (Exception e)
        {
            log.error("Ericsson2GDB.closeConnection: Error closing SQL database connection  " + e.getMessage(), e);
        }
        finally
        {
            // conn is nulled even if close() fails, so openConnection() always builds a new one.
            conn = null;
        }
    }
    
    private void setConfigParams()
    {
        try
        {
            DataSetParams dp = ConfigurationManager.getDataSetConfigData(datasetId,InvobrokerLogger.getCntxtLogName());
            uri = dp.getDataSetUri();
            // One first try plus the configured retries, e.g. 2 retries gives 3 attempts.
            attemptCount = 1 + dp.getNumRetryAttemptsInt();         
        }
        catch(Exception e)
        {
            log.error("Ericsson2GDB.getConfigParams ",e);
        }
    }
    
    /**
     * Selects the Ericsson2G database
     */
    private void selectDB(String db)
    {
        try
        {
            // Select the database
            Statement stmt = conn.createStatement();
            stmt.executeUpdate("USE " + db);
        }
        catch (Exception e)
        {
            log.error("Ericsson2GDB.selectDB: Failed to select databse. " + e.getMessage(), e);
        }
    }
    /**
     * Creates the Ericsson2G database
     */
    private void createDB(String db)
    {
        try
        {
            // Create the database if it doesn't already exist
            Statement stmt = conn.createStatement();
            stmt.executeUpdate("CREATE DATABASE IF NOT EXISTS " + db);
        }
        catch (Exception e)
        {
            log.error("Ericsson2GDB.createDB: Failed to create database. " + e.getMessage(), e);
        }
    }
    
    /**
     * Get the database connection string
     * @return the database connection string
     */
    public String getURIString()
    {
        return uri.toString();
    }
}
