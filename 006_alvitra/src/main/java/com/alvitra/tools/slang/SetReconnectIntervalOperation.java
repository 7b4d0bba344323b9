/*
 * Handles "set reconnect interval N". The constructor registers a long parameter limited to 1
 * through Long.MAX_VALUE, convertDslToSl parses it into a Definition, and invoke passes it to
 * callable.
 */
package com.alvitra.tools.slang;

import com.alvitra.sdo.operation.AbstractSLStatement;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.parameter.LongParameter;

class SetReconnectIntervalOperation extends AbstractSessionOperation {
    private static final String NAME = "set reconnect interval";

    SetReconnectIntervalOperation() {
        createDSLSyntax(NAME);
        this.syntax
                .setAction("SET RECONNECT INTERVAL")
                .addActionParameter(new LongParameter("Interval").setRange(1, Long.MAX_VALUE));
        this.syntax.setDescription("Sets a time (in seconds) between successive reconnect attempts after connection break.\n" +
                "Default is 30 seconds.");
        this.syntax.setExamples("set reconnect interval 10");
    }

    @Override
    public SLStatement convertDslToSl(DSLStatement input) throws ParsingException {
        // Long.parseLong throws NumberFormatException for text that is not a long.
        return new Definition(Long.parseLong(input.getParameter("Interval").getValue()));
    }

    @Override
    public SLResponse invoke(SLStatement input, MFSession session, long timeout) throws Exception {
        // Unlike the timeout operations, the value is passed unchanged, with no conversion from
        // seconds.
        callable.setReconnectInterval(((Definition) input).reconnectInterval);
        return new SLResponse();
    }

    static class Definition extends AbstractSLStatement {
        private long reconnectInterval;

        Definition(long reconnectInterval) {
            super(NAME);
            this.reconnectInterval = reconnectInterval;
        }
    }
}
