/*
 * Captures one terminal screen state as a grid of cells plus cursor, colour, reverse-video and
 * title settings, exposed through public final fields and per-row accessors. Per-row size codes
 * decide whether a row shows at full width or at half the column count with doubled scale. When no
 * size array is given, every row counts as normal size.
 */
package com.evdero.sqlife.xterm;

public final class TerminalFrame {
	public final int columns;
	public final int rows;
	public final int cursorRow;
	public final int cursorColumn;
	public final int cursorStyle;
	public final int defaultForeground;
	public final int defaultBackground;
	public final boolean cursorVisible;
	public final boolean cursorBlink;
	public final boolean reverseVideo;
	public final String title;
	/**
	 * Indexed as [row][column]; rows is taken from its length.
	 */
	final Cell[][] lines;
	/**
	 * May be null; a nonzero entry marks a double-size row.
	 */
	private final byte[] lineSizes;

	TerminalFrame(Cell[][] lines, int columns, int cursorRow, int cursorColumn, int cursorStyle, boolean cursorVisible,
			boolean cursorBlink, boolean reverseVideo, int defaultForeground, int defaultBackground, String title) {
		// Passes null line sizes, so every row reads as size 0.
		this(lines, columns, cursorRow, cursorColumn, cursorStyle, cursorVisible, cursorBlink, reverseVideo,
				defaultForeground, defaultBackground, title, null);
	}

	TerminalFrame(Cell[][] lines, int columns, int cursorRow, int cursorColumn, int cursorStyle, boolean cursorVisible,
			boolean cursorBlink, boolean reverseVideo, int defaultForeground, int defaultBackground, String title,
			byte[] lineSizes) {
		this.lines = lines;
		this.columns = columns;
		this.rows = lines.length;
		this.cursorRow = cursorRow;
		this.cursorColumn = cursorColumn;
		this.cursorStyle = cursorStyle;
		this.cursorVisible = cursorVisible;
		this.cursorBlink = cursorBlink;
		this.reverseVideo = reverseVideo;
		this.defaultForeground = defaultForeground;
		this.defaultBackground = defaultBackground;
		this.title = title;
		this.lineSizes = lineSizes;
	}

	public Cell cell(int row, int column) { return lines[row][column]; }

	public int lineSize(int row) { return lineSizes == null ? 0 : lineSizes[row]; }

	/**
	 * Example: with 80 columns a double-size row offers 40 columns; with 1 column, 1 / 2 is 0, so
	 * the max keeps it at 1.
	 */
	public int lineColumns(int row) { return lineSize(row) == 0 ? columns : Math.max(1, columns / 2); }

	public int lineScale(int row) { return lineSize(row) == 0 ? 1 : 2; }

	/**
	 * TerminalSelection treats a continuation cell as the second half of the width-2 cell just
	 * before it. The shorter constructor leaves hyperlink null.
	 */
	public record Cell(String value, int width, boolean continuation, int foreground,
			int background, boolean bold, int style, String hyperlink) {
		public Cell(String value, int width, boolean continuation, int foreground,
				int background, boolean bold, int style) {
			this(value, width, continuation, foreground, background, bold, style, null);
		}
	}
}
