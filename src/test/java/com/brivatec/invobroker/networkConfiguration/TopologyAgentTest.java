/*
 * Runs a topology agent end to end. Setup installs the agent from the README example with its
 * folder and database changed, then writes the first snapshot and starts the system manager, and
 * the tests reach the agent through the manager's ImsManagerIF. The first test writes a second
 * snapshot, so any assertion about history depends on that later load. All tests share one
 * repository, one manager and one agent database. Snapshots are renamed into the input folder so
 * the controller never reads a half-written file, and the timestamp in each file name becomes the
 * load time that the history queries return.
 */
package com.brivatec.invobroker.networkConfiguration;

import static com.brivatec.invobroker.testsupport.MariaDb.sql;
import static org.junit.Assert.*;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.VHRuleParams;
import com.brivatec.invobroker.imsManager.ImsManagerIF;
import com.brivatec.invobroker.testsupport.Await;
import com.brivatec.invobroker.testsupport.Repository;
import com.brivatec.invobroker.testsupport.SystemManagerProcess;
import com.brivatec.invobroker.utils.KeyValuePair;
import com.brivatec.invobroker.utils.NameValuePair;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A femto topology agent run by the system manager (a child JVM started from bin/ as the README
 * starts it): its input controller picks up UTRAN snapshots from a folder, its integration
 * controller loads them into a MariaDB network configuration database, and a client asks through
 * ImsManagerIF. The second snapshot changes a value and drops an object.
 */
public class TopologyAgentTest {

    /**
     * Must match the agent name in the installed properties, since every ImsManagerIF call and the
     * local copy folder use it.
     */
    static final String AGENT = "FemtoAgent";
    static final String GW = "Network=Femto,FemtoGateway=FGW1";
    static final String F2 = GW + ",Femto=F2";
    static Repository repo;
    static SystemManagerProcess manager;
    static ImsManagerIF igm;
    static File in;

    @BeforeClass
    public static void start() throws Exception {
        repo = Repository.start();
        // Dropping the database makes each run start with no history from earlier runs.
        sql("", "DROP DATABASE IF EXISTS nc_test_femto_ims");
        File dir = new File(Repository.ROOT, "target/nc_test_femto_ims");
        in = new File(dir, "in");
        in.mkdirs();
        // the README's example agent, reading this folder into its own database, polling every second
        repo.writeAgent("femto-agent", dir, props -> props.replace("/tmp/invobroker-femto/in", in.getPath()).replace("/Femto/", "/nc_test_femto_ims/")
                .replace("pollinterval;;10", "pollinterval;;1"));
        // the input controller takes only files newer than its last local copy
        SystemManagerProcess.delete(new File(Repository.ROOT, "localFtpDir/" + AGENT));
        // Overwrite is true so that an agent entry left by an earlier run takes this run's folder
        // and database.
        String out = repo.installAgent(dir, true);
        assertFalse(out, out.contains("failed"));
        // First snapshot: the gateway is "on", F1 has a label and power 10 and 20, and F2 exists.
        snapshot("20260101020000", "on", "<userLabel>femto one</userLabel>", "<Femto id=\"F2\"><attributes><userLabel>femto two</userLabel></attributes></Femto>");

        manager = SystemManagerProcess.start(repo, AGENT);
        igm = manager.ims;
        // Setup returns only once the first snapshot, with F2, is loaded.
        waitFor(F2, true);
    }

    static void snapshot(String ts, String state, String f1Label, String more) throws Exception {
        // Written outside the input folder first, so the input controller only ever sees the
        // finished file.
        File tmp = new File(in.getParentFile(), "snapshot.tmp");
        Files.write(tmp.toPath(), Arrays.asList("<snapshot><FemtoGateway id=\"FGW1\">",
                "<attributes><userLabel>gateway one</userLabel><state>" + state + "</state></attributes>",
                "<Femto id=\"F1\"><attributes>" + f1Label + "<power><value>10</value><value>20</value></power></attributes></Femto>",
                more, "</FemtoGateway></snapshot>"));
        // The file name carries the timestamp the load is recorded under, for example
        // 20260101020000 becomes 2026-01-01 02:00:00.
        assertTrue(tmp.renameTo(new File(in, "UTRAN-SNAP" + ts + ".xml")));
    }

    /** Waits (up to a minute) until the agent has loaded dn, or has it no more. */
    static void waitFor(String dn, boolean exists) throws Exception {
        // the agent is registered before its init has opened the database: Await takes an exception as not yet
        assertTrue("agent did not load " + dn, Await.holds(() -> igm.checkDNExists(AGENT, dn) == exists));
    }

    @AfterClass
    public static void stop() throws Exception {
        // Null when setup failed before the manager started.
        if (manager != null) {
            manager.stop();
        }
        repo.stop();
    }

    /**
     * Joins name=value; for each attribute in order. An empty array gives "".
     */
    static String values(com.brivatec.invobroker.networkConfiguration.Attribute[] attrs) {
        StringBuilder s = new StringBuilder();
        for (com.brivatec.invobroker.networkConfiguration.Attribute a : attrs) s.append(a.getName()).append('=').append(a.getValue()).append(';');
        return s.toString();
    }

    /**
     * Creates a rule entry. A report rule carries its format of rule names, any other rule carries
     * an SQL query, and a null return means success.
     */
    static void rule(String id, String type, String format) throws Exception {
        Vector<NameValuePair> v = new Vector<NameValuePair>();
        v.add(new NameValuePair("objectclass", new Vector<String>(Arrays.asList("top", "rule"))));
        v.add(new NameValuePair(VHRuleParams.RULEID, id));
        v.add(new NameValuePair(VHRuleParams.RULETYPE, type));
        v.add(new NameValuePair(type.equals("report") ? VHRuleParams.CONCERTFORMAT : VHRuleParams.SQLQUERY, format));
        assertNull(igm.createVHRule(id, new VHRuleParams(v), true, "admin"));
    }

    @Test
    public void loadsAndAnswersThenKeepsHistory() throws Exception {
        // The skeleton's root is the network, with the gateway as its first child.
        Node skeleton = igm.getTopologySkeleton(AGENT, false);
        assertEquals("Network=Femto", skeleton.getDN());
        assertEquals(GW, skeleton.getChildren().get(0).getDN());
        assertEquals("[Femto=F1, Femto=F2]", igm.getChildrenForDN(AGENT, GW, null, false, false).toString());
        Node f1 = igm.getNodeForDN(AGENT, GW + ",Femto=F1");
        assertEquals("power", f1.getAttributes().get(0).getName());
        // A multi-valued attribute comes back as its values joined by "|".
        assertEquals("10|20", f1.getAttributes().get(0).getValue());
        // Attributes come back ordered by name, state before userLabel, not in snapshot order.
        assertEquals("state=on;userLabel=gateway one;", values(igm.getAttributesForDN(AGENT, GW)));
        assertEquals("[Femto, FemtoGateway, Network]", Arrays.toString(igm.getAllManagedObjectTypes(AGENT)));
        assertEquals("[power, userLabel]", Arrays.toString(igm.getAllAttributeNames(AGENT, "Femto")));
        // The lowercase query still finds Femto=F1.
        assertEquals(GW + ",Femto=F1", igm.getNodeAutoSuggestResults(AGENT, "f1").get(0).getKey());
        assertEquals(F2, igm.getDNFromMOName(AGENT, "Femto=F2"));

        // the report group, assigned to the agent, runs after the next load
        rule("FemtoList", "standard", "SELECT dn FROM Object WHERE dn LIKE '%,Femto=%' AND present = TRUE");
        rule("FemtoReports", "report", "FemtoList[,W2DB]");
        // The group is assigned before the second snapshot, so it runs against the load that drops
        // F2.
        igm.assignReportGroupToAgent(AGENT, "FemtoReports", "admin");

        // the gateway's state changes, F1 loses its label, F2 is gone
        snapshot("20260102020000", "off", "", "");
        waitFor(F2, false);
        assertEquals("state=off;userLabel=gateway one;", values(igm.getAttributesForDN(AGENT, GW)));
        // Queries at a past date return what the first load held.
        assertEquals("state=on;userLabel=gateway one;", values(igm.getAttributesForSpecificTime(AGENT, GW, "2026-01-01")));
        assertEquals("userLabel=femto two;", values(igm.getAttributesForSpecificTime(AGENT, F2, "2026-01-01")));
        assertEquals("", values(igm.getAttributesForSpecificTime(AGENT, F2, "2026-01-02")));

        ValueHistory[] vh = igm.getValueHistory(AGENT, new String[] {GW}, "2026-01-01", "2026-01-02", new String[] {"state"}, 0, null, "admin");
        assertEquals("on", vh[0].getChanges().get(0).getValue());
        assertEquals("off", vh[0].getChanges().get(1).getValue());
        // Three changes under the gateway: its state, F1's removed label and F2's removal, with
        // null marking a removed value.
        ValueHistory[] changes = igm.getAllValueChanges(AGENT, GW, true, false, null, null, null, null, 0, null, "admin");
        assertEquals(3, changes.length);
        assertEquals("state", changes[0].getName());
        // The change takes the second file's timestamp.
        assertEquals("2026-01-02 02:00:00", changes[0].getChanges().get(0).getTstamp());
        assertEquals(GW + ",Femto=F1", changes[1].getMoi());
        assertEquals("userLabel", changes[1].getName());
        assertNull(changes[1].getChanges().get(0).getValue());
        assertEquals(F2, changes[2].getMoi());
        assertNull(changes[2].getChanges().get(0).getValue());
        assertEquals("power=10|20;", values(igm.getAttributesForDN(AGENT, GW + ",Femto=F1")));
        assertEquals("on", igm.getPreviousValueForDN(AGENT, GW, "state"));
        ValueHistory[] objects = igm.getObjectHistoryChildMOsInc(AGENT, GW, null, null, 0, "admin");
        // F2 is the third object in the history, and its second change is the deletion.
        assertEquals(F2, objects[2].getMoi());
        assertEquals("deleted", objects[2].getChanges().get(1).getValue());

        // After the second load the rule's stored result holds F1 alone, with its presence and
        // date columns.
        KeyValuePair<String[], String[][]> r = igm.getCheckTableData("FemtoList", "admin");
        assertEquals("[dn, present, firstDate, lastDate]", Arrays.toString(r.getKey()));
        assertEquals(GW + ",Femto=F1", r.getValue()[0][0]);
        assertEquals(1, r.getValue().length);
        // The summary lists each rule with the group it belongs to.
        assertTrue(Arrays.deepToString(igm.getCheckSummaryTable("admin").getValue()).contains("[FemtoList, FemtoReports, "));
    }

    @Test
    public void queriesAndReportGroups() throws Exception {
        // The ad hoc result is also stored under "nc_test_femtos", so it can then be read back as
        // a check table.
        KeyValuePair<String[], String[][]> r = igm.executeMySQLQuery(AGENT, "SELECT objectId, Femto, power FROM Femto ORDER BY Femto", true, "nc_test_femtos", "adhoc", "admin");
        assertEquals("[objectId, Femto, power]", Arrays.toString(r.getKey()));
        assertEquals("10|20", r.getValue()[0][2]);
        // Column 1 is Femto. Ordering by it puts F1 first.
        assertEquals("F1", igm.getCheckTableData("nc_test_femtos", "admin").getValue()[0][1]);
        // a quote of one kind inside a quote of the other does not end it, nor does the ; in it
        assertEquals("it's; here", igm.executeMySQLQuery(AGENT, "SELECT \"it's; here\" AS t", true, null, null, "admin").getValue()[0][0]);

        rule("GatewayStates", "standard", "SELECT name, value FROM Attribute WHERE name = 'state' AND deleted = FALSE");
        rule("GatewayReports", "report", "GatewayStates");
        // Rows come back as rule names, then column names, then data.
        r = igm.executeReportGroup(AGENT, "GatewayReports", false, true);
        assertEquals("[GatewayStates]", Arrays.toString(r.getValue()[0]));
        assertEquals("[name, value]", Arrays.toString(r.getValue()[1]));
        assertEquals("state", r.getValue()[2][0]);
    }

    @Test
    public void wrongDnAndSqlErrorsAreAnswered() throws Exception {
        // An unknown DN gives null, false or an empty result rather than an exception.
        assertNull(igm.getNodeForDN(AGENT, "Network=Nowhere"));
        assertFalse(igm.checkDNExists(AGENT, "Network=Nowhere"));
        assertEquals(0, igm.getChildrenForDN(AGENT, "Network=Nowhere", null, false, false).size());
        assertEquals(0, igm.getAttributesForDN(AGENT, "Network=Nowhere").length);
        assertNull(igm.getDNFromMOName(AGENT, "Nowhere"));
        // An SQL error comes back with a null header and the database's message in the first cell.
        KeyValuePair<String[], String[][]> r = igm.executeMySQLQuery(AGENT, "SELECT nosuch FROM Object", true, null, null, "admin");
        assertNull(r.getKey());
        assertTrue(r.getValue()[0][0].contains("Unknown column 'nosuch'"));
        // A table name carrying a second statement gets no header.
        assertNull(igm.getCheckTableData("Object; DROP TABLE Object", "admin").getKey());
        r = igm.executeReportGroup(AGENT, "NoSuchGroup", false, true);
        assertEquals("not a report group", r.getValue()[0][1]);
    }
}
