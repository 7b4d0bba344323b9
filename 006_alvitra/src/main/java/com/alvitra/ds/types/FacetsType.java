/*
 * Implements the facets type with type code 1122, whose values are maps held as Facets and usually
 * carried inside OtherTypeWrapper. DEFAULT is unbound and accepts any map. An instance bound to a
 * FacetsSchemaObject converts each entry with its column's type and rejects unknown keys when the
 * definition is static. String input is treated as a hex-encoded serialized value and decoded
 * through OtherTypeWrapper before it is compared or converted.
 */
package com.alvitra.ds.types;

import com.alvitra.Trace;
import com.alvitra.cli.ds.collection.Facets;
import com.alvitra.ds.DataspaceException;
import com.alvitra.ds.lib.StringConverter;
import com.alvitra.ds.schema.column.ColumnSchema;
import com.alvitra.ds.session.Session;
import com.alvitra.ds.session.SessionInterface;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

/**
 * Implementation of facets type.
 */
public class FacetsType extends Type
{
    /** Default type */
    public static final FacetsType DEFAULT = new FacetsType();

    private final FacetsSchemaObject facetsSchemaObject;

    /**
     * Used only for DEFAULT: there is no schema object and no userTypeModifier, so the name and
     * definition print as plain "FACETS".
     */
    private FacetsType()
    {
        super( 1122, 1122, 0L, 0 );
        facetsSchemaObject = null;
    }

    /**
     * Constructs facets type bound to the given facets schema object.
     */
    public FacetsType( FacetsSchemaObject facetsSchemaObject )
    {
        // The UserTypeModifier carries the schema object's name and the object type 41 that
        // FacetsSchemaObject reports.
        super( 1122, 1122, 0L, 0  );
        userTypeModifier = new UserTypeModifier(
            facetsSchemaObject.getObjectName(),
            41,
            this
        );
        this.facetsSchemaObject = facetsSchemaObject;
    }

    @Override
    public int displaySize()
    {
        // Clamps the long precision to the int range.
        return precision > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)precision;
    }

    @Override
    public int getJDBCTypeCode()
    {
        return typeCode;
    }

    @Override
    public String getJDBCClassName()
    {
        return Facets.class.getName();
    }

    @Override
    public Class<?> getJDBCClass()
    {
        return Facets.class;
    }

    @Override
    public Class<?> getInternalClass(Session session)
    {
        return Facets.class;
    }

    /**
     * For a schema object named X this gives "FACETS(X)"; the unbound DEFAULT gives "FACETS".
     */
    @Override
    public String getNameString()
    {
        return userTypeModifier != null
            ? "FACETS" + "(" + userTypeModifier.getName().getNameString() + ")"
            : "FACETS";
    }

    @Override
    public String getDefinition()
    {
        return userTypeModifier != null
            ? "FACETS" + "(" + userTypeModifier.getName().getNameString() + ")"
            : "FACETS";
    }

    /**
     * Orders values after unwrapping: the same reference, including two nulls, compares equal, and
     * null sorts first. Hex strings are decoded into Facets. If decoding fails, the string is kept
     * and then rejected by the type check below. Unequal values are ordered by their SQL strings,
     * for example "{(a 1)}" before "{(b 1)}", and hashCode breaks a tie.
     */
    @Override
    public int compare( Session session, Object left, Object right )
    {
        left = OtherTypeWrapper.unwrap(left);
        right = OtherTypeWrapper.unwrap(right);

        Object l = left;
        Object r = right;

        if (left == right) return 0;
        if (left == null) return -1;
        if (right == null) return 1;

        if (left instanceof Facets)
            l = (Facets) left;
        else if (left instanceof String) {
            try {
                l = (Facets) new OtherTypeWrapper(StringConverter.hexStringToByteArray((String)left)).getObject();
            } catch (IOException e) {
                l = left;
                Trace.logException(this, e, true);
            }
        }
        if (right instanceof Facets)
            r = (Facets) right;
        else if (right instanceof String) {
            try {
                r = (Facets) new OtherTypeWrapper(StringConverter.hexStringToByteArray((String)right)).getObject();
            } catch (IOException e) {
                r = right;
                Trace.logException(this, e, true);
            }
        }


        if(!(l instanceof Facets))
            throw com.alvitra.ds.error.Error.incompatibleComparisonTypesError("Facets", l);
        if(!(r instanceof Facets))
            throw com.alvitra.ds.error.Error.incompatibleComparisonTypesError("Facets", r);

        if (Objects.equals(l,r)) return 0;
        int cmp = convertToSQLString(l).compareTo(convertToSQLString(r));
        return cmp != 0 ? cmp : Integer.compare(l.hashCode(), r.hashCode());
    }

    @Override
    public Object convertToTypeLimits( SessionInterface session, Object data )
    {
        return data;
    }

    @Override
    public Object convertToType( SessionInterface session, Object data, Type otherType )
    {
        // A string that is not valid hex or not a serialized value stays a string and then fails
        // the Map check below.
        data = OtherTypeWrapper.unwrap(data);
        if (data instanceof String) {
            try {
                data = new OtherTypeWrapper(StringConverter.hexStringToByteArray((String)data), true);
                data = OtherTypeWrapper.unwrap(data);
            }catch(Exception e) {
                // not a serialized value, keep the string as is
            }
        }

        if ( data != null )
        {
            if (!(data instanceof Map) ) {
                throw new DataspaceException("Cannot convert value " + data + " of type " + otherType.getDefinition() + " to type " + this.getDefinition() + ".");
            }

            // An unbound type accepts any map and returns a plain Facets, while the bound path
            // below returns its result wrapped in OtherTypeWrapper.
            if (facetsSchemaObject == null) {
                return new Facets((Map)data);
            }

                Map<String, Object> map = (Map<String, Object>) OtherTypeWrapper.unwrap(data);
                Facets facets = new Facets();
                for(Map.Entry<String,Object> entry : map.entrySet()) {
                    // For each entry, a key that matches a column is converted with that column's
                    // type, and an unknown key is kept unchanged unless the definition is static;
                    // for a static definition with column a only, {a: 1, z: 2} throws for 'z'.
                    ColumnSchema cs = facetsSchemaObject.getColumnsMap().get(entry.getKey());
                    Object obj = entry.getValue();
                    if(cs == null) {
                        if(facetsSchemaObject.isStatic())
                            throw new DataspaceException("Invalid key '" + entry.getKey() + "' specified for " + this.getDefinition() + "'.");
                    } else {
                        obj = cs.getDataType().convertJavaToSQL(session, obj);
                    }
                    facets.put(entry.getKey(), obj);
                }
                return new OtherTypeWrapper(facets);

        }

        // Null input converts to null.
        return null;
    }

    @Override
    public Object convertToDefaultType( SessionInterface session, Object data )
    {
        // A value that is already a Facets is returned unchanged, any other Map is wrapped as
        // Facets in OtherTypeWrapper, null stays null, and anything else throws.
        data = OtherTypeWrapper.unwrap(data);

        if (data == null) {
            return null;
        } else if (data instanceof Facets) {
            return data;
        } else if (data instanceof Map) {
            return new OtherTypeWrapper(new Facets((Map) data));
        }

        throw new DataspaceException(data.getClass() + " cannot be converted to facets");
    }

    @Override
    public String convertToString( Object a )
    {
        return convertToSQLString( a );
    }

    @Override
    public String convertToSQLString( Object a )
    {
        // Null becomes the text "null"; maps are rendered by FacetsUtils.facetsToString, and other
        // objects by toString.
        a = OtherTypeWrapper.unwrap(a);
        if ( a == null )
                return "null";
        return a instanceof Map ? FacetsUtils.facetsToString( (Map)a ) : a.toString();
    }

    /**
     * Accepts any FacetsType as a source, bound or unbound, and no other type.
     */
    @Override
    public boolean canConvertFrom( Type otherType )
    {
        if (!( otherType instanceof FacetsType ))
            return false;

        return true;
    }

    /**
     * Facets take part in no aggregate or combined-type rules, so this method and getCombinedType
     * always throw.
     */
    @Override
    public Type getAggregateType( Type otherType )
    {
        throw new DataspaceException("getAggregateType not implemented for facets.");
    }

    @Override
    public Type getCombinedType( Session session, Type otherType, int operation )
    {
        throw new DataspaceException("getCombinedType not implemented for facets.");
    }

    @Override
    public Object convertSQLToJava( SessionInterface session, Object a )
    {
        return OtherTypeWrapper.unwrap(a);
    }

    /**
     * Unwraps before wrapping, so a value that is already wrapped ends up with a single
     * OtherTypeWrapper.
     */
    @Override
    public Object convertJavaToSQL( SessionInterface session, Object a )
    {
        if ( a == null )
                return null;
        return new OtherTypeWrapper( OtherTypeWrapper.unwrap(a) );
    }

    @Override
    public String getSQL()
    {
        return getTypeDefinition();
    }

    @Override
    public String getTypeDefinition()
    {
        return getDefinition();
    }

    public FacetsSchemaObject getFacetsSchemaObject() {
        return facetsSchemaObject;
    }
}
