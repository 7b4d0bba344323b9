package com.evdero.sqlife.utils;

import java.io.IOException;
import java.nio.file.Path;

/** Git operations on a workspace folder, through the git command. */
public class GitUtils {
    /** Creates an empty repository in the folder. Throws when git fails or is missing. */
    public void init(String folder) throws IOException, InterruptedException {
        var process = new ProcessBuilder("git", "init", "-q")
                .directory(Path.of(folder).toFile())
                .redirectErrorStream(true)
                .start();
        var output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) throw new IOException("git init failed: " + output.trim());
    }
}
