package com.brivatec.invobroker.networkConfiguration;

import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.AgentParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.VHRuleParams;
import com.brivatec.invobroker.event.Event;
import com.brivatec.invobroker.ossCc.CheckDB;
import com.brivatec.invobroker.utils.KeyValuePair;
import com.brivatec.invobroker.utils.NameValuePair;
import com.brivatec.log.InvobrokerLogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URI;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The network configuration (NC) database of a topology agent: a MySQL database named by the path
 * of the data set's URI (jdbc://user:password@host:port/<db>/), with the tables and stored
 * procedures of sql/NetworkConfigurationDB.sql, created here when missing. The loaders fill it;
 * this class answers the agent's queries, keeps the topology tree and the auto-suggest trie built
 * by buildTopology, and writes report group results into the shared database CheckDB.
 */
public class NetworkConfigurationDB {

	private static final String CHECK_DB_KEY = "CheckDB";
	private static final String TS_FORMAT = "'%Y-%m-%d %H:%i:%s'";
	private static final int MAX_SUGGESTIONS = 100;
	// tables of the schema, never rebuilt as typed tables
	private static final List<String> SCHEMA_TABLES = Arrays.asList("objecttype", "object", "attribute",
			"attributetype", "valuehistory", "dataload", "valueupdate", "cell_n_cell", "cell_ch_group");

	private Logger log;
	private Connection conn;
	private String datasetId;
	private URI uri;

	/**
	 * Used only when setConfigParams fails; otherwise it becomes 1 plus the configured retries.
	 */
	private int attemptCount = 1;
	private int pollingInterval;

	private Node topology;
	private HashMap<String, Node> nodes = new HashMap<String, Node>();
	private HashMap<Integer, DBObject> objects = new HashMap<Integer, DBObject>();
	private TrieNode trie;

	private interface Work<T> {
		T run(Connection conn) throws Exception;
	}

	public NetworkConfigurationDB(String datasetId) {
		this.datasetId = datasetId;
		this.log = InvobrokerLogger.getCntxtLogger();
		setConfigParams();
		openConnection();
	}

	/* ------------------------------------------------------------ connection */

	private void setConfigParams() {
		try {
			DataSetParams dp = ConfigurationManager.getDataSetConfigData(this.datasetId, InvobrokerLogger.getCntxtLogName());
			uri = dp.getDataSetUri();
			attemptCount = 1 + dp.getNumRetryAttemptsInt();
			pollingInterval = dp.getRetryAttemptIntervalInt();
		} catch (Exception e) {
			log.error("NetworkConfigurationDB.setConfigParams " + datasetId, e);
		}
	}

	/**
	 * An open connection is reused; a closed one (or one the server dropped while idle between
	 * loads) is rebuilt from the data set URI. The database and CheckDB are created, with their
	 * tables, when missing.
	 */
	private void openConnection() {
		try { if (conn != null && !conn.isValid(5)) closeConnection(); } catch (SQLException sqle) { conn = null; }
		if (conn != null || uri == null) return;

		String userInf = uri.getUserInfo() == null ? "" : uri.getUserInfo();
		int colon = userInf.indexOf(':');
		String user = colon < 0 ? userInf : userInf.substring(0, colon);
		String passwd = colon < 0 ? "" : userInf.substring(colon + 1);
		String path = uri.getPath();
		// The path up to its last '/' names the database, so "/Femto/" gives "Femto".
		String db = path.substring(1, path.lastIndexOf('/'));
		try {
			Class.forName("com.mysql.jdbc.Driver");
			// the CheckDB result tables keep zero dates (lastDate of a present row); they read as NULL
			conn = DriverManager.getConnection("jdbc:mysql://" + uri.getHost() + ":" + uri.getPort() + "/?zeroDateTimeBehavior=convertToNull", user, passwd);
			Statement stmt = conn.createStatement();
			if (!tableExists(CHECK_DB_KEY, "CheckSummary")) {
				runScript("/sql/CheckDB.sql");
			}
			stmt.executeUpdate("CREATE DATABASE IF NOT EXISTS `" + db + "`");
			stmt.executeUpdate("USE `" + db + "`");
			if (!tableExists(db, "Object")) {
				runScript("/sql/NetworkConfigurationDB.sql");
			}
			stmt.close();
			log.info("NetworkConfigurationDB connected to " + db);
		} catch (Exception e) {
			// A failed open leaves conn null, so the next call tries again.
			log.error("NetworkConfigurationDB.openConnection: " + e.getMessage(), e);
			closeConnection();
		}
	}

	private boolean tableExists(String schema, String table) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?");
		ps.setString(1, schema);
		ps.setString(2, table);
		ResultSet rs = ps.executeQuery();
		boolean exists = rs.next() && rs.getInt(1) > 0;
		ps.close();
		return exists;
	}

	/**
	 * Runs a schema file of the class path as the mysql client would: statements end with the
	 * current delimiter, which DELIMITER lines change.
	 */
	private void runScript(String resource) throws Exception {
		InputStream in = NetworkConfigurationDB.class.getResourceAsStream(resource);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
		Statement stmt = conn.createStatement();
		String delimiter = ";";
		StringBuilder sql = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			String trimmed = line.trim();
			if (trimmed.startsWith("DELIMITER ")) {
				delimiter = trimmed.substring(10).trim();
			} else if (sql.length() > 0 || !(trimmed.isEmpty() || trimmed.startsWith("--"))) {
				sql.append(line).append('\n');
				if (trimmed.endsWith(delimiter)) {
					sql.setLength(sql.lastIndexOf(delimiter));
					stmt.execute(sql.toString());
					sql.setLength(0);
				}
			}
		}
		reader.close();
		stmt.close();
	}

	public synchronized void closeConnection() {
		try {
			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
		} catch (Exception e) {
			log.error("NetworkConfigurationDB.closeConnection: " + e.getMessage(), e);
		} finally {
			conn = null;
		}
	}

	/**
	 * Runs the work once per configured attempt, on a fresh connection after a failure; gives
	 * failValue when every attempt failed.
	 */
	private synchronized <T> T execute(String what, T failValue, Work<T> work) {
		for (int i = 0; i < attemptCount; i++) {
			if (i > 0) {
				sleep();
			}
			openConnection();
			try {
				return work.run(conn);
			} catch (Exception e) {
				System.out.println("ERROR NetworkConfigurationDB." + what + ": " + e);
				log.error("Error in NetworkConfigurationDB." + what + ": " + e.getMessage(), e);
				closeConnection();
			}
		}
		return failValue;
	}

	private void sleep() {
		try {
			Thread.sleep(1000L * pollingInterval);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

	public String getURIString() {
		return uri == null ? null : uri.toString();
	}

	/* ------------------------------------------------------------ after a load */

	public void deleteAll() {
		execute("deleteAll", null, conn -> {
			CallableStatement cs = conn.prepareCall("{call clearAll}");
			cs.execute();
			cs.close();
			return null;
		});
		buildTopology();
	}

	/**
	 * Rebuilt from the attributes present: multi-valued when a name has several values in one
	 * object, composite when the name has a member part ("n_cell_3.cellId").
	 */
	public void createAttributeTypeTable() {
		execute("createAttributeTypeTable", null, conn -> {
			Statement stmt = conn.createStatement();
			stmt.executeUpdate("DELETE FROM AttributeType");
			stmt.executeUpdate("INSERT INTO AttributeType(objectTypeId, name, multiValue, composite) SELECT Object.typeId, Attribute.name, MAX(Attribute.valueNo) > 1, Attribute.name LIKE '%.%' FROM Object, Attribute WHERE Object.id = Attribute.objectId AND Attribute.deleted = FALSE GROUP BY Object.typeId, Attribute.name");
			stmt.close();
			return null;
		});
	}

	public String fetchLastDataLoadDate() {
		return execute("fetchLastDataLoadDate", "", conn -> {
			ResultSet rs = conn.createStatement().executeQuery("SELECT DATE_FORMAT(tstamp, '%d/%m/%Y') FROM DataLoad ORDER BY id DESC LIMIT 1");
			return rs.next() ? rs.getString(1) : "";
		});
	}

	/**
	 * Builds the topology tree of the present objects (a parent missing from the data becomes an
	 * intermediate node) and the auto-suggest trie of their ids.
	 */
	public void buildTopology() {
		execute("buildTopology", null, conn -> {
			ArrayList<DBObject> objs = new ArrayList<DBObject>();
			ResultSet rs = conn.createStatement().executeQuery("SELECT id, dn, typeId FROM Object WHERE present = TRUE");
			while (rs.next()) {
				objs.add(new DBObject(rs.getLong(1), rs.getString(2), rs.getLong(3)));
			}
			// parents before their children
			Collections.sort(objs, new Comparator<DBObject>() {
				public int compare(DBObject a, DBObject b) {
					int d = depth(a.getDN()) - depth(b.getDN());
					return d != 0 ? d : a.getDN().compareTo(b.getDN());
				}
			});
			HashMap<String, Node> newNodes = new HashMap<String, Node>();
			HashMap<Integer, DBObject> newObjects = new HashMap<Integer, DBObject>();
			Node root = new Node("", false);
			TrieNode newTrie = new TrieNode(' ');
			for (DBObject o : objs) {
				Node node = new Node(o.getDN());
				newNodes.put(o.getDN(), node);
				attach(node, root, newNodes);
				newObjects.put((int) o.getId(), o);
				addToTrie(newTrie, node.getMOID().toLowerCase(), (int) o.getId());
			}
			// a single top object is the root itself
			if (root.getChildCount() == 1) {
				root = (Node) root.getChildAt(0);
				root.removeFromParent();
			}
			topology = root;
			nodes = newNodes;
			objects = newObjects;
			trie = newTrie;
			return null;
		});
	}

	private static int depth(String dn) {
		int n = 0;
		for (int i = 0; i < dn.length(); i++) {
			if (dn.charAt(i) == ',') n++;
		}
		return n;
	}

	private void attach(Node node, Node root, HashMap<String, Node> map) {
		int comma = node.getDN().lastIndexOf(',');
		if (comma < 0) {
			root.addChild(node);
			return;
		}
		String parentDn = node.getDN().substring(0, comma);
		Node parent = map.get(parentDn);
		if (parent == null) {
			parent = new Node(parentDn);
			parent.setIntermediateNode(true);
			map.put(parentDn, parent);
			attach(parent, root, map);
		}
		parent.addChild(node);
	}

	private void addToTrie(TrieNode root, String id, int objectId) {
		TrieNode current = root;
		for (char c : id.toCharArray()) {
			TrieNode next = child(current, c);
			if (next == null) {
				next = new TrieNode(c);
				current.add(next);
			}
			current = next;
		}
		if (current.isTerminationNode()) {
			current.addSharedIdNode(new TrieNode(objectId, current.getNodeChar(), null));
		} else {
			current.setObjectId(objectId);
			current.setTerminationNode();
		}
	}

	/**
	 * The child of n for c, null when none. The characters of siblings differ, so the unsorted
	 * children serve (getChildren copies and sorts them on every call).
	 */
	private static TrieNode child(TrieNode n, char c) {
		for (Enumeration<?> e = n.children(); e.hasMoreElements();) {
			TrieNode child = (TrieNode) e.nextElement();
			if (child.getNodeChar() == c) {
				return child;
			}
		}
		return null;
	}

	private void ensureTopology() {
		if (topology == null) {
			buildTopology();
		}
	}

	/**
	 * One table per managed object class of the present objects, named after the class: the object
	 * id, one column per DN part and one per attribute ('.' becomes '_'), multiple values joined
	 * with '|'.
	 */
	public void createTypedTables() {
		execute("createTypedTables", null, conn -> {
			LinkedHashMap<Integer, String> types = new LinkedHashMap<Integer, String>();
			ResultSet rs = conn.createStatement().executeQuery("SELECT DISTINCT ObjectType.id, ObjectType.name FROM ObjectType, Object WHERE Object.typeId = ObjectType.id AND Object.present = TRUE ORDER BY ObjectType.name");
			while (rs.next()) {
				types.put(rs.getInt(1), rs.getString(2));
			}
			for (Integer typeId : types.keySet()) {
				String moc = types.get(typeId);
				if (SCHEMA_TABLES.contains(moc.toLowerCase())) {
					continue;
				}
				ArrayList<String> attrNames = new ArrayList<String>();
				PreparedStatement ps = conn.prepareStatement("SELECT name FROM AttributeType WHERE objectTypeId = ? ORDER BY name");
				ps.setInt(1, typeId);
				rs = ps.executeQuery();
				while (rs.next()) {
					attrNames.add(rs.getString(1));
				}
				ps.close();
				ps = conn.prepareStatement(attrNames.isEmpty()
						? "SELECT Object.id, Object.dn FROM Object WHERE Object.typeId = ? AND Object.present = TRUE ORDER BY Object.id"
						: "SELECT Object.id, Object.dn, Attribute.name, Attribute.value FROM Object, Attribute WHERE Attribute.objectId = Object.id AND Attribute.deleted = FALSE AND Object.typeId = ? AND Object.present = TRUE ORDER BY Object.id, Attribute.name, Attribute.valueNo");
				ps.setInt(1, typeId);
				MOCAttributeBuffer buffer = new MOCAttributeBuffer(ps.executeQuery(), attrNames, 1000);
				ps.close();
				LinkedHashSet<String> columns = new LinkedHashSet<String>(buffer.columnNames);
				for (String name : attrNames) {
					columns.add(name.replace('.', '_'));
				}
				columns.remove("objectId");
				StringBuilder create = new StringBuilder("CREATE TABLE ").append(quote(moc)).append(" (objectId INT UNSIGNED NOT NULL");
				StringBuilder insert = new StringBuilder("INSERT INTO ").append(quote(moc)).append(" VALUES(?");
				for (String column : columns) {
					create.append(',').append(quote(column)).append(" TEXT");
					insert.append(",?");
				}
				create.append(",PRIMARY KEY (objectId))ENGINE=MyISAM DEFAULT CHARSET=latin1");
				insert.append(')');
				Statement stmt = conn.createStatement();
				stmt.executeUpdate("DROP TABLE IF EXISTS " + quote(moc));
				stmt.executeUpdate(create.toString());
				stmt.close();
				ps = conn.prepareStatement(insert.toString());
				while (buffer.hasNext()) {
					KeyValuePair<Integer, HashMap<String, String>> row = buffer.getNextValueMap();
					ps.setInt(1, row.getKey());
					int i = 2;
					for (String column : columns) {
						ps.setString(i++, row.getValue().get(column));
					}
					ps.addBatch();
				}
				ps.executeBatch();
				ps.close();
			}
			return null;
		});
	}

	private static String quote(String identifier) {
		return "`" + identifier.replace("`", "``") + "`";
	}

	/* ------------------------------------------------------------ topology */

	public Node fetchTopology() {
		ensureTopology();
		return topology;
	}

	/**
	 * The top node and its children, each with the count of its own children for later browsing.
	 */
	public Node fetchTopologySkeleton(boolean groupChildren) {
		ensureTopology();
		if (topology == null) {
			return new Node("", false);
		}
		Node skeleton = copy(topology);
		for (Node child : arrange(topology.getDN(), copies(topology, null), groupChildren)) {
			skeleton.add(child);
		}
		return skeleton;
	}

	/**
	 * The children of dn (of the given managed object types, all when none given); an unknown dn
	 * gives an empty list.
	 */
	public ArrayList<Node> fetchChildrenForDN(String dn, String[] moTypes, boolean getAttrs, boolean groupChildren) {
		ensureTopology();
		Node parent = dn == null || dn.isEmpty() ? topology : nodes.get(dn);
		if (parent == null) {
			return new ArrayList<Node>();
		}
		ArrayList<Node> children = copies(parent, moTypes);
		if (getAttrs) {
			for (Node child : children) {
				child.setAttributes(toNameValues(fetchAttributes(child.getDN())));
			}
		}
		return arrange(parent.getDN(), children, groupChildren);
	}

	private Node copy(Node node) {
		Node copy = new Node(node.getDN());
		copy.setIntermediateNode(node.isIntermediateNode());
		copy.setOriginalChildCount(node.getChildCount());
		return copy;
	}

	private ArrayList<Node> copies(Node parent, String[] moTypes) {
		List<String> types = moTypes == null || moTypes.length == 0 ? null : Arrays.asList(moTypes);
		ArrayList<Node> list = new ArrayList<Node>();
		for (Node child : parent.getChildren()) {
			if (types == null || types.contains(child.getMOName())) {
				list.add(copy(child));
			}
		}
		return list;
	}

	/**
	 * Sorted; with groupChildren, the children of one managed object type (when there are several)
	 * go under a compound node "Type (count)".
	 */
	private ArrayList<Node> arrange(String parentDn, ArrayList<Node> children, boolean groupChildren) {
		Collections.sort(children);
		if (!groupChildren) {
			return children;
		}
		LinkedHashMap<String, ArrayList<Node>> byType = new LinkedHashMap<String, ArrayList<Node>>();
		for (Node child : children) {
			if (!byType.containsKey(child.getMOName())) {
				byType.put(child.getMOName(), new ArrayList<Node>());
			}
			byType.get(child.getMOName()).add(child);
		}
		ArrayList<Node> grouped = new ArrayList<Node>();
		for (String type : byType.keySet()) {
			ArrayList<Node> group = byType.get(type);
			if (group.size() == 1) {
				grouped.add(group.get(0));
				continue;
			}
			Node compound = new Node(parentDn.isEmpty() ? type : parentDn + "," + type);
			compound.setCompoundNode(true);
			compound.setDisplayName(type + " (" + group.size() + ")");
			for (Node child : group) {
				compound.addChild(child);
			}
			grouped.add(compound);
		}
		return grouped;
	}

	private static ArrayList<NameValuePair> toNameValues(Attribute[] attrs) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Attribute a : attrs) {
			list.add(new NameValuePair(a.getName(), a.getValue()));
		}
		return list;
	}

	/**
	 * The node of a present object with its attributes; null for an unknown dn.
	 */
	public Node fetchNodeForDN(String dn) {
		return checkDNExists(dn) ? nodeFor(dn) : null;
	}

	private Node nodeFor(String dn) {
		ensureTopology();
		Node node = new Node(dn);
		Node known = nodes.get(dn);
		node.setOriginalChildCount(known == null ? 0 : known.getChildCount());
		node.setAttributes(toNameValues(fetchAttributes(dn)));
		return node;
	}

	public boolean checkDNExists(String dn) {
		return execute("checkDNExists", Boolean.FALSE, conn -> {
			PreparedStatement ps = conn.prepareStatement("SELECT id FROM Object WHERE dn = ? AND present = TRUE");
			ps.setString(1, dn);
			boolean exists = ps.executeQuery().next();
			ps.close();
			return exists;
		});
	}

	/**
	 * The dn of the present object named moName: a relative name "Type=id" ends the dn, a bare id
	 * ends its last part. Null when none matches.
	 */
	public String fetchDNFromMOName(String moName) {
		if (moName == null || moName.isEmpty()) {
			return null;
		}
		return execute("fetchDNFromMOName", null, conn -> {
			PreparedStatement ps = conn.prepareStatement("SELECT dn FROM Object WHERE present = TRUE AND (dn = ? OR dn LIKE ?) ORDER BY LENGTH(dn), dn LIMIT 1");
			ps.setString(1, moName);
			ps.setString(2, (moName.contains("=") ? "%," : "%=") + escapeLike(moName));
			ResultSet rs = ps.executeQuery();
			String dn = rs.next() ? rs.getString(1) : null;
			ps.close();
			return dn;
		});
	}

	private static String escapeLike(String s) {
		return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}

	/**
	 * Pairs of (dn, relative name) of the objects whose id starts with text, any case.
	 */
	public ArrayList<KeyValuePair<String, String>> getNodeAutoSuggestResults(String text) {
		ensureTopology();
		ArrayList<KeyValuePair<String, String>> results = new ArrayList<KeyValuePair<String, String>>();
		TrieNode current = trie;
		if (current == null || text == null) {
			return results;
		}
		for (char c : text.toLowerCase().toCharArray()) {
			TrieNode next = child(current, c);
			if (next == null) {
				return results;
			}
			current = next;
		}
		collectSuggestions(current, results);
		return results;
	}

	private void collectSuggestions(TrieNode node, ArrayList<KeyValuePair<String, String>> results) {
		if (results.size() >= MAX_SUGGESTIONS) {
			return;
		}
		if (node.isTerminationNode()) {
			addSuggestion(node.getObjectId(), results);
			if (node.hasSharedIdNodes()) {
				for (TrieNode shared : node.getSharedIdNodes()) {
					addSuggestion(shared.getObjectId(), results);
				}
			}
		}
		for (TrieNode child : node.getChildren()) {
			collectSuggestions(child, results);
		}
	}

	private void addSuggestion(int objectId, ArrayList<KeyValuePair<String, String>> results) {
		DBObject o = objects.get(objectId);
		if (o != null) {
			results.add(new KeyValuePair<String, String>(o.getDN(), nodes.get(o.getDN()).getRDN()));
		}
	}

	/**
	 * The present objects that carry a relatedMO attribute (the managed elements they connect),
	 * with all their attributes.
	 */
	public Node[] fetchConnectedRNCNodes() {
		ArrayList<String> dns = execute("fetchConnectedRNCNodes", new ArrayList<String>(), conn -> {
			ArrayList<String> list = new ArrayList<String>();
			ResultSet rs = conn.createStatement().executeQuery("SELECT DISTINCT Object.dn FROM Object, Attribute WHERE Attribute.objectId = Object.id AND Attribute.name = 'relatedMO' AND Attribute.deleted = FALSE AND Object.present = TRUE ORDER BY Object.dn");
			while (rs.next()) {
				list.add(rs.getString(1));
			}
			return list;
		});
		ArrayList<Node> rncNodes = new ArrayList<Node>();
		for (String dn : dns) {
			rncNodes.add(nodeFor(dn));
		}
		return rncNodes.toArray(new Node[0]);
	}

	/* ------------------------------------------------------------ attributes and history */

	/**
	 * The current attributes of a present object; none for an unknown dn.
	 */
	public Attribute[] fetchAttributes(String dn) {
		return execute("fetchAttributes", new Attribute[0], conn -> {
			PreparedStatement ps = conn.prepareStatement("SELECT Attribute.id, Attribute.objectId, Attribute.name, Attribute.value, Attribute.valueNo FROM Object, Attribute WHERE Attribute.objectId = Object.id AND Object.dn = ? AND Object.present = TRUE AND Attribute.deleted = FALSE ORDER BY Attribute.name, Attribute.valueNo");
			ps.setString(1, dn);
			Attribute[] attrs = toAttributes(ps.executeQuery());
			ps.close();
			return attrs;
		});
	}

	/**
	 * The attributes the object had at the end of the given day (YYYY-MM-DD), or at the given time
	 * (YYYY-MM-DD HH:MM:SS): the last value of each from the history.
	 */
	public Attribute[] fetchAttributesForSpecificTime(String dn, String dateTime) {
		Timestamp at = parseTime(dateTime, true);
		if (at == null) {
			return new Attribute[0];
		}
		return execute("fetchAttributesForSpecificTime", new Attribute[0], conn -> {
			PreparedStatement ps = conn.prepareStatement("SELECT Attribute.id, Attribute.objectId, Attribute.name, ValueHistory.value, Attribute.valueNo FROM Object, Attribute, ValueHistory WHERE Attribute.objectId = Object.id AND ValueHistory.attributeId = Attribute.id AND Object.dn = ? AND ValueHistory.value IS NOT NULL AND ValueHistory.tstamp = (SELECT MAX(H.tstamp) FROM ValueHistory H WHERE H.attributeId = Attribute.id AND H.tstamp < ?) ORDER BY Attribute.name, Attribute.valueNo");
			ps.setString(1, dn);
			ps.setTimestamp(2, at);
			Attribute[] attrs = toAttributes(ps.executeQuery());
			ps.close();
			return attrs;
		});
	}

	private static Attribute[] toAttributes(ResultSet rs) throws SQLException {
		ArrayList<Attribute> attrs = new ArrayList<Attribute>();
		while (rs.next()) {
			attrs.add(new Attribute(rs.getLong(1), rs.getLong(2), rs.getString(3), rs.getString(4), rs.getInt(5)));
		}
		return attrs.toArray(new Attribute[0]);
	}

	/**
	 * The value the attribute had before its current one; null when it never changed.
	 */
	public String fetchPreviousValueForDN(String dn, String attrName) {
		return execute("fetchPreviousValueForDN", null, conn -> {
			PreparedStatement ps = conn.prepareStatement("SELECT ValueHistory.value FROM ValueHistory WHERE ValueHistory.attributeId = (SELECT Attribute.id FROM Object, Attribute WHERE Attribute.objectId = Object.id AND Object.dn = ? AND Attribute.name = ? ORDER BY Attribute.valueNo LIMIT 1) ORDER BY ValueHistory.tstamp DESC LIMIT 1, 1");
			ps.setString(1, dn);
			ps.setString(2, attrName);
			ResultSet rs = ps.executeQuery();
			String value = rs.next() ? rs.getString(1) : null;
			ps.close();
			return value;
		});
	}

	public ValueHistory[] fetchValueHistory(String[] dns, String start, String end, String[] attrNames, int dayRange, String valueRequirementSuffix) {
		return fetchHistory(dns == null ? null : Arrays.asList(dns), null, null, attrNames, start, end, dayRange, valueRequirementSuffix, false);
	}

	public ValueHistory[] getValueHistoryChildMOsInc(String dn, String start, String end, int dayRange, String[] attrNames, String valueRequirementSuffix) {
		return fetchHistory(Arrays.asList(dn), dn, null, attrNames, start, end, dayRange, valueRequirementSuffix, false);
	}

	/**
	 * The value changes since the first load: of baseDN (all objects when empty), of its children
	 * and of its parents as asked, of the given types and attribute names (all when none given).
	 */
	public ValueHistory[] fetchAllValueChanges(String baseDN, boolean inclChild, boolean inclParent, String[] moTypes, String[] attrNames, String start, String end, int dayRange, String valueRequirementSuffix) {
		ArrayList<String> dns = null;
		if (baseDN != null && !baseDN.isEmpty()) {
			dns = new ArrayList<String>();
			dns.add(baseDN);
			for (int comma = baseDN.lastIndexOf(','); inclParent && comma > 0; comma = baseDN.lastIndexOf(',', comma - 1)) {
				dns.add(baseDN.substring(0, comma));
			}
		}
		return fetchHistory(dns, inclChild ? baseDN : null, moTypes, attrNames, start, end, dayRange, valueRequirementSuffix, true);
	}

	/**
	 * The history as a table: one row per value, "MOI, Attribute, ValueNo, Timestamp, Value".
	 */
	public KeyValuePair<String[], String[][]> getValueHistory(String dn, boolean includeChildMOs, String start, String end, int dayRange, String[] attrNames, String valueRequirementSuffix) {
		ValueHistory[] history = fetchHistory(Arrays.asList(dn), includeChildMOs ? dn : null, null, attrNames, start, end, dayRange, valueRequirementSuffix, false);
		ArrayList<String[]> rows = new ArrayList<String[]>();
		for (ValueHistory vh : history) {
			for (ValueHistoryChange change : vh.getChanges()) {
				rows.add(new String[] { vh.getMoi(), vh.getName(), String.valueOf(vh.getValueNo()), change.getTstamp(), change.getValue() });
			}
		}
		return new KeyValuePair<String[], String[][]>(new String[] { "MOI", "Attribute", "ValueNo", "Timestamp", "Value" }, rows.toArray(new String[0][]));
	}

	/**
	 * Per object (dn and its children), the loads that created, changed or deleted it: one
	 * ValueHistory named "object" whose changes read "created", "deleted" or "changed n".
	 */
	public ValueHistory[] getObjectHistoryChildMOsInc(String dn, String start, String end, int dayRange) {
		ArrayList<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT Object.dn, DATE_FORMAT(ValueHistory.tstamp, " + TS_FORMAT + "), COUNT(*), SUM(ValueHistory.value IS NULL), ValueHistory.tstamp = (SELECT MIN(H.tstamp) FROM ValueHistory H, Attribute B WHERE H.attributeId = B.id AND B.objectId = Object.id) FROM Object, Attribute, ValueHistory WHERE Attribute.objectId = Object.id AND ValueHistory.attributeId = Attribute.id AND (Object.dn = ? OR Object.dn LIKE ?)");
		params.add(dn);
		params.add(escapeLike(dn) + ",%");
		appendRange(sql, params, start, end, dayRange);
		sql.append(" GROUP BY Object.id, ValueHistory.tstamp ORDER BY Object.dn, ValueHistory.tstamp");
		return execute("getObjectHistoryChildMOsInc", new ValueHistory[0], conn -> {
			ResultSet rs = prepare(conn, sql.toString(), params).executeQuery();
			LinkedHashMap<String, ValueHistory> history = new LinkedHashMap<String, ValueHistory>();
			while (rs.next()) {
				String what = rs.getBoolean(5) ? "created" : rs.getInt(3) == rs.getInt(4) ? "deleted" : "changed " + (rs.getInt(3) - rs.getInt(4));
				addChange(history, rs.getString(1), "object", 0, rs.getString(2), what);
			}
			return history.values().toArray(new ValueHistory[0]);
		});
	}

	private static void addChange(LinkedHashMap<String, ValueHistory> history, String dn, String name, int valueNo, String tstamp, String value) {
		String key = dn + '\n' + name + '\n' + valueNo;
		ValueHistory vh = history.get(key);
		if (vh == null) {
			history.put(key, new ValueHistory(name, dn, tstamp, value, valueNo));
		} else {
			vh.addChange(new ValueHistoryChange(tstamp, value));
		}
	}

	/**
	 * Value history rows of the given objects (exact dns, and those below childOf), grouped per
	 * attribute value in time order; a NULL value means the attribute was gone. The suffix, when
	 * given, is a LIKE pattern the values must match.
	 */
	private ValueHistory[] fetchHistory(List<String> dns, String childOf, String[] moTypes, String[] attrNames, String start, String end, int dayRange, String suffix, boolean changesOnly) {
		ArrayList<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT Object.dn, Attribute.name, Attribute.valueNo, DATE_FORMAT(ValueHistory.tstamp, " + TS_FORMAT + "), ValueHistory.value FROM Object, ObjectType, Attribute, ValueHistory WHERE Attribute.objectId = Object.id AND ObjectType.id = Object.typeId AND ValueHistory.attributeId = Attribute.id");
		if (dns != null) {
			sql.append(" AND (FALSE");
			for (String dn : dns) {
				sql.append(" OR Object.dn = ?");
				params.add(dn);
			}
			if (childOf != null && !childOf.isEmpty()) {
				sql.append(" OR Object.dn LIKE ?");
				params.add(escapeLike(childOf) + ",%");
			}
			sql.append(')');
		}
		appendIn(sql, params, "ObjectType.name", moTypes);
		appendIn(sql, params, "Attribute.name", attrNames);
		appendRange(sql, params, start, end, dayRange);
		if (suffix != null && !suffix.isEmpty()) {
			sql.append(" AND ValueHistory.value LIKE ?");
			params.add(suffix);
		}
		if (changesOnly) {
			sql.append(" AND ValueHistory.tstamp > (SELECT MIN(tstamp) FROM DataLoad)");
		}
		sql.append(" ORDER BY Object.dn, Attribute.name, Attribute.valueNo, ValueHistory.tstamp");
		return execute("fetchHistory", new ValueHistory[0], conn -> {
			ResultSet rs = prepare(conn, sql.toString(), params).executeQuery();
			LinkedHashMap<String, ValueHistory> history = new LinkedHashMap<String, ValueHistory>();
			while (rs.next()) {
				addChange(history, rs.getString(1), rs.getString(2), rs.getInt(3), rs.getString(4), rs.getString(5));
			}
			return history.values().toArray(new ValueHistory[0]);
		});
	}

	private static void appendIn(StringBuilder sql, ArrayList<Object> params, String column, String[] values) {
		if (values == null || values.length == 0) {
			return;
		}
		sql.append(" AND ").append(column).append(" IN (");
		for (int i = 0; i < values.length; i++) {
			sql.append(i == 0 ? "?" : ",?");
			params.add(values[i]);
		}
		sql.append(')');
	}

	/**
	 * start and end bound the history time; without a start, dayRange days before the end (or
	 * now) when dayRange is positive.
	 */
	private static void appendRange(StringBuilder sql, ArrayList<Object> params, String start, String end, int dayRange) {
		Timestamp from = parseTime(start, false);
		Timestamp to = parseTime(end, true);
		if (from == null && dayRange > 0) {
			from = new Timestamp((to == null ? System.currentTimeMillis() : to.getTime()) - dayRange * 86400000L);
		}
		if (from != null) {
			sql.append(" AND ValueHistory.tstamp >= ?");
			params.add(from);
		}
		if (to != null) {
			sql.append(" AND ValueHistory.tstamp < ?");
			params.add(to);
		}
	}

	/**
	 * "YYYY-MM-DD", "YYYY-MM-DD HH:MM:SS" or "dd/MM/yyyy"; as an end bound, the first instant after
	 * the given day or second. Null for an empty or unreadable text.
	 */
	private static Timestamp parseTime(String text, boolean end) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		String[] formats = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy" };
		for (String format : formats) {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			sdf.setLenient(false);
			try {
				long t = sdf.parse(text.trim()).getTime();
				if (end) {
					t += format.contains("HH") ? 1000L : 86400000L;
				}
				return new Timestamp(t);
			} catch (java.text.ParseException e) {
				// try the next form
			}
		}
		return null;
	}

	private static PreparedStatement prepare(Connection conn, String sql, List<Object> params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++) {
			ps.setObject(i + 1, params.get(i));
		}
		return ps;
	}

	/**
	 * The events' managed objects (and objects below them) whose values changed in the last
	 * period seconds.
	 */
	public String[] getChangeDNs(long period, Event[] events) {
		HashSet<String> changed = execute("getChangeDNs", new HashSet<String>(), conn -> {
			PreparedStatement ps = conn.prepareStatement("SELECT DISTINCT Object.dn FROM Object, Attribute, ValueHistory WHERE Attribute.objectId = Object.id AND ValueHistory.attributeId = Attribute.id AND ValueHistory.tstamp >= ? AND ValueHistory.tstamp > (SELECT MIN(tstamp) FROM DataLoad)");
			ps.setTimestamp(1, new Timestamp(System.currentTimeMillis() - period * 1000L));
			ResultSet rs = ps.executeQuery();
			HashSet<String> dns = new HashSet<String>();
			while (rs.next()) {
				dns.add(rs.getString(1));
			}
			ps.close();
			return dns;
		});
		LinkedHashSet<String> result = new LinkedHashSet<String>();
		for (Event event : events == null ? new Event[0] : events) {
			String moi = event.getMoi();
			for (String dn : changed) {
				if (moi != null && (dn.equals(moi) || dn.startsWith(moi + ","))) {
					result.add(dn);
				}
			}
		}
		return result.toArray(new String[0]);
	}

	/* ------------------------------------------------------------ types and names */

	public String[] fetchAllManagedObjectTypes() {
		return execute("fetchAllManagedObjectTypes", null, conn -> {
			return toStrings(conn.createStatement().executeQuery("SELECT name FROM ObjectType ORDER BY name"));
		});
	}

	public String[] fetchAllAttributeNames(String moType) {
		return execute("fetchAllAttributeNames", null, conn -> {
			PreparedStatement ps = conn.prepareStatement("SELECT AttributeType.name FROM AttributeType, ObjectType WHERE AttributeType.objectTypeId = ObjectType.id AND ObjectType.name = ? ORDER BY AttributeType.name");
			ps.setString(1, moType);
			String[] names = toStrings(ps.executeQuery());
			ps.close();
			return names;
		});
	}

	private static String[] toStrings(ResultSet rs) throws SQLException {
		ArrayList<String> list = new ArrayList<String>();
		while (rs.next()) {
			list.add(rs.getString(1));
		}
		return list.toArray(new String[0]);
	}

	/* ------------------------------------------------------------ queries, report groups, checks */

	/**
	 * Executes a SQL query on the underlying MySQL database and returns a {@link KeyValuePair} with 2D-string array.
	 * With a table name, the result rows are also kept in CheckDB.<tableName> (rows gone since the
	 * last run move to <tableName>_HIS) and counted in CheckDB.CheckSummary.
	 * @param sqlCommand - The SQL query
	 * @param hasOutputTable - True if the information returned on a SELECT query must be returned
	 * @return {@link KeyValuePair} with table header information and table rows
	 */
	public synchronized KeyValuePair<String[], String[][]> executeMySQLQuery(String sqlCommand, boolean hasOutputTable, String tableName, String reportGroupId) {

		String errMessage = "";
		for(int i = 0; i < attemptCount; i++){
			openConnection();
			try {
				return CheckDB.executeMySQLQuery(conn, sqlCommand, hasOutputTable, tableName, reportGroupId);
			} catch (Exception e) {
				System.out.println("ERROR NetworkConfigurationDB.executeMySQLQuery: " + e);
				closeConnection();
				errMessage = e.getMessage();
			}
		}
		return new KeyValuePair<String[], String[][]>(null, new String[][] { { "Error during query execution\n" + errMessage } });
	}

	/**
	 * Runs the queries of a report group (a value history rule of type report) in order. With
	 * writeToDB, the queries marked [,W2DB] keep their result in CheckDB under the query id. The
	 * table holds, per query, a row with its id, then its header and rows (or its error).
	 */
	public KeyValuePair<String[], String[][]> executeReportGroup(String reportGroupId, boolean writeToDB, boolean returnResultTable) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		runReportGroup(reportGroupId, writeToDB, returnResultTable, rows, new ArrayList<String>());
		return new KeyValuePair<String[], String[][]>(new String[] { reportGroupId }, rows.toArray(new String[0][]));
	}

	private void runReportGroup(String reportGroupId, boolean writeToDB, boolean returnResultTable, ArrayList<String[]> rows, ArrayList<String> errors) {
		VHRuleParams group = getVHRule(reportGroupId);
		ArrayList<KeyValuePair<String, Boolean>> queryIds = group == null ? null : group.getReportQueryIDs();
		if (queryIds == null) {
			errors.add(reportGroupId + ": not a report group");
			rows.add(new String[] { reportGroupId, "not a report group" });
			return;
		}
		for (KeyValuePair<String, Boolean> queryId : queryIds) {
			VHRuleParams query = getVHRule(queryId.getKey());
			KeyValuePair<String[], String[][]> result = query == null || query.getSQLQuery() == null
					? new KeyValuePair<String[], String[][]>(null, new String[][] { { "query not found" } })
					: executeMySQLQuery(query.getSQLQuery(), returnResultTable, writeToDB && queryId.getValue() ? queryId.getKey() : null, reportGroupId);
			rows.add(new String[] { queryId.getKey() });
			if (result.getKey() != null) {
				rows.add(result.getKey());
			} else if (result.getValue() != null) {
				errors.add(queryId.getKey() + ": " + result.getValue()[0][0]);
			}
			if (result.getValue() != null) {
				rows.addAll(Arrays.asList(result.getValue()));
			}
		}
	}

	private VHRuleParams getVHRule(String id) {
		try {
			return ConfigurationManager.getVHRuleConfigData(id, true, InvobrokerLogger.getCntxtLogName());
		} catch (Exception e) {
			log.error("NetworkConfigurationDB.getVHRule " + id, e);
			return null;
		}
	}

	/**
	 * Runs the report groups assigned to the agent (its comma-separated reportgroups), writing
	 * their results; false with the errors when any failed.
	 */
	public KeyValuePair<Boolean, String> executeAgentReportGroups(String agentId) {
		ArrayList<String> errors = new ArrayList<String>();
		int count = 0;
		try {
			AgentParams ap = ConfigurationManager.getAgentConfigData(agentId, true, InvobrokerLogger.getCntxtLogName());
			for (String groupId : ap.getReportGroupIds().split(",")) {
				if (!groupId.trim().isEmpty()) {
					runReportGroup(groupId.trim(), true, false, new ArrayList<String[]>(), errors);
					count++;
				}
			}
		} catch (Exception e) {
			log.error("NetworkConfigurationDB.executeAgentReportGroups " + agentId, e);
			errors.add(e.toString());
		}
		return new KeyValuePair<Boolean, String>(errors.isEmpty(), errors.isEmpty() ? count + " report groups executed" : errors.toString());
	}

	/**
	 * The check summary: one row per result table, "name, groupId, tstamp, errors".
	 */
	public KeyValuePair<String[], String[][]> fetchCheckSummaryTable() {
		return executeMySQLQuery("SELECT name, groupId, tstamp, errors FROM CheckDB.CheckSummary ORDER BY name", true, null, null);
	}

	/**
	 * The rows of a result table listed in the check summary.
	 */
	public KeyValuePair<String[], String[][]> fetchCheckTableData(String checkName) {
		boolean known = execute("fetchCheckTableData", Boolean.FALSE, conn -> {
			PreparedStatement ps = conn.prepareStatement("SELECT name FROM CheckDB.CheckSummary WHERE name = ?");
			ps.setString(1, checkName);
			boolean found = ps.executeQuery().next();
			ps.close();
			return found;
		});
		if (!known) {
			return new KeyValuePair<String[], String[][]>(null, new String[][] { { "No check table " + checkName } });
		}
		return executeMySQLQuery("SELECT * FROM CheckDB." + quote(checkName), true, null, null);
	}

	/* ------------------------------------------------------------ CSV export */

	public void sql2csv(String queryId, String fileName) {
		storedSql2csv(queryId, fileName, true, false, false);
	}

	/**
	 * Writes the result of a stored query (a value history rule's SQL, or with freeForm the SQL
	 * given as queryId) to a CSV file, with a header line and double-quoted values as asked.
	 */
	public void storedSql2csv(String queryId, String fileName, boolean includeHeader, boolean quotedValues, boolean freeForm) {
		VHRuleParams rule = freeForm ? null : getVHRule(queryId);
		String sql = freeForm ? queryId : rule == null ? null : rule.getSQLQuery();
		if (sql == null) {
			log.error("NetworkConfigurationDB.storedSql2csv: no query " + queryId);
			return;
		}
		KeyValuePair<String[], String[][]> result = executeMySQLQuery(sql, true, null, null);
		if (result.getKey() == null) {
			log.error("NetworkConfigurationDB.storedSql2csv: " + Arrays.deepToString(result.getValue()));
			return;
		}
		try {
			PrintWriter out = new PrintWriter(fileName, "ISO-8859-1");
			if (includeHeader) {
				out.print(String.join(",", result.getKey()) + '\n');
			}
			for (String[] row : result.getValue()) {
				StringBuilder line = new StringBuilder();
				for (int j = 0; j < row.length; j++) {
					if (j > 0) {
						line.append(',');
					}
					String col = row[j].replace('\r', ' ').replace('\n', ' ');
					line.append(quotedValues ? '"' + col.replace('"', '\'') + '"' : col);
				}
				out.print(line.append('\n'));
			}
			out.close();
		} catch (Exception e) {
			log.error("NetworkConfigurationDB.storedSql2csv " + fileName, e);
		}
	}
}
