/*
 * Acquires a data set for dataSetId and returns the URI of the retrieved data, recording stats
 * from that URI's path. execute takes the data set's connector from MoManager, reads the data and
 * retires the connection. execute_Old opens an adapter session, gets the data and relinquishes the
 * session.
 */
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

public class ExternalDataSetAcquisitionProcess extends Process
{
  private String dataSetId;
  
  public ExternalDataSetAcquisitionProcess (String agentId,
                                            String controllerId,
                                            String dataSetId)
  {
  	super (agentId,controllerId);
  	this.dataSetId = dataSetId;
  }

  


  /**
   * The session is relinquished in finally even if getData throws. AdapterException is rethrown as
   * it is, and RepositoryLocateException is wrapped as ConfigurationException.
   */
  public Object execute_Old (Object data) throws ImsException
  {
    startTimer();
    URI retrievedData = null;
  	
  	try
  	{
  	  DataSetParams dsps = ConfigurationManager.getDataSetConfigData(dataSetId,logName);
	    AdapterIF adapter = AdapterManager.getAdapter(dsps.getDsaId());
  		String sessionId = adapter.openDataSetSession (agentId,dataSetId,controllerId,null);
  		try
  		{
  		  retrievedData = adapter.getData(sessionId);
  		}
  		finally
  		{
  		  adapter.relinquishDataSetSession (sessionId);
  		}
  		
	    // Store Stats
	    
	    setDataSetStats(dataSetId,retrievedData.getPath());
  	}
  	catch (AdapterException e)
  	{
  		throw e;
  	}
  	catch (RepositoryLocateException ex)
  	{
  		throw new ConfigurationException (ex);
  	}
  	
  	return retrievedData;
  }

  @Override
  public Object execute (Object data) throws ImsException
  {
    startTimer();
    URI retrievedData = null;

    try
    {
      // The result is discarded; if the lookup throws RepositoryLocateException, it surfaces as
      // ConfigurationException before any connector is taken.
      ConfigurationManager.getDataSetConfigData (dataSetId,logName);
      ConnectorIF connector = MoManager.instance.getConnector (dataSetId);
      // The cast requires the connector to return a URI.
      retrievedData = (URI)connector.getData();
      connector.retireConnection();        

      // Store Stats
  
      setDataSetStats(dataSetId,retrievedData.getPath());
    }
    catch (RepositoryLocateException ex)
    {
	    throw new ConfigurationException (ex);
	  }

	  return retrievedData;
  }
}
