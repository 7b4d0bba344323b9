package com.alvitra.sef.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named facets (name-value pairs) a task list runs with. A run gets its own copy, whose values
 * the run may change; a static (read-only) metaset keeps its predefined values in every run.
 */
public class Metaset extends AbstractSchedulerObject {
    private LinkedHashMap<String, Object> values = new LinkedHashMap<>();
    private boolean isStatic;

    Metaset(String name, String author, boolean isStatic) {
        super(name, author);
        this.isStatic = isStatic;
    }

    private Metaset(Metaset other) {
        super(other);
        values = new LinkedHashMap<>(other.values);
        isStatic = other.isStatic;
    }

    /**
     * Adds the facets; with replace (an update of the metaset) they become the metaset's facets,
     * those not given dropped.
     */
    void addPredefinedValues(Map<String, Object> newValues, boolean replace) {
        if (newValues == null) {
            return;
        }
        if (replace) {
            values.clear();
        }
        values.putAll(newValues);
    }

    public Map<String, Object> getPredefinedProperties() {
        return new LinkedHashMap<>(values);
    }

    public List<String> listKeys() {
        return new ArrayList<>(values.keySet());
    }

    public Object get(String key) {
        return values.get(key);
    }

    /**
     * Sets a facet's value for a run; a static metaset refuses any change.
     */
    public void set(String key, Object value) throws SchedulerException {
        if (!values.containsKey(key)) {
            throw new SchedulerException(6007, "Facet '" + key + "' does not exist in " + getPrintName() + ".");
        }
        if (isStatic && !java.util.Objects.equals(values.get(key), value)) {
            throw new SchedulerException(6152, getPrintName() + " is static and cannot be changed.");
        }
        values.put(key, value);
    }

    Map<String, Object> getValues() {
        return values;
    }

    public boolean isStatic() {
        return isStatic;
    }

    void setStatic(Boolean isStatic) {
        if (isStatic != null) {
            this.isStatic = isStatic;
        }
    }

    @Override
    protected void checkDisabled() {
    }

    @Override
    protected void checkNameUniqueness(String name) throws SchedulerException {
        if (scheduler.existsMetaset(name)) {
            throw new SchedulerException(6154, getPrintName(name) + " already exists.");
        }
    }

    @Override
    protected void doUpdateInStorage() {
        // A metaset is stored by SchedulerImpl.updateMetaset, which changes it only there.
    }

    @Override
    public Metaset clone() {
        return new Metaset(this);
    }

    String getPrintName() {
        return getPrintName(getName());
    }

    static String getPrintName(String name) {
        return "Metaset " + toPrintName(name);
    }

    @Override
    public String toString() {
        return getName() + "(" + values + ")";
    }
}
