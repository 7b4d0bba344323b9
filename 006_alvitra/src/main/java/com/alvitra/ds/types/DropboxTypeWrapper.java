/*
 * Wraps a DropBoxFileSystem so a session can list, transfer and manage remote files. Most methods
 * run their path arguments through BufferUtils.unslashPath and hand them straight to the file
 * system, while ls passes its path unchanged. put and get stream bytes between the session's local
 * files and the remote side, and both apply the same rule for resolving the target path. close
 * closes the wrapped file system, and after that the other methods rely on whatever the closed
 * file system does.
 */
package com.alvitra.ds.types;

import com.alvitra.Trace;
import com.alvitra.ds.session.Session;
import com.alvitra.ds.session.SessionData;
import com.alvitra.lib.fs.client.FileInfo;
import com.alvitra.lib.fs.client.FileSystem;
import com.alvitra.lib.fs.client.FileSystemProvider;
import com.alvitra.lib.utils.FileIOUtils;
import com.alvitra.lib.utils.UtilitiesException;
import com.alvitra.runtime.RuntimeContext;
import com.alvitra.sef.dropbox.DropBoxFileInfo;
import com.alvitra.sef.dropbox.DropBoxFileSystem;
import com.alvitra.tools.lexer.BufferUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Wrapper exposing dropbox file system operations within a session.
 */
public class DropboxTypeWrapper implements CloseableWrapper
{
    /** DropBox file system instance */
    private DropBoxFileSystem   fileSystem;
    /** Session */
    private Session             session;

    /**
     * Constructs dropbox wrapper object.
     *
     * @param fileSystem    DropBox file system instance
     * @param session       session used to access local files
     */
    public DropboxTypeWrapper(    DropBoxFileSystem       fileSystem,
                                  Session                 session )
    {
        // The wrapper takes the file system as given, and close() closes this same instance, so
        // callers should not close it separately.
        this.fileSystem = fileSystem;
        this.session = session;
    }

    /**
     * Lists non-recursively; the path is not normalized with unslashPath, unlike the path
     * arguments of the other methods.
     */
    public List<DropBoxFileInfo> ls( String path )
        throws IOException
    {
        return fileSystem.listDropBox(path, false);
    }

    public List<DropBoxFileInfo> ls( String path, boolean recursive )
        throws IOException
    {
        return fileSystem.listDropBox(path, recursive);
    }

    /**
     * Target resolution: if the target exists and is a file, the call fails; if it exists as a
     * directory, the source file name is appended, so put("a/b.txt", "docs") with docs a directory
     * writes docs/b.txt and fails if that already exists; a missing target is created at that
     * exact path.
     */
    public void put( String localFilePath, String targetFilePath )
        throws IOException
    {
        File srcFile = new File(BufferUtils.unslashPath(localFilePath));
        File tgtFile = new File(BufferUtils.unslashPath(targetFilePath));

        if ( fileSystem.exists( tgtFile.getPath() ) )
        {
            FileInfo    fi = fileSystem.getInfo( tgtFile.getPath() );
            if ( fi.isFile() )
                throw new IOException(
                    "Target file already exist."
                );

            tgtFile = new File( tgtFile.getPath(), srcFile.getName() );

            if ( fileSystem.exists( tgtFile.getPath() ) )
                throw new IOException(
                    "Target file already exist."
                );
        }

        // The local source is opened through SessionData with this wrapper's session, so local
        // file access goes through the session rather than direct File I/O.
        try ( InputStream srcStream = SessionData.createFileInputStream(
            session,
            srcFile.getPath(),
            false,
            true,
            null
        );)
        {
            // FileIOUtils.copy can throw UtilitiesException, which is wrapped here so that callers
            // only see the declared IOException.
            try
            {
                try ( OutputStream tgtStream = fileSystem.create( tgtFile.getPath() );)
                {
                    // The nested try blocks close the buffered stream before the remote stream,
                    // which flushes buffered bytes before the remote file is closed.
                    try ( OutputStream bufStream = new BufferedOutputStream( tgtStream );)
                    {
                        FileIOUtils.copy(new BufferedInputStream(srcStream), bufStream );
                    }
                }
            }
            catch ( UtilitiesException ue )
            {
                throw new IOException( ue );
            }
        }
    }

    /**
     * Mirrors put in the other direction, from a remote source to a local target, with the same
     * rule: an existing file fails, and an existing directory gets the source file name appended
     * and fails if that exists too.
     */
    public void get( String remoteFilePath, String localFilePath )
        throws IOException
    {
        File srcFile = new File(BufferUtils.unslashPath(remoteFilePath));
        File tgtFile = new File(BufferUtils.unslashPath(localFilePath));

        FileSystemProvider  provider = new FileSystemProvider( RuntimeContext.getInstance() );
        // A local file system is created for the session and target path on each call, and
        // try-with-resources closes it when the transfer ends or fails.
        try( FileSystem     feFileSystem = provider.createFileSystem( session, tgtFile.getPath() ) )
        {
            if ( feFileSystem.exists( tgtFile.getPath() ) )
            {
                FileInfo    fi = feFileSystem.getInfo( tgtFile.getPath() );
                if ( fi.isFile() )
                    throw new IOException(
                        "Target file already exist."
                    );

                tgtFile = new File( tgtFile.getPath(), srcFile.getName() );

                if ( feFileSystem.exists( tgtFile.getPath() ) )
                    throw new IOException(
                        "Target file already exist."
                    );
            }

            try ( InputStream srcStream = fileSystem.open(srcFile.getPath()); )
            {
                try
                {
                    try ( OutputStream tgtStream =
                        feFileSystem.create( tgtFile.getPath() ); )
                    {
                        try ( OutputStream bufStream = new BufferedOutputStream( tgtStream ); )
                        {
                            FileIOUtils.copy(
                                new BufferedInputStream( srcStream ), tgtStream );
                        }
                    }
                }
                catch ( UtilitiesException ue )
                {
                    throw new IOException( ue );
                }
            }
        }
    }

    /**
     * Both paths are normalized; whether the target may be a directory, and overwrite behaviour,
     * are left to DropBoxFileSystem.copy.
     */
    public void copy( String sourceFilePath, String targetFileOrDirectoryPath )
        throws IOException
    {
        fileSystem.copy(
            BufferUtils.unslashPath(sourceFilePath),
            BufferUtils.unslashPath(targetFileOrDirectoryPath)
        );
    }

    public void move( String sourceFilePath, String targetFileOrDirectoryPath )
        throws IOException
    {
        fileSystem.move(
            BufferUtils.unslashPath(sourceFilePath),
            BufferUtils.unslashPath(targetFileOrDirectoryPath)
        );
    }

    public void rename( String sourceFilePath, String targetFilePath )
        throws IOException
    {
        fileSystem.rename(
            BufferUtils.unslashPath(sourceFilePath),
            BufferUtils.unslashPath(targetFilePath)
        );
    }

    /**
     * Returns whatever the file system's delete reports; recursive is passed through unchanged.
     */
    public boolean delete( String fileOrDirectoryPath, boolean recursive )
        throws IOException
    {
        return fileSystem.delete(
            BufferUtils.unslashPath(fileOrDirectoryPath),
            recursive
        );
    }

    public void createFile( String filePath )
        throws IOException
    {
        fileSystem.createNewFile( BufferUtils.unslashPath(filePath) );
    }

    public void createDirectory( String directoryPath )
        throws IOException
    {
        fileSystem.mkdir( BufferUtils.unslashPath(directoryPath) );
    }

    public boolean exists( String fileOrDirectoryPath )
        throws IOException
    {
        return fileSystem.exists( BufferUtils.unslashPath(fileOrDirectoryPath) );
    }

    public FileInfo getInfo( String fileOrDirectoryPath )
        throws IOException
    {
        return fileSystem.getInfo( BufferUtils.unslashPath(fileOrDirectoryPath) );
    }

    /**
     * An IOException on close is logged, not rethrown, so close() never throws a checked
     * exception.
     */
    @Override
    public void close()
    {
        try
        {
            fileSystem.close();
        }
        catch ( IOException ie )
        {
            Trace.logError( this, "Failed to close dropbox file system." );
            Trace.logException( this, ie, true );
        }
    }
}
