/*
 * Checks that preferences edited in the preferences window are written out when the windows close,
 * and read back by a fresh app instance. Each pass builds a new DesktopApp on the FX thread, opens
 * the preferences window from the first menu and looks up its controls by id. closeAll sits
 * between the two passes because closing is what saves. The sqlife.home property points the app at
 * the test's temporary folder, so the two passes share that folder and nothing else.
 */
package com.evdero.sqlife.component;

import static com.evdero.sqlife.FxTestSupport.onFx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdero.sqlife.DesktopApp;
import com.evdero.sqlife.FxTestSupport;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.Spinner;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrefsWindowTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @BeforeClass
    public static void startFx() {
        FxTestSupport.startFx();
    }

    /** Starts the app and opens its preferences window through the File menu. */
    private static PrefsWindow openPrefs() throws Exception {
        return onFx(() -> {
            var stage = new Stage();
            new DesktopApp().start(stage);
            var menu = (Menu) ((MenuBar) ((BorderPane) stage.getScene().getRoot()).getTop()).getMenus().getFirst();
            // The second item of the first menu opens the preferences window. The search then
            // keeps only a window whose stage is owned by this app's stage, so a preferences
            // window left over from another instance is never picked.
            menu.getItems().get(1).fire();
            return Window.getWindows().stream().filter(window -> window.getScene().getRoot() instanceof PrefsWindow)
                    .map(window -> (PrefsWindow) window.getScene().getRoot())
                    .filter(prefs -> ((Stage) prefs.getScene().getWindow()).getOwner() == stage)
                    .findFirst().orElseThrow();
        });
    }

    private static void closeAll() throws Exception {
        onFx(() -> {
            // The windows are copied into an array first because hiding one removes it from the
            // live window list. startFx turned implicit exit off, so hiding the last window leaves
            // the FX toolkit running for later tests.
            for (var window : Window.getWindows().toArray(Window[]::new)) window.hide();
            return null;
        });
    }

    @Test
    public void changedPreferencesSurviveARestart() throws Exception {
        // This is set before the first start so the saved preferences land in this test's own
        // folder.
        System.setProperty("sqlife.home", temp.getRoot().getPath());
        var prefs = openPrefs();
        onFx(() -> {
            ((CheckBox) prefs.lookup("#cbSavePwd")).setSelected(false);
            ((Spinner<Integer>) prefs.lookup("#spinTabSize")).getValueFactory().setValue(7);
            ((Spinner<Integer>) prefs.lookup("#spinSharePort")).getValueFactory().setValue(8123);
            ((ListView<String>) prefs.lookup("#lvScriptFilters")).getItems().add("*.ddl");
            ((ChoiceBox<String>) prefs.lookup("#cbTheme")).setValue("Dark");
            // The theme applies at once to the main window, which owns the preferences window.
            var main = ((Stage) prefs.getScene().getWindow()).getOwner().getScene();
            assertTrue(main.getStylesheets().stream().anyMatch(sheet -> sheet.endsWith("dark.css")));
            return null;
        });
        // Closing the preferences window saves them; the next start reads them back.
        closeAll();
        var reopened = openPrefs();
        onFx(() -> {
            assertFalse(((CheckBox) reopened.lookup("#cbSavePwd")).isSelected());
            assertEquals(7, (int) ((Spinner<Integer>) reopened.lookup("#spinTabSize")).getValue());
            assertEquals(8123, (int) ((Spinner<Integer>) reopened.lookup("#spinSharePort")).getValue());
            assertTrue(((ListView<String>) reopened.lookup("#lvScriptFilters")).getItems().contains("*.ddl"));
            assertEquals("Dark", ((ChoiceBox<String>) reopened.lookup("#cbTheme")).getValue());
            return null;
        });
        closeAll();
    }
}
