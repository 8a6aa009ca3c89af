package com.brivatec.invobroker.utils;

import java.io.Serializable;

/**
 * Raw Comparable, so compareTo accepts any object and cannot be checked at compile time.
 */
public class KeyValuePair<K,V> implements Serializable, Comparable {
    private K k;
    private V v;
    
    /**
     * Constructor
     * @param k The key object
     * @param v The value object
     */
    public KeyValuePair(K k, V v) {
        this.k = k;
        this.v = v;
    }
    
    /**
     * Return the key object
     * @return <K> The key
     */
    public K getKey() {
        return k;
    }
    
    /**
     * Return the value object
     * @return <V> The value itself
     */
    public V getValue() {
        return v;
    }
    
    /**
     * By default return the key in a string format
     * @return
     */
    public String toString() {
        // The key must be non-null, or this throws.
        return k.toString();
    }
    
    /**
     * Implementation of Comparable interface
     *
     * Compares according to the key object in the pair if it is itself comparable
     * @param o
     * @return
     */
    public int compareTo(Object o) {
        KeyValuePair kvp = null;
        // Anything that is not a pair compares as equal (0) instead of throwing.
        if (!(o instanceof com.brivatec.invobroker.utils.KeyValuePair)) {
            return 0;
        }
        kvp = (KeyValuePair)o;
        // Pairs whose keys are not both Comparable compare as 0, so ordering can call two pairs
        // equal when equals does not.
        if (getKey() instanceof Comparable && kvp.getKey() instanceof Comparable) {
            return ((Comparable)getKey()).compareTo(kvp.getKey());
            
        }
        return 0;
        
    }

    /**
     * Implementation of equals
     *
     * Two key value pairs are equal iff the key and value objects in each of them are equal respectively
     * @param o
     * @return
     */
    public boolean equals(Object o) {
        KeyValuePair kvp = null;
        if (!(o instanceof com.brivatec.invobroker.utils.KeyValuePair)) {
            return false;
        }
        kvp = (KeyValuePair)o;
        // A null key or value is equal only to a null key or value respectively.
        if ((k == null ? kvp.getKey() == null : k.equals(kvp.getKey()))
                && (v == null ? kvp.getValue() == null : v.equals(kvp.getValue()))) {
            return true;
        }
        return false;
        
    }

    /**
     * Implementation of hashCode, consistent with equals
     * @return
     */
    public int hashCode() {
        return (k == null ? 0 : k.hashCode()) * 31 + (v == null ? 0 : v.hashCode());
    }
}
