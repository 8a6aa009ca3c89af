package com.brivatec.invobroker.installer;

import com.brivatec.invobroker.dataRepository.client.AgentRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.ControllerRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.DataSetRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.InstallerRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.RepositoryClientManager;
import com.brivatec.invobroker.dataRepository.client.SolutionRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.client.utils.TopologyAttributeGenerator;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.AgentParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ControllerParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams;
import com.brivatec.invobroker.utils.NameValuePair;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * All state is static and shared by every caller. agentId, overwrite, log and
 * commandLineInvocation must be assigned before any method runs. Two installs running at the same
 * time would overwrite each other's settings.
 */
public class AgentEntryInstallerUtils {

    /**
     * Used as both the cn and the entry id of the agent, and as the agent named in solution log
     * lines.
     */
    protected static String agentId = null;
    /**
     * When true, existing controller, dataset and agent entries are recreated from the new
     * attributes. When false, they are left unchanged.
     */
    protected static boolean overwrite = false;
    protected static String topologyLocation = null;
    protected static String installDirectory = null;
    /**
     * Must be non-null when commandLineInvocation is false, because every log helper uses it.
     */
    protected static Logger log = null;
    /**
     * When true, messages go to standard output and stack traces are printed. When false, messages
     * go to log and traces are not printed by printTrace.
     */
    protected static boolean commandLineInvocation = false;

    /**
     * Verifies that the repository base entries exist before any agent entries are written. Throws
     * on the first one that is absent.
     */
    protected static void checkImsInstallation() throws Exception {

        try {

            logInfoMessage("Creating DS System Management entries for the " + agentId + " Agent");
            // check if the ConfigurationBase is present
            String configRoot = ConfigurationManager.getConfigFileValue("CONFIGURATIONBASE");
            InstallerRepositoryClient irc = RepositoryClientManager.getInstallerRepositoryClient();
            // The checks run in a fixed order: configuration base, database, then the dataset,
            // controller, agent and solution locations. The first missing entry stops the check
            // with an exception.
            if (!irc.existsEntry(configRoot, "DEFAULT_IGM")) {
                logErrorMessage("IMS is not (properly) installed. "
                        + configRoot
                        + " does not exist, exiting....");
                throw new Exception("IMS is not (properly) installed. "
                        + configRoot
                        + " does not exist. No agent installation can occur at this point.");
            }

            //verify that the tree Database exists
            String dataRoot = ConfigurationManager.getConfigFileValue("DATABASE");
            //check now if the DS Topology does exist locally
            if (!irc.existsEntry(dataRoot, "DEFAULT_IGM")) {
                logErrorMessage("IMS is not (properly) installed. "
                        + dataRoot
                        + " does not exist, exiting....");
                throw new Exception("IMS is not (properly) installed. "
                        + dataRoot
                        + " does not exist.No agent installation can occur at this point.");
            }

            //verify that node reference DSs exists
            String DSs_DN = ClientNameGenerator.generateDataSetLocation();
            //check now if the datasets location  does exist locally
            if (!irc.existsEntry(DSs_DN, "DEFAULT_IGM")) {
                logErrorMessage("IMS is not (properly) installed. "
                        + DSs_DN
                        + " does not exist, exiting....");
                throw new Exception("IMS is not (properly) installed. "
                        + DSs_DN
                        + " does not exist. No agent installation can occur at this point.");
            }

            //verify that node referenceControllers exists
            String Cs_DN = ClientNameGenerator.generateControllerLocation();
            //check now if the controllers  location does exist locally
            if (!irc.existsEntry(Cs_DN, "DEFAULT_IGM")) {
                logErrorMessage("IMS is not (properly) installed. "
                        + Cs_DN
                        + " does not exist, exiting....");
                throw new Exception("IMS is not (properly) installed. "
                        + Cs_DN
                        + " does not exist. No agent installation can occur at this point.");
            }

            //verify that node reference Agents exists
            String As_DN = ClientNameGenerator.generateAgentLocation();
            //check now if the Agents location does exist locally
            if (!irc.existsEntry(As_DN, "DEFAULT_IGM")) {
                logErrorMessage("IMS is not (properly) installed. "
                        + As_DN
                        + " does not exist, exiting....");
                throw new Exception("IMS is not (properly) installed. "
                        + As_DN
                        + " does not exist. No agent installation can occur at this point.");
            }

            //verify that node reference Solutions exists
            String SOLs_DN = ClientNameGenerator.generateSolutionLocation();
            //check now if the Solutions location does exist locally
            if (!irc.existsEntry(SOLs_DN, "DEFAULT_IGM")) {
                logErrorMessage("IMS is not (properly) installed. "
                        + SOLs_DN
                        + " does not yet exist, exiting....");
                throw new Exception("IMS is not (properly) installed. "
                        + SOLs_DN
                        + " does not yet exist. No agent installation can occur at this point.");
            }

        } catch (Exception e) {
            // The same exception is rethrown after a second log line, so a missing entry is
            // reported twice.
            logErrorMessage("Error checking the IMS installation prior to a agent create, error: "
                    + e.toString());
            printTrace(e);
            throw e;
        }
    }

    /**
     * This method checks for the existence of a node reference Controller with the name provided as input.
     * If it exists and "overwrite" is true then the entry is created again with the new values. If "overwrite" is
     * false then the existing entry is left unchanged.
     * If the entry does not exist then it is created
     * @throws Exception
     * @param specificAttribbutes The name/value pairs of the attributes to be added/updated (if needed) in the DS
     * @param controllerName the controller id (DN) to be created bind
     * @return String containing the id of the created controller
     */
    protected static String createController(Vector specificAttribbutes, String controllerName) throws Exception {

        // The raw Vector is treated as holding NameValuePair items; any other element type fails
        // in the loop below.
        Vector<NameValuePair> nvs = specificAttribbutes;

        //		 check on how the attributes have been provided; null implies no attributes need to be created for this entry
        if (null == nvs) {
            // A null argument means no caller-supplied attributes. Only the class and cn
            // attributes are then stored.
            nvs = new Vector<NameValuePair>();
        }

        for (NameValuePair nvp : nvs) {
            logInfoMessage("Controller:" + controllerName + " attrs:" + nvp.getName() + "=" + nvp.getValue());
        }


        try {
            //setup the attributes to be added to this controller

            NameValuePair objclass =
                    TopologyAttributeGenerator.generateGenericClassAttribute();

            // The caller's vector is changed in place: it gains two class attributes and a cn
            // entry. Passing the same vector again adds them a second time.
            nvs.add(objclass);

            objclass =
                    TopologyAttributeGenerator.generateNEClassAttribute("controller");

            nvs.add(objclass);

            NameValuePair cn = new NameValuePair("cn", controllerName);

            nvs.add(cn);

            ControllerParams cParams = new ControllerParams(nvs);

            // create a Client to the DS to carry out the query

            ControllerRepositoryClient crc =
                    RepositoryClientManager.getControllerRepositoryClient();


            // An existing entry is left alone unless overwrite is set. In both write branches the
            // entry is built from the same params.
            if (crc.existsEntry(controllerName, "DEFAULT_IGM")) {
                if (overwrite) {
                    logInfoMessage("Controller DN for "
                            + controllerName
                            + " already exists, overwriting : "
                            + controllerName);
                    // The entry is rebuilt only from nvs plus the class and cn attributes. Stored
                    // attributes that are not in nvs are not carried over.
                    crc.createEntry(controllerName, cParams, overwrite, "DEFAULT_IGM");
                } else {
                    logInfoMessage("Controller DN for "
                            + controllerName
                            + " already exists, leaving unchanged : "
                            + controllerName);
                }

            } else {
                logInfoMessage("Controller DN for "
                        + controllerName
                        + " does not exist, creating : "
                        + controllerName);
                // overwrite is passed through unchanged, so it may be false here because the entry
                // was just found to be absent.
                crc.createEntry(controllerName, cParams, overwrite, "DEFAULT_IGM");
            }

        } catch (Exception e) {
            logErrorMessage("Error creating the Controller entry for " + controllerName);
            // The trace is always printed here, and printTrace prints it a second time when run
            // from the command line.
            e.printStackTrace();
            logErrorMessage("" + e.getMessage());
            printTrace(e);
            throw e;
        }

        return controllerName;
    }

    /**
     * This method checks for the existence of a node reference dataset with the name provided as input.
     * If it exists and "overwrite" is true then the entry is created again with the new values. If "overwrite" is
     * false then the existing entry is left unchanged.
     * If the entry does not exist then it is created
     * @throws Exception
     * @param specificAttribbutes The name/value pairs of the attributes to be added/updated (if needed) in the DS
     * @param dataSetName the dataset id (DN) to be created bind
     * @return String containing the dataset id that was created
     */
    protected static String createDataSet(Vector specificAttribbutes, String dataSetName) throws Exception {

        Vector<NameValuePair> nvs = specificAttribbutes;

        //		 check on how the attributes have been provided; null implies no attributes need to be created for this entry
        if (null == nvs) {
            nvs = new Vector<NameValuePair>();
        }

        for (NameValuePair nvp : nvs) {
            logInfoMessage("Dataset:" + dataSetName + " attrs:" + nvp.getName() + "=" + nvp.getValue());
        }


        try {
            //setup the attributes to be added to this dataset

            NameValuePair objclass =
                    TopologyAttributeGenerator.generateGenericClassAttribute();

            // The caller's vector is changed in place, as in createController, so reusing one
            // vector across calls adds the class and cn attributes twice.
            nvs.add(objclass);

            objclass =
                    TopologyAttributeGenerator.generateNEClassAttribute("dataset");

            nvs.add(objclass);

            NameValuePair cn = new NameValuePair("cn", dataSetName);

            nvs.add(cn);

            DataSetParams dsParams = new DataSetParams(nvs);

            // create a Client to the DS to carry out the query

            DataSetRepositoryClient dsrc =
                    RepositoryClientManager.getDataSetRepositoryClient();


            // An existing dataset is rewritten only when overwrite is set. Otherwise the new
            // attributes are dropped.
            if (dsrc.existsEntry(dataSetName, "DEFAULT_IGM")) {
                if (overwrite) {
                    logInfoMessage("DataSet DN for "
                            + dataSetName
                            + " already exists, overwriting");
                    dsrc.createEntry(dataSetName, dsParams, overwrite, "DEFAULT_IGM");
                } else {
                    logInfoMessage("DataSet DN for "
                            + dataSetName
                            + " already exists, leaving unchanged");
                }

            } else {
                logInfoMessage("DataSet DN for " + dataSetName + " does not exist, creating");
                logInfoMessage("DataSet attrs for " + dsParams + " will be created");
                dsrc.createEntry(dataSetName, dsParams, overwrite, "DEFAULT_IGM");
            }

        } catch (Exception e) {
            logErrorMessage("Error creating the DataSet entry for " + dataSetName);
            // The trace is always printed here, and printTrace prints it again when run from the
            // command line.
            e.printStackTrace();
            logErrorMessage("" + e.getMessage());
            printTrace(e);
            throw e;
        }

        return dataSetName;
    }

    /**
     * This method checks for the existence of an Agent with the name provided as input. If it
     * exists and "overwrite" is true then the entry is created again with the new values. If "overwrite" is
     * false then the existing entry is left unchanged.
     * If the entry does not exist then it is created
     * @throws Exception
     * @param specificAttribbutes The name/value pairs of the attributes to be added/updated (if needed) in the DS
     * @return String The agent  Id (DN) that was created
     */
    protected static String createAgent(Vector specificAttribbutes) throws Exception {

        // Unlike the controller and dataset methods, the incoming attributes are not logged.
        Vector nvs = specificAttribbutes;

        //		 check on how the attributes have been provided; null implies no attributes need to be created for this entry
        if (null == nvs) {
            nvs = new Vector<NameValuePair>();
        }

        try {
            //setup the attributes to be added to this agent

            NameValuePair objclass =
                    TopologyAttributeGenerator.generateGenericClassAttribute();

            // The caller's vector gains the class and cn attributes here, so do not reuse it for
            // another call.
            nvs.add(objclass);

            objclass =
                    TopologyAttributeGenerator.generateNEClassAttribute("agent");

            nvs.add(objclass);

            // The cn and the entry id both come from the static agentId, so it must be set before
            // this is called. A null agentId goes straight to the repository client.
            NameValuePair cn = new NameValuePair("cn", agentId);

            nvs.add(cn);

            AgentParams aParams = new AgentParams(nvs);

            // create a Client to the DS to carry out the query

            AgentRepositoryClient arc =
                    RepositoryClientManager.getAgentRepositoryClient();


            // An existing agent entry is rewritten only when overwrite is set. Otherwise it is
            // kept as stored.
            if (arc.existsEntry(agentId, "DEFAULT_IGM")) {
                if (overwrite) {
                    logInfoMessage("Agent DN for "
                            + agentId
                            + " already exists, overwriting : "
                            + agentId);
                    arc.createEntry(agentId, aParams, overwrite, "DEFAULT_IGM");
                } else {
                    logInfoMessage("Agent DN for "
                            + agentId
                            + " already exists, leaving unchanged : "
                            + agentId);
                }
            } else {
                logInfoMessage("Agent DN for "
                        + agentId
                        + " does not exist, creating : "
                        + agentId);
                arc.createEntry(agentId, aParams, overwrite, "DEFAULT_IGM");
            }

        } catch (Exception e) {
            logErrorMessage("Error creating the Agent entry for " + agentId);
            printTrace(e);
            throw e;
        }

        return agentId;
    }

    /**
     * This method adds the agent to the Solution "parent" group entry in the directory
     * adding the new agent to the provided list of agents
     * @throws Exception
     * @param specificAttribbutes vector of name/value pairs to be added (updated) with the solutions DS entry
     * @param solutionId String containing the DS entry (DN) of the Application - Solution group
     * @return String The generated name of the solution group
     */
    protected static String createSolution(Vector specificAttribbutes, String solutionId) throws Exception {

        Vector nvs = specificAttribbutes;
        String solName = null;
        
        //		 check on how the attributes have been provided; null implies no attributes need to be created for this entry
        if (null == nvs) {
            nvs = new Vector<NameValuePair>();
        }

        try {
            //setup the attributes to be added to this solution

            NameValuePair objclass =
                    TopologyAttributeGenerator.generateGenericClassAttribute();

            nvs.add(objclass);

            objclass =
                    TopologyAttributeGenerator.generateNEClassAttribute("solution");

            nvs.add(objclass);

            NameValuePair cn = new NameValuePair("cn", solutionId);

            nvs.add(cn);
            
            // solName is the generated solution name, not solutionId. It is what this method
            // returns, and it appears only in the log line for a new entry.
            solName = ClientNameGenerator.generateSolutionName(solutionId);

            SolutionParams solParams = new SolutionParams(nvs);

            // create a Client to the IMS to carry out the query

            SolutionRepositoryClient solc =
                    RepositoryClientManager.getSolutionRepositoryClient();


            // An existing solution is merged with the new one rather than replaced. A missing
            // solution is created with overwrite forced to true.
            if (solc.existsEntry(solutionId, "DEFAULT_IGM")) {
                logInfoMessage("Solution DN for "
                        + solutionId
                        + " already exists, adding new agent for "
                        + agentId);
                // get a valid solution Params object with old values
                SolutionParams oldParams =
                        solc.getParamsForId(solutionId, "DEFAULT_IGM");
                // keep the existing description in the new object
                solParams.setDescription(oldParams.getDescription());

                // Each new agent that is not already in the stored list is appended to it. When
                // the stored list is null or empty, solParams keeps the agents built from nvs.
                Vector oldAgents = oldParams.getAgents();
                Vector newAgents = solParams.getAgents();

                // merge the new agent into the existing agent list, if there is one
                if (null == oldAgents || oldAgents.isEmpty()) {
                    // no existing agents, keep the new list
                } else {
                    // only add the new agents that are not listed yet
                    if (null != newAgents) {
                        for (Object agent : newAgents) {
                            if (!oldAgents.contains(agent)) {
                                oldAgents.add(agent);
                            }
                        }
                    }
                    solParams.setAgents(oldAgents);
                }


                newAgents = null;
                oldAgents = null;
                // The merged params replace the stored entry with the flag always true, whatever
                // the static overwrite setting is.
                solc.updateEntry(solutionId, solParams, true, "DEFAULT_IGM");
            } else {
                logInfoMessage("Solution DN for " + solutionId + " does not exist, creating : " + solName);
                solc.createEntry(solutionId, solParams, true, "DEFAULT_IGM");
            }

        } catch (Exception e) {
            logErrorMessage("Error creating the Solution entry for " + solutionId);
            printTrace(e);
            // The caller gets a new exception that carries only the solution id. The original
            // cause appears only in the log message and, from the command line, in the printed
            // trace.
            throw new Exception("Error creating the Solution entry for " + solutionId);
        }

        return solName;
    }

    protected static void logInfoMessage(String aMessage) {
        if (commandLineInvocation) {
            System.out.println(aMessage);
        } else {
            log.info(aMessage);
        }
    }

    protected static void logErrorMessage(String aMessage) {
        if (commandLineInvocation) {
            // A blank line follows each error, which sets it apart from info output on the
            // console.
            System.out.println(aMessage + "\n");
        } else {
            log.error(aMessage);
        }
    }

    protected static void logWarnMessage(String aMessage) {
        if (commandLineInvocation) {
            // A blank line follows each warning on the console, as it does for errors.
            System.out.println(aMessage + "\n");
        } else {
            log.warn(aMessage);
        }
    }

    /**
     * Prints only when run from the command line; otherwise the trace is dropped, and only the
     * logged message remains.
     */
    protected static void printTrace(Exception e) {
        if (commandLineInvocation) {
            e.printStackTrace();
        }
    }
}
