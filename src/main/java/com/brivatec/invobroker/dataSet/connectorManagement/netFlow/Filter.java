package com.brivatec.invobroker.dataSet.connectorManagement.netFlow;

/**
 * Predicate over a Flow, with a destroy hook for teardown.
 */
public interface Filter {
    /**
     * @return true if matches the filter
     */
    public boolean filter(Flow pFlow);
    public void destroy();
}
