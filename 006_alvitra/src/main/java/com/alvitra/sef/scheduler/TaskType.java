package com.alvitra.sef.scheduler;

/** Kinds of task. */
public enum TaskType {
    ACTION, EVENT, EXCEPTION
}
