package com.alvitra.tools.log.monitor;

/**
 * The log monitor's name for the shared helpers of {@link com.alvitra.lib.utils.Utils}.
 */
public class Utils extends com.alvitra.lib.utils.Utils {
}
