package com.alvitra.cli;

import com.alvitra.sef.dispatcher.AbstractOMFManager;

/**
 * The client's OMF manager.
 */
public class ClientOMFManager extends AbstractOMFManager {
}
