/*
 * Stand-in gateway plug-in (mapper) for the example gateway type "Example", built into
 * target/gateways/ExampleIG.jar with the protocol and parser. Each parsed element whose class has
 * an InvoMappingInfo in the library's <T>InvoMapping.inv becomes one line
 * "<InvoClassName> <name> <invoAttr>=<value>..." in the file named by the gateway's gwparam1.
 */
package com.brivatec.invobroker.gateway.mapper;

import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.gateway.Gateway;
import com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;
import com.brivatec.invobroker.gateway.mapper.exception.IGMMapperException;
import com.brivatec.invobroker.gateway.parser.ParserOps;
import com.brivatec.invobroker.utils.NameValuePair;
import com.brivatec.log.InvobrokerLogger;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ExampleDataFileMapper implements MapperOps
{
    private Logger log;
    private DefaultSchemaImpl mapping;
    private String outputFile;

    public void init(Gateway parentManagerRef) throws InvobrokerGatewayException
    {
        log = InvobrokerLogger.getExistingLogger(parentManagerRef.getId());
        try
        {
            mapping = (DefaultSchemaImpl) ConfigurationManager.getInvobrokerGatewayLibraryConfigData(parentManagerRef.getType(), parentManagerRef.getId()).getMapping();
            outputFile = ConfigurationManager.getGatewayConfigData(parentManagerRef.getId(), parentManagerRef.getId()).getGwParams()[1];
        }
        catch (Exception e)
        {
            throw new InvobrokerGatewayException("The mapping of " + parentManagerRef.getType() + " cannot be read: " + e);
        }
    }

    public void map(Object mapTarget, String mapName) throws IGMMapperException
    {
        map(mapTarget);
    }

    public void map(Object mapTarget) throws IGMMapperException
    {
        Enumeration nodes = ((InvoTreeNode) ((DefaultSchemaImpl) mapTarget).getRoot()).preorderEnumeration();
        int mapped = 0;
        new java.io.File(outputFile).getAbsoluteFile().getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(new FileWriter(outputFile)))
        {
            while (nodes.hasMoreElements())
            {
                InvoTreeNode node = (InvoTreeNode) nodes.nextElement();
                InvoTreeNode mappingNode = null == node.getType() ? null : mapping.getNamedNode(null, node.getType());
                MappingInfo info = null == mappingNode ? null : mappingNode.getMappingInfo();
                if (null == info)
                {
                    continue;
                }
                StringBuffer line = new StringBuffer(info.getInvoClassName() + " " + node.getName());
                Vector attrs = node.getAttributes();
                for (int a = 0; a < attrs.size(); a++)
                {
                    NameValuePair attr = (NameValuePair) attrs.get(a);
                    if (info.isAttributeMapped(attr.getName()))
                    {
                        line.append(" " + info.mappedTo(attr.getName()) + "=" + attr.getValue());
                    }
                }
                out.println(line);
                mapped++;
            }
        }
        catch (Exception e)
        {
            throw new IGMMapperException("The mapped data cannot be written to " + outputFile + ": " + e);
        }
        log.info("ExampleDataFileMapper: mapped " + mapped + " elements to " + outputFile);
    }

    public void setParserRef(ParserOps p)
    {
    }

    public void ping() throws Exception
    {
    }

    public void shutdown()
    {
        log.info("ExampleDataFileMapper: shut down");
    }

    public void refreshConfiguration() throws InvobrokerGatewayException
    {
    }
}
