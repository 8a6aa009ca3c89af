package com.brivatec.mBeans;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.UserParams;
import com.brivatec.log.InvobrokerLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.management.AttributeChangeNotification;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

import org.apache.log4j.Logger;

/**
* The Fault Manager runs inside the BrivaTecAgent and supports GUI user
* notifications on alarms by JMX notifications
*/
public class FaultManager extends NotificationBroadcasterSupport implements FaultManagerMBean {

	/**
	 * Created eagerly during class initialization, so the constructor reads the user configuration
	 * and opens the alarm log the first time the class is touched.
	 */
	public static final FaultManager instance = new FaultManager();

	/**
	 * Instance field initializers have already run when this body starts, so alarmRecipient is ""
	 * and the map exists. Static fields declared below "instance" are still unset, except
	 * compile-time constants such as CONCERT_ALARM_LOG.
	 */
	private FaultManager( ) {
		initAlarmLog();
		
		initMailService();
	}
	
	
	///////////////////////////////// Methods
	
	
	/**
	 * Register FaultManager as a MBean.
	 * An already registered FaultManager MBean is unregistered first.
	 * @exception ImsException 
	 */
	public void register() throws ImsException {
		
		// register the MBean
		try {
			// An existing registration is removed first so that registering again does not fail
			// with InstanceAlreadyExistsException.
			if (IgmMBeanManager.isRegisteredMBean(FM_ID, IgmMBeanManager.InstrumentType.AGENT)) {
				IgmMBeanManager.unregisterMBean(FM_ID, IgmMBeanManager.InstrumentType.AGENT);
			}
			IgmMBeanManager.registerMBean(FM_ID,
					                      IgmMBeanManager.InstrumentType.AGENT,
					                      this);
		}
		catch (Exception e) {
		    // Lookup, unregister and register failures all reach the caller as one ImsException.
		    throw new ImsException("can not register FaultManagerMBean: " + e.getMessage(), e);
		}
	}
	
	
	/**
	 * Resend all alarms as JMX notifications
	 */
	public synchronized void resendAlarms() {
		// Resends the stored notifications unchanged, with the original ids, timestamps and "new
		// alarm" type. No email or log entry is produced.
		for (Notification alarm : alarms.values()) {
			sendNotification(alarm);
		}
	}
	
	
	  /**
	   * Get the MBean Notififcation info.
	   */
	  @Override
	public MBeanNotificationInfo[] getNotificationInfo()
	  {
	      String[] types = new String[]{
	        AttributeChangeNotification.ATTRIBUTE_CHANGE,
	      };
	    String name = AttributeChangeNotification.class.getName();
	    String description = "An attribute of this MBean has changed";
	    MBeanNotificationInfo info1 =
	        new MBeanNotificationInfo(types, name, description);

	    types = new String[]{
	        "ImsAlarmNotification",
	      };
	    name = Notification.class.getName();
	    description = "Alarm notification";
	    MBeanNotificationInfo info2 =
	            new MBeanNotificationInfo(types, name, description);

	    return new MBeanNotificationInfo[]{
	      info1,
	      info2,
	    };
	  }
	
	
	/**
	 * Set alarm.
	 * <p>
	 * 
	 * @param moi unique file name which is used as MOI (Managed object instance)
	 * @param specificProblem specific problem of the alarm
	 * @return true only if a new alarm has been set
	 */
	public synchronized boolean createAlarm (String moi, String specificProblem) {
		// Additional info defaults to the empty string.
		return createAlarm(moi, specificProblem, "");
	}
	
	/**
	 * Set alarm with additional info.
	 * <p>
	 * 
	 * @param moi unique file name which is used as MOI (Managed object instance)
	 * @param specificProblem specific problem of the alarm
	 * @param additionalInfo .
	 * @return true only if a new alarm has been set
	 */
	public synchronized boolean createAlarm (String moi, String specificProblem, String additionalInfo) {
		
		// check if alarm has already the same specific problem
		String key = moi+"+"+specificProblem;
		// One active alarm per (moi, specificProblem) pair, keyed as moi+"+"+problem, for example
		// "Mediator1/1/a.xml+ftp failure". A repeat returns false and sends nothing.
		if (alarms.containsKey(key)) {
			return false;
		}

		// The sequence number is a random id rather than a counter. The source is the moi and the
		// message is the specific problem.
		Notification alarm = new Notification("new alarm", moi, createAlarmId(), System.currentTimeMillis(), specificProblem);
		alarm.setUserData(additionalInfo);
	    
		// The alarm is stored before anything is sent, so it is already visible to fetchAlarms.
		// Email failures are caught inside sendEmail and do not stop the log entry.
		alarms.put(key, alarm);
		
		//send alarm by JMX
		sendNotification(alarm);
		
		//send alarm by email
		sendEmail(alarm);
		
		//log alarm
		logAlarm(alarm);
		
		return true;
	}
	
	
	/**
	 * Clear alarm
	 * 
	 * @param moi
	 * @param specificProblem
	 * @return true only if an alarm has been deleted
	 */
	public synchronized boolean clearAlarm(String moi, String specificProblem) {
		
		String key = moi + "+" + specificProblem;
		// Removing the entry and testing for null together mean that clearing an unknown pair
		// sends nothing and returns false.
		Notification alarm = alarms.remove(key);
		
		if (alarm == null) {return false;}
		
		// Reuses the raised alarm's sequence number so that receivers can pair the clear with its
		// alarm. The timestamp is the clearing time.
		Notification alarmCleared = new Notification("cleared alarm", moi, alarm.getSequenceNumber(), System.currentTimeMillis(), specificProblem);
		alarmCleared.setUserData(alarm.getUserData());
		sendNotification(alarmCleared);  //send cleared alarm by JMX
		sendEmail(alarmCleared);
		logAlarm(alarmCleared);
		return true;
	}
	
	
	
	/**
	 * Send the cleared notification for an alarm; the alarm list is not changed
	 * 
	 * @param alarm
	 * @return always true
	 */
	public synchronized boolean clearAlarm(Notification alarm) {
		
		// The map is left untouched; the caller must remove the entry itself, as clearAgentAlarms
		// does.
		Notification alarmCleared = new Notification("cleared alarm", alarm.getSource(), alarm.getSequenceNumber(), System.currentTimeMillis(), alarm.getMessage());
		alarmCleared.setUserData(alarm.getUserData());
		sendNotification(alarmCleared);  //send cleared alarm by JMX
		sendEmail(alarmCleared);
		logAlarm(alarmCleared);

		return true;
	}
	
	
	
	/**
	 * get all active alarms
	 * @return active alarm notifications
	 */
 	public synchronized Notification[] fetchAlarms() {

		// Returns a snapshot taken under the lock, or an empty array when no alarm is active.
		return alarms .values().toArray(new Notification[0]);
	}
	
	/**
	 * get all active alarms
	 * @return active alarm notifications
	 */
 	public Notification[] getAlarms() {

		// Delegates so that the read happens under the same lock.
		return fetchAlarms();
	}
	
	
	private Random randomGenerator = new Random(System.currentTimeMillis());
	
	/**
	 * Create a new AlarmId.
	 * @return new id
	 */
	private long createAlarmId() {
		// Ids fall in 0..2147483646 from a time-seeded Random and are not checked against active
		// alarms.
		return randomGenerator.nextInt(Integer.MAX_VALUE);
	}
	
	
	/**
	 * Get the Invoker id from the current thread.
	 * @return String corresponding to the invokerId
	 */
	@SuppressWarnings("unused")
	private String getAdditionalInfo()
	{
		String threadName = Thread.currentThread().getName();
		
		int pos = threadName.lastIndexOf('/');
		if (pos <=0) {
			return "NA";
		}
		else {
			return threadName.substring(0, pos);
		}
	}
	
	
	/**
	 * clear alarms for a specific agent (not Controller)
	 * @param agentId format examples [/1], [Mediator1/1] , [Mediator1/]
	 */
	public synchronized boolean clearAgentAlarms(String agentId) {
		
		boolean found = false;
		
		// An explicit iterator is used so that matching entries can be removed during the loop.
		// clearAlarm(Notification) does not modify the map.
		for (Iterator<Notification> i = alarms.values().iterator(); i.hasNext();) {
			Notification alarm = i.next();
			// The cast holds because createAlarm always uses the String moi as the source.
			String fn = (String)alarm.getSource();
			// Substring match anywhere in the source. For example, agentId "Mediator1/1" matches
			// "x/Mediator1/1/a.xml".
			if (fn.indexOf(agentId+"/") != -1) {
				this.clearAlarm(alarm);
				i.remove();
				found = true;
			}
		}
		return found;
	}
	
	
	/**
	 * clear all alarms
	 */
	public synchronized void clearAllAlarms() {
		
		// iterate over a copy, clearAlarm removes entries from the map
		for (Notification alarm : new ArrayList<>(alarms.values())) {
			this.clearAlarm((String)alarm.getSource(), alarm.getMessage());
		}
	}
	
	
	
    
	/***** Alarm Email functions *****/
	
	
	
	
	/**
	 * Send alarm email.
	 */
	private void sendEmail(Notification alarm) {
		
		// Returns silently when either the host or the recipient is blank.
		if (isMailDisabled()) {return;}

		// Sender's email ID needs to be mentioned
		String from = "ConcertFaultManagement@"+mailServer;
		
	      // Create a mail session
		try {
			// These are the live JVM system properties, so mail.smtp.host is set for the whole
			// process.
			Properties props = System.getProperties();
			props.put("mail.smtp.host", mailServer);
			Session session = Session.getDefaultInstance(props, null);

			// Construct the message
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(from));
			// The addresses come from initMailService and are replaced by setAlarmRecipient.
			message.addRecipients(Message.RecipientType.TO, alarmRecipientAddress);
			message.setSubject("Concert alarm");
			message.setText(formatAlarm(alarm));

			// Send the message
			Transport.send(message);
		}
		catch (Exception e) {
			// The failure is logged and not rethrown, so raising or clearing an alarm never fails
			// because of mail.
			InvobrokerLogger.error("Error while sending alarm email in FaultManagement ",e);
		}
		
	}
	
	
	
	/**
	 * Format alarm.
	 */
	private String formatAlarm(Notification alarm) {
		
		 // Produces one "Label: value" line per field, ending with AdditionalInfo and no trailing
		 // newline.
		 StringBuilder msg = new StringBuilder("Type: ");
		 msg.append(alarm.getType()).append("\n");
		 msg.append("AlarmId: ").append(alarm.getSequenceNumber()).append("\n");
		 msg.append("SpecificProblem: ").append(alarm.getMessage()).append("\n");
		 msg.append("Source: ").append(alarm.getSource()).append("\n");
		 // dateTime is a shared SimpleDateFormat; every caller here runs under the instance lock.
		 msg.append("Time: ").append(dateTime.format(new Date(alarm.getTimeStamp()))).append("\n");
		 msg.append("AdditionalInfo: ").append(alarm.getUserData());
		 return msg.toString();
    }
	
	
	private String formatAlarm4Log(Notification alarm) {
		
		 return alarm.getType() + " " + alarm.getSequenceNumber() + " " + alarm.getMessage() + " " + alarm.getSource() +
		 		" " +  dateTime.format(new Date(alarm.getTimeStamp())) + " " + alarm.getUserData();
    }
	
	
	
	/**
	 * Get SMTP mailServer for email alarm.
	 */
	public String getMailServer() {
		return mailServer;
	}


	/**
	 * set SMTP mailServer for email alarm.
	 */
	public void setMailServer(String mailHost) {
		this.mailServer = mailHost;
	}


	/**
	 * Get recipient for email alarm.
	 */
	public String getAlarmRecipient() {
		return alarmRecipient;
	}


	/**
	 * set recipient for email alarm.
	 */
	public void setAlarmRecipient(String to) {
		this.alarmRecipient = to;
		try {
			alarmRecipientAddress = InternetAddress.parse(to == null ? "" : to, false);
		}
		catch (Exception e) {
			InvobrokerLogger.error("Error while parsing alarm recipient email address in FaultManagement " + to, e);
		}
	}
	
	
	
	/**
	 * is mail disabled, e.g. because of no mail host or no recipient.
	 */
	private boolean isMailDisabled () {
		
		// Null, empty or whitespace-only values all disable mail.
		if (mailServer == null || alarmRecipient == null ||
				mailServer.trim().equals("") || alarmRecipient.trim().equals("")) {
			return true;
		}
		else 
			return false;
		
	}
	

	
	
	

	/***** Alarm Log functions *****/
	
	   
	private void initAlarmLog() {
		
		// Relative to the process working directory.
		String logDir = "../logs";
		
		String logLevel = "INFO";
		
		// Log4j pattern: a date, a comma, then the message. Together with alarm2string, each alarm
		// becomes one comma-separated line.
		String logPattern = "%d,%m%n";
		
		String maxFileSize = "10000000";
		
		int maxLogBackups = 5;
			
		alarmLog = InvobrokerLogger.getLogger(CONCERT_ALARM_LOG, logLevel, logDir, maxFileSize, ""+maxLogBackups, logPattern);
						
		alarmLog.info("Concert FM started");
		
    }
	

	 
    private void logAlarm(Notification alarm) {

    	// Comma-delimited fields: type, id, problem, source, time, additional info.
    	alarmLog.info(alarm2string(alarm, ','));
    }
	
	
	private String alarm2string(Notification alarm, char del) {
		
		 StringBuilder alarmStr = new StringBuilder(300);
		 alarmStr.append(alarm.getType()).append(del);
		 alarmStr.append(alarm.getSequenceNumber()).append(del);
		 alarmStr.append(alarm.getMessage()).append(del);
		 alarmStr.append(alarm.getSource()).append(del);
		 alarmStr.append(dateTime.format(new Date(alarm.getTimeStamp()))).append(del);
		 alarmStr.append(alarm.getUserData());
		 return alarmStr.toString();
    }
	
	

    /***** Functions for getting user parameters for smtp mailServer and alarm recipient *****/
	
	
	/**
	 * Init alarm email: mailserver, recipient
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private void initMailService( ) {

		HashMap userParamsMap = ConfigurationManager.getAllUserData();

		// Without user data, mailServer and alarmRecipient stay "" and mail remains disabled.
		if (userParamsMap == null || userParamsMap.isEmpty()) {
			return;
		}
		

		// Browse all receipeints and collect UserParams Map
		
		Set<String> userIdSet = userParamsMap.keySet();
		ArrayList<InternetAddress> recipients = new ArrayList<>();

		for (String userId : userIdSet) {

			UserParams up = (UserParams) userParamsMap.get(userId);

			// mailserver: Get the only one, just parameter name is seeAlso
			String mServer = up.getSeeAlso();
			
			if (mServer != null && !mServer.trim().equals("")) {
				// The last non-blank seeAlso wins. HashMap order is unspecified, so with several
				// users it is not defined which value that is.
				mailServer = mServer;
			}
			
			// recipient
			String mail = up.getMail();
			if (mail != null && !mail.trim().equals("")) {
				try {
					recipients.add(new InternetAddress(mail));
					// Builds a space-separated list with a trailing space, for example "a@x b@y ".
					// This relies on the field starting as "".
					alarmRecipient += mail + " ";
				}
				catch (Exception e) {
					// An unparsable address is logged and skipped; the remaining users are still
					// processed.
					InvobrokerLogger.error("Error while parssing alarm recipient email address in FaultManagement "+mail +" userId "+userId, e);
				}
			}
		}
		
		// An empty array when no address parsed.
		alarmRecipientAddress =	recipients.toArray(new InternetAddress[0]);
	}
	
	
	/////////////////////////////// Members

	
	DateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
	
	
	//Concert Log
	private Logger alarmLog;
	
	private String mailServer = "";
	private String alarmRecipient = "";
	private InternetAddress[] alarmRecipientAddress;
	
	private long sequenceNumber = 0;
	/**
	 * Not final, so it is still null while "instance" is being constructed.
	 */
	private static String FM_ID = "FaultManager";
	/**
	 * Rejects keys that are not String and values that are not Notification at insert time. All
	 * mutations happen under the instance lock.
	 */
	private Map<String, Notification> alarms = Collections.checkedMap(new HashMap<String, Notification>(), String.class, Notification.class);
	
	public static String FTP_FAILURE = "ftp failure";
	public static String LDAP_FAILURE = "ldap failure";
	public static String JDBC_FAILURE = "jdbc failure";
	public static String FILE_NOT_FOUND = "file not found";
	public static String INVALID_CONTROL_DATA = "invalid control data";
	public static String XML_PARSING_FAILURE = "xml parsing failure";
	public static String INVALID_SEQUENCE_NUMBER = "invalid sequence number";
	public static String CORBA_COMM_FAILURE = "corba comm failure";
	public static String RMI_FAILURE = "rmi failure";
	
	//file name
	public static final String CONCERT_ALARM_LOG = "ConcertAlarms";
}
