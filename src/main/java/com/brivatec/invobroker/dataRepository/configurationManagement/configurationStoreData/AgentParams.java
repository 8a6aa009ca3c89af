package com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.exception.BadParameterException;
import com.brivatec.invobroker.utils.NameValuePair;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * AgentParams.java
 * 
 * Class that deals with properties of an agent.
 * 
 */

public class AgentParams extends Params implements Serializable {

  public static final String AGENTID            = "cn";
  public static final String INPUTCONTROLLERS   = "inputcontrollers";
  public static final String INTEGRATIONCONTROLLER = "integrationcontroller";
  public static final String OUTPUTCONTROLLERS  = "outputcontrollers";
  public static final String MAXLOGFILESIZE     = "maxlogfilesize";
  public static final String LOGDIRECTORY       = "logdirectory";
  public static final String DESCRIPTION        = "description";
  public static final String AGENTBEHAVIOUR     = "agentbehaviour";
  public static final String CODEBASE           = "codebase";
  public static final String MAXNUMBERLOGBACKUPS= "maxnumberlogbackups";
  public static final String LOGCONVERSIONPATTERN = "logconversionpattern";
  public static final String LOGLEVEL           = "loglevel";
  public static final String AGENTPARAMS        = "agentparams";
  public static final String TYPE               = "agenttype";
  public static final String ADDITIONAL_INFO    = "additionalinfo";
  public static final String DOMAIN             = "domain";
  public static final String TOPOLOGYAGENT      = "topologyagent";
  public static final String REPORTGROUPS       = "reportgroups";
  
  /**
   * Prefix for indexed parameter names such as "agentparam3". AGENTPARAMS also starts with it, so
   * prefix checks match both forms.
   */
  public static final String AGENTPARAM         = "agentparam";

  public static final String CONTROLLERIDS      = "controllerids";
  public static final String CONTROLLERIDMAP    = "controlleridmap";
  
    /**
     * Size of the array built from indexed names, so valid indexes are 0 to 10.
     */
    public static final int MAXAGENTPARAMS    = 11;
    public static final String SAFE_MODE      = "SAFE";
    
    public static final String TOPOLOGY_TYPE = "topology";
    
  /**
   * Constructor, calls base class setParams using a Vector of NameValuePair.
   * 
   * @param nameValues
   *          a Vector of NameValuePair
   * @exception BadParameterException
   *              thrown when nameValues is null or empty
   */
  public AgentParams(Vector nameValues) throws BadParameterException {
    // A null or empty list is rejected here rather than leaving an agent with no attributes.
    if ((null == nameValues) || (nameValues.size() < 1)) {
      throw new BadParameterException("ERROR! can't set up AgentParams with null=nameValues");
    }
    // The key sets must be filled before any values are stored, because setParamsAttribute drops
    // any name found in none of them.
    setAttributeKeys();
    super.setParams(nameValues);
  }
  
  /**
   * A null anId or aCodeBase fails the String check in setParamsAttribute, so that key is simply
   * left unset.
   */
  public AgentParams(String anId, String aCodeBase) {
      setAttributeKeys();
      setParamsAttribute(AGENTID, anId);
      setParamsAttribute(CODEBASE, aCodeBase);
  }

  
    /**
     * Fills the key sets that setParamsAttribute and nameValues use to type each attribute. All
     * keys are lowercase to match the lower-casing of incoming names. CONTROLLERIDS and
     * CONTROLLERIDMAP are in no set and lack the agentparam prefix, so they are never accepted
     * from input nor emitted by nameValues.
     */
    private void setAttributeKeys() {
        // set String valued attributes
        stringAttrs.add(AGENTID);
        stringAttrs.add(LOGDIRECTORY);
        stringAttrs.add(DESCRIPTION);
        stringAttrs.add(CODEBASE);
        stringAttrs.add(LOGCONVERSIONPATTERN);
        stringAttrs.add(LOGLEVEL);
        stringAttrs.add(INTEGRATIONCONTROLLER);
        stringAttrs.add(AGENTBEHAVIOUR);
        stringAttrs.add(TYPE);
        stringAttrs.add(ADDITIONAL_INFO);
        stringAttrs.add(DOMAIN);
        stringAttrs.add(TOPOLOGYAGENT);
        stringAttrs.add(REPORTGROUPS);
        
        // set integer valued attributes
        intAttrs.add(MAXLOGFILESIZE);
        intAttrs.add(MAXNUMBERLOGBACKUPS);
        // set Vector valued attributes
        vectAttrs.add(INPUTCONTROLLERS);
        vectAttrs.add(OUTPUTCONTROLLERS);
        vectAttrs.add("objectclass");
    }

  
    @Override
    protected void setParamsAttribute(String attrName, Object attrValue) {
       
        // if attrName is null or empty, ignore
        if((null == attrName) || ("".equals(attrName))) {
            return;
        }
        // if attributes is null, setup a temporary HashMap for it
        if(null == attributes) {
            attributes = new HashMap();
        }
        // Lower-cased so that mixed-case input names match the lowercase keys.
        attrName = attrName.toLowerCase();
        
        // if String attribute, we want to make sure attrValue is of type String
        if(stringAttrs.contains(attrName)) {
            // Null and non-String values are ignored, and any earlier value stays.
            if(!(attrValue instanceof String)) {
                return;
            }
            attributes.put(attrName, attrValue);
        } else if(intAttrs.contains(attrName)) {
            // else if integer valued attribute
            // if attrValue is of type Integer, just put into the Map
            if(attrValue instanceof Integer) {
                attributes.put(attrName, attrValue);
            } else if(attrValue instanceof String) {
                // else if attrValue is of type String, try to convert it
                // to Integer before putting into the Map
                Integer i = null;
                // An empty string stores null, which overwrites an earlier number so the getters
                // fall back to their defaults. Non-numeric text throws NumberFormatException.
                if((null != attrValue) && (!"".equals(attrValue))) {
                    i=new Integer((String)attrValue);
                }
                attributes.put(attrName, i);
            } else {
                return;
            }
        } else if(vectAttrs.contains(attrName)) {
            if(attrValue instanceof Vector) {
                // A whole Vector replaces the stored list and is kept by reference.
                attributes.put(attrName, attrValue);
            } else if(attrValue instanceof String) {
              String aVal = (String)attrValue;
              Vector mvs = null;
              // A single String is appended to the existing list, and exact duplicates are
              // skipped. Repeated name/value pairs therefore build up a multi-valued attribute.
              // The stored Vector is changed in place, even when a caller passed it in through a
              // setter.
              if(attributes.containsKey(attrName) && (null != attributes.get(attrName))) {
                  mvs = (Vector)attributes.get(attrName);
                  if(!mvs.contains(aVal)) {
                      mvs.add(aVal);
                      attributes.put(attrName, mvs);
                  }
              } else {
                 mvs = new Vector();
                 mvs.add(aVal);
                 attributes.put(attrName, mvs);
              }
            }
        } else if(attrName.startsWith(AGENTPARAM)) {
            if(attrValue instanceof String[]) {
                if(MAXAGENTPARAMS < ((String[])attrValue).length) {
                    // this is not good
                    ; // don't want to throw a potentially unhandlable exception here
                }
                // A whole array replaces the stored one whatever its length.
                attributes.put(AGENTPARAMS, attrValue);
            } else if(attrValue instanceof String) {
                // if String we first have to find out the index of the param specified
                // then find which element in the String array to set
                String aVal = (String)attrValue;
                String[] aps = null;
                // The index comes from the last two characters. For "agentparam10" that gives 10.
                // For "agentparam3" it gives "m3", which is not a digit, so the last character
                // gives 3. A longer suffix such as "123" yields 23. A String under the plain
                // "agentparams" name has no digits and throws NumberFormatException.
                String apPosNum = attrName.substring(attrName.length()-2);
                int apPos = 0;
                if(Character.isDigit(apPosNum.charAt(0))) {
                    apPos = Integer.parseInt(apPosNum);
                } else {
                    apPosNum = attrName.substring(attrName.length()-1);
                    apPos = Integer.parseInt(apPosNum);
                }
                // Reusing the stored array lets several indexed names fill one array. Otherwise a
                // new array of 11 nulls is started.
                if(attributes.containsKey(AGENTPARAMS) && (null != attributes.get(AGENTPARAMS))) {
                    aps = (String[])attributes.get(AGENTPARAMS);
                } else {
                    aps = new String[MAXAGENTPARAMS];
                }
                // The index must be below the array length. On a fresh array index 11 throws
                // ArrayIndexOutOfBoundsException, as does any index beyond a shorter array set
                // through setAgentParams.
                aps[apPos] = aVal;
                attributes.put(AGENTPARAMS, aps);
                
            }
        } 
    }
    
    @Override
    public Vector nameValues(boolean structured) {
        Vector nvs = null;
        if(null != attributes) {
            Set nameSet = attributes.keySet();
            Iterator nameIterator = nameSet.iterator();
            NameValuePair nv = null;
            nvs = new Vector();
            String name = null;
            String value = null;
            Vector v = null;
            String[] sa = null;
            while(nameIterator.hasNext()) {
                name = (String)nameIterator.next();
                if(stringAttrs.contains(name)) {
                    value = (String)attributes.get((name));
                    if((null != value) && (!"".equals(value))) {
                        nv = new NameValuePair(name, value);
                        nvs.add(nv);
                    }
                } else if(intAttrs.contains(name)) {
                    if(null != attributes.get(name)) {
                        value = ((Integer)attributes.get(name)).toString();
                        if((null != value) && (!"".equals(value))) {
                            nv = new NameValuePair(name, value);
                            nvs.add(nv);
                        }
                    }
                } else if(vectAttrs.contains(name)) {
                    v = (Vector)attributes.get(name);
                    if((null != v) && (!v.isEmpty())) {
                        // Structured output keeps a multi-valued attribute as one pair holding the
                        // Vector. Otherwise each element becomes its own pair under the same name.
                        if (structured) {
                            nv = new NameValuePair(name, v);
                            nvs.add(nv);
                        } else {
                            Iterator vIterator = v.iterator();
                            while(vIterator.hasNext()) {
                                value = (String)vIterator.next();
                                if((null != value) && (!"".equals(value))) {
                                    nv = new NameValuePair(name, value);
                                    nvs.add(nv);
                                }
                            }
                        }
                    }
                } else if(name.startsWith(AGENTPARAM)){
                    sa = (String[])attributes.get(name);
                    if((null != sa) && (sa.length > 0)) {
                        for(int i = 0; i < sa.length; i++) {
                            value = sa[i];
                            if((null != value) && (!"".equals(value))) {
                                // Unstructured output names each slot by its array index, e.g.
                                // slots 0 and 3 give "agentparam0" and "agentparam3", with empty
                                // slots skipped. These names parse back to the same index in
                                // setParamsAttribute.
                                if (structured) {
                                    nv = new NameValuePair(name, value);
                                    nvs.add(nv);
                                } else {
                                    nv = new NameValuePair(AGENTPARAM+(new Integer(i)).toString(), value);
                                    nvs.add(nv);
                                }
                            }
                        }
                    }
                }
                name = null;
                value = null;
                v = null;
                sa = null;
                nv = null;
            }
        }
        return nvs;
    }

    /**
     * A null id returns false. The match ignores case and stops at the first hit.
     */
    public boolean containsControllerId(String anId) {
        boolean containsId = false;
        if(null == anId) {
            return containsId;
        }
        Vector cs = getControllerIds();
        if(null != cs) {
            // case-insensitive comparison against each controller id
            Iterator csIt = cs.iterator();
            
            while(csIt.hasNext() && (!containsId)) {
                if(anId.equalsIgnoreCase((String)csIt.next())) {
                    containsId = true;
                }
                
            }
            csIt = null;
        }
        cs = null;
        return containsId;
    }

   /**
   * Returns the unique id of this agent.
   * 
   * @return String
   * 
   */
  public String getAgentID() {
    // The getters read the map directly and assume it is not null.
    return (String) attributes.get(AGENTID);
  }

  /**
   * Returns the code base of this agent.
   * 
   * @return String
   * 
   */
  public String getCodeBase() {
    return (String) attributes.get(CODEBASE);
  }

  /**
   * Returns the maximum size of the log file in KB.
   * 
   * @return integer
   * 
   */
  public int getMaxLogFileSize() {
      Integer i = (Integer) attributes.get(MAXLOGFILESIZE);
      if(null == i) {
          // Used whenever the size is unset or was stored as null.
          return 10000; // default maximum size of the log file
      }
    return i.intValue();
  }

  /**
   * Returns the maximum size of the log file in KB.
   * 
   * @return String
   * 
   */
  public String getMaxLogFileSizeKB() {
    // For example, the default size gives "10000KB".
    return getMaxLogFileSize() + "KB";
  }

  /**
   * Returns the directory where the log file is located.
   * 
   * @return String
   * 
   */
  public String getLogDirectory() {
    return (String) attributes.get(LOGDIRECTORY);
  }

  /**
   * Returns the number of back up log files.
   * 
   * @return integer
   * 
   */
  public int getMaxLogBackups() {
      Integer i = (Integer) attributes.get(MAXNUMBERLOGBACKUPS);
      if(null == i) {
          return 2; // default maximum number of log backups
      }
    return i.intValue();
  }

  /**
   * Returns the conversion pattern of log file.
   * 
   * @return String
   * 
   */
  public String getLogConversionPattern() {
      String conversionPattern = (String)attributes.get(LOGCONVERSIONPATTERN);
      if((null == conversionPattern) || ("".equals(conversionPattern))) {
          return "%5p [%t] %c - %m%n"; // default conversion pattern
      }
    return conversionPattern;
  }

  /**
   * Returns the log level of the log file.
   * 
   * @return String
   * 
   */
  public String getLogLevel() {
      String logLevel = (String) attributes.get(LOGLEVEL);
      if((null == logLevel) || ("".equals(logLevel))) {
          return "DEBUG"; // default log level
      }
    return logLevel;
  }
  
  /**
   * Returns the description of the agent.
   * 
   * @return String
   * 
   */
  public String getDescription() {
    return (String) attributes.get(DESCRIPTION);
  }

  /**
   * Returns the behaviour of the agent.
   * 
   * @return String
   * 
   */
  public String getBehaviour() {
      String agentBehaviour = (String) attributes.get(AGENTBEHAVIOUR);
      if((null == agentBehaviour) || ("".equals(agentBehaviour))) {
          // Both null and empty fall back to SAFE_MODE.
          return SAFE_MODE; // default behaviour
      }
    return agentBehaviour;
  }


  /**
   * Returns parameters for the agent.
   * 
   * @return String[]
   * 
   */
  public String[] getAgentParams() {
 	  // May return null, or an 11-slot array with null gaps when built from indexed names.
 	  return (String[]) attributes.get(AGENTPARAMS);
  }

  /**
   * Returns input controllers required by the agent.
   * 
   * @return Vector
   * 
   */
  public Vector getInputControllers() {
    return (Vector) attributes.get(INPUTCONTROLLERS);
  }
  
  /**
   * Returns output controllers required by the agent.
   * 
   * @return Vector
   * 
   */
  public Vector getOutputControllers() {
    return (Vector) attributes.get(OUTPUTCONTROLLERS);
  }

    /**
   * Returns integration controller required by the agent.
   * 
   * @return String
   * 
   */
  public String getIntegrationController() {
    return (String) attributes.get(INTEGRATIONCONTROLLER);
  }

  /**
   * Returns controller ids required by the agent.
   * 
   * @return Vector
   * 
   */
  public Vector getControllerIds() {
      // Derived on first use and cached in the map, so later changes to input, output or
      // integration controllers are not reflected. With no controllers nothing is cached, so each
      // call recomputes and returns null.
      if(!attributes.containsKey(CONTROLLERIDS)) {
          setControllerIds();
      }
    return (Vector) attributes.get(CONTROLLERIDS);
  }

  /**
   * Returns controller id map required by the agent.
   * 
   * @return HashMap
   * 
   */
  public HashMap getControllerIdMap() {
      // Cached the same way as getControllerIds. It returns null when the agent has no
      // controllers.
      if(!attributes.containsKey(CONTROLLERIDMAP)) {
          setControllerIdMap();
      }
    return (HashMap) attributes.get(CONTROLLERIDMAP);
  }
  
  /**
   * Gets max log file size as a string
   * 
   * @return String
   */
  public String getMaxLogFileSizeString() {
      return "" + getMaxLogFileSize();
  }
  
  /**
   * Gets max log back ups as a string
   * 
   * @return String
   */
  public String getMaxLogBackupsString() {
      return "" + getMaxLogBackups();
  }
  
    /**
     * Gets agent type
     * Returns empty string if it is not set
     * @return
     */
    public String getType() {
        String type = (String) attributes.get(TYPE);
        if(type == null) {
            type = "";
        }
        return type;
    }
    
    /**
     * Gets additional info
     * Returns empty string if it is not set
     * @return
     */
    public String getAdditionalInfo() {
        String additionalInfo = (String) attributes.get(ADDITIONAL_INFO);
        if(additionalInfo == null) {
            additionalInfo = "";
        }
        return additionalInfo;
    }
    
    /**
     * Gets domain
     * Returns empty string if it is not set
     * @return
     */
    public String getDomain() {
        String domain = (String) attributes.get(DOMAIN);
        if(domain == null) {
            domain = "";
        }
        return domain;
    }
    
    /**
     * Gets topology agent id
     * Returns empty string if it is not set
     * @return
     */
    public String getTopologyAgentId() {
        String topologyAgentId = (String) attributes.get(TOPOLOGYAGENT);
        if(topologyAgentId == null) {
            topologyAgentId = "";
        }
        return topologyAgentId;
    }
    
    /**
     * Gets report group id
     * Returns empty string if it is not set
     * @return
     */
    public String getReportGroupIds() {
        String reportGroupIds = (String) attributes.get(REPORTGROUPS);
        if(reportGroupIds == null) {
            reportGroupIds = "";
        }
        return reportGroupIds;
    }
    
    /**
   * Sets the code base to the value passed in.
   * 
   * @param aVal
   *          the String value to which code base should be set.
   * 
   */
  public void setCodeBase(String aVal) {
      // Unlike most setters, this stores null as given.
      attributes.put(CODEBASE, aVal);
  }

  /**
   * Sets the maximum size of the log file in KB.
   * 
   * @param aVal the Integer value to which maximum log file size should be set.
   * 
   */
  public void setMaxLogFileSize(Integer aVal) {
      if (null != aVal) {
          attributes.put(MAXLOGFILESIZE, aVal);
      }
  }
  
  /**
   * Sets the maximum log file size
   * This is the String version of the function
   * @param aVal
   */
  public void setMaxLogFileSizeString(String aVal) {
      if(null != aVal) {
          // Non-numeric text, including an empty string, throws NumberFormatException.
          // setParamsAttribute instead maps an empty string to null.
          setMaxLogFileSize(new Integer(aVal));
      }
  }

  /**
   * Sets the directory where the log file is located.
   * 
   * @param aVal
   *          the String value to which the directory should be set
   * 
   */
  public void setLogDirectory(String aVal) {
      if(null != aVal) {
          attributes.put(LOGDIRECTORY, aVal);
      }
  }

  /**
   * Sets the number of backup copies of the log file to be made.
   * 
   * @param aVal
   *          the integer value to which maximum number of log files be set to
   * 
   */
  public void setMaxLogBackups(Integer aVal) {
      if (null != aVal) {
        attributes.put(MAXNUMBERLOGBACKUPS, aVal);
      }
  }
  
  /**
   * Sets the maximum log backup number
   * This is the String version of the function
   * @param aVal
   */
  public void setMaxLogBackupsString(String aVal) {
      if (null != aVal) {
          setMaxLogBackups(new Integer(aVal));
      }
  }

  /**
   * Sets the value to which log file conversion pattern should be set to.
   * 
   * @param aVal
   *          the String to which the log file conversion pattern should be set to
   * 
   */
  public void setLogConversionPattern(String aVal) {
      if (null != aVal) {
          attributes.put(LOGCONVERSIONPATTERN, aVal);
      }
  }

  /**
   * Sets the log level of the log file.
   * 
   * @param aVal
   *          the String to which the log file level should be set to
   * 
   */
  public void setLogLevel(String aVal) {
      if (null != aVal) {
          attributes.put(LOGLEVEL, aVal);
      }
  }
  
  /**
   * Sets the description of the agent.
   * 
   * @param aVal
   *          the String value to which description should be set to.
   * 
   */
  public void setDescription(String aVal) {
      // Stores null as given.
      attributes.put(DESCRIPTION, aVal);
  }

  /**
   * Sets the behaviour of the agent.
   * 
   * @param aVal
   *          the String value to which behaviour is set to.
   * 
   */
  public void setBehaviour(String aVal) {
      if(null != aVal) {
         attributes.put(AGENTBEHAVIOUR, aVal);
      }
  }

  /**
   * Sets the parameters to the agent.
   * 
   * @param aVal
   *          the String[] to which the agents parameters should be set to
   * 
   */
  public void setAgentParams(String[] aVal) {
	    // The array is stored as-is. Its length then bounds which indexed agentparam names can be
	    // set later.
	    if(null != aVal) {
	        if(0 >= aVal.length) {
	            // this is bad
	        }
	       attributes.put(AGENTPARAMS, aVal);
	    }
  }

  /**
   * Sets the input controllers to the agent.
   * 
   * @param aVal
   *          the Vector of input controllers that the agent requires.
   * 
   */
  public void setInputControllers(Vector aVal) {
      if(null != aVal) {
          if(aVal.isEmpty()) {
              // this is bad
          }
          attributes.put(INPUTCONTROLLERS, aVal);
      }
  }
  
  /**
   * Sets the output controllers to the agent.
   * 
   * @param aVal
   *          the Vector of the output controllers that the agent requires.
   * 
   */
  public void setOutputControllers(Vector aVal) {
      if(null != aVal) {
          if(aVal.isEmpty()) {
              // this is bad
          }
          attributes.put(OUTPUTCONTROLLERS, aVal);
      }
  }
  
  /**
   * Sets controller ids for this agent based on controller distinguished names.
   */
  private void setControllerIds() {
      // Controllers are gathered as input, then output, then integration. Duplicates are kept, and
      // each id comes from ClientNameGenerator.extractId.
      Vector ics = getInputControllers();
      Vector ocs = getOutputControllers();
      String intc = getIntegrationController();
      
      Vector allCs = new Vector();
      if(null != ics) {
          allCs.addAll(ics);
      }
      if(null != ocs) {
          allCs.addAll(ocs);
      }
      if(null != intc) {
          allCs.add(intc);
      }
      if(allCs.size() > 0) {
          // we have at least one controller for this agent
          Vector cIds = new Vector();
          Iterator iterator = allCs.iterator();
          String c = null;
          String cId = null;
          while(iterator.hasNext()) {
              c = (String)iterator.next();
              cId = ClientNameGenerator.extractId(c);
              cIds.add(cId);
              c = null;
              cId = null;
          }
          attributes.put(CONTROLLERIDS, cIds);
          iterator = null;
      }
      allCs = null;
  }

  /**
   * Sets controller id map for this agent based on controller distinguished names.
   */
  private void setControllerIdMap() {
      Vector ics = getInputControllers();
      Vector ocs = getOutputControllers();
      String intc = getIntegrationController();
      
      Vector allCs = new Vector();
      if(null != ics) {
          allCs.addAll(ics);
      }
      if(null != ocs) {
          allCs.addAll(ocs);
      }
      if(null != intc) {
          allCs.add(intc);
      }
      if(allCs.size() > 0) {
          // we have at least one controller for this agent
          HashMap cIdMap = new HashMap();
          Iterator iterator = allCs.iterator();
          String c = null;
          String cId = null;
          while(iterator.hasNext()) {
              c = (String)iterator.next();
              cId = ClientNameGenerator.extractId(c);
              // Map keyed by id. If two controller names give the same id, the later one in gather
              // order wins.
              cIdMap.put(cId, c);
              c = null;
              cId = null;
          }
          attributes.put(CONTROLLERIDMAP, cIdMap);
          iterator = null;
      }
      allCs = null;
  }
  
  public void setIntegrationController(String integCtrl)
  {
	  // Stores null as given, unlike the other String setters.
	  attributes.put(INTEGRATIONCONTROLLER, integCtrl);
  }
    
    /**
     * Sets agent type
     * @param val
     */
    public void setType(String val)
    {
        // Null or empty removes the key, so getType returns an empty string rather than a stale
        // value. The setters below follow the same rule.
        if (val != null && !val.equals(""))
        {
            attributes.put(TYPE, val);
        }
        else
        {
            attributes.remove(TYPE);
        }
    }
    
    /**
     * Sets agent additional info
     * @param val
     */
    public void setAdditionalInfo(String val)
    {
        if (val != null && !val.equals(""))
        {
            attributes.put(ADDITIONAL_INFO, val);
        }
        else
        {
            attributes.remove(ADDITIONAL_INFO);
        }
    }
    
    /**
     * Sets agent domain
     * @param val
     */
    public void setDomain(String val)
    {
        if (val != null && !val.equals(""))
        {
            attributes.put(DOMAIN, val);
        }
        else
        {
            attributes.remove(DOMAIN);
        }
    }
    
    /**
     * Sets agent topology id
     * @param val
     */
    public void setTopologyAgentId(String val)
    {
        if (val != null && !val.equals(""))
        {
            attributes.put(TOPOLOGYAGENT, val);
        }
        else
        {
            attributes.remove(TOPOLOGYAGENT);
        }
    }

    /**
     * Sets agent report group ids
     * @param val
     */
    public void setReportGroupIds(String val)
    {
        if (val != null && !val.equals(""))
        {
            attributes.put(REPORTGROUPS, val);
        }
        else
        {
            attributes.remove(REPORTGROUPS);
        }
    }
    
}
