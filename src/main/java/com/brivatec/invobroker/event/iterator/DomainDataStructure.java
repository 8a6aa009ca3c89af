package com.brivatec.invobroker.event.iterator;

import com.brivatec.invobroker.event.Event;

import java.io.Serializable;

/**
* A provider has two ways of delivering data:
* 1) a simple pull of all available data at once
* 2) a complex pull where some data comes immediately but
*       more can be obtained by additional calls to extract
*       subsequent packets.
**/

public class DomainDataStructure implements Serializable { 
   /**
    * Constructor for the first data packet from a 
    * complex pull including the iterator and size
    * @param ciif an iterator for remote retrieval
    * @param firstIteration the first packet produced from a complex pull
    * @param size the total size of events this provider has
    */
   public DomainDataStructure(ChunkIteratorIF ciif, Event[] firstIteration, int size) {
       // For a complex pull, size is the provider's total event count, which can exceed
       // firstIteration.length. The remaining events must be fetched through the iterator.
       iterator = ciif;
       eventsSize = size;
       this.firstIteration = firstIteration;
   }
   
   /**
    * Constructor for an array of data packaged up as a simple pull returning events
    * @param onlyChunk arrays of data
    */
   public DomainDataStructure(Event[] onlyChunk) {
       // For a simple pull, the size always equals the array length and the iterator stays null. A
       // null onlyChunk throws NullPointerException.
       eventsSize = onlyChunk.length;
       firstIteration = onlyChunk;
   }
   /**
    * Null after the simple-pull constructor, so check it before asking for further chunks.
    */
   public ChunkIteratorIF iterator = null;
   public int eventsSize = 0;
   public Event[] firstIteration = null;
}
