package com.brivatec.invobroker.networkConfiguration.nokia2G;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.utils.KeyValuePair;
import com.brivatec.log.InvobrokerLogger;
import com.brivatec.mBeans.FaultManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Class that coordinates a fairly basic way to parse the Nokia 2G Network XML.
 * It uses a SAX handler to parse the Nokia XML and stores the managed objects
 * into the database.
 *
 */
public class Nokia2GConverter {
	/**
	 * Assuming 1Kb of header information.
	 */
	public static final int XML_HEADER_SIZE = 1000;
	private Date before = null;
	private Date after = null;
	private long duration;
	
	private Logger log = null;
	private Agent agent;
	private XMLReader xr = null;
	private XMLARNEHandler handler = null; 
	private int numMOs = 0;
	/**
	 * Loaded once at construction; a type missing from it is written as the string "null" in the
	 * rows.
	 */
	private HashMap<String, Integer> objectTypeMap;
	/**
	 * Keys are DN prefixes that already carry the names of their ancestors; values are the
	 * object's own name, which may be null. Cleared by reset() before each file.
	 */
	private HashMap<String, String> parentDNs = new HashMap<>();
	
	private String fdn;

	/**
	 * Constructor
	 * @param agent Agent object
	 */
	public Nokia2GConverter(Agent agent) {
		this.agent = agent;	
		 
		objectTypeMap = agent.getNokia2GDB().fetchObjectTypes();

		this.log = InvobrokerLogger.getExistingLogger(agent.getId());

		try {
			// If any of this fails, only the error is logged and the parser or handler stays null,
			// so parseXml later fails inside its try block and raises the parsing alarm.
			xr = XMLReaderFactory.createXMLReader();

			xr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			xr.setFeature("http://xml.org/sax/features/validation", false);
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			handler = new XMLARNEHandler();
			xr.setContentHandler(handler);
			xr.setErrorHandler(handler);
		} catch(Throwable t) {
			log.error("Error creating XML parsing classes: "+t.getMessage(), t);
		}
	}
	
	/**
	 * The real work - parses the XML file to fill the file into the database.
	 * @param inFilename of the XML input file
	 * @throws ImsException
	 */
	public void parseXml(String inFilename, Date timestamp) throws ImsException {		
		File inputFile = new File(inFilename);
		if (!inputFile.exists()) {
			log.error("Input file "+inFilename+", does not exist. Cannot create Nodes");
			throw new ImsException("No input file");
		}

		before = new Date();
		BufferedReader reader = null;
		// The data load is started one hour (3600*1000 ms) after the file timestamp, so a 10:00
		// file starts at 11:00.
		try {
			// Just in case something went wrong before
			handler.reset();
			//Initialising data loader
			agent.getNokia2GDB().initialiseDataLoad(timestamp.getTime()+3600*1000l);
			
			reader = new BufferedReader(new FileReader(inFilename));
			InputSource dataSource = new  InputSource(reader);
			log.debug("Parsing "+inFilename+" to generate NOKIA 2G Node model");
			// Counts parsed managed objects plus any parent row that ensureDN inserts.
			numMOs = 0;
			xr.parse(dataSource);				
			log.info( " Nokia2GConverter.xml2nodes");
			after = new Date();
			duration = after.getTime() - before.getTime();
			log.info("STAT: " +duration + " milliseconds taken to parse " + numMOs + " from " + inFilename);
			FaultManager.instance.clearAlarm(getFdn(), FaultManager.XML_PARSING_FAILURE);
		} catch (Throwable t) {
			// On failure the partial rows are dropped, finaliseDataLoad is skipped and the alarm
			// stays raised until a later parse succeeds.
			if (handler != null) {
				handler.clearAll();
			}
			numMOs = 0;
			//We create an alarm associated to the parsing failure problem
			FaultManager.instance.createAlarm(getFdn(), FaultManager.XML_PARSING_FAILURE, t.getMessage()+" in file "+inFilename);
			log.error("Error parsing XML file "+inFilename, t);
			throw new ImsException("Error parsing XML file "+inFilename, t);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					log.error("Error closing XML file "+inFilename, e);
				}
			}
		}
		//Finalising data load
		agent.getNokia2GDB().finaliseDataLoad();
		// Copied before the reset so the summary below still shows this file's count.
		int numManagedObjects = numMOs;
		handler.clearAll();
		numMOs = 0;

		System.out.println("PARSING NOKIA 2G XML COMPLETE - NUM MOs: "+numManagedObjects);
		System.out.println("DURATION: "+(duration/1000)+" seconds");
	}

	/**
	 * Get the fully distinguished name for this agent
	 * @return
	 */
	String getFdn() {
		// Built once and then cached; later context changes only take effect through setFdn.
		if (fdn == null) {
			fdn = agent.getAdditionalInfo()+"/"+InvobrokerLogger.getCntxtFullName();
		}
		return fdn;
	}
	
	/**
	 * Set the fully distinguished name
	 * @param fdn
	 */
	void setFdn(String fdn) {
		this.fdn = fdn;
	}
	
	/**
	 * Handler class for SAX2 parsing of the XML ARNE data
	 */
	class XMLARNEHandler extends DefaultHandler {
		/**
		 * Collects text from all characters callbacks until the next end tag clears it.
		 */
		protected String elementValue = "";
		protected StringBuffer text = null;
		
		/**Flag that indicates whether a managed object is open*/
		private boolean moOpen = false;
		/**Flag that indicates whether a list is open*/
		private boolean listOpen = false;
		/**Flag that indicates whether a list item is open*/
		private boolean listItemOpen = false;
		/**List of attributes of the current managed object*/
		private ArrayList<KeyValuePair<String,String>> attrList = new ArrayList<KeyValuePair<String,String>>();
		/**List containing the rows to be inserted*/
		private List<String[]> insertData = new ArrayList<String[]>();
		/**Variables utilised in the case of current element being a list*/
		private String lastListName;
		/**
		 * Set once ensureDN has inserted a parent row; endDocument and reset clear it.
		 */
		private boolean parentDnInserted=false;
		
		/**
		 * Class Constructor to set up the instance.
		 */
		public XMLARNEHandler() {
			super();
		}

		/**
		 * Clears the list of values to be inserted
		 */		
		public void clearInsertData(){
			insertData.clear();
		}
	
		/**
		 * Clears the list of values to be inserted, the list of attributes and 
		 * the element contents
		 */
		public void clearAll() {
			insertData.clear();
			attrList.clear();
			elementValue = "";
		}

		/**
		 * Resolves entities through the default handler, logging any failure.
		 */
		public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
			InputSource inputSource = null;
			try {
				inputSource = super.resolveEntity(publicId, systemId);
			} catch (Throwable ie) {
				log.error("Unable to resolve the XML input "+publicId+", "+systemId, ie);
			}
			return inputSource;
		}

		/**
		 * This function captures the content data values 
		 */
		public void characters(char ch[], int start, int length) throws SAXException {
			StringBuffer textBuf = new StringBuffer();
			textBuf.append(ch, start, length);
			String text = textBuf.toString();
			//only non-blank text is added to the element content
			if(text.trim().length()>0) {
				elementValue += text;
			}
		}

		protected String getContents(Attributes atts) {
			StringBuffer contents = new StringBuffer();
			if(atts != null) {
				for(int i=0; i < atts.getLength(); i++) {
					contents.append("  "+atts.getLocalName(i)+"="+atts.getValue(i));
				}
			}
			return contents.toString();
		}
  
		protected String getAttrVal(Attributes atts, String attrName) {
			return (atts != null) ? atts.getValue(attrName) : null; 
		}
		
		
		/**The name of the attribute which is the key in the attribute value pair.*/
		private String lastAttributeName = null;
		/**The current p element number in a list*/
		private int listItemCount = 0;
		/**
		 * Set up for starting the XML
		 */
		@Override
		public void startElement(String uri, String name, String qName, Attributes atts) {
			if (qName==null) {
				return;
			}
			if (qName.equals("managedObject")) {
				//Initialising the flag
				moOpen = true;
				//Clears the attribute list for the last managed object 
				attrList.clear();
				//Getting DN
				String dn = atts.getValue("distName");
				//Inserting data into attribute list
				attrList.add(new KeyValuePair<String,String>("ManagedObjectClass",atts.getValue("class")));
				attrList.add(new KeyValuePair<String,String>("Version",atts.getValue("version")));
				attrList.add(new KeyValuePair<String,String>("DN",dn));
				attrList.add(new KeyValuePair<String,String>("ID",atts.getValue("id")));
				//Clearing last attribute name
				lastAttributeName="";
				
			}
			
			else if(qName.equals("list")) {
				//Initialising the list-open flag
				listOpen=true;
				// A list without a name keeps the previous list name.
				String nameDef = atts.getValue("name");
				/* makes sure not to overwrite a list if the list is empty */
				if(nameDef!=null && !nameDef.isEmpty()) {
					lastListName=nameDef;
				}
			}
		
			else if(qName.equals("item") && listOpen){
				//Initialising the flag
				listItemOpen=true;
				//Incrementing the iterator
				listItemCount++;
			}
		
			else if(!moOpen){
				//If the managed object tag hasn't been opened, this method returns
				return;
			}
			
			else if (qName.equals("p")) {
				//Getting name of the XML element
				String nameDef = atts.getValue("name");
				
				if(nameDef!=null && !nameDef.isEmpty()){
					
					// Inside an item the key combines list name, item number and p name: list
					// "adj", second item, p "lac" gives "adj2.lac".
					if(listItemOpen){
					//If inside a list item, the attribute name is composed by the list name, the item number and the parameter element "name" element 
						lastAttributeName = lastListName + listItemCount + "." + nameDef;
					}
					else{
						//If outside a list item we set the definition name as last attribute name
						lastAttributeName=nameDef;
					}
				}
				
				else{
					//Without a definition name inside an open list, the list name is used
					if(listOpen){  
						// With no name outside a list, the previous attribute name is reused.
						lastAttributeName=lastListName;
					}
				}
				
			}
		}

		/**
		 * Tear down for ending the XML
		 */
		@Override
		public void endElement(String uri, String name, String qName) {
			if (qName==null) {
				return;
			}
			
			if (qName.equals("managedObject")) {
				moOpen = false;
				
				String originalDN = null;
				String dn = null;
				
				String moName = null;
				
				// If several "name" parameters exist, the last one wins.
				for(KeyValuePair<String, String> kvp : attrList) {
					if(kvp.getKey().equals("DN")) {
						originalDN = kvp.getValue();
					}
					else if(kvp.getKey().equals("name")) {
						moName = kvp.getValue();
					}
				}

				// A managedObject without distName makes convertDN throw, which aborts the whole
				// parse.
				dn = convertDN(originalDN, moName);
				
				// Runs after convertDN, which has already registered this object's own DN in
				// parentDNs, so only a missing ancestor can be inserted here.
				ensureDN(dn, moName);
				
				String type = getTypeFromDN(dn);
				
				// The first row holds the original DN, the converted DN and the type id; each
				// later row holds key, value and repeat number.
				insertData.add(new String[]{originalDN, dn, String.valueOf(objectTypeMap.get(type))});
				
				String lastKey = "";
				// Numbers only consecutive repeats: keys a, a, b, a give 1, 2, 1, 1.
				int count = 1;
				//Storing attribute list for the actual managed object in database
				for(KeyValuePair<String, String> kvp : attrList) {
					String key = kvp.getKey();
					if(key.equals(lastKey)) {
						count++;
					} else {
						lastKey = key;
						count = 1;
					}
					
					insertData.add(new String[]{key, kvp.getValue(), String.valueOf(count)});
				}
				//Executing insert statement
				agent.getNokia2GDB().executeBatch(insertData, null);
				
				//Clearing data structures used to store the managed object
				clearAll();
				//Incrementing the number of managed objects 
				numMOs++;				
			}
			
			else if (qName.equals("list")) {
				// Closing a list resets the item numbering, so the next list starts again at 1.
				listOpen=false;
				lastListName="";
				listItemCount=0;
				listItemOpen=false;
			}
			
			else if (qName.equals("item") && listOpen) {
				listItemOpen=false;
			}
			
			else if(qName.equals("p") && moOpen) {
				attrList.add(new KeyValuePair<String,String>(lastAttributeName, elementValue));
			}
			
			// Cleared after every end tag so text does not carry into the next element.
			elementValue = "";	
			
		}

		/**
		 * Called before each file so DN names from an earlier file are not reused.
		 */
		public void reset() {
			parentDnInserted = false;
			parentDNs.clear();
			clearAll();
			lastListName = null;
			
			moOpen = false;
			listOpen = false;
			listItemOpen = false;
			
			text = null;
			
			lastAttributeName = null;
			listItemCount = 0;
			dnBuilder.delete(0, dnBuilder.length());
		}
		
		private void ensureDN(String dn, String moName) {
			//Only the first missing parent DN of a document is inserted
			if(parentDnInserted) {
				return;
			}
				
			StringBuilder builder = new StringBuilder();
			
			String[] dnParts = dn.split(",");
			
			for(int i=0; i<dnParts.length; i++) {
				builder.append(dnParts[i]);
				
				if(!parentDNs.containsKey(builder.toString())) {
					String type = getTypeFromDN(builder.toString());
					// Walks the DN's comma-separated prefixes and inserts only the first one not
					// yet known, then stops for the rest of the document.
					String[] insert = new String[]{"PLMN-PLMN",builder.toString(),String.valueOf(objectTypeMap.get(type))};
					agent.getNokia2GDB().executeBatch(Arrays.asList(new String[][]{insert}), null);
					
					numMOs++;
					
					parentDnInserted = true;
					return;
				} else if(i+1 < dnParts.length) {
					builder.append(",");
				} else {
					// Every prefix was known, so nothing is inserted.
					builder.replace(0, builder.length(), "");
				}
			}
			
		}

		/**
		 * Extracts the object type from a DN.
		 * @param dn
		 * @return
		 */
		private String getTypeFromDN(String dn) {
			//Copying the substring starting after the last "," and ending before the last "="
			return dn.substring(dn.lastIndexOf(',')+1,dn.lastIndexOf('='));
		}
		
		
		//We have this object ready to be used by convertDN()
		private StringBuilder dnBuilder = new StringBuilder();
		
		/**
		 * Returns new DNs for new readable elements.
		 * @param dn
		 * @return
		 */
		private String convertDN(String dn, String moName) {
			// One shared builder, cleared on each call.
			dnBuilder.delete(0, dnBuilder.length());
			
			String[] dnParts = dn.split("/");
			
			String rawDN = null;
			
			for(int i=0; i<dnParts.length; i++) {
				// Replaces only the first "-" of each part, so "BSC-12" becomes "BSC=12".
				dnParts[i] = dnParts[i].replaceFirst("   ", "_").replaceFirst("-", "=");
				dnBuilder.append(dnParts[i]);
				rawDN = dnBuilder.toString();

				if(i+1 < dnParts.length) {
					// Adds a parent's name only if that parent appeared earlier in the file:
					// "PLMN-PLMN/BSC-12/BCF-3" named "Site1", with BSC named "Alpha", gives
					// "PLMN=PLMN,BSC=12 Alpha,BCF=3 Site1".
					String storedMOName = parentDNs.get(dnBuilder.toString());
					if(storedMOName!=null && !storedMOName.isEmpty()) {
						dnBuilder.append(" ");
						dnBuilder.append(storedMOName);
					}
					
					dnBuilder.append(",");
					
				} 
			}
			
			if(moName != null && !moName.isEmpty()) {
				dnBuilder.append(" ");
				dnBuilder.append(moName);
			}
			
			// Stored under the key without and the key with the object's own name; a null name is still stored.
			parentDNs.put(rawDN, moName);
			parentDNs.put(dnBuilder.toString(), moName);
			
			return dnBuilder.toString();
		}
		
		/**
		 * Prefix mappings are ignored.
		 * @param prefix
		 * @param uri
		 */
		@Override
		public void startPrefixMapping(String prefix, String uri) {
		}

		/**
		 * Prefix mappings are ignored.
		 * @param prefix
		 */
		@Override
		public void endPrefixMapping(String prefix) {
		}

		/**
		 * Started to parse the XML document.
		 */
		@Override
		public void startDocument() {
		}

		/**
		 * Ended the XML parsing
		 */
		@Override
		public void endDocument() {
			// Re-enables ensureDN for the next document.
			agent.getNokia2GDB().flushReferenceCache();	
			parentDnInserted = false;
		}
	}
}
