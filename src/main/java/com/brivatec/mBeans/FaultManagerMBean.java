package com.brivatec.mBeans;

import javax.management.Notification;

/**
 *
 * General interface to the Concert FaultManager
 */
public interface FaultManagerMBean {
	
	/**
	 * resend all alarms as JMX notifications
	 */
	public void resendAlarms ();
	
    /**
	 * get all active alarms
	 * @return active alarm notifications
	 */
 	public Notification[] getAlarms();
	
	
	/**
	 * get all active alarms
	 * @return active alarm notifications
	 */
 	public Notification[] fetchAlarms() ;
	
	/**
	 * Get SMTP mailhost for email alarm.
	 */
	public String getMailServer();


	/**
	 * Get recipient for email alarm.
	 */
	public String getAlarmRecipient();
	
}
