package com.brivatec.log;

import com.brivatec.invobroker.solution.SolutionAdministrator;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class provides PL specific methods for writing log4j log messages,
 * which have PL specific tags included in them.
 */
public class LoggerTagger
{
    /** Defines the log tag - also used to create key for determining the required logger to log to */
    public enum LogTag  { ERROR, WARN, INFO };

    /** Defines the log levels - to control the value used when logging messages */
    public enum LogLevel
    {
        /**
         * The numbers order the levels from DEBUG, the lowest, to FATAL, the highest.
         */
        DEBUG(0), INFO(1), WARN(2), ERROR(3), FATAL(4);

        private final int value;

        LogLevel(int value)
        {
            this.value = value;
        }

        public int value()
        {
            return value;
        }
    };

    /**
     * Both markers are a single space, so tag "WARN" becomes " WARN ".
     */
    private static final String startTag = " ";
    private static final String endTag = " ";
    private static final String divider = " - ";

    /**
     * Constructor - invisible.
     */
    private LoggerTagger()
    {

        }

    /**
     * This tags the log message with the required tags, and then logs the message
     * at corresponding level specified to the root log file.
     *
     * @param aLogId String - the log Id of the log to which this messgae shall be logged
     * @param aLogMessage String - the message to be logged
     * @param aLogLevel LogLevel - the level at which to log the message
     * @param aLogTag LogTag - the tag to attach to log message

     */
    public static void tagLog( String aLogId,
                                String aLogMessage,
                                LogLevel aLogLevel,
                                LogTag aLogTag)
        {
            Logger primaryLog = null;
            // A null id uses the default logger; an unknown id also reaches the default logger
            // through getExistingLogger.
            if (null == aLogId)
            {
                primaryLog = InvobrokerLogger.getDefaultLogger();
            }
            else
            {
                primaryLog = InvobrokerLogger.getExistingLogger(aLogId);
            }

            // A null tag is written as " null ". With tag INFO and message "x" this gives " INFO
            // x".
            String taggedLogMsg = getLogTag(""+aLogTag) + aLogMessage;

            // Log to specified package logger according to the specified log level.
            switch (aLogLevel)
            {
                // aLogLevel must not be null; switching on a null enum throws
                // NullPointerException.
                case DEBUG:
                    primaryLog.debug(taggedLogMsg);
                    break;
                case INFO:
                    primaryLog.info(taggedLogMsg);
                    break;
                case WARN:
                    primaryLog.warn(taggedLogMsg);
                    break;
                case ERROR:
                    primaryLog.error(taggedLogMsg);
                    break;
                case FATAL:
                    primaryLog.fatal(taggedLogMsg);
                    break;
            }
            primaryLog = null;
            taggedLogMsg = null;
        }

    /**
     * This tags the log message with the required PL specific tags [,prefixes the name of the solution associated with this message]
     * , and then logs the message at corresponding level specified to the root log file. If there is an associated solution,
     * then the message is also logged to the appropriately configured solutions package log file.
     *
     * @param aLogId String - the log Id of the log to which this messgae shall be logged
     * @param aLogMessage String - the message to be logged
     * @param aLogLevel LogLevel - the level at which to log the message
     * @param aLogTag LogTag - the tag to attach to log message

     */
    public static void tagLogAndSolutionLogs
                                (   String aLogId,
                                    String aLogMessage,
                                    LogLevel aLogLevel,
                                    LogTag aLogTag
                                )
    {
        Logger primaryLog = null;
        if (null == aLogId)
        {
            primaryLog = InvobrokerLogger.getDefaultLogger();
        }
        else
        {
            primaryLog = InvobrokerLogger.getExistingLogger(aLogId);
        }

        Vector solutionIds = SolutionAdministrator.getSolutionIdsForGateway(aLogId);
        Vector secondaryLogs = null;
        Logger sLog = null;
        if (null != solutionIds)
        {
            for (int i=0; i<solutionIds.size(); i++)
            {
                // An id with no logger resolves to the default logger, so the message is also
                // written there.
                sLog = InvobrokerLogger.getExistingLogger((String)solutionIds.elementAt(i));
                if (null != sLog)
                {
                    // Create container for secondary logs, if not already done so
                    if (null == secondaryLogs)
                    {
                        secondaryLogs = new Vector();
                    }
                    // add log to the secondary logs
                    secondaryLogs.add(sLog);
                }
            }
        }

        String taggedLogMsg = getLogTag(""+aLogTag) + aLogMessage;
        // Solution logs get both the level tag and the gateway id. For example, tag WARN with id
        // "GW1" gives " WARN  GW1 x", and a null id is written as " null ".
        String taggedSolLogMsg = getLogTag(""+aLogTag) + getLogTag(aLogId) + aLogMessage;

        // In both primary and secondary cases, log messages according to the specified log level.
        switch (aLogLevel)
        {
            case DEBUG:
                primaryLog.debug(taggedLogMsg);
                if ( null != secondaryLogs )
                {
                    for(int i=0; i<secondaryLogs.size(); i++)
                    {
                        ((Logger)secondaryLogs.elementAt(i)).debug(taggedSolLogMsg);
                    }
                }
                break;
            case INFO:
                primaryLog.info(taggedLogMsg);
                if ( null != secondaryLogs )
                {
                    for(int i=0; i<secondaryLogs.size(); i++)
                    {
                        ((Logger)secondaryLogs.elementAt(i)).info(taggedSolLogMsg);
                    }
                }
                break;
            case WARN:
                primaryLog.warn(taggedLogMsg);
                if ( null != secondaryLogs )
                {
                    for(int i=0; i<secondaryLogs.size(); i++)
                    {
                        ((Logger)secondaryLogs.elementAt(i)).warn(taggedSolLogMsg);
                    }
                }
                break;
            case ERROR:
                primaryLog.error(taggedLogMsg);
                if ( null != secondaryLogs )
                {
                    for(int i=0; i<secondaryLogs.size(); i++)
                    {
                        ((Logger)secondaryLogs.elementAt(i)).error(taggedSolLogMsg);
                    }
                }
                break;
            case FATAL:
                primaryLog.fatal(taggedLogMsg);
                if ( null != secondaryLogs )
                {
                    for(int i=0; i<secondaryLogs.size(); i++)
                    {
                        ((Logger)secondaryLogs.elementAt(i)).fatal(taggedSolLogMsg);
                    }
                }
                break;
        }
        primaryLog = null;
        secondaryLogs = null;
        sLog = null;
        taggedLogMsg = null;
        taggedSolLogMsg = null;
    }


    /**
     * This method returns information concerning available tags.
     * @return Vector - of String - giving the supported tags.
     */
    public static Vector getLogTags()
    {
        LogTag[] tags = LogTag.values();
        Vector completeTags = null;
        if ( null != tags &&
             tags.length > 0 )
        {
            completeTags = new Vector();
            for(int i=0; i<tags.length; i++)
            {
                // Results follow enum declaration order: " ERROR ", " WARN ", " INFO ".
                completeTags.add(LoggerTagger.getLogTag(""+tags[i]));
            }
        }
        return completeTags;
    }

    /**
     * This method is for internal use only. It creates the actual tag to be added to the message
     * based on the tag type information provided in the call to the corresponding method.
     * @param aBasicTag String - known tag type
     * @return String - the corresponding tag to be added to the log message string.
     */
    private static String getLogTag(String aBasicTag)
    {
        return startTag + aBasicTag + endTag;
    }

}
