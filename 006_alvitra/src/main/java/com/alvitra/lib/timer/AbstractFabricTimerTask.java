package com.alvitra.lib.timer;

/**
 * The work a FabricTimer runs each time it fires.
 */
public abstract class AbstractFabricTimerTask {
    public abstract void execute(FabricTimer timer);
}
