/*
 * Holds a node's dataspaces; getDataspaces hands out a new copy of the list on each call.
 */
package com.alvitra.sef.dataspace;

import java.util.ArrayList;
import java.util.List;

/**
 * The dataspaces a node hosts.
 */
public class DataspaceManager {
    private final List<Object> dataspaces = new ArrayList<>();

    public List<Object> getDataspaces() {
        return new ArrayList<>(dataspaces);
    }
}
