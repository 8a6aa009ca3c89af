/*
 * Starts the system manager the way the README does, through the bin/invobroker script in its own
 * process, and then talks to it over three channels: the user manager and ImsManagerIF over RMI,
 * and the JMX beans through a remote JMX connection. The class setup installs two agents first.
 * One is the example merger. The other is a copy whose input data set points at an FTP port with
 * nothing listening, so the manager raises exactly one alarm. The setup keeps retrying the start
 * until both RMI names answer. The tests then share that one manager, so changes such as the
 * polling interval set over JMX stay in effect for later tests.
 */
package com.brivatec.invobroker.imsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.AgentParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ControllerParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.UserParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.VHRuleParams;
import com.brivatec.invobroker.dataRepository.userManagement.InvobrokerUserManagerIF;
import com.brivatec.invobroker.testsupport.Await;
import com.brivatec.invobroker.testsupport.Repository;
import com.brivatec.invobroker.utils.Item;
import com.brivatec.invobroker.utils.NameValuePair;

/**
 * The system manager started with bin/invobroker as the README does, its JMX port opened by
 * JAVA_OPTS: the user manager over RMI, the JMX beans through a remote JMX client, and the
 * configuration, log, file, value-history rule, alarm, statistics and runtime calls of ImsManagerIF.
 * Besides the example merger agent, an agent whose input data set is an FTP server that does not
 * answer raises an alarm.
 */
public class SystemManagerApiTest {

    /**
     * The nanoTime suffix makes the RMI names unique to this run, so a manager from another test
     * class on port 1099 is never looked up by mistake.
     */
    static final String NAME = "SystemManagerApi" + System.nanoTime();
    /**
     * These settings override the RMI names under which the manager binds itself and its user
     * manager.
     */
    static final String[] SETTINGS = {"CONCERT_RMINAME=" + NAME, "USER_MGMT_RMINAME=UserManager" + NAME};
    static Repository repo;
    static Process manager;
    static ImsManagerIF ims;
    static InvobrokerUserManagerIF um;
    static JMXConnector jmx;
    static MBeanServerConnection beans;

    @BeforeClass
    public static void up() throws Exception {
        repo = Repository.start(SETTINGS);
        File dir = repo.logs.getParentFile();
        assertTrue(repo.installAgent(SystemManagerTest.writeExampleAgent(repo, dir, "ExampleMerger"), false).contains("Agent Installed is"));
        // The second agent starts as a copy of the example with FtpMerger in place of
        // ExampleMerger, so its agent id becomes FtpMergerAgent.
        File failing = SystemManagerTest.writeExampleAgent(repo, dir, "FtpMerger");
        File props = new File(failing, "agent.properties");
        String text = new String(Files.readAllBytes(props.toPath()), "ISO-8859-1");
        // A port that is free at this moment, where nothing is ever started, so every FTP
        // connection to it fails.
        int closedPort = Repository.freePort();
        // The three data set lines must appear exactly as the example writes them; if they differ,
        // replace changes nothing and the agent keeps polling its local folder, so no alarm is
        // raised.
        Files.write(props.toPath(), text.replace("dsaid;;lftp\ndatasetschemafile;;none\ndataseturi;;lftp://localhost" + failing.getPath() + "/in",
                "dsaid;;ftp\ndatasetschemafile;;none\ndataseturi;;ftp://u:p@127.0.0.1:" + closedPort + "/in").getBytes("ISO-8859-1"));
        assertTrue(repo.installAgent(failing, false).contains("Agent Installed is"));
        int jmxPort = Repository.freePort();
        File output = new File(dir, "manager.out");
        // Each pass starts a new manager process; the loop ends only once both RMI lookups succeed
        // and manager is set.
        while (manager == null) {
            // Port 1099 holds the RMI registry that both lookups use, so the start waits until no
            // other process holds it.
            Repository.waitForFreePort(1099);
            // Standard error is merged into manager.out, so the loop below can search the output
            // for the port-clash message.
            ProcessBuilder pb = new ProcessBuilder("sh", new File(Repository.ROOT, "bin/invobroker").getPath(),
                    "com.brivatec.invobroker.imsManager.ImsManager", repo.settings).redirectErrorStream(true).redirectOutput(output);
            // The options open the JVM's built-in JMX agent on jmxPort with no authentication and
            // no SSL, which is what lets the plain connect below work.
            pb.environment().put("JAVA_OPTS", "-Dcom.sun.management.jmxremote.port=" + jmxPort
                    + " -Dcom.sun.management.jmxremote.authenticate=false -Dcom.sun.management.jmxremote.ssl=false");
            Process p = pb.start();
            // At most 120 tries, 500 ms apart, so about a minute per process; the loop also stops
            // as soon as the process exits.
            for (int i = 0; i < 120 && p.isAlive() && manager == null; i++) {
                // When the output reports the port clash, this process will never bind, so it is
                // given up on and a new one is started.
                if (new String(Files.readAllBytes(output.toPath())).contains("Port already in use")) {
                    break;
                }
                try {
                    // Both names must resolve before manager is set; a failed lookup means the
                    // manager has not bound yet, so the loop sleeps and tries again.
                    ims = (ImsManagerIF) Naming.lookup("rmi://127.0.0.1:1099/" + NAME);
                    um = (InvobrokerUserManagerIF) Naming.lookup("rmi://127.0.0.1:1099/UserManager" + NAME);
                    manager = p;
                } catch (Exception notYet) {
                    Thread.sleep(500);
                }
            }
            // A process that never answered is killed and awaited before the next try, so two
            // managers never compete for the port.
            if (manager == null) {
                p.destroy();
                p.waitFor();
            }
        }
        // The standard RMI connector address of the platform JMX agent that the JAVA_OPTS above
        // opened.
        jmx = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + jmxPort + "/jmxrmi"));
        beans = jmx.getMBeanServerConnection();
    }

    @AfterClass
    public static void down() throws Exception {
        // Setup may fail before these are assigned, so each is closed only if it exists.
        if (jmx != null) {
            jmx.close();
        }
        if (manager != null) {
            manager.destroy();
            manager.waitFor();
        }
        // Each test makes its own Vector of strings from its arguments, used for the role lists
        // passed to the user manager.
        repo.stop();
    }

    static Vector<String> vector(String... values) {
        return new Vector<String>(Arrays.asList(values));
    }

    @Test
    public void userManagerAuthenticatesListsGroupsAndUsersAndCreatesUsersWithRoles() throws Exception {
        assertTrue(um.authenticateUser("admin", "admin"));
        assertFalse(um.authenticateUser("admin", "wrong"));
        assertFalse(um.authenticateUser("viewer", ""));
        // The names go through a TreeSet so the check does not depend on the order getAllUserNames
        // returns.
        assertEquals("[admin, administrator, manager, viewer]", new java.util.TreeSet<String>(Arrays.asList(um.getAllUserNames())).toString());
        assertEquals("ADMIN", um.getPermissions("admin"));
        // A solution manager's permission string lists each solution it manages after the prefix,
        // each followed by a comma.
        assertEquals("SOLUTION MANAGER:ExampleSolution,", um.getPermissions("manager"));
        assertEquals("VIEWER", um.getPermissions("viewer"));
        assertEquals("ConcertSolutionManager", um.getGroup("manager"));
        assertEquals("[manager]", Arrays.toString(um.getAllSolutionManagers()));
        assertTrue(um.userInGroup("viewer", "solutionViewer"));
        assertFalse(um.userInGroup("viewer", "platformManager"));
        // The roles are joined as a union: admin matches platformManager and viewer matches
        // solutionViewer, and the result is a map keyed by user name.
        assertEquals("[admin, viewer]", new java.util.TreeSet<Object>(um.getUsersForRoles(vector("solutionViewer", "platformManager")).keySet()).toString());
        // The result maps each role to a map from user name to UserParams; noSuchRole matches no
        // user and gets no key.
        HashMap grouped = um.getGroupedUsersForRoles(vector("platformManager", "solutionViewer", "noSuchRole"));
        assertEquals("[platformManager, solutionViewer]", new java.util.TreeSet<Object>(grouped.keySet()).toString());
        assertEquals("[admin]", ((HashMap) grouped.get("platformManager")).keySet().toString());
        UserParams admin = (UserParams) ((HashMap) grouped.get("platformManager")).get("admin");
        assertTrue(admin.isUserInRole("ConcertAdministrator"));

        // a new user, as a client fills it in: the object classes the installer gives users, and roles
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        for (Object objectClass : admin.getVectorAttr("objectclass")) {
            values.add(new NameValuePair("objectclass", objectClass));
        }
        values.add(new NameValuePair(UserParams.USERID, "operator"));
        values.add(new NameValuePair(UserParams.COMMONNAME, "operator"));
        values.add(new NameValuePair(UserParams.SURNAME, "Operator"));
        values.add(new NameValuePair(UserParams.USERPASSWORD, "op-secret"));
        values.add(new NameValuePair(UserParams.MAIL, "operator@example.org"));
        UserParams operator = new UserParams(new Vector<NameValuePair>(values));
        operator.setRoles("solutionViewer");
        // Creating the same user id a second time returns false and leaves the first entry in
        // place.
        assertTrue(um.createUser("operator", operator, false));
        assertFalse(um.createUser("operator", operator, false));
        assertTrue(um.authenticateUser("operator", "op-secret"));
        // Index 4 of the returned attributes holds the mail address given above.
        assertEquals("operator@example.org", um.getUserAttributes("operator")[4]);

        // Assigning and removing a role shows up at once in both userInGroup and getUsersForRoles.
        um.assignUser("operator", "solutionManager");
        assertTrue(um.userInGroup("operator", "solutionManager"));
        assertTrue(um.getUsersForRoles(vector("solutionManager")).containsKey("operator"));
        um.removeUserFromGroup("operator", "solutionManager");
        assertFalse(um.userInGroup("operator", "solutionManager"));
        assertFalse(um.getUsersForRoles(vector("solutionManager")).containsKey("operator"));
        um.logActivity("operator", "looked around");
        assertTrue(um.getActivities().toString(), um.getActivities().toString().contains("looked around"));
    }

    @Test
    public void loginChecksTheUserNameAndPassword() throws Exception {
        // A correct admin login answers with the mode string; a wrong password raises an
        // ImsException whose message names the user.
        assertEquals("ADMIN_MODE", ims.loginIms("admin", "admin"));
        try {
            ims.loginIms("admin", "wrong");
            org.junit.Assert.fail("a wrong password logged in");
        } catch (com.brivatec.invobroker.ImsException refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains("admin"));
        }
    }

    @Test
    public void theOverviewHoldsEveryAgentOfASolution() throws Exception {
        // The overview nests maps: each solution maps to its agents, and each agent maps to its
        // controllers keyed by controller id.
        HashMap agents = (HashMap) ims.getImsOverview().get("ExampleSolution");
        assertEquals("[ExampleMergerAgent, FtpMergerAgent]", new java.util.TreeSet<Object>(agents.keySet()).toString());
        assertTrue(((HashMap) agents.get("ExampleMergerAgent")).containsKey("ExampleMergerIn"));
    }

    @Test
    public void jmxBeansAreRegisteredAndAnswerAJmxClient() throws Exception {
        // Each bean's type key is a category prefix followed by a space and the id; the FTP
        // agent's beans exist too but are not checked here.
        ObjectName fault = new ObjectName("com.brivatec.mBeans:type=AGENT_FaultManager");
        ObjectName agent = new ObjectName("com.brivatec.mBeans:type=AGENT_Agent ExampleMergerAgent");
        ObjectName controller = new ObjectName("com.brivatec.mBeans:type=CONTROLLER_Controller ExampleMergerIn");
        ObjectName dataSet = new ObjectName("com.brivatec.mBeans:type=AGENT_DataSet ExampleMergerInFiles");
        for (ObjectName name : new ObjectName[] {fault, agent, controller, dataSet}) {
            assertTrue(name.toString(), beans.isRegistered(name));
        }
        assertTrue(Arrays.asList("UP", "BUSY").contains(beans.getAttribute(agent, "State")));
        assertEquals("merger", beans.getAttribute(agent, "Type"));
        assertEquals(10, beans.getAttribute(controller, "PollingInterval"));
        assertTrue(((String) beans.getAttribute(dataSet, "DataSetUri")).startsWith("lftp://localhost"));

        // A value set over JMX is stored in the configuration, as the ImsManagerIF read-back
        // shows; ExampleMergerIn keeps a polling interval of 20 for the rest of the class.
        beans.setAttribute(controller, new Attribute("PollingInterval", 20));
        assertEquals(20, beans.getAttribute(controller, "PollingInterval"));
        assertEquals("20", ims.retrieveControllerConfigData("ExampleMergerIn").getIntegerAttr("pollinterval").toString());
        beans.setAttribute(dataSet, new Attribute("NumRetryAttempts", 4));
        assertEquals("4", ims.retrieveDataSetConfigData("ExampleMergerInFiles").getIntegerAttr("numretryattempts").toString());

        // Stopping through the bean is seen at once through ImsManagerIF, which answers DOWN;
        // start then brings the state back to UP or BUSY.
        beans.invoke(agent, "stop", null, null);
        assertEquals("DOWN", ims.retrieveAgentState("ExampleMergerAgent"));
        beans.invoke(agent, "start", null, null);
        assertTrue(Arrays.asList("UP", "BUSY").contains(beans.getAttribute(agent, "State")));

        // Waits up to 30 for the FTP agent's alarm to appear; there is exactly one because the
        // example agent, even after its stop and start, raises none.
        Notification[] alarms = Await.until(30, () -> (Notification[]) beans.getAttribute(fault, "Alarms"), found -> found.length > 0);
        assertEquals(1, alarms.length);
        // The listener runs on a JMX delivery thread, so it hands each notification over through a
        // bounded queue that the test polls with a timeout.
        final BlockingQueue<Notification> received = new ArrayBlockingQueue<Notification>(10);
        NotificationListener listener = new NotificationListener() {
            public void handleNotification(Notification n, Object handback) {
                received.add(n);
            }
        };
        beans.addNotificationListener(fault, listener, null, null);
        // resendAlarms emits the stored alarms again; the matching sequence number shows the
        // notification is the existing alarm and not a new one.
        beans.invoke(fault, "resendAlarms", null, null);
        Notification resent = received.poll(20, TimeUnit.SECONDS);
        assertNotNull(resent);
        assertEquals("new alarm", resent.getType());
        assertEquals(alarms[0].getSequenceNumber(), resent.getSequenceNumber());
        beans.removeNotificationListener(fault, listener);
    }

    @Test
    public void configurationIsReadAndUpdated() throws Exception {
        AgentParams agent = ims.retrieveAgentConfigData("ExampleMergerAgent");
        assertEquals("merger", agent.getStringAttr("agenttype"));
        assertEquals("[ExampleMergerAgent, FtpMergerAgent]", new java.util.TreeSet<String>(ims.getAllAgentConfigData().keySet()).toString());
        agent.setAdditionalInfo("updated by a test");
        // The update returns the params as they were stored, and a fresh read returns the same
        // additional info.
        assertEquals("updated by a test", ims.updateAgentConfigData("ExampleMergerAgent", agent, "admin").getAdditionalInfo());
        assertEquals("updated by a test", ims.retrieveAgentConfigData("ExampleMergerAgent").getAdditionalInfo());

        ControllerParams controller = ims.retrieveControllerConfigData("ExampleMergerOut");
        controller.setPollInterval(30);
        // Controller and data set updates name the owning agent as well as the user who made the
        // change.
        ims.updateControllerConfigData("ExampleMergerOut", controller, "ExampleMergerAgent", "admin");
        assertEquals("30", ims.retrieveControllerConfigData("ExampleMergerOut").getIntegerAttr("pollinterval").toString());

        DataSetParams dataSet = ims.retrieveDataSetConfigData("ExampleMergerOutFiles");
        dataSet.setTimestampFormat("yyyyMMddHHmmss");
        ims.updateDataSetConfigData("ExampleMergerOutFiles", dataSet, "ExampleMergerAgent", "admin");
        assertEquals("yyyyMMddHHmmss", ims.retrieveDataSetConfigData("ExampleMergerOutFiles").getStringAttr("timestampformat"));

        SolutionParams solution = ims.retrieveSolutionConfigData("ExampleSolution");
        assertTrue(solution.containsUser("viewer"));
        solution.setDescription("the example solution");
        ims.updateSolutionConfigData("ExampleSolution", solution, "admin");
        assertEquals("the example solution", ims.retrieveSolutionConfigData("ExampleSolution").getStringAttr("description"));
        // viewer is listed among the solution's users, so the solution shows up in the map of
        // solutions for that user.
        assertTrue(ims.getSolutionsForUser("viewer").containsKey("ExampleSolution"));
        assertEquals("[ExampleSolution]", ims.getSolutionsForAgentId("ExampleMergerAgent").toString());
    }

    @Test
    public void logsAndFilesAreListedAndRead() throws Exception {
        // The tags carry a space on each side so that they match only the level field of a log
        // line, not the same word inside a message.
        assertEquals("[ ERROR ,  WARN ,  INFO ]", ims.getLogTags().toString());
        HashMap<String, NameValuePair> logs = ims.getLogIdMap();
        // The log id map pairs each id with a NameValuePair whose name is the log directory.
        NameValuePair system = logs.get("ConcertSystemManager");
        assertNotNull(logs.toString(), system);
        assertEquals(repo.logs.getPath(), system.getName());
        assertTrue(logs.containsKey("ExampleMergerAgent"));
        String path = new File(repo.logs, "ConcertSystemManager.log").getPath();
        // Asking for INFO returns INFO lines and no DEBUG lines; a filter text found in no line
        // gives an empty string, not null.
        String infoLines = ims.getLogData(path, "INFO", null);
        assertTrue(infoLines, infoLines.contains(" INFO "));
        assertFalse(infoLines, infoLines.contains(" DEBUG "));
        assertEquals("", ims.getLogData(path, "INFO", "no such text anywhere"));

        assertTrue(Arrays.toString(ims.getFileChildren(repo.logs)), Arrays.toString(ims.getFileChildren(repo.logs)).contains("ConcertSystemManager.log"));
        assertTrue(ims.getFileText(new File(path)).contains("INFO"));
    }

    /**
     * Builds a rule from its object classes, id and type plus one attribute: the SQL query for a
     * plain rule, or the referenced rule id for a report.
     */
    static VHRuleParams rule(String id, String type, String attribute, String value) {
        Vector<NameValuePair> v = new Vector<NameValuePair>();
        v.add(new NameValuePair("objectclass", vector("top", "rule")));
        v.add(new NameValuePair(VHRuleParams.RULEID, id));
        v.add(new NameValuePair(VHRuleParams.RULETYPE, type));
        v.add(new NameValuePair(attribute, value));
        return new VHRuleParams(v);
    }

    @Test
    public void valueHistoryRulesAreListedReadAndDeletedUnlessAReportGroupHoldsThem() throws Exception {
        // null means the rule was created; the report rule names apiQuery, so apiQuery is now held
        // by a report.
        assertNull(ims.createVHRule("apiQuery", rule("apiQuery", VHRuleParams.PLAIN, VHRuleParams.SQLQUERY, "select 1"), false, "admin"));
        assertNull(ims.createVHRule("apiReports", rule("apiReports", VHRuleParams.REPORT, VHRuleParams.CONCERTFORMAT, "apiQuery"), false, "admin"));
        assertTrue(ims.getAllVHRuleIds().containsKey("apiQuery"));
        assertEquals("select 1", ims.retrieveVHRuleConfigData("apiQuery").getStringAttr(VHRuleParams.SQLQUERY));
        // Both rule ids come back even for a user name that matches no user.
        assertEquals("[apiQuery, apiReports]", new java.util.TreeSet<String>(ims.getAllVHRuleConfigData("nobody").keySet()).toString());

        // A rule held by a report is not deleted; the answer is a pair named REPORT whose value
        // lists the ids of the reports that hold it.
        NameValuePair refused = ims.deleteVHRule("apiQuery", "admin");
        assertEquals("REPORT", refused.getName());
        assertEquals("[apiReports]", Arrays.toString((String[]) refused.getValue()));
        // Overwriting a held rule is allowed, and the answer names the reports that use it.
        assertTrue(ims.createVHRule("apiQuery", rule("apiQuery", VHRuleParams.PLAIN, VHRuleParams.SQLQUERY, "select 2"), true, "admin").contains("apiReports"));
        // A delete that succeeds answers with an empty name; the report has to go first, because
        // only then is apiQuery free to delete.
        assertEquals("", ims.deleteVHRule("apiReports", "admin").getName());
        assertEquals("", ims.deleteVHRule("apiQuery", "admin").getName());
        assertFalse(ims.getAllVHRuleConfigData(0).containsKey("apiQuery"));
    }

    @Test
    public void alarmsStatsAndRuntimeInfoAreAnswered() throws Exception {
        // Only FtpMerger's unreachable data set raises an alarm, so exactly one is expected, and
        // its source names that agent.
        Notification[] alarms = Await.until(30, () -> ims.getAlarmList(), found -> found.length > 0);
        assertEquals(1, alarms.length);
        assertTrue(alarms[0].getSource().toString(), alarms[0].getSource().toString().contains("FtpMerger"));
        // The statistics list one Item per solution, and each solution's values list one Item per
        // agent.
        Item solution = (Item) ims.getStats().get(0);
        assertEquals("ExampleSolution", solution.getId());
        assertEquals("ExampleMergerAgent", ((Item) solution.getValues().get(0)).getId());
        String runtime = ims.getRuntimeInfo();
        // Checks against the first word of this test JVM's VM name, which holds as long as the
        // script starts the manager on the same kind of VM.
        assertTrue(runtime, runtime.contains(ManagementFactory.getRuntimeMXBean().getVmName().split(" ")[0]));
    }
}
