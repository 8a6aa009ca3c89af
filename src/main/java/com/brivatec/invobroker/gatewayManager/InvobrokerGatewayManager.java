package com.brivatec.invobroker.gatewayManager;

import com.brivatec.invobroker.activationRegistry.ActivationRegistry;
import com.brivatec.invobroker.activationRegistry.exception.ActivationRegistryCreateException;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.IGMParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationSetupException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryCreateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryUpdateException;
import com.brivatec.invobroker.dataRepository.userManagement.InvobrokerUserManager;
import com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;
import com.brivatec.invobroker.gatewayController.InvobrokerGatewayController;
import com.brivatec.invobroker.gatewayController.InvobrokerGatewayControllerIF;
import com.brivatec.invobroker.installer.GatewayEntryInstallerFromPropsFile;
import com.brivatec.invobroker.installer.utils.SchemaLoader;
import com.brivatec.invobroker.messaging.MessageAgent;
import com.brivatec.invobroker.solution.SolutionAdministrator;
import com.brivatec.invobroker.utils.ChangeMediator;
import com.brivatec.invobroker.utils.NameValuePair;
import com.brivatec.log.InvobrokerLogger;
import com.brivatec.log.LoggerTagger;
import com.brivatec.mBeans.Adapter;
import com.brivatec.mBeans.IgmMBeanManager;
import com.brivatec.mBeans.Processor;
import com.brivatec.mBeans.Repository;
import com.brivatec.mBeans.Solution;

import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.activation.Activatable;
import java.rmi.activation.ActivationException;
import java.rmi.activation.ActivationGroup;
import java.rmi.activation.ActivationGroupDesc;
import java.rmi.activation.ActivationGroupID;
import java.rmi.activation.ActivationID;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;

import javax.management.MBeanException;
import javax.management.MBeanRegistrationException;

import org.apache.log4j.Logger;

/**
 * Description: This is the InvobrokerGatewayManager that wrappers the functions of the
 * InvobrokerGateway manager.
 * <p/>
 * This class uses activation as a means of starting on demand.
 */
public class InvobrokerGatewayManager extends Activatable implements InvobrokerGatewayManagerIF, Observer, Remote {

    private static InvobrokerGatewayManager igm = null;

    /*The latest state of the known gateways*/
    private static HashMap gatewayStates = null;

    /*the logger of the IGM, set up when the IGM is started*/
    private static Logger log = null;

    /*The central manager for all gateway updates, stop, start etc*/
    private static InvobrokerGatewayControllerIF invobrokerGatewayController = null;


    private static boolean INVO_RUNNING = false;

    /*the user manager that checks the logins, set up when the IGM is started*/
    private static InvobrokerUserManager um = null;

    public static final int DEFAULT_RMI_REG_PORT = 1099;


    /**
     * Starts the IGM using the config file passed as the only argument.
     * */
    public static void main(String[] args) {
        String[] inputArgs = null;
        String configFile = null;
        Registry registry;

        try {
            if (checkStartParams(args)) {
                configFile = args[0];

                SchemaLoader.loadProperties(configFile); //load all up the name space code

                //retrieve the igm properties and other essentials from the config file
                try {
                    ConfigurationManager.retrieveAllConfigData(configFile, "ConcertSystemManager"); //loads up gateways too
                } catch (RepositoryLocateException rlex) {
                    System.err.println("Error locating repository configuration data:" + rlex.getMessage());
                    throw new InvobrokerGatewayException("InvobrokerGatewayManager.main RepositorLocateException:" + rlex.getMessage());
                } catch (ConfigurationSetupException csex) {
                    System.err.println("Error setting up the configuration data:" + csex.getMessage());
                    throw new InvobrokerGatewayException("InvobrokerGatewayManager.main ConfigurationSetupException:" + csex.getMessage());
                }

                String codeLocation = ConfigurationManager.getConfigFileValue("CODEBASE");

                if (null == codeLocation || "".equals(codeLocation)) {
                    System.err.println("The parameter:CODEBASE needs to be set in the config file:" + configFile + " before the IGM can run. Exiting.");
                    return;
                }    

                //first time through need to create a default activation entry
                if (null == ActivationGroup.currentGroupID()){

                    try{
                        ActivationGroupDesc actGroup = new ActivationGroupDesc(null,null);
                        ActivationGroupID gid = ActivationGroup.getSystem().registerGroup(actGroup);
                        ActivationGroup.createGroup(gid, actGroup, 0);
                    }catch(Throwable t){
                        System.err.println("Error creating activation description.The probable reason is that either the rmi registry or rmi daemon are not running."+t);
                        throw new RemoteException ("InovbrokerGatewayManager: Could not create activation description");
                    }
                }    

                /**create an instance of this class so that is it available with the multithreaded application
                 * as an activatable on demand class */
                igm = new InvobrokerGatewayManager(configFile, codeLocation);

                /** then get the rmi registry and bind this instance under its configured name */
                try {
                    String igmName = ConfigurationManager.getConfigFileValue("IGM_RMINAME");
                    registry = LocateRegistry.getRegistry(DEFAULT_RMI_REG_PORT);
                    registry.rebind(igmName, igm);
                } catch (Throwable t) {
                    System.err.println("InovbrokerGatewayManager: error getting registry and rebinding a name to the InovbrokerGatewayManager: " + t);
                    throw new RemoteException("Error getting registry and rebinding a name to the InovbrokerGatewayManager: " + t);
                }

                //register all the mbeans
                registerAllMBeans();

                //call seperate startup method once rebound into the rmiregistry
                igm.startInvobroker(configFile);

                //register the user management remote object
                um = new InvobrokerUserManager(configFile, codeLocation);
                String umName = ConfigurationManager.getConfigFileValue("USER_MGMT_RMINAME");
                registry.rebind(umName, um);

            } else {
                System.out.println("Bad parameter list passed to InvobrokerGatewayManager.main(). Should be the <ConfigFile>. Was passed " + args);
            }
        } catch (InvobrokerGatewayException iex) {
            System.out.println("Error in InvobrokerGatewayManager main method:" + iex.getMessage());
        } catch (RemoteException rex) {
            System.out.println("Remote Error in InvobrokerGatewayManager main method:" + rex.getMessage());
        } catch (ActivationException aex) {
            System.out.println("Activation Error in InvobrokerGatewayManager main method:" + aex.getMessage());
        } catch (IOException ioex) {
            System.out.println("IO Error in InvobrokerGatewayManager main method:" + ioex.getMessage());
        }
    }


    /**
     * Checks the start parameters to see if they are valid or not.
     *
     * @param args the list of passed in start parameter values
     * @return true/false indicating success/failure
     */
    private static boolean checkStartParams(String[] args) {
        if (null != args) {
            if (1 == args.length) { //should only be 1 parameter

                String configFile = args[0];

                if (null != configFile && !"".equalsIgnoreCase(configFile)) {
                    return true;
                }

                return false;
            }

            return false;
        }

        return false;
    }


    ////////////////////////////////////////////BEGIN GENERAL IGM METHODS///////////////////////////////////////////////

    @Override
    public String loginInvobroker(String aUsername, String aPassword) throws RemoteException {
        //a failed login is reported as null: only RemoteException may pass to the caller
        if (null == um || !um.authenticateUser(aUsername, aPassword)) {
            return null;
        }
        return "ADMIN_MODE";
    }


    /**
     * The <code>startInvobroker</code> method will start the InvoBroker: it sets up logging, starts the
     * activation registry, starts all the gateways and registers this manager as an observer of their states.
     * @param aConfigFile the config file that specifies startup params
     * @throws InvobrokerGatewayException if an error occurred
     * @throws RemoteException            if an error occurred
     */
    @Override
    public void startInvobroker(String aConfigFile) throws InvobrokerGatewayException, RemoteException {
        if (INVO_RUNNING) {
            log.warn("The IGM is already running. If you want to start an individual gateway, use the relevant command/call");
            return;
        }

        //a shutdown released the configuration data: read it again
        try {
            ConfigurationManager.refreshRepositoryConfigData("ConcertSystemManager");
        } catch (RepositoryLocateException rlex) {
            throw new InvobrokerGatewayException("InvobrokerGatewayManager.startInvobroker RepositoryLocateException:" + rlex.getMessage());
        }

        initLogging();

        //construct the gateway controller
        invobrokerGatewayController = new InvobrokerGatewayController(); //special constructor without parameters

        String codebaseUrl = ConfigurationManager.getConfigFileValue("CODEBASE");

        //now start the ActivationRepository
        try {
            ActivationRegistry.startAR(codebaseUrl);
        } catch (ActivationRegistryCreateException arce) {
            log.error("Error starting the Activation Repository:" + arce.getMessage());
            throw new InvobrokerGatewayException("InvobrokerGatewayManager.startInvobroker ActivationRegistryCreateException:" + arce.getMessage());
        }

        try {
            invobrokerGatewayController.startGateways(false); //construct and start up all the gateways
        } catch (Exception e) {
            log.error("Error starting the gateways:" + e.getMessage());
        }

        //retrieve all the loaded gateways state information
        gatewayStates = invobrokerGatewayController.getGatewayStates();


        //make this class an observer of every gateway, so that any state change to a gateway
        //also results in an update to the gateway manager

        if (null != gatewayStates) {
            String gatewayId = null;


            //loop over all the differernt gateway ids associated with all the state info.
            Set gwIds = gatewayStates.keySet();

            if (null != gwIds) {
                Iterator it = gwIds.iterator();

                while (it.hasNext()) {
                    gatewayId = (String) it.next();
                    log.debug("Attempt to register an observer pair for [subject]=" + gatewayId + " [observer]=" + ConfigurationManager.getConfigFileValue("IGM_RMINAME"));
                    try {
                        ChangeMediator.registerObserverWithSubjectId(gatewayId, this); //"I want updates from gateway/subject id XXX)"
                    } catch (Exception ex) {
                        log.error("Failed to register the observer " + ConfigurationManager.getConfigFileValue("IGM_RMINAME") + " against the subject:" + gatewayId + ". The observer will NOT automatically be notified of state changes to:" + gatewayId);
                    }
                }

                it = null;
            }

            gwIds = null;
        }

        //set the running flag to true so that commands can be sent to it.
        log.info("INVO RUNNING NOW");
        INVO_RUNNING = true;
    }


    /**
     * The <code>auditGateways</code> method audits all the gateway instances currently known to the system.
     *
     * @throws InvobrokerGatewayException if an error occurred
     * @throws RemoteException            if an error occurred
     */
    @Override
    public void auditGateways() throws InvobrokerGatewayException, RemoteException {
        if (!INVO_RUNNING) {
            throw new InvobrokerGatewayException("An AUDIT cannot be carried out until the IGM has been started");
        }

        log.info("IGM:auditGateways");
        invobrokerGatewayController.auditGateways();
    }


    /**
     * The <code>refreshGateways</code> method refreshes all the currently known gateways.
     *
     * @throws InvobrokerGatewayException if an error occurrs
     * @throws RemoteException            if an error occurrs
     */
    @Override
    public void refreshGateways() throws InvobrokerGatewayException, RemoteException {
        if (!INVO_RUNNING) {
            throw new InvobrokerGatewayException("A REFRESH cannot be carried out until the IGM has been started");
        }
        log.info("IGM:refreshGateways");
        invobrokerGatewayController.refreshGateways();
    }


    /**
     * The <code>shutdownInvobroker</code> method will shutdown the Invobroker.
     * It will not shutdown the entire container.
     *
     * @throws InvobrokerGatewayException if an error occurred
     * @throws RemoteException            if an error occurred
     */
    @Override
    public void shutdownInvobroker() throws InvobrokerGatewayException, RemoteException {
        if (!INVO_RUNNING) {
            // log is null after an earlier shutdown
            if (null != log) {
                log.warn("The IGM is not currently running so cannot be shutdown");
            }
            return;
        }


        //call the invobroker gateway controller to initiate the shutdown overall
        invobrokerGatewayController.shutdownGateways();
        invobrokerGatewayController = null;         //ready for gc

        //shutdown the activation registry too
        try {
            ActivationRegistry.stopAR();
        } catch (RemoteException re) {
            log.error("Error starting the Activation Repository:" + re.getMessage());
            throw new InvobrokerGatewayException("InvobrokerGatewayManager.shutdownInvobrokers RemoteException:" + re.getMessage());
        }

        //release all the retrieved configuration data until re-retrieved
        ConfigurationManager.releaseAllConfigData();

        InvobrokerLogger.shutdown();
        log = null;
        gatewayStates = null;
        igm = null;
        INVO_RUNNING = false;
    }


    /**
     * Starts the given gateway and (re-)registers this manager as an observer of it.
     *
     * @param aGatewayId a <code>String</code> gateway instance id
     * @throws InvobrokerGatewayException if an error occurrs
     * @throws RemoteException            if an error occurrs
     */
    @Override
    public void startGateway(String aGatewayId) throws InvobrokerGatewayException, RemoteException {
        if (!INVO_RUNNING) {
            throw new InvobrokerGatewayException("A START cannot be carried out on gateway " + aGatewayId + " until the IGM has been started");
        }

        invobrokerGatewayController.startGateway(aGatewayId);
        gatewayStates = invobrokerGatewayController.getGatewayStates();


        try {
            ChangeMediator.registerObserverWithSubjectId(aGatewayId, this);
        } catch (Exception ex) {
            log.error("Failed to (re-)register the observer " + ConfigurationManager.getConfigFileValue("IGM_RMINAME") + " against the subject:" + aGatewayId + ". The observer will NOT automatically be notified of state changes to:" + aGatewayId);
        }
    }


    /**
     * Stops the given gateway.
     *
     * @param aGatewayId a <code>String</code> value
     * @throws InvobrokerGatewayException if an error occurrs
     * @throws RemoteException            if an error occurrs
     */
    @Override
    public void stopGateway(String aGatewayId) throws InvobrokerGatewayException, RemoteException {
        if (!INVO_RUNNING) {
            throw new InvobrokerGatewayException("A STOP cannot be carried out on gateway " + aGatewayId + " until the IGM has been started");
        }

        log.info("IGM:stopGateway " + aGatewayId);
        invobrokerGatewayController.stopGateway(aGatewayId);
    }


    /**
     * Shuts down the given gateway.
     *
     * @param aGatewayId a <code>String</code> instance id for a gateway
     * @throws InvobrokerGatewayException if an error occurrs
     * @throws RemoteException            if an error occurrs
     */
    @Override
    public void shutdownGateway(String aGatewayId) throws InvobrokerGatewayException, RemoteException {
        if (!INVO_RUNNING) {
            throw new InvobrokerGatewayException("A SHUTDOWN cannot be carried out on gateway " + aGatewayId + " until the IGM has been started");
        }

        log.info("IGM:shutdownGateway " + aGatewayId);
        invobrokerGatewayController.shutdownGateway(aGatewayId);

    }


    /**
     * Audits the given gateway.
     *
     * @param aGatewayId a <code>String</code> value
     * @throws InvobrokerGatewayException if an error occurrs
     * @throws RemoteException            if an error occurrs
     */
    @Override
    public void auditGateway(String aGatewayId) throws InvobrokerGatewayException, RemoteException {
        if (!INVO_RUNNING) {
            throw new InvobrokerGatewayException("A AUDIT cannot be carried out on gateway " + aGatewayId + " until the IGM has been started");
        }

        log.info("IGM:auditGateway " + aGatewayId);
        invobrokerGatewayController.auditGateway(aGatewayId);
    }


    /**
     * The <code>refreshGateway</code> method refreshes the specified gateway.
     *
     * @param aGatewayId a <code>String</code> gateway id
     * @throws InvobrokerGatewayException if an error occurrs
     * @throws RemoteException            if an error occurrs
     */
    @Override
    public void refreshGateway(String aGatewayId) throws InvobrokerGatewayException, RemoteException {
        if (!INVO_RUNNING) {
            throw new InvobrokerGatewayException("A REFRESH cannot be carried out on gateway " + aGatewayId + " until the IGM has been started");
        }

        log.info("IGM:refreshGateway " + aGatewayId);
        invobrokerGatewayController.refreshGateway(aGatewayId);
    }


    /**
     * Retrieves the last known state of the given gateway.
     *
     * @param aGatewayId a <code>String</code> gateway id
     * @return a <code>String</code> value, null if the gateway is unknown
     * @throws InvobrokerGatewayException if an error occurrs
     * @throws RemoteException            if an error occurrs
     */
    @Override
    public String retrieveGatewayState(String aGatewayId) throws InvobrokerGatewayException, RemoteException {
        if (!INVO_RUNNING) {
            throw new InvobrokerGatewayException("The state for gateway " + aGatewayId + " cannot be retrieved as the IGM has not been started");
        }
        String aState = null;

        synchronized (InvobrokerGatewayManager.class) {
            if (null != gatewayStates && gatewayStates.containsKey(aGatewayId)) {
                aState = (String) gatewayStates.get(aGatewayId);
            } else {
                log.error("Unknown gateway:" + aGatewayId + ". The state could not therefore be retrieved");
            }
        }
        return aState;
    }



    /**
     * Updates the config data of the given gateway and refreshes it.
     *
     * @param aGatewayId a <code>String</code> gateway id
     * @param aGWParams the new params
     * @return a <code>GWParams</code> the updated params (just in case there are changes)
     */
    @Override
    public GWParams updateGatewayConfigData(String aGatewayId, GWParams aGWParams) throws InvobrokerGatewayException, RemoteException {
        if (!INVO_RUNNING) {
            throw new InvobrokerGatewayException("The config data for gateway " + aGatewayId + " cannot be updated as the IGM has not been started");
        }

        GWParams updatedParams = null;

        //update the inmemory params and the appropriate persistent storage (depending on implementation)
        try {
            updatedParams = ConfigurationManager.updateGatewayConfigData(aGatewayId, aGWParams, "ConcertSystemManager");
        } catch (RepositoryUpdateException rex) {
            log.error("inovbrokerGatewayManager.updateGatewayConfigData: [UpdateEx] While updating configuration data for gateway:" + aGatewayId + ". " + rex.getMessage());
            throw new InvobrokerGatewayException(rex.getMessage());
        } catch (RepositoryCreateException cex) {
            log.error("inovbrokerGatewayManager.updateGatewayConfigData: [CreateEx] While updating configuration data for gateway:" + aGatewayId + ". " + cex.getMessage());
            throw new InvobrokerGatewayException(cex.getMessage());
        } catch (RepositoryLocateException lex) {
            log.error("inovbrokerGatewayManager.updateGatewayConfigData: [LocateEx] While updating configuration data for gateway:" + aGatewayId + ". " + lex.getMessage());
            throw new InvobrokerGatewayException(lex.getMessage());
        }


        //carry out a refresh to propogate changes outside of the gateway manager
        refreshGateway(aGatewayId);


        //find all solutions that are effected by the change.
        Vector effectedSolutions = SolutionAdministrator.getSolutionIdsForGateway(aGatewayId);

        //if there is more than 1 identified solution id that is effected by the change to the gateway, issue a warning message and create a gui message as well.
        if (null != effectedSolutions && effectedSolutions.size() > 1) {
            String solutions = "";

            for (int i = 0; i < effectedSolutions.size(); i++) {
                solutions += ((String) effectedSolutions.get(i));

                if (i != effectedSolutions.size() - 1) {
                    solutions += ",";
                }
            }

            log.warn("The following solutions [" + solutions + "] have been effected by the change to the gateway:" + aGatewayId + ". Depending on the update, please be aware that there may be undesired side-effects.");


            MessageAgent ma = MessageAgent.getInstance();

            try
            {
                ma.addMessage(aGatewayId, "The following solutions [" + solutions + "] have been effected by the change to the gateway:" + aGatewayId + ". Depending on the update, please be aware that there may be undesired side-effects.");
            }
            catch (Exception ex) {
                log.error("Unable to add the messageto the message agent: The following solutions [" + solutions + "] have been effected by the change to the gateway:" + aGatewayId + ". Depending on the update, please be aware that there may be undesired side-effects.");
                throw new InvobrokerGatewayException("Error adding message to the message agend. Ex=" + ex.getMessage());
            }
            finally
            {
                ma = null;
            }
        }

        return updatedParams;
    }


    /**
     * Retrieves the config data of the given gateway.
     *
     * @param aGatewayId a <code>String</code> gateway id
     * @throws InvobrokerGatewayException if an error occurs
     * @throws RemoteException            if an error occurs
     * @return A <code>GWParams</code> value
     */
    @Override
    public GWParams retrieveGatewayConfigData(String aGatewayId) throws InvobrokerGatewayException, RemoteException {
        if (!INVO_RUNNING) {
            throw new InvobrokerGatewayException("The config data for gateway " + aGatewayId + " cannot be retrieved as the IGM has not been started");
        }
        GWParams gwParams = null;

        try {
            gwParams = ConfigurationManager.getGatewayConfigData(aGatewayId, "ConcertSystemManager");
        } catch (RepositoryLocateException rex) {
            log.error("inovbrokerGatewayManager.retrieveGatewayConfigData: [LocateEx] While locating configuration data for gateway:" + aGatewayId + ". " + rex.getMessage());
            throw new InvobrokerGatewayException(rex.getMessage());
        }

        return gwParams;
    }


    /**
     * The <code>retrieveExternalDeviceConfigData</code> method retrieve configuration data for external devices from the currently
     * specified repository implementation.
     *
     * @param anId the id of the external device
     * @return the ExtDevParams for the external device
     * @throws InvobrokerGatewayException if an error occurrs
     * @throws RemoteException            if an error occurrs
     */
    @Override
    public ExtDevParams retrieveExternalDeviceConfigData(String anId) throws InvobrokerGatewayException, RemoteException {
        if (!INVO_RUNNING) {
            throw new InvobrokerGatewayException("The config data for external device " + anId + " cannot be retrieved as the IGM has not been started");
        }

        ExtDevParams extDevParams = null;

        try {
            extDevParams = ConfigurationManager.getExternalDeviceConfigData(anId, "ConcertSystemManager");
        } catch (RepositoryLocateException rex) {
            log.error("InovbrokerGatewayManager.retrieveExternalDeviceConfigData: [LocateEx] While locating configuration data for external device:" + anId + ". " + rex.getMessage());
            throw new InvobrokerGatewayException(rex.getMessage());
        }

        return extDevParams;
    }


    /**
     * The <code>updateExternalDeviceConfigData</code> method updates the config data of an external device.
     *
     * @param anId    a <code>String</code> External Device id
     * @param aParams a <code>ExtDevParams</code> the params to update for the external device
     * @param aGatewayId the gateway id that the change was made from.
     * @return a <code>ExtDevParams</code> the updated external device params (just in case there are changes)
     * @throws InvobrokerGatewayException if an error occurrs
     * @throws RemoteException            if an error occurrs
     */
    @Override
    public ExtDevParams updateExternalDeviceConfigData(String anId, ExtDevParams aParams, String aGatewayId) throws InvobrokerGatewayException, RemoteException {
        if (!INVO_RUNNING) {
            throw new InvobrokerGatewayException("The config data for gateway " + anId + " cannot be updated as the IGM has not been started");
        }

        ExtDevParams updatedParams = null;

        //update the inmemory params and the appropriate persistent storage (depending on implementation)
        try {
            updatedParams = ConfigurationManager.updateExternalDeviceConfigData(anId, aParams, "ConcertSystemManager");
        } catch (RepositoryUpdateException rex) {
            log.error("inovbrokerExternalDeviceManager.updateExternalDeviceConfigData: [UpdateEx] While updating configuration data for External Device:" + anId + ". " + rex.getMessage());
            throw new InvobrokerGatewayException(rex.getMessage());
        } catch (RepositoryCreateException cex) {
            log.error("inovbrokerExternalDeviceManager.updateGatewayConfigData: [CreateEx] While updating configuration data for External Device:" + anId + ". " + cex.getMessage());
            throw new InvobrokerGatewayException(cex.getMessage());
        } catch (RepositoryLocateException lex) {
            log.error("inovbrokerExternalDeviceManager.updateGatewayConfigData: [LocateEx] While updating configuration data for External Device:" + anId + ". " + lex.getMessage());
            throw new InvobrokerGatewayException(lex.getMessage());
        }

        //carry out a refresh to propogate changes outside of the gateway manager
        refreshExternalDevice(anId);

        //find all solutions that are effected by the change.
        Vector effectedSolutions = SolutionAdministrator.getSolutionIdsForExternalDevice(anId);

        //if there is more than 1 identified solution id that is effected by the change, issue a warning message and create a gui message as well.
        if (null != effectedSolutions && effectedSolutions.size() > 1) {
            String solutions = "";

            for (int i = 0; i < effectedSolutions.size(); i++) {
                solutions += ((String) effectedSolutions.get(i));

                if (i != effectedSolutions.size() - 1) {
                    solutions += ",";
                }
            }

            log.warn("The following solutions [" + solutions + "] have been effected by the change to the External Device:" + anId + ". Depending on the update, please be aware that there may be undesired side-effects.");

            MessageAgent ma = MessageAgent.getInstance();

            try
            {
                ma.addMessage(aGatewayId, "The following solutions [" + solutions + "] have been effected by the change to the gateway:" + aGatewayId + ". Depending on the update, please be aware that there may be undesired side-effects.");
            }
            catch (Exception ex) {
                log.error("Unable to add the messageto the message agent: The following solutions [" + solutions + "] have been effected by the change to the gateway:" + aGatewayId + ". Depending on the update, please be aware that there may be undesired side-effects.");
                throw new InvobrokerGatewayException("Error adding message to the message agend. Ex=" + ex.getMessage());
            }
            finally
            {
                ma = null;
            }
        }

        return updatedParams;
    }


    /**
     * The <code>refreshExternalDevice</code> method refreshes the specified external device.
     * Currently it only logs the request.
     *
     * @param anId a <code>String</code> external device id
     * @throws InvobrokerGatewayException if an error occurrs
     * @throws RemoteException            if an error occurrs
     */
    public void refreshExternalDevice(String anId) throws InvobrokerGatewayException, RemoteException {
        if (!INVO_RUNNING) {
            throw new InvobrokerGatewayException("A REFRESH cannot be carried out on external device " + anId + " until the IGM has been started");
        }

        log.info("IGM:refreshExternalDevice " + anId);
    }

    /**
     * Retrieves the known solution mapping for all gateways and devices registered in the system
     *
     * @return a <code>HashMap</code> represeting the mapping
     * @throws RemoteException if an error occurs
     */
    @Override
    public HashMap getSolutions() throws RemoteException {
        HashMap solutions = ConfigurationManager.getAllSolutionConfigData();

        // log is null after a shutdown
        if (null == log) {
            return solutions;
        }

        if (null == solutions) {
            log.debug("NULL solutions");
        } else {
            log.debug("solutions are:" + solutions.toString());
        }

        return solutions;
    }


    /**
     * Retrieves the known solutions (or rather SolutionParams) that the specified username is included in.
     *
     * @param aUsername the unique identifier of the specified user
     * @return A <code>HashMap</code> of all the known solutions that the specified username is included in, null if none
     * @throws RemoteException when an error occurs
     */
    @Override
    public HashMap getSolutionsForUser(String aUsername) throws RemoteException {
        HashMap userSolutions = null;
        //retrieve all the known solutions first, and then only add the ones that this
        //given username appears in.
        HashMap allSolutions = getSolutions();

        if (null != allSolutions && !allSolutions.isEmpty()) {

            Iterator keyIt = allSolutions.keySet().iterator();
            String key = null;
            SolutionParams sol = null;

            while (keyIt.hasNext()) {
                key = (String) keyIt.next();
                sol = (SolutionParams) allSolutions.get(key);

                if (sol.containsUser(aUsername)) {
                    if (null == userSolutions) userSolutions = new HashMap();

                    userSolutions.put(key, sol);
                }
            }
        }

        return userSolutions;
    }


    //returns a map where key==gateway id and value==gateway params
    @Override
    public HashMap getAllImportGatewayIds() throws RemoteException {
        return ConfigurationManager.getAllImportGatewayIds();
    }


    //returns a map where key==gateway id and value==gateway params
    @Override
    public HashMap getAllExportGatewayIds() throws RemoteException {
        return ConfigurationManager.getAllExportGatewayIds();
    }


    //returns a map where key==id and value==Serializable object
    @Override
    public HashMap getAllExternalDeviceIds() throws RemoteException {
        return ConfigurationManager.getAllExternalDeviceIds();
    }


    //retrieves from the LoggerTagger the known tags associated with logging.....
    @Override
    public Vector getLogTags() throws RemoteException {
        return LoggerTagger.getLogTags();
    }


    /**
     * The <code>retrieveSolutionConfigData</code> method retrieves the soution config data.
     *
     * @param anId a <code>String</code> solutionid of the item
     * @return a <code>SolutionParams</code> of the solution with the identified id.
     * @throws InvobrokerGatewayException if an error occurs
     * @throws RemoteException            if an error occurs
     */
    @Override
    public SolutionParams retrieveSolutionConfigData(String anId) throws InvobrokerGatewayException, RemoteException {
        if (!INVO_RUNNING) {
            throw new InvobrokerGatewayException("The config data for solution " + anId + " cannot be retrieved as the IGM has not been started");
        }

        SolutionParams solParams = null;

        try {
            solParams = ConfigurationManager.getSolutionConfigData(anId, "ConcertSystemManager");
        } catch (RepositoryLocateException rex) {
            log.error("InovbrokerGatewayManager.retrieveSolutionConfigData: [LocateEx] While locating configuration data for solution:" + anId + ". " + rex.getMessage());
            throw new InvobrokerGatewayException(rex.getMessage());
        }

        return solParams;
    }


    /**
     * The <code>getSolutionsForGatewayId</code> method.
     *
     * @param anId a <code>String</code> gateway id
     * @return a <code>vector</code> of solution ids
     * @throws InvobrokerGatewayException if an error occurs
     * @throws RemoteException            if an error occurs
     */
    @Override
    public Vector getSolutionsForGatewayId(String anId) throws InvobrokerGatewayException, RemoteException {
        //retrieve the solutions that this gateway applies to...

        return SolutionAdministrator.getSolutionIdsForGateway(anId);
    }


    /**
     * The <code>getSolutionsForExternalDeviceId</code> method.
     *
     * @param anId a <code>String</code> external device id
     * @return a <code>vector</code> of solution ids
     * @throws InvobrokerGatewayException if an error occurs
     * @throws RemoteException            if an error occurs
     */
    @Override
    public Vector getSolutionsForExternalDeviceId(String anId) throws InvobrokerGatewayException, RemoteException {
        //retrieve the solutions that this external device applies to...
        return SolutionAdministrator.getSolutionIdsForExternalDevice(anId);
    }


    /**
     * The <code>updateSolutionConfigData</code> method
     *
     * @param anId    a <code>String</code> id of item to be updated
     * @param aParams a <code>SolutionParams</code> of data to be updated
     * @return a <code>SolutionParams</code> of the final updated data
     * @throws InvobrokerGatewayException if an error occurrs
     */
    @Override
    public SolutionParams updateSolutionConfigData(String anId, SolutionParams aParams) throws InvobrokerGatewayException, RemoteException {
        if (!INVO_RUNNING) {
            throw new InvobrokerGatewayException("The config data for solution " + anId + " cannot be updated as the IGM has not been started");
        }

        SolutionParams updatedParams = null;

        try {
            updatedParams = ConfigurationManager.updateSolutionConfigData(anId, aParams, "ConcertSystemManager");
        } catch (RepositoryUpdateException rex) {
            log.error("inovbrokerExternalDeviceManager.updateExternalDeviceConfigData: [UpdateEx] While updating configuration data for solution:" + anId + ". " + rex.getMessage());
            throw new InvobrokerGatewayException(rex.getMessage());
        } catch (RepositoryCreateException cex) {
            log.error("inovbrokerExternalDeviceManager.updateGatewayConfigData: [CreateEx] While updating configuration data for solution:" + anId + ". " + cex.getMessage());
            throw new InvobrokerGatewayException(cex.getMessage());
        } catch (RepositoryLocateException lex) {
            log.error("inovbrokerExternalDeviceManager.updateGatewayConfigData: [LocateEx] While updating configuration data for solution:" + anId + ". " + lex.getMessage());
            throw new InvobrokerGatewayException(lex.getMessage());
        }

        return updatedParams;
    }


    /**
     * The <code>backupRepository</code> method is meant to take a backup of the current configuration.
     * Not yet implemented; it only logs a warning.
     *
     * @throws RemoteException if an error occurs
     */
    @Override
    public void backupRepository() throws RemoteException {
        log.warn("THIS METHOD HAS NOT YET BEEN IMPLEMENETED");
    }

    ////////////////////////////////////////////END GENERAL IGM METHODS///////////////////////////////////////////////


    ////////////////////////////////////////////BEGIN OBSERVER METHODS/////////////////////////////////////////////////

    @Override
    public void update(Observable o, Object arg) {
        //cast the obj to a Name Value pair and retrieve the stateinfo of a gateway

        NameValuePair gwStateInfo = (NameValuePair) arg;

        String gwId = gwStateInfo.getName();
        String newState = (String) gwStateInfo.getValue();


        synchronized (InvobrokerGatewayManager.class) {
            if (null == gatewayStates) {
                gatewayStates = new HashMap();
            }

            //slot the new state value into the gateway state map under the name of the gateway id
            log.info("The gateway:" + gwId + " has had a change of state to:" + newState + ". This will be reflected in the gatewaymanager and registered GUI observers");
            gatewayStates.put(gwId, newState); //replaces the current value for the key
        }
    }

////////////////////////////////////////////END OBSERVER METHODS///////////////////////////////////////////////////


    @Override
    public HashMap getGatewayStates() throws RemoteException {
        synchronized (InvobrokerGatewayManager.class) {
            return null == gatewayStates ? null : new HashMap(gatewayStates);
        }
    }


    /**
     * The <code>retrieveLastProcessedFileData</code> method is meant to get the details of the last
     * processed file of an import/export gateway instance. It currently always returns null.
     *
     * @param anId the identifier of the gateway to query
     * @throws RemoteException if an error occurs
     */
    @Override
    public NameValuePair retrieveLastProcessedFileData(String anId) throws RemoteException {
        return null;
    }


    /**
     * The <code>installGateway</code> method will attempt to install the selected gateway.
     *
     * @param anInstallDir the installation directory of the gateway DSE
     * @param isOverwrite true/false indicating if the existing entries should be overwritten
     * @param shouldStart true/false indicating if the gateway should be started post install
     * @throws InvobrokerGatewayException  if an error occurrs
     * @throws RemoteException             if an error occurrs
     */
    @Override
    public void installGateway(String anInstallDir, boolean isOverwrite, boolean shouldStart) throws InvobrokerGatewayException, RemoteException {
        String installedGatewayId = null;


        //try to interpret the properties file and install the gateway entry
        try{
           installedGatewayId = GatewayEntryInstallerFromPropsFile.installGateway(anInstallDir, isOverwrite);
        }catch(Exception e){
            throw new InvobrokerGatewayException(e.getMessage());
        }

        //now if successful load its config data and start it if it was specified to do so
        if (null != installedGatewayId) {
            try {
                ConfigurationManager.retrieveAllGatewayConfigData(installedGatewayId);
                ConfigurationManager.refreshSolutionConfigData("ConcertSystemManager"); //the existing solutions may need to be updated.
            }
            catch (RepositoryLocateException lex) {
                log.error("inovbrokerGatewayManager.installGateway: [LocateEx] While retrieving configuration data for gateway:" + installedGatewayId + " post installation. " + lex.getMessage());
                throw new InvobrokerGatewayException(lex.getMessage());
            }

            if (shouldStart) {
                startGateway(installedGatewayId);
            }
        }


    }


    //##################private methods###############

    //constructor needed for rmi activation, will throw rmi exceptions in case of failure..
    private InvobrokerGatewayManager(String aConfigLocation, String aCodeLocation) throws RemoteException, ActivationException, IOException {

        super(aCodeLocation, new MarshalledObject<String>(aConfigLocation), false, 0);

    }

    //activation constructor used when the object is activated
    public InvobrokerGatewayManager(ActivationID anId, MarshalledObject arg)
            throws RemoteException {
        super(anId, 0);
    }


    private static void initLogging() {
        IGMParams config = ConfigurationManager.getInvobrokerGatewayManagerConfigData("ConcertSystemManager");
        String logLevel = config.getLogLevel();
        String logDir = config.getLogDirectory();
        String maxFileSize = config.getMaxLogFileSizeKB();
        String maxLogBackups = config.getMaxLogBackups().toString();
        String logPattern = config.getLogConversionPattern();

        //now set up the logger
        log = InvobrokerLogger.getLogger("ConcertSystemManager", logLevel, logDir, maxFileSize, maxLogBackups, logPattern);
    }


    /**
     * The <code>registerAllMBeans</code> method..
     * Create and register all the known managable components through the IgmMBeanManager.
     */
    private static void registerAllMBeans() {
        try {
            //register the igm repository mbean
            IgmMBeanManager.registerMBean("IGM", IgmMBeanManager.InstrumentType.REPOSITORY, new Repository());
            //register the igm processor mbean
            IgmMBeanManager.registerMBean("IGM", IgmMBeanManager.InstrumentType.PROCESSING, new Processor());


            //get a list of all the known gateways and register them as mbeans
            HashMap gwParamsMap = ConfigurationManager.getAllGatewayConfigData();
            Set gwIdSet = null;


            if (null != gwParamsMap) {
                if (!gwParamsMap.isEmpty()) {
                    gwIdSet = gwParamsMap.keySet();

                    if (null != gwIdSet) {
                        Iterator it = gwIdSet.iterator();

                        while (it.hasNext()) {
                            String gwId = (String) it.next();

                            try {
                                IgmMBeanManager.registerMBean(gwId, IgmMBeanManager.InstrumentType.ADAPTER, new Adapter(igm));
                            } catch (MBeanRegistrationException mex) {
                                System.err.println("Error regesitering Gateway MBean:" + gwId + " " + mex.getMessage());
                            }
                        }

                        it = null;
                    }
                }
            }

            gwParamsMap = null;
            gwIdSet = null;

            HashMap sols = ConfigurationManager.getAllSolutionConfigData();

            if (null != sols) {
                if (!sols.isEmpty()) {
                    Set solIds = sols.keySet();

                    Iterator it = solIds.iterator();

                    while (it.hasNext()) {
                        String solId = (String) it.next();
                        Solution solObj = new Solution(igm);

                        try {
                            IgmMBeanManager.registerMBean(solId, IgmMBeanManager.InstrumentType.SOLUTION, solObj);

                            SolutionParams sParams = (SolutionParams) sols.get(solId);

                            if (null != sParams) {
                                //add a listener to all the nominated gateway ids of the solution
                                Vector gIds = sParams.getAllGatewayIds();

                                if (null != gIds) {

                                    for (int i = 0; i < gIds.size(); i++) {
                                        String gId = (String) gIds.elementAt(i);

                                        try {
                                            IgmMBeanManager.registerListener(solId, IgmMBeanManager.InstrumentType.SOLUTION, gId, IgmMBeanManager.InstrumentType.ADAPTER, solObj);
                                        } catch (MBeanException mbex) {
                                            System.err.println("Error regesitering listener on gateway:" + gId + " for Solution MBean:" + solId + " " + mbex.getMessage());
                                        }
                                    }
                                }
                            }
                        } catch (MBeanRegistrationException mex) {
                            System.err.println("Error regesitering Solution MBean:" + solId + " " + mex.getMessage());
                        } catch (Exception ex) {
                            System.err.println("Error regesitering Solution MBean:" + solId);
                            System.err.println("Error regesitering Solution MBean:" + solId + " " + ex.getMessage());
                        }
                    }
                }
            }
        } catch (MBeanRegistrationException mex) {
            System.err.println("Error regesitering MBeans:" + mex.getMessage());
        }
    }
}
