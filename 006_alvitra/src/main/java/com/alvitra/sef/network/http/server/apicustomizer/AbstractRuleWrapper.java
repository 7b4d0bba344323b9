/*
 * Turns a configured rule into matchers and parameter macros, and checks that the combination is
 * usable. The constructor validates the external URI and HTTP method, builds the URI matcher, and
 * then builds every macro against that matcher, so the matcher must exist first. getMacroses lists
 * the named macros, and subclasses extend that list. validate walks the list to allow only one
 * source for the HTTP body. Subclasses add their own fields and checks and supply createAccessor,
 * which binds the wrapper to one request.
 */
package com.alvitra.sef.network.http.server.apicustomizer;

import com.alvitra.lib.utils.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

/**
 * Rule Wrap and Internal Presentation.
 * All internal logic is associated with Rule Wrapper.
 *
 * @param <T> wrapped rule type
 */
public abstract class AbstractRuleWrapper<T extends AbstractRule> {

    /**
     * Kept as given, and validate reads it again. A change to the rule after construction
     * therefore affects validate but not the macros already built from it.
     */
    private T rule;
    private HintsMatcher hintsMatcher;
    private UriMatcher uriMatcher;
    private ParameterMacros requestFormatMacros;
    private ParameterMacros responseFormatMacros;
    private ParameterMacros responseMimeTypeMacros;
    /**
     * Null unless the external URI declares a "*" parameter. In that case it holds the fixed macro
     * uri{*}, which getMacroses lists as "uriTail".
     */
    private ParameterMacros uriTailMacros;

    public AbstractRuleWrapper(T rule) throws APICustomizerException {

        this.rule = rule;

        // Built from the four hint strings before any validation, so it is created even for a rule
        // that then fails the checks below.
        hintsMatcher = new HintsMatcher(rule.getRequestHintJSON(), rule.getResponseHintJSON(), rule.getRequestHintXML(),
                rule.getResponseHintXML());

        validateParameterNotNullNotEmpty(rule.getExternalURI(), "externalURI");
        validateParameterNotNullNotEmpty(rule.getHttpMethod(), "httpMethod");

        // Every macro below is parsed against this matcher, so it must be assigned before any
        // createParameterMacros call; an earlier call would pass null.
        uriMatcher = new UriMatcher(rule.getExternalURI());
        requestFormatMacros = createParameterMacrosIfNotNullNotEmpty(rule.getRequestFormat());
        responseFormatMacros = createParameterMacrosIfNotNullNotEmpty(rule.getResponseFormat());
        responseMimeTypeMacros = createParameterMacrosIfNotNullNotEmpty(rule.getResponseMimeType());

        // Should be after uriMatcher initialization.
        if (uriMatcher.existsParameter("*")) {
            uriTailMacros = createParameterMacrosIfNotNullNotEmpty("uri{*}");
        }
    }

    /**
     * Treats null and the empty string alike and returns null for both, so an absent value and a
     * blank one both leave the field unset.
     */
    protected ParameterMacros createParameterMacrosIfNotNullNotEmpty(String value) throws APICustomizerException {

        if (value != null && value.length() > 0) {
            return new ParameterMacros(value, uriMatcher);
        }

        return null;
    }

    /**
     * Unlike the method above, an empty string still yields a macro and only null returns null.
     * Subclasses use it for map entries such as cookies and function parameters.
     */
    protected ParameterMacros createParameterMacrosIfNotNull(String value) throws APICustomizerException {

        if (value != null) {
            return new ParameterMacros(value, uriMatcher);
        }

        return null;
    }

    public T getRule() {
        return rule;
    }

    public HintsMatcher getHintsMatcher() {
        return hintsMatcher;
    }

    public UriMatcher getUriMatcher() {
        return uriMatcher;
    }

    public ParameterMacros getRequestFormatMacros() {
        return requestFormatMacros;
    }

    public ParameterMacros getResponseFormatMacros() {
        return responseFormatMacros;
    }

    public ParameterMacros getResponseMimeTypeMacros() {
        return responseMimeTypeMacros;
    }

    public ParameterMacros getUriTailMacros() {
        return uriTailMacros;
    }

    /**
     * Enumerate all macroses of the rule.
     *
     * @return list of parameter name and macros pairs
     */
    public List<Pair<String, ParameterMacros>> getMacroses() {

        // Builds a fresh list on each call in the fixed order requestFormat, responseFormat,
        // responseMimeType, uriTail, leaving out unset ones. Subclass overrides call this and
        // append to the result.
        List<Pair<String, ParameterMacros>> result = new ArrayList<Pair<String, ParameterMacros>>();

        addIfNotNull(result, "requestFormat", getRequestFormatMacros());
        addIfNotNull(result, "responseFormat", getResponseFormatMacros());
        addIfNotNull(result, "responseMimeType", getResponseMimeTypeMacros());
        addIfNotNull(result, "uriTail", getUriTailMacros());

        return result;
    }

    public static void validateParameterNotNull(Object parameter, String parameterName) throws APICustomizerException {
        if (parameter == null) {
            throw new APICustomizerException("Parameter '" + parameterName + "' not set");
        }
    }

    public static void validateParameterNotNullNotEmpty(String parameter, String parameterName) throws APICustomizerException {
        if (parameter == null || parameter.length() == 0) {
            throw new APICustomizerException("Parameter '" + parameterName + "' not set or empty.");
        }
    }

    /**
     * Re-reads the required strings from the rule itself, then limits where each macro may take
     * its value from, then scans getMacroses, including any entries added by subclass overrides.
     */
    public void validate() throws APICustomizerException {

        validateParameterNotNullNotEmpty(rule.getExternalURI(), "externalURI");
        validateParameterNotNullNotEmpty(rule.getHttpMethod(), "httpMethod");

        // For a generic rule, the formats and the MIME type may not read the HTTP body, its bytes
        // or the query parameter map. Any other rule allows only macros that are plain values.
        if (rule instanceof GenericRule) {
            if (requestFormatMacros != null) {
                checkMacroNotSet("requestFormat", requestFormatMacros, requestFormatMacros.isHttpContent() || requestFormatMacros.isHttpContentBytes() || requestFormatMacros.isUrlQueryParameterMap());
            }
            if (responseFormatMacros != null) {
                checkMacroNotSet("responseFormat", responseFormatMacros, responseFormatMacros.isHttpContent() || responseFormatMacros.isHttpContentBytes() || responseFormatMacros.isUrlQueryParameterMap());
            }
            if (responseMimeTypeMacros != null) {
                checkMacroNotSet("responseMimeType", responseMimeTypeMacros, responseMimeTypeMacros.isHttpContent() || responseMimeTypeMacros.isHttpContentBytes() || responseMimeTypeMacros.isUrlQueryParameterMap());
            }
        } else {
            checkIsValue("requestFormat", requestFormatMacros);
            checkIsValue("responseFormat", responseFormatMacros);
            checkIsValue("responseMimeType", responseMimeTypeMacros);
        }

        // Holds the first pair seen that reads the body and the latest pair marked multipart.
        // Example: requestFormat with http{content} and a later entry with http{content-bytes}
        // throws at the second; one body reader plus any multipart entry throws as soon as both
        // have been seen.
        Pair<String, ParameterMacros> lastHttpContent = null;
        Pair<String, ParameterMacros> lastHttpMultipart = null;
        for (Pair<String, ParameterMacros> pair: getMacroses()) {
            // Only one parameter may use http{content}.
            if (pair.second.isHttpContent() || pair.second.isHttpContentBytes()) {

                if (lastHttpContent != null) {
                    throw new APICustomizerException(
                            "http{content} or http{content-bytes} can be set for one parameter only, " +
                                    "but set for " + lastHttpContent.first + " and " + pair.first + ".");
                }

                lastHttpContent = pair;
            }

            // A single pair can be both a body reader and multipart; it then fills both slots, and
            // the check below rejects it on its own.
            if (pair.second.isHttpMultipart()) {
                lastHttpMultipart = pair;
            }

            // http{content} and http{multipart} are not allowed together.
            if (lastHttpContent != null && lastHttpMultipart != null) {
                throw new APICustomizerException(
                        "http{content}/http{content-bytes} or http{multipart[]} can be set for one parameter only, " +
                                "but set for " + lastHttpContent.first + " and " + lastHttpMultipart.first + ".");
            }
        }
    }

    /**
     * Throws only when the caller's flag is true. Each caller computes the flag itself, so each
     * parameter can forbid a different set of macros.
     */
    protected void checkMacroNotSet(String parameterName, ParameterMacros parameterMacro, boolean macrosIsSet) throws APICustomizerException {

        if (macrosIsSet) {
            throw new APICustomizerException("Macro + '" + parameterMacro.getParameter() + "' not allowed for parameter '" + parameterName + "'.");
        }
    }

    /**
     * A null macro passes, so an unset optional parameter never fails this check.
     */
    protected void checkIsValue(String parameterName, ParameterMacros parameterMacro) throws APICustomizerException {

        if (parameterMacro != null && !parameterMacro.isAsValue()) {
            throw new APICustomizerException("Macros for '" + parameterName + "' not allowed for non Generic Service Rule.");
        }
    }

    protected void addIfNotNull(List<Pair<String, ParameterMacros>> result, String name, ParameterMacros macros) {
        if (macros != null) {
            result.add(new Pair<>(name, macros));
        }
    }

    /**
     * Each subclass returns the accessor that matches its rule, built for one request and its hint
     * match.
     */
    public abstract AbstractRuleAccessor<AbstractRuleWrapper<T>> createAccessor(Matcher requestHintMatcher, HttpServletRequest request);
}
