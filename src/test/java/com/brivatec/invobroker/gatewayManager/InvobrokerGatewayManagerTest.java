/*
 * Starts the gateway manager once for the whole class, the same way its main method does, and
 * checks it through the RMI registry, the platform MBean server and the console client. up() has a
 * fixed order: it makes the temp folders, starts a repository whose schema and solution-record
 * settings point at them, installs the example gateway from an edited copy of its folder, creates
 * the registry, and only then calls main, which binds into that registry. Every test shares this
 * one running manager and gateway. Changes a test makes, such as the DEBUG log level or the
 * gateway states the client script sets, stay in place for the tests that run after it.
 */
package com.brivatec.invobroker.gatewayManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.ObjectName;

import org.apache.log4j.Logger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brivatec.invobroker.IGMClient;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams;
import com.brivatec.invobroker.gateway.GatewayState;
import com.brivatec.invobroker.gateway.GatewayStateFactory;
import com.brivatec.invobroker.gateway.GatewayStateName;
import com.brivatec.invobroker.gateway.protocol.ProtocolOps;
import com.brivatec.invobroker.testsupport.Repository;

/**
 * The gateway manager started as main does it, on a repository holding the example gateway, with a
 * registry on 1099 in this JVM; IGMClient and the remote interface drive it.
 */
public class InvobrokerGatewayManagerTest {

    /**
     * Suffix that completes an entry's distinguished name, as in
     * "cn=ExampleImportGateway,cn=Gateway Instances" + CONFIG.
     */
    static final String CONFIG = ",ou=Configuration,o=brivatec";
    static Repository repo;
    static File dir;
    static File records;
    static Registry registry;

    @BeforeClass
    public static void up() throws Exception {
        File target = new File(Repository.ROOT, "target");
        // The repository's solution record folder, made before the repository starts because its
        // path goes into the start settings; the client test reads the ExampleSolution record from
        // here after its audit commands.
        records = Files.createTempDirectory(target.toPath(), "gw-records").toFile();
        // a dot in the schema folder's path, as in ../tmp
        repo = Repository.start("SCHEMAFILEDIRECTORY=" + Files.createTempDirectory(target.toPath(), "gw.schemas"),
                "SOLUTIONRECORDDIRECTORY=" + records);
        dir = exampleInstallFolder(repo);
        // The installer runs through Repository.run with the settings and the edited folder; the
        // assertion shows its whole printed output if the gateway name is missing.
        String out = Repository.run("com.brivatec.invobroker.installer.GatewayEntryInstallerFromPropsFile",
                repo.settings, dir.getPath(), "overwrite");
        assertTrue(out, out.contains("Gateway Installed is: ExampleImportGateway"));
        registry = Repository.createRegistry();
        InvobrokerGatewayManager.main(new String[] {repo.settings});
    }

    @AfterClass
    public static void down() {
        repo.stop();
    }

    /**
     * The example gateway's install folder (stubs/gateway/Example) with its output in dir, the jar
     * folder relative to the working folder (the repository root) and the other paths absolute.
     */
    public static File exampleInstallFolder(Repository repo) throws Exception {
        // The install folder sits beside the logs folder, so it shares the repository's temporary
        // tree.
        File dir = new File(repo.logs.getParentFile(), "Example");
        dir.mkdirs();
        File example = new File(Repository.ROOT, "stubs/gateway/Example");
        for (String name : new String[] {"ExampleInvoSchema.inv", "ExampleInvoMapping.inv"}) {
            Files.copy(new File(example, name).toPath(), new File(dir, name).toPath());
        }
        // The three specific replacements must run before the general ";;../" one, or that one
        // would rewrite them first. For example, "Gateway_Jar_File_Directory;;../lib" becomes
        // "Gateway_Jar_File_Directory;;lib", relative to the working folder, while any other
        // ";;../x" becomes ROOT + "/x". Reading and writing as ISO-8859-1 maps each byte to one
        // char and back, so no other byte of the file changes.
        String props = new String(Files.readAllBytes(new File(example, "gateway.properties").toPath()), "ISO-8859-1")
                .replace("logdirectory;;../logs", "logdirectory;;" + repo.logs)
                .replace("gwparam1;;../tmp/", "gwparam1;;" + dir + "/")
                .replace("Gateway_Jar_File_Directory;;../", "Gateway_Jar_File_Directory;;")
                .replace(";;../", ";;" + Repository.ROOT + "/");
        Files.write(new File(dir, "gateway.properties").toPath(), props.getBytes("ISO-8859-1"));
        return dir;
    }

    static InvobrokerGatewayManagerIF igm() throws Exception {
        // Each call does a fresh lookup, so a test always gets the object currently bound under
        // that name.
        return (InvobrokerGatewayManagerIF) Naming.lookup("rmi://127.0.0.1:1099/InvobrokerGatewayManager");
    }

    @Test
    public void startBindsTheNamesAndStartsTheRepositoryGatewayWhichMapsItsDataFile() throws Exception {
        List<String> names = Arrays.asList(registry.list());
        // Four names that main binds, checked against the registry's own list so a failure message
        // shows everything that was bound.
        for (String name : new String[] {"InvobrokerGatewayManager", "ActivationRegistry@127.0.0.1", "ConcertUserManager", "ExampleImportGateway"}) {
            assertTrue(name + " in " + names, names.contains(name));
        }
        // States come back as a map from gateway id to state name; the only gateway is the one
        // installed in up().
        assertEquals(Collections.singletonMap("ExampleImportGateway", "UP"), igm().getGatewayStates());
        // The mapped file lands in dir because exampleInstallFolder pointed gwparam1 there.
        assertEquals(Arrays.asList(
                "Location North-01 locationId=North-01 area=North",
                "NetworkElement North-01-A neId=North-01-A frequencyBand=1800 operationalState=enabled",
                "NetworkElement North-01-B neId=North-01-B frequencyBand=2100 operationalState=disabled",
                "Location South-07 locationId=South-07 area=South",
                "NetworkElement South-07-A neId=South-07-A frequencyBand=900 operationalState=enabled"),
                Files.readAllLines(new File(dir, "inventory-mapped.txt").toPath()));
    }

    @Test
    public void loginChecksTheUserNameAndPassword() throws Exception {
        // Good credentials return the role name, and a wrong password returns null rather than
        // throwing.
        assertEquals("ADMIN_MODE", igm().loginInvobroker("admin", "admin"));
        org.junit.Assert.assertNull(igm().loginInvobroker("admin", "wrong"));
    }

    @Test
    public void jmxBeansAreRegisteredAndTheSolutionBeanHearsItsGatewaysAdapterBean() throws Exception {
        MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
        for (String type : new String[] {"REPOSITORY_IGM", "PROCESSING_IGM", "ADAPTER_ExampleImportGateway", "SOLUTION_ExampleSolution"}) {
            assertTrue(type, beans.isRegistered(new ObjectName("com.brivatec.mBeans:type=" + type)));
        }
        List<Notification> heard = new ArrayList<Notification>();
        // The listener is added before the adapter operation is invoked. The size is checked right
        // after invoke, so the notification must reach the list before invoke returns.
        beans.addNotificationListener(new ObjectName("com.brivatec.mBeans:type=SOLUTION_ExampleSolution"), (n, handback) -> heard.add(n), null, null);
        beans.invoke(new ObjectName("com.brivatec.mBeans:type=ADAPTER_ExampleImportGateway"), "doSomethingDodgy", null, null);
        assertEquals(1, heard.size());
        assertEquals("ims.alarm", heard.get(0).getType());
    }

    @Test
    public void igmClientCommandsChangeTheStatesListShowsAndMistakesAreReported() throws Exception {
        // Each gateway command is followed by its numeric choice. "startgw 2" is a choice with no
        // gateway behind it, and "installgw" on the logs folder fails because that folder has no
        // properties file. The second "installgw" reinstalls from dir, and the script finishes
        // with "start", so the gateway ends UP.
        String script = "list\nstopgw\n1\nlist\nstartgw\n1\nauditgw\n1\nrefreshgw\n1\naudit all\nrefresh all\nlist\n"
                + "shutdowngw\n1\nlist\nstartgw\n2\ninstallgw " + repo.logs + "\ninstallgw " + dir + " true true\nlist\n"
                + "shutdown\nlist\nstart\nlist\nquit\n";
        // The console streams are saved and restored in finally, so later tests get the real
        // streams back even if the client throws.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(script.getBytes()));
            System.setOut(new PrintStream(printed, true));
            IGMClient.main(new String[] {"rmi://127.0.0.1:1099/InvobrokerGatewayManager", repo.settings});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String text = printed.toString();
        List<String> states = new ArrayList<String>();
        // Collects each listed state in printed order. The list after "shutdown" prints no gateway
        // line, so six states are expected for seven list commands.
        for (Matcher m = Pattern.compile("\\d: ExampleImportGateway is (\\w+)").matcher(text); m.find();) {
            states.add(m.group(1));
        }
        // list after: start, stopgw, startgw/auditgw/refreshgw/audit/refresh, shutdowngw, installgw, shutdown (none), start
        assertEquals(text, Arrays.asList("UP", "OFFLINE", "UP", "DOWN", "UP", "UP"), states);
        // A choice with no gateway must be rejected with a message, never passed on as a null
        // gateway.
        assertTrue(text, text.contains("Not a valid numeric choice:2. Try again.") && !text.contains("gateway null"));
        assertTrue(text, text.contains("Invobroker Error carrying out instruction installgw: Can't find gateway properties file"));
        assertTrue(text, text.endsWith("IGM UI: END \n\n"));
        // The solution record file is named after the solution and lives in the records folder set
        // up in up().
        String audits = new String(Files.readAllBytes(new File(records, "ExampleSolution").toPath()));
        assertTrue(audits, audits.contains("[GatewayId=ExampleImportGateway] Action:"));
    }

    @Test
    public void aShutdownWhileProcessingGoesOnToShuttingDown() throws Exception {
        // A ProtocolOps whose methods all return null, enough for the state object to call it
        // during shutdown.
        ProtocolOps protocol = (ProtocolOps) Proxy.newProxyInstance(ProtocolOps.class.getClassLoader(),
                new Class<?>[] {ProtocolOps.class}, (proxy, method, args) -> null);
        GatewayState processing = new GatewayStateFactory(Logger.getLogger(getClass())).getState(GatewayStateName.PROCESSING);
        // Gateway.shutdown shuts protocol, parser and mapper down, and releases them, only on the way through SHUTTING_DOWN
        assertEquals(GatewayStateName.SHUTTING_DOWN, processing.shutdown(protocol, null, null));
    }

    @Test
    public void gatewayDeviceAndSolutionConfigurationIsReadAndUpdatedThroughTheStaticStub() throws Exception {
        InvobrokerGatewayManagerIF igm = igm();
        // The looked-up object must be the generated stub class, not a dynamic proxy.
        assertEquals(InvobrokerGatewayManager_Stub.class, igm.getClass());

        GWParams gw = igm.retrieveGatewayConfigData("ExampleImportGateway");
        assertEquals("INFO", gw.getLogLevel());
        gw.setLogLevel("DEBUG");
        assertEquals("DEBUG", igm.updateGatewayConfigData("ExampleImportGateway", gw).getLogLevel());
        // The update is written through to the directory entry, not just echoed back in the
        // returned object.
        assertEquals("DEBUG", repo.server.getEntry("cn=ExampleImportGateway,cn=Gateway Instances" + CONFIG).getAttributeValue("loglevel"));

        ExtDevParams device = igm.retrieveExternalDeviceConfigData("ExampleInventoryServer");
        // The URL comes from the installed properties after the ";;../" paths were made absolute
        // under ROOT.
        assertTrue(device.getUrl(), device.getUrl().endsWith("stubs/gateway/Example/inventory.xml"));
        device.setUrl("file:/srv/inventory.xml");
        // Updating a device needs the id of the gateway that uses it, as the third argument.
        assertEquals("file:/srv/inventory.xml", igm.updateExternalDeviceConfigData("ExampleInventoryServer", device, "ExampleImportGateway").getUrl());
        assertEquals("file:/srv/inventory.xml", repo.server.getEntry("cn=ExampleInventoryServer,cn=External Devices" + CONFIG).getAttributeValue("url"));

        assertEquals(Collections.singleton("ExampleImportGateway"), igm.getAllImportGatewayIds().keySet());
        SolutionParams solution = igm.retrieveSolutionConfigData("ExampleSolution");
        assertEquals(Arrays.asList("ExampleImportGateway"), solution.getImportGatewayIds());
        solution.setDescription("Inventory of the example network");
        assertEquals("Inventory of the example network", igm.updateSolutionConfigData("ExampleSolution", solution).getDescription());
    }
}
