/*
 * Tracks a selection over one frame as two flat indexes, row times the frame's column count plus
 * column. start sets the anchor, and drag and finish move the end. A selection counts only after
 * movement, so a click without movement selects nothing. validate drops the selection once the
 * frame's size or any covered cell changes, and text rebuilds the selected characters row by row.
 */
package com.evdero.sqlife.xterm;

public final class TerminalSelection {
	private TerminalFrame source;
	private int anchor;
	private int end;
	/**
	 * Becomes true on any drag, or when finish lands on a cell other than the anchor.
	 */
	private boolean dragged;

	public void start(TerminalFrame source, int row, int column) {
		this.source = source;
		anchor = index(row, column);
		end = anchor;
		dragged = false;
	}

	public void drag(int row, int column) {
		if (source == null) return;
		end = index(row, column);
		dragged = true;
	}

	public void finish(int row, int column) {
		if (source == null) return;
		end = index(row, column);
		// The or-assignment keeps an earlier drag, even if finish returns to the anchor.
		dragged |= end != anchor;
	}

	private int index(int row, int column) {
		// Example: 24 rows of 80 columns, row 30 column 100 gives 23 * 80 + 79 = 1919; on a
		// double-size row the column clamps to 39.
		int safeRow = Math.max(0, Math.min(source.rows - 1, row));
		return safeRow * source.columns
				+ Math.max(0, Math.min(source.lineColumns(safeRow) - 1, column));
	}

	public void clear() {
		source = null;
		dragged = false;
	}

	public boolean empty() { return source == null || !dragged; }

	public boolean contains(int row, int column) {
		if (empty()) return false;
		if (column >= source.lineColumns(row)) return false;
		int selected = row * source.columns + column;
		// A continuation cell counts as its leading cell, so both halves of a wide character
		// select together.
		if (source.cell(row, column).continuation()) selected--;
		int first = Math.min(anchor, end);
		int last = Math.max(anchor, end);
		// A range that starts on a continuation cell is widened back to include its leading cell.
		if (source.cell(first / source.columns, first % source.columns).continuation()) first--;
		return selected >= first && selected <= last;
	}

	public boolean validate(TerminalFrame frame) {
		if (source == null) return true;
		if (source.rows != frame.rows || source.columns != frame.columns) {
			clear();
			return false;
		}
		int first = Math.min(anchor, end);
		int last = Math.max(anchor, end);
		if (source.cell(first / source.columns, first % source.columns).continuation()) first--;
		// A range ending on a width-2 cell is widened to cover its continuation cell too.
		if (source.cell(last / source.columns, last % source.columns).width() == 2) last++;
		for (int index = first; index <= last; index++) {
			int row = index / frame.columns;
			int column = index % frame.columns;
			if (source.lineSize(row) != frame.lineSize(row)
					|| !source.cell(row, column).equals(frame.cell(row, column))) {
				clear();
				return false;
			}
		}
		return true;
	}

	public String text() {
		if (empty()) return "";
		StringBuilder result = new StringBuilder();
		int first = Math.min(anchor, end) / source.columns;
		int last = Math.max(anchor, end) / source.columns;
		for (int row = first; row <= last; row++) {
			StringBuilder line = new StringBuilder();
			for (int column = 0; column < source.columns; column++) {
				// Continuation cells are skipped, so each wide character's value is appended once.
				if (contains(row, column) && !source.cell(row, column).continuation()) {
					line.append(source.cell(row, column).value());
				}
			}
			int length = line.length();
			while (length > 0 && line.charAt(length - 1) == ' ') length--;
			result.append(line, 0, length);
			if (row < last) result.append('\n');
		}
		return result.toString();
	}
}
