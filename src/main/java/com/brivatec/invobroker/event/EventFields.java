package com.brivatec.invobroker.event;

import java.util.ArrayList;

/** A class that represents Event field names. Should be kept up to date with the Event fields
 **/
public abstract class EventFields  {
   /** A key used to denote the id field of an Event.*/
   public static final String ID = "ID";
   /** A key used to denote the moc (managedObjectClass) field of an Event.*/
   public static final String MOC = "MOC";
   /** A key used to denote the moi (managedObjectInstance) field of an Event.*/
   public static final String MOI = "MOI";
   /** A key used to denote the p_severity (perceivedSeverity) field of an Event.*/
   public static final String P_SEVERITY = "P_SEVERITY";
   /** A key used to denote the timestamp field of an Event.*/
   public static final String TIMESTAMP = "TIMESTAMP";
   /** A key used to denote the s_problem (specificProblem) field of an Event.*/
   public static final String S_PROBLEM = "S_PROBLEM";
   /** A key used to denote the add_text (additionalText) field of an Event.*/
   public static final String ADD_TEXT = "ADD_TEXT";
   /** A key used to denote the service_id field of an Event.*/
   public static final String SVC_ID = "SERVICE_ID";
   /** A key used to denote the service_id_text field of an Event.*/
   public static final String SVC_ID_TEXT = "SERVICE_ID_TEXT";
   /** A key used to denote the clearance field of an Event.*/
   public static final String CLEARANCE = "CLEARANCE";
   /** A key used to denote the correlation_id field of an Event.*/
   public static final String CORR_ID = "CORRELATION_ID";
   /** A key used to denote the vendor_ref field of an Event.*/
   public static final String VENDOR_REF = "VENDOR_REF";
   /** A List of the keys.*/
   public static final ArrayList<String> KEY_LIST= new ArrayList<String>();
   static {
      // The order follows the field order of Event and its full constructor. When Event gains a
      // field, add a constant above and a line here.
      KEY_LIST.add(ID);
      KEY_LIST.add(MOC);
      KEY_LIST.add(MOI);
      KEY_LIST.add(P_SEVERITY);
      KEY_LIST.add(TIMESTAMP);
      KEY_LIST.add(S_PROBLEM);
      KEY_LIST.add(ADD_TEXT);
      // The list holds the key strings, not the constant names. Here SVC_ID adds "SERVICE_ID", and
      // CORR_ID below adds "CORRELATION_ID".
      KEY_LIST.add(SVC_ID);
      KEY_LIST.add(SVC_ID_TEXT);
      KEY_LIST.add(CLEARANCE);
      KEY_LIST.add(CORR_ID);
      KEY_LIST.add(VENDOR_REF);
   }
}
