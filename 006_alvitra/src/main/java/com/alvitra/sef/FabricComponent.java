package com.alvitra.sef;

/**
 * A component hosted by a fabric node.
 */
public interface FabricComponent {
    String getName();

    String getType();
}
