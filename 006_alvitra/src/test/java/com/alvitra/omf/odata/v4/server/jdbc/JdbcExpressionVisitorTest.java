/*
 * Parses OData $filter expressions against a one-entity model and renders them as SQL text with
 * JdbcExpressionVisitor. The model comes from an inline provider: Products is an entity set of
 * Demo.Product, whose key is ID and whose properties are an Int32 ID, a String Name and a Double
 * PRICE. toSql runs the parser on the Products resource and hands the filter's expression tree to
 * the visitor, whose result is the SQL string.
 */
package com.alvitra.omf.odata.v4.server.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alvitra.omf.odata.v4.commons.api.edm.Edm;
import com.alvitra.omf.odata.v4.commons.api.edm.FullQualifiedName;
import com.alvitra.omf.odata.v4.commons.api.edm.provider.CsdlAbstractEdmProvider;
import com.alvitra.omf.odata.v4.commons.api.edm.provider.CsdlEntityContainerInfo;
import com.alvitra.omf.odata.v4.commons.api.edm.provider.CsdlEntitySet;
import com.alvitra.omf.odata.v4.commons.api.edm.provider.CsdlEntityType;
import com.alvitra.omf.odata.v4.commons.api.edm.provider.CsdlProperty;
import com.alvitra.omf.odata.v4.commons.api.edm.provider.CsdlPropertyRef;
import com.alvitra.omf.odata.v4.server.api.OData;
import com.alvitra.omf.odata.v4.server.api.ODataApplicationException;
import com.alvitra.omf.odata.v4.server.core.uri.parser.Parser;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

public class JdbcExpressionVisitorTest {
    private static final FullQualifiedName PRODUCT = new FullQualifiedName("Demo", "Product");

    private final Edm edm = OData.newInstance().createServiceMetadata(new CsdlAbstractEdmProvider() {
        @Override
        public CsdlEntityType getEntityType(FullQualifiedName name) {
            // Any other type name gets null, so Demo.Product is the only entity type the model
            // knows.
            return !PRODUCT.equals(name) ? null : new CsdlEntityType().setName("Product")
                    .setKey(Collections.singletonList(new CsdlPropertyRef().setName("ID")))
                    .setProperties(Arrays.asList(new CsdlProperty().setName("ID").setType("Edm.Int32"),
                            new CsdlProperty().setName("Name").setType("Edm.String"),
                            new CsdlProperty().setName("PRICE").setType("Edm.Double")));
        }

        @Override
        public CsdlEntitySet getEntitySet(FullQualifiedName container, String name) {
            return "Products".equals(name) ? new CsdlEntitySet().setName("Products").setType(PRODUCT) : null;
        }

        @Override
        public CsdlEntityContainerInfo getEntityContainerInfo(FullQualifiedName name) {
            return new CsdlEntityContainerInfo().setContainerName(new FullQualifiedName("Demo", "Container"));
        }
    }, Collections.emptyList()).getEdm();

    private String toSql(String filter) throws Exception {
        return new Parser().parseUri("Products", "$filter=" + filter, null, edm)
                .getFilterOption().getExpression().accept(new JdbcExpressionVisitor());
    }

    /** A filter becomes an SQL condition; a mixed-case member name is quoted. */
    @Test
    public void filterBecomesSql() throws Exception {
        // Every binary operation is wrapped in parentheses, so the nesting of the filter is kept.
        // tolower becomes lower and mod becomes a mod call. Only the mixed-case Name is
        // double-quoted, while the upper-case ID and PRICE stay bare.
        assertEquals("((PRICE > 5) and ((lower(\"Name\") = 'pen') or not (mod(ID,2) = 0)))",
                toSql("PRICE gt 5 and (tolower(Name) eq 'pen' or not (ID mod 2 eq 0))"));
    }

    @Test
    public void methodWithoutSqlFormRefused() throws Exception {
        try {
            toSql("PRICE lt maxdatetime()");
            fail();
        } catch (ODataApplicationException expected) {
            // A method with no SQL form surfaces as an application error carrying HTTP status 501,
            // Not Implemented.
            assertEquals("Method maxdatetime not implemented.", expected.getMessage());
            assertEquals(501, expected.getStatusCode());
        }
    }
}
