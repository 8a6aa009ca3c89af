/*
 * Notification whose type is always "ImsAlarm" and which carries a specific-problem text given to
 * the constructor and read back by getSpecificProblem.
 */
package com.brivatec.mBeans;

import javax.management.Notification;

public class Alarm extends Notification { 
    private String specificProblem;					
    public Alarm(Object source, long sequenceNumber, 				
		 long timeStamp, String message,
		 String specificProblem) {

	super("ImsAlarm", source, sequenceNumber, timeStamp, message);
	this.specificProblem = specificProblem;		
    }
    public String getSpecificProblem() {		
	return specificProblem;		
    }
    
    public void setSpecificProblem(String sp) {		
 	
    }
    
}
