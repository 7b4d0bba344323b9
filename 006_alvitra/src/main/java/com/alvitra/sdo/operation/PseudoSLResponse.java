package com.alvitra.sdo.operation;

/**
 * The response of a command that goes on running after it returns: its results reach the
 * session as messages.
 */
public class PseudoSLResponse extends SLResponse {
}
