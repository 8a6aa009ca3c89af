package com.brivatec.invobroker.networkConfiguration.ericsson2G;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

/**
 * Turns column files into DN objects with their attributes. Parent DNs already written are kept in
 * parentDNs, so each is inserted once until clearParentDNs is called.
 */
public class Ericsson2GParser {
	
	private Agent agent;
	private static final String CH_GROUP_PREFIX = "ch_group_";
	private static final String N_CELL_PREFIX = "n_cell_";
	private static final String MSC = "MSC";
	private static final String NW = "NW";
	private static final String PP = "PP";
	private static final String TG = "TG";
	private static final String RNC = "RNC";
	private static final String SUB_NETWORK = "SubNetwork"; 
	/**
	 * This set lives across parse calls. A parent DN shared by several files of one load is
	 * therefore inserted only once.
	 */
	private HashSet<String> parentDNs = new HashSet<String>();
	private HashMap<String, Integer> objectTypeMap;
	private static final char COMMA = ',';
	private static final char UNDERSCORE = '_';
	private static final String SINGLE_QUOTES = "''";
	private static final String DOUBLE_QUOTES = "\"\"";
	private static final String NULL = "null";
	private static final String IDLE = "idle";
	private static final String IDLE_ = "idle_";
	private static final String ACTIVE = "active";
	private static final String ACTIVE_ = "active_";
	private static final String UMFI_ACTIVE = "umfi_active";
	private static final String UMFI_ACTIVE_ = "umfi_active_";
	private static final String UMFI_IDLE = "umfi_idle";
	private static final String UMFI_IDLE_ = "umfi_idle_";
	
	public Ericsson2GParser(Agent agent) {
		this.agent = agent;
	}

	// a parser writing to the given store, without an agent (E2G.E2GLoader)
	private Ericsson2GDB db;
	public Ericsson2GParser(Ericsson2GDB db) {
		this.db = db;
	}

	private Ericsson2GDB getEricsson2GDB() {
		return agent == null ? db : agent.getEricsson2GDB();
	}
	
	/**
	 * The first line is the header. Each later row becomes one DN plus the attributes after its
	 * last key column. A missing file throws from the FileReader. Otherwise this returns true.
	 */
	public boolean parse(String fileLocation) throws Exception,
			FileNotFoundException {
		// Determine whether the file being parsed is a main or secondary
		boolean isMainFile = fileLocation.contains("CDS_cell_valid_");
		long parseStartTime = System.currentTimeMillis();
		long handledLineCount = 0;
		
		Scanner fileScanner = new Scanner(new FileReader(fileLocation));
		try {
		objectTypeMap = getEricsson2GDB().fetchObjectTypes();

		String[] colNames;
		String parentChGroup = null;
		String parentNCell = null;

		// Setup column names
		if (fileScanner.hasNext()) {
			String headerLine = fileScanner.nextLine();

			ArrayList<String> colNameList =
				new ArrayList<String>(Arrays.asList(headerLine.trim().split(" ")));
			
			// Columns after an n_cell_ or ch_group_ marker take that marker as a prefix, until the
			// other kind of marker appears. For example, "RNC n_cell_1 a" becomes "RNC n_cell_1
			// n_cell_1.a". NW is checked first, so it always becomes SubNetwork.
			for (int i = 0; i < colNameList.size(); i++) {
				// Update colNames list so that colName includes parent's CHG/N_CELL name as prefix
				if (colNameList.get(i).startsWith(N_CELL_PREFIX)) {
					parentChGroup = null;
					parentNCell = colNameList.get(i);
				} else if (colNameList.get(i).startsWith(CH_GROUP_PREFIX)) {
					parentNCell = null;
					parentChGroup = colNameList.get(i);
				} else if (colNameList.get(i).equals(NW)){
					// NW columns are stored under the SubNetwork name
					colNameList.set(i, SUB_NETWORK);
				} else if (parentChGroup != null) {
					colNameList.set(i, parentChGroup +
						"." + colNameList.get(i));
				} else if (parentNCell != null) {
					colNameList.set(i, parentNCell +
						"." + colNameList.get(i));
				} else if (colNameList.get(i).isEmpty()) {
					colNameList.remove(i--);
				}
			}
			
			colNames = colNameList.toArray(new String[0]);
		} else {
			colNames = new String[] {};
		}

		// Create the list of columns indices that will be used for
		// building up the names of parent DN's
		Integer[] colIndices = getColumnIndices(colNames);

		long currentLineNo = 0;
		long linesProcessed = 0;
		long totalMillis = 0;

		// Create parent DN's
		while (fileScanner.hasNext()) {
			long start = System.currentTimeMillis();

			String row = fileScanner.nextLine();
			
			// Do not process separator lines
			if (row.contains("-----------------------------")) {
				currentLineNo++;
				continue;
			}

			// Paths containing CDS_cell_valid_ split on every single space. Other files split on
			// runs of spaces outside double quotes, so "a b" stays one field.
			String[] rowData =
				isMainFile ? row.split(" ") :
				row.split("[ ]+(?=([^\"]*\"[^\"]*\")*[^\"]*$)");

			// Discard all non-conforming lines
			if (rowData.length != colNames.length) {
				currentLineNo++;
				continue;
			}

			// The DN is completely null,
			// i.e. there is no ChainedDN
			String dn = createDNFromRow(colIndices, colNames, rowData);
			if (dn == null) {
				currentLineNo++;
				continue;
			}

			// Create the object representing the
			// instance specified by this row/line
			String[] objectInfo = new String[] {
					dn,
					String.valueOf(objectTypeMap.get(colNames[colIndices[colIndices.length-1]])) };

			// Get its attributes (if any) from the current row
			List<String[]> inserts = getInsertBatch(objectInfo,
				Arrays.asList(colIndices), colNames,
				colIndices[colIndices.length - 1], rowData.length, rowData);

			// Now execute all object and attribute inserts
			getEricsson2GDB().executeBatch(inserts);
			inserts.clear();
			
			// No longer needed
			rowData = null;
			handledLineCount++;
			
			// A collection is requested after every 100 handled rows.
			if(handledLineCount % 100 == 0) {
				System.gc();
			}

			long end = System.currentTimeMillis();
			totalMillis += (end - start);
			linesProcessed++;
			currentLineNo++;
		}

		// totalMillis / linesProcessed is long division, so the average is cut to whole
		// milliseconds before scaling. For example, 250 ms over 100 rows gives 2, printed as
		// 0.002.
		double avgSeconds = totalMillis / (linesProcessed > 0 ? linesProcessed : 1) / 1000.0;
		System.out.println("AVG WRITE TIME PER ROW (1 Object / All Attributes): " + avgSeconds);
		System.out.println("TOTAL TIME: " + ((System.currentTimeMillis() - parseStartTime) / 1000.0));

		// The type map is fetched again at the start of the next parse.
		objectTypeMap.clear();

		System.out.println("DONE PARSING: " + fileLocation);

		return true;
		} finally {
			fileScanner.close();
		}
	}

	public void clearParentDNs() {
		this.parentDNs.clear();
	}

	// Gets the array of column indices that specify which columns
	// are to be used to create a DN i.e. is an object type declaration
	private Integer[] getColumnIndices(String[] colNames) {
		ArrayList<Integer> colIndices = new ArrayList<Integer>();

		for (int i = 0; i < colNames.length; i++) {
			// Key columns are SubNetwork and any name equal to its own upper case, such as RNC.
			// Prefixed names like n_cell_1.a are never keys.
			if (colNames[i].equals("SubNetwork")
					|| colNames[i].toUpperCase().equals(colNames[i])) {
				colIndices.add(i);
			}
		}

		return colIndices.toArray(new Integer[] {});
	}

	// Returns all object/attributes inserts from a list of column indices
	// Initialise a StringBuilder, reusable between method calls
	private final StringBuilder builder = new StringBuilder();
	/**
	 * The first entry is the object itself. The rest are [name, value] pairs for non-key columns
	 * in [childDNStart, childDNEnd). Values that are null, "null", empty, '' or "" are skipped.
	 * The shared builder is emptied after each use.
	 */
	private List<String[]> getInsertBatch(String[] object,
			List<Integer> colIndices, String[] colNames, int childDNStart,
			int childDNEnd, String[] rowData) {
		int activeIndexStart = -1;
		int idleIndexStart = -1;

		ArrayList<String[]> batch = new ArrayList<String[]>();

		// Add the object as the first object
		batch.add(object);

		// Add its attribute values to the batch (if any were given)
		for (int i = childDNStart; i < childDNEnd; i++) {
			if (!colIndices.contains(i) && rowData[i] != null 
					&& !rowData[i].equalsIgnoreCase(NULL) 
					&& !rowData[i].equals(DOUBLE_QUOTES)
					&& !rowData[i].equals(SINGLE_QUOTES) 
					&& !rowData[i].isEmpty()) {
				String attName = colNames[i];

				// ---------------- Handle a list of attribute values ---------------- //
				// If the attribute name contains an underscore after its first character
				if (attName.indexOf(UNDERSCORE) > 0) {
					// Short names of the form active_N or idle_N are also
					// grouped into a single comma separated "active"/"idle" value

					if (attName.startsWith(ACTIVE_) && attName.length() <= 10) {
						// Names like active_N (at most 10 characters) are also merged into one
						// "active" entry, in column order. Each value is still added under its own
						// name below. For example, active_1=5 and active_2=7 give
						// ("active","5,7"), ("active_1","5") and ("active_2","7").
						if (activeIndexStart < 0) {
							// Keep a reference to this object
							activeIndexStart = batch.size();
							batch.add(new String[] { ACTIVE, rowData[i] });
						} else {
							// Changing the array values for all new values
							String[] activeEntry = batch.get(activeIndexStart);
							builder.append(activeEntry[1]);
							builder.append(COMMA);
							builder.append(rowData[i]);
							activeEntry[1] = builder.toString();
							// Delete old stuff so that
							// the StringBuilder can be reused
							builder.delete(0, builder.length());
							batch.set(activeIndexStart, activeEntry);
						}
					} else if (attName.startsWith(IDLE_) && attName.length() <= 8) {
						// Same merging for idle_N names of at most 8 characters, into one "idle"
						// entry.
						if (idleIndexStart < 0) {
							idleIndexStart = batch.size();
							batch.add(new String[] { IDLE, rowData[i] });
						} else {
							String[] idleEntry = batch.get(idleIndexStart);
							builder.append(idleEntry[1]);
							builder.append(COMMA);
							builder.append(rowData[i]);
							idleEntry[1] = builder.toString();
							builder.delete(0, builder.length());
							batch.set(idleIndexStart, idleEntry);
						}
					}
				}

				batch.add(new String[] { attName, rowData[i] });
			}
		}

		// Don't return an empty list
		return (batch.isEmpty() ? null : batch);
	}

	public void ensureDN(String currentDN, String objectType,
		String[] colNames, List<Integer> colIndices,
		int childDNStart, int childDNEnd, String[] rowData) {

		// Only create the DN if it was NOT already created
		// (Avoids having duplicate DN's in the DB)
		if (this.parentDNs.add(currentDN)) {
			// Only a DN not yet in parentDNs reaches here. Its attributes are the columns strictly
			// between its key column and the next key column. If those two columns are adjacent,
			// only the object is written.
			String[] object = new String[] { currentDN, String.valueOf(this.objectTypeMap.get(objectType)) };

			List<String[]> batch;
			// Only create a list with the object (i.e. current DN) if no
			// other columns/nodes remain to be processed for the current DN
			if ((childDNEnd - childDNStart) > 1) {
				// Get list of attribute values (if any were given) for this DN
				batch = getInsertBatch(object, colIndices, colNames,
					childDNStart + 1, childDNEnd, rowData);
			} else {
				batch = new ArrayList<String[]>();
				batch.add(object);
			}

			getEricsson2GDB().executeBatch(batch);
		}
	}

	// Create the DN for a spreadsheet row iteratively
	private String createDNFromRow(Integer[] colIndices, String[] colNames,
			String[] rowData) {
		// Builds "SubNetwork=A,RNC=R,..." from the key columns in order. Each prefix is written as
		// a parent DN as it is reached. Key columns whose value is empty or "null" are left out.
		StringBuilder dn = new StringBuilder();

		for (int i = 0; i < colIndices.length; i++) {
			// Do not process the current column if it's value is empty
			// OR if the row value is the word "null" for the latter case
			if(rowData[colIndices[i]] == null || rowData[colIndices[i]].equalsIgnoreCase(NULL) || rowData[colIndices[i]].isEmpty()) {
				continue;
			}
			
			boolean hasNext = (i + 1) < colIndices.length;
			// MSC, PP and TG with a later key column are written as their own DN but not added to
			// the chain. For example, SubNetwork=A, MSC=M, CELL=C writes the parent
			// "SubNetwork=A,MSC=M" and continues with "SubNetwork=A,CELL=C".
			String currentColName = colNames[colIndices[i]];

			// If the current column is the 'key'/column name of a complex object
			if (hasNext && (currentColName.equals(MSC) || currentColName.equals(PP) || currentColName.equals(TG))) {
				// Add this column onto the previous DN string
				String tempDN = dn.toString() + currentColName + "=" + rowData[colIndices[i]];
				// Generate the parent DN and save it to the DB
				ensureDN(tempDN, currentColName, colNames, Arrays.asList(colIndices),
					colIndices[i], colIndices[i + 1], rowData);
			} else if(rowData[colIndices[i]].isEmpty()
					|| rowData[colIndices[i]].toLowerCase().equals(NULL)) {
				// Do not process further if the 'key' or another colName
				// in the complex object's chained DN is empty (i.e. value is empty)
				return null;
			} else {
				// Otherwise, continue with complex object's chained DN creation
				dn.append(currentColName); // Add the column name
				dn.append("="); // Add the equal to sign
				dn.append(rowData[colIndices[i]]); // Add the column value
				
				// Add a user friendly name to RNC's that have one
				if(currentColName.equals(RNC)) {
					// Catch the labels (if any)
					for(int j = colIndices[i] + 1; j < (hasNext ? colIndices[i + 1] : colNames.length); j++) {
						// Only the RNC's own attribute columns are searched. Quotes are removed
						// and the label is added after a space, giving for example "RNC=R1 North".
						if(colNames[j].trim().equals("userLabel")) {
							dn.append(" ").append(rowData[j].replace("\"", ""));
							break;
						}
					}
				}					

				if (hasNext) {
					// Generate the parent DN and save it to the DB
					ensureDN(dn.toString(), currentColName, colNames, Arrays.asList(colIndices), colIndices[i], colIndices[i + 1], rowData);
					// Complete the chained DN structure by adding a comma afterwards
					dn.append(",");
				}
			}
		}

		// A DN ending in a delimiter is incomplete
		if (dn.lastIndexOf(",") == (dn.length() - 1)) {
			// A trailing comma means every key column after it was empty. The whole row is then
			// dropped.
			return null;
		} else {
			return (dn.length() == 0 ? null : dn.toString());
		}
	}
}
