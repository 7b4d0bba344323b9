/*
 * Handles "set noheader TRUE|FALSE". The two modifiers form a single choice, which convertDslToSl
 * reduces to a boolean in a Definition, and invoke passes that boolean to callable.
 */
package com.alvitra.tools.slang;

import com.alvitra.sdo.operation.AbstractSLStatement;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.SyntaxHint;
import com.alvitra.slex.lang.modifier.ChoiceModifier;
import com.alvitra.slex.lang.modifier.Modifier;

class SetNoHeaderOperation extends AbstractSessionOperation {
    private static final String NAME = "set noheader";

    SetNoHeaderOperation() {
        createDSLSyntax(NAME);
        this.syntax.setAction("SET NOHEADER");
        this.syntax.addModifier(new ChoiceModifier()
                        .addModifier(new Modifier("TRUE"))
                        .addModifier(new Modifier("FALSE"))
                        .setSyntaxHint(SyntaxHint.SPACE));
        this.syntax.setDescription("Enables or disables a suppression of header in table responses.");
        this.syntax.setExamples("set noheader true");
    }

    @Override
    public SLStatement convertDslToSl(DSLStatement input) throws ParsingException {
        // Only the TRUE modifier gives true. "set noheader false" or a missing choice gives false.
        return new Definition(input.getModifier("TRUE").isPresent());
    }

    @Override
    public SLResponse invoke(SLStatement input, MFSession session, long timeout) throws Exception {
        // The cast expects the Definition produced by convertDslToSl above.
        callable.setNoHeader(((Definition) input).noHeader);
        return new SLResponse();
    }

    static class Definition extends AbstractSLStatement {
        private boolean noHeader;

        Definition(boolean noHeader) {
            super(NAME);
            this.noHeader = noHeader;
        }
    }
}
