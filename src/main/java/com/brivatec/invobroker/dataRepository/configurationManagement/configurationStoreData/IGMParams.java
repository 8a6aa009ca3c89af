package com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.exception.BadParameterException;

import java.util.Vector;

/**
 * Title:				IGMParams
 * Description:		Class that parses all attributes that are solely integration gateway manager related. This 
 * 						are accessed directly from the class as they are already parsed and stored in memory.
 */
public class IGMParams extends Params
{
	/*
	 * constants
	 */
	public static final String ID = "cn";
	public static final String MAXLOGFILESIZE = "maxlogfilesize";
	public static final String LOGDIRECTORY = "logdirectory";
	public static final String PINGINTERVAL = "pinginterval";
	public static final String MAXNUMBERLOGBACKUPS = "maxnumberlogbackups";
	public static final String LOGCONVERSIONPATTERN = "logconversionpattern";
	public static final String LOGLEVEL = "loglevel";
	public static final String LOGOUTPUTTOTERMINAL = "logoutputtoterminal";
	
	public static final int MAXGWPARAMS=6;
	
	public static final String SAFE_MODE="SAFE";
	
	/**
	 * params contstructor.
	 * nameValues is the vector of name value pairs for the parameters
	 * that are relevant to the GatewayManager.
	 *
	 * @throws BadParameterException
	 */
	public IGMParams(Vector nameValues) throws BadParameterException
	{
		// Null or empty input is rejected before any attribute sets are registered.
		if(null==nameValues || nameValues.size() < 1)
		{
			throw new BadParameterException("ERROR! can't set up IGMParams with null=nameValues");
		}
		else
		{
			// all these attributes are strings
			stringAttrs.add(IGMParams.LOGDIRECTORY);
			stringAttrs.add(IGMParams.LOGCONVERSIONPATTERN);
			stringAttrs.add(IGMParams.LOGLEVEL);
			stringAttrs.add(IGMParams.LOGOUTPUTTOTERMINAL);
			stringAttrs.add(IGMParams.ID);

			// all these attributes are ints
			intAttrs.add(IGMParams.MAXLOGFILESIZE);
			intAttrs.add(IGMParams.MAXNUMBERLOGBACKUPS);
			intAttrs.add(IGMParams.PINGINTERVAL);
			
			
			// all these attributes are Vectors
			vectAttrs.add("objectclass");
			
			setParams(nameValues);
		}
	}
	
	
	/**
	 * getID just retrieves the appropriate id from the map and returns it
	 */
	public String getID()
	{
		return (String)attributes.get(ID);
	}
	
	/**
	 * getPingInterval just retrieves the appropriate pingInterval from the map and returns it
	 */
	public int getPingInterval()
	{
		Integer i = (Integer)attributes.get(PINGINTERVAL);
		if(null==i)
		{
			// Default ping interval when none was configured.
			return 1800;
		}
		else
		{
			return i.intValue();
		}
	}

	/**
	 * getMaxLogFileSize just retrieves the appropriate maxLogFileSize from the map and returns it
	 */
	public int getMaxLogFileSize()
	{
		Integer i = (Integer)attributes.get(MAXLOGFILESIZE);
		if(null==i)
		{
			// Default when unset; getMaxLogFileSizeKB then gives "10000KB" and
			// getMaxLogFileSizeString gives "10000".
			return 10000;
		}
		else
		{
			return i.intValue();
		}
	}

	/**
	 * getMaxLogFileSizeKB just retrieves the appropriate maxLogFileSize from the map and returns it as a String in kilobytes
	 */
	public String getMaxLogFileSizeKB()
	{
		// Only the unit is appended; for example, a stored 512 gives "512KB".
		return this.getMaxLogFileSize() + "KB";
	}


	/**
	 * getLogDirectory just retrieves the appropriate logDirectory from the map and returns it
	 */
	public String getLogDirectory()
	{
		return (String)attributes.get(LOGDIRECTORY);
	}

	
	/**
	 * getMaxLogBackups just retrieves the appropriate maxNumberLogBackups from the map and returns it
	 */
	public Integer getMaxLogBackups()
	{
		Integer i = (Integer)attributes.get(MAXNUMBERLOGBACKUPS);
		if(null==i)
		{
			return new Integer(2);
		}
		else
		{
			return i;
		}
	}

	/**
	 * getLogConversionPattern just retrieves the appropriate LogConversionPattern from the map and returns it
	 */
	public String getLogConversionPattern()
	{
		String conversionPattern = (String)attributes.get(LOGCONVERSIONPATTERN);
		// Null and empty text both fall back to the default pattern.
		if(null==conversionPattern || "".equals(conversionPattern))
		{
			return "%5p [%t] %c - %m%n";
		}
		else
		{
			return conversionPattern;
		}
	}

	/**
	 * getLogLevel just retrieves the appropriate LogLevel from the map and returns it
	 */
	public String getLogLevel()
	{
		String logLevel = (String)attributes.get(LOGLEVEL);
		if(null==logLevel || "".equals(logLevel))
		{
			// Null or empty falls back to the DEBUG level.
			return "DEBUG";
		}
		else
		{
			return logLevel;
		}
	}	
	
	
	
	
	/**
	 * getLogOutputToTerminal just retrieves the appropriate logOutputToTerminal from the map and returns it
	 */
	public boolean getLogOutputToTerminal()
	{
		String logOutputToTerminal = (String)attributes.get(LOGOUTPUTTOTERMINAL);
		if(null==logOutputToTerminal || "".equals(logOutputToTerminal))
		{
			return false;
		}
		else if("TRUE".equalsIgnoreCase(logOutputToTerminal))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * getMaxLogFileSizeString just retrieves the appropriate maxLogFileSize from the map and returns it as a String
	 */
	public String getMaxLogFileSizeString()
	{
		return  this.getMaxLogFileSize()+ "";
	}
	

	/**
	 * setPingInterval fixes up the attributes with the given value
	 */
	public void setPingInterval(Integer aVal)
	{
		// Null is ignored, so this setter cannot remove a value already stored.
		if(null!=aVal)
		{
			this.attributes.put(IGMParams.PINGINTERVAL,aVal);
		}
	}
	
	/**
	 * setMaxLogFileSize sets up the attributes with the given value
	 */
	public void setMaxLogFileSize(Integer aVal)
	{
		if(null!=aVal)
		{
			this.attributes.put(IGMParams.MAXLOGFILESIZE,aVal);
		}
	}

	/**
	 * setLogDirectory sets up the attributes with the given value
	 */
	public void setLogDirectory(String aVal)
	{
		if(null!=aVal)
		{
			this.attributes.put(IGMParams.LOGDIRECTORY,aVal);
		}
	}

	
	/**
	 * setMaxLogBackups sets up the attributes with the given value
	 */
	public void setMaxLogBackups(String aVal)
	{
		this.attributes.put(IGMParams.MAXNUMBERLOGBACKUPS,null==aVal || "".equals(aVal) ? null : Integer.valueOf(aVal));
	}

	/**
	 * setLogConversionPattern sets up the attributes with the given value
	 */
	public void setLogConversionPattern(String aVal)
	{
		if(null!=aVal)
		{
			this.attributes.put(IGMParams.LOGCONVERSIONPATTERN,aVal);
		}
	}

	
	/**
		 * setLogLevel sets up the attributes with the given value
		 */
		public void setLogLevel(String aVal)
		{
			if(null!=aVal)
			{
				this.attributes.put(IGMParams.LOGLEVEL,aVal);
			}
		}

	

}
