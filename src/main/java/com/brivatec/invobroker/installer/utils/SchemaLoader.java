package com.brivatec.invobroker.installer.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * This class is responsible for creating a list of Classes 
 * in the Directory Schema that can later on be referenced in order to 
 * create the Containers and the Mediation Service Elements.
 */
public class SchemaLoader {

    /** The delimiter the determines the next Line in the definition is a New Class Definition Entry */
    public static String CLASS_DELIMITER = "##### Class Definition #####";
    /** The delimiter the determines the next Line in the definition is a New Attribute Definition Entry */
    public static String ATTRIBUTE_DELIMITER = "##### Attribute Definition #####";
    /**
     * Put in front of the NAME value to form the schema lookup path, e.g. "ClassDefinition/" +
     * "myClass".
     */
    private static String CLASS_PREFIX = "ClassDefinition/";
    private static String ATTRIBUTE_PREFIX = "AttributeDefinition/";
    /** The delimiter for comments inside class and Attribute definitions */
    private static String COMMENT = "#";
    /** The application context to the LDAP Server */
    private InitialDirContext ldap = null;
    /** The context to the Directory Server's Current Schema Definition. */
    private DirContext schema = null;
    private StringBuffer classInfo = new StringBuffer(1000);
    /** The attributes of the class that will be created */
    Attributes currAttrs = null;
    /** The name of the class/attribute definition that is being added to the directory schema */
    String currName = null;
    /**
     * Null until the first delimiter line. currAttrs is also null until then, so the file must
     * start with a delimiter; only comments and blank lines may come before it.
     */
    String currPrefix = null;
    private static String inputFile = null;
    private static final String OVERWRITE = "overwrite";
    /**
     * Set only by the optional third argument "overwrite".
     */
    private static boolean overwriteFlag = false;
    

    /**
     * Does the whole load and exits with status 0 on success. On failure it prints the error and
     * exits with status 1.
     */
    public SchemaLoader() throws Exception
    {
        // Defaults apply unless SERVERPORT or SERVERNAME is set, usually by loadProperties. A
        // non-numeric port falls back to 389.
        int port = 389;
        String host = "localhost";
        try
        {
            try{
                String portAsString = System.getProperty("SERVERPORT");
                
                if (portAsString != null && !(portAsString.equals(""))){
                    port = Integer.parseInt(portAsString);
                }
            } catch (NumberFormatException nfe){
                System.out.println("Invalid LDAP Port value, "+System.getProperty("SERVERPORT")+", using default, "+port);
            }   
            
            String newHost = System.getProperty("SERVERNAME");
            
            if (newHost != null && !(newHost.equals(""))){
                host = newHost;
            }
            
            String user = System.getProperty("LOGINID");
            String pwd = System.getProperty("PASSWORD");
            // connect returns null when the connection fails, so the next line then throws and the
            // catch below reports it.
            ldap = connect(host, port, user, pwd);
            schema = ldap.getSchema("");
            getSchemaDefinition();
            System.out.println("All Classes Loaded");
            System.exit(0);
        } catch (Throwable e) {
            System.err.println("Error loading schema into DS, "+ e.toString());
            e.printStackTrace();
            System.exit(1);
        } // end try-catch
    }


    /**
     * Expects the config file, the schema file, and optionally "overwrite". With only one
     * argument, args[1] throws and the catch exits with status 1.
     */
    public static void main(String[] args) {
        try
        {
            // Check the parameters
            if ( (args.length == 0) || (args.length > 3) ) {
                System.out.println ("Usage: \"SchemaLoader config_filename schema_filename [overwrite]\"");
                System.exit(0);
            } // end-if not enough or too many parameters.
            
            loadProperties(args[0]);
            inputFile = args[1];
            
            // The third argument is trimmed and compared ignoring case. Any other value prints the
            // usage and exits with status 0.
            if(args.length > 2 && null != args[2])
            {
                args[2] = args[2].trim();
                //check if the 3rd parameter is "overwrite"
                if(!(args[2].equalsIgnoreCase(OVERWRITE)))
                {
                    System.out.println ("Usage: \"SchemaLoader config_filename schema_filename [overwrite]");
                    System.exit(0);
                } //if args[2] is not "overwrite"
                //set the overwrite flag
                overwriteFlag = true;
            }//end if the 3rd parameter is overwrite
            
            System.out.println ("SchemaLoader launched with Schema Definitions contained in " +args[1]+" and overriteFlag:" + overwriteFlag);
            SchemaLoader sl = new SchemaLoader();
            System.exit(0);
        } catch (Exception e) {
            System.out.println("Exception: " + e.toString());
            e.printStackTrace();
            System.exit(1);
        } catch(Error er) {
            System.out.println("Error: " + er.toString());
            er.printStackTrace();
            System.exit(1);
        } // end try-catch block
    } // end main(String[] args)


    /**
     * Copies every key of the config file into the system properties, where the constructor and
     * getSchemaDefinition read SERVERPORT, SERVERNAME, LOGINID, PASSWORD and
     * SchemaClassDefinitionsFile. Any failure exits with status 1.
     */
    public static void loadProperties(String aFile){
        try
        {
            String propertiesFile = aFile;
            // link to the IMS.config file from its relative location
            if (propertiesFile == null || propertiesFile.equals(""))
            {
                propertiesFile = "../etc/IMS.config";
            }
            File propsFile = new File(propertiesFile);

            // fall back to the alternate relative location if the file
            // does not exist
            if(!propsFile.exists()){
                // Reached whenever the first candidate is missing, including a named file that
                // does not exist. The named path is then replaced by this fixed one.
                propertiesFile = "../../../etc/IMS.config";
                propsFile = new File(propertiesFile);
            }

            // throw exception if the file supposed to hold the configuration info
            // does not exist
            if(!propsFile.exists()){
                System.out.println("Can't find IMS.config file, "+propsFile.getAbsolutePath());
                throw new FileNotFoundException("Can't find IMS.config file, "+propsFile.getAbsolutePath());
            }

            Properties props = new Properties();
            FileInputStream in = new FileInputStream(propsFile);
            try {
                props.load(in);
            } finally {
                in.close();
            }

            Enumeration e = props.keys();
            while(e.hasMoreElements()) {
                Object name = e.nextElement();
                Object value = props.get(name);
                // Properties.load yields only String keys and values, so these casts hold.
                System.setProperty(( String ) name, ( String ) value);
            } // end-while for each available property

          } catch (Exception e) {
              System.out.println("LDAPTools Startup failed." + e.getMessage());
              e.printStackTrace();
              System.exit(1);
          }

    } // end loadProperties(String aFile)

    private void getSchemaDefinition() throws Exception {
        System.out.println("Loading Schema Definitions file");
        try {
            String classDefsFile = null;
            // Null only when the constructor runs without main, because main always sets
            // inputFile.
            if (inputFile==null) {
                System.out.println("SchemaLoader not launched with any Schema Definitions, will use the \"SchemaClassDefinitionsFile\" property set in etc/CDS.properties as input");
                classDefsFile = System.getProperty("SchemaClassDefinitionsFile");
            } else {
                classDefsFile = inputFile;
            }

            File cnFile = new File(classDefsFile);
            if(!cnFile.exists()){
                System.out.println(classDefsFile+" configuration file does not contain any definitions, or does not exist");
                return;
            } // end-if config file does not exist

            FileReader fr = new FileReader(cnFile);
            BufferedReader br = new BufferedReader(fr);
            try {

            String schemaLine = br.readLine();
            System.out.println("Adding the following (new) Class/Attribute Entries to the DS that are missing from the current DS schema:" + schemaLine);
            // Each delimiter flushes the definition gathered before it, so the last definition in
            // the file is flushed explicitly after this loop.
            while (schemaLine != null) {
                buildSchemaDef(schemaLine);
                schemaLine = br.readLine();
            } // end-while

            //create the last definition in the config file
            createCurrentDefintion();
            
            } finally {
            //close the file
            br.close();
            fr.close();
            }
        } catch (Exception e) {
            System.out.println("Error loading the schema class definitions for import, "+e.toString());
            e.printStackTrace();
            throw e; // the constructor reports it and exits with status 1
        } // end try-catch
    } // end getSchemaDefinition()

    private void buildSchemaDef(String linefromFile) {
        
        // Blank lines are ignored and do not end a definition.
        if(linefromFile == null || linefromFile.equals(""))
            return;
        
        // Delimiters must match the whole line exactly; leading or trailing spaces make it an
        // ordinary line.
        if(linefromFile.equals(CLASS_DELIMITER)){
            //This could be just setting the currPrefix to CLASS
            //but assume that there was a Problem reading the previous
            //Definition and create it now
            createCurrentDefintion();
            currPrefix = CLASS_PREFIX;
        }
        else if(linefromFile.equals(ATTRIBUTE_DELIMITER)){
            //This could be just setting the currPrefix to ATTR
            //but assume that there was a Problem reading the previous
            //Definition and create it now
            createCurrentDefintion();
            currPrefix = ATTRIBUTE_PREFIX;
        }
        else {
            //This is a line that needs to be processed
            processAttrDef(linefromFile);
        }
    }
    private void processAttrDef(String line){
        String attrName = null;
        String attrValue = null;
        
        // A line counts as a comment only when "#" is its first character.
        if (line.startsWith(COMMENT))
            return;
        
        // Every other line needs a ':'; without one, substring throws and the load fails. MUST
        // and MAY need at least one value after the colon, e.g. "MUST: cn, sn" gives MUST with the
        // values cn and sn.
        if(line.startsWith("MUST") || line.startsWith("MAY")){
            //MAY/MUST attributes may have nore than one value
            //construct a multi-valued attribute using 
            //StringTokenizer
            attrName = line.substring(0, line.indexOf(':'));
            String attrList = line.substring(line.indexOf(':')+1).trim();
            StringTokenizer tok = new StringTokenizer(attrList, ",");
            attrValue = ((String)tok.nextElement()).trim();
            Attribute mustOrmay = new BasicAttribute(attrName, attrValue);
            while(tok.hasMoreElements()){
                attrValue = ((String)tok.nextElement()).trim();
                mustOrmay.add(attrValue);
            }
            //after processing the above line 
            //mustOrmay has the complete attr
            currAttrs.put(mustOrmay);
        }
        else{
            //process simply
            attrName = line.substring(0, line.indexOf(':'));
            // The value is trimmed but the name is not. A repeated name replaces the earlier value
            // in currAttrs.
            attrValue = line.substring(line.indexOf(':')+1).trim();
            
            //grab the name of the entry that is to be added
            if(attrName.equals("NAME"))
                currName = attrValue;
            
            //put the attr in the attr list
            currAttrs.put(attrName, attrValue);
        }
    }
    /**
     * Creates the gathered entry only when the kind, NAME and attributes are all known. It always
     * resets the name and attributes, even on error, while currPrefix carries over until the
     * next delimiter.
     */
    private void createCurrentDefintion(){
        
        try{
            //make sure the object exists
            if(currPrefix != null && 
               currName != null && currAttrs != null){
                try{
                    //if this line does not throw NameNotFoundException
                    //it means the class/attr exists, skip it
                    DirContext tmpCtx = (DirContext)schema.lookup(currPrefix+currName);
                    try{
                        if(overwriteFlag)
                        {
                            System.out.println("Overwriting DS Schema entry, "+currPrefix+currName);
                            // The existing entry's attributes are replaced with the gathered ones.
                            schema.modifyAttributes(currPrefix+currName, DirContext.REPLACE_ATTRIBUTE, currAttrs);
                        }
                    }catch(NameAlreadyBoundException e)
                    {
                    } //if we do not have to overwrite the objectClass entry, skip it.
                } //attr/class already found skip
                catch(NameNotFoundException e){
                    System.out.println("Creating DS Schema entry, "+currPrefix+currName);
                    //if the object didn't exist, add it
                    schema.createSubcontext(currPrefix+currName, currAttrs);
                }
            }
        }
        catch(Exception e){
            // Any other error is only logged, and loading continues with the next definition.
            System.out.println("Error while trying to create a DS Schema entry, "+e);
        }
        
        //reset the vars
        currAttrs = new BasicAttributes();
        currName = null;
    }
    private InitialDirContext connect(String hostname, int portNumber, String username, String password) {

        InitialDirContext ctx = null;
        Hashtable env = new Hashtable(5,0.75f);

        // Hashtable rejects null values, so LOGINID and PASSWORD must be set; otherwise this
        // throws before any connection attempt.
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, username);
        env.put(Context.SECURITY_CREDENTIALS, password);
        env.put(Context.PROVIDER_URL, "ldap://"+hostname+":"+portNumber+"/");
        
        try {
            ctx = new InitialDirContext(env);
        } catch (Exception e) {
            System.out.println("Error connecting to server using : "+e);
            e.printStackTrace();
        }

        return ctx;
    }
    
} // end class SchemaLoader
