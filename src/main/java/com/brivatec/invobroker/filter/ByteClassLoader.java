package com.brivatec.invobroker.filter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.tools.JavaFileObject;

/**
 * Defines classes from the class files that ByteJavaFileManager keeps in a store.
 */
public class ByteClassLoader extends ClassCreator {

	private final Map<String, JavaFileObject> store;

	public ByteClassLoader(Map<String, JavaFileObject> store) {
		this.store = store;
	}

	@Override
	public Class<?> findClass(String name) throws ClassNotFoundException {
		return createClass(name, getClassBytes(name));
	}

	/**
	 * Returns the compiled bytes of the named class.
	 * @throws ClassNotFoundException if the store holds no class of that name
	 */
	public byte[] getClassBytes(String name) throws ClassNotFoundException {
		JavaFileObject classFile = store.get(name);
		if (classFile == null) {
			throw new ClassNotFoundException(name);
		}
		try (InputStream in = classFile.openInputStream()) {
			return in.readAllBytes();
		} catch (IOException ioe) {
			throw new ClassNotFoundException(name, ioe);
		}
	}
}
