/*
 * Builds the LDAP distinguished names and search filters the directory client uses to place and
 * find each kind of entry. Three roots are read from configuration once, at class initialisation,
 * and every container location is precomputed from them. Library containers are ou= entries under
 * the library root, configuration containers are cn= entries under the configuration root, and
 * people and groups sit under the base root. For each kind of entry, a location method returns its
 * container, a name method prepends cn=<id> (uid=<id> for users) to that container, and a
 * search-pattern method returns its objectclass filter. extractId and extractIGLRoot go the other
 * way, recovering an id from a full name or from a suffixed id.
 */
package com.brivatec.invobroker.dataRepository.client.utils;

import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;

public class ClientNameGenerator {

	/**
	 * Read once when the class initialises, because the field is static final, so later
	 * configuration changes are not picked up; only user and role locations hang under this root.
	 */
	private final static String ROOT = ConfigurationManager.getConfigFileValue("BASE");
	/**
	 * Parent of all cn= configuration containers such as solutions, gateways, agents and rules.
	 */
	private final static String CONFIGURATION_ROOT = ConfigurationManager.getConfigFileValue("CONFIGURATIONBASE");
	/**
	 * Parent of the ou= library containers for protocols, parsers, mappers, schemas and mappings.
	 */
	private final static String LIBRARY_ROOT = ConfigurationManager.getConfigFileValue("LIBRARYBASE");
	private final static String VALUE_SEPARATOR = "=";
	private final static String NAME_SEPARATOR = ",";
	/**
	 * Every name below starts with this attribute prefix except user names, which use uid=, and
	 * network entity names, which use friendlyname=.
	 */
	private final static String NAME_PREFIX = "cn" + VALUE_SEPARATOR;
	private final static String USER_PREFIX = "uid" + VALUE_SEPARATOR;
	private final static String NETWORK_ENTITY_NAME_PREFIX = "friendlyname" + VALUE_SEPARATOR;
	private final static String SEARCH_PATTERN_END = ")";

	private final static String IGL_LOCATION = LIBRARY_ROOT;
	/**
	 * The trailing * makes this a substring filter, matching any objectclass value that begins
	 * with "invo".
	 */
	private final static String IGL_SEARCH_PATTERN = "(objectclass=invo*)";
	private final static String IGL_PROTOCOLS_RELATIVE_LOCATION = "ou=Protocols";
	/**
	 * Resolves to "ou=Protocols," followed by the library root; the parser, mapper, schema and
	 * mapping locations follow the same pattern.
	 */
	private final static String IGL_PROTOCOLS_LOCATION = IGL_PROTOCOLS_RELATIVE_LOCATION + NAME_SEPARATOR
			+ IGL_LOCATION;
	private final static String IGL_PROTOCOLS_SEARCH_PATTERN = "(objectclass=invoprotocolplugin)";
	/**
	 * Appended to the id by generateIGLProtocolsName and stripped again by extractIGLRoot.
	 */
	private final static String IGL_PROTOCOL_SUFFIX = "Protocol";
	private final static String IGL_PARSERS_RELATIVE_LOCATION = "ou=Parsers";
	private final static String IGL_PARSERS_LOCATION = IGL_PARSERS_RELATIVE_LOCATION + NAME_SEPARATOR + IGL_LOCATION;
	private final static String IGL_PARSER_SUFFIX = "Parser";
	private final static String IGL_MAPPERS_RELATIVE_LOCATION = "ou=Mappers";
	private final static String IGL_MAPPERS_LOCATION = IGL_MAPPERS_RELATIVE_LOCATION + NAME_SEPARATOR + IGL_LOCATION;
	private final static String IGL_MAPPER_SUFFIX = "Mapper";
	private final static String IGL_SCHEMAS_RELATIVE_LOCATION = "ou=Schemas";
	private final static String IGL_SCHEMAS_LOCATION = IGL_SCHEMAS_RELATIVE_LOCATION + NAME_SEPARATOR + IGL_LOCATION;
	private final static String IGL_MAPPINGS_RELATIVE_LOCATION = "ou=Mappings";
	private final static String IGL_MAPPINGS_LOCATION = IGL_MAPPINGS_RELATIVE_LOCATION + NAME_SEPARATOR + IGL_LOCATION;

	/**
	 * IGM entries have no container of their own and sit directly under the configuration root.
	 */
	private final static String IGM_LOCATION = CONFIGURATION_ROOT;
	private final static String IGM_SEARCH_PATTERN = "(objectclass=ConcertSystemManager)";
	private final static String SOLUTION_RELATIVE_LOCATION = NAME_PREFIX + "Solutions";
	private final static String SOLUTION_LOCATION = SOLUTION_RELATIVE_LOCATION + NAME_SEPARATOR + CONFIGURATION_ROOT;
	private final static String SOLUTION_SEARCH_PATTERN = "(objectclass=solution)";

	/**
	 * The container value contains a space, giving "cn=Gateway Instances," followed by the
	 * configuration root.
	 */
	private final static String GATEWAY_RELATIVE_LOCATION = NAME_PREFIX + "Gateway Instances";
	private final static String GATEWAY_LOCATION = GATEWAY_RELATIVE_LOCATION + NAME_SEPARATOR + CONFIGURATION_ROOT;
	private final static String GATEWAY_SEARCH_PATTERN = "(objectclass=gatewayinstance)";

	private final static String GATEWAY_TYPE_RELATIVE_LOCATION = NAME_PREFIX + "Gateway Types";
	private final static String GATEWAY_TYPE_LOCATION = GATEWAY_TYPE_RELATIVE_LOCATION + NAME_SEPARATOR
			+ CONFIGURATION_ROOT;
	private final static String GATEWAY_TYPE_SEARCH_PATTERN = "(objectclass=gatewaytype)";
	/**
	 * This suffix and the export one below are used only by extractIGLRoot; nothing in this class
	 * generates names that carry them.
	 */
	private final static String IMPORT_GATEWAY_TYPE_SUFFIX = "ImportGatewayType";
	private final static String EXPORT_GATEWAY_TYPE_SUFFIX = "ExportGatewayType";

	private final static String EXTERNAL_DEVICE_RELATIVE_LOCATION = NAME_PREFIX + "External Devices";
	private final static String EXTERNAL_DEVICE_LOCATION = EXTERNAL_DEVICE_RELATIVE_LOCATION + NAME_SEPARATOR
			+ CONFIGURATION_ROOT;
	private final static String EXTERNAL_DEVICE_SEARCH_PATTERN = "(objectclass=externaldevice)";

	private final static String DATASET_RELATIVE_LOCATION = NAME_PREFIX + "Data Sets";
	private final static String DATASET_LOCATION = DATASET_RELATIVE_LOCATION + NAME_SEPARATOR + CONFIGURATION_ROOT;
	private final static String DATASET_SEARCH_PATTERN = "(objectclass=dataset)";

	private final static String TOPOLOGY_ELEMENT_SEARCH_PATTERN = "(objectclass=networkelement)";

	private final static String USER_RELATIVE_LOCATION = "ou=People";
	private final static String USER_LOCATION = USER_RELATIVE_LOCATION + NAME_SEPARATOR + ROOT;
	private final static String USER_SEARCH_PATTERN = "(objectclass=person)";

	private final static String ROLE_RELATIVE_LOCATION = "ou=Groups";
	private final static String ROLE_LOCATION = ROLE_RELATIVE_LOCATION + NAME_SEPARATOR + ROOT;
	private final static String ROLE_SEARCH_PATTERN = "(objectclass=groupofuniquenames)";
	/**
	 * Opening half of the filter; getRoleUserSearchPattern appends the member value and
	 * SEARCH_PATTERN_END.
	 */
	private final static String ROLE_USER_SEARCH_PATTERN_START = "(uniquemember=";

	private final static String AGENT_RELATIVE_LOCATION = NAME_PREFIX + "Agents";
	private final static String AGENT_LOCATION = AGENT_RELATIVE_LOCATION + NAME_SEPARATOR + CONFIGURATION_ROOT;
	private final static String AGENT_SEARCH_PATTERN = "(objectclass=agent)";

	private final static String CONTROLLER_RELATIVE_LOCATION = NAME_PREFIX + "Controllers";
	private final static String CONTROLLER_LOCATION = CONTROLLER_RELATIVE_LOCATION + NAME_SEPARATOR
			+ CONFIGURATION_ROOT;
	private final static String CONTROLLER_SEARCH_PATTERN = "(objectclass=controller)";

	private final static String FILTER_RELATIVE_LOCATION = NAME_PREFIX + "Filters";
	private final static String FILTER_LOCATION = FILTER_RELATIVE_LOCATION + NAME_SEPARATOR + CONFIGURATION_ROOT;
	private final static String FILTER_SEARCH_PATTERN = "(objectclass=filter)";

	private final static String VH_RULE_RELATIVE_LOCATION = NAME_PREFIX + "Rules";
	private final static String VH_RULE_LOCATION = VH_RULE_RELATIVE_LOCATION + NAME_SEPARATOR + CONFIGURATION_ROOT;
	private final static String VH_RULE_SEARCH_PATTERN = "(objectclass=rule)";

	/**
	 * All members are static, so an instance carries no state.
	 */
	public ClientNameGenerator() {
	}

	public static String generateIGLLocation() {
		return IGL_LOCATION;
	}

	public static String generateIGLProtocolsLocation() {
		return IGL_PROTOCOLS_LOCATION;
	}

	public static String getIGLSearchPattern() {
		return IGL_SEARCH_PATTERN;
	}

	public static String getIGLProtocolsSearchPattern() {
		return IGL_PROTOCOLS_SEARCH_PATTERN;
	}

	public static String generateIGLProtocolsName(String anId) {

		// For example, id "Http" gives "cn=HttpProtocol,ou=Protocols," followed by the library
		// root.
		return NAME_PREFIX + anId + IGL_PROTOCOL_SUFFIX + NAME_SEPARATOR + IGL_PROTOCOLS_LOCATION;
	}

	/**
	 * Strips one trailing type suffix from an id and trims the remainder. For example, "Sap
	 * ImportGatewayType" gives "Sap". An id with no known suffix is returned trimmed but otherwise
	 * unchanged. A null id throws NullPointerException at the first endsWith call.
	 */
	public static String extractIGLRoot(String anId) {

		int idx = -1;
		String iglRoot = anId;

		if (anId.endsWith(IMPORT_GATEWAY_TYPE_SUFFIX)) {
			// indexOf finds the first occurrence rather than the trailing one, so everything from
			// the earliest copy of the suffix is cut. For example, "AProtocolBProtocol" gives "A".
			idx = anId.indexOf(IMPORT_GATEWAY_TYPE_SUFFIX);
			iglRoot = anId.substring(0, idx);
		} else if (anId.endsWith(EXPORT_GATEWAY_TYPE_SUFFIX)) {
			idx = anId.indexOf(EXPORT_GATEWAY_TYPE_SUFFIX);
			iglRoot = anId.substring(0, idx);
		} else if (anId.endsWith(IGL_PROTOCOL_SUFFIX)) {
			idx = anId.indexOf(IGL_PROTOCOL_SUFFIX);
			iglRoot = anId.substring(0, idx);
		}
		if (null != iglRoot) {
			// Removes whitespace left between the root and the suffix.
			iglRoot = iglRoot.trim();
		}
		return iglRoot;
	}

	public static String generateIGLParsersLocation() {
		return IGL_PARSERS_LOCATION;
	}

	public static String generateIGLParsersName(String anId) {

		// For example, id "Csv" gives "cn=CsvParser,ou=Parsers," followed by the library root;
		// mapper names are built the same way with the Mapper suffix.
		return NAME_PREFIX + anId + IGL_PARSER_SUFFIX + NAME_SEPARATOR + IGL_PARSERS_LOCATION;
	}

	public static String generateIGLMappersLocation() {
		return IGL_MAPPERS_LOCATION;
	}

	public static String generateIGLMappersName(String anId) {

		return NAME_PREFIX + anId + IGL_MAPPER_SUFFIX + NAME_SEPARATOR + IGL_MAPPERS_LOCATION;
	}

	public static String generateIGLSchemasLocation() {
		return IGL_SCHEMAS_LOCATION;
	}

	public static String generateIGLSchemasName(String anId) {

		// Schema and mapping names use the id as given, without a type suffix.
		return NAME_PREFIX + anId + NAME_SEPARATOR + IGL_SCHEMAS_LOCATION;
	}

	public static String generateIGLMappingsLocation() {
		return IGL_MAPPINGS_LOCATION;
	}

	public static String generateIGLMappingsName(String anId) {

		return NAME_PREFIX + anId + NAME_SEPARATOR + IGL_MAPPINGS_LOCATION;
	}

	public static String generateIGMLocation() {
		return IGM_LOCATION;
	}

	public static String generateIGMName(String anId) {

		return NAME_PREFIX + anId + NAME_SEPARATOR + IGM_LOCATION;
	}

	public static String getIGMSearchPattern() {
		return IGM_SEARCH_PATTERN;
	}

	public static String generateSolutionLocation() {
		return SOLUTION_LOCATION;
	}

	public static String generateSolutionName(String anId) {

		// For example, id "S1" gives "cn=S1,cn=Solutions," followed by the configuration root.
		return NAME_PREFIX + anId + NAME_SEPARATOR + SOLUTION_LOCATION;
	}

	/**
	 * Returns the text between the first "=" and the first ",", which is the value of the leading
	 * component. For example, "cn=G1,cn=Gateway Instances,..." gives "G1". A null name throws
	 * NullPointerException. If a comma appears before the first "=", substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String extractId(String aFullName) {

		int idxStart = -1;
		int idxEnd = -1;
		String anId = aFullName;

		idxStart = aFullName.indexOf(VALUE_SEPARATOR);
		idxEnd = aFullName.indexOf(NAME_SEPARATOR);
		// Handles a single-component name: "uid=x" has no comma, so the id runs to the end and the
		// result is "x".
		if (idxEnd == -1) {
			idxEnd = aFullName.length();
		}

		// When there is no "=", idxStart is -1, so the substring starts at 0; "abc" therefore
		// comes back as "abc".
		anId = aFullName.substring(idxStart + 1, idxEnd);

		return anId;
	}

	public static String getSolutionSearchPattern() {
		return SOLUTION_SEARCH_PATTERN;
	}

	public static String generateGatewayLocation() {
		return GATEWAY_LOCATION;
	}

	public static String generateGatewayName(String anId) {

		return NAME_PREFIX + anId + NAME_SEPARATOR + GATEWAY_LOCATION;
	}

	public static String getGatewaySearchPattern() {
		return GATEWAY_SEARCH_PATTERN;
	}

	public static String generateAgentLocation() {
		return AGENT_LOCATION;
	}

	public static String generateAgentName(String anId) {

		return NAME_PREFIX + anId + NAME_SEPARATOR + AGENT_LOCATION;
	}

	public static String getAgentSearchPattern() {
		return AGENT_SEARCH_PATTERN;
	}

	public static String generateControllerLocation() {
		return CONTROLLER_LOCATION;
	}

	public static String generateControllerName(String anId) {

		return NAME_PREFIX + anId + NAME_SEPARATOR + CONTROLLER_LOCATION;
	}

	public static String getControllerSearchPattern() {
		return CONTROLLER_SEARCH_PATTERN;
	}

	public static String generateDataSetLocation() {
		return DATASET_LOCATION;
	}

	public static String generateDataSetName(String anId) {

		return NAME_PREFIX + anId + NAME_SEPARATOR + DATASET_LOCATION;
	}

	public static String getDataSetSearchPattern() {
		return DATASET_SEARCH_PATTERN;
	}

	public static String generateGatewayTypeLocation() {
		return GATEWAY_TYPE_LOCATION;
	}

	public static String generateGatewayTypeName(String anId) {

		// The id is used as given, so an id such as "SapImportGatewayType" keeps its suffix;
		// extractIGLRoot can reduce it to "Sap".
		return NAME_PREFIX + anId + NAME_SEPARATOR + GATEWAY_TYPE_LOCATION;
	}

	public static String getGatewayTypeSearchPattern() {
		return GATEWAY_TYPE_SEARCH_PATTERN;
	}

	public static String generateExternalDeviceLocation() {
		return EXTERNAL_DEVICE_LOCATION;
	}

	public static String generateExternalDeviceName(String anId) {

		return NAME_PREFIX + anId + NAME_SEPARATOR + EXTERNAL_DEVICE_LOCATION;
	}

	public static String getExternalDeviceSearchPattern() {
		return EXTERNAL_DEVICE_SEARCH_PATTERN;
	}

	/**
	 * Unlike the other kinds of entry, this filter has no matching location or name method.
	 */
	public static String getTopologyElementSearchPattern() {
		return TOPOLOGY_ELEMENT_SEARCH_PATTERN;
	}

	/**
	 * Adds the friendlyname= prefix unless the value is null, empty or already prefixed, so
	 * calling it twice gives the same result. For example, "Router1" gives "friendlyname=Router1".
	 * The prefix check is case-sensitive, so a value starting with "FriendlyName=" is prefixed
	 * again.
	 */
	public static String generateNetworkEntityName(String aName) {

		String fullName = aName;

		if (null != aName) {

			if (!("".equals(aName))) {

				if (!(aName.startsWith(NETWORK_ENTITY_NAME_PREFIX))) {

					fullName = NETWORK_ENTITY_NAME_PREFIX + aName;
				}
			}
		}

		return fullName;
	}

	public static String generateUserLocation() {
		return USER_LOCATION;
	}

	public static String generateUserName(String anId) {

		// Users are keyed by uid rather than cn, for example "uid=<id>,ou=People," followed by the
		// base root.
		return USER_PREFIX + anId + NAME_SEPARATOR + USER_LOCATION;
	}

	public static String getUserSearchPattern() {
		return USER_SEARCH_PATTERN;
	}

	public static String generateRoleLocation() {
		return ROLE_LOCATION;
	}

	public static String generateRoleName(String anId) {

		// Roles use cn= under ou=Groups, which is a sibling of ou=People under the base root.
		return NAME_PREFIX + anId + NAME_SEPARATOR + ROLE_LOCATION;
	}

	public static String getRoleSearchPattern() {
		return ROLE_SEARCH_PATTERN;
	}

	public static String getRoleUserSearchPattern(String anId) {

		// The value is inserted unchanged. Members of groupofuniquenames entries are full
		// distinguished names, such as the ones generateUserName builds.
		return ROLE_USER_SEARCH_PATTERN_START + anId + SEARCH_PATTERN_END;
	}

	public static String generateFilterName(String anId) {

		// For example, id "F1" gives "cn=F1,cn=Filters," followed by the configuration root.
		return NAME_PREFIX + anId + NAME_SEPARATOR + FILTER_LOCATION;
	}

	public static String generateFilterLocation() {
		return FILTER_LOCATION;
	}

	public static String getFilterSearchPattern() {
		return FILTER_SEARCH_PATTERN;
	}

	public static String generateVHRuleName(String anId) {

		// Rule names are built like filter names, under the cn=Rules container.
		return NAME_PREFIX + anId + NAME_SEPARATOR + VH_RULE_LOCATION;
	}

	public static String generateVHRuleLocation() {
		return VH_RULE_LOCATION;
	}

	public static String getVHRuleSearchPattern() {
		return VH_RULE_SEARCH_PATTERN;
	}

}
