/*
 * Drives one gateway through its lifecycle as a state machine: each public operation asks the
 * current GatewayState for the name of the next state, resolves that name through
 * GatewayStateFactory and stores the result. setCurrentState then reports every step to observers
 * as a NameValuePair of gateway id and state name. A start from DOWN first runs init, which reads
 * library and gateway-type configuration, loads the protocol, parser and mapper classes from the
 * configured jar and links them protocol to parser to mapper. A shutdown that reaches DOWN runs
 * uninit, which drops those components and all observer registrations. A state that refuses an
 * operation throws InvalidOpException, which stops the chain where it is; other failures lead to
 * shutdown.
 */
package com.brivatec.invobroker.gateway;

import com.brivatec.invobroker.dataRepository.client.utils.RepositoryDataConverter;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWTypeParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.IGLParams;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.gateway.exception.InvalidOpException;
import com.brivatec.invobroker.gateway.mapper.MapperOps;
import com.brivatec.invobroker.gateway.mapper.Schema;
import com.brivatec.invobroker.gateway.parser.ParserOps;
import com.brivatec.invobroker.gateway.protocol.ProtocolOps;
import com.brivatec.invobroker.solution.ControlAction;
import com.brivatec.invobroker.solution.ControlActionRecord;
import com.brivatec.invobroker.solution.SolutionAdministrator;
import com.brivatec.invobroker.utils.ChangeMediator;
import com.brivatec.invobroker.utils.JarClassLoader;
import com.brivatec.invobroker.utils.NameValuePair;
import com.brivatec.log.InvobrokerLogger;

import java.net.URL;
import java.util.Observable;

import org.apache.log4j.Logger;

public class Gateway 
                extends Observable 
                implements GatewayOps {
    
    /**
     * Set once in the constructor; this class only hands it out through getActivatableGateway.
     */
    protected ActivatableGatewayIF     activatableGateway;
    
    /**
     * Built by init from classes in the gateway-type jar and set back to null by uninit; public,
     * so other code can read it directly as well as through the getter.
     */
    public ProtocolOps   protocol;
    
    /**
     * Linked from the protocol through setParserRef and linked to the mapper through setMapperRef,
     * once init has built all three.
     */
    public ParserOps     parser;
    
    public MapperOps     mapper;
    
    /**
     * Taken from the library params in init and cleared in uninit; this class never reads it
     * otherwise.
     */
    protected Schema        schema;
    
    protected Schema        mapping;
    
    /**
     * One factory per gateway, but the state objects it returns are cached statically and shared
     * with every other gateway.
     */
    protected GatewayStateFactory stateFactory;
    
    /**
     * Replaced only through setCurrentState, so every change is reported to observers.
     */
    protected GatewayState      currentState;
    
    /**
     * Label used by init to look up library and gateway-type configuration; refreshConfiguration
     * may replace it.
     */
    protected String gatewayType;
    
    protected String gatewayId;
    
    protected Logger log;
    
    /**
     * Leaves the gateway in DOWN with no protocol, parser or mapper built; start must be called to
     * run init and build them.
     */
    public Gateway(final String                 aGatewayId, 
                   final ActivatableGatewayIF  anActivatableRef,
                   final String                 aGatewayType) { 
        
        this.protocol = null;
        this.parser = null;
        this.mapper = null;
        schema = null;
        mapping = null;
        stateFactory = null;
        gatewayType = null;
        gatewayId = null;
        log = null;
        activatableGateway = null;
        
        //get the common logger for the gateway
        Logger aLog = InvobrokerLogger.getExistingLogger(aGatewayId);
        // aLog is used without a null check, so this call must yield a logger for the gateway id.
        setLog(aLog);
        aLog.info("Gateway CTOR: START");

        //save ref to invoking activatable gateway
        this.setActivatableGateway(anActivatableRef);

        //set the gateway id
        this.setId(aGatewayId);

        //set the gateway type
        this.setType(aGatewayType);

        //get gateway state factory
        aLog.info("get the gateway state factory");
        GatewayStateFactory stateFactory = new GatewayStateFactory(aLog);
        this.setGatewayStateFactory(stateFactory);

        //set gateway state to DOWN
        GatewayState initialState = stateFactory.getState(GatewayStateName.DOWN);
        // Observers are notified here too, but none can have been added to this new object yet, so
        // no one sees this first DOWN.
        this.setCurrentState(initialState);
        // Lets other code find this gateway by its id; uninit removes the entry again.
        ChangeMediator.addObservableSubjectLookup(gatewayId, this);
        aLog.info("The attributes are set");
        aLog.info("Gateway CTOR: END");
    }
            
    /**
     * Calls start on up to three states in a row, going on only while the returned name is
     * STARTING_UP and then PROCESSING. Example: if DOWN.start returns STARTING_UP, that state's
     * start returns PROCESSING, and that state's start returns UP, the gateway ends in UP after
     * three observer notifications.
     */
    @Override
    public void start() throws com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException { 
        
        GatewayStateFactory sFactory = this.getGatewayStateFactory();
        GatewayState currState = this.getCurrentState();
        Logger theLog = this.getLog();
        theLog.info("In Gateway start(). Current State is:"+ currState.getName());

        //Do the initialisations for a DOWN gateway
        try {

            //only initialise and configure the gateway when in DOWN state
            if (GatewayStateName.DOWN.equals(currState.getName())) { 
                this.init();
            }
        }
        catch(Throwable t) {
            // The state is still the one init started from; after asking for a shutdown, the
            // method returns without attempting any transition.
            theLog.error("Irrecoverable error starting the gateway down; shutting the gateway down", t);
            this.shutdown();
            return;
        }
        
        try{
            
            // Read after init so the freshly built protocol, not the null from the constructor, is
            // passed to the states.
            ProtocolOps theProtocol = this.getProtocol();
            //move the state from DOWN => STARTING_UP 
            String nextStateName = currState.start(theProtocol);
            GatewayState nextState = sFactory.getState(nextStateName);
            theLog.info("start: Setting the state to:"+ nextStateName);
            this.setCurrentState(nextState);
                if (GatewayStateName.STARTING_UP.equals(nextStateName))
                {
                    //move the state on from STARTING_UP
                    currState = this.getCurrentState();
                    nextStateName = currState.start(theProtocol);
                    nextState = sFactory.getState(nextStateName);
                    theLog.info("start: Setting the state to:"+ nextStateName);
                    this.setCurrentState(nextState);
                    if(GatewayStateName.PROCESSING.equals(nextStateName))
                    {
                        //run start once more on the PROCESSING state
                        currState = this.getCurrentState();
                        nextStateName = currState.start(theProtocol);
                        nextState = sFactory.getState(nextStateName);
                        theLog.info("start: Setting the state to:"+ nextStateName);
                        this.setCurrentState(nextState);
                    }
                }
             }
        catch (InvalidOpException ioe){
            
        }
        catch(Throwable t) {
            theLog.error("Irrecoverable error starting the gateway, shutting down the gateway", t);
            this.shutdown();
        }
        finally {
            theLog.info("Leaving Gateway start()");
        }
        return;
    }
      
    /**
     * Makes a single transition chosen by the current state's stop; there is no follow-up step and
     * no component teardown.
     */
    @Override
    public void stop() throws com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException { 
        
        GatewayStateFactory sFactory = this.getGatewayStateFactory();
        GatewayState currState = this.getCurrentState();
        ProtocolOps theProtocol = this.getProtocol();
        Logger theLog = this.getLog();
        theLog.info("In Gateway stop(). Current State is:" + currState.getName());
        try{
             String nextStateName = currState.stop(theProtocol);
             GatewayState nextState = sFactory.getState(nextStateName);
             theLog.info("stop: Setting the state to:" + nextStateName );
             this.setCurrentState(nextState);
        }
        catch (InvalidOpException ioe){
            
        }
        catch(Throwable t) {
            // A failed stop is escalated to a full shutdown.
            theLog.error("Irrecoverable error stopping the gateway, shutting down the gateway", t);
            this.shutdown();
        }
        finally {
            theLog.info("Leaving Gateway stop()");
        }
        return;
    }
      
    /**
     * Makes up to two transitions, the second only if the first lands in SHUTTING_DOWN, and
     * releases components only if the second lands in DOWN. start, stop, audit and upgrade call it
     * on failure; its own failures are handled here, not passed back.
     */
    @Override
    public void shutdown() throws com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException { 
        
        GatewayStateFactory sFactory = this.getGatewayStateFactory();
        GatewayState currState = this.getCurrentState();
        ProtocolOps theProtocol = this.getProtocol();
        ParserOps   theParser = this.getParser();
        MapperOps   theMapper = this.getMapper();
        Logger theLog = this.getLog();
        
        theLog.info("In Gateway shutdown(). Current State is:" + currState.getName());

        try {

            //move the state from UP => SHUTTING_DOWN
                String nextStateName = currState.shutdown(theProtocol, theParser, theMapper);
                GatewayState nextState = sFactory.getState(nextStateName);
            theLog.info("shutdown: Setting the state to:" + nextStateName);
             this.setCurrentState(nextState);
            if (GatewayStateName.SHUTTING_DOWN.equals(nextStateName))
            {
                currState = this.getCurrentState();
                    //move the state from SHUTTING_DOWN => DOWN
                    nextStateName = currState.shutdown(theProtocol, theParser, theMapper);
                    nextState = sFactory.getState(nextStateName );
                 theLog.info("shutdown: Setting the state to:" + nextStateName );
                // Observers hear DOWN here, before uninit removes them on the next step.
                this.setCurrentState(nextState);
                if (GatewayStateName.DOWN.equals(nextStateName))
                { 
                    //un-initialise  the gateway when down
                   this.uninit();
            }
        }
        }
        catch(InvalidOpException ioe){
            
        }
        catch(Throwable t) {
            theLog.error("Irrecoverable error shutting down the gateway", t);
            GatewayState nextState = sFactory.getState(GatewayStateName.DOWN);
            this.setCurrentState(nextState);
            this.uninit();
        }
        finally {
            theLog.info("Leaving Gateway shutdown()");
        }
        return;
    }
      
    /**
     * Records an audit-start action before any state work and an audit-end action on each outcome:
     * "Audit completed." on success, or the exception message on failure.
     */
    @Override
    public void audit() throws com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException { 
        
        GatewayStateFactory sFactory = this.getGatewayStateFactory();
        GatewayState currState = this.getCurrentState();
        ProtocolOps theProtocol = this.getProtocol();
        Logger theLog = this.getLog();
        theLog.info("In Gateway audit(). Current State is:" + currState.getName());

        //record an audit START action
        ControlActionRecord auditStartAction = new ControlActionRecord(gatewayId, 
                                                                       ControlAction.getAuditStartAction(), 
                                                                       null);
        log.debug("Gateway.audit: record audit action:"+ControlAction.getAuditStartAction()+" for gateway:"+gatewayId);
        SolutionAdministrator.recordActionDetailForGateway(auditStartAction, gatewayId);
        auditStartAction = null;
        
        try{
            
            //run the audit on the current state
            String nextStateName = currState.audit(theProtocol);
            GatewayState nextState = sFactory.getState(nextStateName);
            theLog.info("audit: Setting the state to:" + nextStateName );
            this.setCurrentState(nextState);
            // Mirrors the last step of start: a PROCESSING state is given one more start call.
            if(GatewayStateName.PROCESSING.equals(nextStateName))
            {
                //run start on the PROCESSING state after the audit
                currState = this.getCurrentState();
                nextStateName = currState.start(theProtocol);
                nextState = sFactory.getState(nextStateName);
                theLog.info("audit: Setting the state to:" + nextStateName );
                this.setCurrentState(nextState);
            }
                
            //record an audit END action
            ControlActionRecord auditEndAction = new ControlActionRecord(gatewayId, 
                                                                   ControlAction.getAuditEndAction(), 
                                                                   "Audit completed.");
            log.debug("Gateway.audit: record audit action:"+ControlAction.getAuditEndAction()+" for gateway:"+gatewayId);
            SolutionAdministrator.recordActionDetailForGateway(auditEndAction, gatewayId);
            auditEndAction = null;

        }
        catch (InvalidOpException ioe){
            //record an audit END action that indicated exception occured
            ControlActionRecord auditEndAction = new ControlActionRecord(gatewayId, 
                                                                   ControlAction.getAuditEndAction(), 
                                                                   "Audit failed with exception:" + ioe.getMessage() +
                                                                   " See log files for more details");
                        
            SolutionAdministrator.recordActionDetailForGateway(auditEndAction, gatewayId);
            auditEndAction = null;
        }
        catch(Throwable t) {
            theLog.error("Irrecoverable error auditing the gateway, shutting down the gateway", t);
            
            //record an audit END action that indicated exception occured
            ControlActionRecord auditEndAction = new ControlActionRecord(gatewayId, 
                                                                   ControlAction.getAuditEndAction(), 
                                                                   "Audit failed with exception:" + t.getMessage() +
                                                                   " See log files for more details");
                        
            SolutionAdministrator.recordActionDetailForGateway(auditEndAction, gatewayId);
            auditEndAction = null;
            
            this.shutdown();
        }
        finally {
            theLog.info("Leaving Gateway audit()");
        }        
        return;
    }
      
    /**
     * The current state's upgrade receives no components; if it returns UPGRADING, that state's
     * shutdown receives protocol, parser and mapper. Unlike shutdown, this method never runs
     * uninit, so components and observers remain even if the final state is DOWN.
     */
    @Override
    public void upgrade() throws com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException { 
        
        GatewayStateFactory sFactory = this.getGatewayStateFactory();
        GatewayState currState = this.getCurrentState();
        ProtocolOps theProtocol = this.getProtocol();
        ParserOps   theParser = this.getParser();
        MapperOps   theMapper = this.getMapper();
        Logger theLog = this.getLog();
        theLog.info("In Gateway upgrade(). Current State is:" + currState.getName());

        try {

            //stop the gateway
            //move the state from UP => UPGRADING
            String nextStateName = currState.upgrade();
               GatewayState nextState = sFactory.getState(nextStateName);
            theLog.info("upgrade: Setting the state to:" + nextStateName );
               this.setCurrentState(nextState);
            if (GatewayStateName.UPGRADING.equals(nextStateName))
            {    
              currState = this.getCurrentState();
                //shut down from the UPGRADING state
                nextStateName = currState.shutdown(theProtocol, theParser, theMapper);
                   nextState = sFactory.getState(nextStateName );
               theLog.info("upgrade: Setting the state to:" + nextStateName);
               this.setCurrentState(nextState);

            }
            }
        catch(InvalidOpException ioe){
            
        }
        catch(Throwable t) {
            theLog.error("Irrecoverable error upgrading the gateway, shutting down the gateway", t);
            this.shutdown();
        }
        finally {
            theLog.info("Leaving Gateway upgrade()");
        }
        return;
    }
      
    /**
     * Pings the protocol only in UP or PROCESSING; in any other state it returns without doing
     * anything. Any Exception is logged and rethrown as the exception subpackage's
     * InvobrokerGatewayException, whose message joins e.toString() and e.getMessage(); Errors pass
     * through unwrapped.
     */
    @Override
    public void ping() throws com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException {

        // run ping on the gateway components
        Logger theLog = this.getLog();
        theLog.debug("Ping the gateway component: protocol");
        try
        {
            if ((GatewayStateName.UP.equals(this.getStateName()) ||
                GatewayStateName.PROCESSING.equals(this.getStateName())
                )) {
                ProtocolOps theProtocol = this.getProtocol();
                theProtocol.ping();
            }
        }
        catch (Exception e) {
            theLog.error("Could not ping the gateway", e);
            throw new com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException(e.toString() + " " + e.getMessage());
        }
    }

    /**
     * Builds the working parts in a fixed order: library params, schema, mapping, gateway-type
     * params, then protocol, parser and mapper loaded through one class loader over one jar, each
     * handed this gateway in its init call. Every failure is logged with the item's name and
     * rethrown, and start turns it into a shutdown.
     */
    private void init() throws Throwable {
        Logger aLog = this.getLog();
        aLog.info("Gateway init: START");

        // Get the library configuration and instantiate the schema, mapping
        // and the protocol, parser and mapper components
        String gatewayId = this.getId();
        String gatewayType = this.getType();

        IGLParams params = null;
        params = 
            ConfigurationManager.getInvobrokerGatewayLibraryConfigData(gatewayType,
                                                                       gatewayId);
        // Without library params no class names are known, so init stops here.
        if (null == params) {
            aLog.error("No Library Entries could be found for the label:" + gatewayType +
                       " There must be an entry under the Protocols, Parsers and Mappers branches");
            throw new Exception("No Library Entries could be found for the label:" + gatewayType +
                                " There must be an entry under the Protocols, Parsers and Mappers branches");
        }

        aLog.info("try to get the schema");
        try {
            
            this.schema = params.getSchema();
                   
        } catch (Throwable t) {
            aLog.error("Failed to locate Protocol/Schema, " + params.getSchemaName() + 
                       " from file:" + params.getSchemaFile() + ", for Gateway, " + 
                       gatewayId, t);
            throw t;
        }
        aLog.info("schema ok");
        aLog.info("try to get the mapping");
        try {
            
            this.mapping = params.getMapping();
                   
        } catch (Throwable t) {
            aLog.error("Failed to locate Mapper/Mapping, " + params.getMappingName() + 
                       " from file:" + params.getMappingFile() + ", for Gateway, " + 
                       gatewayId, t);
            throw t;
        }
        aLog.info("mapping ok");
        aLog.info("get the protocol");
        GWTypeParams gtParams = 
            ConfigurationManager.getGatewayTypeConfigData(gatewayType,
                                                          gatewayId);

        // The jar path from the gateway-type config becomes a one-entry URL array; File.toURI
        // resolves a relative path against the process working directory.
        URL[] jarLocations = { new java.io.File(gtParams.getGatewayImplementationJarFileName()).toURI().toURL() };
        JarClassLoader classLoader = new JarClassLoader(jarLocations);
        try {
            
            String protocolClassName = params.getProtocolClass();
            // Class.newInstance needs an accessible no-argument constructor on each configured
            // class, and the result must implement ProtocolOps or the cast fails.
            this.protocol = (ProtocolOps)classLoader.findClass(protocolClassName).newInstance();
            this.protocol.init(this);                   
        } catch (Throwable t) {
            aLog.debug(t.getCause());
            aLog.error("Failed to create Protocol Component, " + params.getProtocolClass() +
                       ", for Gateway, " + gatewayId, t);
            classLoader = null;
            gtParams = null;
            throw t;
        }
        aLog.info("protocol OK");
        aLog.info("get the parser");
        try {
            
            String parserClassName = params.getParserClass();
            this.parser = (ParserOps)classLoader.findClass(parserClassName).newInstance();
            this.parser.init(this);                   
                   
        } catch (Throwable t) {
            aLog.error("Failed to create Parser Component, " + params.getParserClass() +
                       ", for Gateway, " + gatewayId, t);
            classLoader = null;
            gtParams = null;

            throw t;
        }
        aLog.info("parser OK");
        aLog.info("get the mapper");
        try {

            String mapperClassName = params.getMapperClass();
            this.mapper = (MapperOps)classLoader.findClass(mapperClassName).newInstance();
            this.mapper.init(this);

        } catch (Throwable t) {
            aLog.error("Failed to create Mapper Component, " + params.getMapperClass() +
                       ", for Gateway, " + gatewayId, t);
            classLoader = null;
            gtParams = null;

            throw t;
        }
        aLog.info("mapper OK");
        classLoader = null;
        gtParams = null;

        //set the references between the protocol, parser and mapper
        this.protocol.setParserRef(this.parser);
        this.parser.setMapperRef(this.mapper);
        aLog.info("Gateway init: END");
        return;
    }

    /**
     * Undoes init and the constructor's registration: clears schema and mapping, unlinks protocol
     * from parser and parser from mapper before dropping them, removes every observer and the
     * ChangeMediator entry. protocol and parser are called without null checks, so both must be
     * set; observers must be added again after a restart to hear later changes.
     */
    private void uninit() {
        
        Logger aLog = this.getLog();
        aLog.info("Gateway uninit: START");
        this.schema = null;
        aLog.info("schema is nulled");
        this.mapping = null;
        aLog.info("mapping is nulled");
        protocol.setParserRef(null);
        this.protocol = null;
        parser.setMapperRef(null);
        this.parser = null;
        this.mapper = null;
        this.deleteObservers();
        ChangeMediator.deleteObservableSubjectLookup(gatewayId);
        aLog.info("Gateway uninit: END");
        return;
    }

    /**
     * Refetches the logger and the gateway config for this id, passed as both arguments, stores
     * the converted type, then asks protocol, mapper and parser, in that order, to refresh. The
     * three are called without null checks, so init must have run. Only a
     * RepositoryLocateException from the lookup is converted into the exception subpackage's
     * InvobrokerGatewayException.
     */
    @Override
    public void refreshConfiguration() throws com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException {
        
        String gatewayId = this.getId();
        Logger log = InvobrokerLogger.getExistingLogger(gatewayId);
        this.setLog(log);
        GWParams gps = null;
        try {
            gps = ConfigurationManager.getGatewayConfigData(gatewayId, gatewayId);
        }
        catch(RepositoryLocateException rlex)
        {
            log.error("Unable to refresh configuration data for gateway:" + gatewayId + ". Error:" + rlex.getMessage());
            throw new com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException("Unable to refresh configuration data for gateway:" + gatewayId + ". Error:" + rlex.getMessage());
        }
        String gwTypeFull = gps.getGatewayType();
        // The type passes through RepositoryDataConverter.getRelativeNameFromAbsolute before being
        // stored, and init uses this value for its configuration lookups.
        String gwType = RepositoryDataConverter.getRelativeNameFromAbsolute(gwTypeFull);
        this.setType(gwType);
        this.protocol.refreshConfiguration();
        this.mapper.refreshConfiguration();
        this.parser.refreshConfiguration();
    }

    public ActivatableGatewayIF getActivatableGateway() {
        return activatableGateway;
    }

    private void setActivatableGateway(ActivatableGatewayIF anActivatableGateway) {
        this.activatableGateway = anActivatableGateway;
    }

    public ProtocolOps getProtocol() {
        return protocol;
    }

    private void setProtocol(ProtocolOps aProtocol) {
        this.protocol = aProtocol;
    }

    public ParserOps getParser() {
        return parser;
    }

    private void setParser(ParserOps parser) {
        this.parser = parser;
    }

    public MapperOps getMapper() {
        return mapper;
    }

    private void setMapper(MapperOps mapper) {
        this.mapper = mapper;
    }

    public GatewayState getCurrentState() {
        return currentState;
    }

    /**
     * Every transition, including the intermediate ones inside start, shutdown, audit and upgrade,
     * comes through here. setChanged is needed because Observable.notifyObservers does nothing
     * unless the changed flag is set, and it clears the flag afterwards.
     */
    private void setCurrentState(GatewayState aState) {
        currentState = aState;
        setChanged();
        notifyObservers(new NameValuePair(gatewayId, this.getStateName()));
    }

    @Override
    public String getStateName() {
        return this.currentState.getName();
    }

    private GatewayStateFactory getGatewayStateFactory() {
        return stateFactory;
    }

    private void setGatewayStateFactory(GatewayStateFactory stateFactory) {
        this.stateFactory = stateFactory;
    }

    private Logger getLog() { return log; }

    private void setLog(Logger aLog){ log = aLog; }

    @Override
    public String getId() {
        return gatewayId;
    }

    private void setId(String anId){ gatewayId = anId; }

    @Override
    public String getType() {
        return gatewayType;
    }

    private void setType(String aType){ gatewayType = aType; }
    
/**
 * Synchronized because Object.wait requires holding this object's monitor. Waits up to secs
 * seconds, so delay(5) waits at most 5000 ms, and returns early if another thread calls notify on
 * this gateway. delay(0) gives wait no timeout, so it waits until notified; a negative value makes
 * wait throw IllegalArgumentException, which is logged like an interrupt.
 */
public synchronized void delay(long secs){
    
    try{
        wait(secs*1000L);
    }
    catch(Throwable e){
        log.info("Gateway wait was interrupted, "+e.getMessage());
    }
}
}
