/*
 * Handles "set max column width N". The constructor registers the syntax with an integer width
 * limited to 0 through Integer.MAX_VALUE. convertDslToSl turns the parsed text into a Definition,
 * and invoke passes the width to callable.
 */
package com.alvitra.tools.slang;

import com.alvitra.sdo.operation.AbstractSLStatement;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sdo.rowset.RowSetPrinter;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.parameter.IntegerParameter;

class SetMaxColumnWidthOperation extends AbstractSessionOperation {

    private static final String NAME = "set max column width";

    SetMaxColumnWidthOperation() {
        createDSLSyntax(NAME);
        this.syntax
                .setAction("SET MAX COLUMN WIDTH")
                .addActionParameter(new IntegerParameter("width").setRange(0, Integer.MAX_VALUE));
        this.syntax.setDescription("Sets a max column width of table responses.\nDefault is " + RowSetPrinter.DEFAULT_MAX_COLUMN_WIDTH + ".");
        this.syntax.setExamples("set max column width 80");
    }

    @Override
    public SLStatement convertDslToSl(DSLStatement input) throws ParsingException {
        // Integer.parseInt throws NumberFormatException if the parameter text is not an int.
        return new Definition(Integer.parseInt(input.getParameter("width").getValue()));
    }

    @Override
    public SLResponse invoke(SLStatement input, MFSession session, long timeout) throws Exception {
        // The cast expects a Definition built by this class; any other statement type causes a
        // ClassCastException.
        callable.setMaxColumnWidth(((Definition) input).width);
        return new SLResponse();
    }

    static class Definition extends AbstractSLStatement {
        private int width;

        Definition(int width) {
            super(NAME);
            this.width = width;
        }
    }
}
