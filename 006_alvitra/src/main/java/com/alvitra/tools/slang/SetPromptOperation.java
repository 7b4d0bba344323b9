/*
 * Handles "set prompt basic|extended". convertDslToSl turns the chosen value into a boolean in a
 * Definition, and invoke switches callable's prompt type only when it differs.
 */
package com.alvitra.tools.slang;

import com.alvitra.sdo.operation.AbstractSLStatement;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.modifier.ChoiceModifier;

class SetPromptOperation extends AbstractSessionOperation {
    private static final String NAME = "set prompt";

    SetPromptOperation() {
        createDSLSyntax(NAME);
        this.syntax.setAction("SET PROMPT");
        this.syntax.addModifier(new ChoiceModifier("PromptType")
                        .addPossibleValues("basic", "extended")
                        .setSyntaxHintSpace());
        this.syntax.setDescription("Sets the type of prompt.");
        this.syntax.setExamples("set prompt basic\nset prompt extended");
    }

    @Override
    public SLStatement convertDslToSl(DSLStatement input) throws ParsingException {
        // Example: "set prompt extended" gives false, because the test looks only for "basic".
        return new Definition(input.existsModifier("basic"));
    }

    @Override
    public SLResponse invoke(SLStatement input, MFSession session, long timeout) throws Exception {
        boolean basicPrompt = ((Definition) input).basicPrompt;
        // If the requested type is already active, the setter is not called, so repeating the
        // current type does nothing.
        if (basicPrompt != callable.isBasicPrompt()) {
            callable.setBasicPrompt(basicPrompt);
        }
        return new SLResponse();
    }

    static class Definition extends AbstractSLStatement {
        private boolean basicPrompt;

        Definition(boolean basicPrompt) {
            super(NAME);
            this.basicPrompt = basicPrompt;
        }
    }
}
