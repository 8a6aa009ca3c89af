/*
 * Fetches the current alarm list from a CORBA Alarm IRP agent and turns each structured
 * notification into an Event. openResourceConnection reads an IOR from the data set URL, resolves
 * the IRP through the naming service and returns the narrowed reference; getData retries
 * open-and-fetch up to the configured count, and getAlarmList casts the shared connection field
 * and collects the directly returned alarms plus any iterator batches. Filterable data is matched
 * by single-letter property names and mapped either through a map (convertEvents) or straight onto
 * an Event (convertEvent). Connection and fetch failures raise a CORBA_COMM_FAILURE fault for this
 * connector's FDN, and a successful fetch clears it; static helpers convert between UtcT time and
 * Unix milliseconds and build a synthetic alarm event.
 */
package com.brivatec.invobroker.dataSet.connectorManagement;

import AlarmIRPSystem.AlarmIRPOperations;
import AlarmIRPSystem.AlarmIRPOperationsHelper;
import AlarmIRPSystem.AlarmInformationIteratorHolder;

import CommonIRPConstDefs.IRPTimeHelper;

import CosNotification.EventBatchHolder;
import CosNotification.EventHeader;
import CosNotification.EventType;
import CosNotification.FixedEventHeader;
import CosNotification.Property;
import CosNotification.PropertySeqHelper;
import CosNotification.StructuredEvent;

import TimeBase.UtcT;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.event.Event;
import com.brivatec.mBeans.FaultManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.omg.CORBA.Any;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

public class AlarmIrpConnector extends Connector {


	public AlarmIrpConnector(URI uri) {
		super(uri);
	}

	/**
	 * Builds the connection in steps that depend on each other: fetch the IOR text from the data
	 * set URI, turn it into a naming-context reference, then resolve the name taken from the
	 * schema-file parameter and narrow it to AlarmIRPOperations. Any failure along the way is
	 * printed, logged, raised as a CORBA_COMM_FAILURE fault against this connector's FDN and
	 * rethrown as ConnectorException.
	 */
	@Override
	protected Object openResourceConnection() throws ConnectorException {
		try {
			DataSetParams dp = getDsMO().getDataSetParams();
			// Create and initiate the ORB
			ORB orb = ORB.init(new String[0], null);
			// Get a reference to the object using the IOR
			org.omg.CORBA.Object objRef = orb.string_to_object(getIor(dp.getDataSetUriString()));
			// Assign the reference to a corresponding type
			NamingContextExt ncRef = NamingContextExtHelper.narrow(objRef);
			// Resolve the Alarm IRP by the name held in the schema file parameter
			String name = dp.getDataSetSchemaFile();
			return AlarmIRPOperationsHelper.narrow(ncRef.resolve_str(name));
		} catch (Exception e) {
			System.out.println("ERROR AlarmIrpConnector.openResourceConnection: " + e);
			e.printStackTrace(System.out);
			FaultManager.instance.createAlarm(this.getFdn(), FaultManager.CORBA_COMM_FAILURE, e.getMessage() + " " + uri.toString());
			log.error("Error in AlarmIrpConnector openResourceConnection: " + e.toString());
			throw new ConnectorException(e);
		}

	}

	/**
	 * Only forgets the reference; nothing is sent to the agent.
	 */
	@Override
	protected void closeResourceConnection() {
		connection = null;

	}

	/**
	 * The version call serves as a liveness probe: its result is ignored, and any exception from
	 * the remote call counts as a failed check.
	 */
	@Override
	protected boolean authenticateResourceConnection(Object aConnection) {
		AlarmIRPOperations alarmIrpImpl = (AlarmIRPOperations) aConnection;
		try {
			alarmIrpImpl.get_alarm_IRP_version();
		} catch (Exception e) {
			return false;
		}
		return true;
	}


	/**
	 * Single attempt with no retry: converts whatever getAlarmList returns from the current
	 * connection, without opening one first.
	 */
	public Object getData_Old() throws ConnectorException {
		return convertEvents(getAlarmList());
	}
    
	/**
	 *  Overrides the connector.getData() method with new functionality.
	 *  Retries the connection the configured number of times.
	 */
	@Override
	public Object getData() throws  ConnectorException {

		DataSetParams dp = getDsMO().getDataSetParams();
		// attemptCount is the first try plus the retries, so a retry setting of 2 gives three
		// attempts: after each of the first two failures the loop sleeps pollingInterval seconds,
		// and the third failure is rethrown.
		int attemptCount = dp.getNumRetryAttemptsInt() + 1;
		int pollingInterval = dp.getRetryAttemptIntervalInt();
		
		int i = 1;
		while (true) {
			try {
				// Each pass reopens before fetching, so a failed attempt is retried from the
				// connection step rather than from the fetch alone.
				openConnection();
				return convertEvents(getAlarmList());
			} catch (ConnectorException e) {
				// Drops the reference that failed, so the next attempt or poll opens it afresh.
				connection = null;
				if (i >= attemptCount) {
					throw e;
				} else {
					sleep(pollingInterval);
				}
			}
			i++;
		}
	}  
	
	/**
	 * Works on the reference already held in connection, so a connection must have been opened
	 * first; every failure is printed, logged, raised as a CORBA_COMM_FAILURE fault and wrapped in
	 * ConnectorException.
	 */
	private StructuredEvent[] getAlarmList() throws  ConnectorException {

		try {
			// Cast the object reference into the corresponding IRP type & make calls on IRP implementation
			AlarmIRPOperations alarmIrpImpl = (AlarmIRPOperations) connection;
			String filter = "";
			BooleanHolder noIteratorFlag = new BooleanHolder();
			// The flag is an in/out holder pre-set to true, so it reads as no iterator unless the
			// agent changes it during the call.
			noIteratorFlag.value = true;
			AlarmInformationIteratorHolder iterator = new AlarmInformationIteratorHolder();
			StructuredEvent[] alarms = alarmIrpImpl.get_alarm_list(filter, noIteratorFlag,  iterator);
			// if noIterator == false then need to use the iterator to get the rest of the alarms.
			if( !( noIteratorFlag.value) ) {
				// Upper bound on the alarms asked for in each batch request.
				int howManyAlarms = 1000;
				// arraylist to hold the alarms returned directly and those we get from the sequence.
				ArrayList alarmList = new ArrayList( Arrays.asList( alarms ) );
				// run the loop once to get the first event batch, then get the rest if needed
				boolean hasNext = true;
				while( hasNext == true ) {
					// sequence of events holder to get the events that we get
					EventBatchHolder alarmInfoSeq = new EventBatchHolder();
					// The batch that comes back with a false result is still appended on the next
					// line, so the final batch is not lost; a true result asks for another round.
					hasNext = iterator.value.next_alarmInformations( howManyAlarms, alarmInfoSeq );
					// add all of the elements returned to the array list
					alarmList.addAll( Arrays.asList( alarmInfoSeq.value ) );
				}	// end while loop to get all elements.
				// set the events array == to the array list.
				alarms = (StructuredEvent[]) alarmList.toArray( new  StructuredEvent[0] );
			}	// end if events need to be retrieved from the iterator.

			// Reaching this point means the fetch worked, so any earlier CORBA_COMM_FAILURE fault
			// for this FDN is cleared.
			FaultManager.instance.clearAlarm(this.getFdn(), FaultManager.CORBA_COMM_FAILURE);
			return alarms;
		} catch (Exception e) {
			System.out.println("ERROR AlarmIrpConnector.getAlarmList: " + e);
			e.printStackTrace(System.out);
			FaultManager.instance.createAlarm(this.getFdn(), FaultManager.CORBA_COMM_FAILURE, e.getMessage() + " " + uri.toString());
			log.error("Error in AlarmIrpConnector getAlarmList: " + e.toString());
			throw new ConnectorException(e);
		} 
	}
	
	public StructuredEvent[] getAlarmList(String filter) throws  ConnectorException {
		return null;
	}

	/**
	 * Maps each structured event onto a fresh Event through the setter-based convertEvent, keeping
	 * array order; an empty input gives an empty array.
	 */
	public Event[] convertEvents2(StructuredEvent[] structEvents) {
		Event[] events = new Event[structEvents.length];
		for (int i = 0; i < events.length; i++) {
			events[i] = new Event();
			convertEvent(structEvents[i], events[i]);
		}
		return events;
	}

	/**
	 * Fills e from the filterable properties matched by name; names not listed are skipped, and a
	 * name that appears twice is applied twice, so the later value wins. For g, m and o the value
	 * is read but not stored.
	 */
	private void convertEvent(StructuredEvent alarm, Event e) {
		
		int fdLength = alarm.filterable_data.length;
		for (int i = 0; i < fdLength; i++) 
		{
			// k, alarm id
			if (alarm.filterable_data[i].name.equals("k")) 
			{
				String alarmId = alarm.filterable_data[i].value.extract_string();
				e.setId(alarmId);
			} 
			// e, managedObjectClass
			else if (alarm.filterable_data[i].name.equals("e")) 
			{
				String moc = alarm.filterable_data[i].value.extract_string();
				e.setMoc(moc);
			} 
			// f, managedObjectInstance
			else if (alarm.filterable_data[i].name.equals("f")) 
			{
				String moi = alarm.filterable_data[i].value.extract_string();
				e.setMoi(moi);
			} 
			// g, probablecause
			else if (alarm.filterable_data[i].name.equals("g")) 
			{
				alarm.filterable_data[i].value.extract_short();
			} 
			// h, basePerceivedSeverity
			else if (alarm.filterable_data[i].name.equals("h")) 
			{
				int perceivedSeverity = alarm.filterable_data[i].value.extract_short();
				// The numeric severity is stored as a label, e.g. 3 becomes Major.
				e.setPerceivedSeverity(perceivedSeverity2String(perceivedSeverity));
			} 
			// i, specificProblem
			else if (alarm.filterable_data[i].name.equals("i")) 
			{
				String specificProblem = alarm.filterable_data[i].value.extract_string();
				e.setSpecificProblem(specificProblem);
			} 
			// j, additionalText
			else if (alarm.filterable_data[i].name.equals("j")) 
			{
				String additionalText = alarm.filterable_data[i].value.extract_string();
				e.setAdditionalText(additionalText);
			} 
			// c, eventTime
			else if (alarm.filterable_data[i].name.equals("c") ) 
			{
				UtcT eventTime = IRPTimeHelper.extract(alarm.filterable_data[i].value);
				// The UtcT is turned into Unix milliseconds and formatted as yyyy-MM-dd'T'HH:mm:ss
				// in the JVM default time zone.
				e.setTimestamp( utc2String( eventTime ) );
			} 
			else if (alarm.filterable_data[i].name.equals("m") ) 
			{
				IRPTimeHelper.extract(alarm.filterable_data[i].value);
			} 
			else if (alarm.filterable_data[i].name.equals("o") ) 
			{
				alarm.filterable_data[i].value.extract_short();
			} 
		}

		//determine if this is an ALR (x4 alarms are Clears and thus ALRs)
		String eventName = alarm.header.fixed_header.event_name;
		if ( eventName.equals("x4") )
		{
			// set the correlationId to the id so that it is correlated with the alarm it clears.
			e.setClearance( true );
			e.setCorrelationId( e.getId());
		}
		else
		{
			e.setClearance(false);
			e.setCorrelationId("");
		}

		// These three fields have no source in the alarm and are set to empty strings.
		e.setServiceId("");
		e.setServiceIdText("");
		e.setVendorReference("");
	}
	
	// convert struct event to an event
	public Event convertEvent(StructuredEvent se) {
		Event event = new Event();
		convertEvent( se, event );
		return event;
	}
	
	/**
	 * One map is reused for every alarm and cleared first, so values from one alarm never carry
	 * into the next; keys absent from an alarm come back as null constructor arguments. Unlike
	 * convertEvent, this path always passes false for the clearance flag.
	 */
	private Event[] convertEvents(StructuredEvent[] structEvents) {
		HashMap attrs = new HashMap();
		Event[] events = new Event[structEvents.length];
		for (int i = 0; i < events.length; i++) 
		{
			attrs.clear();
			parseAlarm(structEvents[i], attrs);
			
			events[i] = new Event(
					(String) attrs.get("notificationID") ,			// notificationID,
					(String) attrs.get("managedObjectClass") ,		// managedObjectClass,
					(String) attrs.get("managedObjectInstance") ,	// managedObjectInstance,
					(String) attrs.get("basePerceivedSeverity") ,	// perceivedSeverity,
					(String) attrs.get("eventRaiseTime") ,			// timestamp,
					(String) attrs.get("specificProblem") ,			// specificProblem,
					(String) attrs.get("additionalText") ,			// additionalText,
					"" ,											// serviceId,
					"" ,											// serviceIdText,
					false ,											// bClearance,
					"" ,											// vendorReference,
					""
					);
		}
		return events;
	}
	
	/**
	 * Stores each recognised property under the key that convertEvents reads back; later
	 * duplicates overwrite earlier ones. For m and o only empty-string placeholders are stored.
	 */
	private void parseAlarm(StructuredEvent alarm, HashMap attrs) 
	{
		int fdLength = alarm.filterable_data.length;
		for (int i = 0; i < fdLength; i++) 
		{
			// k, alarm id
			if (alarm.filterable_data[i].name.equals("k")) 
			{
				String alarmId = alarm.filterable_data[i].value.extract_string();
				attrs.put("notificationID",alarmId);
			} 
			// e, managedObjectClass
			else if (alarm.filterable_data[i].name.equals("e")) 
			{
				String moc = alarm.filterable_data[i].value.extract_string();
				attrs.put("managedObjectClass",moc);
			} 
			// f, managedObjectInstance
			else if (alarm.filterable_data[i].name.equals("f")) 
			{
				String moi = alarm.filterable_data[i].value.extract_string();
				attrs.put("managedObjectInstance",moi);
			} 
			// g, probablecause
			else if (alarm.filterable_data[i].name.equals("g")) 
			{
				int probableCause = alarm.filterable_data[i].value.extract_short();
				attrs.put("probableCause: ", probableCause);
			} 
			// h, basePerceivedSeverity
			else if (alarm.filterable_data[i].name.equals("h")) 
			{
				int perceivedSeverity = alarm.filterable_data[i].value.extract_short();
				attrs.put("basePerceivedSeverity", perceivedSeverity2String(perceivedSeverity));
			} 
			// i, specificProblem
			else if (alarm.filterable_data[i].name.equals("i")) 
			{
				String specificProblem = alarm.filterable_data[i].value.extract_string();
				attrs.put("specificProblem",specificProblem);
			} 
			// j, additionalText
			else if (alarm.filterable_data[i].name.equals("j")) 
			{
				String additionalText = alarm.filterable_data[i].value.extract_string();
				attrs.put("additionalText",additionalText);
			} 
			// c, eventTime
			else if (alarm.filterable_data[i].name.equals("c"))
			{
				UtcT eventTime = IRPTimeHelper.extract(alarm.filterable_data[i].value);
				attrs.put("eventRaiseTime", utc2String(eventTime));
			} 
			// m, ackTime
			else if (alarm.filterable_data[i].name.equals("m"))
			{
				attrs.put("ackTime: ", "");
			} 
			// o, ackState
			else if (alarm.filterable_data[i].name.equals("o"))
			{
				alarm.filterable_data[i].value.extract_short();
				attrs.put("ackState: ", "");
			} 
		}

	}

	/**
	 * Scans the whole resource and keeps the last line that contains IOR:, taking the full line as
	 * is; if no line matches, null is returned. Errors are printed and rethrown unchanged to
	 * openResourceConnection.
	 */
	private String getIor(String urlStr) throws Exception {
		String ior = null;
		try {
			// Read IOR File
			URL url = new URL(urlStr);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					url.openStream()));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.indexOf("IOR:") != -1) {
					ior = line;
				}
			}
			in.close();
		} catch (Exception e) {
			System.out.println("ERROR : " + e);
			e.printStackTrace(System.out);
			throw e;
		}
		System.out.println("ior: " + ior);
		return ior;
	}

	/**
	 * Returns the value of the first k property, or an empty string when the event has none.
	 */
	private String getAlarmIdGeneral(StructuredEvent alarm) {
		int fdLength = alarm.filterable_data.length;
		for (int i = 0; i < fdLength; i++) {
			// k, alarm id
			if (alarm.filterable_data[i].name.equals("k")) {
				return alarm.filterable_data[i].value.extract_string();
			} 
		}
		return "";
	}

	/**
	 * Maps codes 1 to 6 to labels, e.g. 2 gives Critical; any other code, such as 0 or 7, falls
	 * back to Indeterminate like code 1.
	 */
	private String perceivedSeverity2String(int perceivedSeverity) {
		if (perceivedSeverity == 5) {
			return "Warning";
		} else if (perceivedSeverity == 4) {
			return "Minor";
		} else if (perceivedSeverity == 3) {
			return "Major";
		} else if (perceivedSeverity == 2) {
			return "Critical";
		} else if (perceivedSeverity == 1) {
			return "Indeterminate";
		} else if (perceivedSeverity == 6) {
			return "Cleared";
		} else
			return "Indeterminate";
	}

	/**
	 * Positive count of milliseconds from the UtcT base instant, midnight 15 October 1582 GMT
	 * (Calendar month 9 is October), to the Unix epoch; the Date for 1582 has a negative getTime,
	 * hence the minus sign.
	 */
	private static final long fromEpoch;
	/**
	 * Shared SimpleDateFormat, which is not thread-safe, so utc2String locks on it while
	 * formatting; no zone is set on it, so it formats in the JVM default zone.
	 */
	private static DateFormat timeFormatter;
	static {
		GregorianCalendar gregCal = new GregorianCalendar(1582 /* year */, 9 /* month */,
				15 /* date */, 0 /* hour */, 0 /* minute */);
		gregCal.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date fromEpochDate = gregCal.getTime();
		fromEpoch = -fromEpochDate.getTime();
		timeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	}

	/**
	 * UtcT time counts 100-nanosecond units from the 1582 base, so dividing by 10000 gives
	 * milliseconds from that base and subtracting fromEpoch shifts them to Unix milliseconds; a
	 * time equal to fromEpoch * 10000 with inacclo 0 maps to Unix 0.
	 */
	private static long utc2UnixTime(UtcT utcTTime) {
		long utcMilisec = (utcTTime.time - utcTTime.inacclo) / 10000;
		return utcMilisec - fromEpoch;
	}

	private String utc2String(UtcT utcTime) {
		synchronized (timeFormatter) { return timeFormatter.format(new Date(utc2UnixTime(utcTime))); }
	}

	/**
	 * pollingInterval is in seconds; an interrupt ends the wait early and is only logged, so
	 * getData goes on to its next attempt.
	 */
	private void sleep(int pollingInterval) {
		try {
			Thread.sleep(pollingInterval * 1000);
		} catch (InterruptedException e) {
			log.error("InterruptedException in AlarmIrpConnector sleep() ");
		}
	}

	/**
	 * Builds a synthetic alarm for the element named by neFdn with a fixed header, six filterable
	 * properties and an optional-data sequence holding one reason property; each value is wrapped
	 * in an Any from a freshly initialised ORB. The result has no k property, so getAlarmIdGeneral
	 * would return an empty string for it.
	 */
	public static StructuredEvent createALREvent(String neFdn, String sysDn)
	{
		ORB orb = null;
		String domainName = null;
		String theEventType = null;
		String eventName = null;
		/** A struct with members indicating type of the event and name */
		EventType eventType = null;
		/** Used to define an event */
		FixedEventHeader fixedEventHeader = null;
		Property[] variableHeader = null;
		/** An event header for need to structure the contents of the message against a schema */
		EventHeader eventHeader = null;
		String mangedObjInstance = null;

		/** An event struct for use in structured events */
		StructuredEvent theStructuredEvent = null;
        
		String reason = "Simulated NE ALR";
		orb = ORB.init(new String[0], null);
		domainName = "1f1";
		theEventType = "x1";
		eventName = "x5";
		eventType = new EventType(domainName, theEventType);
		fixedEventHeader = new FixedEventHeader(eventType, eventName);
		variableHeader = new Property[0];

		// event header
		eventHeader = new EventHeader(fixedEventHeader, variableHeader);

		Property notificationIdProperty = new Property();
		notificationIdProperty.name = "a";
		Any notifIdAny = orb.create_any();
		notifIdAny.insert_long( 0 );
		notificationIdProperty.value = notifIdAny;
	
		Property eventTimeProperty = new Property();
		eventTimeProperty.name = "c";
		Any eventTime = orb.create_any();
		try
		{
			// If the time cannot be built or inserted, the exception is dropped and the c property
			// keeps an empty Any.
			IRPTimeHelper.insert( eventTime, getUtcT( new Date().getTime() ) );
		}
		catch(Exception e)
		{
		}
		
		eventTimeProperty.value = eventTime;
	
		// For example, neFdn SubNetwork=1 gives SubNetwork=1,MANAGED_ELEMENT_MO_KIND=1.
		String managedObjInstance = neFdn + ",MANAGED_ELEMENT_MO_KIND=1";
		Property moiProperty = new Property();
		moiProperty.name = "f";
		Any moiAny = orb.create_any();
		moiAny.insert_string( managedObjInstance );
		moiProperty.value = moiAny;
	
		String managedObjClass = "MANAGED_ELEMENT_MO_KIND";
		Property mocProperty = new Property();
		mocProperty.name = "e";
		Any mocAny = orb.create_any();
		mocAny.insert_string( managedObjClass );
		mocProperty.value = mocAny;
	
		Property addTextProperty = new Property();
		addTextProperty.name = "j";
		Any addTextAny = orb.create_any();
		addTextAny.insert_string( reason );
		addTextProperty.value = addTextAny;
	
		// A null sysDn becomes unknown, so the d property always holds a string.
		if(sysDn == null)
		{
			sysDn = "unknown";
		}
		Property sysDnProperty = new Property();
		sysDnProperty.name = "d";
		Any sysDnAny = orb.create_any();
		sysDnAny.insert_string( sysDn );
		sysDnProperty.value = sysDnAny;
	
		// The readers in this class match properties by name, so the order in this array does not
		// affect them.
		Property[] filterableData = new Property[6];
		filterableData[0] = notificationIdProperty;
		filterableData[1] = eventTimeProperty;
		filterableData[2] = moiProperty;
		filterableData[3] = addTextProperty;
		filterableData[4] = mocProperty;
		filterableData[5] = sysDnProperty;
	
		Property reasonProperty = new Property();
		reasonProperty.name  = "reason";
		Any reasonAny = orb.create_any();
		reasonAny.insert_string( reason );
		reasonProperty.value = reasonAny;
	
		Property[] optionalData = new Property[1];
		optionalData[0] = reasonProperty;
	
		Any optionalDataAny = orb.create_any();
		// The whole property sequence is packed into one Any, which becomes the event's remainder
		// of body.
		PropertySeqHelper.insert( optionalDataAny, optionalData );
	
		return new StructuredEvent( eventHeader, filterableData, optionalDataAny );	
	}	
	/**
	 * Inverse of utc2UnixTime: Unix milliseconds minus the 1582 base instant (a negative number)
	 * times 10000 gives 100-nanosecond units, so unixTime 0 gives fromEpoch * 10000. Both
	 * inaccuracy fields are 0, and the last field holds the local offset in minutes including
	 * daylight saving, e.g. 60 for GMT+1 in winter.
	 */
	public static UtcT getUtcT(long unixTime) throws Exception{
		UtcT currentTime = null;
		try{  
			GregorianCalendar utcStart = new GregorianCalendar(1582 /*year */, 9 /* month */, 15 /* date */, 0 /* hour */, 0 /* minute */);
			utcStart.setTimeZone(TimeZone.getTimeZone("GMT"));
			int timeZone = (Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET)) / (1000 * 60);  
			currentTime = new UtcT((unixTime - utcStart.getTime().getTime()) * 10000, 0, (short) 0, (short) timeZone);
		}
		catch(Exception e){
			throw e;   	
		}
		return currentTime;
	}
}
