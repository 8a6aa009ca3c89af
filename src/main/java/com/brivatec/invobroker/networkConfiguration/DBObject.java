/*
 * Serializable holder that pairs a database id and a type id with a DN string. The constructor
 * sets all three, and only getters read them.
 */
package com.brivatec.invobroker.networkConfiguration;

import java.io.Serializable;

public class DBObject implements Serializable {

    private long id, typeId;
    private String dn;

    /**
     * Arguments arrive in the order id, dn, typeId, which differs from the field order.
     */
    public DBObject(long id, String dn, long typeId) {
        this.id = id;
        this.typeId = typeId;
        this.dn = dn;
    }

    public long getId() {
        return id;
    }

    public String getDN() {
        return dn;
    }

    public long getTypeId() {
        return typeId;
    }
}
