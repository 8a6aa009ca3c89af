/*
 * Exercises the example generic agent's LDAP data set against the directory server of the test
 * Repository. Before each test, network() deletes every entry with a friendlyname under BASE and
 * adds two RNCs, with rnc1 holding two cells. read() runs the output process and returns the XML
 * file it writes. write() saves XML to a file and runs the integration process on it. xpath()
 * evaluates a query on a string. JdbcDataSetTest reuses exampleGenericAgent, AGENT and DATA_SET.
 */
package com.brivatec.invobroker.dataSet.dsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.process.ModelUpdateProcess;
import com.brivatec.invobroker.process.OutputModelDataSetGenerationProcess;
import com.brivatec.invobroker.testsupport.Repository;
import com.brivatec.mBeans.MoManager;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

/**
 * The LDAP data set of the example generic agent (etc/example-generic-agent): read into the
 * repository's XML as the output controller reads it, and written back as the integration
 * controller writes it.
 */
public class LdapDataSetTest {

    static final String AGENT = "ExampleGenericAgent";
    static final String DATA_SET = "ExampleGenericNetwork";
    /**
     * Base DN under which every test entry is added and below which entries() searches.
     */
    static final String BASE = "ou=Data,o=brivatec";
    static Repository repo;

    @BeforeClass
    public static void up() throws Exception {
        repo = Repository.start();
        // The agent is installed before the repository configuration is read and the data set's
        // managed object is created. The same order is used in JdbcDataSetTest.
        repo.installAgent(exampleGenericAgent(repo, new File(Repository.ROOT, "target/" + repo.port)), false);
        ConfigurationManager.retrieveRepositoryConfigData("DEFAULT_IGM");
        MoManager.instance.createDataSetMo(DATA_SET);
    }

    /**
     * Writes the example generic agent, pointed at this repository and at folders under dir,
     * into dir; returns dir.
     */
    public static File exampleGenericAgent(Repository repo, File dir) throws Exception {
        // The template folder that holds the two XSLT files and agent.properties, resolved against
        // Repository.ROOT.
        File example = new File(Repository.ROOT, "etc/example-generic-agent");
        dir.mkdirs();
        for (String name : new String[] {"nodes2ims.xslt", "ims2csv.xslt"}) {
            // Files.copy without REPLACE_EXISTING throws FileAlreadyExistsException if dir already
            // holds these files, so each call needs a dir that does not yet contain them.
            Files.copy(new File(example, name).toPath(), new File(dir, name).toPath());
        }
        // Three rewrites are applied: the template's LDAP port becomes repo.port, and both the
        // template folder path and the temporary output path become dir, so every file the agent
        // uses lies under dir.
        String props = new String(Files.readAllBytes(new File(example, "agent.properties").toPath()), "ISO-8859-1")
                .replace(":10389/", ":" + repo.port + "/")
                .replace("../etc/example-generic-agent", dir.getPath())
                .replace("/tmp/invobroker-generic", dir.getPath());
        Files.write(new File(dir, "agent.properties").toPath(), props.getBytes("ISO-8859-1"));
        return dir;
    }

    @AfterClass
    public static void down() {
        repo.stop();
    }

    @Before
    public void network() throws Exception {
        // entries() lists the deepest DNs first, so cells are deleted before their RNC. An LDAP
        // server refuses to delete an entry that still has children.
        for (String dn : entries()) {
            repo.server.delete(dn);
        }
        // rnc1 carries two description values. The tests expect them as "north,core" in the XML
        // and as two separate values after a write.
        repo.server.add("dn: friendlyname=rnc1," + BASE, "objectClass: top", "objectClass: networkelement", "friendlyname: rnc1",
                "objectid: 1", "type: RNC", "description: north", "description: core");
        repo.server.add("dn: friendlyname=cell11,friendlyname=rnc1," + BASE, "objectClass: top", "objectClass: networkelement",
                "friendlyname: cell11", "objectid: 11", "type: CELL");
        repo.server.add("dn: friendlyname=cell12,friendlyname=rnc1," + BASE, "objectClass: top", "objectClass: networkelement",
                "friendlyname: cell12", "objectid: 12", "type: CELL");
        repo.server.add("dn: friendlyname=rnc2," + BASE, "objectClass: top", "objectClass: networkelement", "friendlyname: rnc2",
                "objectid: 2", "type: RNC");
    }

    /** The DNs of the entries with a friendlyname, deepest first. */
    static List<String> entries() throws Exception {
        List<String> dns = new ArrayList<String>();
        for (SearchResultEntry e : repo.server.search(BASE, SearchScope.SUB, "(friendlyname=*)").getSearchEntries()) {
            dns.add(e.getDN());
        }
        // Sorts by the number of comma-separated DN parts, most first. A cell DN splits into four
        // parts and an RNC DN into three, so cells come before RNCs.
        dns.sort((a, b) -> b.split(",").length - a.split(",").length);
        return dns;
    }

    static String read() throws Exception {
        // execute(null) returns the URI of the XML file the output controller wrote. The file is
        // read back as UTF-8.
        URI xml = (URI) new OutputModelDataSetGenerationProcess(AGENT, "ExampleGenericOut", DATA_SET).execute(null);
        return new String(Files.readAllBytes(new File(xml.getPath()).toPath()), "UTF-8");
    }

    static void write(String xml) throws Exception {
        // The same changed.xml under the port folder is overwritten on every call.
        File file = new File(Repository.ROOT, "target/" + repo.port + "/changed.xml");
        Files.write(file.toPath(), xml.getBytes("UTF-8"));
        new ModelUpdateProcess(AGENT, "ExampleGenericIntegration", DATA_SET).execute(file.toURI());
    }

    static String xpath(String xml, String path) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8")));
        // With XPathConstants.STRING a path yields the text of its first match, or "" if nothing
        // matches. count() yields 4, which turns into the string "4".
        return (String) XPathFactory.newInstance().newXPath().evaluate(path, doc, XPathConstants.STRING);
    }

    @Test
    public void readsTheSubtreeAsNestedXml() throws Exception {
        String xml = read();
        String rnc1 = "/TMF_SID/TMF_SID_Resource/networkelement[@id='1']";
        assertEquals("rnc1", xpath(xml, rnc1 + "/friendlyname"));
        // The two description values come out as one element with a comma-separated value.
        assertEquals("north,core", xpath(xml, rnc1 + "/description"));
        // concat reads cell11's name and type in one evaluation, giving "cell11;CELL".
        assertEquals("cell11;CELL", xpath(xml, "concat(" + rnc1 + "/networkelement[@id='11']/friendlyname, ';', "
                + rnc1 + "/networkelement[@id='11']/type)"));
        assertEquals("cell12", xpath(xml, rnc1 + "/networkelement[@id='12']/friendlyname"));
        assertEquals("rnc2", xpath(xml, "/TMF_SID/TMF_SID_Resource/networkelement[@id='2']/friendlyname"));
        // The count of 4 (two RNCs and two nested cells) shows that no element is duplicated in
        // the output.
        assertEquals("4", xpath(xml, "count(//networkelement)"));
    }

    @Test
    public void writesTheChangedXmlBack() throws Exception {
        // Three edits are made on read()'s layout. First, cell12's element is removed with its
        // leading tabs and trailing newline; the non-greedy .*? stops at its own end tag, and (?s)
        // lets "." cross lines. Second, cell11's type becomes BIGCELL. Third, a new cell21 with
        // two description values is inserted after rnc2's friendlyname line.
        String xml = read()
                .replaceAll("(?s)\t*<networkelement id=\"12\">.*?</networkelement>\n", "")
                .replaceAll("(?s)(<networkelement id=\"11\">.*?<type>)CELL(</type>)", "$1BIGCELL$2")
                .replace("<friendlyname>rnc2</friendlyname>\n", "<friendlyname>rnc2</friendlyname>\n"
                        + "<networkelement id=\"21\"><friendlyname>cell21</friendlyname><type>CELL</type>"
                        + "<description>a,b</description></networkelement>\n");
        write(xml);
        // The list is in string order: both cell DNs sort before the RNC DNs because "c" precedes
        // "r".
        List<String> expected = new ArrayList<String>(List.of("friendlyname=cell11,friendlyname=rnc1," + BASE,
                "friendlyname=cell21,friendlyname=rnc2," + BASE, "friendlyname=rnc1," + BASE,
                "friendlyname=rnc2," + BASE));
        List<String> actual = entries();
        // entries() orders by depth only, so the list is sorted here to match the expected order.
        Collections.sort(actual);
        assertEquals(expected, actual);
        SearchResultEntry cell11 = repo.server.getEntry("friendlyname=cell11,friendlyname=rnc1," + BASE);
        assertEquals("BIGCELL", cell11.getAttributeValue("type"));
        SearchResultEntry cell21 = repo.server.getEntry("friendlyname=cell21,friendlyname=rnc2," + BASE);
        // objectid is taken from the element's id attribute, "21".
        assertEquals("21", cell21.getAttributeValue("objectid"));
        // "a,b" in the XML is split back into two separate description values.
        assertEquals(List.of("a", "b"), List.of(cell21.getAttributeValues("description")));
        assertTrue(cell21.hasObjectClass("networkelement"));
        // rnc1's two description values survive the write back unchanged.
        assertEquals(List.of("north", "core"),
                List.of(repo.server.getEntry("friendlyname=rnc1," + BASE).getAttributeValues("description")));
    }

    @Test
    public void aFileThatCannotBeReadChangesNothing() throws Exception {
        List<String> before = entries();
        // An unterminated document cannot be parsed, so any exception is swallowed. The directory
        // must then list the same DNs as before.
        try {
            write("<TMF_SID><TMF_SID_Resource>");
        } catch (Exception expected) {
        }
        assertEquals(before, entries());
    }
}
