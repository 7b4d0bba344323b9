package com.alvitra.omf.json.utils;

import java.util.LinkedHashMap;
import java.util.Objects;

/**
 * A JSON document as its tokens: each key token with its value token, in document order, and the
 * way the document is displayed.
 */
public class TokenizedJson extends LinkedHashMap<TokenizedJson.TokenizedJsonKey, TokenizedJson.TokenizedJsonValue> {

    /** How the document is displayed: on one line, or indented. */
    public enum DisplayType {
        COMPACT,
        PRETTY
    }

    private DisplayType displayType = DisplayType.COMPACT;

    public DisplayType getDisplayType() {
        return displayType;
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
    }

    @Override
    public boolean equals(Object object) {
        return super.equals(object) && object instanceof TokenizedJson && displayType == ((TokenizedJson) object).displayType;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /** A key token: the name of a member. */
    public static class TokenizedJsonKey {
        private final String token;

        public TokenizedJsonKey(String token) {
            this.token = token;
        }

        @Override
        public boolean equals(Object object) {
            return object instanceof TokenizedJsonKey && Objects.equals(token, ((TokenizedJsonKey) object).token);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(token);
        }
    }

    /** A value token: the JSON text of a member's value. */
    public static class TokenizedJsonValue {
        private final String token;

        public TokenizedJsonValue(String token) {
            this.token = token;
        }

        @Override
        public boolean equals(Object object) {
            return object instanceof TokenizedJsonValue && Objects.equals(token, ((TokenizedJsonValue) object).token);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(token);
        }
    }
}
