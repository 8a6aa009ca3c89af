/*
 * Stand-in for the java.rmi.activation API, removed from the JDK in Java 17 (rmid itself is not
 * rebuilt): only the members the project calls. This JVM is the one activation group; objects
 * are registered, created and exported in-process. It must be on the boot class path at run time
 * (-Xbootclasspath/a:), since a JVM loads java.* classes from there only.
 */
package java.rmi.activation;

/** The activation group: this JVM, once createGroup has been called. */
public class ActivationGroup {
    private static ActivationGroupID current;
    private static final ActivationSystem SYSTEM = desc -> new ActivationGroupID();

    private ActivationGroup() {
    }

    public static synchronized ActivationGroupID currentGroupID() {
        return current;
    }

    public static ActivationSystem getSystem() throws ActivationException {
        return SYSTEM;
    }

    public static synchronized ActivationGroup createGroup(ActivationGroupID id, ActivationGroupDesc desc, long incarnation)
            throws ActivationException {
        if (current != null) {
            throw new ActivationException("group for this VM already exists");
        }
        current = id;
        return new ActivationGroup();
    }
}
