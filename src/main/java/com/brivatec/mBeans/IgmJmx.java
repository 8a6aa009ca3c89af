/*
 * Emits JMX notifications about a status string that starts as "LOGGED IN". The three no-argument
 * operations all route through setStatus, which broadcasts an attribute change carrying the old
 * and new value before storing the new one. doSomethingDodgy broadcasts a problem notification
 * instead, and getNotificationInfo advertises both kinds to JMX clients. Every notification here
 * is sent with sequence number 0 and time stamp 0.
 */
package com.brivatec.mBeans;

import javax.management.AttributeChangeNotification;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

public class IgmJmx extends NotificationBroadcasterSupport {
	
	public IgmJmx( ) {
		super( );
		
		this.status = LOGGED_IN_STATUS;
	}
	
	
	///////////////////////////////// Methods
	
	
	public void makeMeBusy( ) {
		
		this.setStatus(IgmJmx.BUSY_STATUS);
	}
	
	
	public void fakeMyLogout( ) {
		
		this.setStatus(IgmJmx.LOGGED_OUT_STATUS);
	}
	
	
	public void reLogMeIn( ) {
		
		this.setStatus(IgmJmx.LOGGED_IN_STATUS);
	}
	
	
	public void doSomethingDodgy( ) {
		
        Notification ipn = new ImsProblemNotification(this, 0, 0, "You've done something dodgy. Please desist.");
        sendNotification(ipn);
	}
	
	
	public String getStatus( ) {
		
		return(this.status);
	}
	
	
	/**
	 * Update the status and emit an attribute change notification.
	 * @param aStatus
	 */
	public void setStatus(String aStatus) {
		
		// Both the old and new values are copied with new String, so a null aStatus throws
		// NullPointerException before anything is sent or stored.
		AttributeChangeNotification acn =
            new AttributeChangeNotification(this,
                                      0, 
                                      0,
                                      "Status being updated", 
                                      "status",
                                      "String",
                                      new String(this.status),
                                      new String(aStatus));
        // With the no-argument superclass constructor, listeners run in this calling thread, so a
        // listener that reads getStatus sees the old value; the field changes only after
        // sendNotification returns.
        sendNotification(acn);      
		
        this.status = aStatus;
	}
	
	
	  /**
	   * Get the MBean Notififcation info.
	   */
	  @Override
	public MBeanNotificationInfo[] getNotificationInfo()
	  {
	      String[] types = new String[]{
	        AttributeChangeNotification.ATTRIBUTE_CHANGE
	      };
	    String name = AttributeChangeNotification.class.getName();
	    String description = "This notification is emitted when the status attribute changes.";
	    MBeanNotificationInfo info1 =
	        new MBeanNotificationInfo(types, name, description);

	    types = new String[]{
	        "ImsProblemNotification"
	      };
	    name = ImsProblemNotification.class.getName();
	    description = "This notification is emitted when the doSomethingDodgy() method is called.";
	    MBeanNotificationInfo info2 =
	            new MBeanNotificationInfo(types, name, description);

	    return new MBeanNotificationInfo[]{
	      info1,
	      info2
	    };
	  }
	
	
	/////////////////////////////// Members
	
	
	
	private String status = null;
	
	private static final String LOGGED_IN_STATUS = "LOGGED IN";
	private static final String LOGGED_OUT_STATUS = "LOGGED OUT";
	private static final String BUSY_STATUS = "BUSY";
}
