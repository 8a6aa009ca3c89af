/*
 * Reads a gateway.properties file from an install directory and turns its entries into gateway
 * type, instance, external device, data set, solution, schema, mapping, protocol, parser and
 * mapper entries through create methods inherited from GatewayEntryInstallerUtils. installGateway
 * clears the static parse state and feeds each line to parseGatewayPropsEntry, which fills static
 * fields, found flags and per-name parameter maps. checkMandatoryData then rejects missing tags or
 * unclosed blocks before any entry is created. Whether the instance name contains ImportGateway or
 * ExportGateway sets the direction, which picks the solution attribute and makes a root NE
 * location mandatory for import gateways. main is the command-line path: it checks three
 * arguments, loads configuration, then calls installGateway.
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
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class GatewayEntryInstallerFromPropsFile extends GatewayEntryInstallerUtils
{
	/**
	 * All parse state is static; installGateway resets it before each run, so a second install in
	 * the same JVM starts from the initial values.
	 */
	private static String currentLine = "" ;
	
	/**
	 * Opened by installGateway for one run and closed and set back to null in its finally block.
	 */
	private static BufferedReader propsReader = null ;
	private static StringTokenizer tokenizer = null ;
	/**
	 * Tokens of the line being parsed; element 0 is the tag or attribute name and the rest are
	 * values. Cleared after each line.
	 */
	private static Vector tokens = null ;
	/**
	 * StringTokenizer treats each character of this string as a delimiter and skips empty tokens,
	 * so "a;;b" and "a;b" both give [a, b].
	 */
	private static String tokenSeparator = ";;" ;
	private static String comment = "#" ;
	private static String rootNeLocation = "" ;
	/**
	 * Instance attributes gathered from Gateway_Instance block lines, ExtDev lines (as managed
	 * devices) and datasets lines, all passed to createGatewayInstance.
	 */
	private static Vector gwInstAttrs = new Vector() ;
	/**
	 * External device name to a Vector of NameValuePair built from the lines of its ExtDev block.
	 */
	private static HashMap extDevParams = new HashMap() ;
	private static HashMap dataSetParams = new HashMap() ;
	
	// Gateway entry values entered direcly or set from vals read from config file
	protected static String jarFileDir = null ;
	/**
	 * One entry per Solution line, in file order; duplicates are kept, so a repeated id is created
	 * twice.
	 */
	protected static Vector solutionIds = null ;
	protected static Vector users = null ;
	protected static String gwInstanceSuffix = null ;
	protected static String configFile = null ;
	protected static String PRINT = "PRINT" ;
	protected static String protocolClass = null ;
	protected static String mapperClass = null ;
	protected static String parserClass = null ;
	
	// Current values for gateway install param parsing
	private static String GATEWAY_TYPE_TAG = "Gateway_Type" ;
	private static String GATEWAY_JAR_FILE_DIR_TAG = "Gateway_Jar_File_Directory" ;
	private static String GATEWAY_INSTANCE_TAG = "Gateway_Instance" ;
	private static String SOLUTION_TAG = "Solution" ;
	private static String USERS_TAG = "users" ;
	
	private static String END_GATEWAY_INSTANCE_TAG = "endGateway" ;
	private static String EXT_DEV_TAG = "ExtDev" ;
	private static String END_EXT_DEV_TAG = "endExtDev" ;
	private static String DATA_SET_TAG = "DataSet" ;
	private static String END_DATA_SET_TAG = "endDataSet" ;
	private static String ROOT_NE_LOCATION_TAG = "RootNeLocation" ; // only supply for IG
	
	/**
	 * A substring test on the instance name, not a suffix test, decides the gateway direction.
	 */
	private static String IMPORT_SUFFIX = "ImportGateway" ;
	private static String EXPORT_SUFFIX = "ExportGateway" ;
	/**
	 * Names of the solution attribute that carries the full gateway name, chosen by direction.
	 */
	private static String IMPORT_SOLUTION = "importgateways" ;
	private static String EXPORT_SOLUTION = "exportgateways" ;
	
	private static String MANAGED_DEVICES_TAG = "manageddevices" ;
	private static String DATA_SETS_TAG = "datasets" ;
	private static String NE_LOCATION_TAG = "nelocation" ;
	private static String MONITORED_NE_LOCATION_TAG = "monitorednelocations" ;
	private static String PROTOCOL_CLASS_TAG = "protocolclass" ;
	private static String MAPPER_CLASS_TAG = "mapperclass" ;
	private static String PARSER_CLASS_TAG = "parserclass" ;
	
	/**
	 * Set by parseGatewayPropsEntry and checked by checkMandatoryData after the whole file is
	 * read.
	 */
	private static boolean foundGatewayType = false ;
	private static boolean foundGatewayJarFileDir = false ;
	private static boolean foundGatewayInstance = false ;
	private static boolean foundSolution = false ;
	private static boolean foundRootNELocation = false ;
	private static boolean foundProtocolClass = false ;
	private static boolean foundMapperClass = false ;
	private static boolean foundParserClass = false ;
	private static boolean foundUsers = false ;
	private static boolean foundDataSets = false ;
	
	
	
	/**
	 * True between a block's start tag and its end tag; still being true after the last line makes
	 * checkMandatoryData fail.
	 */
	private static boolean readingGatewayVals = false ;
	private static boolean readingExtDevVals = false ;
	private static String currentExtDevName = null ;
	private static boolean readingDataSetVals = false ;
	private static String currentDataSetName = null ;
	
	
	
	
	
	/**
	 * Expects config filename,
	 * Installation dir, 
	 * overwrite option [overwrite | non-overwrite]
	 * @param args
	 */
	public static void main(String[] args)
	{
		// Makes printUsage write to standard output; installGateway called from other code leaves
		// it unset.
		commandLineInvocation = true ;
		
		try
		{
			checkCommandLineArgs(args) ;
			// Configuration is loaded before installation, so the DATABASE value used for import
			// gateway NE locations comes from this file.
			ConfigurationManager.retrieveAllConfigData(configFile, "DEFAULT_IGM");
			String gatewayId = installGateway(installDirectory, overwrite) ;
			if (null != gatewayId)
			{
				logInfoMessage("Gateway Installed is: " + gatewayId) ;
			}
		}
		catch (Exception e)
		{
			// Errors are logged and swallowed here, so main returns normally even when
			// installation fails.
			logErrorMessage("gateway installation failed due to error:" + e.getMessage()) ;
		}

	}
	
	/**
	 * Installation Dir is directory where all the config entries are located
	 * 
	 * Returns gatewayid of gateway installed
	 */
	public static String installGateway(String anInstallDir, boolean isOverwrite) throws Exception
	{
		String gatewayId = null ;
		
		try
		{
			// Looked up by name on every call, before any argument check, so a failed check is
			// logged through it.
			log = InvobrokerLogger.getExistingLogger("ConcertSystemManager") ;
			// Sets installDirectory and overwrite, which resetParseState does not touch, so this
			// order keeps the arguments.
			checkArgs(anInstallDir, isOverwrite) ;
			resetParseState() ;
			
			// Runs before the properties file is opened, so a failure here leaves propsReader null
			// and the finally block closes nothing.
			checkIgmInstallation() ;
			
			File gwFile = new File(installDirectory + "/gateway.properties") ;
			if (!gwFile.exists())
			{
				// not found or directory
				throw new FileNotFoundException("Can't find gateway properties file, " + gwFile.getAbsolutePath());
			}
			
			propsReader = new BufferedReader(new FileReader(gwFile)) ;
			// Every line, comments and blanks included, goes through parseGatewayPropsEntry; after
			// the last line currentLine is null.
			currentLine = propsReader.readLine() ;
			while(currentLine != null)
			{
				parseGatewayPropsEntry(currentLine) ;
				currentLine = propsReader.readLine() ;
			}
			
			checkMandatoryData() ;
			
			if (foundRootNELocation)
			{
				// A topology location is created only when a RootNeLocation line was read.
				topologyLocation = TopologyEntryInstallerUtils.createTopologyLocation(rootNeLocation) ;
			}
			else if (isIG)
			{
				logErrorMessage("There is no RootNeLocation specified in the properties file for this Import Gateway\n") ;
				throw new Exception("Import gateway needs a root ne location to be provided before the gateway can be installed") ;
			}
			else
			{
				logWarnMessage("There is no RootNeLocation specified in the properties file....") ;
			}
			
			
			// The type is named from the Gateway_Type value, e.g. "Foo" gives "Gateway of Foo".
			createGatewayType("Gateway of " + TECHNOLOGY_NAME, jarFileDir, isIG) ;
			createGatewayInstance(gwInstAttrs, gwInstanceSuffix) ;
			if (!extDevParams.isEmpty())
			{
				// HashMap iteration order is unspecified, so devices are not created in file
				// order.
				Iterator extDevNames = extDevParams.keySet().iterator() ;
				String extDevName = null ;
				Vector extDevParam = null ;
				NameValuePair neLoc = null ;
				while (extDevNames.hasNext())
				{
					extDevName = (String) extDevNames.next() ; 
					extDevParam = (Vector) extDevParams.get(extDevName) ;
					if (isIG)
					{
						// add final ne location on it
						neLoc = new NameValuePair(NE_LOCATION_TAG,
								"cn=" 
								+ TECHNOLOGY_NAME 
								+ extDevName 
								+ "," 
								+ "cn=" 
								+ rootNeLocation 
								+ "," 
								+ ConfigurationManager.getConfigFileValue("DATABASE")) ;
						
						extDevParam.add(neLoc) ;
					}
					createExternalDevice(extDevParam, extDevName) ;
					// Export gateways without a RootNeLocation reach this with rootNeLocation
					// still "" from resetParseState.
					TopologyEntryInstallerUtils.createTopologySubdivision(TECHNOLOGY_NAME + extDevName, rootNeLocation) ;
					
					extDevName = null ;
					extDevParam = null ;
				}
			}
			
			if (!dataSetParams.isEmpty())
			{
				Iterator dataSetNames = dataSetParams.keySet().iterator() ;
				String dataSetName = null ;
				Vector dataSetParam = null ;
				NameValuePair neLoc = null ;
				while (dataSetNames.hasNext())
				{
					dataSetName = (String) dataSetNames.next() ; 
					dataSetParam = (Vector) dataSetParams.get(dataSetName) ;
					createDataSet(dataSetParam, dataSetName) ;
					dataSetName = null ;
					dataSetParam = null ;
				}
			}
			
			Vector solutionAttrs = new Vector() ;
			NameValuePair solNvp = null ;
			
			// The instance suffix is the whole Gateway_Instance value, so Foo with
			// EastImportGateway gives the name generated from "FooEastImportGateway".
			String fullGatewayName = ClientNameGenerator.generateGatewayName(TECHNOLOGY_NAME + gwInstanceSuffix) ;
			if (isIG)
			{
				solutionAttrs.add(new NameValuePair(IMPORT_SOLUTION, fullGatewayName)) ;
			}
			else
			{
				solutionAttrs.add(new NameValuePair(EXPORT_SOLUTION, fullGatewayName)) ;
			}
			
			
			// The whole users Vector is stored as one attribute value.
			solutionAttrs.add(new NameValuePair(USERS_TAG, users)) ;
			
			String solutionId = null ;
			// solutionIds is non-null here because checkMandatoryData throws when no Solution line
			// was read. Every solution gets the same solutionAttrs.
			for (int i=0; i < solutionIds.size() ; i++)
			{
				solutionId = (String) solutionIds.get(i) ;
				createSolution(solutionAttrs, solutionId) ;
			}
			
			createSchema(TECHNOLOGY_NAME) ;
			// The mapping name built here must match the one passed to createMapper below.
			createMapping(TECHNOLOGY_NAME + "_mappedto_DS") ;
			
			// Without a protocolclass line a name is derived from the technology, e.g. Foo gives
			// com.brivatec.invobroker.gateway.protocol.FooDataFileProtocol; the parser and mapper
			// follow the same pattern.
			if (!foundProtocolClass)
			{
				createProtocol(TECHNOLOGY_NAME, 
					"com.brivatec.invobroker.gateway.protocol." + TECHNOLOGY_NAME + "DataFileProtocol") ;
			}
			else
			{
				createProtocol(TECHNOLOGY_NAME, protocolClass) ;
			}
			
			if (!foundParserClass)
			{
				createParser(
						"com.brivatec.invobroker.gateway.parser." + TECHNOLOGY_NAME + "DataFileParser");
					
			}
			else
			{
				createParser(parserClass) ;
			}
			
			if (!foundMapperClass)
			{
				createMapper(TECHNOLOGY_NAME + "_mappedto_DS", 
						"com.brivatec.invobroker.gateway.mapper." + TECHNOLOGY_NAME + "DataFileMapper") ;
			}
			else
			{
				createMapper(TECHNOLOGY_NAME + "_mappedto_DS", mapperClass) ;
			}
			// Returned only on success; the catch block rethrows, so callers never get null from a
			// failed run.
			gatewayId = TECHNOLOGY_NAME + gwInstanceSuffix ;
		}
		catch (Exception e)
		{
			logErrorMessage("Error creating DS entries " + e + " " + e.getMessage()) ;
			// currentLine is the line that failed if parsing threw. It is null if the failure came
			// after the whole file was read.
			logInfoMessage("Current config entry is " + currentLine) ;
			printTrace(e) ;
			// Rethrown after logging so the caller, such as main, sees the failure.
			throw e ;
		}
		finally
		{
			if (null != propsReader)
			{
				try
				{
					propsReader.close() ;
				}
				catch (IOException ioe)
				{
					logWarnMessage("Could not close gateway properties file: " + ioe.getMessage()) ;
				}
				propsReader = null ;
			}
		}
		return gatewayId ;
	}
	
	/**
	 * Clears everything parsing sets, including inherited TECHNOLOGY_NAME, topologyLocation and
	 * isIG, but not installDirectory, overwrite or configFile.
	 */
	private static void resetParseState()
	{
		rootNeLocation = "" ;
		gwInstAttrs = new Vector() ;
		extDevParams = new HashMap() ;
		dataSetParams = new HashMap() ;
		jarFileDir = null ;
		solutionIds = null ;
		users = null ;
		gwInstanceSuffix = null ;
		protocolClass = null ;
		mapperClass = null ;
		parserClass = null ;
		foundGatewayType = foundGatewayJarFileDir = foundGatewayInstance = foundSolution = false ;
		foundRootNELocation = foundProtocolClass = foundMapperClass = foundParserClass = false ;
		foundUsers = foundDataSets = false ;
		readingGatewayVals = readingExtDevVals = readingDataSetVals = false ;
		currentExtDevName = null ;
		currentDataSetName = null ;
		TECHNOLOGY_NAME = null ;
		topologyLocation = null ;
		isIG = false ;
	}
	
	private static void checkCommandLineArgs(String[] args) throws Exception
	{
		// Expects config file, install directory and overwrite option, in that order.
		if (args.length != 3)
		{
			logErrorMessage("Incorrect number of arguments:" + args.length + " Expected - configFile gatewayPropertiesFile [OVERWRITE | NON-OVERWRITE]") ;
			printUsage() ;
			throw new Exception("Incorrect number of arguments:" + args.length) ;
		}
		
		configFile = args[0] ;
		
		if ((null == configFile) || "".equals(configFile))
		{
			logErrorMessage("The configFile argument must be a valid filename. Got:" + configFile) ;
			printUsage() ;
			throw new Exception("The configFile:" + configFile + " was invalid") ;
		}
		
		installDirectory = args[1] ;
		// The option is matched case-insensitively, so "OVERWRITE" and "Overwrite" both set
		// overwrite.
		if (args[2].equalsIgnoreCase("overwrite"))
		{
			overwrite = true ; 
		}
		else if (args[2].equalsIgnoreCase("non-overwrite"))
		{
			overwrite = false ;
		}
		else
		{
			logErrorMessage("Illegal option, " + args[2] + " Expected [overwrite | non-overwrite]") ;
			printUsage() ;
			throw new Exception("Illegal option, " + args[2] + ". Expected [overwrite | non-overwrite]") ;
		}
	}
	
	private static void checkArgs(String iDir, boolean isOverwrite) throws Exception
	{
		installDirectory = iDir ;
		// An empty or null directory throws an Exception with no message; the warning above it is
		// the only detail.
		if (installDirectory == null || installDirectory.equals(""))
		{
			logWarnMessage("A NULL was speicified for the install directory i.e. the directory containting the gateway.properties and schema files.") ;
			printUsage() ;
			throw new Exception() ;
		}
		
		overwrite = isOverwrite ;
	}
	
	/**
	 * Stores the full instance value as the suffix and sets isIG when it contains ImportGateway; a
	 * name with neither suffix is rejected, e.g. "EastGateway" throws while "EastExportGateway"
	 * leaves isIG false.
	 */
	private static void setGatewayDirectionProperties(String gwInstanceString) throws Exception
	{
		gwInstanceSuffix = gwInstanceString ;
		
		// The import suffix is checked first, so a name containing both suffixes counts as import.
		// isIG is set true here and reset by resetParseState.
		if ((-1) != gwInstanceString.indexOf(IMPORT_SUFFIX))
		{
			isIG = true ;
		}
		else if ((-1) != gwInstanceString.indexOf(EXPORT_SUFFIX))
		{
			// Do nothing
		}
		else
		{
			logErrorMessage("The gateway instance entry must contain:" 
					+ IMPORT_SUFFIX 
					+ " or " 
					+ EXPORT_SUFFIX 
					+ " to indicate the type of gateway it is before installation can occur.") ;
			throw new Exception("The gateway instance name was not of the expected syntax:" + gwInstanceString) ;
		}
	}
	
	/**
	 * Handles one properties line: tag lines set fields or open blocks, and other lines inside an
	 * open block become name-value pairs for that block.
	 */
	private static void parseGatewayPropsEntry(String propsEntry) throws Exception
	{
		// The blank check reads currentLine rather than propsEntry, and so do several tag branches
		// below; they hold the same line because installGateway passes currentLine in. A '#' only
		// marks a comment in the first column, since the line is not trimmed first.
		if (propsEntry.startsWith(comment) || "".equalsIgnoreCase(currentLine.trim()))
		{
			return ;
		}
		else
		{
			// For "Solution;;sol1" the tokens are [Solution, sol1]. A tag line with no value makes
			// elementAt(1) throw ArrayIndexOutOfBoundsException, which aborts the install.
			tokenizer = new StringTokenizer(propsEntry, tokenSeparator) ;
			tokens = new Vector() ;
			
			while (tokenizer.hasMoreTokens())
			{
				tokens.add(tokenizer.nextToken()) ;
			}
			
			NameValuePair nameVal = null ; 
			Vector extDevVals = null ;
			Vector dataSetVals = null ;
				
			// Tags are tested in this fixed order and before the block states, so a line starting
			// with any tag is handled as that tag even inside a block. startsWith is
			// case-sensitive and also matches longer words, e.g. "SolutionX".
			if (propsEntry.startsWith(GATEWAY_TYPE_TAG))
			{
				foundGatewayType = true ;
				TECHNOLOGY_NAME = (String) tokens.elementAt(1) ;
			}
			else if (currentLine.startsWith(GATEWAY_INSTANCE_TAG))
			{
				// Opens the instance block; the lines that follow are collected until endGateway.
				foundGatewayInstance = true ;
				readingGatewayVals = true ;
				setGatewayDirectionProperties((String) tokens.elementAt(1)) ;
			}
			else if (propsEntry.startsWith(GATEWAY_JAR_FILE_DIR_TAG))
			{
				foundGatewayJarFileDir = true ;
				jarFileDir = (String) tokens.elementAt(1) ;
			}
			else if (propsEntry.startsWith(SOLUTION_TAG))
			{
				foundSolution = true ;
				if (null == solutionIds)
				{
					solutionIds = new Vector() ;
				}
				solutionIds.add((String) tokens.elementAt(1)) ;
			}
			else if (propsEntry.startsWith(USERS_TAG))
			{
				foundUsers = true ;
				if (null == users)
				{
					users = new Vector() ;
				}
				users.add((String) tokens.elementAt(1)) ;
			}
			else if (currentLine.startsWith(ROOT_NE_LOCATION_TAG))
			{
				foundRootNELocation = true ;
				rootNeLocation = (String) tokens.elementAt(1) ;
			}
			else if (currentLine.startsWith(EXT_DEV_TAG))
			{
				// The managed device name uses TECHNOLOGY_NAME as read so far, so it depends on
				// Gateway_Type appearing earlier in the file. A repeated device name replaces its
				// parameter Vector with an empty one, while another managed device attribute is
				// still added.
				readingExtDevVals = true ;
				currentExtDevName = (String) tokens.elementAt(1) ;
				nameVal = new NameValuePair(MANAGED_DEVICES_TAG, 
						ClientNameGenerator.generateExternalDeviceName(TECHNOLOGY_NAME + currentExtDevName)) ;
				gwInstAttrs.add(nameVal) ;
				extDevVals = new Vector() ;
				extDevParams.put(currentExtDevName, extDevVals) ;
			}
			else if (currentLine.startsWith(DATA_SET_TAG))
			{
				// "DataSet" and "datasets" differ in case, so a datasets line falls through to the
				// next branch instead of opening a block.
				readingDataSetVals = true ;
				currentDataSetName = (String) tokens.elementAt(1) ;
				dataSetVals = new Vector() ;
				dataSetParams.put(currentDataSetName, dataSetVals) ;
			}
			else if (currentLine.startsWith(DATA_SETS_TAG))
			{
				foundDataSets = true ;
				nameVal = new NameValuePair(DATA_SETS_TAG, 
						(String) tokens.elementAt(1)) ;
				gwInstAttrs.add(nameVal) ;
			}
			
			else if (currentLine.startsWith(PROTOCOL_CLASS_TAG))
			{
				foundProtocolClass = true ;
				protocolClass = (String) tokens.elementAt(1) ;
			}
			else if (currentLine.startsWith(MAPPER_CLASS_TAG))
			{
				foundMapperClass = true ;
				mapperClass = (String) tokens.elementAt(1) ;
			}
			else if (currentLine.startsWith(PARSER_CLASS_TAG))
			{
				foundParserClass = true ;
				parserClass = (String) tokens.elementAt(1) ;
			}
			else if (readingGatewayVals)
			{
				if (propsEntry.startsWith(END_GATEWAY_INSTANCE_TAG))
				{
					readingGatewayVals = false ;
				}
				else
				{
					// add name - value pair
					for (int i=1 ; i < tokens.size() ; i++)
					{
						nameVal = new NameValuePair((String) tokens.elementAt(0),
								tokens.elementAt(i)) ;
						gwInstAttrs.add(nameVal) ;
					}
				}
			}
			else if (readingExtDevVals)
			{
				if (currentLine.startsWith(END_EXT_DEV_TAG))
				{
					readingExtDevVals = false ;
					currentExtDevName = null ;
				}
				else
				{
					// The map always holds the current name here, because the ExtDev branch put it
					// when the block opened.
					if (extDevParams.containsKey(currentExtDevName))
					{
						extDevVals = (Vector) extDevParams.get(currentExtDevName) ;
						for (int i=1 ; i < tokens.size() ; i++)
						{
							nameVal = new NameValuePair((String) tokens.elementAt(0),
									tokens.elementAt(i)) ;
							extDevVals.add(nameVal) ;
						}
						extDevParams.put(currentExtDevName, extDevVals) ;
					}
				}
			}
			else if (readingDataSetVals)
			{
				if (currentLine.startsWith(END_DATA_SET_TAG))
				{
					readingDataSetVals = false ;
					currentDataSetName = null ;
				}
				else
				{
					if (dataSetParams.containsKey(currentDataSetName))
					{
						dataSetVals = (Vector) dataSetParams.get(currentDataSetName) ;
						for (int i=1 ; i < tokens.size() ; i++)
						{
							nameVal = new NameValuePair((String) tokens.elementAt(0),
									tokens.elementAt(i)) ;
							dataSetVals.add(nameVal) ;
						}
						dataSetParams.put(currentDataSetName, dataSetVals) ;
					}
				}
			}
			// Not reading or starting to read anything else so continue
			
			tokenizer = null ;
			tokens = null ;
			nameVal = null ; 
			extDevVals = null ;
		}
	}
	
	/**
	 * Checks run in this order and the first failure throws, so an unclosed block is reported only
	 * once every mandatory tag is present.
	 */
	private static void checkMandatoryData() throws Exception
	{
		if (!foundGatewayType)
		{
			throw new Exception("No gateway type found in properties file. Gateway Installation cannot occur.") ;
		}
		if (!foundGatewayInstance)
		{
			throw new Exception("No gateway instance found in properties file. Gateway Installation cannot occur.") ;
		}
		if (!foundGatewayJarFileDir)
		{
			throw new Exception("No gateway jar file dir found in properties file. Gateway Installation cannot occur.") ;
		}
		if (!foundSolution)
		{
			throw new Exception("No solution found in properties file. Gateway Installation cannot occur.") ;
		}
		if (!foundUsers)
		{
			throw new Exception("No solution users were found in properties file. Gateway Installation cannot occur.") ;
		}
		if (isIG)
		{
			if (!foundRootNELocation)
			{
				throw new Exception("No root ne location found in properties file for the import gateway. Gateway Installation cannot occur.") ;
			}
		}
		
		// The message names the instance as technology plus suffix, e.g.
		// "Gateway_Instance=FooEastImportGateway".
		if (readingGatewayVals)
		{
			throw new Exception("There is no " 
					+ END_GATEWAY_INSTANCE_TAG 
					+ " tag in the properties file for the " 
					+ GATEWAY_INSTANCE_TAG 
					+ "=" 
					+ TECHNOLOGY_NAME 
					+ gwInstanceSuffix 
					+ ". Gateway Installation cannot occur.") ;
		}
		if (readingExtDevVals)
		{
			throw new Exception("There is no " 
					+ END_EXT_DEV_TAG 
					+ " tag in the properties file for the " 
					+ EXT_DEV_TAG 
					+ " Name=" 
					+ currentExtDevName 
					+ " Gateway Installation cannot occur.") ;
		}
		if (readingDataSetVals)
		{
			throw new Exception("There is no " 
					+ END_DATA_SET_TAG 
					+ " tag in the properties file for the " 
					+ DATA_SET_TAG 
					+ " Name=" 
					+ currentDataSetName 
					+ " Gateway Installation cannot occur.") ;
		}
	}
	
	private static void printCaseWarning()
	{
		logWarnMessage("NOTE: All tags in the gateway.properties file are case sensitive") ;
	}
	
	/**
	 * Prints only for command-line runs; callers of installGateway get just the log messages.
	 */
	private static void printUsage()
	{
		if (commandLineInvocation)
		{
			System.out.println("Usage: GatewayEntryInstallerFromPropsFile configFile installFilesDirectory [OVERWRITE | NON-OVERWRITE]") ;
		}
	}

}
