/*
 * Contract for a flow packet handler: it takes packets through put, registers Filter and
 * Accountant objects, reports a source address and two sizes, and is ended with destroy.
 */
package com.brivatec.invobroker.dataSet.connectorManagement.netFlow;

import java.net.InetAddress;

public interface FlowHandlerIf {
    public InetAddress getSource();
    public int getMaxPacketSize();
    public int getQueueSize();
    public void put(Object pFlowPacket);
    public void destroy();
    public void addFilter(Filter pFilter);
    public void addAccountant(Accountant pAccountant);
}
