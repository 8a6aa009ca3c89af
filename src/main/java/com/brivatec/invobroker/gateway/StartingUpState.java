/*
 * Gateway state for start-up: start puts the protocol into listening mode and reports PROCESSING,
 * while shutdown from here does no cleanup and reports DOWN straight away.
 */
package com.brivatec.invobroker.gateway;

import com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;
import com.brivatec.invobroker.gateway.mapper.MapperOps;
import com.brivatec.invobroker.gateway.parser.ParserOps;
import com.brivatec.invobroker.gateway.protocol.ProtocolOps;

import org.apache.log4j.Logger;

public class StartingUpState extends GatewayState {

    public StartingUpState(final Logger aLog) {
        super(aLog);
    }

    @Override
    public String start(ProtocolOps aProtocol) throws InvobrokerGatewayException {
        // Any failure, Errors included, is logged with its stack trace and rethrown as the gateway
        // exception, so the caller never receives PROCESSING when listen fails.
        try {
            // Move to Online mode
            aProtocol.listen();
        } catch (Throwable t) { // NOTE: catching throwable for all possible errors
            Logger theLog = getLog();
            theLog.error("Could not start the gateway", t); // NOTE: we need to log the stack trace
                                                            // for exceptions.
            throw new InvobrokerGatewayException(t.toString() + " " + t.getMessage());
        }
        return "PROCESSING";
    }

    @Override
    public String getName() {
        return "STARTING_UP";
    }
    
    /**
     * No protocol, parser or mapper call is made before reporting DOWN.
     */
    @Override
    public String shutdown(ProtocolOps aProtocol, ParserOps aParser, MapperOps aMapper) throws InvobrokerGatewayException {
        return "DOWN";
    }
}
