/*
 * Runs the IMSClient console as a separate process against one system manager, feeding it
 * newline-separated commands on standard input and checking both the printed text and the
 * manager's own RMI answers. The class setup starts a repository and a manager before any agent is
 * installed. The main test then installs agents while the manager runs, lets the console pick them
 * up, and drives every command against them. Its steps depend on each other: the shutdownag choice
 * is worked out from the manager's current state map, and the final start only succeeds after the
 * shutdown.
 */
package com.brivatec.invobroker.imsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.testsupport.Repository;
import com.brivatec.invobroker.testsupport.SystemManagerProcess;

/**
 * IMSClient against a system manager that started with no agent: an agent installed meanwhile
 * comes in with refresh all, another with installag, and each command acts on them; then
 * shutdown (twice) and start again.
 */
public class IMSClientTest {

    /**
     * Shared by the tests; ims is the remote interface of the running manager, taken from the
     * started process wrapper.
     */
    static Repository repo;
    static SystemManagerProcess manager;
    static ImsManagerIF ims;

    @BeforeClass
    public static void up() throws Exception {
        // The settings of SystemManagerTest give the manager the RMI name that
        // SystemManagerTest.URL points to, which is the URL client passes to the console.
        repo = Repository.start(SystemManagerTest.SETTINGS);
        manager = SystemManagerProcess.start(repo, null);
        ims = manager.ims;
    }

    @AfterClass
    public static void down() throws Exception {
        // Stops in the reverse order of up: the manager first, then the repository it was started
        // on.
        manager.stop();
        repo.stop();
    }

    /**
     * The commands go to the console's standard input, and the URL and settings go on its command
     * line; the return value is the console's output.
     */
    static String client(String commands) throws Exception {
        return Repository.runWithInput(commands, "com.brivatec.invobroker.IMSClient", SystemManagerTest.URL, repo.settings);
    }

    @Test
    public void everyCommandActsOnTheAgentsInstalledWhileItRuns() throws Exception {
        File dir = repo.logs.getParentFile();
        // The manager started with no agent installed, so it has no agent state map yet.
        assertNull(ims.getAgentStates());
        // Writes FirstMerger into the repository only; the running manager does not know of it
        // until the console's refresh all.
        assertTrue(repo.installAgent(SystemManagerTest.writeExampleAgent(repo, dir, "FirstMerger"), false).contains("Agent Installed is"));
        // SecondMerger is written to disk but not installed; the installag command in the script
        // installs it.
        File second = SystemManagerTest.writeExampleAgent(repo, dir, "SecondMerger");

        // Every agent command is followed by the choice 1, the only agent listed after refresh
        // all; stopag with 7 is an out-of-range choice; installag takes the agent folder and two
        // flags.
        String out = client("list\nrefresh all\nstartag\n1\nlist\nstopag\n1\nstartag\n1\nauditag\n1\nrefreshag\n1\n"
                + "disableag\n1\nenableag\n1\naudit all\nstopag\n7\ninstallag " + second + " false true\nlist\n");
        assertTrue(out, out.contains("The agent FirstMergerAgent has been started"));
        assertTrue(out, out.contains("1: ExampleSolution\n    1: FirstMergerAgent is "));
        for (String done : new String[] {"stopped", "started", "audited", "disabled", "enabled"}) {
            assertTrue(done, out.contains("The agent FirstMergerAgent has been " + done));
        }
        assertTrue(out, out.contains("The configuration for agent FirstMergerAgent has been refreshed"));
        assertTrue(out, out.contains("Not a valid numeric choice:7"));
        // Text such as "agent null" would show a command that ran without resolving an agent from
        // the choice.
        assertFalse(out, out.contains("agent null"));
        assertTrue(out, out.contains("The agent has been install has completed"));
        // an agent whose input is polling at that moment is BUSY, which is running too
        assertTrue(out, out.matches("(?s).*    2: SecondMergerAgent is (UP|BUSY)\n.*"));
        // The closing banner shows that the console read all its input and ended normally, not on
        // an error.
        assertTrue(out, out.trim().endsWith("IGM UI: END"));
        assertFalse(out, out.contains("Exception"));
        assertTrue(ims.retrieveAgentState("SecondMergerAgent").matches("UP|BUSY"));

        // the console numbers the agents in the order of getAgentStates
        int number = new java.util.ArrayList<Object>(ims.getAgentStates().keySet()).indexOf("SecondMergerAgent") + 1;
        // Unlike stopag, shutdownag removes the agent from the manager, so the state map drops to
        // one entry.
        out = client("shutdownag\n" + number + "\n");
        assertTrue(out, out.contains("The agent SecondMergerAgent has been shut down"));
        String log = new String(java.nio.file.Files.readAllBytes(new File(repo.logs, "SecondMergerAgent.log").toPath()));
        assertTrue(log.contains("merger.InputController.shutdown() invoked"));
        assertEquals(1, ims.getAgentStates().size());

        // The second shutdown hits a manager that is already down and must not print an exception;
        // quit then ends the console.
        out = client("shutdown\nshutdown\nquit\n");
        assertFalse(out, out.contains("Exception"));
        try {
            // After shutdown the RMI object still answers, but its calls raise an ImsException
            // that says the manager has not been started.
            ims.getImsOverviewL();
            fail("still running");
        } catch (ImsException stopped) {
            assertTrue(stopped.getMessage().contains("not been started"));
        }

        // start brings the manager back with FirstMergerAgent read from the repository, and it is
        // numbered 1 again.
        out = client("start\nlist\n");
        assertTrue(out, out.contains("1: ExampleSolution\n    1: FirstMergerAgent is "));
        assertFalse(out, out.contains("Exception"));
    }

    @Test
    public void wrongStartArgumentsPrintTheUsageAndEnd() throws Exception {
        // Only the URL is passed, without the settings file, so the console prints its usage text
        // and ends.
        String out = Repository.run("com.brivatec.invobroker.IMSClient", SystemManagerTest.URL);
        assertTrue(out, out.startsWith("USAGE [Start up]"));
    }
}
