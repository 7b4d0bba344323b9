/*
 * The app builds one main window whose tabs each begin as an SSH connection form backed by an
 * SshBase view. `start` reads the preferences first, then wires the menu, restores kept tabs and
 * registers the close handler. A form's connect button builds a DbCfg from the fields, copies the
 * values into `prefs`, and runs `connect` in the background, reporting back on the FX thread. The
 * static `prefs` object is shared by every method and by the preferences window, and the same
 * object is what gets written to disk.
 */
package com.evdero.sqlife;

import com.evdero.common.ResourceBundleHolder;
import com.evdero.common.dto.DbCfg;
import com.evdero.sqlife.base.Base;
import com.evdero.sqlife.base.Recoverable;
import com.evdero.sqlife.component.PrefsWindow;
import com.evdero.sqlife.component.SshBase;
import com.evdero.sqlife.event.PrefsEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.extern.slf4j.Slf4j;

/**
 * The desktop app's start: a window with connection tabs, opening on a new SSH connection, and
 * the preferences. Preferences are the bundled defaults overlaid by the user's file, which is
 * config.properties in the folder named by the system property sqlife.home (default
 * ~/.sqlife); it is written when the preferences window closes and when the app exits.
 * When the window closes, the state of each open view is kept with the preferences; the next
 * start gives each kept view back as a connection tab.
 */
@Slf4j
public class DesktopApp extends Application {
    /**
     * Lookups fall back to the bundled defaults, but `Properties.store` writes only entries set on
     * this object, so the user's file holds only changed or kept values.
     */
    public static final Properties prefs = new Properties(defaults());
    /**
     * Under this key the open views' states are kept as one JSON array string.
     */
    private static final String TAB_STATES = "state.tabs";
    private static final ObjectMapper JSON = new ObjectMapper();

    private final TabPane tabs = new TabPane();
    private final MenuItem newSshItem = new MenuItem(ResourceBundleHolder.tr("Menu.newSsh"));
    private final MenuItem prefsItem = new MenuItem(ResourceBundleHolder.tr("Menu.preferences"));
    private Stage prefsStage;

    public static void main(String[] args) {
        launch(args);
    }

    private static Properties defaults() {
        var defaults = new Properties();
        // This runs while `prefs` is being initialized, so failing to read the bundled file makes
        // the whole class unusable.
        try (InputStream in = DesktopApp.class.getResourceAsStream("/config.properties")) {
            defaults.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Bundled config.properties is missing", e);
        }
        return defaults;
    }

    static Path prefsFile() {
        // The `sqlife.home` system property overrides the folder; otherwise it is `.sqlife` under
        // the user's home.
        var home = System.getProperty("sqlife.home", Path.of(System.getProperty("user.home"), ".sqlife").toString());
        return Path.of(home, "config.properties");
    }

    /** Replaces the user's settings with those saved in the file, if there is one. */
    public static void loadPrefs() {
        // `clear` removes only user values and the defaults chain stays, so a missing or
        // unreadable file leaves the bundled defaults in effect.
        prefs.clear();
        if (!Files.isRegularFile(prefsFile())) return;
        try (InputStream in = Files.newInputStream(prefsFile())) {
            prefs.load(in);
        } catch (IOException e) {
            log.error("Failed to load preferences from {}", prefsFile(), e);
        }
    }

    public static void savePrefs() {
        try {
            // The folder is created first so the very first save, before `~/.sqlife` exists,
            // succeeds.
            Files.createDirectories(prefsFile().getParent());
            try (OutputStream out = Files.newOutputStream(prefsFile())) {
                prefs.store(out, "SQLife preferences");
            }
        } catch (IOException e) {
            log.error("Failed to save preferences to {}", prefsFile(), e);
        }
    }

    @Override
    public void start(Stage stage) {
        // This must come first, because the accelerators, form defaults, kept tabs and theme read
        // `prefs` below.
        loadPrefs();
        newSshItem.setOnAction(event -> addConnectionTab(null));
        prefsItem.setOnAction(event -> showPrefs(stage));
        var exitItem = new MenuItem(ResourceBundleHolder.tr("Menu.exit"));
        exitItem.setOnAction(event -> stage.close());
        applyKeyMapping();
        var menuBar = new MenuBar(new Menu(ResourceBundleHolder.tr("Menu.file"), null, newSshItem, prefsItem, exitItem));
        tabs.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);
        // This always leaves at least one tab, and it runs before the hidden handler is
        // registered.
        restoreTabs();
        // `keepTabs` must run before `savePrefs` so the `state.tabs` entry is in the file that
        // gets written.
        stage.setOnHidden(event -> {
            keepTabs();
            savePrefs();
        });
        stage.setTitle(ResourceBundleHolder.tr("App.title"));
        stage.setScene(new Scene(new BorderPane(tabs, menuBar, null, null, null), 1024, 700));
        // The scene must be set before the theme can add or remove its stylesheet.
        applyTheme(stage.getScene());
        stage.show();
    }

    @Override
    public void stop() {
        // This saves again on JavaFX exit, so the file holds the preferences as they were at that
        // moment.
        savePrefs();
    }

    /** Keeps the state of each open view: a connected tab's, or a restored tab's not connected again. */
    private void keepTabs() {
        var states = new ArrayList<Recoverable.State>();
        for (var tab : tabs.getTabs()) {
            // A tab still showing its form has the view only in user data, and that is set only
            // for restored tabs; a fresh unconnected tab yields null and is skipped.
            var view = tab.getContent() instanceof Base base ? base : (Base) tab.getUserData();
            if (view != null) states.add(view.getState());
        }
        try {
            prefs.setProperty(TAB_STATES, JSON.writeValueAsString(states));
        } catch (IOException e) {
            log.error("Failed to keep the open tabs", e);
        }
    }

    /** Creates a view for each kept state, or else one new connection tab. */
    private void restoreTabs() {
        // The empty default means a parse failure restores nothing and falls through to one new
        // connection tab.
        List<Recoverable.DBState> states = List.of();
        try {
            // When nothing was kept, the property is missing and reads as "[]".
            states = JSON.readValue(prefs.getProperty(TAB_STATES, "[]"), new TypeReference<List<Recoverable.DBState>>() {
            });
        } catch (IOException e) {
            log.error("Failed to restore the kept tabs", e);
        }
        for (var state : states) {
            // Only states of type "SshBase" become tabs; any other state is dropped and will not
            // be kept again on the next close.
            if ("SshBase".equals(state.getTypeName())) addConnectionTab(state);
        }
        // For example, no kept states, or only non-SSH ones, give one empty connection tab.
        if (tabs.getTabs().isEmpty()) addConnectionTab(null);
    }

    /** The "Dark" theme adds its stylesheet; "Light" is JavaFX's own look. */
    private static void applyTheme(Scene scene) {
        // The stylesheet is resolved relative to this class's package.
        var dark = DesktopApp.class.getResource("dark.css").toExternalForm();
        if ("Dark".equals(prefs.getProperty("prefs.generic.theme"))) {
            // The `contains` check stops a duplicate entry when the theme is applied again after a
            // change.
            if (!scene.getStylesheets().contains(dark)) scene.getStylesheets().add(dark);
        } else {
            scene.getStylesheets().remove(dark);
        }
    }

    /** Menu accelerators follow the key mapping of the preferences. */
    private void applyKeyMapping() {
        newSshItem.setAccelerator(keys("NewSshConnection"));
        prefsItem.setAccelerator(keys("Preferences"));
    }

    /**
     * The action name forms the key, e.g. "Preferences" reads `prefs.key-mapping.Preferences`; a
     * missing, blank or unparsable value gives null, which removes the accelerator.
     */
    private static KeyCombination keys(String action) {
        var value = prefs.getProperty("prefs.key-mapping." + action);
        try {
            return value == null || value.isBlank() ? null : KeyCombination.valueOf(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private void showPrefs(Stage owner) {
        // The window is built once and reused, so its handlers are registered only once.
        if (prefsStage == null) {
            var prefsWindow = new PrefsWindow();
            // A changed key mapping reapplies both menu accelerators straight away.
            prefsWindow.addEventHandler(PrefsEvent.KEY_MAPPING, event -> applyKeyMapping());
            prefsStage = new Stage();
            prefsStage.initOwner(owner);
            prefsStage.setTitle(ResourceBundleHolder.tr("Prefs.title"));
            prefsStage.setScene(new Scene(prefsWindow));
            applyTheme(prefsStage.getScene());
            // A theme change restyles the main window and the preferences window together.
            prefsWindow.addEventHandler(PrefsEvent.THEME_CHANGE, event -> {
                applyTheme(owner.getScene());
                applyTheme(prefsStage.getScene());
            });
            // The preferences are written each time this window is closed, not only at exit.
            prefsStage.setOnHidden(event -> savePrefs());
        }
        prefsStage.show();
        // `toFront` brings a window that is already open but hidden behind others to the front.
        prefsStage.toFront();
    }

    /**
     * Adds a tab with the SSH connection form. On connect the form's values are kept as the
     * next form's defaults, and the tab's content becomes the SSH view; a failure is shown in
     * the form. A kept state is given to the tab's view before it connects.
     */
    private void addConnectionTab(Recoverable.State state) {
        var tab = new Tab(ResourceBundleHolder.tr("Ssh.newConnection"));
        tab.getStyleClass().add("new-connection");
        var base = new SshBase(tab);
        if (state != null) {
            // The kept state is applied before any connect, and the view is linked through user
            // data so `keepTabs` can keep it again even if it never reconnects.
            base.setState(state);
            base.restoreState();
            tab.setUserData(base);
        }
        // The fields are prefilled from the last connection stored in `prefs`; the password and
        // passphrase are never stored, so they always start empty.
        var host = new TextField(prefs.getProperty("prefs.ssh.host"));
        var port = new TextField(prefs.getProperty("prefs.ssh.port"));
        var user = new TextField(prefs.getProperty("prefs.ssh.user"));
        var authType = new ChoiceBox<String>();
        authType.getItems().addAll("password", "key");
        authType.setValue(prefs.getProperty("prefs.ssh.auth-type"));
        var password = new PasswordField();
        var keyPath = new TextField(prefs.getProperty("prefs.ssh.key-path"));
        var keyPassphrase = new PasswordField();
        var status = new Label();
        var connect = new Button(ResourceBundleHolder.tr("Ssh.connect"));
        connect.setDefaultButton(true);
        // The arguments are the horizontal and vertical gaps in pixels.
        var form = new GridPane(10, 8);
        form.setPadding(new Insets(16));
        form.addColumn(0, new Label(ResourceBundleHolder.tr("Ssh.host")), new Label(ResourceBundleHolder.tr("Ssh.port")),
                new Label(ResourceBundleHolder.tr("Ssh.user")), new Label(ResourceBundleHolder.tr("Ssh.authType")),
                new Label(ResourceBundleHolder.tr("Ssh.password")), new Label(ResourceBundleHolder.tr("Ssh.keyPath")),
                new Label(ResourceBundleHolder.tr("Ssh.keyPassphrase")));
        // This column has two more rows than the labels, so the button and status sit below the
        // last field.
        form.addColumn(1, host, port, user, authType, password, keyPath, keyPassphrase, connect, status);
        connect.setOnAction(event -> {
            var cfg = new DbCfg();
            var ssh = new DbCfg.SshConfig();
            ssh.setActive(true);
            ssh.setHost(host.getText().trim());
            try {
                // A blank or non-numeric port becomes null, and the identifier below then falls
                // back to 22.
                ssh.setPort(Integer.parseInt(port.getText().trim()));
            } catch (NumberFormatException e) {
                ssh.setPort(null);
            }
            ssh.setUser(user.getText().trim());
            ssh.setAuthType(authType.getValue());
            ssh.setPassword(password.getText());
            ssh.setKeyPath(keyPath.getText().trim());
            ssh.setKeyPassphrase(keyPassphrase.getText());
            cfg.setSshConfig(ssh);
            cfg.setDbType("SSH");
            cfg.setDbUser(ssh.getUser());
            // For example, host "db", a blank port and user "root" give the identifier "db:22" and
            // the name "root@db".
            cfg.setDbIdentifier(ssh.getHost() + ":" + (ssh.getPort() == null ? 22 : ssh.getPort()));
            cfg.setDbName(ssh.getUser() + "@" + ssh.getHost());
            // The defaults are updated before connecting, so they change even when the connect
            // fails.
            prefs.setProperty("prefs.ssh.host", ssh.getHost());
            // The raw port text is kept, so an invalid entry shows up again in the next form.
            prefs.setProperty("prefs.ssh.port", port.getText().trim());
            prefs.setProperty("prefs.ssh.user", ssh.getUser());
            prefs.setProperty("prefs.ssh.auth-type", ssh.getAuthType());
            prefs.setProperty("prefs.ssh.key-path", ssh.getKeyPath());
            base.setDbCfg(cfg);
            // The button stays disabled until the attempt finishes, which prevents a second
            // connect while one is running; it is re-enabled on success and on failure.
            connect.setDisable(true);
            status.setText(ResourceBundleHolder.tr("Ssh.connecting"));
            // `whenComplete` may run on the worker thread, so `Platform.runLater` moves the UI
            // updates back to the FX thread.
            base.connect().whenComplete((ignored, error) -> Platform.runLater(() -> {
                connect.setDisable(false);
                if (error == null) {
                    status.setText("");
                    return;
                }
                var cause = error;
                while (cause.getCause() != null) cause = cause.getCause();
                status.setText(ResourceBundleHolder.tr("Ssh.connectFailed").formatted(cause.getMessage()));
            }));
        });
        tab.setContent(form);
        tabs.getTabs().add(tab);
        tabs.getSelectionModel().select(tab);
    }
}
