/*
 * Holds only public static final String constants, each the key text under which an entry is
 * looked up, with no state, methods or behaviour of its own.
 */
package com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData;

/**
 * 
 * The constants are used to read the values of entries in files. 
 * 
 *
 */
public class FileParameterNames 
{		
	/**
	 * These literals are compile-time constants, so Java inlines them into the classes that use
	 * them, and changing a value means recompiling those classes too.
	 */
	public static final String ACTIVATION_REG							= "ACTIVATION_REG";
	public static final String CODEBASE                             	= "CODEBASE";
	/**
	 * The key text often differs from the constant name, for example EXTERNAL_REPOSITORY_ROOT
	 * reads the entry named BASE, so search by value as well as by name when tracing a key.
	 */
	public static final String EXTERNAL_REPOSITORY_ROOT					= "BASE";
	public static final String EXTERNAL_REPOSITORY_INVO_SUB_ROOT			= "INVOSUBBASE";
	public static final String EXTERNAL_REPOSITORY_CONFIG_SUB_ROOT			= "CONFIGSUBBASE";
	public static final String EXTERNAL_REPOSITORY_CONFIGURATION_ROOT		= "CONFIGURATIONBASE";
	public static final String EXTERNAL_REPOSITORY_LIBRARY_ROOT				= "LIBRARYBASE";
	public static final String EXTERNAL_REPOSITORY_DATA_ROOT			= "DATABASE";
	public static final String EXTERNAL_REPOSITORY_LOGIN_ID				= "LOGINID";
	public static final String EXTERNAL_REPOSITORY_PASSWORD				= "PASSWORD";
	public static final String EXTERNAL_REPOSITORY_SERVERNAME			= "SERVERNAME";
	public static final String EXTERNAL_REPOSITORY_SERVERPORT			= "SERVERPORT";
	public static final String EXTERNAL_REPOSITORY_MAX_RECONNECTIONS	= "MAXRECONNECTIONS";
	public static final String EXTERNAL_REPOSITORY_RECONNECTION_INTERVAL	= "RECONNECTIONINTERVAL";
	public static final String EXTERNAL_REPOSITORY_CONNECTION_POOL_SIZE	= "CONNECTIONPOOLSIZE";
	public static final String SOLUTION_RECORD_DIRECTORY				= "SOLUTIONRECORDDIRECTORY";
	public static final String IMS_SCHEMA_FILE                        	= "IMSSCHEMAFILE";
	public static final String EXTERNAL_REPOSITORY_SERVER_DISK_WARNING	= "SERVERDISKWARNING";
	public static final String LOG_DIRECTORY							= "LOGDIRECTORY";
   	public static final String SCHEMA_FILE_DIRECTORY                  	= "SCHEMAFILEDIRECTORY";
	public static final String XML_SCHEMA_FILE                        	= "XMLSCHEMAFILE";
	public static final String MAX_LOG_SIZE                             = "MAXLOGSIZE";
	public static final String PING_INTERVAL                            = "PINGINTERVAL";
	/**
	 * The RMI name keys contain underscores while most others are run together, so the exact
	 * spelling of each value matters when adding or renaming a key.
	 */
	public static final String CONCERT_RMI_NAME                         = "CONCERT_RMINAME";
	public static final String CONCERT_RMI_USERS_NAME                   = "USER_MGMT_RMINAME";
	public static final String CONSOLE_PASSWORD                         = "CONSOLEPASSWORD";
	public static final String GENERIC_XML_DATA_FILE_PREFIX             = "GENERICXMLDATAFILEPREFIX";   
	
	public static final String CONCERT_RMI_PORT                         = "CONCERT_RMI_PORT";
	public static final String SYS_CHECK_INTERVAL                       = "SYS_CHECK_INTERVAL";
	
	/**
	 * Constant names end in _KEY here while their values drop that suffix, so CUSTOMER_ID_KEY is
	 * the key CUSTOMER_ID.
	 */
	public static final String CUSTOMER_ID_KEY                          = "CUSTOMER_ID";
	public static final String LICENSE_DIR_KEY                          = "LICENSE_DIR";

}  //FileParameterNames
