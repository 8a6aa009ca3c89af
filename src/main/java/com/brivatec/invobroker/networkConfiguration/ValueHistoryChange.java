package com.brivatec.invobroker.networkConfiguration;

import java.io.Serializable;

/**
 * Persistent Class For Value History Data
 */

public class ValueHistoryChange implements Serializable {

    private String tstamp;
    private String value;
    /**
     * Changes start visible. Only setShowChange(false) hides one, which lets
     * ValueHistory.addChange collapse consecutive hidden changes.
     */
    private boolean showChange = true;

    /**
     * Create a value history change
     * @param tstamp
     * @param value
     */
    public ValueHistoryChange(String tstamp, String value) {
        this.tstamp = tstamp;
        this.value = value;
    }

    /**
     * Get the timestamp for this change
     * @return String
     */
    public String getTstamp() {
        return tstamp;
    }

    /**
     * Get the attribute value for this change
     * @return String
     */
    public String getValue() {
        return value;
    }

    /**
     * Check whether to display this change
     *
     * @return boolean
     */
    public boolean showChange() {
        return showChange;
    }

    /**
     * Set this before the change is passed to ValueHistory.addChange. Collapsing is decided only
     * at the moment of adding.
     */
    public void setShowChange(boolean showChange) {
        this.showChange = showChange;
    }
}
