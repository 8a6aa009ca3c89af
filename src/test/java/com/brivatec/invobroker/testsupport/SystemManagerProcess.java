package com.brivatec.invobroker.testsupport;

import java.io.File;
import java.nio.file.Files;
import java.rmi.Naming;

import com.brivatec.invobroker.imsManager.ImsManagerIF;

/**
 * The system manager of a test's repository, run as bin/invobroker runs it: a child JVM from bin/
 * with the activation stand-in on the boot class path. The RMI registry port 1099 may be held by
 * another test for a while: start waits for it and starts again when it was taken meanwhile.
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
            waitForFreePort(1099);
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-Xbootclasspath/a:" + new File(Repository.ROOT, "target/invobroker-1.0-SNAPSHOT-activation.jar"),
                    "-cp", System.getProperty("java.class.path"), "com.brivatec.invobroker.imsManager.ImsManager",
                    repo.settings).directory(new File(Repository.ROOT, "bin")).redirectErrorStream(true)
                    .redirectOutput(output).start();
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

    private static void waitForFreePort(int port) throws InterruptedException {
        while (true) {
            try (java.net.ServerSocket probe = new java.net.ServerSocket(port)) {
                return;
            } catch (java.io.IOException inUse) {
                Thread.sleep(500);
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
