package com.brivatec.invobroker.struts.forms;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams;
import com.brivatec.invobroker.utils.NameValuePair;

import java.util.Vector;

import org.apache.struts.validator.ValidatorForm;

/**
 * Provides a bean that can be used with Struts to provide form-based
 * data input and validation for an external device's configuration.
 */

public class DeviceConfigForm extends ValidatorForm
{
    /**
    * holds underling data bean
    */
    private ExtDevParams device = null;
    /** Holds the gateway ID*/
    private String gatewayID = null;
    /** Holds the external ID for the device. */
    private String id = null;
    /** Holds human-readable description of the device. */
    private String description = null;
    /** Holds loosely coupled list of all location names for this device in a NameValuePair object. */
    private NameValuePair[] monitoredLocationNames = new NameValuePair[0];
    /** Holds the names of new monitored location requested by the user before they are added to the device. */
    private String newMonitoredLocation = null;
    /** Holds any device-specific config parameters. */
    private NameValuePair[] extDevParams = null;
    // Delimiter used when tokenising IDs
    private static final String ID_DELIMITER = "||";
    // Prefix used in naming fields for device-specific config params.
    private static final String EXT_PARAM_PREFIX = "extparam";
    /**
     * Null until setDataSet runs, and every data set getter and setter below dereferences it.
     */
    private DataSetParams dataset;
    private Vector effectedSolutions = null;


    ///// INTERFACE METHODS TO UNDERLYING DATA BEANS //////

    /** Sets the ExtDevParams bean to wrap around. */
    public void setDevice(ExtDevParams aParams)
    {
        // aParams must be non-null. Its values overwrite id, description, locations and params.
        this.device = aParams;
        // Now initialise form fields using bean's values.
        this.setId(aParams.getExternalDeviceID());
        this.setDescription(aParams.getDescription());
        this.setMonitoredLocationNames(aParams.getMonitoredLocations());
        this.setExtDevParams(this.device.getExtDevParams());
    }
    /** Returns the ExtDevParams bean object being wrapped. */
    public ExtDevParams getDevice()
    {
        return this.device;
    }
    /** Sets the gateway ID. */
    public void setGatewayID(String anID)
    {
        this.gatewayID = anID;
    }
    /** Returns the gateway ID. */
    public String getGatewayID()
    {
        return this.gatewayID;
    }
    /** Sets the device ID. */
    public void setId(String aString)
    {
        this.id = aString;
    }
    /** Returns the device ID. */
    public String getId()
    {
        return this.id;
    }
    /** sets the description and trims it of extra space. */
    public void setDescription(String aString)
    {
        if (null != aString)
        {
            // Example: "  Pump 3 " is stored as "Pump 3". Null stays null.
            aString = aString.trim();
        }
        this.description = aString;
    }
    /** Returns the description. */
    public String getDescription()
    {
        return this.description;
    }
    private void setMonitoredLocationNames(Vector aLocVect)
    {
        if (null != aLocVect)
        {
            // A null vector leaves the current array unchanged, and that array starts empty rather
            // than null, so the getters below work before setDevice.
            this.monitoredLocationNames = new NameValuePair[aLocVect.size()];
            NameValuePair nvp = null;
            for(int i=0; i < aLocVect.size(); i++)
            {
                      // Name and value are both the location name.
                      nvp = new NameValuePair((String)aLocVect.elementAt(i),
                      (String)aLocVect.elementAt(i));
                this.monitoredLocationNames[i] = nvp;
            }
        }

    }
    /**
     * Gets the loosely coupled list of all location names for this device in a
     *  NameValuePair object.
     */
    public NameValuePair[] getMonitoredLocationNames()
    {
        return this.monitoredLocationNames;
    }

    /**
     * Gets the loosely coupled list of all location names for this device in a
     * Vector
     */
    public Vector getMonitoredLocationNamesAsVector()
    {
       // Names come out in array order, and an empty array gives an empty vector.
       Vector v = new Vector();
       for (int i = 0; i < monitoredLocationNames.length; i++)
       {
           v.add(monitoredLocationNames[i].getName());
       }
       return v;
    }


    /**
     * Gets the i-th item being held in the loosely coupled list of all
     *  location names for this device.
     */
    public NameValuePair getMonitoredLocationNames(int i)
    {
        return this.monitoredLocationNames[i];
    }
    /**
     * Adds the given name to the loosely coupled list of location names for
     * this device.
     */
    public void addMonitoredLocationName(String aName)
    {
        if( null == this.monitoredLocationNames)
        {
            this.monitoredLocationNames = new NameValuePair[1];
        }
        else
        {
            // Arrays cannot grow, so the entries are copied into one a slot longer. Example: 2
            // names become an array of 3 with the new name at index 2. Duplicates are not checked.
            NameValuePair[] oldNames = new NameValuePair[this.monitoredLocationNames.length];
            for (int i = 0; i < this.monitoredLocationNames.length; i++)
            {
                oldNames[i] = this.monitoredLocationNames[i];
            }
            this.monitoredLocationNames = null;
            this.monitoredLocationNames = new NameValuePair[oldNames.length + 1];
            for (int i=0; i < oldNames.length; i++)
            {
                this.monitoredLocationNames[i] = oldNames[i];
            }
            oldNames = null;
        }
        NameValuePair nvp = new NameValuePair(aName, aName);
        this.monitoredLocationNames[this.monitoredLocationNames.length-1] = nvp;
    }

    /** Sets the name of a location to be added to the list of this device's locations. */
    public void setNewMonitoredLocation(String aString)
    {
        this.newMonitoredLocation = aString;
    }
    /** Returns the name of a location to be added to the list of this device's locations. */
    public String getNewMonitoredLocation()
    {
        return this.newMonitoredLocation;
    }

    private void setExtDevParams(String[] aParamArray)
    {
        if (null != aParamArray)
        {
            this.extDevParams = new NameValuePair[aParamArray.length];
            NameValuePair nvp = null;
            for(int i=0; i < aParamArray.length; i++)
            {
                // Fields are named extparam0, extparam1 and so on, by array index.
                nvp = new NameValuePair(EXT_PARAM_PREFIX+i, aParamArray[i]);
                this.extDevParams[i] = nvp;
            }
        }
    }

    public NameValuePair[] getExtDevParams()
    {
        return this.extDevParams;
    }
    public NameValuePair getExtDevParams(int i)
    {
        return this.extDevParams[i];
    }
    public String[] getExtDevParamValues()
    {
        // Needs setDevice with non-null params first; extDevParams stays null otherwise.
        String[] paramVals = new String[this.extDevParams.length];
        for(int i=0; i<this.extDevParams.length; i++)
        {
            paramVals[i] = (String)this.extDevParams[i].getValue();
        }
        return paramVals;
    }

    /** Returns the effected solutions. */
    public Vector getEffectedSolutions()
    {
        return this.effectedSolutions;
    }
    /** Sets the effected solutions. */
    public void setEffectedSolutions(Vector aSolutions)
    {
        this.effectedSolutions = aSolutions;
    }

    /** Sets the data set management bean to wrap around. */
    public void setDataSet(DataSetParams dataset)
    {
        this.dataset = dataset;
        // Copies the six Integer settings into String fields; null Integers become null strings.
        setIntParams();
    }

    /** Returns the data set management bean being wrapped. */
    public DataSetParams getDataSet()
    {
        // Writes the edited text fields back as Integers before returning the bean. Null, empty or
        // non-numeric text becomes null, e.g. "5s" gives null.
        getIntParams();
        return this.dataset;
    }

    /** Returns the data set ID. */
    public String getDataSetID()
    {
        return this.dataset.getDataSetID();
    }

    /** Returns the data set's DSA ID. */
    public String getDsaId()
    {
        return this.dataset.getDsaId();
    }

    /** Returns the data set URI. */
    public String getDataSetUri()
    {
        return this.dataset.getDataSetUriString();
    }
    public String getDataSetSchemaFile() {
        return this.dataset.getDataSetSchemaFile();
    }

    /** Returns the data set description. */
    public String getDescriptionDs()
    {
        return this.dataset.getDescription();
    }

    /** Returns the data set session concurrency. */
    public String getSessionConcurrency()
    {
        return this.dataset.getSessionConcurrency();
    }

    /** Returns the data set session type. */
    public String getSessionType()
    {
        return this.dataset.getSessionType();
    }

    /** Returns the data set max sessions. */
    public String getMaxSessionss()
    {
        return this.dataset.getMaxSessionssString();
    }

    /** Sets the data set description. */
    public void setDescriptionDs(String aVal)
    {
        this.dataset.setDescription(aVal);
    }

    /** Sets the data set's DSA ID. */
    public void setDsaId(String aVal)
    {
        this.dataset.setDsaId(aVal);
    }

    /** Sets the data set uri. */
    public void setDataSetUri(String aVal)
    {
         this.dataset.setDataSetUri(aVal);
    }
    public void setDataSetSchemaFile(String aVal)
    {
         this.dataset.setDataSetSchemaFile(aVal);
    }

    /** Sets the data set session concurrency. */
    public void setSessionConcurrency(String aVal)
    {
        this.dataset.setSessionConcurrency(aVal);
    }

    /** Sets the data set session type. */
    public void setSessionType(String aVal)
    {
        this.dataset.setSessionType(aVal);
    }

    /** Sets the data set max sessions. */
    public void setMaxSessions(String aVal)
    {
        this.dataset.setMaxSessionsString(aVal);
    }

    /** Sets the data set max sessions, pairing with getMaxSessionss. */
    public void setMaxSessionss(String aVal)
    {
        this.dataset.setMaxSessionsString(aVal);
    }

    /**
     * Text copies of the data set's Integer settings, filled by setIntParams and written back by
     * getIntParams.
     */
    private String numRetryAttempts;
    private String retryAttemptInterval;
    private String numRemoteFileSizeChecks;
    private String remoteFileSizeCheckInterval;
    private String numUncompressedFilesToKeep;
    private String numZippedFilesToKeep;

    public String getNumRetryAttempts() {
        return numRetryAttempts;
    }

    public void setNumRetryAttempts(String val) {
        numRetryAttempts = val;
    }

    public String getRetryAttemptInterval() {
        return retryAttemptInterval;
    }

    public void setRetryAttemptInterval(String val) {
        retryAttemptInterval = val;
    }

    public String getNumRemoteFileSizeChecks() {
        return numRemoteFileSizeChecks;
    }

    public void setNumRemoteFileSizeChecks(String val) {
        numRemoteFileSizeChecks = val;
    }

    public String getRemoteFileSizeCheckInterval() {
        return remoteFileSizeCheckInterval;
    }

    public void setRemoteFileSizeCheckInterval(String val) {
        remoteFileSizeCheckInterval = val;
    }

    public String getNumUncompressedFilesToKeep() {
        return numUncompressedFilesToKeep;
    }

    public void setNumUncompressedFilesToKeep(String val) {
        numUncompressedFilesToKeep = val;
    }

    public String getNumZippedFilesToKeep() {
        return numZippedFilesToKeep;
    }

    public void setNumZippedFilesToKeep(String val) {
        numZippedFilesToKeep = val;
    }

    private void setIntParams() {
        numRetryAttempts            = i2s(dataset.getNumRetryAttempts());
        retryAttemptInterval        = i2s(dataset.getRetryAttemptInterval());
        numRemoteFileSizeChecks     = i2s(dataset.getNumRemoteFileSizeChecks());
        remoteFileSizeCheckInterval = i2s(dataset.getRemoteFileSizeCheckInterval());
        numUncompressedFilesToKeep  = i2s(dataset.getNumUncompressedFilesToKeep());
        numZippedFilesToKeep        = i2s(dataset.getNumZippedFilesToKeep());
    }
    private void getIntParams() {
        dataset.setNumRetryAttempts(s2i(numRetryAttempts));
        dataset.setRetryAttemptInterval(s2i(retryAttemptInterval));
        dataset.setNumRemoteFileSizeChecks(s2i(numRemoteFileSizeChecks));
        dataset.setRemoteFileSizeCheckInterval(s2i(remoteFileSizeCheckInterval));
        dataset.setNumUncompressedFilesToKeep(s2i(numUncompressedFilesToKeep));
        dataset.setNumZippedFilesToKeep(s2i(numZippedFilesToKeep));
    }

    private String i2s(Integer i) {
        try {
            // A null Integer throws here and comes back as null.
            return i.toString();
        }
        catch (Exception e) {
            return null;
        }
    }
    private Integer s2i(String s) {
        try {
            // Null, empty, spaced or out-of-range text, such as "2147483648", throws and is
            // returned as null.
            return Integer.valueOf(s);
        }
        catch (Exception e) {
            return null;
        }
    }
}
