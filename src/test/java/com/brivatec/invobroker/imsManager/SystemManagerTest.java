package com.brivatec.invobroker.imsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.rmi.Naming;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brivatec.invobroker.dataRepository.userManagement.InvobrokerUserManagerIF;
import com.brivatec.invobroker.testsupport.Repository;

/**
 * The system manager started as the README does (from bin/, on a repository made by the
 * installers) with the example merger agent installed, and ConcertCLIent against it.
 */
public class SystemManagerTest {

    /** Names of its own, so that no other test's system manager on this machine answers. */
    static final String NAME = "SystemManager" + System.nanoTime();
    static final String URL = "rmi://127.0.0.1:1099/" + NAME;
    static final String[] SETTINGS = {"CONCERT_RMINAME=" + NAME, "USER_MGMT_RMINAME=UserManager" + NAME};
    static Repository repo;
    static Process manager;
    static File dir;
    static ImsManagerIF ims;

    @BeforeClass
    public static void up() throws Exception {
        repo = Repository.start(SETTINGS);
        dir = repo.logs.getParentFile();
        ims = startManager(repo, writeExampleAgent(repo, dir, "ExampleMerger"));
        manager = started;
    }

    static Process started;

    /** The example agent.properties with its folders and log directory under dir; returns its folder. */
    static File writeExampleAgent(Repository repo, File dir, String name) throws Exception {
        File agentDir = new File(dir, name);
        new File(agentDir, "in").mkdirs();
        new File(agentDir, "out").mkdirs();
        String props = new String(Files.readAllBytes(new File(Repository.ROOT, "etc/example-agent/agent.properties").toPath()), "ISO-8859-1");
        props = props.replace("/tmp/invobroker-example", agentDir.getPath()).replace("logdirectory;;../logs", "logdirectory;;" + repo.logs)
                .replace("ExampleMerger", name);
        Files.write(new File(agentDir, "agent.properties").toPath(), props.getBytes("ISO-8859-1"));
        return agentDir;
    }

    /** Installs the agent folder (if any), starts ImsManager in a child JVM and waits for both its RMI names. */
    static ImsManagerIF startManager(Repository repo, File agentDir) throws Exception {
        if (agentDir != null) {
            assertTrue(repo.installAgent(agentDir, false).contains("Agent Installed is"));
        }
        File output = new File(repo.logs.getParentFile(), "manager.out");
        while (true) {
            // The registry port may be held by another test: wait, and start again if it was taken
            Repository.waitForFreePort(1099);
            started = Repository.spawn(output, "com.brivatec.invobroker.imsManager.ImsManager", repo.settings);
            for (int i = 0; i < 120 && started.isAlive(); i++) {
                if (new String(Files.readAllBytes(output.toPath())).contains("Port already in use")) {
                    break;
                }
                try {
                    ImsManagerIF found = (ImsManagerIF) Naming.lookup(URL);
                    found.getAgentStates();
                    // the user manager is bound after the system manager's own name
                    Naming.lookup("rmi://127.0.0.1:1099/UserManager" + NAME);
                    return found;
                } catch (Exception notYet) {
                    Thread.sleep(500);
                }
            }
            String printed = new String(Files.readAllBytes(output.toPath()));
            stopManager(started);
            if (!printed.contains("Port already in use")) {
                throw new AssertionError(printed);
            }
        }
    }

    static void stopManager(Process process) throws Exception {
        process.destroy();
        process.waitFor();
    }

    @AfterClass
    public static void down() throws Exception {
        stopManager(manager);
        repo.stop();
    }

    @Test
    public void startsBindsBothNamesRunsTheInstalledAgentAndWritesItsLogs() throws Exception {
        assertNotNull((InvobrokerUserManagerIF) Naming.lookup("rmi://127.0.0.1:1099/UserManager" + NAME));
        HashMap states = ims.getAgentStates();
        assertTrue(ims.retrieveAgentState("ExampleMergerAgent").matches("UP|BUSY"));
        assertEquals(3, ((HashMap) states.get("ExampleMergerAgent")).size());
        assertTrue(new File(repo.logs, "ConcertSystemManager.log").length() > 0);

        File in = new File(dir, "ExampleMerger/in");
        File out = new File(dir, "ExampleMerger/out");
        Files.write(new File(in, "data_" + System.currentTimeMillis() + ".txt").toPath(), "first part".getBytes());
        File[] merged = null;
        for (int i = 0; i < 120 && (merged == null || merged.length == 0); i++) {
            Thread.sleep(500);
            merged = out.listFiles();
        }
        assertEquals(1, merged.length);
        assertTrue(merged[0].getName().startsWith("merged_"));
        assertTrue(new String(Files.readAllBytes(merged[0].toPath())).contains("first part"));
        assertTrue(new File(repo.logs, "ExampleMergerAgent.log").length() > 0);
    }

    @Test
    public void concertClientShowsAndControlsAgentsAndControllersConfigAlarmsStatsAndRuntime() throws Exception {
        String script = "o\n"
                + "c\na\n1\na\n1\nt\n1\ns\n1\nr\n1\nd\n1\ne\nq\n"       // agents: audit stop start restart disable enable
                + "c\n1\na\n1\nd\n1\ne\n1\ns\nq\nq\n"                     // controllers: audit disable enable sync
                + "f\na\n1\n\nq\nc\n1\n\nq\nd\n2\n\nq\nl\nq\n"            // config views and load
                + "a\ns\nr\nq\n";
        String out = Repository.runWithInput(script, "com.brivatec.invobroker.ConcertCLIent", URL);
        assertTrue(out, out.matches("(?s).*1: ExampleSolution\n    1: ExampleMergerAgent is (UP|BUSY)\n.*"));
        assertEquals(out, 11, out.split("Operation completed successfully").length - 1);
        assertTrue(out, out.contains("agenttype: merger"));
        assertTrue(out, out.contains("pollinterval: 10"));
        assertTrue(out, out.contains("dataseturi: lftp://"));
        assertTrue(out, out.contains("Alarm count: 0"));
        assertTrue(out, out.contains("Statistics\n\nExampleSolution\n\tExampleMergerAgent"));
        assertTrue(out, out.contains("Runtime Information"));
        assertTrue(out, out.endsWith("Concert CLIent stopped\n"));
        assertFalse(out, out.contains("Exception"));
        assertTrue(ims.retrieveAgentState("ExampleMergerAgent").matches("UP|BUSY"));
    }

    @Test
    public void aSettingsFileThatDoesNotExistIsReported() throws Exception {
        String out = Repository.run("com.brivatec.invobroker.imsManager.ImsManager", "no-such-IMS.config");
        assertTrue(out, out.contains("Can't find IMS.config file"));
    }
}
