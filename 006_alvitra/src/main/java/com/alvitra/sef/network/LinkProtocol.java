package com.alvitra.sef.network;

/**
 * The protocols of fabric links: TLP, and TLP over SSL.
 */
public enum LinkProtocol {
    TLP, TLPS
}
