package com.alvitra.sef.moderator;

/**
 * A node of the fabric, by its name.
 */
public class FabricNodeReference {
    private final String name;

    public FabricNodeReference(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
