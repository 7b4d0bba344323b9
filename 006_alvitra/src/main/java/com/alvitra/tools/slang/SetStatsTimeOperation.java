/*
 * Parses the "set stats time on|off" command and, when run, sets the statement-timing flag on this
 * operation's callable. The constructor builds the DSL syntax as a choice of ON or OFF.
 * convertDslToSl turns a parsed statement into a Definition holding a single boolean. invoke reads
 * that boolean back and passes it to the callable.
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

class SetStatsTimeOperation extends AbstractSessionOperation {

    private static final String NAME = "set stats time";

    SetStatsTimeOperation() {
        createDSLSyntax(NAME);
        syntax.setAction("SET STATS TIME");
        syntax.addModifier(
                new ChoiceModifier()
                        .addModifier(new Modifier("ON"))
                        .addModifier(new Modifier("OFF"))
                        .setSyntaxHint(SyntaxHint.SPACE));
        syntax.setDescription("" +
                "set stats time on  - Enables to show a time of a command execution.\n" +
                "set stats time off - Disables showing a time of a command execution."
        );
    }

    @Override
    public SLStatement convertDslToSl(DSLStatement statement) throws ParsingException {
        // The flag is true only when the ON modifier is present, so OFF, or any statement without
        // ON, gives false.
        return new Definition(statement.getModifier("ON").isPresent());
    }

    @Override
    public SLResponse invoke(SLStatement statement, MFSession session, long timeout) throws Exception {

        // set configuration option
        callable.setStatsTimeOn(((Definition)statement).on);
        // return response
        return new SLResponse();
    }

    /**
     * Carries the parsed on/off choice from convertDslToSl to invoke, under the operation's
     * command name.
     */
    static class Definition extends AbstractSLStatement {
        private boolean on;
        Definition(boolean on) {
            super(NAME);
            this.on = on;
        }
    }
}
