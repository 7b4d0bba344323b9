package com.alvitra.repository.pkg;

/**
 * A package of the node's repository: archives deployed under one name, loaded by a class loader of their own.
 */
public class Package {
    private final String name;

    public Package(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
