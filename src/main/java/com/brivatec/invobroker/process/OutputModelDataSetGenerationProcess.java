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
 * the actual business logic for the model data set generation process.
 * The data is retrieved through the Data-Set Adapter configured for the
 * data set.
 * 
 */
public class OutputModelDataSetGenerationProcess extends Process
{

	private String dataSetId;

	/**
	 * Constructor stores the agent, controller and data set the process works for.
	 */
	public OutputModelDataSetGenerationProcess(String agentId, String controllerId, String dataSetId)
	{
		super(agentId, controllerId);
		this.dataSetId = dataSetId;
	}

	public Object execute(Object data) throws ImsException
	{
		URI retrievedData = null;
		startTimer();
		try
		{
			InvobrokerLogger.getCntxtLogger().info("Output Model DataSet Generation Process now running");

			DataSetParams dsps = ConfigurationManager.getDataSetConfigData(dataSetId, logName);
			AdapterIF adapter = AdapterManager.getAdapter(dsps.getDsaId());

			String sessionId = adapter.openDataSetSession(agentId, dataSetId, controllerId, null);
			try
			{
				retrievedData = adapter.getData(sessionId);
			} finally
			{
				adapter.relinquishDataSetSession(sessionId);
			}
			InvobrokerLogger.getCntxtLogger().info("Output Model DataSet Generation Process finished");
			
			setDataSetStats(dataSetId, retrievedData.getPath());
			return retrievedData;
		} catch (AdapterException e)
		{
			throw e;
		} catch (RepositoryLocateException ex)
		{
			throw new ConfigurationException(ex);
		}
	}
}
