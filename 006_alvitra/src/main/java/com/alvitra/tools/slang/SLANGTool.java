/*
 * Keeps display and connection settings that its operations change through package-private
 * setters, after the constructor gives each operation this tool as its callable. execute times
 * each command and wraps run. run tries, in order, blank text, get of a known setting, show
 * settings, help, the tool's own operations by syntax match, and last any statement the runtime
 * knows. Output goes through the row set printer with the current column width and header setting.
 * main feeds lines to a wrapper and prints its replies.
 */
package com.alvitra.tools.slang;

import com.alvitra.ds.info.HelpRegistry;
import com.alvitra.runtime.RuntimeContext;
import com.alvitra.runtime.mf.operation.frm.DescribeFrmOperation;
import com.alvitra.sdo.operation.SLCallable;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.rowset.RowSet;
import com.alvitra.sdo.rowset.RowSetPrinter;
import com.alvitra.slex.LocalMFSession;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.AbstractDSLOperation;
import com.alvitra.slex.lang.DSLSyntax;
import com.alvitra.slex.lang.parameter.SLFilePathParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SLANG command tool: typed commands run on the settings of its session. Besides the
 * session operations it answers "get &lt;setting&gt;", "show settings" and "help [command]"; other
 * statements run on this node ({@link RuntimeContext#execute}) in a local management session.
 * {@link #main(String[])} runs the tool through {@link SLANGToolWrapper} on the console, or on a
 * script file given as the argument.
 */
public class SLANGTool implements SLCallable {
    private int maxColumnWidth = RowSetPrinter.DEFAULT_MAX_COLUMN_WIDTH;
    private boolean noHeader;
    private boolean basicPrompt;
    private int reconnectAttempts = -1;
    private long reconnectInterval = 30;
    /**
     * Both timeouts are kept in milliseconds and settings() shows them divided by 1000, so 30000
     * shows as 30; sessionTimeout is the one passed when commands run.
     */
    private long replyTimeout = 30000;
    private long sessionTimeout = 30000;
    private boolean statsTimeOn;
    /** The local management session the node's statements run in. */
    private final MFSession session = new LocalMFSession("SLANG", RuntimeContext.getInstance().getUserName());

    /**
     * The order decides which operation takes a command when several syntaxes match, and the row
     * order of the help list.
     */
    private final List<AbstractDSLOperation<SLANGTool>> operations = Arrays.asList(
            new SetMaxColumnWidthOperation(), new SetNoHeaderOperation(), new SetPromptOperation(),
            new SetReconnectAttemptsOperation(), new SetReconnectIntervalOperation(),
            new SetReplyTimeoutOperation(), new SetSessionTimeoutOperation(), new SetStatsTimeOperation(),
            new DescribeFrmOperation<>(SLFilePathParameter::new));

    public SLANGTool() {
        // Each operation gets this tool as its callable here, before run can invoke any of them.
        operations.forEach(operation -> operation.setCallable(this));
    }

    void setMaxColumnWidth(int maxColumnWidth) {
        this.maxColumnWidth = maxColumnWidth;
    }

    void setNoHeader(boolean noHeader) {
        this.noHeader = noHeader;
    }

    boolean isBasicPrompt() {
        return basicPrompt;
    }

    void setBasicPrompt(boolean basicPrompt) {
        this.basicPrompt = basicPrompt;
    }

    void setReconnectAttempts(int reconnectAttempts) {
        this.reconnectAttempts = reconnectAttempts;
    }

    void setReconnectInterval(long reconnectInterval) {
        this.reconnectInterval = reconnectInterval;
    }

    void setReplyTimeout(long replyTimeout) {
        this.replyTimeout = replyTimeout;
    }

    void setSessionTimeout(long sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    void setStatsTimeOn(boolean statsTimeOn) {
        this.statsTimeOn = statsTimeOn;
    }

    /**
     * The map is built fresh on each call in insertion order, which fixes the rows of show
     * settings. Keys are lower case because run matches them against the lowered command.
     */
    private Map<String, Object> settings() {
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("max column width", maxColumnWidth);
        settings.put("noheader", noHeader);
        settings.put("prompt", basicPrompt ? "basic" : "extended");
        settings.put("reconnect attempts", reconnectAttempts);
        settings.put("reconnect interval", reconnectInterval);
        settings.put("reply timeout", replyTimeout / 1000);
        settings.put("session timeout", sessionTimeout / 1000);
        settings.put("stats time", statsTimeOn ? "on" : "off");
        return settings;
    }

    /** Runs one command and gives its output; a failure is given as a line starting "ERROR: ". */
    public String execute(String command) {
        // Any exception from run, including unknown commands and parse errors, becomes the
        // returned text and is never thrown to the caller. With stats time on, the elapsed
        // milliseconds are appended even to an error.
        long start = System.currentTimeMillis();
        String output;
        try {
            output = run(command.trim());
        } catch (Exception exception) {
            output = "\nERROR: " + exception.getMessage() + "\n";
        }
        return statsTimeOn ? output + "Time: " + (System.currentTimeMillis() - start) + " ms\n" : output;
    }

    private String run(String command) throws Exception {
        // words keeps the typed case for syntax matching and parsing, while lower collapses
        // whitespace so "GET   Prompt" finds the key "prompt".
        String[] words = command.split("\\s+");
        String lower = command.toLowerCase().replaceAll("\\s+", " ");
        if (command.isEmpty()) {
            return "";
        } else if (lower.startsWith("get ") && settings().containsKey(lower.substring(4))) {
            return settings().get(lower.substring(4)) + "\n";
        } else if (lower.equals("show settings")) {
            RowSet rowSet = new RowSet(AbstractDSLOperation.createResultDescriptor("Setting", "Value"));
            for (Map.Entry<String, Object> setting : settings().entrySet()) {
                AbstractDSLOperation.addValues(rowSet, setting.getKey(), setting.getValue());
            }
            return RowSetPrinter.print(rowSet, maxColumnWidth, noHeader);
        } else if (lower.equals("help") || lower.startsWith("help ")) {
            // Plain "help" leaves an empty name and lists all commands; "help set prompt" asks for
            // "set prompt".
            return help(lower.substring(4).trim());
        }
        for (AbstractDSLOperation<SLANGTool> operation : operations) {
            if (operation.getSyntax().matches(words)) {
                // The first matching operation wins: its syntax parses the words, the result is
                // converted to SL form, and the operation runs with the session timeout.
                return print(operation.invoke(operation.convertDslToSl(operation.getSyntax().parse(words)), null, sessionTimeout));
            }
        }
        // A command that is neither a tool command nor an operation the runtime knows is refused
        // with a pointer to help.
        if (RuntimeContext.getInstance().getOperation(command) == null) {
            throw new IllegalArgumentException("Unknown command '" + command + "'. Type help for the list of commands.");
        }
        return print(RuntimeContext.getInstance().execute(command, session, sessionTimeout));
    }

    private String print(SLResponse response) throws Exception {
        // A row set takes precedence over text. A failed response's text is prefixed with "ERROR:
        // ", and a response with no text prints as an empty string.
        if (response.getRowSet() != null) {
            return RowSetPrinter.print(response.getRowSet(), maxColumnWidth, noHeader);
        }
        return response.getText() == null ? "" : (response.isOK() ? "" : "ERROR: ") + response.getText() + "\n";
    }

    /**
     * The class path of this tool with its libraries: the one it was loaded from (a URL class
     * loader under a launcher such as exec:java), else the JVM's.
     */
    private static String classpath() throws URISyntaxException {
        // The application class loader on Java 9 and later is no URLClassLoader, so it falls back
        // to java.class.path.
        if (!(SLANGTool.class.getClassLoader() instanceof URLClassLoader)) {
            return System.getProperty("java.class.path");
        }
        List<String> paths = new ArrayList<>();
        for (URL url : ((URLClassLoader) SLANGTool.class.getClassLoader()).getURLs()) {
            // Going through toURI and File decodes characters such as %20 into a plain path; a URL
            // that is no valid URI throws URISyntaxException out of main.
            paths.add(new File(url.toURI()).getPath());
        }
        return String.join(File.pathSeparator, paths);
    }

    /** The tool's own commands come first; other commands are answered from the help registry. */
    private String help(String name) throws Exception {
        RowSet rowSet = new RowSet(AbstractDSLOperation.createResultDescriptor("Command", "Description"));
        for (AbstractDSLOperation<SLANGTool> operation : operations) {
            DSLSyntax syntax = operation.getSyntax();
            // With no name, each tool command is listed with the first line of its description;
            // with a name, the first operation whose syntax name is equal returns its full help at
            // once.
            if (name.isEmpty()) {
                AbstractDSLOperation.addValues(rowSet, syntax.getName(), syntax.getDescription().split("\n")[0]);
            } else if (syntax.getName().equals(name)) {
                return syntax.getDescription() + "\n\nSyntax:\n   " + syntax.getSyntax()
                        + (syntax.getExamples() == null ? "" : "\n\nExamples:\n   " + syntax.getExamples().replace("\n", "\n   ")) + "\n";
            }
        }
        if (name.isEmpty()) {
            return RowSetPrinter.print(rowSet, maxColumnWidth, noHeader);
        }
        // This is reached only for a name none of the tool's operations has; the first registry
        // entry with that exact name answers.
        for (HelpRegistry.HelpEntry entry : HelpRegistry.entries) {
            if (entry.getName().equals(name)) {
                return entry.getDesc() + "\n\nSyntax:\n   " + entry.getSyntax()
                        + (entry.getExamples() == null ? "" : "\n\nExamples:\n   " + entry.getExamples().replace("\n", "\n   ")) + "\n";
            }
        }
        throw new IllegalArgumentException("No help for '" + name + "'.");
    }

    /**
     * Starts the tool in a child JVM through the wrapper and runs the commands of the script file
     * given as the argument, or those typed on the console, until "exit" or the end of input.
     */
    public static void main(String[] args) throws IOException, URISyntaxException {
        SLANGToolWrapper wrapper = new SLANGToolWrapper();
        wrapper.setJavaHome(System.getProperty("java.home"));
        wrapper.setClasspath(classpath());
        // The child gets this JVM's home and class path, so it runs the same classes.
        wrapper.start();
        boolean console = args.length == 0;
        try (BufferedReader input = new BufferedReader(console ? new InputStreamReader(System.in) : new FileReader(args[0]))) {
            while (true) {
                if (console) {
                    // Each console prompt asks the child for its prompt setting, first line
                    // trimmed, so a prompt change shows from the next line; "basic" gives "> ".
                    System.out.print(wrapper.slangRequest("get prompt").getText().trim().split("\n")[0].trim().equals("basic") ? "> " : "slang " + Version.getVersion() + "> ");
                    System.out.flush();
                }
                String command = input.readLine();
                // Null means the end of input; exit is matched in any case and is never sent to
                // the child.
                if (command == null || command.trim().equalsIgnoreCase("exit")) {
                    break;
                }
                if (!console) {
                    // Script lines are echoed after "> " so each reply follows its command.
                    System.out.println("> " + command);
                }
                System.out.print(wrapper.slangRequest(command).getText());
            }
        } finally {
            // The child is stopped even when reading or a request throws.
            wrapper.stop();
        }
    }
}
