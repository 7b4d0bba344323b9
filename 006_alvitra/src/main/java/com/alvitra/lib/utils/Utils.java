/*
 * Static helpers that compare values, collections and maps with null allowed, sleep, and turn
 * exception chains into one-line text. They also format milliseconds as a clock string, read and
 * write big-endian ints and longs on streams, and convert bytes to lowercase hex. The map helpers
 * either change the map they are given or build a one-entry HashMap. The helpers keep no shared
 * state apart from constant tables. Several helpers build on each other: the collection overload
 * of equalsNullSafe uses equals, writeLong uses writeInt, and both exception formatters walk the
 * getCause chain.
 */
package com.alvitra.lib.utils;

import com.alvitra.repository.types.AbstractSemanticFactory;
import com.alvitra.sef.scheduler.SchedulerException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Utils extends AbstractSemanticFactory {
    /**
     * Milliseconds per second, minute and hour, used by toTimeString to split a duration into its
     * parts.
     */
    static final int MSECS_PER_SECOND = 1000;
    static final int MSECS_PER_MINUTE = 60 * 1000;
    static final int MSECS_PER_HOUR = 60 * 60 * 1000;

    /** An action on a value that may fail. */
    @FunctionalInterface
    public interface Consumer<T> {
        /**
         * Unlike java.util.function.Consumer, an implementation may throw checked exceptions.
         */
        void accept(T value) throws Exception;
    }

    /**
     * Compares the objects that can be null.
     *
     * @param object1 The first object to compare.
     * @param object2 The second object to compare.
     * @return True if two object are equals (objects can be null)
     */
    public static boolean equalsNullSafe(final Object object1, final Object object2) {
        // Two nulls count as equal, and a null never equals a non-null.
        if (object1 == null) {
            return object2 == null;
        }
        return object2 != null && object1.equals(object2);
    }

    /**
     * Compares the lists that can be null.
     *
     * @param list1 The first list to compare with.
     * @param list2 The second list to compare.
     * @return True if two list are equals, otherwise false.
     */
    public static <T> boolean equalsNullSafe(final Collection<T> list1, final Collection<T> list2) {
        if (list1 == null) {
            return list2 == null;
        }
        // Same null rule as the Object overload, but the elements are compared one by one through
        // equals instead of the collections' own equals.
        return list2 != null && equals(list1, list2);
    }

    public static <T> boolean equals(final Collection<T> list1, final Collection<T> list2) {
        // Elements are paired in iteration order, so [a, b] and [b, a] compare unequal even when
        // both are sets. The equal sizes let iter2.next() keep pace with iter1, and each pair goes
        // through the Object overload so that null elements are allowed.
        if (list1.size() == list2.size()) {
            final Iterator<T> iter1 = list1.iterator();
            final Iterator<T> iter2 = list2.iterator();
            while (iter1.hasNext()) {
                if (!equalsNullSafe(iter1.next(), iter2.next())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static <T> boolean equals(final Collection<T> list1, final T... list2) {
        // The varargs are wrapped as a list, so equals(list, "a", "b") is true only for a
        // two-element collection iterating "a" then "b".
        return equals(list1, Arrays.asList(list2));
    }

    /**
     * Compares the maps that can be null.
     *
     * @param map1 The first map to compare with.
     * @param map2 The second map to compare.
     * @return True if two maps are equals, otherwise false.
     */
    public static <Key, Value> boolean equalsNullSafe(final Map<Key, Value> map1, final Map<Key, Value> map2) {
        if (map1 == null) {
            return map2 == null;
        }
        // Maps are compared by their entries, regardless of iteration order.
        return map2 != null && map1.equals(map2);
    }

    public static <T> boolean isEmpty(final Collection<T> list) {
        // Null and empty are both treated as empty.
        return list == null || list.isEmpty();
    }

    public static boolean sleep(final long timeout) {
        return doSleep(timeout, true);
    }

    public static boolean sleepNoInterrupt(final long timeout) {
        return doSleep(timeout, false);
    }

    private static boolean doSleep(final long timeout, final boolean interrupt) {
        try {
            // A zero or negative timeout returns true without sleeping.
            if (timeout > 0) {
                Thread.sleep(timeout);
            }
            return true;
        } catch (final InterruptedException exception) {
            // Catching InterruptedException clears the thread's interrupt flag. Only sleep() sets
            // it again, so a caller of sleepNoInterrupt sees the flag cleared. Both return false
            // to report that the wait was cut short.
            if (interrupt) {
                Thread.currentThread().interrupt();
            }
            return false;
        }
    }

    public static String formatException(final Throwable exception) {
        final StringBuilder builder = new StringBuilder();
        formatException(exception, " ", builder);
        return builder.toString();
    }

    public static String formatException(final Throwable exception, final String separator) {
        final StringBuilder builder = new StringBuilder();
        formatException(exception, separator, builder);
        return builder.toString();
    }

    public static void formatException(final Throwable exception, final String separator, final StringBuilder result) {
        // A null message is appended as the text "null" by StringBuilder.
        result.append(exception.getMessage());
        // The recursion goes down the cause chain and stops at the first cause without a message,
        // so causes after it are never shown. For example, "A" caused by "B" gives "A Cause: B"
        // with the default separator.
        if (exception.getCause() != null && exception.getCause().getMessage() != null) {
            result.append(separator).append("Cause: ");
            formatException(exception.getCause(), separator, result);
        }
    }

    public static String formatExceptionWithUnrepeatedCauses(final Throwable exception) {
        return formatExceptionWithUnrepeatedCauses(exception, " ");
    }

    public static String formatExceptionWithUnrepeatedCauses(final Throwable exception, final String separator) {
        Throwable current = exception;
        final StringBuilder builder = new StringBuilder();
        // The text for the top exception is chosen in order: its message (with a scheduler code if
        // it has one), a fixed text for a message-less NullPointerException, its toString(), or a
        // fixed text when the exception is null.
        if ((current != null) && (current.getMessage() != null)) {
            builder.append(formatExceptionMessage(current));
        } else if (current instanceof NullPointerException) {
            builder.append("Null pointer exception.");
        } else if (current != null) {
            builder.append(current.toString());
        } else {
            builder.append("Null exception!");
        }
        // Stopping when a cause is its own cause prevents an endless loop.
        while ((current != null) && (current.getCause() != null) && (current.getCause() != current)) {
            current = current.getCause();
            // Trailing whitespace is trimmed and a period added before each cause. So "Load failed
            // " becomes "Load failed." before " Cause: disk full" is appended.
            while ((builder.length() > 0) && Character.isWhitespace(builder.charAt(builder.length() - 1))) {
                builder.setLength(builder.length() - 1);
            }
            if ((builder.length() > 0) && (builder.charAt(builder.length() - 1) != '.')) {
                builder.append(".");
            }
            final String message = !StringUtils.isEmpty(current.getMessage()) ? formatExceptionMessage(current) : current.toString();
            // A cause is skipped when its trimmed text already occurs anywhere in the built
            // string. A wrapper whose message repeats its cause's message therefore shows that
            // text only once.
            if (builder.indexOf(message.trim()) == -1) {
                builder.append(separator).append("Cause: ").append(message);
            }
        }
        return builder.toString();
    }

    private static String formatExceptionMessage(final Throwable exception) {
        if (exception instanceof SchedulerException) {
            // Scheduler errors are prefixed with their code, e.g. code 12 and message "busy" give
            // "SCH-12 busy".
            return "SCH-" + ((SchedulerException) exception).getErrorCode() + " " + exception.getMessage();
        }
        return exception.getMessage();
    }

    public static Throwable unwrapInvokeException(final Throwable exception) {
        // Proxy and reflection wrappers are peeled off recursively, even when nested, until the
        // first other throwable is reached. A wrapper with no inner throwable is returned as it
        // is.
        if (exception instanceof UndeclaredThrowableException) {
            final UndeclaredThrowableException undeclared = (UndeclaredThrowableException) exception;
            if (undeclared.getUndeclaredThrowable() != null) {
                return unwrapInvokeException(undeclared.getUndeclaredThrowable());
            }
            return undeclared;
        } else if (exception instanceof InvocationTargetException) {
            final Throwable target = ((InvocationTargetException) exception).getTargetException();
            if (target != null) {
                return unwrapInvokeException(target);
            }
            return exception;
        }
        return exception;
    }

    public static <T> T getCause(Throwable exception, final Class<T> causeClazz) {
        // Only an exact class match stops the walk, so subclasses are passed over. The result is
        // null when no cause in the chain matches.
        while ((exception != null) && (exception.getClass() != causeClazz)) {
            exception = exception.getCause();
        }
        return (T) exception;
    }

    public static <T> T getCauseAssignable(Throwable exception, final Class<T> causeClazz) {
        // Unlike getCause, any subclass of causeClazz also matches.
        while ((exception != null) && !causeClazz.isAssignableFrom(exception.getClass())) {
            exception = exception.getCause();
        }
        return (T) exception;
    }

    /**
     * Example: 3723004 ms splits into 1 hour (3600000), 2 minutes (120000), 3 seconds (3000) and 4
     * ms, giving "01:02:03.004".
     */
    public static String toTimeString(long time) {
        final StringBuilder result = new StringBuilder();

        final DecimalFormat format = new DecimalFormat();
        format.setMinimumIntegerDigits(2);

        // calculating hours
        final long hours = time / MSECS_PER_HOUR;
        result.append(format.format(hours)).append(":");
        time -= hours * MSECS_PER_HOUR;

        // minutes
        final long minutes = time / MSECS_PER_MINUTE;
        result.append(format.format(minutes)).append(":");
        time -= minutes * MSECS_PER_MINUTE;

        // and seconds
        final long seconds = time / MSECS_PER_SECOND;
        result.append(format.format(seconds)).append(".");
        time -= seconds * MSECS_PER_SECOND;

        // milliseconds are padded to three digits
        format.setMinimumIntegerDigits(3);
        result.append(format.format(time));

        return result.toString();
    }

    public static int min(final int limit, final long value) {
        // The value is returned when it is below both Integer.MAX_VALUE and the limit, otherwise
        // the limit is returned. For example, min(10, 5L) is 5 and min(10, 5000000000L) is 10.
        if (value < Integer.MAX_VALUE && (int) value < limit) {
            return (int) value;
        }
        return limit;
    }

    public static byte[] readByteArray(final DataInputStream input) throws IOException {
        // The array is sized by available(), so only bytes that can be read without blocking are
        // read.
        final byte[] bytes = new byte[input.available()];
        input.readFully(bytes);
        return bytes;
    }

    public static int readInt(final InputStream in) throws IOException {
        final int ch1 = in.read();
        final int ch2 = in.read();
        final int ch3 = in.read();
        final int ch4 = in.read();
        // read() returns -1 at end of stream, so if any of the four reads hit the end the OR is
        // negative and EOFException is thrown. All four reads are made before this check.
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        // Big-endian: the bytes 0x00 0x00 0x01 0x02 give 258. This matches the order writeInt
        // writes.
        return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
    }

    public static void writeInt(final int value, final OutputStream out) throws IOException {
        out.write((value >>> 24) & 0xFF);
        out.write((value >>> 16) & 0xFF);
        out.write((value >>> 8) & 0xFF);
        out.write((value >>> 0) & 0xFF);
    }

    public static long readLong(final InputStream in) throws IOException {
        final byte[] readBuffer = new byte[8];
        // Only the first byte keeps its sign, and the other seven are masked to 0..255 so that
        // sign extension does not corrupt the higher bits.
        new DataInputStream(in).readFully(readBuffer, 0, 8);
        return
                ((((long) readBuffer[0]) << 56)
                        + (((long) (readBuffer[1] & 255)) << 48)
                        + (((long) (readBuffer[2] & 255)) << 40)
                        + (((long) (readBuffer[3] & 255)) << 32)
                        + (((long) (readBuffer[4] & 255)) << 24)
                        + ((readBuffer[5] & 255) << 16)
                        + ((readBuffer[6] & 255) << 8)
                        + ((readBuffer[7] & 255) << 0));
    }

    public static void writeLong(final long value, final OutputStream out) throws IOException {
        // The high 32 bits are written first, then the low 32 bits, which gives the 8-byte
        // big-endian layout that readLong reads back.
        Utils.writeInt((int) (value >>> 32), out);
        Utils.writeInt((int) value, out);
    }

    /**
     * Maps a 4-bit value 0..15 to its lowercase hex character.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


    public static String bytesToHex(final byte[] bytes) {
        final StringBuilder result = new StringBuilder();

        // Iterate over all bytes, convert byte into "hex" chars
        for (byte b : bytes) {
            // Masking with 0xf removes the sign extension of negative bytes, so the byte -1
            // becomes "ff".
            result.append(HEX_DIGITS[(b >> 4) & 0xf]);
            result.append(HEX_DIGITS[b & 0xf]);
        }
        return result.toString();
    }

    // Removes all entries from 'from' map whose keys are present in 'removedValues' map
    public static <TKey, TValue> Map<TKey, TValue> removeAll(Map<TKey, TValue> from, Map<TKey, TValue> removedValues) {
        // Only the keys of removedValues matter, and its values are ignored. The map `from` is
        // changed in place and then returned.
        removedValues.keySet().forEach(from::remove);
        return from;
    }


    public static <TKey, TValue> void recreate(Map<TKey, TValue> map) {
        // The entries are copied before clear(), because the entry set is a view of the map and
        // clearing the map would empty it.
        List<Map.Entry<TKey, TValue>> entries = new ArrayList<Map.Entry<TKey, TValue>>(map.size());
        entries.addAll(map.entrySet());
        map.clear();
        for (Map.Entry<TKey, TValue> entry : entries) {
            // Each key is put again, so the map hashes or orders it anew from its current state.
            map.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Returns a new mutable HashMap holding the single given pair.
     */
    public static <TKey, TValue> HashMap<TKey, TValue> createMap(final TKey key, final TValue value) {
        final HashMap<TKey, TValue> result = new HashMap<TKey, TValue>();
        result.put(key, value);
        return result;
    }
}
