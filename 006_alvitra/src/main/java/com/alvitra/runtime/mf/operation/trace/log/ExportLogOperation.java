/*
 * Exports a node's log file to a session-side destination, either copied as-is or packed into a
 * single-entry zip named after the destination plus ".zip". The constructor declares the command's
 * grammar: an optional log file name, a node modifier, an AS destination, and a choice between
 * COMPRESS (with an optional size threshold) and NO COMPRESS. convertDslToSl turns the parsed
 * statement into a Definition holding the destination, the compress flag and the byte threshold.
 * invoke then resolves the log file and streams it either through a zip encoder or straight to the
 * destination.
 */
package com.alvitra.runtime.mf.operation.trace.log;

import com.alvitra.lib.utils.FileIOUtils;
import com.alvitra.lib.zip.ZipArchiveOutputStream;
import com.alvitra.runtime.RuntimeContext;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.file.SLFileOutputStream;
import com.alvitra.slex.file.SLFileOutputStreamFactory;
import com.alvitra.slex.file.SLFileUtilsFactory;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.DSLStatementSyntax;
import com.alvitra.slex.lang.modifier.ChoiceModifier;
import com.alvitra.slex.lang.modifier.CompoundModifier;
import com.alvitra.slex.lang.modifier.Modifier;
import com.alvitra.slex.lang.parameter.LocalPathParameter;
import com.alvitra.slex.lang.parameter.NumericParameter;
import com.alvitra.slex.lang.parameter.SLFilePathParameter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.stream.Collectors;

public class ExportLogOperation<T extends RuntimeContext> extends AbstractLogOperation<T> {

  private static final String NAME = "export log";

  /**
   * MB is 1,048,576 bytes, so MIN_ARCHIVE_SIZE is 10,485,760 bytes; that is the default threshold
   * when no compress modifier is given.
   */
  private static final long MB = 1024*1024;
  private static final long MIN_ARCHIVE_SIZE = 10*MB;

  public ExportLogOperation(boolean mnode) {
    super(mnode);

    createDSLSyntax(NAME);

    this.syntax.setAction("EXPORT LOG");

    this.syntax.addActionParameter(new LocalPathParameter("LogFilename").setRequired(false));

    addNodeModifier();

    this.syntax.addModifier(new Modifier("AS")
        .addParameter(new SLFilePathParameter("Destination"))
        .setSyntaxHintSpace());

    // The alternatives are mutually exclusive: COMPRESS may take an IF SIZE clause whose number,
    // named minArchiveSize, is read in megabytes by Definition, and ARCHIVE and NO ARCHIVE are
    // accepted as hidden aliases.
    ChoiceModifier choiceModifier = new ChoiceModifier("ArchiveChoice", false);
    choiceModifier.addModifier(new CompoundModifier()
        .addModifier(new Modifier("COMPRESS").setHiddenAlias("ARCHIVE"))
        .addModifier(new Modifier("IF SIZE > ", false)
            .addParameter(new NumericParameter("size in Mb").setName("minArchiveSize"))));
    // The name NOARCHIVE is the key Definition checks to turn compression off.
    choiceModifier.addModifier(new Modifier("NO COMPRESS").setHiddenAlias("NO ARCHIVE").setName("NOARCHIVE"));
    this.syntax.addModifier(choiceModifier);

    this.syntax.setDescription(
        "Exports the log file from the node to the specified destination.\n" +
        "By default if the log file size greater then 10 Mb, it is compressed to zip.\n" +
        "Compressed log always has name <Destination>.zip."
    );
    this.syntax.setSyntaxDescription(
        "Optional parameters:\n\n" +
        "   &lt;LogFilename&gt;    - Name of the log file. It can be an absolute path or just a filename.\n" +
        "   compress         - Specifies to compress the log file regardless of its size.\n" +
        "   compress if size - Specifies to compress the log file if its size greater then the specified size in Mb.\n" +
        "   no compress      - Specifies not to compress the log file regardless of its size." + getNodeParameterDescription("         ")
    );
    this.syntax.setExamples(
        "export log as 'C:/debug/mnode.log'\n" +
        "export log as 'C:/debug/mnode.log' compress\n" +
        "export log as 'C:/debug/mnode.log' compress if size > 5\n" +
        "export log 'C:/AlviTra/Nodes/Node1/Node1.03.08.2017-04.29.51.log' as 'C:/debug/mnode.log'" + getNodeExamples()
    );

    this.syntax.addCompletionCommand("list logs");
  }

  @Override
  protected void doFillCompletionsList(DSLStatementSyntax.DSLStatementCompletion comp, MFSession session, List<String> completions) {
    // Offers every listed log file name in single quotes; any failure while listing is swallowed,
    // so completion just yields no suggestions.
    try {
      completions.addAll(
          listLogFiles(null).stream().
            map(file -> "'" + file.getName() + "'").
            collect(Collectors.toList()));
    }
    catch (Exception e) {
      // Completions are optional; ignore failures to list log files.
    }
  }

  @Override
  public SLStatement convertDslToSl(DSLStatement statement) throws ParsingException {
    return new Definition(statement);
  }

  @Override
  public SLResponse invoke(SLStatement statement, MFSession session, long timeout) throws Exception {
    Definition definition = (Definition) statement;
    checkLog(definition);
    File logFile = getActualLogFile(definition);
    FileInputStream logFileInputStream = null;
    try {
      logFileInputStream = new FileInputStream(logFile);
      // Compresses when archive is set and the length reaches the threshold. With no modifier, a
      // 12 MB file is zipped and a 3 MB file is copied as-is; with a plain COMPRESS the threshold
      // is -1, so any file is zipped.
      if (definition.archive && logFile.length() >= definition.minArchiveSize) {
        OutputStream slFileOutputStream = null;
        ZipArchiveOutputStream zipOutputStream = null;
        try {
          slFileOutputStream = new SLFileOutputStreamFactory().create(session, definition.destination + ".zip");
          ((SLFileOutputStream) slFileOutputStream).create();
          slFileOutputStream = new BufferedOutputStream(slFileOutputStream, session.getSLSessionData().getTransferBufferSize());
          zipOutputStream = new ZipArchiveOutputStream(slFileOutputStream);
          // The zip entry takes the local log file's name, not the destination name.
          zipOutputStream.putArchiveEntry(zipOutputStream.createArchiveEntry(logFile, logFile.getName()));
          FileIOUtils.copy(logFileInputStream, zipOutputStream);
          zipOutputStream.closeArchiveEntry();
        }
        finally {
          // The zip stream is closed first so it can write its trailing data through the buffer
          // before the destination stream is closed.
          if (zipOutputStream != null)
            zipOutputStream.close();
          if (slFileOutputStream != null)
            slFileOutputStream.close();
        }
      }
      else
        new SLFileUtilsFactory().create(session, definition.destination).createFile(logFileInputStream, logFile.length(),false);
    }
    finally {
      // The input stream is closed on every path, including when the upload throws.
      if (logFileInputStream != null) {
        logFileInputStream.close();
      }
    }
    return new SLResponse();
  }

  protected static class Definition extends AbstractLogOperation.AbstractDefinition {
    String destination;
    boolean archive = true;
    long minArchiveSize = MIN_ARCHIVE_SIZE;

    protected Definition(DSLStatement statement) {
      super(NAME, statement);
      destination = statement.getParameter("Destination").getValue();
      if (statement.existsModifier("COMPRESS")) {
        this.archive = true;
        // -1 makes the length check in invoke pass for any file size, so COMPRESS alone always
        // compresses.
        this.minArchiveSize = -1;
        if (statement.existsParameter("minArchiveSize"))
          this.minArchiveSize = Long.parseLong(statement.getParameter("minArchiveSize").getValue())*MB;
      }
      else if (statement.existsModifier("NOARCHIVE"))
        this.archive = false;
    }
  }

}
