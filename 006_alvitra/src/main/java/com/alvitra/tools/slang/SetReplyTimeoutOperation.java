/*
 * Handles "set reply timeout N" with N in seconds. The constructor registers an integer parameter
 * limited to 0 through Integer.MAX_VALUE, convertDslToSl parses it into a Definition, and invoke
 * passes it to callable in milliseconds.
 */
package com.alvitra.tools.slang;

import com.alvitra.sdo.operation.AbstractSLStatement;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.parameter.IntegerParameter;

class SetReplyTimeoutOperation extends AbstractSessionOperation {
    private static final String NAME = "set reply timeout";

    SetReplyTimeoutOperation() {
        createDSLSyntax(NAME);
        this.syntax
                .setAction("SET REPLY TIMEOUT")
                .addActionParameter(new IntegerParameter("timeout").setRange(0, Integer.MAX_VALUE));
        this.syntax.setDescription("Sets the wait time (in seconds) for a reply to SLANG request.\n" +
                "Default is 30 seconds.\n" +
                "This timeout is persistent between slang tool restarts.");
        this.syntax.setExamples("set reply timeout 60");
    }

    @Override
    public SLStatement convertDslToSl(DSLStatement input) throws ParsingException {
        // The int is widened to the long field, so the conversion below cannot overflow.
        return new Definition(Integer.parseInt(input.getParameter("timeout").getValue()));
    }

    @Override
    public SLResponse invoke(SLStatement input, MFSession session, long timeout) throws Exception {
        // Converts seconds to milliseconds: 60 becomes 60000. Even Integer.MAX_VALUE times 1000
        // fits in a long.
        callable.setReplyTimeout(((Definition) input).timeout * 1000L);
        return new SLResponse();
    }

    static class Definition extends AbstractSLStatement {
        private long timeout;

        Definition(long timeout) {
            super(NAME);
            this.timeout = timeout;
        }
    }
}
