package com.evdero.sqlife.autostart;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.extern.slf4j.Slf4j;

/**
 * Starts the app at login through an XDG autostart entry, which Linux desktops read from
 * ~/.config/autostart. Other systems are not supported.
 */
@Slf4j
public final class AutoStartManager {
    private AutoStartManager() {
    }

    private static Path entry() {
        var config = System.getenv("XDG_CONFIG_HOME");
        var base = config == null || config.isBlank() ? Path.of(System.getProperty("user.home"), ".config") : Path.of(config);
        return base.resolve("autostart").resolve("sqlife.desktop");
    }

    public static boolean isSupported() {
        return System.getProperty("os.name").toLowerCase().contains("linux");
    }

    public static boolean isEnabled() {
        return isSupported() && Files.isRegularFile(entry());
    }

    /** Writes or removes the entry for the command line this process was started with. */
    public static boolean setAutoStart(boolean enabled) {
        if (!isSupported()) return false;
        try {
            if (!enabled) {
                Files.deleteIfExists(entry());
                return true;
            }
            var command = ProcessHandle.current().info().commandLine().orElse(null);
            if (command == null) return false;
            Files.createDirectories(entry().getParent());
            Files.writeString(entry(), "[Desktop Entry]\nType=Application\nName=SQLife\nExec=" + command + "\n");
            return true;
        } catch (IOException e) {
            log.warn("Failed to change the autostart entry", e);
            return false;
        }
    }
}
