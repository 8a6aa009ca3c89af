/*
 * Holds the type strings for statistics and problem notifications; ImsProblemNotification uses the
 * problem type.
 */
package com.brivatec.mBeans;

public class ImsNotificationTypes {
	
	public static final String IMS_STATS_NOTIFICATION_TYPE = "com.brivatec.mBeans.ImsStatsNotification";
	
	public static final String IMS_STATS_PROBLEM_TYPE = "com.brivatec.mBeans.ImsProblemNotification";
}
