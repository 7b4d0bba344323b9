package com.alvitra.sef.dropbox;

import java.io.Serializable;

/**
 * Stands for an output stream that is open on a drop box of another node, by its id.
 */
public class OutputStreamProxy implements Serializable {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
