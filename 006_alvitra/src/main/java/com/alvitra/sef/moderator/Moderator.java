package com.alvitra.sef.moderator;

/**
 * Moderates the requests a component takes from other nodes.
 */
public interface Moderator {
}
