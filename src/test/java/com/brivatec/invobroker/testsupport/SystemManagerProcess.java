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

    /**
     * Starts it on the repository and waits until it runs the given agent or, with agentId null,
     * until it answers under both its RMI names of the settings (CONCERT_RMINAME, and
     * USER_MGMT_RMINAME, bound once the agents are started). Fails with what it printed when it ends
     * or does not come up within a minute for another reason than the registry port.
     */
    public static SystemManagerProcess start(Repository repo, String agentId) throws Exception {
        String registry = "rmi://127.0.0.1:1099/";
        String name = repo.setting("CONCERT_RMINAME");
        String userManager = repo.setting("USER_MGMT_RMINAME");
        File output = new File(repo.logs.getParentFile(), "manager.out");
        while (true) {
            Repository.waitForFreePort(1099);
            Process p = Repository.spawn(output, "com.brivatec.invobroker.imsManager.ImsManager", repo.settings);
            for (int i = 0; i < 120 && p.isAlive(); i++) {
                if (new String(Files.readAllBytes(output.toPath())).contains("Port already in use")) {
                    break;
                }
                try {
                    ImsManagerIF ims = (ImsManagerIF) Naming.lookup(registry + name);
                    if (agentId == null) {
                        ims.getAgentStates();
                        Naming.lookup(registry + userManager);
                        return new SystemManagerProcess(p, ims);
                    }
                    // another test's system manager may have taken the port meanwhile
                    if (ims.getAgentStates().containsKey(agentId)) {
                        return new SystemManagerProcess(p, ims);
                    }
                    Thread.sleep(500);
                } catch (Exception notYet) {
                    Thread.sleep(500);
                }
            }
            String printed = new String(Files.readAllBytes(output.toPath()));
            p.destroy();
            p.waitFor();
            if (!printed.contains("Port already in use")) {
                throw new AssertionError(printed);
            }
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
