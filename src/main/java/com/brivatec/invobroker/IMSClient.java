/*
 * Runs an interactive console client for a remote manager reached through RMI. main first checks
 * the two start-up arguments. It then looks the manager up by the first argument and stores the
 * stub in the static ims field, which every later command uses. Only after that does it read
 * whitespace-separated commands from standard input, map them through checkParams to option codes
 * and dispatch them. Per-agent commands go through selectAgent, which fetches the agent map,
 * prints a numbered list and reads the user's pick. The list command walks a solution, agent and
 * controller tree of Item objects and folds controller states into one agent state with getState.
 */
package com.brivatec.invobroker;

import com.brivatec.invobroker.controller.State;
import com.brivatec.invobroker.imsManager.ImsManagerIF;
import com.brivatec.invobroker.utils.Item;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * IMSClient A simple console interface to the Invobroker Manager.
 */
public class IMSClient
{
	/**
	 * Remote manager stub; it stays null until getImsManager succeeds, and main uses that null to
	 * tell its first, connecting pass apart from the later passes that read commands.
	 */
	private static ImsManagerIF ims = null;

	private IMSClient()
	{
		// cannot be created by another class
	}

	/**
	 * Command words typed at the prompt; checkParams compares them ignoring case, so STOPAG and
	 * stopag pick the same option.
	 */
	private static final String ALL = "all";
	private static final String LIST = "list";
	private static final String QUIT = "quit";
	private static final String EXIT = "exit";
	private static final String STOP = "stop";
	private static final String AUDIT = "audit";
	private static final String START = "start";
	private static final String STOPAG = "stopag";
	private static final String AUDITAG = "auditag";
	private static final String REFRESH = "refresh";
	private static final String STARTAG = "startag";
	private static final String SHUTDOWN = "shutdown";
	private static final String REFRESHAG = "refreshag";
	private static final String SHUTDOWNAG = "shutdownag";
	private static final String INSTALLAG = "installag";
	private static final String ENABLEAG = "enableag";
	private static final String DISABLEAG = "disableag";
	/**
	 * Codes returned by checkParams and switched on in main; each is distinct, and -1 is kept
	 * apart to mean an empty or unknown command.
	 */
	private static final int START_ALL_OPTION = 0;
	private static final int START_AG_OPTION = 1;
	private static final int SHUTDOWN_ALL_OPTION = 2;
	private static final int STOP_AG_OPTION = 3;
	private static final int AUDIT_ALL_OPTION = 4;
	private static final int AUDIT_AG_OPTION = 5;
	private static final int REFRESH_ALL_OPTION = 6;
	private static final int REFRESH_AG_OPTION = 7;
	private static final int SHUTDOWN_AG_OPTION = 8;
	private static final int LIST_ALL_OPTION = 9;
	private static final int INSTALL_AG_OPTION = 10;
	private static final int QUIT_EXIT_OPTION = 11;
	private static final int ENABLE_AG_OPTION = 12;
	private static final int DISABLE_AG_OPTION = 13;

	public static void main(String[] args)
	{
		String[] inputArgs = null;
		int option = -1;
		String param1 = null;
		String param2 = null;
		String param3 = null;
		String param4 = null;
		try
		{
			// The loop ends only through the quit or exit option, a failed start-up check, or an
			// exception; option stays -1 on the connecting pass, so the loop carries on to the
			// first prompt.
			while (QUIT_EXIT_OPTION != option)
			{
				try
				{
					if (null == ims)
					{
						// check the command line params
						if (checkStartParams(args))
						{
							param1 = args[0];
							param2 = args[1];
							// then get the ImsManager
							getImsManager(param1);
						}
						else
						{
							// Returning here leaves before the closing END line is printed, since
							// that line sits after the try block.
							return;
						}
						System.out.println();
						System.out.print("Input a command: ");

					}
					else
					{
						// Each pass consumes one input line; end of input arrives as quit and ends
						// the loop.
						inputArgs = readInput();
						option = checkParams(inputArgs);
						// Empty, blank and unknown lines all give -1, so the user is just prompted
						// again without any remote call.
						if (-1 == option)
						{
							System.out.println();
							System.out.print("Input a command: ");
							continue;
						}
						param1 = inputArgs[0];
						// Cleared for each command so that, for example, the flags from an earlier
						// installag line are not reused by a shorter later one; tokens past the
						// fourth are ignored.
						param2 = null; param3 = null; param4 = null;
						if (inputArgs.length > 1)
						{
							param2 = inputArgs[1];
							if (inputArgs.length > 2)
							{
								param3 = inputArgs[2];
								if (inputArgs.length > 3)
								{
									param4 = inputArgs[3];
								}
							}
						}
						switch (option)
						{
							case START_ALL_OPTION :
								// The second word is passed as typed, or null when the line held
								// only the command.
								ims.startIms(param2);
								break;
							case START_AG_OPTION :
								startAgent();
								break;
							// Unlike start, the shutdown, audit and refresh commands ignore any
							// second word, so audit and audit all behave the same.
							case SHUTDOWN_ALL_OPTION :
								ims.shutdownIms();
								break;
							case STOP_AG_OPTION :
								stopAgent();
								break;
							case AUDIT_ALL_OPTION :
								ims.auditAgents("CLIent");
								break;
							case AUDIT_AG_OPTION :
								auditAgent();
								break;
							case REFRESH_ALL_OPTION :
								ims.refreshAgents();
								break;
							case REFRESH_AG_OPTION :
								refreshAgent();
								break;
							case SHUTDOWN_AG_OPTION :
								shutdownAgent();
								break;
							case LIST_ALL_OPTION :
								listAll();
								break;
							case INSTALL_AG_OPTION :
								installAgent(param2, param3, param4);
								break;
							case QUIT_EXIT_OPTION :
								// continue skips the re-prompt, and the while condition, now
								// seeing QUIT_EXIT_OPTION, ends the loop.
								option = QUIT_EXIT_OPTION;
								continue;

							case ENABLE_AG_OPTION :
								enableAgent();
								break;

							case DISABLE_AG_OPTION :
								disableAgent();
								break;

							default :
								System.out.println("Not a valid choice (" + option + "). Please try again.");
								continue;
						} // end switch((option)
						System.out.println();
						System.out.print("Input a command: ");
					}
				}
				catch (Exception exx)
				{
					// Any failure in a command is reported here with its stack trace and rethrown,
					// so one failed remote call ends the whole session through the outer handlers
					// below.
					System.out.println("Loop Error carrying out instruction " + param1 + ": " + exx.getMessage());
					exx.printStackTrace();
					throw exx;
				}
			}
		}
		catch (ImsException iex)
		{
			System.out.println("Invobroker Error carrying out instruction " + param1 + ": " + iex.getMessage());
		}
		catch (java.io.IOException ioex)
		{
			// RemoteException extends IOException, so remote calls that fail with RemoteException
			// are reported here with the IO Error prefix.
			System.out.println("IO Error carrying out instruction " + param1 + ": " + ioex.getMessage());
		}
		catch (Exception ex)
		{
			System.out.println("Error carrying out instruction " + param1 + ": " + ex.getMessage());
		}
		System.out.println("IGM UI: END \n");

	}

	/**
	 * Uses the first start-up argument unchanged as the java.rmi.Naming name. Any failure, such as
	 * a malformed URL, an unbound name, an unreachable registry or a wrong stub type, is printed
	 * and rethrown as ImsException. The finally block then adds the start-up hint because ims is
	 * still null, so both messages appear before main ends.
	 */
	private static void getImsManager(final String imsUrl) throws ImsException
	{
		int i = imsUrl.indexOf('/') + 2;
		int j = imsUrl.indexOf('/', i);
		String host = imsUrl;
		try
		{
			ims = (ImsManagerIF) Naming.lookup(host);
		}
		catch (Throwable e)
		{
			System.out.println("Error Looking up ImsManager, " + host + ". " + e.toString());
			throw new ImsException("Error Looking up ImsManager, " + host + ". " + e.toString());
		}
		finally
		{
			if (null == ims)
			{
				System.out.println("Error reaching ImsManager at URL:" + host + "\n");
				System.out.println("Ensure the System Manager has been started. Exiting.");
			}
		}

	}

	private static void startAgent() throws ImsException, RemoteException
	{
		String agId = selectAgent(START);
		// Does nothing when selectAgent gives no agent, which covers no agents, bad input and end
		// of input; the success line prints only if the remote call returns without throwing.
		if (null != agId && !"".equals(agId))
		{
			ims.startAgent(agId, "CLIent");
			System.out.println("The agent " + agId + " has been started");
		}
	}

	private static void stopAgent() throws ImsException, RemoteException
	{
		String agId = selectAgent(STOP);
		if (null != agId && !"".equals(agId))
		{
			ims.stopAgent(agId, "CLIent");
			System.out.println("The agent " + agId + " has been stopped");
		}
	}

	private static void enableAgent() throws ImsException, RemoteException
	{
		String agId = selectAgent("enable");
		if (null != agId && !"".equals(agId))
		{
			ims.enableAgent(agId, "CLIent");
			System.out.println("The agent " + agId + " has been enabled");
		}
	}

	private static void disableAgent() throws ImsException, RemoteException
	{
		String agId = selectAgent("disable");
		if (null != agId && !"".equals(agId))
		{
			ims.disableAgent(agId, "CLIent");
			System.out.println("The agent " + agId + " has been disabled");
		}
	}

	/**
	 * The prompt reuses the stop wording, while the remote call is shutdownAgent, which takes no
	 * caller string.
	 */
	private static void shutdownAgent() throws ImsException, RemoteException
	{
		String agId = selectAgent(STOP);
		if (null != agId && !"".equals(agId))
		{
			ims.shutdownAgent(agId);
			System.out.println("The agent " + agId + " has been shut down");
		}
	}

	private static void auditAgent() throws ImsException, RemoteException
	{
		String agId = selectAgent(AUDIT);
		if (null != agId && !"".equals(agId))
		{
			ims.auditAgent(agId, "CLIent");
			System.out.println("The agent " + agId + " has been audited");
		}
	}

	private static void refreshAgent() throws ImsException, RemoteException
	{
		String agId = selectAgent(REFRESH);
		if (null != agId && !"".equals(agId))
		{
			ims.refreshAgent(agId);
			System.out.println("The configuration for agent " + agId + " has been refreshed");
		}
	}

	private static void installAgent(final String anInstallDir, final String overwrite, final String start)
			throws ImsException, RemoteException
	{
		boolean isOverwrite = Boolean.parseBoolean(overwrite);
		boolean shouldStart = Boolean.parseBoolean(start);
		// Boolean.parseBoolean is true only for the word true in any case; a missing flag (null)
		// or any other word gives false, so installag dir alone installs without overwriting or
		// starting. A missing directory is passed on as null.
		ims.installAgent(anInstallDir, isOverwrite, shouldStart, "CLIent");
		System.out.println("The agent has been install has completed....");
	}

	/**
	 * Returns the chosen agent id, or null when there are no agents, reading fails, or the reply
	 * is not exactly one token, not a number or out of range; every caller in this class checks
	 * for null before acting. With three agents listed and input 2, choice is 2 and ags[1], the
	 * second listed id, is returned.
	 */
	private static String selectAgent(final String action) throws RemoteException, ImsException
	{
		HashMap agStates = ims.getAgentStates();
		String agName = null;
		String[] ags = listAgents(agStates);
		if (null != ags && ags.length > 0)
		{
			System.out.print("Select the number of the agent to " + action);
			if (ags.length > 1)
			{
				System.out.print(" [1-" + ags.length + "]:");
			}
			else if (1 == ags.length)
			{
				System.out.print(":");
			}
			String[] inputs = null;
			try
			{
				// At end of input readInput gives quit, which is one token but fails to parse, so
				// the pick is dropped; the main loop then reads end of input again and exits.
				inputs = readInput();
			}
			catch (IOException ie)
			{
				return agName;
			}
			// An empty line gives null, and a blank or multi-word line gives a length other than
			// one.
			if (null == inputs || inputs.length != 1)
			{
				System.out.println("Only one number should be entered. Please try again.");
				return agName;
			}
			String input = inputs[0];
			int choice = -1;
			try
			{
				choice = convertToNumericChoice(input);
			}
			catch (NumberFormatException nEx)
			{
				return agName;
			}
			// Choices are one-based as printed by listAgents; negative numbers parse fine and are
			// rejected here.
			if (choice < 1 || choice > ags.length)
			{
				System.out.println("Not a valid numeric choice:" + input + ". Try again.");
				return agName;
			}
			// The index matches the printed number because listAgents fills the array in the same
			// iteration that prints it.
			agName = ags[choice - 1];
		}
		else
		{
			System.out.println("No agents were found.");
		}
		return agName;
	}

	/**
	 * Prints each agent id with its value cast to String, numbered from 1 in map iteration order;
	 * a null map prints nothing.
	 */
	private static void listAgentStatesOld() throws RemoteException, ImsException
	{
		HashMap agStates = ims.getAgentStates();
		if (null != agStates)
		{
			Set ids = agStates.keySet();
			Iterator idIt = ids.iterator();
			System.out.println();
			int i = 0;
			String id = null;
			while (idIt.hasNext())
			{
				id = (String) idIt.next();
				System.out.println((++i) + ": " + id + " is " + (String) agStates.get(id));
			}
		}
	}

	/**
	 * Expects each agent-map value to be a map from controller name to State: prints the agent
	 * with its folded state, then each controller indented beneath it.
	 */
	private static void listAgentStates() throws RemoteException, ImsException
	{
		HashMap agents = ims.getAgentStates();
		int i = 0;
		Iterator it = agents.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			HashMap aggregState = (HashMap) entry.getValue();
			System.out.println((++i) + ": " + (String) entry.getKey() + " is " + calcState(aggregState));
			// list controller states
			Map.Entry[] ctrEntries = (Map.Entry[]) aggregState.entrySet().toArray(new Map.Entry[0]);
			for (int j = 0; j < ctrEntries.length; j++)
			{
				System.out.println(
						"    " + (j + 1) + ": " + (String) ctrEntries[j].getKey() + " is " + ((State) ctrEntries[j].getValue()).toString());
			}
		}
	}

	/**
	 * Folds every controller State with getState, starting from UP, so an empty map reports UP.
	 */
	private static String calcState(final HashMap states)
	{
		State state = State.UP;
		Iterator it = states.values().iterator();
		while (it.hasNext())
		{
			state = getState(state, (State) it.next());
		}

		return state.toString();
	}

	/**
	 * Static method for determining the state of aggregate.
	 * 
	 * @param state the aggregate state so far
	 * @param controllerState the state of the next controller
	 * @return DOWN, DISABLED or BUSY if either state is one of these (in that order), otherwise UP
	 */
	public static State getState(final State state, final State controllerState)
	{
		// The checks run in precedence order, so the result does not depend on the order the fold
		// visits controllers: UP then BUSY, DISABLED, UP gives BUSY, then DISABLED, and the later
		// UP cannot lift it. Any other State value counts as UP. A null controllerState throws
		// unless state is already DOWN.
		if (state.equals(State.DOWN) || controllerState.equals(State.DOWN))
		{
			return State.DOWN;
		}
		else if (state.equals(State.DISABLED) || controllerState.equals(State.DISABLED))
		{
			return State.DISABLED;
		}

		else if (state.equals(State.BUSY) || controllerState.equals(State.BUSY))
		{
			return State.BUSY;
		}

		return State.UP;
	}

	/**
	 * Same tree walk as listAll, but every data entry after the State at index 0 is printed as
	 * extra data numbered from 1, with no operation column.
	 */
	private static void listAllNoStatus() throws RemoteException, ImsException
	{
		List solutions = ims.getImsOverviewL();
		for (int i = 0; i < solutions.size(); i++)
		{
			// print out solution id
			System.out.println((i + 1) + ": " + ((Item) solutions.get(i)).getId());
			// get list of agents for this solution
			List agents = ((Item) solutions.get(i)).getValues();
			for (int j = 0; j < agents.size(); j++)
			{
				List ctrls = ((Item) agents.get(j)).getValues();
				System.out.println("    " + (j + 1) + ": " + ((Item) agents.get(j)).getId() + " is " + calcState(ctrls));
				for (int k = 0; k < ctrls.size(); k++)
				{
					List data = ((Item) ctrls.get(k)).getValues();
					System.out.println("        " + (k + 1) + ": " + ((Item) ctrls.get(k)).getId() + " is " + ((State) data.get(0)).toString());
					for (int l = 1; l < data.size(); l++)
					{
						System.out.println("            " + l + ": " + data.get(l));
					}
				}
			}
		}
	}

	/**
	 * Walks the overview as three nested levels of Item: solutions hold agents, agents hold
	 * controllers, and each controller's values start with its State at index 0 and an operation
	 * string at index 1. Each agent line shows the state folded from its controllers.
	 */
	private static void listAll() throws RemoteException, ImsException
	{
		List solutions = ims.getImsOverviewL();
		for (int i = 0; i < solutions.size(); i++)
		{
			// print out solution id
			System.out.println((i + 1) + ": " + ((Item) solutions.get(i)).getId());
			// get list of agents for this solution
			List agents = ((Item) solutions.get(i)).getValues();
			for (int j = 0; j < agents.size(); j++)
			{
				List ctrls = ((Item) agents.get(j)).getValues();
				System.out.println("    " + (j + 1) + ": " + ((Item) agents.get(j)).getId() + " is " + calcState(ctrls));
				for (int k = 0; k < ctrls.size(); k++)
				{
					List data = ((Item) ctrls.get(k)).getValues();
					System.out.println("        " + (k + 1) + ": " + ((Item) ctrls.get(k)).getId() + " is " + ((State) data.get(0)).toString() + "   operation: " + (String) data.get(1));
					// Extra entries start at index 2 and keep that index as their printed number,
					// so the first one shows as 2.
					for (int l = 2; l < data.size(); l++)
					{
						System.out.println("            " + l + ": " + data.get(l));
					}
				}
			}
		}
	}

	/**
	 * Reads the State at index 0 of each controller Item's values; an agent with no controllers
	 * reports UP.
	 */
	private static String calcState(final List states)
	{
		State state = State.UP;
		Iterator it = states.iterator();
		while (it.hasNext())
		{
			state = getState(state, (State) ((Item) it.next()).getValues().get(0));
		}

		return state.toString();
	}

	/**
	 * Prints ids numbered from 1 while filling the returned array in the same order; returns null
	 * for a null or empty map, which selectAgent reports as no agents found.
	 */
	private static String[] listAgents(final HashMap agStates)
	{
		String[] ags = null;
		if (null != agStates && !agStates.isEmpty())
		{
			Set ids = agStates.keySet();
			Iterator idIt = ids.iterator();
			int i = 1;
			String id = null;
			ags = new String[ids.size()];
			while (idIt.hasNext())
			{
				id = (String) idIt.next();
				ags[i - 1] = id;
				System.out.println(i++ + ": " + id);
			}
		}
		return ags;
	}

	/**
	 * Prints the retry hint before rethrowing, so selectAgent only has to return null.
	 * Integer.parseInt accepts a leading sign, so -3 or +2 get through to the range check.
	 */
	private static int convertToNumericChoice(final String inputString) throws NumberFormatException
	{
		int inputInt = -1;
		try
		{
			inputInt = Integer.parseInt(inputString);
			return inputInt;
		}
		catch (NumberFormatException nEx)
		{
			System.out.println("Not a valid numeric choice:" + inputString + ". Try again.");
			throw nEx;
		}
	}

	/**
	 * Start-up needs exactly two non-empty arguments, the manager URL and a config file name;
	 * anything else prints usage and makes main return.
	 */
	private static boolean checkStartParams(final String[] args)
	{
		if (null == args || 2 != args.length)
		{
			printUsageSummary();
			return false;
		}
		String imsUrl = args[0];
		String configFile = args[1];
		if (null == imsUrl || "".equalsIgnoreCase(imsUrl) || null == configFile || "".equalsIgnoreCase(configFile))
		{
			printUsageSummary();
			return false;
		}
		return true;
	}

	private static int checkParams(final String[] args)
	{
		int option = -1;
		// Both an empty line (null) and a blank line (zero-length array) come here.
		if (null == args || 1 > args.length)
		{
			System.out.println("1");
			printUsageSummary();
			return option;
		}
		String command = args[0];
		String param2 = null;

		if (args.length > 1)
		{
			param2 = args[1];
		}

		// Only the first word is checked, ignoring case; extra words are neither required nor
		// validated here, so list and list all both map to LIST_ALL_OPTION.
		if (!SHUTDOWN.equalsIgnoreCase(command) && !STOPAG.equalsIgnoreCase(command)
				&& !START.equalsIgnoreCase(command) && !STARTAG.equalsIgnoreCase(command) && !AUDIT.equalsIgnoreCase(command)
				&& !AUDITAG.equalsIgnoreCase(command) && !REFRESH.equalsIgnoreCase(command) && !REFRESHAG.equalsIgnoreCase(command)
				&& !QUIT.equalsIgnoreCase(command) && !EXIT.equalsIgnoreCase(command) && !SHUTDOWNAG.equalsIgnoreCase(command)
				&& !LIST.equalsIgnoreCase(command) && !ENABLEAG.equalsIgnoreCase(command)
				&& !DISABLEAG.equalsIgnoreCase(command) && !INSTALLAG.equalsIgnoreCase(command))
		{
			printUsageSummary();
			return option;
		}

		// Exactly one branch below matches, because the check above already rejected every other
		// word; for example Stopag gives STOP_AG_OPTION, which is 3.
		if (SHUTDOWN.equalsIgnoreCase(command))
		{
			option = SHUTDOWN_ALL_OPTION;
		}
		else if (STOPAG.equalsIgnoreCase(command))
		{
			option = STOP_AG_OPTION;
		}
		else if (SHUTDOWNAG.equalsIgnoreCase(command))
		{
			option = SHUTDOWN_AG_OPTION;
		}
		else if (STARTAG.equalsIgnoreCase(command))
		{
			option = START_AG_OPTION;
		}

		else if (START.equalsIgnoreCase(command))
		{
			option = START_ALL_OPTION;
		}
		else if (AUDITAG.equalsIgnoreCase(command))
		{
			option = AUDIT_AG_OPTION;
		}
		else if (AUDIT.equalsIgnoreCase(command))
		{
			option = AUDIT_ALL_OPTION;
		}
		else if (REFRESHAG.equalsIgnoreCase(command))
		{
			option = REFRESH_AG_OPTION;
		}
		else if (REFRESH.equalsIgnoreCase(command))
		{
			option = REFRESH_ALL_OPTION;
		}
		else if (LIST.equalsIgnoreCase(command))
		{
			option = LIST_ALL_OPTION;
		}
		else if (INSTALLAG.equalsIgnoreCase(command))
		{
			option = INSTALL_AG_OPTION;
		}
		else if (ENABLEAG.equalsIgnoreCase(command))
		{
			option = ENABLE_AG_OPTION;
		}
		else if (DISABLEAG.equalsIgnoreCase(command))
		{
			option = DISABLE_AG_OPTION;
		}
		// Check for quit or exit
		else if (QUIT.equalsIgnoreCase(command) || EXIT.equalsIgnoreCase(command))
		{
			option = QUIT_EXIT_OPTION;
		}
		return option;
	}

	// One reader for the whole session, so lines it has read ahead are not lost
	private static final BufferedReader buff = new BufferedReader(new InputStreamReader(System.in));

	/**
	 * Returns quit at the end of input and null for an empty line. A line of only whitespace
	 * yields a zero-length array. checkParams treats both as invalid.
	 */
	private static String[] readInput() throws IOException
	{
		String inputString = null;
		StringTokenizer tok = null;
		Vector argVals = null;
		String[] args = null;
		try
		{
			inputString = buff.readLine();
			// End of input ends the session
			if (null == inputString)
			{
				return new String[] {"quit"};
			}
			// An empty line skips tokenizing and leaves args null.
			if (!"".equalsIgnoreCase(inputString))
			{
				// The default StringTokenizer delimiters split on spaces, tabs and line breaks, so
				// a run of whitespace counts once and an install directory containing spaces
				// becomes several tokens.
				tok = new StringTokenizer(inputString);
				argVals = new Vector();
				while (tok.hasMoreTokens())
				{
					argVals.add(tok.nextToken());
				}
				args = new String[argVals.size()];
				for (int i = 0; i < argVals.size(); i++)
				{
					args[i] = (String) argVals.get(i);
				}
			}
		}
		catch (IOException iEx)
		{
			System.out.println("Error reading command line input:" + iEx);
			throw iEx;
		}
		return args;
	}

	/**
	 * Prints the start-up form and the console command words to standard output, followed by two
	 * blank lines.
	 */
	private static void printUsageSummary()
	{
		System.out.println("USAGE [Start up] : IGM [IGM Url] [ConfigFile]");
		System.out.println("USAGE [From console] : "
				+ "\n\t "
				+ "startag | "
				+ "audit all | "
				+ "auditag | "
				+ "refresh all | " + "\n\t "
				+ "refreshag | "
				+ "stopag  | "
				+ "shutdownag | "
				+ "shutdown all | "
				+ "\n\t "
				+ "enableag | "
				+ "disableag  | "

				// admin stuff
				+ "\n\t "
				+ "installag installdir [true|false] | "
				+ "list all | quit | exit");

		System.out.println();
		System.out.println();
	}
}
