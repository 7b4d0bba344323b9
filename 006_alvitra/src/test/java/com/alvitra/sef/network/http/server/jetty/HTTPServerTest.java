/*
 * Starts an HTTPServer on a free loopback port before each test and stops it afterwards, then
 * requests the DropBox API description at /dropbox/swagger with the json, yaml and xml suffixes.
 * The JSON is checked for the title, two resource paths and a file type.
 */
package com.alvitra.sef.network.http.server.jetty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HTTPServerTest {
    private HTTPServer server;

    @Before
    public void start() throws Exception {
        server = new HTTPServer("127.0.0.1", 0, 0);
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    private HttpURLConnection get(String path) throws Exception {
        // Every path gets the /dropbox prefix, and the port is read from the server after it
        // binds.
        return (HttpURLConnection) new URL("http://127.0.0.1:" + server.getHttpPort() + "/dropbox" + path).openConnection();
    }

    /** The DropBox resource's description is served; only the json and yaml suffixes match. */
    @Test
    public void swaggerDescriptionServed() throws Exception {
        HttpURLConnection connection = get("/swagger.json");
        assertEquals(200, connection.getResponseCode());
        try (InputStream input = connection.getInputStream()) {
            String json = new String(input.readAllBytes(), StandardCharsets.UTF_8);
            // The checks expect a space on each side of the colon, so they depend on the JSON
            // being pretty-printed that way.
            assertTrue(json, json.contains("\"title\" : \"AlviTra DropBox\""));
            assertTrue(json, json.contains("\"/upload\"") && json.contains("\"/download/{path}\""));
            assertTrue(json, json.contains("\"type\" : \"file\""));
        }
        assertEquals(200, get("/swagger.yaml").getResponseCode());
        assertEquals(404, get("/swagger.xml").getResponseCode());
    }
}
