package com.brivatec.invobroker.dataRepository.client.utils;

import com.brivatec.invobroker.utils.NameValuePair;
import com.brivatec.log.InvobrokerLogger;

import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;

/**
 * Utility class for converting data between different data representations.
 */
public class RepositoryDataConverter {

  /* Constants */
  private static final String NAME_SEPARATOR        = ",";
  /**
   * Separates an attribute name from its value inside one name component, as in "cn=node1".
   */
  private static final String NAME_PREFIX_SEPARATOR = "=";


  /**
   * Converts a vector of name value objects to a basic Attributes.
   *
   * @param nameValues - The vector of name value objects to be converted
   * @param aLogName   - The name of the log to place any messages in
   *
   * @return the converted Attributes
   */
  public static Attributes convertNameValuesToAttributes(Vector nameValues, String aLogName) {
    Logger        log            = null;
    BasicAttribute attr           = null;
    BasicAttributes attrs          = null;
    Set             addedAttrNames = null;
    String          attrName       = null;


    log = InvobrokerLogger.getExistingLogger(aLogName);

    // A null or empty vector returns null rather than an empty Attributes, so callers must check
    // for null.
    if ((null == nameValues) || (nameValues.size() < 1)) {
      log.info("RepositoryDataconverter.convertNameValuesToAttributes: No nameValues to convert");

      return null;
    }

    // true makes attribute IDs case-insensitive on lookup.
    attrs = new BasicAttributes(true);

    NameValuePair nv = null;

    // Keep a list of the attribute names which have been added to the Basic Attributes
    // This is so that the Attribute can be retrieved from the BasicAttributes by it's name
    // and added to again
    addedAttrNames = new TreeSet();

    // Get each of the vector objects
    for (int i = 0; i < nameValues.size(); i++) {
      // Every element must be a NameValuePair; any other type throws ClassCastException out of
      // this method.
      nv       = (NameValuePair) nameValues.get(i);
      attrName = nv.getName();

      // An attribute with this name has already been added to the Basic Attributes
      // Just add the value to the attribute.
      if ((null != attrName) && !("".equals(attrName)) && addedAttrNames.contains(attrName)) {
        // Repeated names become one multi-valued attribute: ("mail","a") then ("mail","b") give a
        // single attribute mail with the values a and b.
        attr = (BasicAttribute) attrs.get(attrName);
        attr.add(nv.getValue());
        attrs.put(attr);
      } else { // Otherwise just add the name/value to the basic attributes
               // Add the attribute to the list of those which have already been added to the basic attributes
        attrs.put(attrName, nv.getValue());
        // Recording the name is what sends later pairs with the same name into the branch above.
        // Without it, put would replace this attribute and lose its earlier values.
        addedAttrNames.add(attrName);
      }
    }

    // Having processed the name value nv can be released
    nv = null;

    return attrs;
  }

  /**
   * Converts a BasicAttributes to a vector of name value objects.
   *
   * @param attributes - Attributes to be converted
   * @param aLogName   - The name of the log to place any messages in
   *
   * @return the converted name value vector
   */
  public static Vector convertAttributesToNameValues(Attributes attributes, String aLogName) {
    Logger               log    = null;
    Attribute            attr   = null;
    Vector               nvs    = null;
    NamingEnumeration    ids    = null;
    NameValuePair        nv     = null;
    NamingEnumeration    values = null;
    String               name   = null;
    Object               value  = null;

    log = InvobrokerLogger.getExistingLogger(aLogName);

    // Null or empty input returns null rather than an empty vector.
    if ((null == attributes) || (attributes.size() < 1)) {
      log.info("RepositoryDataConverter.convertAttributesToNameValues:No attributes to convert");

      return null;
    }

    // Get all the attribute labels
    ids = attributes.getIDs();

    // For each attribute label
    while (ids.hasMoreElements()) {
      // get the attribute
      name = (String) ids.nextElement();
      // Each value of a multi-valued attribute becomes its own pair, so one attribute with three
      // values yields three pairs that share its name.
      attr = attributes.get(name);

      // get each of the values for that attribute being returned
      try {
        // get all the values for this attribute and add them to the vector being returned
        values = attr.getAll();

        // A NamingException while reading values is swallowed. Pairs already added for this
        // attribute are kept, and the loop moves on to the next attribute.
        while ((null != values) && values.hasMoreElements()) {
          value = values.nextElement();

          // create each name value and add it to the vector being returned
          nv = new NameValuePair(name, value);

          // The vector is only created on the first value, so the result is null when no attribute
          // carries any value.
          if (null == nvs) {
            nvs = new Vector();
          }

          nvs.add(nv);
        }
      } catch (NamingException e) {}
      // do nothing
      finally {
        // Cleared on every pass so nothing from one attribute carries into the next.
        name   = null;
        value  = null;
        attr   = null;
        values = null;
      }
    }

    // Having processed the list can be released
    ids = null;

    return nvs;
  }

  /**
   * Converts a <code>NamingEnumeration</code> containing <code>SearchResult</code> objects
   * to a vector of vectors of NameValuePair objects. This represents the individual entry results
   * only.
   *
   * @param dataFound       The data found after a search to be converted.
   * @param aLogName      The name of the log to place any messages in
   *
   * @return The converted results. null if no results could be converted.
   */
  public static Vector convertSearchResultsToNameValues(NamingEnumeration dataFound, String aLogName) {
    // Vector to store the inidividual entry results
    Vector             nvs      = null;
    SearchResult       datumFound = null;
    Attributes         attrs      = null;
    Vector             searchResults         = null;
    Logger             log        = null;

    log = InvobrokerLogger.getExistingLogger(aLogName);

    // A null enumeration returns null. An empty one also returns null, because the result vector
    // is only created on the first entry.
    if (null == dataFound) {
      log.warn("RepositoryDataconverter.convertSearchResultsToNameValues: No data from search to convert.");

      return nvs;
    }

    // Step on through the search results and put all results into a Vector
    while (dataFound.hasMoreElements()) {
      try {
        // A NamingException here drops only this entry. It is logged below and the loop carries on
        // with the next element.
        datumFound = (SearchResult) dataFound.next();

        // only interested if we have some data for this one.
        if (null != datumFound) {
          // get the entry results
          attrs = datumFound.getAttributes();

          // Convert the entry results to a vector
          nvs = convertAttributesToNameValues(attrs, aLogName);

          if (null == searchResults) {
            searchResults = new Vector();
          }

          // An entry with no attribute values adds a null element, so the result can hold nulls as
          // well as vectors of pairs.
          searchResults.add(nvs);
        }
      } catch (NamingException nEx) // something awful has happend. Carry on but dump the data for this search result.
        {
          log.warn("RepositoryDataconverter.convertSearchResultsToNameValues: "
                   + "Naming Exception while seperating results:" + nEx.getExplanation());
        }
      finally {
        // Cleared so a failed entry cannot leave the previous entry's data behind.
        datumFound = null;
        attrs      = null;
        nvs        = null;
      }
    }

    return searchResults;
  }

  /**
   * Converts a <code>NamingEnumeration</code> containing <code>SearchResult</code> objects
   * to a vector of Strings absolute names. For non NE entries the rootLocation is returned.
   *
   * @param dataFound       The data found after a search to be converted.
   * @param aRootLocation   The top of the tree below which the results are:
   *              e.g ou=Region, cn=Data, o=example
   * @param aLogName        The name of the log to place any messages in
   *
   * @return The converted results. null if no results could be converted.
   */
  public static Vector convertSearchResultsToAbsoluteNames(NamingEnumeration dataFound,
          String aRootLocation,
          String aLogName) {
    // Vector to store the inidividual entry results
    Vector             nvs      = null;
    SearchResult       datumFound = null;
    Attributes         attrs      = null;
    Vector             searchResults         = null;
    Logger             log        = null;
    String             name       = null;
    String             fullName   = null;

    log = InvobrokerLogger.getExistingLogger(aLogName);

    if (null == dataFound) {
      log.warn("RepositoryDataconverter.convertSearchResultsToAbsoluteNames : No data from search to convert");

      return nvs;
    }

    // Step on through the search results and put all results into a Vector
    while (dataFound.hasMoreElements()) {
      try {
        datumFound = (SearchResult) dataFound.next();

        // only interested if we have some data for this one.
        if (null != datumFound) {
          // get the entry name
          name = datumFound.getName();

          // Entries with a null or empty name are skipped. An empty name is the search base
          // itself, and it is not added.
          if ((null != name) && !("".equals(name))) {
            if (null == searchResults) {
              searchResults = new Vector();
            }

            // Get the full path to this entry
            fullName = name + NAME_SEPARATOR + aRootLocation;
            searchResults.add(fullName);
          }
        }
      } catch (NamingException nEx) // something awful has happend. Carry on but dump the data for this search result.
        {
          // Logged at error level here, unlike the warn level used by the other search
          // conversions.
          log.error("RepositoryDataconverter.convertSearchResultsToAbsoluteNames :"
                    + "Naming Exception while seperating results:" + nEx.getExplanation());
        }
      finally {
        datumFound = null;
        attrs      = null;
        nvs        = null;
      }
    }

    return searchResults;
  }

  /**
   * Converts a <code>NamingEnumeration</code> containing <code>SearchResult</code> objects
   * to a vector of Strings relative names.
   *
   * @param dataFound       The data found after a search to be converted.
   * @param aLogName      The name of the log to place any messages in
   *
   * @return The converted results. null if no results could be converted.
   */
  public static Vector convertSearchResultsToRelativeNames(NamingEnumeration dataFound, String aLogName) {
    // Vector to store the inidividual entry results
    Vector             nvs      = null;
    SearchResult       datumFound = null;
    Attributes         attrs      = null;
    Vector             searchResults         = null;
    Logger             log        = null;
    String             name       = null;
    String             actualName = null;
    int                idx1       = -1;
    int                idx2       = -1;

    log = InvobrokerLogger.getExistingLogger(aLogName);

    if (null == dataFound) {
      log.warn("RepositoryDataconverter.convertSearchResultsToRelativeNames: "
               + "No data from search to convert.");

      return nvs;
    }

    // Step on through the search results and put all results into a Vector
    while (dataFound.hasMoreElements()) {
      try {
        datumFound = (SearchResult) dataFound.next();

        // only interested if we have some data for this one.
        if (null != datumFound) {
          // get the entry name
          name = datumFound.getName();

          // Same skipping rule as for absolute names: null or empty names add nothing.
          if ((null != name) && !("".equals(name))) {
            if (null == searchResults) {
              searchResults = new Vector();
            }

            // Get the name of this entry
            actualName = getRelativeNameFromAbsolute(name);

            // add the results to the vector
            searchResults.add(actualName);
          }
        }
      } catch (NamingException nEx) // something awful has happend. Carry on but dump the data for this search result.
        {
          log.warn("RepositoryDataconverter.convertSearchResultsToRelativeNames: "
                   + "Naming Exception while seperating results:" + nEx.getExplanation());
        }
      finally {
        datumFound = null;
        attrs      = null;
        nvs        = null;
      }
    }

    return searchResults;
  }

  /**
   * Converts an attribute value to a binary.
   *
   * @param attribute - Attribute object to be converted
   * @param aLogName   - The name of the log to place any messages in
   *
   * @return the binary value. null if nothing could be converted.
   */
  public static byte[] convertAttributeValueToBinary(Attribute attribute, String aLogName) {
    byte[] binaryValue = null;
    Logger log         = null;

    log = InvobrokerLogger.getExistingLogger(aLogName);

    if (null == attribute) {
      log.warn("RepositoryDataConverter.convertAttributeValueToBinary: No Attribute to convert");

      return binaryValue;
    }

    // Only the first value of the attribute is read. A value that is not a byte[] throws
    // ClassCastException, which is not caught here.
    try {
      attribute.get();

      // get the value and set it onto the response.
      binaryValue = (byte[]) attribute.get();
    } catch (NamingException nex) {
      log.error("RepositoryDataConverter.convertAttributeValueToBinary: NamingEception"
                + nex.getMessage());
    }

    // Null when the attribute is null or when reading it raised a NamingException.
    return binaryValue;
  }

  /**
   * Get the relative name from the name composed of all the other
   * related names.
   *
   * @param anAbsName - The absolute name.
   *
   * @return The internal name of this entity.
   */
  public static String getRelativeNameFromAbsolute(String anAbsName) {
    int    idx1         = -1;
    int    idx2         = -1;
    String relativeName = null;

    // anAbsName must not be null. For "cn=node1,ou=Region", '=' is at 2 and ',' is at 8, giving
    // substring(3, 8) = "node1".
    idx1 = anAbsName.indexOf(NAME_PREFIX_SEPARATOR);
    idx2 = anAbsName.indexOf(NAME_SEPARATOR);

    // Without a comma, everything after the first '=' is returned. With no '=' at all, idx1 + 1 is
    // 0, so the text starts at the beginning of the string.
    if (idx2 != -1) {
      relativeName = anAbsName.substring(idx1 + 1, idx2);
    } else {
      relativeName = anAbsName.substring(idx1 + 1);
    }

    return relativeName;
  }
}
