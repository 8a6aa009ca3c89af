/*
 * Stand-in for the java.rmi.activation API, removed from the JDK in Java 17 (rmid itself is not
 * rebuilt): only the members the project calls. This JVM is the one activation group; objects
 * are registered, created and exported in-process. It must be on the boot class path at run time
 * (-Xbootclasspath/a:), since a JVM loads java.* classes from there only.
 */
package java.rmi.activation;

import java.lang.reflect.Constructor;
import java.rmi.MarshalledObject;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteServer;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A remote object that is registered under an ActivationID and exported in this JVM. */
public abstract class Activatable extends RemoteServer {
    private static final long serialVersionUID = 1L;
    private static final Map<ActivationID, Activatable> EXPORTED = new ConcurrentHashMap<>();
    private final ActivationID id;

    /** Registers this object under a new id and exports it on the given port (0: anonymous). */
    protected Activatable(String location, MarshalledObject<?> data, boolean restart, int port)
            throws ActivationException, RemoteException {
        this(new ActivationID(), port);
    }

    /** Exports this object, already registered under id, on the given port (0: anonymous). */
    protected Activatable(ActivationID id, int port) throws RemoteException {
        this.id = id;
        UnicastRemoteObject.exportObject(this, port);
        EXPORTED.put(id, this);
    }

    protected ActivationID getID() {
        return id;
    }

    /**
     * Creates the object the descriptor names through its (ActivationID, MarshalledObject)
     * constructor, exported in this JVM, and returns its stub.
     */
    public static Remote register(ActivationDesc desc) throws ActivationException, RemoteException {
        if (ActivationGroup.currentGroupID() == null) {
            throw new ActivationException("no activation group in this VM");
        }
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Class<?> type = Class.forName(desc.className, true,
                    loader != null ? loader : ClassLoader.getSystemClassLoader());
            Constructor<?> ctor = type.getDeclaredConstructor(ActivationID.class, MarshalledObject.class);
            ctor.setAccessible(true);
            return RemoteObject.toStub((Remote) ctor.newInstance(new ActivationID(), desc.data));
        } catch (ReflectiveOperationException e) {
            throw new ActivationException("cannot create " + desc.className + ": "
                    + (e.getCause() != null ? e.getCause() : e));
        }
    }

    /** Forgets the object's registration; it stays exported until inactive is called. */
    public static void unregister(ActivationID id) throws ActivationException, RemoteException {
        if (!EXPORTED.containsKey(id)) {
            throw new UnknownObjectException("unknown object " + id);
        }
    }

    /** Unexports the object; true if it was active. */
    public static boolean inactive(ActivationID id) throws ActivationException, RemoteException {
        Activatable obj = EXPORTED.remove(id);
        if (obj == null) {
            return false;
        }
        try {
            return UnicastRemoteObject.unexportObject(obj, true);
        } catch (NoSuchObjectException e) {
            return false;
        }
    }
}
