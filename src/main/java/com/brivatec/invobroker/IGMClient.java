/*
 * Runs an interactive console that connects to a gateway manager over RMI and passes typed
 * commands on to it. main checks the two start arguments and looks up the manager once into the
 * shared static igm. It then loops: readInput splits a line into tokens, checkParams maps the
 * first token to an option constant, and the switch either calls the manager directly or goes
 * through a per-gateway helper. Those helpers share selectGateway, which fetches the current
 * gateway map, prints it numbered and reads the user's number from the same stdin reader that main
 * uses.
 */
package com.brivatec.invobroker;

import com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;
import com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class IGMClient {
    
    /**
     * Null until getInvobrokerGatewayManager succeeds; main takes null to mean the lookup still
     * has to happen, and the catch below takes it to mean the lookup failed.
     */
    private static InvobrokerGatewayManagerIF igm = null;
    // One reader for the whole session, so lines it has buffered are not lost.
    private static final BufferedReader buff = new BufferedReader(new InputStreamReader(System.in));
    
    /**
     * Command words, matched case-insensitively and as whole words against the first token of a
     * line, so "STARTGW" selects startgw but "startg" matches nothing.
     */
    private static final String ALL = "all";
    private static final String LIST = "list";
    private static final String QUIT = "quit";
    private static final String EXIT = "exit";
    private static final String STOP = "stop";
    private static final String AUDIT = "audit";
    private static final String START = "start";
    private static final String STOPGW = "stopgw";
    private static final String AUDITGW = "auditgw";
    private static final String REFRESH = "refresh";
    private static final String STARTGW = "startgw";
    private static final String SHUTDOWN = "shutdown";
    private static final String REFRESHGW = "refreshgw";
    private static final String SHUTDOWNGW = "shutdowngw";
    private static final String INSTALLGW = "installgw";

    /**
     * Values returned by checkParams and switched on in main; -1, returned for blank or unknown
     * input, is not among them and makes main prompt again.
     */
    private static final int START_ALL_OPTION = 0;
    private static final int START_GW_OPTION = 1;
    private static final int SHUTDOWN_ALL_OPTION = 2;
    private static final int STOP_GW_OPTION = 3;
    private static final int AUDIT_ALL_OPTION = 4;
    private static final int AUDIT_GW_OPTION = 5;
    private static final int REFRESH_ALL_OPTION = 6;
    private static final int REFRESH_GW_OPTION = 7;
    private static final int SHUTDOWN_GW_OPTION = 8;
    private static final int LIST_ALL_OPTION = 9;
    private static final int INSTALL_GW_OPTION = 10;
    private static final int QUIT_EXIT_OPTION = 11;
    
    /**
     * All state and methods are static, so the class is never instantiated.
     */
    private IGMClient(){
        
    }
    
    /**
     * Expects two arguments: the manager's RMI URL and a config file. NullPointerException and
     * InvobrokerGatewayException are caught inside the loop, so a command can fail that way and the
     * loop goes on. A RemoteException or IO error (end of input too) from any command ends the
     * program through the outer catches.
     */
    public static void main(String[] args){
        // param1 holds the command word, or the URL before the lookup, so the error messages in
        // the catches can name it.
        String[] inputArgs = null;
        int option = -1;
        String param1 = null;
        String param2 = null;
        String param3 = null;
        String param4 = null;

        try {
            // option only becomes QUIT_EXIT_OPTION through a quit or exit command; other ways out
            // are the break below or an exception reaching the outer catches.
            while (QUIT_EXIT_OPTION != option) {
                try {
    
                    // Runs on the first pass only. After a successful lookup it prompts and skips
                    // reading, so the first command is read on the next pass.
                    if(null == igm){
                        if(checkStartParams(args)){
                            param1 = args[0];
                            param2 = args[1];
                            getInvobrokerGatewayManager(param1);
                        }
                        else{
                            // invalid start parameters cannot change, so stop instead of looping
                            break;
                        }
                        System.out.println();
                        System.out.print("Input a command: ");
                        continue;
                    }
        
                    // readInput returns null for an empty line and an empty array for a line of
                    // only whitespace, and checkParams turns both into -1.
                    inputArgs = readInput();
                    option = checkParams(inputArgs);
                    
                    if(-1 == option){
                        System.out.println();
                        System.out.print("Input a command: ");
                        continue;
                    }
                    
                    // A second token is used as param2 when present; otherwise param2 falls back
                    // to the config file from the start arguments, so a bare "start" passes that
                    // file to startInvobroker.
                    param1 = inputArgs[0];
                    if(inputArgs.length > 1){
                        param2 = inputArgs[1];
                    }
                    else{
                        param2 = args[1];
                    }
                    // Missing third and fourth tokens become null, which installGateway reads as
                    // false.
                    param3 = inputArgs.length > 2 ? inputArgs[2] : null;
                    param4 = inputArgs.length > 3 ? inputArgs[3] : null;
                    
                    // START_ALL and INSTALL_GW are the only cases that pass tokens on; the
                    // per-gateway helpers ignore the rest of the line and ask for a number
                    // instead.
                    switch (option) {
                    	case START_ALL_OPTION:
                            igm.startInvobroker(param2);
                            break;
                        case START_GW_OPTION:
                            startGateway();
                            break;
                        case SHUTDOWN_ALL_OPTION:
                            igm.shutdownInvobroker();
                            break;
                        case STOP_GW_OPTION:
                            stopGateway();
                            break;
                        case AUDIT_ALL_OPTION:
                            igm.auditGateways();
                            break;
                        case AUDIT_GW_OPTION:
                            auditGateway();
                            break;
                        case REFRESH_ALL_OPTION:
                            igm.refreshGateways();
                            break;
                        case REFRESH_GW_OPTION:
                            refreshGateway();
                            break;
                        case SHUTDOWN_GW_OPTION:
                            shutdownGateway();
                            break;
                    	case LIST_ALL_OPTION:
                    	    listGatewayStates();
                    		break;
                        case INSTALL_GW_OPTION:
                            // Example: "installgw /opt/gw true" gives dir "/opt/gw", overwrite
                            // true and start false, because param4 is null.
                            installGateway(param2, param3, param4);
                            break;
                        case QUIT_EXIT_OPTION:
                            // The continue jumps to the loop test, which now fails, so no prompt
                            // is printed before exit.
                            option = QUIT_EXIT_OPTION;
                            continue;
                        default:
                            System.out.println("Not a valid choice ("+option+"). Please try again.");
                            continue;
                    }
                }
    
                catch(NullPointerException exx){
                    System.out.println("Loop Error carrying out instruction "+param1+": "+exx.getMessage());
                    exx.printStackTrace();
                }
                catch(InvobrokerGatewayException iex){
                    if(null == igm){
                        throw iex; // the lookup failed: end the program
                    }
                    System.out.println("Invobroker Error carrying out instruction "+param1+": "+iex.getMessage());
                }
                System.out.println();
                System.out.print("Input a command: ");
            } // PROGRAM LOOP ENDS HERE
    
        }
        
        catch(InvobrokerGatewayException iex){
            System.out.println("Invobroker Error carrying out instruction "+param1+": "+iex.getMessage());
        }
        catch(IOException ioex){
            System.out.println("IO Error carrying out instruction "+param1+": "+ioex.getMessage());
        }
        catch(Exception ex){
            System.out.println("Error carrying out instruction "+param1+": "+ex.getMessage());
        }
        System.out.println("IGM UI: END \n");
    
    }

    /**
     * Looks up the manager and stores it in igm. Any Throwable from the lookup or the cast is
     * wrapped in an InvobrokerGatewayException, so callers see only that type.
     */
    private static void getInvobrokerGatewayManager(String igmUrl) throws InvobrokerGatewayException{

        int i = igmUrl.indexOf('/')+2;
        igmUrl.indexOf('/',i);
        
        try {
            igm = (InvobrokerGatewayManagerIF)Naming.lookup(igmUrl);
        } catch (Throwable e) {
        	System.out.println("Error Looking up InvobrokerGatewayManager, "+igmUrl+". "+e.toString());
            throw new InvobrokerGatewayException("Error Looking up InvobrokerGatewayManager, "+igmUrl+". "+e.toString());
        }
        finally{
            if (null == igm) {
	                System.out.println("Error reaching InvobrokerGatewayManager at URL:"+igmUrl+"\n");
	                System.out.println("Ensure the System Manager has been started. Exiting.");
            }
        }
        
    }    
    
	/**
	 * Like the stop, shutdown, audit and refresh helpers below: it sends nothing when
	 * selectGateway returns null or "", which covers no gateways, bad input and read errors.
	 */
	private static void startGateway() throws InvobrokerGatewayException, RemoteException{
	    String gwId = selectGateway(START);
	    if(null != gwId && !"".equals(gwId)){
	        igm.startGateway(gwId);
	        System.out.println("The gateway "+gwId+" has been started");
	    }
	}

	private static void stopGateway() throws InvobrokerGatewayException, RemoteException{
	    String gwId = selectGateway(STOP);
	    if(null != gwId && !"".equals(gwId)){
	        igm.stopGateway(gwId);
	        System.out.println("The gateway "+gwId+" has been stopped");
	    }
	}

	private static void shutdownGateway() throws InvobrokerGatewayException, RemoteException{
	    // The prompt word here is "stop", so the user sees "Select the number of the gateway to
	    // stop".
	    String gwId = selectGateway(STOP);
	    if(null != gwId && !"".equals(gwId)){
	        igm.shutdownGateway(gwId);
	        System.out.println("The gateway "+gwId+" has been shut down");
	    }
	}
    
	private static void auditGateway() throws InvobrokerGatewayException, RemoteException{
	    String gwId = selectGateway(AUDIT);
	    if(null != gwId && !"".equals(gwId)){
	        igm.auditGateway(gwId);
	        System.out.println("The gateway "+gwId+" has been audited");
	    }
        
	}
	
	private static void refreshGateway() throws InvobrokerGatewayException, RemoteException{
	    String gwId = selectGateway(REFRESH);
	    if(null != gwId && !"".equals(gwId)){
	        igm.refreshGateway(gwId);
	        System.out.println("The configuration for gateway "+gwId+" has been refreshed");
	    }
	}
	
	/**
	 * parseBoolean yields true only for "true" in any letter case; anything else, including null,
	 * gives false. anInstallDir is passed on unchecked.
	 */
	private static void installGateway(String anInstallDir, String overwrite, String start) throws InvobrokerGatewayException, RemoteException{
        boolean isOverwrite = Boolean.parseBoolean(overwrite);
        boolean shouldStart = Boolean.parseBoolean(start);
        igm.installGateway(anInstallDir,isOverwrite,shouldStart);
        System.out.println("The gateway has been install has completed....");
	}
	
	/**
	 * Returns the chosen gateway id or null. Each failure case prints a hint and returns null
	 * instead of throwing, except RemoteException from fetching the map. The numbers refer to this
	 * freshly fetched map, not to one shown by an earlier list command.
	 */
	private static String selectGateway(String action) throws RemoteException{
        HashMap gwStates = igm.getGatewayStates();
	    String gwName = null;
        // listGateways prints the numbers and fills the array in the same keySet order, so the
        // number typed lines up with the array slot.
        String[] gws = listGateways(gwStates);
        if(null != gws && gws.length > 0){
            System.out.print("Select the number of the gateway to "+action);
            // With three gateways the prompt ends "[1-3]:"; with one it ends ":" alone.
            if(gws.length > 1){
                System.out.print(" [1-"+gws.length+"]:");
            }
            else if(1 == gws.length){
                System.out.print(":");
            }
            String[] inputs = null;
            try {
                // A read error, end of input included, is swallowed here and yields null; the next
                // readInput in main meets end of input again and ends the session.
                inputs = readInput();
            } catch (IOException ie) {
                return gwName;
            }
            // Rejects an empty line (null) as well as lines with zero or several tokens.
            if(null == inputs || inputs.length != 1){
                System.out.println("Only one number should be entered. Please try again.");
                return gwName;
            }
            String input = inputs[0];
            int choice = -1;
            try{
                // convertToNumericChoice has already printed the message before rethrowing, so the
                // catch just returns null.
                choice = convertToNumericChoice(input);
            }
            catch(NumberFormatException nEx){
                return gwName;
            }
            // Choices are 1-based: with three gateways, "2" picks gws[1], while "0" or "4" is
            // rejected.
            if(choice < 1 || choice > gws.length){
                System.out.println("Not a valid numeric choice:" + input + ". Try again.");
                return gwName;
            }
            gwName = gws[choice-1];
        }
        else{
            System.out.println("No gateways were found.");
        }
        return gwName;
	}

	/**
	 * Prints every gateway with its state, numbered from 1; the values are cast to String, and a
	 * null map prints nothing.
	 */
	private static void listGatewayStates() throws RemoteException{
        final HashMap gwStates = igm.getGatewayStates();
        if(null != gwStates){
            Set ids = gwStates.keySet();
            Iterator idIt = ids.iterator();
            System.out.println();
            int i = 0;
            String id = null;
            while(idIt.hasNext()){
                id = (String)idIt.next();
                System.out.println(++i+": "+id+" is "+(String)gwStates.get(id));
            }
        }
	}
    
    /**
     * Returns null for a null or empty map, which selectGateway reports as no gateways found.
     */
    private static String[] listGateways(HashMap gwStates){
        
        String[] gws = null;
        
        if(null != gwStates && !gwStates.isEmpty()){
        
        	Set ids = gwStates.keySet();
            Iterator idIt = ids.iterator();
            int i = 1;
            String id = null;
            // Sized from the key set so each key fills one slot; i runs from 1 for display and i-1
            // indexes the array.
            gws = new String[ids.size()];
            while(idIt.hasNext()){
                id = (String)idIt.next();
                gws[i-1] = id;
                System.out.println(i++ +": "+id);
            }
        }
        return gws;
    }
    
    /**
     * Prints the hint itself and then rethrows, so callers only need to stop.
     */
    private static int convertToNumericChoice(String inputString) throws NumberFormatException{
        int inputInt = -1;
        try{
            inputInt = Integer.parseInt(inputString);
        }
        catch(NumberFormatException nEx){
            System.out.println("Not a valid numeric choice:" + inputString + ". Try again.");
            throw nEx;
        }
        return inputInt;
    }

    /**
     * Accepts exactly two arguments, both non-empty; otherwise it prints usage and returns false,
     * and main stops instead of looping.
     */
    private static boolean checkStartParams(String[] args) {
        String igmUrl = null;
        String configFile = null;
        if(null != args && 2 == args.length){
            igmUrl = args[0];
            configFile = args[1];
            if( null == igmUrl || "".equalsIgnoreCase(igmUrl) || null == configFile || "".equalsIgnoreCase(configFile)){
                printUsageSummary();
                return false;
            }
            return true;
        }
        else{
            printUsageSummary();
            return false;
        }
    }
    
    /* UTILITIES */
    private static int checkParams(String[] args){
        // Only the first token decides the option; an unknown word prints usage and leaves option
        // at -1.
        int option = -1;
        String command = null;
        String param2 = null;
        if(null != args && 1 <= args.length){
            command = args[0];
            if(args.length > 1){
                param2 = args[1];
            }
            if( !SHUTDOWN.equalsIgnoreCase(command) && !STOPGW.equalsIgnoreCase(command) &&
                    !START.equalsIgnoreCase(command) && !STARTGW.equalsIgnoreCase(command) &&
                    !AUDIT.equalsIgnoreCase(command) && !AUDITGW.equalsIgnoreCase(command) &&
                    !REFRESH.equalsIgnoreCase(command) && !REFRESHGW.equalsIgnoreCase(command) &&
                    !QUIT.equalsIgnoreCase(command) && !EXIT.equalsIgnoreCase(command) &&
                    !SHUTDOWNGW.equalsIgnoreCase(command) && !LIST.equalsIgnoreCase(command) &&
                    !INSTALLGW.equalsIgnoreCase(command)){
                printUsageSummary();
            }
            else{
                // Each test is an exact match, so "start" and "startgw" cannot be confused and the
                // order of these branches does not change the result.
                if(SHUTDOWN.equalsIgnoreCase(command)){
                    option = SHUTDOWN_ALL_OPTION;
                }
                else if(STOPGW.equalsIgnoreCase(command)){
                    option = STOP_GW_OPTION;
                }
                else if(SHUTDOWNGW.equalsIgnoreCase(command)){
                    option = SHUTDOWN_GW_OPTION;
                }
                else if(STARTGW.equalsIgnoreCase(command)){
                    option = START_GW_OPTION;
                }
                else if(START.equalsIgnoreCase(command)){
                    option = START_ALL_OPTION;
                }
                else if(AUDITGW.equalsIgnoreCase(command)){
                    option = AUDIT_GW_OPTION;
                }
                else if(AUDIT.equalsIgnoreCase(command)){
                    option = AUDIT_ALL_OPTION;
                }
                else if(REFRESHGW.equalsIgnoreCase(command)){
                    option = REFRESH_GW_OPTION;
                }
                else if(REFRESH.equalsIgnoreCase(command)){
                    option = REFRESH_ALL_OPTION;
                }
                else if(LIST.equalsIgnoreCase(command)){
                    option = LIST_ALL_OPTION;
                }
                else if(INSTALLGW.equalsIgnoreCase(command)){
                    option = INSTALL_GW_OPTION;
                }
                else if(QUIT.equalsIgnoreCase(command) || EXIT.equalsIgnoreCase(command)){
                    option = QUIT_EXIT_OPTION;
                }
            }
        }
        else{
    // Reached for a null or empty token array, meaning a blank or whitespace-only line; the result
    // stays -1.
    System.out.println("1");
    printUsageSummary();
}
        return option;
    }
    

    /**
     * Reads one line from the shared reader and splits it into tokens.
     */
    private static String[] readInput() throws IOException{
        String inputString = null;
        StringTokenizer tok = null;
        Vector argVals = null;
        String[] args = null;
        try{
            inputString = buff.readLine();
            if(null == inputString){
                // Turning end of input into an exception lets main leave through its IOException
                // catch instead of spinning on null lines.
                throw new EOFException("end of input");
            }
            // An empty line returns null instead of an empty array.
            if(!"".equalsIgnoreCase(inputString)){
                // StringTokenizer splits on spaces, tabs, newlines, carriage returns and form
                // feeds, so "auditgw   x" gives two tokens and a line of spaces gives an empty
                // array.
                tok = new StringTokenizer(inputString);
                argVals = new Vector();
                while(tok.hasMoreTokens()){
                    argVals.add(tok.nextToken());
                }
                args = new String[argVals.size()];
                for(int i=0;i<argVals.size();i++){
                    args[i] = (String)argVals.get(i);
                }
            }
        }
        catch(IOException iEx){
            // The EOFException thrown above is caught here too, so end of input also prints this
            // message before it propagates.
            System.out.println("Error reading command line input:"+iEx);
            throw iEx;
        }
        return args;
    }
    
    /**
     * Called on a bad start, on an unknown command and on a blank line.
     */
    private static void printUsageSummary(){
        System.out.println("USAGE [Start up] : IGM [IGM Url] [ConfigFile]");
        System.out.println("USAGE [From console] : \n\t startgw | audit all | auditgw | refresh all | \n\t refreshgw | stopgw  | shutdowngw | shutdown all | \n\t installgw installdir [true|false] | list all | quit | exit");
        System.out.println();
        System.out.println();
    }
    
}
