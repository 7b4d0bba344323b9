package com.evdero.sqlife.event;

import javafx.event.Event;
import javafx.event.EventType;

/** Fired by a view when its tabs or titles changed, so the window can save its layout. */
public class ViewEvent extends Event {
    public static final EventType<ViewEvent> ANY = new EventType<>(Event.ANY, "VIEW");
    public static final EventType<ViewEvent> CHANGED = new EventType<>(ANY, "VIEW_CHANGED");

    public ViewEvent(EventType<ViewEvent> eventType) {
        super(eventType);
    }
}
