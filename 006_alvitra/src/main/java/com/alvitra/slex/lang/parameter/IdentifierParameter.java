package com.alvitra.slex.lang.parameter;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.completion.CompletionAdviser;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * The name of an object: a letter or underscore, then letters, digits, underscores and dots; in
 * quotes any text. A name that is not required is left out when the word is not one (or is one of
 * its exclusion values, the keywords that may follow).
 */
public class IdentifierParameter extends AbstractParameter {
    private final Set<String> exclusionValues = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private String compactSyntax;
    private CompletionAdviser completionAdviser;

    public IdentifierParameter(String name) {
        super(name);
    }

    /** A word that is not taken as the name (a keyword that follows). */
    public IdentifierParameter addExclusionValue(String value) {
        exclusionValues.add(value);
        return this;
    }

    public IdentifierParameter addExclusionValues(String... values) {
        exclusionValues.addAll(Arrays.asList(values));
        return this;
    }

    @Override
    public IdentifierParameter setRequired(boolean required) {
        super.setRequired(required);
        return this;
    }

    /** The syntax text shown for the parameter. */
    public IdentifierParameter setCompactSyntax(String compactSyntax) {
        this.compactSyntax = compactSyntax;
        return this;
    }

    public String getCompactSyntax() {
        return compactSyntax != null ? compactSyntax : "<" + getName() + ">";
    }

    /** What offers the names as the parameter is typed. */
    public IdentifierParameter setCompletionAdviser(CompletionAdviser completionAdviser) {
        this.completionAdviser = completionAdviser;
        return this;
    }

    public CompletionAdviser getCompletionAdviser() {
        return completionAdviser;
    }

    @Override
    public int parse(String[] words, int index, DSLStatement statement) throws ParsingException {
        if (!words[index].startsWith("'") && (!words[index].matches("[A-Za-z_][A-Za-z0-9_.]*") || exclusionValues.contains(words[index]))) {
            if (!isRequired()) {
                return index;
            }
            throw new ParsingException("'" + words[index] + "' is not a name for " + getName() + ".");
        }
        return super.parse(words, index, statement);
    }

    @Override
    public void check(String value) throws ParsingException {
        if (value.isEmpty()) {
            throw new ParsingException(getName() + " must not be empty.");
        }
    }
}
