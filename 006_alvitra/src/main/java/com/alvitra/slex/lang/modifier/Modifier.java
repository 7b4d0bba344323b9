package com.alvitra.slex.lang.modifier;

/**
 * A modifier of one keyword.
 */
public class Modifier extends AbstractModifier {
    private final String keyword;

    public Modifier(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public String match(String word) {
        return keyword.equalsIgnoreCase(word) ? keyword : null;
    }

    @Override
    public String getSyntax() {
        return keyword.toLowerCase();
    }
}
