/*
 * Implements describe metaset, which reports on one metaset as a RowSet. The constructor makes the
 * name optional and offers DESCRIPTION or FACETS as alternative views. doInvoke resolves the
 * metaset through the private getMetaset, which uses the dataspace's attached metaset when no name
 * is given. It then builds one of three tables: the description, a sorted key/type/value list of
 * facets, or a general summary. Each branch creates its own column layout before adding rows, and
 * the filled RowSet is returned in the SLResponse.
 */
package com.alvitra.runtime.mf.operation.scheduler.metaset;

import com.alvitra.ds.AbstractDataspace;
import com.alvitra.ds.mf.DataspaceMFSession;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sdo.rowset.RowMetaData;
import com.alvitra.sdo.rowset.RowSet;
import com.alvitra.sef.scheduler.AbstractSchedulerOperation;
import com.alvitra.sef.scheduler.Metaset;
import com.alvitra.sef.scheduler.Scheduler;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.AbstractDSLOperation;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.modifier.ChoiceModifier;
import com.alvitra.slex.lang.modifier.Modifier;

import java.util.List;
import java.util.stream.Collectors;

public class DescribeMetasetOperation extends AbstractMetasetOperation {

    public static final String NAME = "describe metaset"; // NON-NLS

    public DescribeMetasetOperation() {
        super(false);
        createDSLSyntax(NAME);
        syntax.setAction("DESCRIBE METASET"); // NON-NLS
        // The name parameter is optional and registers DESCRIPTION and FACETS as exclusion values;
        // names are completed by MetasetNameCompletionAdviser.
        syntax.addModifier(new Modifier().setSyntaxHintSpace().
            addParameter(createMetasetNameParameter().setRequired(false).
                addExclusionValues("DESCRIPTION", "FACETS").
                setCompactSyntax("<MetasetName>").
                setCompletionAdviser(new AbstractSchedulerOperation.MetasetNameCompletionAdviser())));
        syntax.addModifier(new ChoiceModifier(false).
            addModifier(new Modifier("DESCRIPTION")).
            addModifier(new Modifier("FACETS")).
            setCompactSyntax("{description | facets}"));

        syntax.setDescription("Shows information about the specified Metaset."); // NON-NLS
        syntax.setSyntaxDescription(
            "Optional parameters:\n\n" + // NON-NLS
            "   description - Shows a description of the Metaset.\n" + // NON-NLS
            "   facets      - Shows a list of facets of the Metaset."); // NON-NLS
        syntax.setExamples(
            "describe metaset Test\n" + // NON-NLS
            "describe metaset Test description\n" + // NON-NLS
            "describe metaset Test facets"); // NON-NLS
    }

    @Override
    public SLStatement convertDslToSl(DSLStatement statement) throws ParsingException {
        return new AbstractSchedulerOperation.Definition(NAME, statement);
    }

    @Override
    protected SLResponse doInvoke(SLStatement definition, MFSession session, long timeout) throws Exception {
        AbstractSchedulerOperation.Definition schedulerDefinition = (AbstractSchedulerOperation.Definition) definition;
        Scheduler scheduler = getScheduler(session);
        Metaset metaset = getMetaset(scheduler, schedulerDefinition, session);

        RowSet rowset = null;
        // DESCRIPTION is checked before FACETS, and the summary is built when neither is given.
        if (schedulerDefinition.statement.existsModifier("DESCRIPTION")) {
            rowset = new RowSet(createResultDescriptorDescription());
            addValues(rowset, skipNull(metaset.getDescription()));
        }
        else if (schedulerDefinition.statement.existsModifier("FACETS")) {
            rowset = new RowSet(createResultDescriptorForValues());
            // Keys are sorted in natural String order so the output is stable; keys {key2, key1}
            // print as key1 and then key2.
            List<String> keys = metaset.listKeys().stream().sorted().collect(Collectors.toList());
            for (String key: keys) {
                Object value = metaset.get(key);
                // When resolveType returns null for a value, the Type column shows n/a instead of
                // a type name.
                AbstractDSLOperation.PropertyValue.Type type = AbstractDSLOperation.PropertyValue.Type.resolveType(value);
                addValues(rowset, key, type != null ? type.toPrintString() : "n/a", value);
            }
        }
        else {
            // The summary has seven label/value rows. Creation and update times pass through
            // formatDate, and the linked task lists and dataspaces are looked up through the
            // scheduler.
            rowset = new RowSet(createSimpleResultDescriptor());
            addValues(rowset, "Name", metaset.getName());
            addValues(rowset, "Author", metaset.getAuthor());
            addValues(rowset, "Created On", formatDate(metaset.getCreationTime()));
            addValues(rowset, "Last Modified On", formatDate(metaset.getLastUpdateTime()));
            addValues(rowset, "Static", metaset.isStatic());
            addValues(rowset, "Task Lists", getAssociatedTaskLists(scheduler, metaset));
            addValues(rowset, "Dataspaces", getAssociatedDataspaces(scheduler, metaset));
        }
        return new SLResponse(rowset);
    }

    /**
     * Without a MetasetName, only a DataspaceMFSession can supply a metaset: its context entity is
     * cast to AbstractDataspace and that dataspace's attached metaset is used. A null attachment
     * raises 'Metaset not attached.', and any other session type gets a syntax error. When a name
     * is given, lookup goes to the inherited two-argument getMetaset.
     */
    private Metaset getMetaset(
        Scheduler scheduler, AbstractSchedulerOperation.Definition definition, MFSession session) throws Exception
    {
        if (!definition.statement.existsParameter("MetasetName")) {
            if (session instanceof DataspaceMFSession) {
                AbstractDataspace dataspace =
                    (AbstractDataspace) ((DataspaceMFSession) session).getContext().getEntity();
                Metaset metaset = dataspace.getMetaset();
                if (metaset == null) {
                    throw new Exception("Metaset not attached."); // NON-NLS
                }
                return metaset;
            }
            throw new ParsingException(getSyntaxErrorMessage(
                "Expected parameter with syntax <MetasetName>, after 'describe metaset'.")); // NON-NLS
        }
        return getMetaset(scheduler, definition);
    }

    /**
     * The column order Key, Type, Value matches the argument order of the addValues call in the
     * FACETS branch.
     */
    private static RowMetaData createResultDescriptorForValues() {
        RowMetaData descriptor = new RowMetaData();
        addColumn(descriptor, "Key");
        addColumn(descriptor, "Type");
        addColumn(descriptor, "Value");
        return descriptor;
    }
}
