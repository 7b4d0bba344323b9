package com.alvitra.slex.lang;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.slex.lang.modifier.AbstractModifier;
import com.alvitra.slex.lang.parameter.AbstractParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The syntax of one command: its action words, then its parameters in order, then its modifiers
 * in any order, words separated by spaces. A modifier added before a parameter may also stand
 * before it (RM -R &lt;path&gt;).
 */
public class DSLSyntax {
    private final String name;
    private String[] action = new String[0];
    private final List<AbstractParameter> parameters = new ArrayList<>();
    private final List<AbstractModifier> modifiers = new ArrayList<>();
    /** The number of parameters added before each modifier. */
    private final Map<AbstractModifier, Integer> modifierPositions = new HashMap<>();
    private String description;
    private String syntaxDescription;
    private final Set<OperationTag> tags = EnumSet.noneOf(OperationTag.class);
    private String examples;
    private String completionCommand;
    private String[] alias;
    private String initialVersion;
    private String status;

    public DSLSyntax(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DSLSyntax setAction(String action) {
        this.action = action.trim().split("\\s+");
        return this;
    }

    /** Other action words the command takes (ALTER TSKL for ALTER TASKLIST). */
    public DSLSyntax setAlias(String alias) {
        this.alias = alias.trim().split("\\s+");
        return this;
    }

    /** The version the command came with. */
    public DSLSyntax setInitialVersion(String initialVersion) {
        this.initialVersion = initialVersion;
        return this;
    }

    public DSLSyntax setStatus(String status) {
        this.status = status;
        return this;
    }

    public DSLSyntax addActionParameter(AbstractParameter parameter) {
        parameters.add(parameter);
        return this;
    }

    public DSLSyntax addParameter(AbstractParameter parameter) {
        return addActionParameter(parameter);
    }

    public DSLSyntax addModifier(AbstractModifier modifier) {
        modifiers.add(modifier);
        modifierPositions.put(modifier, parameters.size());
        return this;
    }

    /** The syntax text shown for the modifier added last. */
    public DSLSyntax setCompactSyntax(String compactSyntax) {
        modifiers.get(modifiers.size() - 1).setCompactSyntax(compactSyntax);
        return this;
    }

    public DSLSyntax setDescription(String description) {
        this.description = description;
        return this;
    }

    /** What the parameters and modifiers mean. */
    public DSLSyntax setSyntaxDescription(String syntaxDescription) {
        this.syntaxDescription = syntaxDescription;
        return this;
    }

    /** A subject the operation is listed under. */
    public DSLSyntax addTag(OperationTag tag) {
        tags.add(tag);
        return this;
    }

    /** A subject, by its name, the operation is listed under. */
    public DSLSyntax addTag(String tag) {
        return addTag(OperationTag.valueOf(tag));
    }

    public String getDescription() {
        return description;
    }

    public DSLSyntax setExamples(String examples) {
        this.examples = examples;
        return this;
    }

    public String getExamples() {
        return examples;
    }

    public String getSyntax() {
        StringBuilder syntax = new StringBuilder(String.join(" ", action).toLowerCase());
        parameters.forEach(parameter -> syntax.append(" <").append(parameter.getName()).append('>'));
        modifiers.forEach(modifier -> syntax.append(' ').append(modifier.getCompactSyntax()));
        return syntax.toString();
    }

    /** Whether the words start with this command's action. */
    public boolean matches(String[] words) {
        return matches(words, action) || alias != null && matches(words, alias);
    }

    private static boolean matches(String[] words, String[] action) {
        return words.length >= action.length
                && Arrays.equals(Arrays.copyOf(words, action.length), action, String.CASE_INSENSITIVE_ORDER);
    }

    /** Whether the words at the index start one of the modifiers, read as each modifier reads itself. */
    private boolean startsModifier(String[] words, int index) {
        for (AbstractModifier modifier : modifiers) {
            try {
                if (modifier.parse(words, index, new DSLStatement()) != index) {
                    return true;
                }
            } catch (ParsingException e) {
                return true;
            }
        }
        return false;
    }

    /** The command whose results complete this command's parameter as it is typed. */
    public DSLSyntax addCompletionCommand(String command) {
        this.completionCommand = command;
        return this;
    }

    public String getCompletionCommand() {
        return completionCommand;
    }

    /** Parses the words of a command that {@link #matches(String[])} this syntax. */
    public DSLStatement parse(String[] words) throws ParsingException {
        DSLStatement statement = new DSLStatement();
        statement.setOriginalStatement(String.join(" ", words));
        int index = matches(words, action) || alias == null ? action.length : alias.length;
        List<AbstractModifier> left = new ArrayList<>(modifiers);
        for (int position = 0; position < parameters.size(); position++) {
            index = parseModifiers(words, index, statement, left, position);
            AbstractParameter parameter = parameters.get(position);
            if (!parameter.isRequired() && (index >= words.length || startsModifier(words, index))) {
                continue;
            }
            if (index >= words.length) {
                throw new ParsingException(parameter.getName() + " is missing. Syntax: " + getSyntax());
            }
            index = parameter.parse(words, index, statement);
        }
        index = parseModifiers(words, index, statement, left, parameters.size());
        for (AbstractModifier modifier : left) {
            if (modifier.isRequired()) {
                throw new ParsingException(modifier.getSyntax() + " is missing. Syntax: " + getSyntax());
            }
        }
        if (index < words.length) {
            throw new ParsingException("'" + words[index] + "' is not expected. Syntax: " + getSyntax());
        }
        return statement;
    }

    /** Reads the modifiers left that may stand before the parameter at the position, in any order, each once. */
    private int parseModifiers(String[] words, int index, DSLStatement statement, List<AbstractModifier> left, int position) throws ParsingException {
        for (boolean found = true; found && index < words.length; ) {
            found = false;
            for (AbstractModifier modifier : left) {
                int next = modifierPositions.get(modifier) > position ? index : modifier.parse(words, index, statement);
                if (next != index) {
                    index = next;
                    left.remove(modifier);
                    found = true;
                    break;
                }
            }
        }
        return index;
    }
}
