/*
 * Runs the /dropbox HTTP endpoints of a real HTTPServer on a loopback port against a drop-box root
 * in a temporary folder holding box1/inbox. It sends hand-built multipart bodies through
 * HttpURLConnection and checks both the replies and the files on disk. The helpers stack up:
 * upload adds a path field and calls the generic post, which writes name, value field parts and
 * then one part named "file". Paths name the box first and then a folder inside it, as in
 * box1/inbox. The before method sets the root property before the server starts, and the after
 * method stops the server and clears the property.
 */
package com.alvitra.sef.network.http.server.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvitra.sef.dropbox.DropBoxManager;
import com.alvitra.sef.network.http.server.jetty.HTTPServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The DropBox jobs through the running server, on a drop box folder of this machine. */
public class DropBoxResourceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HTTPServer server;
    private File inbox;

    @Before
    public void start() throws Exception {
        // The box folder is made before the server starts, so box1 already exists when the root is
        // read.
        inbox = folder.newFolder("box1", "inbox");
        System.setProperty(DropBoxManager.DROPBOX_ROOT, folder.getRoot().getPath());
        // Port 0 lets a free port be picked; URLs read the real port back from getHttpPort.
        server = new HTTPServer("127.0.0.1", 0, 0);
    }

    @After
    public void stop() throws Exception {
        server.stop();
        System.clearProperty(DropBoxManager.DROPBOX_ROOT);
    }

    private HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + server.getHttpPort() + "/dropbox" + path).openConnection();
    }

    private static String body(HttpURLConnection connection) throws Exception {
        // HttpURLConnection throws from getInputStream when the status is 400 or above, so those
        // bodies are read from getErrorStream.
        try (InputStream input = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private HttpURLConnection upload(String path, String fileName, String content) throws Exception {
        return post("/upload", path, fileName, content);
    }

    private HttpURLConnection post(String resource, String path, String fileName, String content) throws Exception {
        return post(resource, fileName, content, "path", path);
    }

    /** A multipart form: the fields given as name, value pairs, then the file. */
    private HttpURLConnection post(String resource, String fileName, String content, String... fields) throws Exception {
        HttpURLConnection connection = open(resource);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        // Each part starts with --xyz and CRLF, and the body ends with --xyz--, matching the
        // boundary given here.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=xyz");
        StringBuilder form = new StringBuilder();
        // The fields must come as name, value pairs; an odd count would read past the end of the
        // array.
        for (int i = 0; i < fields.length; i += 2) {
            form.append("--xyz\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n");
        }
        try (OutputStream output = connection.getOutputStream()) {
            output.write((form + "--xyz\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n\r\n"
                    + content + "\r\n--xyz--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    @Test
    public void uploadListDownloadRemove() throws Exception {
        HttpURLConnection uploaded = upload("box1/inbox", "hello.txt", "hello dropbox");
        assertEquals(200, uploaded.getResponseCode());
        // 13 is the byte length of "hello dropbox" in UTF-8.
        assertTrue(body(uploaded).contains("\"name\":\"hello.txt\",\"size\":13"));
        assertEquals("hello dropbox", new String(Files.readAllBytes(new File(inbox, "hello.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(1, inbox.list().length);

        // A tree of a folder lists its entries with name, file flag and size, and gives "[]" once
        // the folder is empty.
        String tree = body(open("/tree?path=box1/inbox"));
        assertTrue(tree, tree.contains("\"name\":\"hello.txt\"") && tree.contains("\"file\":true") && tree.contains("\"size\":13"));
        assertTrue(body(open("/list")).contains("\"name\":\"box1\""));

        // The file to download is named in the URL path, not in a query parameter.
        assertEquals("hello dropbox", body(open("/download/box1/inbox/hello.txt")));

        // remove is sent as a plain GET, since open sets no other method.
        assertEquals(200, open("/remove?path=box1/inbox/hello.txt").getResponseCode());
        assertEquals(0, inbox.list().length);
        assertEquals("[]", body(open("/tree?path=box1/inbox")));
    }

    @Test
    public void refusedUploads() throws Exception {
        // An unknown box name gives 404 with a message naming the box.
        HttpURLConnection missing = upload("nobox/inbox", "hello.txt", "x");
        assertEquals(404, missing.getResponseCode());
        assertTrue(body(missing).contains("DropBox with name 'nobox' doesn't exist."));

        assertEquals(200, upload("box1/inbox", "hello.txt", "x").getResponseCode());
        // A second upload with the same name gives 403, and the message shows the path relative to
        // the box, 'inbox/hello.txt'.
        HttpURLConnection again = upload("box1/inbox", "hello.txt", "y");
        assertEquals(403, again.getResponseCode());
        assertTrue(body(again).contains("Target file 'inbox/hello.txt' already exists."));
    }

    @Test
    public void twoFilesInOneUpload() throws Exception {
        HttpURLConnection uploaded = open("/upload");
        uploaded.setDoOutput(true);
        uploaded.setRequestMethod("POST");
        uploaded.setRequestProperty("Content-Type", "multipart/form-data; boundary=xyz");
        try (OutputStream output = uploaded.getOutputStream()) {
            // One form carries two file parts after the path field; only the second file's content
            // is checked.
            output.write(("--xyz\r\nContent-Disposition: form-data; name=\"path\"\r\n\r\nbox1/inbox\r\n"
                    + "--xyz\r\nContent-Disposition: form-data; name=\"file\"; filename=\"c.txt\"\r\n\r\nthree\r\n"
                    + "--xyz\r\nContent-Disposition: form-data; name=\"file\"; filename=\"d.txt\"\r\n\r\nfour\r\n--xyz--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, uploaded.getResponseCode());
        assertEquals("four", new String(Files.readAllBytes(new File(inbox, "d.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void appendToClosedFileRefused() throws Exception {
        // Options go in the query, and post also sends path as a form field. The first append with
        // close=true writes g.txt, and the second append to the closed file is refused with 400,
        // leaving one file.
        String append = "/append?path=box1/inbox&fileName=g.txt&codec=BINARY&close=true";
        assertEquals(200, post(append, "box1/inbox", "a.txt", "one").getResponseCode());
        HttpURLConnection again = post(append, "box1/inbox", "b.txt", "two");
        assertEquals(400, again.getResponseCode());
        assertTrue(body(again).contains("Target file already exist."));
        assertEquals(1, inbox.list().length);
    }

    @Test
    public void mputMergesParts() throws Exception {
        String mput = "/mput?path=box1/inbox&fileName=big.txt&codec=BINARY&partId=";
        // Sending part 2 with close before part 1 exists gives 500 naming the missing part file.
        // Part 2 is left on disk as big.txt.part.2.txt, so it is deleted to keep the file count
        // right.
        HttpURLConnection missingPart = post(mput + "2&close=true", "box1/inbox", "p2.txt", "b");
        assertEquals(500, missingPart.getResponseCode());
        assertTrue(body(missingPart).contains("File part inbox/big.txt.part.1.txt doesn't exist."));
        new File(inbox, "big.txt.part.2.txt").delete();

        // The parts are joined in id order into big.txt, and the part files are removed, leaving
        // one file in the inbox.
        assertEquals(200, post(mput + "1", "box1/inbox", "p1.txt", "part one ").getResponseCode());
        assertTrue(body(post(mput + "2&close=true", "box1/inbox", "p2.txt", "part two")).contains("\"name\":\"big.txt\""));
        assertEquals("part one part two", new String(Files.readAllBytes(new File(inbox, "big.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(1, inbox.list().length);
    }

    @Test
    public void formFieldsAndMissingFile() throws Exception {
        // The same options sent as form fields instead of query parameters give the same results,
        // with f.txt built from two parts and g.txt from one append.
        assertEquals(200, post("/mput", "p1.txt", "one ", "path", "box1/inbox", "fileName", "f.txt", "codec", "BINARY", "partId", "1").getResponseCode());
        assertEquals(200, post("/mput", "p2.txt", "two", "path", "box1/inbox", "fileName", "f.txt", "codec", "BINARY", "partId", "2", "close", "true").getResponseCode());
        assertEquals(200, post("/append", "a.txt", " three", "path", "box1/inbox", "fileName", "g.txt", "codec", "BINARY", "close", "true").getResponseCode());
        assertEquals("one two", new String(Files.readAllBytes(new File(inbox, "f.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(" three", new String(Files.readAllBytes(new File(inbox, "g.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(2, inbox.list().length);

        // Removing or downloading a missing file both give 404.
        HttpURLConnection missing = open("/remove?path=box1/inbox/none.txt");
        assertEquals(404, missing.getResponseCode());
        assertEquals(404, open("/download/box1/inbox/none.txt").getResponseCode());
    }
}
