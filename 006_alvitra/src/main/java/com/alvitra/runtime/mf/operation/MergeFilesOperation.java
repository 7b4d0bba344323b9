/*
 * Implements the MERGE FILES statement, which joins several input files into one output file using
 * a binary or audio codec. The constructor declares the statement syntax, convertDslToSl wraps the
 * parsed statement in a Definition, and invoke unpacks it and calls the static mergeFiles.
 * mergeFiles first builds the codec, then refuses an existing output. It then stages each input as
 * a local file, merges them into a local temporary file, and copies that file to the target.
 * Finally it removes temporary copies and can delete the sources.
 */
package com.alvitra.runtime.mf.operation;

import com.alvitra.lib.fs.client.BinaryFileCodec;
import com.alvitra.lib.fs.client.FileCodec;
import com.alvitra.lib.fs.client.FileSystem;
import com.alvitra.lib.fs.client.FileSystemProvider;
import com.alvitra.lib.fs.client.NodeTmpDirectory;
import com.alvitra.lib.fs.client.local.LocalFileSystem;
import com.alvitra.lib.utils.ClassUtils;
import com.alvitra.lib.utils.FileIOUtils;
import com.alvitra.lib.utils.UtilitiesException;
import com.alvitra.runtime.RuntimeContext;
import com.alvitra.sdo.operation.AbstractSLStatement;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sef.dispatcher.AbstractOperation;
import com.alvitra.sef.dispatcher.SLOperationLogger;
import com.alvitra.sef.dropbox.DropBoxFileSystemWithNotifications;
import com.alvitra.sef.dropbox.dsl.MergeFilesDropBoxOperation;
import com.alvitra.sef.network.http.server.dropbox.DropBoxException;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.file.SLFileInputStream;
import com.alvitra.slex.file.SLFileOutputStream;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.modifier.Modifier;
import com.alvitra.slex.lang.parameter.SLFilePathParameter;
import com.alvitra.slex.lang.parameter.SetParameter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Provides code for command MERGE FILES ('source1', 'source2') TO 'target' CODEC codec [DELETE SOURCE] - to merge files to one using the specified codec.
 */
public class MergeFilesOperation extends AbstractOperation<RuntimeContext>
{
    /** The name of the operation. */
    public static final String NAME = "merge files";

    /**
     * Subdirectory name passed to NodeTmpDirectory, so both the staged input copies and the merged
     * temporary output are created under it.
     */
    public static final String MERGE_FILES_DIRECTORY = "mergefiles";

    public MergeFilesOperation()
    {
        this.createDSLSyntax(NAME);

        // The inputs form a set, and each element carries one "input file" path parameter, which
        // invoke reads back by that exact name.
        this.syntax.setAction("MERGE FILES").addActionParameter(new SetParameter("inputFilesSet").addParameter(new SLFilePathParameter("input file")));

        this.syntax.addModifier(new Modifier("TO").addParameter(new SLFilePathParameter("output file")));
        // The codec modifier is shared with MergeFilesDropBoxOperation, which also parses it in
        // invoke, so both operations accept the same codec syntax.
        this.syntax.addModifier(MergeFilesDropBoxOperation.createCodecCompound());
        // Optional modifier whose name "deleteSource" is the key invoke checks for.
        this.syntax.addModifier(new Modifier("DELETE SOURCE").setName("deleteSource").setRequired(false));

        this.syntax.setDescription("Merges file into single one using specified file.\n" + "\nParameters:\n" + "\n   input file     - path to input files in dropbox" + "\n   output file    - path to output files in dropbox"
                + "\n   codec          - one of binary or audio" + "\n                    - binary - simple append files" + "\n                    - audio  - merge files using ffmpeg library"
                + "\n   args           - codec args" + "\n   delete source  - delete all input files" + "\n");
        this.syntax.setExamples("merge files ('dropbox://mydropbopx/$myfolder/text1.txt', 'dropbox://mydropbopx/$myfolder/text2.txt') to 'dropbox://mydropbopx/$myfolder/mergedtext.txt' codec binary" + "\n"
                + "merge files ('dropbox://mydropbopx/$myfolder/audio1.webm', 'dropbox://mydropbopx/$myfolder/audio2.webm') to 'dropbox://mydropbopx/$myfolder/mergedaudio.webm' codec audio" + "\n");
    }

    @Override
    public SLStatement convertDslToSl(DSLStatement dslStatement) throws ParsingException
    {
        // Parsing is deferred, and the DSL statement is just carried to invoke inside a
        // Definition.
        return new Definition(dslStatement);
    }

    @Override
    public SLResponse invoke(SLStatement slStatement, MFSession mfSession, long timeout) throws Exception
    {
        // The cast holds only for statements produced by convertDslToSl above.
        final DSLStatement dslStatement = ((Definition) slStatement).statement;

        // Input paths keep the order of the set elements, and the codec merges them in this order.
        final List<String> inputFiles = dslStatement.getSet("inputFilesSet").getElements().stream().map(x -> x.getParameter("input file").getValue()).collect(Collectors.toList());
        final String outputFile = dslStatement.getParameter("output file").getValue();
        final MergeFilesDropBoxOperation.CodecCompound codecCompound = MergeFilesDropBoxOperation.parseCodecCompound(dslStatement);
        // The flag is true only when DELETE SOURCE was written, because the modifier is not
        // required.
        final boolean deleteSource = dslStatement.existsModifier("deleteSource");

        // Binds the logger to this session before mergeFiles emits its progress messages.
        SLOperationLogger.setCurrentSession(mfSession);

        // The producer builds a fresh FileSystem per path. mergeFiles calls it twice for the
        // output, once per input while staging, and once more per input when deleting.
        mergeFiles((String file) -> new FileSystemProvider(callable).createFileSystem(mfSession, file), inputFiles, outputFile, codecCompound.codecType, codecCompound.args, deleteSource);

        return new SLResponse();
    }

    /**
     * The caller supplies how a FileSystem is obtained for a path, so this method works for any
     * backing store. All failures, including those wrapped in RuntimeException inside the stream
     * lambdas, propagate to the caller.
     */
    public static void mergeFiles(final Function<String, FileSystem> fileSystemProducer, final List<String> inputFiles, final String outputFile, final FileCodec.FileCodecType codecType, final String codecArgs,
            final boolean deleteSource) throws Exception
    {
        // create codec implementation
        FileCodec codec = null;
        // No temp files or remote reads happen until a codec is chosen.
        switch (codecType)
        {
            case AUDIO:
                try
                {
                    Class<?> clazz;
                    try
                    {
                        // The audio codec is loaded by name at runtime, first through the
                        // runtime's class loader chain.
                        clazz = ClassUtils.loadClass("com.alvitra.codec.AudioFileCodec", RuntimeContext.getInstance().getSystemClassLoaderChain());
                    }
                    catch (ClassNotFoundException e)
                    {
                        // Falls back to the current class path when the chain does not know the
                        // class.
                        clazz = ClassUtils.loadClass("com.alvitra.codec.AudioFileCodec", null); // load from current class path
                    }
                    codec = (FileCodec) clazz.newInstance();
                }
                catch (Exception e)
                {
                    // Any loading or instantiation error is reported as the same DropBoxException,
                    // and the original cause is not attached.
                    throw new DropBoxException("Audio codec is not available.");
                }
                break;
            case BINARY:
                codec = new BinaryFileCodec();
        }

        // check output file system and output file
        try (final FileSystem fileSystem = fileSystemProducer.apply(outputFile))
        {
            // Checked before any copying, so an existing target stops the operation without
            // staging anything.
            if (fileSystem.exists(outputFile))
            {
                throw new Exception("Output file " + outputFile + " already exist.");
            }
        }

        // copy input files to local file system
        final List<String> inputFilesLocal = inputFiles.stream().map(inputFile ->
        {
            // The input file system is wrapped with notifications disabled while the file is read.
            try (final FileSystem inputFileSystem = DropBoxFileSystemWithNotifications.withDisabledNotifications(fileSystemProducer.apply(inputFile)))
            {
                if (!inputFileSystem.exists(inputFile))
                {
                    // Unchecked exceptions are needed because the lambda inside map cannot throw
                    // checked ones. A missing file aborts the whole merge, and inputs already
                    // staged stay until JVM exit through deleteOnExit.
                    throw new RuntimeException("File " + inputFile + " doesn't exist.");
                }
                else
                {
                    if (inputFileSystem instanceof LocalFileSystem)
                    {
                        // A local input is passed to the codec directly, and its path is returned
                        // unchanged. The cleanup loop relies on that equality to leave it alone.
                        return inputFile;
                    }
                    else
                    {
                        try (InputStream inputStream = inputFileSystem.open(inputFile); BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream))
                        {
                            // For SL file streams, verbose output is turned off during the copy.
                            if (inputStream instanceof SLFileInputStream)
                            {
                                ((SLFileInputStream) inputStream).setVerbose(false);
                            }

                            File localFile = NodeTmpDirectory.createNodeTmpFile(MERGE_FILES_DIRECTORY, "merge", inputFileSystem.getInfo(inputFile).getName());
                            // Only the generated path is kept. The file itself is removed now and
                            // registered for removal when the JVM exits normally.
                            localFile.delete();
                            localFile.deleteOnExit();

                            SLOperationLogger.log("Copying file " + inputFile + " to local temporary file " + NodeTmpDirectory.getRelativeFilePathOfNodeRoot(localFile) + " ...\n");
                            try (FileOutputStream fileOutputStream = new FileOutputStream(localFile); BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream))
                            {
                                FileIOUtils.copy(bufferedInputStream, fileOutputStream);
                            }
                            catch (UtilitiesException e)
                            {
                                throw new RuntimeException("Failed to copy input file " + inputFile);
                            }
                            // The codec receives absolute paths to the staged copies.
                            return localFile.getAbsolutePath();
                        }
                    }
                }
            }
            catch (IOException e)
            {
                // Open failures lose the original IOException and keep only the path in the
                // message.
                throw new RuntimeException("Failed to open file " + inputFile);
            }
        }).collect(Collectors.toList());

        // merge files to local temp file
        File outputFileLocal = NodeTmpDirectory.createNodeTmpFile(MERGE_FILES_DIRECTORY, "merge", outputFile.substring(outputFile.lastIndexOf(".") != -1 ? outputFile.lastIndexOf(".") : 0));
        outputFileLocal.delete();
        outputFileLocal.deleteOnExit();
        SLOperationLogger.log("Merging files to local temporary  file " + NodeTmpDirectory.getRelativeFilePathOfNodeRoot(outputFileLocal) + " ...\n");
        // The codec writes the merged result to the temporary path, and the target is not touched
        // until the merge has succeeded.
        codec.mergeFiles(outputFileLocal.getAbsolutePath(), inputFilesLocal, codecArgs);

        // copy local temporary file to output file
        SLOperationLogger.log("Copying local temporary  file " + NodeTmpDirectory.getRelativeFilePathOfNodeRoot(outputFileLocal) + " to " + outputFile + " ...\n");
        // A new file system is obtained for the output, because the one used for the existence
        // check was already closed.
        try (FileSystem fileSystem = fileSystemProducer.apply(outputFile))
        {
            try (OutputStream fileOutputStream = fileSystem.openForWrite(outputFile); BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream))
            {
                // SL output streams are made quiet and explicitly opened before any bytes are
                // written.
                if (fileOutputStream instanceof SLFileOutputStream)
                {
                    ((SLFileOutputStream) fileOutputStream).setVerbose(false);
                    ((SLFileOutputStream) fileOutputStream).open();
                }
                try (InputStream tempOutputFileStream = new FileInputStream(outputFileLocal))
                {
                    FileIOUtils.copy(tempOutputFileStream, fileOutputStream);
                }
            }
        }

        // Temporary files are removed on success. On an exception earlier, they rely only on
        // deleteOnExit.
        outputFileLocal.delete();
        // inputFilesLocal has the same size and order as inputFiles, so index i pairs each source
        // with its staged path. Only entries that differ, meaning copies, are deleted.
        for (int i = 0; i < inputFiles.size(); i++)
        {
            if (!inputFilesLocal.get(i).equals(inputFiles.get(i)))
            {
                new File(inputFilesLocal.get(i)).delete();
            }
        }

        // utilise delete source on input files
        if (deleteSource)
        {
            SLOperationLogger.log("Deleting source files ...\n");
            inputFiles.forEach(inputFile ->
            {
                try
                {
                    try (final FileSystem inputFileSystem = fileSystemProducer.apply(inputFile))
                    {
                        inputFileSystem.delete(inputFile, false);
                    }
                }
                catch (Exception e)
                {
                    throw new RuntimeException("Failed to delete file " + inputFile, e);
                }
            });
        }
    }

    /** SL statement wrapping the parsed DSL statement. */
    public static class Definition extends AbstractSLStatement
    {
        /**
         * The parsed DSL statement, read back by invoke.
         */
        private DSLStatement statement;

        public Definition(DSLStatement statement)
        {
            super(NAME);
            this.statement = statement;
        }
    }

}
