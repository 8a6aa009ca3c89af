package com.brivatec.invobroker.testsupport;

import java.io.File;
import java.nio.file.Files;
import java.rmi.Naming;

import com.brivatec.invobroker.imsManager.ImsManagerIF;

/**
 * The system manager of a test's repository, run as bin/invobroker runs it (Repository.spawn). The
 * RMI registry port 1099 may be held by another test for a while: start waits for it and starts
 * again when it was taken meanwhile.
 */
public class SystemManagerProcess {

    private final Process process;
    public final ImsManagerIF ims;

    private SystemManagerProcess(Process process, ImsManagerIF ims) {
        this.process = process;
        this.ims = ims;
    }

    /** Starts it on the repository and waits until it runs the given agent. */
    public static SystemManagerProcess start(Repository repo, String agentId) throws Exception {
        File output = new File(repo.logs.getParentFile(), "manager.out");
        while (true) {
            Repository.waitForFreePort(1099);
            Process p = Repository.spawn(output, "com.brivatec.invobroker.imsManager.ImsManager", repo.settings);
            for (int i = 0; i < 120 && p.isAlive(); i++) {
                if (new String(Files.readAllBytes(output.toPath())).contains("Port already in use")) {
                    break;
                }
                try {
                    ImsManagerIF ims = (ImsManagerIF) Naming.lookup("rmi://127.0.0.1:1099/ConcertSystemManager");
                    // another test's system manager may have taken the port meanwhile
                    if (ims.getAgentStates().containsKey(agentId)) {
                        return new SystemManagerProcess(p, ims);
                    }
                    Thread.sleep(500);
                } catch (Exception notYet) {
                    Thread.sleep(500);
                }
            }
            p.destroy();
            p.waitFor();
        }
    }

    /** Deletes a file or folder with all it holds. */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
