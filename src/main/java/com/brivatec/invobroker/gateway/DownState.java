package com.brivatec.invobroker.gateway;

import com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;
import com.brivatec.invobroker.gateway.protocol.ProtocolOps;

import org.apache.log4j.Logger;

/**
 * State the gateway is in before it is started. start returns STARTING_UP without touching the
 * protocol, which may not exist yet.
 */
public class DownState extends GatewayState {

    public DownState(final Logger aLog) {
        super(aLog);
    }

    @Override
    public String start(ProtocolOps aProtocol) throws InvobrokerGatewayException {
        return "STARTING_UP";
    }

    @Override
    public String getName() {
        return "DOWN";
    }

}
