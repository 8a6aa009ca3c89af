/*
 * Shared helpers for the log monitor actions, all working on one DynaValidatorForm whose fields
 * carry the selected id, log directory, file list, chosen file, tags and search results.
 * updateLogFileNames lists the log files present on disk, and setLogTags fills the tag choices.
 * extractSummaryData then searches the chosen file for the tag and free text, storing the matching
 * lines or posting an error or no-match message on the request. resetMonitorData clears these
 * fields.
 */
package com.brivatec.invobroker.struts.actions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.validator.DynaValidatorForm;

public class MonitorDisplayBaseAction extends IGMBaseAction
{
  
  /**
   * Marks an empty choice, both in the file list and as the first log tag; extractSummaryData
   * treats either as nothing selected.
   */
  public static String NO_LOG_DATA = "--NONE--";
  /**
   * Matched as a plain substring with its spaces, so only lines with a space on both sides of INFO
   * match.
   */
  public static String DEFAULT_LOG_TAG = " INFO ";

  protected void updateLogFileNames(DynaValidatorForm monitorForm, boolean resetCurrent) throws Exception
  {
    String anId = (String)monitorForm.get("selectedId");
    String logDir = (String)monitorForm.get("logFileDir");
    Integer numLogs = (Integer)monitorForm.get("maxLogBackups");
    // Without a backup count only the base <id>.log file is checked, since the backup loop starts
    // at 1.
    if (null == numLogs)
    {
      numLogs = new Integer(1);
    }
    Vector fNames = new Vector();
    String mostRecentLogFile = null;
    int listPosition = 0;
    File logFile = null;
    String logFileName = logDir + "/"+anId+".log";
    logFile = new File(logFileName);
    if (logFile.exists())
    {
      mostRecentLogFile = anId+".log";
      fNames.add(mostRecentLogFile);
    }
    // preselectedLogFile only remembers <id>.log, while later finds overwrite mostRecentLogFile.
    // For id gw1 with gw1.log.2 and ConcertAlarms.log present but no gw1.log, the choice becomes
    // ConcertAlarms.log, because event and alarm logs replace a backup name picked earlier.
    String preselectedLogFile = mostRecentLogFile;
    // Backups are checked as <id>.log.1 up to <id>.log.(maxLogBackups-1); a missing one is skipped
    // and the scan goes on.
    for (int i=1; i<numLogs.intValue(); i++)
    {
      logFileName = logDir + "/"+anId+".log."+i;
      logFile = new File(logFileName);
      if (logFile.exists())
      {
        fNames.add(anId+".log."+i);
        if (null == mostRecentLogFile)
        {
          mostRecentLogFile = anId+".log."+i;
        }
      }
  	  logFile = null;
	}
	logFileName = logDir + "/EventLog_"+anId+".log";
	logFile = new File(logFileName);
	if (logFile.exists())
	{
	  mostRecentLogFile = "EventLog_"+anId+".log";
	  fNames.add(mostRecentLogFile);
	}
	logFileName = logDir + "/ConcertAlarms.log";
	logFile = new File(logFileName);
	if (logFile.exists())
	{
	  mostRecentLogFile = "ConcertAlarms.log";
	  fNames.add(mostRecentLogFile);
	}
    String [] logFileNames = null;
    if (0 < fNames.size()) 
    {
      logFileNames = new String [fNames.size()];
      fNames.toArray(logFileNames);
    }
    else 
    {
      // With no file found the list still has one entry, NO_LOG_DATA, which is also selected when
      // resetCurrent is set.
      logFileNames = new String[1];
      logFileNames[0] = NO_LOG_DATA;
      mostRecentLogFile = NO_LOG_DATA;
    }
    monitorForm.set("logFileNames", logFileNames);
    // When resetCurrent is false the current file choice is kept, even if it no longer appears in
    // the new list.
    if (resetCurrent)
    {
      monitorForm.set("currentSourceLogFile", (null != preselectedLogFile) ? preselectedLogFile : mostRecentLogFile);
    }
  }

  protected void extractSummaryData(DynaValidatorForm monitorForm, HttpServletRequest request) throws Exception
  {
    // Get the search text and search the summary log file
    monitorForm.set("summaryLogData",null);
    String aDir = (String)monitorForm.get("logFileDir");
    String currentFileName = (String)monitorForm.get("currentSourceLogFile");
    String sourceFileName = aDir + "/" + currentFileName;
    // The search runs only when a real file is chosen and its canonical parent directory is
    // exactly the log directory configured for the selected id. A name such as ../other.log, or a
    // file in a subdirectory, ends in the nofile error.
    if (NO_LOG_DATA.equals(currentFileName) || !isInLogDir(ims.retrieveAgentConfigData((String)monitorForm.get("selectedId")).getLogDirectory(), sourceFileName))
    {
      // The user has selected a non existent log file
      ActionErrors errors = new ActionErrors();
      errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.monitor.log.nofile"));
      saveErrors(request,errors);
    }
    else
    {
      // The user has selected a log file to search
      String searchTag = (String)monitorForm.get("logTag");
      if (NO_LOG_DATA.equals(searchTag)) 
      {
        searchTag = null;
      }
      String freeText = (String)monitorForm.get("searchText");
      // The trimmed text is written back to the form, so whitespace-only text counts as empty in
      // the check below.
      if (null != freeText)
      {
    	freeText = freeText.trim();
    	monitorForm.set("searchText", freeText);
      }
      if ((null==searchTag) && ((null==freeText) || ("".equals(freeText))))
      {
        // Tell the monitor form to populate the summaryLogData with a message and return
        monitorForm.set("summaryLogData","The search criteria must be filled before a search can occur. A non \"" + NO_LOG_DATA + "\" log tag and/or search text must be specified.");
        logger.debug("There is no search text selected. A non --NONE-- log tag and/or search text must be specified before a search can occur.");
        return;
      }
      BufferedReader in = null;
      StringBuffer contents = new StringBuffer(100000);
      try
      {
    	in = new BufferedReader(new FileReader(sourceFileName));
        String aLine = null;
        while (null != (aLine=in.readLine()))
        {
          // A line is kept when it contains the tag, and also the free text if any was given; with
          // no tag, it must contain the free text. For tag " INFO " and text timeout, "10:02 INFO
          // timeout on G1" is kept and "10:02 WARN timeout" is not.
          if (null != searchTag)
          {
        	if (-1 != aLine.indexOf(searchTag)) 
            {
              // Now perform the freeText search 
              if ((null != freeText) && (!"".equals(freeText)))
              {
                if (-1 != aLine.indexOf(freeText))
                {
                  contents.append(aLine+"\n");
                }
                  
              }
              else if ((null == freeText) || ("".equals(freeText)))
              {
            	contents.append(aLine+"\n");
              }
            }
          }
          else if (null == searchTag)
          {
            if ((null != freeText) && (!"".equals(freeText)))
            {
              if (-1 != aLine.indexOf(freeText))
              {
                contents.append(aLine+"\n");
              }
                
            }
          }            
        }
        // With no matches the results stay null. A no-match message then names the criteria,
        // joined as "<tag> and <text>" when both were used, plus the file path.
        if (contents.length() > 0)
        {
          monitorForm.set("summaryLogData",contents.toString());
        }
        else
        {
          String aSearchText = null;
          if (null != searchTag)
          {
            aSearchText = searchTag;
            if ((null != freeText) && (!"".equals(freeText)))
            {
              aSearchText = aSearchText + " and " + freeText;
            }
          }
          else
          {
            aSearchText = freeText;
          }
          ActionMessages messages = new ActionMessages();
          messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("messages.monitor.log.nomatch", aSearchText, sourceFileName));
          saveMessages(request, messages);
        }
      }
      finally
      {
        // The reader is closed even when reading fails.
        if (null != in)
        {
  		  in.close();
  		  in = null;
        }
      }
	}
  }

  private boolean isInLogDir(String aDir, String sourceFileName) throws IOException
  {
    // Both paths are made canonical so that '..' segments are resolved before the comparison; this
    // can throw IOException.
    File baseDir = new File(aDir + "/").getCanonicalFile();
    File parent = new File(sourceFileName).getCanonicalFile().getParentFile();
    return baseDir.equals(parent);
  }

  protected void resetMonitorData(DynaValidatorForm monitorForm)
  {
  	// Sets each monitor field back to null, including the cached log tags, so the next setLogTags
  	// call fetches them again.
  	monitorForm.set("selectedId", null);
  	monitorForm.set("maxLogBackups", null);
  	monitorForm.set("logTags", null);
  	monitorForm.set("logTag", null);
  	monitorForm.set("logFileDir", null);
    monitorForm.set("logFileNames",null);  	
  	monitorForm.set("currentSourceLogFile", null);
  	monitorForm.set("summaryLogData",null);		
  	monitorForm.set("searchText",null);
  }

  protected void setLogTags(DynaValidatorForm monitorForm, boolean reset) throws Exception
  {
  	String [] logTags = (String [])monitorForm.get("logTags");
  	// Tags are fetched only when the form has none cached. Index 0 is always NO_LOG_DATA, so tags
  	// [A, B] become [--NONE--, A, B], and a null result leaves just [--NONE--].
  	if ((null == logTags) || (0 == logTags.length))
  	{
  	  Vector tags = ims.getLogTags();
  	  int tagListSize = 1;
  	  if (null != tags) tagListSize += tags.size();
  	  logTags = new String[tagListSize];
  	  logTags[0] = NO_LOG_DATA;
  	  for (int i=1; i<tagListSize; i++)
  	  {
  	    logTags[i] = (String)tags.get(i-1);
  	  }
  	  tags = null;
  	}
  	monitorForm.set("logTags", logTags);
  	if (reset)
  	{
  	  // Resetting selects DEFAULT_LOG_TAG rather than the NO_LOG_DATA entry, so a fresh search
  	  // filters on INFO lines.
  	  monitorForm.set("logTag", DEFAULT_LOG_TAG);
  	}
  }
 
}
