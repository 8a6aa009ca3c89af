/*
 * Converts data named by a URI into a client's format, using the mapping file set for the data set
 * in its configuration. The constructor reads that configuration once. execute chooses the
 * conversion from the mapping file's last path segment: a .jar is loaded as a Mappable and run
 * into a CSV under /tmp, and an .xslt stylesheet is applied to the input through a SAX source. It
 * returns the output file's URI, or null when no output was produced.
 */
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

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 *
 * This class may be executed as a separate thread, and has the responsibility
 * of transforming IMS data to the format used by a client
 * outside the IMS application.
 *
 */
public class ClientDataSetGenerationProcess extends Process
{
  private URI clientModel;
  private URI imsModel;
  /**
   * Mapping path whose last segment picks the branch in execute. If the configuration lookup
   * failed, it stays null, and execute then fails inside its Throwable catch with an ImsException.
   */
  private String imsToClientModelMapping;

  /**
   * May be null when the constructor failed before creating it; execute then creates it on first
   * use.
   */
  private TransformerFactory tFactory;
  private Transformer transformer;

  public ClientDataSetGenerationProcess(String agentId, String controllerId, String dataSetId)
  {
    super(agentId, controllerId);

    // Every exception is only logged, so construction always succeeds, possibly with fields left
    // null.
    try
    {
      InvobrokerLogger.getCntxtLogger().warn(controllerId + " Retrieval of IMS SCHEMA FILE disabled");
      DataSetParams dsps = ConfigurationManager.getDataSetConfigData(dataSetId, logName);
      clientModel = dsps.getDataSetSchemaUri();
      imsToClientModelMapping = dsps.getDataSetSchemaFile();
      tFactory = TransformerFactory.newInstance();
    }
    catch (RepositoryLocateException rle)
    {
      InvobrokerLogger.getCntxtLogger().error(controllerId + " RepositoryLocateException during instantiation of ModelUpdateGenerationProcess", rle);
    }
    catch (URISyntaxException uex)
    {
      InvobrokerLogger.getCntxtLogger().error(controllerId + " URISyntaxException during instantiation of ModelUpdateGenerationProcess", uex);

    }
    catch (Exception e)
    {
      InvobrokerLogger.getCntxtLogger().error(controllerId + " General Exception during instantiation of ModelUpdateGenerationProcess", e);
    }

  }
  
  
  /**
   * This process attempts to map incoming IMS data to the format
   * used by the client
   * @param data Data to be mapped, from a URI referring to a location
   * in some file store somewhere in the network
   * @return URI referring to the mapped files
   * @throws ImsException
   */
  
  public Object execute (Object data) throws ImsException
  {
    String outFilename = null;
    String inFilename = null;
    Mappable mapping;
    FileXmlImsUriInterpreter uriChecker = new FileXmlImsUriInterpreter();
    File inputFile = null;
    URI temporaryXML = null;
    String logic = null;
    try
    {
      InvobrokerLogger.getCntxtLogger().info("Client DataSet Generation Process now running with input data " + data);
      // For example, ".../maps/cm.xslt" gives "cm.xslt".
      logic = imsToClientModelMapping.substring(imsToClientModelMapping.lastIndexOf("/")+1);
      if (logic.endsWith(".jar"))
      {
        try
        {
          mapping = ImsClassLoader.instance.getMappingClass(imsToClientModelMapping);
          InvobrokerLogger.getCntxtLogger().info("Java mapping instantiated, attempting run");
          // Drops the scheme by cutting at the first colon, so "file:/data/in.xml" gives
          // "/data/in.xml".
          inFilename = ((URI)data).toString().substring(((URI)data).toString().indexOf(':')+1);
          // Each agent's controller writes its own file, overwritten by its next run.
          outFilename = "/tmp/CMDatabase_" + agentId + "_" + controllerId + ".csv";
          mapping.run(inFilename, outFilename);
          temporaryXML = new URI("file:"+outFilename);
        }
        catch (Exception ex)
        {
          InvobrokerLogger.getCntxtLogger().error("Error executing compiled mapping logic", ex);
        }
      }
      else if (logic.endsWith(".xslt"))
      {
        InvobrokerLogger.getCntxtLogger().info ("Mapforce XSLT configuration detected, "+data);
        outFilename = getXMLOutputFilename(imsToClientModelMapping);
        inFilename = ((URI)data).toString().substring(((URI)data).toString().indexOf(':')+1);
        inputFile = new File(inFilename);
        if (!inputFile.exists())
        {
          // The transform is skipped, and null is returned.
          InvobrokerLogger.getCntxtLogger().info("The input file " + inFilename + " identified by URI " + data + " does not exist");
        }
        else
        {
          if (tFactory==null)
          {
            InvobrokerLogger.getCntxtLogger().warn("tFactory was null, instantiating");
            tFactory = TransformerFactory.newInstance();
          }

          // A new transformer is compiled from the stylesheet on every xslt run.
          transformer = tFactory.newTransformer(new javax.xml.transform.stream.StreamSource(imsToClientModelMapping));
          transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","4");
          transformer.setOutputProperty(javax.xml.transform.OutputKeys.INDENT,"yes");
          // The stream is closed in finally even when the transform throws; the exception then
          // reaches the outer Throwable catch.
          FileOutputStream os = new FileOutputStream(outFilename);
          try
          {
            transformer.transform(createInputSource(inFilename), new javax.xml.transform.stream.StreamResult(os));
          }
          finally
          {
            os.close();
          }
          InvobrokerLogger.getCntxtLogger().info (outFilename + " created for transfer to client");
          // File.toURI gives an absolute file URI, while the jar branch builds its URI as "file:"
          // plus the path.
          temporaryXML = new File(outFilename).toURI();
        }
      }
      else
      {
        InvobrokerLogger.getCntxtLogger().error("Unsupported mapping logic, "+logic+" from "+imsToClientModelMapping+", neither XSLT nor Java based");
      }
    }
    catch (Throwable t)
    {
      // Any Throwable, including Errors, becomes an ImsException with a fixed message; the cause
      // is only logged.
      InvobrokerLogger.getCntxtLogger().error("Error while transforming incoming XML", t);
      throw new ImsException("Error transforming incoming XML");
    }
    finally
    {
      // Clean up references before leaving method
      uriChecker = null;
      inFilename = null;
      outFilename = null;
      logic = null;
    }
    // Null when the mapping type is unsupported, the input file is missing, or the jar mapping
    // failed.
    return temporaryXML;
  }

  /**
   * Builds a namespace-aware SAX reader with external general and parameter entities and external
   * DTD loading switched off, so parsing the input does not fetch outside resources.
   */
  static Source createInputSource(String fileName) throws Exception
  {
    SAXParserFactory spf = SAXParserFactory.newInstance();
    spf.setNamespaceAware(true);
    spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    XMLReader reader = spf.newSAXParser().getXMLReader();
    return new SAXSource(reader, new InputSource(fileName));
  }
}
