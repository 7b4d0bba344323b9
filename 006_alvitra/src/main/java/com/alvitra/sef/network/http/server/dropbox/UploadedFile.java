package com.alvitra.sef.network.http.server.dropbox;

import com.alvitra.lib.fs.client.FileInfo;

/**
 * The outcome of one uploaded file: what was stored, or the error and its causes.
 */
public class UploadedFile {
    private FileInfo fileInfo;
    private String error;
    private String[] causes;

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String[] getCauses() {
        return causes;
    }

    public void setCauses(String[] causes) {
        this.causes = causes;
    }
}
