package com.evdero.sqlife.control;

import java.io.File;

import javafx.stage.DirectoryChooser;
import javafx.stage.Window;

/** Picks a directory with the platform chooser. */
public class DirectoryDialog {
    private final DirectoryChooser chooser = new DirectoryChooser();

    public void setTitle(String title) {
        chooser.setTitle(title);
    }

    /** A directory that does not exist is not passed on, so the chooser still opens. */
    public void setInitialDirectory(File directory) {
        chooser.setInitialDirectory(directory != null && directory.isDirectory() ? directory : null);
    }

    public File showDialog(Window owner) {
        return chooser.showDialog(owner);
    }
}
