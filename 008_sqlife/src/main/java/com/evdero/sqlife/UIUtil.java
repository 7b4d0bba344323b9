package com.evdero.sqlife;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import org.kordamp.ikonli.javafx.FontIcon;

public final class UIUtil {
    private UIUtil() {
    }

    /** The tab icon of a connection type; SSH gets a console, anything else a database. */
    public static Node getIcon(String dbType) {
        return new FontIcon("SSH".equalsIgnoreCase(dbType) ? "mdi2c-console-network" : "mdi2d-database");
    }

    /** A font is monospaced when a narrow and a wide glyph take the same advance. */
    public static boolean isMonospaced(String fontFamily) {
        var font = Font.font(fontFamily, 12);
        var narrow = new Text("iiiiiiiiii");
        narrow.setFont(font);
        var wide = new Text("MMMMMMMMMM");
        wide.setFont(font);
        return Math.abs(narrow.getLayoutBounds().getWidth() - wide.getLayoutBounds().getWidth()) < 0.5;
    }

    /**
     * The vertical scroll value that brings the node's top to the top of the viewport, from 0 to
     * 1.
     */
    public static double scrollOffset(ScrollPane scrollPane, Node node) {
        var content = scrollPane.getContent();
        Bounds bounds = content.sceneToLocal(node.localToScene(node.getBoundsInLocal()));
        double scrollable = content.getBoundsInLocal().getHeight() - scrollPane.getViewportBounds().getHeight();
        if (scrollable <= 0) return 0;
        return Math.max(0, Math.min(1, bounds.getMinY() / scrollable));
    }
}
