package com.brivatec.invobroker.filter;

import java.net.URI;

import javax.tools.SimpleJavaFileObject;

/**
 * A Java source file held in a String, handed to the compiler by FilterManager.
 */
public class StringJFO extends SimpleJavaFileObject {

	private final String source;

	/**
	 * @param fileName the name of the source file, e.g. "EventFilter.java"
	 * @param source the Java source code
	 */
	public StringJFO(String fileName, String source) {
		super(URI.create("string:///" + fileName), Kind.SOURCE);
		this.source = source;
	}

	@Override
	public CharSequence getCharContent(boolean ignoreEncodingErrors) {
		return source;
	}
}
