package com.alvitra.sef.security;

import com.alvitra.lib.utils.CIString;

/**
 * A user or group that can own a component's objects.
 */
public interface ComponentOwner {
    CIString getName();

    boolean isAdministrator();
}
