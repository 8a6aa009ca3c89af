package com.brivatec.invobroker.struts.forms.data;

import java.util.Vector;

/**
 * Container class to hold selected Invobroker installation
 * data for all Invobroker installations.
 * 
 * Typically the aId value is a concatenation of the data sourced
 * from the Installation and Gateway configurations.
 * <br><br>
 */
public class GwStateAndConnectors {
    
    private String id = null;
    private String state = null;
    /**
     * Starts as an empty Vector so getConnectorNames never returns null, even when the constructor
     * is given a null list.
     */
    private Vector connectorNames = new Vector();
    
    /**
     * Create instance of this object.<br><br>
     * Where aState is null it will not be set.<br>
     * Where aConnectorNames is null the vector remains empty.<br>
     * Where all parameters are passed in, all will be set.
     * @param anId String containing id of entity.
     * @param aState String containing state of the gateway named.
     * @param aConnectorNames Vector of connectors for the named gateway
     */
    public GwStateAndConnectors(String anId, String aState, Vector aConnectorNames) {
        setId(anId);
        setState(aState);
        setConnectorNames(aConnectorNames);
    }

    /**
     * Get the value of id.
     * @return String containing the current value of id.
     */
    public String getId() {
        return id;
    }
    /**
     * Get the value of state.
     * @return String containing the current value of state.
     */
    public String getState() {
        return state;
    }
    /**
     * Get the value of connectorNames.
     * @return Vector containing the current value of connectorNames.
     */
    public Vector getConnectorNames() {
        // Returns the held Vector itself, so changes made by a caller show up in this object.
        return connectorNames;
    }
    /**
     * Set the value of id.
     * @param anId String containing id value to set.
     */
    private void setId(String anId) {
        id = anId;
    }
    /**
     * Set the value of state.
     * @param aState String containing state value to set.
     */
    private void setState(String aState) {
        // A null state leaves the field as it is; only the constructor calls this, so state then
        // stays null.
        if(null != aState)
            state = aState;
    }
    /**
     * Set the value of connectorNames.
     * @param aConnectorNames Vector containing connectorNames value to set.
     */
    private void setConnectorNames(Vector aConnectorNames) {
        // A null list keeps the initial empty Vector.
        if(null != aConnectorNames)
            connectorNames = aConnectorNames;
    }
}
