/*
 * Holds a mutable pair of a String name and any Object value, with the constructor setting both
 * through the setters.
 */
package com.brivatec.invobroker.utils;

import java.io.Serializable;

public class NameValuePair implements Serializable {
  private String name;
  private Object value;

  public NameValuePair(String aName, Object aValue) {
    setName(aName);
    setValue(aValue);
  }

  public String getName() {
    return name;
  }

  public Object getValue() {
    return value;
  }

  public void setName(String aName) {
    name = aName;
  }

  public void setValue(Object aValue) {
    value = aValue;
  }

  /**
   * Returns only the name, so the value never appears in this text form.
   */
  public String toString() {
    return name;
  }

}

// EOF
