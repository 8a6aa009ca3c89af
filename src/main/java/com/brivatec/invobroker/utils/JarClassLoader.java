package com.brivatec.invobroker.utils;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads a gateway type's protocol, parser and mapper classes from the type's jar.
 */
public class JarClassLoader extends URLClassLoader
{
    public JarClassLoader(URL[] urls)
    {
        super(urls, JarClassLoader.class.getClassLoader());
    }

    /**
     * Defines the named class from the jar itself, not through the parent.
     */
    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException
    {
        return super.findClass(name);
    }
}
