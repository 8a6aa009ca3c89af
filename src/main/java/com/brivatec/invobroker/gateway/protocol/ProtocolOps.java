package com.brivatec.invobroker.gateway.protocol;

import com.brivatec.invobroker.gateway.Gateway;
import com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;
import com.brivatec.invobroker.gateway.mapper.Schema;
import com.brivatec.invobroker.gateway.parser.ParserOps;
import com.brivatec.invobroker.gateway.protocol.exception.IGMProtocolException;

/**
 *
 * Interface which each concrete Protocol class must implement in order
 * for it to be used by the Gateway Main plug-in framework
 *
 */
public interface ProtocolOps
{
    /**
     * Both XML headers below end with this CRLF, so the next line of output starts on a fresh
     * line.
     */
    String LINEBREAK = "\r\n"; 
    /**
     * Holds only the XML declaration. A DOCTYPE, if wanted, has to be appended after it.
     */
    String XML_DTD_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + LINEBREAK;
    /**
     * Opens xs:schema but never closes it. Whoever writes the schema body must append the matching
     * closing tag.
     */
    String XML_SCHEMA_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + LINEBREAK +
    "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>" + LINEBREAK;

    /**
     * XML Schema equivalent or representation with respect to the
     * data-source this protocol is responsible for integrating into the
     * InvoBroker framework. This object is used thru out the framework
     * to facilitate mapping between arbitrary data formats and XML schemas
     * to native InvoBroker objects 
     */
    Schema theSchema = null;
       
   /**
    * Must initialize instance before any other functionality can be
    * called.
    * @throws Exception if an error occurs initializing this instance
    */
    void init(Gateway aGateway) throws Exception;
    
    /**
     * Establish a connection to the external data-source
     * @return true if the connection was successfully
     * established, false otherwise
     */
    public boolean connect(String hostname, 
    				 int portnumber,
                     String dataSourceName, 
                     String username, 
                     String password);


	 /**
	 * Close the connection associated with this protocol instance
	 */
	 public boolean disconnect();
    
    /**
     * Method used by the Parser class to set itself on this
     * protocol instance
     * @param parserRef - reference to the Parser being used
     * by the Gateway using this protocol instance
     */
     public void setParserRef(ParserOps parserRef);
    
    /**
     * Method used by the Parser class to put XML integrated 
     * output into the protocol implementation instance 
     * from memory out to the implementation specific data 
     * source through a gateway instance whether a DBMS 
     * table or an e-mail inbox
     * @param data the data to be placed onto
     * the outbound / output data stream.  
     */
    public abstract void push(Object data);
    
    /**
     * There is no return value, so an implementation can only report an unreachable or unusable
     * data source by throwing.
     */
    public abstract void ping() throws Exception;
    
    /**
     * Retrieve data from the data source represented by 
     * this protocol instance.  
     */
    public abstract void read() throws IGMProtocolException;
    
    /**
     * Retrieve data from the data source represented by
     * this protocol instance.  This methods should be
     * used in "scheduled" mode for reads.  When called with
     * this parameter, the read should be done in same way
     * which may only retrieve the latest data made available
     * since some point in the past.
     * @param isPolledRead to be used in conjunction with protocols
     * who implement a polling style read not based on a
     * format specifically designed to identify when data is
     * new vs. when its old.
     */
    public abstract void read(boolean isPolledRead) throws IGMProtocolException;
    
    /**
     * Write data to the data source represented by this protocol instance.  
     */
    public abstract void write();
    
    /**
     * Listen for conditions which may result in "scheduled" 
     * or unscheduled events taking place or occurring once 
     * certain events or conditions have occured.  
     */
    public abstract void listen();
    
    /**
     * This method is intended for integrated data sources which export
     * data in some "currently" unknown or changing format.
     * @return the schema discovered from the data source
     */
    public Schema discoverSchema();
    
    /**
     * This method is responsible for generating either a DTD based
     * or XML Schema based XML file which represents the mapping
     * of the data source to the generic InvoBroker data format
     * @param fileName The name or file the representation is to
     * be written to
     * @return true if successful, otherwise false
     */
    public boolean generateXMLRepresentation(String fileName);
    
    /**
     * Shutdown this instance and close any underlying resources
     */
    public void shutdown();
    
    
    /**
     * The connection status is set to offline whenever
     * the details of connecting to the external work queue are either initial or
     * have changed.
     */
     public void setOffline();
     
     /**
      * Implementations that cannot apply a changed configuration report it through
      * InvobrokerGatewayException.
      */
     public void refreshConfiguration() throws InvobrokerGatewayException;
     
 }
