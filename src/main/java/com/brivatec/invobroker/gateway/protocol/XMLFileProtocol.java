package com.brivatec.invobroker.gateway.protocol;

import com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;
import com.brivatec.log.InvobrokerLogger;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

/**
 *
 * This is an invobroker gateway protocol
 * method implementation class. This protocol
 * connects any program with the ability to produce 
 * structured data in a readable format (textual)
 * to the InvoBroker framework. 
 * <p> No support for writing data back to the
 * original data source is provided.
 */
public class XMLFileProtocol implements ProtocolOps
{
    protected com.brivatec.invobroker.gateway.parser.ParserOps parser = null;
    protected com.brivatec.invobroker.gateway.mapper.DefaultSchemaImpl finalSchema = null;
    protected String dataSourceName = null;
    protected org.xml.sax.XMLReader xr = null;
    protected java.io.FileReader r;
    protected InvoXMLHandler handler = null;
    
    /**
     * Create a protocol instance to interface between the 
     * InvoBroker XML formatted framework and arbitrary data
     * files 
     */
    public XMLFileProtocol()
    {
        // The handler is created before the reader so that it can be registered as both content
        // and error handler.
        handler = new InvoXMLHandler();
        
        try
        {
            this.xr = org.xml.sax.helpers.XMLReaderFactory.createXMLReader();
            xr.setContentHandler(handler); 
            xr.setErrorHandler(handler);
            // do not resolve external entities
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        
        catch( java.lang.Exception e )
        {
            // This constructor has no logger, so a failure goes only to standard output. xr then
            // stays null, and the parse in discoverSchema throws; that exception is logged there.
            System.out.println("Error creating XML reader: " + e);
        }
    }

    public XMLFileProtocol(String aGatewayId)
    {
        // The logger is set before the reader is built, so a failure below can be reported through
        // it.
        Logger aLogger = InvobrokerLogger.getExistingLogger(aGatewayId);
        this.setLogger(aLogger);

        handler = new InvoXMLHandler();

        try
        {
            this.xr = org.xml.sax.helpers.XMLReaderFactory.createXMLReader();
            xr.setContentHandler(handler);
            xr.setErrorHandler(handler);
            // do not resolve external entities
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }

        catch( java.lang.Exception e )
        {
            aLogger.error("Error creating XML reader: " + e.getMessage(), e);
        }
    }


    /**
     * Initialization method; nothing to do for this protocol.
     * @param aGateway the gateway using this protocol instance
     */
	public void init(com.brivatec.invobroker.gateway.Gateway aGateway) throws Exception
	{
	    
	}
    
    /** Method should be responsible for establishing a self
     * contained connection to the external data-source
     * @return true if the connection was successfully
     * established, false otherwise
     */
	  public boolean connect(String hostname, int portnumber,
      String dataSourceName, String username, String password)
	  {
		// Stored even when opening fails. InvoXMLHandler.init reads this name, so connect must run
		// before discoverSchema.
		this.dataSourceName = dataSourceName;	
		try 
		{
			// discoverSchema consumes this reader, and only disconnect closes it.
			r = new java.io.FileReader(dataSourceName);
			return true;
		}
		
		catch (Exception e) {
			
            Logger aLogger = this.getLogger();
			aLogger.error("Error opening XML file " + dataSourceName + ", error: " + e.toString(), e);
			return false;
		}
			
	  }

	 /**
	 * Close the connection associated with this protocol instance
	 */
	 public boolean disconnect()
	 {
		try
		{
			// If connect was never called, r is null. The resulting exception is caught below and
			// false is returned.
			r.close();
			return true;
		}
		
		catch (Exception e) {
	 	            Logger aLogger = this.getLogger();
		 	aLogger.error("Error : " + e.toString(), e);
		 	return false;
		}

	 }
    
    /**
     * Set the reference back to the parser used by 
     * the gateway which instantiated this protocol.
     * @param parserRef the Parser used by the Gateway
     */
    public void setParserRef(com.brivatec.invobroker.gateway.parser.ParserOps parserRef)
    {
        this.parser = parserRef;
    }
    

    /**
         * Stubbed out for classes not implementing this functionality
         */
        public void push(Object data)
        {
            
        }
        
        /**
     * Stubbed out for classes not implementing this functionality
     */
        public void read() throws com.brivatec.invobroker.gateway.protocol.exception.IGMProtocolException
        {
            
        }
        
    /**
         * Stubbed out for classes not implementing this functionality
     */
        public void read(boolean isPolledRead) throws com.brivatec.invobroker.gateway.protocol.exception.IGMProtocolException
        {
            
        }
        
        /**
         * Stubbed out for classes not implementing this functionality
         */
        public void write()
        {
            
        }
        
        /**
         * Stubbed out for classes not implementing this functionality
         */
        public void listen()
        {
            
        }
        
        /**
         * Stubbed for classes not implementing this functionality
         */
 public void shutdown()
 {
        
 }
 
 /**
  * Stubbed for classes not implementing this functionality
  */
  public void setOffline()
  {
         
  }    
    
    /**
     * This method is intended for integrated data sources which export
     * data in some UNKNOWN format. The XML file opened by connect()
     * is parsed and the schema described by it is returned.
     */
    public com.brivatec.invobroker.gateway.mapper.Schema discoverSchema()
    {

        // These checks only log. Parsing still proceeds, and any resulting exception is caught
        // below.
        Logger aLogger2 = this.getLogger();
        if ( null == this.handler ) aLogger2.info("handler is null");
        if ( null == this.xr ) aLogger2.info("xml reader factory is null");
        aLogger2.info("Input source=" + r);

        try
     {
        // init must run before parse because it reads dataSourceName. A null name throws here, and
        // the catch below logs it.
        this.handler.init();
            // r is read from wherever a previous parse left it. A second call without reconnecting
            // does not start from the top of the file.
            this.xr.parse(new org.xml.sax.InputSource(r));
        finalSchema = this.handler.getSchema();  
     }
            
        catch (Exception e) {
	 	            Logger aLogger = this.getLogger();
		 	aLogger.error("Error discovering XML schema: " + e.getMessage() + ". Input source:" + 
            r, e);
	    }
        
              // After a failed parse this still returns the schema from an earlier successful
              // call, or null.
              return finalSchema;
    }
    
    /**
     * Stubbed for classes not implementing this functionality
     */
    public boolean generateXMLRepresentation(String fileName)
    {
        // Returns true without writing anything to fileName.
        return true;
    }
    
    //////////////////////////////////////////////////////////////////////////////
  //Inner class to handle XML SAX callbacks.  Callbacks are used during analysis
  //of the XML data file
  //////////////////////////////////////////////////////////////////////////////
  protected class InvoXMLHandler extends org.xml.sax.helpers.DefaultHandler
  {
    private com.brivatec.invobroker.gateway.mapper.DefaultSchemaImpl dataSourceSchema = null;
    private com.brivatec.model.GenericDBEntity dbClass = null;
    /**
     * Holds one entity for each open schema element declaration at nesting level 0. The top entry
     * receives attributes declared at level 0.
     */
    private java.util.Vector dbClassStack = new java.util.Vector(20, 10);
    private com.brivatec.model.GenericDBEntity userobject = null;
    private com.brivatec.invobroker.utils.NameValuePair dbAttribute = null;
    private String attrName = null;
    private String attrType = null;
    private com.brivatec.invobroker.gateway.mapper.InvoTreeNode currentNode = null;
    private com.brivatec.invobroker.gateway.mapper.InvoTreeNode newlyBuiltNode = null;
    // nesting level within the InvoMappingInfo tree 
    private int mappingNestingLevel = 0;
   
    public InvoXMLHandler()
    {
    }
 
      
    /**
     * Only dbClass is reset. dataSourceSchema, currentNode, dbClassStack and mappingNestingLevel
     * carry over, so a second parse builds onto the first.
     */
    public void init()
    {
        dbClass = new com.brivatec.model.GenericDBEntity();

        // The max of both separators handles '/' and '\' paths. With neither separator,
        // slashIndex+1 is 0. Example: "in/orders.xml" gives slashIndex 2 and endIndex 9, so the
        // substring is "orders".
        int slashIndex = Math.max(XMLFileProtocol.this.dataSourceName.lastIndexOf("/"),
        XMLFileProtocol.this.dataSourceName.lastIndexOf("\\"));
        // This is the first '.' after the last separator, so a dot in a directory name is passed
        // over.
        int endIndex = XMLFileProtocol.this.dataSourceName.indexOf(".", slashIndex + 1);
        XMLFileProtocol.this.dataSourceName .substring(Math.max(slashIndex+1, 0),
        endIndex < 0 ? XMLFileProtocol.this.dataSourceName.length() : endIndex);
    }
 
    
    public com.brivatec.invobroker.gateway.mapper.DefaultSchemaImpl getSchema()
    {
         return dataSourceSchema;   
    }

    
      public org.xml.sax.InputSource resolveEntity(java.lang.String publicId, java.lang.String systemId)
      throws org.xml.sax.SAXException
    {
        Logger aLogger = getLogger();
        aLogger.error("resolveEntity has been called for " + publicId + " " + systemId);
        org.xml.sax.InputSource inputSource = null;
          try
        {
            // DefaultHandler returns null, so the null message is logged on each call and the
            // parser falls back to its own resolution.
            inputSource = super.resolveEntity(publicId, systemId);
            if (inputSource == null)
                aLogger.error("resolveEntity is returning a null value");
        }
         
       catch (java.lang.Throwable ie)
        {
                aLogger.error("Error resolving entity: " + ie.getMessage(), ie);
        }
        return inputSource;
   
    }
          
      
  public void startPrefixMapping(String prefix, String uri)
  {
   
  }

  public void endPrefixMapping(String prefix)
  {
    
  }

//startElement, performs any work required when the beginning tag of an XML
  //element has been parsed.
  public void startElement(String uri, String name, String qName, org.xml.sax.Attributes atts) 
  {
       // An empty uri means the element is in no namespace and is treated as data. Namespaced
       // elements, such as xs:element, are schema declarations.
       if (uri.equals("")){
      //This is a normal XML tag, since uri is empty, therefore processing of 
      // the name and attributes is required
      dbClass = new com.brivatec.model.GenericDBEntity(qName);
      
      //retrieve all attributes and corresponding values from the current entity being analyzed
      // &  add them to this classes attribute vector for future processing
      for (int i = 0; i <atts.getLength(); i++)
       {
          String localName = atts.getLocalName(i);
          // getType(String) takes a qualified name, which equals the local name for unprefixed
          // attributes. Without a declaration the type is "CDATA".
          String datatype = atts.getType(localName);

          dbAttribute = new com.brivatec.invobroker.utils.NameValuePair(localName, datatype);
          
          //General information about each attribute is sufficient to tabulate columns
          dbClass.addAttribute(dbAttribute);
       }
       newlyBuiltNode = new com.brivatec.invobroker.gateway.mapper.InvoTreeNode(dbClass); 
       // dataSourceSchema must already exist from an earlier schema element. For a document
       // holding only plain elements it is still null here.
       dataSourceSchema.addNode(currentNode, newlyBuiltNode);
       // The new node becomes the parent of following elements. endElement walks back up with
       // getParent().
       currentNode = newlyBuiltNode;
      }
  
      else
      { 
          processXMLSchemaElement(uri, name, qName, atts);
      }
  } 

  //processXMLSchemaElement - handles processing the elements 
  //of the XML schema
  public void processXMLSchemaElement(String uri, String name, String qName, Attributes atts)
  {
      Logger aLogger = getLogger();
      if (name.equals("element"))
      {
          for (int i = 0; i <atts.getLength(); i++)
          {
              String localName = atts.getLocalName(i);
              atts.getType(localName);
              String value = atts.getValue(i);

          if ((localName.equals("name") ||
             localName.equals("ref"))
            && (value != null || !value.equals("")))

            if (this.mappingNestingLevel > 0 || (value.equals("InvoMappingInfo")))
                this.mappingNestingLevel++;
            else
            {           
                 com.brivatec.model.GenericDBEntity currentDbClass = new com.brivatec.model.GenericDBEntity(value);
                 // Pushed here and popped in endElement at level 0, so the top entry is the
                 // element whose attributes are being declared.
                 dbClassStack.add(currentDbClass);
                 newlyBuiltNode = new com.brivatec.invobroker.gateway.mapper.InvoTreeNode(dbClassStack.lastElement());
                 // The first declaration, or a name declaration equal to the current root, starts
                 // a new schema with this node as root. Any earlier tree is dropped.
                 if (dataSourceSchema == null || (localName.equals("name") && dataSourceSchema.equalsRootNode(newlyBuiltNode)))
                 {
                     dataSourceSchema = new com.brivatec.invobroker.gateway.mapper.DefaultSchemaImpl(newlyBuiltNode); 
                 }
                 else {
                     // A node matching an existing one is replaced in place. The node is added
                     // under currentNode only when replaceNode returns false.
                     if ((localName.equals("ref") || !(dataSourceSchema.replaceNode(newlyBuiltNode)))
                             && !(dataSourceSchema.replaceNode(newlyBuiltNode)))
                     {
                         dataSourceSchema.addNode(currentNode, newlyBuiltNode);
                     }
                 }
                 currentNode = newlyBuiltNode;
                }
          }
          
          
      } //endif "element"
      else 
      {
              if (name.equals("attribute"))
              {
                      // Level 0 declares plain attributes, level 1 declares settings of
                      // InvoMappingInfo itself, and level 2 declares attribute mappings. Deeper
                      // levels match no case and are ignored.
                      switch (this.mappingNestingLevel)
                      {
                          case 0:   //normal processing, this is not a special type
                            for (int i=0; i < atts.getLength(); i++)
                            {
                                String localName = atts.getLocalName(i);
                                String value = atts.getValue(i);

                                // type pairs with the last name seen, so name must be reported
                                // before type. attrName carries over from the previous
                                // declaration.
                                if (localName.equals("name"))
                                    attrName = value;
                                else if (localName.equals("type"))
                                {
                                   attrType = value;
                                   dbAttribute = new com.brivatec.invobroker.utils.NameValuePair(attrName, attrType);
                                   ((com.brivatec.model.GenericDBEntity)dbClassStack.lastElement()).addAttribute(dbAttribute);  
                                 }
                            }
                            break;
                            
                          case 1:   //this is a handler for local InvoMappingInfo elements
                                    //this is typically used in discovered schemas
                            {

                                // The optional settings apply only if currentNode already has
                                // mapping info. An InvoClassName declaration must therefore come
                                // before them, or they are dropped.
                                String parentClassName = null;
                                String alternativeIdAttrName = null;
                                String typeIndicatorAttrName = null;
                                
                                for (int i=0; i < atts.getLength(); i++)
                                {
                                    String localName = atts.getLocalName(i);
                                    String value = atts.getValue(i);

                                    if (localName.equals("name"))
                                        attrName = value;
                                    else if (localName.equals("type"))
                                    {
                                        attrType = value;
                                        if (attrName.equals("InvoClassName"))
                                        {
                                            currentNode.createMappingInfo(null, attrType, false);
                                        }
                                        else if (attrName.equals("InvoParentClassName"))
                                        {
                                            parentClassName = attrType;
                                        }
                                        else if (attrName.equals("AlternativeIdAttr"))
                                        {
                                            alternativeIdAttrName = attrType;
                                        }
                                        else if (attrName.equals("TypeIndicatorAttr"))
                                        {
                                            typeIndicatorAttrName = attrType;
                                        }//else unrecognized mapping parameter, ignored
                                    }//endif "type"
                                }//endfor
                                
                                //add any optional settings to the object mapping--the parent element type name
                                if (parentClassName != null && currentNode.getMappingInfo() != null)
                                    currentNode.getMappingInfo().setInvoParentTypeName(parentClassName);
                                if (alternativeIdAttrName != null && currentNode.getMappingInfo() != null)
                                    currentNode.getMappingInfo().setAlternativeIdAttr(alternativeIdAttrName);
                                if (typeIndicatorAttrName != null && currentNode.getMappingInfo() != null)
                                    currentNode.getMappingInfo().setTypeIndicatorAttr(typeIndicatorAttrName);
                                
                                break; 
                            }//end case 1

                          case 2:   //this is the mapping information handler for normal data attributes
                            for (int i=0; i < atts.getLength(); i++)
                            {
                                String localName = atts.getLocalName(i);
                                String value = atts.getValue(i);

                                if (localName.equals("name"))
                                {
                                    attrName = value;
                                }
                                else if (localName.equals("type"))
                                {
                                    attrType = value;
                                    // Requires mapping info created earlier on currentNode by an
                                    // InvoClassName declaration.
                                    currentNode.getMappingInfo().addAttributeMapping(attrName, attrType);
                                }
                            }//end for
                            break;
                      }
              }
              else
              {
                  
                  
                  // Structural schema elements carry nothing to record. endElement also ignores
                  // them.
                  if (name.equals("schema") || (name.equals("complexType")) ||
                      name.equals("sequence"))
                  {
                          //do nothing, not significant for the invobroker bean session types
                  }
                  else
                  {
                      aLogger.error("Unknown XML Schema specification ");
                      if (uri != null)
                              aLogger.error("uri=" + uri);
                      if (name != null)
                              aLogger.error(", name=" + name);
                      if (qName != null)
                              aLogger.error(", qName=" + qName);
                  }
              }
          
      }
      
    } 

  public void endElement(String uri, String name, String qName)
  {
    if (name.equals("element"))
    {
        // At level 0 a closing declaration pops the stack and moves currentNode to its parent.
        // Inside mapping info it only unwinds the nesting.
        if (this.mappingNestingLevel == 0)
        {
            this.dbClassStack.removeElementAt(this.dbClassStack.size() -1);
            currentNode = (com.brivatec.invobroker.gateway.mapper.InvoTreeNode)currentNode.getParent();
        }
        else
            this.mappingNestingLevel--;
    }
    else if (name.equals("attribute")) {
       

    }
    else if (name.equals("schema"))
    {
    }
    else if (name.equals("complexType")) {

      //indicates complexType - currently ignored
    } 
    else if (name.equals("sequence"))
    {
        //indicates end a list - basically do nothing
    }
    else 
    {
        // Plain data elements, and any unrecognised names, climb one level, mirroring the descent
        // in startElement.
        currentNode = (com.brivatec.invobroker.gateway.mapper.InvoTreeNode)currentNode.getParent();
    }
  } 

  public void startDocument()
  {
    
  }

  public void endDocument()
  {
    
  }

  }//End inner class InvoXMLHandler
  
  ////////////////////////////////////////////////////////////////////////
  
    /**
     * Stubbed for implementations not requiring this support
     */
    public void ping() throws Exception
    {
        
    }
    
    private void setLogger(Logger aLogger)
    {
        logger = aLogger;
    }
    
    private Logger getLogger()
    {
        Logger aLog = logger;
        if (null == aLog)
        {
            // This falls back to the default logger when no gateway logger was set, as with the
            // no-argument constructor.
            aLog = InvobrokerLogger.getDefaultLogger();
        }
        
        return aLog;
    }

    public void refreshConfiguration() throws InvobrokerGatewayException 
    {
    }


    private Logger logger;
}
