package com.brivatec.invobroker.process;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.dataSet.connectorManagement.ConnectorIF;
import com.brivatec.invobroker.dataSet.dsa.AdapterException;
import com.brivatec.invobroker.dataSet.dsa.AdapterIF;
import com.brivatec.invobroker.dataSet.dsa.AdapterManager;
import com.brivatec.mBeans.MoManager;

import java.net.URI;

/**
 * This class may be executed as a separate thread, and has
 * the responsibility of receiving data and delivering it
 * to a DSA.
 */

public class ClientDataProvisionService extends Process {

  /**
   * Data set identifier of the object involved in the DCP that
   * this Process instance is performing
   */
  private String dataSetId;
  
  
  /**
   * dataSetId selects the connector that execute() delivers to.
   */
  public ClientDataProvisionService (String agentId,
                                      String controllerId, 
                                      String dataSetId)
  {
  	super (agentId, controllerId);
  	
  	this.dataSetId = dataSetId;
  }

  /**
   * Deliver data obtained from an IMS instance to a DSA from which it can
   * be acquired by a client outside IMS
   * @param data Input data of unknown type that must be handled correctly
   * during execution, or an ImsException thrown (for example if the data
   * doesn't match that defined in the pertinent repository.
   * @return null Object return value, but does not use any return value as
   * none is required 
   * @throws ImsException
   */

  public Object execute (Object data) throws ImsException
  {
    startTimer();

	try
	{
	  // data must be a URI. Any other type, or any connector failure, is rethrown wrapped in an
	  // ImsException.
	  URI dataToDeliver = (URI)data;
	  
      ConnectorIF connector = MoManager.instance.getConnector (dataSetId);
      try {
        connector.putData (dataToDeliver);
      } finally {
        // The connection is retired whether or not putData succeeds.
        connector.retireConnection();
      }

		// Store Stats
		
		setDataSetStats(dataSetId,dataToDeliver.getPath());
	}
	catch (Exception e)
	{
		throw new ImsException (e);
	}
	
	return null;
  }
  
  
  /**
   * Session-based delivery through the DSA configured for the data set. AdapterException
   * propagates unchanged, and a repository lookup failure becomes a ConfigurationException.
   */
  public Object execute_Old (Object data) throws ImsException
  {
    startTimer();

	try
	{
	  URI dataToDeliver = (URI)data;		    
	    DataSetParams dsps = ConfigurationManager.getDataSetConfigData(dataSetId,logName);
	    AdapterIF adapter = AdapterManager.getAdapter(dsps.getDsaId());
	    String sessionId = adapter.openDataSetSession (agentId,dataSetId,controllerId,null);
	    try
	    {
	      adapter.putData(sessionId,dataToDeliver);
	    }
	    finally
	    {
	      adapter.relinquishDataSetSession(sessionId);
	    }
	    
		// Store Stats
		
		setDataSetStats(dataSetId,dataToDeliver.getPath());
	}
	catch (AdapterException ae)
	{
		throw ae;
	}
	catch (RepositoryLocateException ex)
	{
		throw new ConfigurationException (ex);
	}
	
	return null;
  }
  
}
