package com.evdero.sqlife.base;

import com.evdero.common.dto.DbCfg;
import com.evdero.common.dto.Script;
import com.evdero.common.io.BreakableFuture;
import com.evdero.web.base.JdbcAdapter;

import java.util.function.Function;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;

/**
 * The content of one connection tab.
 */
public interface Base extends Recoverable {
    void setDbCfg(DbCfg dbCfg);

    BreakableFuture<Void> connect();

    /** Returns false when the connection refuses to close. */
    boolean disconnect();

    void reconnect();

    Tab createNewFile(String fileName, Function<String, Script> scriptFactory, boolean isFile, TabState tabState);

    SimpleBooleanProperty getClosableProperty();

    String getSessionId();

    JdbcAdapter getDialect();

    TabPane getEditorTabPane();

    /** Edits the title label of the connection tab in place; a blank name keeps the old one. */
    default void renameBase(Tab tab) {
        if (!(tab.getGraphic() instanceof Label label)) return;
        var editor = new TextField(label.getText());
        Runnable finished = () -> {
            if (!editor.getText().isBlank()) label.setText(editor.getText().trim());
            tab.setGraphic(label);
        };
        editor.setOnAction(event -> finished.run());
        editor.focusedProperty().addListener((obs, old, focused) -> {
            if (!focused) finished.run();
        });
        tab.setGraphic(editor);
        editor.requestFocus();
        editor.selectAll();
    }
}
