/*
 * Round-trips a list holding a map, a string, a byte array and a char array through XSerializer's
 * XML text.
 */
package com.alvitra.omf.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashMap;
import org.junit.Test;

public class XSerializerTest {

    @SuppressWarnings("unchecked")
    @Test
    public void objectGraphToXmlAndBack() {
        XSerializer serializer = XSerializerFactory.getInstance().createSerializer("test");
        HashMap<String, Object> map = new HashMap<>();
        map.put("amount", new BigDecimal("12.50"));
        map.put("when", Timestamp.valueOf("2024-03-15 10:11:12.123"));
        List<Object> graph = new ArrayList<>(Arrays.asList(map, "text", new byte[] {1, 2, 3}, "chars".toCharArray()));
        String xml = serializer.serialize(graph);
        // The byte array is stored as compact encoded text inside a single byte-array element.
        assertTrue(xml, xml.contains("<byte-array>AQID</byte-array>"));
        List<Object> back = (List<Object>) serializer.deserialize(xml);
        // Map equality needs the BigDecimal's scale and the Timestamp's class to come back. The
        // arrays need assertArrayEquals because their equals compares identity.
        assertEquals(map, back.get(0));
        assertEquals("text", back.get(1));
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) back.get(2));
        assertArrayEquals("chars".toCharArray(), (char[]) back.get(3));
    }
}
