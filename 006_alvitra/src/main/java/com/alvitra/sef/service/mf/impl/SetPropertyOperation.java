/*
 * Implements the "set property" console command: the constructor declares a syntax with one block
 * holding name = value, convertDslToSl turns the parsed block into a Definition, and invoke
 * applies it. invoke loads the service configuration object, resolves the named property through
 * '/' segments and '[key]' indexes, converts the text value according to the property type, stores
 * it and saves the object. PropertyNameAdviser proposes names by walking the callable's current
 * properties, expanding TABLE and LIST properties into the same slash and bracket notation that
 * getProperty parses. invoke casts its statement to Definition, so it expects the output of
 * convertDslToSl.
 */
package com.alvitra.sef.service.mf.impl;

import com.alvitra.runtime.mf.admin.sco.ServiceConfigurationFactory;
import com.alvitra.runtime.mf.admin.sco.ServiceConfigurationObject;
import com.alvitra.runtime.mf.operation.service.PropertyTypeSyntaxes;
import com.alvitra.sdo.operation.AbstractSLStatement;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sef.service.ServiceContext;
import com.alvitra.service.osf.config.AbstractFactoryPropertyValue;
import com.alvitra.service.osf.config.ObjectPropertyValue;
import com.alvitra.service.osf.config.ServiceConfigurationProperty;
import com.alvitra.service.osf.config.ServicePropertyType;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.SyntaxHint;
import com.alvitra.slex.lang.completion.CompletionAdviser;
import com.alvitra.slex.lang.modifier.AbstractModifier;
import com.alvitra.slex.lang.modifier.BlockModifier;
import com.alvitra.slex.lang.modifier.CompoundModifier;
import com.alvitra.slex.lang.modifier.Modifier;
import com.alvitra.slex.lang.parameter.AbstractParameter;
import com.alvitra.slex.lang.parameter.ExpressionParameter;
import com.alvitra.slex.lang.parameter.StringParameter;
import com.alvitra.slex.lang.value.StatementValueList;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The MF operation to set SEF service property.
 */
public class SetPropertyOperation extends AbstractServiceOperation {

    /**
     * Used both as the DSL command name and as the statement name each Definition passes to its
     * superclass.
     */
    public static final String NAME = "set property";

    public SetPropertyOperation() {
        super();

        // Everything below configures this.syntax, so the syntax is created first.
        this.createDSLSyntax(NAME);

        this.syntax.setAction("SET PROPERTY");
        // convertDslToSl looks up the block as "propertyBlockModifier" and the parameters as
        // "name" and "value", so renaming any of them here means changing it there too. The name
        // parameter is given the excluded delimiters "[]/.", the characters used in paths such as
        // monitors[0]/action.
        this.syntax.addModifier(
            (AbstractModifier) new BlockModifier("", "propertyBlockModifier")
                .addModifier(
                    new CompoundModifier("propertyCompoundModifier")
                        .addParameter(
                            (AbstractParameter) ((ExpressionParameter) new ExpressionParameter("name")
                                .setExcludedDelimiters("[]/."))
                                .setCompletionAdviser(
                                    new PropertyNameAdviser()
                                )
                        )
                        .addModifier(
                            new Modifier("=", "equals")
                        )
                        .addParameter(
                            new StringParameter("value")
                        )
                )
                .setSyntaxHint(
                    SyntaxHint.SPACE
                )
        );

        this.syntax.setDescription("Sets service property value.\nFor Factory and Object property types factory/object name is set only.\nService should be restarted to apply properties changes.");
        // The examples show a plain name, a list index followed by a table entry, and a table
        // entry whose own name contains a dot, which getProperty keeps because it splits only on
        // '/'.
        this.syntax.setExamples("set property ( directories.inbound = '/my/directory' )\nset property ( monitors[0]/action = 'drop' )\nset property ( system.settings/memory.size = '1024M' )");
    }

    /**
     * Completions come from callable.getServiceConfiguration(), the callable's current
     * configuration, not from the object that invoke reloads and saves.
     */
    static class PropertyNameAdviser implements CompletionAdviser<ServiceContext> {

        @Override
        public List<String> getCompletions(String script, String commandString, ServiceContext callable, MFSession session) {
            List<String> completions = new ArrayList<>();
            // TABLE and LIST properties are expanded into paths; every other type contributes only
            // its bare name.
            for ( ServiceConfigurationProperty property : callable.getServiceConfiguration().getProperties()) {
                switch ( property.getType()) {
                    case TABLE:
                    case LIST:
                        addComplexPropertyCompletions( property, completions);
                        break;
                    default:
                        completions.add(property.getName());
                }
            }
            return completions;
        }

        /**
         * Recursive: inner properties are expanded into a temporary list that the caller then
         * prefixes. An inner property of any type other than TABLE or LIST adds nothing itself, so
         * the parent falls back to "parent/inner".
         */
        private void addComplexPropertyCompletions(ServiceConfigurationProperty property, List<String> completions) {
            switch ( property.getType()) {
                case TABLE: {
                    Object value = property.getValue();
                    // A TABLE whose value is not a Hashtable, including a null value, yields only
                    // its bare name.
                    if (value instanceof Hashtable) {
                        Hashtable<String, ServiceConfigurationProperty> props = (Hashtable) value;
                        for ( String key : props.keySet()) {
                            ServiceConfigurationProperty innerProp = props.get(key);
                            if (innerProp != null ) {
                                List<String> temp = new ArrayList<>();
                                addComplexPropertyCompletions( innerProp, temp);
                                String path = property.getName() + "/" + innerProp.getName();
                                // Nested tables pass their own full paths up, so a table "a"
                                // holding table "b" holding plain "c" yields "a/b/c". A plain
                                // entry yields just "a/b".
                                if ( temp.size() > 0) {
                                    for (int i = 0; i < temp.size(); i++) {
                                        completions.add( property.getName() + "/" + temp.get(i));
                                    }
                                }
                                else {
                                    completions.add( path);
                                }
                            }
                        }
                    }
                    else {
                        completions.add(property.getName());
                    }
                    break;
                }
                // For element i, the element's own name prefix is cut from each nested completion
                // and replaced by "list[i]". For example, list "monitors" whose element 0 is a
                // TABLE named "monitor" holding "action" gives "monitor/action", which becomes
                // "monitors[0]/action".
                case LIST: {
                    Object value = property.getValue();
                    if (value instanceof List) {
                        List<ServiceConfigurationProperty> props = (List) value;
                        for ( int i = 0; i < props.size(); i++) {
                            ServiceConfigurationProperty innerProp = props.get(i);
                            if (innerProp != null ) {
                                List<String> temp = new ArrayList<>();
                                addComplexPropertyCompletions( innerProp, temp);
                                // An element that yields no nested completions, such as a
                                // plain-typed element, contributes nothing for its index.
                                for (int j = 0; j < temp.size(); j++) {
                                    completions.add( property.getName() + "[" + i + "]" + temp.get(j).substring(innerProp.getName().length()));
                                }
                            }
                        }
                    }
                    else {
                        // Without a List value, only index 0 is suggested.
                        completions.add( property.getName() + "[0]");
                    }
                    break;
                }
            }
        }

        @Override
        public boolean isCaseSensitive() {
            return true;
        }
    }

    @Override
    public SLStatement convertDslToSl( DSLStatement statement) throws ParsingException {
        StatementValueList line = statement.getBlock("propertyBlockModifier").getLineByIndex( 0);
        String value = line.getParameter("value").getValue();

        if ( value != null && value.equalsIgnoreCase( "null")) {
            value = null;
        }
        return new Definition(
            line.getParameter("name").getValue(),
            value
        );
    }

    /**
     * Each call reloads the configuration object with the flag true, changes one property inside
     * it and saves the whole object. Any failure throws before the save.
     */
    @Override
    public SLResponse invoke( SLStatement statement, MFSession session, long timeout) throws Exception {
        Definition definition = (Definition) statement;

        ServiceConfigurationObject sco =
            ServiceConfigurationFactory.loadConfigurationObject(
                callable,
                this.callable.getServiceConfiguration().getServiceName(),
                this.callable.getServiceConfiguration().getServiceType(),
                true
            );

        // getProperty throws for a bad path but returns null when only the last segment is
        // missing, which is reported here.
        ServiceConfigurationProperty property = getProperty( sco, definition.propertyName);

        if ( property == null) {
            throw new Exception( "Property '" + definition.propertyName + "' doesn't exist.");
        }

        Object propertyValue = null;

        // Types with an AbstractPropertySyntax parse the text themselves; the switch handles only
        // the types that have none.
        PropertyTypeSyntaxes.PropertySyntax propertySyntax = PropertyTypeSyntaxes.getPropertySyntax( property.getType());
        if ( propertySyntax instanceof PropertyTypeSyntaxes.AbstractPropertySyntax) {
            propertyValue = ((PropertyTypeSyntaxes.AbstractPropertySyntax) propertySyntax).parsePropertyValue( definition.propertyValue);
        }
        else {
            switch (property.getType()) {
                case LIST:
                    throw new Exception( "Use corresponding syntax to set LIST property. See command help and use autocompletion.");
                case TABLE:
                    throw new Exception( "Use corresponding syntax to set TABLE property. See command help and use autocompletion.");
                case JDBC_FACTORY:
                case TRANSPORT_FACTORY:
                // The default value is used as a template when it has a non-empty factory type;
                // otherwise the current value is used. Its factory type is not checked. Only the
                // factory name comes from the command, and it is set on the clone() result, not on
                // the template.
                case CLIENT_FACTORY: {
                    AbstractFactoryPropertyValue value = (AbstractFactoryPropertyValue) property.getDefault();

                    if (value == null || value.getFactoryType().length() == 0) {
                        value = (AbstractFactoryPropertyValue) property.getValue();
                    }
                    if (value == null) {
                        throw new Exception("Cannot set factory name. No property default or value was set before and type is unknown.");
                    }
                    propertyValue = (AbstractFactoryPropertyValue) value.clone();
                    ((AbstractFactoryPropertyValue) propertyValue).setFactoryName( definition.propertyValue);
                    break;
                }
                case OBJECT: {
                    // As with factories: a default with an empty object type falls back to the
                    // current value. The new value takes its name from the command and its type
                    // and reference context from the template.
                    ObjectPropertyValue value = (ObjectPropertyValue) property.getDefault();

                    if (value == null || value.getObjectType().length() == 0) {
                        value = (ObjectPropertyValue) property.getValue();
                    }
                    if (value == null) {
                        throw new Exception("Cannot set object name. No property default or value was set before and type is unknown.");
                    }
                    propertyValue = new ObjectPropertyValue(
                        definition.propertyValue,
                        value.getObjectType(),
                        value.getReferenceContext()
                    );
                    break;
                }
                // Every type without a property syntax and not listed above is rejected.
                default:
                    throw new Exception( property.getType() + " property not available for set.");
            }
        }
        // The property was reached through sco, so saving sco after setValue persists the change.
        property.setValue( propertyValue);
        ServiceConfigurationFactory.saveConfigurationObject( sco);
        return new SLResponse();
    }

    /**
     * Walks the path one '/' segment at a time. The first segment is looked up in sco; each later
     * one is looked up in the previous property's Hashtable value. A "[key]" suffix then indexes a
     * TABLE by key or a LIST by number. For example, "monitors[0]/action" resolves sco "monitors",
     * takes list element 0, then takes "action" from that element's table.
     */
    private ServiceConfigurationProperty getProperty( ServiceConfigurationObject sco, String propName) throws Exception {
        ServiceConfigurationProperty property = null;
        String temp = propName;

        try {
            while(temp != null) {
                String name = null;
                String key = null;

                int index = temp.indexOf('/');
                // A '/' at position 0 does not split, so a leading slash stays part of the first
                // name.
                if (index > 0) {
                    name = temp.substring(0, index);
                    temp = temp.substring(index + 1);
                } else {
                    name = temp;
                    temp = null;
                }
                index = name.indexOf('[');
                // The ']' is searched from the '['. Text after ']' is dropped, and a '[' at
                // position 0 is not treated as a key.
                if (index > 0) {
                    int keyEnd = name.indexOf(']', index);
                    if (keyEnd <= 0) {
                        throw new IllegalArgumentException("Invalid property name format.");
                    }
                    key = name.substring(index + 1, keyEnd);
                    name = name.substring(0, index);
                }
                // Every segment after the first needs the previous property to hold a Hashtable;
                // any other value, including null, is rejected.
                if (property != null) {
                    Object value = property.getValue();
                    Object tempProp = null;

                    if (value instanceof Hashtable) {
                        tempProp = ((Hashtable) value).get(name);
                        if (tempProp instanceof ServiceConfigurationProperty) {
                            property = (ServiceConfigurationProperty) tempProp;
                        } else {
                            throw new IllegalArgumentException("Invalid value of '" + name + "' property.");
                        }
                    } else {
                        throw new IllegalArgumentException("Unsupported property '" + name + "' type, TABLE is expected.");
                    }
                } else {
                    property = sco.getProperty(name);
                }
                if (key != null) {
                    if (property.getType() == ServicePropertyType.TABLE) {
                        if (property.getValue() instanceof Hashtable) {
                            Hashtable<String, ServiceConfigurationProperty> table =
                                    (Hashtable) property.getValue();
                            property = table.get(key);
                        } else {
                            throw new IllegalArgumentException("Table property '" + name + "' value is empty.");
                        }
                    } else if (property.getType() == ServicePropertyType.LIST) {
                        if (property.getValue() instanceof List) {
                            // A key that does not parse as an integer is reported here. An
                            // out-of-range index makes list.get throw, which the outer catch
                            // wraps.
                            Integer listValueIndex = 0;
                            try {
                                listValueIndex = Integer.valueOf(key.trim());
                            } catch (NumberFormatException error) {
                                throw new IllegalArgumentException("Invalid index " + key + " of list property '" + name + "'.");
                            }
                            List<ServiceConfigurationProperty> list = (List) property.getValue();
                            property = list.get(listValueIndex);
                        } else {
                            throw new IllegalArgumentException("List property '" + name + "' value is empty.");
                        }
                    } else {
                        throw new IllegalArgumentException("Unsupported property '" + name + "' type, TABLE or LIST is expected.");
                    }
                }
                // A null result is allowed only for the last segment, where it is returned to the
                // caller.
                if (property == null && temp != null) {
                    throw new IllegalArgumentException("Property '" + name + "' doesn't exist.");
                }
            }
        }
        catch ( Exception exception) {
            // Every failure, including the IllegalArgumentExceptions above and exceptions from the
            // lookups, is rethrown with the full path in front of its message.
            throw new Exception("Unable to resolve property '" + propName + "'. " + exception.getMessage());
        }

        return property;
    }

    /**
     * Carries the property path and the value text, which may be null, from convertDslToSl to
     * invoke.
     */
    static class Definition  extends AbstractSLStatement {

        String propertyName;
        String propertyValue;

        Definition( String propertyName, String propertyValue) {
            super(NAME);
            this.propertyName = propertyName;
            this.propertyValue = propertyValue;
        }
    }
}
