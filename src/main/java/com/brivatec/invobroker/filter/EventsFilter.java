package com.brivatec.invobroker.filter;

import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.FilterParams;
import com.brivatec.invobroker.event.Event;
import com.brivatec.invobroker.event.EventSet;
import com.brivatec.log.InvobrokerLogger;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Manages the filtering of events.
 *
 */
public class EventsFilter {
	
	private static final String STORM_KEY = "storm";
	private static final String COMBINED_KEY = "combined";
	private static final String CORRECTIVE_KEY = "corrective";
	private Logger log;
	
	/**
	 * Constructor which creates a filter object. This object will handle filtering of events.
	 */
	public EventsFilter() {
		log = InvobrokerLogger.getCntxtLogger();
	}
	
	/**
	 *  Filters the supplied list of events using the filter with the given filter id.
	 */
	public ArrayList<Event> filterData(ArrayList<Event> events, String filterId) {
		if(filterId == null || filterId.isEmpty()) {
			return events;
		}
		ArrayList<Event> filteredEvents = new ArrayList<Event>();
		
		filteredEvents.addAll(Arrays.asList(filterData(events.toArray(new Event[0]), filterId)));
		
		return filteredEvents;
	}
	
	/**
	 *  Filters the supplied events using the filter with the given filter id.
	 *  @param events The events to filter.
	 *  @param filterId The filter id.
	 */
	public EventSet filterData(EventSet events, String filterId) {
		if(filterId == null || filterId.isEmpty()) {
			return events;
		}
		
		return new EventSet(filterData(events.getEvents(), filterId), events.getType());
	}
	
	/**
	 *  Filters the given array of events.
	 *  @param events The events to filter.
	 *  @param filterId The filter id.
	 *  @return A filtered subset of the given events. If the filter cannot be loaded,
	 *  the input will be returned as output.
	 */
	public Event[] filterData(final Event[] events, final String filterId) {
		boolean storm = false;
		int numEvents = events.length, threshold = 0, cooloff = 0;
		long laststorm = 0;
		String type = "";
		FilterParams fp = null;
		if(filterId == null || filterId.isEmpty()) {
			return events;
		}
		log.info("Filtering " + events.length + " events with filter id '" + filterId + "'.");
		
		EventFilterIF filter = FilterManager.instance.getFilter(filterId);
		fp = FilterManager.instance.getFilterParams(filterId);
		if(filter == null || fp == null) {
			log.error("EventsFilter.filterData: Filter '" + filterId + 
					"' could not be loaded. Events will not be filtered.");
			return events;
		}
		
		//A storm filter detects a storm when there are more events than its threshold or when the
		//last storm lies within its cool-off period. A corrective filter is applied to copies of the
		//events. A combined filter runs its sub-filters one after another.
		type = fp.getFilterType();
		if(type != null) {
			if(type.equalsIgnoreCase(STORM_KEY)) {
				threshold = Integer.parseInt(fp.getThreshold());
				cooloff = Integer.parseInt(fp.getCoolOff());
				long currentTime = System.currentTimeMillis();
				String lastStormStr = fp.getLastStorm();
				laststorm = (lastStormStr != null && !lastStormStr.isEmpty()) ? Long.parseLong(lastStormStr) : 0;
				boolean trueStorm = threshold < numEvents;
				boolean cooloffStorm = ((currentTime - laststorm) < (1000*cooloff));
				storm = trueStorm || cooloffStorm;
				//If this storm was not a result of cooloff, update the 'laststorm' value.
				if(trueStorm) {
					fp.setLastStorm(currentTime + "");
					try {
						ConfigurationManager.updateFilterConfigData(filterId, fp, log.getName());
					} catch (Exception e) {
						log.error("EventsFilter.filterData: Failed to update 'laststorm' attribute for filter '" +
								filterId + "'", e);
					}
				}
			}
			else if (type.equalsIgnoreCase(CORRECTIVE_KEY)){
				ArrayList<Event> correctedEvents = new ArrayList<Event>();
				EventFilterIF filterIF = FilterManager.instance.getFilter(filterId);
				if(filterIF != null){
					for(Event event : events){
						Event copy = DeepCopy.copy(event);
						filterIF.filterEvent(copy);
						correctedEvents.add(copy);
					}
					return correctedEvents.toArray(new Event[0]);
				}
				else {
					return events;
				}
			}
			else if(type.equalsIgnoreCase(COMBINED_KEY) && fp != null && fp.getSubFilters() != null) {
				String concert_format_str = fp.getConcertFormat();
				String[] parts = concert_format_str.split("\\[,SF\\]");
				Event[] e = events;
				String[] sub_filter_seq = parts[0].split("\\[,\\]");
				for(String sf : sub_filter_seq) {
					if(sf.equals("[TAP]")) {
						e = filterEvents(e, FilterManager.instance.getFilter(filterId));
					}
					else {
						e = filterData(e,sf);
					}
				}
				return e;
			}
		}
		
		//A storm filter that detects no storm passes all events on unmodified.
		//In every other case the events are filtered.
		if(!storm && type != null && (type == null || type.equalsIgnoreCase(STORM_KEY))) {
			return events;
		}
		
		return filterEvents(events, filter);
	}
	
	/**
	 *  Filters the given array of events with the given filter.
	 */
	private Event[] filterEvents(Event[] events, EventFilterIF filter_if) {
		ArrayList<Event> filtered = new ArrayList<Event>();
		for(Event event : events) {
			if(filter_if.filterEvent(event)) {
				filtered.add(event);
			}
		}
		return filtered.toArray(new Event[0]);
	}
}
