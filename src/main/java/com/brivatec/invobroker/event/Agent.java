/*
 * Keeps the agent's list of active alarm events and turns each incoming event set into a delta of
 * new and cleared alarms, which it pushes to every output controller. Snapshot sets are reconciled
 * against the active list, streaming sets are applied as individual raise or clear events, and any
 * other set type is treated as a per-system snapshot. The active list, the pending delta and the
 * database batch are shared state, so every mutating method is synchronized. init must run before
 * any put call, because it creates the database, the event log and the statistics object those
 * calls use.
 */
package com.brivatec.invobroker.event;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.AgentParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.filter.EventFilterIF;
import com.brivatec.invobroker.filter.FilterManager;
import com.brivatec.invobroker.utils.KeyValuePair;
import com.brivatec.invobroker.utils.NameValuePair;
import com.brivatec.invobroker.utils.Stopwatch;
import com.brivatec.log.InvobrokerLogger;
import com.brivatec.mBeans.DataSetMO;
import com.brivatec.mBeans.MoManager;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;

import org.apache.log4j.Logger;

public class Agent extends com.brivatec.invobroker.agent.Agent {
  public Agent(String id) {
    super(id);
  }

  private boolean isCorba() {
    return (configParams.getType().toLowerCase().indexOf("corba") != -1);
  }
  private boolean isSystem() { 
    return (configParams.getType().toLowerCase().indexOf("system") != -1);
  }
  private boolean isFmIrp() { 
    return (configParams.getType().toLowerCase().indexOf("fmirp") != -1);
  }

  /**
   * Matching is by substring of the lower-cased type and the checks run in a fixed order, so a
   * type containing both "fmirp" and "corba" gets the FmIrp controller; a type matching none of
   * the three gets the plain InputController.
   */
  protected Controller createInputController() { 
    if (isFmIrp()) {
      return new FmIrpInputController(); 
    }
    if (isCorba()) {
      return new CorbaInputController(); 
    }
    if (isSystem()) {
      return new SystemInputController(); 
    }
    return new InputController();
  }
  protected Controller createIntegrationController(){ 
    return new IntegrationController();
  }
  protected Controller createOutputController() { 
    return new OutputController();
  }

  /**
   * The order matters: restore reads from db and initStats asks db for its dataset id, so initDB
   * must come first, and initEventLog must run before any call to logEvent.
   */
  public void init() throws ConfigurationException, ImsException {
    super.init();
    initDB();
    initEventLog();
    restore();
    initStats();
    readEventFieldMapping();
  }

  private void initDB() throws ConfigurationException {
    try {
      // Only the first dataset of the integration controller's configuration is used as the event
      // store.
      String sqlDatasetId = (String) ConfigurationManager.getControllerConfigData(integrationControllerId, true, "DEFAULT_IGM").getDataSets().get(0);
      db = new EventDB(sqlDatasetId);
      db.activate(true);
    } catch (RepositoryLocateException e) {
      throw new ConfigurationException(e);
    }
  }


  private EventConverter eventConvertor = new EventConverter(this); 

  /*
   *  Map XML to Event for the Input Controller
   */
  Event[] xml2events(String inFile) throws ImsException {
    return eventConvertor.xml2events(inFile);
  }

  /*
   *  Map XML to EventSet for the Input Controller
   */
  EventSet xml2eventSet(String inFile) throws ImsException {
    return eventConvertor.xml2eventSet(inFile);
  }


  /*
   *  Map Event to XML for the Output Controller
   */
  String events2xml(Event[] events, int outputSeqNumber) {
    return eventConvertor.events2xmlFile(events, outputSeqNumber);
  }

  /*
   *  Map Event to XML for the Output Controller
   */
  String events2xml(Event[] events, int outputSeqNumber, String[] newFileName) {
    return eventConvertor.events2xmlFile(events, outputSeqNumber, newFileName);
  }

  /*
   *  Map Event to XML for the Output Controller
   */
  String events2xml(Event[] events, int outputSeqNumber, String[] newFileName, boolean sync) {
    return eventConvertor.events2xmlFile(events, outputSeqNumber, newFileName, sync);
  }

  /*
   *  Map Event to XML for the Output Controller
   */
  String events2xml(Event[] events, int outputSeqNumber,  boolean sync) {
    return eventConvertor.events2xmlFile(events, outputSeqNumber, sync);
  }


  /**
   * Streaming sets go through putDelta, and the three snapshot-like types go through the full
   * snapshot reconciliation in put. Any other type string is taken as a system id and matched
   * against each active event's vendor reference in putSystemEvents.
   */
  synchronized void put(EventSet eventSet) {
    java.lang.String type = eventSet.getType();
    if (type.equals(STREAMING)) {
      putDelta(eventSet.getEvents());
    } else if (type.equals(SNAPSHOT) || type.equals(SYNC_SNAPSHOT) || type.equals(SYNC_STREAMING)) {
      put(eventSet.getEvents());
    } else {
      putSystemEvents(type, eventSet.getEvents());
    }
  }

  synchronized void put(Event[] events)
  {
    startTimer();
    // Sorting by id sorts the caller's array in place. Step 1 needs it, because binarySearch only
    // gives correct answers on an array sorted with the same comparator.
    Arrays.sort(events, comparator);
    // Step 1: Clear active alarms that are missing from the snapshot
    EventIterator iter = activeEvents.iterator();
    while (iter.hasNext()) {
      Event event = iter.next();
      if (Arrays.binarySearch(events, event, comparator) < 0) {
        iter.remove();
        db.addClearEvent(event.getId());
        Event clearEvent = createClearEvent (event);
        // If the alarm is still in the undelivered delta, it appeared and vanished between
        // deliveries, so the pending raise is dropped and no clear is sent. Otherwise the clear
        // event is queued.
        if (deltaEvents.contains(event.getId()))
          deltaEvents.remove(event.getId());
        else deltaEvents.put(clearEvent);
        logEvent(clearEvent);
      }
    }
    // Step 2: Apply input snaphot event set with clearance check on each event
    //         only new active alarm will be added to be included in delta event set
    for (int i=0; i<events.length; i++) {
      Event newEvent = events[i];
      if (newEvent.getClearance()) {
        log.error("Snapshot event set contains cleared event: " + newEvent.toString());
      } else if (!activeEvents.contains(newEvent.getId())) {
        activeEvents.put(newEvent);
        deltaEvents.put(newEvent); 
        db.addNewEvent(newEvent);
        logEvent(newEvent);
      }
    }
    // Step 3: Deliver any event update ready
    deliverDelta();
    // Counts are read before executeBatch, while the batch still holds this call's additions and
    // clears.
    int[] eventCounts = db.getEventCounts();
    db.executeBatch();
    setStats(events.length, eventCounts);
  }

  /**
   * The clear event is a copy of the alarm, so the active instance stays as it was. For example,
   * alarm "A7" yields clear event "qemA7" with correlation id "A7".
   */
  private Event createClearEvent (Event event) {
    Event clearEvent = new Event(event);
    clearEvent.setClearance(true);
    clearEvent.setCorrelationId(event.getId());
    clearEvent.setId("qem" + event.getId());
    return clearEvent;
  }


  /**
   * Uses a HashSet of incoming ids instead of sorting. A cleared incoming event is only logged and
   * is still added as active. Nothing is written to the event log, and the delta is left for get
   * or getDelta to collect instead of being delivered.
   */
  synchronized void putOld(Event[] events)
  {
    HashSet eventIds = new HashSet();
    for (int i=0; i<events.length; i++)
    {
      Event newEvent = events[i];
      if (newEvent.getClearance())
      {
        log.error("Event snapshot contains cleared event");
      }
      if (!activeEvents.contains(newEvent.getId()))
      {
        activeEvents.put(newEvent);
        deltaEvents.put(newEvent); // NEW alarm
        db.addNewEvent(newEvent);
      }
      eventIds.add(newEvent.getId());
    }

    EventIterator iter = activeEvents.iterator();
    while (iter.hasNext())
    {
      Event event = iter.next();
      if (!eventIds.contains(event.getId()))
      {
        iter.remove();
        db.addClearEvent(event.getId());
        if (deltaEvents.contains(event.getId()))
        {
          deltaEvents.remove(event.getId());
        }
        else
        {
          Event clearEvent = new Event(event);
          clearEvent.setClearance(true);
          clearEvent.setCorrelationId(event.getId());
          clearEvent.setId("qem" + event.getId());
          deltaEvents.put(clearEvent);
        }
      }
    }
    db.executeBatch();
  }

  /**
   * Reuses the clearance flag as a "seen in this snapshot" marker: each incoming or already active
   * event it matches is set to true, and the sweep below resets marked events to false and clears
   * every unmarked one.
   */
  synchronized void putSysFlag(Event[] events) {
    for (int i=0; i<events.length; i++)
    {
      Event newEvent = events[i];
      if (newEvent.getClearance())
      {
        log.error("Event snapshot contains cleared event");
      }
      Event event = activeEvents.get(newEvent.getId());
      if (event == null) {
        newEvent.setClearance(true);
        activeEvents.put(newEvent);
        deltaEvents.put(newEvent); // NEW alarm
        db.addNewEvent(newEvent);
      } else {
        event.setClearance(true);
      }
    }

    EventIterator iter = activeEvents.iterator();
    while (iter.hasNext())
    {
      Event event = iter.next();
      if (event.getClearance()) {  // flag marks events seen in this snapshot
        event.setClearance(false);
      } else {
        iter.remove();
        db.addClearEvent(event.getId());
        if (deltaEvents.contains(event.getId()))
        {
          deltaEvents.remove(event.getId());
        }
        else
        {
          Event clearEvent = new Event(event);
          clearEvent.setClearance(true);
          clearEvent.setCorrelationId(event.getId());
          clearEvent.setId("qem" + event.getId());
          deltaEvents.put(clearEvent);
        }
      }
    }
    db.executeBatch();
  }

  /**
   * Unlike putDelta, this applies clears by correlation id without checking that the alarm is
   * active, adds raises without a duplicate check, and leaves the delta undelivered.
   */
  synchronized void putDeltaNoChecks(Event[] events)
  {
    for (int i=0; i<events.length; i++)
    {
      Event newEvent = events[i];
      if (newEvent.getClearance())
      {
        activeEvents.remove(newEvent.getCorrelationId());
        db.addClearEvent(newEvent.getCorrelationId());
        if (deltaEvents.contains(newEvent.getCorrelationId()))
        {
          deltaEvents.remove(newEvent.getCorrelationId());
        }
        else
        {
          deltaEvents.put(newEvent);
        }
      }
      else  // new alarm
      {
        activeEvents.put(newEvent);
        db.addNewEvent(newEvent);
        deltaEvents.put(newEvent);
      }
      logEvent(newEvent);
    }
    db.executeBatch();
  }

  synchronized void putDelta(Event[] events)
  {
    startTimer();
    for (int i=0; i<events.length; i++)
    {
      Event newEvent = events[i];
      if (newEvent.getClearance())  // clear alarm
      {
        // remove returns null when no active alarm has this correlation id. Such a clear is
        // rejected, and the continue also skips logEvent, so rejected events never reach the event
        // log.
        if (activeEvents.remove(newEvent.getCorrelationId()) == null)
        {
          log.error("Streaming event set contains clear event with CorrelationId which does not exists: " + newEvent.toString());
          continue;
        }
        else
        {
          db.addClearEvent(newEvent.getCorrelationId());
          // A clear for an alarm raised since the last delivery cancels the pending raise, so
          // neither is delivered.
          if (deltaEvents.contains(newEvent.getCorrelationId()))
          {
            deltaEvents.remove(newEvent.getCorrelationId());
          }
          else
          {
            deltaEvents.put(newEvent);
          }
        }
      }
      else  // new alarm
      {
        if (activeEvents.contains(newEvent.getId()))
        {
          log.error("Streaming event set contains event with ID which already exists: " + newEvent.toString() + " Currently active event: " + activeEvents.get(newEvent.getId()).toString());
          continue;
        }
        else
        {
          activeEvents.put(newEvent);
          db.addNewEvent(newEvent);
          deltaEvents.put(newEvent);
        }
      }
      logEvent(newEvent);
    }
    deliverDelta();
    int[] eventCounts = db.getEventCounts();
    db.executeBatch();
    // The size passed to statistics is the whole input, rejected events included.
    setStats(events.length, eventCounts);
  }

  /**
   * A full snapshot supersedes whatever delta was pending, so the delta is discarded along with
   * it.
   */
  synchronized Event[] get()
  {
    Event[] eventSnapshot = activeEvents.getAll();
    deltaEvents.clear();
    return eventSnapshot;
  }

  /**
   * Reading the delta also empties it, so each change is handed out only once.
   */
  synchronized Event[] getDelta()
  {
    Event[] eventDelta = deltaEvents.getAll();
    deltaEvents.clear();
    return eventDelta;
  }

  public synchronized Event[] getData() {
    return activeEvents.getAll();
  }

  /**
   * Also empties the persisted events and tells every output controller to clear its own state.
   */
  synchronized void clear()
  {
    activeEvents.clear();
    deltaEvents.clear();
    db.deleteEvents();
    eventLog.info("Active Event List cleared");
    clearDeliveries();
  }

  /**
   * Rebuilds the active list from the database. Nothing is queued as a delta, so reloaded alarms
   * are not redelivered.
   */
  synchronized void restore()
  {
    activeEvents.clear();
    deltaEvents.clear();
    activeEvents.put(db.fetchEvents());
  }

  synchronized void store()
  {
    db.storeEvents(activeEvents.getAll());
  }

  /**
   * The delta is drained once and the same array goes to each output controller; every registered
   * output controller must be an OutputController or the cast fails.
   */
  private void deliverDelta()
  {
    Event[] events = getDelta();
    for (Controller oc : outputControllers.values()) {
      OutputController c = (OutputController) oc;
      c.putDelta(events);
    }
  }

  private void clearDeliveries()
  {
    for (Controller oc : outputControllers.values()) {
      OutputController c = (OutputController) oc;
      c.clear();
    }
  }

  private Events activeEvents = new Events();
  private Events deltaEvents = new Events();
  private EventDB db;
  /**
   * Orders events by id. put and putSystemEvents use it for both sorting and binarySearch, so the
   * two always agree.
   */
  private Comparator comparator = new Comparator() {
    public int compare(Object o1, Object o2) {
      String eventId1 = ((Event) o1).getId();
      String eventId2 = ((Event) o2).getId();
      return eventId1.compareTo(eventId2);
    }
  }; 
  private Logger eventLog;
  
  public static final String SNAPSHOT     = "snapshot";
  public static final String STREAMING    = "streaming";
  public static final String SYNC_SNAPSHOT  = "syncSnapshot";
  public static final String SYNC_STREAMING = "syncStreaming";


  public String getAdditionalInfo() {
    return configParams.getAdditionalInfo();
  }

  public String getDomain() {
    return configParams.getDomain();
  }

  /**
   * Only the suffix of the trimmed, lower-cased type counts: "corbaSyncStreaming" gives STREAMING,
   * and a type ending in neither word falls back to SNAPSHOT.
   */
  public String getMode() {
    String type = configParams.getType().toLowerCase().trim();
    if (type.endsWith("snapshot")) { return SNAPSHOT; }
    if (type.endsWith("streaming")) {return STREAMING; }
    return SNAPSHOT; 
   }

  /**
   * Marks events with the clearance flag as putSysFlag does. The difference is in clearing: the
   * active instance itself is turned into the clear event (its id gets the "qem" prefix) and
   * queued, with no check for a pending raise.
   */
  synchronized void put_Old(Event[] events)
  {
    for (int i=0; i<events.length; i++)
    {
      Event newEvent = events[i];
      if (newEvent.getClearance())
      {
        log.error("Event snapshot contains cleared event");
      }
      Event event = activeEvents.get(newEvent.getId());
      if (event == null) {
        newEvent.setClearance(true);
        activeEvents.put(newEvent);
        deltaEvents.put(newEvent); // NEW alarm
        db.addNewEvent(newEvent);
      } else {
        event.setClearance(true);
      }
    }

    EventIterator iter = activeEvents.iterator();
    while (iter.hasNext())
    {
      Event event = iter.next();
      if (event.getClearance()) {
        event.setClearance(false);
      } else {
        event.setClearance(true);
        event.setCorrelationId(event.getId());
        event.setId("qem"+event.getId());
        iter.remove();
        deltaEvents.put(event);
        db.addClearEvent(event.getCorrelationId());
      }
    }
    db.executeBatch();
  }

  public void shutdown() {
    log.info("event Agent.shutdown() invoked");
    super.shutdown();
    closeDB();
  }

  /**
   * Setting db to null makes repeated calls do nothing.
   */
  private void closeDB() {
    if (db == null) {  return; }
    db.closeConnection();
    db = null;
  }

  private void initEventLog()
  {
    AgentParams aps = configParams;
    String logDir = aps.getLogDirectory();
    String logLevel  = "INFO";
    String logPattern = "%d{yyyy-MM-dd HH:mm:ss},%m%n";
    String maxFileSize = aps.getMaxLogFileSizeKB();
    int maxLogBackups = aps.getMaxLogBackups();
    // Each agent gets its own log named after its agent id, where each line is a timestamp
    // followed by the comma-separated event.
    eventLog = InvobrokerLogger.getLogger("EventLog_" + aps.getAgentID(), logLevel, logDir, maxFileSize, "" + maxLogBackups, logPattern);
    eventLog.info("Concert Event Subsystem started");
  }

  private void logEvent(Event e) {
    eventLog.info(event2string(e,','));
  }

  /**
   * Returns null when the configuration cannot be located; the error is only logged.
   */
  private AgentParams getAgentConfigData() {
    try {
      return ConfigurationManager.getAgentConfigData(getId(), "DEFAULT_IGM");
    } catch (RepositoryLocateException e) {
      log.error("event.Agent.getAgentConfigData " + e);
      return null;
    }
  }

  private String event2string (Event e) {
    StringBuffer eventStr = new StringBuffer(300);
    eventStr.append("eventId=").append(e.getId())
      .append(" managedObjectClass=").append(e.getMoc())
      .append(" managedObjectInstance=").append(e.getMoi())
      .append(" perceivedSeverity=").append(e.getPerceivedSeverity())
      .append(" timestamp=").append(e.getTimestamp())
      .append(" specificProblem=").append(e.getSpecificProblem())
      .append(" additionalText=").append(e.getAdditionalText())
     .append(" serviceId=").append(e.getServiceId())
     .append(" serviceIdText=").append(e.getServiceIdText())
     .append(" clearance=").append(e.getClearance())
     .append(" correlationId=").append(e.getCorrelationId())
     .append(" vendorReference=").append(e.getVendorReference());
    return eventStr.toString();
  }

  /**
   * Fields come in a fixed order of twelve, from id to vendor reference, joined by del with no
   * escaping, so a value that contains the delimiter shifts the columns.
   */
  private String event2string (Event e, char del) {
    StringBuffer eventStr = new StringBuffer(300);
    eventStr.append(e.getId()).append(del)
      .append(e.getMoc()).append(del)
      .append(e.getMoi()).append(del)
      .append(e.getPerceivedSeverity()).append(del)
      .append(e.getTimestamp()).append(del)
      .append(e.getSpecificProblem()).append(del)
      .append(e.getAdditionalText()).append(del)
     .append(e.getServiceId()).append(del)
     .append(e.getServiceIdText()).append(del)
     .append(e.getClearance()).append(del)
     .append(e.getCorrelationId()).append(del)
     .append(e.getVendorReference());
    return eventStr.toString();
  }
    /*
     * Initialize sequence number of latest input file
     */
  void setInputSeqNumber(String theLatestInputFile) {
    eventConvertor.setInputSeqNumber(theLatestInputFile);
  }

    /*
     * Provide next sequence number of output file nameing
     */
  int getOutputSeqNumber(String theLatestOutputFile) {
    return eventConvertor.getOutputSeqNumber(theLatestOutputFile);
  }

  private Stopwatch timer = new Stopwatch(); 
  private DataSetMO dsMo;

  private HashMap<String, NameValuePair> ddMapping;

  /**
   * Needs db, so it must run after initDB.
   */
  private void initStats() {
    dsMo = MoManager.instance.getDataSetMo(db.getDatasetId());
  }

  private void setStats(long size, int created, int deleted) {
    dsMo.setStats(size, timer.stop());
    dsMo.setObjectCounters(created, deleted, 0);
  }
  private void setStats(long size, int[] eventCounts) {
    dsMo.setStats(size, timer.stop());
    // eventCounts[0] is the number of new events and eventCounts[1] the number of cleared events
    // in this batch.
    dsMo.setObjectCounters(eventCounts[0],eventCounts[1],0);
    InvobrokerLogger.stat("Event set size " + size + " events, integration completed in " +
    timer.getElapsedTime() + "ms, new events " + eventCounts[0] + ", cleared events " +
    eventCounts[1] + 
     " (in total: new " + dsMo.getCreatedTotal() + ", cleared " + dsMo.getDeletedTotal() + ")");
  }

  private void startTimer() { timer.reset(); timer.start(); } 
  synchronized void putSystemEvents(String systemId, Event[] events)
  {
    startTimer();
    Arrays.sort(events, comparator);
    // Step 1: Clear this system's active alarms that are missing from the snapshot
    EventIterator iter = activeEvents.iterator();
    while (iter.hasNext()) {
      Event event = iter.next();
      // Only this system's alarms can be cleared here, so snapshots from different systems leave
      // each other's alarms untouched. Step 2 does not check the vendor reference of incoming
      // events.
      if (event.getVendorReference().equals(systemId) && 
          Arrays.binarySearch(events, event, comparator) < 0) {
        iter.remove();
        db.addClearEvent(event.getId());
        Event clearEvent = createClearEvent (event);
        if (deltaEvents.contains(event.getId()))
          deltaEvents.remove(event.getId());
        else deltaEvents.put(clearEvent);
        logEvent(clearEvent);
      }
    }
    // Step 2: Apply input snaphot event set with clearance check on each event
    //         only new active alarm will be added to be included in delta event set
    for (int i=0; i<events.length; i++) {
      Event newEvent = events[i];
      if (newEvent.getClearance()) {
        log.error("Snapshot event set contains cleared event: " + newEvent.toString());
      } else if (!activeEvents.contains(newEvent.getId())) {
        activeEvents.put(newEvent);
        deltaEvents.put(newEvent); 
        db.addNewEvent(newEvent);
        logEvent(newEvent);
      }
    }
    // Step 3: Deliver any event update ready
    deliverDelta();
    int[] eventCounts = db.getEventCounts();
    db.executeBatch();
    setStats(events.length, eventCounts);
  }


  /**
   * Re-applies the cached events that pass the given filter as a snapshot.
   */
  public void filterCachedEvents(String filterId) {
    // If no filter exists under this id, no event passes, and the empty snapshot then clears every
    // active alarm.
    EventFilterIF filterIF = FilterManager.instance.getFilter(filterId);
    Event[] events = getData();
    ArrayList<Event> filtered = new ArrayList();
    for (Event event : events) {
      if (filterIF != null && filterIF.filterEvent(event)) {
        filtered.add(event);
      }
    }
    // The filtered events are applied as a snapshot, so cached events that the filter rejects are
    // cleared and delivered as clears.
    put(filtered.toArray(new Event[0]));
  }

  public KeyValuePair<String[], String[][]> executeMySQLQuery(String query) {
    return db.executeMySQLQuery(query);
  }

  public HashMap<String, NameValuePair> getEventFieldMap() {
    return ddMapping;
  }

  /**
   * On any read failure ddMapping becomes null, which getEventFieldMap hands to callers to mean
   * defaults. If FIELDS is missing or empty, the map is left empty.
   */
  public void readEventFieldMapping() {
    ddMapping = new HashMap<>();
    Properties properties = new Properties();
    try (FileInputStream in = new FileInputStream("../agents/"+getId()+"/etc/ddmapping.properties")) {
      properties.load(in);
    } catch (Exception e) {
      log.info("event.Agent.readEventFieldMapping: "
        + "Failed to read from Domain Data config file. Default mappings are used."); 
      ddMapping = null;
      return;
    }
    String fields = properties.getProperty("FIELDS");
    if (fields == null || fields.isEmpty()) { return;}
    // FIELDS holds '|'-separated tuples of the form key,name,value
    String[] tuples = fields.split("\\|");
    for (String tuple : tuples) {
      String[] values = tuple.trim().split(",");
      // A tuple without exactly three parts maps a known key to itself with an empty value;
      // "severity,Sev,1|moc" gives severity→(Sev,1) and moc→(moc,"") when both keys are known. An
      // empty tuple splits to one empty string and is skipped.
      if (values.length != 3) {
        if (!values[0].isEmpty() && EventFields.KEY_LIST.contains(values[0])) {
          ddMapping.put(values[0], new NameValuePair(values[0],""));
        }
      } else if (EventFields.KEY_LIST.contains(values[0])) {
        ddMapping.put(values[0], new NameValuePair(values[1],values[2]));
      }
    }
  }
}
