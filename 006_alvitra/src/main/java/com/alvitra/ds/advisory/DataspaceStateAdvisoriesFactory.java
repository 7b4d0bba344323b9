package com.alvitra.ds.advisory;

import com.alvitra.ds.AbstractDataspace;

/**
 * Makes the state advisories of a dataspace.
 */
public class DataspaceStateAdvisoriesFactory {
    private final AbstractDataspace dataspace;

    public DataspaceStateAdvisoriesFactory(AbstractDataspace dataspace) {
        this.dataspace = dataspace;
    }
}
