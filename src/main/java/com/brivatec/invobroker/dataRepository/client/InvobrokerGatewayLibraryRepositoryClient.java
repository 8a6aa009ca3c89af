package com.brivatec.invobroker.dataRepository.client;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.IGLParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.exception.BadParameterException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryCreateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryUpdateException;
import com.brivatec.invobroker.utils.IgmFileFilter;
import com.brivatec.invobroker.utils.NameValuePair;
import com.brivatec.log.InvobrokerLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Methods for performing searches for information to configure the Gateway
 * Adapters Information Manager
 * 
 * 
 */
public class InvobrokerGatewayLibraryRepositoryClient extends
		BaseRepositoryClient {

	/*
	 * Constructor
	 */
	InvobrokerGatewayLibraryRepositoryClient() {
	}

	/**
	 * Get the parameters of the Invobroker Gateway Library from the repository
	 * 
	 * @param aLogName -
	 *            name of the log being written to
	 * 
	 * @return the map with the keys for the invobroker gateway libraries
	 * @throws RepositoryLocateException
	 *             if the parameters of an entry can't be read
	 */
	public HashMap getParamsMap(String aLogName) throws RepositoryLocateException {
		// Null until the first library loads, so callers get null rather than an empty map when
		// none are found.
		HashMap iglParamsMap = null;
		Logger log = InvobrokerLogger.getExistingLogger(aLogName);

		// Relative child names under the protocols location; each one names one gateway library.
		Vector keys = super.searchForChildNamesRelative(ClientNameGenerator
				.generateIGLProtocolsLocation(), ClientNameGenerator
				.getIGLProtocolsSearchPattern(), aLogName);

		if (null != keys && keys.size() > 0) {
			String key = null;
			String id = null;
			IGLParams val = null;

			Iterator keyIt = keys.iterator();
			while (keyIt.hasNext()) {
				key = (String) keyIt.next();
				// Only the root part of each name is used as the map key and for the lookups
				// below.
				id = ClientNameGenerator.extractIGLRoot(key);
				
				// A RepositoryLocateException for any one library ends the whole load, unlike the
				// gateway client, which skips bad entries.
				val = getParamsForId(id, aLogName);
				if (null != val) {
					if (null == iglParamsMap) {
						iglParamsMap = new HashMap();
					}
					// Names that reduce to the same root collapse to one key; the last one read
					// wins.
					iglParamsMap.put(id, val);
				}
				val = null;
			}
		} else {
			log
					.warn("No inovbroker gateway library configuration data was found in the external repository. There maybe none yet set.");
		}
		return iglParamsMap;
	}


	/**
	 * Deleting gateway library entries is not supported; this does nothing
	 * 
	 * @param relativeEntryName -
	 *            the entry name, relative to the root of the search directory
	 * @param aLogName -
	 *            name of the log being written to
	 */
	public void deleteEntry(String relativeEntryName, String aLogName) {
	}

	/**
	 * Create a new mappers entry in the repository
	 * 
	 * @param anId -
	 *            id of the entry
	 * @param nameValues -
	 *            the vector containing the name/value attributes
	 * @param isOverwrite -
	 *            whether to overwrite an existing entry
	 * @param aLogName -
	 *            the name of the log being written to
	 * 
	 * @returns true if this is successful
	 * 
	 * @throws RepositoryCreateException
	 *             if a problem arises with creating the entry
	 * @throws RepositoryUpdateException
	 *             if a problem arises with updating the entry
	 * 
	 */
	public boolean createMappersEntry(String anId, Vector nameValues,
			boolean isOverwrite, String aLogName) throws RepositoryCreateException, RepositoryUpdateException {

		// Each kind of library entry has its own name generator; the same id yields different full
		// names for mappers, mappings, schemas, parsers and protocols.
		String fullEntryName = ClientNameGenerator.generateIGLMappersName(anId);
		return super.createEntry(fullEntryName, nameValues, isOverwrite, aLogName);
	}
	/**
	 * Create a new mappings entry in the repository
	 * 
	 * @param anId -
	 *            id of the entry
	 * @param nameValues -
	 *            the vector containing the name/value attributes
	 * @param isOverwrite -
	 *            whether to overwrite an existing entry
	 * @param aLogName -
	 *            the name of the log being written to
	 * 
	 * @returns true if this is successful
	 * 
	 * @throws RepositoryCreateException
	 *             if a problem arises with creating the entry
	 * @throws RepositoryUpdateException
	 *             if a problem arises with updating the entry
	 * 
	 */
	public boolean createMappingsEntry(String anId, Vector nameValues,
			boolean isOverwrite, String aLogName) throws RepositoryCreateException, RepositoryUpdateException {

		String fullEntryName = ClientNameGenerator.generateIGLMappingsName(anId);
		return super.createEntry(fullEntryName, nameValues, isOverwrite, aLogName);
	}

	/**
	 * Create a new schemas entry in the repository
	 * 
	 * @param anId -
	 *            id of the entry
	 * @param nameValues -
	 *            the vector containing the name/value attributes
	 * @param isOverwrite -
	 *            whether to overwrite an existing entry
	 * @param aLogName -
	 *            the name of the log being written to
	 * 
	 * @returns true if this is successful
	 * 
	 * @throws RepositoryCreateException
	 *             if a problem arises with creating the entry
	 * @throws RepositoryUpdateException
	 *             if a problem arises with updating the entry
	 * 
	 */
	public boolean createSchemasEntry(String anId, Vector nameValues,
			boolean isOverwrite, String aLogName) throws RepositoryCreateException, RepositoryUpdateException {

		String fullEntryName = ClientNameGenerator.generateIGLSchemasName(anId);
		return super.createEntry(fullEntryName, nameValues, isOverwrite, aLogName);
	}

	/**
	 * Create a new parsers entry in the repository
	 * 
	 * @param anId -
	 *            id of the entry
	 * @param nameValues -
	 *            the vector containing the name/value attributes
	 * @param isOverwrite -
	 *            whether to overwrite an existing entry
	 * @param aLogName -
	 *            the name of the log being written to
	 * 
	 * @returns true if this is successful
	 * 
	 * @throws RepositoryCreateException
	 *             if a problem arises with creating the entry
	 * @throws RepositoryUpdateException
	 *             if a problem arises with updating the entry
	 * 
	 */
	public boolean createParsersEntry(String anId, Vector nameValues,
			boolean isOverwrite, String aLogName) throws RepositoryCreateException, RepositoryUpdateException {

		String fullEntryName = ClientNameGenerator.generateIGLParsersName(anId);
		return super.createEntry(fullEntryName, nameValues, isOverwrite, aLogName);
	}

	/**
	 * Create a new protocols entry in the repository
	 * 
	 * @param anId -
	 *            id of the entry
	 * @param nameValues -
	 *            the vector containing the name/value attributes
	 * @param isOverwrite -
	 *            whether to overwrite an existing entry
	 * @param aLogName -
	 *            the name of the log being written to
	 * 
	 * @returns true if this is successful
	 * 
	 * @throws RepositoryCreateException
	 *             if a problem arises with creating the entry
	 * @throws RepositoryUpdateException
	 *             if a problem arises with updating the entry
	 * 
	 */
	public boolean createProtocolsEntry(String anId, Vector nameValues,
			boolean isOverwrite, String aLogName) throws RepositoryCreateException, RepositoryUpdateException {

		String fullEntryName = ClientNameGenerator.generateIGLProtocolsName(anId);
		return super.createEntry(fullEntryName, nameValues, isOverwrite, aLogName);
	}

	/**
	 * Does the given mappers id exist in the repository
	 * 
	 * @param anId -
	 *            id of the entry of interest
	 * @param aLogName -
	 *            name of the log being written to
	 * 
	 * @return true if the id is present, false otherwise
	 */
	public boolean existsMappersEntry(String anId, String aLogName) {
		String fullName = ClientNameGenerator.generateIGLMappersName(anId);
		return super.existsEntry(fullName, aLogName);
	}


	/**
	 * Does the given mappings id exist in the repository
	 * 
	 * @param anId -
	 *            id of the entry of interest
	 * @param aLogName -
	 *            name of the log being written to
	 * 
	 * @return true if the id is present, false otherwise
	 */
	public boolean existsMappingsEntry(String anId, String aLogName) {
		String fullName = ClientNameGenerator.generateIGLMappingsName(anId);
		return super.existsEntry(fullName, aLogName);
	}

	/**
	 * Does the given parsers id exist in the repository
	 * 
	 * @param anId -
	 *            id of the entry of interest
	 * @param aLogName -
	 *            name of the log being written to
	 * 
	 * @return true if the id is present, false otherwise
	 */
	public boolean existsParsersEntry(String anId, String aLogName) {
		String fullName = ClientNameGenerator.generateIGLParsersName(anId);
		return super.existsEntry(fullName, aLogName);
	}

	/**
	 * Does the given protocols id exist in the repository
	 * 
	 * @param anId -
	 *            id of the entry of interest
	 * @param aLogName -
	 *            name of the log being written to
	 * 
	 * @return true if the id is present, false otherwise
	 */
	public boolean existsProtocolsEntry(String anId, String aLogName) {
		String fullName = ClientNameGenerator.generateIGLProtocolsName(anId);
		return super.existsEntry(fullName, aLogName);
	}

	/**
	 * Does the given schema id exist in the repository
	 * 
	 * @param anId -
	 *            id of the entry of interest
	 * @param aLogName -
	 *            name of the log being written to
	 * 
	 * @return true if the id is present, false otherwise
	 */
	public boolean existsSchemasEntry(String anId, String aLogName) {
		String fullName = ClientNameGenerator.generateIGLSchemasName(anId);
		return super.existsEntry(fullName, aLogName);
	}

	/**
	 * Get the IGL parameters for a particular gateway library id from the
	 * repository
	 * 
	 * @param anId -
	 *            the id of the record of interest
	 * @param aLogName -
	 *            the name of the log being written to
	 * 
	 * @return the IGL param object
	 * 
	 * @throws RepositoryLocateException
	 *             if there's a problem creating the query
	 */
	public IGLParams getParamsForId(String anId, String aLogName)
			throws RepositoryLocateException {
		
		// Reduced to the root so that the protocols, parsers and mappers entries are all looked up
		// under the same id.
		String rootId = ClientNameGenerator.extractIGLRoot(anId);
		
		IGLParams iglParams = null;
		Vector nvps;

		String fullProtocolsName = ClientNameGenerator.generateIGLProtocolsName(rootId);
		// The protocols entry must come first: it builds the IGLParams object that the parsers and
		// mappers details are merged into.
		nvps = super.getDetails(fullProtocolsName, aLogName);
		try {
			// A malformed protocols entry is reported as RepositoryLocateException with only the
			// original message.
			iglParams = new IGLParams(nvps);
		} catch (BadParameterException bpex) {
			throw new RepositoryLocateException(bpex.getMessage());
		}			

		String fullParsersName = ClientNameGenerator.generateIGLParsersName(rootId);
		nvps = super.getDetails(fullParsersName, aLogName);
		iglParams.setIGLParams(nvps);

		String fullMappersName = ClientNameGenerator.generateIGLMappersName(rootId);
		nvps = super.getDetails(fullMappersName, aLogName);
		iglParams.setIGLParams(nvps);

		// Now if we have a schema defined for the parser, we want to get that
		// too
		String schemaName =iglParams.getSchemaName();
		// A schema file is written only when a non-empty schema name was read; otherwise no schema
		// file is set on the result.
		if (null != schemaName && !("".equals(schemaName))) {
			// Each call writes a new file to disk, so every lookup of a library with a schema adds
			// a file to the schema directory.
			String schemaFileName = getSchemaFileName(schemaName, aLogName);
			if (null != schemaFileName && !("".equals(schemaFileName))) {
				iglParams.setSchemaFile(schemaFileName);
			}
		}
		
		//and the mapping here
		String mappingName =iglParams.getMappingName();
		// A mapping file is written only for a non-empty mapping name, and is also rewritten on
		// each lookup.
		if (null != mappingName && !("".equals(mappingName))) {
			String mappingFileName = getMappingFileName(mappingName, aLogName);
			if (null != mappingFileName && !("".equals(mappingFileName))) {
				iglParams.setMappingFile(mappingFileName);
			}
		}
		
		return iglParams;

	}

	/*
	 * Get the schema file for a schema
	 */
	private String getSchemaFileName(String aSchemaName, String aLogName)
			throws RepositoryLocateException {
		
		// Only this one attribute is fetched from the schemas entry.
		String[] detailsToGet = {"invoschemaxml"};
		
		Vector vals = super.getNamedDetails(ClientNameGenerator
				.generateIGLSchemasName(aSchemaName), detailsToGet, aLogName);

		// Exactly one value is required; with none or more than one, no file is written and null
		// is returned.
		if (null != vals && 1 == vals.size()) {
			NameValuePair nvp = (NameValuePair) vals.firstElement();
			String schema = (String) nvp.getValue();
			String dir = ConfigurationManager
					.getConfigFileValue("SCHEMAFILEDIRECTORY");

			// The millisecond suffix gives each write its own name, for example a directory
			// "/schemas", the name "orders" and a time of 1234 give "/schemas/orders_1234".
			String fileName = dir + "/" + aSchemaName + "_"
					+ System.currentTimeMillis();

			// Pruning runs before the write, so afterwards the previous newest file and the new
			// one both remain.
			cleanOldFiles(dir, aSchemaName);

			try {
				writeInfoToFile(fileName, schema);
				schema = null;
				nvp = null;
			} catch (Exception e) {
				// The message includes the target path so a directory or permission problem can be
				// traced from the log.
				throw new RepositoryLocateException(
						"Error writing the Schema contents for:" + aSchemaName
								+ " to the file:" + fileName + " = "
								+ e.getMessage());
			} finally {
				schema = null;
				nvp = null;
			}
			// The path of the file just written; the IGLParams object refers to the file, not to
			// the schema text.
			return fileName;
		}

		return null;
	}
	/*
	 * Get the mapping file for a mapping
	 */
	private String getMappingFileName(String aMappingName, String aLogName)
			throws RepositoryLocateException {
		
		// Only this one attribute is fetched from the mappings entry.
		String[] detailsToGet = {"invomappingxml"};
		
		Vector vals = super.getNamedDetails(ClientNameGenerator
				.generateIGLMappingsName(aMappingName), detailsToGet, aLogName);

		// Exactly one value is required; otherwise null is returned and no file is written.
		if (null != vals && 1 == vals.size()) {
			NameValuePair nvp = (NameValuePair) vals.firstElement();
			String mapping = (String) nvp.getValue();
			// Mapping files go to the same directory as schema files.
			String dir = ConfigurationManager
					.getConfigFileValue("SCHEMAFILEDIRECTORY");

			String fileName = dir + "/" + aMappingName + "_"
					+ System.currentTimeMillis();

			// Pruning is keyed by name alone, not by kind of file, because only the name is passed
			// to the filter.
			cleanOldFiles(dir, aMappingName);

			try {
				writeInfoToFile(fileName, mapping);
				mapping = null;
				nvp = null;
			} catch (Exception e) {
				throw new RepositoryLocateException(
						"Error writing the Mapping contents for:" + aMappingName
								+ " to the file:" + fileName + " = "
								+ e.getMessage());
			} finally {
				mapping = null;
				nvp = null;
			}
			return fileName;
		}

		return null;
	}
	

	private void writeInfoToFile(String fileName, String contentsToWrite)
			throws Exception {

		// Write the contents to the named file as ISO-8859-1
		File file = new File(fileName);
		OutputStream fout = new FileOutputStream(file);
		try {
			OutputStream bout = new BufferedOutputStream(fout);
			// The writer encodes as ISO-8859-1, so characters outside that set are replaced rather
			// than written as they are.
			OutputStreamWriter out = new OutputStreamWriter(bout, "8859_1");

			out.write(contentsToWrite);
			out.flush();
			// Closing the writer also closes the wrapped streams; the two closes that follow act on
			// streams that are already closed.
			out.close();
			bout.close();
		} finally {
			fout.close();
		}
	}

	/*
	 * Keep only the newest matching file in the directory, deleting the rest
	 */
	private void cleanOldFiles(String dirName, String fileFilter) {

		// With no directory configured, nothing is deleted.
		if (dirName != null) {
			File dir = new File(dirName);

			IgmFileFilter filter = new IgmFileFilter(fileFilter);
			// File.list returns null when the path is not a readable directory; then nothing is
			// deleted.
			String[] files = dir.list(filter);
			// With zero or one matching file, there is nothing to prune.
			if (null != files && files.length > 1) {
				// In reverse lexical order the name with the largest suffix comes first and is
				// kept; this matches time order while the suffixes have the same number of digits.
				Arrays.sort(files, Collections.reverseOrder());
				File deleteThisFile = null;
				for (int i = 1; i < files.length; i++) {
					deleteThisFile = new File(dirName + "/" + files[i]);
					// The result of the delete is not checked; a file that cannot be removed
					// stays, and the loop goes on.
					deleteThisFile.delete();
					deleteThisFile = null;
				}
			}
			filter = null;
			files = null;
			dir = null;
		}
	}

}
