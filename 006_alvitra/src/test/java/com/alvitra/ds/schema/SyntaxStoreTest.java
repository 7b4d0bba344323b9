/*
 * Exercises the store that keeps entity definitions as SQL text per dataspace, and the resolver
 * that finds and removes duplicate rows in its backing table. Each test opens a fresh
 * DataspaceStore and creates a TSPACE dataspace named SALES, owned by admin. The resolver is built
 * on the base table of the collection the schema manager returns for the names given. Saving one
 * entity twice leaves two rows under the same key. After fixing, the load shows the later save was
 * kept.
 */
package com.alvitra.ds.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alvitra.cli.ds.DataspaceType;
import com.alvitra.ds.Dataspace;
import com.alvitra.ds.DataspaceException;
import com.alvitra.ds.DataspaceStore;
import com.alvitra.ds.NameManager;
import com.alvitra.ds.SqlInvariants;
import com.alvitra.ds.persist.TableDuplicatesResolver;
import com.alvitra.ds.rights.Grantee;
import com.alvitra.ds.schema.collection.tspace.table.TableCollection;
import com.alvitra.ds.schema.column.ColumnSchema;
import com.alvitra.ds.session.Session;
import com.alvitra.ds.types.FacetsSchemaObject;
import com.alvitra.sef.enums.EventScope;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class SyntaxStoreTest {

    /**
     * A resolver is built fresh at each call, so finding and fixing share nothing but the table
     * contents.
     */
    private static TableDuplicatesResolver resolver(DataspaceStore store) {
        return new TableDuplicatesResolver(store, ((TableCollection) store.schemaManager.findSchemaObject("SYSLDEF", "SDS", 4)).getBaseTable());
    }

    private static Dataspace sales(DataspaceStore store) throws Exception {
        // The store is opened before the dataspace is made. init runs inside a session that
        // try-with-resources closes once init returns.
        store.open();
        Grantee owner = new Grantee(new NameManager.ObjectName("admin", null, null));
        Dataspace sales = new Dataspace(new NameManager.ObjectName("SALES", null, owner), DataspaceType.TSPACE, EventScope.LOCAL, owner, store);
        try (Session session = sales.createSession()) {
            sales.init(session);
        }
        return sales;
    }

    /** A definition is stored and read back; saved twice it leaves duplicates, resolved to the newest. */
    @Test
    public void definitionsStoredAndDuplicatesResolved() throws Exception {
        DataspaceStore store = new DataspaceStore();
        Dataspace sales = sales(store);
        // The doubled quote in the literal must come back unchanged, which shows the definition is
        // stored and loaded verbatim.
        SyntaxStore.saveSyntax(sales, "TABLE", "ORDERS", "CREATE TABLE ORDERS (ID INTEGER, NOTE VARCHAR(9) DEFAULT 'it''s')");
        assertEquals("CREATE TABLE ORDERS (ID INTEGER, NOTE VARCHAR(9) DEFAULT 'it''s')", SyntaxStore.loadSyntax(sales, "TABLE", "ORDERS"));

        // The short pause gives the second save a later MODIFIED value than the first, so ordering
        // by that column can tell the two rows apart.
        Thread.sleep(5);
        SyntaxStore.saveSyntax(sales, "TABLE", "ORDERS", "CREATE TABLE ORDERS (ID BIGINT)");
        TableDuplicatesResolver.TableDuplicates duplicates = resolver(store).findDuplicates(true, new TableDuplicatesResolver.OrderBy("MODIFIED", true)).get(0);
        // The key joins dataspace type, dataspace name, entity kind and entity name. Two saves
        // under it give a count of 2.
        assertEquals(Map.of("TSPACE-SALES-TABLE-ORDERS", 2), duplicates.duplicateCounts);

        resolver(store).fixDuplicates(duplicates);
        // With no ordering given, the search after the fix finds no key repeated.
        assertEquals(Map.of(), resolver(store).findDuplicates(true, null).get(0).duplicateCounts);
        // The surviving row is the second save.
        assertEquals("CREATE TABLE ORDERS (ID BIGINT)", SyntaxStore.loadSyntax(sales, "TABLE", "ORDERS"));
        // Only one name is listed, though it was saved twice.
        assertEquals(List.of("ORDERS"), SyntaxStore.listEntityNames(sales, "TABLE"));
    }

    /** Ordering duplicates by a column the table lacks is refused. */
    @Test
    public void orderByMissingColumnRefused() throws Exception {
        DataspaceStore store = new DataspaceStore();
        sales(store);
        try {
            resolver(store).findDuplicates(true, new TableDuplicatesResolver.OrderBy("CHANGED", true));
            fail();
        } catch (DataspaceException expected) {
            // The message names the column that is missing.
            assertEquals("There is no column CHANGED for ordering.", expected.getMessage());
        }
    }

    /** A facets object defined in a dataspace is kept with its SQL and read back; the store's own SYS takes none. */
    @Test
    public void facetsDefinedAndSystemDataspaceRefused() throws Exception {
        DataspaceStore store = new DataspaceStore();
        Dataspace sales = sales(store);
        // Width is a mixed-case name and UNIT is upper case. The stored SQL quotes only the first
        // of them.
        sales.defineFacets(new FacetsSchemaObject(new NameManager.ObjectName("Size", sales.getObjectName(), null),
                List.of(new ColumnSchema("Width", SqlInvariants.CARDINAL_NUMBER), new ColumnSchema("UNIT", SqlInvariants.YES_OR_NO)), false, true, null));
        // The column types are written as BIGINT and VARCHAR(3). The flag set to true shows as
        // STATIC, and the trailing space is part of the stored text.
        assertEquals("CREATE FACETS SALES.\"Size\"(\"Width\" BIGINT, UNIT VARCHAR(3)) STATIC ", SyntaxStore.loadSyntax(sales, "FACETS", "Size"));
        // A description is quoted with its apostrophe doubled. An empty column list still writes
        // the parentheses.
        assertEquals("CREATE FACETS SALES.\"Note\"() DESCRIPTION 'it''s'",
                new FacetsSchemaObject(new NameManager.ObjectName("Note", sales.getObjectName(), null), List.of(), false, false, "it's").getSQL());

        DataspaceSchema sys = store.schemaManager.findSchema("SYS");
        try {
            // Defining facets in the store's own SYS schema throws a DataspaceException that names
            // the schema.
            sys.defineFacets(new FacetsSchemaObject(new NameManager.ObjectName("Size", sys.getObjectName(), null), List.of(), false, false, null));
            fail();
        } catch (DataspaceException expected) {
            assertEquals("system object cannot be modified: SYS", expected.getMessage());
        }
        // The refused definition left nothing stored under SYS.
        assertEquals(List.of(), SyntaxStore.listEntityNames(sys, "FACETS"));
    }
}
