package com.brivatec.invobroker.networkConfiguration;

import static com.brivatec.invobroker.testsupport.MariaDb.rows;
import static com.brivatec.invobroker.testsupport.MariaDb.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.brivatec.invobroker.netConfigLoader.NetConfigLoader;
import com.brivatec.invobroker.networkConfiguration.SIAE.SIAELoader;
import com.brivatec.invobroker.networkConfiguration.atoll.AtollConfigLoader;
import com.brivatec.invobroker.networkConfiguration.ericssonHw.HwConfigLoader;
import com.brivatec.invobroker.networkConfiguration.femto.FemtoLoader;
import com.brivatec.invobroker.networkConfiguration.opencellCM.CmConfigLoader;
import com.brivatec.invobroker.pm.samsung.StateLoader;

/**
 * The topology loaders, run as their command lines and agents run them, on MariaDB databases with
 * the NC schema. Inputs are in src/test/resources/loaders.
 */
public class TopologyLoadersTest {

	/**
	 * A relative path, resolved against the working directory, so tests find the fixtures only
	 * when run from the project root.
	 */
	public static final String IN = "src/test/resources/loaders/";

	// a fresh NC database; returns its data-set URI
	public static String ncDb(String name) throws Exception {
		// Dropping first gives an empty database even when an earlier run left one behind.
		sql("", "DROP DATABASE IF EXISTS " + name, "CREATE DATABASE " + name);
		// The schema script is fed to the client on standard input, as root with no password;
		// error output is merged into standard output.
		Process p = new ProcessBuilder("mysql", "-uroot", "-h127.0.0.1", name)
				.redirectInput(new File("src/main/resources/sql/NetworkConfigurationDB.sql"))
				.redirectErrorStream(true).start();
		// A non-zero exit code means the schema did not load.
		assertEquals(0, p.waitFor());
		// The form the loaders take: user:password@host:port/database/, here with an empty
		// password.
		return "jdbc://root:@127.0.0.1:3306/" + name + "/";
	}

	public static List<String> dns(String db) throws Exception {
		// Sorted, so comparisons do not depend on insert order.
		return sorted(rows(db, "SELECT dn FROM Object"));
	}

	public static List<String> attrs(String db) throws Exception {
		// One string per attribute value, dn name.valueNo=value, for example
		// Network=Femto,FAPService=1,Cell=11 power.1=20.
		return sorted(rows(db, "SELECT CONCAT(O.dn, ' ', A.name, '.', A.valueNo, '=', A.value) FROM Object O JOIN Attribute A"
				+ " ON O.id = A.objectId"));
	}

	static List<String> sorted(List<String> l) {
		// Sorts the given list in place and returns that same list.
		java.util.Collections.sort(l);
		return l;
	}

	@Test
	public void femtoLoaderLoadsTheFolderFilesAtTheirNamesTime() throws Exception {
		String uri = ncDb("ldr_test_femto");
		// The first argument is the folder itself, not a file.
		FemtoLoader.main(new String[] { IN, uri });
		assertEquals(Arrays.asList("Network=Femto", "Network=Femto,FAPService=1", "Network=Femto,FAPService=1,Cell=11"),
				dns("ldr_test_femto"));
		assertEquals(Arrays.asList("Network=Femto,FAPService=1 PLMNList.1=24001|24002",
				"Network=Femto,FAPService=1 cellId.1=<unset>", "Network=Femto,FAPService=1 name.1=ABC`",
				"Network=Femto,FAPService=1 userLabel.1=fap one", "Network=Femto,FAPService=1,Cell=11 power.1=20"),
				attrs("ldr_test_femto"));
		// The load time comes from the input file's name, not from the clock.
		assertEquals(Arrays.asList("2015-04-13 02:00:28"), rows("ldr_test_femto", "SELECT CAST(tstamp AS CHAR) FROM DataLoad"));
	}

	@Test
	public void femtoLoaderFailsWhenTheDatabaseStaysUnreachable() throws Exception {
		// a set interrupt flag lets the pauses between the three attempts end at once
		Thread.currentThread().interrupt();
		try {
			// Port 1 has no database on it, so every connection attempt fails.
			FemtoLoader.main(new String[] { IN, "jdbc://root:@127.0.0.1:1/ldr_test_down/" });
			fail("the objects were dropped without a failure");
		} catch (IllegalStateException expected) {
		} finally {
			// Thread.interrupted clears the flag, so it cannot reach later tests on this thread.
			Thread.interrupted();
		}
	}

	@Test
	public void siaeLoaderNamesObjectsByTheirIdValues() throws Exception {
		String uri = ncDb("ldr_test_siae");
		// The loader is built with the target URI and run once per file. The 150413 in the name
		// shows up as the load time 2015-04-13 00:00:00.
		new SIAELoader(uri).run(IN + "PersAlcPlus2_150413.xml");
		// The network element takes its name from its NEId value.
		String ne = "Network=Femto,AlcPlus2=10.1.1.1";
		assertEquals(Arrays.asList("Network=Femto", ne, ne + ",AddressConfiguration=0", ne + ",E1=1", ne + ",E1=2"),
				dns("ldr_test_siae"));
		// Name follows the child objects: it still belongs to AlcPlus2
		assertEquals(Arrays.asList(ne + " NEId.1=10.1.1.1", ne + " Name.1=radio one",
				ne + ",AddressConfiguration=0 IpAddress.1=10.1.1.1", ne + ",E1=1 E1Id.1=1", ne + ",E1=1 Enabled.1=true",
				ne + ",E1=2 E1Id.1=2", ne + ",E1=2 Enabled.1=false"), attrs("ldr_test_siae"));
		assertEquals(Arrays.asList("2015-04-13 00:00:00"), rows("ldr_test_siae", "SELECT CAST(tstamp AS CHAR) FROM DataLoad"));
	}

	@Test
	public void netConfigLoaderLoadsBulkConfigurationAtTheGivenTime() throws Exception {
		String uri = ncDb("ldr_test_e3g");
		// Milliseconds since the epoch, converted in the JVM's time zone; the DataLoad check
		// expects the same wall-clock time back.
		long time = java.sql.Timestamp.valueOf("2015-04-13 02:00:28").getTime();
		NetConfigLoader.main(new String[] { IN + "E3G_20150413020028.xml", uri, String.valueOf(time) });
		String rnc = "SubNetwork=ONRM_ROOT_MO,MeContext=RNC01,ManagedElement=1,RncFunction=1";
		// Ordered by id rather than sorted, so the check also covers the order in which objects
		// were stored: parents first, RNC01's subtree before RNC02.
		assertEquals(Arrays.asList("SubNetwork=ONRM_ROOT_MO", "SubNetwork=ONRM_ROOT_MO,MeContext=RNC01",
				"SubNetwork=ONRM_ROOT_MO,MeContext=RNC01,ManagedElement=1", rnc, rnc + ",vsDataRncFunction=1",
				"SubNetwork=ONRM_ROOT_MO,MeContext=RNC02", "SubNetwork=ONRM_ROOT_MO,MeContext=RNC02,ManagedElement=1"),
				rows("ldr_test_e3g", "SELECT dn FROM Object ORDER BY id"));
		// vendor data under its vsDataType, structures as a.b, repeated values numbered within one object
		assertEquals(Arrays.asList("SubNetwork=ONRM_ROOT_MO,MeContext=RNC01,ManagedElement=1 userLabel.1=RNC01",
				rnc + " mcc.1=240", rnc + " userLabel.1=rf1", rnc + ",vsDataRncFunction=1 aliveTimeout.1=10",
				rnc + ",vsDataRncFunction=1 plmn.1=1", rnc + ",vsDataRncFunction=1 plmn.2=2",
				rnc + ",vsDataRncFunction=1 timer.t1.1=5", rnc + ",vsDataRncFunction=1 timer.t2.1=6",
				"SubNetwork=ONRM_ROOT_MO,MeContext=RNC02,ManagedElement=1 userLabel.1=RNC02"), attrs("ldr_test_e3g"));
		assertEquals(Arrays.asList("2015-04-13 02:00:28"), rows("ldr_test_e3g", "SELECT CAST(tstamp AS CHAR) FROM DataLoad"));
	}

	@Test
	public void hwAndCmConfigLoadersTakeTheirCommandLines() throws Exception {
		// Both loaders take the input file followed by the target URI.
		String hw = ncDb("ldr_test_hw"), cm = ncDb("ldr_test_cm");
		HwConfigLoader.main(new String[] { IN + "EHW_20150413.csv", hw });
		CmConfigLoader.main(new String[] { IN + "CM_20150413.csv", cm });
		// The root of each dn carries the target database name.
		String wbts = "Hardware=ldr_test_hw,RNC=RNC1,WBTS=WBTS1";
		assertEquals(Arrays.asList("Hardware=ldr_test_hw", "Hardware=ldr_test_hw,RNC=RNC1", wbts, wbts + ",Card=S001",
				wbts + ",Card=S002"), dns("ldr_test_hw"));
		// A quoted CSV field keeps its comma and space.
		assertEquals(Arrays.asList("a, quoted"), rows("ldr_test_hw", "SELECT comment FROM Card WHERE serial = 'S002'"));
		// 2G: two cards of one type in one TG stay two cards, named by their serials
		String hw2g = ncDb("ldr_test_hw2g");
		HwConfigLoader.main(new String[] { IN + "EHW2G_20150413.csv", hw2g });
		String bts = "Hardware=ldr_test_hw2g,BSC=BSC1,BTS=BTS1";
		assertEquals(Arrays.asList("Hardware=ldr_test_hw2g", "Hardware=ldr_test_hw2g,BSC=BSC1", bts, bts + ",TG_RBS=TG1",
				bts + ",TG_RBS=TG1,Card=S101", bts + ",TG_RBS=TG1,Card=S102"), dns("ldr_test_hw2g"));
		String sw = "Config=ldr_test_cm,Site=S1,Switch=SW1";
		assertEquals(Arrays.asList("Config=ldr_test_cm", "Config=ldr_test_cm,Site=S1", sw, sw + ",Femto=F1", sw + ",Femto=F2"),
				dns("ldr_test_cm"));
		assertEquals(Arrays.asList("Site One, North"), rows("ldr_test_cm", "SELECT name FROM Site"));
	}

	// the Atoll source is a MariaDB database reached through the @// form, in Oracle mode
	@Test
	public void atollConfigLoaderCopiesTheSourceUnderOneRoot() throws Exception {
		String uri = ncDb("ldr_test_atoll");
		sql("", "DROP DATABASE IF EXISTS ldr_test_atollsrc", "CREATE DATABASE ldr_test_atollsrc");
		// Removes the -- comments up to the end of each line, then splits on a semicolon plus any
		// whitespace after it. split drops trailing empty strings, so a final semicolon adds no
		// empty statement.
		String[] ddl = new String(Files.readAllBytes(new File(IN + "atollSource.sql").toPath())).replaceAll("--.*\n", "")
				.split(";\\s*");
		// The session runs in the ORACLE sql_mode, set through sessionVariables, the same mode the
		// loader's URL sets.
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/ldr_test_atollsrc?user=root"
				+ "&sessionVariables=sql_mode=ORACLE"); Statement s = c.createStatement()) {
			for (String st : ddl) s.executeUpdate(st);
		}
		// The first argument is a MariaDB URL with no database, whose atoll parameter names the
		// source in the @// form; the second is the target URI.
		AtollConfigLoader.main(new String[] {
				"jdbc:mysql://127.0.0.1:3306/?user=root&sessionVariables=sql_mode=ORACLE&atoll=@//ldr_test_atollsrc/", uri });
		String site = "Atoll=ldr_test_atoll,Site=SITE1";
		assertEquals(Arrays.asList("Atoll=ldr_test_atoll", site, site + ",UTransmitter=TX1", site + ",UTransmitter=TX1,UCell=CELL1",
				"Atoll=ldr_test_atoll,Site=SITE2"), dns("ldr_test_atoll"));
		// The three columns come back joined with |.
		assertEquals(Arrays.asList("CELL1|TX1|n1"), rows("ldr_test_atoll", "SELECT cell_id, tx_id, 2g_nb FROM UCell"));
	}

	@Test
	public void samsungStateLoaderWritesTheStateFile() throws Exception {
		// A fresh temporary directory, so the only state file in it is the one this run writes.
		File out = Files.createTempDirectory("ldr_test_samsung").toFile();
		// The output name comes from the log's timestamp: 2009-12-11 20:00:01 gives 200912112000.
		StateLoader.main(new String[] { IN + "2009-12-11_20.00.01.log", out.getPath() });
		assertEquals(Arrays.asList("2009-12-11 20:00:01,60,4,OSS,2009-12-11 20:00:01,S1,UP,CELL_COUNT:2,UP,DOWN,,,,,,,,,,,,,,"),
				Files.readAllLines(new File(out, "200912112000-4-state-samsung.dat").toPath()));
	}

	// the nokia-2g input controller's merge of its three exports, as it runs it
	@Test
	public void mergeN2GfilesJoinsTheThreeExportsInOneDocument() throws Exception {
		File merged = new File(Files.createTempDirectory("ldr_test_n2g").toFile(), "mergedN2G.xml");
		// Runtime.exec splits the command on whitespace, so none of the paths may contain spaces.
		Process p = Runtime.getRuntime().exec("lib/mergeN2Gfiles " + IN + "N2G_BSC.xml " + IN + "N2G_BCF.xml " + IN
				+ "N2G_BTS.xml " + merged);
		// The merge must exit with code 0.
		assertEquals(0, p.waitFor());
		List<String> dns = new ArrayList<>();
		javax.xml.parsers.SAXParserFactory f = javax.xml.parsers.SAXParserFactory.newInstance();
		// Turns off loading an external DTD, so a DOCTYPE that names one parses without that file.
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		f.newSAXParser().parse(merged, new org.xml.sax.helpers.DefaultHandler() {
			@Override
			public void startElement(String uri, String name, String qName, org.xml.sax.Attributes atts) {
				// Collects each managedObject's distName in document order.
				if (qName.equals("managedObject")) dns.add(atts.getValue("distName"));
			}
		});
		// Document order: the BSC, both BCFs, then the BTS.
		assertEquals(Arrays.asList("PLMN-PLMN/BSC-1", "PLMN-PLMN/BSC-1/BCF-2", "PLMN-PLMN/BSC-1/BCF-3",
				"PLMN-PLMN/BSC-1/BCF-2/BTS-4"), dns);
	}

	@Test
	public void missingOrMalformedInputIsReportedNotThrown() throws Exception {
		String uri = ncDb("ldr_test_bad");
		// Input file that does not exist: main returns normally and records no DataLoad row.
		NetConfigLoader.main(new String[] { IN + "none_20150413020028.xml", uri, "0" });
		assertTrue(rows("ldr_test_bad", "SELECT id FROM DataLoad").isEmpty());

		// the objects before the error stay
		File bad = File.createTempFile("PersAlcPlus2_", "_150413.xml");
		// The XML stops inside an opened second E1 element that has no id yet, and no element is
		// ever closed.
		Files.write(bad.toPath(), "<ConfigurationData><AlcPlus2><NEId>7</NEId><E1><E1Id>1</E1Id></E1><E1>".getBytes());
		// run returns normally on the broken document, with no exception reaching the test.
		new SIAELoader(uri).run(bad.getPath());
		assertEquals(Arrays.asList("Network=Femto", "Network=Femto,AlcPlus2=7", "Network=Femto,AlcPlus2=7,E1=1"),
				dns("ldr_test_bad"));
	}
}
