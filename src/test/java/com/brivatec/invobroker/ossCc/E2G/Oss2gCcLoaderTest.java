package com.brivatec.invobroker.ossCc.E2G;

import static com.brivatec.invobroker.networkConfiguration.TopologyLoadersTest.IN;
import static com.brivatec.invobroker.testsupport.MariaDb.rows;
import static com.brivatec.invobroker.testsupport.MariaDb.sql;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * Oss2gCcLoader's command line: a 2G consistency-check report into the check database (the
 * per-check tables come from the system manager's InterSystemAgent, absent here).
 */
public class Oss2gCcLoaderTest {

	@Test
	public void loadsTheChecksAndTheirErrors() throws Exception {
		sql("", "DROP DATABASE IF EXISTS ldr_test_checkdb", "CREATE DATABASE ldr_test_checkdb");
		Oss2gCcLoader.main(new String[] { IN + "Ccheck_DAILYConCheck_report.txt", "jdbc://root:@127.0.0.1:3306/ldr_test_checkdb/" });
		assertEquals(Arrays.asList("270|Cell without neighbours", "280|Relation to unknown cell"),
				rows("ldr_test_checkdb", "SELECT id, description FROM OSS_2G_Check ORDER BY id"));
		// one error line naming two checks counts for both
		assertEquals(Arrays.asList("270|BSC01/CELL1|Cell has no neighbour", "270|BSC01/CELL1|Relation CELL9 unknown",
				"280|BSC01/CELL1|Relation CELL9 unknown"),
				rows("ldr_test_checkdb", "SELECT * FROM OSS_2G_Check_Error ORDER BY checkId, description"));
	}
}
