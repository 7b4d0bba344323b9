/*
 * Shows lines of the trace log as a one-column row set, taking the whole file, its first N lines
 * or its last N lines. The constructor declares the grammar, in which FULL and a FIRST/LAST count
 * are alternatives and both may be left out. convertDslToSl rejects a direction given without a
 * count and packs the choice into a Definition, with null and -1 marking an absent direction and
 * count. invoke finds the log file through TraceConfigurator and hands the choice to getLines,
 * which falls back to the last 1,000 lines.
 */
package com.alvitra.runtime.mf.operation.trace.log;

import com.alvitra.sdo.operation.AbstractSLStatement;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLCallable;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sdo.rowset.RowMetaData;
import com.alvitra.sdo.rowset.RowSet;
import com.alvitra.sef.trace.TraceConfigurator;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.OperationTag;
import com.alvitra.slex.lang.SyntaxHint;
import com.alvitra.slex.lang.modifier.ChoiceModifier;
import com.alvitra.slex.lang.modifier.CompoundModifier;
import com.alvitra.slex.lang.modifier.Modifier;
import com.alvitra.slex.lang.parameter.IntegerParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.input.ReversedLinesFileReader;

public class ShowLogOperation<T extends SLCallable> extends AbstractLogOperation<T> {

  public enum Direction {
    FIRST,
    LAST
  }

  private static final String NAME = "show log";

  private static final int DEFAULT_LINES_NUMBER = 1_000;

  public ShowLogOperation(boolean mnode) {
    super(mnode);

    createDSLSyntax(NAME);

    this.syntax.setAction("SHOW LOG");

    addNodeModifier();

    // Lines is limited to 1 through Integer.MAX_VALUE, so a count that is given is always positive
    // and -1 can safely stand for no count.
    this.syntax.addModifier(new ChoiceModifier(false).
        addModifier(new Modifier("FULL")).
        addModifier(new CompoundModifier("LinesModifier").
            addModifier(new ChoiceModifier().addPossibleValues("FIRST", "LAST")).
            addModifier(new Modifier().addParameter(new IntegerParameter("Lines").setRange(1, Integer.MAX_VALUE)))).
        setCompactSyntax("[{full | {{first | last} <Lines>}}]").
        setSyntaxHint(SyntaxHint.SPACE)
    );

    this.syntax.setDescription(getNodeDescription());
    this.syntax.setSyntaxDescription(
        "Parameters:\n\n" +
        "   full          - Shows the full log file (this can be long and expensive operation in the case of a large file).\n" +
        "   first <Lines> - Shows the first <Lines> lines of the log file.\n" +
        "   last <Lines>  - Shows the last <Lines> lines of the log file."
    );
    this.syntax.setExamples(
        "show log\n" +
        "show log full\n" +
        "show log first 100\n" +
        "show log last 100" + getNodeExample()
    );

    this.syntax.addTag(OperationTag.trace);
    this.syntax.addTag(OperationTag.log);
  }

  protected String getNodeDescription() {
    return doGetNodeDescription() + "\nBy default the command shows " + DEFAULT_LINES_NUMBER + " last lines of the log.";
  }

  protected String doGetNodeDescription() {
    return "Shows the log file from the current node.";
  }

  protected String getNodeExample() {
    return "";
  }

  /**
   * Only the exact trimmed text "show log first" or "show log last" is rejected here, compared
   * without regard to case; other statements pass untouched.
   */
  protected void checkSyntax(DSLStatement statement) throws ParsingException {
    String originalStatement = statement.getOriginalStatement().trim();
    if (originalStatement.equalsIgnoreCase("show log first") ||
        originalStatement.equalsIgnoreCase("show log last"))
      throw new ParsingException(getSyntaxErrorMessage("Lines should be specified."));
  }

  @Override
  public SLStatement convertDslToSl(DSLStatement statement) throws ParsingException {
    checkSyntax(statement);
    return new Definition(statement.existsModifier("FULL"), getDirection(statement), getLines(statement));
  }

  protected Direction getDirection(DSLStatement statement) {
    // Returns null when neither FIRST nor LAST is present, and getLines reads that as no
    // direction.
    return statement.existsModifier("FIRST") ? Direction.FIRST : statement.existsModifier("LAST") ? Direction.LAST : null;
  }

  protected int getLines(DSLStatement statement) {
    return statement.existsParameter("Lines") ? Integer.parseInt(statement.getParameter("Lines").getValue()) : -1;
  }

  @Override
  public SLResponse invoke(SLStatement statement, MFSession session, long timeout) throws Exception {
    Definition definition = (Definition) statement;
    // getLogFile ignores the definition here; because it is protected, a subclass may pick the
    // file based on it.
    File logFile = getLogFile(definition);
    // A missing file gives a failed response with a message instead of an exception.
    if (logFile == null || !logFile.exists())
      return new SLResponse("Log file not found.", false);
    return new SLResponse(getLines(logFile, definition.full, definition.direction, definition.lines));
  }

  protected File getLogFile(Definition definition) throws Exception {
    return TraceConfigurator.getInstance().getLogFile();
  }

  private RowSet getLines(File logFile, boolean full, Direction direction, int nLines) throws Exception {
    RowSet result = new RowSet(createResultDescriptor());

    // With nothing specified, the request becomes "last 1000".
    if (!full && direction == null && nLines == -1) {
      // Default: last lines
      direction = Direction.LAST;
      nLines = DEFAULT_LINES_NUMBER;
    }
    // Any other combination, which in practice means FULL, drops to the full-file branch.
    if (!full && direction != null && nLines != -1) {
      if (direction == Direction.FIRST) {
        // First nLines
        try (BufferedReader reader = new BufferedReader(new FileReader(logFile))) {
          // Stops after nLines lines, or earlier once the reader no longer reports ready input.
          for (int i=0; i<nLines && reader.ready(); i++)
            result.addToRowSet(new Object[]{reader.readLine()});
        }
      }
      else {
        // Last nLines
        try (ReversedLinesFileReader reader = new ReversedLinesFileReader(logFile)) {
          List<String> lines = new ArrayList<>(nLines);
          for (int i=0; i<nLines; i++) {
            String line = reader.readLine();
            if (line == null)
              break;
            lines.add(line);
          }
          // Adding the lines in reverse restores file order: for lines a, b, c, d and "last 2",
          // the reader yields d then c and the rows come out as c, d.
          for (int i=lines.size()-1; i>=0; i--)
            result.addToRowSet(new Object[]{lines.get(i)});
        }
      }
    }
    else {
      // full
      try (BufferedReader reader = new BufferedReader(new FileReader(logFile))) {
        while (reader.ready())
          result.addToRowSet(new Object[]{reader.readLine()});
      }
    }
    return result;
  }

  /**
   * The result has a single column, "Trace Log", and each row holds one log line.
   */
  private static RowMetaData createResultDescriptor() {
    RowMetaData result = new RowMetaData();
    addColumn(result, "Trace Log");
    return result;
  }

  /**
   * Holds the parsed request: full, a direction that may be null, and a line count where -1 means
   * none.
   */
  public static class Definition extends AbstractSLStatement {
    private boolean full;
    private Direction direction;
    private int lines;

    public Definition(boolean full, Direction direction, int lines) {
      super(NAME);
      this.full = full;
      this.direction = direction;
      this.lines = lines;
    }

    public boolean isFull() {
      return full;
    }

    public Direction getDirection() {
      return direction;
    }

    public int getLines() {
      return lines;
    }

  }

}
