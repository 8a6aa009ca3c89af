package com.brivatec.invobroker.filter;

/**
 * This class creates Java class after compiled.
 *
 */
public class ClassCreator extends ClassLoader {

	/**
	 * This method creates a class from a byte array
	 * @param class_name the name of the class
	 * @param bytes the array of bytes containing the compiled code
	 * @return the class object
	 */
	public Class<?> createClass(String class_name, byte[] bytes) {
		Class cl = defineClass(class_name, bytes, 0, bytes.length);
		if (cl == null) { 
			return ClassCreator.class;
		}
        else {
        	return cl;
        }
	}
}
