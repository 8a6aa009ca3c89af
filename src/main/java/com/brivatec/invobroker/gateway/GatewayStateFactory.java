/*
 * Maps a state name to its state object, creating each of the seven states on first request and
 * caching it. The cache fields are static, so all factories, and therefore all gateways, share one
 * object per state name. Each shared object keeps the logger of whichever factory created it
 * first; loggers of later factories are used by no existing state.
 */
package com.brivatec.invobroker.gateway;

import org.apache.log4j.Logger;

public class GatewayStateFactory {
    
    /**
     * Static, so shared by every factory instance; filled lazily by getDownState.
     */
    private static GatewayState downState = null;
    
    private static GatewayState upState = null;
    
    private static GatewayState startingUpState = null;
    
    private static GatewayState shuttingDownState = null;
    
    private static GatewayState offlineState = null;
    
    private static GatewayState processingState = null;
    
    private static GatewayState upgradingState = null;
    
    /**
     * Used only when this factory is the first to create a given state.
     */
    private Logger log;
    
    public GatewayStateFactory(final Logger aLog) { 
        
        log = null;
        this.setLog(aLog);
    }
        
    /**
     * Compares the name with each GatewayStateName constant by equals; any other string, including
     * null, yields null. Example: getState("UP") returns the shared UpState, creating it first if
     * no factory has done so yet.
     */
    public GatewayState getState(final String aStateName) {
        
        GatewayState returnState = null;
            
        if (GatewayStateName.DOWN.equals(aStateName)) {
            
            returnState = getDownState();
        }
        else if (GatewayStateName.STARTING_UP.equals(aStateName)) {
            
            returnState = getStartingUpState();
        }
        else if (GatewayStateName.PROCESSING.equals(aStateName)) {
            
            returnState = getProcessingState();
        }
        else if (GatewayStateName.UP.equals(aStateName)) {
            
            returnState = getUpState();
        }
        else if (GatewayStateName.OFFLINE.equals(aStateName)) {
            
            returnState = getOfflineState();
        }

        else if (GatewayStateName.SHUTTING_DOWN.equals(aStateName)) {
            
            returnState = getShuttingDownState();
        }
        else if (GatewayStateName.UPGRADING.equals(aStateName)) {
            
            returnState = getUpgradingState();
        }
        return returnState;
    }
    
    /**
     * Same pattern as every getter below: read the static field, build the state with this
     * factory's logger if it is null, store it, return it.
     */
    private GatewayState getDownState() {
        
        GatewayState down = downState;
            
        if (null == down) {
            
            Logger theLog = this.getLog();
            down = new DownState(theLog);
            downState = down;
        }
        return down;
    }
    
    private GatewayState getUpState() {
        
        GatewayState up = upState;

        if (null == up) {
            
            Logger theLog = this.getLog();
            up = new UpState(theLog);
            upState = up;
        }
        return up;
    }
    
    private GatewayState getStartingUpState() {
       
        GatewayState startingUp = startingUpState;

        if (null == startingUp) {
            
            Logger theLog = this.getLog();
            startingUp = new StartingUpState(theLog);
            startingUpState = startingUp;
        }
        return startingUp;
    }

    private GatewayState getProcessingState() {
       
        GatewayState processing = processingState;

        if (null == processing) {
            
            Logger theLog = this.getLog();
            processing = new ProcessingState(theLog);
            processingState = processing;
        }
        return processing;
    }

    private GatewayState getUpgradingState() {
        
        GatewayState upgrading = upgradingState;

        if (null == upgrading) {
            
            Logger theLog = this.getLog();
            upgrading = new UpgradingState(theLog);
            upgradingState = upgrading;
        }
        return upgrading;
    }

     private GatewayState getOfflineState() {
       
        GatewayState offline = offlineState;

        if (null == offline) {
            
            Logger theLog = this.getLog();
            offline = new OfflineState(theLog);
            offlineState = offline;
        }
        return offline;
    }

    private GatewayState getShuttingDownState() {
        
        GatewayState shuttingDown = shuttingDownState;

        if (null == shuttingDown) {
            
            Logger theLog = this.getLog();
            shuttingDown = new ShuttingDownState(theLog);
            shuttingDownState = shuttingDown;
        }
        return shuttingDown;
    }
    
    private Logger getLog(){ return log; }
    
    private void setLog(Logger aLog){ log = aLog; }
}
