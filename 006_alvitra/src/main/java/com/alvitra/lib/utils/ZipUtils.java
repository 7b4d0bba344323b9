/*
 * Writes a file or a directory tree into a ZIP archive, reads an archive back into a target
 * directory, and lists an archive's entries. Both the source and the target go through the
 * FileSystem abstraction, and the File overloads use a LocalFileSystem for both sides. When
 * compressing, addDir calls doAddDir to add the plain files of one directory, then recurses into
 * its subdirectories. addFile turns each relative name into an entry that always uses '/'.
 * Extraction reverses this mapping and rejects entry names that normalize to null.
 */
package com.alvitra.lib.utils;

import com.alvitra.lib.fs.client.FileInfo;
import com.alvitra.lib.fs.client.FileSystem;
import com.alvitra.lib.fs.client.local.LocalFileSystem;
import com.alvitra.tools.lexer.BufferUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FilenameUtils;

/**
 * Utilities for compressing/extracting a ZIP file
 *
 */
public class ZipUtils {
    /**
     * All entry paths in zip file use this separator ('/') independently of the OS type.
     */
    public static final char ZIP_FILE_SEPARATOR = '/';

    public static void compress(final File sourceFile, final File targetFile) throws IOException {
        compress(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath(), new LocalFileSystem(), new LocalFileSystem());
    }

    public static void compress(final String sourcePath, final String targetPath, final FileSystem sourceFileSystem, final FileSystem targetFileSystem) throws IOException {
        // One 64 KiB buffer is shared by every addFile call in this archive.
        final byte[] buffer = new byte[64 * 1024];
        // An existing target is never overwritten.
        if (targetFileSystem.exists(targetPath)) {
            throw new IOException("Target file " + targetPath + " already exists");
        }
        try (final OutputStream outputStream = targetFileSystem.create(targetPath);
             final ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(outputStream))) {
            if (sourceFileSystem.isDirectory(sourcePath)) {
                // Entry names are relative to sourcePath, so the source directory itself does not
                // appear in the archive.
                addDir(zip, sourcePath, "", sourceFileSystem, buffer);
            } else {
                // A single file becomes one entry named after the file alone, without its parent
                // path.
                addFile(zip, new File(sourcePath).getName(), sourcePath, sourceFileSystem, buffer);
            }
        }
    }

    private static void addDir(final ZipOutputStream zip, final String workingDir, final String namespace, final FileSystem sourceFileSystem, final byte[] buffer) throws IOException {
        final String dir = BufferUtils.unslashString(workingDir + "/" + namespace);
        // Subdirectories are only walked when doAddDir found the directory. Because only files get
        // entries, directories that contain no files do not appear in the archive.
        if (doAddDir(zip, workingDir, namespace, sourceFileSystem, buffer)) {
            for (FileInfo file : sourceFileSystem.list(dir)) {
                if (file.isDirectory()) {
                    // Nested names are joined with the platform separator here and converted to
                    // '/' in addFile. For example, namespace "a" and subdirectory "b" give "a/b".
                    addDir(zip, workingDir, (namespace.isEmpty() ? "" : namespace + File.separator) + file.getName(), sourceFileSystem, buffer);
                }
            }
        }
    }

    private static boolean doAddDir(final ZipOutputStream zip, final String workingDir, final String namespace, final FileSystem sourceFileSystem, final byte[] buffer) throws IOException {
        final String dir = BufferUtils.unslashString(workingDir + "/" + namespace);
        if (!sourceFileSystem.exists(dir)) {
            return false;
        }
        for (FileInfo file : sourceFileSystem.list(dir)) {
            if (!file.isDirectory()) {
                addFile(zip, (namespace.isEmpty() ? "" : namespace + File.separator) + file.getName(), file.getAbsolutePath(), sourceFileSystem, buffer);
            }
        }
        return true;
    }

    private static void addFile(final ZipOutputStream zip, final String entryName, final String sourceFile, final FileSystem sourceFileSystem, final byte[] buffer) throws IOException
    {
        // The platform separator is replaced by '/', so the archive has the same layout on every
        // OS.
        zip.putNextEntry(new ZipEntry(entryName.replace(File.separatorChar, ZIP_FILE_SEPARATOR)));

        try (final InputStream input = sourceFileSystem.open(sourceFile)) {
            // The loop copies the source in chunks of up to the buffer size until read() returns
            // -1.
            for(int read = 0; ((read = input.read(buffer)) > 0);) {
                zip.write(buffer, 0, read);
            }
        }

        zip.closeEntry();
    }

    public static void extract(final File sourcePath, final File targetDir) throws IOException {
        extract(sourcePath.getAbsolutePath(), targetDir.getAbsolutePath(), new LocalFileSystem(), new LocalFileSystem());
    }

    public static void extract(final String sourceFile, final String targetDir, final FileSystem sourceFileSystem, final FileSystem targetFileSystem) throws IOException {
        final byte[] buffer = new byte[64 * 1024];

        try (final InputStream inputStream = sourceFileSystem.open(sourceFile);
             final ZipInputStream zip = new ZipInputStream(new BufferedInputStream(inputStream))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names are converted back to the platform separator before the paths are
                // built.
                final String entryName = entry.getName().replace(ZIP_FILE_SEPARATOR, File.separatorChar);
                // FilenameUtils.normalize returns null when ".." segments climb above the start of
                // the path. For example, "../x.txt" is rejected with an IOException before
                // anything is written.
                if (FilenameUtils.normalize(entryName) == null) {
                    throw new IOException("Zip entry " + entry.getName() + " is outside of the target directory " + targetDir);
                }
                final String entryTarget = targetDir + File.separatorChar + entryName;
                if (entry.isDirectory()) {
                    if (!targetFileSystem.exists(entryTarget)) {
                        targetFileSystem.mkdir(entryTarget);
                    }
                    continue;
                }
                // getFullPath keeps everything up to and including the last separator. The parent
                // directory is created with one mkdir call before the file is written.
                final String entryTargetParent = FilenameUtils.getFullPath(entryTarget);
                if (!targetFileSystem.exists(entryTargetParent)) {
                    targetFileSystem.mkdir(entryTargetParent);
                }
                // The ZipInputStream is passed itself, so the write reads only the current entry's
                // bytes.
                targetFileSystem.writeFileFromInputStream(entryTarget, zip, 100 * 1024 * 1024);
            }
        }
    }

    public static List<FileInfo> listZipFileEntries(final String file, final FileSystem fileSystem) throws IOException {
        final List<FileInfo> result = new ArrayList<>();

        try (final InputStream inputStream = fileSystem.open(file);
             final ZipInputStream zip = new ZipInputStream(new BufferedInputStream(inputStream))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                final FileInfo info = new FileInfo(entry.getName(), null);
                // ZipEntry.getSize can be -1 when the size is not known from the entry header, and
                // that value is stored as it is.
                info.setSize(entry.getSize());
                info.setModificationTime(entry.getTime());
                info.setDirectory(entry.isDirectory());
                result.add(info);
            }
        }

        return result;
    }
}
