/*
 * Receives remote invocations for an ActivatableGateway, works out which of its eleven methods was
 * requested, reads any arguments from the call, runs the method on the target object and writes
 * its result back. The caller names the method in one of two ways: a method number, checked
 * against one interface hash, or a negative number plus a per-method hash that is mapped to the
 * same number. Both paths meet in one switch whose case numbers are positions in the operations
 * table, so the table, the hash chain and the switch must keep the same order. Each case releases
 * the input stream before asking for the result stream.
 */
package com.brivatec.invobroker.gateway;

/**
 * Server-side RMI skeleton dispatching remote calls to an ActivatableGateway.
 */
public final class ActivatableGateway_Skel implements java.rmi.server.Skeleton {
    /**
     * Method signatures sorted by method name; a signature's index is the method number used by
     * dispatch and by the case that serves it.
     */
    private static final java.rmi.server.Operation[] operations = {
            new java.rmi.server.Operation("void audit()"),
            new java.rmi.server.Operation("java.rmi.activation.ActivationID getActivationId()"),
            new java.rmi.server.Operation("java.util.Observable getGatewayObservableRef()"),
            new java.rmi.server.Operation("java.lang.String getStateName()"),
            new java.rmi.server.Operation("void ping()"),
            new java.rmi.server.Operation("void refreshConfiguration()"),
            new java.rmi.server.Operation("int sendSystemMessage(java.lang.String, java.lang.String)"),
            new java.rmi.server.Operation("void shutdown()"),
            new java.rmi.server.Operation("void start()"),
            new java.rmi.server.Operation("void stop()"),
            new java.rmi.server.Operation("void upgrade()")
    };

    /**
     * One hash for the whole interface, checked only when the caller passes a non-negative method
     * number.
     */
    private static final long interfaceHash = -2324629184181818353L;

    /**
     * Exceptions thrown by the gateway method itself, or by the cast of remote, are not caught
     * here and leave dispatch unchanged; only stream failures are rewrapped as UnmarshalException
     * or MarshalException.
     */
    public void dispatch(java.rmi.Remote remote, java.rmi.server.RemoteCall call, int methodNumber, long hash)
            throws java.lang.Exception {
        // A negative methodNumber means the caller named the method by its own hash, which is
        // turned into the index of the matching entry in operations, e.g. the hash on the next
        // line selects 0, audit.
        if (methodNumber < 0) {
            if (hash == 1328178723201395460L) {
                methodNumber = 0;
            } else if (hash == 1885236676040882682L) {
                methodNumber = 1;
            } else if (hash == -3973144849571985026L) {
                methodNumber = 2;
            } else if (hash == -6369765274234598166L) {
                methodNumber = 3;
            } else if (hash == 5866401369815527589L) {
                methodNumber = 4;
            } else if (hash == -3478892859093407928L) {
                methodNumber = 5;
            } else if (hash == -5973390183782510758L) {
                methodNumber = 6;
            } else if (hash == -7207851917985848402L) {
                methodNumber = 7;
            } else if (hash == -8025343665958530775L) {
                methodNumber = 8;
            } else if (hash == -2856118408655404442L) {
                methodNumber = 9;
            } else if (hash == -9153804976348528309L) {
                methodNumber = 10;
            } else {
                // A hash matching none of the eleven methods is rejected before the target object
                // is touched.
                throw new java.rmi.UnmarshalException("invalid method hash");
            }
        } else {
            // With an explicit method number the hash must instead equal the interface hash, so a
            // caller whose interface hash differs is refused here.
            if (hash != interfaceHash)
                throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
        }

        // The cast assumes the registered object is an ActivatableGateway; any other Remote makes
        // it fail with ClassCastException.
        com.brivatec.invobroker.gateway.ActivatableGateway server =
                (com.brivatec.invobroker.gateway.ActivatableGateway) remote;
        switch (methodNumber) {
            case 0: // audit()
            {
                // audit takes no arguments, so the input stream is released at once, before the
                // gateway is called.
                call.releaseInputStream();
                server.audit();
                try {
                    // Passing true marks a normal return; for a void method, opening the result
                    // stream is all that is sent and nothing is written to it.
                    call.getResultStream(true);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling return", ex);
                }
                break;
            }

            case 1: // getActivationId()
            {
                call.releaseInputStream();
                java.rmi.activation.ActivationID $result = server.getActivationId();
                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    // The ActivationID goes back as a serialized object.
                    out.writeObject($result);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling return", ex);
                }
                break;
            }

            case 2: // getGatewayObservableRef()
            {
                call.releaseInputStream();
                java.util.Observable $result = server.getGatewayObservableRef();
                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeObject($result);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling return", ex);
                }
                break;
            }

            case 3: // getStateName()
            {
                call.releaseInputStream();
                java.lang.String $result = server.getStateName();
                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeObject($result);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling return", ex);
                }
                break;
            }

            case 4: // ping()
            {
                call.releaseInputStream();
                server.ping();
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling return", ex);
                }
                break;
            }

            case 5: // refreshConfiguration()
            {
                call.releaseInputStream();
                server.refreshConfiguration();
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling return", ex);
                }
                break;
            }

            case 6: // sendSystemMessage(java.lang.String, java.lang.String)
            {
                // Arguments are read in the order the signature lists them: first the message id,
                // then the content.
                java.lang.String $param_String_1;
                java.lang.String $param_String_2;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // A value of another type in the stream fails this cast with
                    // ClassCastException, which, unlike IOException and ClassNotFoundException, is
                    // not wrapped.
                    $param_String_1 = (java.lang.String) in.readObject();
                    $param_String_2 = (java.lang.String) in.readObject();
                } catch (java.io.IOException ex) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
                } catch (java.lang.ClassNotFoundException ex) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    // Runs on success and on failure alike, so the input stream is released even
                    // when unmarshalling throws.
                    call.releaseInputStream();
                }
                int $result = server.sendSystemMessage($param_String_1, $param_String_2);
                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    // The int result is written as a primitive with writeInt rather than as an
                    // object.
                    out.writeInt($result);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling return", ex);
                }
                break;
            }

            case 7: // shutdown()
            {
                call.releaseInputStream();
                server.shutdown();
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling return", ex);
                }
                break;
            }

            case 8: // start()
            {
                call.releaseInputStream();
                server.start();
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling return", ex);
                }
                break;
            }

            case 9: // stop()
            {
                call.releaseInputStream();
                server.stop();
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling return", ex);
                }
                break;
            }

            case 10: // upgrade()
            {
                call.releaseInputStream();
                server.upgrade();
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling return", ex);
                }
                break;
            }

            default:
                // Reached when an explicit method number falls outside 0 to 10, after the
                // interface hash check has already passed.
                throw new java.rmi.UnmarshalException("invalid method number");
        }
    }

    public java.rmi.server.Operation[] getOperations() {
        // Hands out a fresh copy of the array so callers cannot reorder or replace entries in the
        // shared table, though the Operation objects themselves are shared.
        return (java.rmi.server.Operation[]) operations.clone();
    }
}
