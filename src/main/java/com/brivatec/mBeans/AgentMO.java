/*
 * JMX managed object for one agent that exposes live status from the Agent object and reads or
 * rewrites the agent's stored configuration. Each configuration attribute re-reads the AgentParams
 * for the agent id from ImsManager.igm; setters modify that copy and write it back tagged with
 * "mBeans". Getters turn any failure into the string "error", while setters rethrow failures
 * unchecked. register installs this object under the name "Agent <id>", and the alarm methods
 * build fixed test notifications numbered by one shared counter.
 */
package com.brivatec.mBeans;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.agent.Agent;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.AgentParams;
import com.brivatec.invobroker.imsManager.ImsManager;
import com.brivatec.log.InvobrokerLogger;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.management.AttributeChangeNotification;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

public class AgentMO extends NotificationBroadcasterSupport implements AgentMOMBean{
    /**
     * The managed agent; its id keys every configuration lookup and update.
     */
    private Agent agent;

    public AgentMO(Agent agent) {
        this.agent = agent;
    }

    public String getState() {
        return agent.getState().toString();
    }

    public String getOperationalStatus() {
        return agent.getOperationalStatus();
    }

    public String getLogLevel() {
        try {
  	  // Any failure, including a missing configuration, yields "error" rather than an exception,
  	  // so the attribute still has a value to display.
  	  AgentParams ap = ImsManager.igm.retrieveAgentConfigData(agent.getId());
            return ap.getLogLevel();
        } catch (Exception e) {
            return "error";
        }
    }

    /**
     * An unchanged level skips both steps below. Otherwise the live logger level is reset before
     * the stored configuration is updated. Failures are rethrown unchecked.
     */
    public void setLogLevel(String logLevel) {
        try {
	  AgentParams ap = ImsManager.igm.retrieveAgentConfigData(agent.getId());
            // A null level throws here and comes back as a RuntimeException from the catch below.
            if (logLevel.equals(ap.getLogLevel()))
                return;
            
	  InvobrokerLogger.resetLoggingLevel(agent.getId(), logLevel);
            ap.setLogLevel(logLevel);
            ImsManager.igm.updateAgentConfigData(agent.getId(),ap,"mBeans");
        } catch(Exception e) {
            throw new RuntimeException("can not set log level: " + e.getMessage(), e);
        }
    }    

    public String getControllers() {
        try {
	  AgentParams ap = ImsManager.igm.retrieveAgentConfigData(agent.getId());
            StringBuffer ctrls = new StringBuffer();
            for (Object ctrlId : ap.getInputControllers()) {
                ctrls.append((String)ctrlId);
                ctrls.append(';');
            }
            ctrls.append(ap.getIntegrationController());
            for (Object ctrlId : ap.getOutputControllers()) {
                ctrls.append(';');
                ctrls.append((String)ctrlId);
            }
            return ctrls.toString();
        } catch (Exception e) {
            return "error";
        }
    }

    public void setControllers(String ctrls) {
        // Tokens are classified by substring in the order Input, Integration, Output, so a token
        // containing both Input and Output counts as input. Tokens matching none are dropped,
        // StringTokenizer skips empty tokens, and the last Integration token wins.
        // "InputA;IntegrationX;OutputB" gives inputs [InputA], integration IntegrationX and
        // outputs [OutputB].
        StringTokenizer st = new StringTokenizer(ctrls,";");
        Vector inCtrl = new Vector();
        Vector outCtrl = new Vector();
        String integCtrl = null;

        while (st.hasMoreTokens()) {
            String ctrl = st.nextToken();
            if (ctrl.indexOf("Input") != -1) {
                inCtrl.add(ctrl);
            } else if (ctrl.indexOf("Integration") != -1) {
                integCtrl=ctrl;
            } else if (ctrl.indexOf("Output") != -1) {
                outCtrl.add(ctrl);
            }
        }
        // All three controller settings are replaced wholesale; a string without an Integration
        // token stores null as the integration controller.
        try {
	      AgentParams ap = ImsManager.igm.retrieveAgentConfigData(agent.getId());
            ap.setInputControllers(inCtrl);
            ap.setIntegrationController(integCtrl);
            ap.setOutputControllers(outCtrl);
            ImsManager.igm.updateAgentConfigData(agent.getId(),ap,"mBeans");            
        } catch(Exception e) {
            throw new RuntimeException("can not set controllers: " + e.getMessage(), e);
        }
    }    



    public String getType() {
        try {
 	  AgentParams ap = ImsManager.igm.retrieveAgentConfigData(agent.getId());
            return ap.getType();
        } catch (Exception e) {
            return "error";
        }
    }

    public void setType(String type) {
        try {
	  AgentParams ap = ImsManager.igm.retrieveAgentConfigData(agent.getId());
            ap.setType(type);
            ImsManager.igm.updateAgentConfigData(agent.getId(),ap,"mBeans");            
        } catch(Exception e) {
            throw new RuntimeException("can not set type: " + e.getMessage(), e);
        }
    }    


    public String getAdditionalInfo() {
        try {
 	  AgentParams ap = ImsManager.igm.retrieveAgentConfigData(agent.getId());
            return ap.getAdditionalInfo();
        } catch (Exception e) {
            return "error";
        }
    }

    public void setAdditionalInfo(String additionalInfo) {
        try {
	  AgentParams ap = ImsManager.igm.retrieveAgentConfigData(agent.getId());
            ap.setAdditionalInfo(additionalInfo);
            ImsManager.igm.updateAgentConfigData(agent.getId(),ap,"mBeans");            
        } catch(Exception e) {
            throw new RuntimeException("can not set additional info: " + e.getMessage(), e);
        }
    }


    public String getDomain() {
        try {
	  AgentParams ap = ImsManager.igm.retrieveAgentConfigData(agent.getId());
            return ap.getDomain();
        } catch (Exception e) {
            return "error";
        }
    }

    public void setDomain(String domain) {
        try {
          AgentParams ap = ImsManager.igm.retrieveAgentConfigData(agent.getId());
            ap.setDomain(domain);
            ImsManager.igm.updateAgentConfigData(agent.getId(),ap,"mBeans");            
        } catch(Exception e) {
            throw new RuntimeException("can not set domain: " + e.getMessage(), e);
        }
    }    



    public String start() {
        try {
            // Starts through the gateway manager rather than the Agent object and reports the
            // outcome as text, so a failure is returned, not thrown.
            ImsManager.igm.startAgent(agent.getId(),"mBeans");
            return "agent successfully started";
        } catch(Exception e) {
            return "agent failed to start: " + e.getMessage();
        }
    }


    /**
     * Stop, enable, disable and audit call the agent directly, so any exception they raise reaches
     * the caller unchanged.
     */
    public void stop() {
        agent.stop();
    }


    public void enable() {
        agent.enable();
    }

    public void disable() {
        agent.disable();
    }

    public void audit() {
      agent.audit();
    }

    public void register() throws ImsException {
        String beanId="Agent " + agent.getId();
        try {
 	    // An existing bean under the same name is unregistered first, so a second call replaces
 	    // the earlier registration.
 	    if (IgmMBeanManager.isRegisteredMBean(beanId, IgmMBeanManager.InstrumentType.AGENT))
                IgmMBeanManager.unregisterMBean(beanId, IgmMBeanManager.InstrumentType.AGENT);
            IgmMBeanManager.registerMBean(beanId, IgmMBeanManager.InstrumentType.AGENT, this);
        } 
        catch (Exception e) {
            throw new ImsException("can not register AgentMOMBean: " + e.getMessage(),e);
        }
    }

    public void sendMeNotification() {
    // Pre-increment on a counter starting at 0 numbers the first notification 1.
    Notification ipn = new Notification("ims.alarm", 
                         "Alarm source",
                         ++sequenceNumber,
                         System.currentTimeMillis(),
                         "This is alarm notification!");
        sendNotification(ipn);            
    }

    public MBeanNotificationInfo[] getNotificationInfo(){
        return new MBeanNotificationInfo[] {
            new MBeanNotificationInfo(
                new String[] { "jmx.attribute.change" },
                AttributeChangeNotification.class.getName(),
                "An attribute of this MBean has changed"),
            new MBeanNotificationInfo(
                new  String[]   { "ImsAlarmNotification" },
                Notification.class.getName(),
                "Alarm notification"),
            };
    }

    
    public Notification[] getAlarms() {
        // Each call builds two new notifications and advances the shared counter twice, so numbers
        // keep rising across calls and across sendMeNotification.
        return new Notification[] { 
				    new Notification("ims.alarm",
						     "Alarm source1",
						     ++sequenceNumber,
						     System.currentTimeMillis(),
						     "This is alarm notification1!"),
				    new Notification("ims.alarm",
						     "Alarm source2",
						     ++sequenceNumber,
						     System.currentTimeMillis(),
						     "This is alarm notification2!"),
       };
    }
    
    public Notification[] fetchAlarms() {
        return getAlarms();
    }


    private long sequenceNumber = 0;
}
