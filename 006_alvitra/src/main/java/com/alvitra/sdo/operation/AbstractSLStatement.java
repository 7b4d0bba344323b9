package com.alvitra.sdo.operation;

/**
 * Base of the statements that operations build from parsed commands.
 */
public abstract class AbstractSLStatement implements SLStatement {
    private final String name;

    protected AbstractSLStatement(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
