/*
 * Static helpers that register one gateway technology's entries in the repository reached through
 * the RepositoryClientManager clients, all under the "DEFAULT_IGM" context. checkIgmInstallation
 * first confirms that the configuration, data and library roots and the five container locations
 * exist. Most create methods then build a Vector of NameValuePair attributes, starting with a
 * generic class and a type-specific class, and check for the entry: absent means create, present
 * means recreate only when overwrite is set, otherwise leave it. createSolution instead merges
 * into an existing entry. The static fields are shared state that callers must set first, and
 * createGatewayType must run before createExternalDevice or createGatewayInstance because it sets
 * gatewayType. Messages go to standard output in command-line mode and to log otherwise.
 */
package com.brivatec.invobroker.installer;

import com.brivatec.invobroker.dataRepository.client.DataSetRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.ExternalDeviceRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.GatewayRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.GatewayTypeRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.InstallerRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.InvobrokerGatewayLibraryRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.RepositoryClientManager;
import com.brivatec.invobroker.dataRepository.client.SolutionRepositoryClient;
import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.client.utils.TopologyAttributeGenerator;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWTypeParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams;
import com.brivatec.invobroker.utils.NameValuePair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

import org.apache.log4j.Logger;

public class GatewayEntryInstallerUtils {


    /**
     * Prefix for most entry keys and file names; with "Foo" the import gateway type becomes
     * "FooImportGatewayType", the schema file "FooInvoSchema.inv" and the mapping file
     * "FooInvoMapping.inv".
     */
    protected static String TECHNOLOGY_NAME = null;
    /**
     * Decides whether an existing entry is recreated or left as it is, and is also passed through
     * to each createEntry call; createSolution ignores it and always writes with true.
     */
    protected static boolean overwrite = false;

    protected static String topologyLocation = null;
    /**
     * Set only by createGatewayType, even when the existing type entry is left unchanged;
     * createExternalDevice and createGatewayInstance turn it into the full type name they
     * reference, so it must hold a value before they run.
     */
    protected static String gatewayType = null;
    /**
     * Directory that getXMLContents joins with "/" and a file name to locate the .inv files.
     */
    protected static String installDirectory = null;
    /**
     * Used only when commandLineInvocation is false, so it must be assigned before any logging
     * happens in that mode.
     */
    protected static Logger log = null;
    /**
     * Read by createSolution to decide whether this gateway goes into the solution's import list
     * (true) or its export list (false); createGatewayType takes its own parameter of the same
     * name instead.
     */
    protected static boolean isIG = false;
    /**
     * Switches every log helper to standard output and enables the stack traces from printTrace.
     */
    protected static boolean commandLineInvocation = false;
    
    /**
     * Fails fast before anything is written: each location must already exist, or an Exception
     * naming the missing one is thrown and no entry is created.
     */
    protected static void checkIgmInstallation() throws Exception {

        try {
            logInfoMessage("Creating DS System Management entries for the " + TECHNOLOGY_NAME + " Gateway");

            // The three roots come from configuration-file keys, while the five container
            // locations below come from ClientNameGenerator; all eight are checked the same way
            // against "DEFAULT_IGM".
            String configRoot = ConfigurationManager.getConfigFileValue("CONFIGURATIONBASE");
            InstallerRepositoryClient irc = RepositoryClientManager.getInstallerRepositoryClient();
            if (!irc.existsEntry(configRoot, "DEFAULT_IGM")) {
                logErrorMessage("IGM is not (properly) installed. " + configRoot + " does not exist, exiting....");
                throw new Exception("IGM is not (properly) installed. " + configRoot + " does not exist.No gateway installation can occur at this point.");
            }

            String dataRoot = ConfigurationManager.getConfigFileValue("DATABASE");
            if (!irc.existsEntry(dataRoot, "DEFAULT_IGM")) {
                logErrorMessage("IGM is not (properly) installed. " + dataRoot + " does not exist, exiting....");
                throw new Exception("IGM is not (properly) installed. " + dataRoot + " does not exist.No gateway installation can occur at this point.");
            }

            String libraryRoot = ConfigurationManager.getConfigFileValue("LIBRARYBASE");
            if (!irc.existsEntry(libraryRoot, "DEFAULT_IGM")) {
                logErrorMessage("IGM is not (properly) installed. " + libraryRoot + " does not exist, exiting....");
                throw new Exception("IGM is not (properly) installed. " + libraryRoot + " does not exist.No gateway installation can occur at this point.");
            }


            // Container under which data set entries live; createDataSet writes beneath it, so its
            // absence ends the install here.
            String DSs_DN = ClientNameGenerator.generateDataSetLocation();
            if (!irc.existsEntry(DSs_DN, "DEFAULT_IGM")) {
                logErrorMessage("IGM is not (properly) installed. " + DSs_DN + " does not exist, exiting....");
                throw new Exception("IGM is not (properly) installed. " + DSs_DN + " does not exist. No gateway installation can occur at this point.");
            }
            String EDs_DN = ClientNameGenerator.generateExternalDeviceLocation();
            if (!irc.existsEntry(EDs_DN, "DEFAULT_IGM")) {
                logErrorMessage("IGM is not (properly) installed. " + EDs_DN + " does not exist, exiting....");
                throw new Exception("IGM is not (properly) installed. " + EDs_DN + " does not exist. No gateway installation can occur at this point.");
            }
            String GTs_DN = ClientNameGenerator.generateGatewayTypeLocation();
            if (!irc.existsEntry(GTs_DN, "DEFAULT_IGM")) {
                logErrorMessage("IGM is not (properly) installed. " + GTs_DN + " does not exist, exiting....");
                throw new Exception("IGM is not (properly) installed. " + GTs_DN + " does not exist. No gateway installation can occur at this point.");
            }
            String GIs_DN = ClientNameGenerator.generateGatewayLocation();
            if (!irc.existsEntry(GIs_DN, "DEFAULT_IGM")) {
                logErrorMessage("IGM is not (properly) installed. " + GIs_DN + " does not exist, exiting....");
                throw new Exception("IGM is not (properly) installed. " + GIs_DN + " does not exist. No gateway installation can occur at this point.");
            }
            String SOLs_DN = ClientNameGenerator.generateSolutionLocation();
            if (!irc.existsEntry(SOLs_DN, "DEFAULT_IGM")) {
                logErrorMessage("IGM is not (properly) installed. " + SOLs_DN + " does not yet exist, exiting....");
                throw new Exception("IGM is not (properly) installed. " + SOLs_DN + " does not yet exist. No gateway installation can occur at this point.");
            }

        }
        catch (Exception e) {
            // The exceptions thrown inside the try pass through this block as well, so each
            // failure logs its specific message and then this general one before the same
            // exception object is rethrown.
            logErrorMessage("Error checking the IGM installation prior to a gateway create, error: " + e.toString());
            printTrace(e);
            throw e;
        }

    }


    /**
     * The isIG parameter shadows the static field, so the jar suffix and type name follow the
     * argument. With TECHNOLOGY_NAME "Foo", jarFileDir "/opt/lib" and isIG true, the jar attribute
     * is "/opt/lib/FooIG.jar" and the type key is "FooImportGatewayType"; with false they are
     * "/opt/lib/FooEG.jar" and "FooExportGatewayType".
     */
    protected static void createGatewayType(String description, String jarFileDir, boolean isIG) throws Exception {

        Vector nvs = new Vector();

        try {

            String jarFileSuffix = null;
            String gatewayTypeSuffix = null;
            if (isIG) {
                jarFileSuffix = "IG.jar";
                gatewayTypeSuffix="ImportGatewayType";
            }
            else {
                //its an EG
                jarFileSuffix = "EG.jar";
                gatewayTypeSuffix="ExportGatewayType";
            }

            NameValuePair objclass = TopologyAttributeGenerator.generateGenericClassAttribute();
            nvs.add(objclass);

            NameValuePair objclass2 = TopologyAttributeGenerator.generateNEClassAttribute("gatewaytype");
            nvs.add(objclass2);

            NameValuePair descr = new NameValuePair("description", description);
            nvs.add(descr);

            NameValuePair gw_impl_name = new NameValuePair("gatewayimplementationjarfilename", jarFileDir + "/" + TECHNOLOGY_NAME + jarFileSuffix);
            nvs.add(gw_impl_name);

            // Unlike the other parameter objects, GWTypeParams also receives the "DEFAULT_IGM"
            // context.
            GWTypeParams gtParams = new GWTypeParams(nvs, "DEFAULT_IGM");

            // Assigned before the existence check, so later steps get the type name whether or not
            // the entry is written.
            gatewayType = TECHNOLOGY_NAME + gatewayTypeSuffix;
            GatewayTypeRepositoryClient gtrc = RepositoryClientManager.getGatewayTypeRepositoryClient();

            // Present and overwrite false is the only path that writes nothing; both create calls
            // pass the current overwrite value along.
            if (gtrc.existsEntry(gatewayType, "DEFAULT_IGM")) {
                if (overwrite) {
                    logInfoMessage("Gateway Type DN for " + TECHNOLOGY_NAME + " already exists, overwriting : " + gatewayType);
                    gtrc.createEntry(gatewayType, gtParams, overwrite, "DEFAULT_IGM");
                }
                else {
                    logInfoMessage("Gateway Type DN for " + TECHNOLOGY_NAME + " already exists, leaving unchanged : " + gatewayType);
                }
            }
            else {
                logInfoMessage("Gateway Type DN for " + TECHNOLOGY_NAME + " does not exist, creating : " + gatewayType);
                gtrc.createEntry(gatewayType, gtParams, overwrite, "DEFAULT_IGM");
            }
        }
        catch (Exception e) {
            logErrorMessage("Error creating the Gateway Type entry for " + TECHNOLOGY_NAME);
            printTrace(e);
            throw e;
        }
    }

    /**
     * Appends to the caller's Vector rather than a copy, so the passed list gains the class, cn
     * and gatewaytype pairs; passing the same Vector to a second call would carry these along. A
     * null argument starts from an empty list.
     */
    protected static String createExternalDevice(Vector specificAttribbutes,String extDevName) throws Exception{

        Vector nvs = specificAttribbutes;
        String extDev = null;
                
        if(null == nvs) {
            nvs = new Vector();
        }

        try {
            // With TECHNOLOGY_NAME "Foo" and extDevName "Device" the key and cn are "FooDevice",
            // which is also the returned value.
            extDev =  TECHNOLOGY_NAME + extDevName;

            NameValuePair objclass = TopologyAttributeGenerator.generateGenericClassAttribute();
            nvs.add(objclass);

            NameValuePair objclass2 = TopologyAttributeGenerator.generateNEClassAttribute("externaldevice");
            nvs.add(objclass2);

            NameValuePair cn = new NameValuePair("cn", extDev);
            nvs.add(cn);

            // Links the device to the gateway type set by createGatewayType; calling this first
            // would hand a null gatewayType to the name generator.
            String fullGwTypeName = ClientNameGenerator.generateGatewayTypeName(gatewayType);

            NameValuePair gwType = new NameValuePair("gatewaytype", fullGwTypeName);
            nvs.add(gwType);

            ExtDevParams eParams = new ExtDevParams(nvs);
            ExternalDeviceRepositoryClient edrc = RepositoryClientManager.getExternalDeviceRepositoryClient();

            if (edrc.existsEntry(extDev, "DEFAULT_IGM")) {
                if (overwrite) {
                    logInfoMessage("External Device DN for " + TECHNOLOGY_NAME + " already exists, overwriting : " + extDev);
                    edrc.createEntry(extDev, eParams, overwrite, "DEFAULT_IGM");
                }
                else {
                    logInfoMessage("External Device DN for " + TECHNOLOGY_NAME + " already exists, leaving unchanged : " + extDev);
                }
            }
            else {
                logInfoMessage("External Device DN for " + TECHNOLOGY_NAME + " does not exist, creating : " + extDev);
                edrc.createEntry(extDev, eParams, overwrite, "DEFAULT_IGM");
            }

            // Returned whether the entry was created, recreated or left untouched, so callers can
            // reference it in every case.
            return extDev;
        }

        catch (Exception e) {
            logErrorMessage("Error creating the External Device entry for " + TECHNOLOGY_NAME);
            printTrace(e);
            throw e;
        }
    }

    /**
     * Unlike the other create methods, the name is used verbatim and not prefixed with
     * TECHNOLOGY_NAME; it serves as the cn, the repository key and the return value. The caller's
     * Vector is extended in place, as in createExternalDevice.
     */
    protected static String createDataSet(Vector specificAttribbutes, String dataSetName) throws Exception {

        Vector nvs = specificAttribbutes;

        if(null == nvs) {
            nvs =  new Vector();
        }

        try {

            NameValuePair objclass = TopologyAttributeGenerator.generateGenericClassAttribute();
            nvs.add(objclass);

            NameValuePair objclass2 = TopologyAttributeGenerator.generateNEClassAttribute("dataset");
            nvs.add(objclass2);

            NameValuePair cn = new NameValuePair("cn", dataSetName);
            nvs.add(cn);

            DataSetParams dsParams = new DataSetParams(nvs);

            DataSetRepositoryClient dsrc = RepositoryClientManager.getDataSetRepositoryClient();

            if (dsrc.existsEntry(dataSetName, "DEFAULT_IGM")) {
                if (overwrite) {
                    logInfoMessage("DataSet DN for " + dataSetName + " already exists, overwriting");
                    dsrc.createEntry(dataSetName, dsParams, overwrite, "DEFAULT_IGM");
                }
                else {
                    logInfoMessage("DataSet DN for " + dataSetName + " already exists, leaving unchanged");
                }
            }
            else {
                logInfoMessage("DataSet DN for " + dataSetName + " does not exist, creating");
                // Relies on DataSetParams.toString to show the attributes about to be written.
                logInfoMessage("DataSet attrs for " + dsParams + " will be created");

                dsrc.createEntry(dataSetName, dsParams, overwrite, "DEFAULT_IGM");
            }

            return dataSetName;
        }
        catch (Exception e) {
            logErrorMessage("Error creating the DataSet entry for " + dataSetName);
            e.printStackTrace();
            printTrace(e);
            throw e;
        }
    }

    /**
     * The key, cn and return value are all TECHNOLOGY_NAME plus the suffix, so "Foo" with
     * "Gateway1" gives "FooGateway1". The caller's Vector is extended in place, and gatewayType
     * must already be set.
     */
    protected static String createGatewayInstance(Vector specificAttribbutes, String gwInstanceSuffix) throws Exception {

        Vector nvs = specificAttribbutes;
        String gName = null;

        if(null == nvs) {
            nvs = new Vector();
        }
        
         try {

            NameValuePair objclass = TopologyAttributeGenerator.generateGenericClassAttribute();
            nvs.add(objclass);

            NameValuePair objclass2 = TopologyAttributeGenerator.generateNEClassAttribute("gatewayinstance");
            nvs.add(objclass2);

            NameValuePair cn = new NameValuePair("cn", TECHNOLOGY_NAME + gwInstanceSuffix);
            nvs.add(cn);

            String fullGwTypeName = ClientNameGenerator.generateGatewayTypeName(gatewayType);
            NameValuePair gwType = new NameValuePair("gatewaytype", fullGwTypeName);
            nvs.add(gwType);

            GWParams gParams = new GWParams(nvs);

            // Same string as the cn above; keep the two in step, because the entry is looked up by
            // this key.
            gName = TECHNOLOGY_NAME + gwInstanceSuffix;

            GatewayRepositoryClient grc = RepositoryClientManager.getGatewayRepositoryClient();
            if(grc.existsEntry(gName, "DEFAULT_IGM")) {
                if(overwrite) {
                    logInfoMessage("Gateway Instance DN for " + TECHNOLOGY_NAME + " already exists, overwriting : " + gName);
                    grc.createEntry(gName, gParams, overwrite, "DEFAULT_IGM");
                }
                else {
                    logInfoMessage("Gateway Instance DN for " + TECHNOLOGY_NAME + " already exists, leaving unchanged : " + gName);
                }
            }
            else {
                logInfoMessage("Gateway Instance DN for " + TECHNOLOGY_NAME + " does not exist, creating : " + gName);
                grc.createEntry(gName, gParams, overwrite, "DEFAULT_IGM");

            }

            return gName;
        }

        catch (Exception e) {
            logErrorMessage("Error creating the Gateway Instance entry for " + TECHNOLOGY_NAME);
            printTrace(e);
            throw e;
        }
    }


    /**
     * Creates the solution when absent; when present it rebuilds it from the old entry plus this
     * call's attributes and writes it with updateEntry, regardless of overwrite. The repository
     * key is solutionId, while the returned value is the generated solution name.
     */
    protected static String createSolution(Vector specificAttribbutes, String solutionId) throws Exception {

        Vector nvs = specificAttribbutes;
        String solName = null;
        
        if (null == nvs) {
            nvs = new Vector();
        }

        try {

            NameValuePair objclass = TopologyAttributeGenerator.generateGenericClassAttribute();
            nvs.add(objclass);

            NameValuePair objclass2 = TopologyAttributeGenerator.generateNEClassAttribute("solution");
            nvs.add(objclass2);

            NameValuePair cn = new NameValuePair("cn", solutionId);
            nvs.add(cn);

            // Computed before the existence check so it can be returned on both paths; it is not
            // the key used with the repository client.
            solName = ClientNameGenerator.generateSolutionName(solutionId);

            SolutionParams solParams = new SolutionParams(nvs);

            SolutionRepositoryClient solc = RepositoryClientManager.getSolutionRepositoryClient();
            // An existing solution is merged, not replaced: the description and the
            // opposite-direction gateway list are copied from the old entry, and only this
            // gateway's own direction is combined.
            if (solc.existsEntry(solutionId, "DEFAULT_IGM")) {
                logInfoMessage("Solution DN for " + solutionId + " already exists, adding new gateway for " + TECHNOLOGY_NAME);

                SolutionParams oldParams = solc.getParamsForId(solutionId, "DEFAULT_IGM");
                // The stored description wins over any description carried in the passed
                // attributes.
                solParams.setDescription(oldParams.getDescription());

                if (isIG) {
                    solParams.setExportGateways(oldParams.getExportGateways());

                    //make sure current IG Gateway instance is added
                    Vector oldIgs = oldParams.getImportGateways();
                    Vector newIgs = solParams.getImportGateways();

                    // An empty or null old list leaves solParams with the gateways from this
                    // call's attributes. Otherwise the new ones are appended to the old list
                    // unless already present by equals, so old [A, B] and new [B, C] become [A, B,
                    // C].
                    if (null != oldIgs && !oldIgs.isEmpty()) {
                        //dont dupicate
                        for (Object gw : newIgs) {
                            if (!oldIgs.contains(gw)) {
                                oldIgs.add(gw);
                            }
                        }

                        // The merged Vector is the one obtained from oldParams, which is modified
                        // in place before it is set on the new parameters.
                        solParams.setImportGateways(oldIgs);
                    }
                    newIgs = null;
                    oldIgs = null;
                }
                else {
                    solParams.setImportGateways(oldParams.getImportGateways());

                    //make sure current EG Gateway instance is added
                    Vector oldEgs = oldParams.getExportGateways();
                    Vector newEgs = solParams.getExportGateways();

                    // Mirrors the import branch for export gateways: old [X] plus new [X, Y] gives
                    // [X, Y], and an empty old list keeps the new list as passed.
                    if (null != oldEgs && !oldEgs.isEmpty()) {
                        //dont dupicate
                        for (Object gw : newEgs) {
                            if (!oldEgs.contains(gw)) {
                                oldEgs.add(gw);
                            }
                        }

                        solParams.setExportGateways(oldEgs);
                    }
                    newEgs = null;
                    oldEgs = null;                   
                }
                // The true argument is passed to both updateEntry and createEntry, so solution
                // writes do not depend on the overwrite field.
                solc.updateEntry(solutionId, solParams, true, "DEFAULT_IGM");
            }
            else {
                logInfoMessage("Solution DN for " + solutionId + " does not exist, creating : " + solName);
                
                solc.createEntry(solutionId, solParams, true, "DEFAULT_IGM");
            }

            return solName;
        }
        catch (Exception e) {

            logErrorMessage("Error creating the Solution entry for " + solutionId);
            printTrace(e);
            // The replacement exception carries only this message, not the original type or cause;
            // the original trace is visible only through printTrace in command-line mode.
            throw new Exception("Error creating the Solution entry for " + solutionId);
        }
    }


    /**
     * The mapper entry is keyed by TECHNOLOGY_NAME, so there is one per technology; mappingName is
     * stored only as the invomappinglogic value and shown in log text. A second call for the same
     * technology with a different mappingName is either left unchanged or recreated, depending on
     * overwrite.
     */
    protected static void createMapper(String mappingName,String mapperClassName) throws Exception {

        Vector nvs = new Vector();
        
         try {
            NameValuePair objclass = TopologyAttributeGenerator.generateGenericClassAttribute();
            nvs.add(objclass);

            NameValuePair objclass2 = TopologyAttributeGenerator.generateNEClassAttribute("invomapperplugin");
            nvs.add(objclass2);

            NameValuePair mapping = new NameValuePair("invomappinglogic", mappingName);
            nvs.add(mapping);

            NameValuePair mapperclassname = new NameValuePair("mapperclassname", mapperClassName);
            nvs.add(mapperclassname);
            
            InvobrokerGatewayLibraryRepositoryClient ic = RepositoryClientManager.getInvobrokerGatewayLibraryRepositoryClient();

            if (ic.existsMappersEntry(TECHNOLOGY_NAME, "DEFAULT_IGM")) {
                            if (overwrite) {
                                logInfoMessage("Invobroker Mapper Entry for " + TECHNOLOGY_NAME + " already exists, overwriting : " + mappingName);
                                ic.createMappersEntry(TECHNOLOGY_NAME, nvs, overwrite, "DEFAULT_IGM");
                            } else {
                                logInfoMessage("Invobroker Mapper Entry for " + TECHNOLOGY_NAME + " already exists, leaving unchanged : " + mappingName);
                            }
                        } else {
                            logInfoMessage("Invobroker Mapper Entry for " + TECHNOLOGY_NAME + " does not exist, creating : " + mappingName);
                            ic.createMappersEntry(TECHNOLOGY_NAME, nvs, overwrite, "DEFAULT_IGM");
                        }
        }
        catch (Exception e) {
            logErrorMessage("Error creating the Invobroker Mapper entry for " + TECHNOLOGY_NAME);
            printTrace(e);
            throw new Exception("Error creating the Invobroker Mapper entry for " + TECHNOLOGY_NAME);
        }
        
    }


    /**
     * Stores one parserclassname attribute under a key equal to TECHNOLOGY_NAME, following the
     * same create, overwrite or leave decision as the other library entries.
     */
    protected static void createParser(String parserClassName) throws Exception {

        Vector nvs = new Vector();

        try {

            NameValuePair objclass = TopologyAttributeGenerator.generateGenericClassAttribute();
            nvs.add(objclass);

            NameValuePair objclass2 = TopologyAttributeGenerator.generateNEClassAttribute("invoparserplugin");
            nvs.add(objclass2);

            NameValuePair parserclassname = new NameValuePair("parserclassname", parserClassName);
            nvs.add(parserclassname);

            InvobrokerGatewayLibraryRepositoryClient ic = RepositoryClientManager.getInvobrokerGatewayLibraryRepositoryClient();

            if (ic.existsParsersEntry(TECHNOLOGY_NAME, "DEFAULT_IGM")) {
                if (overwrite) {
                    logInfoMessage("Invobroker Parser Entry for " + TECHNOLOGY_NAME + " already exists, overwriting : " + TECHNOLOGY_NAME);
                    ic.createParsersEntry(TECHNOLOGY_NAME, nvs, overwrite, "DEFAULT_IGM");
                }
                else {
                    logInfoMessage("Invobroker Parser Entry for " + TECHNOLOGY_NAME + " already exists, leaving unchanged : " + TECHNOLOGY_NAME);
                }

            }
            else {
                logInfoMessage("Invobroker Parser Entry for " + TECHNOLOGY_NAME + " does not exist, creating : " + TECHNOLOGY_NAME);
                ic.createParsersEntry(TECHNOLOGY_NAME, nvs, overwrite, "DEFAULT_IGM");
            }
        }
        catch (Exception e) {
            logErrorMessage("Error creating the Invobroker Parser entry for " +  TECHNOLOGY_NAME);
            printTrace(e);
            throw new Exception("Error creating the Invobroker Parser entry for " + TECHNOLOGY_NAME);
        }

    }


    /**
     * Keyed by TECHNOLOGY_NAME; schemaName is stored as invoschemaname, which ties the protocol to
     * a schema entry that createSchema stores under the technology name.
     */
    protected static void createProtocol(String schemaName,String protocolClassName) throws Exception {

        Vector nvs = new Vector();
        
         try {

            NameValuePair objclass = TopologyAttributeGenerator.generateGenericClassAttribute();
            nvs.add(objclass);

            NameValuePair objclass2 = TopologyAttributeGenerator.generateNEClassAttribute("invoprotocolplugin");
            nvs.add(objclass2);

            NameValuePair invoschemaname = new NameValuePair("invoschemaname", schemaName);
            nvs.add(invoschemaname);

            NameValuePair protocolclassname = new NameValuePair("protocolclassname", protocolClassName);
            nvs.add(protocolclassname);
            
            InvobrokerGatewayLibraryRepositoryClient ic = RepositoryClientManager.getInvobrokerGatewayLibraryRepositoryClient();

            if (ic.existsProtocolsEntry(TECHNOLOGY_NAME, "DEFAULT_IGM")) {
                            if (overwrite) {
                                logInfoMessage("Invobroker Protocol Entry for " + TECHNOLOGY_NAME + " already exists, overwriting : " + TECHNOLOGY_NAME);
                                ic.createProtocolsEntry(TECHNOLOGY_NAME, nvs, overwrite, "DEFAULT_IGM");
                            } else {
                                logInfoMessage("Invobroker Protocol Entry for " + TECHNOLOGY_NAME + " already exists, leaving unchanged : " + TECHNOLOGY_NAME);
                            }
                        } else {
                            logInfoMessage("Invobroker Protocol Entry for " + TECHNOLOGY_NAME + " does not exist, creating : " + TECHNOLOGY_NAME);
                            ic.createProtocolsEntry(TECHNOLOGY_NAME, nvs, overwrite, "DEFAULT_IGM");
                        }
        }
        catch (Exception e) {
            logErrorMessage("Error creating the Invobroker Protocol entry for " + TECHNOLOGY_NAME);
            printTrace(e);
            throw new Exception("Error creating the Invobroker Protocol entry for " + TECHNOLOGY_NAME);
        }

    }


    /**
     * Stores the full text of installDirectory/FooInvoSchema.inv for TECHNOLOGY_NAME "Foo" under
     * the key "Foo".
     */
    protected static void createSchema(String schemaName) throws Exception {

        Vector nvs = new Vector();
        
         try {

            NameValuePair objclass = TopologyAttributeGenerator.generateGenericClassAttribute();
            nvs.add(objclass);

            NameValuePair objclass2 = TopologyAttributeGenerator.generateNEClassAttribute("invoschema");
            nvs.add(objclass2);

            // The file is read before the existence check, so a missing or unreadable file fails
            // the call even when an existing entry would have been left unchanged.
            NameValuePair invoschemaxml = new NameValuePair("invoschemaxml", getXMLContents(TECHNOLOGY_NAME + "InvoSchema.inv"));
            nvs.add(invoschemaxml);

            InvobrokerGatewayLibraryRepositoryClient ic = RepositoryClientManager.getInvobrokerGatewayLibraryRepositoryClient();

            if (ic.existsSchemasEntry(TECHNOLOGY_NAME, "DEFAULT_IGM")) {
                            if (overwrite) {
                                logInfoMessage("Invobroker Schema Entry for " + TECHNOLOGY_NAME + " already exists, overwriting : " + TECHNOLOGY_NAME);
                                ic.createSchemasEntry(TECHNOLOGY_NAME, nvs, overwrite, "DEFAULT_IGM");
                            } else {
                                logInfoMessage("Invobroker Schema Entry for " + TECHNOLOGY_NAME + " already exists, leaving unchanged : " + TECHNOLOGY_NAME);
                            }
                        } else {
                            logInfoMessage("Invobroker Schema Entry for " + TECHNOLOGY_NAME + " does not exist, creating : " + TECHNOLOGY_NAME);
                            ic.createSchemasEntry(TECHNOLOGY_NAME, nvs, overwrite, "DEFAULT_IGM");
                        }
        }
        catch (Exception e) {
            logErrorMessage("Error creating the Schema entry for " + TECHNOLOGY_NAME);
            printTrace(e);
            throw new Exception("Error creating the Schema entry for " + TECHNOLOGY_NAME);
        }

    }


    /**
     * Uses the fixed key "DS" for every technology, so the first install creates it and later
     * installs only replace it when overwrite is set. The content comes from DSInvoSchema.inv in
     * installDirectory.
     */
    protected static void createDSSchema() throws Exception {

        Vector nvs = new Vector();
        
         try {

            NameValuePair objclass = TopologyAttributeGenerator.generateGenericClassAttribute();
            nvs.add(objclass);

            NameValuePair objclass2 = TopologyAttributeGenerator.generateNEClassAttribute("invoschema");
            nvs.add(objclass2);

            NameValuePair invoschemaxml = new NameValuePair("invoschemaxml", getXMLContents("DSInvoSchema.inv"));
            nvs.add(invoschemaxml);

            InvobrokerGatewayLibraryRepositoryClient ic = RepositoryClientManager.getInvobrokerGatewayLibraryRepositoryClient();

            if (ic.existsSchemasEntry("DS", "DEFAULT_IGM")) {
                            if (overwrite) {
                                logInfoMessage("Invobroker Schema Entry for DS already exists, overwriting ");
                                ic.createSchemasEntry("DS", nvs, overwrite, "DEFAULT_IGM");
                            } else {
                                logInfoMessage("Invobroker Schema Entry for DS already exists, leaving unchanged");
                            }
                        } else {
                            logInfoMessage("Invobroker Schema Entry for DS does not exist, creating");
                            ic.createSchemasEntry("DS", nvs, overwrite, "DEFAULT_IGM");
                        }
        }
        catch (Exception e) {
            logErrorMessage("Error creating the Schema entry for DS");
            printTrace(e);
            throw new Exception("Error creating the Schema entry for DS");
        }

    }

    /**
     * Writes the same DSInvoSchema.inv content as createDSSchema, but under a per-technology key
     * such as "DS_for_Foo", so each technology keeps its own copy apart from the shared "DS"
     * entry.
     */
    protected static void createDSSchemaBackup() throws Exception {

        Vector nvs = new Vector();
        
         try {

            NameValuePair objclass = TopologyAttributeGenerator.generateGenericClassAttribute();
            nvs.add(objclass);

            NameValuePair objclass2 = TopologyAttributeGenerator.generateNEClassAttribute("invoschema");
            nvs.add(objclass2);

            NameValuePair invoschemaxml = new NameValuePair("invoschemaxml", getXMLContents("DSInvoSchema.inv"));
            nvs.add(invoschemaxml);

            InvobrokerGatewayLibraryRepositoryClient ic = RepositoryClientManager.getInvobrokerGatewayLibraryRepositoryClient();

            if (ic.existsSchemasEntry("DS_for_" + TECHNOLOGY_NAME, "DEFAULT_IGM")) {
                            if (overwrite) {
                                logInfoMessage("Invobroker Schema Entry for DS_for_" + TECHNOLOGY_NAME  + " already exists, overwriting ");
                                ic.createSchemasEntry("DS_for_" + TECHNOLOGY_NAME, nvs, overwrite, "DEFAULT_IGM");
                            } else {
                                logInfoMessage("Invobroker Schema Entry for DS_for_" + TECHNOLOGY_NAME + " already exists, leaving unchanged");
                            }
                        } else {
                            logInfoMessage("Invobroker Schema Entry for DS_for_" + TECHNOLOGY_NAME + " does not exist, creating");
                            ic.createSchemasEntry("DS_for_" + TECHNOLOGY_NAME, nvs, overwrite, "DEFAULT_IGM");
                        }
        }
        catch (Exception e) {
            logErrorMessage("Error creating the Schema entry for DS_for_" + TECHNOLOGY_NAME);
            printTrace(e);
            throw new Exception("Error creating the Schema entry for DS_for_" + TECHNOLOGY_NAME);
        }

    }


    /**
     * Keyed by mappingName instead of TECHNOLOGY_NAME, with the XML read from
     * installDirectory/FooInvoMapping.inv for "Foo"; the log text names the technology, not the
     * key.
     */
    protected static void createMapping(String mappingName) throws Exception {

        Vector nvs = new Vector();
        
         try {

            NameValuePair objclass = TopologyAttributeGenerator.generateGenericClassAttribute();
            nvs.add(objclass);

            NameValuePair objclass2 = TopologyAttributeGenerator.generateNEClassAttribute("invomapping");
            nvs.add(objclass2);            
            
            NameValuePair invomappingxml = new NameValuePair("invomappingxml", getXMLContents(TECHNOLOGY_NAME + "InvoMapping.inv"));
            nvs.add(invomappingxml);

            InvobrokerGatewayLibraryRepositoryClient ic = RepositoryClientManager.getInvobrokerGatewayLibraryRepositoryClient();

            if (ic.existsMappingsEntry(mappingName, "DEFAULT_IGM")) {
                if (overwrite) {
                    logInfoMessage("Invobroker Mapping Entry for " + TECHNOLOGY_NAME + " already exists, overwriting : " + TECHNOLOGY_NAME);
                    ic.createMappingsEntry(mappingName, nvs, overwrite, "DEFAULT_IGM");
                }
                else {
                    logInfoMessage("Invobroker Mapping Entry for " + TECHNOLOGY_NAME + " already exists, leaving unchanged : " + TECHNOLOGY_NAME);
                }

            }
            else {
                logInfoMessage("Invobroker Mapping Entry for " + TECHNOLOGY_NAME + " does not exist, creating : " + TECHNOLOGY_NAME);
                ic.createMappingsEntry(mappingName, nvs, overwrite, "DEFAULT_IGM");
            }

        }
        catch (Exception e) {
            logErrorMessage("Error creating the Schema entry for " + TECHNOLOGY_NAME);
            printTrace(e);
            throw new Exception("Error creating the Schema entry for " + TECHNOLOGY_NAME);
        }

    }


    /**
     * Returns the whole file as one String, rebuilt line by line with "\n" after each line. A file
     * with "\r\n" endings therefore comes back with "\n" only, and a final newline is added even
     * when the file lacks one. FileReader decodes with the platform default charset.
     */
    private static String getXMLContents(String filename) throws Exception {

        // The 10000 is only an initial capacity; the buffer grows for larger files.
        StringBuffer xmlContentBuffer = new StringBuffer(10000);

        String fullName = null;

        try {
            fullName = installDirectory + "/" + filename;
            File invoFile = new File(fullName);

            // A missing file throws here, but the catch below replaces that message with its
            // general loading message.
            if ((invoFile == null) || (invoFile.exists() == false)) {
                //make sure the file is there
                throw new Exception("Could not load Invobroker XML from " + TECHNOLOGY_NAME + " file, " + fullName);
            }


            FileReader fr = new FileReader(invoFile);
            BufferedReader br = new BufferedReader(fr);
            // The finally block closes both readers even when readLine throws; closing the
            // BufferedReader also closes the wrapped FileReader, which makes the second close a
            // no-op.
            try {

            String aLine = br.readLine();

            while (null != aLine) {
                xmlContentBuffer.append(aLine + "\n");
                aLine = br.readLine();
            }

            } finally {
            br.close();
            fr.close();
            }

        }
        catch (Exception e) {

            // Every failure, including the missing-file case, ends up as the same generic message
            // with no cause and no stack trace, so the log line naming fullName is the main clue.
            logErrorMessage("Error loading Invobroker XML from " + TECHNOLOGY_NAME + " file, " + fullName);
            throw new Exception("Error loading Invobroker XML from " + TECHNOLOGY_NAME + " file, " + fullName);
        }

        return xmlContentBuffer.toString();
    }
    
    
    /**
     * In command-line mode the extra "\n" adds a blank line after each message, and info, warn and
     * error output look the same; the level shows only through the log.
     */
    protected static void logInfoMessage(String aMessage) {
        if (commandLineInvocation) {
            System.out.println(aMessage + "\n");
        }
        else {
            log.info(aMessage);
        }
    }

    /**
     * Shares the routing of logInfoMessage; only the logger level differs.
     */
    protected static void logErrorMessage(String aMessage) {
        if (commandLineInvocation) {
            System.out.println(aMessage + "\n");
        }
        else {
            log.error(aMessage);
        }
    }

    /**
     * Same routing as the other two helpers, at warn level when a logger is used.
     */
    protected static void logWarnMessage(String aMessage) {
        if (commandLineInvocation) {
            System.out.println(aMessage + "\n");
        }
        else {
            log.warn(aMessage);
        }
    }

    /**
     * Prints only in command-line mode; when a logger is used, the create methods leave no stack
     * trace, only their error message.
     */
    protected static void printTrace(Exception e) {
        if (commandLineInvocation) {
            e.printStackTrace();
        }
    }


}
