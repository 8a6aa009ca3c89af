/*
 * A gateway state for the offline condition that does no work itself: each overridden operation
 * only returns a state name, matching another state's getName value.
 */
package com.brivatec.invobroker.gateway;

import com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;
import com.brivatec.invobroker.gateway.mapper.MapperOps;
import com.brivatec.invobroker.gateway.parser.ParserOps;
import com.brivatec.invobroker.gateway.protocol.ProtocolOps;

import org.apache.log4j.Logger;

public class OfflineState extends GatewayState {

    public OfflineState(final Logger aLog) {
        super(aLog);
    }

    @Override
    public String start(ProtocolOps aProtocol) throws InvobrokerGatewayException {
        return "STARTING_UP";
    }

    /**
     * No resource is released here; ShuttingDownState.shutdown is the one that calls shutdown on
     * the protocol, parser and mapper.
     */
    @Override
    public String shutdown(ProtocolOps aProtocol, ParserOps aParser, MapperOps aMapper) throws InvobrokerGatewayException {
        // we are already offline move to shutdown
        return "SHUTTING_DOWN";
    }

    @Override
    public String getName() {
        return "OFFLINE";
    }

}
