package com.brivatec.invobroker.filter;

import com.brivatec.invobroker.event.Event;

/**
 * Interface defining the method that all event filters must implement.
 */
public interface EventFilterIF {
	
	/**
	 *  Filters the given event.
	 *  @param event The Event to be filtered.
	 *  @return True if the event passes the filter, false otherwise.
	 */
	public boolean filterEvent(Event event);

}
