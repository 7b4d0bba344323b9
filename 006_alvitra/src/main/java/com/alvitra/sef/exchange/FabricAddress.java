package com.alvitra.sef.exchange;

/**
 * The address of a party in the fabric.
 */
public class FabricAddress {
    public static final FabricAddress NULL = new FabricAddress("null");

    private final String address;

    public FabricAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return address;
    }
}
