/*
 * Stand-in for the java.rmi.activation API, removed from the JDK in Java 17 (rmid itself is not
 * rebuilt): only the members the project calls. This JVM is the one activation group; objects
 * are registered, created and exported in-process. It must be on the boot class path at run time
 * (-Xbootclasspath/a:), since a JVM loads java.* classes from there only.
 */
package java.rmi.activation;

import java.io.Serializable;
import java.util.Properties;

/** A group's description; the group here is always this JVM, so it carries nothing used. */
public class ActivationGroupDesc implements Serializable {
    private static final long serialVersionUID = 1L;

    public ActivationGroupDesc(Properties overrides, Object commandEnvironment) {
    }
}
