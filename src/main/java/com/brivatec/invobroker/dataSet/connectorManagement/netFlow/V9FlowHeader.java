package com.brivatec.invobroker.dataSet.connectorManagement.netFlow;

import com.brivatec.invobroker.dataSet.connectorManagement.netFlow.util.ByteUtil;

/**
 * NetFlow version 9 flow record header implementation. 
 */

public class V9FlowHeader extends FlowHeader {

	/**
	 * Counter. Incremental sequence counter of all flow packets received
	 * by an exporter from a particular virtual interface.
	 */
	public long getPackageSequence() {
		return ByteUtil.getULong(data, 12); 
	}

	/**
	 * Gets source ID.	
	 * The combination of the Source ID field and the
	 * IP address of the packet uniquely identifies the export device.
	 */
	public long getSourceId() {
		return ByteUtil.getULong(data, 16);
	}	

	/**
	 * String representation of the Version 9 header.
	 * @return string representation of the Version 9 header.
	 */
	public String toString() {
		return "V9FlowHeader [ " +
			"version = " + getVersion() + ", " +
			"count = " + getCount() + ", " +
			"sysUptime = " + getSysUptime() + ", " +
			"unixSecs = " + getUnixSecs() + ", " +
			"packageSequence = " + getPackageSequence() + ", " +
			"sourceId = " + getSourceId() + " ]";
	}

}
