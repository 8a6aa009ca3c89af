/*
 * Runs three event agents inside a separate system-manager process, on a database created for this
 * run, and checks what they store in tables, deliver to files and show as domain data. up()
 * creates the database, writes and installs each agent with its paths, database name and manager
 * name replaced, makes the folders the agents use, and starts the manager last. down() stops the
 * manager and repository and then drops the database. The agents work on their own schedule, so
 * the tests drop files into input folders and then poll the manager, the tables and the output
 * folder until the expected result appears or a time limit runs out.
 */
package com.brivatec.invobroker.imsManager;

import static com.brivatec.invobroker.testsupport.MariaDb.rows;
import static com.brivatec.invobroker.testsupport.MariaDb.sql;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brivatec.invobroker.event.Event;
import com.brivatec.invobroker.testsupport.Await;
import com.brivatec.invobroker.testsupport.Repository;
import com.brivatec.invobroker.testsupport.SystemManagerProcess;

/**
 * The example event agents (etc/event-agent: FILE input, etc/event-system-agent: SYSTEM input, and
 * the web UI's etc/example-event-agent)
 * installed and run by the system manager as the README does, on a MariaDB EventDB of their own.
 */
public class EventAgentTest {

    /**
     * A nanoTime suffix gives each run its own database, so runs never read each other's rows.
     */
    static final String DB = "ev_test_" + System.nanoTime();
    static Repository repo;
    static SystemManagerProcess manager;
    static File dir;
    static ImsManagerIF ims;

    @BeforeClass
    public static void up() throws Exception {
        sql("", "CREATE DATABASE " + DB + " CHARACTER SET latin1");
        repo = Repository.start(SystemManagerTest.SETTINGS);
        dir = repo.logs.getParentFile();
        for (String agent : new String[] {"event-agent", "event-system-agent", "example-event-agent"}) {
            // Redirects each agent's example paths to this run's folder, its database to DB, and
            // its system manager to the test manager's name.
            File agentDir = repo.writeAgent(agent, new File(dir, agent), props -> props.replace("/tmp/invobroker-event", dir.getPath())
                    .replace("/tmp/invobroker-example", dir.getPath()).replace("/EventDB/", "/" + DB + "/")
                    .replace("ExampleEventDB", DB).replace("/ConcertSystemManager", "/" + SystemManagerTest.NAME));
            assertTrue(repo.installAgent(agentDir, false).contains("Agent Installed is"));
        }
        // The folders exist before the manager starts, so the agents find their input and output
        // folders on the first pass.
        for (String folder : new String[] {"in", "out", "system", "events-in", "events-out"}) {
            new File(dir, folder).mkdirs();
        }
        manager = SystemManagerProcess.start(repo, null);
        ims = manager.ims;
    }

    @AfterClass
    public static void down() throws Exception {
        manager.stop();
        repo.stop();
        sql("", "DROP DATABASE " + DB);
    }

    /** Puts an alarm list into the input folder, named by the time now, from the example file. */
    static void putAlarmList(String vendor, boolean withA1) throws Exception {
        String xml = new String(Files.readAllBytes(new File(Repository.ROOT, "etc/event-agent/alarms_20260101120000.xml").toPath()), "UTF-8");
        xml = xml.replace("<vendor>ExampleVendor", "<vendor>" + vendor);
        if (!withA1) {
            // (?s) lets .*? cross newlines, so the whole first event block with notificationID A1
            // is cut up to the nearest </event>. The match depends on the tab and newline layout
            // of the example file.
            xml = xml.replaceFirst("(?s)\t<event vendorReference=\"ExampleVendor\">\n\t\t<notificationID>A1<.*?</event>\n", "");
        }
        // File names have one-second resolution, so two lists written within the same second would
        // get the same name and the second would overwrite the first; the pause keeps them apart.
        Thread.sleep(1000);
        String name = "alarms_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".xml";
        Files.write(new File(dir, "in/" + name).toPath(), xml.getBytes("UTF-8"));
    }

    /**
     * Sorted, so the comparison does not depend on the order the manager returns events in.
     */
    static List<String> ids(Event[] events) {
        List<String> ids = new ArrayList<String>();
        for (Event e : events) {
            ids.add(e.getId());
        }
        java.util.Collections.sort(ids);
        return ids;
    }

    static List<String> stored(String table) throws Exception {
        return rows("", "SELECT id FROM " + DB + "." + table + " ORDER BY id");
    }

    /** Waits until the agent's domain data has the ids given. */
    static Event[] awaitDomainData(String agentId, String... expected) throws Exception {
        Event[] events = null;
        // Up to 120 polls, 500 ms apart (about 60 seconds), then it fails showing the last ids
        // seen.
        for (int i = 0; i < 120; i++) {
            events = ims.getDomainData(agentId);
            if (ids(events).equals(Arrays.asList(expected))) {
                return events;
            }
            Thread.sleep(500);
        }
        throw new AssertionError(ids(events).toString());
    }

    /** Waits until the delivered files hold the text given; returns them all. */
    static String awaitOutput(String expected) throws Exception {
        StringBuilder all = new StringBuilder();
        // Re-reads every delivered file on each pass, for up to 60 passes of 500 ms. It returns
        // whatever it has even if the text never appeared, and the caller's assertions then show
        // it.
        for (int i = 0; i < 60 && all.indexOf(expected) < 0; i++) {
            Thread.sleep(500);
            all.setLength(0);
            for (File f : new File(dir, "out").listFiles()) {
                all.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
            }
        }
        return all.toString();
    }

    @Test
    public void fileInputAlarmListsAreKeptInEventDBDeliveredAsChangesAndShownAsDomainData() throws Exception {
        putAlarmList("ExampleVendor", true);
        awaitDomainData("ExampleEventAgent", "A1", "A2");
        assertEquals(Arrays.asList("A1", "A2"), stored("activeEvents"));
        String out = awaitOutput("<notificationID>A2<");
        assertTrue(out, out.contains("<notificationID>A1<"));

        // The second list leaves out A1. The agent should then drop A1 from activeEvents and
        // deliver a clearing event with id qemA1, marked with clearanceFlag true and correlated to
        // A1.
        putAlarmList("ExampleVendor", false);
        awaitDomainData("ExampleEventAgent", "A2");
        assertEquals(Arrays.asList("A2"), stored("activeEvents"));
        out = awaitOutput("<notificationID>qemA1<");
        assertTrue(out, out.contains("<notificationID>qemA1</notificationID>")
                && out.contains("<clearanceFlag>true</clearanceFlag>\n\t\t<correlationNotificationID>A1<"));
    }

    @Test
    public void theWebUiExampleEventAgentKeepsItsOwnAlarmsBesideTheExampleEventAgent() throws Exception {
        // The web agent reads from events-in and keeps its rows in its own "events" table, apart
        // from the file agent's activeEvents.
        Files.copy(new File(Repository.ROOT, "etc/event-agent/alarms_20260101120000.xml").toPath(),
                new File(dir, "events-in/alarms_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".xml").toPath());
        awaitDomainData("WebEventAgent", "A1", "A2");
        assertEquals(Arrays.asList("A1", "A2"), stored("events"));
    }

    @Test
    public void systemInputTakesTheSystemManagersAlarmsAsEvents() throws Exception {
        // The unknown vendor makes the file agent raise an alarm, and the system-input agent turns
        // that alarm into an event.
        putAlarmList("OtherVendor", true);   // rejected by the file agent, which raises an alarm
        Event[] events = Await.until(60, () -> ims.getDomainData("ExampleSystemEventAgent"), found -> found.length > 0);
        assertEquals(1, events.length);
        assertEquals("ExampleEventIn", events[0].getMoi());
        assertTrue(events[0].getAdditionalText(), events[0].getAdditionalText().contains("Invalid vendor name: OtherVendor"));
        assertEquals("ExampleSystemEventIn", events[0].getVendorReference());
        // Exactly one row is stored in systemEvents, and its id matches the event shown.
        assertArrayEquals(new String[] {events[0].getId()}, stored("systemEvents").toArray());
    }
}
