/*
 * Renders a row set as text in two passes. First it gathers the header names (unless noHeader) and
 * each row's values as strings, cutting each to the maximum width. Then it pads every cell to its
 * column's widest value and joins the cells with separators, one newline-ended text line per row.
 */
package com.alvitra.sdo.rowset;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Prints a row set as a text table, each column as wide as its widest value up to the maximum
 * column width; longer values are cut.
 */
public class RowSetPrinter {
    public static final int DEFAULT_MAX_COLUMN_WIDTH = 40;

    /**
     * @param maxColumnWidth the widest a column may be; 0 means no limit
     * @param noHeader whether the column names and their underline are left out
     */
    public static String print(RowSet rowSet, int maxColumnWidth, boolean noHeader)
            throws SQLException, RowException, MetaDataException {
        int columns = rowSet.getMeta().getColumnCount();
        List<String[]> lines = new ArrayList<>();
        if (!noHeader) {
            String[] names = new String[columns];
            Iterator<ColumnDescriptor> descriptors = rowSet.getMeta().iterator();
            for (int i = 0; i < columns; i++) {
                names[i] = descriptors.next().getName();
            }
            lines.add(names);
        }
        for (int r = 1; r <= rowSet.getRowCount(); r++) {
            String[] cells = new String[columns];
            for (int i = 0; i < columns; i++) {
                // Rows and columns count from 1; a null value prints as the text null.
                cells[i] = String.valueOf(rowSet.getRowAt(r).getColumn(i + 1));
            }
            lines.add(cells);
        }
        int[] widths = new int[columns];
        for (String[] line : lines) {
            for (int i = 0; i < columns; i++) {
                // Cutting comes before measuring, so no width exceeds the maximum. With a maximum
                // of 40, a 50-character value keeps its first 40 characters and its column is 40
                // wide.
                if (maxColumnWidth > 0 && line[i].length() > maxColumnWidth) {
                    line[i] = line[i].substring(0, maxColumnWidth);
                }
                widths[i] = Math.max(widths[i], line[i].length());
            }
        }
        StringBuilder text = new StringBuilder();
        for (int n = 0; n < lines.size(); n++) {
            appendLine(text, lines.get(n), widths, ' ', " | ");
            // The dashed line follows only the header; without a header, the first line is data.
            if (n == 0 && !noHeader) {
                String[] underline = new String[columns];
                // Empty cells are padded entirely with dashes and joined by -+-, so widths 3 and 5
                // give ----+------.
                Arrays.fill(underline, "");
                appendLine(text, underline, widths, '-', "-+-");
            }
        }
        return text.toString();
    }

    private static void appendLine(StringBuilder text, String[] cells, int[] widths, char pad, String separator) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < widths.length; i++) {
            if (i > 0) {
                line.append(separator);
            }
            line.append(cells[i]);
            for (int fill = cells[i].length(); fill < widths[i]; fill++) {
                line.append(pad);
            }
        }
        // Strips trailing padding, so a short last cell leaves no spaces at the end of the line.
        text.append(line.toString().replaceAll("\\s+$", "")).append('\n');
    }
}
