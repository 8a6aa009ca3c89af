/*
 * Stand-in for the java.rmi.activation API, removed from the JDK in Java 17 (rmid itself is not
 * rebuilt): only the members the project calls. This JVM is the one activation group; objects
 * are registered, created and exported in-process. It must be on the boot class path at run time
 * (-Xbootclasspath/a:), since a JVM loads java.* classes from there only.
 */
package java.rmi.activation;

import java.io.Serializable;

public class ActivationGroupID implements Serializable {
    private static final long serialVersionUID = 1L;
}
