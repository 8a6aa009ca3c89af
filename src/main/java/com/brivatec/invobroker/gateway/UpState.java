package com.brivatec.invobroker.gateway;

import com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;
import com.brivatec.invobroker.gateway.mapper.MapperOps;
import com.brivatec.invobroker.gateway.parser.ParserOps;
import com.brivatec.invobroker.gateway.protocol.ProtocolOps;

import org.apache.log4j.Logger;

public class UpState extends GatewayState {

    public UpState(final Logger aLog) {
        super(aLog);
    }

    @Override
    public String stop(ProtocolOps aProtocol) throws InvobrokerGatewayException {
        try {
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
            aProtocol.setOffline();
        } catch (Throwable t) { // NOTE: catching throwable for all possible errors
            Logger theLog = getLog();
            theLog.error("Could not shutdown the gateway", t); // NOTE: we need to log the stack
                                                               // trace for exceptions.
            throw new InvobrokerGatewayException(t.toString() + " " + t.getMessage());
        }
        return "SHUTTING_DOWN";
    }

    @Override
    public String audit(ProtocolOps aProtocol) throws InvobrokerGatewayException {
        return "PROCESSING";
    }

    @Override
    public String getName() {
        return "UP";
    }

}
