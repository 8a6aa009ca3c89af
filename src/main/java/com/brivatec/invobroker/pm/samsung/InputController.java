package com.brivatec.invobroker.pm.samsung;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataSet.connectorManagement.FileTransferConnector;
import com.brivatec.mBeans.MoManager;

/**
 * The input module for the Samsung site state data.
 * 
 * Implementation of controller interface and abstract methods
 * Thread executes methods of this class to transfer Samsung files for processing
 *
 */

public class InputController extends Controller
{
	private FileTransferConnector connector ;
	String dataSetId ;
	
	@Override
	public void init(AgentIF agent, String controllerId)
			throws ConfigurationException
	{
		super.init(agent, controllerId) ;
		dataSetId = getDataSetId() ;	
	}

	/*
	 * implementation of abstract method in Controller
	 */
	@Override
	protected void runProcess()
	{
		// Stays null unless the transfer succeeds, so the callback gets null after a failure.
		String xmlFile[] = null ; 
		// This is outside the try, so a failure to look up the connector propagates.
		setConnector() ;
		
		try
		{
			xmlFile=transferData() ;
			// With no files there is no callback and no timestamp update.
			if (xmlFile==null){log.debug("no file found, but exception suppresed"); return;}
			// The last exception is cleared only after a successful transfer.
			exception =null;
		}
		catch(Exception e) // save last exception
		{
			exception = e ;
			logError("samsung.InputController.runProcess ", e) ;
		}
		operationTimestamp=System.currentTimeMillis(); // record operation completion time 
		agent.controllerCallback(controllerId, exception, xmlFile) ;
	}
	
	private Agent getAgent(){return (Agent)agent;}
	
	/*
	 * copy data thru connector - returns null if there are no files
	 */
	private String[] transferData() throws Exception 
	{
		return ((String [])connector.getDataNA()) ;
	}


	
	// overrides Controller.stop() 
	public void stop()
	{
		super.stop();
		// Tolerates a null connector, so a stop followed by shutdown does no harm.
		if(connector==null){return;}
		connector.retireConnection();
		connector =null;
	}
	
	// overrides Controller.shutdown() 
	public void shutdown()
	{
		log.info("samsung.InputController.shutdown() invoked") ;
		super.shutdown();
		stop(); // closes connector
	}
	
	// overrides Controller.sync() - sets log context
	@Override
	public void sync(){setLogCntxt();}	
	
	// initialises connector if not yet set; it is retired and set to null in stop()
	private void setConnector()
	{
		if(connector==null)
		{
			connector =(FileTransferConnector)MoManager.instance.getConnector(dataSetId);
			connector.setFdn(agent +"/"+controllerId+"/"+ dataSetId);
		}
	}
}
