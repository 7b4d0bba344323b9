package com.alvitra.sef.network.http.server.jetty.sysint;

/**
 * The statements of a SysInit script, one a line; empty lines and comment lines (starting "--"
 * or "#") are skipped.
 */
public class SysInitScriptReader {
    private final String[] lines;
    private int line;

    public SysInitScriptReader(String script) {
        this.lines = script.split("\\r?\\n");
    }

    /** The next statement, or null at the end of the script. */
    public String nextStatement() {
        while (line < lines.length) {
            String statement = lines[line++].trim();
            if (!statement.isEmpty() && !statement.startsWith("--") && !statement.startsWith("#")) {
                return statement;
            }
        }
        return null;
    }

    /** The line number of the statement last read. */
    public int getLineNumber() {
        return line;
    }
}
