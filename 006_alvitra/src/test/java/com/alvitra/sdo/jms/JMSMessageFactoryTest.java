/*
 * Checks that the JMSMessageFactory singleton builds messages by type name, by position in its
 * supported-type list, by event id, and from an existing instance, and checks how it refuses
 * unknown inputs. createEvent returns null for an unknown type, while newEventInstance and
 * newEventInstanceFrom throw DatagramFactoryException. The second test shows that the jms
 * serializer leaves the event group id null until the factory's initSerializer has run, after
 * which the same serializer reads it as "".
 */
package com.alvitra.sdo.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.alvitra.omf.xml.XSerializer;
import com.alvitra.omf.xml.XSerializerFactory;
import com.alvitra.sdo.mf.admin.DatagramFactoryException;
import org.junit.Test;

public class JMSMessageFactoryTest {
    private final JMSMessageFactory factory = JMSMessageFactory.getInstance();

    @Test
    public void messagesMadeByNameTypeAndEventId() throws Exception {
        assertSame(TextMessage.class, factory.createEvent("TextMessage").getClass());
        assertNull(factory.createEvent("QueueMessage"));
        assertSame(MapMessage.class, factory.newEventInstance("MapMessage").getClass());
        // Index 2 of getSupportedTypes is expected to be BytesMessage, so this depends on that
        // list's order.
        assertSame(BytesMessage.class, factory.newEventInstance(factory.getSupportedTypes().get(2)).getClass());
        Message fromId = factory.newEventInstanceFrom(StreamMessage.EVENT_ID);
        assertEquals(StreamMessage.EVENT_ID, fromId.getEventId());
        assertSame(StreamMessage.class, fromId.getClass());
        // Given a message instance, the result has the same class as the instance.
        assertSame(ObjectMessage.class, factory.newEventInstanceFrom(new ObjectMessage()).getClass());
        try {
            factory.newEventInstance("QueueMessage");
            fail();
        } catch (DatagramFactoryException expected) {
            assertEquals("Type QueueMessage is not supported by JMSMessageFactory.", expected.getMessage());
        }
        try {
            factory.newEventInstanceFrom("e.sys.jms.None");
            fail();
        } catch (DatagramFactoryException expected) {
            assertEquals("No prototype of event e.sys.jms.None in JMSMessageFactory.", expected.getMessage());
        }
    }

    @Test
    public void serializerDefaultsFillMissingFields() throws Exception {
        XSerializer serializer = XSerializerFactory.getInstance().createSerializer("jms");
        TextMessage message = new TextMessage();
        message.setEventKey("k1");
        String xml = serializer.serialize(message);
        assertNull(((TextMessage) serializer.deserialize(xml)).getEventGroupId());

        // The serializer was created before this call, yet it now applies the defaults, so
        // initSerializer affects serializers already made under "jms".
        factory.initSerializer(XSerializerFactory.getInstance(), "jms");
        TextMessage read = (TextMessage) serializer.deserialize(xml);
        assertEquals("", read.getEventGroupId());
        assertEquals("k1", read.getEventKey());
        // The correlation id stays null, so the defaults fill some missing fields and not others.
        assertNull(read.getCorrelationId());
    }
}
