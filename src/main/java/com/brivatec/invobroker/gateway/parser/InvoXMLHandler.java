package com.brivatec.invobroker.gateway.parser;

import com.brivatec.invobroker.gateway.mapper.DefaultSchemaImpl;
import com.brivatec.invobroker.gateway.mapper.InvoTreeNode;
import com.brivatec.invobroker.utils.NameValuePair;
import com.brivatec.model.GenericDBEntity;
import com.brivatec.model.Stack;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML Handler representation class. This  class is used in conjunction with a SAX parser
 * for parsing DB2XML and supplied Schema XML into Java heap memory.
 * This class will store in a tree data structure all data elements
 * discovered in the XML source.
 * this Tree data structure is then passed into a Schema class
 */
public class InvoXMLHandler extends DefaultHandler {

	// This schema instance will house the meta data from the input stream. If we are parsing an XML based on schema
	private DefaultSchemaImpl dbSchema = null;
	
	private GenericDBEntity dbClass = null;
	
	// stacks used for storing interchanging objects during treeNode creation
	private Stack nodeClassStack = new Stack(20,10);
	
	// Private members for variables used during parsing
	private GenericDBEntity userobject = null;
	private NameValuePair dbAttribute   = null;
	private String attrName            = null;
	private String attrType            = null;
	
	private InvoTreeNode currentNode        = null;  // current node object being processed
	private InvoTreeNode newlyBuiltNode     = null;  // newly created node object
	
	private int mappingNestingLevel    = 0;
	private String  schemaName         = "RANOS_3G_Data";
	private StringBuffer        text   = null;
	
	// schemaNodes is used to validate class names received during XML parsing against the Schema
	// definitions.
	private Hashtable schemaNodes = null;
	
	// Private BOOLEAN TYPE flags
	private boolean isClassMostRecentElement     = false;
	private boolean isAttributeMostRecentElement = false;
	private boolean classNeedsName               = false;
	/**
	 * The NeedsName flags mark a node or attribute still waiting for its text; characters() fills
	 * it from the collected text and endElement clears the flag.
	 */
	private boolean attributeNeedsName           = false;
	private boolean processingValidClass         = true;
	
	// helper sub methods for setting most recent element parsed from xml message
	private void classIsMostRecentElement() {
		// Exactly one of the two most-recent flags is set, so characters() sends text either to
		// the class node or to the pending attribute.
		isClassMostRecentElement     = true;
		isAttributeMostRecentElement = false;
	}
	
	private void attributeIsMostRecentElement() {
		isAttributeMostRecentElement   = true;
		isClassMostRecentElement       = false;
	}

	/**
	 * Parameterized constructor 
	 * @param nodes List of elements from  the name space. this is needed for validation
	 */
	public InvoXMLHandler(Hashtable nodes) {
		// nodes maps qualified element names to schema InvoTreeNodes. It must be non-null, since
		// startElement and endElement look it up without a null check.
		super();
		schemaNodes = nodes;		
	}

	/**
     * Initialize a new instance of the class
	 */
	public void init() {
        // Builds the root node around an entity named after schemaName. It becomes currentNode so
        // that top-level elements attach under it, so call this before parsing.
        if (!schemaName.startsWith("Invobroker_tempSchema")) {
	        userobject = new GenericDBEntity(schemaName);
	    	currentNode = new InvoTreeNode(userobject);
	        dbSchema       = new DefaultSchemaImpl(currentNode);
        }
	}
	
	/**
	 * Uni-Initialize an instance
	 */
	public void uninit() {
		// getSchema returns null after this until init runs again.
		dbAttribute    = null;
		userobject = null;
		currentNode    = null;
		dbSchema       = null;
	}
	
	/**
	 * Returns current schema
	 */
	public DefaultSchemaImpl getSchema() {
		return dbSchema;
	}

	/**
      Method overridde to implement custom behaviour. This method is called when a about to enter
      an unknown document.
     */
    public InputSource resolveEntity(String publicId,
                                   String systemId) throws SAXException {
        InputSource inputSource = null;
        try {
              // Any failure here yields null, which tells the SAX parser to open the system id
              // itself.
              inputSource = super.resolveEntity(publicId,systemId);
        }
        catch (Throwable ex) {
              inputSource = null;
        }
        return inputSource;
    }
    
	/**
     * Method overridden to implement custom behaviour. This method is called when the parser
     * encounters XML element contents/text
     * @throws SAXException in derrived classes
     * @param ch character array/string containing element data
     * @param start start/begining of character data
     * @param length length/size of character data
    */
	public void characters(char[] ch, int start, int length) throws SAXException {
		StringBuffer textBuf = new StringBuffer();
		textBuf.append(ch, start, length);
		String text = textBuf.toString();
		textBuf = null;
		
		if ((isClassMostRecentElement && classNeedsName) || (isAttributeMostRecentElement && attributeNeedsName)) {
		    this.text.append(text);
		    text = this.text.toString();
		}
		
		// Whitespace-only text, such as indentation between elements, is ignored. The chunks of
		// one element are collected, so the full text is used.
		if(text.trim().length()>0) {
		   if(isClassMostRecentElement && classNeedsName) {
		       // rename the unValued class name node being processed.
		       newlyBuiltNode.rename(text);
		   }
		   else if(isAttributeMostRecentElement && attributeNeedsName) {
		       dbAttribute.setValue(text);
		   }
		}
	}
	
	/**
	* Return contents of attributes.  Output is like S=A
	* where S is the attribute's local name and A is
	* its value.
	* 
	* @return attribute contents
	*/
	private String getContents(Attributes atts) {
		StringBuffer contents = new StringBuffer();
		
		if (atts != null) {
			for (int i = 0; i < atts.getLength(); ++i) {
				contents.append("  " + atts.getLocalName(i) + "=" + atts.getValue(i));			
			}
		}
		String stringContents = contents.toString();
		contents = null;
		return stringContents;
	}
	 
	/**
	 * Returns null when there are no attributes or no id attribute, and startElement then takes
	 * the name from the element text.
	 */
	private String getId(Attributes atts) {
		 String id = null;
		 if (atts != null) {
			 id = atts.getValue("id");
		 }
		 return id;
	}
	    
    /**
     * Method overridden to implement custom behaviour. this method is called before an element are about
     * encountered. 
    */
   public void startElement(String uri, 
                             String name,
                             String qName,
                             Attributes atts) {
	   
	   // Elements named in schemaNodes become tree nodes. Other elements are kept only if they are
	   // attributes of the current node's schema class; the rest are ignored.
	   if (schemaNodes.containsKey(qName)) {
		// this is a node element and can be created accordingly.
		    classIsMostRecentElement();
		    
		    String instanceName = null;
		    String instanceId = getId(atts);
		    if (instanceId != null) {
		    	instanceName = instanceId;
		    	classNeedsName = false;
		    }
		    else {
		    	// Placeholder name, which characters() replaces with the non-blank text
		    	// inside the element.
		    	instanceName = "UnNamedInstance";
		    	classNeedsName = true;
		    	text = new StringBuffer();
		    }
		    
		    GenericDBEntity currentDbClass = new GenericDBEntity(instanceName, qName);	    
			
			// get an instance of the tree node class
		    newlyBuiltNode = new InvoTreeNode(currentDbClass);
		    
		    // add id as a  node attribute
		    if(instanceId != null) {	    	
			    // Keeps the namespace prefix of the element: "xn:SubNetwork" gives "xn:id". With
			    // no colon, indexOf is -1, so the prefix is empty and the name is "id".
			    dbAttribute = new NameValuePair(qName.substring(0,qName.indexOf(':')+1)+"id", instanceId);
			    newlyBuiltNode.addAttribute(dbAttribute);
		    }
		    
		    // we add this new node to the parent node, this is before we finally change the parent node
		    if (currentNode != null) {
		    	dbSchema.addNode(currentNode , newlyBuiltNode);
		    	
		        if (currentNode.getName() != null && currentNode.getName() != null && currentNode.getName() != null
		                && currentNode.getName() == null) {}
		    }
		    
		    // add the parent node on stack tobe retrieved on end of its subtree
		    // this is technically the current node being processed.
            nodeClassStack.push(currentNode);
            // Each push is matched by the pop in endElement for the same qName, so currentNode
            // returns to the parent when the element closes. The pushed value may be null.
            currentNode = newlyBuiltNode;
            
	   }
	   // if we have reached this point them the element must be an unvalued attribute or parent is being process
	   // ths attribute must NOT be added to tree node yet till it is valued.	   
	   else if (isAttributeOfCurrentClass(qName))  {
			attributeIsMostRecentElement();
			// This placeholder value stays if the element holds no non-blank text.
			dbAttribute  = new NameValuePair(qName, "UnValuedAttribute");
			// identify attribute as valueless and so that setting attribute values will be done accurately
			attributeNeedsName = true;
			text = new StringBuffer();
		}
      
   }
    
    /**
     * False when there is no current node, when it has no type, or when its type has no schema
     * entry.
     */
    private boolean isAttributeOfCurrentClass(String attrName) {
    	boolean isAttr = false;
    	if (currentNode != null) {
    		String type = currentNode.getType();
    		if (type != null) {
    			InvoTreeNode schemaClass = (InvoTreeNode)schemaNodes.get(type);
    			if ((schemaClass!=null)&&schemaClass.hasAttribute(attrName)) { 
    				isAttr = true;
    			}
    		}
    	}
    	return isAttr;
    }
    
    /**
     * Method overridden to implement custom behaviour. this method is called after an element are about
     * finished been parsed
    */
    public void endElement(String uri,
                           String name,
                           String qName) {
    	
    	
	  // This must use the same membership test as startElement so that pushes and pops stay
	  // balanced.
	  if (schemaNodes.containsKey(qName)) {
	        // a class is about to end. Revert to treating elements as an element
	        // we would typically pop from stack and point to all processed hierarchy
		  currentNode = (InvoTreeNode)nodeClassStack.pop();
		  classNeedsName = false;
	  }
	  // an attribute has ended, add it to the node
	  else if (isAttributeOfCurrentClass(qName)) {
		  // The attribute goes to the class node currently open, whether or not any text
		  // arrived.
		  currentNode.addAttribute(dbAttribute);
		  attributeNeedsName = false;
		  
	  }
      
    }
    
    /**
     * Method overridden to implement custom behaviour. this method is called when a namespace
     * prefix is about to begin
     * @param prefix namespace       
     * @param uri namspace uri  
    */
    public void startPrefixMapping(String prefix, String uri) {
			 
    }
    	      
    /**
     * Method overridden to implement custom behaviour. this method is called when a namespace
     * prefix is about to end
     * @param prefix namespace       
    */
    public void endPrefixMapping(String prefix) {
      
    }
    
    /**
     * Method overridden to implement custom behaviour. this method is called when the parsing 
     * has started for a input stream/source
    */
    public void startDocument() {

    }
    
    /**
     * Method overridden to implement custom behaviour. this method is called when the parsing 
     * has ended for a input stream/source
    */
   public void endDocument() {
	  // nothing to do here
   }
   
}
