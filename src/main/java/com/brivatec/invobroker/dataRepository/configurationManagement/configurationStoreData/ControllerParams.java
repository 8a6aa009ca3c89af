package com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * ControllerParams.java
 * 
 * Class that deals the properties of a controller.
 *
 */

public class ControllerParams extends Params implements Serializable {

  public final static String CONTROLLERID = "cn";
  public final static String DESCRIPTION  = "description";
  public final static String DATASETS     = "datasets";
  public final static String POLLINTERVAL = "pollinterval";
  public final static String SCHEDULE     = "schedule";  
  public final static String FILTERID     = "filterid";

  /**
   * 
   * @param nameValues Vector of NameValuePair
   */
  public ControllerParams(Vector nameValues) {
      // The key sets are filled before setParams so that incoming names can be typed against them.
      // Unlike AgentParams, a null or empty list is not rejected here.
      super();
      // set String valued attributes
      stringAttrs.add(CONTROLLERID);
      stringAttrs.add(DESCRIPTION);
      stringAttrs.add(SCHEDULE);
      stringAttrs.add(FILTERID);
      
      // set integer valued attributes
      intAttrs.add(POLLINTERVAL);
      // set Vector valued attributes
      vectAttrs.add("objectclass");
      vectAttrs.add(DATASETS);

      super.setParams(nameValues);
  }

  /**
   * A null id returns false. The match ignores case and stops at the first hit.
   */
  public boolean containsDataSetId(String anId) {
        boolean containsId = false;
        if(null == anId) {
            return containsId;
        }
        Vector dss = getDataSets();
        if(null != dss) {
            // case-insensitive comparison against each data set id
            Iterator dssIt = dss.iterator();
            while(dssIt.hasNext() && (!containsId)) {
                if(anId.equalsIgnoreCase((String)dssIt.next())) {
                    containsId = true;
                }
                
            }
            dssIt = null;
        }
        dss = null;
        return containsId;
    }

  /**
   * Returns the unique id of this controller.
   * 
   * @return String
   * 
   */
  public String getControllerID() {
    return (String) attributes.get(CONTROLLERID);
  }

  /**
   * Returns the description of this controller.
   * 
   * @return String
   * 
   */
  public String getDescription() {
      return (String) attributes.get(DESCRIPTION);
  }

  /**
   * Returns the data sets required by this controller.
   * 
   * @return Vector
   * 
   */
  public Vector getDataSets() {
      return (Vector) attributes.get(DATASETS);
  }

  /**
   * Returns the poll intervals required by this controller.
   * 
   * @return int
   * 
   */
  public int getPollInterval() {
      Integer i = (Integer) attributes.get(POLLINTERVAL);
      if(null == i) {
          // Default used when the interval is unset or stored as null.
          return 1800;
      }
      return i.intValue();
  }

  /**
   * Get the schedule 
   * 
   */
  public String getSchedule() {
      return (String) attributes.get(SCHEDULE);
  }    
  
  /**
     * Gets poll interval as String
     * @return
     */
    public String getPollIntervalString() {
        return "" + getPollInterval();
    }  
    
    public String getFilterID()
    {
        String filterId = (String) attributes.get(FILTERID);
        // An unset filter id reads as an empty string, never null.
        return (filterId == null) ? "" : filterId;
    }
    
    /**
     * Sets the description of this controller.
     * 
     * @param aVal
     *          the String value which the description should be set to.
     * 
     */
     public void setDescription(String aVal) {
         attributes.put(DESCRIPTION, aVal);
     }

     /**
      * Sets the data sets required by this controller.
      * 
      * @param aVal
      *          the Vector of data sets which the controller is using.
      * 
      */
     public void setDataSets(Vector aVal) {
         if(null != aVal) {
             if(aVal.isEmpty()) {
                 //bad thing
             }
             attributes.put(DATASETS, aVal);
         }
     }

     /**
      * Sets the poll interval for this controller.
      * 
      * @param aVal
      *          the integer value which the poll interval should be set to.
      * 
      */
     public void setPollInterval(Integer aVal) {
	     if((null != aVal)) {
	    		 attributes.put(POLLINTERVAL, aVal);
	     }
     }
     
     /**
      * Sets the poll interval
      * This is the string version of the function
      * @param aVal
      */
     public void setPollIntervalString(String aVal) {
    	 if(null != aVal) {
    		 // Non-numeric text throws NumberFormatException.
    		 setPollInterval(new Integer(aVal));
    	 }
     }

     /**
      * Set the schedule 
      * 
      */
     public void setSchedule(String aVal) {
    	 if(null != aVal) {
    		 attributes.put(SCHEDULE, aVal); 	 
    	 }
     }

     /**
      * Get a map of all dataset ids with regards their names 
      * @return
      */
     public HashMap getDataSetIdMap()
     {
         // Data sets must be set; a null list fails on size(). Each entry maps to the name from
         // ClientNameGenerator.generateDataSetName, and duplicate entries collapse to one key.
         HashMap map = new HashMap();
         Vector ds = getDataSets();
         
         for(int i=0;i<ds.size();i++)
         {
             map.put(ds.get(i), ClientNameGenerator.generateDataSetName((String)ds.get(i)));
         }
         return map;
     }
         
     public void setFilterID(String aVal)
     {
         // Null or empty removes the key, so getFilterID then returns an empty string.
         if (aVal != null && !aVal.equals(""))
         {
             attributes.put(FILTERID, aVal);
         }
         else
         {
             attributes.remove(FILTERID);
         }
     }

  
}
