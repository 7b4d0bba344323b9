/*
 * Describes one named facets definition as a schema object: its ordered columns, a name-to-column
 * lookup built from them, the indexed and static flags and an optional description. getSQL
 * rebuilds a CREATE FACETS statement from these fields. FacetsType reads the columns map and the
 * static flag when it converts values against this definition.
 */
package com.alvitra.ds.types;

import com.alvitra.ds.NameManager;
import com.alvitra.ds.lib.OrderedHashSet;
import com.alvitra.ds.rights.Grantee;
import com.alvitra.ds.schema.SchemaObject;
import com.alvitra.ds.schema.column.ColumnSchema;
import com.alvitra.ds.session.Session;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FacetsSchemaObject implements SchemaObject
{
    private NameManager.ObjectName              name;
    private List<ColumnSchema>                  columns;
    /**
     * A LinkedHashMap keyed by each column's getNameString, so it keeps list order; if two columns
     * share a name, the later one replaces the earlier in the map while the list keeps both.
     */
    private Map<String, ColumnSchema>           columnsMap;
    private boolean                             isIndexed;
    private boolean                             isStatic;
    private String                              description;


    public FacetsSchemaObject(  NameManager.ObjectName name,
                                List<ColumnSchema> columns,
                                boolean isIndexed,
                                boolean isStatic,
                                String description )
    {
        this.name = name;
        this.columns = columns;
        this.isIndexed = isIndexed;
        this.isStatic = isStatic;
        this.description = description;
        // The map is filled once here from the list, so columns added to the list later do not
        // appear in getColumnsMap.
        this.columnsMap = new LinkedHashMap<>();

        columns.forEach( c ->
            {
                columnsMap.put(
                    c.getNameString(),
                    c
                );
            }
        );
    }

    /**
     * 41 is the same object type that FacetsType passes to its UserTypeModifier.
     */
    @Override
    public int getObjectType()
    {
        return 41;
    }

    @Override
    public NameManager.ObjectName getObjectName()
    {
        return name;
    }

    @Override
    public NameManager.ObjectName getCatalogName()
    {
        // The catalog name is read from the schema field of this object's schema name.
        return name.schema.schema;
    }

    @Override
    public NameManager.ObjectName getSchemaName()
    {
        return name.schema;
    }

    @Override
    public Grantee getOwner()
    {
        return name.schema.owner;
    }

    /**
     * A new empty set is returned on each call, so the object reports no references; getComponents
     * below returns null, and callers have to handle that.
     */
    @Override
    public OrderedHashSet getReferences()
    {
        return new OrderedHashSet();
    }

    @Override
    public OrderedHashSet getComponents()
    {
        return null;
    }

    /**
     * Intentionally does nothing; there is nothing to resolve at compile time.
     */
    @Override
    public void compile( Session session, SchemaObject parentObject )
    {
    }

    @Override
    public String getSQL()
    {
        return getSQL( name.getSchemaQualifiedStatementName() );
    }

    /**
     * Example: for name S.F with columns a and b whose type definitions are INTEGER and
     * VARCHAR(10), indexed, and description it's, the result is "CREATE FACETS S.F(a INTEGER, b
     * VARCHAR(10)) INDEXED DESCRIPTION 'it''s'"; single quotes are doubled, and without a
     * description the text ends with a space.
     */
    @Override
    public String getSQL( String name )
    {
        StringBuffer sb = new StringBuffer();
        sb.append( "CREATE" ).append(' ');
        sb.append( "FACETS" ).append(' ');
        sb.append( name );
        sb.append( '(' );
        sb.append( columns.stream()
            .map( p -> NameManager.quoteNameIfNeeded(p.getObjectName().getStatementName()) +
                " " + p.dataType.getDefinition() )
            .collect( Collectors.joining(", ") )
        );
        sb.append( ')' ).append( ' ' );

        if ( isIndexed )
            sb.append( "INDEXED" ).append(' ');
        if ( isStatic )
            sb.append( "STATIC" ).append(' ');
        if (description != null) {
            sb.append("DESCRIPTION");
            sb.append(" '" + description.replace("'", "''") + "'");
        }
        return sb.toString();
    }

    /**
     * Always reports 0 as the change timestamp.
     */
    @Override
    public long getChangeTimestamp()
    {
        return 0;
    }

    public List<ColumnSchema> getColumns()
    {
        return columns;
    }

    public Map<String, ColumnSchema> getColumnsMap() {
        return columnsMap;
    }

    public boolean isIndexed()
    {
        return isIndexed;
    }

    public boolean isStatic()
    {
        return isStatic;
    }

    public String getDescription() {
        return description;
    }
}
