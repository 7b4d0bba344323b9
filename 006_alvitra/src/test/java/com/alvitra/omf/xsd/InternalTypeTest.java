/*
 * Checks how InternalType maps XSD type names to its own type descriptions: numeric bounds, names
 * from getEdlTypeName, XSD names for plain type names, value escaping, and the errors for unknown
 * or non-numeric types.
 */
package com.alvitra.omf.xsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class InternalTypeTest {

    @Test
    public void xsdTypesMapToEventTypes() throws XsdException {
        InternalType unsignedByte = InternalType.createType("xs:unsignedByte");
        assertEquals("0", unsignedByte.getMinValue());
        assertEquals("255", unsignedByte.getMaxValue());
        // Both the xs: and xsd: prefixes are accepted. An unsigned int maps to long, whose range
        // is wider than int and holds values up to 4294967295.
        assertEquals("long", InternalType.createType("xsd:unsignedInt").getEdlTypeName(null, false));
        assertEquals("string", InternalType.createType("xs:int").getEdlTypeName(null, true));
        // A name without a prefix gives null rather than an exception, unlike the unknown prefixed
        // name tested below.
        assertNull(InternalType.createType("int"));
        assertEquals("xs:integer", InternalType.convertToXsdType("integer"));
        assertEquals("xs:bigint", InternalType.convertToXsdType("bigint"));
        // The value is wrapped in single quotes, and its own quote is doubled.
        assertEquals("'it''s'", InternalType.createType("xs:string").escapeValue("it's"));
    }

    @Test
    public void unknownOrNonNumericTypeRefused() throws XsdException {
        try {
            InternalType.createType("xs:nothing");
            fail();
        } catch (XsdException expected) {
            assertEquals("Unknown XSD type 'xs:nothing'.", expected.getMessage());
        }
        try {
            InternalType.createType("xs:string").getMinValue();
            fail();
        } catch (XsdException expected) {
            assertEquals("get min value allowed for numeric types only.", expected.getMessage());
        }
    }
}
