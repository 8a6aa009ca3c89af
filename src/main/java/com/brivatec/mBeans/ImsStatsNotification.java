package com.brivatec.mBeans;

import javax.management.Notification;

/**
 * Carries the processing statistics for a data sync attempt inside a JMX notification.
 */
public class ImsStatsNotification extends Notification {
	
	/**
	 * Instance of ProcessingStats that will provide the details of the statistics
	 * for the data sync that was being attempted.
	 */
	private ProcessingStats processingStats = null;

	public ImsStatsNotification(Object source, long sequenceNumber, long timeStamp, String message, ProcessingStats aStats) {
		
		// Every instance gets this same fixed type string. The stats object is stored as given and
		// may be null.
		super("com.brivatec.mBeans.ImsStatsNotification", source, sequenceNumber, timeStamp, message);
		setProcessingStats(aStats);
		
	}
	
	
	public void setProcessingStats(ProcessingStats aStats){
		
		processingStats = aStats;
	}
	
	
	public ProcessingStats getProcessingStats(){
		
		return processingStats;
	}
}
