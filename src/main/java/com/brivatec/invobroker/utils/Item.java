package com.brivatec.invobroker.utils;

import java.io.Serializable;
import java.util.List;

/**
 * A named node of the overview and statistics trees; its values are NameValuePair leaves or
 * nested Items.
 */
public class Item implements Serializable {
  private static final long serialVersionUID = 1L;
  private String id;
  private List values;

  public Item(String anId, List theValues) {
    id = anId;
    values = theValues;
  }

  public String getId() {
    return id;
  }

  public List getValues() {
    return values;
  }

  public String toString() {
    return id;
  }

}

// EOF
