/*
 * Turns a collection rule into the outgoing request for one incoming request. It resolves the
 * collection name, selector and column values through the inherited macro accessor. It then
 * appends the selector and the columns to the query after the base part. It derives the HTTP
 * method from the operation and the URI from the collection name. The column checks here run per
 * request on resolved values, in addition to the wrapper's checks on the configuration.
 */
package com.alvitra.sef.network.http.server.apicustomizer.dataspace;

import com.alvitra.lib.utils.Pair;
import com.alvitra.sef.network.http.server.apicustomizer.APICustomizerException;
import com.alvitra.sef.network.http.server.apicustomizer.ParameterMacros;
import com.alvitra.sef.network.http.server.apicustomizer.ParameterMacrosProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

/**
 * Customizes requests for Dataspace collection rules.
 */
class DataspaceCollectionRuleAccessor extends AbstractDataspaceRuleAccessor<DataspaceCollectionRuleWrapper> {

    public DataspaceCollectionRuleAccessor(
            DataspaceCollectionRuleWrapper dataspaceRuleWrapper, Matcher hintMatcher, HttpServletRequest request) {
        super(dataspaceRuleWrapper, hintMatcher, request);
    }

    public String getCollectionName() throws APICustomizerException {
        // Resolves the collection name macro; customizeUri puts the result straight into the URI
        // path.
        return parameterMacrosAccessor.getParameterValue(ruleWrapper.getCollectionNameMacros(), false);
    }

    public String getSelector() throws APICustomizerException {

        // A value flagged as skipped becomes null, so appendIfNotNullNotEmpty leaves the where
        // term out.
        String value = parameterMacrosAccessor.getParameterValue(ruleWrapper.getSelectorMacros(), "where", true, false);

        if (ParameterMacrosProcessor.shouldSkip(value)) {
            value = null;
        }

        return value;
    }

    public List<Pair<String, String>> getColumns() throws APICustomizerException {

        List<Pair<String, String>> columns = new ArrayList<Pair<String, String>>();

        // With no columns configured the list stays empty, and onCustomizeQuery appends no
        // columns.
        if (ruleWrapper.getColumnsMacros() == null || ruleWrapper.getColumnsMacros().size() == 0) {
            return columns;
        }

        for (Pair<String, ParameterMacros> pair: ruleWrapper.getColumnsMacros()) {

            // The last flag is true for SELECT and DELETE and false for INSERT and UPDATE, the two
            // operations that need a value for each column.
            String value = parameterMacrosAccessor.getParameterValue(pair.second, pair.first, true,
                    ruleWrapper.getRule().getOperation() != DataspaceCollectionRule.DataspaceCollectionOperation.INSERT &&
                    ruleWrapper.getRule().getOperation() != DataspaceCollectionRule.DataspaceCollectionOperation.UPDATE);

            // Skip parameters marked as skipped.
            if (ParameterMacrosProcessor.shouldSkip(value)) {
                continue;
            }

            columns.add(new Pair<String, String>(pair.first, value));
        }

        return columns;
    }

    @Override
    protected void onCustomizeQuery(StringBuilder query) throws APICustomizerException {

        // Base parameters come first, then where, then the columns in their configured order.
        super.onCustomizeQuery(query);

        appendIfNotNullNotEmpty(query, "where", getSelector());
        for (Pair<String, String> pair: getColumns()) {

            // Skipped INSERT/UPDATE columns gets null or empty value. Error anyway.
            switch (ruleWrapper.getRule().getOperation()) {
                case INSERT:
                case UPDATE:
                    if (pair.second == null || pair.second.length() == 0) {
                        throw new APICustomizerException("Invalid INSERT/UPDATE operation. Value not set for column '" + pair.first + "'.");
                    }
                    break;

                // Should be null or empty.
                case SELECT:
                    // Example: a SELECT column that resolves to "42" fails here, because SELECT
                    // only names its columns.
                    if (pair.second != null && pair.second.length() > 0) {
                        throw new APICustomizerException("Invalid SELECT operation. Value is set for column '" + pair.first + "'.");
                    }
                    break;

                default:
                    break;
            }

            // DELETE columns are appended unchecked here; the wrapper already rejects any
            // configured DELETE columns.
            append(query, pair.first, pair.second);
        }
    }

    @Override
    public String customizeMethod() throws APICustomizerException {
        // Maps the operation to a method. An enum value outside the four handled cases throws
        // instead of falling back to a default.
        switch (ruleWrapper.getRule().getOperation()) {
            case INSERT:
                return "POST";
            case UPDATE:
                return "PUT";
            case SELECT:
                return "GET";
            case DELETE:
                return "DELETE";
            default:
                throw new APICustomizerException("Unknown operation " + ruleWrapper.getRule().getOperation());
        }
    }

    @Override
    public String customizeUri() throws APICustomizerException {
        // Example: a base URI of /ds and a collection named users give /ds/collection/users. The
        // name is appended as resolved.
        return super.customizeUri() + "/collection/" + getCollectionName();
    }
}
