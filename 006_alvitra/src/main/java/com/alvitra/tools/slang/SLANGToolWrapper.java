/*
 * Runs the SLANG tool as a child JVM whose main class is WrappedSLANGTool, and sends it one
 * statement per line on the child's stdin. start() builds the command from the Java home,
 * executable, classpath or platform lib path, optional --add-opens flags and the alvitra.*
 * properties, then waits up to START_TIMEOUT for a startup delimiter line. slangRequest() writes a
 * statement and reads output lines up to the operation-end delimiter into a buffer, which
 * convertToSLResponse() turns into an SLResponse. Each status probe writes to the child's stdin,
 * and a failed write closes the wrapper. start() first calls close(), so one object can be
 * restarted.
 */
package com.alvitra.tools.slang;

import com.alvitra.Trace;
import com.alvitra.lib.utils.JVM;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Class for encapsulating slang utility. Slang utility is executed in a separate process and SLANG statements
 * are carried over stdio streams.
 */
public class SLANGToolWrapper {

    /**
     * Null means start() runs the bare executable name, which the operating system resolves
     * through its search path.
     */
    private String javaHome;
    private String javaExecutable;
    private String platformLibPath;
    /**
     * start() refuses to launch when this is null, even if a classpath is set and this value would
     * go unused.
     */
    private String slangJar = "slang.jar";
    private String classpath;
    private Process slangProcess;
    private CloseChildThread closeChildThread;
    private StreamReader slangStreamReader;
    /**
     * Milliseconds allowed between output lines while waiting for the startup delimiter.
     */
    private static final long START_TIMEOUT = 10000;

    /**
     * Creates a new slang tool object.
     */
    public SLANGToolWrapper() {
        // With STROOT=/opt/st the lib path is /opt/st/platform/lib and the Java home is
        // /opt/st/platform/jre. JAVA_HOME is used only when that jre directory is missing, or when
        // STROOT is unset.
        if (System.getenv("STROOT") != null) {
            platformLibPath = System.getenv("STROOT") + "/platform/lib";
            javaHome = System.getenv("STROOT") + "/platform/jre";
            if (!new File(javaHome).exists() && System.getenv("JAVA_HOME") != null) {
                javaHome = System.getenv("JAVA_HOME");
            }
        } else if (System.getenv("JAVA_HOME") != null) {
            javaHome = System.getenv("JAVA_HOME");
        }
        if (JVM.isWindowsOS()) {
            javaExecutable = "java.exe";
        } else {
            javaExecutable = "java";
        }
    }

    /**
     * Starts a new slang tool process.
     *
     * @throws IOException if slang tool cannot be started.
     */
    public void start() throws IOException {
        // Releases any earlier process, reader and shutdown hook before a new child is launched,
        // so a second start() replaces the first child.
        close();
        // At least one of the two must be set. An explicit classpath wins over the lib path, as
        // the code below shows.
        if (platformLibPath == null && classpath == null) {
            throw new IOException("Platform lib path and classpath do not set. Set STROOT variable or set path/classpath directly.");
        }
        if (slangJar == null) {
            throw new IOException("SLANG jar does not set.");
        }
        String javaCommand = javaExecutable;
        if (javaHome != null) {
            javaCommand = javaHome + "/bin/" + javaExecutable;
        }
        // Example: with no classpath and the lib path /opt/st/platform/lib, cp becomes
        // /opt/st/platform/lib/slang.jar.
        String cp = classpath;
        if (cp == null) {
            cp = platformLibPath + "/" + slangJar;
        }
        List<String> command = new ArrayList<>(Arrays.asList(javaCommand, "-cp", cp));
        if (JVM.is14()) {
            command.addAll(Arrays.asList(
                    "--illegal-access=permit",
                    "--add-opens=java.base/jdk.internal.loader=ALL-UNNAMED",
                    "--add-opens=java.base/sun.net.www=ALL-UNNAMED",
                    "--add-opens=java.base/sun.security.util=ALL-UNNAMED",
                    "--add-opens=java.base/sun.nio.ch=ALL-UNNAMED",
                    "--add-opens=java.base/jdk.internal.ref=ALL-UNNAMED",
                    "--add-opens=java.xml/com.sun.org.apache.xerces.internal.jaxp.datatype=ALL-UNNAMED",
                    "--add-opens=java.base/sun.net.www.protocol.jar=ALL-UNNAMED",
                    "--add-opens=java.base/sun.security.provider=ALL-UNNAMED",
                    "--add-opens=java.base/sun.reflect.generics.reflectiveObjects=ALL-UNNAMED",
                    "--add-opens=java.base/jdk.internal.misc=ALL-UNNAMED",
                    "--add-opens=java.base/jdk.internal.util.jar=ALL-UNNAMED",
                    "--add-opens=java.base/sun.security.action=ALL-UNNAMED",
                    "--add-opens=java.base/sun.security.pkcs=ALL-UNNAMED",
                    "--add-opens=java.base/jdk.internal.reflect=ALL-UNNAMED",
                    "--add-opens=java.base/jdk.internal.access=ALL-UNNAMED",
                    "--add-opens=java.base/java.util=ALL-UNNAMED",
                    "--add-opens=java.base/java.text=ALL-UNNAMED",
                    "--add-opens=java.desktop/java.awt.font=ALL-UNNAMED",
                    "--add-opens=java.base/java.net=ALL-UNNAMED",
                    "--add-opens=java.base/java.lang=ALL-UNNAMED",
                    "--add-opens=java.base/sun.security.rsa=ALL-UNNAMED"));
        }
        // The node's settings (the alvitra.* system properties) go on to the tool's JVM, where the
        // statements run on the node.
        System.getProperties().stringPropertyNames().stream().filter(name -> name.startsWith("alvitra.")).sorted()
                .forEach(name -> command.add("-D" + name + "=" + System.getProperty(name)));
        // The main class must come after every JVM option, because java treats everything after it
        // as arguments to the program.
        command.add(WrappedSLANGTool.class.getName());
        Trace.logDebug(this, "Launching SLANG tool with command '" +
                command.stream().map(s -> s + " ").collect(Collectors.joining()) + "'...");
        // Stderr is merged into stdout, so error text reaches the same reader and ends up in
        // lastBuffer for the logs and responses.
        slangProcess = new ProcessBuilder(command)
                .redirectErrorStream(true)
                .start();
        try {
            // Built only after the process exists, because it wraps that process's output stream.
            slangStreamReader = new StreamReader();
            // read() returns NO_DELIMITER when no line arrives within the timeout, so a timeout
            // and an unexpected delimiter both end up as this exception.
            if (slangStreamReader.read(START_TIMEOUT) != WrappedSLANGTool.StreamDelimiter.SLANG_STARTED) {
                throw new IOException("Startup signal was not received from SLANG tool.");
            }
        } catch (IOException exception) {
            Trace.logError(this, "Starting SLANG tool failed (exception : " + exception.toString() +
                    ", output: " + slangStreamReader.getLastBuffer().toString() + ").");
            close();
            throw exception;
        }
        // One more probe confirms the child survived startup. The hook is registered only after
        // that, so a failed start leaves no hook behind.
        checkSlangProcessStatus();
        closeChildThread = new CloseChildThread();
        Runtime.getRuntime().addShutdownHook(closeChildThread);
    }

    /**
     * Find out whether {@link SLANGToolWrapper} process is alive and running.
     *
     * @return True if process is running.
     */
    public boolean isRunning() {
        // This has side effects: it writes a probe to the child and, if the write fails, closes
        // the wrapper.
        try {
            checkSlangProcessStatus();
            return true;
        } catch (IOException exception) {
            return false;
        }
    }

    /**
     * Stops a slang tool process.
     */
    public void stop() {
        try {
            // The exit request's failure is ignored because close() destroys the process in any
            // case.
            slangRequest("exit");
        } catch (IOException e) {
        }
        close();
    }

    /**
     * Connects slang tool to user session or dataspace.
     *
     * @param url      Address of user session or dataspace.
     * @param user     User name.
     * @param password User password.
     * @return Connection result.
     * @throws IOException I/O exception during connection.
     */
    public SLResponse connect(String url, String user, String password) throws IOException {
        if (hasUnquotableChar(user) || hasUnquotableChar(password)) {
            throw new IOException("User name and password must not contain a single quote before a space, or line breaks.");
        }
        // Produces, for example, connect <url> 'alice' 'pw'. The url is not quoted, and the
        // quoting of the user and password only holds because of the check above.
        return slangRequest("connect " + url + " '" + user + "' '" + password + "'");
    }

    /**
     * Example: "it's" passes, but "o' brien" matches a quote followed by whitespace and is
     * rejected. A null value passes.
     */
    private static boolean hasUnquotableChar(String value) {
        // A quoted value ends at a word that ends with a quote; a statement is one line.
        return value != null && value.matches("(?s).*('\\s|[\r\n]).*");
    }

    /**
     * Disconnects from dataspace or service.
     *
     * @return Disconnect result.
     * @throws IOException I/O exception during disconnection.
     */
    public SLResponse disconnect() throws IOException {
        return slangRequest("disconnect");
    }

    /**
     * Set timeout for slang tool requests.
     *
     * @param timeout The wait time for a reply.
     * @return Timeout result.
     * @throws IOException I/O exception during timeout set.
     */
    public SLResponse setReplyTimeout(long timeout) throws IOException {
        // The value is written into the statement text unchanged.
        return slangRequest("set reply timeout " + timeout);
    }

    /**
     * Gets current timeout for slang tool requests.
     *
     * @return Timeout result.
     * @throws IOException I/O exception during timeout request.
     */
    public SLResponse getReplyTimeout() throws IOException {
        return slangRequest("get reply timeout");
    }

    /**
     * Executes statement in slang process.
     *
     * @param request Statement to slang process.
     * @return Slang response.
     * @throws IOException I/O exception if statement execution fails.
     */
    public SLResponse slangRequest(String request) throws IOException {
        // Fails here, before anything is written, when no child is running.
        checkSlangProcessStatus();
        // Drops unread output left over from earlier requests, so it is not taken as part of this
        // reply.
        slangStreamReader.skipAll();
        slangStreamReader.resetLastBuffer();
        // The child reads one statement per line, so the newline ends the statement. getBytes()
        // uses the platform default charset.
        request += '\n';
        slangProcess.getOutputStream().write(request.getBytes());
        slangProcess.getOutputStream().flush();
        // No timeout is set here. The wait lasts as long as the child stays alive, because each
        // poll probes it.
        if (slangStreamReader.read() != WrappedSLANGTool.StreamDelimiter.SLANG_OPERATION_STARTED) {
            throw new IOException("Operation start signal was not received.");
        }
        // Lines that arrive before the start delimiter are also kept in the buffer, since it is
        // reset only once per request.
        if (slangStreamReader.read() != WrappedSLANGTool.StreamDelimiter.SLANG_OPERATION_ENDED) {
            throw new IOException("Operation end signal was not received. " +
                    "Output: " + slangStreamReader.getLastBuffer().toString());
        }
        return convertToSLResponse(slangStreamReader.getLastBuffer());
    }

    /**
     * The response text starts at the earliest error marker, and the success flag is true only
     * when no marker is found. Example: "a\nb\nERROR: x\n" gives the text "\nERROR: x\n" and
     * false. "ok\n" gives the whole buffer and true. The ERROR marker needs a preceding newline,
     * so it does not match on the first line.
     */
    private SLResponse convertToSLResponse(StringBuilder buffer) {
        int pos = getMinPos(buffer.indexOf("\nERROR: "), buffer.indexOf(ParsingException.INVALID_OPERATION_SYNTAX));
        pos = getMinPos(pos, buffer.indexOf("Syntax Error: "));
        return new SLResponse(buffer.substring(pos == -1 ? 0 : pos), pos == -1);
    }

    /**
     * -1 means the marker was not found. Examples: (-1, 7) returns 7, (12, 7) returns 7, and (-1,
     * -1) returns -1.
     */
    private int getMinPos(int pos1, int pos2) {
        if (pos1 == -1) {
            return pos2;
        } else if (pos2 == -1) {
            return pos1;
        } else {
            return Math.min(pos1, pos2);
        }
    }

    /**
     * Closes slang process.
     */
    protected void close() {
        // The reader is closed first, then the process is destroyed and awaited, then the hook is
        // removed. slangProcess is cleared in the finally block, so later probes report "not
        // running" even if waitFor is interrupted.
        if (slangStreamReader != null) {
            try {
                slangStreamReader.close();
            } catch (IOException exception) {
                Trace.logError(this, "Failed to close slang stream reader. Cause: " + exception.toString());
            }
        }
        if (slangProcess != null) {
            try {
                slangProcess.destroy();
                slangProcess.waitFor();
            } catch (InterruptedException exception) {
                Trace.logError(this, "Failed to destroy slang process. Cause: " + exception.toString());
            } finally {
                slangProcess = null;
            }
        }
        // Removing the hook stops a later shutdown from touching a process that is already gone.
        if (closeChildThread != null) {
            Runtime.getRuntime().removeShutdownHook(closeChildThread);
            closeChildThread = null;
        }
    }

    /**
     * Only a failed write counts as "not running"; the child's answer to the probe is not read
     * here. Because of this, output from probes can sit in the stream until skipAll() or read()
     * consumes it.
     */
    private void checkSlangProcessStatus() throws IOException {
        if (slangProcess == null) {
            throw new IOException("Slang tool process is not running.");
        }
        try {
            slangProcess.getOutputStream().write(WrappedSLANGTool.CHECK_STATUS_OPERATION.getBytes());
            slangProcess.getOutputStream().write("\n".getBytes());
            slangProcess.getOutputStream().flush();
        } catch (IOException exception) {
            Trace.logError(this, "SLANG tool check status failed. Cause: " + exception.getMessage());
            Trace.logError(this, "Last output: " + slangStreamReader.getLastBuffer().toString());
            close();
            throw new IOException("SLANG tool process is not running.");
        }
    }

    /**
     * Reads the child's merged output line by line. Each line that is not a delimiter goes into
     * lastBuffer until the next reset.
     */
    private class StreamReader {

        private BufferedReader inputReader;
        private StringBuilder lastBuffer;

        StreamReader() {
            resetLastBuffer();
            inputReader = new BufferedReader(new InputStreamReader(slangProcess.getInputStream()));
        }

        void resetLastBuffer() {
            lastBuffer = new StringBuilder();
        }

        StringBuilder getLastBuffer() {
            return lastBuffer;
        }

        void close() throws IOException {
            inputReader.close();
        }

        /**
         * Discards only what is already available, in chunks of up to 1000 characters. It never
         * blocks waiting for more output.
         */
        void skipAll() throws IOException {
            while (inputReader.ready()) {
                inputReader.skip(1000);
            }
        }

        WrappedSLANGTool.StreamDelimiter read() throws IOException {
            return read(-1);
        }

        /**
         * The timeout restarts for each line, so it limits the gap between lines and not the total
         * wait. -1 becomes Long.MAX_VALUE, which makes the wait unbounded. The method returns the
         * first delimiter line it sees, or NO_DELIMITER when the gap runs out.
         */
        WrappedSLANGTool.StreamDelimiter read(long timeout) throws IOException {
            String newLine;
            WrappedSLANGTool.StreamDelimiter delimiter = WrappedSLANGTool.StreamDelimiter.NO_DELIMITER;
            if (timeout == -1) {
                timeout = Long.MAX_VALUE;
            }
            sleeping:
            while (true) {
                long startTime = System.currentTimeMillis();
                while (System.currentTimeMillis() - startTime < timeout && !inputReader.ready()) {
                    // Polls every 200 ms and probes the child, so a dead process ends the wait
                    // with an IOException. An interrupt ends the wait with an InterruptedIOException.
                    checkSlangProcessStatus();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException exception) {
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException("Waiting for SLANG tool output was interrupted.");
                    }
                }
                if (inputReader.ready()) {
                    // ready() only guarantees one character is available, so readLine() can still
                    // block until the rest of the line arrives.
                    newLine = inputReader.readLine();
                    // Delimiter lines end the read and are never added to lastBuffer.
                    delimiter = WrappedSLANGTool.StreamDelimiter.parse(newLine);
                    if (delimiter != WrappedSLANGTool.StreamDelimiter.NO_DELIMITER) {
                        break sleeping;
                    }
                    lastBuffer.append(newLine).append("\n");
                } else {
                    break sleeping;
                }
            }
            return delimiter;
        }
    }

    /**
     * Shutdown hook that destroys the child without waiting, so the tool does not outlive this
     * JVM.
     */
    private class CloseChildThread extends Thread {
        @Override
        public void run() {
            // Reads the field when the hook runs, so it acts on whatever process is current at
            // shutdown.
            if (slangProcess != null) slangProcess.destroy();
        }
    }

    public String getJavaHome() {
        return javaHome;
    }

    /**
     * The Java settings are read only when start() builds the command, so changes take effect at
     * the next start().
     */
    public void setJavaHome(String javaHome) {
        this.javaHome = javaHome;
    }

    public String getJavaExecutable() {
        return javaExecutable;
    }

    public void setJavaExecutable(String javaExecutable) {
        this.javaExecutable = javaExecutable;
    }

    public String getPlatformLibPath() {
        return platformLibPath;
    }

    public void setPlatformLibPath(String platformLibPath) {
        this.platformLibPath = platformLibPath;
    }

    public String getSlangJar() {
        return slangJar;
    }

    public void setSlangJar(String slangJar) {
        this.slangJar = slangJar;
    }

    public String getClasspath() {
        return classpath;
    }

    /**
     * A non-null classpath takes precedence over the platform lib path and slangJar.
     */
    public void setClasspath(String classpath) {
        this.classpath = classpath;
    }
}
