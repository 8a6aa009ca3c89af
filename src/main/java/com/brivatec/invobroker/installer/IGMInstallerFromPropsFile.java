package com.brivatec.invobroker.installer;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.utils.NameValuePair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads the Concert properties file line by line and collects attributes per tagged block. Group
 * and user entries are written as soon as their end tag is read. The system manager and GUI
 * entries are written only after the whole file passes checkMandatoryData.
 */
public class IGMInstallerFromPropsFile extends IGMEntryInstallerUtils
{
	//How to use file
	// read until a start tag such as 'ConcertSystemManager'
	// read name;;value lines until the matching end tag, e.g. 'endConcertSystemManager'
	// repeat for each tag pair listed in the file
	
	private static String currentLine      = "";
	private static BufferedReader propsReader = null;
	private static StringTokenizer tokenizer 	= null;
	private static Vector tokens 				= null;
	/**
	 * StringTokenizer treats each character of the delimiter string as a separator, so ";;" splits
	 * on every single ';' and drops empty tokens. "uniqueMember;;alice;;bob" gives [uniqueMember,
	 * alice, bob], and a value that contains ';' is split as well.
	 */
	private static String tokenSeparator 	= ";;";
	private static String comment = "#";
	
	//Attributes collected for each entry type
	private static Vector concertInstAttrs = new Vector();
	private static Vector concertGuiInstAttrs = new Vector();
	private static Vector groupInstAttrs = new Vector();
	private static Vector userInstAttrs = new Vector();
	
	//Set tags to check
	private static String CONCERT_TAG = "ConcertSystemManager";
        private static String END_CONCERT_TAG = "endConcertSystemManager";
        private static String CONCERT_GUI_TAG = "ConcertSystemManagerGUI";
        private static String END_CONCERT_GUI_TAG = "endConcertSystemManagerGUI";
        private static String CONCERT_GROUP_TAG = "ConcertGroup";
        private static String END_CONCERT_GROUP_TAG = "endConcertGroup";
        private static String CONCERT_USER_TAG = "ConcertUser";
        private static String END_CONCERT_USER_TAG = "endConcertUser";
        
	//Find out if the tags have been set in the file
	private static boolean foundCONCERT = false;
	private static boolean foundCONCERTGUI = false;
	private static boolean foundCONCERTGROUP = false;
	private static boolean foundCONCERTUSER = false;
	
	//Are we reading lines in the file
        private static boolean readingCONCERTVals = false;
        private static boolean readingCONCERTGUIVals = false;
	private static boolean readingCONCERTGROUPVals = false;	
	private static boolean readingCONCERTUSERVals = false;
        
        private static String userName = null;
        private static String groupName = null;
	
	/**
	 * Expected arguments are config file, option and properties path. With more than two, only the
	 * first two reach init. The path is taken only when exactly three are given; otherwise the
	 * default path, relative to the working directory, is used.
	 */
	public static void main (String[] args) 
	{
		try
		{
			//Initialise some environment
			if(args.length > 2)
			{
		            String[] modArgs = new String[2];
		            modArgs[0] = args[0];
		            modArgs[1] = args[1];
		            init(modArgs);
			}
			else
			{
		            init(args);
			}
		
			String gwParams=null;
			// Read parameters from a Property file
			if(args.length==3)
				gwParams = args[2];

			if(gwParams==null || gwParams.equals(""))
			{
				gwParams = "../etc/Concert.properties";
			}
			File gwFile = new File(gwParams);
			if(!gwFile.exists())
				throw new FileNotFoundException("Can't find Concert properties file, " + gwFile.getAbsolutePath());
		
			// Read parameters from the file
			propsReader = new BufferedReader(new FileReader(gwFile));
		
			// Groups and users are created inside this loop, so they are already written if
			// checkMandatoryData later exits.
			currentLine = propsReader.readLine();
			while (currentLine != null)
			{
				parseConcertPropsEntry(currentLine);
				
				currentLine = propsReader.readLine();
			}
		
			propsReader.close();
			//Check we got everything we need, if we didn't exit with an error message
			checkMandatoryData();
		
			//If we get to here, we have the ConcertSystemManager necessary values; so
			//Create a new entry for the ConcertSystemManager instance
			createConcertEntryInstance(concertInstAttrs);
		
			//Create a new entry for the ConcertSystemManagerGUI instance if set
			if (foundCONCERTGUI)
			{
			    createConcertGuiEntryInstance(concertGuiInstAttrs);
			}
                    
                }
		catch(Exception e)
		{
			// The exit status is 1 on this failure path. currentLine shows the line being handled
			// when the error occurred.
			System.out.println("Error creating DS entries " + e + " " + e.getMessage());
			System.out.println("Current config entry is " + currentLine);
			e.printStackTrace();
                        System.exit(1);
		}
	}
	
	/**
	 * Must be called with currentLine, because the blank-line test reads that field rather than
	 * propsEntry. '#' marks a comment only in the first column, while the blank test trims
	 * whitespace.
	 */
	private static void parseConcertPropsEntry(String propsEntry)
		{
                    if ((propsEntry.startsWith(comment)) || ("".equalsIgnoreCase(currentLine.trim())))
                    {
                        return;
                    }

                    //Initialise variables
                    tokenizer = new StringTokenizer(propsEntry, tokenSeparator);
                    tokens = new Vector();
                    while 
                    (tokenizer.hasMoreTokens())
                    {
                        tokens.add(tokenizer.nextToken());
                    }
                    // The GUI tag is tested before CONCERT_TAG because "ConcertSystemManagerGUI"
                    // also starts with "ConcertSystemManager". Start tags match by prefix, and a
                    // start-tag line adds no attributes. End tags begin with "end", so they never
                    // match a start tag. Lines go to the first open block in the order system
                    // manager, GUI, group, user, so a later block collects nothing until the
                    // earlier ones close.
                    NameValuePair nameVal = null;
                    Vector extDevVals = null;
			
                    //Is this the start of the ConcertSystemManagerGUI
                    if (propsEntry.startsWith(CONCERT_GUI_TAG))
                    {
                        foundCONCERTGUI = true;
                        readingCONCERTGUIVals = true;
                    }
                    //Is this the start of the ConcertSystemManager
                    else if (propsEntry.startsWith(CONCERT_TAG))
                    {
                        foundCONCERT = true;
                        readingCONCERTVals = true;
                    }
                    //Is this the start of the ConcertGroup
                    else if (propsEntry.startsWith(CONCERT_GROUP_TAG))
                    {
                        foundCONCERTGROUP = true;
                        readingCONCERTGROUPVals = true;
                    }
                    //Is this the start of the ConcertUser
                    else if (propsEntry.startsWith(CONCERT_USER_TAG))
                    {
                        foundCONCERTUSER = true;
                        readingCONCERTUSERVals = true;
                    }
                    //The 'line' read was for the ConcertSystemManager and hence not a End marker
                    else if (readingCONCERTVals)
                    {
                        // Check to see if it is the Concert End Marker
                        if (propsEntry.equals(END_CONCERT_TAG))
                        {
                            // End tags must match the whole line exactly, with the same case and
                            // no trailing spaces.
                            readingCONCERTVals = false;
                        }
                        // If not then grab all values on the line
                        else
                        {	
                            //Add the name value pair of the property
                            for(int i=1;i<tokens.size();i++)
                            {		
                                // A line with only a name gives no pair. Each further token gives
                                // its own pair under that name: "a;;x;;y" adds (a,x) and (a,y).
                                nameVal = new NameValuePair((String)tokens.elementAt(0),tokens.elementAt(i));
                                concertInstAttrs.add(nameVal);
                            }
                        }
                    }
                    else if (readingCONCERTGUIVals)
                    {
                        // Check to see if it is the Concert GUI End Marker
                        if (currentLine.equals(END_CONCERT_GUI_TAG))
                        {
                            readingCONCERTGUIVals = false;
                        }
                        // If not then grab all values on the line
                        else
                        {	
                            //Add the name value pair of the property
                            for(int i=1;i<tokens.size();i++)
                            {		
                                nameVal = new NameValuePair((String)tokens.elementAt(0),tokens.elementAt(i));
                                concertGuiInstAttrs.add(nameVal);
                            }
                        }
                    }
                    //The line read was for a Concert Group
                    else if (readingCONCERTGROUPVals)
                    {
                        // Check to see if it is the Concert Group End Marker
                        if (currentLine.equals(END_CONCERT_GROUP_TAG))
                        {
                            readingCONCERTGROUPVals = false;
                            // Without a cn pair the group is not created and groupInstAttrs is not
                            // cleared, so its attributes carry into the next group block.
                            if (groupName != null)
                            {
                                System.out.println("Will create Group " + groupName);
                                createConcertGroupEntryInstance(groupInstAttrs, groupName);
                                groupName = null;
                                groupInstAttrs.clear();
                            }
                            else
                            {
                                System.out.println("Cannot create unnamed group; ensure cn property is set in properties file");
                            }
                        }
                        
                        //Not an end marker, capture the data
                        else
                        {	
                            // Add the name value pair of the property
                            for(int i=1;i<tokens.size();i++)
                            {		
                                nameVal = new NameValuePair((String)tokens.elementAt(0),tokens.elementAt(i));
                                //Set the group name
                                if (nameVal.getName().equals("cn"))
                                {
                                    // If a block has several cn pairs, the last one names the
                                    // entry, but every cn pair stays in the attributes.
                                    groupName = (String)nameVal.getValue();
                                }
                                // In some cases we need to generate the correct qualified name
                                else if (nameVal.getName().equals("uniqueMember"))
                                {                                                                      
                                    String value = (String)tokens.elementAt(i);
                                    // Members given without '=' are expanded with
                                    // generateUserName. Values that already contain '=' are kept
                                    // as written.
                                    if (value.indexOf('=') == -1)
                                    {
                                        nameVal.setValue(ClientNameGenerator.generateUserName(value));
                                    }
                                }
                                groupInstAttrs.add(nameVal);
                    
                            }
                        }
                    }
                    //The line read was for a Concert User
                    else if (readingCONCERTUSERVals)
                    {
                        // Check to see if it is the Concert User End Marker
                        if (currentLine.equals(END_CONCERT_USER_TAG))
                        {
                            readingCONCERTUSERVals = false;
                            
                            // Same rule as groups: without a cn pair, userInstAttrs keeps its
                            // values into the next user block.
                            if (userName != null)
                            {
                                System.out.println("Will create User " + userName);
                                createConcertUserEntryInstance(userInstAttrs, userName);
                                userName = null;
                                userInstAttrs.clear();
                            }
                            else
                            {
                                System.out.println("Cannot create unnamed user; ensure cn property is set in properties file");
                            }
                        }
                
                        //Not an end marker, capture the data
                        else
                        {	
                            // Add the name value pair of the property
                            for(int i=1;i<tokens.size();i++)
                            {		
                                nameVal = new NameValuePair((String)tokens.elementAt(0),tokens.elementAt(i));
                                //Set the user name
                                if (nameVal.getName().equals("cn"))
                                {
                                    userName = (String)nameVal.getValue();
                                }
                                userInstAttrs.add(nameVal);
                    
                            }
                        }
                    }
		
                    //Reset variables
                    tokenizer = null;
                    tokens = null;
                    nameVal = null;
                }
	
	/**
	 * The run stops only for a missing or unclosed system manager block, or for no group or user
	 * start tag. An unclosed GUI block is reported, but its collected attributes are still used.
	 * Unclosed group or user blocks are not checked, and their entries are never created.
	 */
	private static void checkMandatoryData()
	{
		//Check the main reasons we can end up here are:
		//No ConcertSystemManager
		//No end of lines for ConcertSystemManager etc
		//No Concert Groups or Users
		if (!foundCONCERT)
		{			
			System.out.println("No ConcertSystemManager found in properties file, it is expected to be the first non-comment line in the Concert properties file");
			printCaseWarning();
			System.exit(1); //Exit here, can't recover
		}
		if (readingCONCERTVals)
		{
			System.out.println("There is no " + END_CONCERT_TAG + " tag in the properties file for the " + CONCERT_TAG + "\n" );						
			printCaseWarning();
			System.exit(1); //Exit here, can't recover
		}
		else if (foundCONCERTGUI && readingCONCERTGUIVals)
		{
			System.out.println("Non Fatal Error: There is no " + END_CONCERT_GUI_TAG + " tag in the properties file for the " + CONCERT_GUI_TAG + "\n" );						
			printCaseWarning();
		}
		if (!foundCONCERTGROUP)
		{
			System.out.println("The required Concert Groups have not been defined in the properties file, exiting" );						
			printCaseWarning();
			System.exit(1); //Exit here, can't recover
		}
		if (!foundCONCERTUSER)
		{
			System.out.println("A Concert User has not been defined in the properties file. At least one is required and must be a member of the groups, exiting" );						
			printCaseWarning();
			System.exit(1); //Exit here, can't recover
		}

	}

	private static void printCaseWarning()
	{
		System.out.println("NOTE: All tags in the Concert.properties file are case sensitive");						
	}
}
