/*
 * Reads a plain-text check report line by line into a CheckDB, tracking the report section in
 * state. It stays at 0 until the line announcing the selected checks, then 1 for the check list,
 * where bracketed lines become checks. It moves to 2 from the first "Check of Area" line, where
 * "Check of" lines name the current object and bracketed lines become error rows for it. main and
 * IntegrationController both construct a loader with a database URI and call run with a file path.
 */
package com.brivatec.invobroker.ossCc.E2G;

import com.brivatec.invobroker.ossCc.CheckDB;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.concurrent.TimeUnit;

public class Oss2gCcLoader {

	public static void main(String[] args) throws Exception {

		// Get filename parameter
		String inFileName = getInFileName(args);
		String dbUri = getDbUri(args);

		new Oss2gCcLoader(dbUri).run(inFileName);

	}

	private static String getInFileName(String[] args) {
		if (args != null && args.length > 0) {
			return args[0];
		}
		return "/tmp/OssCC/Ccheck_jdoe_DAILYConCheck_report.txt";
	}

	/**
	 * The second argument is the database URI; with fewer than two arguments a fixed local URI is
	 * used.
	 */
	private static String getDbUri(String[] args) {
		if (args != null && args.length > 1) {
			return args[1];
		}
		return "jdbc://root:<password>@localhost:3306/CheckDB/";
	}

	// ---------------------------------------------------------------

	public void run(String inFileName) throws Exception {

		System.out.println("Oss2gCcLoader   \ninput: " + inFileName);

		File inputFile = new File(inFileName);
		// A missing file returns without opening the database, so nothing is written and no error
		// reaches the caller.
		if (!inputFile.exists()) {
        	System.out.println("Input file " + inFileName + ", does not exist.");
        	return;
		}

		long startTime = System.currentTimeMillis(); // parse & load start

		db.open();
		String line = null;
		int state = 0;
		BufferedReader br = null;

		try {
			br = new BufferedReader(new FileReader(inFileName));
			String tstamp = null;
			String moi = null;

			while ((line = br.readLine()) != null) {

				// Empty lines are skipped first, because the later charAt(0) tests would throw on
				// them.
				if (line.length() == 0) {

				} else if (state == 0 && line.startsWith("Started at")) {

				} else if (state == 0 && line.startsWith("Following checks are selected")) {
					state = 1; // checklist

				} else if (state == 1 && line.charAt(0) == '[') { // checklist item
					// Example: "[280] Relation between X" gives p = 4, id "280" and description
					// "Relation between X". "[280]" alone gives an empty description through the
					// Math.min bound, and "[]" is skipped because p is 1.
					int p = line.indexOf(']', 1); // [CheckId] DescriptionOfCheck
					if (p > 1) {
						String checkId = line.substring(1, p);
						String description = line.substring(Math.min(p + 2, line.length())).trim();
						db.addCheck(checkId, description);
					}

				} else if (state == 1 && line.startsWith("Check of Area")) {
					state = 2;

				} else if (state == 2 && line.startsWith("Check of ")) {
					// error context
					moi = line.substring(9).trim();

				} else if (state == 2 && line.charAt(0) == '[') { // error line +
					// info

					int p = line.indexOf(']', 1); // [CheckId] Check description :
					// moi is whatever the last "Check of" line set, and null if an error line
					// comes before any such line.
					if (p > 1) {
						String checkIds = line.substring(1, p);
						String description = line.substring(Math.min(p + 2, line.length())).trim();
						// One error row per listed id: "[270, 280] text" adds rows for 270 and 280
						// with the same object and text.
						for (String checkId : checkIds.split(",")) {
							db.addError(checkId.trim(), moi, description);
						}
					}
				}
			}
			br.close();

		} catch (Exception e) {
			System.out.println("Error while parsing file" + e);
			System.out.println("Line " + line);
			e.printStackTrace();
			// The database is closed here before rethrowing, since the close after the try is
			// skipped on failure; the finally block closes the reader either way.
			db.close();
			throw e;
		} finally {
			if (br != null) {
				br.close();
			}
		}

		db.close();

		long endTime = System.currentTimeMillis(); // parse & load end

		long duration = endTime - startTime;
		System.out.println();
		System.out.println("STAT: " + duration + " milliseconds taken to parse & load file " + inFileName);
		// Prints the duration's minute and second fields read as a time value, then the same split
		// by hand: 125000 ms is 125 s, so 2 min, 5 sec.
		System.out.printf("( %1$TM:%1$TS    ", duration);
		System.out.printf("%d min, %d sec )\n", TimeUnit.MILLISECONDS.toSeconds(duration) / 60, TimeUnit.MILLISECONDS.toSeconds(duration) % 60);

	}

	// ------------------------------------------------------------------

	CheckDB db;

	public Oss2gCcLoader(String dbUri) {

		db = new CheckDB(dbUri, '2');
	}

	private void test() {

		db.addCheck("280", "Relation between FDDREPTHR2, UsedFreqThresh2dRscp and hysteresis2d (Int. Cell - UTRAN Cell)");
		db.addCheck("270", "RAND Value Identical in Connected BSCs");

		db.addError("280", "Internal Cell 680BS10:CK003S1", "The parameter FDDREPTHR2 = 0. The FDD reporting threshold is not considered for cell reselection.");
		db.addError("280", "Internal Cell 680BS10:CK003S1", "The parameter FDDREPTHR2 = 0. The FDD reporting threshold is not considered for cell reselection.");
		db.addError("280", "Internal Cell 680BS10:CK003S2", "The parameter FDDREPTHR2 = 0. The FDD reporting threshold is not considered for cell reselection.");
		db.addError("280", "Internal Cell 680BS10:CK003S2", "The parameter FDDREPTHR2 = 0. The FDD reporting threshold is not considered for cell reselection.");

		db.addError("270", "MSC 422MSS2 (R13A)", "RAND value (223) in BSC 307BSC1 not equal to RAND (219) in BSC 422BS30.");
		db.addError("270", "MSC 422MSS2 (R13A)", "RAND value (223) in BSC 307BSC1 not equal to RAND (219) in BSC 422BS31.");
		db.addError("270", "MSC 680MSS2 (R13A)", "RAND value (219) in BSC 307BSC1 not equal to RAND (221) in BSC 422BSC1.");
		db.addError("270", "MSC 680MSS2 (R13A)", "RAND value (219) in BSC 307BSC1 not equal to RAND (220) in BSC 680BSC1.");
		db.addError("270", "MSC 680MSS2 (R13A)", "RAND value (219) in BSC 307BSC1 not equal to RAND (214) in BSC 680BSC3.");

	}
}
