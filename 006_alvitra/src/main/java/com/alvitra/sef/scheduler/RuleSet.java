/*
 * Holds a named list of rules for one task. init links the set to that task and points each rule
 * back at the set; both links are transient and must be set again after deserialization. addRule
 * relies on the task link to reach the task list. The lookup helpers find and remove rules by
 * target task OID, and clone gives the copy its own rules linked to the copy.
 */
package com.alvitra.sef.scheduler;

import com.alvitra.sdo.CloneableDataObject;
import com.alvitra.sdo.NamedObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The conditional transitions after one task: exactly one rule must match for the run to go on.
 */
public class RuleSet extends CloneableDataObject implements NamedObject {
    private final String name;
    private final String description;
    private List<Rule> rules = new ArrayList<>();
    transient AbstractTask task;

    RuleSet(String name, String description) {
        this.name = name;
        this.description = description;
    }

    void init(AbstractTask task) {
        this.task = task;
        rules.forEach(rule -> rule.ruleSet = this);
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<Rule> getRules() {
        return new ArrayList<>(rules);
    }

    /**
     * Adds the branch to the named task, which must exist and not yet be the target of another
     * transition.
     */
    public synchronized Rule addRule(String condition, String execTaskName) throws SchedulerException {
        TaskList taskList = task.getTaskList();
        // Checks are ordered: the target must exist, the transition must not be recursive, the
        // target must have no after-task link, and the list must pass
        // checkAbsenceRuleSetByExecTask. Only then is anything changed.
        AbstractTask execTask = taskList.getTaskWithCheck(execTaskName);
        AbstractTask.checkRecursiveTransition(task.getName(), execTaskName);
        // A task already reached by an ordinary after-task transition cannot also be a rule
        // target.
        if (execTask.getAfterTaskOID() != null) {
            throw new SchedulerException(6147, "State Transition to Task " + AbstractSchedulerObject.toPrintName(execTaskName)
                    + " already exists.");
        }
        taskList.checkAbsenceRuleSetByExecTask(execTask);
        // Constructing the Rule parses the condition, so an invalid condition throws 6155 before
        // the tree is reset or the list grows.
        Rule rule = new Rule(condition, execTask.getOID());
        rule.ruleSet = this;
        taskList.resetExecutionTree();
        rules.add(rule);
        return rule;
    }

    boolean existsRuleByExecTask(UUID taskOID) {
        return getRuleByExecTask(taskOID) != null;
    }

    Rule getRuleByExecTask(UUID taskOID) {
        // Returns only the first rule aiming at the task, while removeRuleByExecTask drops every
        // such rule; taskOID must be non-null.
        return rules.stream().filter(rule -> taskOID.equals(rule.getExecTaskOID())).findFirst().orElse(null);
    }

    boolean removeRuleByExecTask(UUID taskOID) {
        return rules.removeIf(rule -> taskOID.equals(rule.getExecTaskOID()));
    }

    @Override
    public RuleSet clone() {
        RuleSet copy = (RuleSet) super.clone();
        // A fresh list, so the copy and the original never share rule objects; each cloned rule is
        // pointed at the copy.
        copy.rules = new ArrayList<>();
        rules.forEach(rule -> {
            Rule ruleCopy = (Rule) rule.clone();
            ruleCopy.ruleSet = copy;
            copy.rules.add(ruleCopy);
        });
        return copy;
    }

    @Override
    public String toString() {
        return name + rules;
    }
}
