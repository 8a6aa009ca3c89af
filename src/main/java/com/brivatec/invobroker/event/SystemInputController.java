/*
 * Each run polls a connector for an array of JMX notifications and converts each one into an
 * Event. The events are wrapped in an EventSet tagged with the controller id and handed to the
 * agent through controllerCallback, with timing statistics. The connector is fetched on the first
 * run and keeps its slash-joined identifier until the controller drops it. A failure is reported
 * as the exception, with null events. sync clears the agent without touching the connector.
 */
package com.brivatec.invobroker.event;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataSet.connectorManagement.ConcertConnector;
import com.brivatec.log.InvobrokerLogger;
import com.brivatec.mBeans.MoManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.management.Notification;

public class SystemInputController extends Controller {

	private ConcertConnector connector;
	
	
	public SystemInputController() {
		super();
	}
	
	@Override
	public void init(AgentIF agent, String controllerId) throws ConfigurationException
	{
		super.init(agent, controllerId);
		dataSetId = getDataSetId();
	}
	
	@Override
	protected void runProcess() {
		
		EventSet events = null;

		long start = System.currentTimeMillis();
		long middle = start;
        long duration = 0L;

		getConnector();

        try {
        	// If getData returns null, notifs.length in notifs2events throws NullPointerException,
        	// and the catch reports it as the exception.
        	Notification[] alarms = (Notification[])connector.getData();
			middle = System.currentTimeMillis();
        	events = new EventSet(notifs2events(alarms), controllerId);
			exception = null;
		}
		catch (Exception e) {
			exception = e;
			logError("event.SystemInputController.runProcess ", e);
		}
		operationTimestamp = System.currentTimeMillis();
		agent.controllerCallback(controllerId, exception, events);
		controllerMO.doStats(operationTimestamp - start, operationTimestamp - middle, exception == null);
		duration = operationTimestamp - middle;
		InvobrokerLogger.stat("data transformed in " +  duration + " milliseconds, (" + controllerMO.getTransformTime() +" h.m.s.ms)");
		duration = operationTimestamp  - start;
		InvobrokerLogger.stat("data input total time " +  duration + " milliseconds, (" + controllerMO.getProcessingTime() +" h.m.s.ms)");
	}
	
	private Agent getAgent(){
		return (Agent)agent;
	}

	//	Notification.getSource() - event moi (last path part), also prefixed to the additional text
	//	Notification.getUserData() - rest of the event additional text
	//	Notification.getSequenceNumber() - event id
	//	Notification.getTimeStamp() - event timestamp
    //	Notification.getMessage() - event specific problem

	private  Event[] notifs2events(Notification[] notifs) {
		// For example, source "net/site3/node7" gives the managed object "node7" and additional
		// text "net/site3/node7, " followed by the user data, or "null" when there is none;
		// severity is always "Major", and a source that is not a String throws ClassCastException.
		Event[] events = new  Event[notifs.length];
		String eventId;
		String moi;
		String specificProblem;
		String moiMsg;
		for (int i = 0; i < events.length; i++) {
			eventId =String.valueOf(notifs[i].getSequenceNumber());
			moi = (String)notifs[i].getSource();
			specificProblem = notifs[i].getMessage();
			moiMsg = null;
			String[]moiParts = moi.split("/");
			events[i] = new Event(eventId, "QEMConnector",  moiParts[moiParts.length - 1], "Major", formatTimestamp(notifs[i].getTimeStamp()), 
					specificProblem, moi + ", " + (String) notifs[i].getUserData(), null, null, false, null, controllerId);
		}
		return events;
	}

	/**
	 * The Z pattern yields an offset such as +0200; inserting ':' two characters from the end
	 * turns it into +02:00. The buffer is reset first because it is reused across calls.
	 */
	private  String formatTimestamp(long timestamp) {
		ts.setLength(0);
		ts.append(tsFormat.format(new Date(timestamp)));
		ts.insert(ts.length() - 2, ':');
		return ts.toString();
	}
	private  DateFormat tsFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	private  StringBuffer ts = new StringBuffer(25);


	@Override
	public void stop() {
		super.stop();
	}
	
	@Override
	public void shutdown() {
		log.info("event.InputController.shutdown() invoked");
		super.shutdown();
		stop();
	}

	
	@Override
	public void sync() {
		getAgent().clear();
	}

	private int testEventStep = 0;
    /**
     * Successive calls return event 1, event 1 again, event 2 and then an empty array, and the
     * cycle then starts over.
     */
    private Event[] getTestEvents(){
   
        if (testEventStep == 0) { 
        	testEventStep = 1;
        	return new Event[] {getTestEvent(1)};
        }
        else if (testEventStep == 1) { 
        	testEventStep = 2;
        	return new Event[] {getTestEvent(1)};
        }
        else if (testEventStep == 2) { 
        	testEventStep = 3;
        	return new Event[] {getTestEvent(2)};
         	}
        	testEventStep = 0;
    	    return new Event[] {};
    }
    private Event getTestEvent( int id){

    	String eventId =String.valueOf(id);
    	// Every field except the id and the timestamp is fixed.
    	return new Event(eventId, "QEMConnector", "managedObjectInstance", "Major", formatTimestamp(System.currentTimeMillis()), "specificProblem", 
  		"additionalText", null, null, false, null, controllerId);
    }

	private void getConnector() {
		if (connector == null) {
			// The cast fails with ClassCastException if the data set's connector is not a
			// ConcertConnector; this call sits outside the try in runProcess.
			connector = (ConcertConnector)MoManager.instance.getConnector(dataSetId);
			connector.setFdn(getAgent().getAdditionalInfo() + "/" + getAgent().getId() + "/" + controllerId + "/" +  dataSetId);
		}
	}

    String dataSetId;
	
}
