package com.alvitra.ds.core;

/**
 * Enumerations representing the states in which the database engine can be in.
 */
public enum DataspaceStoreState
{

    /** The DataspaceStore is shutdown. */
    SHUTDOWN,

    /** The DataspaceStore is being opened. */
    OPENING,

    /** The DataspaceStore is online and is fully functional. */
    ONLINE,

    RECOVERY_FAILED,

    SUSPECT,

    CLOSING;


    /**
     * SUSPECT still counts as online. OPENING and CLOSING count as neither online nor started.
     */
    public boolean isOnline()
    {
        switch (this)
        {
            case ONLINE:
            case SUSPECT:
                return true;

            default:
                return false;
        }
    }

    public boolean isStarted()
    {
        switch (this)
        {
            case ONLINE:
            case SUSPECT:
            // Started but not online, so isStarted is true while isOnline is false.
            case RECOVERY_FAILED:
                return true;

            default:
                return false;
        }
    }
}
