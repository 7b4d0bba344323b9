package com.alvitra.ds;

import com.alvitra.ds.rights.Grantee;

import java.util.regex.Pattern;

/**
 * Names of dataspace objects as they stand in SQL statements.
 */
public class NameManager {
    private static final Pattern REGULAR_IDENTIFIER = Pattern.compile("[A-Z][A-Z0-9_]*");

    /**
     * A regular identifier (upper case, as unquoted names are folded) stays as it is; any other
     * name is put in double quotes, with its own double quotes doubled.
     */
    public static String quoteNameIfNeeded(String name) {
        if (REGULAR_IDENTIFIER.matcher(name).matches()) {
            return name;
        }
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    /**
     * A double-quoted name loses its quotes and its doubled quotes are made single; any other
     * name stays as it is.
     */
    public static String unquoteString(String name) {
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
            return name.substring(1, name.length() - 1).replace("\"\"", "\"");
        }
        return name;
    }

    /**
     * The name of a dataspace object, with the dataspace (schema) it stands in and its owner.
     */
    public static class ObjectName {
        public final String name;
        public final ObjectName schema;
        public final Grantee owner;

        public ObjectName(String name, ObjectName schema, Grantee owner) {
            this.name = name;
            this.schema = schema;
            this.owner = owner;
        }

        public String getNameString() {
            return name;
        }

        public String getStatementName() {
            return quoteNameIfNeeded(name);
        }

        public String getSchemaQualifiedStatementName() {
            return schema == null ? getStatementName() : schema.getStatementName() + '.' + getStatementName();
        }
    }
}
