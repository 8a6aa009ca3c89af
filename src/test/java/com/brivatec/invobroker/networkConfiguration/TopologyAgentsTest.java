/*
 * Installs six agent folders copied from their etc/ templates under target/ta and starts one
 * system manager process. Each agent.properties is first rewritten to point at this test's
 * folders, at databases prefixed ta_, at the repository's log folder and at a one-second poll.
 * Dated input files are then dropped into the in folders before the manager starts. The
 * repository, manager, client and date stamp are static, set once in start and released in stop.
 * Each test polls the manager's ImsManagerIF client until the agent it checks has loaded
 * something. The ARNE test changes shared state by writing a later export.
 */
package com.brivatec.invobroker.networkConfiguration;

import static com.brivatec.invobroker.networkConfiguration.TopologyLoadersTest.IN;
import static com.brivatec.invobroker.networkConfiguration.TopologyLoadersTest.ncDb;
import static com.brivatec.invobroker.testsupport.MariaDb.sql;
import static org.junit.Assert.*;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.VHRuleParams;
import com.brivatec.invobroker.imsManager.ImsManagerIF;
import com.brivatec.invobroker.testsupport.Await;
import com.brivatec.invobroker.testsupport.Repository;
import com.brivatec.invobroker.testsupport.SystemManagerProcess;
import com.brivatec.invobroker.utils.KeyValuePair;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The README's example agents etc/arne-agent, ericsson2g-agent, nokia2g-agent, ericssonhw-agent,
 * opencellcm-agent and intersystem-agent, installed in one repository (their folders under
 * target/ta, their databases ta_..., the inter-system agent's that of the ericsson-hw agent, polling
 * every second) and run by one system manager started
 * from bin/. Each loads input files dated today; a client asks through ImsManagerIF.
 */
public class TopologyAgentsTest {

    /**
     * Date stamp used in every input file name. It is computed once when the class loads, so a run
     * that crosses midnight keeps the earlier day.
     */
    static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());
    static Repository repo;
    static SystemManagerProcess manager;
    static ImsManagerIF igm;
    /**
     * Root of the installed agents; each agent gets a subfolder under its short name, holding an
     * in folder and its rewritten agent.properties.
     */
    static File dir = new File(Repository.ROOT, "target/ta");

    @BeforeClass
    public static void start() throws Exception {
        // The repository has to be running before any agent can be installed into it.
        repo = Repository.start();
        // Removes whatever an earlier run left under target/ta, so no stale input is picked up.
        SystemManagerProcess.delete(dir);
        // These two databases are only dropped here, not given the NC schema, unlike the two 2G
        // databases below.
        sql("", "DROP DATABASE IF EXISTS ta_EricssonHw", "DROP DATABASE IF EXISTS ta_OpencellCM");
        // the 2G loaders map the object types they meet to the ids of ObjectType
        ncDb("ta_Ericsson2G");
        sql("ta_Ericsson2G", "INSERT INTO ObjectType(name) VALUES('SubNetwork'),('BSC'),('CELL')");
        // The second 2G database gets its own four ObjectType rows.
        ncDb("ta_Nokia2G");
        sql("ta_Nokia2G", "INSERT INTO ObjectType(name) VALUES('PLMN'),('BSC'),('BCF'),('BTS')");
        // Each name picks the etc/<name>-agent template and also names the folder under target/ta.
        for (String agent : new String[] {"arne", "ericsson2g", "nokia2g", "ericssonhw", "opencellcm", "intersystem"}) {
            File agentDir = new File(dir, agent);
            new File(agentDir, "in").mkdirs();
            // Read as ISO-8859-1 and written back the same way, so bytes outside ASCII survive.
            // Temp paths move into target/ta, the InterSystem path becomes the EricssonHw one,
            // every database on port 3306 gains the ta_ prefix, and logs go to the repository's
            // folder. Any positive poll interval is cut to one second, for example
            // pollinterval;;300 becomes pollinterval;;1.
            String props = new String(Files.readAllBytes(new File(Repository.ROOT, "etc/" + agent + "-agent/agent.properties").toPath()), "ISO-8859-1")
                    .replace("/tmp/invobroker-", dir.getPath() + "/").replace("/InterSystem/", "/EricssonHw/")
                    .replace("3306/", "3306/ta_").replace("../logs", repo.logs.getPath()).replaceAll("pollinterval;;[1-9]\\d*", "pollinterval;;1");
            Files.write(new File(agentDir, "agent.properties").toPath(), props.getBytes("ISO-8859-1"));
            // the input controllers take only files newer than their last local copy
            SystemManagerProcess.delete(new File(Repository.ROOT, "localFtpDir/" + props.replaceAll("(?s).*\nAgent;;(\\w+).*", "$1")));
            // Fails the class setup, showing the installer's output, whenever that output mentions
            // failed.
            String out = repo.installAgent(agentDir, true);
            assertFalse(out, out.contains("failed"));
        }
        // First node export, timed 02:00. It holds RNC01 with a site and a relation to RBS01, plus
        // RBS01 itself; the ARNE test later writes a 03:00 export.
        arne("020000", "<Relationship><AssociableNode TO_FDN=\"SubNetwork=ONRM,ManagedElement=RBS01\"/></Relationship>", "");
        // The first row of each file is a header. The rows give cells C1 and C2 under BSC01, then
        // a neighbour relation from C1 to C2 with hoc 7, then channel group 0 of C2.
        write("ericsson2g/in/CDS_cell_valid_" + TODAY + ".txt", "NW BSC CELL cgi bcc", "SN1 BSC01 C1 240-99-1-1 3", "SN1 BSC01 C2 240-99-1-2 5");
        write("ericsson2g/in/CDS_n_cell_" + TODAY + ".txt", "NW BSC CELL n_cell_1 hoc", "SN1 BSC01 C1 C2 7");
        write("ericsson2g/in/CDS_ch_group_" + TODAY + ".txt", "NW BSC CELL ch_group_0 hsn", "SN1 BSC01 C2 0 12");
        // The three loader fixtures are copied under today's date with time 020000.
        for (String f : new String[] {"BSC", "BCF", "BTS"}) copy("N2G_" + f + ".xml", "nokia2g/in/N2G_" + f + "_" + TODAY + "020000.xml");
        // The fixtures dated 20150413 are renamed to today's date.
        copy("EHW_20150413.csv", "ericssonhw/in/EHW_" + TODAY + ".csv");
        copy("CM_20150413.csv", "opencellcm/in/CM_" + TODAY + ".csv");
        manager = SystemManagerProcess.start(repo, "InterSystemAgent");
        // Every later query goes through this client of the started manager.
        igm = manager.ims;
    }

    /**
     * Writes ARNE_<today><time>.xml. relation goes inside RNC01 after its site and more goes after
     * RBS01, so callers can drop the relation or add nodes.
     */
    static void arne(String time, String relation, String more) throws Exception {
        write("arne/in/ARNE_" + TODAY + time + ".xml", "<Model><ManagedElement><ManagedElementId string=\"RNC01\"/><primaryType type=\"RNC\"/>",
                "<associatedSite string=\"Site1\"/>" + relation,
                "</ManagedElement><ManagedElement><ManagedElementId string=\"RBS01\"/><primaryType type=\"RBS\"/></ManagedElement>", more, "</Model>");
    }

    /**
     * Writes to file.tmp first and renames it into place, so a polling controller never reads a
     * half-written file. The test fails if the rename does not succeed.
     */
    static void write(String name, String... lines) throws Exception {
        File tmp = new File(dir, "file.tmp");
        Files.write(tmp.toPath(), Arrays.asList(lines));
        assertTrue(tmp.renameTo(new File(dir, name)));
    }

    /**
     * Copies a fixture from the loaders resource folder, overwriting a file already at the target.
     */
    static void copy(String from, String to) throws Exception {
        Files.copy(new File(Repository.ROOT, IN + from).toPath(), new File(dir, to).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @AfterClass
    public static void stop() throws Exception {
        // manager stays null if start failed before launching it; the repository is stopped either
        // way.
        if (manager != null) manager.stop();
        repo.stop();
    }

    /** The rows of a query that the agent answers (waiting up to a minute for any). */
    static String query(String agent, String sql) throws Exception {
        // the agent is registered before its init has opened the database: Await takes an exception as not yet
        KeyValuePair<String[], String[][]> r = Await.until(60, () -> igm.executeMySQLQuery(agent, sql, true, null, null, "admin"),
                answer -> answer.getKey() != null && answer.getValue().length > 0);
        // Checks again after the wait, so an agent that never answered fails with its name in the
        // message.
        assertTrue(agent + " loaded nothing", r.getKey() != null && r.getValue().length > 0);
        // Rows print as nested lists, for example [[SubNetwork=SN1], [...]], which the tests
        // compare as text.
        return Arrays.deepToString(r.getValue());
    }

    /**
     * Only rows flagged present are listed, sorted by dn, so the text is stable from one load to
     * the next.
     */
    static String dns(String agent) throws Exception {
        return query(agent, "SELECT dn FROM Object WHERE present = TRUE ORDER BY dn");
    }

    /**
     * Polls the ARNE agent's auto-suggest for up to a minute until it returns any node matching
     * text.
     */
    static ArrayList<Node> arneNodes(String text) throws Exception {
        ArrayList<Node> nodes = Await.until(60, () -> igm.getARNENodeAutoSuggestResults("ARNEAgent", text), found -> !found.isEmpty());
        assertTrue("ARNEAgent did not load " + text, !nodes.isEmpty());
        return nodes;
    }

    // a later export replaces the nodes, and the relations of the earlier one are not applied again
    @Test
    public void arneAgentKeepsTheNodesAndTheirRelations() throws Exception {
        // RNC01 is found by its id and stored under the dn RNC=RNC01, with the relation shown from
        // both ends.
        ArrayList<Node> nodes = arneNodes("RNC01");
        assertEquals(1, nodes.size());
        assertEquals("RNC=RNC01", nodes.get(0).getDN());
        assertEquals("[RBS - RBS01]", nodes.get(0).getLogicalRelatives().toString());
        assertEquals("[RNC - RNC01]", igm.getARNENodeAutoSuggestResults("ARNEAgent", "RBS01").get(0).getLogicalRelatives().toString());

        // The 03:00 export drops the relation and adds RBS02.
        arne("030000", "", "<ManagedElement><ManagedElementId string=\"RBS02\"/><primaryType type=\"RBS\"/></ManagedElement>");
        // Waiting for RBS02 shows the second export has been loaded before RBS01 is checked again.
        arneNodes("RBS02");
        // RBS01 is still there, but its relatives are now empty.
        assertEquals("[]", igm.getARNENodeAutoSuggestResults("ARNEAgent", "RBS01").get(0).getLogicalRelatives().toString());
    }

    @Test
    public void ericsson2GAgentLoadsTheThreeFiles() throws Exception {
        String bsc = "SubNetwork=SN1,BSC=BSC01";
        // Four dns: the subnetwork, the BSC and the two cells from the valid-cell file.
        assertEquals("[[SubNetwork=SN1], [" + bsc + "], [" + bsc + ",CELL=C1], [" + bsc + ",CELL=C2]]", dns("Ericsson2GAgent"));
        // C1 holds the cell file's cgi and bcc and the neighbour file's n_cell_1 entry; that
        // entry's hoc value appears as n_cell_1.hoc.
        assertEquals("[[bcc, 3], [cgi, 240-99-1-1], [n_cell_1, C2], [n_cell_1.hoc, 7]]", query("Ericsson2GAgent",
                "SELECT A.name, A.value FROM Object O JOIN Attribute A ON A.objectId = O.id WHERE O.dn LIKE '%C1' ORDER BY A.name"));
    }

    @Test
    public void nokia2GAgentLoadsTheMergedFiles() throws Exception {
        String dns = dns("Nokia2GAgent");
        // Checked with contains, because the merged exports may also hold other objects, such as
        // the BCF-3 seen in the merge test.
        assertTrue(dns, dns.contains("[PLMN=PLMN,BSC=1 BSC one], [PLMN=PLMN,BSC=1 BSC one,BCF=2 site two], [PLMN=PLMN,BSC=1 BSC one,BCF=2 site two,BTS=4]"));
    }

    @Test
    public void hardwareAndOpencellAgentsLoadTheirFiles() throws Exception {
        // The root of each dn carries the database name, here with the ta_ prefix added in start.
        String wbts = "Hardware=ta_EricssonHw,RNC=RNC1,WBTS=WBTS1";
        assertEquals("[[Hardware=ta_EricssonHw], [Hardware=ta_EricssonHw,RNC=RNC1], [" + wbts + "], [" + wbts + ",Card=S001], ["
                + wbts + ",Card=S002]]", dns("EricssonHwAgent"));
        String sw = "Config=ta_OpencellCM,Site=S1,Switch=SW1";
        assertEquals("[[Config=ta_OpencellCM], [Config=ta_OpencellCM,Site=S1], [" + sw + "], [" + sw + ",Femto=F1], [" + sw
                + ",Femto=F2]]", dns("OpencellCMAgent"));
    }

    /**
     * Builds a rule from objectclass top and rule, its id, its type and one more attribute. Any
     * non-null value returned by createVHRule fails the test.
     */
    static void rule(String id, String type, String attribute, String value) throws Exception {
        java.util.Vector<com.brivatec.invobroker.utils.NameValuePair> v = new java.util.Vector<com.brivatec.invobroker.utils.NameValuePair>();
        v.add(new com.brivatec.invobroker.utils.NameValuePair("objectclass", new java.util.Vector<String>(Arrays.asList("top", "rule"))));
        v.add(new com.brivatec.invobroker.utils.NameValuePair(VHRuleParams.RULEID, id));
        v.add(new com.brivatec.invobroker.utils.NameValuePair(VHRuleParams.RULETYPE, type));
        v.add(new com.brivatec.invobroker.utils.NameValuePair(attribute, value));
        assertNull(igm.createVHRule(id, new VHRuleParams(v), true, "admin"));
    }

    // once every topology agent has loaded today's data, a trigger file runs the report group
    @Test
    public void interSystemAgentReportsAcrossTheLoadedAgents() throws Exception {
        // A standard check selecting the femto dns of the CM database; the CM fixture gives two,
        // F1 and F2.
        rule("ta_cross_femtos", "standard", VHRuleParams.SQLQUERY, "SELECT dn FROM ta_OpencellCM.Object WHERE dn LIKE '%,Femto=%'");
        // A report rule that lists the check above with the W2DB option in brackets.
        rule("ta_cross_reports", "report", VHRuleParams.CONCERTFORMAT, "ta_cross_femtos[,W2DB]");
        igm.assignReportGroupToAgent("InterSystemAgent", "ta_cross_reports", "admin");
        // Each dns call blocks until that agent has data, so the trigger is written only after all
        // four have loaded.
        dns("Ericsson2GAgent");
        dns("EricssonHwAgent");
        dns("OpencellCMAgent");
        dns("Nokia2GAgent");
        // Trigger file dated today at 03:00 for the inter-system agent's input folder.
        write("intersystem/in/TRIGGER_" + TODAY + "030000.txt", "go");
        // Passes once the check table holds exactly the two femto rows.
        assertTrue("no report", Await.holds(() -> {
            KeyValuePair<String[], String[][]> r = igm.getCheckTableData("ta_cross_femtos", "admin");
            return r.getKey() != null && r.getValue().length == 2;
        }));
    }
}
