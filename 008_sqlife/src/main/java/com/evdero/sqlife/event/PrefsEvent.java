/*
 * Defines the event types the preferences window fires to tell open views which setting changed.
 * Every setting type is a child of ANY, so a handler added for ANY receives all of them and can
 * tell them apart by getEventType.
 */
package com.evdero.sqlife.event;

import javafx.event.Event;
import javafx.event.EventType;

/** Fired by the preferences window when a setting that open views use has changed. */
public class PrefsEvent extends Event {
    /**
     * Parented on Event.ANY, making it the shared root of the twelve setting types below.
     */
    public static final EventType<PrefsEvent> ANY = new EventType<>(Event.ANY, "PREFS");
    public static final EventType<PrefsEvent> THEME_CHANGE = new EventType<>(ANY, "THEME_CHANGE");
    public static final EventType<PrefsEvent> CLEAR_RECENT_FILES = new EventType<>(ANY, "CLEAR_RECENT_FILES");
    public static final EventType<PrefsEvent> KEY_MAPPING = new EventType<>(ANY, "KEY_MAPPING");
    public static final EventType<PrefsEvent> FONT_CHANGE = new EventType<>(ANY, "FONT_CHANGE");
    public static final EventType<PrefsEvent> LINE_WRAP = new EventType<>(ANY, "LINE_WRAP");
    public static final EventType<PrefsEvent> AUTO_INDENT = new EventType<>(ANY, "AUTO_INDENT");
    public static final EventType<PrefsEvent> TAB_SIZE_CHANGE = new EventType<>(ANY, "TAB_SIZE_CHANGE");
    public static final EventType<PrefsEvent> USE_SPACE = new EventType<>(ANY, "USE_SPACE");
    public static final EventType<PrefsEvent> SHOW_COMMENT = new EventType<>(ANY, "SHOW_COMMENT");
    public static final EventType<PrefsEvent> WORKSPACE_CHANGE = new EventType<>(ANY, "WORKSPACE_CHANGE");
    public static final EventType<PrefsEvent> PROVIDER_CHANGE = new EventType<>(ANY, "PROVIDER_CHANGE");
    public static final EventType<PrefsEvent> MCP_CLIENTS_CHANGE = new EventType<>(ANY, "MCP_CLIENTS_CHANGE");

    /**
     * No source or target is given here; the event carries only its type until it is fired.
     */
    public PrefsEvent(EventType<PrefsEvent> eventType) {
        super(eventType);
    }
}
