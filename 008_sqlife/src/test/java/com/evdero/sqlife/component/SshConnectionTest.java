/*
 * Drives the app's SSH connection form end to end against a live server. start opens a new app
 * window, and fill types the server's details into the form and presses its connect button. The
 * tests then poll on the FX thread until the form's tab holds an SshBase or its status label
 * reports a failure. Every touch of a control goes through onFx, while the SFTP futures are
 * awaited on the test thread. start points sqlife.home at the per-test temporary folder each time,
 * which lets a second start in the same test see what the first one saved.
 */
package com.evdero.sqlife.component;

import static com.evdero.sqlife.FxTestSupport.onFx;
import static com.evdero.sqlife.FxTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.evdero.sqlife.DesktopApp;
import com.evdero.sqlife.FxTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the app's SSH connection form against the OpenSSH server that .ci/run starts on this
 * machine; SQLIFE_SSH_HOST, SQLIFE_SSH_PORT, SQLIFE_SSH_USER, SQLIFE_SSH_PASSWORD and
 * SQLIFE_SSH_KEY point at it and its test user.
 */
public class SshConnectionTest {
    /**
     * This is read once per class; when it is unset or blank, the assumption in startFx skips
     * every test here instead of failing them.
     */
    private static final String HOST = System.getenv("SQLIFE_SSH_HOST");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @BeforeClass
    public static void startFx() {
        assumeTrue("SQLIFE_SSH_HOST names no test SSH server", HOST != null && !HOST.isBlank());
        FxTestSupport.startFx();
    }

    /** Starts the app in a new window and fills its connection form, as a user would. */
    private TabPane connect(String authType, String password, String keyPath) throws Exception {
        var tabs = start();
        onFx(() -> {
            fill(tabs.getTabs().getFirst(), authType, password, keyPath);
            return null;
        });
        return tabs;
    }

    private TabPane start() throws Exception {
        System.setProperty("sqlife.home", temp.getRoot().getPath());
        return onFx(() -> {
            var stage = new Stage();
            new DesktopApp().start(stage);
            return (TabPane) ((BorderPane) stage.getScene().getRoot()).getCenter();
        });
    }

    private static void fill(Tab tab, String authType, String password, String keyPath) {
        // Children 7 to 15 of the form's grid are taken, so list index i is grid child i + 7. For
        // example, index 7 is the connect button at child 14, and index 8, unused here, is child
        // 15, the status label that the failure tests read directly.
        List<Node> fields = ((GridPane) tab.getContent()).getChildren().subList(7, 16);
        ((TextField) fields.get(0)).setText(HOST);
        ((TextField) fields.get(1)).setText(System.getenv("SQLIFE_SSH_PORT"));
        ((TextField) fields.get(2)).setText(System.getenv("SQLIFE_SSH_USER"));
        ((ChoiceBox<String>) fields.get(3)).setValue(authType);
        ((TextField) fields.get(4)).setText(password);
        ((TextField) fields.get(5)).setText(keyPath);
        ((Button) fields.get(7)).fire();
    }

    private static String title(Tab tab) {
        // The title is read from a Label graphic when the tab has one and from the tab's own text
        // otherwise, so tabs in either form compare alike.
        return tab.getGraphic() instanceof Label label ? label.getText() : tab.getText();
    }

    private static SshBase sshBase(TabPane tabs) {
        // This is null while the first tab still shows the connection form, which is how the waits
        // tell that no connection has been made yet.
        return tabs.getTabs().getFirst().getContent() instanceof SshBase base ? base : null;
    }

    private static TabPane viewTabs(SshBase base) {
        // The second child of an SshBase is the pane that holds its console and SFTP tabs.
        return (TabPane) base.getChildren().get(1);
    }

    private static void type(Canvas canvas, String text) {
        // split("") yields one string per character, so "echo hel''lo" becomes twelve KEY_TYPED
        // events; the ENTER press and release that follow submit the line.
        for (var character : text.split("")) {
            Event.fireEvent(canvas, new KeyEvent(KeyEvent.KEY_TYPED, character, "", KeyCode.UNDEFINED,
                    false, false, false, false));
        }
        Event.fireEvent(canvas, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
        Event.fireEvent(canvas, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ENTER, false, false, false, false));
    }

    /** Whether a screen line passes the test; rows past the screen's end stop the search. */
    private static boolean screenShows(SshView view, java.util.function.Predicate<String> line) {
        try {
            // No bound on rows: the loop ends either at a matching line or when screenLineForTest
            // throws for the first row past the screen, which counts as no match.
            for (int row = 0; ; row++) {
                if (line.test(view.screenLineForTest(row))) return true;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Test
    public void typedCommandRunsInTheConsoleAndItsOutputIsOnScreen() throws Exception {
        var tabs = connect("password", System.getenv("SQLIFE_SSH_PASSWORD"), "");
        waitFor("the console tab", 20_000, () -> sshBase(tabs) != null && !viewTabs(sshBase(tabs)).getTabs().isEmpty());
        var view = onFx(() -> (SshView) viewTabs(sshBase(tabs)).getTabs().getFirst().getContent());
        var canvas = onFx(() -> (Canvas) view.getChildren().getFirst());
        // Typing may start once the shell has written anything: input waits in its terminal.
        waitFor("the shell's first output", 20_000, () -> screenShows(view, line -> !line.isEmpty()));
        onFx(() -> {
            // The shell drops the empty quotes, so only the command's output can give a line that
            // is exactly hello; the echoed command line still holds the quotes and never matches.
            type(canvas, "echo hel''lo");
            return null;
        });
        waitFor("the command's output", 20_000, () -> screenShows(view, "hello"::equals));
        onFx(() -> sshBase(tabs).disconnect());
    }

    @Test
    public void sftpBrowserUploadsListsAndDownloadsWithKeyLogin() throws Exception {
        var tabs = connect("key", "", System.getenv("SQLIFE_SSH_KEY"));
        waitFor("the connection", 20_000, () -> sshBase(tabs) != null);
        var base = onFx(() -> sshBase(tabs));
        onFx(() -> {
            ((Button) ((ToolBar) base.getChildren().getFirst()).getItems().get(1)).fire();
            return null;
        });
        waitFor("the SFTP tab", 20_000, () -> viewTabs(base).getTabs().stream().anyMatch(tab -> tab.getContent() instanceof SftpView));
        var view = onFx(() -> (SftpView) viewTabs(base).getTabs().stream().map(Tab::getContent)
                .filter(SftpView.class::isInstance).findFirst().orElseThrow());
        // One name for every run, so runs leave one file behind; the content differs each time.
        var name = "sqlife-transfer.txt";
        // The timestamp means a file left by an earlier run fails the comparison at the end, so a
        // download that wrote nothing new cannot pass.
        var content = "transfer test " + System.nanoTime() + "\n";
        var source = temp.newFile(name);
        Files.writeString(source.toPath(), content);
        // The channel arrives on the FX thread, which then lists the home folder in the path field.
        var path = onFx(() -> (TextField) ((ToolBar) view.getChildren().getFirst()).getItems().get(2));
        waitFor("the home listing", 20_000, () -> !path.getText().isEmpty());
        // Upload, listing and download each return a future, awaited here on the test thread for
        // up to 20 seconds.
        view.upload(source).get(20, TimeUnit.SECONDS);
        // The listing from open(null), taken after the upload, must hold the uploaded name.
        assertTrue(view.open(null).get(20, TimeUnit.SECONDS).contains(name));
        var copy = new File(temp.getRoot(), "copy.txt");
        view.download(name, copy).get(20, TimeUnit.SECONDS);
        assertEquals(content, Files.readString(copy.toPath()));
        onFx(() -> base.disconnect());
    }

    @Test
    public void openTabsComeBackWithTheirTitlesOnTheNextStart() throws Exception {
        var key = System.getenv("SQLIFE_SSH_KEY");
        var tabs = connect("key", "", key);
        // The first connection takes its title before the second one, which then gets "(1)".
        waitFor("the first connection", 20_000, () -> sshBase(tabs) != null);
        onFx(() -> {
            var menu = (Menu) ((MenuBar) ((BorderPane) tabs.getScene().getRoot()).getTop()).getMenus().getFirst();
            menu.getItems().getFirst().fire();
            // The first item of the first menu adds a second connection tab, which is filled in
            // the same way as the first.
            fill(tabs.getTabs().get(1), "key", "", key);
            return null;
        });
        waitFor("both connections", 20_000, () -> tabs.getTabs().stream().allMatch(tab -> tab.getContent() instanceof SshBase));
        var user = System.getenv("SQLIFE_SSH_USER") + "@" + HOST;
        onFx(() -> {
            // A double click on the second connection's title edits it in place.
            var label = (Label) tabs.getTabs().get(1).getGraphic();
            // A primary-button click with a click count of 2 is the double click that turns the
            // title label into a TextField graphic. The ActionEvent on that field then commits
            // "staging".
            Event.fireEvent(label, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, false, false, false, null));
            var editor = (TextField) tabs.getTabs().get(1).getGraphic();
            editor.setText("staging");
            editor.fireEvent(new ActionEvent());
            // The window is hidden while both tabs still hold their connections, and only then is
            // each one disconnected. The restart below expects both titles back, the first as
            // user@host.
            tabs.getScene().getWindow().hide();
            tabs.getTabs().forEach(tab -> ((SshBase) tab.getContent()).disconnect());
            return null;
        });
        // The new start reuses the same temporary folder as sqlife.home, which is the only link
        // between the two app instances.
        var restarted = start();
        assertEquals(List.of(user, "staging"), onFx(() -> restarted.getTabs().stream().map(SshConnectionTest::title).toList()));
        // The kept title stays when the tab connects again.
        onFx(() -> {
            fill(restarted.getTabs().get(1), "key", "", key);
            return null;
        });
        waitFor("the reconnection", 20_000, () -> restarted.getTabs().get(1).getContent() instanceof SshBase);
        // Reconnecting the second restored tab must keep "staging" rather than taking a generated
        // title.
        assertEquals("staging", onFx(() -> title(restarted.getTabs().get(1))));
        onFx(() -> ((SshBase) restarted.getTabs().get(1).getContent()).disconnect());
    }

    @Test
    public void wrongPasswordIsReportedInTheForm() throws Exception {
        var tabs = connect("password", "not-the-password", "");
        var status = onFx(() -> (Label) ((GridPane) tabs.getTabs().getFirst().getContent()).getChildren().get(15));
        // This wait allows 30 seconds. The form's status label carries the error text, and the
        // form stays in the tab instead of being replaced by an SshBase.
        waitFor("the failure", 30_000, () -> status.getText().startsWith("Connection failed"));
        assertTrue(onFx(status::getText).contains("Auth fail"));
        assertTrue(onFx(() -> sshBase(tabs) == null));
    }

    @Test
    public void serverWhoseKeyKnownHostsDoesNotHoldIsRefused() throws Exception {
        var home = System.getProperty("user.home");
        var ssh = temp.newFolder(".ssh");
        // The entry uses the bracketed [host]:port form that OpenSSH's known_hosts uses for a
        // non-default port. It is written to a .ssh folder inside the temporary folder.
        Files.writeString(new File(ssh, "known_hosts").toPath(), "[" + HOST + "]:" + System.getenv("SQLIFE_SSH_PORT")
                + " ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA\n");
        // From here on, user.home is the temporary folder, so a known_hosts lookup under user.home
        // finds the file above. The finally block restores the real home for the tests that
        // follow.
        System.setProperty("user.home", temp.getRoot().getPath());
        try {
            var tabs = connect("password", System.getenv("SQLIFE_SSH_PASSWORD"), "");
            var status = onFx(() -> (Label) ((GridPane) tabs.getTabs().getFirst().getContent()).getChildren().get(15));
            // The wait also ends if a connection is made, so that case reaches the assertions
            // below instead of running out the timeout.
            waitFor("the failure", 30_000, () -> status.getText().startsWith("Connection failed") || sshBase(tabs) != null);
            assertTrue(onFx(status::getText).contains("HostKey has been changed"));
            assertTrue(onFx(() -> sshBase(tabs) == null));
        } finally {
            System.setProperty("user.home", home);
        }
    }
}
