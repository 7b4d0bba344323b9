/*
 * Runs drop-box connection commands. invoke takes the connection service that the base operation
 * holds and hands its accessor, together with the statement and session, to the subclass's
 * onInvoke. Subclasses therefore never fetch the accessor themselves.
 */
package com.alvitra.sef.dropbox.dsl;

import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sef.dropbox.DropBoxAccessor;
import com.alvitra.sef.dropbox.DropBoxConnectionService;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.AbstractDSLOperation;
import com.alvitra.slex.lang.DSLStatement;

/**
 * An operation of a drop box connection: runs on the connection's drop box accessor.
 */
public abstract class AbstractDropBoxConnectionOperation<T extends DropBoxConnectionService> extends AbstractDSLOperation<T> {

    /**
     * A missing value stays null instead of reaching DSLStatement.unquote.
     */
    public static String unquote(String value) {
        return value == null ? null : DSLStatement.unquote(value);
    }

    @Override
    public SLResponse invoke(SLStatement statement, MFSession session, long timeout) throws Exception {
        // The timeout is not passed on, so onInvoke runs without it.
        return onInvoke(statement, session, callable, callable.getDropBoxAccessor());
    }

    protected abstract SLResponse onInvoke(SLStatement definition, MFSession session, T callable,
                                           DropBoxAccessor accessor) throws Exception;
}
