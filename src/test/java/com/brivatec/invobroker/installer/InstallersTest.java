/*
 * Checks the schema loader and the system-manager installer that a fresh repository runs, then the
 * agent installer, by reading entries back from the embedded directory server and searching the
 * installers' captured console output. One Repository is started before every test and stopped
 * after all of them, so each test sees the entries the others have added. The agent test installs
 * into the same server the other tests query, and it only adds or overwrites entries none of them
 * read.
 */
package com.brivatec.invobroker.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brivatec.invobroker.installer.utils.SchemaLoader;
import com.brivatec.invobroker.testsupport.Repository;
import com.unboundid.ldap.sdk.Entry;

/** SchemaLoader and IGMInstallerFromPropsFile on a fresh repository (Repository.start runs both). */
public class InstallersTest {

    /**
     * Shared by all tests of the class: its server, settings, log folder and the output captured
     * when it started.
     */
    static Repository repo;

    @BeforeClass
    public static void up() throws Exception {
        repo = Repository.start();
    }

    @AfterClass
    public static void down() {
        repo.stop();
    }

    @Test
    public void schemaLoaderAddsTheDefinitionsOnceAndTheSecondRunChangesNothing() throws Exception {
        // The whole output is the assertion message, so a failure shows the loader's log.
        assertTrue(repo.schemaLoaderOutput, repo.schemaLoaderOutput.contains("Creating DS Schema entry, ClassDefinition/agent"));
        assertFalse(repo.schemaLoaderOutput, repo.schemaLoaderOutput.contains("Error"));
        assertNotNull(repo.server.getSchema().getObjectClass("ConcertSystemManager"));
        // A second run over an already loaded schema must report completion without creating
        // anything, which shows the loader skips definitions that exist.
        String again = repo.loadSchema();
        assertTrue(again, again.contains("All Classes Loaded"));
        assertFalse(again, again.contains("Creating") || again.contains("Error"));
    }

    @Test
    public void schemaLoaderReportsADefinitionLineWithoutAColonAsAFailure() throws Exception {
        // Written beside the log folder, so the file stays inside this repository's own folder.
        File defs = new File(repo.logs.getParentFile(), "nocolon.schemadefs");
        // The file is the attribute delimiter line, then a definition line with no colon, then a
        // valid "NAME:" line, written as ISO-8859-1.
        Files.write(defs.toPath(), (SchemaLoader.ATTRIBUTE_DELIMITER + "\nNUMERICOID 1.3.6.1.4.1.99999.1\nNAME: nocolon\n").getBytes("ISO-8859-1"));
        // The loader runs as its own program with the repository's settings and the file as
        // argument, and its output comes back as a string.
        String out = Repository.run("com.brivatec.invobroker.installer.utils.SchemaLoader", repo.settings, defs.getPath());
        assertTrue(out, out.contains("Error loading schema into DS"));
        assertFalse(out, out.contains("All Classes Loaded"));
    }

    @Test
    public void igmInstallerCreatesTheTreeTheSystemManagerEntryUsersAndGroups() throws Exception {
        // Each of the nine containers the installer creates under ou=Configuration must exist.
        for (String container : new String[] {"cn=Agents", "cn=Controllers", "cn=Data Sets", "cn=Solutions",
                "cn=External Devices", "cn=Gateway Types", "cn=Gateway Instances", "cn=Filters", "cn=Rules"}) {
            assertNotNull(container, repo.server.getEntry(container + ",ou=Configuration,o=brivatec"));
        }
        Entry manager = repo.server.getEntry("cn=ConcertSystemManager,ou=Configuration,o=brivatec");
        // The installer writes the repository's log folder into the system manager entry.
        assertEquals(repo.logs.getPath(), manager.getAttributeValue("logdirectory"));
        assertEquals("admin", repo.server.getEntry("uid=admin,ou=People,o=brivatec").getAttributeValue("userpassword"));
        // each web login's role (etc/realm.properties: user: password, role) is its group in the repository
        for (String line : Files.readAllLines(new File(Repository.ROOT, "etc/realm.properties").toPath())) {
            // Splitting on a colon or comma plus any spaces turns "user: pw, role" into {"user",
            // "pw", "role"}.
            String[] user = line.split("[:,] *");
            // Comment lines and lines that do not split into exactly three parts are skipped.
            if (!line.startsWith("#") && user.length == 3) {
                assertTrue(line, repo.server.getEntry("cn=" + user[2] + ",ou=Groups,o=brivatec")
                        .hasAttributeValue("uniqueMember", "uid=" + user[0] + ",ou=People,o=brivatec"));
                assertNotNull(line, repo.server.getEntry("uid=" + user[0] + ",ou=People,o=brivatec"));
            }
        }
    }

    @Test
    public void agentInstallerWritesTheAgentItsControllersDataSetsAndSolutionAndOverwritesOnlyWhenAsked() throws Exception {
        // false asks the installer not to overwrite entries that already exist.
        String out = repo.installAgent(new File(Repository.ROOT, "etc/example-agent"), false);
        assertTrue(out, out.contains("Agent Installed is: ExampleMergerAgent"));
        String config = ",ou=Configuration,o=brivatec";
        Entry agent = repo.server.getEntry("cn=ExampleMergerAgent,cn=Agents" + config);
        assertEquals("merger", agent.getAttributeValue("agenttype"));
        assertEquals("ExampleMergerIn", agent.getAttributeValue("inputcontrollers"));
        assertEquals("ExampleMergerOutFiles",
                repo.server.getEntry("cn=ExampleMergerOut,cn=Controllers" + config).getAttributeValue("datasets"));
        assertEquals("lftp://localhost/tmp/invobroker-example/in/*.txt",
                repo.server.getEntry("cn=ExampleMergerInFiles,cn=Data Sets" + config).getAttributeValue("dataseturi"));
        assertEquals("ExampleMergerAgent",
                repo.server.getEntry("cn=ExampleSolution,cn=Solutions" + config).getAttributeValue("agents"));

        // A copy of the example agent whose poll interval goes from 10 to 60 and whose description
        // starts with "Changed".
        File changed = new File(repo.logs.getParentFile(), "changed-agent");
        changed.mkdirs();
        String props = new String(Files.readAllBytes(new File(Repository.ROOT, "etc/example-agent/agent.properties").toPath()), "ISO-8859-1");
        Files.write(new File(changed, "agent.properties").toPath(), props.replace("pollinterval;;10", "pollinterval;;60")
                .replace("description;;Merges", "description;;Changed").getBytes("ISO-8859-1"));
        // Without overwrite the existing controller keeps its poll interval of 10.
        repo.installAgent(changed, false);
        assertEquals("10", repo.server.getEntry("cn=ExampleMergerIn,cn=Controllers" + config).getAttributeValue("pollinterval"));
        // With overwrite the controller and the agent entries take the changed values.
        repo.installAgent(changed, true);
        assertEquals("60", repo.server.getEntry("cn=ExampleMergerIn,cn=Controllers" + config).getAttributeValue("pollinterval"));
        assertTrue(repo.server.getEntry("cn=ExampleMergerAgent,cn=Agents" + config).getAttributeValue("description").startsWith("Changed"));
    }
}
