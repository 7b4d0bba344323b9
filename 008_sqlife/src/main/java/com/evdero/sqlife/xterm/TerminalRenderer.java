/*
 * Draws TerminalFrame snapshots on a Canvas cell by cell, with bold and italic font variants, a
 * per-row horizontal factor and double-height rows. draw compares each frame with the previous one
 * and repaints only rows whose cells, line size or blinking content changed, plus the rows holding
 * the old and new cursor; a change of grid size, reverse video, canvas size or horizontal scale,
 * or a forced call, repaints everything. Each row is painted as background, then cell backgrounds
 * and glyphs, and the cursor goes on top last.
 */
package com.evdero.sqlife.xterm;

import java.util.Arrays;

import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

/**
 * Paints terminal frames on a canvas in a fixed cell grid measured from the font. Rows equal to
 * the previous frame's are left as drawn unless a full redraw is forced.
 */
public final class TerminalRenderer {
    private final Canvas canvas;
    private final Font regular;
    private final Font bold;
    private final Font italic;
    private final Font boldItalic;
    /**
     * Width of one "M" in the regular font, at least 1 pixel; cellWidth multiplies it by the
     * horizontal scale.
     */
    private final double naturalCellWidth;
    private final double cellHeight;
    private final double baseline;
    private double horizontalScale = 1;
    /**
     * The frame drawn last and the canvas size it was drawn at; null makes the next draw a full
     * repaint.
     */
    private TerminalFrame last;
    private double lastWidth;
    private double lastHeight;

    public TerminalRenderer(Canvas canvas, Font font) {
        this.canvas = canvas;
        regular = font;
        bold = Font.font(font.getFamily(), FontWeight.BOLD, font.getSize());
        italic = Font.font(font.getFamily(), FontPosture.ITALIC, font.getSize());
        boldItalic = Font.font(font.getFamily(), FontWeight.BOLD, FontPosture.ITALIC, font.getSize());
        Text probe = new Text("M");
        probe.setFont(font);
        naturalCellWidth = Math.max(1, probe.getLayoutBounds().getWidth());
        // The height is rounded up to whole pixels so rows start at integer y offsets, and both
        // sizes are kept at least 1 so an empty bound cannot collapse the grid.
        cellHeight = Math.max(1, Math.ceil(probe.getLayoutBounds().getHeight()));
        baseline = probe.getBaselineOffset();
    }

    /** The cell width at the font's own advance, before any 132-column squeeze. */
    public double naturalCellWidth() {
        return naturalCellWidth;
    }

    public double cellWidth() {
        return naturalCellWidth * horizontalScale;
    }

    public double cellHeight() {
        return cellHeight;
    }

    public double baseline() {
        return baseline;
    }

    public double horizontalScale() {
        return horizontalScale;
    }

    public void setHorizontalScale(double scale) {
        // A new scale moves every cell, so dropping the previous frame makes the next draw a full
        // repaint.
        if (scale != horizontalScale) last = null;
        horizontalScale = scale;
    }

    public void draw(TerminalFrame frame, boolean blinkVisible, boolean force) {
        GraphicsContext g = canvas.getGraphicsContext2D();
        // A blinking cursor is drawn only in the visible blink phase.
        boolean cursorShown = frame.cursorVisible && (!frame.cursorBlink || blinkVisible);
        boolean full = force || last == null || last.rows != frame.rows || last.columns != frame.columns
                || last.reverseVideo != frame.reverseVideo
                || lastWidth != canvas.getWidth() || lastHeight != canvas.getHeight();
        if (full) {
            // A full repaint first clears the whole canvas with the default background, or the
            // default foreground under reverse video.
            g.setFill(color(frame.reverseVideo ? frame.defaultForeground : frame.defaultBackground));
            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        }
        for (int row = 0; row < frame.rows; row++) {
            // The previous cursor row is repainted to erase the old cursor; with no previous frame
            // last(frame) stands in, and full is true then anyway.
            boolean cursorRow = row == frame.cursorRow || row == last(frame).cursorRow;
            // last is not null here, since full would be true otherwise. Rows with blinking cells
            // are always repainted because their look depends on blinkVisible.
            if (!full && !cursorRow && !blinking(frame, row) && last.lineSize(row) == frame.lineSize(row)
                    && Arrays.equals(last.lines[row], frame.lines[row])) continue;
            drawRow(g, frame, row, blinkVisible);
        }
        if (cursorShown) drawCursor(g, frame);
        last = frame;
        lastWidth = canvas.getWidth();
        lastHeight = canvas.getHeight();
    }

    private TerminalFrame last(TerminalFrame frame) {
        return last == null ? frame : last;
    }

    private static boolean blinking(TerminalFrame frame, int row) {
        for (TerminalFrame.Cell cell : frame.lines[row]) {
            if ((cell.style() & TerminalScreen.BLINK) != 0) return true;
        }
        return false;
    }

    private void drawRow(GraphicsContext g, TerminalFrame frame, int row, boolean blinkVisible) {
        // A row with factor 2 makes each of its cells twice the grid width; lineColumns tells how
        // many cells that row holds.
        int scale = frame.lineScale(row);
        double width = cellWidth() * scale;
        double y = row * cellHeight;
        g.setFill(color(frame.reverseVideo ? frame.defaultForeground : frame.defaultBackground));
        g.fillRect(0, y, canvas.getWidth(), cellHeight);
        for (int column = 0; column < frame.lineColumns(row); column++) {
            TerminalFrame.Cell cell = frame.cell(row, column);
            // Continuation cells are skipped; the wide cell before them paints their columns.
            if (cell.continuation()) continue;
            int foreground = frame.reverseVideo ? cell.background() : cell.foreground();
            int background = frame.reverseVideo ? cell.foreground() : cell.background();
            double x = column * width;
            // A width of 0 still covers one cell; a width-2 cell covers two.
            double cellWidth = Math.max(1, cell.width()) * width;
            g.setFill(color(background));
            // Snapped to whole pixels, so neighbouring backgrounds leave no seams between them.
            g.fillRect(Math.floor(x), y, Math.ceil(x + cellWidth) - Math.floor(x), cellHeight);
            // Blinking text vanishes in the hidden phase, but its background is already painted.
            boolean hidden = (cell.style() & TerminalScreen.BLINK) != 0 && !blinkVisible;
            if (!hidden) drawGlyph(g, frame, row, cell, foreground, x, y, cellWidth);
        }
    }

    private void drawGlyph(GraphicsContext g, TerminalFrame frame, int row, TerminalFrame.Cell cell, int foreground,
                           double x, double y, double cellWidth) {
        g.setFill(color(foreground));
        g.setStroke(color(foreground));
        // Blank cells draw no text but can still get underline or strike lines below.
        if (!cell.value().isBlank()) {
            boolean isItalic = (cell.style() & TerminalScreen.ITALIC) != 0;
            g.setFont(cell.bold() ? (isItalic ? boldItalic : bold) : isItalic ? italic : regular);
            double scaleX = horizontalScale * frame.lineScale(row);
            int size = frame.lineSize(row);
            // Double-height rows (sizes 3 and 4) show the top or bottom half of a glyph drawn
            // twice as tall.
            double scaleY = size == 3 || size == 4 ? 2 : 1;
            if (scaleX != 1 || scaleY != 1) {
                // Scaled glyphs are clipped to their cell so stretched text cannot spill onto
                // neighbours. For size 4 the origin moves up one cell height, so only the glyph's
                // lower half falls in the clip: at cellHeight 16 a row at y 32 draws from 16 to
                // 48, and 32 to 48 shows.
                g.save();
                g.beginPath();
                g.rect(x, y, cellWidth, cellHeight);
                g.clip();
                g.translate(x, size == 4 ? y - cellHeight : y);
                g.scale(scaleX, scaleY);
                g.fillText(cell.value(), 0, baseline);
                g.restore();
            } else {
                g.fillText(cell.value(), x, y + baseline);
            }
        }
        // Hyperlinks are underlined like underlined text, 1.5 pixels above the cell bottom.
        if ((cell.style() & TerminalScreen.UNDERLINE) != 0 || cell.hyperlink() != null) {
            g.strokeLine(x, y + cellHeight - 1.5, x + cellWidth, y + cellHeight - 1.5);
        }
        if ((cell.style() & TerminalScreen.STRIKE) != 0) {
            g.strokeLine(x, y + cellHeight / 2, x + cellWidth, y + cellHeight / 2);
        }
    }

    private void drawCursor(GraphicsContext g, TerminalFrame frame) {
        int row = frame.cursorRow;
        TerminalFrame.Cell cell = frame.cell(row, frame.cursorColumn);
        // The cursor follows the row's horizontal factor, so on a row with factor 2, column 5 sits
        // at 10 cell widths.
        double width = cellWidth() * frame.lineScale(row);
        double x = frame.cursorColumn * width;
        double y = row * cellHeight;
        double cellWidth = Math.max(1, cell.width()) * width;
        int foreground = frame.reverseVideo ? cell.background() : cell.foreground();
        int background = frame.reverseVideo ? cell.foreground() : cell.background();
        g.setFill(color(foreground));
        // Underline and bar cursors are 2-pixel strips; any other style is a block whose glyph is
        // redrawn in the cell's background colour, inverting it.
        switch (frame.cursorStyle) {
            case TerminalScreen.CURSOR_UNDERLINE -> g.fillRect(x, y + cellHeight - 2, cellWidth, 2);
            case TerminalScreen.CURSOR_BAR -> g.fillRect(x, y, 2, cellHeight);
            default -> {
                g.fillRect(x, y, cellWidth, cellHeight);
                drawGlyph(g, frame, row, cell, background, x, y, cellWidth);
            }
        }
    }

    /** Colours are packed as 0xRRGGBB. */
    private static Color color(int rgb) {
        // Shifts bind tighter than the mask: 0x336699 gives red 51, green 102, blue 153.
        return Color.rgb(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255);
    }
}
