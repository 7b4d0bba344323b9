package com.alvitra.runtime.mf.operation.scheduler.metaset;

import com.alvitra.runtime.RuntimeContext;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.rowset.RowMetaData;
import com.alvitra.sef.scheduler.AbstractSchedulerOperation;
import com.alvitra.sef.scheduler.Metaset;
import com.alvitra.sef.scheduler.Scheduler;
import com.alvitra.sef.scheduler.SchedulerException;
import com.alvitra.sef.scheduler.TaskList;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.modifier.AbstractModifier;
import com.alvitra.slex.lang.modifier.Modifier;
import com.alvitra.slex.lang.parameter.AbstractParameter;
import com.alvitra.slex.lang.parameter.IdentifierParameter;
import com.alvitra.slex.lang.parameter.StringParameter;
import com.alvitra.slex.lang.value.StatementSetValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Base of the metaset commands: the metaset named in the command, its description modifier, and
 * the facets given as {@code <Key> <Type>[('<date format>')] [<DefaultValue>]} (or
 * {@code <Key> <DefaultValue>} to change a facet's value).
 */
public abstract class AbstractMetasetOperation extends AbstractSchedulerOperation {
    /** The format of a date facet given without one. */
    public static final SimpleDateFormat SCHEDULER_DATE_FORMAT = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss a");

    /**
     * @param changes whether the command changes the scheduler's metasets (create, alter) rather
     *        than reading them
     */
    protected AbstractMetasetOperation(boolean changes) {
    }

    /** The command's action and the metaset's name; with existing, the names of the metasets there are are offered. */
    protected void addAction(String action, boolean existing) {
        syntax.setAction(action);
        IdentifierParameter name = createMetasetNameParameter();
        syntax.addActionParameter(existing ? name.setCompletionAdviser(new MetasetNameCompletionAdviser()) : name);
    }

    protected IdentifierParameter createMetasetNameParameter() {
        return new IdentifierParameter("MetasetName");
    }

    /** The parameter naming the metaset a new one is made like. */
    protected AbstractParameter createLikeParameter() {
        return new IdentifierParameter("SourceName").setCompletionAdviser(new MetasetNameCompletionAdviser());
    }

    protected void addDescriptionModifier() {
        syntax.addModifier(new Modifier("DESCRIPTION", false).addParameter(new StringParameter("Description")));
    }

    /** A block's modifier that each of the block's elements gives once. */
    protected static AbstractModifier wrapToRepeatable(AbstractModifier modifier) {
        return modifier;
    }

    protected static AbstractModifier createPropertyModifier(boolean typed) {
        return new PropertyModifier(typed);
    }

    /** @param indent the indent of the modifier's syntax lines in the command's help */
    protected static AbstractModifier createPropertyModifier(boolean typed, String indent) {
        return new PropertyModifier(typed);
    }

    protected String getSourceName(DSLStatement statement) {
        return statement.getParameter("SourceName").getValue();
    }

    /** The metaset of that name; role names it in the refusal ("Source Metaset X does not exist."). */
    protected Metaset doGetMetaset(Scheduler scheduler, String name, String role) throws SchedulerException {
        Metaset metaset = scheduler.getMetaset(name);
        if (metaset == null) {
            throw new SchedulerException(6004, (role.isEmpty() ? "" : role + " ") + "Metaset [" + name + "] does not exist.");
        }
        return metaset;
    }

    /** The metaset the command names. */
    protected Metaset getMetaset(Scheduler scheduler, Definition definition) throws SchedulerException {
        return doGetMetaset(scheduler, definition.statement.getParameter("MetasetName").getValue(), "");
    }

    /** Adds the metaset's predefined facets with their values to the map. */
    protected void getPredefinedValues(Metaset metaset, Map<String, Object> values) {
        values.putAll(metaset.getPredefinedProperties());
    }

    /** Adds the facets of the command's FACETS block (a facet declared without a value is null). */
    protected void addValues(DSLStatement statement, Map<String, Object> values) throws ParsingException {
        StatementSetValue block = statement.getBlock("FacetsBlock");
        for (int i = 0; block != null && i < block.size(); i++) {
            DSLStatement facet = block.getElement(i);
            values.put(facet.getParameter("Key").getValue(), value(facet, "DefaultValue"));
        }
    }

    /**
     * Changes the facets of the SET FACETS block; with existingOnly a facet the map does not hold
     * is refused. A facet keeps its type: the new value is read as the type of the old one.
     */
    protected void setValues(DSLStatement statement, Map<String, Object> values, String valueName, boolean existingOnly) throws Exception {
        StatementSetValue block = statement.getBlock("SetFacetsBlock");
        for (int i = 0; block != null && i < block.size(); i++) {
            StatementSetValue inner = block.getElement(i).getBlock("SetFacetsInnerBlock");
            for (int j = 0; inner != null && j < inner.size(); j++) {
                DSLStatement facet = inner.getElement(j);
                String key = facet.getParameter("Key").getValue();
                if (existingOnly && !values.containsKey(key)) {
                    throw new SchedulerException(6007, "Facet '" + key + "' does not exist.");
                }
                PropertyValue.Type type = PropertyValue.Type.resolveType(values.get(key));
                String text = facet.getParameter(valueName).getValue();
                values.put(key, type != null ? type.parse(text, SCHEDULER_DATE_FORMAT) : value(facet, valueName));
            }
        }
    }

    /** The facet's value as its declared type, else as the text reads (a quoted text, true/false, a number). */
    private static Object value(DSLStatement facet, String valueName) throws ParsingException {
        String text = facet.getParameter(valueName).getValue();
        if (text == null) {
            return null;
        }
        String type = facet.getParameter("Type").getValue();
        if (type != null) {
            String format = facet.getParameter("DateFormat").getValue();
            return PropertyValue.Type.valueOf(type.toUpperCase()).parse(text, format == null ? SCHEDULER_DATE_FORMAT : new SimpleDateFormat(format));
        }
        if (text.startsWith("'")) {
            return DSLStatement.unquote(text);
        }
        if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
            return Boolean.valueOf(text);
        }
        try {
            if (text.matches("-?\\d+")) {
                long number = Long.parseLong(text);
                return number == (int) number ? (Object) Integer.valueOf((int) number) : (Object) Long.valueOf(number);
            }
            return Double.valueOf(text);
        } catch (NumberFormatException exception) {
            throw new ParsingException("'" + text + "' is not a value: quote a text.");
        }
    }

    protected static RowMetaData createResultDescriptorDescription() {
        RowMetaData descriptor = new RowMetaData();
        addColumn(descriptor, "Description");
        return descriptor;
    }

    protected static String skipNull(String value) {
        return value == null ? "" : value;
    }

    protected static String formatDate(Date date) {
        return date == null ? "" : SCHEDULER_DATE_FORMAT.format(date);
    }

    /** The task lists that run with the metaset. */
    protected static String getAssociatedTaskLists(Scheduler scheduler, Metaset metaset) throws SchedulerException {
        List<String> names = new ArrayList<>();
        for (String name : scheduler.listTaskLists()) {
            TaskList taskList = scheduler.getTaskList(name);
            if (taskList != null && metaset.getName().equals(taskList.getMetasetName())) {
                names.add(name);
            }
        }
        return String.join(", ", names);
    }

    /** The dataspaces the metaset is attached to: none on this node (its dataspaces attach none). */
    protected static String getAssociatedDataspaces(Scheduler scheduler, Metaset metaset) {
        return "";
    }

    /** A facet: its key, then its type (a date with its format) and value, or its value alone. */
    private static class PropertyModifier extends AbstractModifier {
        private final boolean typed;

        PropertyModifier(boolean typed) {
            this.typed = typed;
        }

        @Override
        public int parse(String[] words, int index, DSLStatement statement) throws ParsingException {
            if (index >= words.length) {
                throw new ParsingException("A facet has no key.");
            }
            statement.putParameter("Key", words[index++]);
            if (typed) {
                if (index >= words.length) {
                    throw new ParsingException("Facet " + words[index - 1] + " has no type.");
                }
                String type = words[index++];
                int bracket = type.indexOf('(');
                if (bracket > 0 && type.endsWith(")")) {
                    statement.putParameter("DateFormat", DSLStatement.unquote(type.substring(bracket + 1, type.length() - 1)));
                    type = type.substring(0, bracket);
                }
                try {
                    statement.putParameter("Type", PropertyValue.Type.valueOf(type.toUpperCase()).name());
                } catch (IllegalArgumentException exception) {
                    throw new ParsingException("'" + type + "' is not a facet type: string, int, long, double, boolean or date.");
                }
            } else if (index >= words.length) {
                throw new ParsingException("Facet " + words[index - 1] + " has no value.");
            }
            if (index < words.length) {
                statement.putParameter("DefaultValue", words[index++]);
            }
            return index;
        }

        @Override
        public String match(String word) {
            return null;
        }

        @Override
        public String getSyntax() {
            return typed ? "<Key> <Type> [<DefaultValue>]" : "<Key> <Value>";
        }
    }
}
