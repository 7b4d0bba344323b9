/*
 * Checks that JSerializer turns objects into bytes and back with equal values and preserved types.
 * The inputs are a mixed graph of JDK, enum and library values, a RowSetProxy, exceptions with a
 * cause and a trace, and a plain application class with inheritance, arrays and a transient field.
 * Each test serializes and immediately deserializes with the same serializer, so the check is a
 * round trip, not a fixed byte format. An unsupported type is expected to fail serialization with
 * a JSerializerException.
 */
package com.alvitra.omf.java;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.alvitra.ds.replication.ReplicationErrorCode;
import com.alvitra.ds.replication.ReplicationException;
import com.alvitra.lib.utils.CIString;
import com.alvitra.lib.utils.OrderedMap;
import com.alvitra.omf.json.utils.TokenizedJson;
import com.alvitra.sdo.rowset.RowSetPrinter;
import com.alvitra.sdo.rowset.RowSetProxy;
import com.alvitra.slex.SizeUnit;
import com.alvitra.slex.lang.AbstractDSLOperation;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class JSerializerTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own serializer
     * from the factory under the name test.
     */
    private final JSerializer serializer = JSerializerFactory.getInstance().createSerializer("test");

    @SuppressWarnings("unchecked")
    @Test
    public void objectGraphToBytesAndBack() throws Exception {
        TreeMap<String, Object> map = new TreeMap<>();
        // BigDecimal.equals also compares scale, so 12.50 coming back as 12.5 would fail the map
        // comparison.
        map.put("amount", new BigDecimal("12.50"));
        map.put("id", UUID.fromString("00000000-0000-0001-0000-000000000002"));
        // There are six fractional digits, and Timestamp.equals compares nanoseconds, so the
        // microseconds past the millisecond must survive the round trip.
        map.put("when", Timestamp.valueOf("2024-03-15 10:11:12.123456"));
        map.put("unit", TimeUnit.SECONDS);
        map.put("size", SizeUnit.MB);
        map.put("bytes", new byte[] {1, 2, 3});
        OrderedMap<Object, Object> ordered = new OrderedMap<>();
        ordered.put(new CIString("B"), 2);
        ordered.put(new CIString("a"), 1L);
        TokenizedJson json = new TokenizedJson();
        json.setDisplayType(TokenizedJson.DisplayType.PRETTY);
        json.put(new TokenizedJson.TokenizedJsonKey("name"), new TokenizedJson.TokenizedJsonValue("\"pen\""));
        json.put(new TokenizedJson.TokenizedJsonKey("price"), new TokenizedJson.TokenizedJsonValue("5"));
        ArrayList<Object> graph = new ArrayList<>(Arrays.asList(map, ordered, null, "text", 'c', 1.5d, json));

        ArrayList<Object> back = (ArrayList<Object>) serializer.deserialize(serializer.serialize(graph));

        TreeMap<String, Object> mapBack = (TreeMap<String, Object>) back.get(0);
        // Arrays compare by identity in equals, so the byte array is removed from both maps and
        // compared by content first.
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) mapBack.remove("bytes"));
        map.remove("bytes");
        assertEquals(map, mapBack);
        assertSame(TimeUnit.SECONDS, mapBack.get("unit"));
        OrderedMap<Object, Object> orderedBack = (OrderedMap<Object, Object>) back.get(1);
        // Keys come back in insertion order, B before a, not sorted. The expected keys differ only
        // in letter case, so this check also relies on CIString equality ignoring case.
        assertEquals(Arrays.asList(new CIString("b"), new CIString("A")), new ArrayList<>(orderedBack.keySet()));
        // An Integer 2 never equals a Long 2, so this also shows that each value kept its boxed
        // type.
        assertEquals(Arrays.asList(2, 1L), orderedBack.values());
        // Positions 2 to 6 hold null, the string, the char, the double and the TokenizedJson, all
        // compared with equals.
        assertEquals(graph.subList(2, 7), back.subList(2, 7));
    }

    /** A row set keeps its columns, rows and, as a proxy, its fetch settings. */
    @Test
    public void rowSetToBytesAndBack() throws Exception {
        RowSetProxy rows = new RowSetProxy(AbstractDSLOperation.createResultDescriptor("name", "size"));
        AbstractDSLOperation.addValues(rows, "a.txt", 10L);
        AbstractDSLOperation.addValues(rows, "b.txt", null);
        rows.setId(42);
        rows.setFetchSize(100);
        RowSetProxy back = (RowSetProxy) serializer.deserialize(serializer.serialize(rows));
        // The printed text covers the column names and both rows, including the null size of
        // b.txt.
        assertEquals(RowSetPrinter.print(rows, 0, false), RowSetPrinter.print(back, 0, false));
        assertEquals(42, back.getId());
        assertEquals(100, back.getFetchSize());
    }

    @Test
    public void exceptionKeepsMessageTraceAndCause() throws Exception {
        SQLException error = new SQLException("query failed", new IllegalArgumentException("closed"));
        Throwable back = (Throwable) serializer.deserialize(serializer.serialize(error));
        assertEquals(SQLException.class, back.getClass());
        assertEquals("query failed", back.getMessage());
        // The rebuilt exception must carry the original trace, with the same depth and the same
        // top method, not a trace recorded where it was rebuilt.
        assertEquals(error.getStackTrace()[0].getMethodName(), back.getStackTrace()[0].getMethodName());
        assertEquals(error.getStackTrace().length, back.getStackTrace().length);
        assertEquals("closed", back.getCause().getMessage());
        ReplicationException replication = (ReplicationException) serializer.deserialize(serializer.serialize(
                new ReplicationException(ReplicationErrorCode.SOURCE_NOT_FOUND, "no source")));
        // The error code must come back as the very same enum constant.
        assertSame(ReplicationErrorCode.SOURCE_NOT_FOUND, replication.getCode());
        assertEquals("no source", replication.getMessage());
    }

    public enum Status { OPEN, CLOSED }

    public static class Base {
        private long id;
    }

    public static class Order extends Base {
        private String customer;
        public int quantity;
        private double[] prices;
        private Status status;
        private Order[] related;
        /**
         * The field is initialised to kept, yet the test expects null after the round trip, so
         * transient fields are not written and the initializer is not rerun when the object is
         * rebuilt.
         */
        private transient String cache = "kept";

        /**
         * Private fields are not inherited, so Order cannot name id directly. The cast to Base
         * reaches the field, which is allowed because both classes are nested in the same
         * top-level class.
         */
        Order(long id, String customer) {
            ((Base) this).id = id;
            this.customer = customer;
        }
    }

    /** A class of the application gets a serial support generated from its fields. */
    @Test
    public void applicationClassToBytesAndBack() throws Exception {
        Order order = new Order(7, "acme");
        order.quantity = 3;
        order.prices = new double[] {1.5, 2.5};
        order.status = Status.CLOSED;
        // The related array holds another Order and a null, so nested objects of the same class
        // and null slots are both covered, and the length check below shows that the trailing null
        // is kept.
        order.related = new Order[] {new Order(8, "other"), null};
        Order back = (Order) serializer.deserialize(serializer.serialize(order));
        assertEquals(7, ((Base) back).id);
        assertEquals("acme", back.customer);
        assertEquals(3, back.quantity);
        assertArrayEquals(new double[] {1.5, 2.5}, back.prices, 0);
        assertSame(Status.CLOSED, back.status);
        assertEquals("other", back.related[0].customer);
        assertEquals(2, back.related.length);
        assertEquals(null, back.cache);
    }

    @Test
    public void unsupportedTypeRefused() {
        try {
            // The StringBuilder sits inside a list, so the refusal is expected even for an
            // unsupported nested element.
            serializer.serialize(new ArrayList<>(Arrays.asList(new StringBuilder("x"))));
            fail();
        } catch (JSerializerException expected) {
            assertEquals(3020, expected.getErrorCode());
        }
    }
}
