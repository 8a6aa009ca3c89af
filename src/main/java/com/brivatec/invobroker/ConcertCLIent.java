/*
 * A console client that looks up a remote IMS manager over RMI and drives it through nested text
 * menus. run() performs the lookup into the static ims reference and then hands control to
 * mainManu(), whose choices call submenus; each submenu reads keystrokes through readInput() and
 * forwards actions to ims. listAll(), run once at startup and again for each Overview choice,
 * refills the active agent, controller and dataset lists that the control and configuration menus
 * later offer as numbered choices. A nested menu sets the mainMenu flag to unwind every loop back
 * to the top, and mainManu clears it after each dispatch.
 */
package com.brivatec.invobroker;

import com.brivatec.invobroker.controller.State;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.AgentParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ControllerParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.event.Event;
import com.brivatec.invobroker.imsManager.ImsManagerIF;
import com.brivatec.invobroker.utils.Item;
import com.brivatec.invobroker.utils.KeyValuePair;
import com.brivatec.invobroker.utils.NameValuePair;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.management.Notification;

/**
 * Menu choices are compared as the int codes readInput returns: the char code of a lowercase
 * letter (97 is 'a', 113 is 'q', 109 is 'm') or a number typed as up to two digits.
 */
public class ConcertCLIent {

    /**
     * Remote manager shared by every action; it is null until getImsManager succeeds, so run must
     * look it up before any menu is shown.
     */
    private static ImsManagerIF ims = null;

    /**
     * Single reader over standard input that readInput uses for every prompt; run closes it after
     * the main menu exits.
     */
    private BufferedReader buffReader = new BufferedReader(new InputStreamReader(System.in), 1);

    /**
     * Formats alarm timestamps as local date and time to the second.
     */
    private DateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // structs used to store the active agents, controllers and datasets
    private ArrayList activeAgents = new ArrayList();
    private ArrayList activeCtrls = new ArrayList();
    private ArrayList activeDatasets = new ArrayList();

    /**
     * Set to true by a nested menu when the user picks Main; the do-while loops in config and
     * control stop on it, and mainManu resets it to false after each top-level choice.
     */
    private boolean mainMenu = false;


    //
    // Main method
    //
    public static void main(String[] args) throws Exception {

        ConcertCLIent cli = new ConcertCLIent();

        // Expects the manager's RMI URL as the only argument; with no arguments, args[0] throws
        // before anything is printed.
        cli.run(args[0]);

    }


    private void run(String imsUrl) throws Exception{

        System.out.println("Concert CLIent");

        // A lookup failure is printed and rethrown, so the client stops here without showing a
        // menu.
        getImsManager(imsUrl);


        // Returns only when the user quits the top menu or input ends; exceptions from remote
        // calls propagate out through here to main.
        mainManu();


        System.out.println("Concert CLIent stopped");

        buffReader.close();
    }


    private void printHeader() {
    }


    private void mainManu() throws Exception {

        // Runs one overview at startup so the active agent, controller and dataset lists are
        // filled before any submenu uses them.
        overview();

        // Starts as the code of 'o', so pressing Enter at the first prompt shows the overview
        // again.
        int prevI = 111;
        while(true) {
            // show menu and get input
            System.out.print("\nSelect->Overview|Control|conFig|Alarms|Stats|Data|Runtime|Test|Quit? ");
            int i = readInput();
            // An empty line, a typed "0" or a read error repeats the last choice; any other code
            // becomes the new default.
            if (i == 0) i = prevI;
            else        prevI = i;

            if (i == 111) overview();
            else if (i == 99) control();
            else if (i == 102) config();
            else if (i == 97) alarms();
            else if (i == 115) stats();
            else if (i == 100) data();
            else if (i == 114) runtime();
            else if (i == 116) {
                testProvisioning3();      // Test file upload with config name 
            } 
            else if (i == 113) break;

            // Cleared here so a Main request from a submenu only unwinds to this loop and does not
            // end later submenus at once.
            mainMenu = false;
        }
    }


    private int readInput() {
        int i;

        // read line from keyboard and return first character as int
        try {
            String line = buffReader.readLine();
            // End of input quits, menu by menu; an empty line gives 0.
            if (line == null) return 'q';
            if (line.length() == 0) return 0;

            i = line.charAt(0);

            // Uppercase letters are folded to lowercase by adding 32, so "Q" returns 113, the same
            // as "q".
            if (i >= 'A' && i <= 'Z') {
                return i + 32;
            }

            // Any other non-digit first character returns its own code, so only the first
            // character of a word such as "quit" matters.
            if (i < '0' || i > '9') return(i);

            // A single digit returns its value, e.g. "7" gives 7.
            if (line.length() == 1) return(i - '0');

            int j = line.charAt(1);
            // A digit followed by a non-digit uses only the first, e.g. "3a" gives 3.
            if (j < '0' || j > '9') return(i - '0');

            // Two leading digits form a number from 0 to 99 and any further characters are
            // ignored, e.g. "123" gives 10*1+2 = 12.
            return(10 * (i - '0') + j - '0');
        } catch (Exception e) {
            System.out.println("Error reading command line input:" + e);
            // A read error gives 0, which the menus treat like an empty line, so the previous
            // choice repeats.
            return 0;
        }
    }


    private void getImsManager(String imsUrl) throws Exception {

        // lookup RMI reference
        try {
            // Naming.lookup contacts the RMI registry named in the URL and returns the remote
            // stub, cast here to ImsManagerIF.
            ims = (ImsManagerIF) Naming.lookup(imsUrl);
        } catch (Exception e) {
            System.out.println ("Error Looking up ImsManager, " + imsUrl + ". "  +  e.toString());
            throw e;
        }
    }


    /**
     * Prints the overview tree as solutions, their agents with a combined state, each agent's
     * controllers with state and operation, and each controller's datasets, each level numbered
     * from 1 within its parent. As it prints, it records every agent id, controller id and trimmed
     * dataset name into the active lists.
     */
    private void listAll() throws RemoteException, ImsException {

        List solutions;
        List agents;
        List ctrls;
        List data;

        // Emptied first so that repeated overviews replace the lists instead of appending
        // duplicates.
        clearStructs();

        // get structure of solutions, agents and controllers
        solutions = ims.getImsOverviewL();

        for (int i = 0; i < solutions.size(); i++) {
            System.out.println((i + 1) + ": " + ((Item)solutions.get(i)).getId());
            agents = ((Item)solutions.get(i)).getValues();
            for (int j = 0; j < agents.size(); j++) {
                // The values of each agent Item are its controller Items; calcState folds their
                // states into the state shown for the agent.
                ctrls = ((Item)agents.get(j)).getValues();
                System.out.println("    " + (j + 1) + ": " + ((Item)agents.get(j)).getId() +
                                    " is " + calcState(ctrls));
                activeAgents.add(((Item)agents.get(j)).getId());
                for (int k = 0; k < ctrls.size(); k++) {
                    // The values of each controller hold its State at index 0, its operation
                    // string at index 1 and dataset names from index 2 on.
                    data = ((Item)ctrls.get(k)).getValues();
                    System.out.println("        " + (k + 1) + ": " + ((Item)ctrls.get(k)).getId() +
                                    " is " + ((State)data.get(0)).toString() + "   operation: " + ((String)data.get(1)));
                    activeCtrls.add(((Item)ctrls.get(k)).getId());
                    // Starts at 2 to skip state and operation; l - 1 numbers the first dataset as
                    // 1.
                    for (int l = 2; l < data.size(); l++){
                        System.out.println("            " + (l - 1) + ": " + data.get(l));
                        // Stored without any "@" suffix, so configDataset gets the bare name.
                        activeDatasets.add(trimDataset((String)data.get(l)));
                    }
                }
            }
        }
    }


    /**
     * Returns the text before the first '@', or the whole string if it has none, e.g. "abc@x"
     * gives "abc" and "abc" stays "abc".
     */
    String trimDataset(String ds) {
        int i = ds.indexOf('@');
        if (i == -1) return ds;
        else return ds.substring(0, i);
    }


    /**
     * Waits until the user sends a line; the value read is discarded, and end of input also
     * returns at once.
     */
    void enter2continue() {
        System.out.print("\nENTER to continue ... ");
        readInput();
    }


    /**
     * Starts from UP and folds the State of each controller (index 0 of its values) through
     * getState, so the most severe state wins; an agent with no controllers shows UP. For
     * controllers BUSY then DISABLED, the result goes from UP to BUSY to DISABLED.
     */
    private String calcState(List states) {
        State state = State.UP;
        Iterator it = states.iterator();
        while (it.hasNext()) {
            state = getState(state, (State)(((Item)it.next()).getValues().get(0)));
        }

        return(state.toString());
    }


    /**
     * Ranks states DOWN over DISABLED over BUSY over UP and returns the higher of the two; any
     * other State value counts as UP.
     */
    public State getState(State state, State controllerState){
        if ( state.equals(State.DOWN) || controllerState.equals(State.DOWN) ) return State.DOWN;
        else if ( state.equals(State.DISABLED) || controllerState.equals(State.DISABLED) ) return State.DISABLED;
        else if ( state.equals(State.BUSY) || controllerState.equals(State.BUSY) ) return State.BUSY;
        else return State.UP;
    }


    /**
     * Copies the map's keys into an array in the map's iteration order, and returns null, not an
     * empty array, when the map is null or empty.
     */
    private String[] listAgents(HashMap agStates) {
        String[] ags = null;
        if (null != agStates && !agStates.isEmpty()) {
            Set ids = agStates.keySet();
            Iterator idIt = ids.iterator();
            int i = 1;
            String id = null;
            ags = new String[ids.size()];
            while (idIt.hasNext() ) {
                id = (String)idIt.next();
                ags[i-1] = id;
                i++;
            }
        }

        return ags;
    }


    //
    // obtain current overview of platform and display to user
    //
    void overview() throws Exception {
        System.out.println("\nOverview");

        listAll();
    }

    //
    // obtain list of active alarms and display to user
    //
    void alarms() throws Exception {
        System.out.println("\nAlarms");

        Notification[] alarms;

        // Each alarm is a JMX Notification; the loop below prints its sequence number, message,
        // millisecond timestamp, source and user data.
        alarms = ims.getAlarmList();

        for (Notification a : alarms) {
            // format the output
            System.out.println("\nid: " + a.getSequenceNumber() + ", problem: " +
                a.getMessage() + ", time: " + dtFormat.format(new Date(a.getTimeStamp())));
            System.out.println("moi: " + a.getSource());
            System.out.println("addText: " + a.getUserData());
        }
        System.out.println("\nAlarm count: " + alarms.length);
    }


    //
    // obtain platform statistics and display to user
    //
    void stats() throws Exception {
        // Walks the statistics tree. At controller and dataset levels, an entry is either an Item
        // to descend into or a NameValuePair printed as "name: value", and dataset attributes are
        // all NameValuePairs. Values are cast to String, so any other value type throws a
        // ClassCastException.
        System.out.println("\nStatistics\n");

        List solutions;
        List agents;
        List ctrls;
        List data;
        List dsAttribs;

        // call to get stats here
        solutions = ims.getStats();
        for (int i = 0; i < solutions.size(); i++) {
            System.out.println(((Item)solutions.get(i)).getId());
            agents = ((Item)solutions.get(i)).getValues();
            for (int j = 0; j < agents.size(); j++) {
                ctrls = ((Item)agents.get(j)).getValues();
                System.out.println("\t" + ((Item)agents.get(j)).getId());
                for (int k = 0; k < ctrls.size(); k++) {
                    // Entries at this level that are not Items are attributes of the agent and are
                    // printed one tab in.
                    if ( ctrls.get(k) instanceof Item) {
                        data = ((Item)ctrls.get(k)).getValues();
                        System.out.println("\t\t" + ((Item)ctrls.get(k)).getId());
                        for (int l = 0; l < data.size(); l++) {
                            if ( data.get(l) instanceof Item) {
                                dsAttribs = ((Item)data.get(l)).getValues();
                                System.out.println("\t\t\t" + ((Item)data.get(l)).getId());
                                for (int m = 0; m < dsAttribs.size(); m++) {
                                    System.out.println("\t\t\t" + ((NameValuePair)dsAttribs.get(m)).getName() + ": " +
                                        (String)((NameValuePair)dsAttribs.get(m)).getValue());                                    
                                }
                            }
                            else {
                                System.out.println("\t\t" + ((NameValuePair)data.get(l)).getName() + ": " +
                                    (String)((NameValuePair)data.get(l)).getValue());
                            }
                        }
                    }
                    else {
                        System.out.println("\t" + ((NameValuePair)ctrls.get(k)).getName() + ": " +
                            (String)((NameValuePair)ctrls.get(k)).getValue());
                    }
                }
            }
        }        
    }


    //
    // Configuration Menu
    //
    void config() throws Exception {

        int i;
        // The default of 'a' makes an empty first answer open the agents list.
        int prevI = 97;

        do {
            System.out.println("\nConfiguration");

            // show menu and get input
            System.out.print("\nSelect->Agents|Controllers|Datasets|Load|Quit? ");
            i = readInput();
            if (i == 0) i = prevI;
            else        prevI = i;

            // Other codes are ignored and the prompt repeats; the loop ends on Quit or when a
            // nested menu sets mainMenu.
            if (i == 97) configAgents();
            else if (i == 99) configControllers();
            else if (i == 100) configDatasets();
            else if (i == 108) loadConfig();
            else if (i == 113) break;

        } while (!mainMenu);
    }


    //
    // Control Runtime components Menu
    //
    void control() throws Exception {

        int i;
        // The default of 'a' makes an empty first answer open agent control.
        int prevI = 97;

        do {
            System.out.println("\nControl");
            
            // show menu and get input
            System.out.print("\nSelect->Agents|Controllers|Quit? ");
            i = readInput();
            if (i == 0) i = prevI;
            else        prevI = i;

            if (i == 97) controlAgents();
            else if (i == 99) controlControllers();
            else if (i == 113) break;

        } while (!mainMenu);
    }


    //
    // Control agents Menu
    //
    void controlAgents() throws Exception {

        String[] agents;
        // Snapshot of the agents recorded by the last overview; it is not refreshed while this
        // menu stays open.
        agents = getActiveAgents();

        int i;
        // Enter at the first prompt picks entry 1; if the list is empty, nothing happens.
        int prevI = 1;

        do {
            System.out.println("\nControl agents ");

            System.out.println();
            for (i = 0; i < agents.length; i++) {
                System.out.println((i + 1) + ": " + agents[i]);
            }

            // show menu and get input
            System.out.print("\nSelect number (or Quit|Main)? ");
            i = readInput();
            // Quit and Main are checked before the empty-line default, so they never become the
            // remembered choice.
            if (i == 113) return;
            if (i == 109) {
                mainMenu = true;
                return;
            }
            if (i == 0) i = prevI;
            else        prevI = i;
            // Only 1 to the list length selects an entry, mapped to index i - 1; any other code is
            // ignored and the list is printed again.
            if (i > 0 && i <= agents.length) controlAgent(agents[i - 1]);

        } while (!mainMenu);
    }


    //
    // Control controllers Menu
    //
    void controlControllers() throws Exception {

        String[] ctrls;
        // Snapshot of the controllers recorded by the last overview, with the same selection rules
        // as the agent list.
        ctrls = getActiveControllers();

        int i;
        int prevI = 1;

        do {
            System.out.println("\nControl controllers ");

            System.out.println();
            for (i = 0; i < ctrls.length; i++) {
                System.out.println((i + 1) + ": " + ctrls[i]);
            }

            // show menu and get input
            System.out.print("\nSelect number (or Quit|Main)? ");
            i = readInput();
            if (i == 113) return;
            if (i == 109) {
                mainMenu = true;
                return;
            }
            if (i == 0) i = prevI;
            else        prevI = i;
            if (i > 0 && i <= ctrls.length) controlController(ctrls[i - 1]);

        } while (!mainMenu);
    }


    void controlAgent(String agentId) throws Exception {

        boolean success;

        System.out.println("\nControl agent: " + agentId);

        int i;
        // Starts at the code of 'm', so pressing Enter at the first prompt returns to the main
        // menu.
        int prevI = 109;

        do {
            // Reset on each pass; only an unrecognized key clears it, so the loop prompts again
            // until one action runs and then falls through to the success message.
            success = true;
            // show menu and get input
            System.out.print("\nSelect->Audit|Enable|Disable|Start|sTop|Restart|Quit|Main? ");
            i = readInput();
            if (i == 0) i = prevI;
            else        prevI = i;

            // Each agent action passes "CLIent" as its second argument.
            if (i == 97) ims.auditAgent(agentId, "CLIent");
            else if (i == 101) ims.enableAgent(agentId, "CLIent");
            else if (i == 100) ims.disableAgent(agentId, "CLIent");
            else if (i == 115) ims.startAgent(agentId, "CLIent");
            else if (i == 116) ims.stopAgent(agentId, "CLIent");
            else if (i == 114) {
                // Restart is a stop followed by a start, in that order; if stop throws, start is
                // not attempted.
                ims.stopAgent(agentId, "CLIent");
                ims.startAgent(agentId, "CLIent");
            }
            else if (i == 113) return;
            else if (i == 109) {
                // Main sets the shared flag so the enclosing loops unwind too; Quit returns to the
                // agent list without setting it.
                mainMenu = true;
                return;

            } else success = false;

            // exit the loop after successful operation
        } while (!success);

        // Reached only after an action returned normally, since failures propagate out of this
        // method.
        System.out.println("\nOperation completed successfully");
    }


    void controlController(String ctrlId) throws Exception {

        boolean success;

        System.out.println("\nControl controller: " + ctrlId);

        int i;
        // Starts at the code of 'm', so pressing Enter at the first prompt returns to the main
        // menu.
        int prevI = 109;

        do {
            success = true;
            // show menu and get input
            System.out.print("\nSelect->Audit|Enable|Disable|Sync|Quit|Main? ");
            i = readInput();
            if (i == 0) i = prevI;
            else        prevI = i;

            // Sync is the only controller action called without the "CLIent" argument.
            if (i == 97) ims.auditController(ctrlId, "CLIent");
            else if (i == 101) ims.enableController(ctrlId, "CLIent");
            else if (i == 100) ims.disableController(ctrlId, "CLIent");
            else if (i == 115) ims.syncController(ctrlId);
            else if (i == 113) return;
            else if (i == 109) {
                mainMenu = true;
                return;

            } else success = false;

        } while (!success);

        System.out.println("\nOperation completed successfully");
    }


    void loadConfig() throws Exception {

        // Asks the manager to refresh its agents; the local active lists stay as they are until
        // the next overview.
        ims.refreshAgents();

        System.out.println("\nOperation completed successfully");

    }


    //
    // Configuration agents Menu
    //
    void configAgents() throws Exception {

        String[] agents;
        // Snapshot of activeAgents from the last overview, not a fresh query.
        agents = getActiveAgents();

        int i;
        int prevI = 1;

        do {
            System.out.println("\nConfig agents ");

            System.out.println();
            for (i = 0; i < agents.length; i++) {
                System.out.println((i + 1) + ": " + agents[i]);
            }

            // show menu and get input
            System.out.print("\nSelect number (or Quit|Main)? ");
            i = readInput();
            if (i == 113) return;
            if (i == 109) {
                mainMenu = true;
                return;
            }
            if (i == 0) i = prevI;
            else        prevI = i;
            // Selecting an entry shows that agent's configuration, after which the list is printed
            // again.
            if (i > 0 && i <= agents.length) configAgent(agents[i - 1]);

        } while (!mainMenu);
    }


    //
    // Configuration controllers Menu
    //
    void configControllers() throws Exception {

        String[] ctrls;
        ctrls = getActiveControllers();

        int i;
        int prevI = 1;

        do {
            System.out.println("\nConfig controllers ");

            System.out.println();
            for (i = 0; i < ctrls.length; i++) {
                System.out.println((i + 1) + ": " + ctrls[i]);
            }

            // show menu and get input
            System.out.print("\nSelect number (or Quit|Main)? ");
            i = readInput();
            if (i == 113) return;
            if (i == 109) {
                mainMenu = true;
                return;
            }
            if (i == 0) i = prevI;
            else        prevI = i;
            // Selecting an entry shows that controller's configuration, after which the list is
            // printed again.
            if (i > 0 && i <= ctrls.length) configController(ctrls[i - 1]);

        } while (!mainMenu);
    }


    //
    // Configuration datasets Menu
    //
    void configDatasets() throws Exception {

        String[] ds;
        // Dataset names here are the trimmed ones that listAll stored.
        ds = getActiveDatasets();

        int i;
        int prevI = 1;

        do {
            System.out.println("\nConfig datasets ");

            System.out.println();
            for (i = 0; i < ds.length; i++) {
                System.out.println((i + 1) + ": " + ds[i]);
            }

            // show menu and get input
            System.out.print("\nSelect number (or Quit|Main)? ");
            i = readInput();
            if (i == 113) return;
            if (i == 109) {
                mainMenu = true;
                return;
            }
            if (i == 0) i = prevI;
            else        prevI = i;
            // Selecting an entry shows that dataset's configuration, after which the list is
            // printed again.
            if (i > 0 && i <= ds.length) configDataset(ds[i - 1]);

        } while (!mainMenu);
    }


    void configAgent(String agentId) throws Exception {

        System.out.println("\nConfig agent: " + agentId);

        // Fetches the agent's stored parameters remotely; nameValues(true) supplies them as
        // NameValuePair entries, printed one per line.
        AgentParams ap = ims.retrieveAgentConfigData(agentId);
        Vector nvs = ap.nameValues(true);
        for (Object o : nvs) {
            NameValuePair nv = (NameValuePair) o;
            System.out.println(nv.getName() + ": " + nv.getValue());
        }

        enter2continue();
    }


    void configController(String ctrlId) throws Exception {

        System.out.println("\nConfig controller: " + ctrlId);

        // Same pattern as configAgent, fetching controller parameters instead.
        ControllerParams ctrlParams = ims.retrieveControllerConfigData(ctrlId);
        Vector nvs = ctrlParams.nameValues(true);
        for (Object o : nvs) {
            NameValuePair nv = (NameValuePair) o;
            System.out.println(nv.getName() + ": " + nv.getValue());
        }

        enter2continue();
    }


    void configDataset(String dsId) throws Exception {

        System.out.println("\nConfig dataset: " + dsId);

        // Same pattern as configAgent, fetching dataset parameters instead.
        DataSetParams dsParams = ims.retrieveDataSetConfigData(dsId);
        Vector nvs = dsParams.nameValues(true);
        for (Object o : nvs) {
            NameValuePair nv = (NameValuePair) o;
            System.out.println(nv.getName() + ": " + nv.getValue());
        }

        enter2continue();
    }


    /**
     * Returns the keys of the manager's agent map sorted in String natural order, e.g. "b", "a"
     * become "a", "b".
     */
    String[] getAgents() throws Exception {

        Set agentIdSet = ims.getAllAgentIds().keySet();
        String[] agents = (String[])agentIdSet.toArray(new String[0]);

        Arrays.sort(agents);

        return agents;
    }


    String[] getControllers() throws Exception {

        // Same as getAgents, using the controller id map.
        Set ctrlIdSet = ims.getAllControllerIds().keySet();
        String[] ctrls = (String[])ctrlIdSet.toArray(new String[0]);

        Arrays.sort(ctrls);

        return ctrls;
    }


    String[] getDatasets() throws Exception {

        // Same as getAgents, using the dataset id map.
        Set dsIdSet = ims.getAllDataSetIds().keySet();
        String[] ds = (String[])dsIdSet.toArray(new String[0]);

        Arrays.sort(ds);

        return ds;
    }


    //
    // obtain platform domain data and display to user
    //
    void data() throws Exception {

        // Loops until 'q'; unlike the other lists, it has no Main option and does not check
        // mainMenu, so Quit is the only way out.
        System.out.println("\nDomain Data");

        String[] agents;
        agents = getActiveAgents();

        int i;
        int prevI = 1;

        while(true) {
            System.out.println();
            for (i = 0; i < agents.length; i++) {
                System.out.println((i + 1) + ": " + agents[i]);
            }

            // show menu and get input
            System.out.print("\nSelect number (or Quit)? ");
            i = readInput();
            if (i == 113) return;
            if (i == 0) i = prevI;
            else        prevI = i;
            if (i > 0 && i <= agents.length) getDomainData(agents[i - 1]);
        }
    }


    void getDomainData(String agentId) throws Exception {

        System.out.println("\nDomain data for " + agentId);

        Event[] events;
        // Events arrive as an array and are sorted in place before printing.
        events = ims.getDomainData(agentId);
        sortEventsByDate(events);

        // inder counts events whose severity matches none of the four named ones.
        int inder = 0;
        int warning = 0;
        int critical = 0;
        int major = 0;
        int minor = 0;

        for (Event e : events) {
            // format the output
            System.out.println("\nid: " + e.getId() + ", severity: " + e.getPerceivedSeverity() + ", time: " +
                e.getTimestamp() + ", problem: " + e.getSpecificProblem());
            System.out.println("moi: " + e.getMoi() + ", moc: " + e.getMoc());
            System.out.println("addText: " + e.getAdditionalText());

            // Severity matching ignores case, so "MAJOR" and "major" both count as major; each
            // event adds to exactly one counter, so the five counters sum to the total.
            if (e.getPerceivedSeverity().equalsIgnoreCase("minor"))         minor++;
            else if (e.getPerceivedSeverity().equalsIgnoreCase("major"))    major++;
            else if (e.getPerceivedSeverity().equalsIgnoreCase("critical")) critical++;
            else if (e.getPerceivedSeverity().equalsIgnoreCase("warning"))  warning++;
            else inder++;
        }
        System.out.println("\nEvent count - warning: " + warning + ", minor: " + minor + ", major: " + major +
            ", critical: " + critical + ", indeterm: " + inder + ", total: " + events.length);
    }


    /**
     * Empties the three active lists; listAll calls it before rebuilding them.
     */
    void clearStructs() {
        activeAgents.clear();
        activeCtrls.clear();
        activeDatasets.clear();
    }


    String[] getActiveAgents() {
        // Returns a new array, so later changes to activeAgents do not affect a menu already
        // holding one.
        return (String[])activeAgents.toArray(new String[0]);
    }


    String[] getActiveControllers() {
        return (String[])activeCtrls.toArray(new String[0]);
    }


    String[] getActiveDatasets() {
        return (String[])activeDatasets.toArray(new String[0]);
    }


    // get runtime info from server and display to user
    //
    void runtime() throws Exception {

        System.out.println("\nRuntime Information\n");

        // Prints the manager's runtime info string as returned.
        System.out.println(ims.getRuntimeInfo());

    }


    /**
     * Sorts ascending by comparing timestamp strings lexicographically, so the order is
     * chronological only when all timestamps share one fixed-width format; Arrays.sort on objects
     * is stable, so equal timestamps keep their received order.
     */
    private void sortEventsByDate(Event[] events) {

        Comparator comparator = new Comparator() {
                    public int compare(Object o1, Object o2) {
                        String eventTs1 = ((Event)o1).getTimestamp();
                        String eventTs2 = ((Event)o2).getTimestamp();

                        return eventTs1.compareTo(eventTs2);
                    }
        };
        Arrays.sort(events, comparator);
    }


    /**
     * Runs a fixed query against "ProvisioningAgent" through the manager and prints the result as
     * comma-separated lines: the column names from the result's key, then one line per row from
     * its value.
     */
    private void testProvisioning() {

        System.out.println("\nTest Provisioning\n");

        KeyValuePair<String[], String[][]> result = null;

        // submit query
        String query = "select name, site_name, longitude, latitude from NSI_MRAT.Sites where site_name = 'Ardee' or site_name = 'Herbert'";
        // Fixed to print a header and unquoted values; setting quotedValues to true would wrap
        // each value in double quotes.
        boolean includeHeader = true;
        boolean quotedValues = false;
        try {
            result = ims.executeMySQLQuery("ProvisioningAgent", query, true, null, null, "brivatec");

            // print output of result
            StringBuffer line = new StringBuffer();
            // The first item on each line skips the leading comma, so three columns print as
            // "a,b,c".
            boolean firstPass = true;

            // place column names in first row
            if (includeHeader) {
                for (String colName : result.getKey()) {
                    if (firstPass) {
                        firstPass = false;
                    } else {
                        line.append(',');
                    }
                    line.append(colName);
                }
                System.out.print(line.append('\n').toString());
            }

            // print out results
            for (String[] row : result.getValue()) {
                firstPass = true;
                // The shared buffer is cleared before each row so rows do not accumulate.
                line.setLength(0);
                for (String col : row) {
                    if (firstPass) {
                        firstPass = false;
                    } else {
                        line.append(',');
                    }

                    // replace any existing carriage returns
                    col = col.replace('\r', ' ').replace('\n', ' ');

                    // In quoted mode, inner double quotes become single quotes so the wrapping
                    // quotes stay balanced.
                    if (quotedValues) {
                        // replace any possible inner double quotes
                        col = col.replace('"', '\'');
                        line.append('"').append(col).append('"');
                    } else {
                        line.append(col);
                    }
                }
                System.out.print(line.append('\n').toString());
            }
        } catch (Exception e) {
            // Any failure, including the remote call, is printed and swallowed, so the menu
            // continues.
            System.out.println(" testProvisioning "+e);
        }

    }



    /**
     * Builds three named in-memory files and passes them with the fixed labels "3G", "TestSite"
     * and "TestUser", first to storeOssLoadFiles and then to transferFiles, in that order.
     */
    private void testProvisioning2() {

        System.out.println("\nTest Provisioning\n");

        ArrayList<NameValuePair> files = new ArrayList<NameValuePair>();
        files.add(new NameValuePair("TestFile1.txt", "TestFile1.txt content ..."));
        files.add(new NameValuePair("TestFile2.txt", "TestFile2.txt content ...\nline 2 ..."));
        files.add(new NameValuePair("TestFile3.txt", "TestFile3.txt content ...\nline 2 ...\nline 3 ..."));

        try {
            ims.storeOssLoadFiles(files, "3G", "TestSite", "TestUser");
            ims.transferFiles("3G", "TestSite", "TestUser");
        } catch (Exception e) {
            System.out.println(" testProvisioning2 "+e);
            e.printStackTrace();
        }
    }


    /**
     * Same three files as testProvisioning2, but both the store and the transfer also get the
     * config name "TestConfig"; main menu choice 't' runs this.
     */
    private void testProvisioning3() {

        System.out.println("\nTest Provisioning\n");

        ArrayList<NameValuePair> files = new ArrayList<NameValuePair>();
        files.add(new NameValuePair("TestFile1.txt", "TestFile1.txt content ..."));
        files.add(new NameValuePair("TestFile2.txt", "TestFile2.txt content ...\nline 2 ..."));
        files.add(new NameValuePair("TestFile3.txt", "TestFile3.txt content ...\nline 2 ...\nline 3 ..."));

        try {
            ims.storeOssLoadFiles(files, "3G", "TestSite", "TestUser", "TestConfig");
            ims.transferFiles("3G", "TestSite", "TestUser", "TestConfig");
        } catch (Exception e) {
            System.out.println(" testProvisioning3 "+e);
            e.printStackTrace();
        }
    }


    /**
     * Submits three update requests with two-second pauses, then prints the pending updates three
     * times: after submission, after auditing "OssUpdateInputController" and after
     * clearPendingUpdates, so the output shows the table after each step.
     */
    private void testOssUpdate() {

        System.out.println("\nTest OSS Update\n");

        ArrayList<NameValuePair> files = new ArrayList<NameValuePair>();
        NameValuePair file1 = new NameValuePair("TestFile1.txt", "TestFile1.txt content ...");
        NameValuePair file2 = new NameValuePair("TestFile2.txt", "TestFile2.txt content ...\nline 2 ...");
        NameValuePair file3 = new NameValuePair("TestFile3.txt", "TestFile3.txt content ...\nline 2 ...\nline 3 ...");

        KeyValuePair<String[], String[][]> result = null;

        try {
            ims.submitUpdateRequest(file1, "SubNetwork=ONRM_ROOT_MO_R,SubNetwork=422RNC30,MeContext=422RNC30,ManagedElement=1,RncFunction=1,UtranCell=CK003Y1", "cId", "13300", "TestUser");
            // The pause is given in seconds; 2 becomes 2000 ms inside sleep.
            sleep(2);
            ims.submitUpdateRequest(file2, "SubNetwork=ONRM_ROOT_MO_R,SubNetwork=422RNC30,MeContext=422RNC30,ManagedElement=1,RncFunction=1,UtranCell=CK003Y1", "rac", "30", "TestUser");
            sleep(2);
            ims.submitUpdateRequest(file3, "SubNetwork=ONRM_ROOT_MO_R,SubNetwork=422RNC30,MeContext=422RNC30,ManagedElement=1,RncFunction=1,UtranCell=CK004Y1", "rac", "40", "TestUser");
            // get updates and print out resultset
            result = ims.getPendingUpdates();
            printResultSet(result);

            // audit the OssUpdate controller
            System.out.println(" deleteCommitedUpdates ");
            ims.auditController("OssUpdateInputController", "TestUser");

            // get updates and print out resultset
            result = ims.getPendingUpdates();
            printResultSet(result);

            // cancel updates
            System.out.println(" clearPendingUpdates ");
            ims.clearPendingUpdates();

            // get updates and print out resultset
            result = ims.getPendingUpdates();
            printResultSet(result);

            sleep(2);

        } catch (Exception e) {
            System.out.println(" testOssUpdate "+e);
            e.printStackTrace();
        }

    }


    /**
     * Uses the same comma-separated layout as testProvisioning: a header line of column names,
     * then one line per row with CR and LF turned into spaces. A null result or null cell throws
     * inside the try, and only the error is printed.
     */
    private void printResultSet(KeyValuePair<String[], String[][]> result) {

        boolean includeHeader = true;
        boolean quotedValues = false;
        try {
            // print output of result
            StringBuffer line = new StringBuffer();
            boolean firstPass = true;

            // place column names in first row
            if (includeHeader) {
                for (String colName : result.getKey()) {
                    if (firstPass) {
                        firstPass = false;
                    } else {
                        line.append(',');
                    }
                    line.append(colName);
                }
                System.out.print(line.append('\n').toString());
            }

            // print out results
            for (String[] row : result.getValue()) {
                firstPass = true;
                line.setLength(0);
                for (String col : row) {
                    if (firstPass) {
                        firstPass = false;
                    } else {
                        line.append(',');
                    }

                    // replace any existing carriage returns
                    col = col.replace('\r', ' ').replace('\n', ' ');

                    if (quotedValues) {
                        // replace any possible inner double quotes
                        col = col.replace('"', '\'');
                        line.append('"').append(col).append('"');
                    } else {
                        line.append(col);
                    }
                }
                System.out.print(line.append('\n').toString());
            }
        } catch (Exception e) {
            System.out.println(" print result set "+e);
        }

    }



    /**
     * Converts seconds to milliseconds with long arithmetic, e.g. 2 becomes 2000L, so large values
     * do not overflow int.
     */
    private void sleep(long sec) {
        try {
            // pause to allow new updates to appear in table
            Thread.sleep(sec * 1000L);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }

    }

}
