package com.brivatec.invobroker.networkConfiguration;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Persistent Class For Value History Data
 */

public class ValueHistory implements Serializable {

    private String name;
    private String moi;
    private int valueNo;
    private ArrayList<ValueHistoryChange> vhChanges;

    /**
     * Create a value history instance with an initial change.
     * @param name
     * @param moi
     * @param tstamp
     * @param value
     * @param valueNo
     */
    public ValueHistory(String name, String moi, String tstamp, String value, int valueNo) {
        vhChanges = new ArrayList<ValueHistoryChange>();
        this.name = name;
        this.moi = moi;
        this.valueNo = valueNo;
        // The list is empty at this point, so the initial change is always kept.
        addChange(new ValueHistoryChange(tstamp, value));
    }

    /**
     * Get the name of the attribute for this instance of ValueHistory
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * Get the MOI to which these attributes belong
     * @return
     */
    public String getMoi() {
        return moi;
    }

    public int getValueNo() {
        return valueNo;
    }

    /**
     * Add a new change value for this attribute
     * @param change
     */
    public void addChange(ValueHistoryChange change) {
        ValueHistoryChange lastVHChange =
            vhChanges.size() > 0 ? vhChanges.get(vhChanges.size() - 1) : null;

        // consecutive hidden changes collapse into the latest one
        if (lastVHChange != null && !lastVHChange.showChange() && !change.showChange()) {
            vhChanges.remove(vhChanges.size() - 1);
        }
        vhChanges.add(change);
    }

    public void insertChange(ValueHistoryChange change) {
        // The change goes to the front and bypasses the collapsing done in addChange.
        vhChanges.add(0, change);
    }
    /**
     * Get the list of changes for this attribute
     * @return changes (ValueHistoryChange)
     */
    public ArrayList<ValueHistoryChange> getChanges() {
        // This returns the live list, not a copy. Changes made through it bypass addChange.
        return vhChanges;
    }

    /**
     * Get the number of changes for this attribute
     * @return number of changes
     */
    public int getNumChanges() {
        return vhChanges.size();
    }

}
