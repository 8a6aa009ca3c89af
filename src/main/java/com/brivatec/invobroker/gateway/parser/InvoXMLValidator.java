package com.brivatec.invobroker.gateway.parser;

import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.gateway.parser.exception.InvalidXMLException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML message Validator. This component is totally responsible for validating
 * input XML messages, both DB2XML and StructXML. Supports validating against both
 * DTD and schema
 */
public class InvoXMLValidator {
	
	private static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
	private static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
	private static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
	
	/**
	 * Built lazily once and then shared by all validateXML calls.
	 */
	private static SAXParserFactory saxParserFactory;

	/**
	 * Validate an xml source
	 * @param aLogger The currently initialised logger
	 * @param xmlSource The source to be validated
	 * @throws InvalidXMLException The validation failed
	 * @return True If OK, else false
	 */
	public static boolean validateXML(Logger aLogger, String xmlSource)
			throws InvalidXMLException {
		// xmlSource is a file path. Returns true when the file validates, when no schema is
		// configured or found, and on configuration, unsupported-property or read errors. Returns
		// false on other SAX errors and throws on parse errors.
		aLogger.info("START: validate xml");		
		// Code to validate the XML message against a schema when received
		SAXParserFactory spf = getSAXParserFactory();		
		SAXParser saxParser = null;
		String xmlSchema = null;
		File xmlSchemaFile = null;
		FileReader xmlFile = null;
		InputSource xmlInputSource = null;
		DefaultHandler dh = null;
		try {

			synchronized (InvoXMLValidator.class) {
				saxParser = spf.newSAXParser();
			}

			xmlSchema = ConfigurationManager.getConfigFileValue("XMLSCHEMAFILE");			

			// A missing or empty setting skips validation entirely and reports success.
			if (null == xmlSchema || "".equals(xmlSchema)) // No schema file supplied - log warning and return true
			{
				aLogger.warn("The schema file property:"
						+ "XMLSCHEMAFILE"
						+ " in the config file was found as NULL/empty. It must be set for schema validation to be carried out.");
				saxParser = null;
				return true; // Assume true for now because no schema is supplied to check against				  
			}

			xmlSchemaFile = new File(xmlSchema);

			// Check if file exists
			if (!xmlSchemaFile.exists()) {
				aLogger.warn("The schema file:" + xmlSchema
						+ " determined by the property: "
						+ "XMLSCHEMAFILE"
						+ " in the config file does not exist.");
				xmlSchemaFile = null;
				saxParser = null;
				return true;

			}			
			
			
			// The language must be set before the source, because JAXP rejects a schema source
			// given without a schema language.
			saxParser.setProperty(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);			
		
			saxParser.setProperty(JAXP_SCHEMA_SOURCE, xmlSchemaFile);
			
			xmlFile = new FileReader(xmlSource);			
			xmlInputSource = new InputSource(xmlFile);
			dh = new DefaultHandler() {
				public void error(SAXParseException e) throws SAXException {
					throw e;
				}
			};
			
			try {
				saxParser.parse(xmlInputSource, dh);
			} finally {
				xmlFile.close();
			}
			
			xmlInputSource = null;
			xmlFile = null;
			dh = null;
			xmlSchemaFile = null;
			saxParser = null;

			aLogger.info("XML SOURCE VALIDATED OK!!");
		}
		
		catch (SAXParseException spEx) {
			// A parse error is the only failure passed to the caller, and its position is logged
			// first.
			aLogger.error("Error (" + spEx.getLineNumber() + ") at"
					+ spEx.getColumnNumber() + ":" + spEx.getSystemId());
			xmlInputSource = null;
			xmlFile = null;
			dh = null;
			xmlSchemaFile = null;
			saxParser = null;
			
			throw new InvalidXMLException(spEx.getMessage());			
		}

		catch (SAXNotRecognizedException snEx) {
			// Raised when the parser does not know the schema properties. Validation is then
			// skipped and true is returned.
			xmlInputSource = null;
			xmlFile = null;
			dh = null;
			xmlSchemaFile = null;
			saxParser = null;
			
			aLogger.error("SAX Not Recognised Exception: Error:"
							+ snEx.getMessage());
		}

		catch (ParserConfigurationException pcEx) {
			xmlInputSource = null;
			xmlFile = null;
			dh = null;
			xmlSchemaFile = null;
			saxParser = null;
			aLogger.error("Parser Configuration Exception: Error:"
								+ pcEx.getMessage());
		}

		catch (SAXException saxEx) { 

			// SAXParseException and SAXNotRecognizedException extend SAXException, so their
			// catches must stay above this one.
			aLogger.error("SAX Error validating xml against schema:"
					+ xmlSchema + ". Error:" + saxEx.getMessage());
			xmlInputSource = null;
			xmlFile = null;
			dh = null;
			xmlSchemaFile = null;
			saxParser = null;
			aLogger.info("END: validate xml.");
			return false;
		} catch (IOException e) {
			xmlInputSource = null;
			xmlFile = null;
			dh = null;
			xmlSchemaFile = null;
			saxParser = null;
			aLogger.error("Error reading Input source:" + e.getMessage());			
		}
		
		aLogger.info("END: validate xml");
		return true;
	}
	
	private static synchronized SAXParserFactory getSAXParserFactory() {
		// Namespace awareness and validation must both be on for the JAXP schema properties to
		// trigger XML Schema validation.
		if (null==saxParserFactory) {
			saxParserFactory = SAXParserFactory.newInstance();
			saxParserFactory.setNamespaceAware(true);
		    saxParserFactory.setValidating(true);
		    // do not resolve external entities from the validated documents
		    try {
		        // If the parser rejects either feature, the factory is still used without it.
		        saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		        saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    } catch (Exception e) {
		        // parser does not support these features
		    }
		}
	    return saxParserFactory;
	}
}
