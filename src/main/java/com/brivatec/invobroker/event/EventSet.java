package com.brivatec.invobroker.event;

/**
 * The <code>EventSet</code> class provides a packaging for a collection of
 * Events
 */
public class EventSet {

    private Event[] events;
    private String type; //"snapshot", "streaming"

    public EventSet() {
    }

    public EventSet(Event[] events, String type) {
        this.events = events;
        this.type = type;
    }

    public Event[] getEvents() {
        return events;
    }

    public String getType() {
        return type;
    }

    public void setEvents(Event[] events) {
        this.events = events;
    }

    public void setType(String type) {
        this.type = type;
    }

}
