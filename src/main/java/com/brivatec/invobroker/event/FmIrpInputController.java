/*
 * Moves alarm events through one queue to one worker thread. Outside callers add to eventQueue
 * through receiveEvent, and notifyALR adds a rebuild request. processEvents takes each entry from
 * the queue. An event named ALARM_LIST_REBUILT starts a full fetch that reaches the agent as a
 * "snapshot" set. Any other event is converted singly and sent as "streaming". runProcess renews
 * the notification subscription when needed and queues a rebuild when the list is not cached or a
 * new subscription was made, so every fetch runs on the worker thread in order with streaming
 * events. The connectors are resolved lazily, with dataSetIds[0] for alarms and dataSetIds[1] for
 * notifications.
 */
package com.brivatec.invobroker.event;

import CosNotification.StructuredEvent;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.agent.AgentIF;
import com.brivatec.invobroker.controller.BlockingQueue;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataSet.connectorManagement.AlarmIrpConnector;
import com.brivatec.invobroker.dataSet.connectorManagement.NotifIrpConnector;
import com.brivatec.mBeans.MoManager;

/**
 * The <code>FmIrpInputController</code> class fetches alarm lists through an
 * alarm IRP connector and receives streaming notifications through a
 * notification IRP connector, passing both to its agent as EventSets.
 */
public class FmIrpInputController extends Controller  {

    /**
     * This queue is the only handoff between the threads that call receiveEvent or notifyALR and
     * the processing thread.
     */
    private BlockingQueue eventQueue = new BlockingQueue();
    private java.lang.Thread eventProcessingThread;
    private AlarmIrpConnector alarmConnector;
    private NotifIrpConnector notifConnector;
    /**
     * The event name that selects a full alarm-list fetch instead of converting one event.
     */
    private static final String ALARM_LIST_REBUILT = "x5";

    @Override
    public void start() throws ImsException {
        super.start();
        // A repeated start while the worker exists creates no second thread.
        if (eventProcessingThread != null) {
            return;
        }
        eventProcessingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                processEvents();
            }
        }
        );
        eventProcessingThread.start();
        eventProcessingThread.setName(agent.getId() + "/" + controllerId + "/epThread");
    }

    private void processEvents() {
        log.info(controllerId + " integration controller is running");
        // Catching Throwable keeps one bad event from ending the worker, which loops until
        // isRunning() turns false.
        while (isRunning()) {
            try {
                StructuredEvent se = (StructuredEvent)eventQueue.get();
                processEvent(se);
            } catch(Throwable t) {
                log.error(controllerId + " eventProcessingThread has caught an error invoking processEvents()", t);
            }
        }
    }

    private void processEvent(StructuredEvent se) {
        String eventName = se.header.fixed_header.event_name;
        if (eventName.equals(ALARM_LIST_REBUILT)){
            log.info("Processing AlarmListRebuild ...");
            fetchAlarms();
        } else {
            // A single converted alarm is sent to the agent as a one-element streaming set.
            EventSet events = new EventSet(new Event[]{alarmConnector.convertEvent(se)}, "streaming");
            agent.controllerCallback(controllerId, null, events);
        }
    }

    /**
     * Declared volatile because fetchAlarms writes it on the worker thread while runProcess reads
     * it on the caller's thread.
     */
    private volatile boolean alarmsCached = false;

    private void fetchAlarms() {
        // Reset first, so a failed fetch leaves it false and the next runProcess queues another
        // rebuild.
        alarmsCached = false;
        try {
            EventSet events =  new EventSet(transferData(), "snapshot");
            agent.controllerCallback(controllerId, null, events);
            alarmsCached = true;
            log.info("FmIrpInputController.fetchAlarms: alarms fetched ...");
        } catch (Exception e){
            log.error("Error in FmIrpInputController.fetchAlarms: ", e);
        }
    }

    @Override
    protected void runProcess() {
        try {
            // Resolved on first use, and again after stop has cleared them.
            getConnectors();
            //subscribe when there is no subscription or it is faulted
            boolean notSubscribed = !notifConnector.isSubscribed()
                    || !notifConnector.isSubscriptionOk();
            if (notSubscribed){
                notifConnector.subscribe();
            }
            //resync the alarm list if it is not cached or a new subscription was made
            if(!alarmsCached || notSubscribed){
                // Only queues the request. The fetch itself runs later on the worker thread.
                notifyALR();
            }
        } catch (Exception e) {
            log.error("Error in FmIrpInputController.checkStatus: ", e);
        }
    }

    /**
     * A single static event shared by all instances, and the same object is queued on each
     * rebuild.
     */
    private static StructuredEvent alrEvent = AlarmIrpConnector.createALREvent("", "Concert");

    String[] dataSetIds;

    private void notifyALR() {
        eventQueue.put(alrEvent);
    }

    public void receiveEvent(StructuredEvent se) {
        eventQueue.put(se);
    }

    @Override
    public void init(AgentIF agent, String controllerId) throws ConfigurationException {
        super.init(agent, controllerId);
        // The order matters: getConnectors treats index 0 as the alarm connector and index 1 as
        // the notification connector.
        dataSetIds = getDataSets();
    }

    /**
     * Fetches the current alarm list from the alarm connector.
     */
    private Event[] transferData() throws Exception {
            return (Event[])alarmConnector.getData();
    }

    private void getConnectors() {
        if (alarmConnector == null) {
            alarmConnector = (AlarmIrpConnector) MoManager.instance.getConnector(dataSetIds[0]);
            alarmConnector.setFdn(getAgent().getAdditionalInfo() + "/" + getAgent().getId() + "/" +controllerId+ "/" + dataSetIds[0]);
        }
        if (notifConnector == null) {
            notifConnector = (NotifIrpConnector) MoManager.instance.getConnector(dataSetIds[1]);
            // Gives the notification connector a reference to this controller.
            notifConnector.setController(this);
            notifConnector.setFdn(getAgent().getAdditionalInfo() + "/" + getAgent().getId() + "/" +controllerId+ "/" + dataSetIds[1]);
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (eventProcessingThread != null) {
            // Setting the field to null lets a later start create a new worker.
            eventProcessingThread.interrupt();
            eventProcessingThread = null;
        }
        if (alarmConnector != null) {
            // The connectors are retired and cleared so that getConnectors looks them up again on
            // the next runProcess.
            alarmConnector.retireConnection();
            alarmConnector = null;
        }
        if (notifConnector != null) {
            notifConnector.retireConnection();
            notifConnector = null;
        }
    }

    @Override
    public void shutdown() {
        log.info("event.FmIrpInputController.shutdown() invoked");
        super.shutdown();
        stop();
     }

    /**
     * Queues an asynchronous rebuild of the alarm list; the agent is
     * called back with the fetched alarms.
     */
    @Override
    public void sync() {
        notifyALR();
    }

    private Agent getAgent(){
        // Assumes the agent passed to init is an Agent, because the cast throws otherwise.
        return (Agent)agent;
    }

}
