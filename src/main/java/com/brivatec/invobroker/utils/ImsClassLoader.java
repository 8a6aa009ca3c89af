package com.brivatec.invobroker.utils;

import com.brivatec.log.InvobrokerLogger;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;

/**
 * Loads Mapping Design Classes
 */
public class ImsClassLoader
{
    /**
     * The single shared instance; the private constructor prevents any other.
     */
    public static final ImsClassLoader instance = new ImsClassLoader();
    
    /**
     * locks class loader instance to prevent instantiation
     *
     */
    private ImsClassLoader() {
    }

    /**
     * Loads and returns an instance of the Mappable Implementation Class.
     */
    public Mappable getMappingClassOld(String jarName)
    {
        try
        {
            File jarFile = new File(jarName);
            URL url = jarFile.toURL();
            URL[] urls = new URL [] { url };
            ClassLoader cl = new URLClassLoader(urls);
            // A new URLClassLoader is built on every call, so each call loads a fresh copy of the
            // class and nothing is cached.
            Class cls = cl.loadClass("com.mapforce.Mapper");
            
            return (Mappable) cls.newInstance();
        }
        catch (Exception e)
        {
            System.out.println("Exception in  ImsClassLoader.getMappingClass " + e);
            return null;
        }
        
    }
	
    /**
     * Loads and returns an instance of the Mappable Mapper Class.
     */
    public synchronized Mappable getMappingClassNew(String jarName)
    {
        // Caches one instance per jar path and reuses it until replaceMappingClass removes it,
        // even if the jar changes.
        Object instance = classInstances.get(jarName);
        if ( instance != null )
        {
            return (Mappable)instance; // reuse instance, don't re-load class
        }
        try
        {
            File jarFile = new File(jarName);
            URL url = jarFile.toURL();
            URL[] urls = new URL [] { url };
            ClassLoader cl = new URLClassLoader(urls);
            Class cls = cl.loadClass("com.mapforce.Mapper");
			instance = cls.newInstance();

			classInstances.put(jarName, instance);
			                        
            return (Mappable) instance;
        }
        catch (Exception e)
        {
            InvobrokerLogger.error("Exception in ImsClassLoader.getMappingClass ", e);
            return null;
        }
        
    }
          
    /**
     * Loads and returns an instance of the Mappable Mapper Class.
     * If class mapper has been previously loaded it will return
     * instance from cache if it appears to be unchanged.
     */
    public synchronized Mappable getMappingClass(String jarName)
    {
        // Reuses the cached instance only while the jar's lastModified is not newer than the time
        // recorded at load.
        Instance instance = (Instance)classInstances.get(jarName);
        try
        {            
            File jarFile = new File(jarName);
            if ( instance != null )
            {                
                // lastModified returns 0 for a missing file, so a cached instance keeps being
                // reused after its jar is deleted.
                if ( instance.modified >= jarFile.lastModified() )
                {
                    return (Mappable) instance.ref; // reuse instance, don't re-load class
                }
            }
            else instance = new Instance(); // create new instance
            
            URL url = jarFile.toURL();
            URL[] urls = new URL [] { url };
            URLClassLoader cl = new URLClassLoader(urls);
            Class cls = cl.loadClass("com.mapforce.Mapper");
			instance.ref = cls.newInstance();			
			// Records the jar time of this load so the next call can tell whether the jar changed.
			if ( instance.loader != null )
			{
				try { instance.loader.close(); } catch (Exception ignored) { }
			}
			instance.loader = cl;
			instance.modified = jarFile.lastModified();
			classInstances.put(jarName, instance);
			
            return (Mappable)instance.ref;          
        }
        catch (Exception e)
        {
            // Load failures return null instead of throwing, so callers must check for null.
            InvobrokerLogger.error("Exception in ImsClassLoader.getMappingClass ", e);
            return null;
        }
    }

    /**
     * Replaces a mapping class in the in-memory cache to
     * ensure next reference to the class is refreshed from the jar file
     */
    public synchronized void replaceMappingClass(String jarName)
    {
           // The next getMappingClass or getMappingClassNew call for this jar loads the class
           // again.
           classInstances.remove(jarName);
    }
    
    /**
     * Keyed by jar path; getMappingClassNew stores bare instances here and getMappingClass stores
     * Instance wrappers.
     */
    private HashMap classInstances = new HashMap();
    private class Instance
    {
        public Object ref;
        public long  modified;
        public URLClassLoader loader;
        public Instance(){};
		public Instance(Object ref, long modified)
		{
			this.ref = ref;
			this.modified = modified;
		}
    }	
}
