package com.evdero.common.utils;

import java.util.UUID;

public final class UUIDUtil {
    private UUIDUtil() {
    }

    /** A random UUID as 32 hex digits without dashes. */
    public static String randomString() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
