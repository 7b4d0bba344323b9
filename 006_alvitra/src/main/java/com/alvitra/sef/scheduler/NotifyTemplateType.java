package com.alvitra.sef.scheduler;

/** Parts of a notification template; a template is stored under its part-qualified name. */
public enum NotifyTemplateType {
    TO, SUBJECT, BODY;

    public String getFullName(String name) {
        return name() + "." + name;
    }
}
