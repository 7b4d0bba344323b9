/*
 * Defines the operations the drop box HTTP resource delegates to: listing, tree browsing, removal,
 * downloads written to a servlet response, and uploads read from a servlet request. Only the
 * three-argument upload has a body, and it delegates to the four-argument form with a fixed name
 * resolver.
 */
package com.alvitra.sef.network.http.server.dropbox;

import com.alvitra.lib.fs.client.FileCodec;

import java.util.List;
import java.util.function.BiFunction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface DropBoxService {
    DropBoxItem[] listDropBoxes();

    DropBoxItem[] getTree(String path);

    boolean remove(String path);

    void download(String path, int bufferSize, int bufferSize1, HttpServletResponse response);

    void downloadShared(String dropBoxName, String resourceId, int bufferSize, int bufferSize1, HttpServletResponse response);

    default List<UploadedFile> upload(String path, int bufferSize1, HttpServletRequest request) {
        // The resolver gets the target path and the uploaded file name and returns the name to
        // store; this one returns the file name unchanged.
        return upload(path, bufferSize1, request, (p, fileName) -> fileName);
    }

    List<UploadedFile> upload(String path, int bufferSize1, HttpServletRequest request, BiFunction<String, String, String> nameResolver);

    List<UploadedFile> append(String path, String fileName, FileCodec.FileCodecType codec, Boolean close, int bufferSize1, HttpServletRequest request);

    List<UploadedFile> mput(String path, String fileName, FileCodec.FileCodecType codec, int partId, Boolean close, int bufferSize1, HttpServletRequest request);
}
