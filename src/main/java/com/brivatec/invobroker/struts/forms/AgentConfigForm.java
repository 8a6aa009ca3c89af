/*
 * Wraps an agent's configuration bean for a Struts form, turning its typed values into strings
 * that the page can edit and back again. setAgent copies the integer log settings into string
 * fields, wraps the agent's parameter strings as numbered name/value pairs, and joins the assigned
 * input and output controller IDs into "||"-delimited strings. setAvailableControllerIds splits
 * all known controller IDs into input, output and integration maps by name, and drops input and
 * output IDs the agent already has. Because that filtering reads the agent, setAgent must run
 * first. getAgent writes the edited log values back into the bean before returning it.
 */
package com.brivatec.invobroker.struts.forms;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.AgentParams;
import com.brivatec.invobroker.utils.NameValuePair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.struts.validator.ValidatorForm;

/**
 * Provides a bean that can be used with Struts to provide form-based
 * data input and validation for an agent's configuration.
 */

public class AgentConfigForm extends ValidatorForm {

    /**
     * holds underling data beans
     */
    private AgentParams agent = null;
    /** Holds the agent's parameters as NameValuePair objects. */
    private NameValuePair[] agentParams = null;
    /**
     * Used to join IDs, but StringTokenizer treats each character as a separator, so any run of
     * '|' splits tokens and empty tokens are skipped: "a||b" gives [a, b].
     */
    private static final String ID_DELIMITER = "||";
    /**
     * Parameter i is named with this prefix plus its index, so the second parameter becomes
     * "agparam1".
     */
    private static final String AG_PARAM_PREFIX = "agparam";

    /**
     * log levels offered for selection
     */
    private static String[] logLevels = {"ERROR","WARN","INFO","DEBUG"};
    private static String[] behaviourModes = {"SAFE","NORMAL","ENTIRE_SET_MODE","MANUAL_START"};
    /**
     * Only stored and returned by its accessors; no other method here reads it.
     */
    private Vector effectedSolutions = null;

    /**
     * holds all of the known controller IDs
     */
    private HashMap ctrlIds;

    /* Input Controllers */
    private HashMap originalInCtrlIds;
    /**
     * Known IDs whose lowercased name contains "input" or "heartbeat", minus those already
     * assigned to the agent.
     */
    private HashMap availableInCtrlIds;
    /**
     * Starts as an empty string, not null, so the rebuild branch in getFinalInCtrlIds only runs
     * after the public setter was given null.
     */
    private String finalInCtrlIds = "";


    /* Output Controllers */
    private HashMap originalOutCtrlIds;
    private HashMap availableOutCtrlIds;
    private String finalOutCtrlIds = "";

    /* Integration Controllers */
    private HashMap originalIntegCtrlIds;
    private HashMap availableIntegCtrlIds;
    private String finalIntegCtrlIds = "";

    /* General Params */
    private String agentId;
    private String maxLogFileSize;
    private String maxLogBackups;



    ///// INTERFACE METHODS TO UNDERLYING DATA BEANS //////

    public void setAgent(AgentParams aparams){

        // The agent must be stored before the calls below, since each one reads it; a null
        // argument makes setIntParams throw a NullPointerException.
        this.agent = aparams;
        setIntParams();
        setAgentParams(agent.getAgentParams());
        HashMap idMap;
        Vector ctrlIds;

        // INPUT CONTROLLERS
            idMap = new HashMap();
            // size() is called directly, so the agent must return a non-null Vector here even
            // though later methods check for null.
            ctrlIds = agent.getInputControllers();
            for(int i=0; i<ctrlIds.size(); i++)
            {
                // Key and value are both the ID, so a repeated ID collapses into one entry.
                idMap.put(ctrlIds.get(i),ctrlIds.get(i));
            }

            if (null != idMap)
            {
                this.setOriginalInCtrlIds(idMap);
                // Rebuilds the delimited string from the agent's vector, not from idMap.
                this.setFinalInCtrlIds();
            }

        // OUTPUT CONTROLLERS
            idMap = new HashMap();
            ctrlIds = agent.getOutputControllers();

            for(int i=0; i<ctrlIds.size(); i++)
            {
                idMap.put(ctrlIds.get(i),ctrlIds.get(i));
            }

            if (null != idMap)
            {
                this.setOriginalOutCtrlIds(idMap);
                this.setFinalOutCtrlIds();
            }
    }

    public AgentParams getAgent(){
        // Runs first so that form edits reach the bean; a blank or non-numeric field is stored as
        // a null Integer.
        getIntParams();
        return this.agent;
    }


    ///// IMPLEMENTATION METHODS TO USER INTERFACE UTILS //////

    /**
     * gives access to the array of log levels for use in a tag
     */
    public String[] getLogLevels(){
        return logLevels;
    }
    /**
     * gives access to the array of behaviour modes for use in a tag
     */
    public String[] getBehaviourModes(){
        return behaviourModes;
    }

    private void setAgentParams(String[] aParamArray){
        if (null != aParamArray)
        {
            // A null array leaves the previous pairs in place, which are null until a non-null
            // array has been seen.
            agentParams = new NameValuePair[aParamArray.length];
            NameValuePair nvp = null;
            for(int i=0; i < aParamArray.length; i++)
            {
                nvp = new NameValuePair(AG_PARAM_PREFIX+i, aParamArray[i]);
                agentParams[i] = nvp;
            }
        }
    }
    public NameValuePair[] getAgentParams(){
        return agentParams;
    }
    public NameValuePair getAgentParams(int i){
        return agentParams[i];
    }
    public String[] getAgentParamValues(){

        // Requires agentParams to be non-null, meaning setAgent was given an agent with a non-null
        // parameter array.
        String[] paramVals = new String[agentParams.length];

        for(int i=0; i<agentParams.length; i++){
            paramVals[i] = (String)agentParams[i].getValue();
        }

        return paramVals;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    /** sets all of the known controller IDs and derives the available ones per type */
    public void setAvailableControllerIds(HashMap ctrlIds){
        // Keeps the caller's map as it is; each type gets its own shallow copy, because the
        // filters below remove entries in place.
        this.ctrlIds = ctrlIds;
        HashMap ctrlIdsIn = new HashMap(ctrlIds);
        // This call reads this.agent, so calling it before setAgent throws a NullPointerException.
        setAvailableInCtrlIds(ctrlIdsIn);
         HashMap ctrlIdsOut = new HashMap(ctrlIds);
        setAvailableOutCtrlIds(ctrlIdsOut);
         HashMap ctrlIdsInteg = new HashMap(ctrlIds);
        setAvailableIntegCtrlIds(ctrlIdsInteg);
    }
    /** gets all of the known controller IDs */
    public HashMap getAvailableControllerIds(){
        return this.ctrlIds;
    }

    /* INPUT CONTROLLERS */

    /** gets the input controller IDs available to assign */
    public HashMap getAvailableInCtrlIds(){
        return availableInCtrlIds;
    }
    public void setFinalInCtrlIds(String ctrlIds){
        this.finalInCtrlIds = ctrlIds;
    }
    public void setOriginalInCtrlIds(HashMap ctrlIds){
        this.originalInCtrlIds = ctrlIds;
    }
    public HashMap getOriginalInCtrlIds(){
        return this.originalInCtrlIds;
    }
    public void setEffectedSolutions(Vector effectedSolutions)
    {
        this.effectedSolutions = effectedSolutions;
    }
    public Vector getEffectedSolutions()
    {
        return this.effectedSolutions;
    }
    private void setFinalInCtrlIds(){
        Vector fullNames = this.agent.getInputControllers();
        if (null != fullNames) {
            String[] fullNameArray = new String[fullNames.size()];
            fullNames.toArray(fullNameArray);
            if (null != fullNameArray){
                this.finalInCtrlIds = "";
                for (int i=0; i < fullNameArray.length; i++) {
                    // Joins with the delimiter between items only: ["in1","hb2"] becomes
                    // "in1||hb2", and an empty vector gives "".
                    this.finalInCtrlIds = this.finalInCtrlIds + fullNameArray[i];
                    if (i+1 < fullNameArray.length)
                    {
                        this.finalInCtrlIds = this.finalInCtrlIds + ID_DELIMITER;
                    }

                }
            }
            fullNameArray = null;
        }
        fullNames = null;
    }
    public String getFinalInCtrlIds(){
        String realVal = null;
        // Only a null string counts as unset. When originals exist, the string is rebuilt from
        // the agent and returned.
        if (null != this.finalInCtrlIds)
        {
            // An empty string counts as set and is returned as is.
            realVal = this.finalInCtrlIds;
        }
        else if (null != this.originalInCtrlIds)
        {
            this.setFinalInCtrlIds();
            realVal = this.finalInCtrlIds;
        }
        return realVal;
    }
    public Vector getFinalInCtrlIdsAsVector(){

        Vector ctrlIds = null;

        if (null != this.finalInCtrlIds){
            // Splits the string back into IDs. An empty string yields an empty Vector, while null
            // yields null.
            StringTokenizer tokenz = new StringTokenizer(this.finalInCtrlIds, ID_DELIMITER);
            ctrlIds = new Vector();
            while(tokenz.hasMoreTokens()) {
        		ctrlIds.add(tokenz.nextToken());
            }
            tokenz = null;
        }
        return ctrlIds;
    }

    public void setAvailableInCtrlIds(HashMap anIdMap){
        // filter out all but input and heartbeat controllers
        Iterator it = anIdMap.keySet().iterator();
        while (it.hasNext()) {
             // Matching is case-insensitive on a substring: "MyInputCtrl" and "HeartbeatX" are
             // kept, and "OutputA" is removed. Removal goes through the iterator so the key set
             // can change during the loop.
             String ctrlId = ((String)it.next()).toLowerCase();
             if (ctrlId.indexOf("input") == -1 && ctrlId.indexOf("heartbeat") == -1) {
                 it.remove();
             }
        }

        if (null != anIdMap)
        {
            // remove any which already appear in final list
            Vector ctrlIds = this.agent.getInputControllers();
            String id = null;
            if (ctrlIds != null) {
              for (int i=0; i < ctrlIds.size(); i++) {
                id = (String)ctrlIds.elementAt(i);
                // This comparison is exact and case-sensitive, unlike the name filter above.
                if (anIdMap.containsKey(id))
                {
                    anIdMap.remove(id);
                }
               }
            }
        }
        // Stores the very map passed in, which this method has changed.
        this.availableInCtrlIds = anIdMap;
    }


    /* OUTPUT CONTROLLERS */

    /** gets the output controller IDs available to assign */
    public HashMap getAvailableOutCtrlIds(){
        return availableOutCtrlIds;
    }

    public void setFinalOutCtrlIds(String ctrlIds){
        this.finalOutCtrlIds = ctrlIds;
    }
    public void setOriginalOutCtrlIds(HashMap ctrlIds){
        this.originalOutCtrlIds = ctrlIds;
    }
    public HashMap getOriginalOutCtrlIds(){
        return this.originalOutCtrlIds;
    }

    private void setFinalOutCtrlIds(){
        // Same join as the input version: ["o1","o2"] becomes "o1||o2".
        Vector fullNames = this.agent.getOutputControllers();
        if (null != fullNames) {
            String[] fullNameArray = new String[fullNames.size()];
            fullNames.toArray(fullNameArray);
            if (null != fullNameArray){
                this.finalOutCtrlIds = "";
                for (int i=0; i < fullNameArray.length; i++) {
                    this.finalOutCtrlIds = this.finalOutCtrlIds + fullNameArray[i];
                    if (i+1 < fullNameArray.length)
                    {
                        this.finalOutCtrlIds = this.finalOutCtrlIds + ID_DELIMITER;
                    }

                }
            }
            fullNameArray = null;
        }
        fullNames = null;
    }
    public String getFinalOutCtrlIds(){
        String realVal = null;
        // Mirrors getFinalInCtrlIds: only null triggers a rebuild from the agent, and only when
        // original output IDs exist.
        if (null != this.finalOutCtrlIds)
        {
            realVal = this.finalOutCtrlIds;
        }
        else if (null != this.originalOutCtrlIds)
        {
            this.setFinalOutCtrlIds();
            realVal = this.finalOutCtrlIds;
        }
        return realVal;
    }
    public Vector getFinalOutCtrlIdsAsVector(){

        Vector ctrlIds = null;

        if (null != this.finalOutCtrlIds){
            // Tokenizes on '|' characters exactly like the input version.
            StringTokenizer tokenz = new StringTokenizer(this.finalOutCtrlIds, ID_DELIMITER);
            ctrlIds = new Vector();
            while(tokenz.hasMoreTokens()) {
        		ctrlIds.add(tokenz.nextToken());
            }
            tokenz = null;
        }
        return ctrlIds;
    }

    public void setAvailableOutCtrlIds(HashMap anIdMap){

        // filter out all but output controllers
        Iterator it = anIdMap.keySet().iterator();
        while (it.hasNext()) {
             String ctrlId = ((String)it.next()).toLowerCase();
             // Only a case-insensitive "output" substring keeps an ID, so "HeartbeatOut" is
             // dropped.
             if (ctrlId.indexOf("output") == -1) {
                 it.remove();
             }
        }
        if (null != anIdMap)
        {
            // remove any which already appear in final list
            Vector ctrlIds = this.agent.getOutputControllers();
            String id = null;
            if (ctrlIds != null) {
              for (int i=0; i < ctrlIds.size(); i++) {
                id = (String)ctrlIds.elementAt(i);
                // Drops IDs the agent already has as outputs, so each appears in only one of the
                // two lists.
                if (anIdMap.containsKey(id))
                {
                    anIdMap.remove(id);
                }
               }
            }
        }
        this.availableOutCtrlIds = anIdMap;
    }

    /* INTEGRATION CONTROLLERS */

    /** sets the integration controller IDs available to assign */
    public void setAvailableIntegCtrlIds(HashMap ctrlIds){

        // Unlike input and output, this filter doesn't consult the agent, so it works even before
        // setAgent and keeps IDs that are already assigned.
        Iterator it = ctrlIds.keySet().iterator();
        while (it.hasNext()) {
             String ctrlId = ((String)it.next()).toLowerCase();
             if (ctrlId.indexOf("integration") == -1) {
                 it.remove();
             }
        }
        this.availableIntegCtrlIds = ctrlIds;
    }
     /** gets the integration controller IDs available to assign */
    public HashMap getAvailableIntegCtrlIds(){
        return availableIntegCtrlIds;
    }

    public String getMaxLogFileSize() {
        return maxLogFileSize;
    }

    public void setMaxLogFileSize(String max) {
        maxLogFileSize = max;
    }

    public String getMaxLogBackups() {
        return maxLogBackups;
    }

    public void setMaxLogBackups(String max) {
        maxLogBackups = max;
    }

    private void setIntParams() {
        // Converts the bean's Integers to strings for editing. A null Integer becomes a null
        // field, through the caught exception in i2s.
        maxLogFileSize = i2s(agent.getMaxLogFileSize());
        maxLogBackups  = i2s(agent.getMaxLogBackups());
    }
    private void getIntParams() {
        // Overwrites the bean's values even when parsing fails, so an invalid field clears the
        // setting to null.
        agent.setMaxLogFileSize(s2i(maxLogFileSize));
        agent.setMaxLogBackups(s2i(maxLogBackups));
    }

    private String i2s(Integer i) {
        try {
            // A null Integer throws a NullPointerException here, which is caught and turned into
            // null.
            return i.toString();
        }
        catch (Exception e) {
            return null;
        }
    }
    private Integer s2i(String s) {
        try {
            // "12" gives 12, while "", "abc" or null throw NumberFormatException and return null;
            // a value above Integer.MAX_VALUE also gives null.
            return Integer.valueOf(s);
        }
        catch (Exception e) {
            return null;
        }
    }
}
