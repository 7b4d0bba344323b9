/*
 * Finds groups of rows that share the same values in a unique index, and can collapse each group
 * to a single row. findDuplicates scans the table through a RangeIterator in a system session,
 * groups full rows by an escaped string key built from the constraint values, and can sort each
 * group by one column. fixDuplicates takes that result and, for each key, deletes every row with
 * those constraint values and re-inserts the first row of the group. The ordering chosen in
 * findDuplicates therefore decides which row survives. Each key is committed on its own, and a
 * failure for a key is followed by a ROLLBACK.
 */
package com.alvitra.ds.persist;

import com.alvitra.Trace;
import com.alvitra.ds.DataspaceException;
import com.alvitra.ds.DataspaceStore;
import com.alvitra.ds.navigator.RangeIterator;
import com.alvitra.ds.parser.statement.Statement;
import com.alvitra.ds.persist.index.Index;
import com.alvitra.ds.range.RangeVariable;
import com.alvitra.ds.result.Result;
import com.alvitra.ds.schema.table.Table;
import com.alvitra.ds.session.Session;
import com.alvitra.ds.types.TimestampData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TableDuplicatesResolver
{
    private final DataspaceStore dataspaceStore;
    private final Table          table;

    /**
     * Names the column used to sort each duplicate group. descending reverses only non-null
     * comparisons, so nulls always sort first.
     */
    public static class OrderBy
    {
        private String  columnName;
        private boolean descending;

        public OrderBy(String columnName, boolean descending)
        {
            this.columnName = columnName;
            this.descending = descending;
        }

        public String getColumnName()
        {
            return columnName;
        }
    }

    /**
     * duplicateValues and duplicateCounts are keyed by the constraint values joined with "-", with
     * any "\" or "-" inside a value preceded by "\". Only keys that occur more than once appear in
     * them.
     */
    public static class TableDuplicates
    {
        public         String                    constraintName;
        public         boolean                   isPrimaryKey;
        public         List<String>              constraintColumnNames;
        /**
         * Table column positions of the index columns, in the same order as constraintColumnNames;
         * fixDuplicates uses them to pull the constraint values out of a full row.
         */
        public         List<Integer>             constraintColumnIndexes;
        /**
         * All table columns in table order; fixDuplicates lists them in its INSERT.
         */
        public         List<String>              columnNames;
        /**
         * Each list holds the full rows of one group, in scan order, or sorted when an OrderBy is
         * given.
         */
        public         Map<String, List<Object[]>> duplicateValues;
        /**
         * Rows per key, counting the first occurrence, so a key seen three times maps to 3.
         */
        public         Map<String, Integer>        duplicateCounts;

        public TableDuplicates(String constraintName, boolean isPrimaryKey, List<String> constraintColumnNames, List<Integer> constraintColumnIndexes, List<String> columnNames)
        {
            this.constraintName = constraintName;
            this.isPrimaryKey = isPrimaryKey;
            this.constraintColumnNames = constraintColumnNames;
            this.constraintColumnIndexes = constraintColumnIndexes;
            this.columnNames = columnNames;
            this.duplicateValues = new HashMap<>();
            this.duplicateCounts = new HashMap<>();
        }
    }

    public TableDuplicatesResolver(DataspaceStore dataspaceStore, Table table)
    {
        this.dataspaceStore = dataspaceStore;
        this.table = table;
    }

    /**
     * Checks every unique index of the table and drops null results returned by the
     * single-constraint overload.
     */
    public List<TableDuplicates> findDuplicates(boolean withValues, OrderBy orderBy)
    {
        List<TableDuplicates> result = new ArrayList<>();
        for (Index index : table.getIndexList())
        {
            if (index.isUnique())
            {
                result.add(findDuplicates(index.getObjectName().name, orderBy));
            }
        }
        return result.stream().filter(r -> r != null).collect(Collectors.toList());
    }

    /**
     * Returns null when no index has this name or the index is not unique. Throws
     * DataspaceException before scanning if orderBy names a column the table lacks.
     */
    public TableDuplicates findDuplicates(String constraintName, OrderBy orderBy)
    {
        Index ind = table.getIndex(constraintName);
        if (ind == null || !ind.isUnique())
        {
            return null;
        }

        List<String>  constraintColumnNames     = new ArrayList<>();
        List<Integer> constraintColumnIndexes   = new ArrayList<>();
        List<String>  columnNames               = new ArrayList<>();
        for (int i = 0; i < ind.getColumns().length; i++)
        {
            constraintColumnNames.add(table.getColumn(ind.getColumns()[i]).getNameString());
            constraintColumnIndexes.add(ind.getColumns()[i]);
        }
        for (int i = 0; i < table.getColumnCount(); i++)
        {
            columnNames.add(table.getColumn(i).getNameString());
        }

        if (orderBy != null)
        {
            if (!columnNames.contains(orderBy.columnName))
            {
                throw new DataspaceException("There is no column " + orderBy.columnName + " for ordering.");
            }
        }


        // isPrimaryKey compares this index by identity with the table's primary index.
        TableDuplicates tableDuplicates = new TableDuplicates(constraintName, table.getPrimaryIndex() == ind, constraintColumnNames, constraintColumnIndexes, columnNames);

        Session session = null;
        try
        {
            session = dataspaceStore.collectionSessionManager.newSysSession();

            RangeVariable range = new RangeVariable(this.table, null, null, null, null);
            for (int column_index : ind.getColumns())
            {
                range.addColumn(column_index);
            }
            RangeIterator rangeIterator = range.getIterator(session);
            try
            {
                Map<String, Object[]> map = new HashMap<>();
                while (rangeIterator.next())
                {
                    // The constraint values are read one column at a time, while currentRow holds
                    // the full row that is kept for the result.
                    Object[] constraintValues = new Object[ind.getColumns().length];
                    Object[] currentRow = rangeIterator.getCurrent();
                    for (int i = 0; i < ind.getColumns().length; i++)
                    {
                        constraintValues[i] = rangeIterator.getCurrent(ind.getColumns()[i]);
                    }
                    // Unique indexes allow several rows with nulls in the constraint columns, so
                    // such rows are not duplicates.
                    if (Arrays.asList(constraintValues).contains(null))
                    {
                        continue;
                    }
                    // Each value goes through String.valueOf, then backslashes are doubled and
                    // dashes escaped before joining with "-", so dashes inside values cannot make
                    // two keys equal. Example: ("a-b","c") gives a\-b-c, while ("a","b-c") gives
                    // a-b\-c.
                    String key = Stream.of(constraintValues).map(v -> String.valueOf(v).replace("\\", "\\\\").replace("-", "\\-")).collect(Collectors.joining("-"));
                    // map holds the first row for a key until a second row appears; after that its
                    // value becomes null, which marks that the first row was already copied.
                    // Trace: R1 is stored; R2 adds R1 and R2, sets the count to 2 and nulls the
                    // entry; R3 finds null and adds only itself, making the count 3.
                    if (map.containsKey(key))
                    {
                        Object[] oldDuplicateValues = map.get(key);
                        List<Object[]> valuesList = tableDuplicates.duplicateValues.get(key);
                        if (valuesList == null)
                        {
                            valuesList = new ArrayList<>();
                            tableDuplicates.duplicateValues.put(key, valuesList);
                        }
                        // Add old value if first duplicate
                        if (oldDuplicateValues != null)
                        {
                            valuesList.add(oldDuplicateValues);
                            map.put(key, null);
                        }
                        valuesList.add(currentRow);
                        // getOrDefault with 1 counts the first row, so the first duplicate makes
                        // the count 2.
                        tableDuplicates.duplicateCounts.put(key, tableDuplicates.duplicateCounts.getOrDefault(key, 1) + 1);
                    }
                    else
                    {
                        map.put(key, currentRow);
                    }

                }
            }
            catch (Exception exception)
            {
                Trace.logError(this, "Duplicates finding failed for table '" + this.table.getObjectName().getSchemaQualifiedStatementName() + "'" + " and constraint '" + constraintName + "'.");
                Trace.logException(this, exception, true);
            }
            finally
            {
                // The iterator is released and the session closed even when the scan fails.
                rangeIterator.release();
            }
        }
        finally
        {
            if (session != null)
            {
                session.close();
            }
        }

        if (orderBy != null)
        {
            int orderByColumnIndex = columnNames.indexOf(orderBy.columnName);
            if (orderByColumnIndex == -1)
            {
                throw new DataspaceException("There is no column " + orderBy.columnName + " for ordering.");
            }
            for (String key : tableDuplicates.duplicateValues.keySet())
            {
                List<Object[]> valuesList = tableDuplicates.duplicateValues.get(key);
                // List.sort is stable, so rows whose values compare as 0 keep their scan order,
                // including values that are neither Comparable nor TimestampData.
                valuesList.sort((o1, o2) -> {
                    Object v1 = o1[orderByColumnIndex];
                    Object v2 = o2[orderByColumnIndex];

                    if (v1 == null && v2 == null)
                    {
                        return 0;
                    }
                    // Nulls go first in both directions, because these results are not multiplied
                    // by the direction.
                    if (v1 == null)
                    {
                        return -1;
                    }
                    if (v2 == null)
                    {
                        return 1;
                    }
                    if (v1 instanceof Comparable && v2 instanceof Comparable)
                    {
                        return ((Comparable) v1).compareTo(v2) * (orderBy.descending ? -1 : 1);
                    }
                    else if (v1 instanceof TimestampData && v2 instanceof TimestampData)
                    {
                        // Reached only for TimestampData values that are not Comparable; they
                        // compare by their milliseconds.
                        return Long.compare(((TimestampData) v1).getMilliseconds(), ((TimestampData) v2).getMilliseconds()) * (orderBy.descending ? -1 : 1);
                    }
                    else
                    {
                        return 0;
                    }
                });
            }
        }

        return tableDuplicates;
    }

    /**
     * Rows with a null in any constraint column never enter duplicateValues and are not touched
     * here. The logged total sums duplicateCounts, so it counts every row in the groups, including
     * the row that is kept.
     */
    public void fixDuplicates(TableDuplicates tableDuplicate)
    {
        Trace.logInfo(this,
                "Fixing duplicates for table '{}' " +
                        " and constraint '{}', duplicate index values: {}, total duplicate rows: {}.",
                this.table.getObjectName().getSchemaQualifiedStatementName(),
                tableDuplicate.constraintName,
                tableDuplicate.duplicateValues.size(),
                tableDuplicate.duplicateCounts.values().stream().reduce(0, (a, b) -> a + b)
        );

        Session session = null;
        try
        {
            session = this.dataspaceStore.collectionSessionManager.newSysSession();
            // One "column = ?" per constraint column, joined with AND, in constraintColumnNames
            // order, so the parameters line up with constraintValues built below.
            Statement deleteStatement = session.compileStatement("DELETE FROM " + this.table.getObjectName().getSchemaQualifiedStatementName() + " WHERE "
                    + tableDuplicate.constraintColumnNames.stream().map(c -> c + " = ?").collect(Collectors.joining(" AND ")));
            // Lists every table column with one placeholder each; the kept row array fills them by
            // position.
            Statement insertStatement = session.compileStatement("INSERT INTO " + this.table.getObjectName().getSchemaQualifiedStatementName() + " ("
                    + tableDuplicate.columnNames.stream().collect(Collectors.joining(", ")) + ") VALUES ("
                    + tableDuplicate.columnNames.stream().map(c -> "?").collect(Collectors.joining(", ")) + ")");
            Statement rollbackStatement = session.compileStatement("ROLLBACK");

            for (Map.Entry<String, List<Object[]>> entry : tableDuplicate.duplicateValues.entrySet())
            {
                List<Object[]> values = entry.getValue();

                Trace.logInfo(this,
                        "Removing {} duplicate rows for index value '{}', all values: {}",
                        values.size(), entry.getKey(), values.stream().map(v -> Arrays.toString(v)).collect(Collectors.joining(", "))
                );

                // All rows in a group share the constraint values, so the first row is enough to
                // build the DELETE parameters.
                Object[] constraintValues = new Object[tableDuplicate.constraintColumnIndexes.size()];
                for (int i = 0; i < tableDuplicate.constraintColumnIndexes.size(); i++)
                {
                    constraintValues[i] = values.get(0)[tableDuplicate.constraintColumnIndexes.get(i)];
                }

                try
                {
                    // The DELETE removes every row of the group, the first row included; the
                    // INSERT then puts that first row back, leaving one row per key.
                    Result deleteResult = session.executeCompiledStatement(deleteStatement, constraintValues);
                    Trace.logInfo(this, "Deleted {} rows.", deleteResult.getUpdateCount());
                    Object[] newRowValues = values.get(0);
                    Trace.logInfo(this, "Inserting one row instead of duplicated for index value '{}', row values: {}", entry.getKey(), Arrays.toString(newRowValues));
                    session.executeCompiledStatement(insertStatement, newRowValues);
                    // Because each key is committed separately, groups fixed before a later
                    // failure stay fixed.
                    session.commit(true);
                }
                catch (Exception exception)
                {
                    Trace.logError(this, "Failed to remove duplicates");
                    Trace.logException(this, exception, false);
                    // Rolls back the uncommitted DELETE and INSERT of this key.
                    session.executeCompiledStatement(rollbackStatement, new Object[0]);
                }
            }
        }
        finally
        {
            if (session != null)
            {
                session.close();
            }
        }

    }
}
