package com.evdero.sqlife.menu;

import com.evdero.common.ResourceBundleHolder;
import com.evdero.sqlife.component.SshBase;

import javafx.event.Event;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;

/** The context menu of a console or SFTP tab's title inside an SSH connection. */
public class SshTabMenu extends ContextMenu {
    private static SshTabMenu instance;
    private final MenuItem rename = new MenuItem(ResourceBundleHolder.tr("Menu.rename", "Rename"));
    private final MenuItem close = new MenuItem(ResourceBundleHolder.tr("Menu.close", "Close"));

    private SshTabMenu() {
        getItems().addAll(rename, close);
    }

    public static SshTabMenu getInstance() {
        if (instance == null) instance = new SshTabMenu();
        return instance;
    }

    public void setupMenu(Tab tab, SshBase sshBase) {
        rename.setOnAction(event -> {
            if (tab.getGraphic() instanceof Label label) sshBase.renameTab(tab, label);
        });
        // Closing goes through the tab's own close request and closed handlers, as the tab's
        // close button does.
        close.setOnAction(event -> {
            var request = new Event(tab, tab, Tab.TAB_CLOSE_REQUEST_EVENT);
            Event.fireEvent(tab, request);
            if (request.isConsumed() || tab.getTabPane() == null) return;
            tab.getTabPane().getTabs().remove(tab);
            Event.fireEvent(tab, new Event(Tab.CLOSED_EVENT));
        });
    }
}
