package com.brivatec.invobroker.dataSet.connectorManagement.netFlow;

import java.util.HashMap;

/**
 * Cache implementation for flow records.
 * The V9FlowCache class contains a HashMap directly.
 */
public class V9FlowCache {

	/**
	 * Container.
	 */
	private HashMap flows;
	
	/**
	 * Temporary flow.
	 */
	private V9Flow tFlow;
	
	StringBuffer flowId = new StringBuffer();
	
	/**
	 * Flow template.
	 */
	private Template template;
	
	/**
	 * Router template which has empty field array space. 
	 */
	private boolean routerTemplate;

	/**
	 * Builds the flow cache.
	 * @param template flow template.
	 */
	public V9FlowCache(Template template) {
		this.flows = new HashMap();
		this.tFlow = new V9Flow();  
		
		this.template = template;
		this.routerTemplate = template.getFields() == null; 
		
		tFlow.setTemplate(template);
	}
	
	/**
	 * Sets the flow cache template.
	 * @param template
	 */
	public void setTemplate(Template template) {
		this.template = template;
	}

	/**
	 * Gets the flow cache template.
	 * @return flow cache template.
	 */
	public Template getTemplate() {
		return template;
	}

	/**
	 * Returns true if template fields are unknown.
	 * @return true if template fields are unknown.
	 */
	public boolean isRouterTemplate() {
		return routerTemplate;
	}
	
	/**
	 * Returns the key fields identifier of the template.
	 */
	public int[] getTemplateKeyFields() {
		return template.getKeyFields();
	}

	/**
	 * Sets the given fields to the current flow cache template
	 * if no field is set yet.
	 * @param fields fields to be sets.
	 */
	public void setTemplateFields(Template.Field[] fields) {
		if (template.getFields() == null)
			template.setFields(fields);
	}
	
	/**
	 * Inserts the given flow if the corresponding key is not already contained in
	 * the cache. If there exists the flow key in the cache the counteres of the
	 * flow are updated.
	 * @return the old flow for the given key or null if there was no old flow.
	 */
	public synchronized byte[] put(V9Flow flow) {
		
		// Gets flow key.
		// Get the stored flow for the given key.
		String id = getFlowId(flow);
		byte[] storedFlow = (byte[]) flows.get(id);
		
		if (storedFlow == null) {
			// Stores the flow cloned with the target template.
			if (routerTemplate)
				flows.put(id, flow.getData());
			else
				flows.put(id, flow.getData(template));
			
			return null;
		} else {
			// Updates the counteres of the stored flow.
			tFlow.setData(storedFlow, 0);

			// update packet counter
			updateCounter(FieldType.IN_PKTS, flow);

			// update bytes counters
			updateCounter(FieldType.IN_BYTES, flow);
			
			return storedFlow;
		}
	}
	
	/**
	 * Updates the counter with a new flow field.
	 * @param fieldType kind of information contained in the flow.
	 * @param srcFlow flow.
	 */
	private void updateCounter(int fieldType, V9Flow srcFlow) {
		tFlow.setField(fieldType, tFlow.getField(fieldType) + srcFlow.getField(fieldType));
	}
	
	/**
	 * Inserts the given flow if the corresponding key is not already contained in
	 * the cache.
	 * @return the old flow for the given key or null if there was no old flow.
	 */
	public synchronized byte[] put(byte[] flow) {
		tFlow.setData(flow, 0);
		
		return (byte[]) flows.put(getFlowId(tFlow), flow);
	}
	/**
	 * Gets the flow identifier.
	 * @param flow flow with the identifier.
	 * @return flow identifier.
	 */
	private String getFlowId(V9Flow flow) {
		return flow.getKey();
	}
	
	/**
	 * Gets an element from the hash with the given identifier.
	 * @param id element identifier in the hash.
	 * @return element in the hash with the given identifier.
	 */
	public synchronized byte[] get(String id) {
		return (byte[]) flows.get(id);
	}
	
	/**
	 * Removes an element from the hash with the given identifier.
	 * @param id element identifier in the hash.
	 * @return element removed from hash.
	 */
	public synchronized byte[] remove(String id) {
		return (byte[]) flows.remove(id);
	}

	/**
	 * Return all flows in the cache in an array of flows in binary format.
	 * @return all flows in the cache in an array of flows in binary format.
	 */
	public synchronized byte[][] getAll() {
		return (byte[][]) flows.values().toArray(new byte[0][]);
	}

	/**
	 * Clear hash.
	 */
	public synchronized void clear() {
		flows.clear();
	}
	
	/**
	 * Is the hash empty?
	 * @return true if the hash is empty.
	 */
	public synchronized boolean isEmpty() {
		return flows.isEmpty();
	}

	/**
	 * Does the hash contain an element with the given identifier?
	 * @param id element identifier in the hash.
	 * @return true if the hash contains an element with the given identifier.
	 */
	public synchronized boolean contains(String id) {
		return flows.containsKey(id);
	}
	
	/**
	 * Returns the content of the cache in an array of flows.
	 * This operation clears the cache.
	 * @return content of the cache.
	 */
	public synchronized byte[][] exportAll() {
		byte[][] rv = (byte[][]) flows.values().toArray(new byte[0][]);
		flows.clear();
		return rv;
	}
	
	/**
	 * Prints the given flows to the standard output.
	 * @param flows flows to be printed.
	 */
	private void printFlows(byte[][] flows) {

		System.out.println("V9FlowCache.printFlows()");
		for (int i = 0; i < flows.length; i++) {
			tFlow.setData(flows[i], 0);
			System.out.println(tFlow);
		}
	}
	
}
