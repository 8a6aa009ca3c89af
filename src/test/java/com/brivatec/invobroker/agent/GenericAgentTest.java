package com.brivatec.invobroker.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brivatec.invobroker.dataSet.dsa.LdapDataSetTest;
import com.brivatec.invobroker.testsupport.Await;
import com.brivatec.invobroker.testsupport.Repository;
import com.brivatec.invobroker.testsupport.SystemManagerProcess;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

/**
 * The example generic (D3) agent of etc/example-generic-agent, installed and started by the system
 * manager: node file in, mapping, LDAP data set, output file.
 */
public class GenericAgentTest {

    static Repository repo;
    static SystemManagerProcess manager;
    static File dir;

    @BeforeClass
    public static void up() throws Exception {
        repo = Repository.start();
        SystemManagerProcess.delete(new File(Repository.ROOT, "localFtpDir/ExampleGenericAgent"));
        dir = LdapDataSetTest.exampleGenericAgent(repo, new File(repo.logs.getParentFile(), "generic"));
        new File(dir, "in").mkdirs();
        new File(dir, "out").mkdirs();
        assertTrue(repo.installAgent(dir, false).contains("Agent Installed is"));
        manager = SystemManagerProcess.start(repo, "ExampleGenericAgent");
    }

    @AfterClass
    public static void down() throws Exception {
        if (manager != null) {
            manager.stop();
        }
        repo.stop();
    }

    @Test
    public void nodeFileGoesThroughTheDirectoryIntoTheOutputFile() throws Exception {
        Files.copy(new File(Repository.ROOT, "etc/example-generic-agent/nodes.xml").toPath(),
                new File(dir, "in/nodes_20261217060000.xml").toPath());
        List<String> nodes = List.of("11;cell11;CELL;rnc1", "12;cell12;CELL;rnc1", "1;rnc1;RNC;", "2;rnc2;RNC;");
        File[] out = Await.until(60, () -> new File(dir, "out").listFiles((d, name) -> name.startsWith("nodes_") && name.endsWith(".csv")),
                files -> files.length > 0 && Await.text(files[0]).lines().sorted().collect(Collectors.toList()).equals(nodes));
        assertEquals(1, out.length);
        List<String> lines = Files.readAllLines(out[0].toPath());
        Collections.sort(lines);
        assertEquals(nodes, lines);
        List<String> dns = new ArrayList<String>();
        for (SearchResultEntry e : repo.server.search("ou=Data,o=brivatec", SearchScope.SUB, "(friendlyname=*)")
                .getSearchEntries()) {
            dns.add(e.getDN());
        }
        Collections.sort(dns);
        assertEquals(List.of("friendlyname=cell11,friendlyname=rnc1,ou=Data,o=brivatec",
                "friendlyname=cell12,friendlyname=rnc1,ou=Data,o=brivatec", "friendlyname=rnc1,ou=Data,o=brivatec",
                "friendlyname=rnc2,ou=Data,o=brivatec"), dns);
        assertEquals(List.of("north", "core"), List.of(repo.server.getEntry("friendlyname=rnc1,ou=Data,o=brivatec")
                .getAttributeValues("description")));
    }
}
