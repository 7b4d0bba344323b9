package com.alvitra.repository.types;

/**
 * A registered prototype of a datagram kind, which a datagram factory creates events from.
 */
public class Prototype {
}
