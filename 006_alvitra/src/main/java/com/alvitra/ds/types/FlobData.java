package com.alvitra.ds.types;

/**
 * A file LOB value: the file holding the data, by its location (a directory, relative to the
 * store's location, or a drop box URL) and its name.
 */
public class FlobData {
    private final String location;
    private final String filename;

    public FlobData(String location, String filename) {
        this.location = location;
        this.filename = filename;
    }

    public String getLocation() {
        return location;
    }

    public String getFilename() {
        return filename;
    }
}
