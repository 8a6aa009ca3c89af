/*
 * Receives remote calls for the registry object, works out which of its four operations each call
 * names, reads any String argument from the call stream, runs the matching method on the server
 * object and writes the result back. A negative operation number means the caller named the method
 * by a per-method hash, which is mapped to an index. Otherwise the caller must send the interface
 * hash. Table order, switch cases and the stub's operation numbers must all agree.
 */
package com.brivatec.invobroker.activationRegistry;

import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class ActivationRegistry_Skel implements Skeleton {

     /**
      * Array position is the operation number 0 to 3 used by the switch below and by the stub's
      * newCall, so reordering breaks both.
      */
     private static final Operation[] operations = {
	new Operation("boolean addGateway(java.lang.String)"),
	new Operation("boolean addGateways()"),
	new Operation("void removeGateway(java.lang.String)"),
	new Operation("boolean removeGateways()")
    };

     private static final long interfaceHash = -7370677624245791308L;

     public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	// Each hash constant equals the one the stub passes for the same method, for example the
	// addGateway hash maps to operation 0; an unknown hash is rejected.
	if (opnum < 0) {
	    if (hash == 6055171495145449518L) {
		opnum = 0;
	    } else if (hash == -271237401119221388L) {
		opnum = 1;
	    } else if (hash == -7807300290769250664L) {
		opnum = 2;
	    } else if (hash == -4535344402098475735L) {
		opnum = 3;
	    } else {
		throw new UnmarshalException("invalid method hash");
	    }
	} else {
	    // A non-negative operation number is trusted only when the caller's interface hash matches
	    // this one.
	    if (hash != interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
	}

	// Throws ClassCastException if the dispatched object is not an ActivationRegistry.
	ActivationRegistry server = (ActivationRegistry) obj;
	switch (opnum) {
	case 0: // addGateway(java.lang.String)
	{
	    java.lang.String $param_String_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		// Released in finally so the input is freed even when unmarshalling fails, and always
		// before the server method runs.
		call.releaseInputStream();
	    }
	    boolean $ret = server.addGateway($param_String_1);
	    try {
		// Passing true marks a normal return; exceptions thrown by the server method leave
		// dispatch before a result stream is opened.
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($ret);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 1: // addGateways()
	{
	    // No arguments to read, so the input is released at once.
	    call.releaseInputStream();
	    boolean $ret = server.addGateways();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($ret);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 2: // removeGateway(java.lang.String)
	{
	    java.lang.String $param_String_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    server.removeGateway($param_String_1);
	    try {
		// The result stream is still opened for this void method to signal a normal return, though
		// nothing is written.
		java.io.ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 3: // removeGateways()
	{
	    call.releaseInputStream();
	    boolean $ret = server.removeGateways();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($ret);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	default:
	    throw new UnmarshalException("invalid method number");
	}
    }

    public Operation[] getOperations() {
	// A copy is returned so callers cannot alter the shared table.
	return (Operation[]) operations.clone();
    }

}
