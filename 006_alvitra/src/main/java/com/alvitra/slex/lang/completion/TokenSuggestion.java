package com.alvitra.slex.lang.completion;

import java.io.Serializable;
import java.util.Objects;

/**
 * One word offered to complete a command, of a group, typed up to its offset.
 */
public class TokenSuggestion implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String token;
    private final SuggestionGroup group;
    private int offset;

    public TokenSuggestion(String token, SuggestionGroup group) {
        this.token = token;
        this.group = group;
    }

    /** The part of the token already typed. */
    public TokenSuggestion setOffset(String typed) {
        this.offset = token.startsWith(typed) ? typed.length() : 0;
        return this;
    }

    public String getToken() {
        return token;
    }

    public SuggestionGroup getGroup() {
        return group;
    }

    /** The token after the part already typed. */
    public String getRest() {
        return token.substring(offset);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TokenSuggestion && token.equals(((TokenSuggestion) other).token) && group == ((TokenSuggestion) other).group;
    }

    @Override
    public int hashCode() {
        return Objects.hash(token, group);
    }

    @Override
    public String toString() {
        return token;
    }
}
