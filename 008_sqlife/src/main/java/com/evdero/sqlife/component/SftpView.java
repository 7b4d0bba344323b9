/*
 * Lists, enters, uploads to and downloads from directories on a remote host over an SFTP channel,
 * with a path field, a sorted entry list and a status line. Every remote step runs on a pool
 * thread through run, which holds one lock per view so operations go one at a time, and passes
 * results back to the FX thread with Platform.runLater. The shown directory is shared state: open
 * sets it after a listing succeeds, and child resolves names against it. Uploads and downloads are
 * counted so close can refuse while one is in flight.
 */
package com.evdero.sqlife.component;

import com.evdero.common.ResourceBundleHolder;
import com.evdero.common.utils.ThreadPoolUtil;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import lombok.extern.slf4j.Slf4j;

import org.kordamp.ikonli.javafx.FontIcon;

/**
 * Browses the remote file system over an SFTP channel: lists a directory, enters folders, and
 * uploads and downloads files. Directory names end with '/'. A channel found disconnected is
 * replaced through the reconnect handler.
 */
@Slf4j
public class SftpView extends VBox {
    private final TextField pathField = new TextField();
    private final ListView<String> entries = new ListView<>();
    private final Label status = new Label();
    /**
     * Counts uploads and downloads in flight; run raises it before the task is queued and lowers
     * it when the task ends, whether it succeeded or failed.
     */
    private final AtomicInteger transfers = new AtomicInteger();
    private final Object sftpLock = new Object();
    private volatile ChannelSftp channel;
    private volatile Supplier<ChannelSftp> reconnectHandler;
    /**
     * Remote path of the listing last shown; null until the first open succeeds, which child
     * treats as "." and open as the home directory.
     */
    private volatile String directory;
    private volatile boolean closed;

    public SftpView() {
        var up = new Button("", new FontIcon("mdi2a-arrow-up"));
        // parent of null is null, so before any listing the Up button lists the home directory.
        up.setOnAction(event -> open(parent(directory)));
        var refresh = new Button("", new FontIcon("mdi2r-refresh"));
        refresh.setOnAction(event -> open(directory));
        var upload = new Button(ResourceBundleHolder.tr("Sftp.upload", "Upload"), new FontIcon("mdi2u-upload"));
        upload.setOnAction(event -> {
            var file = new FileChooser().showOpenDialog(getScene().getWindow());
            if (file != null) upload(file);
        });
        var download = new Button(ResourceBundleHolder.tr("Sftp.download", "Download"), new FontIcon("mdi2d-download"));
        download.setOnAction(event -> {
            var name = entries.getSelectionModel().getSelectedItem();
            if (name == null || name.endsWith("/")) return;
            var chooser = new FileChooser();
            chooser.setInitialFileName(name);
            var file = chooser.showSaveDialog(getScene().getWindow());
            if (file != null) download(name, file);
        });
        pathField.setOnAction(event -> open(pathField.getText()));
        HBox.setHgrow(pathField, Priority.ALWAYS);
        var toolbar = new ToolBar(up, refresh, pathField, upload, download);
        entries.setOnMouseClicked(event -> {
            var name = entries.getSelectionModel().getSelectedItem();
            // Only entries marked with a trailing '/' are entered; the slash is cut before the
            // name is joined to the shown directory, so "logs/" under "/var" opens "/var/logs".
            if (event.getClickCount() == 2 && name != null && name.endsWith("/")) {
                open(child(name.substring(0, name.length() - 1)));
            }
        });
        VBox.setVgrow(entries, Priority.ALWAYS);
        getChildren().addAll(toolbar, entries, status);
    }

    public void setReconnectHandler(Supplier<ChannelSftp> reconnectHandler) {
        this.reconnectHandler = reconnectHandler;
    }

    /** Takes the channel and lists its current directory, or the one already shown. */
    public void setChannel(ChannelSftp channel) {
        this.channel = channel;
        // With no directory shown yet this lists the channel's home directory; otherwise the same
        // path is listed again on the new channel.
        open(directory);
    }

    /** Refuses while a transfer runs; otherwise the view stops working on its channel. */
    public boolean close() {
        if (transfers.get() > 0) return false;
        closed = true;
        return true;
    }

    private synchronized ChannelSftp channel() {
        var current = channel;
        // A connected channel is reused; only a missing or disconnected one goes to the handler.
        // Throwing here lands in run's catch, so the failure shows in the status line.
        if (current != null && current.isConnected()) return current;
        var handler = reconnectHandler;
        if (closed || handler == null) throw new IllegalStateException("SFTP channel is disconnected");
        channel = handler.get();
        return channel;
    }

    /** Lists a directory, or the home directory for null, and shows it. */
    CompletableFuture<List<String>> open(String path) {
        return run(false, () -> {
            var sftp = channel();
            var target = path == null ? sftp.getHome() : path;
            var names = new ArrayList<String>();
            for (var entry : sftp.ls(target)) {
                var name = entry.getFilename();
                if (name.equals(".") || name.equals("..")) continue;
                names.add(entry.getAttrs().isDir() ? name + "/" : name);
            }
            // false sorts before true, so directories come first and each group is in natural
            // string order: [b.txt, c/, a/] becomes [a/, c/, b.txt].
            names.sort(Comparator.comparing((String name) -> !name.endsWith("/")).thenComparing(Comparator.naturalOrder()));
            // Set only after ls returned, so a failing path leaves the previous directory in
            // place.
            directory = target;
            Platform.runLater(() -> {
                pathField.setText(target);
                entries.getItems().setAll(names);
            });
            return names;
        });
    }

    CompletableFuture<Void> download(String name, File target) {
        return run(true, () -> {
            // child is evaluated when the task runs, against the directory shown at that moment.
            channel().get(child(name), target.getAbsolutePath());
            return null;
        });
    }

    /** Uploads into the shown directory, then lists it again. */
    CompletableFuture<Void> upload(File source) {
        return run(true, () -> {
            channel().put(source.getAbsolutePath(), child(source.getName()));
            return null;
        }).thenCompose(ignored -> open(directory)).thenApply(names -> null);
    }

    private interface SftpTask<T> {
        T run() throws Exception;
    }

    private <T> CompletableFuture<T> run(boolean transfer, SftpTask<T> task) {
        // Counted before submission, so close sees the transfer even before a pool thread picks it
        // up.
        if (transfer) transfers.incrementAndGet();
        return CompletableFuture.supplyAsync(() -> {
            try {
                T result;
                synchronized (sftpLock) {
                    result = task.run();
                }
                Platform.runLater(() -> status.setText(""));
                return result;
            } catch (Exception ex) {
                log.warn("SFTP operation failed", ex);
                Platform.runLater(() -> status.setText(
                        ResourceBundleHolder.tr("Sftp.failed", "SFTP failed: %s").formatted(ex.getMessage())));
                throw new RuntimeException(ex);
            } finally {
                if (transfer) transfers.decrementAndGet();
            }
        }, ThreadPoolUtil.EXECUTOR);
    }

    private String child(String name) {
        var base = directory == null ? "." : directory;
        // "/tmp" with "a.sql" gives "/tmp/a.sql"; "/" gives "/a.sql"; with no directory yet the
        // result is "./a.sql".
        return base.endsWith("/") ? base + name : base + "/" + name;
    }

    private static String parent(String path) {
        if (path == null) return null;
        var index = path.lastIndexOf('/');
        // "/home/user" gives "/home"; "/home" (slash at 0) and "home" (no slash, -1) both give
        // "/".
        return index <= 0 ? "/" : path.substring(0, index);
    }
}
