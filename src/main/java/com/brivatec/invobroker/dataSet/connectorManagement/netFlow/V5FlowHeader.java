/*
 * Adds flow_sequence to the shared header reads, which cover offsets 0 to 11.
 */
package com.brivatec.invobroker.dataSet.connectorManagement.netFlow;

import com.brivatec.invobroker.dataSet.connectorManagement.netFlow.util.ByteUtil;

/**
 * NetFlow version 5 header, 24 bytes; flow_sequence at 16.
 */
public class V5FlowHeader extends FlowHeader {

	public long getFlowSequence() {
		return ByteUtil.getULong(data, 16);
	}
}
