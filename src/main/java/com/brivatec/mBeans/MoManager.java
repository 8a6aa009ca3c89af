/*
 * Keeps one DataSetMO per data set id in a single shared map and looks them up to build connectors
 * and to read or update statistics. createDataSetMo must run for an id before the other methods,
 * since they cast and dereference the map entry without a null check.
 */
package com.brivatec.mBeans;

import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataSet.connectorManagement.Connector;
import com.brivatec.invobroker.dataSet.connectorManagement.ConnectorFactory;
import com.brivatec.invobroker.dataSet.connectorManagement.ConnectorIF;

import java.util.HashMap;
import java.util.List;

/**
 * MoManager
 * Manages all DataSet management objects
 */
public class MoManager {

	public static final MoManager instance = new MoManager();
	private HashMap mos = new HashMap();
	
	private MoManager(){	
	}
	

	public ConnectorIF getConnector(String dataSetId){
		DataSetMO dsMo = (DataSetMO)mos.get(dataSetId);		
		Connector c = (Connector)ConnectorFactory.getConnector(dsMo.getUri(),dsMo.getDataSetParams().getDsaId());
		c.setDsMo(dsMo);
		return c;
	}
	
	public void createDataSetMo(String dataSetId) throws ConfigurationException{
		// A repeated id keeps its first DataSetMO, so stats already stored on it survive.
		if(mos.containsKey(dataSetId))
			return;
		mos.put(dataSetId,new DataSetMO(dataSetId));		
	}
	
	public List getDataSetStats(String dataSetId){
		return ((DataSetMO)mos.get(dataSetId)).getStats();
	}
	
	public void setDataSetStats(String dataSetId, long size, long time){		
		((DataSetMO)mos.get(dataSetId)).setStats(size,time);
	}
	
	public DataSetMO getDataSetMo(String dataSetId){
		return (DataSetMO)mos.get(dataSetId);
	}
}
