/*
 * Handles "set reconnect attempts N". The constructor registers an integer parameter with no
 * range, convertDslToSl parses it into a Definition, and invoke passes the count to callable.
 */
package com.alvitra.tools.slang;

import com.alvitra.sdo.operation.AbstractSLStatement;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.parameter.IntegerParameter;

class SetReconnectAttemptsOperation extends AbstractSessionOperation {
    private static final String NAME = "set reconnect attempts";

    SetReconnectAttemptsOperation() {
        createDSLSyntax(NAME);
        this.syntax
                .setAction("SET RECONNECT ATTEMPTS")
                .addActionParameter(new IntegerParameter("Attempts"));
        this.syntax.setDescription("Sets a number of reconnect attempts after connection break.\n" +
                "Default is -1.\n" +
                "Negative value means that a number of reconnect attempts is not limited (until successful connecting).");
        this.syntax.setExamples("set reconnect attempts 3");
    }

    @Override
    public SLStatement convertDslToSl(DSLStatement input) throws ParsingException {
        // Integer.parseInt throws NumberFormatException for text that is not an int.
        return new Definition(Integer.parseInt(input.getParameter("Attempts").getValue()));
    }

    @Override
    public SLResponse invoke(SLStatement input, MFSession session, long timeout) throws Exception {
        // The count is passed unchanged; the cast expects this class's Definition.
        callable.setReconnectAttempts(((Definition) input).reconnectAttempts);
        return new SLResponse();
    }

    static class Definition extends AbstractSLStatement {
        private int reconnectAttempts;

        Definition(int reconnectAttempts) {
            super(NAME);
            this.reconnectAttempts = reconnectAttempts;
        }
    }
}
