/*
 * Round-trips a map of typed values through JSONSerializer text, and reads an ISO-8601 instant as
 * a Timestamp.
 */
package com.alvitra.omf.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvitra.omf.json.jackson.JSONSerializer;
import com.alvitra.omf.json.jackson.JsonNotation;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import org.junit.Test;

public class JSONSerializerTest {

    @Test
    public void objectGraphToJsonAndBack() throws Exception {
        JSONSerializer serializer = JSONSerializerFactory.getInstance().createSerializer("test", JsonNotation.TYPE);
        TreeMap<String, Object> graph = new TreeMap<>();
        graph.put("amount", new BigDecimal("12.50"));
        graph.put("when", Timestamp.valueOf("2024-03-15 10:11:12.123"));
        graph.put("day", java.sql.Date.valueOf("2024-03-15"));
        graph.put("names", new ArrayList<>(Arrays.asList("a", "b")));
        graph.put("count", 3);
        String json = serializer.serialize(graph);
        // A java.sql.Date is written as a plain quoted date, with no time part.
        assertTrue(json, json.contains("\"2024-03-15\""));
        // TreeMap equality needs each value back with its original class and scale, so a Long for
        // 3 or 12.5 for the amount would fail.
        assertEquals(graph, serializer.deserialize(TreeMap.class, new StringReader(json)));
    }

    @Test
    public void timestampReadFromIsoText() throws Exception {
        JSONSerializer serializer = JSONSerializerFactory.getInstance().createSerializer("plain", JsonNotation.TOP_ELEMENT);
        Timestamp read = serializer.deserialize(Timestamp.class, new StringReader("\"2024-03-15T10:11:12.123Z\""));
        // The trailing Z marks UTC, so the result is the same instant whatever the JVM's default
        // time zone is.
        assertEquals(Timestamp.from(java.time.Instant.parse("2024-03-15T10:11:12.123Z")), read);
    }
}
