package com.evdero.sqlife.base;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A view whose state can be taken when the window closes and given back on the next start.
 */
public interface Recoverable {
    void setState(State state);

    State getState();

    void restoreState();

    @Data
    class State {
        private String typeName;
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    class DBState extends State {
        private String title;
        private boolean closable;
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    class TabState extends State {
    }
}
