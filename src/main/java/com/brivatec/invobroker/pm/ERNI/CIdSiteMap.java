/*
 * Shares one process-wide map from cId to site id through the static instance. put, clear, get and
 * remove lock on that instance; the other members read the map without the lock.
 */
package com.brivatec.invobroker.pm.ERNI;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CIdSiteMap {
    public static final CIdSiteMap instance = new CIdSiteMap();
    private HashMap<String, String> cIdSiteMap = new HashMap<String, String>();
    /**
     * put replaces the site id already stored for the same cId.
     */
    public synchronized void put(String cId, String siteId) {
        cIdSiteMap.put(cId, siteId);
    }
    public synchronized void clear() {
        cIdSiteMap.clear();
    }
    public synchronized String get(String cId) {
        return cIdSiteMap.get(cId);
    }
    public synchronized void remove(String cId) {
        cIdSiteMap.remove(cId);
    }
    public boolean isEmpty() {
        return cIdSiteMap.isEmpty();
    }
    public boolean contains(String id) {
        return cIdSiteMap.containsKey(id);
    }
    public int size() {
        return cIdSiteMap.size();
    }
    /**
     * Returns the live entry view rather than a copy, so changes made through put or remove appear
     * in it, and iterating it holds no lock.
     */
    public Set<Map.Entry<String,String>> getEntrySet() {
        return cIdSiteMap.entrySet();
    }
    public synchronized Map.Entry<String,String>[] getAll() {
        return null;
    }
}
