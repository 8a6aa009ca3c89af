package com.brivatec.invobroker.dataSet.connectorManagement.netFlow;

import com.brivatec.invobroker.dataSet.connectorManagement.netFlow.util.ByteUtil;

/**
 * Datagram header fields common to NetFlow v5 and v9: version 0, count 2, sysUptime 4,
 * unixSecs 8.
 */
public abstract class FlowHeader {

	protected byte[] data;

	public void setData(byte[] data) {
		this.data = data;
	}

	public int getVersion() {
		return ByteUtil.getUShort(data, 0);
	}

	public int getCount() {
		return ByteUtil.getUShort(data, 2);
	}

	public long getSysUptime() {
		return ByteUtil.getULong(data, 4);
	}

	public long getUnixSecs() {
		return ByteUtil.getULong(data, 8);
	}
}
