package com.alvitra.slex.lang;

/**
 * The syntax side of a statement being typed.
 */
public class DSLStatementSyntax {

    /** A statement being completed: the text typed so far. */
    public static class DSLStatementCompletion {
        private final String typed;

        public DSLStatementCompletion(String typed) {
            this.typed = typed;
        }

        public String getTyped() {
            return typed;
        }
    }
}
