/*
 * Wraps a rule that forwards a request to a customized URI and method, and adds cookie macros to
 * the base set. The constructor requires both customized fields, parses the customized URI against
 * the base URI matcher, and builds one macro per cookie. validate adds checks for these fields.
 * getMacroses appends the cookies, so the base body-source scan also covers them.
 */
package com.alvitra.sef.network.http.server.apicustomizer.any;

import com.alvitra.lib.utils.Pair;
import com.alvitra.sef.network.http.server.apicustomizer.APICustomizerException;
import com.alvitra.sef.network.http.server.apicustomizer.AbstractRuleAccessor;
import com.alvitra.sef.network.http.server.apicustomizer.AbstractRuleWrapper;
import com.alvitra.sef.network.http.server.apicustomizer.ParameterMacros;
import com.alvitra.sef.network.http.server.apicustomizer.UriMacros;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

public class AnyRuleWrapper extends AbstractRuleWrapper<AnyRule> {

    private UriMacros customizedUriMacros;
    /**
     * Starts as an empty map, so getMacroses can iterate without a null check when no cookies are
     * configured.
     */
    private Map<String, ParameterMacros> cookiesMacros = new HashMap<String, ParameterMacros>();

    public AnyRuleWrapper(AnyRule anyRule) throws APICustomizerException {
        super(anyRule);
        
        validateParameterNotNullNotEmpty(anyRule.getCustomizedUri(), "customizedUri");
        validateParameterNotNullNotEmpty(anyRule.getCustomizedMethod(), "customizedMethod");
        
        // getUriMatcher is already set here because the super constructor has finished.
        customizedUriMacros = new UriMacros(anyRule.getCustomizedUri(), getUriMatcher());

        if (anyRule.getCookies() != null && anyRule.getCookies().size() > 0) {
            cookiesMacros = new HashMap<String, ParameterMacros>();
            for (Map.Entry<Object, Object> entry: anyRule.getCookies().entrySet()) {
                // Keys and values are cast to String. An empty value still yields a macro, and a
                // null value is stored as null.
                cookiesMacros.put((String)entry.getKey(), createParameterMacrosIfNotNull((String) entry.getValue()));
            }
        }
    }

    @Override
    public void validate() throws APICustomizerException {
        super.validate();
        validateParameterNotNullNotEmpty(getRule().getCustomizedUri(), "customizedUrl");
        validateParameterNotNullNotEmpty(getRule().getCustomizedMethod(), "customizedMethod");

        if (cookiesMacros != null) {
            for (Map.Entry<String, ParameterMacros> entry: cookiesMacros.entrySet()) {
                if (entry.getValue() != null) {
                    // Cookies may not use the query parameter map. Body macros are left to the
                    // base scan, which allows only one body source.
                    checkMacroNotSet("cookies." + entry.getKey(), entry.getValue(), entry.getValue().isUrlQueryParameterMap());
                }
            }
        }
    }

    public AbstractRuleAccessor createAccessor(Matcher requestHintMatcher, HttpServletRequest request) {
        return new AnyRuleAccessor(this, requestHintMatcher, request);
    }

    public UriMacros getCustomizedUriMacros() {
        return customizedUriMacros;
    }

    public Map<String, ParameterMacros> getCookiesMacros() {
        return cookiesMacros;
    }

    @Override
    public List<Pair<String, ParameterMacros>> getMacroses() {

        List<Pair<String, ParameterMacros>> result = super.getMacroses();

        // Cookies are added under their bare names, without the null filter that addIfNotNull
        // applies. Because the map is a HashMap, their position in the list is not fixed.
        for (Map.Entry<String, ParameterMacros> entry: getCookiesMacros().entrySet()) {
            result.add(new Pair<String, ParameterMacros>(entry.getKey(), entry.getValue()));
        }

        return result;
    }
}
