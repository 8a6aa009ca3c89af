/*
 * Runs the example generic agent against a database table instead of its LDAP data set. Setup
 * creates a uniquely named database holding one old row and writes the agent with
 * LdapDataSetTest's helper. It then rewrites the data set id and URI in agent.properties to a jdbc
 * one and installs the agent. The single test loads a tab-separated file through the integration
 * process and checks that the table now holds exactly the file's rows. It then edits one row in
 * SQL and checks that the output process dumps the edited value.
 */
package com.brivatec.invobroker.dataSet.dsa;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.process.ModelUpdateProcess;
import com.brivatec.invobroker.process.OutputModelDataSetGenerationProcess;
import com.brivatec.invobroker.testsupport.Repository;
import com.brivatec.mBeans.MoManager;

/**
 * A jdbc data set (a MariaDB table) in place of the example generic agent's LDAP one: a file loaded
 * into the table as the integration controller writes it, and the table dumped as the output
 * controller reads it.
 */
public class JdbcDataSetTest {

    /**
     * The nanoTime suffix gives each run its own database name, so a database left over from an
     * aborted run does not make CREATE DATABASE fail.
     */
    static final String DB = "jdbc_test_" + System.nanoTime();
    static Repository repo;
    static Connection sql;
    static File dir;

    @BeforeClass
    public static void up() throws Exception {
        sql = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "");
        sql.createStatement().executeUpdate("CREATE DATABASE " + DB);
        sql.createStatement().executeUpdate("CREATE TABLE " + DB + ".nodes (id varchar(10), name varchar(20), type varchar(10))");
        // Row 9 is absent from the list asserted after the load, which shows that the file
        // replaces the table's rows rather than adding to them.
        sql.createStatement().executeUpdate("INSERT INTO " + DB + ".nodes VALUES ('9', 'old', 'RNC')");
        repo = Repository.start();
        dir = new File(Repository.ROOT, "target/" + repo.port);
        LdapDataSetTest.exampleGenericAgent(repo, dir);
        File props = new File(dir, "agent.properties");
        // Reading and writing as ISO-8859-1 keeps every byte unchanged. In replaceFirst, "." does
        // not match a line break, so ".*" swaps only the rest of the first ldap dataseturi line.
        String text = new String(Files.readAllBytes(props.toPath()), "ISO-8859-1")
                .replace("dsaid;;NETWORK_LDAP", "dsaid;;NETWORK_JDBC")
                .replaceFirst("dataseturi;;ldap://.*", "dataseturi;;jdbc://root:@127.0.0.1:3306/" + DB + "/nodes");
        Files.write(props.toPath(), text.getBytes("ISO-8859-1"));
        repo.installAgent(dir, false);
        ConfigurationManager.retrieveRepositoryConfigData("DEFAULT_IGM");
        MoManager.instance.createDataSetMo(LdapDataSetTest.DATA_SET);
    }

    @AfterClass
    public static void down() throws Exception {
        repo.stop();
        sql.createStatement().executeUpdate("DROP DATABASE " + DB);
        sql.close();
    }

    @Test
    public void aFileReplacesTheTableAndTheTableIsDumpedToAFile() throws Exception {
        File file = new File(dir, "nodes.tsv");
        Files.write(file.toPath(), "1\trnc1\tRNC\n11\tcell11\tCELL\n".getBytes("UTF-8"));
        new ModelUpdateProcess(LdapDataSetTest.AGENT, "ExampleGenericIntegration", LdapDataSetTest.DATA_SET).execute(file.toURI());
        List<String> rows = new ArrayList<String>();
        // id is varchar, so ORDER BY compares strings. "1" sorts before "11", which matches the
        // expected order.
        ResultSet rs = sql.createStatement().executeQuery("SELECT id, name, type FROM " + DB + ".nodes ORDER BY id");
        while (rs.next()) {
            rows.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
        }
        assertEquals(List.of("1 rnc1 RNC", "11 cell11 CELL"), rows);

        // The row is changed directly in SQL, so a BIGCELL in the dump can only have come from
        // reading the table.
        sql.createStatement().executeUpdate("UPDATE " + DB + ".nodes SET type = 'BIGCELL' WHERE id = '11'");
        URI dump = (URI) new OutputModelDataSetGenerationProcess(LdapDataSetTest.AGENT, "ExampleGenericOut", LdapDataSetTest.DATA_SET).execute(null);
        List<String> lines = Files.readAllLines(new File(dump.getPath()).toPath());
        // The dump is sorted and only its last two lines are compared, so other lines that sort
        // earlier do not matter. Each data line ends with a trailing tab.
        lines.sort(null);
        assertEquals(List.of("1\trnc1\tRNC\t", "11\tcell11\tBIGCELL\t"), lines.subList(lines.size() - 2, lines.size()));
    }
}
