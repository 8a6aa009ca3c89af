package com.brivatec.invobroker.dataRepository.configurationManagement;

import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationSetupException;
import com.brivatec.log.InvobrokerLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This is a package internal class,
 * and it is responsible for providing
 * file-specific configuration information
 * retrieval and maintanance services.
 *
 */
class FileConfigurationStore 
{
	private static String		configurationFile = null;
	private static Hashtable	configurationTable = null;
	
	private static Logger			log = null;
	
	/**
	 * sets up and reads file for configurable parameters
	 * 
	 * @param aConfigFile	configuration file details, it
	 * 						must be qualified file name ,
	 * 						i.e. including path
	 * 
	 * @throws ConfigurationSetupException
	 */
	static void retrieveConfigurationData(String aConfigFile)throws ConfigurationSetupException
	{
		// The logger is looked up lazily, and every entry point repeats this because any of them
		// may be called first.
		if(null == log)
		{
			log = InvobrokerLogger.getExistingLogger("ConcertSystemManager");
		}
		
		// The old table is dropped before the new file is checked, so a reload never keeps keys
		// from an earlier file, and a failed load leaves an empty table behind.
		releaseConfigurationData();
		
		Hashtable	cTable = getConfigurationTable();
		
		configurationFile = aConfigFile;
		
		File		configFile = new File(aConfigFile);
		
		if(configFile.exists() && configFile.canRead())
		{
			BufferedReader	reader = null;
			try {
				reader = new BufferedReader(new FileReader(configFile));
			} catch (FileNotFoundException e) {
				
				log.error("FileConfigurationStore.retrieveConfigurationData: The specified configuration file:"
							+ aConfigFile + " could not be found for reading.");
				
				throw new ConfigurationSetupException(e);
			}
			 
			String	line = null;
			
			try {
				while (true) {
				    line = reader.readLine();
				    if (line == null) { break; }
				    
				    // skip comments, empty lines and lines starting with a blank
				    if((!line.startsWith("#")) && line.length() != 0 &&
				    		(!line.startsWith(" ")))
				    {
					    int	equalsIndex = line.indexOf("=");
					    // A line starting with "=" has no name and is ignored. A later line with
					    // the same name overwrites the earlier value.
					    if(equalsIndex > 0)
					    {
					    	// The name is the text before the first "=" and the value is
					    	// everything after it. "a=b=c" stores "b=c" under "a". Neither part is
					    	// trimmed, so "PORT = 80" stores " 80" under "PORT ".
					    	String	paramName = line.substring(0,equalsIndex);
					    	if(paramName.equals("ACTIVATION_REG"))
					    	{
					    		// only accepted if the value contains an "@"
					    		int	atIndex = line.indexOf("@");
					    		// The "@" must come after the first "=". "ACTIVATION_REG=x@host"
					    		// is stored, while "ACTIVATION_REG=x" is silently dropped.
					    		if(atIndex > equalsIndex)
					    		{
					    			String	arName = line.substring(equalsIndex + 1);
					    			cTable.put(paramName, arName);
					    		}
					    	}
					    	else
					    	{
					    		String	paramValue = line.substring(equalsIndex + 1);
						    	cTable.put(paramName, paramValue);
					    	}
					    }
				    }
			    }
			} 
			catch (IOException e) 
			{
				log.error("FileConfigurationStore.retrieveConfigurationData: error while reading the config file:"
						+ e.getMessage());
			
				throw new ConfigurationSetupException("Error while reading the config file:" + e.getMessage());
			}
			finally
			{
				try {
					reader.close();
				} catch (IOException e) {
					log.warn("FileConfigurationStore.retrieveConfigurationData: error while closing the config file:"
							+ e.getMessage());
				}
			}
			
			return;
		}
		
		log.error("FileConfigurationStore.retrieveConfigurationData: The specified configuration file:"
				+ aConfigFile + " could not be found.");
		
		throw new ConfigurationSetupException("The specified configuration file:"
							+ aConfigFile + " could not be found.");
	}
	
	/**
	 * Method retrieves a parameter value that has multiple
	 * values assigned to it.
	 * 
	 * Multiple values are returned as Vector.
	 * 
	 * @param aParamName
	 * @return
	 */
	static Vector getParamMultiValue(String aParamName)
	{
		if(null == log)
		{
			log = InvobrokerLogger.getExistingLogger("ConcertSystemManager");
		}
		
		Vector	paramVals = null;
		getConfigurationTable();
		
		if(null != configurationTable)
		{
			if(configurationTable.containsKey(aParamName))
			{
				paramVals = (Vector) configurationTable.get(aParamName);
				if(null == paramVals)
				{
					log.warn("FileConfiugrationStore.getParamMultiValue: value for parameter:"
							+ aParamName + " is NULL.");
				}
			}
			else
			{
				log.warn("FileConfiugrationStore.getParamMultiValue: contains NO value for parameter:"
						+ aParamName);
			}
		}
		
		return paramVals;
	}
	
	/**
	 * Method retrieves a single parameter value.
	 * 
	 * @param aParamName
	 * @return
	 */
	static String getParamValue(String aParamName)
	{
		if(null == log)
		{
			log = InvobrokerLogger.getExistingLogger("ConcertSystemManager");
		}
		
		String	paramVal = null;
		// This creates an empty table if none exists, so lookups before any load log a warning and
		// return null.
		getConfigurationTable();
		
		if(null != configurationTable)
		{
			if(configurationTable.containsKey(aParamName))
			{
				paramVal = (String) configurationTable.get(aParamName);
				if(null == paramVal)
				{
					log.warn("FileConfiugrationStore.getParamValue: value for parameter"
							+ aParamName + " is null");
				}
			}
			else
			{
				log.warn("FileConfiugrationStore.getParamValue: contains NO value for parameter:"
						+ aParamName);
			}
		}
		
		return paramVal;
	}
	
	/**
	 * Method return the requested parameter value
	 * as integer. If the value is missing or cannot
	 * be converted to integer, -1 is returned.
	 * 
	 * @param aParamName
	 * @return
	 */
	static int getParamIntValue(String aParamName)throws NumberFormatException
	{
		if(null == log)
		{
			log = InvobrokerLogger.getExistingLogger("ConcertSystemManager");
		}
		
		String	valStr = getParamValue(aParamName);
		// A missing or non-numeric value gives -1, the same as a literal "-1" in the file. An
		// untrimmed value such as " 80" fails parsing and also yields -1.
		int		val = -1;
		try
		{
			if(null != valStr)
			{
				val = Integer.parseInt(valStr);
			}
			else
			{
				log.warn("FileConfiugrationStore.getParamIntValue: The parameter " + aParamName +
						" not found in file configuration.");
			}
		}
		catch(NumberFormatException nfEx)
		{
			log.error("FileConfiugrationStore.getParamIntValue: The parameter " + aParamName +
					" was found as non numeric in file configuration.");
		}
		
		return val;
	}
	
	/**
	 * Return the table containing 
	 * the configurable parameters.
	 * 
	 * @return	Hashtable
	 */
	static Hashtable getConfigurationTable()
	{
		if(null == configurationTable)
		{
			configurationTable = new Hashtable();
		}
		
		return configurationTable;
	}
	
	
	/**
	 * Method sets the configuration table
	 * to be a specific one.
	 * 
	 * @param aTable
	 */
	static void setConfigurationTable(Hashtable aTable)
	{
		// Passing null is allowed; the next lookup then starts from a fresh empty table.
		configurationTable = aTable;
		return;
	}
	
	/**
	 * Clears and drops the configuration table
	 * and forgets the configuration file.
	 */
	static void releaseConfigurationData()
	{
		if(null != configurationTable)
		{
			configurationTable.clear();
			configurationTable = null;
		}
		
		configurationFile = null;
	}
	
	/**
	 * Sets/Update parameter information.
	 * 
	 * @param aParamName
	 * @param aParamValue
	 */
	private static void setParamValue(String aParamName, String aParamValue)
	{	
		Hashtable	cTable = getConfigurationTable();
		cTable.put(aParamName, aParamValue);
	}
}
