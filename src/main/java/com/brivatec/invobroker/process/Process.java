/*
 * Base for the processes an agent runs, whose execute returns null unless a subclass overrides it.
 * A run is timed by calling startTimer before the work and setDataSetStats after it, which stops
 * the timer and passes the file's length with the stop result to MoManager.instance.
 */
package com.brivatec.invobroker.process;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.utils.Stopwatch;
import com.brivatec.log.InvobrokerLogger;
import com.brivatec.mBeans.MoManager;

import java.io.File;

/**
 * Generic process to enable the execution of business logic that in turn
 * can be used by an agent
 */

public class Process implements ProcessIF 
{

	protected String agentId;
	protected String controllerId;
	protected String logName;
	private Stopwatch timer = new Stopwatch();
	
	
	public Process(String agentId, String controllerId) {
		this.agentId = agentId;
		this.controllerId = controllerId;
		// The agent id doubles as the log name that subclasses pass to configuration lookups.
		this.logName = agentId;
	}
	
	public Object execute(Object data)
	throws ImsException {
		return null;
	};
	
	protected String getXMLOutputFilename(String xsltMappingFileName)
	{
		if (xsltMappingFileName != null)
		{
			int lastDotIndex = xsltMappingFileName.lastIndexOf('.');
	
			InvobrokerLogger.getCntxtLogger().debug("Generating output XML filename based on (XSLT) mapping filename, " +xsltMappingFileName);	
			
			// Only the last dot is cut, so "maps/a.v2.xslt" becomes "maps/a.v2_toIMS.xml"; a name
			// with no dot just gets the suffix appended.
			if (lastDotIndex == -1)
			{
				return xsltMappingFileName + "_toIMS.xml";
			}
			else
			{
				return xsltMappingFileName.substring(0,lastDotIndex) + "_toIMS.xml";
			}
		} else {
			InvobrokerLogger.getCntxtLogger().error("Cannot resolve XML output filename from null XSLT Mapping Filename");			
			return "";
		}
	}	
	
	protected void startTimer(){
		timer.reset();
		timer.start();
	}
	
	protected void stopTimer(){
		timer.stop();
	}
	
	protected void setDataSetStats(String dsId, String fileName){
		MoManager.instance.
			setDataSetStats(dsId, new File(fileName).length(), timer.stop());
	}
}
