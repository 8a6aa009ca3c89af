package com.brivatec.invobroker.gateway;

import com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;
import com.brivatec.invobroker.gateway.mapper.MapperOps;
import com.brivatec.invobroker.gateway.parser.ParserOps;
import com.brivatec.invobroker.gateway.protocol.ProtocolOps;
import com.brivatec.invobroker.gateway.protocol.exception.IGMProtocolException;

import org.apache.log4j.Logger;

public class ProcessingState extends GatewayState {

    public ProcessingState(final Logger aLog) {
        super(aLog);
    }

    @Override
    public String start(ProtocolOps aProtocol) throws InvobrokerGatewayException {
        try {
            // Move to online mode
            boolean returnValue = aProtocol.connect(null, 0, null, null, null);
            try {
                if (returnValue) {
                    aProtocol.read();
                }
            } finally {
                // This is reached after read returns or throws, or straight away when connect returns false.
                aProtocol.disconnect();
            }
        } catch (IGMProtocolException iie) {
            Logger theLog = getLog();
            theLog.error("Error in read operation:" + iie.getMessage());
            theLog.debug("Stack Trace:" + iie);
            throw new InvobrokerGatewayException(iie.getMessage());
        } catch (Throwable t) { // NOTE: catching throwable for all possible errors
            Logger theLog = getLog();
            theLog.error("Could not start the gateway", t); // NOTE: we need to log the stack trace
                                                            // for exceptions.
            throw new InvobrokerGatewayException(t.toString() + " " + t.getMessage());
        }
        return "UP";
    }

    @Override
    public String stop(ProtocolOps aProtocol) throws InvobrokerGatewayException {
        try {
            // Move to offline mode
            aProtocol.setOffline();
        } catch (Throwable t) { // NOTE: catching throwable for all possible errors
            Logger theLog = getLog();
            theLog.error("Could not stop the gateway", t); // NOTE: we need to log the stack trace
                                                           // for exceptions.
            throw new InvobrokerGatewayException(t.toString() + " " + t.getMessage());
        }
        return "OFFLINE";
    }

    @Override
    public String shutdown(ProtocolOps aProtocol, ParserOps aParser, MapperOps aMapper) throws InvobrokerGatewayException {
        try {
            // Move to Offline mode
            aProtocol.setOffline();
        } catch (Throwable t) { // NOTE: catching throwable for all possible errors
            Logger theLog = getLog();
            theLog.error("Could not stop the gateway", t); // NOTE: we need to log the stack trace
                                                           // for exceptions.
            throw new InvobrokerGatewayException(t.toString() + " " + t.getMessage());
        }
        return "SHUTTING_DOWN";
    }

    @Override
    public String getName() {
        return "PROCESSING";
    }

}
