package com.brivatec.mBeans;

import com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF;
import com.brivatec.invobroker.imsManager.ImsManagerIF;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationListener;

public class Solution extends NotificationBroadcasterSupport implements SolutionMBean, NotificationListener {
	
	/**
	 * Instance of InvobrokerGatewayManager that is the MBean being monitored.
	 */
	private static InvobrokerGatewayManagerIF igm = null;
	
	/**
	 * Instance of ImsManager that is the MBean being monitored.
	 */
	private static ImsManagerIF ims = null;

	
	/**
	 * Constructor
	 * For the solution mBean, when associated with an InvobrokerGatewayManager
	 * 
	 * @param anIgmRef
	 */
	public Solution (InvobrokerGatewayManagerIF anIgmRef){
		
		// The references are static, so each new Solution overwrites the value set by an earlier
		// instance. Each constructor sets only one of the two.
		igm = anIgmRef;
		
	}
	
	
	/**
	 * Constructor
	 * For the solution mBean, when associated with an ImsManager
	 * 
	 * @param anImsRef
	 */
	public Solution (ImsManagerIF anImsRef){
		
		ims = anImsRef;
		
	}
	

	/**
	 * handleNotification
	 * Relays a received notification to this MBean's listeners.
	 * 
	 */
	@Override
	public void handleNotification(Notification notification, Object handback) {
		// Forwards the received notification object unchanged to this MBean's own listeners; the
		// handback is ignored.
		sendNotification(notification);
	}
	
	
	/**
	 * getNotificationInfo
	 * Override. Returns an MBeanNotificationInfo
	 * containing the required meta data on the notifications that need to be broadcasted.
	 * 
	 */
	@Override
	public MBeanNotificationInfo[] getNotificationInfo() {
		
        // Declares the two notification kinds a JMX client can subscribe to, one entry per
        // notification class.
        return new MBeanNotificationInfo[] {
        			new MBeanNotificationInfo(new String[]
						 {
					        "ImsProblemNotification"
						 },
						 ImsProblemNotification.class.getName(),
						 "This notification is emitted there is a problem."
					),
        			new MBeanNotificationInfo(new String[]
						 {
					        "ImsStatsNotification"
						 },
						 ImsStatsNotification.class.getName(),
						 "This notification is emitted when processing statics are being relayed."
					)
                    
        		};

    }

}
