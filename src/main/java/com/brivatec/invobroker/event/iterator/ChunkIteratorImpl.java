package com.brivatec.invobroker.event.iterator;

import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.event.Event;
import com.brivatec.log.InvobrokerLogger;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.apache.log4j.Logger;

/**
 * This class is server side implementation of ChunkIteratorIF interface
 */
public class ChunkIteratorImpl extends UnicastRemoteObject implements ChunkIteratorIF,Serializable {
	
	private transient Event[] events;
	public int eventsSize;
	private int  index =0;
	private static transient Logger log;
	public static transient int DEFAULT_CHUNK = 4000;
	
	/**
	 * Constructor takes all the events and current index of the iterator
	 * @param cache: cache as an array of events
	 * @param currentIndex: current index of the iterator
	 * @throws RemoteException
	 */
	public ChunkIteratorImpl(Event[] cache, int currentIndex) throws RemoteException  {
		super(getRmiPort());
		events = cache;
		eventsSize = events.length;
		index = currentIndex;
		log = InvobrokerLogger.getCntxtLogger();
	}
	
	
	@Override
	public Event[] next() {
		return next(DEFAULT_CHUNK);
	}
	
	@Override
	public Event[] next(int chunk_size) {
		if (index >= eventsSize) {
			return null;
		}
		if (chunk_size + index > eventsSize) {
			chunk_size = eventsSize-index;
		}
		Event[] chunk = new Event[chunk_size];
		System.arraycopy(events,index,chunk,0,chunk_size);
		index += chunk_size;
		return chunk;
	}

	@Override
	public void destroy() {
		events = null;
		System.gc();	
	}
	
	/**
	 * @return concert RMI port number
	 */
	private static int getRmiPort(){
		try {
			return Integer.parseInt(ConfigurationManager.getConfigFileValue("CONCERT_RMI_PORT"));
		} catch (Exception e) {
			//The static logger is not yet set when the first instance is being constructed.
			Logger logger = (log != null) ? log : InvobrokerLogger.getCntxtLogger();
			logger.error("ChunkIteratorImpl.getRmiPort: Concert RMI Port not found in the config file, default value is used (0 => random port)",e);
			return 0;
		}
	}

}
