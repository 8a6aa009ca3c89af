/*
 * Starts and serves the remote management front end of the broker. main reads a single config-file
 * argument, exports one ImsManager over RMI, binds it in a registry, starts the system and then
 * binds a user manager beside it. Most remote calls check the static INVO_RUNNING flag, record the
 * caller in UserActivityLog and then delegate: agent work goes to the static AgentManagerIF,
 * stored settings to ConfigurationManager, and controllers and data sets to MBean managers. The
 * logger, the agent manager, a cached map of agent states kept current through Observer callbacks,
 * and the running flag are static and shared by every call. startIms must run before the agent
 * operations, shutdownIms tears the same pieces down, and a background thread periodically logs
 * runtime info and asks the agent manager to check agents.
 */
package com.brivatec.invobroker.imsManager;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.agentManager.AgentManager;
import com.brivatec.invobroker.agentManager.AgentManagerIF;
import com.brivatec.invobroker.controller.JobScheduler;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.AgentParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ControllerParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.FilterParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.IGMParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.VHRuleParams;
import com.brivatec.invobroker.dataRepository.exception.RepositoryCreateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryUpdateException;
import com.brivatec.invobroker.dataRepository.userManagement.InvobrokerUserManager;
import com.brivatec.invobroker.event.Event;
import com.brivatec.invobroker.event.iterator.ChunkIteratorImpl;
import com.brivatec.invobroker.event.iterator.DomainDataStructure;
import com.brivatec.invobroker.filter.FilterManager;
import com.brivatec.invobroker.installer.AgentEntryInstallerFromPropsFile;
import com.brivatec.invobroker.messaging.MessageAgent;
import com.brivatec.invobroker.networkConfiguration.Attribute;
import com.brivatec.invobroker.networkConfiguration.Node;
import com.brivatec.invobroker.networkConfiguration.ValueHistory;
import com.brivatec.invobroker.solution.SolutionAdministrator;
import com.brivatec.invobroker.utils.ChangeMediator;
import com.brivatec.invobroker.utils.FileIO;
import com.brivatec.invobroker.utils.FileNode;
import com.brivatec.invobroker.utils.Item;
import com.brivatec.invobroker.utils.KeyValuePair;
import com.brivatec.invobroker.utils.NameValuePair;
import com.brivatec.log.InvobrokerLogger;
import com.brivatec.log.LogReader;
import com.brivatec.log.LoggerTagger;
import com.brivatec.log.UserActivityLog;
import com.brivatec.mBeans.Adapter;
import com.brivatec.mBeans.FaultManager;
import com.brivatec.mBeans.IgmMBeanManager;
import com.brivatec.mBeans.MoManager;
import com.brivatec.mBeans.Processor;
import com.brivatec.mBeans.Repository;
import com.brivatec.mBeans.RuntimeInfo;
import com.brivatec.mBeans.Solution;

import java.io.File;
import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.activation.ActivationException;
import java.rmi.activation.ActivationID;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;
import java.util.Set;

import javax.management.MBeanException;
import javax.management.MBeanRegistrationException;

import org.apache.log4j.Logger;

public class ImsManager extends UnicastRemoteObject implements ImsManagerIF, Observer, Remote
{

	/**
	 * The running instance. main and startIms set it and shutdownIms clears it. registerAllMBeans
	 * hands it to each Adapter and Solution MBean, so it must be set before that method runs.
	 */
	public static ImsManager igm;	
	/**
	 * Cache mapping agent id to state string. startIms, startAgent, startController and
	 * getAgentStates replace it wholesale from the agent manager, update() changes single entries,
	 * and retrieveControllerState reads only from it.
	 */
	private static java.util.HashMap agentStates;
	/**
	 * Created fresh in each startIms and set to null by shutdownIms, so anything that uses it
	 * between a shutdown and the next start reaches a null reference.
	 */
	private static AgentManagerIF agentManager;
	/**
	 * Null until initLogging succeeds and null again after shutdownIms; shutdownIms and
	 * getSolutions check for null before logging for that reason.
	 */
	private static Logger log;
	/**
	 * Becomes true only as the last step of startIms and false as the last step of shutdownIms.
	 * Operations that check it throw ImsException while it is false.
	 */
	private static boolean INVO_RUNNING;
	/**
	 * Created by main only after startIms returns. Until then loginIms rejects every login because
	 * it treats a null user manager as a failed authentication.
	 */
	private static InvobrokerUserManager um;
	
	/**
	 * Holds the same value as Registry.REGISTRY_PORT, which is the port main uses for both the
	 * external and the in-process registry.
	 */
	public static final int DEFAULT_RMI_REG_PORT = 1099;

	/**
	 * Startup sequence: validate arguments, load schema properties, read all configuration,
	 * require CODEBASE, export this object, bind it, start the system, then export and bind the
	 * user manager. Every failure is reduced to a console message; none is rethrown past main.
	 */
	public static void main(String[] args)
	{
	
		String[] inputArgs = null;
		String configFile = null;
		
	
		try
		{
						
			// Passes only when exactly one non-empty argument is given, for example
			// {"broker.cfg"}.
			if (checkStartParams(args))
			{
				configFile = args[0];
				
				// Schema properties are loaded from the same file before ConfigurationManager
				// reads it.
				com.brivatec.invobroker.installer.utils.SchemaLoader.loadProperties(configFile);
									

				try
				{
					// Both repository-lookup and setup failures are turned into a plain Exception,
					// which the final catch in main prints with its stack trace.
					ConfigurationManager.retrieveAllConfigData(configFile,"ConcertSystemManager");					
				}
				catch (com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException rlex)
				{
					System.out.println("Error locating repository configuration data:"+rlex.getMessage());
					throw new Exception("ImsManager.main RepositorLocateException:"+rlex.getMessage());
				}
				catch (com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationSetupException csex)
				{
					System.out.println("Error setting up the configuration data:"+csex.getMessage());
					throw new Exception("ImsManager.main ConfigurationSetupException:"+csex.getMessage());
				}
				
				String codeLocation = ConfigurationManager.getConfigFileValue("CODEBASE");
				// A missing or empty CODEBASE stops startup before any object is exported, so
				// nothing is bound in a registry.
				if (null == codeLocation || "".equals(codeLocation))
				{
					System.out.println("The parameter:CODEBASE needs to be set in the config file:"+configFile+" before Concert can run. Exiting.");
					return;
				}

				// A value of 0 here makes the constructor export on an anonymous port chosen by
				// the RMI runtime.
				int rmiPort = getRmiPort();
				igm = new ImsManager(configFile,codeLocation, rmiPort);				
				
				Registry registry;
				try 
				{			
					String igmName = ConfigurationManager.getConfigFileValue("CONCERT_RMINAME");					  					
					// With an external registry the lookup only gets a stub and the registry
					// process must already be running. The in-process option creates the registry
					// and fails if that port is already in use.
					if (useExternalRmiRegistry())
					{
						registry = LocateRegistry.getRegistry(Registry.REGISTRY_PORT);	
					}
					else
					{
						registry = LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
					}
					// rebind replaces any earlier binding under the same name, so a restart does
					// not fail because of a leftover entry.
					registry.rebind(igmName, igm);					
				} 
				catch (Throwable t) 
				{
					// Any Throwable is rethrown as a RemoteException. That means registry failures
					// end up in the RemoteException handler below, which prints only the message.
					System.err.println("ImsManager: error getting registry and rebinding a name to the ImsManager: " + t);
					throw new RemoteException("Error getting registry and rebinding a name to the ImsManager: " + t);
				}				
				// The object is reachable through the registry before this call finishes. Remote
				// calls that arrive during startup get ImsException from the INVO_RUNNING checks.
				igm.startIms(configFile);				
				um = new InvobrokerUserManager(configFile,codeLocation, rmiPort);
				String umName = com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager.getConfigFileValue("USER_MGMT_RMINAME");
				// registry is always assigned at this point because the catch above always throws.
				registry.rebind(umName, um);				
			}
			else
			{
				System.out.println("Bad parameter list passed to ImsManager.main(). Should be the <ConfigFile>. Was passed "+args);
			}

			
		}
		catch (RemoteException rex)
		{
			// RemoteException extends IOException, so this handler has to come before the
			// IOException one or the compiler rejects the order.
			System.out.println("Remote Error in ImsManager main method:"+rex.getMessage());
		}
		catch ( ActivationException aex)
		{
			System.out.println("Activation Error in ImsManager main method:"+aex.getMessage());
		}
		catch (IOException ioex)
		{
			System.out.println("IO Error in ImsManager main method:"+ioex.getMessage());	
		}
		catch (Exception ex)
		{
			System.out.println("Error in ImsManager main method:"+ex.getMessage());
			ex.printStackTrace();
		}
	}

	
	/**
	 * Examples: {"a.cfg"} gives true; null, {}, {"a","b"} and {""} all give false.
	 */
	private static boolean checkStartParams (String[] args)
	{
		if (null != args && 1 == args.length)
		{
			String configFile = args[0];
			if (null != configFile && !"".equalsIgnoreCase(configFile))
			{
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Every authenticated user gets the same fixed mode string. A failed check, or a call made
	 * before main has created the user manager, throws ImsException that names the user.
	 */
	public String loginIms(String aUsername, String aPassword)
		throws ImsException,java.rmi.RemoteException
	{
		if (null == um || !um.authenticateUser(aUsername, aPassword))
		{
			throw new ImsException("Login failed for user:"+aUsername);
		}
		return "ADMIN_MODE";
	}
	
	/**
	 * Order matters. The configuration must be re-read before logging is set up, logging must
	 * exist before AgentManager and the agents, agent states must be known before observers can be
	 * registered, and the flag is set only after the check thread and shutdown hook exist.
	 */
	public void startIms(String aConfigFile)
		throws ImsException,java.rmi.RemoteException
	{
		// A second start while running only logs a warning. Individual agents are started through
		// startAgent instead.
		if (INVO_RUNNING)
		{
			log.warn("The IGM is already running. If you want to start an individual agent, use the relevant command/call")  ;
			return;
		}
		
		//a shutdown released the configuration data: read it again
		try
		{
			ConfigurationManager.refreshRepositoryConfigData("ConcertSystemManager");
		}
		catch (RepositoryLocateException e)
		{
			throw new ImsException("Error reading the repository configuration data:" + e.getMessage());
		}
		// Restores the static reference that shutdownIms cleared, so a stop followed by a start
		// leaves the MBean code with a live instance.
		igm = this;
		initLogging();
		agentManager = new AgentManager();
		
		// Must be read before initSysThread, because the thread sleeps for this many milliseconds
		// on every pass.
		SYS_CHECK_INTERVAL = getSysCheckInterval(); 
		
		try
		{			
			// Failures while starting agents or registering the fault manager are logged and
			// startup carries on. The system can therefore run with some or none of its agents up.
			agentManager.startAgents(false);
			FaultManager.instance.register();			
		}
		catch (Exception e)
		{
			log.error("Error starting the agents:"+e);
			e.printStackTrace();
		}
		
		agentStates = agentManager.getAgentStates();
		
		if (null != agentStates)
		{	
			String aId = null;
		
			java.util.Set aIds = agentStates.keySet();
			if (null != aIds)
			{
				java.util.Iterator it = aIds.iterator();
				while (it.hasNext())
				{
					log.debug("Attempt to register an observer pair for [subject]="+aId+" [observer]="+ConfigurationManager.getConfigFileValue("CONCERT_RMINAME"));
					aId = (String)it.next();
					
					try
					{
						// Subscribes this object to each agent's state changes so that update()
						// keeps agentStates current. If one registration fails, that agent is
						// skipped and the loop continues with the rest.
						ChangeMediator.registerObserverWithSubjectId(aId,this);	
					}
					catch (Exception ex)
					{
						log.error("Failed to register the observer "+ConfigurationManager.getConfigFileValue("CONCERT_RMINAME")+" against the subject:"+aId+". The observer will NOT automatically be notified of state changes to:"+aId);
					}
					
				}
				it = null;
			}
			aIds = null;			
		}
		
		
		
		// A new check thread is created on every start; shutdownIms interrupts and joins the
		// previous one.
		initSysThread();

		// The JVM shutdown hook is added at most once per instance, even across several start and
		// stop cycles.
		initShutdown();
		
        
		log.info("INVO RUNNING NOW");	
		INVO_RUNNING = true;
		
	}
	
	/**
	 * Audits every agent through the agent manager after recording the request under the given
	 * user name.
	 */
	public void auditAgents(String username)
		throws ImsException,java.rmi.RemoteException
	{
		if (!INVO_RUNNING)
		{
			throw new ImsException("An AUDIT cannot be carried out until the IGM has been started");
		}		
		UserActivityLog.writeActivity(username, "Auditing Agents");
		log.info("IGM:auditAgents");
		agentManager.auditAgents();
		
	}
	
	/**
	 * Delegates to reloadConfig. It re-reads the repository configuration and creates agents that
	 * are new to it without restarting the ones already running.
	 */
	public void refreshAgents()			
		throws ImsException,java.rmi.RemoteException
	{
		if (!INVO_RUNNING)
		{
			throw new ImsException("A REFRESH cannot be carried out until the IGM has been started");
		}		
		log.info("IMS:refreshAgents");		
		reloadConfig();
	}	
	
	/**
	 * Tear-down order: stop the check thread first, because it calls agentManager.checkAgents and
	 * would fail once agentManager is null. Then agents, configuration, scheduler and logging are
	 * shut down, and the shared fields are cleared.
	 */
	public void shutdownIms()		
	{
		if (!INVO_RUNNING)
		{
			// log is null after an earlier shutdown
			if (null != log)
			{
				log.warn("Concert is not currently running so cannot be shutdown");
			}
			return;			
		}

		if (null != sysThread)
		{
			sysThread.interrupt();
			try
			{
				// join waits until the thread has actually left its loop before agentManager is
				// released.
				sysThread.join();
			}
			catch (InterruptedException ie)
			{
				// Restores the interrupt flag so callers further up can still see that this thread
				// was interrupted.
				Thread.currentThread().interrupt();
			}
		}
		agentManager.shutdownAgents();
		agentManager = null;
		// Released configuration is loaded again by refreshRepositoryConfigData in the next
		// startIms.
		ConfigurationManager.releaseAllConfigData();
		JobScheduler.shutdown();
		InvobrokerLogger.shutdown();
		
		// Clearing log is the reason later calls such as getSolutions and a repeated shutdownIms
		// check it for null.
		log = null;
		agentStates = null;
		igm = null;
		
		INVO_RUNNING = false;
	}
	
	/**
	 * After starting the agent, the whole state cache is replaced and this object re-registers as
	 * an observer, because the restarted agent may be a new subject in ChangeMediator.
	 */
	public void startAgent(String anId,String username)			
		throws ImsException,java.rmi.RemoteException
	{
		if (!INVO_RUNNING)
		{
			throw new ImsException("A START cannot be carried out on agent "+anId+" until the Concert has been started");
		}		
		UserActivityLog.writeActivity(username, "Starting Agent "+anId);
		logCommand("start agent "+anId);
		agentManager.startAgent(anId);
		agentStates = agentManager.getAgentStates();
		try
		{
			ChangeMediator.registerObserverWithSubjectId(anId,this);	
		}
		catch (Exception ex)
		{
			log.error("Failed to (re-)register the observer "+ConfigurationManager.getConfigFileValue("CONCERT_RMINAME")+" against the subject:"+anId+". The observer will NOT automatically be notified of state changes to:"+anId);
		}		
	}
	
	/**
	 * Stops the agent without touching agentStates; the new state arrives later through update().
	 */
	public void stopAgent (String anId, String username)
		throws ImsException,java.rmi.RemoteException
	{
		if (!INVO_RUNNING)
		{
			throw new ImsException("A STOP cannot be carried out on agent "+anId+" until the Concert has been started");
		}		
		UserActivityLog.writeActivity(username, "Stopping Agent "+anId);
		logCommand("stop agent "+anId);
		agentManager.stopAgent(anId);
	}
	
	/**
	 * Unlike stopAgent, nothing is written to the user activity log, since no user name is passed
	 * in.
	 */
	public void shutdownAgent (String anId)
		throws ImsException,java.rmi.RemoteException
	{
		if (!INVO_RUNNING)
		{
			throw new ImsException("A SHUTDOWN cannot be carried out on agent "+anId+" until the Concert has been started");
		}				
		logCommand("shutdown agent "+anId);
		agentManager.shutdownAgent(anId);
	}	

	public void auditAgent (String anId, String username)
		throws ImsException,java.rmi.RemoteException
	{
		if (!INVO_RUNNING)
		{
			throw new ImsException("A AUDIT cannot be carried out on agent "+anId+" until the Concert has been started");
		}		
		UserActivityLog.writeActivity(username, "Auditing agent "+anId);
		logCommand("audit agent "+anId);
		agentManager.auditAgent(anId);
		
	}		
		
	/**
	 * Only the agent manager's own refresh runs here; stored configuration is not re-read.
	 */
	public void refreshAgent (String anId)
		throws ImsException,java.rmi.RemoteException
	{
		if (!INVO_RUNNING)
		{
			throw new ImsException("A REFRESH cannot be carried out on agent "+anId+" until the Concert has been started");
		}				
		log.info("IGM:refreshAgent "+anId);
		
		agentManager.refreshAgent (anId);
		
	}		
	
	public String retrieveAgentState (String anId)
		throws ImsException,java.rmi.RemoteException
	{
		if (!INVO_RUNNING)
		{
			throw new ImsException("The state for agent "+anId+" cannot be retrieved as the IGM has not been started");
		}		
		
		// Queries the agent manager directly, not the agentStates cache that
		// retrieveControllerState uses.
		return agentManager.retrieveAgentState(anId);
	}	
	
	/**
	 * Flow: record the user, read the stored settings (this also checks the running flag), log old
	 * and new values, apply changed log settings, store the new settings, push them to the running
	 * agent, and warn when the agent is shared by several solutions.
	 */
	public AgentParams updateAgentConfigData (String anId,AgentParams aAgentParams, String username)
		throws ImsException,java.rmi.RemoteException
	{
		if (!INVO_RUNNING)
		{
			throw new ImsException("The config data for agent "+anId+" cannot be updated as Concert has not been started");
		}		
		
		AgentParams updatedParams = null;
		UserActivityLog.writeActivity(username, "Updating configuration data for agent "+anId);
		// If no stored settings exist, retrieveAgentConfigData throws ImsException here, before
		// anything has been changed.
		AgentParams oldParams = retrieveAgentConfigData(anId);
		logCommand("update agent config: "+anId+", OLD: "+printParams(oldParams.nameValues(true))+" NEW: "+printParams(aAgentParams.nameValues(true)));

		try
		{
			// Has to run before the repository update. It compares the new values against the
			// stored ones, and after the update both would match, so no change would be detected.
			refreshAgentLogging(anId,aAgentParams);
			
			updatedParams = ConfigurationManager.updateAgentConfigData(anId,aAgentParams,"ConcertSystemManager");
			// The running agent gets the values returned by the store, not the caller's object.
			agentManager.refreshAgent(anId,updatedParams);
		} 
		catch (RepositoryUpdateException rex)
		{
			log.error("ImsManager.updateAgentConfigData: [UpdateEx] While updating configuration data for agent:"+anId+". "+rex.getMessage());
			throw new ImsException(rex.getMessage());
		}
		catch (RepositoryCreateException cex)
		{
			log.error("ImsManager.updateAgentConfigData: [CreateEx] While updating configuration data for agent:"+anId+". "+cex.getMessage());
			throw new ImsException(cex.getMessage());
		}
		catch (RepositoryLocateException lex)
		{
			log.error("ImsManager.updateAgentConfigData: [LocateEx] While updating configuration data for agent:"+anId+". "+lex.getMessage());
			throw new ImsException(lex.getMessage());
		}
		
		
		
		java.util.Vector effectedSolutions = SolutionAdministrator.getSolutionIdsForAgent(anId);
		// The warning is only produced when more than one solution uses the agent; an agent used
		// by a single solution gives no message.
		if (null != effectedSolutions && effectedSolutions.size() >1)
		{
			String solutions = "";
			for (int i = 0; i < effectedSolutions.size();i++)
			{
				// Builds a comma-separated list. For ids s1, s2 and s3 the result is "s1,s2,s3",
				// because no comma follows the last one.
				solutions = solutions+(String)effectedSolutions.get(i);
				if (i != effectedSolutions.size() - 1)
				{
					solutions = solutions+",";
				}
			}
			
			log.warn("The following solutions ["+solutions+"] have been effected by the change to the agent:"+anId+". Depending on the update, please be aware that there may be undesired side-effects.");
			MessageAgent ma = MessageAgent.getInstance();
			try
			{
				// The message is filed under the agent id. If this fails the caller gets
				// ImsException, although the new settings have already been stored and pushed to
				// the agent.
				ma.addMessage(anId,"The following solutions ["+solutions+"] have been effected by the change to the agent:"+anId+". Depending on the update, please be aware that there may be undesired side-effects.");
				ma = null;
			}
			catch (Exception ex)
			{
				log.error("Unable to add the messageto the message agent: The following solutions ["+solutions+"] have been effected by the change to the agent:"+anId+". Depending on the update, please be aware that there may be undesired side-effects.");
				throw new ImsException("Error adding message to the message agend. Ex="+ex.getMessage());
			}
			finally 
			{
				ma = null;
			}
		}
		
		return updatedParams;
	}
	
	public AgentParams retrieveAgentConfigData(String anId)
		throws ImsException,java.rmi.RemoteException
	{
		if (!INVO_RUNNING)
		{
			throw new ImsException("The config data for agent "+anId+" cannot be retrieved as Concert has not been started");
		}		
		AgentParams aParams = null;
		try
		{
			// A lookup failure is logged and passed on as ImsException carrying only the message.
			aParams = ConfigurationManager.getAgentConfigData(anId,"ConcertSystemManager");			
			return aParams;
		}
		catch (RepositoryLocateException rex)
		{
			log.error("ImsManager.retrieveAgentConfigData: [LocateEx] While locating configuration data for agent:"+anId+". "+rex.getMessage());
			throw new ImsException(rex.getMessage());
		}
	}
	
	public ControllerParams retrieveControllerConfigData(String anId)
		throws ImsException,java.rmi.RemoteException
	{
		
		if (!INVO_RUNNING)
		{
			throw new ImsException("The config data for controller "+anId+" cannot be retrieved as Concert has not been started");
		}				
		ControllerParams controllerParams = null;
		try
		{
			controllerParams = ConfigurationManager.getControllerConfigData(anId,"ConcertSystemManager");			
			return controllerParams;
		}
		catch (RepositoryLocateException rex)
		{
			log.error("ImsManager.retrieveControllerConfigData: [LocateEx] While locating configuration data for controller:"+anId+". "+rex.getMessage());
			throw new ImsException(rex.getMessage());
		}		
	
	}
	
	/**
	 * Same pattern as the agent update, except that the only follow-up after storing is
	 * refreshController, which logs and does nothing else.
	 */
	public ControllerParams updateControllerConfigData(String anId, ControllerParams aParams, String agentId, String username)
		throws ImsException,java.rmi.RemoteException
	{
		if (!INVO_RUNNING)
		{
			throw new ImsException("The config data for agent "+anId+" cannot be updated as the IGM has not been started");
		}				
		
		ControllerParams updatedParams = null;
		UserActivityLog.writeActivity(username, "Updating configuration data for controller "+anId);
		// Reading the old settings also checks the running flag and throws if the controller has
		// no stored entry.
		ControllerParams oldParams = retrieveControllerConfigData(anId);
		logCommand("update controller config: "+anId+", OLD: "+printParams(oldParams.nameValues(true))+" NEW: "+printParams(aParams.nameValues(true)));

		try
		{
			updatedParams = ConfigurationManager.updateControllerConfigData(anId,aParams,"ConcertSystemManager");
		}

		catch (RepositoryUpdateException rex)
		{
			log.error("inovbrokerExternalDeviceManager.updateControllerConfigData: [UpdateEx] While updating configuration data for External Device:"+anId+". "+rex.getMessage());
			throw new ImsException(rex.getMessage());
		}
		catch (RepositoryCreateException cex)
		{
			log.error("inovbrokerExternalDeviceManager.updateControllerConfigData: [CreateEx] While updating configuration data for External Device:"+anId+". "+cex.getMessage());
			throw new ImsException(cex.getMessage());
		}
		catch (RepositoryLocateException lex)
		{
			log.error("inovbrokerExternalDeviceManager.updateControllerConfigData: [LocateEx] While updating configuration data for External Device:"+anId+". "+lex.getMessage());
			throw new ImsException(lex.getMessage());
		}

		refreshController(anId);
		
		return updatedParams;		
	}	
	
	/**
	 * Checks the running flag and logs the request; no controller object is contacted.
	 */
	public void refreshController(String anId)
		throws ImsException,java.rmi.RemoteException
	{
		if (!INVO_RUNNING)
		{
			throw new ImsException("A REFRESH cannot be carried out on controller "+anId+" until Concert has been started");
		}				
		log.info("Concert:refreshController "+anId);		
	}
	
	/**
	 * The controller is started through the agent manager's startAgent, followed by the same state
	 * refresh and observer registration as startAgent, but without a COMMAND log line.
	 */
	public void startController (String anId,String username)
		throws ImsException,java.rmi.RemoteException
	{
	
		if (!INVO_RUNNING)
		{
			throw new ImsException("A START cannot be carried out on agent "+anId+" until the IGM has been started");
		}				
		UserActivityLog.writeActivity(username, "Starting controller "+anId);
		agentManager.startAgent(anId);
		agentStates = agentManager.getAgentStates();
		try
		{
			ChangeMediator.registerObserverWithSubjectId(anId,this);	
		}
		catch (Exception ex)
		{
			log.error("Failed to (re-)register the observer "+ConfigurationManager.getConfigFileValue("CONCERT_RMINAME")+" against the subject:"+anId+". The observer will NOT automatically be notified of state changes to:"+anId);
		}		
	
	}
	
	/**
	 * Stops the controller through agentManager.stopAgent, logging under the IGM:stopAgent tag.
	 */
	public void stopController (String anId, String username)
		throws ImsException,java.rmi.RemoteException
	{
		if (!INVO_RUNNING)
		{
			throw new ImsException("A STOP cannot be carried out on agent "+anId+" until the IGM has been started");
		}				
		UserActivityLog.writeActivity(username, "Stopping controller "+anId);
		log.info("IGM:stopAgent "+anId);
		agentManager.stopAgent(anId);
	}
	
	public void shutdownController (String anId)
		throws ImsException,java.rmi.RemoteException
	{
		if (!INVO_RUNNING)
		{
			throw new ImsException("A SHUTDOWN cannot be carried out on agent "+anId+" until the IGM has been started");
		}				
		log.info("IGM:shutdownAgent "+anId);
		agentManager.shutdownAgent(anId);
	}	
	
	/**
	 * Answers from the cached agentStates map. An id the cache does not contain is logged as
	 * unknown and null is returned instead of an exception.
	 */
	public String retrieveControllerState (String anId)
		throws ImsException,java.rmi.RemoteException
	{
		if (!INVO_RUNNING)
		{
			throw new ImsException("The state for agent "+anId+" cannot be retrieved as the IGM has not been started");
		}
		String aState = null;
		if (null != agentStates && agentStates.containsKey(anId))
		{
			aState = (String)agentStates.get(anId);
		}
		else 
		{
			log.error ("Unknown agent:"+anId+". The state could not therefore be retrieved");
		}
		return aState;
	}		
	
	public DataSetParams retrieveDataSetConfigData(String anId)
		throws ImsException,java.rmi.RemoteException
	{
		if (!INVO_RUNNING)
		{
			throw new ImsException("The config data for data set "+anId+" cannot be retrieved as the IGM has not been started");
		}				
		DataSetParams dataSetParams = null;
		try
		{
			dataSetParams = ConfigurationManager.getDataSetConfigData(anId,"ConcertSystemManager");			
			return dataSetParams;
		}
		catch (RepositoryLocateException rex)
		{
			log.error("ImsManager.retrieveDataSetConfigData: [LocateEx] While locating configuration data for controller:"+anId+". "+rex.getMessage());
			throw new ImsException(rex.getMessage());
		}			
	}
	
	/**
	 * After the store succeeds, the data set's managed object is reset with the stored values so
	 * the running system uses them.
	 */
	public DataSetParams updateDataSetConfigData (String anId,DataSetParams aParams,String agentId, String username)
		throws ImsException,java.rmi.RemoteException
	{
		if (!INVO_RUNNING)
		{
			throw new ImsException("The config data for data set "+anId+" cannot be updated as Concert has not been started");
		}				
		
		DataSetParams updatedParams = null;
		UserActivityLog.writeActivity(username, "Updating configuration data for Data Set "+anId);
		DataSetParams oldParams = retrieveDataSetConfigData(anId);
		logCommand("update dataset config: "+anId+", OLD: "+printParams(oldParams.nameValues(true))+" NEW: "+printParams(aParams.nameValues(true)));
		
		try
		{
			updatedParams = ConfigurationManager.updateDataSetConfigData(anId,aParams,"ConcertSystemManager");

		}
		catch (RepositoryUpdateException rex)
		{
			log.error("inovbrokerExternalDeviceManager.updateControllerConfigData: [UpdateEx] While updating configuration data for External Device:"+anId+". "+rex.getMessage());
			throw new ImsException(rex.getMessage());
		}
		catch (RepositoryCreateException cex)
		{
			log.error("inovbrokerExternalDeviceManager.updateControllerConfigData: [CreateEx] While updating configuration data for External Device:"+anId+". "+cex.getMessage());
			throw new ImsException(cex.getMessage());
		}
		catch (RepositoryLocateException lex)
		{
			log.error("inovbrokerExternalDeviceManager.updateControllerConfigData: [LocateEx] While updating configuration data for External Device:"+anId+". "+lex.getMessage());
			throw new ImsException(lex.getMessage());
		}

		refreshDataSet(anId);
		// MoManager has to know a data set MO for this id; the code does not check for null here.
		MoManager.instance.getDataSetMo(anId).resetDataSetParams(updatedParams);
		
		return updatedParams;

	}	
	
	/**
	 * Checks the running flag and logs the request; nothing else is refreshed.
	 */
	public void refreshDataSet(String anId)
		throws ImsException,java.rmi.RemoteException
	{
		if (!INVO_RUNNING)
		{
			throw new ImsException("A REFRESH cannot be carried out on data set "+anId+" until Concert has been started");
		}				
		log.info("Concert:refreshDataSet "+anId);		
	}	
	
	/**
	 * No running check, so this also answers between a shutdown and the next start; it only skips
	 * its debug logging when log is null.
	 */
	public java.util.HashMap getSolutions()
		throws java.rmi.RemoteException
	{
		java.util.HashMap solutions = ConfigurationManager.getAllSolutionConfigData();
		
		// log is null after a shutdown
		if (null == log)
		{
			return solutions;
		}
		if (null == solutions)
		{
			log.debug("NULL solutions");
		}
		else
		{
			log.debug("solutions are:"+solutions.toString());
		}
		return solutions;
	}
	
	/**
	 * Result shape: solution id mapped to a map of agent id to aggregate state, for example
	 * {"solA": {"ag1": state}}. When no solution data exists an empty map comes back.
	 */
	public java.util.HashMap getImsState()
		throws java.rmi.RemoteException, ImsException
	{
		java.util.HashMap imsState = new java.util.HashMap();
		java.util.HashMap solutions = ConfigurationManager.getAllSolutionConfigData();
		
		if (null == solutions)
		{
			log.debug("NULL solutions");
			return imsState;
		}
		else
		{
			log.debug("solutions are:"+solutions.toString());
		}

		
		java.util.Iterator it = solutions.entrySet().iterator();
		while (it.hasNext())
		{
			java.util.Map.Entry entry = (java.util.Map.Entry)it.next();
			java.util.Vector agents= ((SolutionParams)entry.getValue()).getAgents();
			java.util.HashMap agentsState = new java.util.HashMap();
			
			for (int i = 0; i < agents.size();i++)
			{				
				// One aggregate-state lookup per agent listed in the solution; an agent listed in
				// two solutions is asked twice.
				agentsState.put(agents.get(i),agentManager.retrieveAgentAggregState((String)agents.get(i)));
			}
			imsState.put(entry.getKey(),agentsState);
		}
		
		return imsState;
	}
	
	/**
	 * Same shape as getImsState, but each agent entry holds the agent manager's overview object
	 * instead of a state.
	 */
	public java.util.HashMap getImsOverview ()
		throws java.rmi.RemoteException, ImsException
	{

		java.util.HashMap imsOverview = new java.util.HashMap();
		java.util.HashMap solutions = ConfigurationManager.getAllSolutionConfigData();
		
		if (null == solutions)
		{
			log.debug("NULL solutions");
			return imsOverview;
		}
		else
		{
			log.debug("solutions are:"+solutions.toString());
		}

		
		java.util.Iterator it = solutions.entrySet().iterator();
		while (it.hasNext())
		{
			java.util.Map.Entry entry = (java.util.Map.Entry)it.next();
			java.util.Vector agents= ((SolutionParams)entry.getValue()).getAgents();
			java.util.HashMap agentsOverview = new java.util.HashMap();
			
			for (int i = 0; i < agents.size();i++)
			{				
				agentsOverview.put(agents.get(i),agentManager.getAgentOverview((String)agents.get(i)));
			}
			imsOverview.put(entry.getKey(),agentsOverview);
		}
		
		return imsOverview;
	}

	
	
	/**
	 * List form of the overview: one Item(solutionId, list of Item(agentId, overview)) per
	 * solution. A solution whose agents all return null still appears, holding an empty list.
	 */
	public java.util.List getImsOverviewL ()
		throws java.rmi.RemoteException, ImsException
	{
		
		if (!INVO_RUNNING)
		{
			throw new ImsException("The Concert has not been started yet");
		}		
		java.util.ArrayList imsOverview = new java.util.ArrayList();
		java.util.HashMap solutions = ConfigurationManager.getAllSolutionConfigData();
		
		if (null == solutions)
		{
			log.debug("NULL solutions");
			return imsOverview;
		}
		else
		{
			log.debug("solutions are:"+solutions.toString());
		}

		
		java.util.Iterator it = solutions.entrySet().iterator();
		while (it.hasNext())
		{
			java.util.Map.Entry entry = (java.util.Map.Entry)it.next();	
			java.util.Vector agents = ((SolutionParams)entry.getValue()).getAgents();
			java.util.ArrayList agentsOverview = new java.util.ArrayList();
			for (int i = 0; i < agents.size();i++)
			{				
				String agentId = (String)agents.get(i);
				// An agent listed in a solution but not running here (shut down, or failed to be
				// created) is left out
				java.util.List agentOverview = agentManager.getAgentOverviewL(agentId);
				if (null != agentOverview)
				{
					agentsOverview.add(new Item(agentId, agentOverview));
				}
			}
			imsOverview.add(new Item((String)entry.getKey(), agentsOverview));
		}
		
		return imsOverview;	
	
	}	
		
	/**
	 * Returns null, not an empty map, when no solution lists the user or when no solutions exist.
	 * The map is created only when the first match is found.
	 */
	public java.util.HashMap getSolutionsForUser (String aUsername)
		throws java.rmi.RemoteException
	{
		
		java.util.HashMap userSolutions = null;
		java.util.HashMap allSolutions = getSolutions();
		if (null != allSolutions && !allSolutions.isEmpty())
		{
			java.util.Iterator keyIt = allSolutions.keySet().iterator();
			String key = null;
			Object sol = null;
			
			while (keyIt.hasNext())
			{
				key = (String)keyIt.next();
				sol = allSolutions.get(key);
				
				// Every value in the solutions map is cast to SolutionParams; membership is
				// decided by SolutionParams.containsUser.
				if (((SolutionParams)sol).containsUser(aUsername)) 
				{
					if (null == userSolutions)
					{
						userSolutions = new java.util.HashMap();
					}
				
					userSolutions.put(key,sol);
				}
			}						
		}
		return userSolutions;	
	}	

	public java.util.HashMap getAllAgentIds ()
		throws java.rmi.RemoteException
	{
		return ConfigurationManager.getAllAgentIds();
	}
	
	public java.util.HashMap getAllControllerIds ()
		throws java.rmi.RemoteException
	{
		return ConfigurationManager.getAllControllerIds();
	}
	
	public java.util.HashMap getAllDataSetIds()
		throws java.rmi.RemoteException
	{
		return ConfigurationManager.getAllDataSetIds();
	}
	
	/**
	 * Tags come straight from LoggerTagger, independent of whether the system is running.
	 */
	public java.util.Vector getLogTags()
		throws java.rmi.RemoteException
	{
		return LoggerTagger.getLogTags();
	}
	
	public SolutionParams retrieveSolutionConfigData(String anId)
		throws ImsException,java.rmi.RemoteException
	{
		if (!INVO_RUNNING)
		{
			throw new ImsException("The config data for solution "+anId+" cannot be retrieved as the IGM has not been started");
		}				
		SolutionParams solParams = null;
		try
		{
			solParams = ConfigurationManager.getSolutionConfigData(anId,"ConcertSystemManager");			
			return solParams;
		}
		catch (RepositoryLocateException rex)
		{
			log.error("ImsManager.retrieveSolutionConfigData: [LocateEx] While locating configuration data for solution:"+anId+". "+rex.getMessage());
			throw new ImsException(rex.getMessage());
		}
	}
	
	public java.util.Vector getSolutionsForAgentId (String anId)
		throws ImsException,java.rmi.RemoteException
	{
		// No running check; the result comes straight from SolutionAdministrator.
		return SolutionAdministrator.getSolutionIdsForAgent(anId);
	}	
	
	public java.util.Vector getSolutionsForControllerId (String anId)
		throws ImsException,java.rmi.RemoteException
	{
		return SolutionAdministrator.getSolutionIdsForController(anId);
	}
	
	/**
	 * Stores the solution settings and returns the stored copy; agents and MBeans are not
	 * refreshed here.
	 */
	public SolutionParams updateSolutionConfigData(String anId, SolutionParams aParams, String username)
		throws ImsException,java.rmi.RemoteException
	{
		if (!INVO_RUNNING)
		{
			throw new ImsException("The config data for solution "+anId+" cannot be updated as the IGM has not been started");
		}				
		UserActivityLog.writeActivity(username, "Updating configuration data for Solution "+anId);
		SolutionParams updatedParams = null;
		try
		{
			updatedParams = ConfigurationManager.updateSolutionConfigData(anId,aParams,"ConcertSystemManager");
			return updatedParams;		
		}
		catch (RepositoryUpdateException rex)
		{
			log.error("inovbrokerExternalDeviceManager.updateSolutionConfigData: [UpdateEx] While updating configuration data for solution:"+anId+". "+rex.getMessage());
			throw new ImsException(rex.getMessage());
		}
		catch (RepositoryCreateException cex)
		{
			log.error("inovbrokerExternalDeviceManager.updateSolutionConfigData: [CreateEx] While updating configuration data for solution:"+anId+". "+cex.getMessage());
			throw new ImsException(cex.getMessage());
		}
		catch (RepositoryLocateException lex)
		{
			log.error("inovbrokerExternalDeviceManager.updateSolutionConfigData: [LocateEx] While updating configuration data for solution:"+anId+". "+lex.getMessage());
			throw new ImsException(lex.getMessage());
		}
				
	}
	
	public void backupRepository()
		throws java.rmi.RemoteException
	{
		log.warn("THIS METHOD HAS NOT YET BEEN IMPLEMENETED");	
	}
	
	/**
	 * Observer callback fired through ChangeMediator. arg must be a NameValuePair of agent id and
	 * new state string, or the cast throws ClassCastException. The map is created if a shutdown
	 * had cleared it.
	 */
	public void update(java.util.Observable o,Object arg)
	{
		NameValuePair gwStateInfo = (NameValuePair) arg;
		String gwId = gwStateInfo.getName();
		String newState = (String)gwStateInfo.getValue();
		
		if (null == agentStates)
		{
			agentStates = new java.util.HashMap();
		}
		log.info("The agent:"+gwId+" has had a change of state to:"+newState+". This will be reflected in the agentmanager and registered GUI observers");
		agentStates.put(gwId,newState);
	
	
	}	
	
	public java.util.HashMap getAgentStates()
		throws java.rmi.RemoteException
	{				
		// Replaces the cache with the agent manager's current view, which drops any entries
		// update() added in between.
		agentStates = agentManager.getAgentStates();		
		return agentStates;
	}
	
	public NameValuePair retrieveLastProcessedFileData(String anId)
		throws java.rmi.RemoteException
	{
		NameValuePair fileInfo = null;
		
		return fileInfo;
	}
	
	/**
	 * Installs an agent from the properties file in the given directory. If an id comes back, its
	 * settings are loaded and solution settings are re-read so solutions see the new agent. There
	 * is no running check at the start, but the optional start goes through startAgent, which
	 * throws if the system is stopped.
	 */
	public void installAgent(String anInstallDir,boolean isOverwrite , boolean shouldStart , String username)
		throws ImsException,java.rmi.RemoteException 
	{
		UserActivityLog.writeActivity(username, "Installing Agent in "+anInstallDir);
		String installedAgentId = null;
		try
		{
			// Any installer failure becomes ImsException carrying only its message.
			installedAgentId = AgentEntryInstallerFromPropsFile.installAgent(anInstallDir,isOverwrite);
		}
		catch (Exception e)
		{
			throw new ImsException(e.getMessage());
		}
		
		
		if (null != installedAgentId)
		{
			try
			{
				ConfigurationManager.retrieveAllAgentConfigData(installedAgentId);
				ConfigurationManager.refreshSolutionConfigData("ConcertSystemManager");
			}
			catch (RepositoryLocateException lex)
			{
				log.error("ImsManager.installAgent: [LocateEx] While retrieving configuration data for agent:"+installedAgentId+" post installation. "+lex.getMessage());
				throw new ImsException(lex.getMessage());
			}
			
			if (shouldStart)
			{
				// The start is recorded in the activity log under a fixed user name, not the
				// caller's.
				startAgent(installedAgentId,"Administrator");
			}
		}
			
	}
	
	
	/**
	 * The implicit super() call is UnicastRemoteObject's no-argument constructor, which exports
	 * the object on an anonymous port.
	 */
	private ImsManager(String aConfigLocation, String aCodeLocation)
		throws RemoteException, ActivationException, IOException
	{
	}


	/**
	 * Exports the object on the given port; 0 lets the RMI runtime pick one.
	 */
	private ImsManager(String aConfigLocation, String aCodeLocation, int rmiPort)
		throws RemoteException, ActivationException, IOException
	{		
		super(rmiPort);
		System.out.println("RMI port is: " + rmiPort);
	}
	
	/**
	 * Constructor with the activation signature; its implicit super() exports the object on an
	 * anonymous port.
	 */
	public ImsManager(ActivationID anId, MarshalledObject arg)
		throws RemoteException
	{
	}		
	
	/**
	 * Builds the system logger from the stored manager settings: level, directory, size limit,
	 * backup count and pattern. Any Throwable is printed to the console and swallowed, so log
	 * keeps its previous value, which is null on a first start.
	 */
	private static void initLogging()
	{
		try
		{			
			IGMParams config = ConfigurationManager.getInvobrokerGatewayManagerConfigData("ConcertSystemManager");		
			if (config == null)
			{
				System.out.println ("The config params for Concert System entities are null");
				
			}
			
			String logLevel = config.getLogLevel();
			
			String logDir = config.getLogDirectory(); 
			String maxFileSize = config.getMaxLogFileSizeKB(); 
			String maxLogBackups = config.getMaxLogBackups().toString();
			
			String logPattern = config.getLogConversionPattern(); 
			
			log = InvobrokerLogger.getLogger("ConcertSystemManager",logLevel, logDir,maxFileSize,maxLogBackups,logPattern);
						
		}
		catch (Throwable t)
		{
			System.out.println("Error initing logging, " + t.getMessage());
			t.printStackTrace();
		}
		
	}
	
	/*
	 * Registers the repository, processing, agent and solution MBeans, and the
	 * listeners of each solution MBean on its agents.
	 */
	@SuppressWarnings("unchecked")
	private static void registerAllMBeans() {
		try {
			// The repository and processing MBeans are registered under a fixed name. If either
			// fails, the outer catch skips every agent and solution MBean as well.
			IgmMBeanManager.registerMBean("IGM",
				IgmMBeanManager.InstrumentType.REPOSITORY,
				new Repository());
			IgmMBeanManager.registerMBean ("IGM",
				IgmMBeanManager.InstrumentType.PROCESSING,
				new Processor());

			java.util.HashMap agentParamsMap = ConfigurationManager.getAllAgentConfigData();
			java.util.Set agentIds = null;
			java.util.Iterator it;
			if (null != agentParamsMap && !agentParamsMap.isEmpty())
			{
				agentIds = agentParamsMap.keySet();
				if (null != agentIds)
				{
					it = agentIds.iterator();
					String agentId;
					while (it.hasNext())
					{
						agentId = (String) it.next();
						try 
						{
							// One ADAPTER MBean per configured agent id, each holding the static
							// instance. A failure for one agent is printed and the loop goes on.
							IgmMBeanManager.registerMBean (agentId, IgmMBeanManager.InstrumentType.ADAPTER,
								new Adapter(igm));
						} catch (MBeanRegistrationException mex) {
							System.err.println ("Error regesitering Agent MBean:" + agentId + " " + mex.getMessage());
						}
					}
					it = null;
				}
			} 
			agentParamsMap = null;
			agentIds = null;

			/*
			 * If any solutions configured, then add them...
			 */
			java.util.HashMap sols = ConfigurationManager.getAllSolutionConfigData();
			if (null != sols && !sols.isEmpty())
			{
				java.util.Set solIds = sols.keySet();
				it = solIds.iterator();
				String solId;
				while (it.hasNext())
				{
					solId = (String) it.next();
					// The same Solution object is the registered MBean and the listener on each of
					// the solution's agent MBeans, so an agent whose ADAPTER registration failed
					// just makes its own listener registration fail.
					Solution solObj = new Solution(igm);

					try 
					{
						IgmMBeanManager.registerMBean (solId,
							IgmMBeanManager.InstrumentType.SOLUTION,
							solObj);
						SolutionParams sParams = 
							(SolutionParams) sols.get (solId);
						if (null != sParams)
						{
							java.util.Vector<String> aIds = 
								sParams.getAgentIds();
							if (null != aIds)
							{
								for (String aId : aIds)
								{
									try 
									{
										// Listener failures are printed per agent; the solution
										// MBean stays registered.
										IgmMBeanManager.registerListener (solId,
											IgmMBeanManager.InstrumentType.SOLUTION,
											aId,
											IgmMBeanManager.InstrumentType.ADAPTER,
											solObj);
									} catch (MBeanException mbex) {
										System.err.println ("Error regesitering listener on agent:" + aId + " for Solution MBean:" + solId + " " + mbex.getMessage());
									}
								}
							}
						}
					} catch (MBeanRegistrationException mex) {
						System.err.println ("Error regesitering Solution MBean:" + solId + " " + mex.getMessage());
					} catch (Exception ex) {
						System.err.println ("Error regesitering Solution MBean:" + solId);
						System.err.println ("Error regesitering Solution MBean:" + solId + " " + ex.getMessage());
					}
				}
			}
		} catch (MBeanRegistrationException mex) {
			System.err.println ("Error regesitering MBeans:" + mex.getMessage());
		}
	}

	/**
	 * Enable and disable follow the same pattern: running check, activity record, COMMAND log
	 * line, then the agent manager call.
	 */
	public void enableAgent(String id, String username)
	throws java.rmi.RemoteException, ImsException {
		if (!INVO_RUNNING) {
			throw new ImsException ("A ENABLE cannot be carried out on agent "+id+" until Concert has been started");
		}
		UserActivityLog.writeActivity(username, "Enabling agent "+id);
		logCommand("enable agent "+id);
		agentManager.enableAgent(id);
	}//enableAgent

	public void disableAgent(String id, String username)
	throws java.rmi.RemoteException, ImsException {
		if (!INVO_RUNNING) {
			throw new ImsException ("A DISABLE cannot be carried out on agent "+id+" until Concert has been started");
		}
		UserActivityLog.writeActivity(username, "Disabling agent "+id);
		logCommand("disable agent "+id);
		agentManager.disableAgent(id);
	}//disableAgent

	/**
	 * Alarms come from the fault manager singleton that startIms registers.
	 */
	public javax.management.Notification[] getAlarmList ()
		throws java.rmi.RemoteException {

		return FaultManager.instance.fetchAlarms();

	}//getAlarmList

	public java.util.List getStatsStub ()
		throws java.rmi.RemoteException {

		// Returns a new, empty list on every call.
		return new java.util.ArrayList();

	}//getStatsStub
	
	/**
	 * Same structure as getImsOverviewL, using per-agent statistics. Agents with null statistics
	 * are left out, but their solution is still listed. There is no running check, so log and
	 * agentManager must already exist.
	 */
	public java.util.List getStats ()
		throws java.rmi.RemoteException {

		//ArrayList of Items
		java.util.ArrayList imsStats = new java.util.ArrayList();
		java.util.HashMap solutions = ConfigurationManager.getAllSolutionConfigData();
		
		if (null == solutions)
		{
			log.debug("NULL solutions");
			return imsStats;
		}
		else
		{
			log.debug("solutions are:"+solutions.toString());
		}

		
		java.util.Iterator it = solutions.entrySet().iterator();
		while (it.hasNext())
		{
			java.util.Map.Entry entry = (java.util.Map.Entry)it.next();	
			java.util.Vector agents = ((SolutionParams)entry.getValue()).getAgents();
			java.util.ArrayList agentsStats = new java.util.ArrayList();
			for (int i = 0; i < agents.size();i++)
			{				
				String agentId = (String)agents.get(i);
				java.util.List agentStats = agentManager.getAgentStats(agentId);
				if (null != agentStats)
				{
					agentsStats.add(new Item(agentId, agentStats));
				}
			}
			imsStats.add(new Item((String)entry.getKey(), agentsStats));
		}
		
		return imsStats;

	}//getStats

	/**
	 * Applies only the log settings that differ from the stored ones. Example: stored level INFO
	 * and new level DEBUG with everything else equal leads to a single resetLoggingLevel call. The
	 * new directory, level, pattern and size strings must not be null, because equals is called on
	 * them.
	 */
	private void refreshAgentLogging (String agentId, AgentParams agentParams)
		throws RepositoryLocateException {

		// Reads the stored settings with the boolean argument set to false; these are the values
		// compared below.
		AgentParams oldParams = ConfigurationManager.getAgentConfigData(agentId, false, "ConcertSystemManager");

		String logDir = agentParams.getLogDirectory ();
		String logLevel = agentParams.getLogLevel();
		String logPattern = agentParams.getLogConversionPattern ();
		String maxFileSize = agentParams.getMaxLogFileSizeKB ();
		int maxLogBackups = agentParams.getMaxLogBackups();

		if (!logDir.equals(oldParams.getLogDirectory() )) {
			InvobrokerLogger.resetFile(agentId, logDir);
		}//if

		if (!logLevel.equals(oldParams.getLogLevel())) {
			InvobrokerLogger.resetLoggingLevel(agentId, logLevel);
		}//if

		if (!logPattern.equals(oldParams.getLogConversionPattern())) {
			InvobrokerLogger.resetConversionPattern(agentId, logPattern);
		}//if

		// Backup counts are ints, so they are compared with != rather than equals.
		if (maxLogBackups != oldParams.getMaxLogBackups ()) {
			InvobrokerLogger.resetMaxBkupIndex(agentId, maxLogBackups);
		}//if		
			
		if (!maxFileSize.equals(oldParams.getMaxLogFileSizeKB() )) {
			InvobrokerLogger.resetMaxFileSize(agentId, maxFileSize);
		}//if		
	}//refreshAgentLogging


	/**
	 * Controller audit, enable, disable and sync skip the running check and go straight to the
	 * controller MBean through invokeControllerMO.
	 */
	@Override
	public void auditController(String id, String username) throws RemoteException,
			ImsException {
		UserActivityLog.writeActivity(username, "Auditing controller "+id);
		invokeControllerMO(id, "audit");
	}

	@Override
	public void enableController(String id, String username) throws RemoteException,
			ImsException {
		UserActivityLog.writeActivity(username, "Enabling controller "+id);
		invokeControllerMO(id, "enable");
	}

	@Override
	public void disableController(String id, String username) throws RemoteException,
			ImsException {
		UserActivityLog.writeActivity(username, "Disabling controller "+id);
		invokeControllerMO(id, "disable");
	}

	/**
	 * Unlike the other controller operations, sync writes no user activity record because it takes
	 * no user name.
	 */
	public void syncController(String id)
	throws java.rmi.RemoteException, ImsException {
		invokeControllerMO(id, "sync");
	}//syncController
		
	
	/**
	 * Builds the MBean name as "Controller " plus the id, so id c7 becomes "Controller c7", and
	 * invokes the named operation on it. Every failure is printed, logged and wrapped whole in
	 * ImsException.
	 */
	private void invokeControllerMO(String id, String operation) throws ImsException {
		logCommand(operation+" controller "+id);

		String beanId = "Controller "+id;

		try {
			IgmMBeanManager.invoke(beanId, IgmMBeanManager.InstrumentType.CONTROLLER, operation);
		}//try
		catch(Exception e) {
			e.printStackTrace();
			log.error("ImsManager.invokeControllerMO ctrlId "+id+" operation "+operation, e);
			throw new ImsException(e);
		}
	}//invokeControllerMO


	public Event[] getDomainData(String anId) {
		// No running check; agentManager must exist.
		return agentManager.getAgentDomainData(anId);
	}//getDomainData

	/**
	 * Reads the export port from the config file. "2000" gives 2000; a missing or non-numeric
	 * value gives 0, an anonymous port.
	 */
	private static int getRmiPort() {
        try {
            return Integer.parseInt(ConfigurationManager.getConfigFileValue("CONCERT_RMI_PORT"));
        }
        catch (Exception e) {
            System.out.println("Concert RMI Port not found in the config file, default value is used (0 => random port)");
            return 0;
        }
    }
	
    /**
     * Boolean.parseBoolean is true only for "true" in any letter case; anything else, including a
     * missing value, gives the in-process registry. The catch covers failures of the config lookup
     * itself.
     */
    private static boolean useExternalRmiRegistry() {
        try {
            return Boolean.parseBoolean(ConfigurationManager.getConfigFileValue("USE_EXTERNAL_RMI_REGISTRY"));
        }
        catch (Exception e) {
            System.out.println("In-process RMI Registry is used");
            return false;
        }
    }	

    
    /**
     * Writes an audit line prefixed with "COMMAND: ". log must be non-null, so this only works
     * after initLogging has succeeded.
     */
    private void logCommand (String msg) {
    	log.info("COMMAND: "+msg);
	}//logCommand

    /**
     * Turns name/value pairs into text for the audit line. [a=1, b=2] becomes "a:1, b:2, " with a
     * trailing separator, and an empty vector gives "".
     */
    private String printParams (java.util.Vector params) {

    	StringBuffer buff = new StringBuffer();
    	for (Object o : params) {
    		NameValuePair nv = (NameValuePair)o;
    		buff.append(nv.getName()).append(':').append(nv.getValue()).append(',').append(' ');
    	}//for

    	return buff.toString();
	}//printParams

	// --- runtime status

	@Override
	public String getRuntimeInfo() {
		return runtimeInfo.getRuntimeInfo();
	}
	
	/**
	 * Created with each instance. The check thread logs its summary on every pass and
	 * getRuntimeInfo reports it to clients.
	 */
	private RuntimeInfo runtimeInfo = new RuntimeInfo();	
	
	// --- Check worker thread
	
	public static int SYS_CHECK_INTERVAL;
	
    /**
     * Creates and starts the periodic check thread. Each pass sleeps SYS_CHECK_INTERVAL
     * milliseconds, logs a runtime summary and asks the agent manager to check agents.
     */
    private void initSysThread() {
        
        sysThread = new Thread(new Runnable() {
            public void run() {

                log.info("SysThread is started");                

                // Thread.interrupted clears the flag as it tests it, so an interrupt that arrives
                // outside the sleep ends the loop at the next test.
                while (!Thread.interrupted()) {
                    try {
                        Thread.sleep(SYS_CHECK_INTERVAL);
                        log.info(runtimeInfo.getSummary());
                        agentManager.checkAgents();
                    }
                    catch(InterruptedException ie) {
                        log.info("SysThread is stopping");
                        return;
                    }
                    catch(Throwable t) {
                        // Any other failure, including one from checkAgents, is logged and the
                        // loop keeps going.
                        log.error("SysThread exception ", t);
                    }
                }
            }
        });

        sysThread.start();
        // The thread is renamed right after it starts, so its first log line may still carry the
        // default name.
        sysThread.setName("ConcertSystem/"+sysThread.getName());
	}//initSysThread
    
    private Thread sysThread;

    /**
     * Per-instance guard so repeated starts on the same object do not stack shutdown hooks.
     */
    private boolean shutdownHookAdded;

    private void initShutdown() {
    	
        if (shutdownHookAdded) {
            return;
        }
        shutdownHookAdded = true;
        // At JVM exit the hook interrupts the check thread and runs shutdownIms, which returns
        // early if the system is already stopped.
        Runtime.getRuntime().addShutdownHook(new Thread(){
            public void run() {
                log.info("shutdown in progress ...");
                sysThread.interrupt();
                shutdownIms();
            }
        });
    }
    
    /**
     * The config value is in minutes and is converted to milliseconds. "5" gives 300000, and a
     * missing or non-numeric value gives 900000, which is 15 minutes. Values above 35791 overflow
     * int and become negative; Thread.sleep then throws IllegalArgumentException, and the check
     * thread logs it on every pass.
     */
    private static int getSysCheckInterval() {
        try {
        	// sys check interval in minutes
            return 60 * 1000 * 
            	Integer.parseInt(ConfigurationManager.getConfigFileValue("SYS_CHECK_INTERVAL"));
        }
        catch (Exception e) {
            System.out.println("System Check Interval not found in the config file, default (15 min) is used ");
            return 60 * 1000 * 15;
        }
    }
	

    /* Methods to support Logs GUI */
    
    public HashMap<String, NameValuePair> getLogIdMap ()
    {
    	// Both log methods pass the request straight to LogReader, without a running check.
    	return LogReader.getLogIdMap ();
    }//getLogIdMap
    
    public String getLogData (String filePath, String logTag, String filter)
    {
    	return LogReader.getLogData(filePath, logTag, filter);
    }//getLogData



    /* Methods to support filter management */

	public java.util.HashMap getAllFilterIds ()
	{
		// Filter ids come straight from ConfigurationManager, without a running check.
		return ConfigurationManager.getAllFilterIds();
	}

	/**
	 * Stores filter settings after logging old and new values. Controllers that use the filter are
	 * not refreshed here.
	 */
	public FilterParams updateFilterConfigData(String anId,FilterParams aParams,String username)
			throws ImsException,java.rmi.RemoteException
	{
		if (!INVO_RUNNING)
		{
			throw new ImsException("The config data for filter "+anId+" cannot be updated as the Concert has not been started");
		}

		UserActivityLog.writeActivity(username, "Updating configuration data for filter "+anId);
		FilterParams oldParams = retrieveFilterConfigData(anId);
		logCommand("update filter config: "+anId+", OLD: "+printParams(oldParams.nameValues(true))+" NEW: "+printParams(aParams.nameValues(true)));
		
		FilterParams updatedParams = null;
		try
		{
			updatedParams = ConfigurationManager.updateFilterConfigData(anId,aParams,"ConcertSystemManager");
		}
		catch (RepositoryUpdateException rex)
		{
			log.error("inovbrokerExternalDeviceManager.updateControllerConfigData: [UpdateEx] While updating configuration data for External Device:"+anId+". "+rex.getMessage());
			throw new ImsException(rex.getMessage());
		}
		catch (RepositoryCreateException cex)
		{
			log.error("inovbrokerExternalDeviceManager.updateControllerConfigData: [CreateEx] While updating configuration data for External Device:"+anId+". "+cex.getMessage());
			throw new ImsException(cex.getMessage());
		}
		catch (RepositoryLocateException lex)
		{
			log.error("inovbrokerExternalDeviceManager.updateControllerConfigData: [LocateEx] While updating configuration data for External Device:"+anId+". "+lex.getMessage());
			throw new ImsException(lex.getMessage());
		}

		return updatedParams;
	}

	/**
	 * Reads the stored filter with the boolean argument false; a lookup failure becomes
	 * ImsException.
	 */
	public FilterParams retrieveFilterConfigData(String anId)
		throws ImsException
	{

		if (!INVO_RUNNING)
		{
			throw new ImsException("The config data for filter "+anId+" cannot be retrieved as Concert has not been started");
		}
		FilterParams fParams = null;
		try
		{
			fParams = ConfigurationManager.getFilterConfigData(anId,false,"ConcertSystemManager");
			return fParams;
		}
		catch (RepositoryLocateException rex)
		{
			log.error("ImsManager.retrieveFilterConfigData: [LocateEx] While locating configuration data for filter: " + anId+". "+rex.getMessage());
			throw new ImsException(rex.getMessage());
		}
	}

	/**
	 * Creation is delegated to the FilterManager singleton. A COMMAND line is logged only when it
	 * reports success, and any exception is wrapped whole in ImsException.
	 */
	@Override
	public boolean createFilter (String anId, FilterParams aParams, boolean overwrite, String username)
			throws ImsException {

		UserActivityLog.writeActivity(username, "Creating filter "+anId);
		try
		{
			boolean createOk = FilterManager.instance.createFilter(anId, aParams, overwrite); 
			if(createOk)
				logCommand("create filter "+anId);
			return createOk;
		}
		catch(Exception e)
		{
			throw new ImsException(e);
		}
		
	}//createFilter

	@Override
	public NameValuePair deleteFilter (String anId, String username)
			throws ImsException {

		UserActivityLog.writeActivity(username, "Deleting filter "+anId);
		try
		{
			NameValuePair error_info = FilterManager.instance.deleteFilter(anId);
			// An empty name in the returned pair means the delete succeeded; only then is the
			// COMMAND line logged.
			if(error_info.getName().isEmpty())
				logCommand("delete filter "+anId);
			return error_info;
		}
		catch(Exception e)
		{
			throw new ImsException(e);
		}
	}//deleteFilter


    /* Methods to support filter assignment */   
    
	@Override
	public void assignFilterToController (String filterId, String controllerId, String agentId, String username)
			throws ImsException, RemoteException {

		UserActivityLog.writeActivity(username, "Assigng filter "+filterId+" to controller "+controllerId);
    	
		ControllerParams cp = retrieveControllerConfigData(controllerId);
		cp.setFilterID(filterId);
		updateControllerConfigData(controllerId, cp, agentId, username);
		
		// filter existing events
		if(!controllerId.toLowerCase().contains("outputcontroller"))
		{
			// A null agent id, or a null or empty filter id, skips the re-filtering, so an empty
			// filter id can be stored without touching cached events.
			if(agentId != null && filterId != null && !filterId.isEmpty())
			{
				agentManager.filterCachedEvents(agentId, filterId);
			}
		}	    
	    
	}//assignFiltertoController
	
	/**
	 * Goes through updateAgentConfigData, so the change is logged, pushed to the running agent and
	 * may produce the shared-solution warning.
	 */
	@Override
	public void assignReportGroupToAgent (String topologyAgentId, String reportGroupIds, String username)
			throws ImsException, RemoteException {

		UserActivityLog.writeActivity(username, "Assigning report group "+reportGroupIds+" to agent "+topologyAgentId);
    	
		AgentParams ap = retrieveAgentConfigData(topologyAgentId);
		ap.setReportGroupIds(reportGroupIds);
		updateAgentConfigData(topologyAgentId, ap, username);
	    
	}//assignReportGroupToAgent


    /* Methods to support domain Event UI */
    
	@Override
	public Event[] getFilteredDomainData (String filterId, String agentId) {

		return agentManager.getFilteredDomainData(filterId, agentId);

	}//getFilteredDomainData
	

    /* Methods to support Value History rules */
	
	@Override
	public HashMap getAllVHRuleIds() {
		return ConfigurationManager.getAllVHRuleIds();
	}

	@Override
	public HashMap<String, VHRuleParams> getAllVHRuleConfigData(int jobId) throws ImsException {
		log.info(jobId+" getAllVHRuleConfigData() start "+new java.util.Date().getTime());
		HashMap<String, VHRuleParams> configMap = new HashMap<String, VHRuleParams>();
		String[] vhRuleIds = (String[]) getAllVHRuleIds().keySet().toArray(new String[0]);
		for(String vhRuleId : vhRuleIds)
			configMap.put(vhRuleId, retrieveVHRuleConfigData(vhRuleId));
		log.info(jobId+" getAllVHRuleConfigData() end   "+new java.util.Date().getTime());
		return configMap;
	}
	
	@Override
	public HashMap<String, VHRuleParams> getAllVHRuleConfigData(String userId) throws ImsException {
		HashMap<String, VHRuleParams> configMap = new HashMap<String, VHRuleParams>();
		
		HashMap<String, VHRuleParams> allVHRuleConfigData = getAllVHRuleConfigData(0);
		
		Set<String> userIds = ConfigurationManager.getAllUserData().keySet();
		if (userId != null)
			userId = userId.trim();
		// The user-list match is exact after trimming, while the rule-id match below ignores case.
		if (userId == null || userId.isEmpty() || !userIds.contains(userId))
			return allVHRuleConfigData;
		
		for (String key : allVHRuleConfigData.keySet())
		{
			if (key.equalsIgnoreCase(userId.trim()))
				configMap.put(key, allVHRuleConfigData.get(key));
		}
		return configMap;
	}	
	
	@Override
	public HashMap<String, AgentParams> getAllAgentConfigData() throws RemoteException,ImsException {
		HashMap<String, AgentParams> configMap =
			new HashMap<String, AgentParams>();
		String[] agentIds = (String[]) getAllAgentIds().keySet().toArray(new String[0]);
		for(String agentId : agentIds)
			configMap.put(agentId, retrieveAgentConfigData(agentId));
		return configMap;
	}

	
	@Override
	public VHRuleParams retrieveVHRuleConfigData(String anId) throws ImsException {
		if (!INVO_RUNNING)
		{
			throw new ImsException("The config data for value history rule "+anId+" cannot be retrieved as Concert has not been started");
		}
		VHRuleParams rParams = null;
		try
		{
			rParams = ConfigurationManager.getVHRuleConfigData(anId,false,"ConcertSystemManager");
			return rParams;
		}
		catch (RepositoryLocateException rex)
		{
			log.error("ImsManager.retrieveVHRuleConfigData: [LocateEx] While locating configuration data for value history rule: " + anId+".",rex);
			throw new ImsException(rex.getMessage());
		}
	}

	@Override
	public String createVHRule(String anId, VHRuleParams aParams, boolean overwrite, String username) throws ImsException {
		try {

			UserActivityLog.writeActivity(username, "Creating VHRule "+anId);

			if (overwrite) {

				ArrayList<String> assignedReportGroups = new ArrayList();
				HashMap<String, VHRuleParams> allParams = getAllVHRuleConfigData(0);
				
				VHRuleParams oldParams = allParams.get(anId);
				// The owner is copied only when the stored rule has a non-blank owner; otherwise
				// the owner in the caller's params stands.
				if(oldParams != null && oldParams.getOwner() != null && !oldParams.getOwner().trim().isEmpty())
					aParams.setOwner(oldParams.getOwner());
				
				for (String rule : allParams.keySet()) {
					VHRuleParams params = allParams.get(rule);
					if (!params.getRuleType().equals("report"))
						continue;
					boolean next = false;
					for (KeyValuePair kvp : params.getReportQueryIDs())
						if (kvp.getKey().equals(anId)) {
							assignedReportGroups.add(rule);
							next = true;
							break;
						}
				}
			
				if (!assignedReportGroups.isEmpty()) {
					// Example result: "Query 'q1' is Currently Assigned to the Following Report
					// Groups:" followed by a newline and "[rg1, rg2]." The rule is left unchanged.
					return "Query '" + anId + "' is Currently Assigned to the Following Report Groups:\n" + Arrays.toString(assignedReportGroups.toArray(new String[0])) + ".";
				}
			}

			// ConfigurationManager performs the create and returns an error text, or null on
			// success.
			String errorMessage = ConfigurationManager.createVHRule(anId, aParams, overwrite);

			if (errorMessage == null)
				logCommand ("create vh rule " + anId);

			return errorMessage;
		} catch(Exception e) {
			throw new ImsException(e);
		}
	}//createVHRule

	@Override
	public NameValuePair deleteVHRule(String anId, String username) throws ImsException
	{
		try {

			UserActivityLog.writeActivity(username, "Deleting VHRule "+anId);

			ArrayList<String> assignedReportGroups = new ArrayList();
			ArrayList<String> assignedAgents = new ArrayList();
			HashMap<String, VHRuleParams> allParams = getAllVHRuleConfigData(0);
			
			for (String rule : allParams.keySet()) {
				VHRuleParams params = allParams.get(rule);
				if (!params.getRuleType().equals("report"))
					continue;
				boolean next = false;
				for (KeyValuePair kvp : params.getReportQueryIDs())
					if (kvp.getKey().equals(anId)) {
						assignedReportGroups.add(rule);
						next = true;
						break;
					}
			}
		
			// An id with no stored rule makes get return null; the resulting NullPointerException
			// is wrapped as ImsException by the catch below.
			boolean isReportGroup = allParams.get(anId).getRuleType().equals("report");
			if (isReportGroup) {
				HashMap<String, AgentParams> allAgentParams = getAllAgentConfigData();
				for (String agent : allAgentParams.keySet()) {
					AgentParams params = allAgentParams.get(agent);
					if (params.getReportGroupIds() != null) {
						// Agent report-group lists are split on commas without trimming. "g1,g2"
						// matches g2, but "g1, g2" yields " g2", which does not.
						List<String> reportGroupIds = Arrays.asList(params.getReportGroupIds().split(","));
						if (reportGroupIds.contains(anId))
							assignedAgents.add(agent);
					}
				}
			}
			
			if (!assignedReportGroups.isEmpty()) {
				return new NameValuePair("REPORT", assignedReportGroups.toArray(new String[0]));
			}
			
			if(!assignedAgents.isEmpty()) {
				return new NameValuePair("AGENT", assignedAgents.toArray(new String[0]));
			}
			
			NameValuePair error_info = ConfigurationManager.deleteVHRule(anId);
			if(error_info.getName().isEmpty())
				logCommand("delete vh rule "+anId);
			return error_info;
		}
		catch(Exception e)
		{
			throw new ImsException(e);
		}
	}//deleteVHRule

	@Override
	public DomainDataStructure getDomainDataChunks (String agentId, String filterId) {

		Event[] events;

		if(filterId != null && !filterId.isEmpty())
			events = getFilteredDomainData(filterId, agentId);
		else
			events = agentManager.getAgentDomainData(agentId);

		if(events.length <= ChunkIteratorImpl.DEFAULT_CHUNK)
			return new com.brivatec.invobroker.event.iterator.DomainDataStructure(events);

		Event[] firstIteration = new Event[ChunkIteratorImpl.DEFAULT_CHUNK];
		System.arraycopy(events, 0, firstIteration, 0, ChunkIteratorImpl.DEFAULT_CHUNK);

		ChunkIteratorImpl ci = null;
		try {
			ci = new ChunkIteratorImpl(events, ChunkIteratorImpl.DEFAULT_CHUNK);
		}//try
		catch(Exception e) {
			// If the iterator cannot be built, the failure is logged and the structure is still
			// returned, holding a null iterator together with the first chunk.
			log.error("ImsManager.getDomainDataChunks: Failed to create ChunkIteratorImpl", e);
		}//catch
		
		return new com.brivatec.invobroker.event.iterator.DomainDataStructure(ci, firstIteration, events.length);

	}//getDomainDataChunks


    /* Methods to support Event maps */
    
    public HashMap getAllEventAgentIds()
    		throws java.rmi.RemoteException
    {
    	// Event agent ids come straight from ConfigurationManager, without a running check.
    	return ConfigurationManager.getAllEventAgentIds();
    }//getAllEventAgentIds
    
	@Override
	public HashMap<String, NameValuePair> getEventFieldMap (String eventAgentId) {
		return agentManager.getEventFieldMap(eventAgentId);
	}//getEventFieldMap

    
    /* Methods to support topology GUI */

	@Override
	public Node getTopologySkeleton(String topologyAgentId, boolean groupChildren) {
		// The topology methods that follow pass their arguments straight to the agent manager,
		// without a running check, so they need a started system.
		return agentManager.getTopologySkeleton(topologyAgentId, groupChildren);
	}//getTopologySkeleton

	@Override
	public ArrayList<Node> getChildrenForDN(String topologyAgentId, String dn,
			String[] moTypes, boolean getAttrs, boolean groupChildren) {
		return agentManager.getChildrenForDN(topologyAgentId, dn, moTypes, getAttrs, groupChildren);
	}//getChildrenForDN

	@Override
	public Node getNodeForDN(String topologyAgentId, String dn) {
		return agentManager.getNodeForDN(topologyAgentId, dn);
	}//getNodeForDN

	@Override
	public boolean checkDNExists (String topologyAgentId, String dn) {
		return agentManager.checkDNExists(topologyAgentId, dn);	
	}//checkDNExists
	
	@Override
	public Attribute[] getAttributesForDN(String topologyAgentId, String dn) {
		return agentManager.getAttributesForDN(topologyAgentId, dn);
	}//getAttributesForDN
	
	@Override
	public Attribute[] getAttributesForSpecificTime(String topologyAgentId, String dn, String dateTime) {
		return agentManager.getAttributesForSpecificTime(topologyAgentId, dn, dateTime);
	}//getAttributesForSpecificTime

	@Override
	public ValueHistory[] getValueHistory(String topologyAgentId, String[] dns, String startDate, String endDate, String[] attributeNames, int dayRange, String valueRequirementSuffix, String username) {
		
		// dns[0] is read for the activity record, so an empty dns array throws
		// ArrayIndexOutOfBoundsException before the query runs.
		UserActivityLog.writeActivity(username, "Getting Value History for agent "+topologyAgentId+" from "+startDate+" to "+endDate+" for DN "+dns[0]);
		
		return agentManager.getValueHistory(topologyAgentId, dns, startDate, endDate, attributeNames, dayRange, valueRequirementSuffix);
	}//getValueHistory

	@Override
	public ValueHistory[] getAllValueChanges(String topologyAgentId, String baseDN, boolean includeChildMOs, boolean includeParentMOs, String[] moTypes, String[] attributeNames, String startDate, String endDate, int dayRange, String valueRequirementSuffix, String username) {
		
		UserActivityLog.writeActivity(username, "Getting All Value Changes for agent "+topologyAgentId+" from "+startDate+" to "+endDate+" for Base DN "+baseDN);
		
		return agentManager.getAllValueChanges(topologyAgentId, baseDN, includeChildMOs, includeParentMOs, moTypes, attributeNames, startDate, endDate, dayRange, valueRequirementSuffix);
	}//getAllValueChanges

	@Override
	public String getDNFromMOName(String topologyAgentId, String moName) {
		return agentManager.getDNFromMOName(topologyAgentId, moName);
	}//getDNFromMOName

	@Override
	public ArrayList<KeyValuePair<String, String>> getNodeAutoSuggestResults(String topologyAgentId, String text) {
		return agentManager.getNodeAutoSuggestResults(topologyAgentId, text);
	}//getNodeAutoSuggestResults
	
	@Override
	public ArrayList<Node> getARNENodeAutoSuggestResults(String topologyAgentId, String text) {
		return agentManager.getARNENodeAutoSuggestResults(topologyAgentId, text);
	}//getARNENodeAutoSuggestResults

	@Override
	public String[] getChangeDNs(long period, String topologyAgentId, String eventAgentId) {
		return agentManager.getChangeDNs(period, topologyAgentId, eventAgentId);
	}//getChangeDNs

	@Override
	public Node getTopologyData(String topologyAgentId, String username) {
		// Records the request in the activity log, then returns the agent manager's topology data
		// for that agent.
		UserActivityLog.writeActivity(username, "Getting topology data for agent "+topologyAgentId);
		return agentManager.getTopologyData(topologyAgentId);
	}


	@Override
	public String [] getAllManagedObjectTypes (String topologyAgentId) {
		return agentManager.getAllManagedObjectTypes(topologyAgentId);
	}//getAllManagedObjectTypes

	@Override
	public String [] getAllAttributeNames (String topologyAgentId, String moType) {
		return agentManager.getAllAttributeNames(topologyAgentId, moType);
	}//getAllAttributeNames

	@Override
	public FileNode[] getFileChildren(File file) {
		// File listing and file text come straight from FileIO for the given File, with no check
		// on the path.
		return FileIO.getFileChildren(file);
	}//getFileChildren

	@Override
	public String getFileText(File file) {
		return FileIO.getFileText(file);
	}//getFileText


	@Override
	public String getPreviousValueForDN(String topologyAgentID, String dn, String attributeName) {
		return agentManager.getPreviousValueForDN(topologyAgentID, dn, attributeName);
	}//getPreviousValueForDN


	@Override
	public Node[] getConnectedRNCNodes(String topologyAgentId) {
		return agentManager.getConnectedRNCNodes(topologyAgentId);
	}//getConnectedRNCNodes

	@Override
	public Node getChildrenForConnectedNode(String topologyAgentId, Node rncNode) {
		return agentManager.getChildrenForConnectedNode(topologyAgentId, rncNode);
	}//getChildrenForConnectedNode

	@Override
	public KeyValuePair<String [], String [][]> executeMySQLQuery (String agentId, String query, boolean returnTableData, String tableName, String reportGroupId, String username) {
		
		// Only the first 100 characters of a long query go into the activity log. A 150-character
		// query is logged as its first 100 characters plus "<truncated>"; one of up to 100
		// characters is logged whole.
		UserActivityLog.writeActivity(username, "Executing SQL query using agent "+agentId+". SQL is "+(query.length() < 101 ? query : query.substring(0, 100)+"<truncated>"));
		return agentManager.executeMySQLQuery(agentId, query, returnTableData, tableName, reportGroupId);
		
	}//executeMySQLQuery

	@Override
	public KeyValuePair<String [], String [][]> executeReportGroup (String agentId, String reportGroupId, boolean writeToDB, boolean returnResultTable) {

		// Runs the report group through the agent manager; no activity record is written because
		// no user name is passed.
		return agentManager.executeReportGroup (agentId, reportGroupId, writeToDB, returnResultTable);

	}//executeReportGroup

	@Override
	public KeyValuePair<String [], String [][]> getCheckSummaryTable(String username) {
		UserActivityLog.writeActivity(username, "Getting Check Summary Table");
		return agentManager.getCheckSummaryTable();

	}//getCheckSummaryTable

	@Override
	public KeyValuePair<String [], String [][]> getCheckTableData(String checkName, String username) {
		UserActivityLog.writeActivity(username, "Getting Check Table");
		return agentManager.getCheckTableData(checkName);

	}//getCheckTableData


	@Override
	public KeyValuePair<String [], String [][]> getValueHistory(String agentId, String dn, boolean includeChildMOs, String startDate,
			String endDate, int dayRange, String[] attributeNames,
			String valueRequirementSuffix, String username) throws RemoteException, ImsException {
		
		UserActivityLog.writeActivity(username, "Getting Value History for agent "+agentId+" from "+startDate+" to "+endDate+" for DN "+dn);
		// This overload returns table-shaped data (headers and rows) for one DN, with the
		// includeChildMOs flag passed through.
		return agentManager.getValueHistory(agentId, dn, includeChildMOs, startDate, endDate, dayRange, attributeNames, valueRequirementSuffix);
	}//getValueHistory

	
	@Override
	public ValueHistory[] getValueHistoryChildMOsInc(String agentId, String dn, String startDate, String endDate, int dayRange, String[] attributeNames, String valueRequirementSuffix, String username) throws RemoteException, ImsException {
		UserActivityLog.writeActivity(username, "Getting Value History ChildMOsInc for agent "+agentId+" from "+startDate+" to "+endDate+" for DN "+dn);
		return agentManager.getValueHistoryChildMOsInc(agentId, dn, startDate, endDate, dayRange, attributeNames, valueRequirementSuffix);
	}//getValueHistoryChildMOsInc

	
	@Override
	public ValueHistory[] getObjectHistoryChildMOsInc(String agentId, String dn, String startDate, String endDate, int dayRange, String username) throws RemoteException, ImsException {
		UserActivityLog.writeActivity(username, "Getting Object History for agent "+agentId+" from "+startDate+" to "+endDate+" for DN "+dn);
		return agentManager.getObjectHistoryChildMOsInc(agentId, dn, startDate, endDate, dayRange);
	}//getObjectHistoryChildMOsInc
	
	
	/* Reload configuration data without re-starting the agents */
	public void reloadConfig()  throws RemoteException, ImsException {

		// Re-reads repository settings and asks the agent manager to create agents it does not yet
		// have. Any failure is printed and rethrown as ImsException with the message only.
		System.out.println ("ImsManager.reloadConfig");
		try
		{
		    ConfigurationManager.retrieveRepositoryConfigData("ConcertSystemManager");
		    agentManager.createNewAgents(); 
		}
		catch (Exception e)
		{
			System.out.println ("Error while retrieveing RepositoryConfigData " + e);
			throw new ImsException ("retrieveRepositoryConfigData " + e.getMessage());
		}

	}//reloadConfig

	/**
	 * The OSS file and update methods below share one pattern: activity record, agent manager
	 * call, and any exception printed, logged and rethrown as ImsException carrying only its
	 * message.
	 */
	@Override
	public void storeOssLoadFiles(ArrayList<NameValuePair> files, String generation, 
								String siteName, String username) 
		throws RemoteException, ImsException {

		UserActivityLog.writeActivity (username, "Storing OSS Provisioning files, generation "+generation+" site name "+siteName);
		try
		{
			agentManager.storeOssLoadFiles(files, generation, siteName, username);
		} 
		catch (Exception e)
		{
			System.out.println ("storeOssLoadFiles " + e);
			e.printStackTrace();
			log.error("ImsManager.storeOssLoadFiles " + e, e);
			throw new ImsException (e.getMessage());
		}

	}//storeOssLoadFiles

	@Override
	public void transferFiles(String generation, String siteName, String username) 
		throws RemoteException, ImsException 
	{

		UserActivityLog.writeActivity (username, "Transfering Provisioning files to OSS, generation "+generation+" site name "+siteName);
		try
		{
			agentManager.transferFiles(generation, siteName);
		} 
		catch (Exception e)
		{
			System.out.println ("transferFiles " + e);
			e.printStackTrace();
			log.error("ImsManager.transferFiles " + e, e);
			throw new ImsException (e.getMessage());
		}

	}//transferFiles
	/**
	 * Same as the four-argument version, but also passes a configuration name to the agent
	 * manager.
	 */
	@Override
	public void storeOssLoadFiles(ArrayList<NameValuePair> files, String generation, 
								String siteName, String username, String configuration) 
		throws RemoteException, ImsException {

		UserActivityLog.writeActivity (username, "Storing OSS Provisioning files, generation "+generation+" site name "+siteName);
		try
		{
			agentManager.storeOssLoadFiles(files, generation, siteName, username, configuration);
		} 
		catch (Exception e)
		{
			System.out.println ("storeOssLoadFiles " + e);
			e.printStackTrace();
			log.error("ImsManager.storeOssLoadFiles " + e, e);
			throw new ImsException (e.getMessage());
		}

	}//storeOssLoadFiles
	public void transferFiles(String generation, String siteName, String username, String configuration) 
		throws RemoteException, ImsException 
	{

		UserActivityLog.writeActivity (username, "Transfering Provisioning files to OSS, generation "+generation+" site name "+siteName);
		try
		{
			agentManager.transferFiles(generation, siteName, configuration);
		} 
		catch (Exception e)
		{
			System.out.println ("transferFiles " + e);
			e.printStackTrace();
			log.error("ImsManager.transferFiles " + e, e);
			throw new ImsException (e.getMessage());
		}

	}//transferFiles
	
	// submit value updates request to OSS
	public void submitUpdateRequest(
			NameValuePair oss_id, 
			String moi, 
			String parameter, 
			String newValue, 
			String username) 
		throws RemoteException, ImsException 
	{

		// Records MOI, parameter and new value before forwarding the update request and the
		// caller's user name to the agent manager.
		UserActivityLog.writeActivity (username, "Submitting update file to OSS, MOI "+moi+" parameter "+parameter+" new value "+newValue);
		try
		{
			agentManager.submitUpdateRequest(oss_id, moi, parameter, newValue, username);
		} 
		catch (Exception e)
		{
			System.out.println ("submitUpdateRequest " + e);
			e.printStackTrace();
			log.error("ImsManager.submitUpdateRequest " + e, e);
			throw new ImsException (e.getMessage());
		}

	}//submitUpdateRequest


	@Override
	public KeyValuePair<String[], String[][]> getPendingUpdates() 
	{
		// Reads every row of the ValueUpdate table through a fixed agent id, asking for table data
		// back.
		String query = "select * from ValueUpdate";
		return agentManager.executeMySQLQuery("E3GAgent", query, true, null, null);
	}

	@Override
	public void clearPendingUpdates() 
	{
		// Deletes every row of the same table through the same fixed agent id, with no table data
		// returned.
		String query = "delete from ValueUpdate";
		agentManager.executeMySQLQuery("E3GAgent", query, false, null, null);
	}

	/**
	 * Runs a fixed query and prints the result to the console as comma-separated lines, headers
	 * first. Line breaks inside values become spaces, so a row ["a", "b\nc"] prints as "a,b c".
	 * With quotedValues set, double quotes turn into single quotes and each value is wrapped in
	 * double quotes.
	 */
	private void testProvisioning() {

		KeyValuePair<String [], String [][]> result = null;
		String query =  "select vc4, B2SigDegradeThrs, vc4id from  siae.vc4";
		boolean includeHeader = true;
		boolean quotedValues = false;

		try {

			result = executeMySQLQuery("E2HAgent", query, true, null, null, "opsuser");
			StringBuffer line = new StringBuffer();
			boolean firstPass = true;
			
			if(includeHeader)
			{
				// firstPass puts a comma before every column except the first, so three headers
				// print as "x,y,z".
				for(String colName : result.getKey())
				{
					if(firstPass) {
						firstPass = false;
					}//if
					else {
						line.append(',');
					}//else
					line.append(colName);
				}//for
				System.out.print(line.append('\n').toString());
			}//if
			
			for(String [] row : result.getValue()) 
			{
				firstPass = true;
				// The buffer is reused for every row and cleared here so earlier rows do not carry
				// over.
				line.setLength(0);
				for(String col : row)
				{
					if(firstPass) {
						firstPass = false;
					}//if
					else {
						line.append(',');
					}//else
					col = col.replace('\r', ' ').replace('\n', ' ');
					if(quotedValues) {
						col = col.replace('"', '\'');
						line.append('"').append(col).append('"');
					}//if
					else {
						line.append(col);
					}//else
				}//for
				System.out.print(line.append('\n').toString());
			}//for

		}//try
		catch(Exception e)
		{
			log.error("ImsManager.testProvisioning "+e.getMessage(), e);
		}//catch

	}//testProvisioning


	/**
	 * Runs two fixed check queries through the remote executeMySQLQuery, each with its own table
	 * name and report group id, and records them in the activity log under a fixed user name.
	 */
	private void testCC() {

		String query = "select moi, description from  CheckDB.Oss_2G_CC where ccId = 270";

		
		executeMySQLQuery("InterSystemAgent", query, false, "270_RAND_Value_Identical_in_Connected_BSCs", "OSS_2G_Checks", "opsuser");
		
		query = "select moi, description from  CheckDB.Oss_2G_CC where ccId = 280";
		
		executeMySQLQuery("InterSystemAgent", query, false, "280_Relation_between_FDDREPTHR2_UsedFreqThresh2dRscp_and_hys", "OSS_2G_Checks", "opsuser");
		

	}//testCC


	/**
	 * Static access to the current agent manager; it is null before the first start and after each
	 * shutdown.
	 */
	public static AgentManagerIF getAgentManagerInstance(){
		return agentManager;
	}

}
