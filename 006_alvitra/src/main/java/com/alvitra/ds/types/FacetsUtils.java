/*
 * Renders facets maps and aspect lists as text, checks which column types may be used in aspects
 * and facts, and keeps per-thread flags for two update-statement levels. The rendering methods
 * share facetsValueToString, and the flags are plain ThreadLocal switches.
 */
package com.alvitra.ds.types;

import com.alvitra.ds.DataspaceException;
import com.alvitra.ds.lib.DataspaceDateTime;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.hsqldb.types.Types;

public class FacetsUtils
{
    /**
     * Example: a map with a="x" and n=5 becomes "{(a 'x'),(n 5)}", with entries in the map's
     * iteration order; an empty map gives "{}".
     */
    public static String facetsToString( Map facets )
    {
        return "{" + facets.entrySet().stream()
            .map( e -> "(" + ((Map.Entry)e).getKey() + " " + facetsValueToString( ((Map.Entry)e).getValue() ) + ")" )
            .collect( Collectors.joining( "," ))
            + "}";
    }

    /**
     * Example: a list holding "x" and 1 becomes "['x',1]".
     */
    public static String aspectsToString( List aspects )
    {
        return "[" + aspects.stream()
            .map( e -> facetsValueToString( e ) )
            .collect( Collectors.joining( "," ))
            + "]";
    }

    /**
     * Strings are wrapped in single quotes, and timestamps and times are formatted through
     * DataspaceDateTime from their milliseconds. Null returns null, which the string joins in the
     * callers print as "null".
     */
    public static String facetsValueToString( Object val )
    {
        if ( val instanceof String )
            return "'" + val + "'";
        if ( val instanceof TimestampData )
            return DataspaceDateTime.getSqlTimestampString( ((TimestampData)val).getMilliseconds(), 0 );
        if ( val instanceof TimeData )
            return DataspaceDateTime.getSqlTimeString(
                ((TimeData)val).getMilliseconds(), 0  );
        else
            return val !=null ? val.toString() : null;
    }

    /**
     * Returns normally for the listed type codes, including 1112 and 1117, and throws a
     * DataspaceException naming the type for every other code.
     */
    public static void validateAspectFactType( Type columnType )
    {
        // only primitive type codes are accepted
        switch (columnType.typeCode)
        {
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.SQL_CHAR:
            case Types.SQL_NUMERIC:
            case Types.SQL_DECIMAL:
            case Types.SQL_INTEGER:
            case Types.SQL_SMALLINT:
            case Types.SQL_FLOAT:
            case Types.SQL_REAL:
            case Types.SQL_DOUBLE:
            case Types.SQL_VARCHAR:
            case Types.SQL_BOOLEAN:
            case Types.SQL_BIGINT:
            case Types.SQL_DATE:
            case Types.SQL_TIME:
            case Types.SQL_TIMESTAMP:
            case 1112:
            case 1117:
                return;
        }
        throw new DataspaceException("Type '" + columnType.getNameString() + "' is not supported by Aspects/Facts. Only primitive types are supported.");
    }

    /**
     * Set while a level 1 update statement is being processed on the current thread
     */
    private static ThreadLocal<Boolean>     isUpdateStatementLevel1 = new ThreadLocal<>();
    /**
     * Set while a level 2 update statement is being processed on the current thread
     */
    private static ThreadLocal<Boolean>     isUpdateStatementLevel2 = new ThreadLocal<>();

    /**
     * True stores the flag; false removes the thread's entry instead of storing false, so nothing
     * stays behind on a pooled thread, and the getter still reports false.
     */
    public static void setUpdateStatementLevel1( boolean b )
    {
        if ( b )
            isUpdateStatementLevel1.set( b );
        else
            isUpdateStatementLevel1.remove();
    }

    /**
     * A flag that was never set or has been removed reads as null, which counts as false.
     */
    public static boolean isUpdateStatementLevel1()
    {
        Boolean isIn = isUpdateStatementLevel1.get();
        return isIn != null && isIn;
    }

    /**
     * Same set-or-remove rule as level 1, kept in a separate ThreadLocal.
     */
    public static void setUpdateStatementLevel2( boolean b )
    {
        if ( b )
            isUpdateStatementLevel2.set( b );
        else
            isUpdateStatementLevel2.remove();
    }

    /**
     * Null counts as false here too.
     */
    public static boolean isUpdateStatementLevel2()
    {
        Boolean isIn = isUpdateStatementLevel2.get();
        return isIn != null && isIn;
    }
}
