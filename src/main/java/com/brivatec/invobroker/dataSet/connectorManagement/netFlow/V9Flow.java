package com.brivatec.invobroker.dataSet.connectorManagement.netFlow;

import com.brivatec.invobroker.dataSet.connectorManagement.netFlow.net.IpAddr;
import com.brivatec.invobroker.dataSet.connectorManagement.netFlow.util.ByteUtil;

/**
 * NetFlow version 9 flow record implementation
 * The NetFlowv9 message format consists of a packet header
 * followed by one or more flow sets.
 * Each flow is a fixed length structure that is encapsulated
 * into a flow package.
 */
public class V9Flow extends Flow {

	/**
	 * Flow template.
	 */ 
	private Template template;
	
	/**
	 * Constructor.
	 */
	public V9Flow() {

	}
	
	/**
	 * Constructor.
	 */
	public V9Flow(Template t) {
		template = t;
	}
	
	/**
	 * Sets the data associated with the flow.
	 * @param data data associated with the flow.
	 * @param offset offset associated with the flow.
	 * @param template template associated with the flow.
	 */
	public void setData(byte[] data, int offset, Template template) {
		super.setData(data, offset);
		this.template = template;
	}

	/**
	 * Sets the template associated with the flow.
	 * @param template template associated with the flow.
	 */
	public void setTemplate(Template template) {
		this.template = template;
	}
	
	/**
	 * Gets the length of the flow.
	 * @return length of flow.
	 */ 
	public int getLength() {
		return template.getDataLength();
	}

	/**
	 * Gets the value of a field of the flow.
	 * @param fieldType type of the field.
	 * @return value of the field, or -1 for an unsupported field length.
	 */
	public long getField(int fieldType) {

		Template.Field f = template.getField(fieldType);
		
		switch (f.length) {
		case 1: return ByteUtil.getUByte(data, offset + f.offset);
		case 2: return ByteUtil.getUShort(data, offset + f.offset);
		case 4: return ByteUtil.getULong(data, offset + f.offset);
		}
		
		return -1;
	}
	
	public void setField(int fieldType, long value) {
		Template.Field f = template.getField(fieldType);
		
		switch (f.length) {
		case 1: ByteUtil.setUByte(data, offset + f.offset, (int) value); break;
		case 2: ByteUtil.setUShort(data, offset + f.offset, (int) value); break;
		case 4: ByteUtil.setULong(data, offset + f.offset, value); break;
		}		
	}

	/**
	 * Updates the counters of the flow.
	 */ 
	public void updateCounters() {
		
	}
	
	/**
	 * Appends the template fields of the flow in csv format.
	 * @param buff buffer the csv line is appended to.
	 */
	public void toCSV(StringBuffer buff) {
		
		boolean firstField = true;
		
		long value;
		for (Template.Field f : template.getFields()) {
			
			value = -1;
			switch (f.length) {
			case 1: value = ByteUtil.getUByte(data, offset + f.offset); break;
			case 2: value = ByteUtil.getUShort(data, offset + f.offset); break;
			case 4: value = ByteUtil.getULong(data, offset + f.offset); break;
			}
			
			if (firstField)
				firstField = false;
			else
				buff.append(',');
			
			buff.append(value);
		}

	}
	
	public long getSrcAddr() {
		return template.getFieldValue(FieldType.IPV4_SRC_ADDR, data, offset);
	}

	public long getDstAddr() {
		return template.getFieldValue(FieldType.IPV4_DST_ADDR, data, offset);
	
	}
	
	public long getNextHop() {
		return ByteUtil.getULong(data, offset + template.getFieldOffset(FieldType.IPV4_NEXT_HOP)); 
	}
	
	public int getInputIf() {
		return ByteUtil.getUShort(data, offset + template.getFieldOffset(FieldType.INPUT_SNMP)); 
	}
	
	public int getOutputIf() {
		return ByteUtil.getUShort(data, offset + template.getFieldOffset(FieldType.OUTPUT_SNMP)); 
	}

	public long getDPkts() {
		return ByteUtil.getULong(data, offset + template.getFieldOffset(FieldType.IN_PKTS)); 
	}

	public long getDOctets() {
		return ByteUtil.getULong(data, offset + template.getFieldOffset(FieldType.IN_BYTES)); 
	}

	public long getFirst() {
		return ByteUtil.getULong(data, offset + template.getFieldOffset(FieldType.FIRST_SWITCHED));
	}

	public long getLast() {
		return ByteUtil.getULong(data, offset + template.getFieldOffset(FieldType.LAST_SWITCHED));
	}

	public int getSrcPort() {
		return ByteUtil.getUShort(data, offset + template.getFieldOffset(FieldType.L4_SRC_PORT));
	}

	public int getDstPort() {
		return ByteUtil.getUShort(data, offset + template.getFieldOffset(FieldType.L4_DST_PORT));
	}

	public String toString() {
		String rv = "Flow:\n";
		
		// Dump all fields 
		rv += template.flow2String(data, offset);

		// Dump hardcoded version
		rv += "\n\n" + toStringHardcoded();
		
		return rv;
	}
	
	public String toStringHardcoded() {
		
		return "SrcAddr: " 	+ IpAddr.toString(getSrcAddr()) + "\n" +  
			   "DstAddr: "	+ IpAddr.toString(getDstAddr()) + "\n" +
		   	   "NextHop: "	+ IpAddr.toString(getNextHop()) + "\n" +
		   	   "InputIf: "	+ getInputIf() + "\n" +
			   "OutputIf: "	+ getOutputIf() + "\n" +
			   "DPkts: "	+ getDPkts() + "\n" +
			   "DOctets: "	+ getDOctets() + "\n" +
			   "First: "	+ getFirst() + "\n" + 
			   "Last: "		+ getLast() + "\n" + 
			   "SrcPort: "	+ getSrcPort() + "\n" +
			   "DstPort: "	+ getDstPort() + "\n" +
			   "TcpFlags: "	+ getTcpFlags() + "\n" +
			   "Prot: "		+ getProt() + "\n" +
			   "TOS: "		+ getTOS() + "\n" +
			   "SrcAS: "	+ getSrcAS() + "\n" +	  
			   "DstAS: "	+ getDstAS() + "\n" +
			   "SrcMask: "	+ getSrcMask() + "\n" +			  
			   "DstMask: "	+ getDstMask();
	}
	
	/**
	 * This method is used to get the csv format string with the version 5 fields.
	 * @param buff StringBuffer objects.
	 */
	public void toCSVv5(StringBuffer buff) {

		buff.append(getSrcAddr())
			.append(',').append(getDstAddr())
			.append(',').append(getNextHop())		   
			.append(',').append(getInputIf())
			.append(',').append(getOutputIf())
			.append(',').append(getDPkts())
			.append(',').append(getDOctets())
			.append(',').append(getFirst())
			.append(',').append(getLast())
			.append(',').append(getSrcPort())
			.append(',').append(getDstPort())
			.append(',').append(getTcpFlags())
			.append(',').append(getProt())
			.append(',').append(getTOS())
			.append(',').append(getSrcAS())
			.append(',').append(getDstAS())
			.append(',').append(getSrcMask())
			.append(',').append(getDstMask());
	}

	public String toShortString() {
		return IpAddr.toString(getSrcAddr()) + "." + getSrcPort() + " -> " + 
			IpAddr.toString(getDstAddr()) + "." + getDstPort() +
			" " + getDOctets() + " " + getProt();
	}

	/**
	 * Returns a copy of the data associated with this flow.
	 */
	public byte[] getData() {
		
		int len = template.getDataLength(); 
		byte[] copy = new byte[len];
		for (int i = 0; i < len; i++)
			copy[i] = data[offset + i];
		return copy;
	}

	/**
	 * Returns a compacted copy of the flow data, with respect to the destination template.
	 * @param dstTemplate template used to compact the data, with respect to.
	 * @return compacted copy of the flow data
	 */
	public byte[] getData(Template dstTemplate) {
		return dstTemplate.getData(data, offset, template);
	}

	/**
	 * Returns this flow key value.
	 */
	public String getKey() {
		return template.getKeyValue(data, offset);
	}
	
	/**
	 * Returns this flow key value.
	 */
	public String getKey(int[] keyFields) {
		return template.getKeyValue(keyFields, data, offset);
	}

	/**
	 * Sets the number of packets in the flow.
	 * @param pkts number of packets of flow.
	 * @see Flow#setDPkts(long)
	 */
	public void setDPkts(long pkts) {
		ByteUtil.setULong(data,  offset + template.getFieldOffset(FieldType.IN_PKTS), pkts);
	}

	/**
	 * Sets the number of octets in the flow.
	 * @param octets number of octets of flow.
	 * @see Flow#setDOctets(long)
	 */
	public void setDOctets(long octets) {
		ByteUtil.setULong(data,  offset + template.getFieldOffset(FieldType.IN_BYTES), octets);
	}

	/**
	 * Sets begining of flow in ms since router's boot.
	 * @param first begining of flow.
	 * @see Flow#setFirst(long)
	 */
	public void setFirst(long first) {
		ByteUtil.setULong(data,  offset + template.getFieldOffset(FieldType.FIRST_SWITCHED), first);
	}

	/**
	 * Sets end of flow in ms since router's boot.
	 * @param last end of flow.
	 * @see Flow#setLast(long)
	 */
	public void setLast(long last) {
		ByteUtil.setULong(data,  offset + template.getFieldOffset(FieldType.LAST_SWITCHED), last);
	}

	/**
	 * Returns the value of the flow TCP flags.
	 */
	public int getTcpFlags() {
		return ByteUtil.getUByte(data, offset + template.getFieldOffset(FieldType.TCP_FLAGS)); 
	}

	public int getProt() {
		return ByteUtil.getUByte(data, offset + template.getFieldOffset(FieldType.PROTOCOL)); 
	}

	public int getTOS() {
		return ByteUtil.getUByte(data, offset + template.getFieldOffset(FieldType.SRC_TOS)); 
	}

	public int getSrcAS() {
		return ByteUtil.getUShort(data, offset + template.getFieldOffset(FieldType.SRC_AS)); 
	}

	public int getDstAS() {
		return ByteUtil.getUShort(data, offset + template.getFieldOffset(FieldType.DST_AS)); 
	}
	
	public int getSrcMask() {
		return ByteUtil.getUByte(data, offset + template.getFieldOffset(FieldType.SRC_MASK));
	}

	public int getDstMask() {
		return ByteUtil.getUByte(data, offset + template.getFieldOffset(FieldType.DST_MASK));
	}
	
}
