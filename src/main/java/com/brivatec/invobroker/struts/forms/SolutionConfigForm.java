package com.brivatec.invobroker.struts.forms;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.struts.validator.ValidatorForm;

/**
 * SolutionConfigForm - Struts form containing the data required for 
 * editing solution configurations.
 * <p>
 */
public class SolutionConfigForm extends ValidatorForm{

    private SolutionParams solution = null;
    private String description  = null;
    private String id = null;
    private HashMap availableIgIds = null;
    private HashMap availableEgIds = null;
    private HashMap availableUsers = null;
    private HashMap originalSolutionIgIds = null;
    private HashMap originalSolutionEgIds = null;
    private Vector originalSolutionUsers = null;
    private String finalSolutionIgIds = "";
    private String finalSolutionEgIds = "";
    private String finalSolutionUsers = "";

    /**
     * StringTokenizer treats this as a set of single characters, so ids, agents and user names
     * must not contain '|'.
     */
    private static final String ID_DELIMITER = "||";

    /** Sets the paramater data structure into the form */
    public void setSolution(SolutionParams aParams){
        // aParams must not be null. Each id map that is present replaces the original set and
        // rebuilds the matching final string. A null map leaves the earlier values of that kind
        // untouched. Users are always copied, even when null.
        solution = aParams;
        setId(aParams.getID());
		    setDescription(aParams.getDescription());

        HashMap idMap = solution.getAgentIdMap();
		if(null != idMap ){
			setOriginalSolutionIgIds(idMap);
            setFinalSolutionIgIds();
		}

        idMap = solution.getExportGatewayIdMap();


        if(null != idMap ){
            setOriginalSolutionEgIds(idMap);
            setFinalSolutionEgIds();
        }


        setOriginalSolutionUsers(solution.getUsers());
        setFinalSolutionUsers();
    }

    /** Returns the parameter data structure from the form */
    public SolutionParams getSolution(){
        return solution;
    }

    /** Sets the ID ofthe solution */
    public void setId(String aString){
        id = aString;
    }

    /** Gets the ID ofthe solution */
    public String getId(){
        return id;
    }

    /** Sets the description of the solution */
    public void setDescription(String aString){
        if(null != aString){
            // Surrounding whitespace is dropped, and null is stored as null.
            aString = aString.trim();
        }
        description = aString;
    }

    /** Gets the description of the solution */
    public String getDescription(){
        return description;
    }

    /** Sets the original invobroker gateway IDs */
    private void setOriginalSolutionIgIds(HashMap anIdMap){
        originalSolutionIgIds = anIdMap;
    }

    /** Gets the original invobroker gateway IDs */
    public HashMap getOriginalSolutionIgIds(){
        return originalSolutionIgIds;
    }

    /** Sets the final invobroker gateway IDs */
    private void setFinalSolutionIgIds()
    {
	    // Agents [a, b] become "a||b", with no delimiter after the last one. A null agent list
	    // leaves the previous string unchanged.
	    Vector fullNames = solution.getAgents();
	    if(null != fullNames)
	    {
		    String []fullNameArray = new String[fullNames.size()];
		    fullNames.toArray(fullNameArray);
		    if(null != fullNameArray)
		    {
			     finalSolutionIgIds = "";
			     for(int i=0;i<fullNameArray.length;i++)
			     {
					finalSolutionIgIds+=fullNameArray[i];
					if((i+1) < fullNameArray.length){
						finalSolutionIgIds+=ID_DELIMITER;
					}
			     }
		    }
		    fullNameArray = null;
	    }
	    fullNames = null;
    }

    /** Sets the final gateway IDs from a string */
    public void setFinalSolutionIgIds(String anIdStr)
    {
        finalSolutionIgIds = anIdStr;
    }

    /** Gets the final assigned invobroker gateways */
    public String getFinalSolutionIgIds()
    {
        String realVal = null;
        // Only a null string is rebuilt from the solution, and the rebuilt string is returned.
        if(null != finalSolutionIgIds){
            realVal = finalSolutionIgIds;
        }else if(null != originalSolutionIgIds)
        {
            setFinalSolutionIgIds();
            realVal = finalSolutionIgIds;
        }

        return realVal;
    }

    /** Gets the final invobroker gateway IDs as a Vector */
	public Vector getFinalSolutionIgIdsAsVector(){
        Vector igIds = null;
        if(null != finalSolutionIgIds)
        {
			     // Splits on each '|' and drops empty tokens, so "a||b" gives [a, b]. A null
			     // string gives null, and an empty one gives an empty Vector.
			     StringTokenizer tokenz = new StringTokenizer(finalSolutionIgIds,ID_DELIMITER);
           igIds = new Vector();
			     while(tokenz.hasMoreTokens()){
				    igIds.add(tokenz.nextToken());
			     }
           tokenz = null;
        }
        return igIds;
    }

    /** Sets the confgured possible invobroker gateway Ids from data layer */
    public void setAvailableIgIds(HashMap anIdMap)
    {
      // Strips the solution's current agents out of the given map in place. The caller's map is
      // changed and then holds only agents that can still be added. The solution must already be
      // set, and a null map is stored as null.
      if(null != anIdMap)
      {
         Vector solIgIds = solution.getAgents();
         String id = null;
         if(solIgIds != null)
         {
            for(int i=0;i<solIgIds.size();i++){
               id = (String)solIgIds.elementAt(i);
               if(anIdMap.containsKey(id)){
                  anIdMap.remove(id);
               }
            }
         }
      }

      availableIgIds = anIdMap;
    }


    /** Sets the original users of the solution */
    private void setOriginalSolutionUsers(Vector aVector)
    {
        originalSolutionUsers = aVector;
    }

    /** Sets the final users of the solution from a string */
    public void setFinalSolutionUsers(String aStr)
    {
        finalSolutionUsers = aStr;
    }

    /** Sets the final solutions to users mapping */
    private void setFinalSolutionUsers()
    {

		// Users [u1, u2] become "u1||u2". A null user list leaves the previous string unchanged.
		Vector fullNames = solution.getUsers();
		if(null != fullNames)
        {
			String []fullNameArray = new String[fullNames.size()];
			fullNames.toArray(fullNameArray);
			if(null != fullNameArray){
                finalSolutionUsers = "";
				for(int i=0;i<fullNameArray.length;i++){
					finalSolutionUsers+=fullNameArray[i];
                    if((i+1) < fullNameArray.length){
                        finalSolutionUsers+=ID_DELIMITER;
                    }
                }
            }
            fullNameArray = null;
        }
	    fullNames = null;
    }

    /**
     * Sets the possible users known to the system
     * @param aMap - users map
     */
    public void setAvailableUsers(HashMap aMap)
    {
        if(null != aMap){
            // Removes the solution's current users from the given map itself, so the caller's map
            // then holds only users not yet assigned.
            Vector users = solution.getUsers();
            String user = null;
            if(users != null){
                for(int i=0;i<users.size();i++){
                    user = (String)users.elementAt(i);
                    if(aMap.containsKey(user)){
                        aMap.remove(user);
                    }
                }
             }
        }
        availableUsers = aMap;
    }

    /** Gets the possible invobroker gateway Ids from data layer */
    public HashMap getAvailableIgIds(){
      return availableIgIds;
    }

    /** Sets the original invobroker export gateway IDs */
    private void setOriginalSolutionEgIds(HashMap anIdMap)
    {
        originalSolutionEgIds = anIdMap;
    }

    /** Gets the original invobroker export gateway IDs */
    public HashMap getOriginalSolutionEgIds(){
        return originalSolutionEgIds;
    }

    /** Sets the final invobroker export gateway IDs */
    private void setFinalSolutionEgIds()
    {
	    // Export gateways [a, b] become "a||b". A null list leaves the previous string unchanged.
	    Vector fullNames = solution.getExportGateways();
	    if(null != fullNames)
	    {
		    String []fullNameArray = new String[fullNames.size()];
		    fullNames.toArray(fullNameArray);
		    if(null != fullNameArray)
		    {
			    finalSolutionEgIds = "";
			    for(int i=0;i<fullNameArray.length;i++){
				    finalSolutionEgIds+=fullNameArray[i];
				    if((i+1) < fullNameArray.length){
					    finalSolutionEgIds+=ID_DELIMITER;
				    }
			    }
		    }
		    fullNameArray = null;
	    }
	    fullNames = null;
    }

    /** Sets the final export gateway IDs from a string */
    public void setFinalSolutionEgIds(String anIdStr)
    {
        finalSolutionEgIds = anIdStr;
    }

    /** Gets the final assigned invobroker export gateways */
    public String getFinalSolutionEgIds(){
        String realVal = null;
        if(null != finalSolutionEgIds){
            realVal = finalSolutionEgIds;
        }else if(null != originalSolutionEgIds)
        {
            setFinalSolutionEgIds();
            realVal = finalSolutionEgIds;
        }

        return realVal;
    }

    /** Gets the final invobroker export gateway IDs as a Vector */
	public Vector getFinalSolutionEgIdsAsVector()
	{
        Vector egIds = null;
        if(null != finalSolutionEgIds)
        {
			     StringTokenizer tokenz = new StringTokenizer(finalSolutionEgIds,ID_DELIMITER);
           egIds = new Vector();
			     while(tokenz.hasMoreTokens()){
				    egIds.add(tokenz.nextToken());
			     }
           tokenz = null;
        }
        return egIds;
    }

    /** Sets the confgured possible invobroker export gateway Ids from data layer */
    public void setAvailableEgIds(HashMap anIdMap)
    {
      if(null != anIdMap)
      {
         // Removes the solution's export gateway ids from the given map in place. This changes the
         // caller's map, and a null map is stored as null.
         Vector solEgIds = solution.getExportGatewayIds();
         String id = null;
         if(solEgIds != null)
         {
            for(int i=0;i<solEgIds.size();i++){
               id = (String)solEgIds.elementAt(i);
               if(anIdMap.containsKey(id)){
                  anIdMap.remove(id);
               }
            }
         }
      }

      availableEgIds = anIdMap;
    }

    /** Gets the possible export gateway Ids from data layer */
    public HashMap getAvailableEgIds()
    {
      return availableEgIds;
    }

    /** Gets the original users */
    public Vector getOriginalSolutionUsers()
    {
        return originalSolutionUsers;
    }

    /** Gets the final assigned users */
    public String getFinalSolutionUsers()
    {
        String realVal = null;
        // Only a null string is rebuilt from the solution, and the rebuilt string is returned.
        if(null != finalSolutionUsers){
            realVal = finalSolutionUsers;
        }else if(null != originalSolutionUsers)
        {
            setFinalSolutionUsers();
            realVal = finalSolutionUsers;
        }

        return realVal;
    }

    /** Gets the final user IDs as a Vector */
    public Vector getFinalSolutionUserIdsAsVector()
    {
        Vector userIds = null;
        if(null != finalSolutionUsers)
        {
		    // Splits on each '|' and drops empty tokens. A null string gives null.
		    StringTokenizer tokenz = new StringTokenizer(finalSolutionUsers,ID_DELIMITER);
            userIds = new Vector();
            while(tokenz.hasMoreTokens()){
                userIds.add(tokenz.nextToken());
            }
            tokenz = null;
        }
        return userIds;
    }

    /** Gets the possible array of users for configuration */
    public HashMap getAvailableUsers()
    {
        return availableUsers;
    }
 }
