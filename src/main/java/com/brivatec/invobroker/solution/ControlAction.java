/*
 * Represents one of four fixed control action labels (audit start/end, poll start/end), obtainable
 * only through the static factories because the constructor is private. Each factory call builds a
 * new instance, so compare actions by getActionType rather than by reference.
 */
package com.brivatec.invobroker.solution;

public class ControlAction {
    
    private static String AUDIT_START_ACTION = "AUDIT START";
    private static String AUDIT_END_ACTION = "AUDIT END";
    private static String POLL_START_ACTION = "POLL START";
    private static String POLL_END_ACTION = "POLL END";
    
    private String actionType = null;
    
    public static ControlAction getAuditStartAction(){
        return new ControlAction(AUDIT_START_ACTION);
    }

    public static ControlAction getAuditEndAction(){
        return new ControlAction(AUDIT_END_ACTION);
    }

    public static ControlAction getPollStartAction(){
        return new ControlAction(POLL_START_ACTION);
    }

    public static ControlAction getPollEndAction(){
        return new ControlAction(POLL_END_ACTION);
    }

    public String getActionType(){
        return actionType;
    }
    
    private ControlAction(String anActionType) {
        actionType = anActionType;
    }
}
