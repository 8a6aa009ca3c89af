/*
 * Keeps events in a HashMap keyed by each event's id, so adding an event whose id is already
 * present replaces the earlier one. The iteration and getAll order is not defined.
 */
package com.brivatec.invobroker.event;

import java.util.HashMap;

/**
 * The <code>Events</code> class provides storage for a collection
 * of Events, keyed by event id.
 */
public class Events {

    private HashMap events = new HashMap();

    public Events() {
    }

    /**
     * Returns the event previously held under the same id, or null if there was none.
     */
    public Event put(Event event) {
        return (Event) events.put(event.getId(), event);
    }

    public Event get(String id) {
        return (Event) events.get(id);
    }

    public Event remove(String id) {
        return (Event) events.remove(id);
    }

    public Event[] getAll() {
        return (Event[]) events.values().toArray(new Event[0]);
    }

    public void clear() {
        events.clear();
    }

    public boolean isEmpty() {
        return events.isEmpty();
    }

    public boolean contains(String id) {
        return events.containsKey(id);
    }

    /**
     * A later entry overwrites an earlier one with the same id, and the replaced events are not
     * returned.
     */
    public void put(Event[] events) {
        for (Event e : events) {
            this.events.put(e.getId(), e);
        }
    }

    public EventIterator iterator() {
        return new EventIterator(events.values().iterator());
    }


    @Override
    public String toString() {
        // The buffer is pre-sized at 300 characters per event, and each event's text ends with a
        // newline.
        StringBuffer eventsAsString = new StringBuffer(events.size()*300);
        EventIterator evIt = iterator();
        while(evIt.hasNext()) {
            eventsAsString.append(evIt.next().toString()).append('\n');
        }
        return eventsAsString.toString();
    }

}
