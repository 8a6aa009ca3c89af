package com.brivatec.log;

import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.AgentParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.IGMParams;
import com.brivatec.invobroker.utils.NameValuePair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Reads log files written with the layout configured by InvobrokerLogger and lists the files
 * belonging to each log id.
 */
public class LogReader
{
    /**
     * Reads the given log file and returns the lines which carry the given tag
     * and/or contain the given filter text.
     * @return - String - the selected log lines, each ending with a newline
     */
    public static String getLogData(String filePath, String logTag, String filter)
    {
        BufferedReader in = null;
        StringBuilder contents = new StringBuilder(100000);
        String aLine = null;
        Logger log = InvobrokerLogger.getExistingLogger(InvobrokerLogger.IGM_LOG_NAME);
        if ( logTag != null && !logTag.isEmpty() )
        {
            // Note surround the tag with PL delimeters (spaces), to help ensure
            // its really the required tag
            logTag = " " + logTag + " [";
        }
        try
        {
            in = new BufferedReader(new FileReader(filePath));
            // A non-empty tag needs the tag, plus the filter if one is given. A null tag needs a
            // non-empty filter, so a null tag with no filter returns an empty string. An empty tag
            // is not wrapped, and indexOf("") matches every line.
            while (null != (aLine = in.readLine()))
            {
                if ( null != logTag &&
                     -1 != aLine.indexOf(logTag) )
                {
                    // valid log line
                    if ( null != filter &&
                        !filter.isEmpty() )
                    {
                        // check whether filter out this log line
                        if ( -1 != aLine.indexOf(filter) )
                       {
                            contents.append(aLine + "\n");
                       }
                    }
                    else
                    {
                      // No filter given just add the log line
                      contents.append(aLine + "\n");
                    }
                }
                else if ( null == logTag &&
                          null != filter &&
                          !filter.isEmpty() )
                {
                    if ( -1 != aLine.indexOf(filter) )
                   {
                        contents.append(aLine + "\n");
                   }

                }
            }
        }
        catch ( Exception e )
        {
            // A read error ends the scan; the lines collected so far are still returned.
            log.error("LogReader.getLogData: " + e.toString());
        }
        finally
        {
            if ( null != in )
            {
                try
                {
                    in.close();
                }
                catch ( IOException e )
                {
                    // ignore failure to close the reader
                }
            }
        }

        return contents.toString();
    }

    /**
     * Builds a hashmap with log Ids as keys and maps the keys to corresponding
     * log directories and log files.
     * @return - HashMap<String, NameValuePair> - the HashMap containing all the logs names/objects
     */
    public static HashMap<String, NameValuePair> getLogIdMap()
    {
        HashMap<String, NameValuePair> logIdMap = new HashMap<String, NameValuePair>();
        String logName = InvobrokerLogger.IGM_LOG_NAME;
        Logger log = InvobrokerLogger.getExistingLogger(logName);

        // Now loop through each ID and find the corresponding log file
        ArrayList<NameValuePair> allIds = new ArrayList<NameValuePair>();
        try
        {
            Set<String> agentIds = ConfigurationManager.getAllAgentIds().keySet();
            for(String agentId : agentIds)
            {
                AgentParams aParams = ConfigurationManager.getAgentConfigData(agentId, logName);
                allIds.add(new NameValuePair(agentId, aParams.getLogDirectory()));
            }

            IGMParams config = ConfigurationManager.getInvobrokerGatewayManagerConfigData(logName);
            allIds.add(new NameValuePair(logName, config.getLogDirectory()));
            // Every "bin" in the working directory is replaced, so "/x/bin/y/bin" becomes
            // "/x/logs/y/logs".
            allIds.add(new NameValuePair("ConcertAlarms", System.getProperty("user.dir").replace("bin",
                "logs")));

            for(NameValuePair pair : allIds)
            {
                String Id = pair.getName();
                String dir = (String)pair.getValue();
                File logDir = new File(dir);

                // list() returns null for a missing directory. The resulting exception ends the
                // whole scan, keeping only the ids already mapped.
                String[] files = logDir.list();
                ArrayList<String> list = new ArrayList<String>();
                for(String file : files)
                {
                    // This matches "<Id>.log" and its rolled backups. The sort is by text, so
                    // ".log.10" comes before ".log.2".
                    if ( file.startsWith(Id + ".log") )
                        list.add(file);
                }
                Collections.sort(list);

                for(String file : files)
                {
                    // EventLog files are appended after the sorted ones, in the order list()
                    // returned them.
                    if ( file.startsWith("EventLog") && file.contains(Id + ".log") )
                        list.add(file);
                }
                if ( !list.isEmpty() )
                    logIdMap.put(Id, new NameValuePair(dir, list));
            }
        }
        catch (Exception e)
        {
            log.error("LogReader.getLogIdMap: " + e.toString());
        }

        return logIdMap;
    }
}
