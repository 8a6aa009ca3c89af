/*
 * Receives remote calls for an InvobrokerGatewayManager object and runs them on that object. A
 * caller picks the method in one of two ways: by a position in the operations table, checked
 * against a single interface hash, or by a per-method hash that dispatch turns into that position.
 * For the chosen position, dispatch reads the arguments from the call's input stream in declared
 * order and releases that stream. It then invokes the matching server method, opens the result
 * stream and writes the return value, if there is one. Faults in reading become UnmarshalException
 * and faults in writing become MarshalException, while exceptions from the server method leave
 * dispatch unchanged.
 */
package com.brivatec.invobroker.gatewayManager;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams;
import com.brivatec.invobroker.utils.NameValuePair;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Holds no per-call state: the only fields are the two static constants, and every value for a
 * call lives in locals of dispatch, so one instance can serve any number of calls and any server
 * object passed in.
 */
public final class InvobrokerGatewayManager_Skel
    implements java.rmi.server.Skeleton
{
    /**
     * Signatures of the 29 remote methods, whose array index is the operation number that selects
     * each one in dispatch; the hash table and the switch cases in dispatch follow this same
     * order, so adding, removing or reordering a method means changing all three together.
     */
    private static final Operation[] operations = {
	new Operation("void auditGateway(java.lang.String)"),
	new Operation("void auditGateways()"),
	new Operation("void backupRepository()"),
	new Operation("java.util.HashMap getAllExportGatewayIds()"),
	new Operation("java.util.HashMap getAllExternalDeviceIds()"),
	new Operation("java.util.HashMap getAllImportGatewayIds()"),
	new Operation("java.util.HashMap getGatewayStates()"),
	new Operation("java.util.Vector getLogTags()"),
	new Operation("java.util.HashMap getSolutions()"),
	new Operation("java.util.Vector getSolutionsForExternalDeviceId(java.lang.String)"),
	new Operation("java.util.Vector getSolutionsForGatewayId(java.lang.String)"),
	new Operation("java.util.HashMap getSolutionsForUser(java.lang.String)"),
	new Operation("void installGateway(java.lang.String, boolean, boolean)"),
	new Operation("java.lang.String loginInvobroker(java.lang.String, java.lang.String)"),
	new Operation("void refreshGateway(java.lang.String)"),
	new Operation("void refreshGateways()"),
	new Operation("com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams retrieveExternalDeviceConfigData(java.lang.String)"),
	new Operation("com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams retrieveGatewayConfigData(java.lang.String)"),
	new Operation("java.lang.String retrieveGatewayState(java.lang.String)"),
	new Operation("com.brivatec.invobroker.utils.NameValuePair retrieveLastProcessedFileData(java.lang.String)"),
	new Operation("com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams retrieveSolutionConfigData(java.lang.String)"),
	new Operation("void shutdownGateway(java.lang.String)"),
	new Operation("void shutdownInvobroker()"),
	new Operation("void startGateway(java.lang.String)"),
	new Operation("void startInvobroker(java.lang.String)"),
	new Operation("void stopGateway(java.lang.String)"),
	new Operation("com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams updateExternalDeviceConfigData(java.lang.String, com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams, java.lang.String)"),
	new Operation("com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams updateGatewayConfigData(java.lang.String, com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams)"),
	new Operation("com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams updateSolutionConfigData(java.lang.String, com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams)")
    };
    
    /**
     * Checked only when a call arrives with a non-negative operation number; a mismatch rejects
     * the call before any argument is read or any server method runs.
     */
    private static final long interfaceHash = -4481423290376046110L;
    
    /**
     * Reports the method list that this dispatcher understands, indexed the same way as the
     * operation numbers.
     */
    public Operation[] getOperations() {
	// A copy is returned so a caller that replaces or reorders entries cannot disturb the static
	// table; the Operation objects inside are still shared with it.
	return (Operation[]) operations.clone();
    }

    /**
     * Resolves the target method from opnum or hash and then runs exactly one switch case for it.
     * The obj argument must be an InvobrokerGatewayManager, otherwise the cast below fails with
     * ClassCastException before any argument is read. The throws Exception clause lets whatever
     * the server method throws pass straight out.
     */
    @SuppressWarnings("unchecked")
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	if (opnum < 0) {
	    // a negative operation number means the method is identified by its hash
	    if (hash == 1992412591605565024L) {
		opnum = 0;
	    } else if (hash == -291861937023531295L) {
		opnum = 1;
	    } else if (hash == 5373307368257661282L) {
		opnum = 2;
	    } else if (hash == -3721819934866356470L) {
		opnum = 3;
	    } else if (hash == -5286501658782254348L) {
		opnum = 4;
	    } else if (hash == -4511618310081494653L) {
		opnum = 5;
	    } else if (hash == 1003578718344106537L) {
		opnum = 6;
	    } else if (hash == 4267073621136209835L) {
		opnum = 7;
	    } else if (hash == -2358943362962626501L) {
		opnum = 8;
	    } else if (hash == 2085809048935875636L) {
		opnum = 9;
	    } else if (hash == 8344007662137000607L) {
		opnum = 10;
	    } else if (hash == -263731417183157669L) {
		opnum = 11;
	    } else if (hash == -4901442460064330686L) {
		opnum = 12;
	    } else if (hash == -137107529434889268L) {
		opnum = 13;
	    } else if (hash == -4176679996206108970L) {
		opnum = 14;
	    } else if (hash == -3815604714771587744L) {
		opnum = 15;
	    } else if (hash == -2066645820065315999L) {
		opnum = 16;
	    } else if (hash == 2489691299203329034L) {
		opnum = 17;
	    } else if (hash == -1595513199646639374L) {
		opnum = 18;
	    } else if (hash == -4271523807991104236L) {
		opnum = 19;
	    } else if (hash == -6716497584728460587L) {
		opnum = 20;
	    } else if (hash == -3854195997748226361L) {
		opnum = 21;
	    } else if (hash == -3108642988161284207L) {
		opnum = 22;
	    } else if (hash == -8965572557316046368L) {
		opnum = 23;
	    } else if (hash == -8977317939109499979L) {
		opnum = 24;
	    } else if (hash == -1795466624653009670L) {
		opnum = 25;
	    } else if (hash == -3817553721499794684L) {
		opnum = 26;
	    } else if (hash == -2669657007141399168L) {
		opnum = 27;
	    } else if (hash == 7818957934490482069L) {
		opnum = 28;
	    } else {
		// An unknown hash ends the call here, before the input stream is read or released.
		throw new UnmarshalException("invalid method hash");
	    }
	} else {
	    // On the numbered path the number is used as given, so only this whole-interface
	    // comparison stops a caller built against a different method list; for example, opnum 5
	    // with a matching hash runs getAllImportGatewayIds.
	    if (hash != interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
	}
	// The cast happens after the method has been resolved, so a bad hash or number is reported as
	// such even when obj is of the wrong type.
	InvobrokerGatewayManager server = (InvobrokerGatewayManager) obj;
	// Every case keeps the same order: read arguments, release the input stream, call the server,
	// open the result stream with true to mark a normal return, then write any result. Opening the
	// result stream before releasing the input would break that sequence.
	switch (opnum) {
	    case 0:
		{
		    String $param_String_1;
		    try {
			ObjectInput in = call.getInputStream();
			// The String is read with readObject, so a null sent by the caller reaches
			// auditGateway as null; nothing here checks it.
			$param_String_1 = (String) in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } catch (java.lang.ClassNotFoundException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } finally {
			// The release happens in finally, so the input side is given back even when reading
			// throws, and before the server method starts its work.
			call.releaseInputStream();
		    }
		    // If auditGateway throws, the exception leaves dispatch here, and this case opens no
		    // result stream for it.
		    server.auditGateway($param_String_1);
		    try {
			// A void method writes no value, but the result stream must still be opened so the
			// caller gets the header that marks a normal return.
			call.getResultStream(true);
		    }
		    catch (IOException ioe) {
			throw new MarshalException("error marshalling return", ioe);
		    }
		    break;
		}
		
	    case 1:
		// A method with no arguments reads nothing, so the input stream is released at once before
		// the server runs.
		call.releaseInputStream();
		server.auditGateways();
		try {
		    call.getResultStream(true);
		}
		catch (IOException ioe) {
		    throw new MarshalException("error marshalling return", ioe);
		}
		break;
		
	    case 2:
		call.releaseInputStream();
		server.backupRepository();
		try {
		    call.getResultStream(true);
		}
		catch (IOException ioe) {
		    throw new MarshalException("error marshalling return", ioe);
		}
		break;
		
	    case 3:
		{
		    call.releaseInputStream();
		    // The map comes from the server and is written whole below; it stays null if the
		    // server returns null, which writeObject sends as a null reference.
		    HashMap $result = server.getAllExportGatewayIds();
		    try {
			ObjectOutput out = call.getResultStream(true);
			// The map and its contents are serialized here. If that fails, the MarshalException
			// comes after getAllExportGatewayIds has already run, so the server-side work is not
			// undone.
			out.writeObject($result);
		    }
		    catch (IOException ioe) {
			throw new MarshalException(
			    "error marshalling return", ioe);
		    }
		    break;
		}
		
	    case 4:
		{
		    call.releaseInputStream();
		    HashMap $result = server.getAllExternalDeviceIds();
		    try {
			ObjectOutput out = call.getResultStream(true);
			out.writeObject($result);
		    }
		    catch (IOException ioe) {
			throw new MarshalException(
			    "error marshalling return", ioe);
		    }
		    break;
		}
		
	    case 5:
		{
		    // The same read-free pattern as cases 3 and 4, differing only in the server method
		    // called.
		    call.releaseInputStream();
		    HashMap $result = server.getAllImportGatewayIds();
		    try {
			ObjectOutput out = call.getResultStream(true);
			out.writeObject($result);
		    }
		    catch (IOException ioe) {
			throw new MarshalException(
			    "error marshalling return", ioe);
		    }
		    break;
		}
		
	    case 6:
		{
		    call.releaseInputStream();
		    // The map is passed on exactly as returned, with no copying or filtering in this
		    // class.
		    HashMap $result = server.getGatewayStates();
		    try {
			ObjectOutput out = call.getResultStream(true);
			out.writeObject($result);
		    }
		    catch (IOException ioe) {
			throw new MarshalException(
			    "error marshalling return", ioe);
		    }
		    break;
		}
		
	    case 7:
		{
		    call.releaseInputStream();
		    // A Vector result is written with writeObject just like the maps, so its elements must
		    // be serializable as well.
		    Vector $result = server.getLogTags();
		    try {
			ObjectOutput out = call.getResultStream(true);
			out.writeObject($result);
		    }
		    catch (IOException ioe) {
			throw new MarshalException(
			    "error marshalling return", ioe);
		    }
		    break;
		}
		
	    case 8:
		{
		    call.releaseInputStream();
		    HashMap $result = server.getSolutions();
		    try {
			ObjectOutput out = call.getResultStream(true);
			out.writeObject($result);
		    }
		    catch (IOException ioe) {
			throw new MarshalException(
			    "error marshalling return", ioe);
		    }
		    break;
		}
		
	    case 9:
		{
		    // One String argument selects which external device's solutions are returned as a
		    // Vector.
		    String $param_String_1;
		    try {
			ObjectInput in = call.getInputStream();
			$param_String_1 = (String) in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } catch (java.lang.ClassNotFoundException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } finally {
			call.releaseInputStream();
		    }
		    // The server runs only after the input stream has been released in the finally block
		    // above.
		    Vector $result = server
			.getSolutionsForExternalDeviceId($param_String_1);
		    try {
			ObjectOutput out = call.getResultStream(true);
			out.writeObject($result);
		    }
		    catch (IOException ioe) {
			throw new MarshalException(
			    "error marshalling return", ioe);
		    }
		    break;
		}
		
	    case 10:
		{
		    String $param_String_1;
		    try {
			ObjectInput in = call.getInputStream();
			$param_String_1 = (String) in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } catch (java.lang.ClassNotFoundException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } finally {
			call.releaseInputStream();
		    }
		    Vector $result = server
			.getSolutionsForGatewayId($param_String_1);
		    try {
			ObjectOutput out = call.getResultStream(true);
			out.writeObject($result);
		    }
		    catch (IOException ioe) {
			throw new MarshalException(
			    "error marshalling return", ioe);
		    }
		    break;
		}
		
	    case 11:
		{
		    String $param_String_1;
		    try {
			ObjectInput in = call.getInputStream();
			$param_String_1 = (String) in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } catch (java.lang.ClassNotFoundException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } finally {
			call.releaseInputStream();
		    }
		    // Unlike the two solution lookups before it, this one returns a HashMap rather than a
		    // Vector.
		    HashMap $result = server.getSolutionsForUser($param_String_1);
		    try {
			ObjectOutput out = call.getResultStream(true);
			out.writeObject($result);
		    }
		    catch (IOException ioe) {
			throw new MarshalException(
			    "error marshalling return", ioe);
		    }
		    break;
		}
		
	    // The only method with primitive parameters: one String followed by two booleans.
	    case 12:
		{
		    String $param_String_1;
		    boolean $param_boolean_2;
		    boolean $param_boolean_3;
		    try {
			ObjectInput in = call.getInputStream();
			$param_String_1 = (String) in.readObject();
			// Primitive booleans are read with readBoolean rather than readObject, and the two
			// flags are read in parameter order, so swapping these two reads would silently swap
			// the flags passed to installGateway.
			$param_boolean_2 = in.readBoolean();
			$param_boolean_3 = in.readBoolean();
		    }
		    catch (IOException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } catch (java.lang.ClassNotFoundException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } finally {
			call.releaseInputStream();
		    }
		    server.installGateway($param_String_1, $param_boolean_2,
					  $param_boolean_3);
		    try {
			call.getResultStream(true);
		    }
		    catch (IOException ioe) {
			throw new MarshalException("error marshalling return", ioe);
		    }
		    break;
		}
		
	    case 13:
		{
		    String $param_String_1;
		    String $param_String_2;
		    try {
			ObjectInput in = call.getInputStream();
			$param_String_1 = (String) in.readObject();
			// The two Strings are read in parameter order; their values are not inspected here
			// before being handed to loginInvobroker.
			$param_String_2 = (String) in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } catch (java.lang.ClassNotFoundException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } finally {
			call.releaseInputStream();
		    }
		    // The String returned by the server is what the caller receives, written with
		    // writeObject, so a null result reaches the caller as null.
		    String $result = server.loginInvobroker($param_String_1,
							    $param_String_2);
		    try {
			ObjectOutput out = call.getResultStream(true);
			out.writeObject($result);
		    }
		    catch (IOException ioe) {
			throw new MarshalException("error marshalling return", ioe);
		    }
		    break;
		}
		
	    case 14:
		{
		    String $param_String_1;
		    try {
			ObjectInput in = call.getInputStream();
			$param_String_1 = (String) in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } catch (java.lang.ClassNotFoundException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } finally {
			call.releaseInputStream();
		    }
		    server.refreshGateway($param_String_1);
		    try {
			call.getResultStream(true);
		    }
		    catch (IOException ioe) {
			throw new MarshalException("error marshalling return", ioe);
		    }
		    break;
		}
		
	    case 15:
		// Like cases 1 and 2, refreshGateways takes nothing, so only the release and the
		// normal-return header surround the call.
		call.releaseInputStream();
		server.refreshGateways();
		try {
		    call.getResultStream(true);
		}
		catch (IOException ioe) {
		    throw new MarshalException("error marshalling return", ioe);
		}
		break;
		
	    case 16:
		{
		    String $param_String_1;
		    try {
			ObjectInput in = call.getInputStream();
			$param_String_1 = (String) in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } catch (java.lang.ClassNotFoundException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } finally {
			call.releaseInputStream();
		    }
		    // The configuration object comes back as ExtDevParams and is serialized below, so that
		    // class and its fields must be serializable for the reply to succeed.
		    ExtDevParams $result = server
			.retrieveExternalDeviceConfigData($param_String_1);
		    try {
			ObjectOutput out = call.getResultStream(true);
			out.writeObject($result);
		    }
		    catch (IOException ioe) {
			throw new MarshalException(
			    "error marshalling return", ioe);
		    }
		    break;
		}
		
	    case 17:
		{
		    String $param_String_1;
		    try {
			ObjectInput in = call.getInputStream();
			$param_String_1 = (String) in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } catch (java.lang.ClassNotFoundException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } finally {
			call.releaseInputStream();
		    }
		    GWParams $result = server
			.retrieveGatewayConfigData($param_String_1);
		    try {
			ObjectOutput out = call.getResultStream(true);
			out.writeObject($result);
		    }
		    catch (IOException ioe) {
			throw new MarshalException(
			    "error marshalling return", ioe);
		    }
		    break;
		}
		
	    case 18:
		{
		    String $param_String_1;
		    try {
			ObjectInput in = call.getInputStream();
			$param_String_1 = (String) in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } catch (java.lang.ClassNotFoundException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } finally {
			call.releaseInputStream();
		    }
		    // The gateway state is returned as a plain String.
		    String $result = server.retrieveGatewayState($param_String_1);
		    try {
			ObjectOutput out = call.getResultStream(true);
			out.writeObject($result);
		    }
		    catch (IOException ioe) {
			throw new MarshalException("error marshalling return", ioe);
		    }
		    break;
		}
		
	    case 19:
		{
		    String $param_String_1;
		    try {
			ObjectInput in = call.getInputStream();
			$param_String_1 = (String) in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } catch (java.lang.ClassNotFoundException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } finally {
			call.releaseInputStream();
		    }
		    // The NameValuePair returned by the server is serialized as a single object.
		    NameValuePair $result = server
			.retrieveLastProcessedFileData($param_String_1);
		    try {
			ObjectOutput out = call.getResultStream(true);
			out.writeObject($result);
		    }
		    catch (IOException ioe) {
			throw new MarshalException(
			    "error marshalling return", ioe);
		    }
		    break;
		}
		
	    case 20:
		{
		    String $param_String_1;
		    try {
			ObjectInput in = call.getInputStream();
			$param_String_1 = (String) in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } catch (java.lang.ClassNotFoundException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } finally {
			call.releaseInputStream();
		    }
		    SolutionParams $result = server
			.retrieveSolutionConfigData($param_String_1);
		    try {
			ObjectOutput out = call.getResultStream(true);
			out.writeObject($result);
		    }
		    catch (IOException ioe) {
			throw new MarshalException(
			    "error marshalling return", ioe);
		    }
		    break;
		}
		
	    case 21:
		{
		    String $param_String_1;
		    try {
			ObjectInput in = call.getInputStream();
			$param_String_1 = (String) in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } catch (java.lang.ClassNotFoundException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } finally {
			call.releaseInputStream();
		    }
		    server.shutdownGateway($param_String_1);
		    try {
			call.getResultStream(true);
		    }
		    catch (IOException ioe) {
			throw new MarshalException("error marshalling return", ioe);
		    }
		    break;
		}
		
	    case 22:
		call.releaseInputStream();
		// The result stream is opened only after shutdownInvobroker returns; if it does not
		// return, this case sends no reply.
		server.shutdownInvobroker();
		try {
		    call.getResultStream(true);
		}
		catch (IOException ioe) {
		    throw new MarshalException("error marshalling return", ioe);
		}
		break;
		
	    case 23:
		{
		    String $param_String_1;
		    try {
			ObjectInput in = call.getInputStream();
			$param_String_1 = (String) in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } catch (java.lang.ClassNotFoundException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } finally {
			call.releaseInputStream();
		    }
		    // startGateway, stopGateway and shutdownGateway share this shape, differing only in
		    // the server method they call.
		    server.startGateway($param_String_1);
		    try {
			call.getResultStream(true);
		    }
		    catch (IOException ioe) {
			throw new MarshalException("error marshalling return", ioe);
		    }
		    break;
		}
		
	    case 24:
		{
		    String $param_String_1;
		    try {
			ObjectInput in = call.getInputStream();
			$param_String_1 = (String) in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } catch (java.lang.ClassNotFoundException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } finally {
			call.releaseInputStream();
		    }
		    // startInvobroker takes one String and returns nothing, so only the normal-return
		    // header is sent back.
		    server.startInvobroker($param_String_1);
		    try {
			call.getResultStream(true);
		    }
		    catch (IOException ioe) {
			throw new MarshalException("error marshalling return", ioe);
		    }
		    break;
		}
		
	    case 25:
		{
		    String $param_String_1;
		    try {
			ObjectInput in = call.getInputStream();
			$param_String_1 = (String) in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } catch (java.lang.ClassNotFoundException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } finally {
			call.releaseInputStream();
		    }
		    server.stopGateway($param_String_1);
		    try {
			call.getResultStream(true);
		    }
		    catch (IOException ioe) {
			throw new MarshalException("error marshalling return", ioe);
		    }
		    break;
		}
		
	    case 26:
		{
		    String $param_String_1;
		    ExtDevParams $param_ExtDevParams_2;
		    String $param_String_3;
		    try {
			ObjectInput in = call.getInputStream();
			// Three values are read in the order String, ExtDevParams, String, matching the
			// signature in the operations table; reading them in another order would hand the
			// wrong object to a cast.
			$param_String_1 = (String) in.readObject();
			$param_ExtDevParams_2 = (ExtDevParams) in.readObject();
			$param_String_3 = (String) in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } catch (java.lang.ClassNotFoundException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } finally {
			call.releaseInputStream();
		    }
		    // The caller receives the ExtDevParams returned by the server, which need not be the
		    // object that was sent in.
		    ExtDevParams $result = server
			.updateExternalDeviceConfigData($param_String_1,
							$param_ExtDevParams_2,
							$param_String_3);
		    try {
			ObjectOutput out = call.getResultStream(true);
			out.writeObject($result);
		    }
		    catch (IOException ioe) {
			throw new MarshalException(
			    "error marshalling return", ioe);
		    }
		    break;
		}
		
	    case 27:
		{
		    String $param_String_1;
		    GWParams $param_GWParams_2;
		    try {
			ObjectInput in = call.getInputStream();
			$param_String_1 = (String) in.readObject();
			// The GWParams argument is read after the String, and any ClassNotFoundException for
			// its class is reported as an argument unmarshalling error.
			$param_GWParams_2 = (GWParams) in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } catch (java.lang.ClassNotFoundException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } finally {
			call.releaseInputStream();
		    }
		    // The updated GWParams from the server is what gets written back to the caller.
		    GWParams $result = server
			.updateGatewayConfigData($param_String_1,
						 $param_GWParams_2);
		    try {
			ObjectOutput out = call.getResultStream(true);
			out.writeObject($result);
		    }
		    catch (IOException ioe) {
			throw new MarshalException(
			    "error marshalling return", ioe);
		    }
		    break;
		}
		
	    case 28:
		{
		    String $param_String_1;
		    SolutionParams $param_SolutionParams_2;
		    try {
			ObjectInput in = call.getInputStream();
			$param_String_1 = (String) in.readObject();
			// The last method in the table; its SolutionParams argument follows the String, as in
			// the two update methods before it.
			$param_SolutionParams_2 = (SolutionParams) in
			    .readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } catch (java.lang.ClassNotFoundException e) {
			throw new UnmarshalException(
			    "error unmarshalling arguments", e);
		    } finally {
			call.releaseInputStream();
		    }
		    SolutionParams $result = server
			.updateSolutionConfigData($param_String_1,
						  $param_SolutionParams_2);
		    try {
			ObjectOutput out = call.getResultStream(true);
			out.writeObject($result);
		    }
		    catch (IOException ioe) {
			throw new MarshalException(
			    "error marshalling return", ioe);
		    }
		    break;
		}
		
	    default:
		// Reached only on the numbered path, when the interface hash matched but opnum is above
		// 28; the hash path assigns only numbers 0 to 28, which all have cases.
		throw new UnmarshalException("invalid method number");
	}
    }
    
}
