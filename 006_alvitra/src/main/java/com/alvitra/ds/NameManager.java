package com.alvitra.ds;

import com.alvitra.ds.rights.Grantee;

import java.util.regex.Pattern;

/**
 * Names of dataspace objects as they stand in SQL statements.
 */
public class NameManager {
    private static final Pattern REGULAR_IDENTIFIER = Pattern.compile("[A-Z][A-Z0-9_]*");

    private static final Pattern QUOTED_IDENTIFIER = Pattern.compile("\"([^\"]|\"\")*\"");

    /**
     * A regular identifier (upper case, as unquoted names are folded) and a name quoted already
     * (a statement name) stay as they are; any other name is put in double quotes, with its own
     * double quotes doubled.
     */
    public static String quoteNameIfNeeded(String name) {
        if (REGULAR_IDENTIFIER.matcher(name).matches() || QUOTED_IDENTIFIER.matcher(name).matches()) {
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

    /** The owner of the store's own objects (SqlInvariants.SYSTEM_AUTHORIZATION_NAME). */
    private static final Grantee SYSTEM_OWNER = new Grantee(new ObjectName(SqlInvariants.SYSTEM_AUTHORIZATION_NAME, null, null));

    /** The name of an object of the store itself, of the given kind (object type code), owned by the system. */
    public static ObjectName newSystemObjectName(String name, int type) {
        ObjectName objectName = new ObjectName(name, null, SYSTEM_OWNER);
        objectName.type = type;
        return objectName;
    }

    /**
     * The name of an object that the system schema (SqlInvariants.SYSTEM_SCHEMA) describes: a
     * character set or a type domain. These names are regular identifiers, quoted as any other.
     */
    public static ObjectName newInfoSchemaObjectName(String name, boolean isQuoted, int type) {
        ObjectName objectName = new ObjectName(name, SqlInvariants.SYSTEM_SCHEMA_NAME, SYSTEM_OWNER);
        objectName.type = type;
        return objectName;
    }

    /**
     * The name of a dataspace object, with the dataspace (schema) it stands in and its owner.
     */
    public static class ObjectName {
        public final String name;
        public ObjectName schema;
        public final Grantee owner;
        /** The kind of object named (object type code), and the fixed id of a system schema's name. */
        public int type;
        public int id;

        public ObjectName(String name, ObjectName schema, Grantee owner) {
            this.name = name;
            this.schema = schema;
            this.owner = owner;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setSchemaIfNull(ObjectName schema) {
            if (this.schema == null) {
                this.schema = schema;
            }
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
