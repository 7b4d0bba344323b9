/*
 * Handles "set session timeout N" with N in seconds. The constructor registers an integer
 * parameter limited to 0 through Integer.MAX_VALUE, and convertDslToSl parses it into a
 * Definition. invoke then passes the value to callable's session timeout rather than the reply
 * timeout.
 */
package com.alvitra.tools.slang;

import com.alvitra.sdo.operation.AbstractSLStatement;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.parameter.IntegerParameter;

public class SetSessionTimeoutOperation extends AbstractSessionOperation {
    private static final String NAME = "set session timeout";

    /**
     * The class is public, but the package-private constructor means only code in this package can
     * create it.
     */
    SetSessionTimeoutOperation() {
        createDSLSyntax(NAME);
        this.syntax
                .setAction("SET SESSION TIMEOUT")
                .addActionParameter(new IntegerParameter("timeout").setRange(0, Integer.MAX_VALUE));
        this.syntax.setDescription("Sets the wait time (in seconds) for a reply to SLANG request in dataspace or service session.\n" +
                "Default is the same as reply timeout (30 seconds).\n" +
                "Session timeout is not persistent.");
        this.syntax.setExamples("set session timeout 60");
    }

    @Override
    public SLStatement convertDslToSl(DSLStatement input) throws ParsingException {
        return new Definition(Integer.parseInt(input.getParameter("timeout").getValue()));
    }

    @Override
    public SLResponse invoke(SLStatement input, MFSession session, long timeout) throws Exception {
        // Converts seconds to milliseconds in long arithmetic: 45 becomes 45000.
        callable.setSessionTimeout(((Definition) input).timeout * 1000L);
        return new SLResponse();
    }

    /**
     * Holds the timeout in seconds between parsing and invoke.
     */
    static class Definition extends AbstractSLStatement {
        private long timeout;

        Definition(long timeout) {
            super(NAME);
            this.timeout = timeout;
        }
    }
}
