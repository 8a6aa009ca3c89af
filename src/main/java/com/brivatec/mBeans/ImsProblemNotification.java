/*
 * A JMX notification whose type is fixed to the problem type, so callers supply only the source,
 * sequence number, time stamp and message.
 */
package com.brivatec.mBeans;

import javax.management.Notification;

public class ImsProblemNotification extends Notification {
	
	/**
	 * 
	 * @param source
	 * @param sequenceNumber
	 * @param timeStamp
	 * @param message
	 */
	public ImsProblemNotification(Object source, 
			                      long sequenceNumber, long timeStamp, 
			                      String message) {
		
		super(ImsNotificationTypes.IMS_STATS_PROBLEM_TYPE, source, sequenceNumber, timeStamp, message);
	}

}
