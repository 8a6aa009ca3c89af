/*
 * Reads XML event files with a SAX parser into Event objects, checks each file's header against
 * the Agent's vendor, domain, mode and the last input sequence number, and writes events back out
 * as XML files with a generated header. The inner handler collects each element's text into a map
 * keyed by element name, then builds an Event at every event end tag and copies header fields at
 * the header end tag. One reader and one handler are created in the constructor and reused for
 * every file, so the parsing entry points are synchronized and events are cleared from the handler
 * between files. The expected input sequence number is the last one read plus one, wrapping from
 * 999999 to 0, and starts from -1 unless setInputSeqNumber reads a latest file. Parse, header and
 * sequence faults raise or clear alarms through FaultManager under the name from getFdn.
 */
package com.brivatec.invobroker.event;

import com.brivatec.invobroker.ImsException;
import com.brivatec.log.InvobrokerLogger;
import com.brivatec.mBeans.FaultManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class EventConverter
{  
	/**
	 * Headroom added to the buffer capacity in events2xml for the header text ahead of the events.
	 */
	public static final int XML_HEADER_SIZE = 1000;
	private Logger log = null;
	private Agent agent;
	private Date before = null;
	private Date after = null;
	/**
	 * Milliseconds between before and after for the latest parse or write, reported in the STAT
	 * log lines.
	 */
	private long duration;
	private SchemaFactory factory = null;
	private Schema schema = null;
	private Validator validator = null;
	/**
	 * Created once in the constructor and reused for every parse; the handler below is its content
	 * and error handler.
	 */
	private XMLReader xr = null;
	private XMLEventHandler handler = null;
	/**
	 * Reset to 0 before each parse and counted up by the handler at each event end tag; the write
	 * methods log whatever value the most recent parse left.
	 */
	private int numEvents = 0;
	private int inputSeqNumber = -1;// last sequence number read from input files
	public static final int MAX_SEQ_NUM = 999999;

	/**
	 * Moves the stored input sequence number forward by one, wrapping 999999 to 0.
	 */
	private void incInputSeqNumber ()
	{
		if (++inputSeqNumber>MAX_SEQ_NUM)
			{
				inputSeqNumber = 0;
			}
	}

	/**
	 * Returns the next number without touching any field: 41 gives 42, 999999 gives 0 and -1
	 * (nothing read yet) gives 0.
	 */
	private int incSeqNumber (int seqNumber )
	{
		if (++seqNumber > MAX_SEQ_NUM)
			{
				seqNumber = 0;
			}
		return seqNumber;
	}

	/**
	 * A path ending in "/" names no file, so counting restarts at -1. Otherwise the file is parsed
	 * only for its header, with parse errors logged rather than thrown. If the parse fails, the
	 * header fields keep whatever the handler last set. A null or non-numeric seqNumber makes
	 * parseInt throw NumberFormatException to the caller.
	 */
	synchronized void setInputSeqNumber(String theLatestInputFile)
	{
		if (theLatestInputFile == null||theLatestInputFile.endsWith("/"))// no latest file: start from scratch
		{
			inputSeqNumber = -1;
			return;
		}
			
		parseXmlSafe(theLatestInputFile);
		inputSeqNumber = Integer.parseInt(handler.getSeqNumber());
		System.out.println("EventConvertor.setInputSeqNumber " + inputSeqNumber + " from latest file " +  theLatestInputFile);	
		log.info ("EventConvertor.setInputSeqNumber " + inputSeqNumber + " from latest file " + theLatestInputFile);	
	}

	/**
	 * Works like setInputSeqNumber but returns the number instead of storing it. -1 means there is
	 * no earlier output file.
	 */
	synchronized int getOutputSeqNumber (String theLatestOutputFile)
	{
		int outputSeqNumber = -1;
		
		if (theLatestOutputFile == null||theLatestOutputFile.endsWith("/"))// no latest file: no sequence number yet
		{
			return outputSeqNumber;
		}
		parseXmlSafe(theLatestOutputFile);
		outputSeqNumber = Integer.parseInt(handler.getSeqNumber());
		System.out.println("EventConvertor.setOutputSeqNumber " + outputSeqNumber + " from latest file " + theLatestOutputFile);	
		log.info ("EventConvertor.setOutputSeqNumber " + outputSeqNumber + " from latest file " + theLatestOutputFile);	
		return outputSeqNumber;
	}

/**
 * The vendor is compared with agent.getAdditionalInfo, ignoring case. The first of the vendor,
 * domain and method mismatches found raises INVALID_CONTROL_DATA, empties the handler's events and
 * throws. When all three match, that alarm is cleared before the sequence check.
 */
private void checkHeaderInfo(String inFilename) throws ImsException 
{
	if (!handler.getVendor().equalsIgnoreCase(agent.getAdditionalInfo()))
	{
		String msg = "Invalid vendor name: " + handler.getVendor() + " in xml file " + inFilename
				+ " It should be " + agent.getAdditionalInfo();
		FaultManager.instance.createAlarm(getFdn(),FaultManager.INVALID_CONTROL_DATA, msg);
		log.error(msg);
		handler.clearAll();
		throw new ImsException(msg);
	}
	if (!handler.getDomain().equalsIgnoreCase(agent.getDomain()))
	{
		String msg = "Invalid domain name: " + handler.getDomain() + " in xml file " + inFilename
				+ " It should be " + agent.getDomain();
		FaultManager.instance.createAlarm(getFdn(),FaultManager.INVALID_CONTROL_DATA, msg);
		log.error(msg);
		handler.clearAll();
		throw new ImsException(msg);
	}
	// The method may be the agent mode or its sync variant, e.g. syncstreaming for streaming.
	if (!handler.getMethod().equalsIgnoreCase(agent.getMode()) && !handler.getMethod().equalsIgnoreCase ("sync" + agent.getMode()))
	{
		String msg = "Invalid method: " + handler.getMethod() + " in xml file " + inFilename
				+ " It should be " + agent.getMode()  + " or sync" + agent.getMode();
		FaultManager.instance.createAlarm(getFdn(),FaultManager.INVALID_CONTROL_DATA, msg);
		log.error(msg);
		handler.clearAll();
		throw new ImsException(msg);
	}
	FaultManager.instance.clearAlarm(getFdn(),FaultManager.INVALID_CONTROL_DATA);

	// Stays true unless a streaming file arrives out of order.
	boolean seqNumberOk = true;
	int xmlSeqNumber = Integer.parseInt(handler.getSeqNumber());
	// Example: last number 41, so 42 is expected; a file carrying 43 takes the branch below.
	if (xmlSeqNumber != incSeqNumber(inputSeqNumber))
	{
		// A sync file is accepted whatever its sequence number; the sequence number is reset to it.
		if (handler.getMethod().toLowerCase().startsWith("sync"))
		{
			log.info ("sync, so seqence number is reset from " + inputSeqNumber + " to " + xmlSeqNumber + " method: " + handler.getMethod());
			inputSeqNumber = xmlSeqNumber;
		}
		else if (handler.getMethod().equalsIgnoreCase("streaming"))
		{
			// The stored number is left unchanged and no exception is thrown, so the file's events
			// are still returned. After 41 and a rejected 43, a following 42 passes.
			String msg = "Invalid seqence number: " + xmlSeqNumber + " in xml file " + inFilename
					+ " (streaming). It should be " + incSeqNumber(inputSeqNumber);
			seqNumberOk = false;
			FaultManager.instance.createAlarm(getFdn(),FaultManager.INVALID_SEQUENCE_NUMBER, msg);
			log.error (msg);
		}
		else
		{
			// Any other method, such as snapshot, is accepted with a warning and becomes the new
			// base.
			log.warn ("Invalid seqence number: " + xmlSeqNumber + " in xml file " + inFilename
					+ " (snapshot). It should be " + incSeqNumber(inputSeqNumber) + " Reset to " + xmlSeqNumber);
			inputSeqNumber = xmlSeqNumber;
		}
	}
	else
	{
		inputSeqNumber = xmlSeqNumber;
	}
	// The sequence alarm is cleared after a match, a sync reset or a snapshot reset.
	if (seqNumberOk)
	{
		FaultManager.instance.clearAlarm(getFdn(),FaultManager.INVALID_SEQUENCE_NUMBER);
	}
}  

    /**
     * The logger for the agent's id is looked up rather than created. Any failure while building
     * the parser objects is only logged. Fields assigned before the failure stay set and the rest
     * stay null.
     */
    public EventConverter(Agent agent)
    {
        this.agent = agent;
        log = InvobrokerLogger.getExistingLogger(agent.getId());
        
        try
        {
        factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
        schema = factory.newSchema();
        validator = schema.newValidator();

        xr = XMLReaderFactory.createXMLReader();
        
        handler = new XMLEventHandler();
        // The handler gets both the content callbacks and the parse errors. DefaultHandler ignores
        // errors and warnings and throws on fatal errors, so only malformed XML ends a parse.
        xr.setContentHandler(handler);
        xr.setErrorHandler(handler);
        // Do not resolve external entities in the input files
        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Throwable t)
        {
            log.error("Error creating XML parsing classes: " + t.getMessage(), t);
        }
    }
    
    /**
     * Parses like parseXml, but returns null on a missing file or any error instead of throwing.
     * It raises no alarms and does no header check or timestamp conversion. getEvents empties the
     * handler's list as it returns.
     */
    Event[] xml2events_old(String inFilename)
    {
        Event[] events = null;     
        File inputFile = new File(inFilename);
        if (!inputFile.exists())
        {
            log.error("Input file " + inFilename + ", does not exist. Cannot create events");            
        }        
        else
        {
            before = new Date();
            try (BufferedReader reader = new BufferedReader(new FileReader(inFilename))) {
                InputSource dataSource = new InputSource(reader);
                
                log.debug("Parsing " + inFilename + " to generate QEM model");
                numEvents = 0;
                xr.parse(dataSource);

                events = handler.getEvents();
                log.info(" EventConvertor.xml2events vendor " + handler.getVendor() + " domain " + handler.getDomain()
                      + " fileName " + handler.getFileName() + " seqNumber " + handler.getSeqNumber()
                      + " type " + handler.getType() + " method " + handler.getMethod()
                      + " timeStamp " + handler.getTimeStamp());
                after = new Date();
                duration = after.getTime() - before.getTime();
                log.info("STAT: " + duration + " milliseconds taken to parse " + numEvents + " from " + inFilename);   
            } catch (Throwable t)
            {
                log.error("Error parsing XML file " + inFilename, t);               
            }
        }
        return events;
    }



    /**
     * The lock is held across both calls, and Java locks are reentrant. Because of this, no other
     * parse can replace the header method between reading the events and reading the method.
     */
    synchronized EventSet xml2eventSet(String inFilename) throws ImsException
    {
      Event[] events = xml2events(inFilename);
      return new EventSet(events, handler.getMethod());
    }

    /**
     * The order matters. The parse fills the header fields, checkHeaderInfo may throw and empty
     * the events, and only then are the events taken (which empties the list) and their timestamps
     * rewritten in place.
     */
    synchronized Event[] xml2events(String inFilename) throws ImsException
    {
      parseXml(inFilename);
      checkHeaderInfo(inFilename);
      return convertTimestampFormat (handler.getEvents());
    }

    /**
     * Each Event is changed in place; the same array comes back.
     */
    private Event[] convertTimestampFormat(Event[] events)
    {
      for (Event e: events)
      {
        convertTimestampFormat(e);
      }
      return events;
    }
    
    // Input timestamps look like 2007-09-01T08:03:28+01:00
    private DateFormat tsFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    /**
     * Reused scratch buffer, emptied in the finally block so a failed conversion leaves nothing
     * for the next event.
     */
    private StringBuffer ts = new StringBuffer(25);

    // Removes the ':' from the zone offset to parse it, then puts it back after formatting
    private void convertTimestampFormat (Event event)
    {
      // Trace: "2007-09-01T08:03:28+01:00" loses the character three from the end, giving "+0100",
      // and is parsed. With a UTC default zone it formats as "2007-09-01T07:03:28+0000", and the
      // inserted ':' gives "+00:00". On any failure the event keeps its original timestamp.
      ts.append(event.getTimestamp());
      try
      {
        ts.deleteCharAt(ts.length()-3);
        Date d = tsFormat.parse(ts.toString());
        ts.setLength(0);
        ts.append(tsFormat.format(d));
        ts.insert(ts.length()-2, ':');
        event.setTimestamp(ts.toString());
      }
      catch (Exception e)
      {
        log.error("Timestamp conversion error: " + event.getTimestamp() + " " + ts.toString() + " for event " + event.toString()  + 
          " file " + handler.getFileName() + " vendor " + handler.getVendor(),e
        );
      }
      finally
      {
        ts.setLength(0);
      }
    }
    /**
     * A missing file throws without raising an alarm. A successful parse clears
     * XML_PARSING_FAILURE. Any Throwable, Errors included, empties the events, resets the
     * collected text, raises that alarm and is rethrown wrapped. clearAll leaves the header fields
     * as they were.
     */
    private void parseXml(String inFilename) throws ImsException
    {
      File inputFile = new File(inFilename);
      if (!inputFile.exists())
      {
          log.error("Input file " + inFilename + ", does not exist. Cannot create events");            
          throw new ImsException("No input file");
      }        
      before = new Date();
      try (BufferedReader reader = new BufferedReader(new FileReader(inFilename))) {
          InputSource dataSource = new InputSource(reader);
          log.debug("Parsing " + inFilename + " to generate QEM model");
          // Reset here because the handler only ever counts up.
          numEvents = 0;
          xr.parse(dataSource);

          log.info(" EventConvertor.xml2events vendor " + handler.getVendor() + " domain " + handler.getDomain() + " fileName " + handler.getFileName() + " seqNumber " + handler.getSeqNumber() + " type " + handler.getType() + " method " + handler.getMethod() + " timeStamp " + handler.getTimeStamp());
          after = new Date();
          duration = after.getTime() - before.getTime();
          log.info("STAT: " + duration + " milliseconds taken to parse " + numEvents + " from " + inFilename);   
          FaultManager.instance.clearAlarm(getFdn(),FaultManager.XML_PARSING_FAILURE);
      } catch (Throwable t)
      {
          handler.clearAll();
          FaultManager.instance.createAlarm(getFdn(),FaultManager.XML_PARSING_FAILURE, 
            t.getMessage() + " in file " + inFilename
          );
          log.error("Error parsing XML file " + inFilename, t);               
          throw new ImsException ("Error parsing XML file " + inFilename, t);
      }
    }

    /**
     * Use this method to read input and output sequence numbers when initialising agent.
     */
    private void parseXmlSafe(String inFilename)
    {
      // Exceptions are logged and swallowed, because only the header's seqNumber is wanted when
      // the agent starts.
      try
      {
        parseXml(inFilename);
      }
      catch (Exception e)
      {
        log.error("EventConvertor.parseXmlSafe ", e);
      }
      // The handler never clears its list at the start of a parse. Without this, the latest file's
      // events would be returned together with the next file's.
      handler.clearEvents();
    }
    /**
     * Builds the whole document in one string. The capacity is estimated at 1050 characters per
     * event plus XML_HEADER_SIZE, and each event's text comes from Event.toXML.
     */
    String events2xml(Event[] events)
    {
    	before = new Date();
    	StringBuffer eventsAsXML = new StringBuffer(1050 * events.length + XML_HEADER_SIZE);
    	
    	// Write header
    	eventsAsXML.
    	append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Export xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
    					" xsi:noNamespaceSchemaLocation=\"/opt/vodafone/QEM/NetExpert.xsd\">\n");
    	eventsAsXML.append("\t<header>\n\t\t<vendor>").append(agent.getId()).append("</vendor>\n\t\t<domain>");
    	eventsAsXML.append(agent.getDomain()).append("</domain>\n\t\t<fileName>").append("Filename not yet set");
    	eventsAsXML.append("</fileName>\n\t\t<seqNumber>").append("outputSeqNumber");
    	eventsAsXML.append("</seqNumber>\n\t\t<type>");
    	eventsAsXML.append("Type not yet set").append("</type>\n\t\t<method>");
    	eventsAsXML.append("Method not yet set").append("</method>\n\t\t<numberOfEvents>");
    	eventsAsXML.append(events.length).append("</numberOfEvents>\n\t</header>\n");
        
        for (Event e: events)
        {
            eventsAsXML.append(e.toXML());
        }
        eventsAsXML.append("</Export>\n");
       	after = new Date();
    	duration = after.getTime() - before.getTime();
    	log.info("STAT: " + duration + " milliseconds taken to output " + numEvents + " events");    
        return eventsAsXML.toString();
    }
    
     /**
      * The overloads default to no file name, which selects qemOutput.xml, and to the plain
      * streaming method.
      */
     String events2xmlFile(Event[] events, int outputSeqNumber)
     {
       return events2xmlFile(events, outputSeqNumber, null, false);
     }
     String events2xmlFile(Event[] events, int outputSeqNumber,
       String[] newFileName)
     {
       return events2xmlFile(events, outputSeqNumber, newFileName, false);
     }
     String events2xmlFile(Event[] events, int outputSeqNumber, 
       boolean sync)
     {
       return events2xmlFile(events, outputSeqNumber, null, sync);      
     }
     
    /**
     * @param newFileName
     *    [0] is output file name;
     *    [1] is the time stamp;
     * @return the written file name, or null on error
     */    

     String events2xmlFile(Event[] events, int outputSeqNumber, 
            String[] newFileName, boolean sync)
     {
    	 String fileName;
    	 // With no names given, the output goes to ../tmp/<agent id>/qemOutput.xml relative to the
    	 // working directory, and the fileName and timeStamp elements are left empty. The
    	 // directory must already exist; otherwise FileWriter fails and null is returned.
    	 if (newFileName == null)
         {
    		 newFileName = new String[] {"", ""};
    		 fileName = "../tmp/" + agent.getId() + "/qemOutput.xml";
         }
    	 else
    	 {
    		 fileName = "../tmp/" + agent.getId() + "/" + newFileName[0];
    	 }
         before = new Date();
         // Holds the header first, then is reused by event2xml for each event, so only one event's
         // text is in memory at a time.
         StringBuffer eventsAsXML = new StringBuffer(1050);// only header!
         
         // Write header to  out file
    	eventsAsXML.
    	append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Export xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
    					" xsi:noNamespaceSchemaLocation=\"/opt/vodafone/QEM/NetExpert.xsd\">\n");
    	// Writes the same vendor value that checkHeaderInfo expects in input files.
    	eventsAsXML.append("\t<header>\n\t\t<vendor>").append(escapeXml(agent.getAdditionalInfo())).append("</vendor>\n\t\t<domain>");
    	eventsAsXML.append(escapeXml(agent.getDomain())).append("</domain>\n\t\t<fileName>").append(newFileName[0]);
    	eventsAsXML.append("</fileName>\n\t\t<seqNumber>").append(outputSeqNumber);
    	eventsAsXML.append("</seqNumber>\n\t\t<type>");
    	eventsAsXML.append("incident").
        append("</type>\n\t\t<method>");
    	// Matching ignores case, so "syncStreaming" passes checkHeaderInfo as sync+streaming for
    	// an agent whose mode is streaming.
    	eventsAsXML.append(sync ? "syncStreaming" : "streaming"). 
        append("</method>\n\t\t<numberOfEvents>");
    	eventsAsXML.append(events.length).append("</numberOfEvents>\n\t</header>\n");
    	// The timeStamp element sits after the header and before the events; the handler reads it
    	// separately from the header fields.
    	eventsAsXML.append("\t<timeStamp>").append(newFileName[1]).append("</timeStamp>\n");

    	FileWriter fWriter = null;
         try
         {
        	fWriter = new FileWriter(new File(fileName));
	        fWriter.write(eventsAsXML.toString());
	        
	        // Write body
	        for (Event e: events)
	        {
	        	// event2xml empties the buffer before filling it, so each write sends exactly one
	        	// event.
	        	event2xml(e, eventsAsXML);
	        	fWriter.write(eventsAsXML.toString());
	        }
	       	after = new Date();
	    	duration = after.getTime() - before.getTime();
	    	log.info("STAT: " + duration + " milliseconds taken to output " + numEvents + " events"); 
	    	
	        // Write  border
	        fWriter.write("</Export>\n");
	        fWriter.close();
        }
        catch (Exception e)
        {
	        log.error("Error EventConverter.events2xmlFile ", e); 
	        if (fWriter != null)
	        {
	        	try { fWriter.close(); } catch (Exception ce) { log.error("Error closing " + fileName, ce); }
	        }
	        // A null return tells the caller the write failed; a partly written file may remain on
	        // disk.
	        fileName = null;
        }
        return fileName;
     }

    /**
     * One line per event from toString. The raw list is cast element by element, so a non-Event
     * element throws ClassCastException.
     */
    private String events2String(ArrayList events)
    {
        StringBuffer eventsAsString = new StringBuffer(events.size() * 1050);
        for (Object e: events)
        {
            eventsAsString.append(((Event) e).toString()).append('\n');
        }
        return eventsAsString.toString();       
    }


/**
 * The caller passes a buffer to reuse; its length is reset first. Every text value is escaped,
 * additionalText is cut to MAX_ADD_TXT before escaping, and the clearance boolean is appended as
 * true or false.
 */
void event2xml(Event e, StringBuffer eventAsXML)
{
	eventAsXML.setLength(0);
	eventAsXML.append("\t<event>\n\t\t<vendor>").append(escapeXml(agent.getAdditionalInfo())).append("</vendor>\n\t\t<domain>");
	eventAsXML.append(escapeXml(agent.getDomain())).append("</domain>\n\t\t<vendorReference>");
	eventAsXML.append(escapeXml(e.getVendorReference())).append("</vendorReference>\n\t\t<notificationID>");
	eventAsXML.append(escapeXml(e.getId())).append("</notificationID>\n\t\t<managedObjectClass>");
	eventAsXML.append(escapeXml(e.getMoc())).append("</managedObjectClass>\n\t\t<managedObjectInstance>");
	eventAsXML.append(escapeXml(e.getMoi())).append("</managedObjectInstance>\n\t\t<basePerceivedSeverity>");
	eventAsXML.append(escapeXml(e.getPerceivedSeverity())).append("</basePerceivedSeverity>\n\t\t<eventRaiseTime>");
	eventAsXML.append(escapeXml(e.getTimestamp())).append("</eventRaiseTime>\n\t\t<specificProblem>");
	eventAsXML.append(escapeXml(e.getSpecificProblem())).append("</specificProblem>\n\t\t<additionalText>");
	eventAsXML.append(escapeXml(checkAddText(e.getAdditionalText()))).append("</additionalText>\n\t\t<serviceID>");
	eventAsXML.append(escapeXml(e.getServiceId())).append("</serviceID>\n\t\t<serviceIDText>");
	eventAsXML.append(escapeXml(e.getServiceIdText())).append("</serviceIDText>\n\t\t<clearanceFlag>");
	eventAsXML.append(e.getClearance()).append("</clearanceFlag>\n\t\t<correlationNotificationID>");
	eventAsXML.append(escapeXml(e.getCorrelationId())).append("</correlationNotificationID>\n\t</event>\n");
}

/**
 * String.valueOf turns null into "null". '&' is replaced first so the '&' of the entities added
 * later is not escaped again: "a<b&c" becomes "a&lt;b&amp;c".
 */
private static String escapeXml(Object value)
{
	String s = String.valueOf(value);
	return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
}

/**
 * Truncates additionalText so that the whole additionalText element
 * fits in 4000 characters.
 */
private static final int MAX_ADD_TXT = 4000 - "\t\t<additionalText></additionalText>".length();
    /**
     * The limit is 4000 minus the 35 characters of tabs and tags, 3965; e.g. a 5000-character text
     * keeps its first 3965 characters. A null text gives an empty string.
     */
    private String checkAddText(String addText)
    {
      if (addText == null)
      {
        return "";
      }
      if (addText.length()<=MAX_ADD_TXT)
      {
        return addText;
      }
      return addText.substring(0, MAX_ADD_TXT);
    }

    /**
     * Cuts txt to at most maxLength characters, so ("abcdef", 3) gives "abc". A null txt throws
     * NullPointerException.
     */
    private String checkTxtLine(String txt, int maxLength)
    {
      if (txt.length() <= maxLength)
      {
        return txt;
      }
      return txt.substring(0, maxLength);
    }

    /**
     * Built on first use from the additional info and the logging context name, then cached. Every
     * alarm raised or cleared here uses this name. Setting null through setFdn makes the next call
     * rebuild it.
     */
    String getFdn()
    {
      if (fdn == null)
      {
        fdn = agent.getAdditionalInfo() + "/" + 
          InvobrokerLogger.getCntxtFullName();
      }
      return fdn;
    }
    void setFdn(String fdn)
    {
      this.fdn = fdn;
    }
    private String fdn;


    /**
     * Flattens the XML. Every element other than event, header and timeStamp stores its text in
     * attrs under its qName. An event or header start tag clears the map, and the matching end tag
     * reads it. A repeated element name keeps the last value seen.
     */
    class XMLEventHandler extends DefaultHandler
    {
        /**
         * Text collected since the last end tag; every end tag resets it to empty.
         */
        protected String elementValue = "";
        protected StringBuffer text = null;
        protected ArrayList events = new ArrayList(100);
        /**
         * Raw map from element name to its text, shared by event and header parsing.
         */
        protected HashMap attrs = new HashMap(20);
        protected String vendor, domain, fileName, seqNumber, type, method, numberOfEvents, timeStamp;
        // Getters for header fields
        public String getVendor() {return vendor;}
        public String getDomain() {return domain;}
        public String getFileName() {return fileName;}
        public String getSeqNumber() {return seqNumber;}
        public String getType() {return type;}
        public String getMethod() {return method;}
        public String getNumberOfEvents() {return numberOfEvents;}
        public String getTimeStamp() {return timeStamp;}
        
        public XMLEventHandler()
        {
            super();
        }
        
        public Event[] getEvents()
        {
            Event[] result = (Event[]) events.toArray(new Event[0]);
            events.clear();// needed when the handler is reused to parse a subsequent XML file
            return result;
        }
        
        public void clearEvents()
        {
          events.clear();
        }

        /**
         * Header fields and attrs are kept; only the events and the collected text are reset.
         */
        public void clearAll()
        {
          events.clear();
          elementValue = "";
        }
        
        /**
         * Any failure is logged and null is returned, which leaves resolution to the parser's
         * default.
         */
        public InputSource resolveEntity(String publicId, String systemId) throws SAXException
        {
            InputSource localInputSource = null;
            try
            {
                localInputSource = super.resolveEntity(publicId, systemId);                
            } catch (Throwable ie)
            {
                log.error("Unable to resolve the XML input " + publicId + ", " + systemId, ie);
            }

            return localInputSource;
        }

        /**
         * Whitespace-only chunks, such as indentation between tags, are dropped. Other chunks are
         * appended untrimmed, because SAX may split one text node across several calls.
         */
        public void characters(char[] ch, int start, int length) throws SAXException
        {
                StringBuffer textBuf = new StringBuffer();
                textBuf.append(ch, start, length);
                String text = textBuf.toString();
                if (text.trim().length()>0)
                {
                	elementValue += text;
                }
        }
        
        /**
         * Formats every attribute as "  name=value", with each pair preceded by two spaces.
         */
        protected String getContents(Attributes atts)
        {
            StringBuffer contents = new StringBuffer();
            if (atts != null)
            {
	            for (int i = 0; i < atts.getLength(); i++)
	            {
	            	contents.append ("  " + atts.getLocalName(i) + "=" + atts.getValue(i));
	            }
            }
            return contents.toString();
        }

        protected String getAttrVal(Attributes atts, String attrName)
        {
           return atts != null? atts.getValue(attrName): null;
        }

        /**
         * The vendorReference attribute of an event is routed through endElement as if it were a
         * child element, so it lands in attrs after the clear. If the attribute is absent, null is
         * stored.
         */
        public void startElement(String uri, String name, String qName, Attributes atts)
        {
           if (qName != null && qName.equals("event"))
            {
                attrs.clear();
                elementValue = getAttrVal(atts, "vendorReference");
                endElement(null, "vendorReference", "vendorReference");
            }
            else if (qName.equals("header"))
            {
                attrs.clear();// reuse collection
            }
        }
        
        public void endElement(String uri, String name, String qName)
        {
            if (qName != null && qName.equals("event"))
            {
                // A missing flag counts as false. Boolean.valueOf is true only for "true" in any
                // case, so "yes" or "1" also give false.
                String clearance = (String)attrs.get("clearanceFlag");
            	events.add(new Event(
							  (String)attrs.get("notificationID")
							, (String)attrs.get("managedObjectClass")
							, (String)attrs.get("managedObjectInstance")
							, (String)attrs.get("basePerceivedSeverity")
							, (String)attrs.get("eventRaiseTime")
							, (String)attrs.get("specificProblem")
							, (String)attrs.get("additionalText")
							, (String)attrs.get("serviceID")
							, (String)attrs.get("serviceIDText")
							, Boolean.valueOf(clearance==null? "false": clearance).booleanValue()
							, (String)attrs.get("correlationNotificationID")
							, (String)attrs.get("vendorReference")
            			)
            	);
            	// Counts on the outer converter, which resets the total before each parse.
            	numEvents++;
            }
            else if (qName.equals("header"))// Set Header fields.
            {
                // A header element that is absent leaves its field null.
                vendor = (String)attrs.get("vendor");
                domain = (String)attrs.get("domain");
                fileName = (String)attrs.get("fileName");
                seqNumber = (String)attrs.get("seqNumber");
                type = (String)attrs.get("type");
                method = (String)attrs.get("method");
                numberOfEvents = (String)attrs.get("numberOfEvents");
            }
            else if (qName.equals("timeStamp"))
            {
                timeStamp = elementValue;
            }
            else 
            {
                // Header children and event children both land here, keyed by element name.
                attrs.put(qName, elementValue);
            }
            elementValue = "";
        }
         
        /**
         * Nothing is set up per document. Events and header fields from an earlier parse remain
         * until getEvents, clearEvents or clearAll runs, or until a new header end tag overwrites
         * them.
         */
        public void startPrefixMapping(String prefix, String uri){
        }
        public void endPrefixMapping(String prefix){
        }
        
        public void startDocument(){
        }

        public void endDocument(){
        }
    }
    
}
