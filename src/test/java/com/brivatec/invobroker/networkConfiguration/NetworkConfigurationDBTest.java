package com.brivatec.invobroker.networkConfiguration;

import static org.junit.Assert.*;

import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.AgentParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.VHRuleParams;
import com.brivatec.invobroker.networkConfiguration.femto.FemtoLoader;
import com.brivatec.invobroker.testsupport.Repository;
import com.brivatec.invobroker.utils.KeyValuePair;
import com.brivatec.invobroker.utils.NameValuePair;

import java.io.File;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The network configuration database of a femto topology agent installed in a test repository:
 * FemtoLoader loads two UTRAN snapshots (the second changes a value and drops an object) into
 * MariaDB, then the agent's queries are asked as its Agent asks them.
 */
public class NetworkConfigurationDBTest {

    static final String DB_URI = "jdbc://root:@127.0.0.1:3306/nc_test_femto/";
    static final String GW = "Network=Femto,FemtoGateway=FGW1";
    static Repository repo;
    static NetworkConfigurationDB db;
    static File dir;

    @BeforeClass
    public static void load() throws Exception {
        repo = Repository.start();
        dir = new File(Repository.ROOT, "target/nc_test_femto");
        dir.mkdirs();
        Files.write(new File(dir, "agent.properties").toPath(), Arrays.asList(
                "Agent;;FemtoAgent", "agenttype;;topology femto", "inputcontrollers;;FemtoInputController",
                "integrationcontroller;;FemtoIntegrationController", "outputcontrollers;;FemtoOutputController",
                "reportgroups;;FemtoReports", "endAgent",
                "Controller;;FemtoInputController", "datasets;;FemtoInputData", "pollinterval;;10", "endController",
                "Controller;;FemtoIntegrationController", "datasets;;FemtoIntegrationData", "pollinterval;;10", "endController",
                "Controller;;FemtoOutputController", "datasets;;FemtoIntegrationData", "endController",
                "DataSet;;FemtoInputData", "dsaid;;lftp", "dataseturi;;lftp://localhost" + dir + "/UTRAN-SNAP*.xml",
                "timestampformat;;yyyyMMddHHmmss", "endDataSet",
                "DataSet;;FemtoIntegrationData", "dsaid;;jdbc", "dataseturi;;" + DB_URI, "endDataSet",
                "Solution;;FemtoSolution", "users;;admin"));
        repo.installAgent(dir, true);
        rule("FemtoGatewayStates", "standard", null, "SELECT dn FROM Object WHERE typeId = (SELECT id FROM ObjectType WHERE name = 'Femto') AND present = TRUE");
        rule("FemtoReports", "report", "FemtoGatewayStates[,W2DB]", null);
        ConfigurationManager.retrieveRepositoryConfigData("test");
        DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "").createStatement().execute("DROP DATABASE IF EXISTS nc_test_femto");

        db = new NetworkConfigurationDB("FemtoIntegrationData");
        loadSnapshot("20260101020000", "on", "<Femto id=\"F2\"><attributes><userLabel>femto two</userLabel></attributes></Femto>");
        loadSnapshot("20260102020000", "off", "");
    }

    static void rule(String id, String type, String format, String sql) {
        Vector<NameValuePair> v = new Vector<NameValuePair>();
        v.add(new NameValuePair("objectclass", new Vector<String>(Arrays.asList("top", "rule"))));
        v.add(new NameValuePair(VHRuleParams.RULEID, id));
        v.add(new NameValuePair(VHRuleParams.RULETYPE, type));
        if (format != null) v.add(new NameValuePair(VHRuleParams.CONCERTFORMAT, format));
        if (sql != null) v.add(new NameValuePair(VHRuleParams.SQLQUERY, sql));
        assertNull(ConfigurationManager.createVHRule(id, new VHRuleParams(v), true));
    }

    /** Loads a snapshot as the femto integration controller does, then the agent's steps after a load. */
    static void loadSnapshot(String ts, String state, String more) throws Exception {
        File f = new File(dir, "UTRAN-SNAP" + ts + ".xml");
        Files.write(f.toPath(), Arrays.asList("<snapshot><FemtoGateway id=\"FGW1\">",
                "<attributes><userLabel>gateway one</userLabel><state>" + state + "</state></attributes>",
                "<Femto id=\"F1\"><attributes><userLabel>femto one</userLabel><power><value>10</value><value>20</value></power></attributes></Femto>",
                more, "</FemtoGateway></snapshot>"));
        FemtoLoader fl = new FemtoLoader(db.getURIString());
        fl.setFileParams(new String[] {"lftp://localhost" + dir + "/UTRAN-SNAP*.xml", "yyyyMMddHHmmss"});
        fl.run(f.getPath());
        db.createAttributeTypeTable();
        db.buildTopology();
        db.createTypedTables();
        assertEquals(Boolean.TRUE, db.executeAgentReportGroups("FemtoAgent").getKey());
    }

    @AfterClass
    public static void down() {
        db.closeConnection();
        repo.stop();
    }

    static String values(Attribute[] attrs) {
        StringBuilder s = new StringBuilder();
        for (Attribute a : attrs) s.append(a.getName()).append('=').append(a.getValue()).append(';');
        return s.toString();
    }

    @Test
    public void topologyAndAttributes() {
        Node skeleton = db.fetchTopologySkeleton(false);
        assertEquals("Network=Femto", skeleton.getDN());
        assertEquals(GW, skeleton.getChildren().get(0).getDN());
        assertEquals("[Femto=F1]", db.fetchChildrenForDN(GW, null, true, false).toString());
        Node f1 = db.fetchNodeForDN(GW + ",Femto=F1");
        StringBuilder pairs = new StringBuilder();
        for (NameValuePair p : f1.getAttributes()) pairs.append(p.getName()).append('=').append(p.getValue()).append(';');
        assertEquals("power=10|20;userLabel=femto one;", pairs.toString());
        assertTrue(db.checkDNExists(GW));
        assertEquals("state=off;userLabel=gateway one;", values(db.fetchAttributes(GW)));
        assertEquals("state=on;userLabel=gateway one;", values(db.fetchAttributesForSpecificTime(GW, "2026-01-01")));
        assertEquals("[Femto, FemtoGateway, Network]", Arrays.toString(db.fetchAllManagedObjectTypes()));
        assertEquals("[power, userLabel]", Arrays.toString(db.fetchAllAttributeNames("Femto")));
        assertEquals(GW + ",Femto=F1", db.getNodeAutoSuggestResults("f1").get(0).getKey());
        assertEquals(GW + ",Femto=F1", db.fetchDNFromMOName("Femto=F1"));
        assertEquals(GW, db.fetchDNFromMOName("FGW1"));
        assertEquals("02/01/2026", db.fetchLastDataLoadDate());
    }

    @Test
    public void secondLoadKeepsHistory() {
        ValueHistory[] vh = db.fetchValueHistory(new String[] {GW}, null, null, new String[] {"state"}, 0, null);
        assertEquals(1, vh.length);
        assertEquals("on", vh[0].getChanges().get(0).getValue());
        assertEquals("off", vh[0].getChanges().get(1).getValue());
        assertEquals("2026-01-02 02:00:00", vh[0].getChanges().get(1).getTstamp());
        assertEquals("on", db.fetchPreviousValueForDN(GW, "state"));

        ValueHistory[] changes = db.fetchAllValueChanges(GW, true, false, null, null, null, null, 0, null);
        assertEquals(2, changes.length);
        assertEquals("state", changes[0].getName());
        assertEquals("off", changes[0].getChanges().get(0).getValue());
        assertEquals(GW + ",Femto=F2", changes[1].getMoi());
        assertNull(changes[1].getChanges().get(0).getValue());

        assertFalse(db.checkDNExists(GW + ",Femto=F2"));
        assertEquals("userLabel=femto two;", values(db.fetchAttributesForSpecificTime(GW + ",Femto=F2", "2026-01-01")));
        ValueHistory[] objects = db.getObjectHistoryChildMOsInc(GW, null, null, 0);
        assertEquals("deleted", objects[2].getChanges().get(1).getValue());
    }

    @Test
    public void queriesReportGroupsAndChecks() {
        KeyValuePair<String[], String[][]> r = db.executeMySQLQuery("SELECT dn FROM Object WHERE dn LIKE '%F1'", true, "nc_test_result", "g1");
        assertEquals("[[" + GW + ",Femto=F1]]", Arrays.deepToString(r.getValue()));
        r = db.executeMySQLQuery("SELECT objectId, Femto, power FROM Femto", true, null, null);
        assertEquals("[objectId, Femto, power]", Arrays.toString(r.getKey()));
        assertEquals("F1", r.getValue()[0][1]);
        assertEquals("10|20", r.getValue()[0][2]);

        r = db.executeReportGroup("FemtoReports", false, true);
        assertEquals("[[FemtoGatewayStates], [dn], [" + GW + ",Femto=F1]]", Arrays.deepToString(r.getValue()));

        r = db.fetchCheckSummaryTable();
        String summary = Arrays.deepToString(r.getValue());
        assertTrue(summary, summary.contains("[FemtoGatewayStates, FemtoReports, "));
        assertTrue(summary, summary.contains("[nc_test_result, g1, "));
        r = db.fetchCheckTableData("FemtoGatewayStates");
        assertEquals(GW + ",Femto=F1", r.getValue()[0][0]);
        assertEquals(1, r.getValue().length);
    }

    @Test
    public void wrongDnAndSqlErrorsAreAnswered() {
        assertNull(db.fetchNodeForDN("Network=Nowhere"));
        assertFalse(db.checkDNExists("Network=Nowhere"));
        assertEquals(0, db.fetchChildrenForDN("Network=Nowhere", null, false, false).size());
        assertEquals(0, db.fetchAttributes("Network=Nowhere").length);
        assertNull(db.fetchDNFromMOName("Nowhere"));
        KeyValuePair<String[], String[][]> r = db.executeMySQLQuery("SELECT nosuch FROM Object", true, null, null);
        assertNull(r.getKey());
        assertTrue(r.getValue()[0][0].contains("Unknown column 'nosuch'"));
        assertNull(db.fetchCheckTableData("Object; DROP TABLE Object").getKey());
        assertEquals(Boolean.FALSE, db.executeAgentReportGroups("NoSuchAgent").getKey());
    }
}
