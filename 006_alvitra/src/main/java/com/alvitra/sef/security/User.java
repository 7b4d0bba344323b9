package com.alvitra.sef.security;

import com.alvitra.lib.utils.CIString;

import java.util.Arrays;
import java.util.List;

/**
 * A user and the groups it belongs to; a member of an administrator group is an administrator.
 */
public class User implements ComponentOwner {
    private final CIString name;
    private final List<Group> groups;

    public User(String name, Group... groups) {
        this.name = new CIString(name);
        this.groups = Arrays.asList(groups);
    }

    @Override
    public CIString getName() {
        return name;
    }

    @Override
    public boolean isAdministrator() {
        return groups.stream().anyMatch(Group::isAdministrator);
    }

    public boolean isMemberOf(String groupName) {
        CIString group = new CIString(groupName);
        return groups.stream().anyMatch(g -> g.getName().equals(group));
    }
}
