package com.alvitra.sef.advisories;

/**
 * An advisory a component raises when its state changes.
 */
public class StateAdvisoryDefinition {
}
