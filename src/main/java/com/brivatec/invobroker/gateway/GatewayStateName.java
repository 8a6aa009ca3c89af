/*
 * String constants naming the seven gateway states; Gateway and GatewayStateFactory match states
 * against them with equals, so the exact text matters.
 */
package com.brivatec.invobroker.gateway;

import java.io.Serializable;

public final class GatewayStateName implements Serializable {
    
    public static final String DOWN = "DOWN";
    
    public static final String UP = "UP";
    
    public static final String STARTING_UP = "STARTING_UP";
    
    public static final String SHUTTING_DOWN = "SHUTTING_DOWN";
    
    public static final String PROCESSING = "PROCESSING";
    
    public static final String OFFLINE = "OFFLINE";
    
    public static final String UPGRADING = "UPGRADING";
}
