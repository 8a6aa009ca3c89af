package com.brivatec.invobroker.event;

import static com.brivatec.invobroker.testsupport.Await.holds;
import static com.brivatec.invobroker.testsupport.MariaDb.sql;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.brivatec.invobroker.imsManager.ImsManagerIF;
import com.brivatec.invobroker.testsupport.Repository;
import com.brivatec.invobroker.testsupport.SystemManagerProcess;

/**
 * For the IRP tests: the stand-in IRP agent (irpagent.IrpAgent in a child JVM, as the README
 * starts it) on a free port, and the system manager running one of the example event agents of
 * etc/ (corba-agent, fmirp-agent) pointed at that port, at a fresh MariaDB database and at an
 * output folder under target/, polling every 2 s.
 */
class IrpAgents {
    final int httpPort;
    final File out;
    final Repository repo;
    final SystemManagerProcess manager;
    final ImsManagerIF ims;
    private Process irp;

    IrpAgents(String example, String agentId, String database, String... alarms) throws Exception {
        httpPort = Repository.freePort();
        // the event table's additionalText varchar(20000) needs a one-byte character set
        sql("", "DROP DATABASE IF EXISTS " + database, "CREATE DATABASE " + database + " CHARACTER SET latin1");
        // the ORB gives up connecting to a stopped IRP agent after 1 s instead of 60 s
        repo = Repository.start("com.sun.corba.ee.transport.ORBTCPConnectTimeouts=100:1000:100:500");
        startIrp(alarms);
        out = new File(repo.logs.getParentFile(), "out");
        out.mkdirs();
        File dir = repo.writeAgent(example, new File(repo.logs.getParentFile(), example), props -> props.replace(":18089/", ":" + httpPort + "/")
                .replaceAll("/\\w+_events/", "/" + database + "/").replaceAll("lftp://localhost/.*/out/", "lftp://localhost" + out.getPath() + "/")
                .replace("pollinterval;;10", "pollinterval;;2"));
        repo.installAgent(dir, false);
        manager = SystemManagerProcess.start(repo, agentId);
        ims = manager.ims;
    }

    /** Starts the stand-in with these alarm lines as its alarm file; waits until it serves its IOR. */
    void startIrp(String... alarms) throws Exception {
        File file = new File(repo.logs.getParentFile(), "alarms.txt");
        Files.write(file.toPath(), Arrays.asList(alarms));
        irp = Repository.spawn(new File(repo.logs, "irpagent.out"), "irpagent.IrpAgent", "" + httpPort,
                "oss/AlarmIRP", "oss/NotificationIRP", file.getPath());
        if (!holds(() -> call("/ior", null).startsWith("IOR:"))) {
            throw new IllegalStateException("the stand-in IRP agent did not start");
        }
    }

    void stopIrp() throws Exception {
        irp.destroy();
        irp.waitFor();
    }

    /** POSTs the lines to the stand-in's /raise or /clear, or GETs the path when lines is null. */
    String call(String path, String lines) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + path).openConnection();
            if (lines != null) {
                c.setDoOutput(true);
                try (OutputStream os = c.getOutputStream()) {
                    os.write(lines.getBytes("ISO-8859-1"));
                }
            }
            return new String(c.getInputStream().readAllBytes(), "ISO-8859-1");
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** The agent's domain data as "id severity managedObjectInstance time", sorted. */
    List<String> domainData(String agentId) throws Exception {
        List<String> list = new ArrayList<String>();
        for (Event e : ims.getDomainData(agentId)) {
            list.add(e.getId() + " " + e.getPerceivedSeverity() + " " + e.getMoi() + " " + e.getTimestamp());
        }
        Collections.sort(list);
        return list;
    }

    void stop() throws Exception {
        stopIrp();
        manager.stop();
        repo.stop();
    }
}
