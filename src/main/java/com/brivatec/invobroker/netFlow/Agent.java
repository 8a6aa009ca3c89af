/*
 * Builds and runs a NetFlow agent on top of the base agent, supplying its own input, integration
 * and output controllers. During init it creates a version 9 flow handler whose source address
 * comes from the first input controller's first data set URI. The handler's field layout is read
 * from a per-agent properties file, and the agent then registers itself with the NetFlow listener.
 * Datagrams passed in through receiveFlow or put are queued on the integration controller, which
 * calls handleFlow from its own thread. The output controller calls get to collect the handler's
 * CSV file, and shutdown unregisters the agent from the listener.
 */
package com.brivatec.invobroker.netFlow;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataSet.connectorManagement.netFlow.Accountant;
import com.brivatec.invobroker.dataSet.connectorManagement.netFlow.FieldType;
import com.brivatec.invobroker.dataSet.connectorManagement.netFlow.Filter;
import com.brivatec.invobroker.dataSet.connectorManagement.netFlow.FlowHandler;
import com.brivatec.invobroker.dataSet.connectorManagement.netFlow.FlowHandlerIf;
import com.brivatec.invobroker.dataSet.connectorManagement.netFlow.NetFlowListener;
import com.brivatec.invobroker.dataSet.connectorManagement.netFlow.V9FlowHandler;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Agent extends com.brivatec.invobroker.agent.Agent implements FlowHandlerIf {
  private FlowHandler flowHandler;

  public Agent(String agentId) {
    super(agentId);
  }

  protected Controller createInputController() {
    return new InputController();
  }

  protected Controller createIntegrationController() {
    return new IntegrationController();
  }

  protected Controller createOutputController() {
    return new OutputController();
  }
  
  public void init() throws ConfigurationException, ImsException {
    super.init();
    initFlowHandler();
  }

  private void initFlowHandler() throws ConfigurationException {
    try {
      // Only the first key of inputControllers is used; if there are no input controllers, the
      // array index fails and the exception is wrapped below as a ConfigurationException.
      String inputControllerId = inputControllers.keySet().toArray(new String[0]) [0];
      String flowDatasetId = (String) ConfigurationManager.getControllerConfigData(inputControllerId, true, "DEFAULT_IGM").getDataSets().get(0);
      // The data set URI's host is resolved here, so an unresolvable host also makes init fail.
      String host = ConfigurationManager.getDataSetConfigData(flowDatasetId, "DEFAULT_IGM").getDataSetUri().getHost();
      InetAddress source = InetAddress.getByName(host);
      // create a default flow with no filters, accountants
      flowHandler = new V9FlowHandler(source, 1, getFlowConfig());
      // flowHandler is assigned before registration because every FlowHandlerIf method below
      // delegates to it.
      NetFlowListener.getInstance().addFlowHandler(this);
      System.out.println("NetFlowAgent.initFlowHandler() host: " + host + " source: " + source);
    } catch (Exception e) {
      // Any failure in the steps above, such as an empty data set list, a missing config entry or
      // a host lookup error, is reported as a ConfigurationException.
      throw new ConfigurationException (e);
    }
  }

/**
 * shutdown the agent and unregister it from the NetFlow listener.
 */
  public void shutdown() {
    log.info("netFlow Agent.shutdown() invoked");
    super.shutdown();
    NetFlowListener.getInstance().removeFlowHandler(this);
  }

  /**
   * receiveFlow and put do the same thing: they queue the datagram and return, and the decoding
   * happens later on the integration controller's thread.
   */
  public void receiveFlow(Object netFlowDatagram) {
    integrationController.integrateData(netFlowDatagram);
  }

  // put method hands the datagram to the integration controller
  public void put(Object netFlowDatagram) {
    integrationController.integrateData(netFlowDatagram);
  }

  // get method calls get method of flow handler
  public Object get() {
    // Returns the handler's output CSV file, which the output controller treats as a path string.
    return flowHandler.getOutputCSVfile();
  }

  public void handleFlow(Object netFlowDatagram) {
    flowHandler.handle(netFlowDatagram);
  }

  public InetAddress getSource() {
    return flowHandler.getSource();
  }

  public int getMaxPacketSize() {
    return flowHandler.getMaxPacketSize();
  }

  public int getQueueSize() {
    return 100;
  }

  public void destroy() {
    flowHandler.destroy();
  }

  public void addFilter(Filter f) {
    flowHandler.addFilter(f);
  }

  public void addAccountant(Accountant a) {
    flowHandler.addAccountant(a);
  }

  // packet field configuration is read from etc/netflow.properties
  private int[][] getFlowConfig() {

    int[] keyFields = null;
    int[] fields = null;
    int[] lengths = null;
    Properties properties = new Properties();
    FileInputStream in = null;
    try {
      in = new FileInputStream("../agents/" + getId() + "/etc/netflow.properties");
      properties.load(in);
    } catch (Exception e) {
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception e) { }
      }
    }
    String keyFieldsStr = properties.getProperty("FlowRecordKeyFields");
    String fieldsStr = properties.getProperty("FlowRecordFields");
    if (keyFieldsStr != null) {
      String[] keyFieldsStrArr = keyFieldsStr.split(",");
      keyFields = new int[keyFieldsStrArr.length];
      for (int i=0; i < keyFieldsStrArr.length; i++) {
        keyFields[i] = getFieldType(keyFieldsStrArr[i].trim());
      }
      keyFields = removeDuplicatesDeep(keyFields);
    } else {
      keyFields = new int[] { FieldType.IPV4_SRC_ADDR, FieldType.IPV4_DST_ADDR, FieldType.INPUT_SNMP,
          FieldType.L4_SRC_PORT, FieldType.L4_DST_PORT, FieldType.PROTOCOL, FieldType.SRC_TOS };
    }
    // When FlowRecordFields is absent, fields stays null, so the second row of the result is null
    // and no key fields or counters are added to it.
    if (fieldsStr != null) {
      String[] fieldsStrArr = fieldsStr.split(",");
      fields = new int[fieldsStrArr.length];
      for (int i=0; i < fieldsStrArr.length; i++) {
        String fStr = fieldsStrArr[i].trim().toLowerCase();
        // Entries are lower-cased and split on "length", so the text before it names the field and
        // any text after it is resolved separately into lengths.
        String[] fStrArr = fStr.split("length");
        fields[i] = getFieldType(fStrArr[0].trim());
        if (fStrArr.length > 1) {
          if (lengths == null) {
            lengths = new int[fieldsStrArr.length];
          }
          lengths[i] = getFieldType(fStrArr[1].trim());
        }
      }
      fields = removeDuplicatesDeep(fields);
      fields = addKeyFields(fields, keyFields);
    }
    printArr(keyFields);
    printArr(fields);
    printArr(lengths);
    return new int[][] { keyFields, fields };
  }

  private void printArr(int[] a) {
    if (a == null) {
      System.out.println(a);
      return;
    }
    for (int i : a) {
      System.out.print(i + ", ");
    }
    System.out.println();
  }

  // get the int value of a FlowRecordFields value as configured in the netflow.properties file
  private int getFieldType(String fieldString) {
    // Numeric entries are looked up by number. Any exception, including NumberFormatException for
    // a name, falls through to the lookup by name.
    try {
      int fieldType = Integer.parseInt(fieldString);
      return FieldType.getType(fieldType);
    } catch (Exception e) {
      return FieldType.getType(fieldString);
    }
  }

  /**
   * Compacts a in place, keeping the order of everything that is not e, and returns the new
   * length. For example, {5,0,7} with e=0 becomes {5,7,...} and returns 2.
   */
  private int removeElement(int[] a, int len, int e) {
    int i, j;
    for (i = 0, j = 0; i < len; i++) {
      if (a[i] != e) {
        a[j++] = a[i];
      }
    }
    return j;
  }

  /**
   * Keeps the first occurrence of each value and shrinks len after each pass. For example,
   * {3,5,3,5,7} becomes {3,5,5,7} with len 4, then {3,5,7} with len 3, and returns 3. An empty
   * array returns 0.
   */
  private int removeDuplicates(int[] a) {
    int len = a.length;
    int j;
    for (int i = 0; i < len - 1; len = j, i++) {
      j = i+1;
      for (int k = j; k < len; k++) {
        if (a[k] != a[i]) {
          a[(j++)] = a[k];
        }
      }
    }
    return len;
  }

  private int[] removeDuplicatesDeep(int[] a) {
    int lenNoDup = removeDuplicates(a);
    // remove zeros
    lenNoDup = removeElement(a, lenNoDup, 0);
    // Either way the input array has already been rearranged in place; a shorter copy is made only
    // when some elements were removed.
    if (lenNoDup == a.length) {
      return a;
    }
    int[] aNoDup = new int[lenNoDup];
    for (int i=0; i < lenNoDup; i++) {
      aNoDup[i] = a[i];
    }
    return aNoDup;
  }

  // append the key fields that are missing from fields,
  // also append IN_PKTS and IN_BYTES if they are not in fields
  private int[] addKeyFields(int[] fields, int[] keyFields) {
    // Appends any key fields that are missing from fields, in key order, then IN_PKTS and IN_BYTES
    // if they are absent. For example, fields {A,B} with keys {B,C} gives
    // {A,B,C,IN_PKTS,IN_BYTES}.
    List<Integer> missingKeyFields = new ArrayList<Integer>();
    for (int i=0; i < keyFields.length; i++) {
      boolean found = false;
      for (int j=0; j < fields.length; j++) {
        if (keyFields[i] == fields[j]) {
          found = true;
          break;
        }
      }
      if (!found) {
        missingKeyFields.add(keyFields[i]);
      }
    }
    boolean packetsFound = false;
    boolean bytesFound = false;
    for (int j=0; j < fields.length; j++) {
        if (fields[j] == FieldType.IN_PKTS) {
          packetsFound = true;
        } else if (fields[j] == FieldType.IN_BYTES) {
          bytesFound = true;
        }
        if (packetsFound && bytesFound) {
          break;
        }
    }
    if (!packetsFound) {
      missingKeyFields.add(FieldType.IN_PKTS);
    }
    if (!bytesFound) {
      missingKeyFields.add(FieldType.IN_BYTES);
    }
    if (missingKeyFields.size() == 0) {
      return fields;
    }
    int[] newFields = new int[fields.length + missingKeyFields.size()];
    for (int i=0; i < fields.length; i++) {
      newFields[i] = fields[i];
    }
    for (int i=0; i < missingKeyFields.size(); i++) {
      newFields[fields.length + i] = missingKeyFields.get(i);
    }
    return newFields;
  }

}
