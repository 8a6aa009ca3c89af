/*
 * Notification-broadcasting MBean whose empty interface exposes no attributes or operations.
 */
package com.brivatec.mBeans;

import javax.management.NotificationBroadcasterSupport;

public class Processor extends NotificationBroadcasterSupport implements ProcessorMBean {

	public Processor() {
		super();
	}
}
