package com.brivatec.invobroker.networkConfiguration;

import java.io.Serializable;

/**
 * Attribute
 */

public class Attribute implements Serializable {

    /**
     * All fields are set only in the constructor and there are no setters, so an instance does not
     * change after construction.
     */
    private long id;
    private long objectId;
    private String name;
    private String value;
    private int valueNo;

    /**
     * Constructor for a persistent instance of this class
     * @param id
     * @param objectId
     * @param name
     * @param value
     * @param valueNo
     */
    public Attribute(long id, long objectId, String name, String value, int valueNo) {
        this.id = id;
        this.objectId = objectId;
        this.name = name;
        this.value = value;
        this.valueNo = valueNo; // valueNo is for multivalues and allows differentiation between multiple value attributes
    }

    public long getId() {
        return id;
    }

    public long getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
    
    public int getValueNo() {
        return valueNo;
    }

}
