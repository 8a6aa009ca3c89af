package com.brivatec.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;

/**
 * Class to implement Invobroker functionality as a wrapper around the log4j Logger object.
 */
public final class InvobrokerLogger
{
    /**
     * Name of the default logger
     */
    public static final String DEFAULT_LOG_NAME = "DEFAULT_IGM";
    /**
     * Default log directory
     */
    private static final String DEFAULT_LOG_DIR = "/tmp";
    /**
     * Current default log directory
     */
    public static String CURRENT_LOG_DIR = DEFAULT_LOG_DIR;
    /**
     * Log name for the IGM.
     */
    public static final String IGM_LOG_NAME = "ConcertSystemManager";

    /**
     * Log name for the User actions.
     */
    public static final String USER_LOG_NAME = "User Activity Log";

    /**
     * Log4j root logger property name.
     */
    private static final String rootLogger = "log4j.rootLogger";
    /**
     * Log4j root logger property value
     */
    private static final String rootLoggerVal = "DEBUG";
    /**
     * Log4j sub-logger property name prefix.
     */
    private static final String subLoggerRoot = "log4j.logger.";

    /**
     * Log4j appender class property name.
     */
    private static final String appenderClassRoot = "log4j.appender";
    /**
     * Log4j appender layout class property value
     */
    private static final String appenderLayoutClassVal = "org.apache.log4j.PatternLayout";
    /**
     * Log4j appender class property value
     */
    private static final String appenderClassVal = "org.apache.log4j.RollingFileAppender";

    /**
     * Log4j maximum log file size property default value
     */
    private static final String logFileMaxSizeVal = "10000000KB";

    /**
     * Log4j maximum number of backup files property default value
     */
    private static final String maxBkupIndexVal = "5";

    /**
     * Log4j appender conversion pattern default value
     */
    private static final String appenderConversionPatternVal = "%d %5p [%t] - %m%n";
    /**
     * Hashtable to store the property values for the root and sub loggers
     * The key of the hashtable values is the name of this logger.
     * The value is object is a Properties object, which contains all the new property mappings to be set.
     */
    private static Hashtable                loggerPropertiesTable = null;

    /**
     * Name of the environment variables which specifies the log configuration properties file
     */
    private static String                   logConfigPropertyName = "LogConfigFile";

    /**
     * Time-stamp format
     */
    private static final String timeStampFormat = new String("yyyyMMddHHmmssSSSS");

    /**
     * Generate a random number for context id (if none available)
     */
    private static Random random = new Random(System.currentTimeMillis());


    /**
     * This returns the logger instance corresponding to the logger name.
     * The facility exists to modify the properties associated with these logger objects.
     * @param aLogName          String representing the name of this log object
     * @param aLogLevelStr      String representing the logging level.
     * @param aLogDir          String giving the directory in which the log file is written.
     * @param aLogFileMaxSizeKB   String giving the maximum log file size before rollover of log messages into the new log.
     * @param aMaxBkupIndex      String stating the maximum number of backup logs to be created.
     * @param anAppenderConversionPatternVal String specifying the log messsage layout (refer to log4j documentation for details of the available options.
     * @return Logger object.
     */
    public static synchronized Logger getLogger(String aLogName,
                                   String aLogLevelStr,
                                   String aLogDir,
                                   String aLogFileMaxSizeKB,
                                   String aMaxBkupIndex,
                                   String anAppenderConversionPatternVal)
    {
        // Check if it exists. If it doesn't then lets create a new one
        Logger log = LogManager.exists(aLogName);
        // If the Logger object hasn't been created, then create a 
        // PatternLayout and Logger.
        if ( null == log )
        {
            // Only reached when log4j has no logger of this name yet. When one exists, it is
            // returned unchanged and the level, directory, size, backup and pattern arguments are
            // ignored.
            log = Logger.getLogger(aLogName);
            // Shared static state: every newly created logger overwrites it with its own directory
            // plus a trailing slash. UserActivityLog writes into whichever directory was set last.
            CURRENT_LOG_DIR = aLogDir + "/";
            String logFileName = aLogDir +"/"+aLogName+".log";
            // A false result is only reported on stderr; the logger is still returned and its
            // level is still set below.
            boolean logPropertiesOk = setLoggerProperties(aLogName, aLogLevelStr, logFileName, aLogFileMaxSizeKB, aMaxBkupIndex, anAppenderConversionPatternVal);
            if ( !logPropertiesOk )
            {
                // Report error
                System.err.println(" !!!Error initialising the logfile!!! ");
            }
            // Logged before setLevel, so whether this line appears depends on the level given by
            // the configuration just applied.
            log.info("The new system property value for LogLevel is:"+aLogLevelStr);
            // Level.toLevel falls back to DEBUG for a null or unrecognised name. So
            // getDefaultLogger, which passes null, ends up at DEBUG.
            Level logLevel = Level.toLevel(aLogLevelStr);
            log.info("Setting the log level to the value:"+logLevel.toString());
            log.setLevel(logLevel);
        }

        return log;
    }

    /**
     * This returns the default logger instance.
     * The facility exists to modify the properties associated with these logger objects.
     * @return Logger object.
     */
    public static Logger getDefaultLogger()
    {
        // The default logger is created lazily in /tmp on first use, with the default size, backup
        // count and pattern.
        Logger log = LogManager.exists(DEFAULT_LOG_NAME);
        if ( null == log )
        {
            // Create default logger
            log = InvobrokerLogger.getLogger(DEFAULT_LOG_NAME, null, DEFAULT_LOG_DIR, null, null, null);
        }
        return log;
    }

    /**
     * This returns a pre-existing logger instance
     * The facility exists to modify the properties associated with these logger objects.
     * @param aLogName  String representing the name of this log object
     * @return Logger object (the default logger if not found)
     */
    public static Logger getExistingLogger(String aLogName)
    {
        // An unknown name falls back to the default logger, so callers never receive null from
        // this method.
        Logger log = LogManager.exists(aLogName);
        if ( null == log )
        {
            // Create default log
            log = InvobrokerLogger.getDefaultLogger();
        }
        return log;
    }
    /**
     * This returns a pre-existing logger instance
     * The facility exists to modify the properties associated with these logger objects.
     * @param aLogName  String representing the name of this log object
     * @param aProperties - the new log property attribute values
     * @return Logger object (the default logger if not found)
     */
    public static Logger getExistingLogger(  String aLogName,
                                             Properties aProperties)
    {
        // The properties are only stored in the table and are not applied to log4j here. For an
        // unknown name nothing is stored and the default logger is returned.
        Logger log = LogManager.exists(aLogName);
        if ( null != log )
        {
            // Store the new properties for this logger
            setLoggerProperties(aLogName, aProperties);
        }
        else
        {
            // Create default log
            log = InvobrokerLogger.getDefaultLogger();
        }
        return log;
    }

    /**
     * This method resets the logging level for the named logger
     * @param aLogName  String representing the name of this log object
     * @param aLogLevelStr - the new log level
     * @return Logger  - the log object (null if not found)
     */
    public static Logger resetLoggingLevel(String aLogName, String aLogLevelStr)
    {
        Logger log = LogManager.exists(aLogName);
        if ( null == log )
        {
            return null;
        }
        Level logLevel = Level.toLevel(aLogLevelStr);
        // Actually set the level of the logger
        log.info("Resetting the log level to the value:"+logLevel.toString());
        log.setLevel(logLevel);
        return log;
    }

    /**
     * This method resets the name of the file associated with a named logger
     * @param aLogName  String representing the name of this log object
     * @param aLogDir      String representing the new log directory
     * @return boolean - true if success otherwise false
     */
    public static boolean resetFile(String aLogName, String aLogDir)
    {
        boolean isSuccess = true;
        String logFileName = aLogDir +"/"+aLogName+".log";
        // The appender is registered under the logger's own name, because the configuration names
        // it log4j.appender.<name>. The cast holds because that configuration always uses
        // RollingFileAppender.
        RollingFileAppender as = (RollingFileAppender)getExistingLogger(aLogName).getAppender(aLogName);
        if ( null == as )
        {
            return false;
        }
        as.setFile(logFileName);
        // setFile only records the name; activateOptions is what closes the current file and opens
        // the new one.
        as.activateOptions();
        as.getFile();
        return isSuccess;
    }

    /**
     * Sets the logfile size.
     * @param aLogName  String representing the name of this log object
     * @param aLogFileMaxSizeKB  String specifying log file size
     * @return boolean - true if success otherwise false
     */

    public static boolean resetMaxFileSize(String aLogName,  String aLogFileMaxSizeKB)
    {
        boolean isSuccess = true;
        RollingFileAppender as = (RollingFileAppender)getExistingLogger(aLogName).getAppender(aLogName);
        if ( null == as )
        {
            return false;
        }
        // log4j parses the size with an optional KB, MB or GB suffix; a bare number is bytes. For
        // example "10MB" is 10485760 bytes.
        as.setMaxFileSize(aLogFileMaxSizeKB);
        as.activateOptions();
        as.getFile();
        return isSuccess;
    }


    /**
     * Sets the maximum number of backup log files
     * @param aLogName  String representing the name of this log object
     * @param aMaxBkupIndex  int specifying maximum number of backup log files
     * @return boolean - true if success otherwise false
     */
    public static boolean resetMaxBkupIndex(String aLogName,  int aMaxBkupIndex)
    {
        boolean isSuccess = true;
        RollingFileAppender as = (RollingFileAppender)getExistingLogger(aLogName).getAppender(aLogName);
        if ( null == as )
        {
            return false;
        }
        // With 5, rollover keeps name.log.1 to name.log.5 and deletes the oldest. A value of 0
        // keeps no backups and truncates the file on rollover.
        as.setMaxBackupIndex(aMaxBkupIndex);
        as.activateOptions();
        as.getFile();
        return isSuccess;
    }

    /**
     * Sets the conversion pattern for log messages
     * @param aLogName  String representing the name of this log object
     * @param aConversionPattern  String specifying the new conversion pattern
     * @return boolean - true if success otherwise false
     */
    public static boolean resetConversionPattern(String aLogName,  String aConversionPattern)
    {
        boolean isSuccess = true;
        RollingFileAppender as = (RollingFileAppender)getExistingLogger(aLogName).getAppender(aLogName);
        if ( null == as )
        {
            return false;
        }
        // The new layout replaces the one set by the configuration, for this appender only.
        PatternLayout layout = new PatternLayout(aConversionPattern);
        as.setLayout(layout);
        as.activateOptions();
        return isSuccess;
    }

    /**
     * This method returns a time stamp in the required format.
     * @return String in the format defined by timeStampFormat.
     */

    public static String getTimeStamp()
    {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe. "SSSS"
        // pads milliseconds to four digits, so 45 ms is written as 0045 and the stamp is 18
        // characters long.
        SimpleDateFormat formatter = new SimpleDateFormat(timeStampFormat);
        Date currentTime = new Date();
        return formatter.format(currentTime);
    }

    /**
     * Method to set the properties corresponding to the logger specified
     * @param aLogName  String - the name of the logger
     * @param aLogLevelVal String specifying the log level for this logger
     * @param aLogFileName String specifying the name of the log
     * @param aLogFileMaxSizeKB String specifying the maximum file size
     * @param aMaxBkupIndex String specifying the maximum number of backup files
     * @param anAppenderConversionPatternVal String specifying the conversion pattern
     * @return boolean - true if success otherwise false
     */
    private static synchronized boolean setLoggerProperties( String aLogName,
                                                String aLogLevelVal,
                                                String aLogFileName,
                                                String aLogFileMaxSizeKB,
                                                String aMaxBkupIndex,
                                                String anAppenderConversionPatternVal)
    {
        // Any Throwable during configuration is turned into a false result, so logger creation
        // never throws from here.
        try
        {
            // The table is created on first use and shared by the root entry and every named
            // logger.
            if ( null == loggerPropertiesTable )
            {
                loggerPropertiesTable = new Hashtable();
            }

            Properties configureProps = null;
            // The root entry is built only once per process; the containsKey test alone already
            // covers the empty table.
            if ( loggerPropertiesTable.isEmpty() ||
                 !loggerPropertiesTable.containsKey(rootLogger) )
            {
                configureProps = setRootProperties();
            }
            if ( !loggerPropertiesTable.containsKey(aLogName) )
            {
                // Replaces any root set from the step above, so for a new logger only its own
                // properties are passed to configure.
                configureProps = setLoggerAppenderProperties(aLogName, aLogLevelVal, aLogFileName, aLogFileMaxSizeKB, aMaxBkupIndex, anAppenderConversionPatternVal);
            }
            else
            {
                // report that there is already a set of properties for this logger
                System.out.println("This logger "+aLogName+" already has properties set. Use the relevant modify methods to change these properties");
            }
            // PropertyConfigurator adds to the existing log4j configuration; loggers not named in
            // these properties keep their settings.
            PropertyConfigurator.configure(configureProps);
            return true;
        }
        catch (Throwable t)
        {
            // Goes to stderr because the logger being configured may not be usable.
            System.err.println("Error initialising the logfile: "+t.toString());
            return false;
        }
    }


    /**
     * Method to set the manually created new properties for a logger which already exists
     * @param aLogName  String - the name of the logger which is being modified
     * @param aProperties - Properties - the individual property attribute name value pairs
     * @return boolean - true if success otherwise false

     */
    private static synchronized boolean setLoggerProperties( String aLogName,
                                                Properties aProperties)
    {
        if ( null == loggerPropertiesTable )
        {
            loggerPropertiesTable = new Hashtable();
        }
        Properties configureProps = null;
        if ( loggerPropertiesTable.isEmpty() ||
                 !loggerPropertiesTable.containsKey(rootLogger) )
        {
            configureProps = setRootProperties();
        }
        if ( !loggerPropertiesTable.containsKey(aLogName) )
        {
            // The first properties stored for a name win; later calls for the same name only print
            // a notice.
            loggerPropertiesTable.put(aLogName, aProperties);
        }
        else
        {
            // report that there is already a set of properties for this logger
            System.out.println("This logger "+aLogName+" already has properties set. Use the relevant modify methods to change these properties");
        }
        // Always true; nothing here is applied to log4j.
        return true;
    }


    /**
     * Method to set the properties of the root logger
     * @return Properties - consisting of the root log name value pair.
     */
    private static Properties setRootProperties()
    {
        Properties loggingProperties = new Properties();
        // The value "DEBUG" names no appender, so the root logger gets level DEBUG but no appender
        // from this table.
        loggingProperties.setProperty(rootLogger, rootLoggerVal);
        // The key is the property name itself, so a logger named "log4j.rootLogger" would share
        // this entry.
        loggerPropertiesTable.put(rootLogger, loggingProperties);
        return loggingProperties;
    }

    /**
     * Method to set the default log properties for the specified logger
     * @param aLogName  String - the name of the logger
     * @param aLogLevelVal String specifying the log level for this logger
     * @param aLogFileName String specifying the name of the log
     * @param aLogFileMaxSizeKB String specifying the maximum file size
     * @param aMaxBkupIndex String specifying the maximum number of backup files
     * @param anAppenderConversionPatternVal String specifying the conversion pattern
     * @return Properties
     */
    private static Properties setLoggerAppenderProperties(   String aLogName,
                                                            String aLogLevelVal,
                                                            String aLogFileName,
                                                            String aLogFileMaxSizeKB,
                                                            String aMaxBkupIndex,
                                                            String anAppenderConversionPatternVal)
    {
        // A null or empty argument takes the default. The default "10000000KB" is 10000000 × 1024
        // = 10240000000 bytes, about 10 GB, before rollover.
        if ( null == aLogFileMaxSizeKB || "".equals(aLogFileMaxSizeKB) )
        {
            aLogFileMaxSizeKB = logFileMaxSizeVal;
        }
        if ( null == aMaxBkupIndex || "".equals(aMaxBkupIndex) )
        {
            // Null or empty means 5 backup files.
            aMaxBkupIndex = maxBkupIndexVal;
        }
        if ( null == anAppenderConversionPatternVal || "".equals(anAppenderConversionPatternVal) )
        {
            // The default pattern prints the date, the level right-aligned to 5 characters, then
            // the thread name in brackets. Because the thread name is in every line, the context
            // set by setLogCntxt appears there. LogReader relies on the level being followed by "
            // [".
            anAppenderConversionPatternVal = appenderConversionPatternVal;
        }

        Properties loggingProperties = new Properties();
        // Set the name and level of the logger
        String subLoggerName = subLoggerRoot+aLogName;
        // The value holds the level followed by the appender name, which is the logger name. For
        // logger "ConcertSystemManager" at INFO this gives
        // log4j.logger.ConcertSystemManager=INFO,ConcertSystemManager. A null level becomes the
        // text "null"; getLogger sets the level explicitly afterwards.
        String subLoggerVal = aLogLevelVal+","+aLogName;
        loggingProperties.setProperty(subLoggerName, subLoggerVal);

        // Fill out rest of the required properties of the sub-logger
        // Set the name of the class which manages the appender for this sublogger
        String appenderClass = makeAppenderClassName(aLogName);
        // The reset methods cast the appender to RollingFileAppender, so this class name and those
        // casts must change together.
        loggingProperties.setProperty(appenderClass, appenderClassVal);

        // Now create each of the individual property name-value pairs that make up the appender namespace
        // The appender name for this logger.
        String logFileName = appenderClass+".File";
        // the log file path
        loggingProperties.setProperty(logFileName, aLogFileName);

        // maximum size of the log file (including the extension), before rolling over to new log file
        String logFileMaxSize = appenderClass+".MaxFileSize";
        loggingProperties.setProperty(logFileMaxSize, aLogFileMaxSizeKB);

        // maximum number of backup files to create
        String maxBkupIndex = appenderClass+".MaxBackupIndex";
        loggingProperties.setProperty(maxBkupIndex, aMaxBkupIndex);

        // Create the layout for the user friendly logging
        String appenderLayout = appenderClass+".layout";
        loggingProperties.setProperty(appenderLayout, appenderLayoutClassVal);

        // Set the pattern for the appender conversion
        String appenderConversionPattern = appenderLayout+".ConversionPattern";
        loggingProperties.setProperty(appenderConversionPattern, anAppenderConversionPatternVal);
        // Set the properties table entry for this new logger
        loggerPropertiesTable.put(aLogName, loggingProperties);
        // Once stored under this name, later calls for the same name skip configuration and only
        // print a notice.
        return loggingProperties;
    }

    /**
     * This method generates the appender class name for the specified logger.
     * @param aLogName  String - the name of the log
     * @return String - the appender class name
     */
    private static String makeAppenderClassName(String aLogName)
    {
        // A null or empty name gives the bare prefix, so its keys become log4j.appender.File and
        // so on.
        String appenderClassName = appenderClassRoot;
        if( (null != aLogName) &&
            (!"".equals(aLogName)) )
        {
            appenderClassName += "."+aLogName;
        }
        return appenderClassName;
    }

  
    /**
     * Sets the context for logging.
     * @param cntxt String  - set context to this value
     */
   public static void setLogCntxt(String cntxt)
    {
        // The thread name carries the context as "<context>/<id>/<thread>", or
        // "<context>/<thread>"; the getCntxt methods and getContId parse it back. cntxt must not
        // be null.
        String threadName = Thread.currentThread().getName();
        // Check to see if the log context consists of the value already
        if ( threadName.startsWith(cntxt + "/") )
        {
            return; // Its already set
        }
        // Append the new name on to existing tag
        // Check to see if there is a context tag present (which ends with a / )
        int pos = threadName.lastIndexOf('/');
        if ( pos == -1 )
        {
            // Just append the new name onto the current thread context name
            Thread.currentThread().setName(cntxt + "/" + threadName);
        }
        else
        {
            // Everything before the last slash is replaced, so an id is dropped. For example
            // "A/42/main" with cntxt "B" becomes "B/main", and "main" with cntxt "A/42" becomes
            // "A/42/main".
            Thread.currentThread().setName(cntxt + threadName.substring(pos));
        }
    }

    /**
     * Returns the logger for the current context.
     * @return Logger object.
     */
    public static Logger getCntxtLogger()
    {
        String threadName = Thread.currentThread().getName();
        int pos = threadName.indexOf('/');
        // No slash, or a slash in first position, means there is no context. A context with no
        // logger of that name also falls back to the default logger.
        if ( pos <= 0 )
        {
            // no context set so use default logger
            return InvobrokerLogger.getDefaultLogger();
        }
        else
        {
            // "GW1/42/main" gives logger name "GW1".
            String logName = threadName.substring(0,pos);
            return InvobrokerLogger.getExistingLogger(logName);
        }
    }

    /**
     * It returns the context id. If the logging context
     * does not have this information then an arbitrary random
     * number is returned.
     */
    public static String getContId()
    {
        String threadName = Thread.currentThread().getName();
        int pos = threadName.indexOf('/');
        int pos2 = threadName.lastIndexOf('/');
        // An id needs two slashes. "GW1/main" has only one, so a random value from 0 to 998998 is
        // returned. It can differ on every call.
        if ( pos == -1 || pos == pos2)
        {
            // If context id is not present just return a random
            // context id.
            return String.valueOf(random.nextInt(999999));
        }
        else
        {
            // Everything between the first and last slash: "GW1/42/main" gives "42", and "A/b/c/d"
            // gives "b/c".
            return threadName.substring(pos+1, pos2);
        }
    }

    /**
     * It returns the root context name.
     */
    public static String getCntxtLogName()
    {
        String threadName = Thread.currentThread().getName();
        int pos = threadName.indexOf('/');
        // Returns the literal "Default", not DEFAULT_LOG_NAME.
        if ( pos <= 0 )
        {
            // no context set so use default log name
            return "Default";
        }
        else
        {
            return threadName.substring(0,pos);
        }
    }
    /**
     * It returns the root context name plus context id.
     */
    public static String getCntxtFullName()
    {
        String threadName = Thread.currentThread().getName();
        int pos = threadName.lastIndexOf('/');
        // Cuts at the last slash: "GW1/42/main" gives "GW1/42", and "GW1/main" gives "GW1".
        if ( pos <= 0 )
        {
            // no context set so use default log name
            return "Default";
        }
        else
        {
            return threadName.substring(0,pos);
        }
    }

     /**
     * Writes the passed log message out as a debug message.
     * @param message Object  -  message to be logged
     */
    public static void debug(Object message)
    {
        // The target logger is looked up from the thread name on every call, so the context
        // current at call time decides the file.
        getCntxtLogger().debug(message);
    }

    /**
     * Writes the passed log message (+error-stack) out as a debug message.
     * @param message Object - message to be written to the log file
     * @param t Throwable - exception associated with this message.
     */
    public static void debug(Object message, Throwable t)
    {
        getCntxtLogger().debug(message,t);
    }

    /**
     * Writes out the passed log message as an error message.
     * @param message Object - message to be written to the log file.
     */
    public static void error(Object message)
    {
        getCntxtLogger().error(message);
    }

    /**
     * Writes out the passed log message (+error-stack) as an error message.
     * @param message Object - message to be written to the log file.
     * @param t Throwable - exception associated with this message.
     */
    public static void error(Object message, Throwable t)
    {
        getCntxtLogger().error(message,t);
    }

    /**
     * Writes out the passed log message as an info message.
     * @param message Object - message to be written to the log file.
     */
    public static void info(Object message)
    {
        getCntxtLogger().info(message);
    }

    /**
     * Writes out the passed log message (+error-stack) as an info message.
     * @param message Object - message to be written to the log file.
     * @param t Throwable - exception associated with this message.
     */
    public static void info(Object message, Throwable t)
    {
        getCntxtLogger().info(message,t);
    }

    /**
     * Writes out the passed log message as a warn message.
     * @param message Object - message to be written to the log file
     */
    public static void warn(Object message)
    {
        getCntxtLogger().warn(message);
    }

    /**
     * Writes out the passed log message (+error-stack) as a warn message.
     * @param message Object - message to be written to the log file
     * @param t Throwable - exception associated with this message
     */
    public static void warn(Object message, Throwable t)
    {
        getCntxtLogger().warn(message,t);
    }

     /**
     * Writes out the passed log message as an stat message.
     * @param message Object - message to be written to the log file
     */
    public static void stat(Object message)
    {
        // Written at INFO level; only the prefix marks the category. A null message is written as
        // "STAT: null".
        info("STAT: " + message);
    }

     /**
     * Writes out the passed log message as an alarm message.
     * @param message Object - message to be written to the log file
     */
    public static void alarm(Object message)
    {
        info("ALARM: " + message);
    }

     /**
     * Writes out the passed log message as an operator message.
     * @param message Object - message to be written to the log file
     */
    public static void operator(Object message)
    {
        info("OPERATOR: " + message);
    }

     /**
     * Writes out the passed log message as an system message.
     * @param message Object - message to be written to the log file
     */
    public static void system(Object message)
    {
        info("SYSTEM: " + message);
    }



    /**
     * Writes out the passed log message as a fatal message.
     * @param message Object - message to be written to the log file
     */
    public static void fatal(Object message)
    {
        getCntxtLogger().fatal(message);
    }

    /**
     * Writes out the passed log message (+error-stack) as a fatal message.
     * @param message Object - message to be written to the log file
     * @param t Throwable - exception associated with this message
     */
    public static void fatal(Object message, Throwable t)
    {
        getCntxtLogger().fatal(message,t);
    }

    /**
     * Writes out the passed log message (+error-stack) only if debugging is set, 
     * otherwise only the message and exception details are written out. <br>
     * @param msg String - message to be written to the log file
     * @param e Exception - exception associated with this message
     */
    public static void errorDebug(String msg, Exception e)
    {
        Logger log = getCntxtLogger();
        // The stack trace is written only when DEBUG is enabled; otherwise e must be non-null for
        // its toString.
        if (log.isDebugEnabled())
        {
            log.error(msg, e);
        }
        else
        {
            log.error(msg+" "+e.toString());
        }
    }


    /**
     * This method shuts down the logging mechanism (o/w it stays alive so
     * cannot delete/move the log file captured by the appender).
     */
    public static void shutdown()
    {
        // Closes all log4j appenders, which releases their files so they can be moved or deleted.
        LogManager.shutdown();
        // Forgets the loggers, so that a later getLogger creates and configures them again.
        ((org.apache.log4j.Hierarchy) LogManager.getLoggerRepository()).clear();
        loggerPropertiesTable = null;
    }

    /**
     * This method registers the logger with the JVM shutdown hook,
     * in order to stop the rolling logging mechanism.
     */
    public static void initShutdown()
    {
        // Each call registers another hook, so calling this twice runs the shutdown twice at exit.
        Runtime.getRuntime().addShutdownHook ( new Thread()
        {
            @Override
            public void run ()
            {
                InvobrokerLogger.shutdown(); // Call corresponding Log4J method
            }
        } );
   }
}
