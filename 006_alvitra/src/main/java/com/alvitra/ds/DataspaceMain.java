package com.alvitra.ds;

import com.alvitra.cli.ds.DataspaceType;
import com.alvitra.ds.persist.FlobFileManager;
import com.alvitra.ds.persist.TableDuplicatesResolver;
import com.alvitra.ds.result.Result;
import com.alvitra.ds.rights.Grantee;
import com.alvitra.ds.schema.SyntaxStore;
import com.alvitra.ds.schema.collection.tspace.table.TableCollection;
import com.alvitra.ds.session.Session;
import com.alvitra.ds.types.FlobData;
import com.alvitra.sef.enums.EventScope;

import java.io.StringReader;
import java.util.Arrays;

/**
 * Opens a dataspace store, creates the table space SALES in it, defines the table ORDERS (made in
 * the store's SQL engine, its definition kept in SDS.SYSLDEF through the SyntaxStore), stores and
 * reads rows, then saves the definition a second time, which leaves two SYSLDEF rows for one
 * object, and resolves the duplicates with the TableDuplicatesResolver. Last it stores a note as a
 * file LOB under the store's location (argument, default the setting alvitra.dataspace.location)
 * and reads it back.
 */
public final class DataspaceMain {

    public static void main(String[] args) throws Exception {
        DataspaceStore store = new DataspaceStore();
        if (args.length > 0) {
            store.dataspaceLocation = args[0];
        }
        store.open();
        Grantee owner = new Grantee(new NameManager.ObjectName("admin", null, null));
        Dataspace sales = new Dataspace(new NameManager.ObjectName("SALES", null, owner), DataspaceType.TSPACE, EventScope.LOCAL, owner, store);
        try (Session session = sales.createSession()) {
            sales.init(session);
            sales.open(session);
            System.out.println("dataspace " + sales.getFullName() + ": " + sales.getDescription());

            String definition = "CREATE TABLE SALES.ORDERS (ID INTEGER, ITEM VARCHAR(40), QTY INTEGER)";
            print(session.executeDirectStatement(definition));
            SyntaxStore.saveSyntax(sales, "TABLE", "ORDERS", definition);
            System.out.println("stored definition: " + SyntaxStore.loadSyntax(sales, "TABLE", "ORDERS"));

            for (String row : new String[] { "1, 'pen', 10", "2, 'ink', 3", "3, 'paper', 500" }) {
                print(session.executeDirectStatement("INSERT INTO SALES.ORDERS VALUES (" + row + ")"));
            }
            session.commit(false);
            print(session.executeDirectStatement("SELECT ITEM, QTY FROM SALES.ORDERS WHERE QTY > 5 ORDER BY ID"));

            SyntaxStore.saveSyntax(sales, "TABLE", "ORDERS", definition.replace("QTY INTEGER", "QTY BIGINT"));
            TableCollection sysldef = (TableCollection) store.schemaManager.findSchemaObject("SYSLDEF", "SDS", 4);
            TableDuplicatesResolver resolver = new TableDuplicatesResolver(store, sysldef.getBaseTable());
            for (TableDuplicatesResolver.TableDuplicates duplicates : resolver.findDuplicates(true, new TableDuplicatesResolver.OrderBy("MODIFIED", true))) {
                System.out.println("duplicates of " + duplicates.constraintName + ": " + duplicates.duplicateCounts);
                resolver.fixDuplicates(duplicates);
            }
            System.out.println("after resolving: " + resolver.findDuplicates(true, null).get(0).duplicateCounts
                    + ", definition: " + SyntaxStore.loadSyntax(sales, "TABLE", "ORDERS"));
            System.out.println("tables defined in SALES: " + SyntaxStore.listEntityNames(sales, "TABLE"));

            FlobFileManager flobs = new FlobFileManager(store);
            FlobData note = new FlobData("flobs/SALES", "order-1.txt");
            Object[] written = flobs.createFlobTmpFile(note, new StringReader("Deliver 10 pens to the front desk."), -1, "UTF-8");
            flobs.moveTmpFileToFlob((String) written[0], (String) written[1]);
            System.out.println("file LOB " + written[1] + ": " + flobs.getLength(note.getFilename(), note.getLocation()) + " bytes, chars 8..15: "
                    + new String(flobs.getChars(session, note.getFilename(), null, note.getLocation(), 8, 7)));

            sales.persist(session);
            sales.close(session);
        }
    }

    private static void print(Result result) {
        if (result.isError()) {
            System.out.println("error: " + result.getException().getMessage());
        } else if (result.isData()) {
            System.out.println(String.join(" | ", result.getColumnNames()));
            while (result.navigator.next()) {
                System.out.println(Arrays.toString(result.navigator.getCurrent()));
            }
        } else {
            System.out.println(result.getUpdateCount() + " row(s)");
        }
    }
}
