/*
 * Installs an agent and its related directory entries from an agent.properties file in a given
 * install directory, either from the command line through main or from other code through
 * installAgent. installAgent resets the static parse state, reads the file one line at a time
 * through parseAgentPropsEntry and then runs checkMandatoryData, which rejects the file before
 * anything is created. parseAgentPropsEntry fills static collections with agent attributes, named
 * controller and data set blocks, solution ids, users and LDAP paths. Creation follows a fixed
 * order: the agent, its controllers, its data sets, topology locations for the LDAP paths, and
 * finally one solution entry per solution id. All state is static, so concurrent runs would share
 * and overwrite it.
 */
package com.brivatec.invobroker.installer;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.utils.NameValuePair;
import com.brivatec.log.InvobrokerLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.net.URI;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * All parse state is held in static fields; installAgent resets it before each run, so a second
 * install in the same JVM (installag in the system manager) starts from the initial values.
 */
public class AgentEntryInstallerFromPropsFile extends AgentEntryInstallerUtils 
{
	private static String currentLine ="";
	private static BufferedReader propsReader = null;
	private static StringTokenizer tokenizer = null;
	private static Vector<String> tokens = null;
	/**
	 * StringTokenizer treats each character of this string as a delimiter, so a single ";" also
	 * splits, and runs of separators give no empty tokens: "ip;;;a" yields ["ip", "a"].
	 */
	private static String tokenSeparator = ";;";
	/**
	 * Only lines whose very first character is this are skipped; a line with spaces before "#" is
	 * parsed as data.
	 */
	private static String comment= "#";
	
	// values in the agent properties file
	private static String rootNeLocation = "";
	/**
	 * NameValuePair attributes collected between the Agent and endAgent lines, handed to
	 * createAgent as one vector.
	 */
	private static Vector agentInstAttrs = new Vector();
	/**
	 * Keyed by controller name, each holding that block's NameValuePair attributes; a later block
	 * with the same name replaces the earlier one, as the put in parseAgentPropsEntry shows.
	 */
	private static HashMap<String, Vector> controllerParams = new HashMap<String, Vector>();
	private static HashMap<String, Vector> dataSetParams = new HashMap<String, Vector>();
	/**
	 * Created on the first Solution or users line and null until then; checkMandatoryData rejects
	 * a file where they stay null, so installAgent can read them without a null check.
	 */
	protected static Vector solutionIds = null;
	protected static Vector users = null;
	
	protected static String configFile = null;
	
	protected static String PRINT="PRINT";
	
	// tags which indicate start/end elements for parameters
	private static String SOLUTION_TAG = "Solution";
	private static String USERS_TAG = "users";
	private static String AGENTS_TAG = "agents";
	private static String AGENT_TAG = "Agent";
	private static String END_AGENT_TAG = "endAgent";
    private static String CONTROLLER_TAG = "Controller";
    private static String END_CONTROLLER_TAG = "endController";
    private static String DATA_SET_TAG = "DataSet";
    private static String END_DATA_SET_TAG = "endDataSet";
	private static String INTEGRATION_CONTROLLER_TAG = "integrationcontroller";
	private static String DATA_SET_URI_TAG = "dataseturi";
	private static String LDAP_TAG = "ldap";
	private static String INPUT_CONTROLLERS_TAG = "inputcontrollers";
	private static String OUTPUT_CONTROLLERS_TAG = "outputcontrollers";
	
	// flags to indicate what has been found and what we are reading
	private static boolean foundAgent = false;
	private static boolean foundSolution = false;
	private static boolean foundUsers = false;
	private static boolean foundDataSets = false;
	
	private static boolean readingAgentVals = false;
	private static boolean readingControllerVals = false;
	private static String currentController = null;
	private static boolean readingDataSetVals = false;
	private static String currentDataSetName = null;
	private static String currentControllerName = null;
	private static String integrationControllerName = null;
	
	/**
	 * URI paths of LDAP data set locations, each later created as a topology location; stays null
	 * when no data set has an LDAP URI.
	 */
	private static Vector<String> ldapDns = null; 
	
	public static void main(String[] args)
	{
		commandLineInvocation = true;
		try
		{
			checkCommandLineArgs(args);
			
	        // load and cache the configuration
			ConfigurationManager.retrieveAllConfigData(configFile,"DEFAULT_IGM");
	    	// installDirectory and overwrite were set by checkCommandLineArgs; installAgent checks
	    	// and reassigns them through checkArgs.
	    	String agentId = installAgent(installDirectory, overwrite);
		    if(null != agentId)
		    {
		    	logInfoMessage("Agent Installed is: "+ agentId);
		    }
			
		}
		catch (Exception e)
		{
			// The exception is logged but not rethrown, so main returns normally after a failed
			// install.
			logErrorMessage("agent installation failed due to error:"+ e.getMessage());
		}
	}
	
	public static String installAgent(String anInstallDir, boolean isOverwrite) throws Exception
	{
		try
		{
			// enable logging using the existing logger. 
            log = InvobrokerLogger.getExistingLogger("ConcertSystemManager");

    		checkArgs(anInstallDir, isOverwrite);
    		// Must run before the file is read; without it, attributes, maps and flags from an
    		// earlier install in the same JVM would be mixed into this one. It also clears
    		// agentId, which the Agent line sets again.
    		resetParseState();
    		
    		checkImsInstallation();
    		
    		// read the install data from the configuration file
    		File agentFile = new File(installDirectory + "/agent.properties"); 
    		if (!agentFile.exists()){
    		    throw new FileNotFoundException ("Can't find agent properties file, "+ agentFile.getAbsolutePath());}
    		propsReader = new BufferedReader(new FileReader(agentFile));
    		// currentLine is static so the catch block can report the line that was being parsed
    		// when a failure occurred.
    		currentLine = propsReader.readLine();
    		while (currentLine != null)
    		{
    			parseAgentPropsEntry(currentLine);
    			currentLine = propsReader.readLine();
    		} 
    		
    		// ensure that all the mandatory data exists. if there is a problem then
    		// throw an exception.
    		checkMandatoryData();
    		
    		// agent installation
    		createAgent(agentInstAttrs);
    		
    		//if there are any controllers then create these. 
    		if(!controllerParams.isEmpty())
    		{
    		   Set<String> controllerNames = controllerParams.keySet(); 	
    		   Vector<NameValuePair> cParam = null;
    		   // HashMap key order is unspecified, so controllers, and likewise data sets below,
    		   // are created in no fixed order.
    		   for(String cName: controllerNames)
    		   {
    			   cParam = controllerParams.get(cName);
    			   createController(cParam,cName);
    			   cParam = null;
    		   }
    		}
    		
    		//  if there are any data sets then create these
    		if(!dataSetParams.isEmpty())
    		{
    		   Set<String> dataSetNames = dataSetParams.keySet(); 
    		   
    		   Vector dataSetParam = null;
    		   NameValuePair neLoc = null;
    		   for(String dataSetName: dataSetNames)
    		   {
    			   dataSetParam = dataSetParams.get(dataSetName);
    			   createDataSet(dataSetParam, dataSetName);
    			   dataSetParam = null;
    		   }
    		}
    		
    		// If there are any ldap locations then make sure they exist. 
    		if(null != ldapDns && !ldapDns.isEmpty())
    		{
    			for(String ldapDn: ldapDns)
    			{
    				TopologyEntryInstallerUtils.createTopologyLocation(ldapDn);
    			}
    		}
    		
    		//let's add the solution
    		
    		Vector solutionAttrs = new Vector();
    		NameValuePair solNvp = null;
    		// fullAgentName is only printed; the solution records agentId exactly as read from the
    		// Agent line.
    		String fullAgentName = ClientNameGenerator.generateAgentName(agentId);
    		System.out.println("Adding "+agentId + " instead of "+ fullAgentName);
    		solutionAttrs.add(new NameValuePair(AGENTS_TAG, agentId));
    		// The whole users vector becomes a single attribute value, not one pair per user.
    		solutionAttrs.add(new NameValuePair(USERS_TAG,users));
    		String solutionId=null;
    		// Each solution id receives the same attribute vector; a Solution line that appears
    		// twice leads to two createSolution calls with the same id.
    		for(int i=0;i<solutionIds.size();i++){
    			solutionId =(String) solutionIds.get(i);
    			createSolution(solutionAttrs, solutionId);
    		}

        	return agentId;
		}
		catch(Exception e)
		{
			logErrorMessage("Error creating DS entries "+e+" "+e.getMessage());
			logInfoMessage("Current config entry is "+currentLine);
			printTrace(e);
			// Rethrown after logging so callers such as the system manager see the failure.
			throw e;
		}
		finally
		{
			if (null != propsReader)
			{
				try
				{
					propsReader.close();
				}
				catch (Exception closeEx)
				{
					// A close failure is only logged, so it never replaces an exception already
					// leaving the try block.
					logWarnMessage("Unable to close agent properties file: "+ closeEx.getMessage());
				}
				propsReader = null;
			}
		}
	}
	
	private static void resetParseState()
	{
		rootNeLocation = "";
		agentInstAttrs = new Vector();
		controllerParams = new HashMap<String, Vector>();
		dataSetParams = new HashMap<String, Vector>();
		solutionIds = null;
		users = null;
		foundAgent = foundSolution = foundUsers = foundDataSets = false;
		readingAgentVals = readingControllerVals = readingDataSetVals = false;
		currentController = currentDataSetName = currentControllerName = integrationControllerName = null;
		ldapDns = null;
		agentId = null;
	}

	private static void checkCommandLineArgs(String[] args) throws Exception
	{
		// Exactly three arguments: the config file, the directory holding agent.properties, and
		// the overwrite option.
		if (args.length != 3)
		{
			logErrorMessage ("Incorrect number of arguments:"+ args.length +
			   		" Expected - configFile agentPropertiesFile [OVERWRITE | NON-OVERWRITE]");
			printUsage();
    		throw new Exception("Incorrect number of arguments:"+ args.length);
		}
		
		// verify the config file
		configFile = args[0];
		if(null == configFile || "".equals(configFile))
		{
			logErrorMessage("The configFile argument must be a valid filename. Got:"+configFile);
				printUsage();
				throw new Exception("The configFile:"+configFile+" was invalid");
		}
    	installDirectory = args[1];
    	// The option is matched without regard to case, so "OVERWRITE" and "Overwrite" are both
    	// accepted.
    	if(args[2].equalsIgnoreCase("overwrite"))
    	{
    		overwrite = true;
    	}
    	else if (args[2].equalsIgnoreCase("non-overwrite"))
    	{
    		overwrite = false;
    	}
    	else
    	{
			logErrorMessage("Illegal option, "+ args[2] + " Expected [overwrite | non-overwrite]");
    		printUsage();
    		throw new Exception("Illegal option, "+ args[2] + ". Expected [overwrite | non-overwrite]");
    	}
	}
	
    private static void checkArgs(String iDir, boolean isOverwrite) throws Exception
    {
    	installDirectory = iDir;
    	if (installDirectory == null || installDirectory.equals(""))
    	{
    		// An empty or null directory is rejected here, before installAgent tries to build the
    		// path to agent.properties.
    		logWarnMessage ("A NULL was speicified for the install directory" +
    						" i.e. the directory containting the agent.properties" +
    						" and schema files.");
    		printUsage();
    		throw new Exception ();
    	}
    	overwrite = isOverwrite;
    }

    private static void parseAgentPropsEntry(String propsEntry) throws Exception
    {
    	// skip comments and blank lines
		if(propsEntry.startsWith(comment) || ("".equalsIgnoreCase(propsEntry.trim())) )
			return;
			
		tokenizer = new StringTokenizer(propsEntry, tokenSeparator);
		tokens = new Vector<String>();
		while(tokenizer.hasMoreTokens())
		{
			tokens.add(tokenizer.nextToken());
		}
		NameValuePair nameVal = null;
		Vector controllerVals = null;
		Vector dataSetVals = null;
		// Tags are tested with case-sensitive startsWith on the untrimmed line, in this order and
		// before the open-block branches, so a tag line takes effect even inside another open
		// block. Any line whose first token begins with a tag is treated as that tag, so
		// "AgentX;;a" counts as an Agent line.
		if(propsEntry.startsWith(AGENT_TAG))
		{
			foundAgent = true;
			readingAgentVals = true;
			// The value is token 1, so a tag line without a value throws
			// ArrayIndexOutOfBoundsException. installAgent then logs the offending line from
			// currentLine.
			agentId = tokens.elementAt(1);
		}
		else if(propsEntry.startsWith(SOLUTION_TAG))
		{
			foundSolution = true;
            if(null == solutionIds)
            {
            	solutionIds = new Vector();
            }
			// Every Solution line adds one id, duplicates included.
			solutionIds.add(tokens.elementAt(1));
		}
		else if(propsEntry.startsWith(USERS_TAG))
		{
			foundUsers = true;
            if(null == users)
            {
            	users = new Vector();
            }
			users.add(tokens.elementAt(1));
		}
		else if(propsEntry.startsWith(CONTROLLER_TAG))
		{
			readingControllerVals = true;
			// Opening a controller stores a new empty vector under its name straight away, so even
			// a block with no attribute lines produces a controller.
			currentControllerName = tokens.elementAt(1);
			controllerVals = new Vector();
			controllerParams.put(currentControllerName,controllerVals);
		}
		else if(propsEntry.startsWith(DATA_SET_TAG))
		{
			readingDataSetVals = true;
			currentDataSetName = tokens.elementAt(1);
			dataSetVals = new Vector();
			dataSetParams.put(currentDataSetName,dataSetVals);
		}
		else if(readingAgentVals){
			if (propsEntry.startsWith(END_AGENT_TAG))
			{
				readingAgentVals = false;
			}
			else
			{
				if (propsEntry.startsWith(INTEGRATION_CONTROLLER_TAG))
					integrationControllerName = tokens.elementAt(0);
				
				// A body line "name;;v1;;v2" adds one pair per value, (name,v1) and (name,v2); a
				// line holding only a name adds nothing.
				for(int i=1;i<tokens.size();i++)
				{
					nameVal = new NameValuePair(tokens.elementAt(0),tokens.elementAt(i));
		   		    agentInstAttrs.add(nameVal);
				}
			}	
		}
		
		else if(readingControllerVals)
		{
			if(propsEntry.startsWith(END_CONTROLLER_TAG))
			{
				// Clearing the name makes later body lines fall through to no branch until the
				// next Controller tag.
				readingControllerVals = false;
				currentControllerName = null;
			}
			else if (controllerParams.containsKey(currentControllerName))
			{
				controllerVals = controllerParams.get(currentControllerName);
					
					String attrName = null;
					// Controller attribute lines follow the same one-pair-per-value rule as agent
					// lines.
					for(int i=1;i<tokens.size();i++)
					{
						attrName = tokens.elementAt(0);
						nameVal = new NameValuePair(attrName,tokens.elementAt(i));
						controllerVals.add(nameVal);
					}
					controllerParams.put(currentControllerName,controllerVals);
			}
		}
		
		else if(readingDataSetVals)
		{
			if(propsEntry.startsWith(END_DATA_SET_TAG))
			{
				readingDataSetVals = false;
				currentDataSetName = null;
			}
			else if (dataSetParams.containsKey(currentDataSetName))
			{
				dataSetVals = dataSetParams.get(currentDataSetName);
				for(int i=1;i<tokens.size();i++)
				{
					String attrName = tokens.elementAt(0);
					nameVal = new NameValuePair(attrName,tokens.elementAt(i));
   		    	    dataSetVals.add(nameVal);
   		    	    // Is it an LDAP dtaset location. If so then capture the URI path
   		    	    // so the topology can be set up
   		    	    if(DATA_SET_URI_TAG.equalsIgnoreCase(attrName) && (tokens.elementAt(i).startsWith(LDAP_TAG)))
   		    	    {
   		    	    	try {
						URI ldapUri = new URI(tokens.elementAt(i));
   		    	    	if(null == ldapDns)
   		    	    		ldapDns = new Vector<String>();
   		    	    	
   		    	    	ldapDns.add(ldapUri.getPath());
   		    	    	}
   		    	    	catch (Exception e)
                        {
   		    	    		// A URI that fails to parse is only logged; its pair was already added
   		    	    		// above and parsing continues with the next value.
   		    	    		logWarnMessage("Bad DataSetUri in DataSet:"+currentDataSetName+
   		    	    				" Error="+e.getMessage());
                        }
   		    	    }
				}
				dataSetParams.put(currentDataSetName,dataSetVals);
			}
		}
		// reset parse state
		tokenizer = null;
		tokens = null;
		nameVal = null;
		controllerVals = null;
    }
    
    private static void checkMandatoryData() throws Exception
    {
    	// The checks run in this order and only the first failure is reported; block checks come
    	// after the mandatory-tag checks.
    	if(!foundAgent)
    	{
			throw new Exception("No agent found in properties file. Agent Installation cannot occur.");
    	}
    	if(!foundSolution)
    	{
			throw new Exception("No solution found in properties file. Agent Installation cannot occur.");
    	}
    	if(!foundUsers)
    	{
			throw new Exception("No solution users were found in properties file. Agent Installation cannot occur.");
    	} 	
		if(readingAgentVals)
		{
			throw new Exception("There is no " + END_AGENT_TAG+ " tag in the properties file for the " + AGENT_TAG+"="+agentId+
					". Agent Installation cannot occur.");
		}
		if(readingControllerVals)
		{
			throw new Exception("There is no " + END_CONTROLLER_TAG+ " tag in the properties file for the "+CONTROLLER_TAG +" Name="+currentControllerName+
					" Agent Installation cannot occur.");
		}
		if(readingDataSetVals)
		{
			throw new Exception("There is no " + END_DATA_SET_TAG+ " tag in the properties file for the "+DATA_SET_TAG +
					" Name="+currentDataSetName+" Agent Installation cannot occur.");
		}
    }
    
    private static void printCaseWarning()
	{
		logWarnMessage("NOTE: All tags in the agent.properties file are case sensitive");
	}
    
    private static void printUsage()
    {
    	// Silent when installAgent is called from other code; the error message is still logged by
    	// the caller.
    	if(commandLineInvocation)
			System.out.println("Usage: AgentEntryInstallerFromPropsFile "+
			    "configFile installFilesDirectory [OVERWRITE | NON-OVERWRITE]");
    }
}
