/*
 * Polls a file-transfer connector for the next data file and reports its path, or any failure, to
 * the agent through controllerCallback. The connector is fetched from MoManager by data-set id on
 * the first run after init or stop. stop retires and drops it, so the next run fetches a fresh
 * one.
 */
package com.brivatec.invobroker.pm.ERNI;

import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataSet.connectorManagement.FileTransferConnector;
import com.brivatec.mBeans.MoManager;

import java.net.URI;

public class InputController extends Controller
{
  private FileTransferConnector connector;
  String      dataSetId;

  @Override
  public void init(AgentIF agent, String controllerId)
          throws ConfigurationException
  {
    super.init(agent,controllerId);
    dataSetId = getDataSetId();
  }
  @Override
  protected void runProcess()
  {
    String xmlFile = null;

    setConnector();
    try
    {
      xmlFile = transferData();
      // A null URI means nothing was available, and returning here skips the callback, so the
      // agent is not told.
      if(xmlFile == null)
      {
        log.debug("no file found, but exception suppresed");
        return;// do not report problem to Agent
      }
      exception = null;
    }
    catch(Exception e)
    {
      exception = e;
      logError("ERNI.InputController.runProcess ",e);
    }
    operationTimestamp = System.currentTimeMillis();
    agent.controllerCallback(controllerId, exception, xmlFile);
  }
  private Agent getAgent()
  {
    return (Agent)agent;
  }
  private String transferData()throws Exception
  {
    URI dataUri = (URI)connector.getData();
    return (dataUri == null ? null : dataUri.getPath());
  }

  @Override
  public void stop()
  {
    super.stop();
    if(connector == null)
      return;
    connector.retireConnection();
    connector = null;
  }

  @Override
  public void shutdown()
  {
    log.info("ERNI.InputController.shutdown() invoked");
    super.shutdown();
    stop();
  }
  @Override
  public void sync()
  {
    setLogCntxt();
  }
  private void setConnector()
  {
    if(connector == null)
    {// first create
// get connector from core
      connector = (FileTransferConnector)MoManager.instance.getConnector(dataSetId);
      // setFdn receives the agent, controller id and data-set id joined with slashes.
      connector.setFdn(agent + "/" + controllerId + "/" + dataSetId);
    }
  }
}
