/*
 * Resolves which solutions a component belongs to by scanning the configuration maps from
 * ConfigurationManager, then appends action lines to a file per solution. Controller ids map to
 * agents, then to solutions that list those agents. External device ids map to the gateways that
 * manage them, then to solutions that import or export through those gateways. Every lookup
 * returns null rather than an empty Vector when nothing matches, and callers test for null before
 * use. Lists are concatenated without removing duplicates, so a solution reached through two
 * agents or gateways appears twice and is written to twice.
 */
package com.brivatec.invobroker.solution;

import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.AgentParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams;
import com.brivatec.log.InvobrokerLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class SolutionAdministrator {

    /**
     * The result is built only from agents that yield solutions. The Vector is created on the
     * first hit, so a controller with no agents, or agents with no solutions, gives null.
     */
    public static Vector getSolutionIdsForController(String anId) {
        Vector solIds = null;
        Vector<String> agentIds = getAgentIdsForController(anId);
        if (null != agentIds) {
            Vector agentSolIds = null;
            for (String agentId: agentIds) {
                agentSolIds = getSolutionIdsForAgent(agentId);
                if (null != agentSolIds) {
                    if (null == solIds) {
                        solIds = new Vector();
                    }
                    solIds.addAll(agentSolIds);
                }
            }
            agentSolIds = null;
        }
        return solIds;
    }
    
    /**
     * Scans every agent config entry and keeps the ids of those that list the controller; the
     * order follows the HashMap's iteration, not any sorted order.
     */
    public static Vector getAgentIdsForController(String anId) {
        Vector agentIds = null;
        HashMap agentMap = ConfigurationManager.getAllAgentConfigData();
        if (null != agentMap) {
            Collection<AgentParams> agents = agentMap.values();
            if (null != agents) {
                for (AgentParams agentParams : agents) {
                    if  (agentParams.containsControllerId(anId)) {
                        if (null == agentIds) {
                            agentIds = new Vector();
                        }
                        agentIds.add(agentParams.getAgentID());
                    }                
                }
            }
            agents = null;
        }
        agentMap = null;
        return agentIds;
    }
    
    /**
     * A solution matches when its agent list contains the id. Each call asks ConfigurationManager
     * for the solution map again, so getSolutionIdsForController repeats this scan once per agent.
     */
    public static Vector getSolutionIdsForAgent(String anId) {
        Vector solIds = null;
        HashMap solutionMap = ConfigurationManager.getAllSolutionConfigData();
        if (null != solutionMap) {
            Collection<SolutionParams> solutions = solutionMap.values();
            if (null != solutions) {
                for (SolutionParams solParams : solutions) {
                    if (solParams.containsAgentId(anId)) {
                        if (null == solIds) {
                            solIds = new Vector();
                        }
                        solIds.add(solParams.getID());
                    }
                    solParams = null;
                }
            }
            solutions = null;
        }
        solutionMap = null;
        return solIds;
    }

    /**
     * Same two-step shape as getSolutionIdsForController, going through gateways instead of
     * agents.
     */
    public static Vector getSolutionIdsForExternalDevice(String anId) {
        Vector solIds = null;
        Vector gwIds = getGatewayIdsForExternalDevice(anId);
        if (null != gwIds) {
            Iterator gwsIt = gwIds.iterator();
            Vector gwSolIds = null;
            while (gwsIt.hasNext()) {
                gwSolIds = getSolutionIdsForGateway((String)gwsIt.next());
                if (null != gwSolIds) {
                    if (null == solIds) {
                        solIds = new Vector();
                    }
                    solIds.addAll(gwSolIds);
                }
            }
            gwSolIds = null;
            gwsIt = null;
        }
        gwIds = null;
        return solIds;
    }

    /**
     * Keeps gateways whose managed-device list contains the id; each element of the raw collection
     * is cast to GWParams.
     */
    public static Vector getGatewayIdsForExternalDevice(String anId) {
        Vector gwIds = null;
        HashMap gwMap = ConfigurationManager.getAllGatewayConfigData();
        if (null != gwMap) {
            Collection gws = gwMap.values();
            if (null != gws) {
                Iterator gwIt = gws.iterator();
                GWParams gwParams = null;
                while (gwIt.hasNext()) {
                    gwParams = (GWParams)gwIt.next();
                    if (gwParams.containsManagedDeviceId(anId)) {
                        if (null == gwIds) {
                            gwIds = new Vector();
                        }
                        gwIds.add(gwParams.getGatewayID());
                    }
                    gwParams = null;
                }
                gwIt = null;
            }
            gws = null;
        }
        gwMap = null;
        return gwIds;
    }

    
    public static Vector getSolutionIdsForGateway(String anId) {
        Vector solIds = null;
        HashMap solutionMap = ConfigurationManager.getAllSolutionConfigData();
        if (null != solutionMap) {
            Collection solutions = solutionMap.values();
            if (null != solutions) {
                Iterator solutionIt = solutions.iterator();
                SolutionParams solParams = null;
                while (solutionIt.hasNext()) {
                    solParams = (SolutionParams)solutionIt.next();
                    // A gateway counts whether it is on the solution's import or export side. A
                    // solution using it for both is still added once, since the condition is
                    // tested once per solution.
                    if (solParams.containsImportGatewayId(anId) || solParams.containsExportGatewayId(anId)) {
                        if (null == solIds) {
                            solIds = new Vector();
                        }
                        solIds.add(solParams.getID());
                    }
                    solParams = null;
                }
                solutionIt = null;
            }
            solutions = null;
        }
        solutionMap = null;
        return solIds;
    }    

    /**
     * Message example: dd-MM-yyyy HH:mm:ss [GatewayId=G1] Action:POLL START text, followed by a
     * newline. The text part is left out when the record has none, and nothing is written if the
     * gateway belongs to no solution.
     */
    public static void recordActionDetailForGateway(ControlActionRecord anActionRecord, String aLogName) {
        Vector solIds = getSolutionIdsForGateway(anActionRecord.getComponentId());
        if (null != solIds) {
            String message = anActionRecord.getDateTime() + " [GatewayId=" + anActionRecord.getComponentId() + "] Action:" + anActionRecord.getActionType(); 
            if (null != anActionRecord.getMessageText()) {
                message += " " + anActionRecord.getMessageText();
            }
            message += "\n";
            recordActionForSolutions(solIds, message, aLogName);
        }
    }

    /**
     * Same message form as the gateway variant, labelled ExternalDeviceId; solutions are found
     * through the gateways that manage the device.
     */
    public static void recordActionDetailForExternalDevice(ControlActionRecord anActionRecord, String aLogName) {
        Vector solIds = getSolutionIdsForExternalDevice(anActionRecord.getComponentId());
        if (null != solIds) {
            String message = anActionRecord.getDateTime() + " [ExternalDeviceId=" + anActionRecord.getComponentId() + "] Action:" + anActionRecord.getActionType(); 
            if (null != anActionRecord.getMessageText()) {
                message += " " + anActionRecord.getMessageText();
            }
            message += "\n";
            recordActionForSolutions(solIds, message, aLogName);
        }
    }
    
    /**
     * Appends the message to a file named after each solution id inside the configured
     * SOLUTIONRECORDDIRECTORY. Each solution is handled on its own: a failure to open or write
     * logs a warning and moves on to the next id, so one bad file does not stop the rest.
     */
    private static void recordActionForSolutions(Vector solutionIds, String message, String aLogName){
        String dir = ConfigurationManager.getConfigFileValue("SOLUTIONRECORDDIRECTORY");
        Iterator solIt = solutionIds.iterator();
        String solId = null;
        File solFile = null;
        FileWriter solFileWriter = null;
        Logger log = InvobrokerLogger.getExistingLogger(aLogName);
        while (solIt.hasNext()) {
            solId = (String)solIt.next();
            solFile = new File(dir + "/" + solId);
            try {
                // The true flag opens the file in append mode, so earlier records are kept, and
                // the file is created if absent.
                solFileWriter = new FileWriter(solFile, true);
            } catch (IOException iex) {
                log.warn("Unable to record action message [" + message + "] so solution file:" + solFile.getName() + " Error:" + iex.getMessage());
                continue;
            }
            try {
                solFileWriter.write(message);
            } catch (IOException iex) {
                log.warn("Unable to record action message [" + message + "] so solution file:" + solFile.getName() + " Error:" + iex.getMessage());
                // The writer is closed before skipping so the file handle is released even after a
                // failed write; a close error here is ignored.
                try {
                    solFileWriter.close();
                } catch (IOException cex) {
                }
                continue;
            }
            try { 
                // Closing flushes the buffered text, so a close failure can mean the message was
                // not saved, hence the same warning.
                solFileWriter.close();
            } catch (IOException iex) {
                log.warn("Unable to record action message [" + message + "] so solution file:" + solFile.getName() + " Error:" + iex.getMessage());
            }
        } 
        solFileWriter = null;
        solFile = null;
    }

    // prevent instantiation
    private SolutionAdministrator(){
    }

}
