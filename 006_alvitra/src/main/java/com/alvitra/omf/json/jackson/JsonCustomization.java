/*
 * Turns the parameters a client gives into a customization: Builder.fromMap stores each parameter
 * as given and parses the five it knows, matching names in any case, then build hands the
 * builder's state to the private constructor. Options never given stay null, so a caller can tell
 * an absent option from one set to false.
 */
package com.alvitra.omf.json.jackson;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * How a client asks for its JSON, from the parameters of its Accept header:
 * notation (type | top_element), notationlevel (levels, comma separated), prettyprint,
 * skipnulls, escapehtmlcharacters; other parameters (swagger, json.date_format...) are kept as
 * they are.
 */
public class JsonCustomization {
    /**
     * Every parameter as the client gave it, keys in their original case and in arrival order;
     * lookups here are case-sensitive, unlike the parsing in fromMap.
     */
    private final Map<String, String> parameters;
    private final JsonNotation notation;
    private final EnumSet<JsonNotationLevel> notationLevels;
    /**
     * These three are null when the parameter was absent, true when it was given an empty value or
     * "true" in any case, and false for any other value.
     */
    private final Boolean prettyPrint;
    private final Boolean skipnulls;
    private final Boolean escapeHtmlCharacters;

    private JsonCustomization(Builder builder) {
        // The map and set are taken from the builder as they are, so a later fromMap on the same
        // builder shows through here.
        parameters = builder.parameters;
        notation = builder.notation;
        notationLevels = builder.notationLevels;
        prettyPrint = builder.prettyPrint;
        skipnulls = builder.skipnulls;
        escapeHtmlCharacters = builder.escapeHtmlCharacters;
    }

    public static Builder builder() {
        return new Builder();
    }

    public JsonNotation getNotation() {
        return notation;
    }

    public EnumSet<JsonNotationLevel> getNotationLevels() {
        return notationLevels;
    }

    public Boolean getPrettyPrint() {
        return prettyPrint;
    }

    public Boolean getSkipnulls() {
        return skipnulls;
    }

    public Boolean getEscapeHtmlCharacters() {
        return escapeHtmlCharacters;
    }

    public boolean containsParameter(String name) {
        return parameters.containsKey(name);
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    /** The serializer's name with these parameters, so each customization gets its own serializer. */
    public String formatName(String name) {
        // TreeMap sorts the keys so the same parameters in any order give one name: "json" with
        // skipnulls="" and prettyprint="true" gives "json{prettyprint=true, skipnulls=}".
        return parameters.isEmpty() ? name : name + new TreeMap<>(parameters);
    }

    public static class Builder {
        private final Map<String, String> parameters = new LinkedHashMap<>();
        private JsonNotation notation;
        private EnumSet<JsonNotationLevel> notationLevels;
        private Boolean prettyPrint;
        private Boolean skipnulls;
        private Boolean escapeHtmlCharacters;

        public Builder fromMap(Map<String, String> map) {
            if (map == null) {
                return this;
            }
            // Stored before parsing, so unknown parameters are kept with their values.
            parameters.putAll(map);
            map.forEach((name, value) -> {
                switch (name.toLowerCase()) {
                    case "notation":
                        // Trimmed and upper-cased before valueOf, so " type " gives TYPE; a name
                        // that is no JsonNotation constant throws IllegalArgumentException.
                        notation = JsonNotation.valueOf(value.trim().toUpperCase());
                        break;
                    case "notationlevel":
                        // Each notationlevel parameter replaces the set; empty pieces are skipped,
                        // so "none, " gives just NONE and an empty value gives an empty set, not
                        // null.
                        notationLevels = EnumSet.noneOf(JsonNotationLevel.class);
                        Arrays.stream(value.split(",")).filter(level -> !level.trim().isEmpty())
                            .forEach(level -> notationLevels.add(JsonNotationLevel.valueOf(level.trim().toUpperCase())));
                        break;
                    case "prettyprint":
                        prettyPrint = value.isEmpty() || Boolean.parseBoolean(value);
                        break;
                    case "skipnulls":
                        skipnulls = value.isEmpty() || Boolean.parseBoolean(value);
                        break;
                    case "escapehtmlcharacters":
                        escapeHtmlCharacters = value.isEmpty() || Boolean.parseBoolean(value);
                        break;
                    default:
                }
            });
            return this;
        }

        public JsonNotation getNotation() {
            return notation;
        }

        public Builder setNotation(JsonNotation notation) {
            this.notation = notation;
            return this;
        }

        public EnumSet<JsonNotationLevel> getNotationLevels() {
            return notationLevels;
        }

        public Boolean getPrettyPrint() {
            return prettyPrint;
        }

        public JsonCustomization build() {
            return new JsonCustomization(this);
        }
    }
}
