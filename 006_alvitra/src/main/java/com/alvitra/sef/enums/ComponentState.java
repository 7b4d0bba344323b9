package com.alvitra.sef.enums;

/**
 * The state of a node component.
 */
public enum ComponentState {
    STARTED,
    SUSPECT
}
