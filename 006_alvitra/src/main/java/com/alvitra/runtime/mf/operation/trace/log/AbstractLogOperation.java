package com.alvitra.runtime.mf.operation.trace.log;

import com.alvitra.lib.utils.SQLType;
import com.alvitra.sdo.operation.AbstractSLStatement;
import com.alvitra.sdo.operation.SLCallable;
import com.alvitra.sdo.rowset.MetaDataException;
import com.alvitra.sdo.rowset.RowMetaData;
import com.alvitra.sef.dispatcher.AbstractOperation;
import com.alvitra.sef.trace.TraceConfigurator;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.DSLStatementSyntax;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An operation on the node's log.
 */
public abstract class AbstractLogOperation<T extends SLCallable> extends AbstractOperation<T> {

    /**
     * @param mnode whether the operation runs on a management node, which could address the log of
     *        another node of its cluster; this node has no cluster, so it works on its own log
     */
    protected AbstractLogOperation(boolean mnode) {
    }

    /** The modifier that names another node of the cluster; there is none, so none is added. */
    protected void addNodeModifier() {
    }

    /** What the node modifier's parameter means; there is no node modifier here. */
    protected String getNodeParameterDescription(String indent) {
        return "";
    }

    /** Examples of the node modifier; there is none here. */
    protected String getNodeExamples() {
        return "";
    }

    /** The completions of the statement being typed. */
    public List<String> getCompletions(DSLStatementSyntax.DSLStatementCompletion completion, MFSession session) {
        List<String> completions = new ArrayList<>();
        doFillCompletionsList(completion, session, completions);
        return completions;
    }

    /** Adds the completions of the statement being typed; none by default. */
    protected void doFillCompletionsList(DSLStatementSyntax.DSLStatementCompletion completion, MFSession session, List<String> completions) {
    }

    /**
     * The log files of the node (of this one: nodeName is a node of the cluster, which this node
     * does not have): the files in the folder of its log file whose names start as its name.
     */
    protected List<File> listLogFiles(String nodeName) throws Exception {
        File logFile = TraceConfigurator.getInstance().getLogFile();
        if (logFile == null) {
            return new ArrayList<>();
        }
        String name = logFile.getName().replaceFirst("\\.[^.]*$", "");
        File[] files = logFile.getAbsoluteFile().getParentFile().listFiles(file -> file.isFile() && file.getName().startsWith(name));
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    /** The log file the statement names (a path, or a file name in the log's folder), else the node's log file. */
    protected File getActualLogFile(AbstractDefinition definition) throws Exception {
        if (definition.logFilename != null && new File(definition.logFilename).isAbsolute()) {
            return new File(definition.logFilename);
        }
        File logFile = TraceConfigurator.getInstance().getLogFile();
        if (definition.logFilename == null) {
            return logFile;
        }
        return logFile == null ? new File(definition.logFilename) : new File(logFile.getAbsoluteFile().getParentFile(), definition.logFilename);
    }

    /** Refuses a statement whose log file is not there. */
    protected void checkLog(AbstractDefinition definition) throws Exception {
        File logFile = getActualLogFile(definition);
        if (logFile == null) {
            throw new FileNotFoundException("The node writes no log file (setting alvitra.trace.file).");
        }
        if (!logFile.isFile()) {
            throw new FileNotFoundException("Log file " + logFile + " not found.");
        }
    }

    /** A statement on a log file: the one named by LogFilename, else the node's. */
    protected abstract static class AbstractDefinition extends AbstractSLStatement {
        final String logFilename;

        protected AbstractDefinition(String name, DSLStatement statement) {
            super(name);
            logFilename = statement.getParameter("LogFilename").getValue();
        }
    }
}
