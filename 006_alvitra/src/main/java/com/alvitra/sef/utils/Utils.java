package com.alvitra.sef.utils;

/**
 * The service layer's name for the shared helpers of {@link com.alvitra.lib.utils.Utils}.
 */
public class Utils extends com.alvitra.lib.utils.Utils {
}
