package com.brivatec.invobroker.struts.forms;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ControllerParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams;
import com.brivatec.invobroker.utils.NameValuePair;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.struts.validator.ValidatorForm;

/**
 * GatewayConfigForm - Handles manipulation of export gateway configurations
 * via Struts application that allows web based management of gateway instances.
 * <p>
 */
public class GatewayConfigForm extends ValidatorForm{

    private GWParams gateway = null;
    private HashMap originalDeviceIds = null;
    private HashMap availableDeviceIds = null;
    private String finalDeviceIds = "";
    private NameValuePair[] gwParams = null;
    private Vector effectedSolutions = null;

    /**
     * StringTokenizer treats this as a set of single characters, so every '|' splits. Ids must
     * therefore not contain '|'.
     */
    private static final String ID_DELIMITER = "||";

    private static final String GW_PARAM_PREFIX = "gwparam";
    private static String[] logLevels = {"ERROR", "WARN", "INFO", "DEBUG"};
    private static String[] behaviourModes = {"SAFE","NORMAL","ENTIRE_SET_MODE"};
	  ControllerParams controller;

    /** Sets the paramater data structure into the form */
    public void setGateway(GWParams aParams)
    {
        // When the gateway has an id map, the controller must already be set. The final id string
        // is built from the controller's data sets, not from the gateway.
        gateway = aParams;
		    HashMap idMap = aParams.getManagedDeviceIdMap();

		    if(null != idMap )
		    {
			   setOriginalDeviceIds(idMap);
        setFinalDeviceIds();
		    }

        // A null parameter array leaves any earlier name-value pairs in place.
        setGwParams(gateway.getGwParams());
    }

    /** Returns the parameter data structure from the form */
    public GWParams getGateway()
    {
        return gateway;
    }

    /** Returns the static possible log levels */
    public String[] getLogLevels()
    {
        return logLevels;
    }

    /** Returns the behaviour modes */
    public String[] getBehaviourModes()
    {
        return behaviourModes;
    }

    /** Sets the original device IDs */
    private void setOriginalDeviceIds(HashMap anIdMap){
        originalDeviceIds = anIdMap;
    }

    /** Gets the original device IDs */
    public HashMap getOriginalDeviceIds(){
        return originalDeviceIds;
    }

    public Vector getEffectedSolutions(){
      return effectedSolutions;
    }

    public void setEffectedSolutions(Vector aSolutions){
        effectedSolutions = aSolutions;
    }

	  /**  Attempts to set the final device IDs */
	  private void setFinalDeviceIds()
	  {
		   // Data sets [a, b, c] become "a||b||c", with no delimiter after the last id. A null
		   // list leaves the previous string unchanged.
		   Vector fullNames = controller.getDataSets();
		   if(null != fullNames)
		   {
			   String []fullNameArray = new String[fullNames.size()];
			   fullNames.toArray(fullNameArray);
			   if(null != fullNameArray)
			   {
				 finalDeviceIds = "";
				 for(int i=0;i<fullNameArray.length;i++)
				 {
					finalDeviceIds+=fullNameArray[i];
					if((i+1) < fullNameArray.length)
					{
						finalDeviceIds+=ID_DELIMITER;
					}
				 }
			   }
			   fullNameArray = null;
		   }
		   fullNames = null;
	  }

    /** Sets the final device IDs from a string */
    public void setFinalDeviceIds(String anIdStr)
    {
        finalDeviceIds = anIdStr;
    }

    /** Gets the final device IDs */
    public String getFinalDeviceIds()
    {
        String realVal = null;

        // Only a null string is rebuilt from the controller, and the rebuilt string is returned.
        if(null != finalDeviceIds){
            realVal = finalDeviceIds;
        }else if(null != originalDeviceIds)
        {
            setFinalDeviceIds();
            realVal = finalDeviceIds;
        }

        return realVal;
    }

    /** Returns the FINAL device Ids as a Vector */
	public Vector getFinalDeviceIdsAsVector()
    {
        Vector devIds = null;
        if(null != finalDeviceIds)
        {
			     // Splits on each '|' and drops empty tokens, so "a||b" gives [a, b]. An empty
			     // string gives an empty Vector, and a null string gives null.
			     StringTokenizer tokenz = new StringTokenizer(finalDeviceIds,ID_DELIMITER);
           devIds = new Vector();
			     while(tokenz.hasMoreTokens()){
				    devIds.add(tokenz.nextToken());
			     }
           tokenz = null;
        }
        return devIds;
    }

    /** Sets the confgured possible device Ids from data layer */
    public void setAvailableDeviceIds(HashMap anIdMap)
    {
      // Removes the controller's current data sets from the given map itself. The caller's map is
      // changed and then lists only ids not yet assigned. A null map is stored as null.
      if(null != anIdMap){
         Vector gwDevIds = controller.getDataSets();
         String id = null;
         if(gwDevIds != null)
         {
            for(int i=0;i<gwDevIds.size();i++){
               id = (String)gwDevIds.elementAt(i);
               if(anIdMap.containsKey(id)){
                  anIdMap.remove(id);
               }
            }
         }
      }
      availableDeviceIds = anIdMap;
    }

    public HashMap getAvailableDeviceIds(){
      return availableDeviceIds;
    }


    /** Sets the holding array of parameters and constructs an array of name values */
    private void setGwParams(String[] aParamArray){
        if(null != aParamArray){
           // Each name is the prefix plus the array index, so {"x", "y"} becomes gwparam0=x and
           // gwparam1=y.
           gwParams = new NameValuePair[aParamArray.length];
           NameValuePair nvp = null;
           for(int i=0;i<aParamArray.length;i++){
               nvp = new NameValuePair(GW_PARAM_PREFIX+i, aParamArray[i]);
               gwParams[i] = nvp;
           }
       }
    }

    /** Gets the paramater name-value pairs for display on the page */
    public NameValuePair[] getGwParams(){
      return gwParams;
    }

    /** Gets the name-value pair for the given index */
    public NameValuePair getGwParams(int i){
      return gwParams[i];
    }

    /** Gets the value for editing */
    public String[] getGwParamValues(){
      // Requires gwParams to be set. Each value keeps the same index as its gwparamN name.
      String[] paramVals = new String[gwParams.length];
      for(int i=0;i<gwParams.length;i++){
        paramVals[i] = (String)gwParams[i].getValue();
      }
      return paramVals;
    }

    public void setController(ControllerParams controller)
	  {
      this.controller=controller;
      // The controller's data set map becomes the original ids, replacing any map stored by
      // setGateway.
      HashMap idMap = controller.getDataSetIdMap();
		  if(null != idMap )
		  {
			   setOriginalDeviceIds(idMap);
         setFinalDeviceIds();
		  }
      // Copies the Integer poll interval into its String form field for editing.
      setIntParams();
    }

    public ControllerParams getController()
	  {
      // Writes the edited poll interval back before the controller is returned. Text that is not
      // an integer is stored as null.
      getIntParams();
      return controller;
    }

    public String getControllerID()
	  {
      return controller.getControllerID();
    }

    public String getDescription()
	  {
      return controller.getDescription();
    }

    public Vector getDataSets(){
      return controller.getDataSets();
    }

    public String getSchedule(){
      return controller.getSchedule();
    }
    public void setDescription(String aVal){
        controller.setDescription(aVal);
    }
    public void setDataSets(Vector aVal){
      controller.setDataSets(aVal);
    }
    public void setSchedule(String aVal){
      controller.setSchedule(aVal);
    }


	  private String pollInterval; //int
	  public String getPollInterval()
    {
	    return pollInterval;
    }
    public void setPollInterval(String val)
    {
	    pollInterval = val;
    }


    private void setIntParams()
    {
      pollInterval = i2s(controller.getPollInterval());
    }
    private void getIntParams()
    {
      controller.setPollInterval(s2i(pollInterval));
    }

    /**
     * A null Integer gives null instead of throwing.
     */
    private String i2s(Integer i){
	    try{
		    return i.toString();
	    }catch(Exception e){
		    return null;
	    }
    }
	/**
	 * Null, empty or non-numeric text gives null. Surrounding spaces also fail to parse, so " 5"
	 * gives null.
	 */
	private Integer s2i(String s){
		try{
			return Integer.valueOf(s);
		}catch(Exception e){
			return null;
		}
	}
}
