/*
 * Base for the gateway's state objects: by default every operation logs a warning naming the
 * current state and throws InvalidOpException, so a subclass allows an operation only by
 * overriding it. An override returns the name of the next state, which Gateway resolves through
 * GatewayStateFactory and installs. The base class holds nothing but a logger.
 */
package com.brivatec.invobroker.gateway;

import com.brivatec.invobroker.gateway.exception.InvalidOpException;
import com.brivatec.invobroker.gateway.mapper.MapperOps;
import com.brivatec.invobroker.gateway.parser.ParserOps;
import com.brivatec.invobroker.gateway.protocol.ProtocolOps;

import org.apache.log4j.Logger;

public abstract class GatewayState {
    
    protected Logger log;
    
    protected GatewayState(final Logger aLog)
    { 
        log = null;
        this.setLog(aLog);
    }
      
    /**
     * Receives the protocol so that a state allowing start can act on it; this default never
     * touches it.
     */
    public String start(final ProtocolOps aProtocol) throws com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException
    {   
        log.warn("Start operation is not allowed on this Gateway while it is in the " + this.getName() + " State");

        throw new InvalidOpException();        
    }
    
    public String stop(final ProtocolOps aProtocol) throws com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException
    {   
        log.warn("Stop operation is not allowed on this Gateway while it is in this state " + this.getName() + " State");
        throw new InvalidOpException();
    }
    
    /**
     * Only shutdown gets all three components, so a state can release parser and mapper as well as
     * the protocol.
     */
    public String shutdown(final ProtocolOps aProtocol,
                         final ParserOps   aParser,
                         final MapperOps   aMapper) throws com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException
    {   
        log.warn("Shutdown operation is not allowed on this Gateway while it is in the " + this.getName() + " State");
        throw new InvalidOpException();
    }
      
    public String audit(final ProtocolOps aProtocol) throws com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException
    {   
        log.warn("Audit operation is not allowed on this Gateway while it is in the " + this.getName() + " State");
        throw new InvalidOpException();
    }
      
    /**
     * Takes no components; Gateway passes them to the UPGRADING state's shutdown instead.
     */
    public String upgrade() throws com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException
    {   
        log.warn("Upgrade operation is not allowed on this Gateway while it is in the " + this.getName() + " State");
        throw new InvalidOpException();
    }
      
    /**
     * Used in the warnings above, and Gateway compares the result with the GatewayStateName
     * constants by equals.
     */
    public abstract String getName();
    
    protected Logger getLog(){ return log; }
    
    
    private void setLog(Logger aLog){
        
        log = aLog;
    }
    
}
