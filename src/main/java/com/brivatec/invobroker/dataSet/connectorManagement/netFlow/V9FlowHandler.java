package com.brivatec.invobroker.dataSet.connectorManagement.netFlow;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;

/**
 * Implemenation of a V9 NetFlow handler.
 */

public class V9FlowHandler extends FlowHandler {

	//The NetFlowv9 message format consists of a packet header followed by one or more flow sets.
	private FlowSet flowSet;
	//The Template Flow Set defines the format of subsequent Data Flow Sets.
	private Template template;
	//contain the actual flows.
	private V9Flow flow;
	
	private V9FlowCache cache;
	/**
	 * Builds a flow handler.
	 * @param source source of the netflow datagrams.
	 * @param fifosize size of the queue with the received datagrams from the source.
	 * @param flowConfig key fields and fields of the storadge template.
	 */
	public V9FlowHandler(InetAddress source, int fifosize, int[][] flowConfig) {

		super(source, fifosize);
		
		this.header = new V9FlowHeader();
		
		flow = new V9Flow();
		flowSet = new FlowSet();

		int[] keyFields = {FieldType.IPV4_SRC_ADDR,FieldType.IPV4_DST_ADDR,FieldType.SRC_TOS};
		int[] fields =  {FieldType.IPV4_SRC_ADDR,FieldType.IPV4_DST_ADDR,FieldType.SRC_TOS,
				FieldType.IN_PKTS,FieldType.IN_BYTES};
		int[] v5keyFieldsN = {FieldType.IPV4_SRC_ADDR, FieldType.IPV4_DST_ADDR, FieldType.INPUT_SNMP, FieldType.L4_SRC_PORT, FieldType.L4_DST_PORT, FieldType.PROTOCOL, FieldType.SRC_TOS};
		int[] v5fieldsN =    {FieldType.IPV4_SRC_ADDR, FieldType.IPV4_DST_ADDR, FieldType.IPV4_NEXT_HOP, FieldType.INPUT_SNMP, FieldType.OUTPUT_SNMP, FieldType.IN_PKTS, FieldType.IN_BYTES, FieldType.L4_SRC_PORT,
				FieldType.L4_DST_PORT, FieldType.TCP_FLAGS, FieldType.PROTOCOL, FieldType.SRC_TOS, FieldType.DST_AS, FieldType.SRC_AS, FieldType.SRC_MASK, FieldType.DST_MASK, FieldType.LAST_SWITCHED, FieldType.FIRST_SWITCHED};
		int[] v5keyFields = {  8, 12,10,  7, 11,  4, 5};
		int[] v5fields = {  8, 12, 15, 10, 14,  2,  1, 7, 11, 6, 4, 5, 17, 16, 9, 13, 21, 22 };
		
		
		keyFields = flowConfig[0];
		fields = flowConfig[1];
		
		// Initializes the storadge template.
		Template storadgeTemplate;
		if(fields == null)
			storadgeTemplate = new Template(keyFields);
		else
			storadgeTemplate = new Template(fields, keyFields);
		
		System.out.println("V9Flow() Storadge template: " + storadgeTemplate);
		this.cache = new V9FlowCache(storadgeTemplate);
		
		//Does not use the superclass cache.
		super.cache = null;
	}

	/**
	 * Gets the version of the NetFlow version 9 handler.
	 * @return version of the NetFlow handler.
	 */
	public int getVersion() {
		return 9;
	}

	/**
	 * Returns the size of the netflow header.
	 * @return size of the netflow header.
	 */
	public int getHeaderSize() {
		return 20;
	}
	
	/**
	 * Returns the maximum size of the netflow flow record.
	 * @return maximum size of the netflow flow record.
	 */
	public int getFlowSize() {
		return 48; 
	}
	
	/**
	 * Gets the maximum number of flow records per packet.
	 * @return maximum number of flow records per packet.
	 */
	public int getMaxFlowsPerPacket() {
		return 30;
	}
	
	// Flow -----------------------------------------------------------
	private long nextFlow = -1; // next expected flow
	private long missedFlows = 0;
	private long aheadTimes = 0;
	
	// Netflow Handler specific statistics
	public Map getStatistics() {
		Map statistics = super.getStatistics();

		statistics.put("missed flows", new Long(missedFlows));
		statistics.put("number of times ahead", new Long(aheadTimes));
		
		return statistics;
	}

	/**
	 * Takes some action according to the header of the netflow datagram.
	 */	
	public boolean checkHeader(FlowHeader header) {

		// Checks whether there were any missed flows
		long flowNumber = ((V9FlowHeader)header).getPackageSequence();
		if ((nextFlow != -1) && (nextFlow != flowNumber)) {
			if (flowNumber > nextFlow){
				missedFlows = missedFlows + (flowNumber - nextFlow);
			} else{
				aheadTimes++;
			}
	 	}
		nextFlow = (flowNumber + header.getCount()); 
		
		return true;
	}
	
	/**
	 * String representation for the netflow handler. 
	 * @return string representation for the netflow handler.
	 */
	public String toString() {
		return "Version 9 NetFlow Handler, listening to flows from " + getSource();
	}

	/**
	 * Updates the flow storage with a flow.
	 */	
	public boolean handle(Object element) {
		int i;
				
		byte[] data = (byte[]) element;
		int flowSetOffset;


		totalPackets++;
		// A datagram shorter than the header is dropped; it stays out of validPackets.
		if (data.length < getHeaderSize())
			return false;
		// Read the data packet header from the byte buffer
		header.setData(data);
		System.out.println(this.header);
		
		int flowSetCount = header.getCount();
		
		i = 0;
		flowSetOffset = getHeaderSize();

		// Add each flow in the packet to a low-level cache
		while (i < flowSetCount && flowSetOffset + 4 <= data.length) {
			// reset the position of the byte buffer
			// as we are reading multiple flow records
			flowSet.setData(data, flowSetOffset);
			// The flow set length covers its own 4 byte header and must lie within the packet; a
			// truncated flow set ends the packet, which then stays out of validPackets.
			int flowSetLength = flowSet.getLength();
			if (flowSetLength < 4 || flowSetLength > data.length - flowSetOffset)
				return false;
			System.out.println("Yes, " + flowSet);
			
			process: {
				if(flowSet.getId()==0){ //template sets ID is equal to "0".
					Template t = null;
					while ((t = flowSet.getNextTemplate() ) != null) {
						syncTemplates(t);
						System.out.println(t);
						template = t;
					}
				}
				else if(flowSet.getId()!=1){	//1 is an options template, which is not read
					if(template == null || template.getId() != flowSet.getId())
					{
						System.out.println("Template Id: " + flowSet.getId() + " does not exist!!");
						break process;
					}
					System.out.println("Yes, V9FlowHandler.handle " + (flow == null ? "null" : "not null"));
					flow.setTemplate(template);
					flowSet.setFlow(flow);
					// Adds each flow to the cache.
					V9Flow f = null;
					while ((f = flowSet.getNextFlow()) != null) {
						System.out.println(f);
						cache.put(flow);
						totalFlows++;
						
						// Pass over the whole chain.
						boolean filtered = false;
						for (int j = 0; (!filtered) && j < filters.length; j++)
							filtered = filters[j].filter(flow);
						if (filtered) {
							filteredFlows++;
						} else {
							// Accounts the flow with the whole chain.
							for (int j = 0; j < accountants.length; j++)
								accountants[j].account(flow);
						}
					}
				}
			}
			i++;
			flowSetOffset = flowSetOffset + flowSetLength;
		}

		validPackets++;
		return true;
	}	

	public String getOutputCSVfile() {
		// Gets flows from the cache.
		byte[][] flows = cache.exportAll();
		int ipdrCount = flows.length;

		String outFileName = "../tmp/outCVSfile.txt";

		long timer_StartTime = System.currentTimeMillis();
		long timer_EndTime = 0;
		long timer_IOtime = 0;

		BufferedWriter fWriter = null;
		try {
			File outFile = new File(outFileName);
			fWriter = new BufferedWriter(new FileWriter(outFile));

			V9Flow flow = new V9Flow();
			// Changes the flow template.
			flow.setTemplate(cache.getTemplate());
			System.out.println("CSV output template: " + cache.getTemplate());
			
			StringBuffer line = new StringBuffer();
			
			for ( int i = 0; i < ipdrCount; i++ ) {
				flow.setData(flows[i], 0);
				long noIOstart = System.currentTimeMillis();
				line.setLength(0);
				flow.toCSV(line);
				timer_IOtime += System.currentTimeMillis() -  noIOstart;
				
				fWriter.write(line.toString());
				fWriter.newLine();
			}

			fWriter.close();

			timer_EndTime = System.currentTimeMillis();// end time of CSV file creation
			long timer_TotalTime = timer_EndTime - timer_StartTime;
			double actualTime = (double) timer_TotalTime / 1000.0;
			double i_rate = (double) ipdrCount / actualTime;
			double IOrate = (double) ipdrCount / (timer_IOtime / 1000.0);
		} catch (Exception e) {
			System.out.println("Error: " + e);
			e.printStackTrace();
			return null;
		} finally {
			if (fWriter != null) {
				try {
					fWriter.close();
				} catch (IOException ignored) {
				}
			}
		}
		
		return outFileName;
	}

	/**
	 * Syncronize the V9 template information with a received template.
	 * @param t V9 template to add information to.
	 */
	private void syncTemplates(Template t) {
		// Sets the key field to the received template.
		t.setKeyFields(cache.getTemplateKeyFields());
		
	    // If the cache template has unknown fields then updates the
		// cache fields with the received template.
		if (cache.isRouterTemplate())
			cache.setTemplateFields(t.getFields());
	}
}
