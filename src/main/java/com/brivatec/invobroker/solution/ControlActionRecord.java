/*
 * Holds one control action event: the component id, the action, optional message text, and a
 * timestamp captured when the record is constructed. SolutionAdministrator reads these fields to
 * build the line it appends to each solution's record file.
 */
package com.brivatec.invobroker.solution;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ControlActionRecord {

    private ControlAction action = null;
    private String dateTime = null;
    private String componentId = null;
    private String messageText = null;
    
    public ControlActionRecord(String anId, ControlAction anAction, String aMessage) {
        action = anAction;
        componentId = anId;
        messageText = aMessage;
        // The timestamp uses day-month-year with 24-hour time in the default time zone, and is
        // fixed at construction rather than when the record is written.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date date = new Date();
        dateTime = formatter.format(date);
        date = null;
        formatter = null;
    }

    public String getComponentId(){
        return componentId;
    }

    public String getActionType(){
        return action.getActionType();
    }

    public ControlAction getAction(){
        return action;
    }

    public String getDateTime(){
        return dateTime;
    }

    public String getMessageText(){
        return messageText;
    }
}
