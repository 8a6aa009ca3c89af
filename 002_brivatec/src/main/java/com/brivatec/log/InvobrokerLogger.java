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
 * <p>
 * The static logging class, which holds the relevant loggers
 * property settings and getLoggers method.
 * This class is built on top of the Log4j package.
 * </p>
 */
public final class InvobrokerLogger {
  /**
   * Default log name.
   */
  public  static final String DEFAULT_LOG_NAME = "DEFAULT_IGM";
  /**
   * Default log directory .
   */
  private static final String DEFAULT_LOG_DIR = "/tmp";

  /**
   * Public and mutable; each newly created logger overwrites it with its directory plus a trailing
   * slash, while the default has no slash.
   */
  public static String CURRENT_LOG_DIR = DEFAULT_LOG_DIR;
/**
 * The main IGM System Manager log.
 */   
  public static final String IGM_LOG_NAME = "ConcertSystemManager";

/**
 * The user log.
 */
  public static final String USER_LOG_NAME = "User Activity Log";
 
  private static final String rootLogger           = "log4j.rootLogger";
  private static final String rootLoggerVal        = "DEBUG";
  private static final String subLoggerRoot        = "log4j.logger.";
  private static final String appenderClassRoot    = "log4j.appender";
  private static final String appenderLayoutClassVal = "org.apache.log4j.PatternLayout";
  private static final String appenderClassVal     = "org.apache.log4j.RollingFileAppender";
  /**
   * A log4j size string: 10000000 × 1024 bytes is about 10 GB per file before rolling.
   */
  private static final String logFileMaxSizeVal    = "10000000KB";
  private static final String maxBkupIndexVal      = "5";

  private static final String appenderConversationPatternVal = "%d %5p [%t] - %m%n";
 
  /**
   * Keyed by logger name, plus the root key, each mapping to the Properties recorded for it.
   * Created lazily on first configuration.
   */
  private static Hashtable loggerPropertiesTable = null;
  private static String logConfigPropertyName    = "LogConfigFile";

  /**
   * Four S digits pad milliseconds, so 45 ms gives "0045". A new SimpleDateFormat is made per call
   * because that class is not thread-safe.
   */
  private static final String timeStampFormat    = new String("yyyyMMddHHmmssSSSS");
  private static Random rm = new Random(System.currentTimeMillis());

  /**
   * Fetch the named logger, creating it with a rolling file appender in aLogDir if it does not exist yet.
   *
   * @param aLogName
   * @param aLogLevelStr
   * @param aLogDir
   * @param aLogFileMaxSizeKB
   * @param aMaxBkupIndex
   * @param anAppenderConversationPatternVal
   * @return
   */
  public static synchronized Logger getLogger(String aLogName, String aLogLevelStr, String aLogDir, String aLogFileMaxSizeKB, String aMaxBkupIndex, String anAppenderConversationPatternVal) {
    // See if the log already exists.
    Logger log = LogManager.exists(aLogName);
    
    // Configuration happens only on first creation; later calls ignore every argument but the name
    // and return the existing logger unchanged.
    if (null == log) {
      log = Logger.getLogger(aLogName);
      
      // Logdir is the directory where all log files are stored.
      CURRENT_LOG_DIR = aLogDir + "/";
          
      // Absolute path of the relevant logfile.
      String logFileName = aLogDir + "/" + aLogName + ".log";
      boolean logPropertiesOk = setLoggerProperties(aLogName, aLogLevelStr, logFileName, aLogFileMaxSizeKB, aMaxBkupIndex, anAppenderConversationPatternVal);
          
      // A configuration failure is only printed; the logger is still returned and its level still
      // set.
      if (!logPropertiesOk) {
        System.err.println(" !!!Error initialising the logfile!!! ");
      }
      
      // Reset the logging level if required.
      log.info("The new system property value for LogLevel is:" + aLogLevelStr);
      
      // log4j maps null or unknown strings to DEBUG, so the default logger ends up at DEBUG.
      Level logLevel = Level.toLevel(aLogLevelStr);
      
      log.info("Setting the log level to the value:" + logLevel.toString());
      
      log.setLevel(logLevel);
    }
    return log;
  }
  
  /**
   * Fetch the default logger
   * @return
   */
  public static Logger getDefaultLogger() {
    Logger log = LogManager.exists(DEFAULT_LOG_NAME);
    
    if (null == log) {
      // Every size, backup and pattern argument is null, so the appender gets the class defaults,
      // written under /tmp.
      log = getLogger(DEFAULT_LOG_NAME,null,DEFAULT_LOG_DIR,null,null,null);
    }
    
    return log;
  }
  
  /**
   * Never returns null: an unknown name yields the default logger instead.
   */
  public static Logger getExistingLogger(String aLogName) {
    Logger log = LogManager.exists(aLogName);
    
    // If no logger exists, return the default Logger
    if (null == log) {
      log = getDefaultLogger();
    }
    
    return log;
  }

  /**
   * Records aProperties only for a logger that already exists; an unknown name gets the default
   * logger and nothing is recorded.
   */
  public static Logger getExistingLogger(String aLogName, Properties aProperties) {
    Logger log = LogManager.exists(aLogName);
    
    // If a logger already exists, set the incoming properties.
    if (null != log) {
      setLoggerProperties(aLogName, aProperties);
    }
    else {
      // If no logger exists, return the default Logger
      log = getDefaultLogger();      
    }
    return log;
  }
  
  
  public static Logger resetLoggingLevel(String aLogName, String aLogLevelStr) {
    Logger log = LogManager.exists(aLogName);
    
    if (null == log) {
      return null;
    }
    
    Level logLevel = Level.toLevel(aLogLevelStr);
      
    log.info("Resetting the log level to the value:" + logLevel.toString());
      
    log.setLevel(logLevel);
    
    return log;  
  }

  public static boolean resetFile(String aLogName, String aLogDir) {
    String logFileName = aLogDir + "/" + aLogName + ".log";
    // The appender carries the logger's own name, as set up by setLoggerAppenderProperties. A name
    // that falls back to the default logger has no such appender, and the call returns false.
    RollingFileAppender as = (RollingFileAppender)getExistingLogger(aLogName).getAppender(aLogName);
    if (null == as) {
      return false;
    }

    as.setFile(logFileName);
    // The new file is opened only when activateOptions runs.
    as.activateOptions();
    logFileName = as.getFile();
    return true;
  }

  public static boolean resetMaxFileSize(String aLogName, String aLogFileMaxSizeKB) {
    RollingFileAppender as = (RollingFileAppender)getExistingLogger(aLogName).getAppender(aLogName);
    if (null == as) {
      return false;
    }
    as.setMaxFileSize(aLogFileMaxSizeKB);
    as.activateOptions();
    aLogFileMaxSizeKB = as.getFile();
    return true;
  }

  public static boolean resetMaxBkupIndex(String aLogName, int aMaxBkupIndex) {
    RollingFileAppender as = (RollingFileAppender)getExistingLogger(aLogName).getAppender(aLogName);
    if (null == as) {
      return false;
    }
    as.setMaxBackupIndex(aMaxBkupIndex);
    as.activateOptions();
    String logFileName = as.getFile();
    return true;
  }

  public static boolean resetConversationPattern(String aLogName, String aConversationPattern) {
    RollingFileAppender as = (RollingFileAppender)getExistingLogger(aLogName).getAppender(aLogName);
    if (null == as) {
      return false;
    }
    PatternLayout layout = new PatternLayout(aConversationPattern);   
    as.setLayout(layout);
    as.activateOptions();  
    return true;
  }

  public static String getTimeStamp() {
    SimpleDateFormat formatter = new SimpleDateFormat(timeStampFormat);          
    Date currentTime = new Date();
    return formatter.format(currentTime);
  }
  

  
  private static synchronized boolean setLoggerProperties(String aLogName, String aLogLevelVal, String aLogFileName, String aLogFileMaxSizeKB, String aMaxBkupIndex, String anAppenderConversationPatternVal) {
    try {
      if (null == loggerPropertiesTable) {
        loggerPropertiesTable = new Hashtable();
      }
  
      Properties configureProps = null;
      
      // The root entry is recorded once; later calls skip it.
      if (loggerPropertiesTable.isEmpty() || !loggerPropertiesTable.containsKey(rootLogger) ) {
        configureProps = setRootProperties();
      }
  
      // A name already in the table keeps its first properties; this path cannot change them.
      if (!loggerPropertiesTable.containsKey(aLogName)) {
        // local variables will be set if the relevant parameter is null.
        configureProps = setLoggerAppenderProperties(aLogName, aLogLevelVal, aLogFileName, aLogFileMaxSizeKB, aMaxBkupIndex, anAppenderConversationPatternVal);
      }
      else {
        System.out.println("This logger " + aLogName + " already has properties set. Use the relevant modify methods to change these properties");
      }
  
      PropertyConfigurator.configure(configureProps);
      return true;  
    }
    catch (Throwable t) {
      System.err.println("Error initialising the logfile: " + t.toString());    
      return false;  
    }
  }

  private static synchronized boolean setLoggerProperties(String aLogName, Properties aProperties) {

    if (null == loggerPropertiesTable) {
      loggerPropertiesTable = new Hashtable();
    }

    Properties configureProps = null;

    if (loggerPropertiesTable.isEmpty() || !loggerPropertiesTable.containsKey(rootLogger) ) {
      configureProps = setRootProperties();
    }

    if (!loggerPropertiesTable.containsKey(aLogName)) {
      loggerPropertiesTable.put(aLogName, aProperties);
    }
    else {
      System.out.println("This logger " + aLogName + " already has properties set. Use the relevant modify methods to change these properties");
    }

    return true;
  }

  private static Properties setRootProperties() {
    Properties loggingProperties = new Properties();
    loggingProperties.setProperty(rootLogger, rootLoggerVal);

    loggerPropertiesTable.put(rootLogger, loggingProperties);
      
    return loggingProperties;
  }
  
  // This sets the logger parameters and the default values for the appender if no values are passed in.
  private static Properties setLoggerAppenderProperties(String aLogName, String aLogLevelVal, String aLogFileName, String aLogFileMaxSizeKB, String aMaxBkupIndex, String anAppenderConversationPatternVal) {
    if (null == aLogFileMaxSizeKB || "".equals(aLogFileMaxSizeKB)) {
      aLogFileMaxSizeKB = logFileMaxSizeVal;
    }
 
    if (null == aMaxBkupIndex || "".equals(aMaxBkupIndex)) {
      aMaxBkupIndex = maxBkupIndexVal;
    }    

    if (null == anAppenderConversationPatternVal || "".equals(anAppenderConversationPatternVal)) {
      anAppenderConversationPatternVal = appenderConversationPatternVal;
    }    
    
    Properties loggingProperties = new Properties();

    // log4j.logger.<LogName>=Debug, LogName
    // Where LogName would be something like ConcertClient.
    // This maps the application to the relevant logger.

    String subLoggerName = subLoggerRoot + aLogName;
    // Level then appender name, e.g. "INFO,Rules". The appender is named after the logger, which
    // the reset methods depend on.
    String subLoggerVal  = aLogLevelVal +"," + aLogName;
    
    loggingProperties.setProperty(subLoggerName, subLoggerVal);
      
    // log4j.appender.ConcertClient=org.apache.log4j.RollingFileAppender
    String appenderClass = makeAppenderClassName(aLogName);
    loggingProperties.setProperty(appenderClass, appenderClassVal);
 
    // log4j.appender.Rules.File=/concert/logs/Rules.log
    String logFileName = appenderClass + ".File";
    loggingProperties.setProperty(logFileName, aLogFileName);

    // log4j.appender.Rules.MaxFileSize=10000000KB
    String logFileMaxSize = appenderClass + ".MaxFileSize";
    loggingProperties.setProperty(logFileMaxSize, aLogFileMaxSizeKB);

    // log4j.appender.Rules.MaxBackupIndex=5
    String maxBkupIndex = appenderClass + ".MaxBackupIndex";
    loggingProperties.setProperty(maxBkupIndex, aMaxBkupIndex);
    
    // log4j.appender.Rules.layout=org.apache.log4j.PatternLayout
    String appenderLayout = appenderClass + ".layout";
    loggingProperties.setProperty(appenderLayout, appenderLayoutClassVal);
    
    // log4j.appender.Rules.layout.ConversionPattern=%d %5p [%t] - %m%n
    String appenderConversationPattern = appenderLayout + ".ConversionPattern";
    loggingProperties.setProperty(appenderConversationPattern, anAppenderConversationPatternVal);
    
    loggerPropertiesTable.put(aLogName, loggingProperties);
      
    return loggingProperties;
  }
  
  private static String makeAppenderClassName(String aLogName) {
    String appenderClassName = appenderClassRoot;
    
    // A null or empty name yields the bare "log4j.appender" key.
    if (null == aLogName || "".equals(aLogName)) {
      return appenderClassName;
    }
    
    appenderClassName = appenderClassName + "." + aLogName;
    
    return appenderClassName;
  }
  
  /**
   * 
   * Sets the cntxt as the logger namespace in the following way:
   * For each thread, the logger 'namespace' is held in the thread name,
   * following the convention: 
   * "namespace" [/uid]
   * 
   * If the thread name already has an associated namespace, everything before
   * its last slash is replaced with cntxt.
   * 
   * @param cntxt 
   */
  
  public static void setLogCntxt(String cntxt) {
    String threadName = Thread.currentThread().getName();
    // The context followed by a slash at the start of the thread name counts as already
    // set.
    if(threadName.startsWith(cntxt + "/")) { // cntxt already exists in thread name
      return;
    }    
    int pos = threadName.lastIndexOf('/');
    // "pool-1" with cntxt "Rules" becomes "Rules/pool-1". Later, "Rules/42/pool-1" with "Billing"
    // becomes "Billing/pool-1", dropping the uid.
    if(pos==-1) { // First time a thread is used. It does not have logger namespace in its name.
      Thread.currentThread().setName(cntxt+"/"+threadName);
    } else {
      Thread.currentThread().setName(cntxt+threadName.substring(pos));
    }
  }

  public static Logger getCntxtLogger() {
    String threadName = Thread.currentThread().getName();
    int pos = threadName.indexOf('/');
    // No slash, or a leading one, means no namespace.
    if (pos<=0) {
      return getDefaultLogger();
    }
    String logName = threadName.substring(0,pos);
    return getExistingLogger(logName);
  }

  public static String getContId() {
    String threadName = Thread.currentThread().getName();
    int pos = threadName.indexOf('/');
    int pos2 = threadName.lastIndexOf('/');
    // Needs two slashes: "Rules/42/pool-1" gives "42". Otherwise a random value from 0 to 999998
    // is returned, which need not be unique.
    if (pos == -1 || pos == pos2) { //There isn't a unique id attached to the thread. Return a random number
      return String.valueOf(rm.nextInt(999999));
    }
    return threadName.substring(pos+1,pos2);
  }

  public static String getCntxtLogName() {
    String threadName = Thread.currentThread().getName();
    int pos = threadName.indexOf('/');
    if (pos<=0) {
      return "Default";
    }
    String logName = threadName.substring(0,pos);
    return logName;
  }  

  public static String getCntxtFullName() {
    String threadName = Thread.currentThread().getName();
    // Everything before the last slash: "Rules/42/pool-1" gives "Rules/42".
    int pos = threadName.lastIndexOf('/');
    if (pos<=0) {
      return "Default";
    }
    return threadName.substring(0,pos);
  }
  public static void debug(Object message) {
    getCntxtLogger().debug(message);
  }

  public static void debug(Object message, Throwable t) {
    getCntxtLogger().debug(message, t);
  }

  public static void error(Object message) {
    getCntxtLogger().error(message);
  }

  public static void error(Object message, Throwable t) {
    getCntxtLogger().error(message, t);
  }

  public static void info(Object message) {
    getCntxtLogger().info(message);
  }

  public static void info(Object message, Throwable t) {
    getCntxtLogger().info(message, t);
  }

  public static void warn(Object message) {
    getCntxtLogger().warn(message);
  }

  public static void warn(Object message, Throwable t) {
    getCntxtLogger().warn(message, t);
  }

  public static void stat(Object message) {
    // These tagged messages all go out at INFO level, so they disappear if the level is above
    // INFO.
    getCntxtLogger().info("STAT: "+message);
  }

  public static void alarm(Object message) {
    getCntxtLogger().info("ALARM: "+message);
  }

  public static void operator(Object message) {
    getCntxtLogger().info("OPERATOR: "+message);
  }

  public static void system(Object message) {
    getCntxtLogger().info("SYSTEM: "+message);
  }
  public static void fatal(Object message) {
    getCntxtLogger().fatal(message);
  }

  public static void fatal(Object message, Throwable t) {
    getCntxtLogger().fatal(message, t);
  }
  
  /**
   * 
   * Logs an error; the stack trace is only included when debug is enabled.
   * 
   * @param msg error message
   * @param e exception
   */
  
  public static void errorDebug(String msg, Exception e) { 
    Logger log = getCntxtLogger();
    if(log.isDebugEnabled()) {
        log.error(msg,e);
    } else {
        log.error(msg+" "+e.toString());
    }
  }


  /**
   * Force logs to flush to all appenders, don't wait for shutDown hooks.
   */
  public static void shutdown() {
    LogManager.shutdown();
  }

  public static void initShutdown(){
    // The hook runs on every JVM exit, including normal ones, so this fatal line is written each
    // time.
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() {
        InvobrokerLogger.fatal("Fatal issue in code, shutdown");
      }
    });
  }

  
}

// EOF
