package com.evdero.sqlife.xterm;

import javafx.scene.canvas.Canvas;

/** Releases what a closed terminal's canvas holds. */
public final class TerminalSurface {
    private TerminalSurface() {
    }

    /** Clears the canvas and shrinks it to nothing, so its backing texture can be freed. */
    public static void retire(Canvas canvas) {
        canvas.getGraphicsContext2D().clearRect(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.setWidth(0);
        canvas.setHeight(0);
    }
}
