package com.alvitra.sef.moderator;

/**
 * The node-wide reference to a component that takes requests.
 */
public class RequestConsumerReference {
}
