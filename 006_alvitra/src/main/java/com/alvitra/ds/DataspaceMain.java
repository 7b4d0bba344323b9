/*
 * Drives one run against a fresh store through a single session: open() must come first, because
 * it creates SYS and SDS with SYSLDEF and hands the store to SyntaxStore. Every SQL result goes
 * through print, which reports errors instead of throwing them, so one failed statement does not
 * end the run. The refused SYS facets are caught for the same reason.
 */
package com.alvitra.ds;

import com.alvitra.cli.ds.DataspaceType;
import com.alvitra.ds.persist.FlobFileManager;
import com.alvitra.ds.persist.TableDuplicatesResolver;
import com.alvitra.ds.result.Result;
import com.alvitra.ds.rights.Grantee;
import com.alvitra.ds.lib.Iterator;
import com.alvitra.ds.schema.SchemaObject;
import com.alvitra.ds.schema.SchemaObjectSet;
import com.alvitra.ds.schema.SyntaxStore;
import com.alvitra.ds.schema.collection.tspace.table.TableCollection;
import com.alvitra.ds.schema.column.ColumnSchema;
import com.alvitra.ds.session.Session;
import com.alvitra.ds.types.CharacterType;
import com.alvitra.ds.types.FacetsSchemaObject;
import com.alvitra.ds.types.FlobData;
import com.alvitra.ds.types.Type;
import com.alvitra.sef.enums.EventScope;

import java.io.StringReader;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opens a dataspace store, creates the table space SALES in it, defines the table ORDERS (made in
 * the store's SQL engine, its definition kept in SDS.SYSLDEF through the SyntaxStore), stores and
 * reads rows, then saves the definition a second time, which leaves two SYSLDEF rows for one
 * object, and resolves the duplicates with the TableDuplicatesResolver. It shows the character
 * sets and type domains the store keeps in SYS, defines the facets object Dimensions in SALES
 * (kept in SYSLDEF and read back) and is refused one in SYS. Last it stores a note as a file LOB
 * under the store's location (argument, default the setting alvitra.dataspace.location)
 * and reads it back.
 */
public final class DataspaceMain {

    public static void main(String[] args) throws Exception {
        DataspaceStore store = new DataspaceStore();
        if (args.length > 0) {
            // The location is replaced before open and before the FlobFileManager below is made
            // from this store.
            store.dataspaceLocation = args[0];
        }
        store.open();
        Grantee owner = new Grantee(new NameManager.ObjectName("admin", null, null));
        // SALES is a top-level name, with no schema, owned by admin.
        Dataspace sales = new Dataspace(new NameManager.ObjectName("SALES", null, owner), DataspaceType.TSPACE, EventScope.LOCAL, owner, store);
        // The try closes the session even when a step throws; persist and close at the end run
        // only on the normal path.
        try (Session session = sales.createSession()) {
            // init comes before open, in the same order open() uses for SYS and SDS.
            sales.init(session);
            sales.open(session);
            System.out.println("dataspace " + sales.getFullName() + ": " + sales.getDescription());

            String definition = "CREATE TABLE SALES.ORDERS (ID INTEGER, ITEM VARCHAR(40), QTY INTEGER)";
            print(session.executeDirectStatement(definition));
            SyntaxStore.saveSyntax(sales, "TABLE", "ORDERS", definition);
            System.out.println("stored definition: " + SyntaxStore.loadSyntax(sales, "TABLE", "ORDERS"));

            // Each row text is spliced into the statement, e.g. "INSERT INTO SALES.ORDERS VALUES
            // (1, 'pen', 10)", and each prints "1 row(s)".
            for (String row : new String[] { "1, 'pen', 10", "2, 'ink', 3", "3, 'paper', 500" }) {
                print(session.executeDirectStatement("INSERT INTO SALES.ORDERS VALUES (" + row + ")"));
            }
            // The rows are committed before they are queried.
            session.commit(false);
            // QTY > 5 keeps pen (10) and paper (500) and drops ink (3), so the output is the
            // header ITEM | QTY followed by two rows.
            print(session.executeDirectStatement("SELECT ITEM, QTY FROM SALES.ORDERS WHERE QTY > 5 ORDER BY ID"));

            // The changed column type lets the output show which of the two saved definitions the
            // resolver kept.
            SyntaxStore.saveSyntax(sales, "TABLE", "ORDERS", definition.replace("QTY INTEGER", "QTY BIGINT"));
            // 4 is the same object-set code that open() used when it registered the SYSLDEF table
            // collection in SDS.
            TableCollection sysldef = (TableCollection) store.schemaManager.findSchemaObject("SYSLDEF", "SDS", 4);
            TableDuplicatesResolver resolver = new TableDuplicatesResolver(store, sysldef.getBaseTable());
            // Rows are ordered by MODIFIED, a column that a store made here has; each group is
            // printed and then fixed in turn.
            for (TableDuplicatesResolver.TableDuplicates duplicates : resolver.findDuplicates(true, new TableDuplicatesResolver.OrderBy("MODIFIED", true))) {
                System.out.println("duplicates of " + duplicates.constraintName + ": " + duplicates.duplicateCounts);
                resolver.fixDuplicates(duplicates);
            }
            // get(0) needs the search to return at least one entry; otherwise an
            // IndexOutOfBoundsException ends the run.
            System.out.println("after resolving: " + resolver.findDuplicates(true, null).get(0).duplicateCounts
                    + ", definition: " + SyntaxStore.loadSyntax(sales, "TABLE", "ORDERS"));
            System.out.println("tables defined in SALES: " + SyntaxStore.listEntityNames(sales, "TABLE"));

            AbstractDataspace sys = (AbstractDataspace) store.schemaManager.findSchema(SqlInvariants.SYS_SCHEMA);
            // These are the character sets and domains that open() added to SYS.
            System.out.println("SYS character sets: " + names(sys.getCharsetLookup()));
            System.out.println("SYS type domains: " + names(sys.getTypeLookup()));
            // In a statement name, COLOR stays bare but Weight, which is mixed case, is quoted as
            // "Weight" by quoteNameIfNeeded.
            sales.defineFacets(new FacetsSchemaObject(new NameManager.ObjectName("Dimensions", sales.getObjectName(), owner),
                    List.of(new ColumnSchema("COLOR", new CharacterType(Types.VARCHAR, 20)), new ColumnSchema("Weight", SqlInvariants.CARDINAL_NUMBER)),
                    true, false, "sizes of an order"));
            System.out.println("stored facets: " + SyntaxStore.loadSyntax(sales, "FACETS", "Dimensions"));
            try {
                sys.defineFacets(new FacetsSchemaObject(new NameManager.ObjectName("Flags", sys.getObjectName(), owner), List.of(), false, false, null));
            } catch (DataspaceException refused) {
                System.out.println("facets in SYS refused: " + refused.getMessage());
            }

            FlobFileManager flobs = new FlobFileManager(store);
            FlobData note = new FlobData("flobs/SALES", "order-1.txt");
            // The note is 34 ASCII characters, so it is 34 bytes in UTF-8. The result holds the
            // temporary file name in its first slot and the final name in its second, as the move
            // below uses them.
            Object[] written = flobs.createFlobTmpFile(note, new StringReader("Deliver 10 pens to the front desk."), -1, "UTF-8");
            flobs.moveTmpFileToFlob((String) written[0], (String) written[1]);
            System.out.println("file LOB " + written[1] + ": " + flobs.getLength(note.getFilename(), note.getLocation()) + " bytes, chars 8..15: "
                    + new String(flobs.getChars(session, note.getFilename(), null, note.getLocation(), 8, 7)));

            // The dataspace is persisted and closed while its session is still open.
            sales.persist(session);
            sales.close(session);
        }
    }

    /** The names of the objects, a type's with its definition. */
    private static List<String> names(SchemaObjectSet objects) {
        List<String> names = new ArrayList<>();
        for (Iterator iterator = objects.map.values().iterator(); iterator.hasNext();) {
            SchemaObject object = (SchemaObject) iterator.next();
            // A type gets its definition appended after its name; a character set shows its name
            // alone.
            names.add(object.getObjectName().name + (object instanceof Type ? " " + ((Type) object).getDefinition() : ""));
        }
        return names;
    }

    private static void print(Result result) {
        // Results have three outcomes: an error message, the rows of a query, or an update count.
        if (result.isError()) {
            System.out.println("error: " + result.getException().getMessage());
        } else if (result.isData()) {
            System.out.println(String.join(" | ", result.getColumnNames()));
            // next must be called before each getCurrent, and it returns false once the rows run
            // out.
            while (result.navigator.next()) {
                System.out.println(Arrays.toString(result.navigator.getCurrent()));
            }
        } else {
            System.out.println(result.getUpdateCount() + " row(s)");
        }
    }
}
