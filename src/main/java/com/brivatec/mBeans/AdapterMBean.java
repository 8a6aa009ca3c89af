package com.brivatec.mBeans;

import javax.management.Notification;

/**
 * Management interface of Adapter. Under the standard MBean naming rule, get/set pairs become
 * attributes and the other methods become operations.
 */
public interface AdapterMBean {
  /**
   * Forwards a JMX notification to the listeners of this MBean.
   */
  public void forwardNotification(Notification notification);

  /**
   * Returns the history of processing statistics, each entry as CSV values,
   * so that it can then be sent on to fusion.
   *
   * @return '|' separated list of processed stats.
   */
  public String processingStatsForFusion();

  public void doSomethingDodgy();

  public int getCacheSize();
  public void setCacheSize(int size);

  public String getState();
}
