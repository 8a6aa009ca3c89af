/*
 * Prepares the directory for the installer and writes its manager, GUI, group and user entries.
 * init parses the arguments into a config file and the shared static overwrite flag, asks on the
 * console before overwriting, loads configuration, then checks and creates the root, component and
 * library containers, exiting with status 1 on an exception. The create methods append class, cn
 * and related attributes to the caller's vector and then create, replace or leave the entry
 * depending on whether it exists and on overwrite. init must therefore run before any create call,
 * since only init sets the flag from the arguments.
 */
package com.brivatec.invobroker.installer;

import com.brivatec.invobroker.dataRepository.client.InstallerRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.InvobrokerGatewayManagerRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.RepositoryClientManager;
import com.brivatec.invobroker.dataRepository.client.UserRoleRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.client.utils.TopologyAttributeGenerator;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.IGMParams;
import com.brivatec.invobroker.utils.NameValuePair;

import java.util.Vector;

public class IGMEntryInstallerUtils 
{
    /**
     * Used as the cn of the manager entry and also as the argument to generateNEClassAttribute for
     * both the manager and GUI entries.
     */
    private static final String CONCERT_ENTRY_NAME = "ConcertSystemManager";
    private static final String CONCERT_GUI_ENTRY_NAME = "ConcertSystemManagerGUI";
    /**
     * Shared by init, which sets it from the second argument, and by every create method, which
     * reads it to decide whether an existing entry is replaced; it stays false unless init sets
     * it.
     */
    protected static boolean overwrite = false;
    protected static String topologyLocation = null;
	
    /**
     * Accepts zero, one or two arguments: an optional config file and an optional overwrite
     * option; more than two, or an empty first argument, prints usage and exits with status 1.
     */
    protected static void init(String[] args)
    {
        String configFile = null;
        try
        {
            // With no arguments the config file stays null and that null is what
            // retrieveAllConfigData receives below.
            if (0 == args.length)
            {
                configFile = null;
            }
            else if(args.length > 2)
            {
                System.out.println("Too many arguments. Usage: \"IGMEntryInstallerUtils {configFile} {options}\", " +
                "where options = \"overwrite\" or \"non-overwrite\"");
                System.exit(1);
            }
            else
            {
                configFile = args[0];
                if (null == configFile || "".equals(configFile))
                {
                    System.out.println("The configFile argument must be valid. Usage: \"IGMEntryInstallerUtils {configFile} {options}\", " +
                    "where options = \"overwrite\" or \"non-overwrite\"");
                    System.exit(1);
                }
                // For example, ["cfg.props", "overwrite"] sets overwrite to true, while
                // ["cfg.props"] leaves it at its current value.
                if (2 == args.length)
                {
                    if (args[1].equals("overwrite"))
                    {
                        overwrite = true;
                    }
                    else if (args[1].equals("non-overwrite"))
                    {
                        overwrite = false;
                    }
                    else
                    {
                        // An unrecognised option is only reported; execution continues and
                        // overwrite keeps whatever value it already had.
                        System.out.println("Illegal option, " + args[1] + ", Usage: \"IGMEntryInstallerUtils {configFile} {options} \", " +
                        "where options = \"overwrite\" or \"non-overwrite\"");                    
                    }
                }
            }
                    
            if (overwrite)
            {
                System.out.println("WARNING: Continuing will result in the overwriting of any existing " +
                                               " system configuration entries in the CONCERT Directory Server.\n" +
                                               "Do not continue unless executing a documented System Administration Activity.\n" +
                                               "Enter \"y\" or \"Y\" to continue, or any other key to exit.");
                // Reads a single byte from standard input; 89 and 121 are the character codes of
                // 'Y' and 'y', so any other key, and also -1 at end of input, exits with status 1.
                int input = System.in.read(); 
                if (input!=89 && input!=121) 
                { 
                    System.out.println("Exiting.");
                    System.exit(1); 
                }
                else
                {
                    System.out.println("Reconfiguring Concert system configuration entries.");
                }
            }
            else
            {
                System.out.println("Creating CONCERT system configuration entries, will not overwrite existing entries");
            }

            //Retrieve configuration information
            ConfigurationManager.retrieveAllConfigData(configFile, "DEFAULT_IGM");

            //
            // I)	TREAT THE MAIN CONTAINER ENTRY
            //	
			
            // 1) Manage the CONCERT sub directory ('configSub')
            String cfgSubRoot = ConfigurationManager.getConfigFileValue("CONFIGSUBBASE");
            // Configuration must be loaded by retrieveAllConfigData before this point, because
            // every getConfigFileValue call reads from what it loaded.
            InstallerRepositoryClient irc = RepositoryClientManager.getInstallerRepositoryClient();
            // CONFIGSUBBASE is optional: when it is null or empty the check is skipped, whereas
            // CONFIGURATIONBASE and DATABASE below are checked without such a guard.
            if((null != (cfgSubRoot)) && (!"".equalsIgnoreCase(cfgSubRoot)))
            {
                boolean isCSRootExists = irc.existsEntry(cfgSubRoot,"DEFAULT_IGM");
                if (!isCSRootExists)
                {
                    System.out.println("CONCERT is not (properly) installed. " + cfgSubRoot + " does not yet exist, creating....");
                    TopologyEntryInstallerUtils.createMainContainerLocation(cfgSubRoot);
                }
            }
			
            // 2) Manage the CONCERT first level structure
            String configRoot = ConfigurationManager.getConfigFileValue("CONFIGURATIONBASE");
            // Each root follows the same pattern: ask the installer client whether the entry
            // exists and create it as a main container only when it is missing, so a rerun leaves
            // existing roots alone.
            boolean isMCRootExists = irc.existsEntry(configRoot,"DEFAULT_IGM");
            if (!isMCRootExists)
            {
                System.out.println("CONCERT is not (properly) installed. " + configRoot + " does not yet exist, creating....");
                TopologyEntryInstallerUtils.createMainContainerLocation(configRoot);
            }
			
            // 3) Manage the CONCERT second level structure (data)
            String dataRoot = ConfigurationManager.getConfigFileValue("DATABASE");
            boolean isDataRootExists = irc.existsEntry(dataRoot,"DEFAULT_IGM");
            if (!isDataRootExists)
            {
                System.out.println("CONCERT is not (properly) installed. " + dataRoot + " does not yet exist, creating....");
                TopologyEntryInstallerUtils.createMainContainerLocation(dataRoot);
            }
			
            //
            // II)	TREAT THE COMPONENET CONTAINER ENTRY
            //	
			
            //We need to create each type of component entry for data sets, agents, controllers and solutions. The data
            //set components already have entries for the actual data set that exists on the system, this just ensures 
            // the parent is there
            String dataSetLocation = ClientNameGenerator.generateDataSetLocation();
            // The data set, agent, controller and solution locations come from ClientNameGenerator
            // rather than from the config file and are created as component containers, not main
            // containers.
            boolean isDataSetRootExists = irc.existsEntry(dataSetLocation,"DEFAULT_IGM");
            if (!isDataSetRootExists)
            {
                System.out.println("IMS is not (properly) installed. " + dataSetLocation + " does not yet exist, creating....");
                TopologyEntryInstallerUtils.createComponentContainerLocation(dataSetLocation);
            } 
			
            //Now generate the leading OU's for Agents
            String agentLocation = ClientNameGenerator.generateAgentLocation();
            boolean isAgentRootExists = irc.existsEntry(agentLocation,"DEFAULT_IGM");
            if (!isAgentRootExists)
            {
                System.out.println("IMS is not (properly) installed. " + agentLocation + " does not yet exist, creating....");
                TopologyEntryInstallerUtils.createComponentContainerLocation(agentLocation);
            }
			
            //Controller OU's
            String controllerLocation = ClientNameGenerator.generateControllerLocation();
            boolean isControllerRootExists = irc.existsEntry(controllerLocation,"DEFAULT_IGM");
            if (!isControllerRootExists)
            {
                System.out.println("IMS is not (properly) installed. " + controllerLocation + " does not yet exist, creating....");
                TopologyEntryInstallerUtils.createComponentContainerLocation(controllerLocation);
            }
			
            //Soltion OU's
            String solutionLocation = ClientNameGenerator.generateSolutionLocation();
            boolean isSolutionRootExists = irc.existsEntry(solutionLocation,"DEFAULT_IGM");
            if (!isSolutionRootExists)
            {
                System.out.println("CONCERT is not (properly) installed. " + solutionLocation + " does not yet exist, creating....");
                TopologyEntryInstallerUtils.createComponentContainerLocation(solutionLocation);
            }

            // The gateway installer and the system manager also read these containers, and the
            // users and groups below live under ou=People and ou=Groups of BASE
            String[] otherLocations = {ClientNameGenerator.generateExternalDeviceLocation(),
                ClientNameGenerator.generateGatewayTypeLocation(), ClientNameGenerator.generateGatewayLocation(),
                ClientNameGenerator.generateFilterLocation(), ClientNameGenerator.generateVHRuleLocation()};
            // Unlike the four locations above, these are passed to
            // createComponentContainerLocation without an existsEntry check, as are the user and
            // role locations below.
            for (String location : otherLocations)
            {
                TopologyEntryInstallerUtils.createComponentContainerLocation(location);
            }
            // Users and roles get main containers; createUserRoleEntryInstance later writes
            // entries whose names are checked against these locations by the user-role client.
            TopologyEntryInstallerUtils.createMainContainerLocation(ClientNameGenerator.generateUserLocation());
            TopologyEntryInstallerUtils.createMainContainerLocation(ClientNameGenerator.generateRoleLocation());
			
            //
            // III)	TREAT THE INVOMAIN CONTAINER ENTRY FROM IM
            //	
			
            // 1) Manage the CONCERT sub directory ('invoSub')
            String invSubRoot = ConfigurationManager.getConfigFileValue("INVOSUBBASE");
            // INVOSUBBASE is optional in the same way as CONFIGSUBBASE, while LIBRARYBASE below is
            // always checked.
            if((null != (invSubRoot)) && (!"".equalsIgnoreCase(invSubRoot)))
            {
                boolean isInvSubRootExists = irc.existsEntry(invSubRoot,"DEFAULT_IGM");
                if (!isInvSubRootExists)
                {
                    System.out.println("CONCERT is not (properly) installed. " + invSubRoot + " does not yet exist, creating....");
                    TopologyEntryInstallerUtils.createMainContainerLocation(invSubRoot);
                }
            }
			
            // 2) Manage the CONCERT second level structure (Library)
            String libraryRoot = ConfigurationManager.getConfigFileValue("LIBRARYBASE");
            boolean isLibraryRootExists = irc.existsEntry(libraryRoot,"DEFAULT_IGM");
            if (!isLibraryRootExists)
            {
                System.out.println("CONCERT is not (properly) installed. " + libraryRoot + " does  yet exist, creating....");
                TopologyEntryInstallerUtils.createMainContainerLocation(libraryRoot);
            }
            // 3) Manage each inner branch of the library (Mappers, Mappings, Parsers, Protocols and Schemas)
            String[] libSubBranches = new String[5];
            libSubBranches[0] = ClientNameGenerator.generateIGLMappersLocation();
            libSubBranches[1] = ClientNameGenerator.generateIGLMappingsLocation();
            libSubBranches[2] = ClientNameGenerator.generateIGLParsersLocation();
            libSubBranches[3] = ClientNameGenerator.generateIGLProtocolsLocation();
            libSubBranches[4] = ClientNameGenerator.generateIGLSchemasLocation();
			
            String libSubBranch = null;
            // Checks and creates each of the five library branches in array order, from mappers
            // through schemas, as main containers when missing.
            for (int i=0; i < libSubBranches.length;i++)
            {
                libSubBranch = libSubBranches[i];
                boolean isLibSubRootExists = irc.existsEntry(libSubBranch,"DEFAULT_IGM");
                if (!isLibSubRootExists)
                {
                    System.out.println("CONCERT is not (properly) installed. " + libSubBranch + " does  yet exist, creating....");
                    TopologyEntryInstallerUtils.createMainContainerLocation(libSubBranch);
                }
            }
        }
        catch(Exception e)
        {
            // A setup failure is printed and ends the process with status 1, so the caller never
            // creates entries under containers that were not made.
            System.out.println("Error creating CONCERT DS Entries, error: "+e.toString());
            e.printStackTrace();
            System.exit(1);
        }

    }
	
    /**
     * Returns the fixed manager entry name, or exits the process if creation fails.
     */
    protected static String createConcertEntryInstance(Vector specificAttribbutes)
    {		
        return createEntryInstance(specificAttribbutes, CONCERT_ENTRY_NAME);
    }
    
    /**
     * Differs from the manager entry only in its cn; both receive the same class attributes from
     * createEntryInstance.
     */
    protected static String createConcertGuiEntryInstance(Vector specificAttribbutes)
    {		
        return createEntryInstance(specificAttribbutes, CONCERT_GUI_ENTRY_NAME);
    }
    
    /**
     * The true flag selects the group branch, which adds the groupofuniquenames class.
     */
    protected static String createConcertGroupEntryInstance(Vector specificAttribbutes, String groupName)
    {
        return createUserRoleEntryInstance(specificAttribbutes, groupName, true);
    }
    
    /**
     * The false flag selects the user branch, which adds person classes and an sn equal to the
     * user name.
     */
    protected static String createConcertUserEntryInstance(Vector specificAttribbutes, String userName)
    {
        return createUserRoleEntryInstance(specificAttribbutes, userName, false);
    }
    
    /**
     * Appends attributes directly to the caller's vector, so the caller sees them afterwards and
     * must clear it before reuse; unlike createEntryInstance there is no null check, so a null
     * vector raises an exception that is caught below and ends the process.
     */
    private static String createUserRoleEntryInstance(Vector specificAttributes, String entryName, boolean isRole)
    {		
        try
        {
            //Add the class attributes not set in property file
            NameValuePair objclass = TopologyAttributeGenerator.generateGenericClassAttribute();
            // The generic class attribute is added for both branches; a group ends with 3 extra
            // attributes (generic class, groupofuniquenames, cn) and a user with 6.
            specificAttributes.add(objclass);
            
            UserRoleRepositoryClient concertRC = RepositoryClientManager.getUserRoleRepositoryClient();            
            
            if (isRole)
            {
                NameValuePair objclass2 = new NameValuePair("objectclass","groupofuniquenames");
                specificAttributes.add(objclass2);
                
                // Provide CN
                NameValuePair cn = new NameValuePair("cn",entryName);
                specificAttributes.add(cn);

                // With overwrite false an existing group is left as is; otherwise updateRoleEntry
                // is used both to replace and to create.
                if (concertRC.existsRoleEntry(entryName, "DEFAULT_IGM"))
                {
                    if (overwrite)
                    {
                        System.out.println("Entry for:" + entryName + " already exists, overwriting");
                        concertRC.updateRoleEntry(entryName, specificAttributes, "DEFAULT_IGM");
                    }
                    else
                    {
                        System.out.println("Entry for " + entryName + " already exists, leaving unchanged.");
                    }
                }
                else //New entry
                {
                    System.out.println("Entry for " + entryName + " does not exist, creating");
                    concertRC.updateRoleEntry(entryName, specificAttributes, "DEFAULT_IGM");
                }
            }
            else //Final call - user entry
            {
                // For a user named admin the vector gains organizationalPerson, inetorgperson and
                // concertuser classes, then cn=admin and sn=admin, so sn always equals cn.
                NameValuePair objclass2 = new NameValuePair("objectclass","organizationalPerson");
                specificAttributes.add(objclass2);          
                NameValuePair objclass3 = new NameValuePair("objectclass","inetorgperson");
                specificAttributes.add(objclass3); 
                specificAttributes.add(new NameValuePair("objectclass","concertuser"));
                
                // Provide CN
                NameValuePair cn = new NameValuePair("cn",entryName);
                specificAttributes.add(cn);
                
                // Provide SN
                NameValuePair sn = new NameValuePair("sn",entryName);
                specificAttributes.add(sn);

                // Existing users are replaced by deleting and then writing again, so the delete
                // must come first; with overwrite false the existing user is kept.
                if (concertRC.existsUserEntry(entryName, "DEFAULT_IGM"))
                {
                    if (overwrite)
                    {
                        System.out.println("Entry for:" + entryName + " already exists, users cannot be updated, will delete and recreate");
                        // If deleteExactUser succeeds but updateUserEntry then throws, the user is
                        // gone and the catch below exits with status 1.
                        concertRC.deleteExactUser(entryName, "DEFAULT_IGM");
                        concertRC.updateUserEntry(entryName, specificAttributes, "DEFAULT_IGM");
                    }
                    else
                    {
                        System.out.println("Entry for " + entryName + " already exists, leaving unchanged.");
                    }
                }
                else //New entry
                {
                    System.out.println("Entry for " + entryName + " does not exist, creating");
                    concertRC.updateUserEntry(entryName, specificAttributes, "DEFAULT_IGM");
                }
            }
            
        }
        catch(Throwable e)
        {
            System.out.println("Error creating the entry " + entryName);
            e.printStackTrace();
            System.exit(1);
        }
		
        // Returns the name given, unchanged; it is reached only when no throwable occurred.
        return entryName;
    }

    /**
     * Builds the attribute list, wraps it in IGMParams and writes it through the gateway manager
     * repository client; a null vector is replaced by a new one, while a non-null vector is
     * appended to in place.
     */
    private static String createEntryInstance(Vector specificAttributes, String entryName)
    {		
        Vector nvs = specificAttributes;
        if (null == nvs)
        {
            nvs = new Vector();
        }
		
        try
        {
            //Add the class attributes not set in property file
            NameValuePair objclass = TopologyAttributeGenerator.generateGenericClassAttribute();
            nvs.add(objclass);
            // Always uses CONCERT_ENTRY_NAME, so the GUI entry gets the same class attribute as
            // the manager entry and only the cn added next tells them apart.
            NameValuePair objclass2 = TopologyAttributeGenerator.generateNEClassAttribute(CONCERT_ENTRY_NAME);
            nvs.add(objclass2);					
			
            // Provide CN
            NameValuePair cn = new NameValuePair("cn",entryName);
            nvs.add(cn);
            // IGMParams is created after all attributes are added, so it is built from the
            // complete list including both class attributes and cn.
            IGMParams concertParams = new IGMParams(nvs);
            
            InvobrokerGatewayManagerRepositoryClient concertrc = RepositoryClientManager.getInvobrokerGatewayManagerRepositoryClient();            
            
            // createEntry runs only when the entry is missing or overwrite is true; an existing
            // entry with overwrite false gets no call at all.
            if (concertrc.existsEntry(entryName, "DEFAULT_IGM"))
            {
                if (overwrite)
                {
                    System.out.println("Entry for:" + entryName + " already exists, overwriting");
                    // In this branch overwrite is known to be true, so createEntry always receives
                    // true here.
                    concertrc.createEntry(entryName, concertParams, overwrite, "DEFAULT_IGM");
                }
                else
                {
                    System.out.println("Entry for " + entryName + " already exists, leaving unchanged.");
                }
            }
            else //New entry
            {
                System.out.println("Entry for " + entryName + " does not exist, creating");
                // Here createEntry receives the current flag, which may be false, since the entry
                // was reported missing.
                concertrc.createEntry(entryName, concertParams, overwrite, "DEFAULT_IGM");
            }
            
        }
        catch(Throwable e)
        {
            System.out.println("Error creating the entry " + entryName);
            e.printStackTrace();
            System.exit(1);
        }
		
        // Returns the fixed name passed in; on failure the process has already exited with status
        // 1.
        return entryName;
    }
}
