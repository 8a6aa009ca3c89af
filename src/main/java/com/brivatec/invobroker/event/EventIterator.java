/*
 * Wraps a raw Iterator so callers receive Event values without casting, passing every call
 * straight through.
 */
package com.brivatec.invobroker.event;

import java.util.Iterator;

public class EventIterator {

    private Iterator iterator;

    public EventIterator(Iterator iterator) {
        this.iterator = iterator;
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public Event next() {
        return (Event) iterator.next();
    }

    public void remove() {
        iterator.remove();
    }

}
