/*
 * Implements the create metaset command. The constructor declares the grammar (optional IF NOT
 * EXISTS, LIKE with a source name, description, a bare STATIC flag and a FACETS block) and builds
 * the help text, embedding the default date pattern from SCHEDULER_DATE_FORMAT. convertDslToSl
 * accepts any parsed statement and wraps it in a scheduler Definition. doInvoke builds a fresh
 * facet map, seeds it from the LIKE source when one is given, applies the FACETS block after that,
 * and calls createMetaset once. It returns an empty SLResponse whether or not a metaset was
 * created.
 */
package com.alvitra.runtime.mf.operation.scheduler.metaset;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sef.scheduler.AbstractSchedulerOperation;
import com.alvitra.sef.scheduler.Scheduler;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.modifier.BlockModifier;
import com.alvitra.slex.lang.modifier.Modifier;
import com.alvitra.slex.lang.parameter.AbstractParameter;
import com.alvitra.slex.lang.parameter.IdentifierParameter;

import java.util.HashMap;
import java.util.Map;

public class CreateMetasetOperation extends AbstractMetasetOperation {

    public static final String NAME = "create metaset"; // NON-NLS

    public CreateMetasetOperation() {
        super(true);
        createDSLSyntax(NAME);
        addAction("CREATE METASET", false); // NON-NLS
        // setName gives this modifier the key IfNotExists, and that key, not the keyword text, is
        // what doInvoke checks.
        syntax.addModifier(
            new Modifier("IF NOT EXISTS", false).setName("IfNotExists"). // NON-NLS
                setSyntaxHintSpace());
        syntax.addModifier(new Modifier("LIKE", false). // NON-NLS
            addParameter(createLikeParameter()));
        addDescriptionModifier();
        // Unlike alter metaset, STATIC takes no value here; its presence alone makes the new
        // metaset static.
        syntax.addModifier(new Modifier("STATIC", false)); // NON-NLS
        syntax.addModifier(new BlockModifier("FACETS", "FacetsBlock", false). // NON-NLS
            addModifier(wrapToRepeatable(createPropertyModifier(true, "                  "))));

        syntax.setDescription(
            "Creates a new Metaset model with the specified name and parameters.\n" + // NON-NLS
            "User can create multiple instances of the Metaset. All instances are independent of each other and of their model.\n" + // NON-NLS
            "Metaset model contains a set of predefined facets (name-value pairs). Each instance of the Metaset contains all\n" + // NON-NLS
            "these predefined facets. Also, the user can add dynamic facets to this instance.\n\n" + // NON-NLS
            "Metaset can be created as static (it is not static by default).\n" + // NON-NLS
            "Non-static metaset allows the user to add or remove facets on its instances.\n" + // NON-NLS
            "Static metaset only allows the user to change the values of existing predefined facets.\n\n" + // NON-NLS
            "Metasets created with default facets (tuples) consider such elements as 'pre-defined'.\n" + // NON-NLS
            "Their data type is enforced and such elements may not be set to NULL values.\n\n" + // NON-NLS
            "If users add facets using the API or commands after a Metaset is declared, such elements are considered 'dynamic'.\n" + // NON-NLS
            "Users can set them to NULL values and check for existence or validity.\n\n" + // NON-NLS
            "Metaset facets are also referred to as Meta Keys and may be queried in a variety of ways,\n" + // NON-NLS
            "allowing for search and filtering of historical Task List execution data."); // NON-NLS
        syntax.setSyntaxDescription(
            "Optional parameters:\n\n" + // NON-NLS
            "   if not exists - Suppresses an error if the specified metaset already exists and then does nothing.\n" + // NON-NLS
            "   like          - Creates a new metaset based on the existing metaset.\n" + // NON-NLS
            "   description   - Description of the metaset.\n" + // NON-NLS
            "   static        - Indicates that the metaset instances do not allow the addition or removal of facets.\n" + // NON-NLS
            "   facets        - List of the predefined facets (name-value pairs) of the metaset.\n" + // NON-NLS
            "                   Facet value can be a number, string or date (strings and dates must be in single quotes).\n" + // NON-NLS
            "                   Exact type must be specified for a facet and a default value can also be specified.\n" + // NON-NLS
            "                   Format can be specified for dates. If the date format is not specified,\n" + // NON-NLS
            "                   '" + SCHEDULER_DATE_FORMAT.toPattern() + "' is used by default."); // NON-NLS
        syntax.setExamples(
            "create metaset Test\n" + // NON-NLS
            "create metaset Test description 'Test metaset.'\n" + // NON-NLS
            "create metaset Test facets (key1 string 'Hello!', key2 int, key3 double 1.2)\n" + // NON-NLS
            "create metaset Test1 like Test facets (key4 boolean true) static\n" + // NON-NLS
            "create metaset Test1 if not exists facets (key5 long 123)\n" + // NON-NLS
            "create metaset Test1 facets(key1 date('yy/MM/dd') '01/01/01', " + // NON-NLS
            "key2 date '05-31-2022 08:31:12 PM')"); // NON-NLS
    }

    /**
     * Overrides the inherited LIKE parameter so that the source is read as an identifier named
     * SourceName, with completions supplied by TaskListNameCompletionAdviser.
     */
    @Override
    protected AbstractParameter createLikeParameter() {
        return new IdentifierParameter("SourceName").
            setCompletionAdviser(new AbstractSchedulerOperation.TaskListNameCompletionAdviser());
    }

    @Override
    public SLStatement convertDslToSl(DSLStatement statement) throws ParsingException {
        // No value-count check is made, since a bare 'create metaset Test' is a valid statement.
        return new AbstractSchedulerOperation.Definition(NAME, statement);
    }

    @Override
    protected SLResponse doInvoke(SLStatement definition, MFSession session, long timeout) throws Exception {
        DSLStatement statement = ((AbstractSchedulerOperation.Definition) definition).statement;
        Scheduler scheduler = getScheduler(session);

        String metaset = statement.getParameter("MetasetName").getValue();
        // Creation is skipped only when IF NOT EXISTS is given and the metaset already exists.
        // Without the modifier, existsMetaset is never called, and the duplicate case is left to
        // createMetaset.
        if (!statement.existsModifier("IfNotExists") ||
            !scheduler.existsMetaset(metaset))
        {
            // A new HashMap is built on each call, so facets from one invocation never carry over
            // into another.
            Map<String, Object> keys = new HashMap<>();
            if (statement.existsParameter("SourceName")) {
                // The source metaset's predefined values are copied into keys first and the FACETS
                // block is applied afterwards. For 'like Test facets (key4 boolean true)', the map
                // holds Test's facets before addValues handles key4.
                getPredefinedValues(
                    doGetMetaset(scheduler, getSourceName(statement), "Source"), keys);
            }
            addValues(statement, keys);
            // The name is read again from MetasetName, the same value checked above, and the
            // description is null when it is not given.
            scheduler.createMetaset(
                statement.getParameter("MetasetName").getValue(),
                statement.existsParameter("Description") ?
                    statement.getParameter("Description").getValue() : null,
                keys,
                statement.existsModifier("STATIC"));
        }
        return new SLResponse();
    }
}
