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
import java.util.Collections;
import java.util.List;

import com.alvitra.slex.lang.completion.CompletionAdviser;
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

    public String getName() {
        return syntax.getName();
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

    /** Adds a text column of the name. */
    protected static void addColumn(RowMetaData meta, String name) {
        try {
            meta.addColumn(name, SQLType.VARCHAR, true);
        } catch (MetaDataException exception) {
            throw new IllegalArgumentException(exception.getMessage(), exception);
        }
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

    /**
     * Offers the values of a parameter from the command typed so far (the processed script) and
     * the session it is typed in; null offers none.
     */
    public abstract static class AbstractCompletionAdviser<T extends SLCallable> implements CompletionAdviser<T> {
        @Override
        public List<String> advise(String processedScript) {
            List<String> result = doGetCompletions(processedScript, null);
            return result != null ? result : Collections.emptyList();
        }

        protected abstract List<String> doGetCompletions(String processedScript, MFSession session);
    }

    /** A typed value given in a command: a facet's type and its value. */
    public static class PropertyValue {

        /** The types a value may be declared with. */
        public enum Type {
            STRING(String.class), INT(Integer.class), LONG(Long.class), DOUBLE(Double.class), BOOLEAN(Boolean.class), DATE(java.util.Date.class);

            private final Class<?> valueClass;

            Type(Class<?> valueClass) {
                this.valueClass = valueClass;
            }

            /** The type of the value, or null for null or a value of no such type. */
            public static Type resolveType(Object value) {
                for (Type type : values()) {
                    if (type.valueClass.isInstance(value)) {
                        return type;
                    }
                }
                return null;
            }

            /** The type as written in a command: "String", "Int"... */
            public String toPrintString() {
                return name().charAt(0) + name().substring(1).toLowerCase();
            }

            /** The value of the text (quotes removed); a date is read in the format given. */
            public Object parse(String text, java.text.SimpleDateFormat dateFormat) throws ParsingException {
                String value = DSLStatement.unquote(text);
                try {
                    switch (this) {
                        case INT:
                            return Integer.valueOf(value);
                        case LONG:
                            return Long.valueOf(value);
                        case DOUBLE:
                            return Double.valueOf(value);
                        case BOOLEAN:
                            if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
                                throw new ParsingException("'" + value + "' is not a boolean value.");
                            }
                            return Boolean.valueOf(value);
                        case DATE:
                            return com.alvitra.slex.lang.parameter.DateParameter.parseWhole(dateFormat, value);
                        default:
                            return value;
                    }
                } catch (NumberFormatException | java.text.ParseException exception) {
                    throw new ParsingException("'" + value + "' is not a value of type " + toPrintString() + ".");
                }
            }
        }
    }

    public abstract SLStatement convertDslToSl(DSLStatement statement) throws ParsingException;

    public abstract SLResponse invoke(SLStatement statement, MFSession session, long timeout) throws Exception;
}
