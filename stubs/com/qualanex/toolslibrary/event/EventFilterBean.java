// Stand-in for the maker's base library com.qualanex.toolslibrary: written from this app's callers.
package com.qualanex.toolslibrary.event;

/** An event on the bus: its type and a value. */
public class EventFilterBean {
    public String type;
    public Object value;

    public EventFilterBean(String type, Object value) {
        this.type = type;
        this.value = value;
    }
}
