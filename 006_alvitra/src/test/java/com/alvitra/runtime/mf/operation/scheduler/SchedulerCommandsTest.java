/*
 * Sends text statements to the node's scheduler through the runtime's execute call and also works
 * on the same scheduler through its Java API, so each test checks that one side sees the other's
 * changes. The run helper is the only way statements are sent. The rows helper flattens a returned
 * row set into pipe-joined strings, so a whole result can be compared as one list. All tests share
 * the single runtime instance and each uses its own object names. AlterList and PropList are
 * dropped at the end of their tests, while the metasets and SelectList stay in place. The last
 * test compares each refusal message with its trailing syntax hint removed.
 */
package com.alvitra.runtime.mf.operation.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alvitra.runtime.RuntimeContext;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.rowset.RowSet;
import com.alvitra.slex.LocalMFSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The scheduler's commands run on the node's scheduler through the operation layer. */
public class SchedulerCommandsTest {

    /**
     * Each statement runs in a new LocalMFSession built from the same two strings.
     */
    private static SLResponse run(String statement) throws Exception {
        return RuntimeContext.getInstance().execute(statement, new LocalMFSession("test", "sysadmin"), 0);
    }

    /**
     * Row and column indexes start at 1 and run up to the count inclusive. Every column after the
     * first is preceded by "|", so the values key1, String and Hello! give "key1|String|Hello!". A
     * null value is appended by StringBuilder as the text "null".
     */
    private static List<String> rows(RowSet rowSet) throws Exception {
        List<String> rows = new ArrayList<>();
        for (int row = 1; row <= rowSet.getRowCount(); row++) {
            StringBuilder text = new StringBuilder();
            for (int column = 1; column <= rowSet.getMeta().getColumnCount(); column++) {
                text.append(column > 1 ? "|" : "").append(rowSet.getRowAt(row).getColumn(column));
            }
            rows.add(text.toString());
        }
        return rows;
    }

    @Test
    public void metasetCreatedAlteredAndDescribed() throws Exception {
        // key2 is declared with a type and no value, and describe later shows it as
        // "key2|n/a|null".
        run("create metaset CmdTest description 'Test metaset.' facets (key1 string 'Hello!', key2 int, key3 double 1.2)");
        // CmdTest1 is made like CmdTest, so it takes key1 to key3 from it and adds key4; the
        // describe below lists all four in that order.
        run("create metaset CmdTest1 like CmdTest facets (key4 boolean true) static");
        assertEquals(List.of("key1|String|Hello!", "key2|n/a|null", "key3|Double|1.2", "key4|Boolean|true"),
                rows(run("describe metaset CmdTest1 facets").getRowSet()));
        // Four clauses run in one alter. key4 goes, key5 is added, key1 becomes Bye, and the 5
        // given for key3 reads back as 5.0 because key3 keeps its Double type.
        run("alter metaset CmdTest1 static false remove facets (key4) add facets (key5 long 5) set facets {(key1 'Bye'), (key3 5)}");
        assertEquals(List.of("key1|String|Bye", "key2|n/a|null", "key3|Double|5.0", "key5|Long|5"),
                rows(run("describe metaset CmdTest1 facets").getRowSet()));
        assertEquals("Test metaset.", rows(run("describe metaset CmdTest description").getRowSet()).get(0));
        // The static flag is at index 4 (the fifth row) of the metaset's describe output, so this
        // check depends on that row order.
        assertEquals("Static|false", rows(run("describe metaset CmdTest1").getRowSet()).get(4));
        assertEquals("State|ACTIVE", rows(run("describe scheduler").getRowSet()).get(0));
    }

    @Test
    public void schedulerSetSelectedByFilters() throws Exception {
        com.alvitra.sef.scheduler.Scheduler scheduler = RuntimeContext.getInstance().getScheduler();
        // The task list is built in order: create it, add an action task after the start task,
        // turn on auto-complete, save it with updateTaskList, enable it, and only then execute it.
        // That run leaves the exec record that the selects below look for.
        com.alvitra.sef.scheduler.TaskList list = scheduler.createTaskList("SelectList");
        list.insertActionTask("Describe", com.alvitra.sef.scheduler.Task.START_TASK_NAME).setScript("describe scheduler");
        list.setAutoComplete(true);
        scheduler.updateTaskList(list);
        scheduler.enableTaskList("SelectList");
        assertEquals(com.alvitra.sef.scheduler.TaskListState.COMPLETED, scheduler.executeTaskList("SelectList"));
        run("create metaset SelectSet facets (key1 int 1)");

        // A select returns one row whose second column holds a map keyed by section name. The
        // upper-case pattern must match exactly one metaset here.
        java.util.Map<?, ?> set = (java.util.Map<?, ?>) run("select scheduler set metasets like 'SELECTS*'").getRowSet().getRowAt(1).getColumn(2);
        assertEquals(List.of("METASETS"), new ArrayList<>(set.keySet()));
        assertEquals(1, ((java.util.Map<?, ?>) set.get("METASETS")).size());
        // With "exec last" the EXECS entry is a List, while the where filters below give a Map, so
        // the cast depends on the clause used.
        set = (java.util.Map<?, ?>) run("select scheduler set tasklist SelectList exec last").getRowSet().getRowAt(1).getColumn(2);
        assertEquals(1, ((List<?>) set.get("EXECS")).size());
        // Describe_state is filtered by a value: 'x' matches no exec, while IS NULL matches the
        // one run above.
        set = (java.util.Map<?, ?>) run("select scheduler set execs where (Describe_state = 'x')").getRowSet().getRowAt(1).getColumn(2);
        assertEquals(0, ((java.util.Map<?, ?>) set.get("EXECS")).size());
        set = (java.util.Map<?, ?>) run("select scheduler set execs where (Describe_state IS NULL)").getRowSet().getRowAt(1).getColumn(2);
        assertEquals(1, ((java.util.Map<?, ?>) set.get("EXECS")).size());
    }

    @Test
    public void taskListAlteredAndExceptionAddedSeenInNextRun() throws Exception {
        com.alvitra.sef.scheduler.Scheduler scheduler = RuntimeContext.getInstance().getScheduler();
        com.alvitra.sef.scheduler.TaskList list = scheduler.createTaskList("AlterList");
        list.insertActionTask("Describe", com.alvitra.sef.scheduler.Task.START_TASK_NAME).setScript("describe metaset AlterDaily");
        list.setAutoComplete(true);
        scheduler.updateTaskList(list);
        // "2 min" is stored as 120 by getTaskDelay. Of the two tags added here, only 'daily' is
        // left after the next alter removes 'ops'.
        run("alter tasklist AlterList description 'Nightly checks.' add tags ('daily', 'ops') task delay 2 min");
        run("alter tasklist AlterList remove tags ('ops')");
        run("add action task Report to AlterList script 'describe scheduler'");
        // The target is written as list name, dot, task name.
        run("add exception for AlterList.Describe script 'create metaset AlterDaily'");
        list = scheduler.getTaskList("AlterList");
        assertEquals("Nightly checks.", list.getDescription());
        assertEquals(List.of("daily"), list.listTags());
        assertEquals(120, list.getTaskDelay());
        assertEquals(List.of("Describe", "Report"), list.listTasks());
        // AlterDaily does not exist before the run, so the Describe task's script fails when it
        // executes.
        assertEquals(null, scheduler.getMetaset("AlterDaily"));
        scheduler.enableTaskList("AlterList");
        scheduler.executeTaskList("AlterList");
        // The exception task added for Describe ran when Describe failed.
        assertEquals("AlterDaily", scheduler.getMetaset("AlterDaily").getName());
        // The list is disabled before it is dropped.
        scheduler.disableTaskList("AlterList");
        scheduler.dropTaskList("AlterList");
    }

    @Test
    public void taskListPropertiesAndMetadataKept() throws Exception {
        com.alvitra.sef.scheduler.Scheduler scheduler = RuntimeContext.getInstance().getScheduler();
        com.alvitra.sef.scheduler.TaskList list = scheduler.createTaskList("PropList");
        list.insertActionTask("Describe", com.alvitra.sef.scheduler.Task.START_TASK_NAME).setScript("describe scheduler");
        scheduler.updateTaskList(list);
        run("alter tasklist PropList put properties (name1 = 'value1', name2 = 'value2') metadata 'first'");
        // name1 is removed and then put again in the same statement and ends as 'again'.
        // Map.equals ignores order, so the expected map's order does not matter.
        run("alter tasklist PropList remove properties (name1) put properties (name1 = 'again', name3 = 'value3')");
        assertEquals(java.util.Map.of("name2", "value2", "name1", "again", "name3", "value3"), scheduler.getTaskList("PropList").getProperties());
        // clear removes all earlier properties, so only name4 is left, and the metadata is
        // replaced by 'second'.
        run("alter tasklist PropList clear properties put properties (name4 = 'value4') metadata 'second'");
        list = scheduler.getTaskList("PropList");
        assertEquals(java.util.Map.of("name4", "value4"), list.getProperties());
        assertEquals("second", list.getMetadata());
        String json = run("select scheduler set tasklist PropList as json").getText();
        // The JSON tags the properties map with its @class and places metadata right after it;
        // this substring check depends on that key order and formatting.
        assertEquals(true, json.contains("\"properties\":{\"@class\":\"java.util.LinkedHashMap\",\"name4\":\"value4\"},\"metadata\":\"second\""));
        scheduler.dropTaskList("PropList");
    }

    @Test
    public void unknownMetasetAndBadValuesRefused() throws Exception {
        // Statements and expected messages are paired by index.
        String[] statements = {"describe metaset NoSuchSet", "alter metaset NoSuchSet description 'x'", "alter metaset NoSuchSet",
            "create metaset Typed facets (key1 money 5)", "select scheduler set tasklist NoSuchList", "select scheduler set jobs job A",
            "alter tasklist NoSuchList description 'x'", "add exception for NoSuchList.Check script 'x'"};
        String[] expected = {"Metaset [NoSuchSet] does not exist.", "Metaset [NoSuchSet] does not exist.",
            "Invalid operation syntax: At least one parameter must be specified.",
            "Invalid operation syntax: 'money' is not a facet type: string, int, long, double, boolean or date.",
            "Task List [NoSuchList] does not exist.",
            "Invalid operation syntax: Parameters for a single object and a list of objects cannot be specified together.",
            "Task List [NoSuchList] does not exist.", "Task List [NoSuchList] does not exist."};
        for (int i = 0; i < statements.length; i++) {
            try {
                run(statements[i]);
                // fail throws an AssertionError, which is not an Exception, so it escapes the
                // catch and the test fails naming the statement that was accepted.
                fail(statements[i]);
            } catch (Exception refused) {
                // With (?s) the pattern also crosses line breaks, so " Syntax: " and everything
                // after it are removed and only the reason is compared.
                assertEquals(expected[i], refused.getMessage().replaceAll("(?s) Syntax: .*", ""));
            }
        }
    }
}
