package com.alvitra.sef.network.http.server.jetty.sysint;

import com.alvitra.Trace;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.slex.slang.SLSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the statements of one SysInit script in an SL session, in order. A statement that fails
 * (or answers not OK) is reported; with interruptOnFail (the default) the script stops there.
 */
public class SysInitScriptExecutor {
    private final SLSession session;
    private boolean interruptOnFail = true;

    public SysInitScriptExecutor(SLSession session) {
        this.session = session;
    }

    public void setInterruptOnFail(boolean interruptOnFail) {
        this.interruptOnFail = interruptOnFail;
    }

    /** The failures of the script's statements; empty when all ran. */
    public List<SysInitScriptExecutorException> execute(SysInitScriptReader reader) {
        List<SysInitScriptExecutorException> failures = new ArrayList<>();
        for (String statement = reader.nextStatement(); statement != null; statement = reader.nextStatement()) {
            String where = "Line " + reader.getLineNumber() + " '" + statement + "' failed:";
            try {
                SLResponse response = session.execute(statement);
                if (!response.isOK()) {
                    failures.add(new SysInitScriptExecutorException(where + " " + response.getText(), null));
                } else {
                    Trace.logInfo(this, "'{}' done.", statement);
                }
            } catch (Exception exception) {
                failures.add(new SysInitScriptExecutorException(where, exception));
            }
            if (interruptOnFail && !failures.isEmpty()) {
                break;
            }
        }
        return failures;
    }
}
