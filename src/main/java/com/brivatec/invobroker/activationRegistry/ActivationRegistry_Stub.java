/*
 * Client-side proxy for the remote registry: each ActivationRegistryIF method forwards over the
 * inherited RemoteRef and returns the remote result. A static initializer checks by reflection
 * whether RemoteRef has invoke(Remote, Method, Object[], long). If it does, calls pass the
 * reflected interface Method, the arguments and a per-method hash. Otherwise each call builds a
 * RemoteCall from an operation number and the interface hash, writes arguments, invokes, reads any
 * boolean result and releases the call. Both paths rethrow RuntimeException and RemoteException
 * unchanged and wrap other checked exceptions.
 */
package com.brivatec.invobroker.activationRegistry;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class ActivationRegistry_Stub extends RemoteStub implements ActivationRegistryIF, Remote {

     /**
      * Array positions give the operation numbers sent on the fallback path and must match the
      * skeleton's table.
      */
     private static final Operation[] operations = {
	new Operation("boolean addGateway(java.lang.String)"),
	new Operation("boolean addGateways()"),
	new Operation("void removeGateway(java.lang.String)"),
	new Operation("boolean removeGateways()")
    };

     private static final long interfaceHash = -7370677624245791308L;

     private static final long serialVersionUID = 2;

     /**
      * Set once during class initialization and then read by every method to choose the call path.
      */
     private static boolean useNewInvoke;

     private static Method $method_addGateway_0;

     private static Method $method_addGateways_1;

     private static Method $method_removeGateway_2;

     private static Method $method_removeGateways_3;

     static {
	try {
	    // Probes for the newer invoke signature; NoSuchMethodException leaves useNewInvoke false.
	    Class<?> cl = Class.forName("java.rmi.server.RemoteRef");
	    cl.getMethod("invoke", new Class[] {
		Class.forName("java.rmi.Remote"),
		Class.forName("java.lang.reflect.Method"),
		Class.forName("[Ljava.lang.Object;"),
		long.class
	    });
	    useNewInvoke = true;
	    // The Method fields are only resolved when the newer path is available; on the fallback
	    // path they stay null and are never read.
	    Class<?> clazz = Class.forName("com.brivatec.invobroker.activationRegistry.ActivationRegistryIF");
	    $method_addGateway_0 = clazz.getMethod("addGateway", new Class[] {Class.forName("java.lang.String")});
	    $method_addGateways_1 = clazz.getMethod("addGateways", new Class[] {});
	    $method_removeGateway_2 = clazz.getMethod("removeGateway", new Class[] {Class.forName("java.lang.String")});
	    $method_removeGateways_3 = clazz.getMethod("removeGateways", new Class[] {});
	} catch (java.lang.NoSuchMethodException e) {
	    useNewInvoke = false;
	} catch (java.lang.ClassNotFoundException e) {
	    // A missing class makes stub initialization fail with an error, since a static initializer
	    // cannot throw checked exceptions.
	    throw new java.lang.NoClassDefFoundError(e.getMessage());
	}
    }

    // constructors
    public ActivationRegistry_Stub() {
	super();
    }

    public ActivationRegistry_Stub(RemoteRef ref) {
	super(ref);
    }

    // methods from remote interfaces

    // implementation of addGateway(String)
    public boolean addGateway(java.lang.String $param_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The boxed Boolean from invoke is unwrapped; this hash is the one the skeleton maps to
		// operation 0.
		return ((Boolean) ref.invoke(this, $method_addGateway_0, new Object[] {$param_String_1}, 6055171495145449518L)).booleanValue();
	    } else {
		// Operation 0 with the interface hash; the skeleton refuses the call if that hash differs
		// from its own.
		RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 0, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_String_1);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		// Sends the call and waits; a remote exception surfaces here before any result is read.
		ref.invoke(call);
		boolean $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    // In finally so the call is released whether or not the boolean could be read.
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    // Runtime and remote exceptions pass through unchanged; any other checked exception is
	    // wrapped in UnexpectedException because only RemoteException is declared.
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of addGateways()
    public boolean addGateways()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// No-argument method, so null is passed as the argument array.
		return ((Boolean) ref.invoke(this, $method_addGateways_1, null, -271237401119221388L)).booleanValue();
	    } else {
		RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 1, interfaceHash);
		// No arguments to write, so the call is invoked straight after creation.
		ref.invoke(call);
		boolean $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of removeGateway(String)
    public void removeGateway(java.lang.String $param_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Void method: the returned object is ignored.
		ref.invoke(this, $method_removeGateway_2, new Object[] {$param_String_1}, -7807300290769250664L);
	    } else {
		RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 2, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_String_1);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		// Nothing to read back, so the call is released right after invoke; if invoke throws, done
		// is not reached.
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of removeGateways()
    public boolean removeGateways()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Hash matches the skeleton's mapping to operation 3; the boolean result is unwrapped.
		return ((Boolean) ref.invoke(this, $method_removeGateways_3, null, -4535344402098475735L)).booleanValue();
	    } else {
		RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 3, interfaceHash);
		ref.invoke(call);
		boolean $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    // Releases the call even when reading the result fails.
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

}
