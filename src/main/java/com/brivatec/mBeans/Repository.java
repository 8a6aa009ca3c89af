/*
 * Notification-broadcasting MBean; its empty interface publishes no attributes or operations.
 */
package com.brivatec.mBeans;

import javax.management.NotificationBroadcasterSupport;

public class Repository extends NotificationBroadcasterSupport implements RepositoryMBean {

	public Repository() {
		super();
	}
}
