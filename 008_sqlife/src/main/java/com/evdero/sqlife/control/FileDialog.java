/*
 * Wraps one FileChooser so the title, suggested file name and extension filters set beforehand
 * apply to the next open or save dialog; either show method returns null when the user cancels.
 */
package com.evdero.sqlife.control;

import java.io.File;

import javafx.collections.ObservableList;
import javafx.stage.FileChooser;
import javafx.stage.Window;

/** Picks a file to open or save with the platform chooser. */
public class FileDialog {
    private final FileChooser chooser = new FileChooser();

    public void setTitle(String title) {
        chooser.setTitle(title);
    }

    public void setInitialFileName(String fileName) {
        chooser.setInitialFileName(fileName);
    }

    public ObservableList<FileChooser.ExtensionFilter> getExtensionFilters() {
        return chooser.getExtensionFilters();
    }

    public File showOpenDialog(Window owner) {
        return chooser.showOpenDialog(owner);
    }

    public File showSaveDialog(Window owner) {
        return chooser.showSaveDialog(owner);
    }
}
