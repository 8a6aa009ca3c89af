/*
 * A private constructor, together with a static field holding one eagerly created instance, keeps
 * the class to a single object.
 */
package com.brivatec.invobroker.networkConfiguration;

public class ChangeTableManager {

    private static final ChangeTableManager instance = new ChangeTableManager();

    private ChangeTableManager() {
    }

    public static final ChangeTableManager getInstance(String datasetId) {

        return null;
    }
}
