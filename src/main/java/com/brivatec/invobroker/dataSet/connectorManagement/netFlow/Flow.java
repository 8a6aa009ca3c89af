package com.brivatec.invobroker.dataSet.connectorManagement.netFlow;

/**
 * A flow record read in place from a datagram or a cached byte array.
 */
public abstract class Flow {

	protected byte[] data;
	protected int offset;

	/**
	 * Points the flow at the record that starts at offset in data.
	 */
	public void setData(byte[] data, int offset) {
		this.data = data;
		this.offset = offset;
	}

	/**
	 * Returns a copy of the record.
	 */
	public abstract byte[] getData();

	public abstract long getSrcAddr();

	public abstract long getDstAddr();

	public abstract int getSrcPort();

	public abstract int getDstPort();

	public abstract int getInputIf();

	public abstract long getDPkts();

	public abstract void setDPkts(long pkts);

	public abstract long getDOctets();

	public abstract void setDOctets(long octets);

	public abstract long getLast();

	public abstract void setLast(long last);
}
