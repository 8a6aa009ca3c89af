/*
 * Turns an ARNE XML export into a map of Node objects keyed by managed element id. The agent calls
 * xml2Nodes, which clears the one reusable SAX handler, parses the file through parseXml, then
 * links related nodes in finalizeRelativeMapping. While parsing, the handler gathers each
 * ManagedElement's child values into a shared attrs map and builds one Node when that element
 * closes, counting nodes in the outer numNodes field. The outcome of each parse also raises or
 * clears an XML parsing fault alarm named by getFdn().
 */
package com.brivatec.invobroker.networkConfiguration.arne;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.networkConfiguration.Node;
import com.brivatec.invobroker.utils.NameValuePair;
import com.brivatec.log.InvobrokerLogger;
import com.brivatec.mBeans.FaultManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class ARNEConverter {
	public static final int XML_HEADER_SIZE = 1000;

	/**
	 * Wall-clock start and end of the last parse; duration is their difference in milliseconds and
	 * is only logged.
	 */
	private Date before = null;
	private Date after = null;
	private long duration;

	private Logger log = null;
	private Agent agent;
	private XMLReader xr = null;
	private XMLARNEHandler handler = null;
	/**
	 * Reset to zero before each parse and incremented by the handler for each ManagedElement it
	 * turns into a Node, so it feeds the timing log line.
	 */
	private int numNodes = 0;

	/**
	 * Alarm source name, built lazily by getFdn unless setFdn supplied one.
	 */
	private String fdn;

	/**
	 * One parser and one handler are built here and reused for every parse. Failures while
	 * building them are logged, not thrown.
	 */
	public ARNEConverter(Agent agent) {
		this.agent = agent;
		log = InvobrokerLogger.getExistingLogger(agent.getId());
		// Parsing
		try {
			// Create SAX 2 parser...
			xr = XMLReaderFactory.createXMLReader();
			// Do not load or validate against referenced DTDs
			xr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			xr.setFeature("http://xml.org/sax/features/validation", false);

			// ...and gives it the Handler
			handler = new XMLARNEHandler();
			xr.setContentHandler(handler);
			xr.setErrorHandler(handler);

			// Do not resolve external entities
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Throwable t) {
			log.error("Error creating XML parsing classes: " + t.getMessage(), t);
		}

	}

	/**
	 * Synchronized because every call shares the one handler and its node, attribute and
	 * relationship state. clearNodes must come first so nodes and pending relationships from the
	 * last file do not leak in, and finalizeRelativeMapping must run after the whole document is
	 * read so each relationship target can be found among all parsed nodes. The map returned is
	 * the handler's own instance, which the next call clears before refilling.
	 */
	synchronized HashMap<String, Node> xml2Nodes(String inFilename) throws ImsException {
		// Parse XML input file to build nodes
		handler.clearNodes();
		parseXml(inFilename);
		handler.finalizeRelativeMapping();
		System.out.println("PARSING COMPETE: NUM NODES = " + handler.getNodes().size());
		return handler.getNodes();
	}

	/**
	 * A missing file raises ImsException without touching the alarm. Any failure inside the try,
	 * including SAX errors and runtime exceptions from the handler, empties the node map, raises
	 * the parsing-failure alarm and is rethrown wrapped in ImsException; a successful parse clears
	 * that alarm.
	 */
	private void parseXml(String inFilename) throws ImsException {
		// check input file exists
		File inputFile = new File(inFilename);
		if (!inputFile.exists()) {
			log.error("Input file " + inFilename + ", does not exist. Cannot create Nodes");
			throw new ImsException("No input file");
		}

		// start time
		before = new Date();

		// parse it
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(inFilename));
			InputSource dataSource = new InputSource(reader);
			log.debug("Parsing " + inFilename + " to generate ARNE Node model");
			// Reset here because the handler increments it during xr.parse.
			numNodes = 0;
			xr.parse(dataSource);
			log.info(" ARNEConvertor.xml2nodes");

			// end time
			after = new Date();
			// For example a start at 10000 ms and an end at 10350 ms log 350 milliseconds.
			duration = after.getTime() - before.getTime();
			log.info("STAT: " + duration + " milliseconds taken to parse " + numNodes + " from " + inFilename);

			// clear fault on successful parsing
			FaultManager.instance.clearAlarm(getFdn(), FaultManager.XML_PARSING_FAILURE);

		} catch (Throwable t) {
			handler.clearAll();
			FaultManager.instance.createAlarm(getFdn(), FaultManager.XML_PARSING_FAILURE, t.getMessage() + " in file " + inFilename);
			log.error("Error parsing XML file " + inFilename, t);
			throw new ImsException("Error parsing XML file " + inFilename, t);
		} finally {
			// The reader is closed on both paths; a close failure is only logged so it cannot
			// replace the parse result or exception.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					log.error("Error closing XML file " + inFilename, e);
				}
			}
		}
	}

	/**
	 * SAX callbacks that treat each ManagedElement as one node. Flags track position: meOpen
	 * inside a ManagedElement, conOpen inside Connectivity, tssOpen inside Tss, relOpen once a
	 * Relationship has started. Values are gathered in attrs by element name and turned into a
	 * Node at the ManagedElement end tag.
	 */
	class XMLARNEHandler extends DefaultHandler {
		protected String elementValue = ""; //$NON-NLS-1$
		protected StringBuffer text = null;

		/**
		 * Result of the current parse, keyed by ManagedElementId; a later element with the same id
		 * replaces the earlier node.
		 */
		protected HashMap<String, Node> nodes = new HashMap<>();
		/**
		 * Scratch values for the ManagedElement being read, keyed by child element name plus
		 * relationship, relationship2 and so on; cleared at each ManagedElement start and at a
		 * header element.
		 */
		protected HashMap attrs = new HashMap();

		/**
		 * Each node that named related elements, with the ids to link once all nodes exist.
		 */
		private HashMap<Node, ArrayList<String>> relativeMapping = new HashMap<Node, ArrayList<String>>();

		private boolean meOpen = false;
		private boolean conOpen = false;
		private boolean tssOpen = false;
		private boolean relOpen = false;
		/**
		 * Suffix for the next relationship key; starts at 1 for each ManagedElement and ends one
		 * past the number of AssociableNode elements seen.
		 */
		private int relationshipCount = 1;

		public XMLARNEHandler() {
			super();
		}

		public HashMap<String, Node> getNodes() {
			return nodes;
		}

		/**
		 * Called before a parse; resets the result and the pending links.
		 */
		public void clearNodes() {
			nodes.clear();
			relativeMapping.clear();
		}

		/**
		 * Called after a failed parse so the partial node map is not handed on.
		 */
		public void clearAll() {
			nodes.clear();
			elementValue = ""; //$NON-NLS-1$
		}

		/*
		 * Falls back to the default entity resolution; resolution errors are
		 * logged and ignored.
		 */
		@Override
		public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
			InputSource inputSource = null;
			try {
				inputSource = super.resolveEntity(publicId, systemId);
			} catch (Throwable ie) {
				log.error("Unable to resolve the XML input " + publicId + ", " + systemId, ie); //$NON-NLS-1$
			}

			return inputSource;
		}

		@Override
		public void startDocument() {
		}

		@Override
		public void endDocument() {
		}

		@Override
		public void startPrefixMapping(String prefix, String uri) {
		}

		@Override
		public void endPrefixMapping(String prefix) {
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// Sometime processor doesn't generate all characters for elementual
			// text together. Accumulate buffer of characters for later
			StringBuffer textBuf = new StringBuffer();
			textBuf.append(ch, start, length);
			String text = textBuf.toString();
			if (text.trim().length() > 0) {
				// Just concatenating content info. Never gets used
				elementValue += text;
			}
		}

		/**
		 * Builds a text dump of all attributes, e.g. name=a and type=b give "  name=a  type=b";
		 * null attributes give an empty string.
		 */
		protected String getContents(Attributes atts) {
			StringBuffer contents = new StringBuffer();
			if (atts != null) {
				for (int i = 0; i < atts.getLength(); i++) {
					contents.append("  " + atts.getLocalName(i) + "=" + atts.getValue(i)); //$NON-NLS-1$
				}
			}
			return contents.toString();
		}

		protected String getAttrVal(Attributes atts, String attrName) {
			// Null Attributes yield null rather than an exception.
			return (atts != null) ? atts.getValue(attrName) : null;
		}

		@Override
		public void startElement(String uri, String name, String qName, Attributes atts) {
			if (qName == null) {
				return;
			}

			if (qName.equals("Relationship")) {
				relOpen = true;
				return;
			} else if (relOpen && qName.equals("AssociableNode")) {
				// Each TO_FDN goes under a numbered key: the first under plain relationship, then
				// relationship2, relationship3 and so on.
				String toFDN = atts.getValue("TO_FDN");

				String associationType = atts.getValue("AssociationType");

				if (relationshipCount == 1) {
					attrs.put("relationship", toFDN);
				} else {
					attrs.put("relationship" + relationshipCount, toFDN);
				}

				relationshipCount++;

				return;
			} else if (qName.equals("ManagedElement")) {
				// A new ManagedElement resets the section flags, the relationship counter and
				// attrs so values of the previous element cannot carry over.
				meOpen = true;
				conOpen = false;
				tssOpen = false;
				relationshipCount = 1;

				attrs.clear();
			} else if (!tssOpen && meOpen) {
				if (qName.equals("ManagedElementId")) {
					attrs.put("ManagedElementId", atts.getValue("string"));
				} else if (qName.equals("primaryType")) {
					attrs.put("primaryType", atts.getValue("type"));
				} else if (qName.equals("managedElementType")) {
					attrs.put("managedElementType", atts.getValue("types"));
				} else if (qName.equals("associatedSite")) {
					attrs.put("associatedSite", atts.getValue("string"));
				} else if (qName.equals("nodeVersion")) {
					attrs.put("nodeVersion", atts.getValue("string"));
				} else if (qName.equals("platformVersion")) {
					attrs.put("platformVersion", atts.getValue("string"));
				} else if (qName.equals("swVersion")) {
					attrs.put("swVersion", atts.getValue("string"));
				} else if (qName.equals("vendorName")) {
					attrs.put("vendorName", atts.getValue("string"));
				} else if (qName.equals("userDefinedState")) {
					attrs.put("userDefinedState", atts.getValue("string"));
				} else if (qName.equals("managedServiceAvailability")) {
					attrs.put("managedServiceAvailability", atts.getValue("int"));
				} else if (qName.equals("isManaged")) {
					attrs.put("isManaged", atts.getValue("boolean"));
				} else if (qName.equals("connectionStatus")) {
					attrs.put("connectionStatus", atts.getValue("string"));
				} else if (qName.equals("emUrl")) {
					attrs.put("emUrl", atts.getValue("url"));
				} else if (qName.equals("ipAddress")) {
					attrs.put("ipAddress", atts.getValue("ip_v4"));
				} else if (qName.equals("hostname")) {
					attrs.put("hostname", atts.getValue("string"));
				} else if (qName.equals("nodeSecurityState")) {
					attrs.put("nodeSecurityState", atts.getValue("state"));
				} else if (qName.equals("boardId")) {
					attrs.put("boardId", atts.getValue("string"));
				} else if (qName.equals("protocolType")) {
					attrs.put("protocolType", atts.getValue("string"));
				} else if (qName.equals("port")) {
					attrs.put("port", atts.getValue("int"));
				} else if (qName.equals("protocolVersion")) {
					attrs.put("protocolVersion", atts.getValue("string"));
				} else if (qName.equals("securityName")) {
					attrs.put("securityName", atts.getValue("string"));
				} else if (qName.equals("authenticationMethod")) {
					attrs.put("authenticationMethod", atts.getValue("string"));
				} else if (qName.equals("encryptionMethod")) {
					attrs.put("encryptionMethod", atts.getValue("string"));
				} else if (qName.equals("communityString")) {
					attrs.put("communityString", atts.getValue("string"));
				} else if (qName.equals("context")) {
					attrs.put("context", atts.getValue("string"));
				} else if (qName.equals("namingUrl")) {
					attrs.put("namingUrl", atts.getValue("string"));
				} else if (qName.equals("namingPort")) {
					attrs.put("namingPort", atts.getValue("string"));
				} else if (qName.equals("notificationIRPAgentVersion")) {
					attrs.put("notificationIRPAgentVersion", atts.getValue("string"));
				} else if (qName.equals("alarmIRPAgentVersion")) {
					attrs.put("alarmIRPAgentVersion", atts.getValue("string"));
				} else if (qName.equals("notificationIRPNamingContext")) {
					attrs.put("notificationIRPNamingContext", atts.getValue("context"));
				} else if (qName.equals("alarmIRPNamingContext")) {
					attrs.put("alarmIRPNamingContext", atts.getValue("context"));
				} else if (qName.equals("Connectivity")) {
					// Only raises the flag; later children are still captured, but endElement
					// skips its work until the Connectivity end tag.
					conOpen = true;

				} else if (qName.equals("Tss"))
					tssOpen = true;
				else if (qName.equals("header"))
					attrs.clear();

				return;
			}
		}

		@Override
		public void endElement(String uri, String name, String qName) {
			// Section flags are cleared before the early return so the closing Connectivity or Tss
			// tag itself lets later end tags be processed.
			if (qName.equals("Connectivity"))
				conOpen = false;
			else if (qName.equals("Tss"))
				tssOpen = false;

			if (qName == null || conOpen || tssOpen)
				return;

			// Builds the node from attrs. Only twelve of the collected values plus the
			// relationship entries become node attributes; others such as ipAddress or port stay
			// in attrs until it is next cleared.
			if (qName.equals("ManagedElement")) {
				meOpen = false;
				conOpen = false;
				tssOpen = false;
				String primaryType = (String) attrs.get("primaryType");
				String managedElementId = (String) attrs.get("ManagedElementId");

				ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
				nvp.add(new NameValuePair("ManagedElementId", managedElementId));
				nvp.add(new NameValuePair("primaryType", primaryType));
				nvp.add(new NameValuePair("managedElementType", (String) attrs.get("managedElementType")));
				nvp.add(new NameValuePair("associatedSite", (String) attrs.get("associatedSite")));
				nvp.add(new NameValuePair("nodeVersion", (String) attrs.get("nodeVersion")));
				nvp.add(new NameValuePair("platformVersion", (String) attrs.get("platformVersion")));
				nvp.add(new NameValuePair("swVersion", (String) attrs.get("swVersion")));
				nvp.add(new NameValuePair("vendorName", (String) attrs.get("vendorName")));
				nvp.add(new NameValuePair("userDefinedState", (String) attrs.get("userDefinedState")));
				nvp.add(new NameValuePair("managedServiceAvailability", (String) attrs.get("managedServiceAvailability")));
				nvp.add(new NameValuePair("isManaged", (String) attrs.get("isManaged")));
				nvp.add(new NameValuePair("connectionStatus", (String) attrs.get("connectionStatus")));

				ArrayList<String> relatedNodes = new ArrayList<>();

				// Walks every relationship key up to relationshipCount. Example: two
				// AssociableNode elements leave the count at 3, so relationship, relationship2 and
				// relationship3 are checked and the third, absent, is skipped. Each target is kept
				// as the MOID of a Node built from its FDN.
				for (int i = 1; i <= relationshipCount; i++) {
					String key = (i == 1) ? "relationship" : ("relationship" + i);
					String value = (String) attrs.get(key);
					if (value != null && !value.isEmpty()) {
						nvp.add(new NameValuePair(key, (String) attrs.get(key)));
						relatedNodes.add((new Node((String) attrs.get(key))).getMOID());
					}
				}

				// Id and display text combine type and id, e.g. primaryType RNC with id RNC01
				// gives RNC=RNC01 and "RNC - RNC01".
				Node me = new Node(primaryType + "=" + managedElementId, false); //$NON-NLS-1$
				me.setAttributes(nvp);

				me.setDisplayName(primaryType + " - " + managedElementId);
				if (relatedNodes.size() > 0) {
					relativeMapping.put(me, relatedNodes);
				}
				nodes.put(managedElementId, me);
				numNodes++;
			}

			elementValue = ""; //$NON-NLS-1$
		}

		/**
		 * Each stored relation is looked up among the parsed nodes; when none matches, the agent
		 * creates a node for it, which is not added to nodes. Links are added in both directions.
		 */
		protected void finalizeRelativeMapping() {
			for (Node node : relativeMapping.keySet()) {
				for (String relation : relativeMapping.get(node)) {
					Node relative = nodes.get(relation);
					if (relative == null) {
						relative = agent.createNodeForID(relation);
					}
					node.addLogicalRelative(relative);
					relative.addLogicalRelative(node);
				}
			}
		}

	}

	/**
	 * Computed once from the agent's additional info and the logging context name at that moment,
	 * e.g. info A and context B give A/B; the cached value stays unless setFdn replaces it.
	 */
	String getFdn() {
		if (fdn == null)
			fdn = agent.getAdditionalInfo() + "/" + InvobrokerLogger.getCntxtFullName();

		return fdn;
	}

	void setFdn(String fdn) {
		this.fdn = fdn;
	}

}
