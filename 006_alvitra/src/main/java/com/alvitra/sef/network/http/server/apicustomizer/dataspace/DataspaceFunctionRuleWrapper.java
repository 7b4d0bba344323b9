/*
 * Prepares a function rule by parsing the function name and each named parameter into macros. The
 * constructor requires a function name. getMacroses adds the name and the parameters to the base
 * list, so the base validate scan covers them. validate limits which macros each of them may use,
 * depending on whether the rule is generic. createAccessor passes the wrapper to the per-request
 * function accessor.
 */
package com.alvitra.sef.network.http.server.apicustomizer.dataspace;

import com.alvitra.lib.utils.Pair;
import com.alvitra.sef.network.http.server.apicustomizer.APICustomizerException;
import com.alvitra.sef.network.http.server.apicustomizer.AbstractRuleAccessor;
import com.alvitra.sef.network.http.server.apicustomizer.GenericRule;
import com.alvitra.sef.network.http.server.apicustomizer.ParameterMacros;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

/**
 * Rule Wrap and Internal Presentation.
 * All internal logic is associated with Rule Wrapper.
 */
public class DataspaceFunctionRuleWrapper extends AbstractDataspaceRuleWrapper<DataspaceFunctionRule> {

    private ParameterMacros functionNameMacros;
    /**
     * Empty by default, so getMacroses and validate can iterate when no parameters are configured;
     * it is replaced by a new map when there are some.
     */
    private Map<String, ParameterMacros> parametersMacros = new HashMap<String, ParameterMacros>();

    public DataspaceFunctionRuleWrapper(DataspaceFunctionRule dataspaceFunctionRule) throws APICustomizerException {
        super(dataspaceFunctionRule);
        
        validateParameterNotNullNotEmpty(dataspaceFunctionRule.getFunctionName(), "functionName");
        
        // Never null, because the name was checked as non-empty just above. validate calls methods
        // on it without a null check.
        functionNameMacros = createParameterMacrosIfNotNullNotEmpty(dataspaceFunctionRule.getFunctionName());

        if (dataspaceFunctionRule.getParameters() != null && dataspaceFunctionRule.getParameters().size() > 0) {
            parametersMacros = new HashMap<String, ParameterMacros>();
            for (Map.Entry<Object, Object> entry: dataspaceFunctionRule.getParameters().entrySet()) {
                // An empty parameter value still yields a macro, and a null value is stored as
                // null.
                parametersMacros.put((String)entry.getKey(), createParameterMacrosIfNotNull((String) entry.getValue()));
            }
        }
    }

    public ParameterMacros getFunctionNameMacros() {
        return functionNameMacros;
    }

    public Map<String, ParameterMacros> getParametersMacros() {
        return parametersMacros;
    }

    @Override
    public List<Pair<String, ParameterMacros>> getMacroses() {

        List<Pair<String, ParameterMacros>> result = super.getMacroses();

        addIfNotNull(result, "functionName", getFunctionNameMacros());

        // Parameters go in under their bare keys, in HashMap order, without the null filter of
        // addIfNotNull.
        for (Map.Entry<String, ParameterMacros> entry: getParametersMacros().entrySet()) {
            result.add(new Pair<String, ParameterMacros>(entry.getKey(), entry.getValue()));
        }

        return result;
    }

    @Override
    public void validate() throws APICustomizerException {
        super.validate();
        validateParameterNotNullNotEmpty(getRule().getFunctionName(), "functionName");

        if (getRule() instanceof GenericRule) {
            // Under a generic rule, the name and the parameters may read the HTTP body, subject to
            // the base one-body-source scan. Only the query parameter map is refused.
            checkMacroNotSet("functionName", functionNameMacros, functionNameMacros.isUrlQueryParameterMap());

            if (parametersMacros != null) {
                for (Map.Entry<String, ParameterMacros> entry: parametersMacros.entrySet()) {
                    if (entry.getValue() != null) {
                        checkMacroNotSet("parameters." + entry.getKey(), entry.getValue(), entry.getValue().isUrlQueryParameterMap());
                    }
                }
            }
        } else {
            checkIsValue("functionName", functionNameMacros);
            if (parametersMacros != null) {
                for (Map.Entry<String, ParameterMacros> entry: parametersMacros.entrySet()) {
                    // A null parameter macro passes; any other must be a plain value.
                    checkIsValue("parameters." + entry.getKey(), entry.getValue());
                }
            }
        }
    }

    public AbstractRuleAccessor createAccessor(Matcher requestHintMatcher, HttpServletRequest request) {
        return new DataspaceFunctionRuleAccessor(this, requestHintMatcher, request);
    }
}
