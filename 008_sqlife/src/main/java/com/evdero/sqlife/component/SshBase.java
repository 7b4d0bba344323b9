/*
 * Embeds one SSH connection in a database tab as a toolbar plus a pane of console and SFTP tabs.
 * connect() opens a JSch session on the shared executor and publishes it under connectionLock. A
 * version counter lets disconnect() void any attempt still in flight, and the UI thread then
 * restyles the database tab and opens a first console. Each console or SFTP tab opens its channel
 * in the background through a TerminalLease, and only a channel the lease accepts is handed to the
 * view. disconnect() lets SFTP views refuse first, then closes views, leases and tabs, and drops
 * the session off the UI thread.
 */
package com.evdero.sqlife.component;

import com.evdero.common.ResourceBundleHolder;
import com.evdero.common.dto.DbCfg;
import com.evdero.common.dto.Script;
import com.evdero.common.io.BreakableFuture;
import com.evdero.common.utils.AesUtils;
import com.evdero.common.utils.ThreadPoolUtil;
import com.evdero.common.utils.UUIDUtil;
import com.evdero.sqlife.UIUtil;
import com.evdero.sqlife.base.Base;
import com.evdero.sqlife.base.Recoverable;
import com.evdero.sqlife.event.ViewEvent;
import com.evdero.sqlife.menu.DatabaseMenu;
import com.evdero.sqlife.menu.SshTabMenu;
import com.evdero.sqlife.xterm.TerminalLease;
import com.evdero.web.base.JdbcAdapter;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.kordamp.ikonli.javafx.FontIcon;

/**
 * Base methods about SQL editing (createNewFile, getSessionId, getDialect, getEditorTabPane)
 * return null in this class; only connection, closability and title state are real.
 */
@Slf4j
public class SshBase extends VBox implements Base {

    /**
     * The outer tab that hosts this view; its selection decides whether the selected console
     * receives keyboard input, and setupDatabaseTab restyles it once a session is up.
     */
    private final Tab dbTab;
    @Getter
    private DbCfg dbCfg;
    /**
     * Bound to the database tab's closable property in setupDatabaseTab and saved by getState.
     */
    private final SimpleBooleanProperty closableProperty = new SimpleBooleanProperty(true);
    private final ToolBar toolbar = new ToolBar();
    /**
     * Range 6 to 48 with default 18, the same bounds configuredFontSize clamps to.
     */
    private final Spinner<Integer> consoleFontSize = new Spinner<>(6, 48, 18);
    private final TabPane viewTabs = new TabPane();
    /**
     * Guards connectingVersion and the check-then-publish of sshSession against connectionVersion,
     * so a disconnect cannot slip between the check and the assignment.
     */
    private final Object connectionLock = new Object();
    // Incremented on disconnect so that stale connection attempts are discarded
    private final AtomicLong connectionVersion = new AtomicLong();
    /**
     * Version for which a connect attempt is running, or -1 when none is; a second connect() for
     * the same version returns at once.
     */
    private long connectingVersion = -1;

    private final AtomicInteger consoleCounter = new AtomicInteger();
    private final AtomicInteger sftpCounter = new AtomicInteger();
    /**
     * Every lease not yet closed, so disconnect can close them all; it is concurrent because the
     * console worker removes leases from an executor thread.
     */
    private final Set<TerminalLease<Channel>> channelLeases = ConcurrentHashMap.newKeySet();

    /**
     * Volatile because the UI thread reads it in addConsoleTab and addSftpTab while the connect
     * task writes it under the lock on another thread.
     */
    private volatile com.jcraft.jsch.Session sshSession;

    private Recoverable.DBState dbState;

    private static final String CONSOLE_FONT_SIZE = "Ssh.console.font-size";

    public SshBase(Tab dbTab) {
        this.dbTab = dbTab;
        var consoleButton = new Button("", new FontIcon("mdi2c-console"));
        consoleButton.setTooltip(new Tooltip(ResourceBundleHolder.tr("Ssh.addConsole", "New SSH Console")));
        consoleButton.setAccessibleText(ResourceBundleHolder.tr("Ssh.addConsole", "New SSH Console"));
        consoleButton.setOnAction(event -> addConsoleTab());
        var sftpButton = new Button("", new FontIcon("mdi2f-folder-multiple-outline"));
        sftpButton.setTooltip(new Tooltip(ResourceBundleHolder.tr("Ssh.addSftp", "New SFTP Browser")));
        sftpButton.setAccessibleText(ResourceBundleHolder.tr("Ssh.addSftp", "New SFTP Browser"));
        sftpButton.setOnAction(event -> addSftpTab());
        consoleFontSize.setEditable(true);
        consoleFontSize.setPrefWidth(82);
        consoleFontSize.setTooltip(new Tooltip(ResourceBundleHolder.tr("Ssh.consoleFontSize", "Console font size")));
        // Each change is pushed to every open console and written back into the client options of
        // dbCfg.
        consoleFontSize.valueProperty().addListener((obs, old, value) -> updateConsoleFontSize(value));
        toolbar.getItems().addAll(consoleButton, sftpButton, new Label(ResourceBundleHolder.tr("Ssh.consoleFontSize", "Font size")), consoleFontSize);
        viewTabs.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);
        // Only the selected view tab takes input, and only while the database tab itself is
        // selected; the listener on dbTab below handles the other half.
        viewTabs.getSelectionModel().selectedItemProperty().addListener((obs, oldTab, newTab) -> {
            if (oldTab != null && oldTab.getContent() instanceof SshView view) {
                view.setInputActive(false);
            }
            if (newTab != null && newTab.getContent() instanceof SshView view) {
                view.setInputActive(dbTab.isSelected());
            }
        });
        dbTab.selectedProperty().addListener((obs, wasSelected, isSelected) -> {
            var tab = viewTabs.getSelectionModel().getSelectedItem();
            if (tab != null && tab.getContent() instanceof SshView view) {
                view.setInputActive(isSelected);
            }
        });
        VBox.setVgrow(viewTabs, Priority.ALWAYS);
        getChildren().addAll(toolbar, viewTabs);
    }

    @Override
    public void setDbCfg(DbCfg dbCfg) {
        this.dbCfg = dbCfg;
        // If the stored size differs from the spinner value, the value listener also fires,
        // resizing open consoles and writing the clamped size back into the options.
        consoleFontSize.getValueFactory().setValue(configuredFontSize());
    }

    private int configuredFontSize() {
        try {
            // When dbCfg is null, the null client makes the next line throw, and the catch returns
            // 18, as it does for a non-map Client or a non-numeric value. A stored "60" clamps to
            // 48 and "3" to 6.
            var client = dbCfg == null ? null : dbCfg.getDbOpt().getOrDefault("Client", Map.of());
            var value = ((Map<?, ?>) client).get(CONSOLE_FONT_SIZE);
            return Math.max(6, Math.min(48, value == null ? 18 : Integer.parseInt(value.toString())));
        } catch (RuntimeException ex) {
            return 18;
        }
    }

    private void updateConsoleFontSize(int size) {
        for (var tab : viewTabs.getTabs()) {
            if (tab.getContent() instanceof SshView view) {
                view.setFontSize(size);
            }
        }
        if (dbCfg == null) {
            return;
        }
        // Both maps are copied before put, because the missing-Client default is the immutable
        // Map.of() and the stored maps may be too; the new map is set back with setDbOpt.
        var opts = new HashMap<>(dbCfg.getDbOpt());
        var client = new HashMap<>((Map<String, Object>) opts.getOrDefault("Client", Map.of()));
        client.put(CONSOLE_FONT_SIZE, size);
        opts.put("Client", client);
        dbCfg.setDbOpt(opts);
    }

    @Override
    public BreakableFuture<Void> connect() {
        // Captured on the calling thread, so a disconnect between this call and the task starting
        // makes the attempt stale.
        var connectionId = connectionVersion.get();
        return BreakableFuture.runInterruptibleAsync(() -> {
            synchronized (connectionLock) {
                // Skip when a disconnect happened since the call, another attempt for this version
                // is running, or a session is already connected.
                if (connectionId != connectionVersion.get() || connectingVersion == connectionId
                        || (sshSession != null && sshSession.isConnected())) {
                    return;
                }
                connectingVersion = connectionId;
            }

            com.jcraft.jsch.Session session = null;
            var published = false;
            try {
                var sshConfig = dbCfg.getSshConfig();
                if (sshConfig == null || !sshConfig.isActive()) {
                    throw new RuntimeException("No SSH configuration");
                }
                var sshPassword = tryDecrypt(sshConfig.getPassword());
                var keyPassphrase = tryDecrypt(sshConfig.getKeyPassphrase());
                var jsch = createSshClient();
                // With StrictHostKeyChecking set to yes below, JSch rejects any host whose key is
                // not already in this known_hosts file.
                jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
                // Key authentication is used only for auth type "key" with a non-blank key path; a
                // blank passphrase became null in tryDecrypt, so the identity is added without
                // one.
                if ("key".equals(sshConfig.getAuthType()) && sshConfig.getKeyPath() != null
                        && !sshConfig.getKeyPath().isBlank()) {
                    if (keyPassphrase != null && !keyPassphrase.isBlank()) {
                        jsch.addIdentity(sshConfig.getKeyPath(), keyPassphrase);
                    } else {
                        jsch.addIdentity(sshConfig.getKeyPath());
                    }
                }
                session = jsch.getSession(sshConfig.getUser(), sshConfig.getHost(),
                        sshConfig.getPort() != null ? sshConfig.getPort() : 22);
                session.setConfig("StrictHostKeyChecking", "yes");
                // A password is set for every auth type except "key", and only if it was
                // non-blank.
                if (!"key".equals(sshConfig.getAuthType()) && sshPassword != null) {
                    session.setPassword(sshPassword);
                }
                session.connect(15000);

                // Publish only if no disconnect happened during the up to 15 second handshake;
                // otherwise the finally block disconnects this unpublished session.
                synchronized (connectionLock) {
                    if (connectionId != connectionVersion.get()) {
                        return;
                    }
                    sshSession = session;
                    published = true;
                }
                var connectedSession = session;
                // Checked again on the UI thread, since a disconnect or a newer session may have
                // replaced this one before the runnable executes.
                Platform.runLater(() -> {
                    if (connectionId != connectionVersion.get() || sshSession != connectedSession || !connectedSession.isConnected()) {
                        return;
                    }
                    setupDatabaseTab();
                    // disconnect clears all view tabs, so each successful connect or reconnect
                    // opens one console.
                    if (viewTabs.getTabs().isEmpty()) {
                        addConsoleTab();
                    }
                });
            } catch (Exception ex) {
                // Errors from an attempt voided by disconnect are dropped; others are rethrown
                // wrapped in a RuntimeException.
                if (connectionId != connectionVersion.get()) {
                    return;
                }
                throw new RuntimeException(ex);
            } finally {
                // connectingVersion is reset only if it still names this attempt, so a newer
                // attempt's marker is left alone.
                if (!published && session != null) {
                    session.disconnect();
                }
                synchronized (connectionLock) {
                    if (connectingVersion == connectionId) {
                        connectingVersion = -1;
                    }
                }
            }
        }, ThreadPoolUtil.EXECUTOR);
    }

    /**
     * Needs dbTab to belong to a TabPane, since the title de-duplication reads its sibling tabs.
     */
    private void setupDatabaseTab() {
        dbTab.getStyleClass().remove("new-connection");
        dbTab.getStyleClass().add("db-tab");
        dbTab.setContent(this);
        dbTab.closableProperty().bind(closableProperty);
        dbTab.setId(UUIDUtil.randomString());
        dbTab.setTooltip(new Tooltip(dbCfg.getDbUser() + "@" + dbCfg.getDbIdentifier()));
        var icon = UIUtil.getIcon(dbCfg.getDbType());
        var title = dbCfg.getDbName();
        if (dbState != null && dbState.getTitle() != null) {
            title = dbState.getTitle();
        }
        var labels = dbTab.getTabPane().getTabs().stream().filter(tab -> tab != dbTab).map(Tab::getGraphic)
                .filter(Label.class::isInstance).map(Label.class::cast).toList();
        // Titles are compared with sibling labels in order and renamed from the database name.
        // With siblings "prod" then "prod (1)", the title "prod" becomes "prod (1)" and then "prod
        // (2)".
        var counter = 1;
        for (var label : labels) {
            if (title.equals(label.getText())) {
                title = dbCfg.getDbName() + " (" + counter++ + ")";
            }
        }
        var titleLabel = new Label(title, icon);
        titleLabel.getStyleClass().add("db-tab-label");
        // Text is cleared so the title lives only in the label; getState reads the label whenever
        // the text is null.
        dbTab.setText(null);
        dbTab.setGraphic(titleLabel);
        // The tab is selected before disconnect, and the close is consumed if an SFTP view refuses
        // to close.
        dbTab.setOnCloseRequest(event -> {
            dbTab.getTabPane().getSelectionModel().select(dbTab);
            if (!disconnect()) {
                event.consume();
                return;
            }
            fireEvent(new ViewEvent(ViewEvent.CHANGED));
        });
        dbTab.setOnClosed(event -> fireEvent(new ViewEvent(ViewEvent.CHANGED)));

        titleLabel.setOnContextMenuRequested(event -> {
            var menu = DatabaseMenu.getInstance();
            menu.setupMenu(this, dbTab);
            menu.show(getScene().getWindow(), event.getScreenX(), event.getScreenY());
        });
        titleLabel.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                renameBase(dbTab);
            }
        });
        fireEvent(new ViewEvent(ViewEvent.CHANGED));
    }

    /**
     * Protected factory for the JSch client; connect() configures it with known hosts and
     * identities.
     */
    protected JSch createSshClient() {
        return new JSch();
    }

    private void addConsoleTab() {
        var session = sshSession;
        if (session == null || !session.isConnected()) {
            return;
        }
        // The counter is never reset, so numbering continues across reconnects.
        var consoleNumber = consoleCounter.incrementAndGet();
        var view = new SshView();
        view.setFontSize(configuredFontSize());
        var consoleLease = newChannelLease();
        // The version taken before the worker starts is the one replace must match for this
        // channel to be accepted.
        var consoleVersion = consoleLease.begin();
        var titleText = ResourceBundleHolder.tr("Ssh.consoleTab", "SSH Console %d").formatted(consoleNumber);
        var tab = new Tab("", view);
        var icon = new FontIcon("mdi2c-console");
        var titleLabel = new Label(titleText, icon);
        titleLabel.getStyleClass().add("ssh-tab-label");
        tab.setGraphic(titleLabel);
        // Follow the terminal title unless the user renamed the tab
        view.terminalTitleProperty().addListener((obs, oldTitle, newTitle) -> {
            if (!Boolean.TRUE.equals(tab.getProperties().get("ssh-renamed"))) {
                titleLabel.setText(newTitle.isBlank() ? titleText : newTitle);
            }
        });
        installTabContextMenu(tab, titleLabel);
        // Closing the lease is what the worker detects through closed() and replace before it
        // adopts a channel.
        tab.setOnClosed(event -> {
            view.close();
            closeChannelLease(consoleLease);
        });
        viewTabs.getTabs().add(tab);
        viewTabs.getSelectionModel().select(tab);
        ThreadPoolUtil.EXECUTOR.execute(() -> {
            ChannelShell channel = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            var adopted = false;
            try {
                // The tab may have been closed before the executor ran this task.
                if (consoleLease.closed()) {
                    return;
                }
                channel = (ChannelShell) session.openChannel("shell");
                // Requests an xterm-256color pty of 100 columns by 30 rows, 840 by 480 pixels.
                channel.setPtyType("xterm-256color", 100, 30, 840, 480);
                // Streams are taken before connect and are closed in finally unless the view
                // adopts them.
                inputStream = channel.getInputStream();
                outputStream = channel.getOutputStream();
                channel.connect(10000);
                // A false return means the lease no longer accepts this channel, so the view is
                // not connected to it.
                if (!consoleLease.replace(channel, consoleVersion)) {
                    return;
                }
                view.connect(channel, inputStream, outputStream);
                adopted = true;
                var connectedChannel = channel;
                // If the tab was closed or the channel superseded while connecting, the lease is
                // closed on the UI thread.
                Platform.runLater(() -> {
                    if (!viewTabs.getTabs().contains(tab) || !consoleLease.current(connectedChannel)) {
                        closeChannelLease(consoleLease);
                    }
                });
            } catch (Exception ex) {
                // A channel the lease holds is left to closeChannelLease; only one it never
                // accepted is disconnected here.
                if (channel != null && !consoleLease.current(channel)) {
                    channel.disconnect();
                }
                if (consoleLease.closed()) {
                    return;
                }
                // The lease is closed, the error logged, and the message shown in the view if its
                // tab is still open.
                closeChannelLease(consoleLease);
                log.error("Failed to open SSH console tab", ex);
                Platform.runLater(() -> {
                    if (viewTabs.getTabs().contains(tab)) {
                        view.showError(ex.getMessage());
                    }
                });
            } finally {
                // Once the view owns the streams, closing them here would cut the terminal.
                if (!adopted) {
                    closePreparedStream(inputStream);
                    closePreparedStream(outputStream);
                }
            }
        });
    }

    /**
     * Close errors are ignored because the streams are being discarded anyway.
     */
    private static void closePreparedStream(AutoCloseable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (Exception ignored) {
        }
    }

    private void addSftpTab() {
        var session = sshSession;
        if (session == null || !session.isConnected()) {
            return;
        }
        var sftpNumber = sftpCounter.incrementAndGet();
        var view = new SftpView();
        var sftpLease = newChannelLease();
        // Each reconnect starts a new lease version and opens the channel on the session captured
        // when the tab was made. If that session has dropped, openSftpChannel throws. The new
        // channel goes to the view only if the lease still holds it and the view is still in a
        // tab.
        view.setReconnectHandler(() -> {
            if (sftpLease.closed()) {
                throw new IllegalStateException("SFTP tab is closed");
            }
            var reconnectVersion = sftpLease.begin();
            var reconnectedChannel = openSftpChannel(session);
            if (!sftpLease.replace(reconnectedChannel, reconnectVersion)) {
                throw new IllegalStateException("SFTP connection attempt superseded or tab closed");
            }
            Platform.runLater(() -> {
                if (sftpLease.current(reconnectedChannel)
                        && viewTabs.getTabs().stream().anyMatch(attached -> attached.getContent() == view)) {
                    view.setChannel(reconnectedChannel);
                }
            });
            return reconnectedChannel;
        });
        var tab = new Tab("", view);
        var icon = new FontIcon("mdi2f-folder");
        var titleLabel = new Label(ResourceBundleHolder.tr("Ssh.sftpTab", "SFTP Browser %d").formatted(sftpNumber), icon);
        titleLabel.getStyleClass().add("ssh-tab-label");
        tab.setGraphic(titleLabel);
        installTabContextMenu(tab, titleLabel);
        // SftpView.close may refuse, which keeps the tab open; the lease is closed only once the
        // tab really closes.
        tab.setOnCloseRequest(event -> {
            if (!view.close()) {
                event.consume();
            }
        });
        tab.setOnClosed(event -> closeChannelLease(sftpLease));
        viewTabs.getTabs().add(tab);
        viewTabs.getSelectionModel().select(tab);
        // Taken on the UI thread before the worker runs, so a reconnect that begins first makes
        // this initial attempt lose in replace.
        var sftpVersion = sftpLease.begin();
        ThreadPoolUtil.EXECUTOR.execute(() -> {
            try {
                if (sftpLease.closed()) {
                    return;
                }
                var channel = openSftpChannel(session);
                if (!sftpLease.replace(channel, sftpVersion)) {
                    return;
                }
                Platform.runLater(() -> {
                    if (viewTabs.getTabs().contains(tab) && sftpLease.current(channel)) {
                        view.setChannel(channel);
                    }
                });
            } catch (Exception ex) {
                // Failures after the tab closed are silent; others are only logged, leaving the
                // view without a channel.
                if (sftpLease.closed()) {
                    return;
                }
                log.error("Failed to open SFTP browser tab", ex);
            }
        });
    }

    /**
     * Events are consumed so the double-click and menu request stop at the label.
     */
    private void installTabContextMenu(Tab tab, Label titleLabel) {
        titleLabel.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                renameTab(tab, titleLabel);
                event.consume();
            }
        });
        titleLabel.setOnContextMenuRequested(event -> {
            var contextMenu = SshTabMenu.getInstance();
            contextMenu.setupMenu(tab, this);
            contextMenu.show(titleLabel, event.getScreenX(), event.getScreenY());
            event.consume();
        });
    }

    /**
     * Swaps the label for a text field and commits on Enter or when focus leaves. A blank entry
     * keeps the old text; a non-blank one is trimmed and marks the tab ssh-renamed, so terminal
     * title changes stop overwriting it.
     */
    public void renameTab(Tab tab, Label titleLabel) {
        var editor = new TextField(titleLabel.getText());
        var finished = (Runnable) () -> {
            if (!editor.getText().isBlank()) {
                titleLabel.setText(editor.getText().trim());
                tab.getProperties().put("ssh-renamed", Boolean.TRUE);
            }
            tab.setGraphic(titleLabel);
            fireEvent(new ViewEvent(ViewEvent.CHANGED));
        };
        editor.setOnAction(event -> finished.run());
        editor.focusedProperty().addListener((obs, old, focused) -> {
            if (!focused) {
                finished.run();
            }
        });
        tab.setGraphic(editor);
        editor.requestFocus();
        editor.selectAll();
    }

    /**
     * The lease's callback disconnects channels on the executor, keeping that blocking call off
     * the caller thread.
     */
    private TerminalLease<Channel> newChannelLease() {
        var lease = new TerminalLease<Channel>(channel -> ThreadPoolUtil.EXECUTOR.execute(channel::disconnect));
        channelLeases.add(lease);
        return lease;
    }

    private void closeChannelLease(TerminalLease<Channel> lease) {
        lease.close();
        channelLeases.remove(lease);
    }

    /**
     * Any failure, including a dropped session, becomes a RuntimeException, and a channel that was
     * created but failed to connect within 10 seconds is disconnected first.
     */
    private ChannelSftp openSftpChannel(com.jcraft.jsch.Session session) {
        ChannelSftp channel = null;
        try {
            if (session == null || !session.isConnected()) {
                throw new IllegalStateException("SSH session is disconnected");
            }
            channel = (ChannelSftp) session.openChannel("sftp");
            channel.connect(10000);
            return channel;
        } catch (Exception ex) {
            if (channel != null) {
                channel.disconnect();
            }
            throw new RuntimeException("Failed to open SFTP channel", ex);
        }
    }

    /**
     * Returns false at the first SFTP view that refuses to close, before the session or leases are
     * touched; callers treat false as a cancelled close.
     */
    @Override
    public boolean disconnect() {
        for (var tab : List.copyOf(viewTabs.getTabs())) {
            if (tab.getContent() instanceof SftpView view && !view.close()) {
                return false;
            }
        }
        com.jcraft.jsch.Session session;
        synchronized (connectionLock) {
            // Bumping the version voids every in-flight connect and the UI-thread checks that
            // compare against it.
            connectionVersion.incrementAndGet();
            session = sshSession;
            sshSession = null;
        }
        for (var tab : List.copyOf(viewTabs.getTabs())) {
            if (tab.getContent() instanceof SshView view) {
                view.close();
            }
        }
        channelLeases.forEach(TerminalLease::close);
        channelLeases.clear();
        viewTabs.getTabs().clear();
        if (session != null) {
            // The session is disconnected on the executor, after its views and leases are closed.
            ThreadPoolUtil.EXECUTOR.execute(session::disconnect);
        }
        return true;
    }

    /**
     * connect() runs only if disconnect succeeded, and its future is not awaited here.
     */
    @Override
    public void reconnect() {
        if (disconnect()) {
            connect();
        }
    }

    @Override
    public Tab createNewFile(String fileName, Function<String, Script> scriptFactory, boolean isFile, Recoverable.TabState tabState) {
        return null;
    }

    @Override
    public void setState(Recoverable.State state) {
        // Only a DBState is kept; its title is used by setupDatabaseTab and restoreState.
        if (state instanceof Recoverable.DBState dbState) {
            this.dbState = dbState;
        }
    }

    @Override
    public SimpleBooleanProperty getClosableProperty() {
        return closableProperty;
    }

    @Override
    public String getSessionId() {
        return null;
    }

    @Override
    public JdbcAdapter getDialect() {
        return null;
    }

    @Override
    public TabPane getEditorTabPane() {
        return null;
    }

    @Override
    public void restoreState() {
        // Sets the label when setupDatabaseTab has installed one, otherwise the plain tab text.
        if (dbState != null && dbState.getTitle() != null) {
            if (dbTab.getGraphic() instanceof Label label) {
                label.setText(dbState.getTitle());
            } else {
                dbTab.setText(dbState.getTitle());
            }
        }
    }

    @Override
    public Recoverable.State getState() {
        var state = new Recoverable.DBState();
        state.setTypeName("SshBase");
        // The plain text is used while it is set; after setupDatabaseTab it is null and the label
        // text is read.
        state.setTitle(dbTab.getText() != null ? dbTab.getText() : ((Label) dbTab.getGraphic()).getText());
        state.setClosable(closableProperty.get());
        return state;
    }

    // Falls back to the raw value when it is not encrypted
    private static String tryDecrypt(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return AesUtils.decrypt(value);
        } catch (Exception ex) {
            return value;
        }
    }
}
