/*
 * Loads managed objects and their attributes into an in-memory, ordered buffer of per-object maps
 * keyed by object id, which callers drain with hasNext and getNextValueMap. Each object's DN is
 * split into key=value parts. Those parts become entries in the object's map and also build one
 * ordered list of DN column names, shared by all objects, that makeDN later walks to rebuild a DN.
 * Attribute values go into the same map, with repeated names joined by "|", and the longest value
 * seen for each attribute is tracked. One constructor reads everything from a single result set.
 * The other queries the Attribute table per object and, for CELL objects, also drops, recreates
 * and fills two side tables of numbered n_cell and ch_group rows.
 */
package com.brivatec.invobroker.networkConfiguration;

import com.brivatec.invobroker.utils.KeyValuePair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class MOCAttributeBuffer
{
	/**
	 * One entry per object, in the order the objects were read; the key is the object id and the
	 * map holds both the DN parts and the attribute values.
	 */
	protected ArrayList < KeyValuePair < Integer, HashMap < String, String > > > objAttrMapList;
	/**
	 * Longest value length seen per attribute name (dots replaced by underscores), measured on the
	 * joined value when a name repeats; DN parts are not counted.
	 */
	protected HashMap < String, Integer > colLengths;
	/**
	 * DN keys in the order they first appeared across all objects; makeDN walks this order.
	 */
	protected ArrayList < String > columnNames;
	/**
	 * The caller's own list, kept by reference; the second constructor removes composite CELL
	 * names from it, so the caller sees the change.
	 */
	protected ArrayList < String > attributeNames;	// filter

	/**
	 * Make the list be one ordered list not a number of hashtables sorted by
	 * name into sub networks.
	 * 
	 * @param rs
	 * @param attributeNames
	 * @param capacity
	 * @throws SQLException
	 */
	public MOCAttributeBuffer(ResultSet rs, final ArrayList<String> attributeNames, final int capacity) throws SQLException
	{
		// Expects result set columns 1 object id, 2 DN, 3 attribute name and 4 value, with all
		// rows of one object adjacent. A new entry starts only when the id differs from the
		// previous row's, so an id that reappears later gets a second entry. Only the emptiness of
		// attributeNames is checked here; when it is empty, columns 3 and 4 are never read.
		this.attributeNames = attributeNames;

		final String EMPTY_STRING = "";
		final String DOT_STRING = ".";
		final String COMMA_STRING = ",";
		final String UNDERSCORE_STRING = "_";
		final String EQUALS_STRING = "=";
		final String BAR_STRING = "|";

		final StringBuilder genericBuffer = new StringBuilder();

		this.objAttrMapList = new ArrayList<KeyValuePair<Integer, HashMap<String, String>>>(
				capacity);
		this.objAttrMapList.ensureCapacity(capacity);
		this.colLengths = new HashMap<String, Integer>();

		this.columnNames = new ArrayList<String>();

		int currentId;
		// Starts at -1 so that the first row opens an entry for any id other than -1.
		int lastAddedId = -1;
		String dn;
		String attrName = null;
		String value = null;
		String currentAttributeValue;	// value of the attribute already collected for this object
		HashMap<String, String> attrMap = null;

		while (rs.next())
		{

			currentId = rs.getInt(1);

			if (currentId != lastAddedId)
			{
				dn = rs.getString(2);
				final String[] mocs = dn.split(COMMA_STRING);
				final ArrayList<String> mocList = new ArrayList<String>();
				this.objAttrMapList.add(new KeyValuePair<Integer, HashMap<String, String>>(
						currentId,
						attrMap = new HashMap<String, String>()));

				genericBuffer.delete(0, genericBuffer.length());
				String[] moParts;

				for (int j = 0; j < mocs.length; j++)
				{
					// Each part is split at '=' into key and value; the key replaces the part in
					// mocs and the value goes into the object's map under that key.
					moParts = mocs[j].split(EQUALS_STRING);
					mocs[j] = moParts[0];

					// A key already used earlier in the same DN gets its 1-based position
					// appended. For example, "SubNetwork=A,SubNetwork=B,MeContext=C" gives the
					// keys SubNetwork, SubNetwork2 and MeContext.
					if (mocList.contains(mocs[j]))
					{
						mocs[j] = mocs[j] + (j + 1);

					}

					// A new key is appended when its position equals the list length. It is
					// inserted at its own position when that slot holds a different name and it is
					// not the DN's last part. Otherwise it stays only in the object's map.
					if (!columnNames.contains(mocs[j]))
					{
						if (j == columnNames.size())
						{
							columnNames.add(mocs[j]);
						} else if (!columnNames.get(j).equals(mocs[j]) && j < mocs.length - 1)
						{
							columnNames.add(j, mocs[j]);
						}
					}
					attrMap.put(mocs[j], moParts[1]);
					mocList.add(mocs[j]);
				}
				lastAddedId = currentId;
			}

			// Every row, including the first row of a new object, carries one attribute.
			if (!attributeNames.isEmpty())
			{
				attrName = rs.getString(3).replace(DOT_STRING, UNDERSCORE_STRING);
				currentAttributeValue = EMPTY_STRING;

				// A repeated name joins its values with "|", so the values "x" then "y" are stored
				// as "x|y".
				if ((currentAttributeValue = attrMap.get(attrName)) != null)
				{
					genericBuffer.append(currentAttributeValue);
					genericBuffer.append(BAR_STRING);
					genericBuffer.append(rs.getString(4));
					attrMap.put(attrName, value = genericBuffer.toString());
					genericBuffer.delete(0, genericBuffer.length());
				} else
				{
					attrMap.put(attrName, value = rs.getString(4));
				}

				// The length stored is that of the joined value, so colLengths grows with repeats.
				if (this.colLengths.get(attrName) == null)
				{
					this.colLengths.put(attrName, value.length());
				} else
				{
					this.colLengths.put(attrName, Math.max(value.length(),
							this.colLengths.get(attrName)));
				}
			}
		}
		// Drops the local references before the garbage collection request so that the last map
		// and result set can be reclaimed.
		rs = null;

		attrMap = null;

		System.gc();
	}

	/**
	 * @param dnList
	 * @param conn
	 * @throws SQLException
	 */
	public MOCAttributeBuffer(final ArrayList<KeyValuePair<Integer, String>> dnList, final Connection conn,
			final ArrayList<String> attributeNames, final int capacity) throws SQLException
	{
		// Takes (object id, DN) pairs and an open connection, and queries each object's attributes
		// on its own. dnList is consumed from the front and is empty afterwards. The managed
		// object class is taken from the first DN only and applies to every object in the list.
		this.attributeNames = attributeNames;

		final String EMPTY_STRING = "";
		final String UNDERSCORE = "_";
		final String DOT_STRING = ".";
		final String COMMA_STRING = ",";
		final String APOSTROPHE_STRING = "'";
		final String CLOSE_BRACKET_STRING = ")";
		final String UNDERSCORE_STRING = "_";
		final String EQUALS_STRING = "=";
		final String BAR_STRING = "|";
		final String PARAM_STRING = "?";

		final String CELL_STRING = "CELL";

		final String N_CELL_KEY = "n_cell";
		final String N_CELL_PREFIX = N_CELL_KEY + UNDERSCORE;
		final String CH_GROUP_KEY = "ch_group";
		final String CH_GROUP_PREFIX = CH_GROUP_KEY + UNDERSCORE;

		final String GET_MOC_ID = "SELECT ObjectType.id from ObjectType where ObjectType.name = ?";
		final String DROP_N_CELL = "DROP TABLE IF EXISTS CELL_n_cell";
		final String DROP_CH_GROUP = "DROP TABLE IF EXISTS CELL_ch_group";
		final String ATTR_SELECT_1 = "SELECT Attribute.name, Attribute.value FROM Attribute WHERE Attribute.deleted = FALSE AND Attribute.objectId = ";
		final String ATTR_SELECT_2 = " ORDER BY Attribute.name ASC";

		final String SELECT_ATTRNAMES_1 = "SELECT AttributeType.name FROM AttributeType WHERE AttributeType.objectTypeId = ";
		final String SELECT_ATTRNAMES_2 = " AND AttributeType.name LIKE ";
		final String SELECT_ATTRNAMES_3 = " ORDER BY AttributeType.name ASC";
		final String N_CELL_SUFFIX = "'" + N_CELL_PREFIX + "%'";

		final String CH_GROUP_SUFFIX = "'" + CH_GROUP_PREFIX + "%'";
		final String INSERT_N_CELL = "INSERT INTO CELL_n_cell(objectId, sequenceNo";
		final String INSERT_CH_GROUP = "INSERT INTO CELL_ch_group(objectId, sequenceNo";
		final String INSERT_CENTER = ") VALUES (";
		final String createNCellTablePrefix = "CREATE TABLE IF NOT EXISTS CELL_n_cell (objectId INT UNSIGNED NOT NULL,sequenceNo SMALLINT UNSIGNED NOT NULL ";

		final String createCHGroupTablePrefix = "CREATE TABLE IF NOT EXISTS CELL_ch_group (objectId INT UNSIGNED NOT NULL,sequenceNo SMALLINT UNSIGNED NOT NULL ";
		final String createTableSuffix = ",PRIMARY KEY (objectId, sequenceNo))ENGINE=MyISAM";
		final String createDefinitionSuffix = " VARCHAR(127)";

		final HashMap<String, String> nCellMap = new HashMap<String, String>();

		final HashMap<String, String> chGroupMap = new HashMap<String, String>();

		final StringBuilder genericBuffer = new StringBuilder();

		ResultSet rs;
		String[] nCellAttrs;
		String[] chGroupAttrs;

		this.objAttrMapList = new ArrayList<KeyValuePair<Integer, HashMap<String, String>>>(
				capacity);
		this.objAttrMapList.ensureCapacity(capacity);
		this.colLengths = new HashMap<String, Integer>();

		this.columnNames = new ArrayList<String>();

		int currentId;
		int count = 0;
		String dn;
		String attrName = null;
		String value = null;
		String currentAttributeValue;	// value of the attribute already collected for this object
		HashMap<String, String> attrMap = null;

		// DEBUG
		System.out.println("DN LIST SIZE: " + dnList.size());

		// check if we have cell nodes
		boolean isCell = false;
		String moc = EMPTY_STRING;

		// the managed object class is taken from the last part of the first DN
		if (dnList.size() > 0)
		{
			final KeyValuePair<Integer, String> kvp = dnList.get(0);
			dn = kvp.getValue();
			final String[] dnParts = dn.split(COMMA_STRING);
			if (dnParts.length > 0)
			{
				// The class is the key of the last DN part, and it is used only when that part
				// splits into exactly two pieces; otherwise moc stays empty.
				final String[] moParts = dnParts[dnParts.length - 1].split(EQUALS_STRING);
				if (moParts.length == 2)
				{
					moc = moParts[0];

				}
			}

		}

		final Statement stmt = conn.createStatement();
		final PreparedStatement mocIdStmt = conn.prepareStatement(GET_MOC_ID);
		mocIdStmt.setString(1, moc);
		rs = mocIdStmt.executeQuery();

		// Stays -1 when no ObjectType row matches, and that -1 is then placed into the
		// AttributeType queries.
		int mocId = -1;
		if (rs.next())
		{
			mocId = rs.getInt(1);
		}

		// code to set up dedicated tables for each cell object
		final HashSet<String> nCellAttrNames = new HashSet<String>();
		final HashSet<String> chGroupAttrNames = new HashSet<String>();

		// if it's of type cell
		if (isCell = moc.equals(CELL_STRING))
		{
			try
			{

				// Builds "...objectTypeId = <id> AND AttributeType.name LIKE 'n_cell_%' ORDER BY
				// ...". The part before the pattern is kept so it can be reused for the ch_group
				// query.
				genericBuffer.append(SELECT_ATTRNAMES_1);
				genericBuffer.append(String.valueOf(mocId));
				genericBuffer.append(SELECT_ATTRNAMES_2);
				final String selectAttrNamesPrefix = genericBuffer.toString();
				genericBuffer.append(N_CELL_SUFFIX);
				genericBuffer.append(SELECT_ATTRNAMES_3);
				// retrieve all the n_cell attributes for this type of object
				rs = stmt.executeQuery(genericBuffer.toString());
				while (rs.next())
				{
					final String compositeName = rs.getString(1);
					int dotIndex = -1;

					// Only names with a dot after their first character add a column. For example,
					// "n_cell_0.bcch" adds bcch.
					if ((dotIndex = compositeName.indexOf(DOT_STRING)) > 0)
					{
						// add the substring after the dot
						nCellAttrNames.add(compositeName.substring(dotIndex + 1));
					}
				}

				stmt.clearBatch();

				genericBuffer.delete(0, genericBuffer.length());
				// now ch_groups
				genericBuffer.append(selectAttrNamesPrefix);
				genericBuffer.append(CH_GROUP_SUFFIX);

				rs = stmt.executeQuery(genericBuffer.toString());

				while (rs.next())
				{
					final String compositeName = rs.getString(1);

					int dotIndex = -1;
					if ((dotIndex = compositeName.indexOf(DOT_STRING)) > 0)
					{
						// add the substring after the dot
						chGroupAttrNames.add(compositeName.substring(dotIndex + 1));

					}
				}
				stmt.clearBatch();

				genericBuffer.delete(0, genericBuffer.length());

			} catch (final Exception e)
			{
				// On failure the sets keep whatever was gathered, and the tables are still created
				// from them.
				System.err.println("MOCAttributeBuffer.cstr: Failed to retrieve attributes from AttributeType table: " + e);
			}

			// create n_cell table first
			nCellAttrNames.add(N_CELL_KEY);

			nCellAttrs = nCellAttrNames.toArray(new String[0]);
			Arrays.sort(nCellAttrs); // keep a consistent column order
			// Gives one row per object and sequence number, with every collected name as a
			// VARCHAR(127) column in sorted order.
			genericBuffer.append(createNCellTablePrefix);

			for (final String nCellAttrName : nCellAttrs)
			{
				genericBuffer.append(COMMA_STRING);
				genericBuffer.append(nCellAttrName);
				genericBuffer.append(createDefinitionSuffix);
			}
			genericBuffer.append(createTableSuffix);

			// create the table
			stmt.executeUpdate(DROP_N_CELL);
			stmt.clearBatch();
			stmt.executeUpdate(genericBuffer.toString());
			stmt.clearBatch();
			genericBuffer.delete(0, genericBuffer.length());

			// now ch_group
			stmt.executeUpdate(DROP_CH_GROUP);
			stmt.clearBatch();
			chGroupAttrNames.add(CH_GROUP_KEY);

			chGroupAttrs = chGroupAttrNames.toArray(new String[0]);

			Arrays.sort(chGroupAttrs);
			genericBuffer.append(createCHGroupTablePrefix);

			for (final String chGroupAttrName : chGroupAttrs)
			{
				genericBuffer.append(COMMA_STRING);
				genericBuffer.append(chGroupAttrName);
				genericBuffer.append(createDefinitionSuffix);
			}
			genericBuffer.append(createTableSuffix);

			// create the table
			stmt.executeUpdate(genericBuffer.toString());
			stmt.clearBatch();

			genericBuffer.delete(0, genericBuffer.length());
		}

		// Rebuilt here so that the non-CELL path also has (empty) arrays. The INSERT column lists
		// rely on the same sort order as the CREATE statements.
		nCellAttrs = nCellAttrNames.toArray(new String[0]);
		Arrays.sort(nCellAttrs);
		chGroupAttrs = chGroupAttrNames.toArray(new String[0]);
		Arrays.sort(chGroupAttrs);

		while (!dnList.isEmpty())
		{
			//get next object (mo) before retrieving its attributes
			final KeyValuePair<Integer, String> kvp = dnList.remove(0);
			currentId = kvp.getKey();

			attrName = null;
			value = null;
			dn = kvp.getValue();
			final String[] mocs = dn.split(COMMA_STRING);
			final ArrayList<String> mocList = new ArrayList<String>();
			this.objAttrMapList.add(new KeyValuePair<Integer, HashMap<String, String>>(
					currentId,
					attrMap = new HashMap<String, String>()));
			genericBuffer.delete(0, genericBuffer.length());
			String[] moParts;

			for (int j = 0; j < mocs.length; j++)
			{
				moParts = mocs[j].split(EQUALS_STRING);
				mocs[j] = moParts[0];

				if (mocList.contains(mocs[j]))
				{
					mocs[j] = mocs[j] + (j + 1);

				}

				// capture DN name
				if (!columnNames.contains(mocs[j]))
				{
					if (j == columnNames.size())
					{
						columnNames.add(mocs[j]);
					} else if (!columnNames.get(j).equals(mocs[j]) && j < mocs.length - 1)
					{
						columnNames.add(j, mocs[j]);
					}
				}
				attrMap.put(mocs[j], moParts[1]);
				mocList.add(mocs[j]);

			}

			// Now retrieve attributes.

			try
			{
				// Ordering by name keeps the attributes of one sequence number together and puts
				// ch_group names before n_cell ones, which the row-grouping logic below depends
				// on.
				genericBuffer.append(ATTR_SELECT_1);
				genericBuffer.append(String.valueOf(currentId));
				genericBuffer.append(ATTR_SELECT_2);

				rs = stmt.executeQuery(genericBuffer.toString());
				stmt.clearBatch();
			} catch (final Exception e)
			{
				System.err.println("MOCAttributeBuffer.cstr: Failed to retrieve attributes for DN - '" + dn + "': " + e);
			}

			// The last sequence number seen for this object; -1 until a composite name parses.
			int currentSeqNum = -1;

			// rs.next() is evaluated first, so a row is consumed even when the list test then ends
			// the loop.
			while (rs.next() && !attributeNames.isEmpty())
			{
				genericBuffer.delete(0, genericBuffer.length());

				final String originalAttributeName = rs.getString(1);
				attrName = originalAttributeName.replace(DOT_STRING, UNDERSCORE_STRING);
				currentAttributeValue = EMPTY_STRING;

				if (isCell)
				{
					KeyValuePair<String, String> nCellAttrToBeAdded = null;
					KeyValuePair<String, String> chGroupAttrToBeAdded = null;
					// sequence number of the row currently being collected
					int sequenceNum = currentSeqNum;
					final boolean isComposite = originalAttributeName.startsWith(N_CELL_PREFIX) || originalAttributeName.startsWith(CH_GROUP_PREFIX);

					if (isComposite)
					{
						// Removing names from the shared list can empty it, which ends this loop
						// at the next row for this object and for every later object.
						attributeNames.remove(originalAttributeName);
						final int dotIndex = originalAttributeName.indexOf(DOT_STRING);
						final boolean hasDot = dotIndex > 0;
						// now the sequence number, taken after the last underscore
						final String beforeDot = originalAttributeName.substring(0, hasDot ?
								dotIndex : originalAttributeName.length());

						int seqNum = -1;
						boolean changed = false;
						// The sequence number is the text after the last underscore before any
						// dot. For example, "n_cell_3.bcch" gives "3" and column bcch.
						final String seqStr = beforeDot.substring(beforeDot.lastIndexOf(UNDERSCORE_STRING) + 1);
						try
						{
							// A number that cannot be parsed leaves seqNum at -1 and changed
							// false, so the value joins the row being collected.
							seqNum = Integer.parseInt(seqStr);
							if (seqNum != sequenceNum)
							{
								currentSeqNum = seqNum;
								changed = true;
							}
						} catch (final Exception e)
						{
							// ignore!
						}

						// Without a dot, the column is the prefix before the number; for example,
						// "n_cell_3" maps to column n_cell.
						final String colName = hasDot ? originalAttributeName.substring(dotIndex + 1)
								: beforeDot.substring(0, beforeDot.lastIndexOf(UNDERSCORE_STRING));

						if (originalAttributeName.startsWith(N_CELL_PREFIX))
						{
							// ch_group names sort before n_cell ones, so a ch_group row still
							// pending is written under its own number first.
							if (!chGroupMap.isEmpty())
							{
								insertSequenceRow(conn, INSERT_CH_GROUP, chGroupAttrs, currentId, sequenceNum, chGroupMap);
							}
							// The value joins the current row when the number is unchanged or no
							// row is pending. A new number with a row pending holds the value
							// back, so that the pending row is written first under the old number.
							if (changed && nCellMap.isEmpty() || !changed)
							{
								nCellMap.put(colName, rs.getString(2));
								continue;
							}

							nCellAttrToBeAdded = new KeyValuePair<String, String>(
									colName,
									rs.getString(2));
						}
						if (originalAttributeName.startsWith(CH_GROUP_PREFIX))
						{
							// Trace: ch_group_0.x puts x and sets the current number to 0.
							// ch_group_0.y puts y. ch_group_1.x holds x, writes row 0 below and
							// restarts the map with x. A following n_cell_0.a first writes
							// ch_group row 1.
							if (changed && chGroupMap.isEmpty() || !changed)
							{
								chGroupMap.put(colName, rs.getString(2));
								continue;

							}
							// as we've already got this value and it should be added to the next row. hold for
							// later
							chGroupAttrToBeAdded = new KeyValuePair<String, String>(colName,
									rs.getString(2));
						}

						// skip adding sequence formatted attributes into the default table. they're added
						// into their own
						// CELL specific tables

					}

					// Pending rows are written on a sequence change or at the first ordinary
					// attribute after them. A change in either group writes both maps. Rows still
					// pending are written after the object's last attribute.
					if (!nCellMap.isEmpty())
					{
						// The same SQL as insertSequenceRow, written under sequenceNum, which is
						// the number in force before this row.
						genericBuffer.append(INSERT_N_CELL);

						// the attributes
						for (final String nCellAttr : nCellAttrs)
						{
							genericBuffer.append(COMMA_STRING);
							genericBuffer.append(nCellAttr);
						}
						genericBuffer.append(INSERT_CENTER);
						genericBuffer.append(String.valueOf(currentId));
						genericBuffer.append(COMMA_STRING);
						genericBuffer.append(sequenceNum);

						for (int i = 0; i < nCellAttrs.length; i++)
						{
							genericBuffer.append(COMMA_STRING);
							genericBuffer.append(PARAM_STRING);
						}
						genericBuffer.append(CLOSE_BRACKET_STRING);

						// values are bound as parameters; missing ones are stored as the text "null"
						final PreparedStatement nCellInsert = conn.prepareStatement(genericBuffer.toString());
						for (int i = 0; i < nCellAttrs.length; i++)
						{
							nCellInsert.setString(i + 1, String.valueOf(nCellMap.get(nCellAttrs[i])));
						}
						nCellInsert.executeUpdate();
						nCellInsert.close();
						genericBuffer.delete(0, genericBuffer.length());

						// The held value starts the next row, so the map is not empty again right
						// after the write.
						nCellMap.clear();
						if (nCellAttrToBeAdded != null)
						{
							nCellMap.put(nCellAttrToBeAdded.getKey(), nCellAttrToBeAdded.getValue());
						}

					}

					if (!chGroupMap.isEmpty())
					{
						genericBuffer.append(INSERT_CH_GROUP);

						for (final String chGroupAttr : chGroupAttrs)
						{
							genericBuffer.append(COMMA_STRING);
							genericBuffer.append(chGroupAttr);
						}

						genericBuffer.append(INSERT_CENTER);
						genericBuffer.append(String.valueOf(currentId));
						genericBuffer.append(COMMA_STRING);
						genericBuffer.append(sequenceNum);

						for (int i = 0; i < chGroupAttrs.length; i++)
						{
							genericBuffer.append(COMMA_STRING);
							genericBuffer.append(PARAM_STRING);
						}
						genericBuffer.append(CLOSE_BRACKET_STRING);

						final PreparedStatement chGroupInsert = conn.prepareStatement(genericBuffer.toString());
						for (int i = 0; i < chGroupAttrs.length; i++)
						{
							chGroupInsert.setString(i + 1, String.valueOf(chGroupMap.get(chGroupAttrs[i])));
						}
						chGroupInsert.executeUpdate();
						chGroupInsert.close();

						chGroupMap.clear();
						if (chGroupAttrToBeAdded != null)
						{
							chGroupMap.put(chGroupAttrToBeAdded.getKey(), chGroupAttrToBeAdded.getValue());
						}

					}

					// Composite values live only in the side tables and never reach the object's
					// map.
					if (isComposite)
					{
						continue;
					}

				}

				genericBuffer.delete(0, genericBuffer.length());
				// Ordinary attributes are merged with "|" and measured as in the first
				// constructor.
				if ((currentAttributeValue = attrMap.get(attrName)) != null)
				{

					genericBuffer.append(currentAttributeValue);
					genericBuffer.append(BAR_STRING);
					genericBuffer.append(rs.getString(2));
					attrMap.put(attrName, value = genericBuffer.toString());
					genericBuffer.delete(0, genericBuffer.length());
				} else
				{
					attrMap.put(attrName, value = rs.getString(2));
				}
				if (colLengths.get(attrName) == null)
				{
					colLengths.put(attrName, value.length());
				} else
				{
					colLengths.put(attrName, Math.max(value.length(),
							colLengths.get(attrName)));
				}

			}

			// Rows still pending after the object's last attribute are written under the last
			// number seen.
			if (!nCellMap.isEmpty())
			{
				insertSequenceRow(conn, INSERT_N_CELL, nCellAttrs, currentId, currentSeqNum, nCellMap);
			}
			if (!chGroupMap.isEmpty())
			{
				insertSequenceRow(conn, INSERT_CH_GROUP, chGroupAttrs, currentId, currentSeqNum, chGroupMap);
			}

			rs = null;
			count++;
			// A progress line is printed every 1000 objects, for example at 1000 and 2000.
			if (count % 1000 == 0)
			{
				System.out.println("In Progress: Current Count = " + count + " MO's");
			}

		}

		stmt.close();
		mocIdStmt.close();

		attrMap = null;

		System.gc();
	}

	private static void insertSequenceRow(final Connection conn, final String insertPrefix, final String[] attrs,
			final int objectId, final int sequenceNo, final HashMap<String, String> values) throws SQLException
	{
		// Builds the column list objectId, sequenceNo, then attrs in the given order. The two
		// numbers are inlined into the SQL and each attr is bound as a string, with absent ones
		// stored as "null". The statement is closed even on failure. values is cleared only after
		// a successful insert, and callers test isEmpty() to see whether a row is pending.
		final StringBuilder sql = new StringBuilder(insertPrefix);
		for (final String attr : attrs)
		{
			sql.append(",").append(attr);
		}
		sql.append(") VALUES (").append(objectId).append(",").append(sequenceNo);
		for (int i = 0; i < attrs.length; i++)
		{
			sql.append(",?");
		}
		sql.append(")");
		final PreparedStatement insert = conn.prepareStatement(sql.toString());
		try
		{
			for (int i = 0; i < attrs.length; i++)
			{
				insert.setString(i + 1, String.valueOf(values.get(attrs[i])));
			}
			insert.executeUpdate();
		} finally
		{
			insert.close();
		}
		values.clear();
	}

	public void createTypedTables()
	{

	}

	protected boolean hasNext()
	{
		// True while entries remain; getNextValueMap must only be called when this holds, because
		// removing from an empty list throws.
		return !this.objAttrMapList.isEmpty();
	}

	/**
	 * method to format the dn, get dn attribute names inc sub network.
	 * 
	 * @return
	 */
	protected String makeDN(final HashMap<String, String> attrMap)
	{
		// Walks columnNames in order and skips null or empty values. Any column whose name
		// contains SubNetwork is written as SubNetwork, so the keys SubNetwork and SubNetwork2
		// rebuild "SubNetwork=A,SubNetwork=B".
		final StringBuilder dnBuffer = new StringBuilder();
		for (int i = 0; i < this.columnNames.size(); i++)
		{
			final String columnValue = attrMap.get(this.columnNames.get(i));
			if (columnValue != null && !columnValue.isEmpty())
			{
				String colName = this.columnNames.get(i);
				if (colName.contains("SubNetwork"))
				{
					colName = "SubNetwork";
				}
				if (dnBuffer.length() > 0)
				{
					dnBuffer.append(",");
				}
				dnBuffer.append(colName);
				dnBuffer.append("=");
				dnBuffer.append(columnValue);
			}
		}
		return dnBuffer.toString();
	}

	/**
	 * @return the next result from the attribute collection. Removes it from the buffer as well.
	 */
	protected KeyValuePair<Integer, HashMap<String, String>> getNextValueMap()
	{
		// Takes entries from the front, so they come back in the order the constructor read them.
		return this.objAttrMapList.remove(0);
	}

	protected void clearAll()
	{
		// Resets the buffer, lengths and DN columns; the attributeNames list is left as it is.
		this.objAttrMapList.clear();
		this.colLengths.clear();

		this.columnNames.clear();
	}

}
