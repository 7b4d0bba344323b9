package com.alvitra.cli.tlp;

/**
 * A client's connection to the fabric, made for a user.
 */
public class FabricConnection {
    private final String userName;

    public FabricConnection(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
