package com.alvitra.slex.lang.parameter;

import com.alvitra.sdo.operation.ParsingException;

import java.util.concurrent.TimeUnit;

/**
 * A unit of time: ms, sec, min, hour or day (or a TimeUnit's name, singular or plural).
 */
public class TimeUnitParameter extends AbstractParameter {

    public TimeUnitParameter() {
        super("time unit");
    }

    /** The unit the text names; a text that names none is refused with IllegalArgumentException. */
    public static TimeUnit parseValue(String value) {
        switch (value.toLowerCase()) {
            case "ms": case "millisecond": case "milliseconds":
                return TimeUnit.MILLISECONDS;
            case "sec": case "second": case "seconds":
                return TimeUnit.SECONDS;
            case "min": case "minute": case "minutes":
                return TimeUnit.MINUTES;
            case "hour": case "hours":
                return TimeUnit.HOURS;
            case "day": case "days":
                return TimeUnit.DAYS;
            default:
                throw new IllegalArgumentException("'" + value + "' is not a time unit: ms, sec, min, hour or day.");
        }
    }

    @Override
    public void check(String value) throws ParsingException {
        try {
            parseValue(value);
        } catch (IllegalArgumentException exception) {
            throw new ParsingException(exception.getMessage());
        }
    }
}
