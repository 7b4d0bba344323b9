/*
 * Lists the kinds of cached repository entity and maps each constant to a display label, with
 * fixed labels for five multi-word constants and a derived label for the rest.
 */
package com.alvitra.repository.enums;

import com.alvitra.lib.utils.StringUtils;

public enum CachedEntity {
    PACKAGE, ARTIFACT, OBJECT, TYPE, GLOBAL_VARIABLES, SERVICE, TRANSPORT_FACTORY, JDBC_FACTORY, CLIENT_FACTORY, LIB, EXT;

    public String toLabel() {
        switch ( this ) {
            case SERVICE:
                return "Service Configuration";
            case GLOBAL_VARIABLES:
                return "Global Variables";
            case TRANSPORT_FACTORY:
                return "Transport Factory";
            case JDBC_FACTORY:
                return "JDBC Factory";
            case CLIENT_FACTORY:
                return "Client Factory";
            default:
                // Lowercases the constant name, for example ARTIFACT to artifact, then hands it to
                // StringUtils.toCapitalized.
                return StringUtils.toCapitalized( this.toString().toLowerCase() );
        }
    }    
}
