/*
 * Stand-in gateway plug-in (parser) for the example gateway type "Example", built into
 * target/gateways/ExampleIG.jar with the protocol and mapper. It validates the data file with
 * InvoXMLValidator, reads it with InvoXMLHandler against the classes of the gateway type's schema
 * (the library's <T>InvoSchema.inv) and passes the tree it builds to the mapper.
 */
package com.brivatec.invobroker.gateway.parser;

import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.gateway.Gateway;
import com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;
import com.brivatec.invobroker.gateway.mapper.MapperOps;
import com.brivatec.invobroker.gateway.mapper.Schema;
import com.brivatec.invobroker.gateway.parser.exception.IGMParserException;
import com.brivatec.invobroker.gateway.protocol.ProtocolOps;
import com.brivatec.log.InvobrokerLogger;

import java.util.Hashtable;

import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;

public class ExampleDataFileParser implements ParserOps
{
    private Logger log;
    private Hashtable schemaNodes;
    private MapperOps mapper;

    public void init(Gateway theGateway) throws InvobrokerGatewayException
    {
        log = InvobrokerLogger.getExistingLogger(theGateway.getId());
        try
        {
            Schema schema = ConfigurationManager.getInvobrokerGatewayLibraryConfigData(theGateway.getType(), theGateway.getId()).getSchema();
            schemaNodes = new Hashtable();
            schema.getNodes(null, schemaNodes);
        }
        catch (Exception e)
        {
            throw new InvobrokerGatewayException("The schema of " + theGateway.getType() + " cannot be read: " + e);
        }
    }

    public void validateAndParse(String xmlSource, String xmlSchema) throws IGMParserException
    {
        try
        {
            if (!InvoXMLValidator.validateXML(log, xmlSource))
            {
                throw new IGMParserException("The data file " + xmlSource + " is not valid");
            }
            InvoXMLHandler handler = new InvoXMLHandler(schemaNodes);
            handler.init();
            SAXParserFactory.newInstance().newSAXParser().parse(new java.io.File(xmlSource), handler);
            log.info("ExampleDataFileParser: parsed " + xmlSource);
            mapper.map(handler.getSchema());
        }
        catch (IGMParserException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new IGMParserException("The data file " + xmlSource + " cannot be parsed: " + e);
        }
    }

    public void parse(Object xmlSource)
    {
        parse(xmlSource, null);
    }

    public void parse(Object xmlSource, String xmlSchema)
    {
        try
        {
            validateAndParse((String) xmlSource, xmlSchema);
        }
        catch (IGMParserException e)
        {
            log.error(e.getMessage());
        }
    }

    public void setProtocolRef(ProtocolOps aProtocol)
    {
    }

    public void setMapperRef(MapperOps aMapper)
    {
        mapper = aMapper;
    }

    public void ping() throws Exception
    {
    }

    public void shutdown()
    {
        log.info("ExampleDataFileParser: shut down");
    }

    public void refreshConfiguration() throws InvobrokerGatewayException
    {
    }
}
