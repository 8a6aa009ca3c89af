package com.brivatec.invobroker.event.iterator;

import com.brivatec.invobroker.event.Event;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

/** Holds part of the collection of events after a query but allows further parts to be obtained
by querying the server.
 */
public interface ChunkIteratorIF extends Remote, Serializable {

    /** Gets the next chunk of events.
       
        @return The next part of the results.
     */
    public Event[] next() throws RemoteException;
    
    /** Gets the next chunk of events of the given size.
            
        @param aChunkSize - the chunkSize the size of the chunk.
        
        @return The next part of the results.
     */
    public Event[] next(int aChunkSize) throws RemoteException;
    
    /** Releases the query agent used for the iterator results.
     */
    public void destroy() throws RemoteException;

}
