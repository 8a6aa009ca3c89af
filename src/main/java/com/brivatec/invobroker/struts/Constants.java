/*
 * Holds the shared string and int constants of the web layer: global parameter keys, request and
 * session attribute names, form names, Struts forward names, role names and query-string
 * separators. It has no state or behaviour. The dispatch actions use these values in place of
 * literals: PLATFORM_MANAGER_ROLE is passed to isUserInRole, the page forwards go to
 * mapping.findForward, and DEVICE_CONFIG_FORM_VAL names a session attribute.
 */
package com.brivatec.invobroker.struts;

/**
 * Every member is a static final compile-time constant, so javac inlines the values into the
 * classes that use them, and a changed value only takes effect once those classes are recompiled.
 */
public class  Constants {
    //keys for global params
    public static final String IMS_URL = "CONCERT_URL";
    /**
     * Lookups by these keys use the string value, which here differs from the constant's name, so
     * search by the value when tracing where a key is read.
     */
    public static final String IMS_RMI_REF = "CONCERT_RMINAME";
    public static final String USER_MGMT_RMI_REF = "USER_MGMT_RMINAME";
    public static final String ACCESS_DENIED_PARAM = "ACCESS_DENIED";

    //control tree drawing mode
    public static final String CONTROL_TREE_MODE = "CONTROL";
    /**
     * The two tree modes are distinct strings, so a mode read from a request can be matched with
     * equals against one of them.
     */
    public static final String CONFIG_TREE_MODE = "CONFIG";

    //data keys
    public static final String PASSWORD_KEY = "password";
    public static final String USERNAME_KEY = "username";
    public static final String SOLUTIONS_KEY = "solutions";
    /**
     * Holds the same text as SOLUTION_VAL, as GATEWAY_KEY, DEVICE_KEY and AGENT_KEY do with their
     * VAL counterparts, so a string equal to one also equals the other.
     */
    public static final String SOLUTION_KEY = "solution";
    public static final String SELECTED_SOLUTION_IDS_KEY = "selectedSolutionIds";
    public static final String SOLUTION_GATEWAY_STATES_KEY = "solutionGatewayStates";
    public static final String EXPORT_GATEWAY_STATES_AND_CONNECTORS_KEY = "exportGatewayStatesAndConnectors";
    public static final String IMPORT_GATEWAY_STATES_AND_CONNECTORS_KEY = "importGatewayStatesAndConnectors";
    public static final String GATEWAY_STATES_KEY = "gatewayStates";
    public static final String GATEWAY_KEY = "gateway";
    public static final String GATEWAY_ID_KEY = "gatewayId";
    public static final String DEVICE_KEY = "device";
    public static final String SELECTED_GATEWAY_IDS_KEY = "selectedGatewayIds";
    public static final String TREE_MODE_PARAM = "treeMode";
    public static final String SELECTED_TYPE_KEY = "selectedType";
    public static final String SELECTED_TYPE_FORM = "selectedTypeForm";
    public static final String SELECTED_ID_KEY = "selectedId";

    /**
     * The value does not match the constant's name; readers of this parameter look for the value.
     */
    public static final String PROPERTIES_FILE_KEY = "installFile";
    public static final String INSTALL_ACTION_KEY ="installAction";
    public static final String INSTALL_KEY ="install";
    public static final String INSTALL_START_KEY ="installAndStart";

    public static final String EFFECTED_SOLUTIONS_KEY = "effectedSolutions";
    public static final String ROLE_USERS_KEY = "roleUserMap";
    public static final String AGENT_KEY = "agent";

    public static final String REMOVE_ALL = "removeAll";

    //log data
    public static final int ADD_INFO_LEN = 40;
    public static final String LOG_TAGS_KEY = "logTags";
    public static final String LOG_TAG_KEY = "logTag";
    public static final String MAX_LOG_BACKUPS_KEY = "maxLogBackups";
    public static final String LOG_FILE_NAMES_KEY = "logFileNames";
    public static final String LOG_DIR_KEY = "logFileDir";
    public static final String CURRENT_SOURCE_LOG_FILE_KEY = "currentSourceLogFile";
    public static final String SUMMARY_LOG_DATA_KEY = "summaryLogData";
    public static final String SEARCH_TEXT_KEY = "searchText";

    //suffix for summary log output
    public static final String SUMMARY_LOG_PREFIX = ".summaryLog";

    //types of monitorable entity
    public static final String SOLUTION_VAL = "solution";
    /**
     * IMPORT_GATEWAYS_VAL and EXPORT_GATEWAYS_VAL differ only in their first word, so a one-word
     * change turns one entity type into the other.
     */
    public static final String IMPORT_GATEWAYS_VAL = "importGateways";
    public static final String EXPORT_GATEWAYS_VAL = "exportGateways";
    public static final String GATEWAY_VAL = "gateway";
    public static final String DEVICE_VAL = "device";
    public static final String AGENT_VAL = "agent";

    //Form values
    public static final String LOGIN_FORM_VAL = "LoginForm";
    public static final String SOLUTION_STATES_OVERVIEW_FORM_VAL = "SolutionStatesOverviewForm";
    public static final String CONTROL_DISPLAY_FORM_VAL = "ControlDisplayForm";
    public static final String SOLUTION_CONFIG_FORM_VAL = "SolutionConfigForm";
    public static final String GATEWAY_CONFIG_FORM_VAL = "GatewayConfigForm";
    /**
     * DeviceConfigDispatchAction.redisplay stores a newly built DeviceConfigForm in the session
     * under this value, replacing whatever object that attribute held.
     */
    public static final String DEVICE_CONFIG_FORM_VAL = "DeviceConfigForm";
    public static final String INSTALL_GATEWAY_FORM_VAL = "InstallGatewayForm";
    public static final String MONITOR_DISPLAY_FORM_VAL = "MonitorDisplayForm";
    public static final String USER_ROLE_CONFIG_FORM_VAL = "UserRoleConfigForm";
    public static final String AGENT_CONFIG_FORM_VAL = "AgentConfigForm";

    //control tree item keys
    public static final String SOLUTIONS_TREE_ROOT = "SolutionsTree";
    public static final String SOLUTIONS_MAIN_ITEM_TITLE = "Concert Solutions";

    public static final String IMPORT_GATEWAYS_ITEM_TITLE = "Import Gateways";
    public static final String EXPORT_GATEWAYS_ITEM_TITLE = "Export Gateways";

    //error message parameter
    public static final String ERROR_MESSAGE = "ERROR_MESSAGE";

    //request separators
    public static final String REQ_START = "?";
    /**
     * Query strings are built in the order REQ_START, name, REQ_EQUALS, value; for example "?" +
     * "selectedId" + "=" + "7" gives "?selectedId=7".
     */
    public static final String REQ_EQUALS = "=";
    /**
     * Goes before each further name and value pair, so adding a gateway id 3 gives
     * "?selectedId=7&gatewayId=3".
     */
    public static final String REQ_JOIN_PARAM = "&";

    //forward names
    public static final String MAIN_ENTRY_PAGE_FORWARD = "igmMainEntryPage";
    public static final String LOGIN_PAGE_FORWARD = "gologin";
    public static final String ERROR_PAGE_FORWARD = "error";
    public static final String GET_SOLUTION_STATES_FORWARD = "getSolutionStatesOverview";
    public static final String SOLUTION_STATES_PAGE_FORWARD = "solutionStatesOverviewPage";
    public static final String MAIN_SOLUTION_CONTROL_PAGE_FORWARD = "showMainSolutionControlPage";
    public static final String MAIN_SOLUTION_CONFIG_PAGE_FORWARD = "showMainSolutionConfigPage";
    public static final String MAIN_SOLUTION_MONITOR_PAGE_FORWARD = "showMainSolutionMonitorPage";
    public static final String SOLUTION_CONFIG_PAGE_FORWARD = "showSolutionConfigPage";
    public static final String GATEWAY_CONFIG_PAGE_FORWARD = "showGatewayConfigPage";
    /**
     * DeviceConfigDispatchAction returns this forward from every method and on every branch,
     * including failed saves and role refusals, so findForward must resolve it for that action's
     * mapping.
     */
    public static final String DEVICE_CONFIG_PAGE_FORWARD = "showDeviceConfigPage";
    public static final String INSTALL_GATEWAY_FORM_FORWARD = "showInstallGatewayPage";
    public static final String SOLUTION_CONFIG_RO_PAGE_FORWARD = "showSolutionConfigROPage";
    public static final String GATEWAY_CONFIG_RO_PAGE_FORWARD = "showGatewayConfigROPage";
    public static final String DEVICE_CONFIG_RO_PAGE_FORWARD = "showDeviceConfigROPage";
    public static final String NO_SOLUTIONS_FOR_USER_PAGE_FORWARD = "noSolutionsForUserPage";
    public static final String LOGGED_OUT_PAGE_FORWARD = "loggedOutPage";
    public static final String ACCESS_DENIED_PAGE_FORWARD = "accessDeniedPage";
    public static final String USER_ROLE_CONFIG_PAGE_FORWARD = "userRoleConfigPage";
    /**
     * AgentConfigDispatchAction returns this forward on every branch in the same way, even after a
     * save throws and is caught.
     */
    public static final String AGENT_CONFIG_PAGE_FORWARD = "showAgentConfigPage";
    public static final String AGENT_CONFIG_RO_PAGE_FORWARD = "showAgentConfigROPage";

    //role keys
    public static final String SOLUTION_VIEWER_ROLE="solutionViewer";
    public static final String SOLUTION_ADMINISTRATOR_ROLE="solutionAdministrator";
    public static final String SOLUTION_MANAGER_ROLE="solutionManager";
    /**
     * Both config actions check this role before saving; without it they log a warning, save
     * nothing and forward to the same config page.
     */
    public static final String PLATFORM_MANAGER_ROLE="platformManager";

}
