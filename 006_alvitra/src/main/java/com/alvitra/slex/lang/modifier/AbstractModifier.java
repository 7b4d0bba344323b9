package com.alvitra.slex.lang.modifier;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.SyntaxHint;

import java.util.Arrays;

/**
 * An optional keyword of a command.
 */
public abstract class AbstractModifier {
    protected SyntaxHint syntaxHint;
    /** Whether the command must give this modifier. */
    protected boolean required;
    private String compactSyntax;

    public AbstractModifier setSyntaxHint(SyntaxHint syntaxHint) {
        this.syntaxHint = syntaxHint;
        return this;
    }

    /** The syntax text shown in place of the one built from the modifier's parts. */
    public AbstractModifier setCompactSyntax(String compactSyntax) {
        this.compactSyntax = compactSyntax;
        return this;
    }

    public String getCompactSyntax() {
        return compactSyntax != null ? compactSyntax : getSyntax();
    }

    /**
     * Reads this modifier from the words at the index into the statement.
     * @return the index after it, or the same index when the words there are not this modifier
     */
    public int parse(String[] words, int index, DSLStatement statement) throws ParsingException {
        // A keyword may take several words (BUILD MANIFEST).
        for (int next = index + 1; next <= words.length; next++) {
            String keyword = match(String.join(" ", Arrays.copyOfRange(words, index, next)));
            if (keyword != null) {
                statement.putModifier(keyword);
                return next;
            }
        }
        return index;
    }

    public AbstractModifier setRequired(boolean required) {
        this.required = required;
        return this;
    }

    public boolean isRequired() {
        return required;
    }

    public AbstractModifier setSyntaxHintSpace() {
        return setSyntaxHint(SyntaxHint.SPACE);
    }

    /** The keyword this modifier takes for the word, or null. */
    public abstract String match(String word);

    /** The syntax text of this modifier. */
    public abstract String getSyntax();
}
