package com.alvitra.slex.lang.parameter;

/**
 * Completes a typed file path from the client's files; directories only when asked.
 */
public class SLFilePathCompleter {
    private final boolean directoriesOnly;

    public SLFilePathCompleter(boolean directoriesOnly) {
        this.directoriesOnly = directoriesOnly;
    }

    public boolean isDirectoriesOnly() {
        return directoriesOnly;
    }
}
