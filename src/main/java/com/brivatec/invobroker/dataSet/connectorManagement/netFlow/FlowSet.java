/*
 * Parses one NetFlow v9 flow set out of a packet buffer and hands out its contents one at a time:
 * template records when the id is 0, data records when the id is 256 or more. setData must run
 * first: it reads the 4-byte header and sets the read bounds. For data sets, setFlow then supplies
 * the record decoder and its fixed record length. getNextTemplate and getNextFlow each advance the
 * shared offset and return null once the next item would pass maxOffset.
 */
package com.brivatec.invobroker.dataSet.connectorManagement.netFlow;

import com.brivatec.invobroker.dataSet.connectorManagement.netFlow.util.ByteUtil;

public class FlowSet {
	protected byte[] data;
	/**
	 * Read position inside data; after setData it points just past the flow set header.
	 */
	protected int offset = 0;
	protected V9Flow flow = null;
	
	private int id = 0;
	private int length = 0;
	/**
	 * Exclusive end of readable bytes: the declared set length, clamped to the buffer size, and
	 * reduced by any padding.
	 */
	private int maxOffset = 0;
	private int flowLength = 0;
	
	/**
	 * One-element array so the Template constructor can pass back the offset just after the
	 * template it parsed.
	 */
	int[] offsetHolder = new int[1];
	
	public void setData(byte[] data, int offset) {
		this.data = data;
		this.offset = offset;
		this.id = ByteUtil.getUShort(data, offset);
		this.length = ByteUtil.getUShort(data, offset + 2);
		// Clamping keeps a length larger than the packet from reading past the array end.
		this.maxOffset = Math.min(offset + length, data.length);
		this.offset += 4;
	}
	
	public int getId() {
		return this.id;
	}
	
	public int getLength() {
		return this.length;
	}
	
	public void setDataFlowSetTemplate(Template t) {
		
	}
	
	/**
	 * Needs setData first, since it uses length and offset. Example: length 50 and flowLength 20
	 * give (50-4)%20 = 6 padding bytes, so maxOffset drops by 6 and exactly two records are read.
	 */
	public void setFlow(V9Flow flow) {
		this.flow = flow;
		this.flowLength = flow.getLength();
		if (flowLength <= 0) {
			// A zero or negative record length leaves nothing readable, so getNextFlow returns
			// null at once.
			maxOffset = offset;
			return;
		}
		// trailing bytes that do not fill a whole record are padding
		int padding = (length - 4) % flowLength;
		if (padding > 0) {
			maxOffset -= padding;
		}
	}
	
	public Template getNextTemplate() {
		if(this.getId() != 0) {
			return null;
		}
		if(offset + 4 > maxOffset) {
			return null;
		}
		int fieldCount = ByteUtil.getUShort(data, offset + 2);
		// Checks that all 4-byte field specs fit before parsing, so a template is never read from
		// a partial buffer.
		if(offset + 4 + 4 * fieldCount > maxOffset) {
			return null;
		}
		offsetHolder[0] = offset;
		Template t = new Template(data, offsetHolder);
		offset = offsetHolder[0];
		return t;
	}
	
	public Template getNextOptionTemplate() {
		if(getId() != 1) {
			return null;
		}
		return null;
	}
	
	public V9Flow getNextFlow() {
		if(getId() < 256) {
			return null;
		}
		if(flowLength <= 0 || offset + flowLength > maxOffset) {
			return null;
		}
		// The same flow instance comes back on every call, now pointed at the next offset, so a
		// caller must finish with one record before asking for the next.
		flow.setData(data, offset);
		offset += flowLength;
		return flow;
	}
	
	public int getOffset() {
		return this.offset;
	}
	
	@Override
	public String toString() {
		String rv = "FlowSet Id: " + this.getId() + "\n";
		rv += "FlowSet Type: " + (this.getId() == 0 ? "Template" : (this.getId() == 1 ? "Optional Template" : (this.getId() > 255 ? "Data" : "Unknown"))) + "\n";
		rv += "Lenght: " + this.getLength() + "\n";
		rv += "Offset: " + this.getOffset() + "\n";
		return rv;
	}
	
}
