/*
 * Merges flows that share a key into a single stored byte array. The key joins source and
 * destination address, both ports, protocol, TOS and input interface. The first put for a key
 * stores the flow's data and returns null. A later put adds its packet and octet counts to the
 * stored entry, keeps the later last time, and returns the stored array. The get, remove and
 * export methods hand out the raw arrays. Every public method is synchronized because all calls
 * share the map, the scratch V5Flow and the key buffer.
 */
package com.brivatec.invobroker.dataSet.connectorManagement.netFlow;

import java.util.HashMap;

/**
 * Flow cache counts identical flows into one flow
 */

public class FlowCache {

    private HashMap flows = new HashMap();
    /**
     * A single reusable view that is pointed at whichever array is being read or updated. It holds
     * no state of its own between calls.
     */
    private Flow tFlow = new V5Flow();
    /**
     * Cleared and refilled on each getFlowId call. It is only touched from the synchronized put
     * methods, which keep concurrent key builds from mixing.
     */
    StringBuffer flowId = new StringBuffer();


    public synchronized byte[] put(Flow pFlow) {
        String id = getFlowId(pFlow);
        byte[] storedFlow = (byte[]) flows.get(id);
        if (storedFlow == null) {
            // First sighting of this key, so nothing is merged. The null return tells the caller
            // the flow was new.
            flows.put(id, pFlow.getData());
            return null;
        }
        tFlow.setData(storedFlow, 0);
        // Merge step. For example, a stored entry of 10 packets and 4000 octets plus an incoming 5
        // packets and 1500 octets gives 15 packets and 5500 octets. The first time value is never
        // changed.
        tFlow.setDPkts(tFlow.getDPkts() + pFlow.getDPkts());
        tFlow.setDOctets(tFlow.getDOctets() + pFlow.getDOctets());
        if (pFlow.getLast() > tFlow.getLast()) {
            tFlow.setLast(pFlow.getLast());
        }
        return storedFlow;
    }

    public synchronized byte[] put(byte[] pFlow) {
        tFlow.setData(pFlow, 0);
        // Unlike put(Flow), this overwrites any entry with the same key without merging. It
        // returns the replaced array, or null if the key was new.
        return (byte[]) flows.put(getFlowId(tFlow), pFlow);
    }


    private String getFlowId(Flow pFlow) {
        flowId.setLength(0);
        flowId.append(pFlow.getSrcAddr()).append('+').append(pFlow.getDstAddr()).append('+');
        flowId.append(pFlow.getSrcPort()).append('+').append(pFlow.getDstPort()).append('+');
        // Protocol and TOS are read only through V5Flow. Any other Flow type makes both put
        // methods throw ClassCastException.
        V5Flow f = (V5Flow)pFlow;
        flowId.append(f.getProt()).append('+').append(f.getTOS()).append('+').append(pFlow.getInputIf());
        return flowId.toString();
    }

    public synchronized byte[] get(String pFlowId) {
        return (byte[]) flows.get(pFlowId);
    }


    public synchronized byte[] remove(String pFlowId) {
        return (byte[]) flows.remove(pFlowId);
    }


    /**
     * Returns all flows from cache as byte arrays representing appropriate flows
     */
    public synchronized byte[][] getAll() {
        // The array is sized to the map. Its order follows HashMap iteration, which is
        // unspecified.
        return (byte[][]) flows.values().toArray(new byte[0][]);
    }


    /**
     * Clears whole cache
     */
    public synchronized void clear() {
        flows.clear();
    }


    /**
     * Is cache empty?
     */
    public synchronized boolean isEmpty() {
        return flows.isEmpty();
    }


    /**
     * Does cache contain given flow
     */
    public synchronized boolean contains(String pFlowId) {
        return flows.containsKey(pFlowId);
    }


    /**
     * Returns all flows from cache and clears the cache. Output as with getAll().
     */
    public synchronized byte[][] exportAll() {
        byte[][] rv = (byte[][]) flows.values().toArray(new byte[0][]);
        // The copy and the clear happen under the same lock, so no put can land between them and
        // be lost.
        flows.clear();
        return rv;
    }


    private void printFlows(byte[][] pFlows) {
        System.out.println("FlowCache.printFlows()");
        for (int i = 0; i < pFlows.length; i++) {
            tFlow.setData(pFlows[i], 0);
            // Repoints the shared tFlow at each array in turn. It is not synchronized itself,
            // unlike the public methods.
            System.out.println(tFlow);
        }
    }


}
