/*
 * Starts the system manager from bin/ on a repository built by the installers, with the example
 * merger agent installed before the start, and checks it four ways. It checks the manager directly
 * over RMI, through a file pushed through the running agent, and through a scripted ConcertCLIent
 * session. It also runs the FileMerger on its own to check its delivery file names. Other test
 * classes reuse its RMI URL, its settings and writeExampleAgent to build their agents.
 */
package com.brivatec.invobroker.imsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.Files;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brivatec.invobroker.dataRepository.userManagement.InvobrokerUserManagerIF;
import com.brivatec.invobroker.merger.FileMerger;
import com.brivatec.invobroker.testsupport.Await;
import com.brivatec.invobroker.testsupport.Repository;
import com.brivatec.invobroker.testsupport.SystemManagerProcess;

/**
 * The system manager started as the README does (from bin/, on a repository made by the
 * installers) with the example merger agent installed, and ConcertCLIent against it.
 */
public class SystemManagerTest {

    /** Names of its own, so that no other test's system manager on this machine answers. */
    static final String NAME = "SystemManager" + System.nanoTime();
    /**
     * IMSClientTest also uses this URL to reach the manager it starts with the same settings.
     */
    static final String URL = "rmi://127.0.0.1:1099/" + NAME;
    static final String[] SETTINGS = {"CONCERT_RMINAME=" + NAME, "USER_MGMT_RMINAME=UserManager" + NAME};
    static Repository repo;
    static SystemManagerProcess manager;
    static File dir;
    static ImsManagerIF ims;

    @BeforeClass
    public static void up() throws Exception {
        repo = Repository.start(SETTINGS);
        dir = repo.logs.getParentFile();
        // The agent is installed before the manager starts, so the manager runs it from startup
        // and no refresh is needed.
        assertTrue(repo.installAgent(writeExampleAgent(repo, dir, "ExampleMerger"), false).contains("Agent Installed is"));
        manager = SystemManagerProcess.start(repo, null);
        ims = manager.ims;
    }

    /** The example agent.properties with its folders and log directory under dir; returns its folder. */
    static File writeExampleAgent(Repository repo, File dir, String name) throws Exception {
        // The agent reads from its in folder and writes merged files to out, so both folders must
        // exist before it polls.
        File agentDir = new File(dir, name);
        new File(agentDir, "in").mkdirs();
        new File(agentDir, "out").mkdirs();
        // Every occurrence of the example path and of ExampleMerger is replaced, so the name
        // FtpMerger gives the ids FtpMergerAgent, FtpMergerIn and FtpMergerInFiles.
        return repo.writeAgent("example-agent", agentDir, props -> props.replace("/tmp/invobroker-example", agentDir.getPath())
                .replace("ExampleMerger", name));
    }

    @AfterClass
    public static void down() throws Exception {
        manager.stop();
        repo.stop();
    }

    @Test
    public void startsBindsBothNamesRunsTheInstalledAgentAndWritesItsLogs() throws Exception {
        assertNotNull((InvobrokerUserManagerIF) Naming.lookup("rmi://127.0.0.1:1099/UserManager" + NAME));
        HashMap states = ims.getAgentStates();
        assertTrue(ims.retrieveAgentState("ExampleMergerAgent").matches("UP|BUSY"));
        // The agent's state map holds three entries.
        assertEquals(3, ((HashMap) states.get("ExampleMergerAgent")).size());
        assertTrue(new File(repo.logs, "ConcertSystemManager.log").length() > 0);

        File in = new File(dir, "ExampleMerger/in");
        File out = new File(dir, "ExampleMerger/out");
        // The timestamp gives each run a fresh input file name.
        Files.write(new File(in, "data_" + System.currentTimeMillis() + ".txt").toPath(), "first part".getBytes());
        // Waits up to 60 until the out folder holds a file that contains the text written to in.
        File[] merged = Await.until(60, () -> out.listFiles(), files -> files.length > 0 && Await.text(files[0]).contains("first part"));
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
        // Eleven successes are expected: six agent operations, four controller operations and the
        // configuration load.
        assertEquals(out, 11, out.split("Operation completed successfully").length - 1);
        assertTrue(out, out.contains("agenttype: merger"));
        assertTrue(out, out.contains("pollinterval: 10"));
        assertTrue(out, out.contains("dataseturi: lftp://"));
        assertTrue(out, out.contains("Alarm count: 0"));
        assertTrue(out, out.contains("Statistics\n\nExampleSolution\n\tExampleMergerAgent"));
        assertTrue(out, out.contains("Runtime Information"));
        assertTrue(out, out.endsWith("Concert CLIent stopped\n"));
        assertFalse(out, out.contains("Exception"));
        // After the stop, start and restart in the script, the agent is running again.
        assertTrue(ims.retrieveAgentState("ExampleMergerAgent").matches("UP|BUSY"));
    }

    @Test
    public void twoRenamesOfTheMergeFileWithinOneSecondKeepBothDeliveryFiles() throws Exception {
        String agentId = "Merger" + System.nanoTime();
        // A relative path, so the test only works from the working directory the merger itself
        // uses.
        File tmp = new File("../tmp/" + agentId);   // the merger's folder, as the agent makes it
        tmp.mkdirs();
        FileMerger merger = new FileMerger(agentId);
        // renameOutFile is not accessible from here, so it is called through reflection.
        Method rename = FileMerger.class.getDeclaredMethod("renameOutFile");
        rename.setAccessible(true);
        File part = new File(dir, "part.txt");
        List<URI> delivered = new ArrayList<URI>();
        // Two merges and renames follow each other with no pause, well within one second, so the
        // two delivery names must still differ.
        for (String text : new String[] {"one", "two"}) {
            Files.write(part.toPath(), text.getBytes());
            merger.merge(part.getPath());
            delivered.add((URI) rename.invoke(merger));
        }
        // Each delivery file keeps its own content, so the second rename did not overwrite the
        // first.
        assertEquals("one", Await.text(new File(delivered.get(0))));
        assertEquals("two", Await.text(new File(delivered.get(1))));
        SystemManagerProcess.delete(tmp);
    }

    @Test
    public void aSettingsFileThatDoesNotExistIsReported() throws Exception {
        // The manager is given a settings file name that does not exist and must report it instead
        // of starting.
        String out = Repository.run("com.brivatec.invobroker.imsManager.ImsManager", "no-such-IMS.config");
        assertTrue(out, out.contains("Can't find IMS.config file"));
    }
}
