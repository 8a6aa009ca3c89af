package com.brivatec.invobroker.testsupport;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import com.brivatec.invobroker.installer.IGMInstallerFromPropsFile;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import ldaphost.RepositoryServer;

/**
 * A configuration repository for a test, set up as the README does it for a user.
 *
 * <pre>
 *   static Repository repo;
 *   &#64;BeforeClass public static void up() throws Exception { repo = Repository.start("MYAREA_KEY=v"); }
 *   &#64;AfterClass public static void down() { repo.stop(); }
 *   ... ImsManager.main(new String[] {repo.settings}) or any code that takes the settings file ...
 * </pre>
 *
 * start(extraSettings...) starts the in-memory directory server (ldaphost.RepositoryServer) on a
 * free port of 127.0.0.1, writes the settings file {@link #settings} (etc/IMS.config with this
 * port, plus the given KEY=value lines), loads etc/Concert.schemadefs with
 * installer.utils.SchemaLoader (a child JVM: it ends with System.exit) and installs the base tree,
 * the system-manager entry, users and groups with installer.IGMInstallerFromPropsFile from
 * etc/Concert.properties, its log directory set to {@link #logs}. After that,
 * com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager holds the
 * settings. {@link #installAgent} installs an agent (etc/example-agent is the example); {@link #run}
 * runs any tool in a child JVM from bin/, {@link #spawn} starts one that keeps running (e.g.
 * ImsManager with {@link #settings}; it holds the RMI registry port 1099 until destroyed). Call start once per test class (the IGM installer keeps static
 * state; surefire gives each test class its own JVM). Files go under
 * target/repository/&lt;port&gt;/; code that reads ../tmp or ../etc resolves them from the working
 * folder (the repository root under surefire).
 */
public class Repository {

    /** The repository root (surefire's basedir). */
    public static final File ROOT = new File(System.getProperty("basedir", ".")).getAbsoluteFile();

    public final InMemoryDirectoryServer server;
    public final int port;
    /** Absolute path of the settings file written for this repository. */
    public final String settings;
    /** Folder of the system manager's and the agents' logs. */
    public final File logs;
    /** What SchemaLoader printed. */
    public final String schemaLoaderOutput;

    private Repository(InMemoryDirectoryServer server, String[] extraSettings) throws Exception {
        this.server = server;
        this.port = server.getListenPort();
        File dir = new File(ROOT, "target/repository/" + port);
        logs = new File(dir, "logs");
        logs.mkdirs();
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(new File(ROOT, "etc/IMS.config").toPath())) {
            lines.add(line.startsWith("SERVERPORT=") ? "SERVERPORT=" + port : line);
        }
        for (String line : extraSettings) {
            lines.add(line);
        }
        File settingsFile = new File(dir, "IMS.config");
        Files.write(settingsFile.toPath(), lines);
        settings = settingsFile.getPath();
        schemaLoaderOutput = loadSchema();
        List<String> concert = new ArrayList<String>();
        for (String line : Files.readAllLines(new File(ROOT, "etc/Concert.properties").toPath())) {
            concert.add(line.startsWith("logdirectory;;") ? "logdirectory;;" + logs.getPath() : line);
        }
        File concertFile = new File(dir, "Concert.properties");
        Files.write(concertFile.toPath(), concert);
        IGMInstallerFromPropsFile.main(new String[] {settings, "non-overwrite", concertFile.getPath()});
    }

    public static Repository start(String... extraSettings) throws Exception {
        InMemoryDirectoryServer server = RepositoryServer.start(0, "o=brivatec",
                RepositoryServer.DEFAULT_BIND_DN, RepositoryServer.DEFAULT_PASSWORD);
        try {
            return new Repository(server, extraSettings);
        } catch (Exception e) {
            server.shutDown(true);
            throw e;
        }
    }

    /** Runs installer.utils.SchemaLoader on etc/Concert.schemadefs; returns its output. */
    public String loadSchema() throws IOException, InterruptedException {
        return run("com.brivatec.invobroker.installer.utils.SchemaLoader", settings,
                new File(ROOT, "etc/Concert.schemadefs").getPath());
    }

    /** The value of a key of the settings file; a later line overrides an earlier one, as the programs read it. */
    public String setting(String key) throws IOException {
        String value = null;
        for (String line : Files.readAllLines(new File(settings).toPath())) {
            if (line.startsWith(key + "=")) {
                value = line.substring(key.length() + 1);
            }
        }
        return value;
    }

    /**
     * Writes etc/&lt;example&gt;/agent.properties into the folder (made if missing), its log directory
     * set to {@link #logs} and then changed by the test's edit; returns the folder.
     */
    public File writeAgent(String example, File folder, UnaryOperator<String> edit) throws IOException {
        folder.mkdirs();
        String props = new String(Files.readAllBytes(new File(ROOT, "etc/" + example + "/agent.properties").toPath()), "ISO-8859-1")
                .replace("logdirectory;;../logs", "logdirectory;;" + logs);
        Files.write(new File(folder, "agent.properties").toPath(), edit.apply(props).getBytes("ISO-8859-1"));
        return folder;
    }

    /**
     * Installs the agent.properties of a folder with installer.AgentEntryInstallerFromPropsFile;
     * returns its output.
     */
    public String installAgent(File installDir, boolean overwrite) throws IOException, InterruptedException {
        return run("com.brivatec.invobroker.installer.AgentEntryInstallerFromPropsFile", settings,
                installDir.getAbsolutePath(), overwrite ? "overwrite" : "non-overwrite");
    }

    /**
     * Runs a main class in a child JVM (the tools end with System.exit or keep static state)
     * with this test's class path and the activation stand-in on the boot class path, from bin/
     * as bin/invobroker does, with the given console input; returns what it printed.
     */
    public static String runWithInput(String input, String mainClass, String... args) throws IOException, InterruptedException {
        File out = File.createTempFile("run", ".out", new File(ROOT, "target"));
        Process p = spawn(out, mainClass, args);
        p.getOutputStream().write(input.getBytes("ISO-8859-1"));
        p.getOutputStream().close();
        p.waitFor();
        String printed = new String(Files.readAllBytes(out.toPath()), "ISO-8859-1");
        out.delete();
        return printed;
    }

    public static String run(String mainClass, String... args) throws IOException, InterruptedException {
        return runWithInput("", mainClass, args);
    }

    /** Starts a main class in a child JVM as run does, its output going to a file; stop it with destroy(). */
    public static Process spawn(File output, String mainClass, String... args) throws IOException {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-Xbootclasspath/a:" + new File(ROOT, "target/invobroker-1.0-SNAPSHOT-activation.jar"));
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(mainClass);
        command.addAll(java.util.Arrays.asList(args));
        return new ProcessBuilder(command).directory(new File(ROOT, "bin")).redirectErrorStream(true)
                .redirectOutput(output).start();
    }

    /**
     * Waits (up to 10 minutes) until nothing listens on a port of this machine, e.g. the RMI
     * registry port 1099 that another test may hold for a while.
     */
    public static void waitForFreePort(int port) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            try (java.net.ServerSocket probe = new java.net.ServerSocket(port)) {
                return;
            } catch (IOException inUse) {
                Thread.sleep(500);
            }
        }
        throw new IllegalStateException("port " + port + " stays in use");
    }

    /** A TCP port of this machine that nothing listens on at the moment. */
    public static int freePort() throws IOException {
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    /**
     * Creates the RMI registry on port 1099 in this JVM; while another test holds the port, tries
     * again every 2 s, for up to 5 minutes.
     */
    public static Registry createRegistry() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
            } catch (ExportException taken) {
                if (i == 150) {
                    throw taken;
                }
                Thread.sleep(2000);
            }
        }
    }

    public void stop() {
        server.shutDown(true);
    }
}
