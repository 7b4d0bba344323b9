package com.alvitra.ds.advisory;

import com.alvitra.sef.advisories.StateAdvisoryDefinition;

import java.util.List;

/**
 * The state advisories a dataspace can raise. The definitions come from the node's advisory
 * services; a node without them defines none.
 */
public class StateAdvisories {
    public static List<StateAdvisoryDefinition> getStateAdvisoryDefinitions() {
        return List.of();
    }
}
