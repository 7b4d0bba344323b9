/*
 * Splits one command word into several sub-parameters at a delimiter character, checks each part
 * with its own parameter and stores it in the statement under that parameter's name. The number of
 * parts decides how many optional sub-parameters are skipped, and findOptional picks which ones:
 * from the front, or from the back in reverse order. Sub-parameters are added in order through the
 * builder-style setters before parse is called.
 */
package com.alvitra.slex.lang.parameter;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.completion.CompletionAdviser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Parameters given in one word, split by a delimiter: &lt;TaskListName&gt;.&lt;TaskName&gt;. With
 * fewer parts than parameters, those not required are left out: the first ones, or in reverse
 * order the last ones.
 */
public class CompoundParameter extends AbstractParameter {
    private final List<AbstractParameter> parameters = new ArrayList<>();
    private boolean reverseOrder;
    private char delimiter = '.';
    private String compactSyntax;
    private CompletionAdviser<?> completionAdviser;

    public CompoundParameter() {
        super(null);
    }

    public CompoundParameter setReverseOrder(boolean reverseOrder) {
        this.reverseOrder = reverseOrder;
        return this;
    }

    public CompoundParameter setParametersDelimiter(char delimiter) {
        this.delimiter = delimiter;
        return this;
    }

    public CompoundParameter addParameter(AbstractParameter parameter) {
        parameters.add(parameter);
        return this;
    }

    public CompoundParameter setCompactSyntax(String compactSyntax) {
        this.compactSyntax = compactSyntax;
        return this;
    }

    public CompoundParameter setCompletionAdviser(CompletionAdviser<?> completionAdviser) {
        this.completionAdviser = completionAdviser;
        return this;
    }

    public CompletionAdviser<?> getCompletionAdviser() {
        return completionAdviser;
    }

    @Override
    public String getName() {
        return compactSyntax != null ? compactSyntax
                : parameters.stream().map(AbstractParameter::getName).collect(Collectors.joining(String.valueOf(delimiter)));
    }

    @Override
    public int parse(String[] words, int index, DSLStatement statement) throws ParsingException {
        // The split limit of -1 keeps trailing empty parts, so "a." gives the two parts "a" and ""
        // rather than one; the empty part then goes to its parameter's check.
        String[] parts = DSLStatement.unquote(words[index]).split(Pattern.quote(String.valueOf(delimiter)), -1);
        int optional = (int) parameters.stream().filter(parameter -> !parameter.isRequired()).count();
        int leftOut = parameters.size() - parts.length;
        // Take three parameters of which one is optional: two parts leave out one and pass, one
        // part would leave out two and fails, and four parts give a negative count and fail.
        if (leftOut < 0 || leftOut > optional) {
            throw new ParsingException("'" + words[index] + "' is not " + getName() + ".");
        }
        List<AbstractParameter> given = new ArrayList<>(parameters);
        // Removal works on a copy, so parameters keeps every member for later parses; since
        // leftOut never exceeds the optional count, findOptional finds one on each pass here.
        for (int i = 0; i < leftOut; i++) {
            given.remove(findOptional(given));
        }
        for (int i = 0; i < parts.length; i++) {
            // Each part goes only through the sub-parameter's check, not its parse, so word-level
            // handling done in parse does not apply to parts.
            given.get(i).check(parts[i]);
            statement.putParameter(given.get(i).getName(), parts[i]);
        }
        return index + 1;
    }

    /** The optional parameter left out first: the first one, or in reverse order the last one. */
    private int findOptional(List<AbstractParameter> given) {
        for (int i = 0; i < given.size(); i++) {
            int at = reverseOrder ? given.size() - 1 - i : i;
            if (!given.get(at).isRequired()) {
                return at;
            }
        }
        return -1;
    }

    @Override
    public void check(String value) {
    }
}
