/*
 * Loads one export file with E2GLoader into a fresh network configuration database and reads back
 * the objects, attributes and load record it produced. A second case points the loader at a file
 * that does not exist and checks that no load record is written.
 */
package com.brivatec.invobroker.networkConfiguration.E2G;

import static com.brivatec.invobroker.networkConfiguration.TopologyLoadersTest.IN;
import static com.brivatec.invobroker.networkConfiguration.TopologyLoadersTest.attrs;
import static com.brivatec.invobroker.networkConfiguration.TopologyLoadersTest.dns;
import static com.brivatec.invobroker.networkConfiguration.TopologyLoadersTest.ncDb;
import static com.brivatec.invobroker.testsupport.MariaDb.rows;
import static com.brivatec.invobroker.testsupport.MariaDb.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileNotFoundException;
import java.util.Arrays;

import org.junit.Test;

/**
 * The e2g agent's loader: one Ericsson 2G export into an NC database whose ObjectType lists the
 * export's object types.
 */
public class E2GLoaderTest {

	@Test
	public void loadsOneExportAtItsNamesTime() throws Exception {
		// Creates an empty NC database by that name and returns its URI.
		String uri = ncDb("ldr_test_e2g");
		// The loader needs the export's three object types to be listed in ObjectType already.
		sql("ldr_test_e2g", "INSERT INTO ObjectType(name) VALUES('SubNetwork'),('BSC'),('CELL')");
		new E2GLoader(uri).load(IN + "E2G_20150413020028.txt");
		String bsc = "SubNetwork=SN1,BSC=BSC01";
		assertEquals(Arrays.asList("SubNetwork=SN1", bsc, bsc + ",CELL=C1", bsc + ",CELL=C2"), dns("ldr_test_e2g"));
		assertEquals(Arrays.asList(bsc + ",CELL=C1 bcc.1=3", bsc + ",CELL=C1 cgi.1=240-99-1-1", bsc + ",CELL=C1 ncc.1=4",
				bsc + ",CELL=C2 bcc.1=5", bsc + ",CELL=C2 cgi.1=240-99-1-2", bsc + ",CELL=C2 ncc.1=6"), attrs("ldr_test_e2g"));
		// The load's timestamp comes from the digits in the file name: 20150413020028 is
		// 2015-04-13 02:00:28.
		assertEquals(Arrays.asList("2015-04-13 02:00:28"), rows("ldr_test_e2g", "SELECT CAST(tstamp AS CHAR) FROM DataLoad"));
	}

	// the integration controller reports the exception; no load is started
	@Test
	public void aMissingFileIsThrownBeforeTheLoadStarts() throws Exception {
		// A separate database, so that its DataLoad table has no rows except those this case
		// writes.
		String uri = ncDb("ldr_test_e2g_missing");
		try {
			new E2GLoader(uri).load(IN + "none_20150413020028.txt");
			// Reached only if load returns normally.
			throw new AssertionError("no exception");
		} catch (FileNotFoundException e) {
			assertTrue(rows("ldr_test_e2g_missing", "SELECT id FROM DataLoad").isEmpty());
		}
	}
}
