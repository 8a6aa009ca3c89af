package com.brivatec.invobroker.filter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Map;

import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;

/**
 * A file manager that keeps every class the compiler writes in memory: the class file is put
 * into the given store under its binary name. Everything else goes to the wrapped manager.
 */
public class ByteJavaFileManager<M extends JavaFileManager> extends ForwardingJavaFileManager<M> {

	private final Map<String, JavaFileObject> store;

	public ByteJavaFileManager(M fileManager, Map<String, JavaFileObject> store) {
		super(fileManager);
		this.store = store;
	}

	@Override
	public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind,
			FileObject sibling) {
		JavaFileObject classFile = new ByteJFO(className, kind);
		store.put(className, classFile);
		return classFile;
	}

	/**
	 * A compiled class file whose bytes stay in memory.
	 */
	private static class ByteJFO extends SimpleJavaFileObject {

		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		ByteJFO(String className, Kind kind) {
			super(URI.create("bytes:///" + className.replace('.', '/') + kind.extension), kind);
		}

		@Override
		public OutputStream openOutputStream() {
			bytes.reset();
			return bytes;
		}

		@Override
		public InputStream openInputStream() {
			return new ByteArrayInputStream(bytes.toByteArray());
		}
	}
}
