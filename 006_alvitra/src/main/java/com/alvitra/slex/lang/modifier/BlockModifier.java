/*
 * Reads a keyword and the bracketed list after it into a named block of the statement. parse
 * gathers words from the keyword on until closed reports the brackets balanced, and checks that
 * the list starts and ends with this modifier's brackets. It then cuts the list at commas with
 * split and each element at spaces. The element modifiers run in order over those tokens, into a
 * fresh statement per element, and putBlock stores all the elements under the name. getSyntax
 * builds the text shown in syntax help and error messages.
 */
package com.alvitra.slex.lang.modifier;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.slex.lang.DSLStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A keyword followed by a list in brackets, its elements separated by commas:
 * {@code FACETS (key1 int 5, key2 string 'a, b')}. Each element is read by the block's modifiers,
 * in order, into a statement of its own; the statement keeps them as the block of the given name.
 * Quoted text and inner brackets are taken as they are.
 */
public class BlockModifier extends AbstractModifier {
    private final String keyword;
    private final String name;
    /**
     * The list must open and close with these brackets; setBrackets changes them, and closed
     * counts them besides round and curly ones.
     */
    private char open = '(';
    private char close = ')';
    private final List<AbstractModifier> modifiers = new ArrayList<>();

    public BlockModifier(String keyword, String name) {
        this.keyword = keyword;
        this.name = name;
    }

    public BlockModifier(String keyword, String name, boolean required) {
        this(keyword, name);
        this.required = required;
    }

    public BlockModifier setBrackets(char open, char close) {
        this.open = open;
        this.close = close;
        return this;
    }

    public BlockModifier addModifier(AbstractModifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    @Override
    public String match(String word) {
        // Only the whole keyword, compared case-insensitively, gives the block's name; parse
        // itself reads the keyword word by word.
        return keyword.equalsIgnoreCase(word) ? name : null;
    }

    @Override
    public int parse(String[] words, int index, DSLStatement statement) throws ParsingException {
        // With no word left the block is absent, so the caller gets the same index back.
        if (index >= words.length) {
            return index;
        }
        // The keyword's words, then the bracket (which may stand in the keyword's last word).
        String[] keywordWords = keyword.isEmpty() ? new String[0] : keyword.split("\\s+");
        StringBuilder text = new StringBuilder();
        int next = index;
        // Each keyword word but the last must equal its word; the last only has to start it, so
        // FACETS(key1 is read as the keyword plus the text (key1.
        for (int i = 0; i < keywordWords.length; i++, next++) {
            String word = next < words.length ? words[next] : "";
            boolean last = i == keywordWords.length - 1;
            if (!(last ? word.toUpperCase().startsWith(keywordWords[i].toUpperCase()) : word.equalsIgnoreCase(keywordWords[i]))) {
                return index;
            }
            // When the bracket is joined to the keyword, the rest of that word starts the text;
            // next is stepped here because break skips the loop's own step.
            if (last && word.length() > keywordWords[i].length()) {
                text.append(word.substring(keywordWords[i].length()));
                next++;
                break;
            }
        }
        // Words are taken until the brackets balance, so (key1 int 5, key2 string 'a, b') ends at
        // its last word, and what follows is left for later modifiers.
        while (next < words.length && !closed(text.toString())) {
            text.append(text.length() > 0 ? " " : "").append(words[next++]);
        }
        String block = text.toString().trim();
        // Text that does not open with the bracket, such as a word that merely starts with the
        // keyword, means these words are not this block; a keyword with nothing after it is
        // refused.
        if (block.isEmpty() || block.charAt(0) != open) {
            if (keywordWords.length == 0 || !text.toString().isEmpty()) {
                return index;
            }
            throw new ParsingException(keyword + " must be followed by a list in " + open + close + ".");
        }
        // A list that runs out of words before its brackets balance, or that does not end on the
        // close bracket, as in (a)x, is refused.
        if (!closed(block) || block.charAt(block.length() - 1) != close) {
            throw new ParsingException("The list of " + (keyword.isEmpty() ? name : keyword) + " is not closed by " + close + ".");
        }
        List<DSLStatement> elements = new ArrayList<>();
        // Commas inside quotes or inner brackets do not split, so 'a, b' stays one value.
        for (String element : split(block.substring(1, block.length() - 1), ',')) {
            // Runs of spaces give empty parts, which are dropped here.
            String[] tokens = split(element, ' ').stream().filter(token -> !token.isEmpty()).toArray(String[]::new);
            DSLStatement values = new DSLStatement();
            int at = 0;
            // Each element modifier reads from where the one before it stopped; an absent one
            // leaves the position unchanged.
            for (AbstractModifier modifier : modifiers) {
                at = modifier.parse(tokens, at, values);
            }
            // Tokens that no element modifier took make the whole command fail.
            if (at < tokens.length) {
                throw new ParsingException("'" + tokens[at] + "' is not expected in " + block + ".");
            }
            elements.add(values);
        }
        statement.putBlock(name, elements);
        return next;
    }

    /** Whether the text's brackets (outside quotes) are all closed and there was one. */
    private boolean closed(String text) {
        int depth = 0;
        boolean quoted = false;
        boolean opened = false;
        // Brackets inside quotes are not counted; a doubled quote flips the state twice and so
        // leaves it unchanged.
        for (char c : text.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && (c == '(' || c == '{' || c == open)) {
                depth++;
                opened = true;
            } else if (!quoted && (c == ')' || c == '}' || c == close)) {
                depth--;
            }
        }
        // opened keeps text that has no bracket yet, such as empty text, from counting as closed.
        return opened && depth == 0;
    }

    /** The text cut at the separator where it stands outside quotes and inner brackets. */
    static List<String> split(String text, char separator) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        int depth = 0;
        boolean quoted = false;
        for (char c : text.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && (c == '(' || c == '{')) {
                depth++;
            } else if (!quoted && (c == ')' || c == '}')) {
                depth--;
            }
            // The separator is dropped and each part is trimmed; text without a separator gives
            // one part, and empty text gives one empty part.
            if (c == separator && !quoted && depth == 0) {
                parts.add(part.toString().trim());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        parts.add(part.toString().trim());
        return parts;
    }

    @Override
    public String getSyntax() {
        // For example, keyword FACETS with element modifiers shown as a and b gives facets (a b,
        // ...).
        return (keyword.isEmpty() ? "" : keyword.toLowerCase() + " ") + open
                + modifiers.stream().map(AbstractModifier::getCompactSyntax).collect(Collectors.joining(" ")) + ", ..." + close;
    }
}
