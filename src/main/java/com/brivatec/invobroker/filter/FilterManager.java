package com.brivatec.invobroker.filter;

import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.FilterParams;
import com.brivatec.invobroker.dataRepository.exception.RepositoryDeleteException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.utils.NameValuePair;
import com.brivatec.log.InvobrokerLogger;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.apache.log4j.Logger;

/**
 * Class which manages event filters used by the 
 * Concert system.
 *
 */
public class FilterManager {
	
	private static final String CLASS_NAME = "EventFilter";
	
	private DiagnosticCollector<JavaFileObject> diagnostics;
	private StandardJavaFileManager fileManager;
	private HashMap<String, EventFilterIF> filterMap;
	private Logger log = InvobrokerLogger.getExistingLogger("ConcertSystemManager");
	
	public static final FilterManager instance = new FilterManager();
	
	private FilterManager() {
		filterMap = new HashMap<String, EventFilterIF>();
		init();
	}
	
	/**
	 *  Initializes this object.
	 */
	private void init() {
		String[] filter_ids = (String[]) ConfigurationManager.getAllFilterIds().keySet().toArray(new String[0]);
		
		for(int i=0; i < filter_ids.length; i++) {
			try {
				loadClass(filter_ids[i], 
						ConfigurationManager.getFilterConfigData(filter_ids[i], false, 
								"ConcertSystemManager").getEventFilterBytecode());
			} catch (RepositoryLocateException rle) {
				log.error("FilterManager.init: Failed to locate filter data for filter '" + filter_ids[i] + "': " +
						rle.getMessage());
			}
		}
	}
	
	/**
	 *  Returns an event filter with the given filter id.
	 */
	public EventFilterIF getFilter(String filterId) {
		return filterMap.get(filterId);
	}
	
	/**
	 *  Creates a filter with the given parameters.
	 */
	public boolean createFilter(String anId, FilterParams aParams, boolean overwrite) {
		String java_code = aParams.getJava();
		//Compiles the supplied Java code. If compilation was successful, then a Map
		//object will be returned. If compilation failed, null will be returned.
		Map<String, JavaFileObject> store = compile(java_code);
		boolean compile_ok = (store != null);
		if(compile_ok) {
			aParams.setEventFilterBytecode(convertClassToString(store));
			EventFilterIF eventFilterImpl = null;
			try{
				Class<?> eventFilter = new ByteClassLoader(store).findClass(FilterManager.CLASS_NAME);
				eventFilterImpl = (EventFilterIF) eventFilter.newInstance();
			}catch(ClassNotFoundException cnfe) {
				log.error("FilterManager.createFilter: Failed to find class '" + FilterManager.CLASS_NAME + 
						"': " + cnfe);
				return false;
			}catch (InstantiationException ie) {
				log.error("FilterManager.createFilter: Failed to create instance of '" + FilterManager.CLASS_NAME+
						"': " + ie);
				return false;
			}catch (IllegalAccessException iae) {
				log.error("FilterManager.createFilter: Failed to access class '" + FilterManager.CLASS_NAME + 
						"': " + iae);
				return false;
			}
			boolean create_ok = ConfigurationManager.createFilter(anId, aParams, overwrite);
			if(create_ok) {
				filterMap.put(anId, eventFilterImpl);
			}
			return create_ok;
		}
		else if(java_code != null && !java_code.isEmpty()){
			//There is filter Java code but it could not be compiled. Report an error.
			log.error("FilterManager.createFilter: Failed to compile Java filter string for filter: " + anId);
		}
		return false;
	}
	
	/**
	 * 	Returns the filter params object for the filter with the given filter id.
	 */
	public FilterParams getFilterParams(final String filterId) {
		FilterParams fp = null;
		try {
			fp = ConfigurationManager.getFilterConfigData(filterId, false, log.getName());
		} catch (Exception e) {
			log.error("FilterManager.getFilterParams: Failed to retrieve filter params for filter: '" +
					filterId + "'.", e);
			return null;
		}
		return fp;
	}
	
	/**
	 *  Deletes the filter with the given filter id. An empty NameValuePair object is returned if delete is successful.
	 *  If there is an error, the NameValuePair contains an error message.
	 *  @throws RepositoryDeleteException if the filter could not be deleted.
	 *  @throws RepositoryLocateException if the filter could not be located.
	 */
	public NameValuePair deleteFilter(final String anId) throws RepositoryLocateException, RepositoryDeleteException {
		NameValuePair error_info = ConfigurationManager.deleteFilter(anId);
		if(error_info.getName().isEmpty()) {
			filterMap.remove(anId);
		}
		return error_info;
	}
	
	/**
	 *  Compiles a filter String containing Java code. The result of compilation is
	 *  a Map object that contains the generated Java class bytecode compiled from the filter String.
	 *  If compilation fails, null is returned.
	 */
	public Map<String, JavaFileObject> compile(String filter) {
		if(filter == null || filter.isEmpty()) {
			log.error("FilterManager.compile: Invalid Filter '" + filter + "'. " +
					"Events will not be filtered.");
			return null;
		}
		
		Map<String, JavaFileObject> store = new HashMap<String, JavaFileObject>();
		
		//Creates a StringJFO structure representing the source file.
		StringJFO src = makeCode(filter);
		
		if(src == null) {
			return null;
		}
		
		//Sends the generated source file for compilation.
		return compileCode(src, store);
	}
	
	private StringJFO makeCode(String filter_text) {
		StringBuilder sb = new StringBuilder()
		.append("import com.brivatec.invobroker.event.Event;\n")
		.append("import com.brivatec.invobroker.filter.EventFilterIF;\n")
		.append("import com.brivatec.invobroker.filter.DeepCopy;\n")
		.append("import com.brivatec.invobroker.filter.TimeComparator;\n\n")
		.append("public class " + FilterManager.CLASS_NAME + " implements EventFilterIF {\n\n")
		.append("public boolean filterEvent(final Event event) {\n")
		.append(filter_text).append("\n")
		.append("}\n")
		.append("}\n");
		
		StringJFO src = null;
		
		try{
			src = new StringJFO(FilterManager.CLASS_NAME + ".java", sb.toString());
		}catch(Exception e) {
			log.error("FilterManager.makeCode: Failed to create StringJFO: " + e.getMessage());
			return null;
		}
		
		return src;
	}
	
	private synchronized Map<String, JavaFileObject> compileCode(StringJFO src, Map<String, JavaFileObject> store) {
		//Creates a compilation task and runs it.
		JavaCompiler.CompilationTask task = makeCompilerTask(src, store);
		if(task == null) {
			return null;
		}
		boolean hasCompiled;
		try {
			hasCompiled = task.call();
		} finally {
			try {
				fileManager.close();
			} catch (IOException ioe) {
				log.warn("FilterManager.compileCode: Failed to close file manager: " + ioe.getMessage());
			}
		}
		for(Diagnostic d : diagnostics.getDiagnostics()) {
			log.debug("FilterManager.compileCode: " + d);
		}
		if(!hasCompiled) {
			log.error("FilterManager.compileCode: Compilation failed");
			return null;
		}
		log.info("FilterManager.compileCode: Compilation Successful. Generated Class: " + store.keySet());
		return store;
	}
	
	private JavaCompiler.CompilationTask makeCompilerTask(StringJFO src, Map<String, JavaFileObject> store) {
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		
		if(compiler == null) {
			log.error("FilterManager.makeCompilerTask: Compiler not found");
			return null;
		}
		
		//Use a custom JavaFileManager so that we can manipulate the compilation output.
		diagnostics = new DiagnosticCollector<JavaFileObject>();
		StandardJavaFileManager fileMan = compiler.getStandardFileManager(diagnostics, null, null);
		fileManager = fileMan;
		ByteJavaFileManager jfm = new ByteJavaFileManager<>(fileMan,store);
		return compiler.getTask(null, jfm, diagnostics, null, null, Arrays.asList(src));
	}
	
	public String convertClassToString(Map<String, JavaFileObject> store) {
		ByteClassLoader loader = new ByteClassLoader(store);
		byte[] bytes = null;
		try {
			bytes = loader.getClassBytes(FilterManager.CLASS_NAME);
		}catch(Exception e){
			log.error("FilterManager.convertClassToString: Failed to find class '" + CLASS_NAME + "'. " + e.getMessage());
			return null;
		}
		StringBuilder class_string = new StringBuilder();
		for(int i=0; i < bytes.length; i++) {
			class_string.append(bytes[i] + ",");
		}
		
		return class_string.toString();
	}
	
	/**
	 *  Creates and loads an instance of the filter class using the 
	 *  String containing the byte code for the filter.
	 */
	private void loadClass(String filterId, String bytecode) {
		if(bytecode == null || bytecode.isEmpty()) {
			log.error("FilterManager.loadClass: There is no class to load for filter '" + filterId + "'.");
			return;
		}
		String[] byte_strings = bytecode.split(",");
		byte[] bytes = new byte[byte_strings.length];
		try {
			for(int i=0; i < byte_strings.length; i++) {
				bytes[i] = Byte.parseByte(byte_strings[i]);
			}
		} catch (NumberFormatException nfe) {
			log.error("FilterManager.loadClass: Invlaid class string for filter '" + filterId +"'. " + nfe.getMessage());
			return;
		}
		Class<?> cl = new ClassCreator().createClass(FilterManager.CLASS_NAME, bytes);
		EventFilterIF eventFilterImpl = null;
		try {
			eventFilterImpl = (EventFilterIF) cl.newInstance();
		} catch (InstantiationException ie) {
			log.error("FilterManager.loadClass: Failed to instantiate " + FilterManager.CLASS_NAME + " class. " + ie.getMessage());
			return;
		} catch (IllegalAccessException iac) {
			log.error("FilterManager.loadClass: Failed to access " + FilterManager.CLASS_NAME + " class. " + iac.getMessage());
			return;
		}
		if(eventFilterImpl != null) {
			filterMap.put(filterId, eventFilterImpl);
		}
		else {
			log.error("FilterManager.loadClass: The EventFilterIF instance is null.");
		}
	}
}
