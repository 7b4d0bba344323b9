package com.alvitra.ds.parser.statement;

import com.alvitra.ds.result.Result;
import com.alvitra.ds.session.Session;

/**
 * A compiled statement with parameters (?); it runs on any session of its store.
 */
public class Statement {
    public final String sql;

    public Statement(String sql) {
        this.sql = sql;
    }

    /**
     * Runs with the arguments set in the session's context.
     */
    public Result execute(Session session) {
        return session.executeCompiledStatement(this, session.sessionContext.getDynamicArguments());
    }
}
