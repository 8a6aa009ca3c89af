package com.brivatec.invobroker.dataRepository.client.utils;

import com.brivatec.invobroker.utils.NameValuePair;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A utility class to enable topology information to be retrieved.
 * These values are of course dependent on the actual attribute names
 * used and hence are linked to the LDAP schema.
 */
public class TopologyAttributeExtractor {

  /**
   * Get the value of a nodes name field.
   *
   * @param entryNameVals   - The vector of attribute name value pairs describing the attributes
   *              associated with this name.
   * @param aLog        - The log to output any warnings to
   *
   * @return The nodes name value
   */
  public static String getName(Vector entryNameVals, Logger aLog) {
    String value = null;

    try {
      boolean valueFound = false;

      // Names match ignoring case, and the first matching pair wins; the loop stops as soon as
      // valueFound is set.
      for (int i = 0; (i < entryNameVals.size()) && !valueFound; i++) {
        String name = ((NameValuePair) (entryNameVals.elementAt(i))).getName();

        if (TopologyAttributeGenerator.NETWORK_ENTITY_FRIENDLY_NAME.equalsIgnoreCase(name)) {
          // The value must be a String; any other type throws ClassCastException, which is caught
          // below.
          value      = (String) ((NameValuePair) (entryNameVals.elementAt(i))).getValue();
          valueFound = true;
        }
      }

      if (!valueFound) {
        aLog.warn("The (" + TopologyAttributeGenerator.NETWORK_ENTITY_FRIENDLY_NAME + ") value could not be found for this entry :"
                  + entryNameVals);
      }
    } catch (Throwable t) {
      // Catches everything, including a null vector, elements that are not NameValuePair and
      // values that are not String; each is logged and null is returned.
      aLog.warn("Error getting the (" + TopologyAttributeGenerator.NETWORK_ENTITY_FRIENDLY_NAME + ") value for this entry :"
                + entryNameVals + " Error:" + t);
    }

    // Null both when the attribute is missing and when reading it fails, so callers cannot tell
    // the two cases apart from the result.
    return value;
  }

  /**
   * Get the value of a nodes id field.
   *
   * @param entryNameVals   - The vector of attribute name value pairs describing the attributes
   *              associated with this name
   * @param aLog        - The log to output any warnings to
   *
   * @return The nodes id. This is an LDAP unique id.
   */
  public static String getEntryId(Vector entryNameVals, Logger aLog) {
    String value = null;

    try {
      boolean valueFound = false;

      // Same matching rules as getName: case-insensitive name, first match wins, a String value is
      // required.
      for (int i = 0; (i < entryNameVals.size()) && !valueFound; i++) {
        String name = ((NameValuePair) (entryNameVals.elementAt(i))).getName();

        if (TopologyAttributeGenerator.NETWORK_ENTITY_CLASS_ID.equalsIgnoreCase(name)) {
          value      = (String) ((NameValuePair) (entryNameVals.elementAt(i))).getValue();
          valueFound = true;
        }
      }

      if (!valueFound) {
        aLog.warn("The (" + TopologyAttributeGenerator.NETWORK_ENTITY_CLASS_ID + ") value could not be found for this entry :"
                  + entryNameVals);
      }
    } catch (Throwable t) {
      aLog.warn("Error getting the (" + TopologyAttributeGenerator.NETWORK_ENTITY_CLASS_ID + ") value for this entry :" + entryNameVals
                + " Error:" + t);
    }

    return value;
  }

  /**
   * Get the value of an nodes type field.
   *
   * @param entryNameVals   - The vector of attribute name value pairs describing the attributes
   *              associated with this name
   * @param aLog        - The log to output any warnings to
   *
   * @return The nodes type. This is the node type (RNC, MSC, MGW etc) not it's class.
   */
  public static String getManagedElementType(Vector entryNameVals, Logger aLog) {
    String value = null;

    try {
      boolean valueFound = false;

      // Same matching rules as getName: case-insensitive name, first match wins, a String value is
      // required.
      for (int i = 0; (i < entryNameVals.size()) && !valueFound; i++) {
        String name = ((NameValuePair) (entryNameVals.elementAt(i))).getName();

        if (TopologyAttributeGenerator.NETWORK_ENTITY_TYPE.equalsIgnoreCase(name)) {
          value      = (String) ((NameValuePair) (entryNameVals.elementAt(i))).getValue();
          valueFound = true;
        }
      }

      if (!valueFound) {
        aLog.warn("The (" + TopologyAttributeGenerator.NETWORK_ENTITY_TYPE + ") value could not be found for this entry :"
                  + entryNameVals);
      }
    } catch (Throwable t) {
      aLog.warn("Error getting the (" + TopologyAttributeGenerator.NETWORK_ENTITY_TYPE + ") value for this entry :" + entryNameVals
                + " Error:" + t);
    }

    return value;
  }

  /**
   * Get the value of an nodes type field.
   *
   * @param entryNameVals   - The vector of attribute name value pairs describing the attributes
   *              associated with this name
   * @param aLog        - The log to output any warnings to
   *
   * @return The nodes type. This is the nodes class
   */
  public static String getType(Vector entryNameVals, Logger aLog) {
    String value = null;

    try {
      boolean valueFound = false;

      for (int i = 0; (i < entryNameVals.size()) && !valueFound; i++) {
        String name = ((NameValuePair) (entryNameVals.elementAt(i))).getName();

        if (TopologyAttributeGenerator.NETWORK_ENTITY_CLASS_NAME.equalsIgnoreCase(name)) {
          value = (String) ((NameValuePair) (entryNameVals.elementAt(i))).getValue();

          // The class could be a generic or network class so only return a network class value
          // as these are the only ones that are relevant here.
          if (!(TopologyAttributeGenerator.GENERIC_CLASS_VALUE.equalsIgnoreCase(value) ||
                  TopologyAttributeGenerator.NETWORK_ENTITY_CLASS_VALUE.equalsIgnoreCase(value))) {
            // Only a class other than "top" or "networkelement" ends the search. An entry listing
            // top, networkelement and a specific class yields the specific class, whatever its
            // position.
            valueFound = true;
          }
        }
      }

      if (!valueFound) {
        aLog.warn("The (" + TopologyAttributeGenerator.NETWORK_ENTITY_CLASS_NAME + ") value could not be found for this entry :"
                  + entryNameVals);
        value = null;
      }
    } catch (Throwable t) {
      aLog.warn("Error getting the (" + TopologyAttributeGenerator.NETWORK_ENTITY_CLASS_NAME + ") value for this entry :"
                + entryNameVals + " Error:" + t);
    }

    return value;
  }

  /**
   * Get the value of the named attribute for an entry
   *
   * @param   entryNameVals The vector of attribute name value pairs describing the attributes
   *            associated with this entry
   * @param   aName     The name of the attribute to return the value for
   * @param   aLog      The log to output messages to.
   *
   * @return  The attribute value
   */
  public static String getNamedAttributeValue(Vector entryNameVals, String aName, Logger aLog) {
    String value = null;

    // A null or empty name is rejected before the search and logged at error level, not warn.
    if ((null == aName) || "".equalsIgnoreCase(aName)) {
      aLog.error("TopologyAttributeExtractor.getNamedAttributeValue requires an attribute name to be passed in order to retrieve the value. The name passed was null/blank");

      return null;
    }

    try {
      boolean valueFound = false;

      // Search for the named attribute
      for (int i = 0; (i < entryNameVals.size()) && !valueFound; i++) {
        String name = ((NameValuePair) (entryNameVals.elementAt(i))).getName();

        // Test for the named attribute
        if (aName.equalsIgnoreCase(name)) {
          value      = (String) ((NameValuePair) (entryNameVals.elementAt(i))).getValue();
          valueFound = true;
        }
      }

      if (!valueFound) {
        aLog.warn("The (" + aName + ") value could not be found for this entry :" + entryNameVals);
      }
    } catch (Throwable t) {
      aLog.warn("Error getting the (" + aName + ") value for this entry :" + entryNameVals + " Error:" + t);
    }

    return value;
  }
}
