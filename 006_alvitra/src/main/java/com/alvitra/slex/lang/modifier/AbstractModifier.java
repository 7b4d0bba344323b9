package com.alvitra.slex.lang.modifier;

import com.alvitra.slex.lang.SyntaxHint;

/**
 * An optional keyword of a command.
 */
public abstract class AbstractModifier {
    protected SyntaxHint syntaxHint;

    public AbstractModifier setSyntaxHint(SyntaxHint syntaxHint) {
        this.syntaxHint = syntaxHint;
        return this;
    }

    public AbstractModifier setSyntaxHintSpace() {
        return setSyntaxHint(SyntaxHint.SPACE);
    }

    /** The keyword this modifier takes for the word, or null. */
    public abstract String match(String word);

    /** The syntax text of this modifier. */
    public abstract String getSyntax();
}
