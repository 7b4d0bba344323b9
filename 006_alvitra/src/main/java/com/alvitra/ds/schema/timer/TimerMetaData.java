package com.alvitra.ds.schema.timer;

/**
 * What a client reads of a timer.
 */
public class TimerMetaData {
    private final String name;

    public TimerMetaData(TimerObject timer) {
        this.name = timer.getObjectName().name;
    }
}
