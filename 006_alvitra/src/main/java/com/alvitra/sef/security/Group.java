package com.alvitra.sef.security;

import com.alvitra.lib.utils.CIString;

/**
 * A named group of users; an administrator group has every right.
 */
public class Group implements ComponentOwner {
    private final CIString name;
    private final boolean administrator;

    public Group(String name, boolean administrator) {
        this.name = new CIString(name);
        this.administrator = administrator;
    }

    @Override
    public CIString getName() {
        return name;
    }

    @Override
    public boolean isAdministrator() {
        return administrator;
    }
}
