package com.alvitra.sef.enums;

/**
 * How far an event travels: this component only, the node's observers, or every node.
 */
public enum EventScope {
    LOCAL, OBSERVABLE, GLOBAL
}
