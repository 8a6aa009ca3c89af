package com.brivatec.invobroker.process;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.DataSetParams;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.dataSet.imsUri.interpreter.FileXmlImsUriInterpreter;
import com.brivatec.invobroker.utils.ImsClassLoader;
import com.brivatec.invobroker.utils.Mappable;
import com.brivatec.log.InvobrokerLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * The class which implements the Process Interface and contains
 * the actual business logic for the model update generation process.
 * The Model Update Generation process uses a mapping configuration, either
 * an XSLT file or a compiled Java mapping packaged as a jar.
 * 
 *  Each ModelUpdateGenerationProcess is instantiated with
 *  the appropriate mapping config. The imsModel and the providerModel URI are associated with
 *  this mapping.
 */

public class ModelUpdateGenerationProcess extends Process  {
	private URI imsModel;
	private URI providerModel;
	private TransformerFactory tFactory;
	private Transformer transformer;
	private String providerToImsModelMapping;
	
	/**
	 * Constructor for the ModelUpdateGenerationProcess.
	 * 
	 * 1. Creates the TransformerFactory object which is used later to load the XSLT mapping files
	 * 2. Stores the appropriate mapping configuration data taken from the
	 * data set configuration
	 * 
	 * @param agentId the name of the agent using this bespoke ModelUpdateGenerationProcess object
	 * @param controllerId the name of the controller using this bespoke ModelUpdateGenerationProcess object
	 * @param dataSetId the data set ID from which this transform is to be created
	 */
	public ModelUpdateGenerationProcess(String agentId, String controllerId, String dataSetId) {
		super (agentId, controllerId);
		
		try{
			
		tFactory = TransformerFactory.newInstance();
		InvobrokerLogger.getCntxtLogger().warn(controllerId + " Retrieval of IMS SCHEMA FILE disabled");
        // get references to the provider model and the mapping being used
        DataSetParams dsps = ConfigurationManager.getDataSetConfigData(dataSetId, logName);
        providerModel = dsps.getDataSetSchemaUri();
        
        providerToImsModelMapping = dsps.getDataSetSchemaFile(); 
		}catch(RepositoryLocateException rle){
			InvobrokerLogger.getCntxtLogger().error(controllerId+" RepositoryLocateException during instantiation of ModelUpdateGenerationProcess",rle);
		}catch(URISyntaxException uex){
			InvobrokerLogger.getCntxtLogger().error(controllerId+" URISyntaxException during instantiation of ModelUpdateGenerationProcess",uex);
		}catch(Exception e){
			InvobrokerLogger.getCntxtLogger().error(controllerId+" General Exception during instantiation of ModelUpdateGenerationProcess",e);
		}
	}
	
	/**
	 * Takes the XML from the input and maps it using the mapping that was configured
	 * initially. The mapping is either an XSLT file applied with the Transformer
	 * library or a compiled Java mapping that is loaded at run time.
	 * 
	 */
	public Object execute(Object data)
		throws ImsException 
	{
		String outFilename = null;
		String inFilename = null;
		FileXmlImsUriInterpreter uriChecker = new FileXmlImsUriInterpreter();
		File inputFile = null;
		URI temporaryXML = null;
		String logic = null;
		
		try {

		InvobrokerLogger.getCntxtLogger().info("Model Update Generation Process now running");	
		
		//check the end of the providerToImsModelMapping 
		logic = providerToImsModelMapping.substring(providerToImsModelMapping.lastIndexOf("/") + 1);
		if(logic.endsWith(".jar")){
			try {
				Mappable mapping = ImsClassLoader.instance.getMappingClass(providerToImsModelMapping);

				InvobrokerLogger.getCntxtLogger().info("Java mapping instantiated, attempting run");	
				
				inFilename = ((URI) data).toString().substring(((URI) data).toString().indexOf(':')+1);
				// one file per agent's controller, overwritten by its next run
				outFilename = "/tmp/CDRldap_" + agentId + "_" + controllerId + ".xml";
				
				InvobrokerLogger.getCntxtLogger().error("Mapping between " + inFilename + " and " + outFilename);	
				mapping.run(inFilename, outFilename);
			
				temporaryXML = new URI("file:"+outFilename);
				
			} catch (Exception ex){
				InvobrokerLogger.getCntxtLogger().error("Error executing compiled mapping logic", ex);	
				throw ex;
			}
		} else if(logic.endsWith(".xslt")){
			
			InvobrokerLogger.getCntxtLogger().info("Mapforce XSLT configuration detected, " + data);	
				
			outFilename  = getXMLOutputFilename(providerToImsModelMapping);
			
			InvobrokerLogger.getCntxtLogger().info("The data that this mod-up process has been supplied with is " + data);			
	
			inFilename = ((URI) data).toString().substring(((URI) data).toString().indexOf(':')+1);
				
			inputFile = new File(inFilename);
			if(!inputFile.exists())
			{
				InvobrokerLogger.getCntxtLogger().info("The input file " + inFilename + " identified by URI " + data + " does not exist");
				throw new ImsException("The input file " + inFilename + " does not exist");
			}
			else
			{
				if(tFactory == null){
					InvobrokerLogger.getCntxtLogger().warn("tFactory was null, instantiating");		
					tFactory = TransformerFactory.newInstance();
				}
				transformer = tFactory.newTransformer( new StreamSource( providerToImsModelMapping ) );
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","4");
				transformer.setOutputProperty(OutputKeys.INDENT,"yes");
	
				// perform the transformation
				try (FileOutputStream outStream = new FileOutputStream(outFilename)) {
					transformer.transform(ClientDataSetGenerationProcess.createInputSource(inFilename), new StreamResult(outStream));
				}
			}
			temporaryXML = new File(outFilename).toURI();
		}
		else {
			InvobrokerLogger.getCntxtLogger().error("Unsupported mapping logic, " + logic  + " from " + providerToImsModelMapping + ", neither XSLT nor Java based");	
		}

		}catch(Throwable t){
			InvobrokerLogger.getCntxtLogger().error("Error while transforming incoming XML",t);
			throw new ImsException("Error transforming incoming XML");
		}finally{
			uriChecker = null;
			inFilename = null;
		}

	   return temporaryXML;

	}
}
