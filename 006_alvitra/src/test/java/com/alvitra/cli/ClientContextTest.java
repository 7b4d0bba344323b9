/*
 * Follows the client context through its life. It is refused while a runtime context is marked
 * active. It is then created as a singleton, and its serializer, datagram factories, discovery
 * list and session creation are exercised. Finally it is shut down. The runtime state and the
 * discovery system property are process-wide, so both are reset after use. The property is set
 * before getInstance is called.
 */
package com.alvitra.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvitra.runtime.RuntimeState;
import com.alvitra.sdo.advisory.AdvisoryEvent;
import com.alvitra.sdo.event.ExceptionEvent;
import com.alvitra.slex.slang.SLSessionException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ClientContextTest {

    @Test
    public void startsItsServicesAndShutsThemDown() throws Exception {
        // The finally block clears this flag even if the check fails, so the context can be
        // created afterwards.
        RuntimeState.setState(true);
        try {
            ClientContext.getInstance();
            fail("started beside a runtime context");
        } catch (ClientContextRuntimeException expected) {
            assertEquals("Client Context failed to initialize. Active Runtime Context detected.", expected.getMessage());
            // A refused start leaves the client state inactive.
            assertFalse(ClientState.isActive());
        } finally {
            RuntimeState.setState(false);
        }

        System.setProperty("alvitra.discovery.links", "127.0.0.1:7070, localhost:7071");
        ClientContext context = ClientContext.getInstance();
        assertSame(context, ClientContext.getInstance());
        assertTrue(ClientState.isActive());
        // A mutable list holding a string and a long, so the round trip must keep both element
        // types to compare equal.
        List<Object> graph = new ArrayList<>(List.of("text", 12L));
        assertEquals(graph, context.getXSerializer().deserialize(context.getXSerializer().serialize(graph)));
        // The factory hands back the very same serializer instance under the name ClientContext.
        assertSame(context.getXSerializer(), context.getXSerializerFactory().lookupSerializer("ClientContext"));
        assertTrue(context.getAdvisoryDatagramFactory().newEventInstance("AdvisoryEvent") instanceof AdvisoryEvent);
        assertTrue(context.getExceptionDatagramFactory().newEventInstance("ExceptionEvent") instanceof ExceptionEvent);
        // The two comma-separated entries of the property come back as a list, with the space
        // after the comma gone from the second entry.
        assertEquals("[127.0.0.1:7070, localhost:7071]", context.discover().toString());
        try {
            // No session service answers at the discovered link. The call therefore throws an
            // SLSessionException that names the URL instead of opening a session.
            context.createDiagnosticSession("tlp://127.0.0.1:7070", "admin", "admin", 1000);
            fail("session opened");
        } catch (SLSessionException expected) {
            assertEquals("No diagnostic session service at tlp://127.0.0.1:7070.", expected.getMessage());
        }

        context.shutdown();
        assertFalse(ClientState.isActive());
        // After shutdown, discovery is empty and the serializer factory is null, even though the
        // property is still set at this point.
        assertTrue(context.discover().isEmpty());
        assertNull(context.getXSerializerFactory());
        System.clearProperty("alvitra.discovery.links");
    }
}
