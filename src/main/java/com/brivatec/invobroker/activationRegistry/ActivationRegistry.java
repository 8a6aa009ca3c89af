package com.brivatec.invobroker.activationRegistry;

import com.brivatec.log.InvobrokerLogger;

import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.activation.Activatable;
import java.rmi.activation.ActivationDesc;
import java.rmi.activation.ActivationException;
import java.rmi.activation.ActivationGroup;
import java.rmi.activation.ActivationGroupDesc;
import java.rmi.activation.ActivationGroupID;
import java.rmi.activation.ActivationID;
import java.rmi.activation.ActivationSystem;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * <pre>
 * The registry which registers activatable gateways with the activation system and binds them in the RMI registry.
 * The registry's own name is taken from the configuration value "ACTIVATION_REG".
 * There are two methods to satisfy the singleton nature, one for creating the activation registry (startAR)
 * and one for obtaining the single instance of this class (getInstance).
 * </pre>
 */
public class ActivationRegistry extends Activatable implements ActivationRegistryIF
{

// Constants
private static final int DEFAULT_RMI_REG_PORT = 1099;


// Instance variables
private static String AR_ID=null; // The configured ID of the Activation Registry
private static String arName=null; // The name under which the AR is bound to the RMI registry
private static HashMap gateways=null;

// The logger
private static Logger log=null;

//Singleton instance
private static ActivationRegistry ar=null;

//Activatable Constructor

/**
 * Constructor for ActivationRegistry. 
 *
 * @param codeBase The path from where to download the class files for use upon reactivation.
 * @throws RemoteException If an error occurs.
 * @throws ActivationException If an error occurs.
 * @throws IOException If an error occurs.
 */
protected ActivationRegistry(String codeBase) throws RemoteException, ActivationException, IOException
{
	super(codeBase, new MarshalledObject(com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager.getConfigFileValue("ACTIVATION_REG")), true, 0);
	log=InvobrokerLogger.getExistingLogger("ConcertSystemManager");
	if (null==AR_ID)
	{
		AR_ID=com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager.getConfigFileValue("ACTIVATION_REG");
		arName=AR_ID;
	}
}

/**
 * Constructor for ActivationRegistry.
 * 
 * @param id The ActivationID for this activatable object.
 * @param actArg The MarshalledObject used to reactivate this object.
 * @throws RemoteException If an error occurs.
 * @throws ActivationException If an error occurs.
 * @throws IOException If an error occurs.
 */
protected ActivationRegistry(ActivationID id, MarshalledObject actArg) throws RemoteException, ActivationException, IOException
{
	super(id, 0);
	log=InvobrokerLogger.getExistingLogger("ConcertSystemManager");
	try
	{
		Object argument=actArg.get();
		if (argument instanceof String)
		{
			arName=(String)argument;
		}
		else
		{
			log.error("Unknown argument received on activation: "+ actArg);
		}
	}
	catch (Exception e)
	{
		log.error("Error retrieving argument to activation");
	}


	//Print a message
	log.info("(Re)activation constructor called.");

}

/**
 * Method getInstance.
 * Retrieves a single instance of the Activation Registry
 * @return ActivationRegistryIF
 */
public static ActivationRegistryIF getInstance()
{
	return ar;
} 

/**
 * <pre>
 * Create a singular instance of the ActivationRegistry.
 * An activation group is created first if none exists yet, then the new instance
 * is bound in the RMI registry under its configured name.
 * </pre>
 * @param aCodeBase
 * @throws ActivationRegistryCreateException
 */
public static void startAR(String aCodeBase) throws com.brivatec.invobroker.activationRegistry.exception.ActivationRegistryCreateException
{

	log=InvobrokerLogger.getExistingLogger("ConcertSystemManager");
	
	if (null==ActivationGroup.currentGroupID())
	{
		ActivationSystem actSystem=null;
		ActivationGroupID groupID=null;
		ActivationGroup group=null;
		ActivationGroupDesc groupDesc=new ActivationGroupDesc(null, null);
		//Get the activation system
		try
		{
			actSystem=ActivationGroup.getSystem();
		}
		catch (ActivationException ae)
		{
			log.error("Activation Error getting activation system:"+ ae.getMessage());
			throw new com.brivatec.invobroker.activationRegistry.exception.ActivationRegistryCreateException(ae.getMessage());
		}
		//register the group with the activation system
		try
		{
			groupID=actSystem.registerGroup(groupDesc);
		}
		catch (RemoteException re)
		{
			log.error("Remote Error registering group:"+ re.getMessage());
			throw new com.brivatec.invobroker.activationRegistry.exception.ActivationRegistryCreateException(re.getMessage());
		}
		catch (ActivationException ae)
		{
			log.error("Activation Error registering group:"+ ae.getMessage());
			throw new com.brivatec.invobroker.activationRegistry.exception.ActivationRegistryCreateException(ae.getMessage());
		}
	
		// Create the activation group
		try
		{
			group=ActivationGroup.createGroup(groupID, groupDesc, 0);
		}
		catch (ActivationException ae)
		{
			log.error("Activation Error creating group:"+ ae.getMessage());
			throw new com.brivatec.invobroker.activationRegistry.exception.ActivationRegistryCreateException(ae.getMessage());
		}
	} // End if ActivationGroup.currentGroupID() is null
		
	try
	{
		ar=new ActivationRegistry(aCodeBase);
		
	}
	catch(RemoteException re)
	{
		log.error("Remote Error creating registry:"+ re.getMessage());
		throw new com.brivatec.invobroker.activationRegistry.exception.ActivationRegistryCreateException(re.getMessage());
	}
	catch(ActivationException ae)
	{
		log.error("Activation Error creating group:"+ ae.getMessage());
		throw new com.brivatec.invobroker.activationRegistry.exception.ActivationRegistryCreateException(ae.getMessage());
	}
	catch(IOException ie)
	{
		log.error("IO Error creating group:"+ ie.getMessage());
		throw new com.brivatec.invobroker.activationRegistry.exception.ActivationRegistryCreateException(ie.getMessage());
	}

	//Bind this singleton activation registry object to the rmiregistry
	try
	{
		Registry registry=LocateRegistry.getRegistry(DEFAULT_RMI_REG_PORT);
		registry.rebind(arName, ar);
		log.info("Rebinding the name: "+ arName+ " to the object: "+ ar);
	}
	catch (RemoteException re)
	{
		log.error("Error getting registry and rebinding a name to the Activation Registry:"+ re.getMessage());
		throw new com.brivatec.invobroker.activationRegistry.exception.ActivationRegistryCreateException(re.getMessage());
	}
} //End StartAR

/**
 * Finds the gateway with the name specified.
 * If it does not exist, adds it and returns the new gateway
 * @param aGatewayId
 * @return com.brivatec.invobroker.gateway.ActivatableGatewayIF
 * @throws ActivationRegistryCreateException
 */
public static com.brivatec.invobroker.gateway.ActivatableGatewayIF lookupGateway(String aGatewayId) throws com.brivatec.invobroker.activationRegistry.exception.ActivationRegistryCreateException
{
	if (null== ar)
	{
		log.error("The Activation Registry has not been (correctly) instantiated. StartAR be called successfully before any other calls can be processed.");
		//Throw exception!
		throw new com.brivatec.invobroker.activationRegistry.exception.ActivationRegistryCreateException("The Activation Registry has not been (correctly) instantiated. StartAR be called successfully before any other calls can be processed.");
	}
	com.brivatec.invobroker.gateway.ActivatableGatewayIF gw=null;
	if (null==gateways||!gateways.containsKey(aGatewayId)||(null==gateways.get(aGatewayId)))
	{
		try
		{
			boolean addOk=ar.addGateway(aGatewayId);
			if (addOk)
			{
				gw=(com.brivatec.invobroker.gateway.ActivatableGatewayIF)gateways.get(aGatewayId);
			}
		}
		catch (RemoteException rex)
		{
			throw new com.brivatec.invobroker.activationRegistry.exception.ActivationRegistryCreateException(rex.getMessage());
		}
	}
	else 
	{
		gw=(com.brivatec.invobroker.gateway.ActivatableGatewayIF)gateways.get(aGatewayId);
	}
	return gw;
}

/**
 * Not implemented; no gateways are added.
 *
 * @return always false
 * @throws RemoteException
 */
public boolean addGateways() throws RemoteException
{
	return false;
}

/**
 * Registers an activatable gateway with the activation system, binds it in the RMI registry
 * and stores its stub in the map of gateways.
 *
 * @param aGatewayId is the gateway id
 * @return true once the gateway is registered
 * @throws RemoteException If the gateway could not be registered
 */
public boolean addGateway(String aGatewayId) throws RemoteException
{

	ActivationDesc actDesc=null;
	com.brivatec.invobroker.gateway.ActivatableGatewayIF gatewayStub=null;
	MarshalledObject activationArg=null;

	// The activation argument is the location URL of the gateway
	String locationUrl=com.brivatec.invobroker.activationRegistry.utils.LocationUrlGenerator.generateGatewayUrl(aGatewayId);
	try
	{
		activationArg=new java.rmi.MarshalledObject(locationUrl);
		log.debug("actual argument from:"+ locationUrl +" is:"+ activationArg);
	}
	catch(java.io.IOException ioe)
	{
		log.error("Error creating marshalled object.", ioe);
		throw new RemoteException("Could not create marshalled object for activatable gateway");
	}

	// create an activation description for the activatable gateway -- must have FULLY QUALIFIED NAME to class!
	try
	{
		//codebase is where to download class files for the gateway from if not present locally.
		com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams gwParams=
			com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager.getGatewayConfigData(aGatewayId,"ConcertSystemManager");
		String codebaseUrl=gwParams.getCodeBase();
		log.debug("Create Activation desc with com.brivatec.invobroker.gateway.ActivatableGateway and [codebase="+ codebaseUrl +"] and [actArg="+ activationArg+ "]");
		actDesc=new ActivationDesc("com.brivatec.invobroker.gateway.ActivatableGateway", codebaseUrl, activationArg);
	}
	catch (Throwable e)
	{
		log.error("Error creating activation description.", e);
		throw new RemoteException("Could not create activation description");
	}
	//Use the description to create a server stub for the activatable gateway
	try
	{
		log.debug("create a server stub for the activatable gateway with [actDesc="+ actDesc+ "]");
		gatewayStub=(com.brivatec.invobroker.gateway.ActivatableGatewayIF)Activatable.register(actDesc);
	}
	catch (Throwable e)
	{
		log.error("Error registering an activatable gateway object.", e);
		throw new RemoteException("Could not register an activatable gateway object");
	}
	//Now register the binding of the gateway stub with the rmiregistry
	try
	{
		log.debug("locate the registry="+ DEFAULT_RMI_REG_PORT);
		Registry registry=LocateRegistry.getRegistry(DEFAULT_RMI_REG_PORT);
		log.debug("rebind [gatewayId="+ aGatewayId +"] to [gatewayStub="+ gatewayStub+"]");
		registry.rebind(aGatewayId, gatewayStub);
		log.info("Rebinding the name: "+ aGatewayId +" to the object: "+gatewayStub);
	}
	catch (Throwable e)
	{
		log.error("Error getting registry and rebinding a name to the Gateway.", e);
	}
	synchronized (ActivationRegistry.class)
	{
		if(null==gateways)
			gateways=new HashMap();
		gateways.put(aGatewayId, gatewayStub);
	}

	return true;
}


/**
 * Removes a gateway from the map of instantiated gateways stored in the Activation Registry and unbinds it from
 * the RMI registry.
 * @param aGatewayId is the gateway id
 */
public void removeGateway(String aGatewayId) throws RemoteException
{

	//unbind the gateway from the rmiregistry
	try
	{
		log.debug("locate the registry="+ DEFAULT_RMI_REG_PORT);
		Registry registry=LocateRegistry.getRegistry(DEFAULT_RMI_REG_PORT);
		log.debug("unbind [gatewayId="+ aGatewayId +"]");
		registry.unbind(aGatewayId);
	}
	catch (Throwable e)
	{
		log.error("Error getting registry and unbinding [gatewayId="+ aGatewayId+"]", e);
	}
	//Remove the reference to the stub from the map
	if (null!=gateways)
	{
		if (!gateways.isEmpty() && gateways.containsKey(aGatewayId))
		{
			com.brivatec.invobroker.gateway.ActivatableGatewayIF gatewayStub=(com.brivatec.invobroker.gateway.ActivatableGatewayIF) gateways.get(aGatewayId);
			boolean gatewayDeactivated=false;
			while(!gatewayDeactivated)
			{
				try
				{
					Activatable.unregister(gatewayStub.getActivationId());
					try
					{
						Activatable.inactive(gatewayStub.getActivationId());
					}
					catch (Exception iex)
					{
						log.debug("The gateway "+ aGatewayId +" is not active in this VM: "+ iex.getMessage());
					}
					gatewayDeactivated=true;
				}
				catch (java.rmi.activation.UnknownObjectException uoe)
				{
					gatewayDeactivated=true;
				}
				catch (Exception ex)
				{
					log.error("The gateway "+ aGatewayId +" could not be unregistered from the CAtivation Registry. Error:"+ ex.getMessage());
				}
				if (!gatewayDeactivated)
				{
					//Sleep for 10 seconds before retrying
					try {Thread.currentThread().sleep(10000);} catch (InterruptedException ie){};
				}
			}

			synchronized (ActivationRegistry.class)
			{
				gateways.remove(aGatewayId);
			}
		}
	}
}

/**
 * Remove all gateways of the activation registry.
 *
 * @return always false
 */
public boolean removeGateways() throws RemoteException
{
	boolean removeOk=false;
	if (null!=gateways)
	{
		Iterator gatewayIds=new ArrayList(gateways.keySet()).iterator();
		while (gatewayIds.hasNext())
		{
			removeGateway((String)gatewayIds.next());
		}
	}
	return removeOk;
	}

	/**
	 * Stop the activation registry, removing all its gateways and unbinding it from the RMI registry.
	 *
	 * @throws RemoteException If an error occurs.
	 */
	public static void stopAR() throws RemoteException
	{
		Logger log=InvobrokerLogger.getExistingLogger("ConcertSystemManager");
		ar.removeGateways();
		try
		{
			Registry registry=LocateRegistry.getRegistry(DEFAULT_RMI_REG_PORT);
			log.info("Unbinding the name: "+ arName+ " from the object: "+ ar);
			registry.unbind(arName);
		}
		catch (RemoteException re)
		{
			log.error("Error getting registry and unbinding a name:"+ re.getMessage());
			throw re;
		}
		catch (Exception e)
		{
			log.error("Error getting registry and unbinding a name:"+ e.getMessage());
			throw new RemoteException(e.getMessage());
		}

	} //End Stop AR

	}
