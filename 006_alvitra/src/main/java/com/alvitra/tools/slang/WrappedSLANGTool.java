/*
 * Runs a SLANG tool as a line-oriented child process. It first prints a start marker. It then
 * reads commands from standard input one line at a time and runs each with a single SLANGTool. The
 * output of each command sits between an operation-start line and an operation-end line, so
 * whoever reads the pipe can tell where each answer begins and ends. The check-status command is
 * skipped with no output at all. The exit command gets an empty bracketed answer, and then the
 * loop stops.
 */
package com.alvitra.tools.slang;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The SLANG tool as {@link SLANGToolWrapper} runs it in a child JVM: commands come one a line on
 * the standard input, and the output of each is framed by delimiter lines on the standard output.
 */
public class WrappedSLANGTool {
    static final String CHECK_STATUS_OPERATION = "__FAKE_CHECK_STATUS_OPERATION__";

    enum StreamDelimiter {
        NO_DELIMITER(null),
        SLANG_STARTED("#SLANG-STARTED#"),
        SLANG_OPERATION_STARTED("#SLANG-OPERATION-STARTED#"),
        SLANG_OPERATION_ENDED("#SLANG-OPERATION-ENDED#");

        private final String line;

        StreamDelimiter(String line) {
            this.line = line;
        }

        /**
         * Maps an output line back to its delimiter. Any line that matches none, null included,
         * gives NO_DELIMITER. NO_DELIMITER's own null text is skipped, so it never matches a line
         * itself.
         */
        static StreamDelimiter parse(String line) {
            for (StreamDelimiter delimiter : values()) {
                if (delimiter.line != null && delimiter.line.equals(line)) {
                    return delimiter;
                }
            }
            return NO_DELIMITER;
        }
    }

    public static void main(String[] args) throws IOException {
        SLANGTool tool = new SLANGTool();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        System.out.println(StreamDelimiter.SLANG_STARTED.line);
        // The flush pushes the start marker out before the loop blocks on its first read from
        // standard input.
        System.out.flush();
        // Stops when standard input closes, because readLine returns null, or right after an exit
        // command has been answered.
        for (String command; (command = input.readLine()) != null; ) {
            if (command.equals(CHECK_STATUS_OPERATION)) {
                continue;
            }
            System.out.println(StreamDelimiter.SLANG_OPERATION_STARTED.line);
            // Exit is recognised after trimming and ignoring case, so a line such as " EXIT " also
            // ends the loop.
            boolean exit = command.trim().equalsIgnoreCase("exit");
            if (!exit) {
                // print adds no line break of its own after the tool's result.
                System.out.print(tool.execute(command));
            }
            System.out.println(StreamDelimiter.SLANG_OPERATION_ENDED.line);
            System.out.flush();
            if (exit) {
                break;
            }
        }
    }
}
