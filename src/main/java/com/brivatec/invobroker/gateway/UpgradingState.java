/*
 * Gateway state for an upgrade in progress; it overrides only shutdown and getName, leaving every
 * other operation to the base state.
 */
package com.brivatec.invobroker.gateway;

import com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;
import com.brivatec.invobroker.gateway.mapper.MapperOps;
import com.brivatec.invobroker.gateway.parser.ParserOps;
import com.brivatec.invobroker.gateway.protocol.ProtocolOps;

import org.apache.log4j.Logger;

public class UpgradingState extends GatewayState {
    
    public UpgradingState(final Logger aLog){
        super(aLog);
    }

    /**
     * Shutdown skips component cleanup and reports DOWN directly.
     */
    @Override
    public String shutdown(ProtocolOps aProtocol, ParserOps aParser, MapperOps aMapper) throws InvobrokerGatewayException {
        return "DOWN";
    }

    @Override
    public String getName() {
        return "UPGRADING";
    }

}
