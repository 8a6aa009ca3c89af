package com.brivatec.invobroker.installer;

import com.brivatec.invobroker.dataRepository.client.InstallerRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.RepositoryClientManager;
import com.brivatec.invobroker.dataRepository.client.utils.TopologyAttributeGenerator;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.utils.NameValuePair;

import java.util.Vector;

/**
 * Static helpers that each add one directory branch only if it is missing. Running them again
 * leaves an existing entry untouched, so an install can be repeated.
 */
public class TopologyEntryInstallerUtils {

    /**
     * Utility class
     */
    public TopologyEntryInstallerUtils(){};


    /**
     * Create the first level Organizational Unit Entry
     * OU:Mexico
     *
     * @param aName the name of the Organizational Unit element to create
     * @return the dn of the created entry on the ldap tree
     * @throws Exception if there was a problem loading Values
     */
    protected static String createMainContainerLocation(String aName) throws Exception {

        // create the properties object that holds all the
        // property/value pairs for this entry
        Vector nvs = new java.util.Vector();
        // The caller's name is returned as given, both when the entry is created and when it
        // already exists.
        String location = aName;

        try {
            // Add the objectClass : top attribute, this is always needed for an LDAP object
            NameValuePair objclass = TopologyAttributeGenerator.generateGenericClassAttribute();
            nvs.add(objclass);

            // Add the objectClass : NE Specific Class
            NameValuePair objclass2 = TopologyAttributeGenerator.generateNEClassAttribute("organizationalunit");
            nvs.add(objclass2);

            // saves it in the nvs vector
            NameValuePair ou = new NameValuePair("ou", aName);
            nvs.add(ou);

            // create the entry in the ldap tree
            InstallerRepositoryClient irc = RepositoryClientManager.getInstallerRepositoryClient();

            // The DN checked and created here is aName itself with no base appended, so callers
            // must pass a name the repository client resolves on its own.
            if(!irc.existsEntry(aName, "DEFAULT_IGM")){
                System.out.println("Branch does not exist, creating : "+aName);
                // A false result is only printed; the method still returns the location normally.
                boolean createdOK = irc.createEntry(aName, nvs, "DEFAULT_IGM");
                System.out.println("Created "+aName+"? "+createdOK);
            } else {
              System.out.println("Branch already exists, leaving unchanged : "+aName);
            } // end-if to check if the entry was already in place

            return location;
        } catch (Throwable e) {
            System.out.println("Error creating the branch "+aName);
            e.printStackTrace();
            throw new Exception(e.getMessage());
        } // end try-catch

    } // end createMainContainerLocation


    /**
     * create the first level Network Management Domain entry
     * CN=ECU
     * @param aName name of the element
     * @return the name of the created entry in the directory
     * @throws Exception if something happened during it's creation
     */
    protected static String createComponentContainerLocation(String aName) throws Exception
    {
        // create the properties object that holds all the
        // property/value pairs for this entry
        Vector nvs = new java.util.Vector();
        String location = aName;

        try {
            // Add the objectClass : top attribute, this is always needed for an LDAP object
            NameValuePair objclass = TopologyAttributeGenerator.generateGenericClassAttribute();
            nvs.add(objclass);

            // Add the objectClass : NE Specific Class
            NameValuePair objclass2 = TopologyAttributeGenerator.generateNEClassAttribute("networkmanagementdomain");
            nvs.add(objclass2);

            // saves it in the nvs vector
            NameValuePair cn = new NameValuePair("cn", aName);
            nvs.add(cn);

            // create the entry in the ldap tree
            InstallerRepositoryClient irc = RepositoryClientManager.getInstallerRepositoryClient();

            if(!irc.existsEntry(aName, "DEFAULT_IGM")){
                System.out.println("Branch does not exist, creating : "+aName);
                boolean createdOK = irc.createEntry(aName, nvs, "DEFAULT_IGM");
                System.out.println("Created "+aName+"? "+createdOK);
            } else {
              System.out.println("Branch already exists, leaving unchanged : "+aName);
            } // end-if to check if the entry was already in place

            return location;
        } catch (Throwable e) {
            System.out.println("Error creating the branch "+aName);
            e.printStackTrace();
            throw new Exception(e.getMessage());
        } // end try-catch
    }

    /**
     * Creates the Object Instances Branch Entry in the Local ECU
     * under which the MSE Collection Representations will be
     * created
     *
     * @param aName name of the container to create
     * @return the entry that was possibly created
     * @throws Exception if the container location could not be
     *                   determined correctly
     */
    protected static String createTopologyLocation(String aName)
            throws Exception{


        // create the properties object that holds all the
        // property/value pairs for this entry
        Vector nvs = new java.util.Vector();
       // Stays null until the DN is built, so a failure before that point logs "null" as the
       // branch name.
       String topologyLocation = null;

        try {
            // Add the objectClass : top attribute, this is always needed for an LDAP object
            NameValuePair objclass = TopologyAttributeGenerator.generateGenericClassAttribute();
            nvs.add(objclass);

            // Add the objectClass : NE Specific Class
            NameValuePair objclass2 = TopologyAttributeGenerator.generateNEClassAttribute("dlm1collectionofmses");
            nvs.add(objclass2);

            // saves it in the nvs vector
            NameValuePair cn = new NameValuePair("cn", aName);
            nvs.add(cn);

            // saves it in the nvs vector
            NameValuePair dlm_collid = new NameValuePair("dlmcollectionid", "<Unspecified>");
            // Both dlm attributes get the fixed literal "<Unspecified>".
            nvs.add(dlm_collid);

            // saves it in the nvs vector
            NameValuePair dlm_name = new NameValuePair("dlmname", "<Unspecified>");
            nvs.add(dlm_name);

            // get the fullname of the Object Instances Branch
            topologyLocation = "cn="+aName+ "," + ConfigurationManager.getConfigFileValue("DATABASE");

            // create the entry in the ldap tree
            InstallerRepositoryClient irc = RepositoryClientManager.getInstallerRepositoryClient();

            // Unlike the two methods above, this checks the full DN, e.g. aName "Topology" with
            // DATABASE "o=x" gives "cn=Topology,o=x".
            if(!irc.existsEntry(topologyLocation, "DEFAULT_IGM")){
                System.out.println("Object Instances branch does not exist, creating : "+topologyLocation);
                boolean createdOK = irc.createEntry(topologyLocation, nvs, "DEFAULT_IGM");
                System.out.println("Created "+topologyLocation+"? "+createdOK);
            } else {
              System.out.println("Object Instances branch already exists, leaving unchanged : "+topologyLocation);
            } // end-if to check if the entry was already in place

            return topologyLocation;
        } catch (Throwable e) {
            System.out.println("Error creating the Object Instances branch "+topologyLocation);
            e.printStackTrace();
            throw new Exception(e.getMessage());
        } // end try-catch
    } // end createTopologyLocation

    /**
     * Creates the Object Instances Branch Entry in the Local ECU
     * under which the MSE Collection Representations will be
     * created
     *
     * @param aSubDivisionName name of the container to create
     * @param aTopologyLocation location of the top level
     *        Object Instances components, this does not include the dls domain
     * @return the entry that was possibly created
     * @throws Exception if the container location could not be
     *                   determined correctly
     */
    protected static String createTopologySubdivision(String aSubDivisionName, String aTopologyLocation)
            throws Exception{


        // create the properties object that holds all the
        // property/value pairs for this entry
        Vector nvs = new java.util.Vector();
       // Stays null until the DN is built, so an earlier failure logs fullName=null.
       String topologySubLocation = null;


        try {
            // Add the objectClass : top attribute, this is always needed for an LDAP object
            NameValuePair objclass = TopologyAttributeGenerator.generateGenericClassAttribute();
            nvs.add(objclass);

            // Add the objectClass : NE Specific Class
            NameValuePair objclass2 = TopologyAttributeGenerator.generateNEClassAttribute("dlm1collectionofmses");
            // As in createTopologyLocation, a cn pair carries the subdivision name, which also
            // appears in the DN built below.
            nvs.add(objclass2);

            // saves it in the nvs vector
            NameValuePair cn = new NameValuePair("cn", aSubDivisionName);
            nvs.add(cn);

            // saves it in the nvs vector
            NameValuePair dlm_collid = new NameValuePair("dlmcollectionid", "<Unspecified>");
            nvs.add(dlm_collid);

            // saves it in the nvs vector
            NameValuePair dlm_name = new NameValuePair("dlmname", "<Unspecified>");
            nvs.add(dlm_name);

            // get the fullname of the Object Instances Branch for the subdivision
            topologySubLocation = "cn="+aSubDivisionName+
                                  ","+
                                  "cn="+aTopologyLocation+
                                  ","+
                                  ConfigurationManager.getConfigFileValue("DATABASE");

            // create the entry in the ldap tree
            InstallerRepositoryClient irc = RepositoryClientManager.getInstallerRepositoryClient();

            // "cn=" is put in front of aTopologyLocation, so pass the bare name, not the DN that
            // createTopologyLocation returns. For example, ("Sub", "Topology") with DATABASE "o=x"
            // gives "cn=Sub,cn=Topology,o=x".
            if(!irc.existsEntry(topologySubLocation, "DEFAULT_IGM")){
                System.out.println("Object Instances branch for "+aSubDivisionName+" does not exist, creating : "+topologySubLocation);
                // The result of createEntry is neither checked nor logged here.
                irc.createEntry(topologySubLocation, nvs, "DEFAULT_IGM");
            } else {
              System.out.println("Object Instances branch for "+aSubDivisionName+" already exists, leaving unchanged : "+topologySubLocation);
            } // end-if to check if the entry was already in place

            return topologySubLocation;
        } catch (Throwable e) {
            System.out.println("Error creating the Object Instances branch for "+aSubDivisionName + " fullName="+topologySubLocation);
            e.printStackTrace();
            throw new Exception(e.getMessage());
        } // end try-catch
    } // end createTopologySubdivision

} // end class TopologyEntryInstallerUtils
