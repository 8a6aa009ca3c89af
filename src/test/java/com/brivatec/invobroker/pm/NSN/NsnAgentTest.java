/*
 * Installs two agents from their etc/ templates into one repository and starts a system manager.
 * Their paths point into the repository's folder and poll intervals drop to one or two seconds.
 * The NSN agent's service address moves to a free local port. The test first waits for that agent
 * to log a failure while nothing listens on the port. It then publishes a web service there that
 * serves the cells listed in cells.txt, and waits for a states file showing them. Rewriting
 * cells.txt swaps two cell states, and a new states file must show the swap. All resources belong
 * to the one test method and are stopped in finally.
 */
package com.brivatec.invobroker.pm.NSN;

import static org.junit.Assert.assertTrue;

import com.brivatec.invobroker.testsupport.Await;
import com.brivatec.invobroker.testsupport.Repository;
import com.brivatec.invobroker.testsupport.SystemManagerProcess;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;

import javax.xml.ws.Endpoint;

import opencm.OpenCmPersistencyStandIn;

import org.junit.Test;

/**
 * A pm ERNI and a pm NSN agent installed from etc/ in one system manager (started from bin/ as
 * the README does), the NSN agent's input data set pointing at the OpenCM persistency stand-in.
 */
public class NsnAgentTest
{
    /**
     * One RNC and three cells. The first two take the given states; the cell under WBTS-12 is
     * fixed at 0.
     */
    private static void cells(Path data, String state1, String state2) throws Exception
    {
        Files.write(data, Arrays.asList("NOKRNC:RNC PLMN-PLMN/RNC-701",
                "NOKRNC:WCEL PLMN-PLMN/RNC-701/WBTS-11/WCEL-1 CId=1011 WCelState=" + state1,
                "NOKRNC:WCEL PLMN-PLMN/RNC-701/WBTS-11/WCEL-2 CId=1012 WCelState=" + state2,
                "NOKRNC:WCEL PLMN-PLMN/RNC-701/WBTS-12/WCEL-1 CId=1021 WCelState=0"));
    }

    /** Waits up to a minute for a states file holding the line; deletes the states files seen. */
    private static void awaitStates(File out, String line) throws Exception
    {
        // 120 rounds of 500 ms make up the minute.
        for (int i = 0; i < 120; i++) {
            // Matches names of twelve digits followed by -3-state-nsn.dat.
            for (File f : out.listFiles((d, name) -> name.matches("\\d{12}-3-state-nsn\\.dat"))) {
                String states = new String(Files.readAllBytes(f.toPath()));
                // Every file read is deleted, matching or not, so a later call sees only files not
                // read before.
                f.delete();
                if (states.contains(line)) {
                    return;
                }
            }
            Thread.sleep(500);
        }
        throw new AssertionError("no states file with " + line + " in " + out);
    }

    @Test
    public void writesTheCellStatesOfTheErniCellsAndTheirChangesAndRetriesAnUnreachableService() throws Exception
    {
        Repository repo = Repository.start();
        SystemManagerProcess manager = null;
        Endpoint service = null;
        // Connects to the default postgres database to drop and recreate the test database.
        try (Connection db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "")) {
            db.createStatement().execute("DROP DATABASE IF EXISTS nsn_test_erni");
            db.createStatement().execute("CREATE DATABASE nsn_test_erni");
        }
        try (Connection db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/nsn_test_erni", "postgres", "")) {
            // The whole schema script runs as one statement string.
            db.createStatement().execute(new String(Files.readAllBytes(new File(Repository.ROOT, "etc/erni-postgresql.sql").toPath())));
        }
        try {
            File dir = repo.logs.getParentFile();
            File out = new File(dir, "out");
            new File(dir, "erni").mkdirs();
            out.mkdirs();
            // One export file placed in the folder the ERNI agent reads.
            Files.copy(new File(Repository.ROOT, "stubs/nsn/ERNI_20261217_060000.csv").toPath(), new File(dir, "erni/ERNI_20261217_060000.csv").toPath());
            // Nothing listens on this port until the service is published, so the NSN agent's
            // first calls fail.
            int port = Repository.freePort();
            Path data = new File(dir, "cells.txt").toPath();
            cells(data, "0", "1");
            // Paths move into the repository's folder, the poll drops to one second, and the
            // database switches to the one created above.
            File erni = repo.writeAgent("pm-erni-agent", new File(dir, "pm-erni-agent"), props -> props.replace("/tmp/invobroker-pm", dir.getPath())
                    .replace("pollinterval;;30", "pollinterval;;1").replace("/pm_erni/", "/nsn_test_erni/"));
            assertTrue(repo.installAgent(erni, false).contains("Agent Installed is: ErniAgent"));
            // The cron schedule is replaced by a two-second poll interval, the 300-second poll
            // drops to one second, and the service address moves to the free port.
            File nsn = repo.writeAgent("pm-nsn-agent", new File(dir, "pm-nsn-agent"), props -> props.replace("/tmp/invobroker-pm", dir.getPath())
                    .replace("schedule;;0 0/5 * * * ?", "pollinterval;;2").replace("pollinterval;;300", "pollinterval;;1")
                    .replace("127.0.0.1:8088", "127.0.0.1:" + port));
            assertTrue(repo.installAgent(nsn, false).contains("Agent Installed is: NsnAgent"));
            // Clears the controller's local copies, so the copied export counts as new.
            SystemManagerProcess.delete(new File(Repository.ROOT, "localFtpDir/ErniAgent"));
            manager = SystemManagerProcess.start(repo, "NsnAgent");

            File log = new File(repo.logs, "NsnAgent.log");
            // The result of the wait is ignored; the assertion after it reports a clear failure.
            Await.holds(() -> log.exists() && new String(Files.readAllBytes(log.toPath())).contains("NsnIntegration exception"));
            assertTrue("unreachable service not reported", new String(Files.readAllBytes(log.toPath())).contains("NsnIntegration exception"));

            // From here on the port answers with the cells in cells.txt.
            service = OpenCmPersistencyStandIn.publish(port, data);
            // With states 0 and 1 the two WBTS-11 cells show UP,DOWN; after the rewrite to 1 and 0
            // they must show DOWN,UP.
            awaitStates(out, ",SITE11,UP,,UP,DOWN,,,,,,,,,,,,,,");
            cells(data, "1", "0");
            awaitStates(out, ",SITE11,UP,,DOWN,UP,,,,,,,,,,,,,,");
        } finally {
            // Stopped in the reverse order of starting: service, manager, repository.
            if (service != null) {
                service.stop();
            }
            if (manager != null) {
                manager.stop();
            }
            repo.stop();
        }
    }
}
