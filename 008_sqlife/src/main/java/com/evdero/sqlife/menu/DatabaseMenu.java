package com.evdero.sqlife.menu;

import com.evdero.common.ResourceBundleHolder;
import com.evdero.sqlife.base.Base;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;

/** The context menu of a connection tab's title, shared by all connection tabs. */
public class DatabaseMenu extends ContextMenu {
    private static DatabaseMenu instance;
    private final MenuItem reconnect = new MenuItem(ResourceBundleHolder.tr("Menu.reconnect", "Reconnect"));
    private final MenuItem rename = new MenuItem(ResourceBundleHolder.tr("Menu.rename", "Rename"));
    private final MenuItem close = new MenuItem(ResourceBundleHolder.tr("Menu.close", "Close"));

    private DatabaseMenu() {
        getItems().addAll(reconnect, rename, close);
    }

    public static DatabaseMenu getInstance() {
        if (instance == null) instance = new DatabaseMenu();
        return instance;
    }

    /** Points the items at the connection and tab the menu is opened for. */
    public void setupMenu(Base base, Tab tab) {
        reconnect.setOnAction(event -> base.reconnect());
        rename.setOnAction(event -> base.renameBase(tab));
        close.setOnAction(event -> {
            if (base.disconnect() && tab.getTabPane() != null) tab.getTabPane().getTabs().remove(tab);
        });
    }
}
