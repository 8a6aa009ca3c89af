/*
 * Shares one process-wide map from a reference key to site id through the static instance. put,
 * clear, get and remove lock on that instance; the other members read the map without the lock.
 */
package com.brivatec.invobroker.pm.ERNI;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CRefSiteMap {
    public static final CRefSiteMap instance = new CRefSiteMap();
    private HashMap<String, String> cRefSiteMap = new HashMap<String, String>();
    /**
     * put replaces the site id already stored for the same key.
     */
    public synchronized void put(String cId, String siteId) {
        cRefSiteMap.put(cId, siteId);
    }
    public synchronized void clear() {
        cRefSiteMap.clear();
    }
    public synchronized String get(String cId) {
        return cRefSiteMap.get(cId);
    }
    public synchronized void remove(String cId) {
        cRefSiteMap.remove(cId);
    }
    public boolean isEmpty() {
        return cRefSiteMap.isEmpty();
    }
    public boolean contains(String id) {
        return cRefSiteMap.containsKey(id);
    }
    public int size() {
        return cRefSiteMap.size();
    }
    /**
     * Returns the live entry view rather than a copy, so changes made through put or remove appear
     * in it, and iterating it holds no lock.
     */
    public Set<Map.Entry<String,String>> getEntrySet() {
        return cRefSiteMap.entrySet();
    }
    public synchronized Map.Entry<String,String>[] getAll() {
        return null;
    }
}
