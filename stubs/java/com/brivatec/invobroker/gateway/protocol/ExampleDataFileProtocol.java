/*
 * Stand-in gateway plug-in (protocol) for the example gateway type "Example": no plug-in set is
 * shipped with the project, so this one lets a gateway go through its states for real. It is
 * built into its own jar, target/gateways/ExampleIG.jar, which the gateway type names; the
 * gateway loads it from there. The data source is the XML file named by the gateway's gwparam0.
 */
package com.brivatec.invobroker.gateway.protocol;

import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.gateway.Gateway;
import com.brivatec.invobroker.gateway.protocol.exception.IGMProtocolException;
import com.brivatec.log.InvobrokerLogger;

import java.io.File;

import org.apache.log4j.Logger;

public class ExampleDataFileProtocol extends XMLFileProtocol
{
    private Logger log;
    private String dataFile;
    private boolean offline = true;

    public void init(Gateway aGateway) throws Exception
    {
        log = InvobrokerLogger.getExistingLogger(aGateway.getId());
        dataFile = ConfigurationManager.getGatewayConfigData(aGateway.getId(), aGateway.getId()).getGwParams()[0];
        log.info("ExampleDataFileProtocol: data file is " + dataFile);
    }

    /** Opens the configured data file; the arguments the states pass are not used. */
    public boolean connect(String hostname, int portnumber, String dataSourceName, String username, String password)
    {
        return null != dataFile && new File(dataFile).isFile() && super.connect(hostname, portnumber, dataFile, username, password);
    }

    public void listen()
    {
        offline = false;
        log.info("ExampleDataFileProtocol: online, reading " + dataFile);
    }

    /** Hands the data file to the parser, which parses it and passes the result to the mapper. */
    public void read() throws IGMProtocolException
    {
        if (null == parser)
        {
            throw new IGMProtocolException("no parser is set for the data file " + dataFile);
        }
        parser.parse(dataFile);
    }

    public void read(boolean isPolledRead) throws IGMProtocolException
    {
        read();
    }

    public void ping() throws Exception
    {
        if (!new File(dataFile).isFile())
        {
            throw new Exception("The data file " + dataFile + " cannot be read");
        }
    }

    public void setOffline()
    {
        offline = true;
        log.info("ExampleDataFileProtocol: offline");
    }

    public void shutdown()
    {
        log.info("ExampleDataFileProtocol: shut down" + (offline ? "" : " while online"));
    }
}
