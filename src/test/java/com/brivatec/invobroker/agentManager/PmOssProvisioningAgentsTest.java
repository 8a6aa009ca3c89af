package com.brivatec.invobroker.agentManager;

import static com.brivatec.invobroker.testsupport.Await.await;
import static com.brivatec.invobroker.testsupport.MariaDb.rows;
import static com.brivatec.invobroker.testsupport.MariaDb.sql;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.imsManager.ImsManagerIF;
import com.brivatec.invobroker.testsupport.Repository;
import com.brivatec.invobroker.testsupport.SystemManagerProcess;
import com.brivatec.invobroker.utils.KeyValuePair;
import com.brivatec.invobroker.utils.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The pm samsung, bizmaps and ttms (with pm erni), osscc e2g and e3g (with the inter-system
 * topology agent), provisioning and ossupdate (with the E3GAgent topology agent) example agents of
 * etc/, installed in one repository and run by the system manager started from bin/; their folders
 * and databases are this test's. Files are put in the input folders once the manager runs.
 */
public class PmOssProvisioningAgentsTest {

    static final String USER = "pmoss";
    static final String CELL = "SubNetwork=ONRM_ROOT_MO,MeContext=RNC01,ManagedElement=1,RncFunction=1";
    static final String[] AGENTS = {"SamsungAgent", "BizMapsAgent", "ErniAgent", "TtmsAgent", "InterSystemAgent",
            "Oss2gCcAgent", "Oss3gCcAgent", "ProvisioningAgent", "E3GAgent", "OssUpdateAgent"};
    static Repository repo;
    static SystemManagerProcess manager;
    static ImsManagerIF ims;
    static File dir;

    /** Writes etc/<name>/agent.properties with this test's folders and databases into dir/<name>. */
    static File agent(String name, String... replacements) throws Exception {
        return repo.writeAgent(name, new File(dir, name), props -> {
            props = props.replaceAll("/tmp/invobroker-", dir.getPath() + "/").replaceAll("pollinterval;;[1-9]\\d*", "pollinterval;;1");
            for (int i = 0; i < replacements.length; i += 2) {
                props = props.replace(replacements[i], replacements[i + 1]);
            }
            return props;
        });
    }

    static void install(String name, String... replacements) throws Exception {
        String out = repo.installAgent(agent(name, replacements), true);
        assertTrue(out, out.contains("Agent Installed is: "));
    }

    static void copy(String from, String to) throws Exception {
        File target = new File(dir, to);
        target.getParentFile().mkdirs();
        Files.copy(new File(Repository.ROOT, from).toPath(), target.toPath());
    }

    static String read(File f) throws Exception {
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "ISO-8859-1") : "";
    }

    /** The text of the files of a folder whose names end with the suffix. */
    static String files(String folder, String suffix) throws Exception {
        StringBuilder text = new StringBuilder();
        File[] files = new File(dir, folder).listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().endsWith(suffix)) {
                text.append(read(f));
            }
        }
        return text.toString();
    }

    @BeforeClass
    public static void start() throws Exception {
        repo = Repository.start();
        dir = repo.logs.getParentFile();
        for (String agentId : AGENTS) {
            SystemManagerProcess.delete(new File(Repository.ROOT, "localFtpDir/" + agentId));
        }
        SystemManagerProcess.delete(new File(Repository.ROOT, "agents/Provisioning/etc/OssLoadFiles/3G/PmossSite"));
        sql("", "DROP DATABASE IF EXISTS pmoss_e3g", "DROP DATABASE IF EXISTS pmoss_intersystem",
                "DROP DATABASE IF EXISTS pmoss_atoll", "CREATE DATABASE pmoss_atoll",
                "CREATE TABLE pmoss_atoll.Sites(name VARCHAR(20), site_name VARCHAR(20), longitude DOUBLE, latitude DOUBLE)",
                "INSERT INTO pmoss_atoll.Sites VALUES ('S1', 'Ardee', -6.5, 53.8), ('S2', 'Herbert', -6.2, 53.3)");
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?allowMultiQueries=true", "root", "")) {
            c.createStatement().execute(read(new File(Repository.ROOT, "stubs/remedy/ars.sql")));
        }
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "")) {
            c.createStatement().execute("DROP DATABASE IF EXISTS pmoss_erni");
            c.createStatement().execute("CREATE DATABASE pmoss_erni");
        }
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/pmoss_erni", "postgres", "")) {
            c.createStatement().execute(read(new File(Repository.ROOT, "etc/erni-postgresql.sql")));
        }
        for (String folder : new String[] {"samsung/in", "samsung/out", "bizmaps/in", "bizmaps/out", "pm/erni", "pm/out",
                "osscc/2g", "osscc/3g", "intersystem/in", "e3g/in", "provisioning/oss", "ossupdate/oss"}) {
            new File(dir, folder).mkdirs();
        }
        copy("src/test/resources/loaders/2009-12-11_20.00.01.log", "bizmaps/in/2009-12-11_20.00.01.log");
        install("pm-samsung-agent");
        install("pm-bizmaps-agent");
        install("pm-erni-agent", "/pm_erni/", "/pmoss_erni/");
        install("intersystem-agent", "/InterSystem/", "/pmoss_intersystem/");
        install("osscc-e2g-agent");
        install("osscc-e3g-agent");
        install("provisioning-agent", "@//NSI_MRAT/", "@//pmoss_atoll/");
        install("e3g-agent", "/E3G/", "/pmoss_e3g/");
        install("ossupdate-agent");
        manager = SystemManagerProcess.start(repo, "OssUpdateAgent");
        ims = manager.ims;
        // the agents are started one after the other (the TTMS agent is installed by its test)
        await("all agents to run", () -> {
            java.util.Map states = ims.getAgentStates();
            for (String agentId : AGENTS) {
                if (!agentId.equals("TtmsAgent") && (!states.containsKey(agentId) || states.get(agentId).toString().contains("DOWN"))) {
                    return false;
                }
            }
            return true;
        });
        // the osscc tests compare all rows of their groups: none of earlier runs (the README's examples)
        await("CheckDB", () -> {
            sql("", "DELETE FROM CheckDB.CheckSummary WHERE groupId IN ('OSS_2G_Checks', 'OSS_3G_Checks')");
            return true;
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        if (manager != null) {
            manager.stop();
        }
        repo.stop();
    }

    @Test
    public void samsungAgentWritesTheSiteAndCellStatesOfEachNewLog() throws Exception {
        copy("src/test/resources/loaders/2009-12-11_20.00.01.log", "samsung/in/2009-12-11_20.00.01.log");
        await("the first states", () -> files("samsung/out", "200912112000-4-state-samsung.dat").length() > 0);
        assertEquals("2009-12-11 20:00:01,60,4,OSS,2009-12-11 20:00:01,S1,UP,CELL_COUNT:2,UP,DOWN,,,,,,,,,,,,,,\n",
                files("samsung/out", "200912112000-4-state-samsung.dat"));
        // a later log, gzipped: cell 1 is up again
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(read(new File(Repository.ROOT, "src/test/resources/loaders/2009-12-11_20.00.01.log"))
                    .replace("20:00:01", "20:15:01").replace("1 disabled idle", "1 enabled active").getBytes("ISO-8859-1"));
        }
        Files.write(new File(dir, "samsung/in/2009-12-11_20.15.01.log.gz").toPath(), gz.toByteArray());
        await("the later states", () -> files("samsung/out", "200912112015-4-state-samsung.dat").contains(",S1,UP,CELL_COUNT:2,UP,UP,"));
    }

    @Test
    public void bizmapsAgentWritesTheStatesOfTheLogsOfItsFolderOnEachTrigger() throws Exception {
        await("the states", () -> files("bizmaps/out", "200912112000-4-state-samsung.dat").contains(",S1,UP,CELL_COUNT:2,UP,DOWN,"));
        // the logs stay in the folder and are read again: one added is loaded with them
        Files.write(new File(dir, "bizmaps/in/2009-12-11_20.30.01.log").toPath(),
                read(new File(Repository.ROOT, "src/test/resources/loaders/2009-12-11_20.00.01.log")).replace("20:00:01", "20:30:01")
                        .replace("0 enabled idle", "0 disabled idle").getBytes("ISO-8859-1"));
        await("the states of the added log", () -> files("bizmaps/out", "200912112030-4-state-samsung.dat").contains(",S1,UP,CELL_COUNT:2,DOWN,DOWN,"));
        assertTrue(new File(dir, "bizmaps/in/2009-12-11_20.00.01.log").exists());
    }

    @Test
    public void ttmsAgentWritesTheServiceImpactingTicketsOfErniSitesAndLaterChanges() throws Exception {
        copy("stubs/nsn/ERNI_20261217_060000.csv", "pm/erni/ERNI_20261217_060000.csv");
        await("the ERNI sites", () -> files("pm/out", "-3-site-nsn.dat").contains("SITE11"));
        // installed once ERNI has mapped the site ids, as the README says; each run writes the
        // tickets changed since the previous one, a run in the same minute over the same file
        ims.installAgent(agent("pm-ttms-agent", "RemedyTickets\npollinterval;;1", "RemedyTickets\npollinterval;;5").getPath(), true, true, USER);
        String[] tickets = new String[1];
        await("the open tickets", () -> (tickets[0] = files("pm/out", "-ticket-remedy.dat")).length() > 0);
        // only service-impacting tickets of sites ERNI knows, commas in the texts made spaces (the
        // first run's resolved tickets of the last 28 days rest on Oracle's sysdate-28: not here)
        assertTrue(tickets[0], tickets[0].startsWith(
                "TT0001,SITE11,,High,Open,2026-12-16 09:30:00.0,2026-12-16 08:00:00.0,,RAN  North,jdoe,Remedy,Cell down  no traffic\n"));
        assertFalse(tickets[0], tickets[0].contains("TT0002") || tickets[0].contains("TT0003"));
        sql("", "INSERT INTO ars.utran_tt_resolved VALUES ('TT0001', 'CR1011', '2026-12-16 08:00:00', 'RAN North', 'High', 'Resolved',"
                + " 'Cell down', 'asmith', NOW() + INTERVAL 1 MINUTE, 'Yes')");
        await("the resolved ticket", () -> files("pm/out", "-ticket-remedy.dat").contains("TT0001,SITE11,,High,Resolved,"));
    }

    @Test
    public void erniLoaderStoresEachFieldAsTheExportHasIt() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "")) {
            c.createStatement().execute("DROP DATABASE IF EXISTS pmoss_erni_rows");
            c.createStatement().execute("CREATE DATABASE pmoss_erni_rows");
        }
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/pmoss_erni_rows", "postgres", "")) {
            c.createStatement().execute(read(new File(Repository.ROOT, "etc/erni-postgresql.sql")));
        }
        File csv = new File(dir, "erni-rows/ERNI_20261217_070000.csv");
        csv.getParentFile().mkdirs();
        Files.write(csv.toPath(), read(new File(Repository.ROOT, "stubs/nsn/ERNI_20261217_060000.csv"))
                .replace("\"Site 12\"", "\"St. John's \"\"Mast\"\"\"").getBytes("ISO-8859-1"));
        new com.brivatec.invobroker.pm.ERNI.ERNILoader(csv.getParent(), "none", "jdbc://postgres:postgres@127.0.0.1:5432/pmoss_erni_rows/")
                .run(csv.getPath());
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/pmoss_erni_rows", "postgres", "")) {
            java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT SiteName, BW FROM ERNI WHERE NominalID = 'SITE12'");
            assertTrue(rs.next());
            assertEquals("St. John's \"Mast\"|5", rs.getString(1) + "|" + rs.getString(2));
        }
    }

    @Test
    public void osscc2gAgentLoadsChecksAndErrorsAndTheInterSystemAgentKeepsATablePerCheck() throws Exception {
        copy("src/test/resources/loaders/Ccheck_DAILYConCheck_report.txt", "osscc/2g/Ccheck_DAILYConCheck_report.txt");
        await("the check tables", () -> rows("", "SELECT name, groupId, errors FROM CheckDB.CheckSummary WHERE groupId = 'OSS_2G_Checks' ORDER BY name")
                .equals(Arrays.asList("270_Cell_without_neighbours|OSS_2G_Checks|2", "280_Relation_to_unknown_cell|OSS_2G_Checks|1")));
        KeyValuePair<String[], String[][]> table = ims.getCheckTableData("280_Relation_to_unknown_cell", USER);
        assertEquals("BSC01/CELL1", table.getValue()[0][0]);
        assertEquals("Relation CELL9 unknown", table.getValue()[0][1]);
    }

    @Test
    public void osscc3gAgentLoadsRulesAndFailuresAndTheInterSystemAgentKeepsATablePerCheck() throws Exception {
        copy("src/test/resources/osscc/Ccheck_3G_report.xml", "osscc/3g/Ccheck_3G_report.xml");
        await("the check tables", () -> rows("", "SELECT name, errors FROM CheckDB.CheckSummary WHERE groupId = 'OSS_3G_Checks' ORDER BY name")
                .equals(Arrays.asList("101_UtranCell_without_neighbour_relation|1", "102_Primary_scrambling_code_clash|2")));
        assertEquals(Arrays.asList("102|" + "SubNetwork=ONRM_ROOT_MO,MeContext=RNC01,ManagedElement=1,RncFunction=1,UtranCell=C2"
                + "|nodeThatFailed: RNC01, moType: UtranCell, attributeInfo: primaryScramblingCode=17, uarfcnDl=10713"),
                rows("", "SELECT * FROM CheckDB.OSS_3G_Check_Error WHERE moi LIKE '%C2'"));
    }

    @Test
    public void provisioningAgentQueriesThePlanningDatabaseAndSendsTheStoredLoadFilesToTheOss() throws Exception {
        KeyValuePair<String[], String[][]> sites = ims.executeMySQLQuery("ProvisioningAgent",
                "select name, site_name from pmoss_atoll.Sites where site_name = 'Herbert'", true, null, null, USER);
        assertArrayEquals(new String[] {"name", "site_name"}, sites.getKey());
        assertArrayEquals(new String[][] {{"S2", "Herbert"}}, sites.getValue());
        ArrayList<NameValuePair> files = new ArrayList<NameValuePair>();
        files.add(new NameValuePair("load1.txt", "create cell C1"));
        ims.storeOssLoadFiles(files, "3G", "PmossSite", USER, "Conf1");
        ims.transferFiles("3G", "PmossSite", USER, "Conf1");
        assertEquals("create cell C1\n", read(new File(dir, "provisioning/oss/PmossSite/Conf1/load1.txt")));
        File stored = new File(Repository.ROOT, "agents/Provisioning/etc/OssLoadFiles/3G/PmossSite/Conf1");
        assertTrue(new File(stored, "_TransferredToOSS/load1.txt").exists());
    }

    @Test
    public void provisioningRefusesLoadFilesOutsideItsFolderAndReportsQueryErrors() throws Exception {
        ArrayList<NameValuePair> files = new ArrayList<NameValuePair>();
        files.add(new NameValuePair("escape.txt", "x"));
        try {
            ims.storeOssLoadFiles(files, "3G", "../../../../../pmoss-escape", USER);
            fail("stored outside the load file folder");
        } catch (ImsException refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains("outside"));
        }
        assertFalse(new File(Repository.ROOT, "pmoss-escape").exists());
        KeyValuePair<String[], String[][]> error = ims.executeMySQLQuery("ProvisioningAgent", "select * from pmoss_atoll.NoSuchTable",
                true, null, null, USER);
        assertNull(error.getKey());
        assertTrue(error.getValue()[0][0], error.getValue()[0][0].contains("NoSuchTable"));
    }

    @Test
    public void ossUpdateAgentSendsTheFileAndKeepsTheRequestUntilTheNetworkHoldsTheValue() throws Exception {
        copy("src/test/resources/loaders/E3G_20150413020028.xml", "e3g/in/E3G_20150413020028.xml");
        await("the E3G load", () -> rows("", "SELECT COUNT(*) FROM pmoss_e3g.Attribute WHERE name = 'mcc'").equals(Arrays.asList("1")));
        ims.clearPendingUpdates();
        ims.submitUpdateRequest(new NameValuePair("pmossUpdate1.txt", "set mcc 240"), CELL, "mcc", "240", USER);
        ims.submitUpdateRequest(new NameValuePair("pmossUpdate2.txt", "set userLabel rf2"), CELL, "userLabel", "rf2", USER);
        assertEquals("set mcc 240\n", read(new File(dir, "ossupdate/oss/pmossUpdate1.txt")));
        assertTrue(new File(Repository.ROOT, "agents/Provisioning/etc/OssLoadFiles/3G/ConcertGUI/_TransferredToOSS/pmossUpdate2.txt").exists());
        // the network already holds mcc 240: that request goes at the next poll (or audit)
        ims.auditController("OssUpdateInputController", USER);
        await("the committed update to go", () -> ims.getPendingUpdates().getValue().length == 1);
        String[] pending = ims.getPendingUpdates().getValue()[0];
        assertEquals(Arrays.asList(CELL, "userLabel", "rf2", USER), Arrays.asList(pending).subList(0, 4));
        ims.clearPendingUpdates();
        assertEquals(0, ims.getPendingUpdates().getValue().length);
    }
}
