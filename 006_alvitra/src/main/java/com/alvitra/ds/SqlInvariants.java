/*
 * Gathers the fixed names, built-in schema objects and information-schema types that the dataspace
 * engine treats as system-owned, plus predicates that classify schema, collection and dataspace
 * names. Everything is built in static initializers, which Java runs in textual order. That is why
 * each schema name gets its id in the block right after it, and why SYSTEM_SUBQUERY_NAME can be
 * attached to SYSTEM_SCHEMA_NAME. The string predicates use exact, case-sensitive equals or
 * startsWith against the constants, so a name such as "sys" is not treated as a system name.
 */
package com.alvitra.ds;

import com.alvitra.cli.ds.DataspaceType;
import com.alvitra.ds.schema.collection.fspace.hadoop.HadoopVirtualTableType;
import com.alvitra.ds.schema.collection.qspace.pqueue.ProcessQueueRecipientsTableManager;
import com.alvitra.ds.schema.collection.qspace.pqueue.ProcessQueueStateTableManager;
import com.alvitra.ds.types.CharacterType;
import com.alvitra.ds.types.Charset;
import com.alvitra.ds.types.DateTimeType;
import com.alvitra.ds.types.NumberType;
import com.alvitra.ds.types.Type;
import com.alvitra.ds.types.UserTypeModifier;

import java.util.ArrayList;
import java.util.List;

import org.hsqldb.error.ErrorCode;
import org.hsqldb.types.Types;

/**
 * Constants and utility methods for naming schema objects.
 *
 * <p>Also keeps static objects that represent system objects, such as system
 * tables.</p>
 */

public class SqlInvariants
{
    public static final String SYSTEM_AUTHORIZATION_NAME    = "sysadmin";
    public static final String ADMINS_GROUP_NAME            = "Admins";
    public static final String USERS_GROUP_NAME             = "Users";

    public static final String GLOBAL_TIMER_GROUP           = "DataspaceStore";

    public static final String SYSTEM_SUBQUERY              = "SYSTEM_SUBQUERY";

    public static final String SYSTEM_SCHEMA                = "SYSTEM_SCHEMA";
    public static final String LOBS_SCHEMA                  = "SYS_LOBS";
    public static final String FLOBS_SCHEMA                 = "SYS_FLOBS";
    public static final String DEFINITION_SCHEMA            = "DEFINITION_SCHEMA";
    public static final String SYS_SCHEMA                   = "SYS";
    public static final String SDS_SCHEMA                   = "SDS";
    public static final String SCH_SCHEMA                   = "SCH";
    public static final String RDS_SCHEMA                   = "RDS";
    /**
     * Matched with startsWith in isSystemUserDataspace and isSystemQuiltDataspace, so any
     * dataspace whose name begins with one of these exact lowercase prefixes, such as "usr$vars",
     * counts as a system dataspace.
     */
    public static final String SYS_USR_DS_PREFIX            = "usr$";
    public static final String SYS_QLT_DS_PREFIX            = "qlt$";

    // Some object names

    public static final String CLASSPATH_NAME               = "CLASSPATH";
    public static final String MODULE                       = "MODULE";
    public static final String DUAL                         = "DUAL";
    public static final String DUMMY                        = "DUMMY";
    public static final String IDX                          = "IDX";

    /**
     * Each schema name built here gets a fixed id in the static block that follows. The seven ids
     * 0 to 6 are distinct but do not follow declaration order (RDS is 2, SCH is 6), so keep each
     * id with its name when reordering.
     */
    public static final NameManager.ObjectName SYS_SCHEMA_NAME       = NameManager.newSystemObjectName(SqlInvariants.SYS_SCHEMA, 2);
    static {
        SYS_SCHEMA_NAME.setId(0);
    }
    public static final NameManager.ObjectName SDS_SCHEMA_NAME       = NameManager.newSystemObjectName(SqlInvariants.SDS_SCHEMA, 2);
    static {
        SDS_SCHEMA_NAME.setId(1);
    }
    public static final NameManager.ObjectName SCH_SCHEMA_NAME       = NameManager.newSystemObjectName(SqlInvariants.SCH_SCHEMA, 2);
    static {
        SCH_SCHEMA_NAME.setId(6);
    }
    public static final NameManager.ObjectName RDS_SCHEMA_NAME       = NameManager.newSystemObjectName(SqlInvariants.RDS_SCHEMA, 2);
    static {
        RDS_SCHEMA_NAME.setId(2);
    }

    public static final NameManager.ObjectName SYSTEM_SCHEMA_NAME    = NameManager.newSystemObjectName(SqlInvariants.SYSTEM_SCHEMA, 2);
    static {
        SYSTEM_SCHEMA_NAME.setId(3);
    }
    public static final NameManager.ObjectName LOBS_SCHEMA_NAME      = NameManager.newSystemObjectName(SqlInvariants.LOBS_SCHEMA, 2);
    static {
        LOBS_SCHEMA_NAME.setId(4);
    }
    public static final NameManager.ObjectName FLOBS_SCHEMA_NAME     = NameManager.newSystemObjectName(SqlInvariants.FLOBS_SCHEMA, 2);
    static {
        FLOBS_SCHEMA_NAME.setId(5);
    }
    public static final NameManager.ObjectName SYSTEM_SUBQUERY_NAME  = NameManager.newSystemObjectName(SqlInvariants.SYSTEM_SUBQUERY, 3);
    public static final NameManager.ObjectName MODULE_NAME           = NameManager.newSystemObjectName(SqlInvariants.MODULE, 2);

    public static final NameManager.ObjectName DUAL_TABLE_NAME       = NameManager.newSystemObjectName(SqlInvariants.DUAL, 2);
    public static final NameManager.ObjectName DUAL_COLUMN_NAME      = NameManager.newSystemObjectName(SqlInvariants.DUMMY, 2);

    public static final NameManager.ObjectName SYSTEM_INDEX_NAME     = NameManager.newSystemObjectName(SqlInvariants.IDX, 21);

    static {
        // Depends on SYSTEM_SCHEMA_NAME being declared and initialized earlier in the class; the
        // subquery name only takes this schema if it has none yet.
        SYSTEM_SUBQUERY_NAME.setSchemaIfNull(SYSTEM_SCHEMA_NAME);
    }

    /**
     * Holds all eight schema constants, which is broader than isSystemSchemaName, since that
     * accepts only three of them.
     */
    public static final List<String> SYSTEM_DATASPACES;
    static {
        SYSTEM_DATASPACES = new ArrayList<String>();
        SYSTEM_DATASPACES.add(SqlInvariants.DEFINITION_SCHEMA);
        SYSTEM_DATASPACES.add(SqlInvariants.SYS_SCHEMA);
        SYSTEM_DATASPACES.add(SqlInvariants.SYSTEM_SCHEMA);
        SYSTEM_DATASPACES.add(SqlInvariants.LOBS_SCHEMA);
        SYSTEM_DATASPACES.add(SqlInvariants.FLOBS_SCHEMA);
        SYSTEM_DATASPACES.add(SqlInvariants.SDS_SCHEMA);
        SYSTEM_DATASPACES.add(SqlInvariants.RDS_SCHEMA);
        SYSTEM_DATASPACES.add(SqlInvariants.SCH_SCHEMA);
    }

    // character sets

    public static final Charset SQL_TEXT;
    public static final Charset SQL_IDENTIFIER_CHARSET;
    public static final Charset SQL_CHARACTER;
    public static final Charset ASCII_GRAPHIC;
    public static final Charset GRAPHIC_IRV;
    public static final Charset ASCII_FULL;
    public static final Charset ISO8BIT;
    public static final Charset LATIN1;

    public static final Charset UTF32;
    public static final Charset UTF16;
    public static final Charset UTF8;

    // predefined type domains

    public static final Type CARDINAL_NUMBER;
    public static final Type YES_OR_NO;
    public static final Type CHARACTER_DATA;
    public static final Type SQL_IDENTIFIER;
    public static final Type TIME_STAMP;

    static {
        // object type 15 is used for character set names
        NameManager.ObjectName name;

        name = NameManager.newInfoSchemaObjectName("SQL_TEXT", false, 15);
        SQL_TEXT = new Charset(name);

        // "SQL_IDENTIFIER" is also used below as a type domain name; the charset and the domain
        // stay apart only by their object type, 15 here and 14 there.
        name = NameManager.newInfoSchemaObjectName("SQL_IDENTIFIER", false, 15);
        SQL_IDENTIFIER_CHARSET = new Charset(name);

        name = NameManager.newInfoSchemaObjectName("SQL_CHARACTER", false, 15);
        SQL_CHARACTER = new Charset(name);

        name = NameManager.newInfoSchemaObjectName("LATIN1", false, 15);
        LATIN1 = new Charset(name);

        name = NameManager.newInfoSchemaObjectName("ASCII_GRAPHIC", false, 15);
        ASCII_GRAPHIC = new Charset(name);

        name = NameManager.newInfoSchemaObjectName("GRAPHIC_IRV", false, 15);
        GRAPHIC_IRV = new Charset(name);

        name = NameManager.newInfoSchemaObjectName("ASCII_FULL", false, 15);
        ASCII_FULL = new Charset(name);

        name = NameManager.newInfoSchemaObjectName("ISO8BIT", false, 15);
        ISO8BIT = new Charset(name);

        name = NameManager.newInfoSchemaObjectName("UTF32", false, 15);
        UTF32 = new Charset(name);

        name = NameManager.newInfoSchemaObjectName("UTF16", false, 15);
        UTF16 = new Charset(name);

        name = NameManager.newInfoSchemaObjectName("UTF8", false, 15);
        UTF8 = new Charset(name);

        // object type 14 is used for type domain names
        NameManager.ObjectName typeName;

        typeName             = NameManager.newInfoSchemaObjectName("CARDINAL_NUMBER", false, 14);
        CARDINAL_NUMBER      = new NumberType(Types.SQL_BIGINT, 0L, 0);
        // The type must exist before its modifier, because UserTypeModifier receives the type
        // itself. The modifier is then stored back on that same type, so each domain and its
        // modifier refer to each other. The same three steps repeat for all five domains.
        CARDINAL_NUMBER.userTypeModifier = new UserTypeModifier(typeName,14,CARDINAL_NUMBER);

        typeName             = NameManager.newInfoSchemaObjectName("YES_OR_NO", false, 14);
        // All three character domains are VARCHAR: length 3 here, enough for "YES" or "NO", 65536
        // for CHARACTER_DATA and 128 for SQL_IDENTIFIER.
        YES_OR_NO            = new CharacterType(Types.SQL_VARCHAR, 3L);
        YES_OR_NO.userTypeModifier = new UserTypeModifier(typeName,14,YES_OR_NO);

        typeName             = NameManager.newInfoSchemaObjectName("CHARACTER_DATA", false, 14);
        CHARACTER_DATA       = new CharacterType(Types.SQL_VARCHAR, 65536L);
        CHARACTER_DATA.userTypeModifier = new UserTypeModifier(typeName,14,CHARACTER_DATA);

        typeName             = NameManager.newInfoSchemaObjectName("SQL_IDENTIFIER", false, 14);
        SQL_IDENTIFIER       = new CharacterType(Types.SQL_VARCHAR, 128L);
        SQL_IDENTIFIER.userTypeModifier = new UserTypeModifier(typeName,14,SQL_IDENTIFIER);

        typeName             = NameManager.newInfoSchemaObjectName("TIME_STAMP", false, 14);
        TIME_STAMP           = new DateTimeType(Types.SQL_TIMESTAMP, Types.SQL_TIMESTAMP, 6);
        TIME_STAMP.userTypeModifier = new UserTypeModifier(typeName,14,TIME_STAMP);
    }

    
    /**
     * Checks that the schema name does not denote a system schema. */
    public static final void checkSchemaNameNotSystem(String name)
    {
        // Only DEFINITION_SCHEMA, SYS and SYSTEM_SCHEMA are rejected, with X_42503 carrying the
        // name. SYS_LOBS, SDS, RDS and SCH pass, and so does null, because equals on a constant
        // returns false for null.
        if (isSystemSchemaName(name))
        {
            throw com.alvitra.ds.error.Error.error(ErrorCode.X_42503, name);
        }
    }
    
    /**
     * "SYSTEM_SCHEMA" returns true; "system_schema" and null return false.
     */
    public static final boolean isSystemSchemaName(String name)
    {
        if (SqlInvariants.DEFINITION_SCHEMA.equals(name)
            || SqlInvariants.SYS_SCHEMA.equals(name)
            || SqlInvariants.SYSTEM_SCHEMA.equals(name))
        {
            return true;
        }
        return false;
    }

    public static final boolean isLobsSchemaName(String name)
    {
        // Covers both lob schemas; null returns false.
        if (SqlInvariants.LOBS_SCHEMA.equals(name)
            || SqlInvariants.FLOBS_SCHEMA.equals(name))
        {
            return true;
        }
        return false;
    }

    public static final boolean isRdsSchemaName(String name)
    {
        if (SqlInvariants.RDS_SCHEMA.equals(name))
        {
            return true;
        }
        return false;
    }

    public static final boolean isSdsSchemaName(String name)
    {
        if (SqlInvariants.SDS_SCHEMA.equals(name))
        {
            return true;
        }
        return false;
    }

    /**
     * For a qualified name only its schema part is compared, so any object named in SYS counts.
     * Only SYS and SYSTEM_SCHEMA match here; unlike the string check, DEFINITION_SCHEMA does not.
     * The name must not be null, since its schema field is read first.
     */
    public static final boolean isSchemaNameSystem(NameManager.ObjectName name)
    {
        if (name.schema!=null)
        {
            name=name.schema; // we check only 'system' part for 2-part names
        }
        
        if (SqlInvariants.SYS_SCHEMA_NAME.equals(name)
            || SqlInvariants.SYSTEM_SCHEMA_NAME.equals(name))
        {
            return true;
        }
        return false;
    }

    /** Returns true if the specified collection is a system collection */
    public static boolean isSystemCollection(DataspaceType dataspaceType, String dataspaceName, String collectionName)
    {
        // Delegates with the enum's toString text, so the "QSPACE" and "FSPACE" checks below match
        // only if DataspaceType prints exactly those values.
        return isSystemCollection(dataspaceType.toString(), dataspaceName, collectionName);
    }

    /** Returns true if the specified collection is a system collection */
    public static boolean isSystemCollection(String dataspaceType, String dataspaceName, String collectionName)
    {
        // Collection names are checked only for these two dataspace types; any other type returns
        // false. dataspaceType and collectionName must be non-null because equals is called on
        // them.
        if (dataspaceType.equals("QSPACE"))
        {
            if (collectionName.equals(ProcessQueueStateTableManager.TABLE_NAME) ||
                collectionName.equals(ProcessQueueRecipientsTableManager.TABLE_NAME))
            {
                return true;
            }
        }
        else if (dataspaceType.equals("FSPACE"))
        {
            // The FSPACE system collections are the Hadoop applications and cluster metrics
            // virtual tables, matched by their getName values.
            if (collectionName.equals(HadoopVirtualTableType.HADOOP_APPLICATIONS.getName()) ||
                collectionName.equals(HadoopVirtualTableType.HADOOP_CLUSTER_METRICS.getName()))
            {
                return true;
            }
        }

        return false;
    }

    /** Returns true if the specified dataspace is a 'system' user Dataspace
     * (a special dataspace where user can store global variables) */
    public static boolean isSystemUserDataspace (String dataspaceName)
    {
        // Case-sensitive prefix test: "usr$globals" is a system user dataspace and "USR$globals"
        // is not. A null name throws NullPointerException.
        if (dataspaceName.startsWith(SqlInvariants.SYS_USR_DS_PREFIX))
        {
            return true;
        }
        return false;
    }

    /** Returns true if the specified dataspace is a 'system' quilt Dataspace
     * (a special quilt dataspace where user can perform certain restricted operations) */
    public static boolean isSystemQuiltDataspace (String dataspaceName)
    {
        // Same prefix rule with "qlt$": "qlt$main" returns true and "quilt" returns false.
        if (dataspaceName.startsWith(SqlInvariants.SYS_QLT_DS_PREFIX))
        {
            return true;
        }
        return false;
    }
}
