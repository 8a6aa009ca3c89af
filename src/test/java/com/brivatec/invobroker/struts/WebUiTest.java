package com.brivatec.invobroker.struts;

import static com.brivatec.invobroker.testsupport.MariaDb.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.rmi.registry.Registry;
import java.util.List;
import java.util.Vector;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.xml.XmlConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brivatec.invobroker.dataRepository.userManagement.InvobrokerUserManagerIF;
import com.brivatec.invobroker.imsManager.ImsManager;
import com.brivatec.invobroker.testsupport.Repository;

/**
 * The web UI's jobs in Jetty, configured by etc/concert-web.xml, against a system manager started
 * here (repository, the example merger agent and the example event agent, ImsManager on the RMI
 * registry 1099, created here once the port is free), each through the pages and actions as a browser reaches them.
 */
public class WebUiTest {

    static Repository repo;
    static Registry registry;
    static Server jetty;
    /**
     * Root URL of the web application, ending in /concert/; Browser appends page paths to it.
     */
    static String base;

    @BeforeClass
    public static void up() throws Exception {
        // A latin1 event database with one major alarm on BSC=1,BTS=7, which the domain data test
        // expects to find.
        sql("", "DROP DATABASE IF EXISTS web_test_EventDB", "CREATE DATABASE web_test_EventDB CHARACTER SET latin1",
                "CREATE TABLE web_test_EventDB.events(id varchar(20), managedObjectClass varchar(20), "
                    + "managedObjectInstance varchar(512), perceivedSeverity varchar(15), timestamp varchar(25), "
                    + "specificProblem varchar(200), additionalText varchar(20000), serviceId varchar(10), "
                    + "serviceIdText varchar(100), clearance varchar(5), correlationId varchar(20), "
                    + "vendorReference varchar(50), primary key(id))",
                "INSERT INTO web_test_EventDB.events VALUES ('7', 'BTS', 'BSC=1,BTS=7', 'major', "
                    + "'2026-01-01 12:00:00', 'link down', 'E1 link 3 down', '', '', 'False', '', '')");
        // The repository is told to use an external registry; that registry is created only after
        // both agents are installed.
        repo = Repository.start("USE_EXTERNAL_RMI_REGISTRY=true");
        // The folders agentDir writes into the agents' properties, under /tmp/web-test-<port>.
        for (String folder : new String[] {"in", "out", "events-in", "events-out"}) {
            new File("/tmp/web-test-" + repo.port, folder).mkdirs();
        }
        // The installer's output is not checked here.
        repo.installAgent(agentDir("example-agent", "ExampleMerger", "ExampleMerger"), false);
        repo.installAgent(agentDir("example-event-agent", "WebEvent", "ExampleEvent"), false);
        // Created before ImsManager.main, which is given the repository's settings.
        registry = Repository.createRegistry();
        ImsManager.main(new String[] {repo.settings});

        jetty = new Server();
        ServerConnector http = new ServerConnector(jetty);
        // Loopback only. With no port set, the connector takes a free one, read back after start.
        http.setHost("127.0.0.1");
        jetty.addConnector(http);
        WebAppContext web = new WebAppContext();
        // etc/concert-web.xml configures the web app, with its concert.base property set to bin/.
        XmlConfiguration xml = new XmlConfiguration(Resource.newResource(new File(Repository.ROOT, "etc/concert-web.xml")));
        xml.getProperties().put("concert.base", new File(Repository.ROOT, "bin").getPath());
        xml.configure(web);
        // The list puts annotation scanning alongside the web.xml and WEB-INF configurations.
        web.setConfigurationClasses(new String[] {"org.eclipse.jetty.webapp.WebInfConfiguration",
                "org.eclipse.jetty.webapp.WebXmlConfiguration", "org.eclipse.jetty.webapp.MetaInfConfiguration",
                "org.eclipse.jetty.webapp.FragmentConfiguration", "org.eclipse.jetty.annotations.AnnotationConfiguration",
                "org.eclipse.jetty.webapp.JettyWebXmlConfiguration"});
        jetty.setHandler(web);
        jetty.start();
        // getLocalPort returns the bound port only after start.
        base = "http://127.0.0.1:" + http.getLocalPort() + "/concert/";
    }

    /** A copy of an example agent with its names changed, its log in the test's log folder. */
    static File agentDir(String example, String from, String to) throws Exception {
        // The copy goes beside the log folder, in a folder named to. It replaces from with to
        // throughout, EventDB with the test database, and the example temp prefix with this
        // repository's folder.
        return repo.writeAgent(example, new File(repo.logs.getParentFile(), to), props -> props.replace(from, to)
                .replace("/EventDB/", "/web_test_EventDB/").replace("invobroker-example", "web-test-" + repo.port));
    }

    @AfterClass
    public static void down() throws Exception {
        // jetty stays null if up failed before creating it.
        if (jetty != null) jetty.stop();
        repo.stop();
    }

    /** A browser session of one user, logged in through the FORM login. */
    static class Browser {
        /**
         * Each browser keeps its own cookies and so its own session. Redirects are followed, so a
         * login post ends on the page it leads back to.
         */
        final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
                .followRedirects(HttpClient.Redirect.NORMAL).build();
        /**
         * Status of the last response, read by tests after a call.
         */
        int status;

        /** Logged in at the entry page. */
        Browser(String user) throws Exception {
            this(user, "initialiseIms.do");
        }

        /** Logged in at another page; the login leads back to it. */
        Browser(String user, String page) throws Exception {
            get(page);
            // The first request leads to the login form, so the credentials post to
            // j_security_check. Each user's password equals its name.
            post("j_security_check", "j_username", user, "j_password", user);
        }

        String get(String path) throws Exception {
            return send(HttpRequest.newBuilder(URI.create(base + path)).GET());
        }

        /** Posts a form: name, value, name, value... */
        String post(String path, String... fields) throws Exception {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                // Names and values alternate, and only values are URL-encoded; for example
                // admin||viewer becomes admin%7C%7Cviewer. An odd number of fields throws
                // ArrayIndexOutOfBoundsException.
                b.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            return send(HttpRequest.newBuilder(URI.create(base + path))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(b.toString())));
        }

        private String send(HttpRequest.Builder request) throws Exception {
            HttpResponse<String> r = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
            // Any status is accepted here; callers check status or the body.
            status = r.statusCode();
            return r.body();
        }
    }

    static void contains(String page, String... texts) {
        for (String text : texts) {
            // The failure message shows the whole page.
            assertTrue(text + " in:\n" + page, page.contains(text));
        }
    }

    static String managerLog() throws Exception {
        // Read as ISO-8859-1, so every byte decodes.
        return new String(Files.readAllBytes(new File(repo.logs, "ConcertSystemManager.log").toPath()), "ISO-8859-1");
    }

    @Test
    public void logInReachesTheEntryPageLogOutEndsTheSessionAndAUserWithoutARoleIsRefused() throws Exception {
        Browser admin = new Browser("admin");
        contains(admin.get("initialiseIms.do"), "Connected to the system manager", "(admin)");
        contains(admin.get("processLogout.do"), "You have logged out");
        // After logout, a protected page shows the login form again.
        contains(admin.get("getStats.do"), "j_security_check");

        Browser nobody = new Browser("nobody");
        // A user with no role gets 403 after logging in.
        assertEquals(403, nobody.status);
        contains(nobody.get("initialiseIms.do"), "j_security_check");
    }

    @Test
    public void statusOverviewShowsTheSolutionItsAgentsAndControllers() throws Exception {
        contains(new Browser("admin").get("getSolutionStates.do"), "ExampleSolution", "ExampleMergerAgent",
                "ExampleMergerIn: ", "ExampleEventIntegration: ");
    }

    @Test
    public void statusOverviewShowsAUserOnlyTheSolutionsTheyBelongTo() throws Exception {
        // A second agent in its own solution. The users;;viewer line is removed, so viewer does
        // not belong to it.
        File dir = repo.writeAgent("example-agent", new File(repo.logs.getParentFile(), "WebOther"), props -> props
                .replace("ExampleMerger", "WebOther").replace("ExampleSolution", "WebOtherSolution")
                .replace("users;;viewer\n", "").replace("invobroker-example", "web-test-" + repo.port));
        // Installed through the web form by the path of its properties file.
        contains(new Browser("admin").post("installGateway.do", "installFile", new File(dir, "agent.properties").getPath(),
                "installAction", "install"), "The agent has been installed.");
        String page = new Browser("viewer").get("getSolutionStates.do");
        contains(page, "ExampleSolution", "ExampleMergerAgent");
        assertFalse(page, page.contains("WebOtherSolution"));
    }

    @Test
    public void controlActsOnTheAgentsOrControllersSelectedInTheTree() throws Exception {
        Browser admin = new Browser("admin");
        // The page writes & inside links as &amp;.
        contains(admin.get("initialiseSolutionControlTree.do"), "updateControlDisplay.do?selectedType=gateway&amp;selectedId=ExampleMergerAgent");
        // Clears the selection before one agent is chosen.
        contains(admin.get("updateControlDisplay.do?selectedType=removeAll"), "Selected");
        contains(admin.get("updateControlDisplay.do?selectedType=gateway&selectedId=ExampleMergerAgent"), "<b>ExampleMergerAgent</b>");
        // A controller cannot be added to an agent that is already selected.
        contains(admin.get("updateControlDisplay.do?selectedType=device&selectedId=ExampleMergerIn"), "cannot be selected together");
        // Deactivate and then activate act on the agent selected above.
        contains(admin.post("gatewayControl.do", "method", "deactivate"), "Deactivate requested.");
        contains(admin.post("gatewayControl.do", "method", "activate"), "Activate requested.");
        // Clears the selection again and selects only the output controller for the audit.
        admin.get("updateControlDisplay.do?selectedType=removeAll");
        admin.get("updateControlDisplay.do?selectedType=device&selectedId=ExampleMergerOut");
        contains(admin.post("gatewayControl.do", "method", "audit"), "Audit requested.");
        // The manager log records each request as a COMMAND line.
        contains(managerLog(), "COMMAND: disable agent ExampleMergerAgent", "COMMAND: enable agent ExampleMergerAgent",
                "COMMAND: audit controller ExampleMergerOut");
    }

    @Test
    public void configureSavesForAManagerReportsABadValueAndIsReadOnlyForAViewer() throws Exception {
        Browser admin = new Browser("admin");
        contains(admin.get("initialiseSolutionConfigTree.do"), "updateConfigDisplay.do?selectedType=device&amp;selectedId=ExampleEventDB");
        contains(admin.get("updateConfigDisplay.do?selectedType=solution&selectedId=ExampleSolution"), "name=\"finalSolutionUsers\"");
        // Multi-value fields join their values with ||.
        contains(admin.post("solutionConfig.do", "description", "Web solution", "finalSolutionIgIds", "ExampleMergerAgent||ExampleEventAgent",
                "finalSolutionUsers", "admin||viewer", "method", "save"), "The solution configuration has been saved.");
        contains(admin.post("solutionConfig.do", "method", "redisplay"), "value=\"Web solution\"", "value=\"admin||viewer\"");

        admin.get("updateConfigDisplay.do?selectedType=agent&selectedId=ExampleMergerAgent");
        contains(admin.post("agentConfig.do", "agent.description", "Web agent", "finalInCtrlIds", "ExampleMergerIn",
                "finalOutCtrlIds", "ExampleMergerOut", "method", "checkAndSave"), "The agent configuration has been saved.");
        admin.get("updateConfigDisplay.do?selectedType=gateway&selectedId=ExampleMergerOut&gatewayId=ExampleMergerAgent");
        // A data set that does not exist stops the save; the same form then succeeds with an
        // existing one.
        contains(admin.post("gatewayConfig.do", "pollInterval", "30", "finalDeviceIds", "NoSuchDataSet", "method", "checkAndSave"),
                "The controller configuration could not be saved");
        contains(admin.post("gatewayConfig.do", "pollInterval", "30", "finalDeviceIds", "ExampleMergerOutFiles", "method", "checkAndSave"),
                "The controller configuration has been saved.");
        admin.get("updateConfigDisplay.do?selectedType=device&selectedId=ExampleMergerOutFiles&gatewayId=ExampleMergerOut");
        // The saved retry count shows up again in the redisplayed form.
        contains(admin.post("deviceConfig.do", "descriptionDs", "Web files", "numRetryAttempts", "4", "method", "checkAndSave"),
                "The data set configuration has been saved.", "value=\"4\"");

        Browser viewer = new Browser("viewer");
        contains(viewer.get("initialiseSolutionConfigTree.do"), "ExampleMergerAgent");
        String page = viewer.get("updateConfigDisplay.do?selectedType=agent&selectedId=ExampleMergerAgent");
        contains(page, "Agent configuration (read only)", "Web agent");
        // A read-only page contains no input elements.
        assertFalse(page, page.contains("<input"));
    }

    @Test
    public void monitorSearchesTheAgentsLog() throws Exception {
        Browser admin = new Browser("admin");
        admin.get("initialiseSolutionMonitorTree.do");
        contains(admin.get("updateMonitorDisplay.do?selectedType=gateway&selectedId=ExampleMergerAgent"), "ExampleMergerAgent.log");
        // Searches the agent's log for the line its integration controller writes while running.
        contains(admin.post("refreshMonitorSearchDisplay.do", "currentSourceLogFile", "ExampleMergerAgent.log", "logTag", "--NONE--",
                "searchText", "integration controller is running"), "ExampleMergerIntegration integration controller is running");
    }

    @Test
    public void installAnAgentFromAFolder() throws Exception {
        Browser admin = new Browser("admin");
        contains(admin.get("installGatewayForm.do"), "installFile");
        // A fresh copy named WebInstalled, installed and started in one request.
        File dir = agentDir("example-agent", "ExampleMerger", "WebInstalled");
        contains(admin.post("installGateway.do", "installFile", new File(dir, "agent.properties").getPath(), "installAction", "installAndStart"),
                "The agent has been installed.", "WebInstalledAgent");
    }

    @Test
    public void userRolesShowSaveAndRedisplay() throws Exception {
        Browser admin = new Browser("admin", "getUserRoles.do"); // a session that did not start at the entry page
        contains(admin.get("getUserRoles.do"), "solutionViewer</a></td><td>[viewer]", "solutionAdministrator</a></td><td>[administrator]");
        contains(admin.get("userRolesConfig.do?method=redisplay&currentRole=solutionViewer&currentUser=viewer"),
                "The stored roles are shown.", "User viewer");
        // The page escapes the apostrophe as &#39;.
        contains(admin.post("userRolesConfig.do", "finalUserRoles", "solutionViewer||solutionAdministrator", "method", "save"),
                "The user&#39;s roles have been saved.", "solutionAdministrator</a></td><td>[administrator, viewer]", "User viewer");
        // A new session sees the saved roles.
        contains(new Browser("admin").get("getUserRoles.do"), "solutionAdministrator</a></td><td>[administrator, viewer]",
                "solutionViewer</a></td><td>[viewer]");
        // The same change shows through the user manager, looked up in the registry under its
        // configured name.
        InvobrokerUserManagerIF um = (InvobrokerUserManagerIF) registry.lookup(repo.setting("USER_MGMT_RMINAME"));
        assertTrue(um.getUsersForRoles(new Vector<String>(List.of("solutionAdministrator"))).containsKey("viewer"));
    }

    @Test
    public void alarmsStatsAndRuntimeInfo() throws Exception {
        Browser admin = new Browser("admin");
        // Content that is not XML, so the event agent reports a parse failure as an alarm.
        Files.write(new File("/tmp/web-test-" + repo.port + "/events-in/events_20260101_120000.xml").toPath(), "not xml".getBytes());
        String alarms = admin.get("getAlarmList.do");
        // Up to 30 more tries, one second apart.
        for (int i = 0; i < 30 && !alarms.contains("xml parsing failure"); i++) {
            Thread.sleep(1000); // the event agent's input controller polls every 10 s
            alarms = admin.get("getAlarmList.do");
        }
        contains(alarms, "/ExampleEventAgent/ExampleEventIn</td><td>xml parsing failure");
        contains(admin.get("getStats.do"), "ExampleMergerIn<ul><li>State = ", "Processed Jobs = ");
        contains(admin.get("getRuntimeInfo.do"), "Number of processors");
    }

    @Test
    public void domainDataShowsTheEventAgentsActiveEvents() throws Exception {
        Browser admin = new Browser("admin");
        // The event agent's page shows the alarm row inserted in up.
        contains(admin.post("getDomainData.do", "curDomain", "ExampleEventAgent"), "BSC=1,BTS=7", "E1 link 3 down");
        assertEquals(200, admin.status);
        // The merger agent's page still shows the table header.
        contains(admin.post("getDomainData.do", "curDomain", "ExampleMergerAgent"), "<th>Severity</th>");
        assertEquals(200, admin.status);
    }
}
