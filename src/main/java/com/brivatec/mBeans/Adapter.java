/*
 * JMX notification broadcaster that also buffers processing statistics. Every notification that
 * reaches sendNotification, directly, through forwardNotification or from the two producers, is
 * printed and then delivered to listeners. Statistics notifications are also appended to a history
 * capped at ten entries. processingStatsForFusion drains that history into one string, holding the
 * same instance lock as sendNotification so no entry is added mid-drain. Setting the cache size
 * emits an attribute-change notification.
 */
package com.brivatec.mBeans;

import com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF;
import com.brivatec.invobroker.imsManager.ImsManagerIF;

import java.util.Vector;

import javax.management.AttributeChangeNotification;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

public class Adapter extends NotificationBroadcasterSupport implements AdapterMBean {
  /**
   * Created lazily by the first statistics notification and reset to null after each drain, so
   * null means no statistics have arrived since the last drain.
   */
  private Vector processingStatsHistory = null;
  /**
   * Static, so each constructor call replaces the reference seen by every Adapter instance; the
   * other static reference is left as it was.
   */
  private static InvobrokerGatewayManagerIF igm = null;
  private static ImsManagerIF ims = null;


  public Adapter(InvobrokerGatewayManagerIF anIgmRef) {
    igm = anIgmRef;
  }

  public Adapter(ImsManagerIF anImsRef) {
    ims = anImsRef;
  }

  /**
   * Returns an array of <CODE> MBeanNotificationInfo</CODE> objects describing
   * the notifications emitted by the model MBean.
   *
   * @return The array of <CODE> MBeanNotificationInfo</CODE> objects.
   */
  public MBeanNotificationInfo[] getNotificationInfo() {
    return new MBeanNotificationInfo[] {
      new MBeanNotificationInfo(new  String[]   { "ImsProblemNotification" },
                                ImsProblemNotification.class.getName(),
                                "This notification is emitted there is a problem."),
      new MBeanNotificationInfo(new String[]   { "ImsStatsNotification" },
                                ImsStatsNotification.class.getName(),
                                "This notification is emitted when processing statics are being relayed."),
      new MBeanNotificationInfo(new String[]  { "jmx.attribute.change" },
                                AttributeChangeNotification.class.getName(),
                                "An attribute of this MBean has changed"),
      new MBeanNotificationInfo(new String[]  { "ImsAlarmNotification" },
                                Notification.class.getName(),
                                "Alarm notification"),
    };
  }

  /**
   * Emits a notification.
   *
   * @param  notification  The notification to be sent.
   */
  public void sendNotification(Notification notification) {
    String nType = notification.getType();
    System.out.println("Adapter got Notification type:" + nType + " message:" + notification.getMessage());
    // Only a notification whose type string equals this fully qualified name is recorded, and the
    // cast below expects it to be an ImsStatsNotification instance; recorded or not, the
    // notification is still broadcast afterwards.
    if (null != nType && "com.brivatec.mBeans.ImsStatsNotification".equals(nType)) {
      synchronized (this) {
        if (null == processingStatsHistory) {
          processingStatsHistory = new Vector();
        } else if (processingStatsHistory.size() >= 10) {
          processingStatsHistory.remove(0);
        }
        processingStatsHistory.add(((ImsStatsNotification)notification).getProcessingStats());
        System.out.println("Adapter - the processingStats is now:" +  processingStatsHistory);
      }
    }

    super.sendNotification(notification);
  }

  /**
   * Returns the history of processing statistics, each entry as CSV values,
   * so that it can then be sent on to fusion. The history is cleared afterwards.
   *
   * @return '|' separated list of processed stats.
   */
  public String processingStatsForFusion() {
    String fusionString = "";
    synchronized (this) {
      if (null != processingStatsHistory) {
        ProcessingStats ps = null;
        // Entries are joined with '|' only between them, so three entries give "a|b|c", and an
        // absent history returns the empty string.
        for (int i = 0 ; i < processingStatsHistory.size() ; i++) {
          ps = (ProcessingStats)processingStatsHistory.elementAt(i);
          fusionString += ps.getCSVStatValues();
          if ((i + 1) < processingStatsHistory.size()) {
            fusionString += "|";
          }
        }
        // Discarding the history here means each entry is returned by at most one call; the next
        // statistics notification starts a new history.
        processingStatsHistory.clear();
        processingStatsHistory = null;
      }
    }

    return fusionString;
  }



  public void forwardNotification(Notification notification) {
    this.sendNotification(notification);
  }

  /* test notification producer */
  public synchronized void doSomethingDodgy() {
    // Synchronized so the counter's post-increment is not interleaved with setCacheSize; the first
    // notification from a new instance gets number 1.
    Notification ipn = new Notification("ims.alarm",
                                        this,
                                        sequenceNumber++,
                                        System.currentTimeMillis(),
                                        "You've done something dodgy. Please desist.");
    sendNotification(ipn);
  }
    

    public int getCacheSize() {
      return cacheSize;
    }

    // simulate operation caching
    public synchronized void setCacheSize(int size) {
      // Keeping the previous value lets the notification report both old and new sizes; it is sent
      // on every call, even when the size is unchanged.
      int oldSize = cacheSize;
      cacheSize = size;
      System.out.println("Cache size now " + cacheSize);

      Notification n = new AttributeChangeNotification(this,
                                                       sequenceNumber++,
                                                       System.currentTimeMillis(),
                                                       "CacheSize changed",
                                                       "CacheSize",
                                                       "int",
                                                       oldSize,
                                                       cacheSize);
      sendNotification(n);
    }

    public String getState() {
        return state;
    }


    private int    cacheSize = DEFAULT_CACHE_SIZE;
    private static final int DEFAULT_CACHE_SIZE = 200;
    private long   sequenceNumber = 1;
    /**
     * Only assigned here, so getState reports UP throughout the shown code.
     */
    private String state = "UP";
}
