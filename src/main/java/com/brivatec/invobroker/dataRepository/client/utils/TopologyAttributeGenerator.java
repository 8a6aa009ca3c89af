package com.brivatec.invobroker.dataRepository.client.utils;

import com.brivatec.invobroker.utils.NameValuePair;

/**
 * Builds NameValuePair attributes under the same attribute names that TopologyAttributeExtractor
 * looks up. Both classes must keep using these constants for values to round-trip.
 */
public class TopologyAttributeGenerator {

  /* Constants */
  public static final String NETWORK_ENTITY_CLASS_NAME   = "objectclass";
  /**
   * The extractor compares these names and class values ignoring case, so the case written here
   * does not affect matching.
   */
  public static final String GENERIC_CLASS_VALUE         = "top";
  public static final String NETWORK_ENTITY_CLASS_VALUE  = "networkelement";
  public static final String NETWORK_ENTITY_CLASS_ID     = "objectid";
  public static final String NETWORK_ENTITY_FRIENDLY_NAME = "friendlyname";
  public static final String NETWORK_ENTITY_TYPE         = "type";

  /**
   * Generates a generic class name value.
   *
   * @return The generic class name attribute.
   */
  public static NameValuePair generateGenericClassAttribute() {
    return new NameValuePair(NETWORK_ENTITY_CLASS_NAME, GENERIC_CLASS_VALUE);
  }

  /**
   * Generates a network entity class name value.
   *
   * @return The Network entity class name attribute.
   */
  public static NameValuePair generateNEClassAttribute() {
    return new NameValuePair(NETWORK_ENTITY_CLASS_NAME, NETWORK_ENTITY_CLASS_VALUE);
  }

  /**
   * Generates a network entity class name value.
   *
   * @param aValue - The class name value to be used
   *
   * @return The Network entity class name attribute.
   */
  public static NameValuePair generateNEClassAttribute(String aValue) {
    // A null or empty value returns null instead of a pair, so callers must check before adding
    // the result to a vector.
    if ((null == aValue) || "".equals(aValue)) {
      return null;
    }

    return new NameValuePair(NETWORK_ENTITY_CLASS_NAME, aValue);
  }

  /**
   * Generates an Network entity id value.
   *
   * @param aValue - The id value to be used
   *
   * @return The Network entity id value.
   */
  public static NameValuePair generateNEIdAttribute(String aValue) {
    if ((null == aValue) || "".equals(aValue)) {
      return null;
    }

    return new NameValuePair(NETWORK_ENTITY_CLASS_ID, aValue);
  }

  /**
   * Generates a network entity nickname.
   *
   * @param aValue - The nickname of the entity
   *
   * @return The Network entity nickname attribute.
   */
  public static NameValuePair generateNENicknameAttribute(String aValue) {
    if ((null == aValue) || "".equals(aValue)) {
      return null;
    }

    return new NameValuePair(NETWORK_ENTITY_FRIENDLY_NAME, aValue);
  }
}
