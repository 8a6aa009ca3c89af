/*
 * Contract for a consumer that receives Flow records one at a time through account and is ended
 * with destroy.
 */
package com.brivatec.invobroker.dataSet.connectorManagement.netFlow;

public interface Accountant {
    public void account(Flow pFlow);
    public void destroy();
}
