/*
 * Implements the alter metaset command: the constructor declares its grammar and help text,
 * convertDslToSl rejects statements with too few parts and wraps the parsed statement in a
 * scheduler Definition, and doInvoke applies it. doInvoke resolves the scheduler and the target
 * metaset, rebuilds the predefined facet map only when a facet clause is present, and passes
 * description, facets and the static flag to updateMetaset in one call. Options that are not given
 * are passed as null. changeValues is a protected hook, so a subclass can change how SET FACETS
 * values are written.
 */
package com.alvitra.runtime.mf.operation.scheduler.metaset;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sef.scheduler.AbstractSchedulerOperation;
import com.alvitra.sef.scheduler.Metaset;
import com.alvitra.sef.scheduler.Scheduler;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.modifier.BlockModifier;
import com.alvitra.slex.lang.modifier.ChoiceModifier;
import com.alvitra.slex.lang.modifier.Modifier;
import com.alvitra.slex.lang.parameter.BooleanParameter;
import com.alvitra.slex.lang.parameter.IdentifierParameter;
import com.alvitra.slex.lang.parameter.SetParameter;
import com.alvitra.slex.lang.value.StatementSetValue;

import java.util.Map;

public class AlterMetasetOperation extends AbstractMetasetOperation {

    public static final String NAME = "alter metaset"; // NON-NLS

    public AlterMetasetOperation() {
        super(true);
        createDSLSyntax(NAME);
        addAction("ALTER METASET", true); // NON-NLS
        addDescriptionModifier();
        // STATIC here takes a boolean parameter named Static, unlike create metaset where it is a
        // bare flag; doInvoke reads that parameter, not the modifier.
        syntax.addModifier(new Modifier("STATIC", false). // NON-NLS
            addParameter(new BooleanParameter("Static")));
        // CLEAR FACETS and REMOVE FACETS are grouped in one ChoiceModifier, while ADD FACETS and
        // SET FACETS are each added below as their own optional block.
        syntax.addModifier(new ChoiceModifier(false).
            addModifier(new Modifier("CLEAR FACETS")). // NON-NLS
            addModifier(new Modifier("REMOVE FACETS"). // NON-NLS
                addParameter(new SetParameter("RemoveFacets", new IdentifierParameter("Key")))));
        syntax.addModifier(new BlockModifier("ADD FACETS", "FacetsBlock", false).
            addModifier(wrapToRepeatable(createPropertyModifier(true, "                      "))));
        // SET FACETS uses curly brackets around repeated inner blocks, matching the example form
        // {(key1 1.5), (key2 5)}.
        syntax.addModifier(new BlockModifier("SET FACETS", "SetFacetsBlock", false).
                setBrackets('{', '}').
                addModifier(wrapToRepeatable(new BlockModifier("", "SetFacetsInnerBlock").
                        addModifier(createPropertyModifier(false)))));

        syntax.setDescription("Alters the specified Metaset with the specified parameters."); // NON-NLS
        syntax.setSyntaxDescription(
            "Optional parameters:\n\n" + // NON-NLS
            "   description - Description of the metaset.\n" + // NON-NLS
            "   static      - Indicates if the metaset instances " + // NON-NLS
            "prohibit the addition or removal of keys.\n" + // NON-NLS
            "   facets      - List of the predefined facets of the metaset.\n" + // NON-NLS
            "                    add    - Adds the specified facets.\n" + // NON-NLS
            "                    remove - Removes the specified facets.\n" + // NON-NLS
            "                    clear  - Removes all facets.\n" + // NON-NLS
            "   set facets  - Changes the values of existing predefined facets of the metaset."); // NON-NLS
        syntax.setExamples(
            "alter metaset Test description 'Test metaset.'\n" + // NON-NLS
            "alter metaset Test add facets (key1 String 'Hello!', key2 int, " + // NON-NLS
                "key3 Double 1.2)\n" + // NON-NLS
            "alter metaset Test1 clear facets add facets (key1 int 5)\n" + // NON-NLS
            "alter metaset Test1 remove facets (key5)\n" + // NON-NLS
            "alter metaset Test1 set facets {(key1 1.5), (key2 5)}\n" + // NON-NLS
            "alter metaset Test1 remove facets (key5) add facets (key4 boolean true) " + // NON-NLS
                "set facets (key2 'Test!')\n" + // NON-NLS
            "alter metaset Test1 static"); // NON-NLS
    }

    @Override
    public SLStatement convertDslToSl(DSLStatement statement) throws ParsingException {
        // A statement with two or fewer parsed values is rejected here, before any scheduler
        // access, with the message that at least one parameter is required.
        if (statement.getValuesCount() <= 2) {
            throw new ParsingException(getSyntaxErrorMessage("At least one parameter must be specified."));
        }
        return new AbstractSchedulerOperation.Definition(NAME, statement);
    }

    @Override
    protected SLResponse doInvoke(SLStatement definition, MFSession session, long timeout) throws Exception {
        DSLStatement statement = ((AbstractSchedulerOperation.Definition) definition).statement;
        Scheduler scheduler = getScheduler(session);
        Metaset metaset = getMetaset(scheduler, (AbstractSchedulerOperation.Definition) definition);

        // result stays null when no facet clause is given, and that null is what updateMetaset
        // receives as the facet map.
        Map<String, Object> result = null;
        if (statement.existsModifier("CLEAR FACETS") ||
            statement.existsModifier("REMOVE FACETS") ||
            statement.existsBlock("FacetsBlock") ||
            statement.existsBlock("SetFacetsBlock"))
        {
            // The steps run in a fixed order: clear, remove, change, then add. So 'clear facets
            // add facets (key1 int 5)' first empties the map and only then calls addValues for
            // key1.
            result = metaset.getPredefinedProperties();
            if (statement.existsModifier("CLEAR FACETS")) {
                result.clear();
            }
            if (statement.existsParameter("RemoveFacets")) {
                StatementSetValue keys = statement.getSet("RemoveFacets");
                for (int i=0; i<keys.size(); i ++) {
                    // Map.remove does nothing for a key that is not present, so naming an unknown
                    // facet in REMOVE FACETS raises no error here.
                    result.remove(keys.getElement(i).getParameter("Key").getValue());
                }
            }
            changeValues(statement, result);
            addValues(statement, result);
        }

        scheduler.updateMetaset(
            metaset.getName(),
            statement.existsParameter("Description") ?
            statement.getParameter("Description").getValue() : null,
            result,
            statement.existsParameter("Static") ?
                Boolean.parseBoolean(statement.getParameter("Static").getValue()) : null);

        return new SLResponse();
    }

    /**
     * Writes SET FACETS values into the map by delegating to setValues with the DefaultValue
     * parameter name and a true flag.
     */
    protected void changeValues(DSLStatement statement, Map<String, Object> result) throws Exception {
        setValues(statement, result, "DefaultValue", true);
    }
}
