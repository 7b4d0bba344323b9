package com.alvitra.sdo;

/**
 * A data event: the type whose common fields (eventId, eventKey, eventGroupId…) serializer
 * defaults are set for.
 */
public interface IAbstractDataEvent {
}
