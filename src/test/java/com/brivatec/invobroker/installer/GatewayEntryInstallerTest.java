/*
 * Runs GatewayEntryInstallerFromPropsFile on the example gateway's install folder and checks every
 * directory entry it writes in the embedded LDAP server of the test repository. The entries cover
 * the gateway type, instance, device, data set and solution under Configuration, and the protocol,
 * parser, mapper, schema and mapping under Library. The first test runs the installer as a
 * separate process and shows that existing entries are replaced only with the overwrite option.
 * The second test calls the installer twice in this JVM, with a much smaller folder the second
 * time, and checks that nothing from the first install carries over.
 */
package com.brivatec.invobroker.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerTest;
import com.brivatec.invobroker.testsupport.Repository;
import com.unboundid.ldap.sdk.Entry;

/** GatewayEntryInstallerFromPropsFile with the example gateway's install folder (stubs/gateway/Example). */
public class GatewayEntryInstallerTest {

    /**
     * The suffix shared by every configuration entry's DN.
     */
    static final String CONFIG = ",ou=Configuration,o=brivatec";
    static Repository repo;
    static File example;

    @BeforeClass
    public static void up() throws Exception {
        // A fresh temporary folder under target for the schema files the installer writes, so runs
        // do not share schema files.
        repo = Repository.start("SCHEMAFILEDIRECTORY=" + Files.createTempDirectory(new File(Repository.ROOT, "target").toPath(), "gw-schemas"));
        example = InvobrokerGatewayManagerTest.exampleInstallFolder(repo);
    }

    @AfterClass
    public static void down() {
        repo.stop();
    }

    String install(File dir, String option) throws Exception {
        // Runs the installer in its own JVM with the settings file, the install folder and the
        // overwrite option.
        return Repository.run("com.brivatec.invobroker.installer.GatewayEntryInstallerFromPropsFile", repo.settings, dir.getPath(), option);
    }

    @Test
    public void installWritesTypeInstanceDeviceDataSetSolutionAndLibraryAndOverwritesOnlyWhenAsked() throws Exception {
        String out = install(example, "non-overwrite");
        assertTrue(out, out.contains("Gateway Installed is: ExampleImportGateway"));
        // The jar file name is the type name followed by IG for this import gateway, placed in the
        // configured jar directory; the second test gets OtherEG.jar for an export gateway.
        assertEquals("target/gateways/ExampleIG.jar", repo.server.getEntry("cn=ExampleImportGatewayType,cn=Gateway Types" + CONFIG)
                .getAttributeValue("gatewayimplementationjarfilename"));
        // The instance entry refers to its type and device by DN but to its data sets by plain
        // name.
        Entry gateway = repo.server.getEntry("cn=ExampleImportGateway,cn=Gateway Instances" + CONFIG);
        assertEquals("cn=ExampleImportGatewayType,cn=Gateway Types" + CONFIG, gateway.getAttributeValue("gatewaytype"));
        assertEquals("cn=ExampleInventoryServer,cn=External Devices" + CONFIG, gateway.getAttributeValue("manageddevices"));
        assertEquals("ExampleInventory", gateway.getAttributeValue("datasets"));
        assertEquals("cn=ExampleInventoryServer,cn=ExampleNetwork,ou=Data,o=brivatec",
                repo.server.getEntry("cn=ExampleInventoryServer,cn=External Devices" + CONFIG).getAttributeValue("nelocation"));
        assertTrue(repo.server.getEntry("cn=ExampleInventory,cn=Data Sets" + CONFIG).getAttributeValue("dataseturi").endsWith("inventory.xml"));
        Entry solution = repo.server.getEntry("cn=ExampleSolution,cn=Solutions" + CONFIG);
        assertEquals("cn=ExampleImportGateway,cn=Gateway Instances" + CONFIG, solution.getAttributeValue("importgateways"));
        assertEquals("admin", solution.getAttributeValue("users"));
        String library = ",ou=Library,o=brivatec";
        assertEquals("com.brivatec.invobroker.gateway.protocol.ExampleDataFileProtocol",
                repo.server.getEntry("cn=ExampleProtocol,ou=Protocols" + library).getAttributeValue("protocolclassname"));
        assertEquals("com.brivatec.invobroker.gateway.parser.ExampleDataFileParser",
                repo.server.getEntry("cn=ExampleParser,ou=Parsers" + library).getAttributeValue("parserclassname"));
        assertEquals("Example_mappedto_DS", repo.server.getEntry("cn=ExampleMapper,ou=Mappers" + library).getAttributeValue("invomappinglogic"));
        assertTrue(repo.server.getEntry("cn=Example,ou=Schemas" + library).getAttributeValue("invoschemaxml").contains("name=\"Cell\""));
        assertTrue(repo.server.getEntry("cn=Example_mappedto_DS,ou=Mappings" + library).getAttributeValue("invomappingxml").contains("NetworkElement"));

        // Changing only the log level shows which install writes the entry again: non-overwrite
        // keeps INFO, overwrite replaces it with WARN.
        String props = new String(Files.readAllBytes(new File(example, "gateway.properties").toPath()), "ISO-8859-1");
        Files.write(new File(example, "gateway.properties").toPath(), props.replace("loglevel;;INFO", "loglevel;;WARN").getBytes("ISO-8859-1"));
        install(example, "non-overwrite");
        assertEquals("INFO", repo.server.getEntry("cn=ExampleImportGateway,cn=Gateway Instances" + CONFIG).getAttributeValue("loglevel"));
        install(example, "overwrite");
        assertEquals("WARN", repo.server.getEntry("cn=ExampleImportGateway,cn=Gateway Instances" + CONFIG).getAttributeValue("loglevel"));
    }

    @Test
    public void aSecondInstallInTheSameJvmKeepsNothingOfTheFirst() throws Exception {
        // A minimal export gateway folder beside the example: no device, no data set, no gateway
        // parameters and a different solution and user.
        File export = new File(example.getParentFile(), "Other");
        export.mkdirs();
        Files.write(new File(export, "gateway.properties").toPath(), ("Gateway_Type;;Other\nGateway_Jar_File_Directory;;/opt/gateways\n"
                + "Gateway_Instance;;ExportGateway1\nhost;;localhost\nendGateway\nSolution;;OtherSolution\nusers;;viewer\n").getBytes());
        // The example's schema file is copied under both .inv names the Other gateway needs.
        for (String name : new String[] {"OtherInvoSchema.inv", "OtherInvoMapping.inv"}) {
            Files.copy(new File(example, "ExampleInvoSchema.inv").toPath(), new File(export, name).toPath());
        }
        // Called in-process with overwrite on; each call returns the id of the gateway it
        // installed, the type name prefixed to the instance name.
        assertEquals("ExampleImportGateway", GatewayEntryInstallerFromPropsFile.installGateway(example.getPath(), true));
        assertEquals("OtherExportGateway1", GatewayEntryInstallerFromPropsFile.installGateway(export.getPath(), true));

        assertEquals("/opt/gateways/OtherEG.jar", repo.server.getEntry("cn=OtherExportGatewayType,cn=Gateway Types" + CONFIG)
                .getAttributeValue("gatewayimplementationjarfilename"));
        Entry gateway = repo.server.getEntry("cn=OtherExportGateway1,cn=Gateway Instances" + CONFIG);
        // Neither the example's device nor its gateway parameter carries over to the second
        // gateway.
        assertNull(gateway.getAttributeValue("manageddevices"));
        assertNull(gateway.getAttributeValue("gwparam0"));
        Entry solution = repo.server.getEntry("cn=OtherSolution,cn=Solutions" + CONFIG);
        assertEquals("cn=OtherExportGateway1,cn=Gateway Instances" + CONFIG, solution.getAttributeValue("exportgateways"));
        // The new solution holds only the export gateway and its own user, with no import gateway
        // from the first install.
        assertNull(solution.getAttributeValue("importgateways"));
        assertEquals("viewer", solution.getAttributeValue("users"));
        // No device entry is made for the Other type, since its properties name none.
        assertNull(repo.server.getEntry("cn=OtherInventoryServer,cn=External Devices" + CONFIG));
    }
}
