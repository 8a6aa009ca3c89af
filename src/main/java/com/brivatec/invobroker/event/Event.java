package com.brivatec.invobroker.event;

import java.io.Serializable;

/**
 * Event objects represent network events associated with raised faults on 
 * network resources.
 */
public class Event implements Serializable {

    /**
     * Constants for performance control
     */
    
    public static final int AVERAGE_EVENT_CONTENTS = 300;
    /**
     * A sizing figure derived from the contents estimate: 300 + 450 = 750 characters.
     */
    public static final int AVERAGE_XML_EVENT_SIZE =
        AVERAGE_EVENT_CONTENTS + 450;
    /**
     * 300 + 750 = 1050 characters. This is the starting StringBuffer capacity in toXML and
     * toQemXML. StringBuffer grows past it when needed, so it only reduces reallocation and never
     * limits output length.
     */
    public static final int ADEQUATE_EVENT_CAPACITY =
        AVERAGE_EVENT_CONTENTS + 750;
	
	/**
	 * Any of these may be null. The getters from getSpecificProblem onward turn null into "". The
	 * id, moc, moi, severity and timestamp getters return null unchanged.
	 */
	private String id;
	private String managedObjectClass;
	private String managedObjectInstance;
	private String perceivedSeverity;
	private String timestamp;
	private String specificProblem;
	private String additionalText;
	private String serviceId;
	private String serviceIdText;
	private boolean clearance;
	private String correlationId;
	private String vendorReference;
	
	/**
	 * Leaves every String field null and clearance false, so the getters return null or "" until
	 * the setters are called.
	 */
	public Event() {
	}
	
	/** Constructs an Event with populated values for serviceId and correlationId.
    *
    */
   public Event(String aId, String aMoc, String aMoi, String aPerceivedSeverity, String aTimestamp, String aSpecificProblem,
                String anAddText, String aServiceId, String aServiceIdText, boolean aClearance, String aCorrelationId, String aVendorRef) {
      // Every other value constructor delegates here. Each one passes clearance false and a null
      // correlationId, and sets vendorReference only in the ten-argument form.
      id = aId;
      managedObjectClass = aMoc;
      managedObjectInstance = aMoi;
      perceivedSeverity = aPerceivedSeverity;
      timestamp = aTimestamp;
      specificProblem = aSpecificProblem;
      additionalText = anAddText;
      serviceId = aServiceId;
      serviceIdText = aServiceIdText;
      clearance = aClearance;
      correlationId = aCorrelationId;
      vendorReference = aVendorRef;
   }
	
	/** Constructs an Event with following parameters:
	 * 
	 * @param aId
	 * @param aMoc
	 * @param aMoi
	 * @param aPerceivedSeverity
	 * @param aTimestamp
	 * @param aSpecificProblem
	 * @param anAddText
	 * @param aServiceId
	 * @param aServiceIdText
	 * @param aVendorRef
	 */
	public Event(String aId, String aMoc, String aMoi, String aPerceivedSeverity, String aTimestamp, String aSpecificProblem,
                String anAddText, String aServiceId, String aServiceIdText, String aVendorRef) {
	   // Same as the full constructor, except the event is never a clearance and has no
	   // correlation parent.
	   this(aId, aMoc, aMoi, aPerceivedSeverity, aTimestamp, aSpecificProblem, 
	        anAddText, aServiceId, aServiceIdText, false, null, aVendorRef);
	}
	
	/** Constructs an Event with following parameters:
	 * 
	 * @param aId
	 * @param aMoc
	 * @param aMoi
	 * @param aPerceivedSeverity
	 * @param aTimestamp
	 * @param aSpecificProblem
	 */
	public Event(String aId, String aMoc, String aMoi, String aPerceivedSeverity, String aTimestamp, String aSpecificProblem) {
	   this(aId, aMoc, aMoi, aPerceivedSeverity, aTimestamp, aSpecificProblem, 
	        null, null, null, false, null, null);
	}
    
   /**
     * Constructs an Event with additional text.
	 * 
	 * @param aId
	 * @param aMoc
	 * @param aMoi
	 * @param aPerceivedSeverity
	 * @param aTimestamp
	 * @param aSpecificProblem
	 * @param anAddText
	 */
	public Event(String aId, String aMoc, String aMoi, String aPerceivedSeverity, String aTimestamp, String aSpecificProblem,
                String anAddText) {
	   this(aId, aMoc, aMoi, aPerceivedSeverity, aTimestamp, aSpecificProblem, 
	        anAddText, null, null, false, null, null);
	}
	
	/**
     * Constructs an Event with additional text and service id.
	 * 
	 * @param aId
	 * @param aMoc
	 * @param aMoi
	 * @param aPerceivedSeverity
	 * @param aTimestamp
	 * @param aSpecificProblem
	 * @param anAddText
	 * @param aServiceId
	 */
	public Event(String aId, String aMoc, String aMoi, String aPerceivedSeverity, String aTimestamp, String aSpecificProblem,
                String anAddText, String aServiceId) {
	   this(aId, aMoc, aMoi, aPerceivedSeverity, aTimestamp, aSpecificProblem, 
	        anAddText, aServiceId, null, false, null, null);
	}
	
	/**
	 * Constructs an Event using another Event
	 * 
	 * @param anEvent
	 */
	public Event(Event anEvent) {
		// Reads through the getters, not the fields. A null optional field in the source becomes
		// "" in the copy, so copy and source can differ in toString and the XML output. A null
		// anEvent throws NullPointerException.
		id 						= anEvent.getId();
		managedObjectClass 		= anEvent.getMoc();
		managedObjectInstance 	= anEvent.getMoi();
		perceivedSeverity 		= anEvent.getPerceivedSeverity();
		timestamp 				= anEvent.getTimestamp();
		specificProblem 		= anEvent.getSpecificProblem();
		additionalText 			= anEvent.getAdditionalText();
		serviceId 				= anEvent.getServiceId();
		serviceIdText 			= anEvent.getServiceIdText();
 		clearance 				= anEvent.getClearance();
		correlationId 			= anEvent.getCorrelationId();
		vendorReference 		= anEvent.getVendorReference();
	}
    
    /** 
     * A correct ID number represents a unique identifier for each raised fault.
     * 
     * @param anId The event id to set.
     */
    public void setId(String anId) { id = anId; }

    /** 
     * The managedObjectClass is a string name for the network class that the 
     * raised event applies to.  e.g. a link.
     * 
     * @param aMoc The managedObjectClass to set for the event.
     */
    public void setMoc(String aMoc) { managedObjectClass = aMoc; }

    /**
     * A managedObjectInstance is the specific instance of the managedObjectClass 
     * to which the event pertains.  e.g. Link01.
     * @param aMoi The managedObjectInstance to set for this event.
     */
    public void setMoi(String aMoi) { managedObjectInstance = aMoi; }

    /**
     * The perceivedSeverity is a predefined term defining the severity 
     * of the alarm.
     * @param aPerceivedSeverity The perceivedSeverity to set for this event.
     */
    public void setPerceivedSeverity(String aPerceivedSeverity) { perceivedSeverity = aPerceivedSeverity; }

    /** The timestamp is stored as a string in the same format as a timestamp
     * from xml:  2005-07-27T11:31:17.
     * @param aTimestamp The timestamp to set for this event.
     */
    public void setTimestamp(String aTimestamp) { timestamp = aTimestamp; }

    /**
     * specificProblem is a predefined term defining a network
     * event that this alarm signals.
     * @param aSpecificProblem The specificProblem to set for this event.
     */
    public void setSpecificProblem(String aSpecificProblem) { specificProblem = aSpecificProblem; }

    /**
     * additionalText is an optional free text element
     * @param anAdditionalText The additionalText to set for this event.
     */
    public void setAdditionalText(String anAdditionalText) { additionalText = anAdditionalText; }
 
    /**
     * serviceId uniquely identifies the "service" related to this event.
     * This could be a Cos id or a router id depending on the context.
     * @param aServiceId The serviceId to set for this event.
     */
    public void setServiceId(String aServiceId) { serviceId = aServiceId; }

    public void setServiceIdText(String anId) { serviceIdText = anId; }

    /**
     * clearance indicates whether there is clearance applied to the fault defined.
     * @param aClearance the clearance.
     */
    public void setClearance(boolean aClearance) { clearance = aClearance; }

    /**
     * correlationId uniquely identifies the correlated parent event.
     * @param aCorrelationId The correlationId to set for this event.
     */
    public void setCorrelationId(String aCorrelationId) { correlationId = aCorrelationId; }
    
    /**
     * the original event received in whatever vendor format
     * @param aNativeEvent the original event received
     */
    public void setVendorReference(String aNativeEvent) { vendorReference = aNativeEvent; }

    public String getId() { return id; }

    public String getMoc() { return managedObjectClass; }

    public String getMoi() { return managedObjectInstance; }

    public String getPerceivedSeverity() { return perceivedSeverity; }

    public String getTimestamp() { return timestamp; }

    /**
     * This and the getters below return "" in place of null. Callers can concatenate or compare
     * them without a null check.
     */
    public String getSpecificProblem() { return specificProblem == null ? "" : specificProblem; }

    public String getAdditionalText() { return additionalText == null ? "" : additionalText; }

    public String getServiceId() { return serviceId == null ? "" : serviceId; }
    
    public String getServiceIdText() { return serviceIdText == null ? "" : serviceIdText; }

    public boolean getClearance() { return clearance; }

    public String getCorrelationId() { return correlationId == null ? "" : correlationId; }

    public String getVendorReference() { return vendorReference == null ? "" : vendorReference; }
    
    @Override
    public String toString() {
	    // The capacity is the average-contents estimate, 300 characters. It is only a hint and the
	    // buffer grows for longer events.
	    StringBuffer eventsAsString = new StringBuffer(AVERAGE_EVENT_CONTENTS);
	    // Appends the raw fields, not the getters, so unset fields print as "null" here even
	    // though their getters return "".
	    eventsAsString.append("Event id=").append(id).append(" managedObjectClass=").append(managedObjectClass) 
	                  .append(" managedObjectInstance=").append(managedObjectInstance).append(" perceivedSeverity=")
	                  .append(perceivedSeverity).append(" timestamp=").append(timestamp)
					  .append(" specificProblem=").append(specificProblem).append(" additionalText=").append(additionalText)
					  .append(" serviceId=").append(serviceId).append(" serviceIdText=").append(serviceIdText)
					  .append(" clearance=").append(clearance)
	                  .append(" correlationId=").append(correlationId).append(" vendorReference=").append(vendorReference);
    
	    return eventsAsString.toString();
    }

    private static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    public String toXML() {

        StringBuffer eventAsXML = new StringBuffer(ADEQUATE_EVENT_CAPACITY);
        // Builds one tab-indented event element with vendorReference as an attribute. Values come
        // straight from the fields, so an unset field appears as the text null inside its element
        // instead of an empty element.
        eventAsXML.append("\t<event vendorReference=\"")
                  .append(escapeXml(vendorReference)).append("\" >\n\t\t<id>")
                  .append(escapeXml(id)).append("</id>\n\t\t<managedObjectClass>")
                  .append(escapeXml(managedObjectClass)).append("</managedObjectClass>\n\t\t<managedObjectInstance>")
                  .append(escapeXml(managedObjectInstance)).append("</managedObjectInstance>\n\t\t<perceivedSeverity>")
                  .append(escapeXml(perceivedSeverity)).append("</perceivedSeverity>\n\t\t<timestamp>")
                  .append(escapeXml(timestamp)).append("</timestamp>\n\t\t<specificProblem>")
                  .append(escapeXml(specificProblem)).append("</specificProblem>\n\t\t<additionalText>")
                  .append(escapeXml(additionalText)).append("</additionalText>\n\t\t<serviceId>")
                  .append(escapeXml(serviceId)).append("</serviceId>\n\t\t<serviceIdText>")
                  .append(escapeXml(serviceIdText)).append("</serviceIdText>\n\t\t<clearance>")
                  .append(clearance).append("</clearance>\n\t\t<correlationId>")
                  .append(escapeXml(correlationId)).append("</correlationId>\n\t</event>\n");

        return eventAsXML.toString();
    }

	/**
	 * The same fields as toXML under different element names, for example notificationID,
	 * eventRaiseTime and clearanceFlag. When Event gains a field, both methods need the new
	 * element.
	 */
	public String toQemXML() {
	
	    StringBuffer eventAsXML = new StringBuffer(ADEQUATE_EVENT_CAPACITY);
	    
	    // Element order matches toXML, and vendorReference is again an attribute rather than an
	    // element.
	    eventAsXML.append("\t<event vendorReference=\"")
	              .append(escapeXml(vendorReference)).append("\" >\n\t\t<notificationID>")
	              .append(escapeXml(id)).append("</notificationID>\n\t\t<managedObjectClass>")
	              .append(escapeXml(managedObjectClass)).append("</managedObjectClass>\n\t\t<managedObjectInstance>")
	              .append(escapeXml(managedObjectInstance)).append("</managedObjectInstance>\n\t\t<basePerceivedSeverity>")
	              .append(escapeXml(perceivedSeverity)).append("</basePerceivedSeverity>\n\t\t<eventRaiseTime>")
	              .append(escapeXml(timestamp)).append("</eventRaiseTime>\n\t\t<specificProblem>")
	              .append(escapeXml(specificProblem)).append("</specificProblem>\n\t\t<additionalText>")
	              .append(escapeXml(additionalText)).append("</additionalText>\n\t\t<serviceID>")
	              .append(escapeXml(serviceId)).append("</serviceID>\n\t\t<serviceIDText>")
	              .append(escapeXml(serviceIdText)).append("</serviceIDText>\n\t\t<clearanceFlag>")
	              .append(clearance).append("</clearanceFlag>\n\t\t<correlationNotificationID>")
	              .append(escapeXml(correlationId)).append("</correlationNotificationID>\n\t</event>\n");
	
	    return eventAsXML.toString();
	}

}
