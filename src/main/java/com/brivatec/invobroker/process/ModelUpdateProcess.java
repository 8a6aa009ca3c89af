package com.brivatec.invobroker.process;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.dataSet.dsa.AdapterException;
import com.brivatec.invobroker.dataSet.dsa.AdapterIF;
import com.brivatec.invobroker.dataSet.dsa.AdapterManager;
import com.brivatec.log.InvobrokerLogger;

import java.net.URI;

/**
 * The class which implements the Process Interface and contains
 * the actual business logic for the model update process.
 * The data produced by the transform is handed to the Data-Set Adapter
 * configured for the data set.
 * 
 */

public class ModelUpdateProcess extends Process {
	
	private String dataSetId; 
	
	/**
	 * Constructor stores the agent, controller and data set the process works for.
	 *  
	 */
	public ModelUpdateProcess(String agentId, String controllerId, String dataSetId)
	{
		super(agentId, controllerId);
		this.dataSetId = dataSetId;
	}
		
	public Object execute(Object data)
		throws ImsException 
	{
		startTimer();
		try{
			if (data != null)
			{
				URI updateDataUri = (URI) data;

		        DataSetParams dsps = ConfigurationManager.getDataSetConfigData(dataSetId, logName);
		        AdapterIF adapter = AdapterManager.getAdapter(dsps.getDsaId());
				
				String sessionId = adapter.openDataSetSession(agentId, dataSetId, controllerId, null);
		
				try {
					adapter.putData(sessionId, updateDataUri);
				} finally {
					adapter.relinquishDataSetSession(sessionId);
				}
				
				setDataSetStats(dataSetId, updateDataUri.getPath());
				return ""; 
			}
			else
			{
				InvobrokerLogger.getCntxtLogger().warn(
					"ModelUpdateProcess will not execute because there is no data to process (null)");
				return null;
			}		
		}catch(AdapterException ae){
			throw ae;
		}catch(RepositoryLocateException ex){
			throw new ConfigurationException(ex);
		}
	}
}
