/*
 * Wires the merger pipeline into the base agent: the three factory methods supply the input,
 * integration and output controllers, and one FileMerger built from the agent id is shared through
 * mergeFile and renameOutFile. The integration side appends each fetched file to the merge file,
 * and the output side later renames that file for delivery.
 */
package com.brivatec.invobroker.merger;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;

import java.io.IOException;
import java.net.URI;

public class Agent extends com.brivatec.invobroker.agent.Agent{

	private FileMerger merger;

	public Agent(String agentId) {
		super(agentId);
		merger = new FileMerger(agentId);
	}

	@Override
	protected Controller createInputController() {
		return new com.brivatec.invobroker.merger.InputController();
	}
	@Override
	protected Controller createIntegrationController() {
		return new com.brivatec.invobroker.merger.IntegrationController();
	}

	@Override
	protected Controller createOutputController() {
		return new com.brivatec.invobroker.merger.OutputController();
	}

	public void init() throws ConfigurationException, ImsException {
		super.init();
	}

	public String getAdditionalInfo() {
		return configParams.getAdditionalInfo();
	}

	public String getDomain() {
		return configParams.getDomain();
	}

	public void shutdown(){
		log.info("merger.Agent.shutdown() invoked");
		super.shutdown();
	}

	/**
	 * IO failures while opening the channels are logged rather than rethrown, so the calling
	 * controller sees no exception from them.
	 */
	public void mergeFile(String dataFile)
	{
		try {
			merger.merge(dataFile);
		} catch (IOException ioe) {
			log.error("merger.Agent.mergeFile: Failed to open file channels.",  ioe);
		}
	}

	protected URI renameOutFile() {
		return merger.renameOutFile();
	}

}
