/*
 * Prepares a collection rule by parsing the collection name, selector and per-column values into
 * macros and checking that they fit the chosen operation. The constructor requires a collection
 * name and an operation, and keeps the columns as ordered name and macro pairs. getMacroses adds
 * these to the base list, so the base body-source scan in validate covers them too. validate then
 * applies the operation rules, the column-name rule and the generic or non-generic macro limits.
 * createAccessor hands the wrapper to the per-request collection accessor.
 */
package com.alvitra.sef.network.http.server.apicustomizer.dataspace;

import com.alvitra.lib.utils.Pair;
import com.alvitra.sef.network.http.server.apicustomizer.APICustomizerException;
import com.alvitra.sef.network.http.server.apicustomizer.AbstractRuleAccessor;
import com.alvitra.sef.network.http.server.apicustomizer.GenericRule;
import com.alvitra.sef.network.http.server.apicustomizer.ParameterMacros;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

/**
 * Rule Wrap and Internal Presentation.
 * All internal logic is associated with Rule Wrapper.
 */
public class DataspaceCollectionRuleWrapper extends AbstractDataspaceRuleWrapper<DataspaceCollectionRule> {

    /**
     * Never null after construction, because the name is checked as non-empty first.
     */
    private ParameterMacros collectionNameMacros;
    private ParameterMacros selectorMacros;
    /**
     * Null when no columns are configured, never an empty list; validate relies on this to detect
     * a rule with no columns.
     */
    private List<Pair<String, ParameterMacros>> columnsMacros;

    public DataspaceCollectionRuleWrapper(DataspaceCollectionRule dataspaceRule) throws APICustomizerException {
        super(dataspaceRule);

        validateParameterNotNullNotEmpty(dataspaceRule.getCollectionName(), "collectionName");
        validateParameterNotNull(dataspaceRule.getOperation(), "operaiton");

        collectionNameMacros = createParameterMacrosIfNotNullNotEmpty(dataspaceRule.getCollectionName());
        selectorMacros = createParameterMacrosIfNotNullNotEmpty(dataspaceRule.getSelector());

        if (dataspaceRule.getColumns() != null && dataspaceRule.getColumns().size() > 0) {
            columnsMacros = new ArrayList<Pair<String, ParameterMacros>>();
            for (DataspaceCollectionRule.Column entry: dataspaceRule.getColumns()) {
                // An empty or missing column value becomes a null macro, and the column name is
                // kept either way. SELECT requires every column to be like this.
                columnsMacros.add(new Pair<String, ParameterMacros>(entry.getName(), createParameterMacrosIfNotNullNotEmpty(entry.getValue())));
            }
        }
    }

    public ParameterMacros getCollectionNameMacros() {
        return collectionNameMacros;
    }

    public ParameterMacros getSelectorMacros() {
        return selectorMacros;
    }

    public List<Pair<String, ParameterMacros>> getColumnsMacros() {
        return columnsMacros;
    }

    @Override
    public List<Pair<String, ParameterMacros>> getMacroses() {

        List<Pair<String, ParameterMacros>> result = super.getMacroses();

        // Listed under "where", not "selector", so messages from the base scan use that name.
        addIfNotNull(result, "collectionName", getCollectionNameMacros());
        addIfNotNull(result, "where", getSelectorMacros());

        if (getColumnsMacros() != null) {
            // addIfNotNull drops columns without a value, so only columns with a value take part
            // in the base scan.
            for (Pair<String, ParameterMacros> entry: getColumnsMacros()) {
                addIfNotNull(result, entry.first, entry.second);
            }
        }

        return result;
    }

    
    @Override
    public void validate() throws APICustomizerException {
        
        super.validate();
        
        validateParameterNotNullNotEmpty(getRule().getCollectionName(), "collectionName");
        validateParameterNotNull(getRule().getOperation(), "operaiton");
            
        // Example: SELECT with columns id and name, both without values, passes; giving name the
        // value x throws below. DELETE passes only when no columns are configured.
        switch (getRule().getOperation()) {
            
            case INSERT:
                
                if (selectorMacros != null) {
                    throw new APICustomizerException("Invalid 'selector' parameter value. Parameter 'selector' is not allowed for INSERT into collection operation.");
                }
                
                if (columnsMacros == null) {
                    throw new APICustomizerException("Invalid 'columns' parameter value. Columns should be set for INSERT into collection operation.");
                }
                
                break;

            case SELECT:
                
                if (columnsMacros == null) {
                    throw new APICustomizerException("Invalid 'columns' parameter value. Columns should be set for SELECT from collection operation.");
                }
                
                for (Pair<String, ParameterMacros> entry: columnsMacros) {
                    if (entry.second != null) {
                        throw new APICustomizerException("Invalid 'columns' parameter value. Column values should not be set for SELECT collection operation. " +
                                "Columns name: '" + entry.first + "', value: '" + entry.second.getValue() + "'.");
                    }
                }
                
                break;

            case UPDATE:
                
                if (columnsMacros == null) {
                    throw new APICustomizerException("Invalid 'columns' parameter value. Columns should be set for UPDATE collection operation.");
                }
                
                break;

            case DELETE:
                
                if (columnsMacros != null) {
                    throw new APICustomizerException("Invalid 'columns' parameter value. Columns should not be set for DELETE collection operation.");
                }
                
                break;
            default:
                throw new APICustomizerException("Unsupported operation " + getRule().getOperation().toString());
        }
        
        // Column names are checked after the operation rules, so an operation error is reported
        // before a bad column name.
        if (columnsMacros != null) {
            for (Pair<String, ParameterMacros> entry: columnsMacros) {
                if (entry.first == null || entry.first.length() == 0) {
                    throw new APICustomizerException("Null or empty column name is not allowed.");
                }
            }
        }

        // Under a generic rule, columns may read the HTTP body, within the base one-body-source
        // limit. The collection name and the selector may not.
        if (getRule() instanceof GenericRule) {

            if (collectionNameMacros != null) {
                checkMacroNotSet("collectionName", collectionNameMacros, collectionNameMacros.isHttpContent() || collectionNameMacros.isHttpContentBytes() || collectionNameMacros.isUrlQueryParameterMap());
            }

            if (selectorMacros != null) {
                checkMacroNotSet("selector", selectorMacros, selectorMacros.isHttpContent() || selectorMacros.isHttpContentBytes() || selectorMacros.isUrlQueryParameterMap());
            }

            if (columnsMacros != null) {
                for (Pair<String, ParameterMacros> entry: columnsMacros) {
                    if (entry.second != null) {
                        checkMacroNotSet("column." + entry.first, entry.second, entry.second.isUrlQueryParameterMap());
                    }
                }
            }
        } else {
            // A non-generic rule needs plain values everywhere, and null column values pass
            // checkIsValue.
            checkIsValue("collectionName", collectionNameMacros);
            checkIsValue("selector", selectorMacros);
            if (columnsMacros != null) {
                for (Pair<String, ParameterMacros> entry: columnsMacros) {
                    checkIsValue("column." + entry.first, entry.second);
                }
            }
        }
    }

    public AbstractRuleAccessor createAccessor(Matcher requestHintMatcher, HttpServletRequest request) {
        return new DataspaceCollectionRuleAccessor(this, requestHintMatcher, request);
    }
}
