package com.alvitra.sef.scheduler;

/** Kinds of template the scheduler keeps; a template is shown under its kind-qualified name. */
public enum TemplateType {
    NOTIFY;

    public String getFullName(String name) {
        return name() + "." + name;
    }
}
