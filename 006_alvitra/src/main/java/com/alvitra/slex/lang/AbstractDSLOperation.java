package com.alvitra.slex.lang;

import com.alvitra.lib.utils.SQLType;
import com.alvitra.sdo.operation.Operation;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLCallable;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sdo.rowset.MetaDataException;
import com.alvitra.sdo.rowset.Row;
import com.alvitra.sdo.rowset.RowException;
import com.alvitra.sdo.rowset.RowMetaData;
import com.alvitra.sdo.rowset.RowSet;

import java.sql.SQLException;
import com.alvitra.slex.MFSession;

/**
 * An operation run by typed commands: its syntax, the conversion of a parsed command into a
 * statement, and the statement's execution on the callable it belongs to.
 */
public abstract class AbstractDSLOperation<T extends SLCallable> implements Operation<T> {
    protected DSLSyntax syntax;
    protected T callable;

    protected void createDSLSyntax(String name) {
        syntax = new DSLSyntax(name);
    }

    public DSLSyntax getSyntax() {
        return syntax;
    }

    public void setCallable(T callable) {
        this.callable = callable;
    }

    /**
     * The layout of a result: text columns of the given names. Also used for static layouts,
     * so a bad layout is an unchecked error.
     */
    public static RowMetaData createResultDescriptor(String... columnNames) {
        RowMetaData meta = new RowMetaData();
        try {
            for (String name : columnNames) {
                meta.addColumn(name, SQLType.VARCHAR, true);
            }
        } catch (MetaDataException exception) {
            throw new IllegalArgumentException(exception.getMessage(), exception);
        }
        return meta;
    }

    /** The message of a syntax error, with the command's syntax. */
    protected String getSyntaxErrorMessage(String message) {
        return message + " Syntax: " + syntax.getSyntax();
    }

    /** The layout of a result of name and value pairs. */
    public static RowMetaData createSimpleResultDescriptor() {
        return createResultDescriptor("Name", "Value");
    }

    /**
     * Adds a row of the values, one a column, to the result. Also used in lambdas, so a row that
     * does not fit the layout is an unchecked error.
     */
    public static void addValues(RowSet rowSet, Object... values) {
        try {
            Row row = rowSet.newRow();
            row.setRawData(values);
            rowSet.addToRowSet(row);
        } catch (SQLException | RowException exception) {
            throw new IllegalArgumentException(exception.getMessage(), exception);
        }
    }

    public abstract SLStatement convertDslToSl(DSLStatement statement) throws ParsingException;

    public abstract SLResponse invoke(SLStatement statement, MFSession session, long timeout) throws Exception;
}
