/*
 * Keeps a condition string and the OID of the task to run, and parses the condition into a
 * SelectorExpression that it caches in a transient field. Because the constructor parses once, a
 * bad condition fails at creation with 6155. After deserialization the cache is null, and the
 * condition is parsed again on first use. matchesCondition reads its values through the back link
 * to the owning rule set's task list.
 */
package com.alvitra.sef.scheduler;

import com.alvitra.lib.selector.SelectorExpression;
import com.alvitra.lib.selector.SelectorFormatException;
import com.alvitra.lib.selector.parser.SelectorParser;
import com.alvitra.sdo.CloneableDataObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One branch of a rule set: when its condition (a selector over the run's metaset facets and the
 * deciding task's completion values) matches, the run goes on with its task.
 */
public class Rule extends CloneableDataObject {
    private final String condition;
    private UUID execTaskId;
    private transient SelectorExpression expression;
    /**
     * Set by RuleSet.addRule, init and clone; while it is null, matchesCondition matches against
     * an empty map.
     */
    transient RuleSet ruleSet;

    Rule(String condition, UUID execTaskId) throws SchedulerException {
        this.condition = condition;
        this.execTaskId = execTaskId;
        // Called only to parse the condition now, so an invalid one is rejected before the rule
        // exists.
        getExpression();
    }

    public String getCondition() {
        return condition;
    }

    public UUID getExecTaskOID() {
        return execTaskId;
    }

    void setExecTaskId(UUID execTaskId) {
        this.execTaskId = execTaskId;
    }

    private SelectorExpression getExpression() throws SchedulerException {
        if (expression == null) {
            try {
                expression = SelectorParser.parse(condition);
            }
            catch (SelectorFormatException exception) {
                throw new SchedulerException(6155, "Condition is not valid.", exception);
            }
        }
        return expression;
    }

    /**
     * Matched against the running list's metaset and the completion event of the deciding task.
     */
    boolean matchesCondition() {
        Map<String, Object> values = new HashMap<>();
        TaskList taskList = ruleSet != null && ruleSet.task != null ? ruleSet.task.getTaskList() : null;
        if (taskList != null) {
            Metaset metaset = taskList.doGetExecutionMetaset();
            if (metaset != null) {
                values.putAll(metaset.getValues());
            }
            SchedulerCompletionEvent event = taskList.doGetCompletionEvent();
            if (event != null) {
                // Event values go in after the facets, so a key present in both takes the event's
                // value; for example, facet status=A and event status=B give status=B.
                values.putAll(event.getValues());
            }
        }
        return matches(values);
    }

    boolean matchesCondition(Metaset metaset) {
        // A null metaset is matched against an empty map.
        return matches(metaset != null ? metaset.getValues() : new HashMap<>());
    }

    private boolean matches(Map<String, Object> values) {
        try {
            return getExpression().matches(values);
        }
        catch (SchedulerException exception) {
            // Evaluation never throws: an unparsable condition just yields false, so the rule
            // never matches.
            return false;
        }
    }

    @Override
    public String toString() {
        return condition + " -> " + execTaskId;
    }
}
