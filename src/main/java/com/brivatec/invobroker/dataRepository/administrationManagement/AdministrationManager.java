package com.brivatec.invobroker.dataRepository.administrationManagement;

/**
 * Administration Manager provides high level methods for functionality that would
 *  only be expected to be invoked by an administration channel
 */

public class AdministrationManager {

    /**
     * Holds no state; construction has no side effects.
     */
    public AdministrationManager() {
    }

    public void backupRepository() {
        // Not implemented
    }
}
