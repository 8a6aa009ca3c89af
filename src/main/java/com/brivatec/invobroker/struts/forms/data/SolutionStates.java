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
public class SolutionStates {
    
    private String id = null;
    /**
     * Both lists start empty so their getters never return null, even when the constructor gets
     * null.
     */
    private Vector importGatewayStatesAndConnectors = 
        new Vector();
    private Vector exportGatewayStatesAndConnectors = 
        new Vector();
    
    /**
     * Create instance of this object.<br><br>
     * Where anExStatesAndConnectors is null the appropriate vector remains empty.<br>
     * Where anImStatesAndConnectors is null the appropriate vector remains empty.<br>
     * Where all parameters are passed in, all aspects will be set.
     * @param anId String containing id of entity.
     * @param anExStatesAndConnectors Vector containing state and connector data for selected gateway
     * @param anImStatesAndConnectors Vector containing state and connector data for selected gateway
     */
    public SolutionStates(String anId, Vector anExStatesAndConnectors, 
        Vector anImStatesAndConnectors) {
        setId(anId);
        // The constructor takes the export list before the import list; swapping the arguments
        // swaps the two gateway lists without any error.
        setExportGatewayStatesAndConnectors(anExStatesAndConnectors);
        setImportGatewayStatesAndConnectors(anImStatesAndConnectors);
    }
    /**
     * Get the value of id.
     * @return String containing the current value of id.
     */
    public String getId() {
        return id;
    }
    
    /**
     * Get the value of importGatewayStatesAndConnectors.
     * @return Vector containing the current value of importGatewayStatesAndConnectors.
     */
    public Vector getImportGatewayStatesAndConnectors() {
        // Returns the Vector passed to the constructor, not a copy, so callers and this object
        // share it.
        return importGatewayStatesAndConnectors;
    }
    /**
     * Get the value of exportGatewayStatesAndConnectors.
     * @return Vector containing the current value of exportGatewayStatesAndConnectors.
     */
    public Vector getExportGatewayStatesAndConnectors() {
        return exportGatewayStatesAndConnectors;
    }
    /**
     * Set the value of id.
     * @param anId String containing id value to set.
     */
    private void setId(String anId) {
        id = anId;
    }
    /**
     * Set the value of importGatewayStatesAndConnectors.
     * Where aStatesAndConnectors is null the current value is kept.
     * @param aStatesAndConnectors Vector containing importGatewayStatesAndConnectors value to set.
     */
    private void setImportGatewayStatesAndConnectors(Vector aStatesAndConnectors) {
        // Null keeps the initial empty Vector rather than storing null.
        if(null != aStatesAndConnectors)
            importGatewayStatesAndConnectors = aStatesAndConnectors;
    }
    /**
     * Set the value of exportGatewayStatesAndConnectors.
     * Where aStatesAndConnectors is null the current value is kept.
     * @param aStatesAndConnectors Vector containing exportGatewayStatesAndConnectors value to set.
     */
    private void setExportGatewayStatesAndConnectors(Vector aStatesAndConnectors) {
        // Null keeps the initial empty Vector rather than storing null.
        if(null != aStatesAndConnectors)
            exportGatewayStatesAndConnectors = aStatesAndConnectors;
    }
}
