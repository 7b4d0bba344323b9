/*
 * Builds the preferences panel and keeps it live. The constructor loads the FXML layout with this
 * object as both root and controller. initialize first fills each control from DesktopApp.prefs,
 * then attaches listeners that write changes back at once, so there is no separate save step.
 * Settings that other parts of the program react to are announced by firing PrefsEvent instances
 * from this node, and some listeners apply effects directly, such as setting JVM proxy properties,
 * starting or stopping LocalServer, or resetting FormatUtil. A side list built from the section
 * headings after the first layout pass scrolls the panel to a section. Button handlers open
 * dialogs for workspaces with their git and index state, key bindings including XML import and
 * export, skills and external MCP server entries.
 */
package com.evdero.sqlife.component;

import com.evdero.ai.api.ProviderInfo;
import com.evdero.common.ResourceBundleHolder;
import com.evdero.common.enums.ShareDuration;
import com.evdero.sqlife.DesktopApp;
import com.evdero.sqlife.UIUtil;
import com.evdero.sqlife.ai.ExternalMcpServerConfig;
import com.evdero.sqlife.ai.LlmPreferences;
import com.evdero.sqlife.ai.SkillManager;
import com.evdero.sqlife.autostart.AutoStartManager;
import com.evdero.sqlife.control.DirectoryDialog;
import com.evdero.sqlife.control.FileDialog;
import com.evdero.sqlife.dto.ActionKey;
import com.evdero.sqlife.event.PrefsEvent;
import com.evdero.sqlife.indexer.WorkspaceIndexer;
import com.evdero.sqlife.utils.AppStoreDetector;
import com.evdero.sqlife.utils.FormatUtil;
import com.evdero.sqlife.utils.GitUtils;
import com.evdero.sqlife.utils.LocalServer;
import com.evdero.sqlife.utils.Rust;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventType;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.Tooltip;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.text.Font;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.util.StringConverter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lombok.extern.slf4j.Slf4j;

import org.kordamp.ikonli.javafx.FontIcon;
import org.w3c.dom.Element;

@Slf4j
public class PrefsWindow extends HBox {
    private static final String PREFS_NODE = "com/evdero/sqlife";

    /**
     * User-level java.util.prefs node at PREFS_NODE. It is handed to LlmPreferences for reading
     * and writing one API key per provider, apart from DesktopApp.prefs where the other settings
     * live.
     */
    private final Preferences securePrefs = Preferences.userRoot().node(PREFS_NODE);
    /**
     * Raised while the auto-start listener reverts the check box after a failed change, so that
     * the revert does not call AutoStartManager a second time.
     */
    private boolean updatingAutoStart;

    @FXML
    private ListView<Label> lvPrefs;
    @FXML
    private ScrollPane scrollPane;
    @FXML
    private ChoiceBox<String> cbLang;
    @FXML
    private CheckBox cbRecentFiles;
    @FXML
    private Spinner<Integer> spinRecentFilesLimit;
    @FXML
    private CheckBox cbSavePwd;
    @FXML
    private Spinner<Integer> spinSqlHistoryLimit;
    @FXML
    private CheckBox cbCheckUpdate;
    @FXML
    private Spinner<Integer> spinCheckUpdateInterval;
    @FXML
    private ChoiceBox<String> cbTheme;
    @FXML
    private CheckBox cbSubmitErrors;
    @FXML
    private CheckBox cbAutoStart;
    @FXML
    private CheckBox cbMinimizeOnStartup;
    @FXML
    private CheckBox cbCloseToSystemTray;
    @FXML
    private CheckBox cbShowTipsOnStartup;
    @FXML
    private CheckBox cbShowTipsInStatusBar;
    @FXML
    private CheckBox cbShowComment;
    @FXML
    private CheckBox cbColumnFrequency;
    @FXML
    private ListView<String> lvWorkspaces;
    @FXML
    private ListView<String> lvScriptFilters;
    @FXML
    private TextField tfDateFormat;
    @FXML
    private ListView<String> lvDateFormat;
    @FXML
    private TextField tfTsFormat;
    @FXML
    private ListView<String> lvTsFormat;
    @FXML
    private Spinner<Integer> spinDigits;
    @FXML
    private TextField tfNumberFormat;
    @FXML
    private ListView<String> lvNumberFormat;
    @FXML
    private CheckBox cbUseLastSchema;
    @FXML
    private TextField tfDocLocation;
    @FXML
    private TableView<ActionKey> tvKeyMapping;
    @FXML
    private TableColumn<ActionKey, String> tcAction;
    @FXML
    private TableColumn<ActionKey, String> tcKey;
    @FXML
    private ChoiceBox<String> cbFontFamily;
    @FXML
    private Spinner<Integer> spinFontSize;
    @FXML
    private ChoiceBox<String> cbFontWeight;
    @FXML
    private CheckBox cbLineNumber;
    @FXML
    private CheckBox cbLineWrap;
    @FXML
    private CheckBox cbAutoIndent;
    @FXML
    private Spinner<Integer> spinTabSize;
    @FXML
    private CheckBox cbUseSpace;
    @FXML
    private Spinner<Integer> spinRowLimit;
    @FXML
    private TextField tfCsvQuote;
    @FXML
    private TextField tfCsvDelimiter;
    @FXML
    private Spinner<Integer> spinSnowflakeDataCenterId;
    @FXML
    private Spinner<Integer> spinSnowflakeMachineId;
    @FXML
    private TextField tfShareFolder;
    @FXML
    private Spinner<Integer> spinSharePort;
    @FXML
    private ComboBox<ShareDuration> cbShareDuration;
    @FXML
    private ComboBox<String> cbShareFormat;
    @FXML
    private PasswordField tfSharePassword;
    @FXML
    private Label lblMcpLink;
    @FXML
    private CheckBox cbMcpEnabled;
    @FXML
    private Spinner<Integer> spinMcpPort;
    @FXML
    private CheckBox cbMcpAllowModify;
    @FXML
    private ComboBox<String> cbLlmProvider;
    @FXML
    private TextField tfLlmBaseUrl;
    @FXML
    private PasswordField tfLlmApiKey;
    @FXML
    private Spinner<Double> spinLlmTemperature;
    @FXML
    private CheckBox cbAskBeforeExecutingUpdate;
    @FXML
    private CheckBox cbAskBeforeExecutingDelete;
    @FXML
    private CheckBox cbAskBeforeExecutingDdl;
    @FXML
    private CheckBox cbAskBeforeExecutingOther;
    @FXML
    private TableView<ExternalMcpServerConfig> tvExternalMcpServers;
    @FXML
    private TableColumn<ExternalMcpServerConfig, String> tcExternalMcpEnabled;
    @FXML
    private TableColumn<ExternalMcpServerConfig, String> tcExternalMcpNamespace;
    @FXML
    private TableColumn<ExternalMcpServerConfig, String> tcExternalMcpType;
    @FXML
    private TableColumn<ExternalMcpServerConfig, String> tcExternalMcpEndpoint;
    @FXML
    private ListView<String> lvSkills;
    @FXML
    private CheckBox cbInternetAccess;
    /**
     * Skill names in the same order as the lines in lvSkills, so a selected index in the list
     * gives the name that SkillManager expects; refreshSkills rebuilds both lists together.
     */
    private final List<String> skillNames = new ArrayList<>();
    @FXML
    private TextField tfProxyHttp;
    @FXML
    private TextField tfProxyHttps;
    @FXML
    private TextField tfProxySocks;
    @FXML
    private TextArea tfNonProxyHosts;
    @FXML
    private GridPane gpPrefs;

    /**
     * FXMLLoader injects the annotated fields and calls initialize before load returns. A failed
     * load is only logged, which leaves the injected fields null.
     */
    public PrefsWindow() {
        var loader = new FXMLLoader(getClass().getResource("prefs-window.fxml"), ResourceBundleHolder.bundle);
        loader.setRoot(this);
        loader.setController(this);
        try {
            loader.load();
        } catch (IOException e) {
            log.error("Load FXML failed", e);
        }
    }

    /**
     * Fires from this node, so the event travels up through its ancestors and any handler
     * registered there for that event type receives it.
     */
    private void firePrefsEvent(EventType<PrefsEvent> eventType) {
        fireEvent(new PrefsEvent(eventType));
    }

    /**
     * Runs once after field injection. Each setting is loaded into its control first, and the
     * change listeners are added only afterwards, starting with cbLang, so populating the controls
     * writes nothing back and fires no PrefsEvent. Many values are read without a default; for the
     * integer spinners such a key must hold a number, because Integer.parseInt throws on null or
     * non-numeric text.
     */
    @FXML
    private void initialize() {
        // Gives row 12 of the preferences grid a 76-pixel minimum and preferred height, so layout
        // keeps at least that much space for the row.
        gpPrefs.getRowConstraints().get(12).setMinHeight(76.0);
        gpPrefs.getRowConstraints().get(12).setPrefHeight(76.0);
        lvPrefs.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        // Each entry's userData is the heading node it was built from, and UIUtil.scrollOffset
        // turns that node's position into a scroll value. A null value comes from a cleared
        // selection and is ignored.
        lvPrefs.getSelectionModel().selectedItemProperty().addListener((o, old, v) -> {
            if (v != null) {
                var node = (Node) v.getUserData();
                var vvalue = UIUtil.scrollOffset(scrollPane, node);
                scrollPane.setVvalue(vvalue);
            }
        });

        // Deferred because looking up headings by style class and computing their offsets needs
        // CSS applied and layout done. applyCss and layout force both before the headings are
        // read, so the side list is filled after initialize has returned.
        Platform.runLater(() -> {
            applyCss();
            layout();

            var h1Nodes = lookupAll(".h1");
            for (var node : h1Nodes) {
                var h1 = (Label) node;
                // A new 14-point Label copies each heading's text, because the heading node itself
                // must stay in the panel. Storing the heading as userData links the entry back to
                // it for scrolling.
                var label = new Label(h1.getText());
                label.setFont(new Font(14));
                label.setUserData(node);
                lvPrefs.getItems().add(label);
            }
        });

        // generic
        cbLang.setValue(toFullName(DesktopApp.prefs.getProperty("prefs.generic.lang")));
        // Boolean.parseBoolean returns false for null or for any text other than true in any case.
        // A missing key therefore shows as unchecked, unless a default such as true is passed, as
        // for the tips and column-frequency boxes.
        cbRecentFiles.setSelected(Boolean.parseBoolean(DesktopApp.prefs.getProperty("prefs.generic.recent-files.saved")));
        // The limit spinner accepts 0 to 30. Its disable state is bound rather than set, so it
        // follows the check box now and after every later toggle.
        spinRecentFilesLimit.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(
                0, 30, Integer.parseInt(DesktopApp.prefs.getProperty("prefs.generic.recent-files.limit"))));
        spinRecentFilesLimit.disableProperty().bind(cbRecentFiles.selectedProperty().not());
        cbSavePwd.setSelected(Boolean.parseBoolean(DesktopApp.prefs.getProperty("prefs.generic.save-pwd")));
        // The SQL history limit accepts 0 to 90.
        spinSqlHistoryLimit.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(
                0, 90, Integer.parseInt(DesktopApp.prefs.getProperty("prefs.generic.sql-history-limit"))));
        cbCheckUpdate.setSelected(Boolean.parseBoolean(DesktopApp.prefs.getProperty("prefs.generic.check-update")));
        // The update interval runs from 1 to 30. Like the recent-files limit, it is disabled while
        // its check box is cleared.
        spinCheckUpdateInterval.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(
                1, 30, Integer.parseInt(DesktopApp.prefs.getProperty("prefs.generic.check-update-interval"))));
        spinCheckUpdateInterval.disableProperty().bind(cbCheckUpdate.selectedProperty().not());

        // hide controls in sandboxes
        var distribution = System.getProperty("bitify.distribution");
        // Applies inside an app-store sandbox, or when the bitify.distribution property is msix.
        // Grid rows 6 and 7 are taken out of view: their children are hidden and unmanaged so they
        // take no layout space, and the row heights drop to 0.
        if (AppStoreDetector.isSandboxed() || ("msix".equals(distribution))) {
            gpPrefs.getChildren().forEach(child -> {
                // Children with no explicit row index report null and are skipped. The comparisons
                // on the next line unbox the index, so this null check must come first.
                if (GridPane.getRowIndex(child) == null) return;
                if (GridPane.getRowIndex(child) != 6 && GridPane.getRowIndex(child) != 7) return;
                child.setVisible(false);
                child.setManaged(false);
            });
            gpPrefs.getRowConstraints().get(6).setPrefHeight(0);
            gpPrefs.getRowConstraints().get(7).setPrefHeight(0);
        }

        // The theme falls back to Light when the key is absent.
        var theme = DesktopApp.prefs.getProperty("prefs.generic.theme", "Light");
        cbTheme.setValue(theme);
        cbSubmitErrors.setSelected(Boolean.parseBoolean(DesktopApp.prefs.getProperty("prefs.generic.submit-errors")));

        // The auto-start state is read from AutoStartManager rather than DesktopApp.prefs. The box
        // is disabled where that manager reports no support.
        cbAutoStart.setDisable(!AutoStartManager.isSupported());
        cbAutoStart.setSelected(AutoStartManager.isEnabled());

        cbMinimizeOnStartup.setSelected(Boolean.parseBoolean(DesktopApp.prefs.getProperty("prefs.generic.minimize-on-startup", "true")));
        // Minimize-on-startup is disabled whenever auto-start is unticked or is itself disabled.
        // The or over both properties keeps the binding in step with a change to either one.
        cbMinimizeOnStartup.disableProperty().bind(cbAutoStart.selectedProperty().not().or(cbAutoStart.disableProperty()));

        cbCloseToSystemTray.setSelected(Boolean.parseBoolean(DesktopApp.prefs.getProperty("prefs.generic.close-to-system-tray", "false")));
        // Close-to-tray keeps its stored value but can be changed only when
        // Rust.isSystemTrayStarted reports true.
        cbCloseToSystemTray.setDisable(!Rust.isSystemTrayStarted());

        // tips
        cbShowTipsOnStartup.setSelected(Boolean.parseBoolean(DesktopApp.prefs.getProperty("prefs.tips.show-on-startup", "true")));
        cbShowTipsInStatusBar.setSelected(Boolean.parseBoolean(DesktopApp.prefs.getProperty("prefs.tips.show-in-status-bar", "true")));

        // object
        cbShowComment.setSelected(Boolean.parseBoolean(DesktopApp.prefs.getProperty("prefs.objects.show-comments")));
        cbColumnFrequency.setSelected(Boolean.parseBoolean(DesktopApp.prefs.getProperty("prefs.objects.column-frequency", "true")));

        // scripts
        var workspaces = DesktopApp.prefs.getProperty("prefs.scripts.workspace");
        // The stored value is a semicolon-separated path list. Blank segments are dropped, so
        // "/a;;/b" yields two workspaces, and a missing or blank key leaves the list empty.
        if (workspaces != null && !workspaces.isBlank()) {
            for (var workspace : workspaces.split(";")) {
                if (!workspace.isBlank()) lvWorkspaces.getItems().add(workspace);
            }
        }
        // Each cell shows the workspace path with an index button and a git button. Both buttons
        // are rebuilt in updateItem from the file system state at that moment, and each action
        // ends with list.refresh so the cell redraws with the new state.
        lvWorkspaces.setCellFactory(list -> new ListCell<>() {
            // These nodes belong to the cell and are reused for whatever item it shows. Each cell
            // keeps its own icon instances, because a JavaFX node can have only one parent at a
            // time.
            private final HBox hbox = new HBox(5);
            private final Label text = new Label();
            private final Button btnGit = new Button();
            private final Button btnIndex = new Button();
            private final FontIcon iconGitAdd = new FontIcon("mdi2g-git");
            private final FontIcon iconGitDel = new FontIcon("mdi2d-delete-outline");
            private final FontIcon iconIdxOff = new FontIcon("mdi2f-file-find-outline");
            private final FontIcon iconIdxOn = new FontIcon("mdi2f-file-find");

            {
                // Letting the label grow pushes the two buttons to the right edge of the cell.
                hbox.getChildren().addAll(text, btnIndex, btnGit);
                hbox.setAlignment(Pos.BASELINE_LEFT);
                HBox.setHgrow(text, Priority.ALWAYS);
            }

            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                // Cells are recycled, so an empty cell clears its graphic and both button handlers
                // instead of keeping handlers bound to a path it no longer shows.
                if (empty || item == null) {
                    setGraphic(null);
                    setText(null);
                    btnGit.setOnAction(null);
                    btnIndex.setOnAction(null);
                } else {
                    text.setText(item);
                    updateGitBtn(item);
                    updateIndexBtn(item);
                    setGraphic(hbox);
                }
            }

            // hasGit is read once here, from whether item/.git is a directory. The icon, the
            // tooltip, the confirm text and the choice between delete and init all use that
            // snapshot.
            private void updateGitBtn(String item) {
                boolean hasGit = Files.isDirectory(Path.of(item, ".git"));
                btnGit.setGraphic(hasGit ? iconGitDel : iconGitAdd);
                btnGit.setTooltip(new Tooltip(ResourceBundleHolder.tr(hasGit ? "BtnRemoveGit" : "BtnInitGit")));
                btnGit.setOnAction(_ -> {
                    Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                    alert.setTitle(ResourceBundleHolder.bundle.getString("prefs.scripts.workspace"));
                    alert.setHeaderText(null);
                    alert.setContentText(ResourceBundleHolder.tr(hasGit ? "ConfirmDeleteGit" : "ConfirmInitGit"));
                    alert.initOwner(getScene().getWindow());
                    alert.initModality(Modality.WINDOW_MODAL);
                    Optional<ButtonType> result = alert.showAndWait();
                    // Only an explicit OK acts. Closing the alert or pressing Cancel leaves the
                    // workspace untouched.
                    if (result.isPresent() && result.get() == ButtonType.OK) {
                        try {
                            if (hasGit) {
                                // Files.walk must be closed, hence try-with-resources. Sorting the
                                // paths in reverse puts each entry before its parent, for example
                                // .git/objects/ab before .git/objects before .git, so each
                                // directory is emptied before File.delete reaches it.
                                try (var files = Files.walk(Path.of(item, ".git"))) {
                                    files.sorted(Comparator.reverseOrder())
                                            .map(Path::toFile)
                                            .forEach(File::delete);
                                }
                            } else {
                                new GitUtils().init(item);
                            }
                            // The refresh re-runs updateItem, which checks .git again and swaps
                            // the icon and action. A failure in either branch is logged.
                            list.refresh();
                        } catch (Exception e) {
                            log.error("Failed to {} git", hasGit ? "remove" : "init", e);
                        }
                    }
                });
            }

            // A new WorkspaceIndexer is built for the path on each update. While it reports
            // indexing, the button is disabled and has no action; otherwise isIndexed chooses
            // between removing and building the index.
            private void updateIndexBtn(String item) {
                WorkspaceIndexer indexer = new WorkspaceIndexer(Path.of(item));

                if (indexer.isIndexing()) {
                    btnIndex.setGraphic(iconIdxOff);
                    btnIndex.setDisable(true);
                    btnIndex.setTooltip(new Tooltip(ResourceBundleHolder.tr("Indexing")));
                    btnIndex.setOnAction(null);
                    return;
                }

                boolean isIndexed = indexer.isIndexed();
                btnIndex.setDisable(false);
                btnIndex.setGraphic(isIndexed ? iconIdxOn : iconIdxOff);
                btnIndex.setTooltip(new Tooltip(ResourceBundleHolder.tr(isIndexed ? "BtnRemoveIndex" : "BtnIndexWorkspace")));

                // The handler uses the isIndexed value captured when the cell was last updated.
                // The refresh after each action rebuilds the handler with the current state.
                btnIndex.setOnAction(_ -> {
                    if (isIndexed) {
                        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                        alert.setTitle(ResourceBundleHolder.bundle.getString("prefs.scripts.workspace"));
                        alert.setHeaderText(null);
                        alert.setContentText(ResourceBundleHolder.tr("ConfirmDeleteIndex"));
                        alert.initOwner(getScene().getWindow());
                        alert.initModality(Modality.WINDOW_MODAL);

                        Optional<ButtonType> result = alert.showAndWait();
                        if (result.isPresent() && result.get() == ButtonType.OK) {
                            try {
                                indexer.deleteIndex();
                                list.refresh();
                            } catch (IOException e) {
                                log.error("Failed to delete index", e);
                            }
                        }
                    } else {
                        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                        alert.setTitle(ResourceBundleHolder.bundle.getString("prefs.scripts.workspace"));
                        alert.setHeaderText(null);
                        alert.setContentText(ResourceBundleHolder.tr("ConfirmIndexWorkspace"));
                        alert.initOwner(getScene().getWindow());
                        alert.initModality(Modality.WINDOW_MODAL);
                        Optional<ButtonType> result = alert.showAndWait();
                        if (result.isPresent() && result.get() == ButtonType.OK) {
                            // The button is disabled with an Indexing tooltip before the work
                            // starts, so it cannot be clicked again until a refresh rebuilds the
                            // cell.
                            btnIndex.setDisable(true);
                            btnIndex.setTooltip(new Tooltip(ResourceBundleHolder.tr("Indexing")));

                            // Indexing runs on a virtual thread to keep the FX thread free. The
                            // refresh is posted back with Platform.runLater, because UI updates
                            // belong on the FX thread, and it sits in finally so the cell redraws
                            // even when index throws.
                            Thread.startVirtualThread(() -> {
                                try {
                                    indexer.index();
                                } catch (IOException e) {
                                    log.error("Failed to index workspace", e);
                                } finally {
                                    Platform.runLater(list::refresh);
                                }
                            });
                        }
                    }
                });
            }
        });
        // Filters are stored comma-separated, so "*.sql,*.txt" becomes two entries. The key must
        // exist, because split is called on the raw value.
        lvScriptFilters.getItems().addAll(DesktopApp.prefs.getProperty("prefs.scripts.script-filters").split(","));
        // The context menu deletes the selected filter. With nothing selected, remove receives
        // null and the list is unchanged.
        var menu = new ContextMenu();
        var mi = new MenuItem(ResourceBundleHolder.tr("Menu.deleteFilter"));
        mi.setOnAction(_ -> lvScriptFilters.getItems().remove(lvScriptFilters.getSelectionModel().getSelectedItem()));
        menu.getItems().add(mi);
        lvScriptFilters.setContextMenu(menu);

        // database
        tfDateFormat.setText(DesktopApp.prefs.getProperty("prefs.database.date-format"));
        tfTsFormat.setText(DesktopApp.prefs.getProperty("prefs.database.timestamp-format"));
        // Fraction digits range from 0 to 9.
        spinDigits.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(
                0, 9, Integer.parseInt(DesktopApp.prefs.getProperty("prefs.database.timestamp-max-fraction-digits"))));
        tfNumberFormat.setText(DesktopApp.prefs.getProperty("prefs.database.number-format"));
        cbUseLastSchema.setSelected(Boolean.parseBoolean(DesktopApp.prefs.getProperty("prefs.database.use-last-schema")));
        tfDocLocation.setText(DesktopApp.prefs.getProperty("prefs.database.doc-location"));

        // key mapping
        tcAction.setCellValueFactory(features -> new ReadOnlyStringWrapper(ResourceBundleHolder.tr(features.getValue().getAction())));
        tcKey.setCellValueFactory(features -> new ReadOnlyStringWrapper(features.getValue().getKey()));

        // The lower-cased OS name is read once and shared by the key handler of every row.
        var osName = System.getProperty("os.name").toLowerCase();
        // Each row opens an edit dialog on double-click and skips empty rows. The new key is
        // written to the ActionKey, to DesktopApp.prefs under prefs.key-mapping.<action>, and then
        // announced with a KEY_MAPPING event.
        tvKeyMapping.setRowFactory(view -> {
            TableRow<ActionKey> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && !row.isEmpty()) {
                    var actionKey = row.getItem();
                    var dialog = new TextInputDialog(actionKey.getKey());
                    dialog.setTitle(ResourceBundleHolder.tr(actionKey.getAction()));
                    dialog.setHeaderText(null);
                    dialog.setContentText(ResourceBundleHolder.tr("prefs.key-mapping.input-new")
                            .formatted(ResourceBundleHolder.tr(actionKey.getAction())));
                    dialog.initModality(Modality.WINDOW_MODAL);
                    dialog.initOwner(getScene().getWindow());

                    // The editor is read-only, so its text changes only through the key filter
                    // below, which records a pressed combination rather than typed characters.
                    dialog.getEditor().setText(actionKey.getKey());
                    dialog.getEditor().setEditable(false);
                    // Builds the combination in a fixed order, Shortcut, Ctrl, Shift, Alt, then
                    // the key name, and consumes the event. Pressing Shift+F5 gives "Shift+F5".
                    dialog.getEditor().addEventFilter(KeyEvent.KEY_PRESSED, keyEvent -> {
                        var keyName = keyEvent.getCode().getName();
                        if (keyName == null || keyName.isBlank()) return;
                        // Enter and Escape are neither captured nor consumed, so they still reach
                        // the dialog to confirm or cancel it. Keys with a blank name are ignored
                        // as well.
                        if (keyName.equals("Enter") || keyName.equals("Escape")) return;

                        var sb = new StringBuilder();
                        // JavaFX reports Shortcut for Ctrl on Windows and Linux and for Cmd on
                        // macOS. Ctrl is therefore added separately only on macOS, where it is a
                        // distinct modifier: Cmd+Ctrl+K there gives "Shortcut+Ctrl+K", while
                        // Ctrl+K on Windows gives "Shortcut+K".
                        if (keyEvent.isShortcutDown()) {
                            sb.append("Shortcut+");
                        }
                        if (osName.contains("mac") && keyEvent.isControlDown()) {
                            sb.append("Ctrl+");
                        }
                        if (keyEvent.isShiftDown()) {
                            sb.append("Shift+");
                        }
                        if (keyEvent.isAltDown()) {
                            sb.append("Alt+");
                        }
                        sb.append(keyName);
                        dialog.getEditor().setText(sb.toString());
                        keyEvent.consume();
                    });

                    // Cancel yields an empty result and changes nothing; a blank key is ignored as
                    // well.
                    var result = dialog.showAndWait();
                    result.ifPresent(newKey -> {
                        if (newKey.isBlank()) return;

                        // The order is model, table redraw, stored preference, then event, so the
                        // preference already holds the new key when KEY_MAPPING fires.
                        actionKey.setKey(newKey);
                        view.refresh();
                        DesktopApp.prefs.setProperty("prefs.key-mapping." + actionKey.getAction(), newKey);
                        firePrefsEvent(PrefsEvent.KEY_MAPPING);
                    });
                }
            });
            return row;
        });
        // The list of actions comes from the key-mapping lines in the bundled config.properties,
        // but the key shown is the current value from DesktopApp.prefs. User changes therefore
        // appear, while the set of actions follows the bundled file.
        var config = DesktopApp.class.getResourceAsStream("/config.properties");
        assert config != null;
        try (var br = new BufferedReader(new InputStreamReader(config))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("prefs.key-mapping.")) {
                    var parts = line.split("=");
                    // For a line such as prefs.key-mapping.save=Shortcut+S, the action is the part
                    // after the prefix, here save.
                    var action = parts[0].substring("prefs.key-mapping.".length());
                    var rawKey = DesktopApp.prefs.getProperty(parts[0]);
                    var ak = new ActionKey(action, rawKey);
                    tvKeyMapping.getItems().add(ak);
                }
            }
        } catch (IOException e) {
            log.error("Failed to load key mappings from config file", e);
        }

        // code editor
        cbFontFamily.getItems().add("Monospaced");
        for (var fontFamily : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
            if (fontFamily.equals("Monospaced")) continue;
            if (!UIUtil.isMonospaced(fontFamily)) continue;
            cbFontFamily.getItems().add(fontFamily);
        }
        cbFontFamily.setValue(DesktopApp.prefs.getProperty("prefs.editor.font-family"));
        cbLineNumber.setSelected(Boolean.parseBoolean(DesktopApp.prefs.getProperty("prefs.editor.line-number")));
        cbLineWrap.setSelected(Boolean.parseBoolean(DesktopApp.prefs.getProperty("prefs.editor.line-wrap")));
        cbAutoIndent.setSelected(Boolean.parseBoolean(DesktopApp.prefs.getProperty("prefs.editor.auto-indent")));
        spinFontSize.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(
                0, 48, Integer.parseInt(DesktopApp.prefs.getProperty("prefs.editor.font-size"))));
        cbFontWeight.setValue(DesktopApp.prefs.getProperty("prefs.editor.font-weight"));
        spinTabSize.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(
                2, 8, Integer.parseInt(DesktopApp.prefs.getProperty("prefs.editor.tab-size"))));
        cbUseSpace.setSelected(Boolean.parseBoolean(DesktopApp.prefs.getProperty("prefs.editor.use-space")));

        // table data
        spinRowLimit.getValueFactory().setValue(Integer.parseInt(DesktopApp.prefs.getProperty("prefs.data-view.row-limit")));
        tfCsvQuote.setText(DesktopApp.prefs.getProperty("prefs.data-view.csv-quote"));
        tfCsvDelimiter.setText(DesktopApp.prefs.getProperty("prefs.data-view.csv-delimiter"));
        // Both identifiers are limited to the range 0 to 31.
        spinSnowflakeDataCenterId.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(
                0, 31, Integer.parseInt(DesktopApp.prefs.getProperty("prefs.data-view.snowflake.data-center-id"))));
        spinSnowflakeMachineId.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(
                0, 31, Integer.parseInt(DesktopApp.prefs.getProperty("prefs.data-view.snowflake.machine-id"))));

        // share
        tfShareFolder.setText(DesktopApp.prefs.getProperty("prefs.share.default-folder"));
        // The share port accepts 0 to 65535 and reads as 0 when unset.
        spinSharePort.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(
                0, 65535, Integer.parseInt(DesktopApp.prefs.getProperty("prefs.share.default-port", "0"))));
        cbShareDuration.getItems().addAll(ShareDuration.values());
        // The converter renders the selected value through the Share.duration.<i18n> bundle key
        // and shows an empty string for null. fromString just returns null.
        cbShareDuration.setConverter(new StringConverter<>() {
            @Override
            public String toString(ShareDuration object) {
                if (object == null) return "";
                return ResourceBundleHolder.tr("Share.duration." + object.getI18n());
            }

            @Override
            public ShareDuration fromString(String string) {
                return null;
            }
        });
        // Drop-down cells show the same translated text as the converter; empty cells show no
        // text.
        cbShareDuration.setCellFactory(_ -> new ListCell<>() {
            @Override
            protected void updateItem(ShareDuration item, boolean empty) {
                super.updateItem(item, empty);
                if (item == null || empty) {
                    setText(null);
                } else {
                    setText(ResourceBundleHolder.tr("Share.duration." + item.getI18n()));
                }
            }
        });
        // ONCE is used when the key is absent. ShareDuration.valueOf throws
        // IllegalArgumentException if the stored name matches no constant.
        cbShareDuration.setValue(ShareDuration.valueOf(DesktopApp.prefs.getProperty("prefs.share.default-duration", "ONCE")));
        cbShareFormat.setValue(DesktopApp.prefs.getProperty("prefs.share.default-format", "HTML"));
        tfSharePassword.setText(DesktopApp.prefs.getProperty("prefs.share.default-password", ""));

        // MCP
        cbMcpEnabled.setSelected(Boolean.parseBoolean(DesktopApp.prefs.getProperty("prefs.mcp.enabled", "false")));
        cbMcpAllowModify.setSelected(Boolean.parseBoolean(DesktopApp.prefs.getProperty("prefs.mcp.allow-modify", "false")));
        // The MCP port falls back first to the share default port and then to 0, so with neither
        // key set the spinner starts at 0.
        spinMcpPort.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(
                0, 65535, Integer.parseInt(DesktopApp.prefs.getProperty(
                "prefs.mcp.port", DesktopApp.prefs.getProperty("prefs.share.default-port", "0")))));
        // The link label shows only while MCP is enabled, and setManaged(false) also frees its
        // layout space.
        updateMcpLinkText();
        lblMcpLink.setVisible(cbMcpEnabled.isSelected());
        lblMcpLink.setManaged(cbMcpEnabled.isSelected());
        var lblLinkMenu = new ContextMenu();
        var mi1 = new MenuItem(ResourceBundleHolder.tr("prefs.mcp.link.copy"));
        // Copies the link text currently shown in the label to the system clipboard.
        mi1.setOnAction(_ -> {
            final Clipboard clipboard = Clipboard.getSystemClipboard();
            final ClipboardContent content = new ClipboardContent();
            content.putString(lblMcpLink.getText());
            clipboard.setContent(content);
        });
        var mi2 = new MenuItem(ResourceBundleHolder.tr("prefs.mcp.link.open"));
        // Opens the link in the desktop browser; any failure, including a malformed URI, is logged
        // as a warning.
        mi2.setOnAction(_ -> {
            try {
                Desktop.getDesktop().browse(new URI(lblMcpLink.getText()));
            } catch (Exception e) {
                log.warn("Failed to open MCP link", e);
            }
        });
        lblLinkMenu.getItems().addAll(mi1, mi2);
        lblMcpLink.setContextMenu(lblLinkMenu);
        // A double-click opens the same link as the context menu's open item.
        lblMcpLink.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                try {
                    Desktop.getDesktop().browse(new URI(lblMcpLink.getText()));
                } catch (Exception e) {
                    log.warn("Failed to open MCP link on double click", e);
                }
            }
        });

        // AI
        cbLlmProvider.getItems().addAll(ProviderInfo.DEFAULT_BASE_URLS.keySet());
        var provider = DesktopApp.prefs.getProperty("prefs.llm.provider", "OpenAI");
        cbLlmProvider.setValue(provider);
        // A stored base URL takes priority; the provider's default URL is used only when none is
        // stored.
        tfLlmBaseUrl.setText(DesktopApp.prefs.getProperty("prefs.llm.base-url", ProviderInfo.getDefaultBaseUrl(provider)));
        // The API key is read for this provider from securePrefs, not from DesktopApp.prefs.
        tfLlmApiKey.setText(LlmPreferences.getApiKey(securePrefs, provider));
        // Temperature ranges from 0.0 to 2.0 in steps of 0.1. The stored text passes through
        // parseLlmTemperature, so a bad value becomes 0.7 and an out-of-range value becomes the
        // nearest bound. The spinner is editable so a value can be typed.
        spinLlmTemperature.setValueFactory(new SpinnerValueFactory.DoubleSpinnerValueFactory(
                0.0, 2.0, parseLlmTemperature(DesktopApp.prefs.getProperty("prefs.llm.temperature", "0.7")), 0.1));
        spinLlmTemperature.setEditable(true);
        cbAskBeforeExecutingUpdate.setSelected(Boolean.parseBoolean(
                DesktopApp.prefs.getProperty("prefs.ai.ask-before-executing.update", "true")));
        cbAskBeforeExecutingDelete.setSelected(Boolean.parseBoolean(
                DesktopApp.prefs.getProperty("prefs.ai.ask-before-executing.delete", "true")));
        cbAskBeforeExecutingDdl.setSelected(Boolean.parseBoolean(
                DesktopApp.prefs.getProperty("prefs.ai.ask-before-executing.ddl", "true")));
        cbAskBeforeExecutingOther.setSelected(Boolean.parseBoolean(
                DesktopApp.prefs.getProperty("prefs.ai.ask-before-executing.other", "false")));
        cbInternetAccess.setSelected(Boolean.parseBoolean(
                DesktopApp.prefs.getProperty("prefs.ai.internet-access", "false")));
        // Fills the skills list and the matching name list before any skill button can act.
        refreshSkills();
        // The enabled column shows translated Yes or No. The endpoint column shows target(), and
        // the type column uses the same labels as the dialog.
        tcExternalMcpEnabled.setCellValueFactory(features -> new ReadOnlyStringWrapper(
                features.getValue().enabled() ? ResourceBundleHolder.tr("Yes") : ResourceBundleHolder.tr("No")));
        tcExternalMcpNamespace.setCellValueFactory(features -> new ReadOnlyStringWrapper(features.getValue().namespace()));
        tcExternalMcpType.setCellValueFactory(features -> new ReadOnlyStringWrapper(
                mcpTypeText(features.getValue().type())));
        tcExternalMcpEndpoint.setCellValueFactory(features -> new ReadOnlyStringWrapper(features.getValue().target()));
        // External servers are stored as one encoded string, defaulting to "[]". A decode failure
        // is logged and leaves the table empty.
        try {
            tvExternalMcpServers.getItems().setAll(ExternalMcpServerConfig.decode(
                    DesktopApp.prefs.getProperty("prefs.mcp.external-servers", "[]")));
        } catch (Exception e) {
            log.warn("Failed to load external MCP server settings", e);
        }

        // proxy
        tfProxyHttp.setText(DesktopApp.prefs.getProperty("prefs.proxy.http"));
        tfProxyHttps.setText(DesktopApp.prefs.getProperty("prefs.proxy.https"));
        tfProxySocks.setText(DesktopApp.prefs.getProperty("prefs.proxy.socks"));
        tfNonProxyHosts.setText(DesktopApp.prefs.getProperty("prefs.proxy.non-proxy-hosts"));

        // Stores the short code for the chosen display name. An unmapped name stores an empty
        // string and logs a warning.
        cbLang.valueProperty().addListener((observableValue, s, t1) -> {
            DesktopApp.prefs.setProperty("prefs.generic.lang", toAbbreviatedName(t1));
        });

        // Unticking fires CLEAR_RECENT_FILES before the new value is stored.
        cbRecentFiles.selectedProperty().addListener((observableValue, aBoolean, t1) -> {
            if (!t1) firePrefsEvent(PrefsEvent.CLEAR_RECENT_FILES);
            DesktopApp.prefs.setProperty("prefs.generic.recent-files.saved", t1.toString());
        });

        spinRecentFilesLimit.valueProperty().addListener((observableValue, integer, t1) -> {
            DesktopApp.prefs.setProperty("prefs.generic.recent-files.limit", t1.toString());
        });

        cbSavePwd.selectedProperty().addListener((observableValue, aBoolean, t1) -> {
            DesktopApp.prefs.setProperty("prefs.generic.save-pwd", t1.toString());
        });

        spinSqlHistoryLimit.valueProperty().addListener((observableValue, integer, t1) -> {
            DesktopApp.prefs.setProperty("prefs.generic.sql-history-limit", t1.toString());
        });

        cbCheckUpdate.selectedProperty().addListener((observableValue, aBoolean, t1) -> {
            DesktopApp.prefs.setProperty("prefs.generic.check-update", t1.toString());
        });

        spinCheckUpdateInterval.valueProperty().addListener((observableValue, integer, t1) -> {
            DesktopApp.prefs.setProperty("prefs.generic.check-update-interval", t1.toString());
        });

        cbTheme.valueProperty().addListener((observableValue, s, t1) -> {
            DesktopApp.prefs.setProperty("prefs.generic.theme", t1);
            firePrefsEvent(PrefsEvent.THEME_CHANGE);
        });

        // Also sets the sqlife.submit-errors system property to the same value.
        cbSubmitErrors.selectedProperty().addListener((observableValue, aBoolean, t1) -> {
            DesktopApp.prefs.setProperty("prefs.generic.submit-errors", t1.toString());
            System.setProperty("sqlife.submit-errors", t1.toString());
        });

        // Auto-start is written through AutoStartManager, not prefs. If setAutoStart returns
        // false, the box is reverted to its old value while updatingAutoStart is raised, so the
        // revert re-enters this listener and returns at once instead of calling setAutoStart
        // again. finally lowers the flag even if the revert throws, so ticking the box when the
        // manager fails leaves it cleared.
        cbAutoStart.selectedProperty().addListener((_, aBoolean, t1) -> {
            if (updatingAutoStart) return;
            if (AutoStartManager.setAutoStart(t1)) return;

            log.warn("Failed to set auto-start to {}", t1);
            updatingAutoStart = true;
            try {
                cbAutoStart.setSelected(aBoolean);
            } finally {
                updatingAutoStart = false;
            }
        });

        cbMinimizeOnStartup.selectedProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.generic.minimize-on-startup", t1.toString());
        });

        cbCloseToSystemTray.selectedProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.generic.close-to-system-tray", t1.toString());
        });

        // Enabling also stores the current port and then starts LocalServer on it; disabling stops
        // it. The link text and its visibility follow the same toggle.
        cbMcpEnabled.selectedProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.mcp.enabled", t1.toString());
            updateMcpLinkText();
            lblMcpLink.setVisible(t1);
            lblMcpLink.setManaged(t1);
            if (t1) {
                var port = spinMcpPort.getValue();
                DesktopApp.prefs.setProperty("prefs.mcp.port", Integer.toString(port));
                LocalServer.start(port);
            } else {
                LocalServer.stop();
            }
        });

        cbMcpAllowModify.selectedProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.mcp.allow-modify", t1.toString());
        });

        // A port change updates the stored port and the link. While MCP is enabled, the server is
        // stopped and started again on the new port, for example moving from 8080 to 9090.
        spinMcpPort.valueProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.mcp.port", t1.toString());
            updateMcpLinkText();
            if (cbMcpEnabled.isSelected()) {
                LocalServer.stop();
                LocalServer.start(t1);
            }
        });

        // Switching provider replaces the base URL with the provider's default, which the base URL
        // listener then stores, and loads that provider's saved key. The key field's listener
        // writes the key back under cbLlmProvider.getValue(), which already returns the new
        // provider, so the old provider's key is not overwritten.
        cbLlmProvider.valueProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.llm.provider", t1);
            var baseUrl = ProviderInfo.getDefaultBaseUrl(t1);
            tfLlmBaseUrl.setText(baseUrl);
            tfLlmApiKey.setText(LlmPreferences.getApiKey(securePrefs, t1));
            firePrefsEvent(PrefsEvent.PROVIDER_CHANGE);
        });
        tfLlmBaseUrl.textProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.llm.base-url", t1);
        });
        // Each edit of the key field is saved for the provider currently selected.
        tfLlmApiKey.textProperty().addListener((_, _, t1) -> {
            LlmPreferences.setApiKey(securePrefs, cbLlmProvider.getValue(), t1);
        });
        // A null value is skipped rather than stored.
        spinLlmTemperature.valueProperty().addListener((_, _, t1) -> {
            if (t1 != null) {
                DesktopApp.prefs.setProperty("prefs.llm.temperature", Double.toString(t1));
            }
        });
        // Typed text is parsed and committed both when the spinner loses focus and when Enter
        // fires the editor action.
        spinLlmTemperature.focusedProperty().addListener((_, _, t1) -> {
            if (!t1) commitTemperatureSpinner();
        });
        spinLlmTemperature.getEditor().setOnAction(_ -> commitTemperatureSpinner());

        cbAskBeforeExecutingUpdate.selectedProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.ai.ask-before-executing.update", t1.toString());
        });
        cbAskBeforeExecutingDelete.selectedProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.ai.ask-before-executing.delete", t1.toString());
        });
        cbAskBeforeExecutingDdl.selectedProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.ai.ask-before-executing.ddl", t1.toString());
        });
        cbAskBeforeExecutingOther.selectedProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.ai.ask-before-executing.other", t1.toString());
        });
        // Turning access off also writes false to prefs.ai.internet-access-approved. Turning it on
        // leaves that key as it is.
        cbInternetAccess.selectedProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.ai.internet-access", t1.toString());
            if (!t1) DesktopApp.prefs.setProperty("prefs.ai.internet-access-approved", "false");
        });

        // tips
        cbShowTipsOnStartup.selectedProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.tips.show-on-startup", t1.toString());
        });

        cbShowTipsInStatusBar.selectedProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.tips.show-in-status-bar", t1.toString());
        });

        // object
        cbShowComment.selectedProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.objects.show-comments", t1.toString());
            firePrefsEvent(PrefsEvent.SHOW_COMMENT);
        });

        cbColumnFrequency.selectedProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.objects.column-frequency", t1.toString());
        });

        // scripts
        lvWorkspaces.getItems().addListener((ListChangeListener<String>) _ -> {
            var paths = lvWorkspaces.getItems().stream().distinct().toList();
            DesktopApp.prefs.setProperty("prefs.scripts.workspace", String.join(";", paths));
            PrefsEvent event = new PrefsEvent(PrefsEvent.WORKSPACE_CHANGE);
            fireEvent(event);
        });
        // Filters are stored distinct and comma-joined, so [*.sql, *.txt, *.sql] stores
        // "*.sql,*.txt". No event is fired.
        lvScriptFilters.getItems().addListener((ListChangeListener<String>) _ -> {
            var filters = lvScriptFilters.getItems().stream().distinct().toList();
            DesktopApp.prefs.setProperty("prefs.scripts.script-filters", String.join(",", filters));
        });

        // database
        tfDateFormat.focusedProperty().addListener((_, _, t1) -> {
            if (!t1) {
                try {
                    new SimpleDateFormat(tfDateFormat.getText());
                } catch (Exception e) {
                    var alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle(ResourceBundleHolder.tr("Prefs.title"));
                    alert.setHeaderText(null);
                    alert.setContentText(ResourceBundleHolder.tr("InvalidDateFormat").formatted(tfDateFormat.getText()));
                    alert.initModality(Modality.WINDOW_MODAL);
                    alert.initOwner(getScene().getWindow());
                    alert.showAndWait();
                    return;
                }
            }
            DesktopApp.prefs.setProperty("prefs.database.date-format", tfDateFormat.getText());
            FormatUtil.resetFormatters();
        });
        // Picking a preset fills the text field and stores the preset at once. setText does not
        // trigger the focus listener, so this path stores without the pattern check.
        lvDateFormat.getSelectionModel().selectedItemProperty().addListener((_, _, t1) -> {
            tfDateFormat.setText(t1);
            DesktopApp.prefs.setProperty("prefs.database.date-format", t1);
            FormatUtil.resetFormatters();
        });
        // The timestamp pattern gets the same focus-loss check, store and formatter reset as the
        // date pattern.
        tfTsFormat.focusedProperty().addListener((_, _, t1) -> {
            if (!t1) {
                try {
                    new SimpleDateFormat(tfTsFormat.getText());
                } catch (Exception e) {
                    var alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle(ResourceBundleHolder.tr("Prefs.title"));
                    alert.setHeaderText(null);
                    alert.setContentText(ResourceBundleHolder.tr("InvalidDateFormat").formatted(tfTsFormat.getText()));
                    alert.initModality(Modality.WINDOW_MODAL);
                    alert.initOwner(getScene().getWindow());
                    alert.showAndWait();
                    return;
                }
            }
            DesktopApp.prefs.setProperty("prefs.database.timestamp-format", tfTsFormat.getText());
            FormatUtil.resetFormatters();
        });
        lvTsFormat.getSelectionModel().selectedItemProperty().addListener((_, _, t1) -> {
            tfTsFormat.setText(t1);
            DesktopApp.prefs.setProperty("prefs.database.timestamp-format", t1);
            FormatUtil.resetFormatters();
        });
        // A change to the digit count also resets the FormatUtil formatters.
        spinDigits.valueProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.database.timestamp-max-fraction-digits", t1.toString());
            FormatUtil.resetFormatters();
        });
        // Number patterns are checked with the DecimalFormat constructor, which throws for a
        // malformed pattern such as #,##0.0.0 with two decimal points. The rest follows the
        // date-format listener.
        tfNumberFormat.focusedProperty().addListener((_, _, t1) -> {
            if (!t1) {
                try {
                    new DecimalFormat(tfNumberFormat.getText());
                } catch (Exception e) {
                    var alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle(ResourceBundleHolder.tr("Prefs.title"));
                    alert.setHeaderText(null);
                    alert.setContentText(ResourceBundleHolder.tr("InvalidNumberFormat").formatted(tfNumberFormat.getText()));
                    alert.initModality(Modality.WINDOW_MODAL);
                    alert.initOwner(getScene().getWindow());
                    alert.showAndWait();
                    return;
                }
            }
            DesktopApp.prefs.setProperty("prefs.database.number-format", tfNumberFormat.getText());
            FormatUtil.resetFormatters();
        });
        // Presets are validated before use. An invalid preset shows the alert and leaves both the
        // field and prefs untouched.
        lvNumberFormat.getSelectionModel().selectedItemProperty().addListener((_, _, t1) -> {
            try {
                new DecimalFormat(t1);
            } catch (Exception e) {
                var alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle(ResourceBundleHolder.tr("Prefs.title"));
                alert.setHeaderText(null);
                alert.setContentText(ResourceBundleHolder.tr("InvalidNumberFormat").formatted(t1));
                alert.initModality(Modality.WINDOW_MODAL);
                alert.initOwner(getScene().getWindow());
                alert.showAndWait();
                return;
            }
            tfNumberFormat.setText(t1);
            DesktopApp.prefs.setProperty("prefs.database.number-format", t1);
            FormatUtil.resetFormatters();
        });
        cbUseLastSchema.selectedProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.database.use-last-schema", t1.toString());
        });
        tfDocLocation.textProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.database.doc-location", t1);
        });

        // code editor
        cbFontFamily.valueProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.editor.font-family", t1);
            firePrefsEvent(PrefsEvent.FONT_CHANGE);
        });
        spinFontSize.valueProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.editor.font-size", t1.toString());
            firePrefsEvent(PrefsEvent.FONT_CHANGE);
        });
        cbFontWeight.valueProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.editor.font-weight", t1);
            firePrefsEvent(PrefsEvent.FONT_CHANGE);
        });
        cbLineNumber.selectedProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.editor.line-number", t1.toString());
        });
        cbLineWrap.selectedProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.editor.line-wrap", t1.toString());
            firePrefsEvent(PrefsEvent.LINE_WRAP);
        });
        cbAutoIndent.selectedProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.editor.auto-indent", t1.toString());
            firePrefsEvent(PrefsEvent.AUTO_INDENT);
        });
        spinTabSize.valueProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.editor.tab-size", t1.toString());
            firePrefsEvent(PrefsEvent.TAB_SIZE_CHANGE);
        });
        cbUseSpace.selectedProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.editor.use-space", t1.toString());
            firePrefsEvent(PrefsEvent.USE_SPACE);
        });

        // table data
        spinRowLimit.valueProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.data-view.row-limit", t1.toString());
        });
        tfCsvQuote.textProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.data-view.csv-quote", t1);
        });
        tfCsvDelimiter.textProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.data-view.csv-delimiter", t1);
        });
        spinSnowflakeDataCenterId.valueProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.data-view.snowflake.data-center-id", t1.toString());
        });
        spinSnowflakeMachineId.valueProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.data-view.snowflake.machine-id", t1.toString());
        });

        // share
        tfShareFolder.textProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.share.default-folder", t1);
        });
        spinSharePort.valueProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.share.default-port", t1.toString());
        });
        cbShareDuration.valueProperty().addListener((_, _, t) -> {
            DesktopApp.prefs.setProperty("prefs.share.default-duration", t.name());
        });
        cbShareFormat.valueProperty().addListener((_, _, t) -> {
            DesktopApp.prefs.setProperty("prefs.share.default-format", t);
        });
        tfSharePassword.textProperty().addListener((_, _, t) -> {
            DesktopApp.prefs.setProperty("prefs.share.default-password", t);
        });

        // proxy
        tfProxyHttp.textProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.proxy.http", t1);
            if (!t1.isBlank()) {
                var hp = t1.split(":");
                if (hp.length == 2) {
                    System.setProperty("http.proxyHost", hp[0]);
                    System.setProperty("http.proxyPort", hp[1]);
                }
            } else {
                System.clearProperty("http.proxyHost");
                System.clearProperty("http.proxyPort");
            }
        });
        // Same handling as the HTTP proxy, but for the https.proxyHost and https.proxyPort
        // properties.
        tfProxyHttps.textProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.proxy.https", t1);
            if (!t1.isBlank()) {
                var hp = t1.split(":");
                if (hp.length == 2) {
                    System.setProperty("https.proxyHost", hp[0]);
                    System.setProperty("https.proxyPort", hp[1]);
                }
            } else {
                System.clearProperty("https.proxyHost");
                System.clearProperty("https.proxyPort");
            }
        });
        // Same handling for SOCKS, whose JVM properties are named socksProxyHost and
        // socksProxyPort.
        tfProxySocks.textProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.proxy.socks", t1);
            if (!t1.isBlank()) {
                var hp = t1.split(":");
                if (hp.length == 2) {
                    System.setProperty("socksProxyHost", hp[0]);
                    System.setProperty("socksProxyPort", hp[1]);
                }
            } else {
                System.clearProperty("socksProxyHost");
                System.clearProperty("socksProxyPort");
            }
        });
        // One host list feeds the http, https and socks non-proxy properties alike; blank text
        // clears all three.
        tfNonProxyHosts.textProperty().addListener((_, _, t1) -> {
            DesktopApp.prefs.setProperty("prefs.proxy.non-proxy-hosts", t1);
            if (!t1.isBlank()) {
                System.setProperty("http.nonProxyHosts", t1);
                System.setProperty("https.nonProxyHosts", t1);
                System.setProperty("socks.nonProxyHosts", t1);
            } else {
                System.clearProperty("http.nonProxyHosts");
                System.clearProperty("https.nonProxyHosts");
                System.clearProperty("socks.nonProxyHosts");
            }
        });
    }

    /**
     * Builds the view from SkillManager's user-managed skills, showing each as "name -
     * description". The name list is filled from the same skills in the same order, so index i in
     * lvSkills corresponds to entry i of skillNames. Returns at once when lvSkills was not
     * injected.
     */
    private void refreshSkills() {
        if (lvSkills == null) return;
        var skills = new SkillManager(SkillManager.defaultRoot()).userManagedSkills();
        skillNames.clear();
        skillNames.addAll(skills.stream().map(SkillManager.Skill::name).toList());
        lvSkills.getItems().setAll(skills.stream().map(skill -> skill.name() + " - " + skill.description()).toList());
    }

    /**
     * Imports the chosen folder as a skill and refreshes the list. A closed chooser returns null
     * and nothing happens; an IOException is logged.
     */
    @FXML
    private void onImportSkillFolderClick() {
        var chooser = new DirectoryChooser();
        var folder = chooser.showDialog(getScene().getWindow());
        if (folder == null) return;
        try {
            new SkillManager(SkillManager.defaultRoot()).importFolder(folder.toPath());
            refreshSkills();
        } catch (IOException e) {
            log.warn("Failed to import skill folder", e);
        }
    }

    /**
     * Same flow for a ZIP archive, with the chooser filtered to *.zip files.
     */
    @FXML
    private void onImportSkillZipClick() {
        var chooser = new FileChooser();
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("ZIP", "*.zip"));
        var zip = chooser.showOpenDialog(getScene().getWindow());
        if (zip == null) return;
        try {
            new SkillManager(SkillManager.defaultRoot()).importZip(zip.toPath());
            refreshSkills();
        } catch (IOException e) {
            log.warn("Failed to import skill ZIP", e);
        }
    }

    /**
     * Uses the selected index to look up the name in skillNames, which refreshSkills keeps aligned
     * with the list. With no selection the index is -1 and the method returns.
     */
    @FXML
    private void onRemoveSkillClick() {
        var selected = lvSkills.getSelectionModel().getSelectedIndex();
        if (selected < 0) return;
        var name = skillNames.get(selected);
        try {
            new SkillManager(SkillManager.defaultRoot()).remove(name);
            refreshSkills();
        } catch (IOException e) {
            log.warn("Failed to remove skill", e);
        }
    }

    /**
     * The dialog starts with the old name. The answer is trimmed, and a blank or cancelled answer
     * is ignored, so "  reports " renames the skill to reports.
     */
    @FXML
    private void onRenameSkillClick() {
        var selected = lvSkills.getSelectionModel().getSelectedIndex();
        if (selected < 0) return;
        var oldName = skillNames.get(selected);
        var dialog = new TextInputDialog(oldName);
        dialog.setTitle(ResourceBundleHolder.tr("prefs.ai.skills.rename"));
        dialog.setHeaderText(null);
        dialog.setContentText(ResourceBundleHolder.tr("prefs.ai.skills.rename.prompt"));
        dialog.initOwner(getScene().getWindow());
        dialog.showAndWait().map(String::trim)
                .filter(name -> !name.isBlank())
                .ifPresent(newName -> {
                    try {
                        new SkillManager(SkillManager.defaultRoot()).rename(oldName, newName);
                        refreshSkills();
                    } catch (IOException e) {
                        log.warn("Failed to rename skill", e);
                    }
                });
    }

    @FXML
    private void onAddExternalMcpServerClick() {
        editExternalMcpServer(null);
    }

    /**
     * Editing happens only when a row is selected.
     */
    @FXML
    private void onEditExternalMcpServerClick() {
        var selected = tvExternalMcpServers.getSelectionModel().getSelectedItem();
        if (selected != null) editExternalMcpServer(selected);
    }

    /**
     * Removes the selected server from the table and saves the whole list, which also fires
     * MCP_CLIENTS_CHANGE.
     */
    @FXML
    private void onRemoveExternalMcpServerClick() {
        var selected = tvExternalMcpServers.getSelectionModel().getSelectedItem();
        if (selected == null) return;
        tvExternalMcpServers.getItems().remove(selected);
        saveExternalMcpServers();
    }

    /**
     * Shared dialog for adding and editing; old is null when adding. Fields are filled from old or
     * from defaults, and OK is validated before the dialog closes. The result then replaces old in
     * place or is appended, and the list is saved.
     */
    private void editExternalMcpServer(ExternalMcpServerConfig old) {
        var dialog = new Dialog<ExternalMcpServerConfig>();
        dialog.setTitle(ResourceBundleHolder.tr("prefs.mcp.external.dialog"));
        dialog.initOwner(getScene().getWindow());
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);

        var enabled = new CheckBox(ResourceBundleHolder.tr("prefs.mcp.external.enabled"));
        // New entries start enabled, of type HTTP, with empty fields.
        enabled.setSelected(old == null || old.enabled());
        var namespace = new TextField(old == null ? "" : old.namespace());
        var type = new ComboBox<ExternalMcpServerConfig.Type>();
        type.getItems().setAll(ExternalMcpServerConfig.Type.values());
        type.setCellFactory(_ -> createMcpTypeCell());
        type.setButtonCell(createMcpTypeCell());
        type.setValue(old == null ? ExternalMcpServerConfig.Type.HTTP : old.type());
        // The endpoint text comes from the stored URI, and a null endpoint shows as empty.
        var endpoint = new TextField(old == null || old.endpoint() == null ? "" : old.endpoint().toString());
        var headers = new TextArea(old == null ? "" : formatHeaders(old.headers()));
        headers.setPromptText(ResourceBundleHolder.tr("prefs.mcp.external.headers.prompt"));
        headers.setPrefRowCount(4);
        var command = new TextField(old == null ? "" : old.command());
        var arguments = new TextArea(old == null ? "" : String.join("\n", old.arguments()));
        arguments.setPromptText(ResourceBundleHolder.tr("prefs.mcp.external.arguments.prompt"));
        arguments.setPrefRowCount(4);
        var endpointLabel = new Label(ResourceBundleHolder.tr("prefs.mcp.external.endpoint"));
        var headersLabel = new Label(ResourceBundleHolder.tr("prefs.mcp.external.headers"));
        var commandLabel = new Label(ResourceBundleHolder.tr("prefs.mcp.external.command"));
        var argumentsLabel = new Label(ResourceBundleHolder.tr("prefs.mcp.external.arguments"));

        var grid = new GridPane();
        grid.setHgap(8);
        grid.setVgap(8);
        grid.add(enabled, 1, 0);
        grid.add(new Label(ResourceBundleHolder.tr("prefs.mcp.external.namespace")), 0, 1);
        grid.add(namespace, 1, 1);
        grid.add(new Label(ResourceBundleHolder.tr("prefs.mcp.external.type")), 0, 2);
        grid.add(type, 1, 2);
        grid.add(endpointLabel, 0, 3);
        grid.add(endpoint, 1, 3);
        grid.add(headersLabel, 0, 4);
        grid.add(headers, 1, 4);
        grid.add(commandLabel, 0, 5);
        grid.add(command, 1, 5);
        grid.add(argumentsLabel, 0, 6);
        grid.add(arguments, 1, 6);
        GridPane.setHgrow(namespace, Priority.ALWAYS);
        GridPane.setHgrow(endpoint, Priority.ALWAYS);
        GridPane.setHgrow(headers, Priority.ALWAYS);
        GridPane.setHgrow(command, Priority.ALWAYS);
        GridPane.setHgrow(arguments, Priority.ALWAYS);
        // Only one set of fields shows at a time: LOCAL shows command and arguments, and any other
        // type shows endpoint and headers. Hidden nodes are also unmanaged so their grid rows take
        // no space. This runs once now and again on every type change.
        Runnable syncUi = () -> {
            var local = type.getValue() == ExternalMcpServerConfig.Type.LOCAL;
            setVisibleManaged(endpointLabel, !local);
            setVisibleManaged(endpoint, !local);
            setVisibleManaged(headersLabel, !local);
            setVisibleManaged(headers, !local);
            setVisibleManaged(commandLabel, local);
            setVisibleManaged(command, local);
            setVisibleManaged(argumentsLabel, local);
            setVisibleManaged(arguments, local);
        };
        type.valueProperty().addListener((_, _, _) -> syncUi.run());
        syncUi.run();
        dialog.getDialogPane().setContent(grid);
        // The filter on the OK button runs before the dialog closes. It builds the config only to
        // validate it and then checks the namespace; on any exception the event is consumed, which
        // keeps the dialog open, and the message is shown.
        dialog.getDialogPane().lookupButton(ButtonType.OK).addEventFilter(ActionEvent.ACTION, event -> {
            try {
                var candidate = createExternalMcpConfig(
                        enabled.isSelected(), namespace.getText(), type.getValue(), endpoint.getText(),
                        headers.getText(), command.getText(), arguments.getText());
                // Namespaces must be unique ignoring case, so files clashes with an existing
                // Files. The entry being edited is excluded by identity, so saving it with an
                // unchanged namespace is allowed.
                var duplicate = tvExternalMcpServers.getItems().stream()
                        .anyMatch(item -> item != old && item.namespace().equalsIgnoreCase(candidate.namespace()));
                if (duplicate) {
                    throw new IllegalArgumentException(
                            ResourceBundleHolder.tr("prefs.mcp.external.namespace.duplicate"));
                }
            } catch (Exception e) {
                event.consume();
                var alert = new Alert(Alert.AlertType.ERROR, e.getMessage(), ButtonType.OK);
                alert.initOwner(getScene().getWindow());
                alert.showAndWait();
            }
        });
        // Builds the config again from the fields. The OK filter has already validated the same
        // input, so this call is expected to succeed. Cancel yields null, which gives an empty
        // result.
        dialog.setResultConverter(buttonType -> buttonType == ButtonType.OK
                ? createExternalMcpConfig(
                enabled.isSelected(), namespace.getText(), type.getValue(), endpoint.getText(),
                headers.getText(), command.getText(), arguments.getText())
                : null);
        dialog.showAndWait().ifPresent(updated -> {
            if (old == null) {
                tvExternalMcpServers.getItems().add(updated);
            } else {
                // indexOf finds old by equals, and its slot is overwritten, so the edited entry
                // keeps its position in the table.
                var idx = tvExternalMcpServers.getItems().indexOf(old);
                tvExternalMcpServers.getItems().set(idx, updated);
            }
            saveExternalMcpServers();
        });
    }

    /**
     * Validates and builds one config, and a namespace is required for every type. LOCAL needs a
     * non-blank command and takes its arguments one per line. Any other type needs an http or
     * https endpoint and takes its headers as name: value lines. Failures throw
     * IllegalArgumentException carrying a translated message for the alert.
     */
    private ExternalMcpServerConfig createExternalMcpConfig(
            boolean enabled, String namespace, ExternalMcpServerConfig.Type type,
            String endpoint, String headers, String command, String arguments) {
        if (namespace == null || namespace.isBlank()) {
            throw new IllegalArgumentException(ResourceBundleHolder.tr("prefs.mcp.external.namespace.required"));
        }
        if (type == ExternalMcpServerConfig.Type.LOCAL) {
            if (command == null || command.isBlank()) {
                throw new IllegalArgumentException(ResourceBundleHolder.tr("prefs.mcp.external.command.required"));
            }
            return ExternalMcpServerConfig.local(enabled, namespace, command, parseArguments(arguments));
        }
        URI uri;
        try {
            // URI.create throws IllegalArgumentException on a syntax error, which is rethrown with
            // the translated message.
            uri = URI.create(endpoint.trim());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(ResourceBundleHolder.tr("prefs.mcp.external.endpoint.invalid"));
        }
        // The scheme must be http or https, in any case. A path with no scheme fails here, and so
        // does localhost:8080/mcp, which parses with localhost as its scheme; ftp schemes are
        // rejected as well.
        if (uri.getScheme() == null
                || (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme()))) {
            throw new IllegalArgumentException(ResourceBundleHolder.tr("prefs.mcp.external.endpoint.invalid"));
        }
        return new ExternalMcpServerConfig(enabled, namespace, uri, parseHeaders(headers));
    }

    /**
     * Each non-blank line, trimmed, becomes one argument, so spaces inside a line are kept: the
     * two lines --dir and /my path give [--dir, /my path]. Blank input gives an empty list.
     */
    private List<String> parseArguments(String arguments) {
        if (arguments == null || arguments.isBlank()) return List.of();
        return arguments.lines()
                .map(String::trim)
                .filter(line -> !line.isEmpty())
                .toList();
    }

    /**
     * Shows a translated type label in both the type drop-down and its button cell; empty cells
     * show no text.
     */
    private ListCell<ExternalMcpServerConfig.Type> createMcpTypeCell() {
        return new ListCell<>() {
            @Override
            protected void updateItem(ExternalMcpServerConfig.Type item, boolean empty) {
                super.updateItem(item, empty);
                setText(empty || item == null ? null : mcpTypeText(item));
            }
        };
    }

    /**
     * LOCAL maps to the local label, and every other type maps to the http label.
     */
    private String mcpTypeText(ExternalMcpServerConfig.Type type) {
        return ResourceBundleHolder.tr(type == ExternalMcpServerConfig.Type.LOCAL
                ? "prefs.mcp.external.type.local" : "prefs.mcp.external.type.http");
    }

    private void setVisibleManaged(Node node, boolean value) {
        node.setVisible(value);
        node.setManaged(value);
    }

    /**
     * Splits on any line break. Each non-blank line is cut at its first colon with both sides
     * trimmed, so "Authorization: Bearer x" maps Authorization to Bearer x, and any later colon
     * stays in the value. A line with no colon, or with the colon at position 0, throws. Insertion
     * order is kept, and a repeated name keeps its last value.
     */
    private Map<String, String> parseHeaders(String value) {
        var headers = new LinkedHashMap<String, String>();
        if (value == null || value.isBlank()) return headers;
        for (var line : value.split("\\R")) {
            if (line.isBlank()) continue;
            var idx = line.indexOf(':');
            if (idx <= 0) {
                throw new IllegalArgumentException(
                        ResourceBundleHolder.tr("prefs.mcp.external.headers.invalid"));
            }
            headers.put(line.substring(0, idx).trim(), line.substring(idx + 1).trim());
        }
        return headers;
    }

    /**
     * Inverse of parseHeaders for display: one "name: value" line per entry, in map order.
     */
    private String formatHeaders(Map<String, String> headers) {
        return headers.entrySet().stream()
                .map(entry -> entry.getKey() + ": " + entry.getValue())
                .collect(Collectors.joining("\n"));
    }

    /**
     * Encodes a copy of the current table rows into prefs.mcp.external-servers, then fires
     * MCP_CLIENTS_CHANGE, so the event fires after the new list is stored.
     */
    private void saveExternalMcpServers() {
        DesktopApp.prefs.setProperty("prefs.mcp.external-servers",
                ExternalMcpServerConfig.encode(List.copyOf(tvExternalMcpServers.getItems())));
        firePrefsEvent(PrefsEvent.MCP_CLIENTS_CHANGE);
    }

    /**
     * Builds the link from the loopback address, the current spinner port and the /mcp path.
     */
    private void updateMcpLinkText() {
        String mcp = "http://127.0.0.1:" + spinMcpPort.getValue() + "/mcp";
        lblMcpLink.setText(mcp);
    }

    /**
     * Maps a display name from the language choice box to the code stored in prefs.generic.lang.
     * Unknown names log a warning and yield an empty string.
     */
    private String toAbbreviatedName(String name) {
        return switch (name) {
            case "English" -> "en_US";
            case "Русский" -> "ru";
            case "Italiano" -> "it";
            case "日本語" -> "ja";
            case "한국어" -> "ko";
            case "Español" -> "sp";
            case "Deutsch" -> "de";
            case "Français" -> "fr";
            case "Português" -> "pt";
            case "\u0627\u0644\u0644\u063A\u0629 \u0627\u0644\u0639\u0631\u0628\u064A\u0629" -> "ar";
            case "Türkçe" -> "tr";
            case "简体中文" -> "zh-CN";
            case "繁體中文" -> "zh-TW";
            default -> {
                log.warn("Unknown language: {}", name);
                yield "";
            }
        };
    }

    /**
     * Turns a stored language code into the display name set on cbLang. Unknown codes log a
     * warning and give an empty string. A switch on a null code throws NullPointerException, so
     * the key must be set.
     */
    private String toFullName(String abbr) {
        return switch (abbr) {
            case "en_US" -> "English";
            case "ru" -> "Русский";
            case "it" -> "Italiano";
            case "ja" -> "日本語";
            case "ko" -> "한국어";
            case "sp" -> "Español";
            case "de" -> "Deutsch";
            case "fr" -> "Français";
            case "pt" -> "Português";
            case "mn" -> "Монгол";
            case "ar" -> "\u0627\u0644\u0644\u063A\u0629 \u0627\u0644\u0639\u0631\u0628\u064A\u0629";
            case "tr" -> "Türkçe";
            case "zh-CN" -> "简体中文";
            case "zh-TW" -> "繁體中文";
            case "ug" -> "ئۇيغۇرچە";
            case "bo" -> "བོད་ཡིག";
            default -> {
                log.warn("Unknown language: {}", abbr);
                yield "";
            }
        };
    }

    /**
     * Parses the text and clamps it to 0.0..2.0: "1.5" stays 1.5, "3" gives 2.0 and "-1" gives
     * 0.0. NaN and the infinities, which parseDouble accepts as text, and unparsable text such as
     * abc fall back to 0.7. The NaN check is needed because Math.min and Math.max return NaN when
     * given NaN.
     */
    private double parseLlmTemperature(String value) {
        try {
            double temperature = Double.parseDouble(value);
            return Double.isNaN(temperature) || Double.isInfinite(temperature)
                    ? 0.7 : Math.max(0.0, Math.min(2.0, temperature));
        } catch (NumberFormatException e) {
            return 0.7;
        }
    }

    /**
     * Reads the editor text, cleans it with parseLlmTemperature and writes the result into both
     * the factory and prefs, so a typed 5 shows and is stored as 2.0. Returns when no factory is
     * set.
     */
    private void commitTemperatureSpinner() {
        var factory = spinLlmTemperature.getValueFactory();
        if (factory == null) return;
        double temperature = parseLlmTemperature(spinLlmTemperature.getEditor().getText());
        factory.setValue(temperature);
        DesktopApp.prefs.setProperty("prefs.llm.temperature", Double.toString(temperature));
    }

    /**
     * Opens in the last workspace, or in the user's home when the list is empty. The absolute path
     * is added unless it is already listed; adding triggers the list listener, which stores the
     * list and fires WORKSPACE_CHANGE before any git prompt. A folder that already has .git skips
     * the prompt. Otherwise git init runs only after OK, and a failure is logged and shown.
     */
    @FXML
    private void onBtnAddWorkspaceClick(ActionEvent actionEvent) {
        var directoryDialog = new DirectoryDialog();
        directoryDialog.setTitle(ResourceBundleHolder.bundle.getString("prefs.scripts.workspace"));
        var initDir = lvWorkspaces.getItems().isEmpty() ? System.getProperty("user.home") : lvWorkspaces.getItems().getLast();
        directoryDialog.setInitialDirectory(new File(initDir));
        var f = directoryDialog.showDialog(getScene().getWindow());
        if (f == null) return;

        var workspace = f.getAbsolutePath();
        if (lvWorkspaces.getItems().contains(workspace)) return;

        lvWorkspaces.getItems().add(workspace);
        if (Files.exists(Path.of(workspace).resolve(".git"))) return;

        var alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle(ResourceBundleHolder.bundle.getString("prefs.scripts.workspace"));
        alert.setHeaderText(null);
        alert.setContentText(ResourceBundleHolder.tr("ConfirmInitGit"));
        alert.initOwner(getScene().getWindow());
        alert.initModality(Modality.WINDOW_MODAL);

        var result = alert.showAndWait();
        if (result.isEmpty() || result.get() != ButtonType.OK) return;

        try {
            new GitUtils().init(workspace);
        } catch (Exception e) {
            log.error("Init git failed", e);
            var a = new Alert(Alert.AlertType.ERROR);
            a.setTitle(ResourceBundleHolder.tr("InitGitFailed").formatted(workspace));
            a.setHeaderText(null);
            a.setContentText(ResourceBundleHolder.tr("InitGitFailed").formatted(workspace));
            a.initOwner(getScene().getWindow());
            a.showAndWait();
        }
    }

    /**
     * Removes the entry at the selected index, where -1 means nothing is selected. The list
     * listener stores the change.
     */
    @FXML
    private void onBtnRemoveWorkspaceClick(ActionEvent actionEvent) {
        var idx = lvWorkspaces.getSelectionModel().getSelectedIndex();
        if (idx >= 0) {
            lvWorkspaces.getItems().remove(idx);
        }
    }

    /**
     * The confirmed text is appended as entered, and Cancel adds nothing. The list listener stores
     * the result.
     */
    @FXML
    private void onBtnNewFilterClick(ActionEvent actionEvent) {
        var dialog = new TextInputDialog();
        dialog.setTitle(ResourceBundleHolder.tr("prefs.scripts.script-filters"));
        dialog.setGraphic(null);
        dialog.setHeaderText(null);
        dialog.initModality(Modality.WINDOW_MODAL);
        dialog.initOwner(getScene().getWindow());

        dialog.showAndWait().ifPresent(lvScriptFilters.getItems()::add);
    }

    /**
     * Starts at the stored doc location, or at the user's home when none is stored. The chosen
     * path goes into the text field, whose listener stores it.
     */
    @FXML
    private void onBtnDocLocationClick(ActionEvent actionEvent) {
        var docLocation = DesktopApp.prefs.getProperty("prefs.database.doc-location");
        if (docLocation == null || docLocation.isEmpty()) {
            docLocation = System.getProperty("user.home");
        }

        var directoryDialog = new DirectoryDialog();
        directoryDialog.setTitle(ResourceBundleHolder.bundle.getString("prefs.database.doc-location"));
        directoryDialog.setInitialDirectory(new File(docLocation));
        var f = directoryDialog.showDialog(getScene().getWindow());
        if (f != null) {
            tfDocLocation.setText(f.getAbsolutePath());
        }
    }

    /**
     * Same flow as the doc location, for the default share folder.
     */
    @FXML
    public void onBtnShareFolderClick(ActionEvent actionEvent) {
        var shareFolder = DesktopApp.prefs.getProperty("prefs.share.default-folder");
        if (shareFolder == null || shareFolder.isEmpty()) {
            shareFolder = System.getProperty("user.home");
        }

        var directoryDialog = new DirectoryDialog();
        directoryDialog.setTitle(ResourceBundleHolder.bundle.getString("prefs.share.default-folder"));
        directoryDialog.setInitialDirectory(new File(shareFolder));
        var f = directoryDialog.showDialog(getScene().getWindow());
        if (f != null) {
            tfShareFolder.setText(f.getAbsolutePath());
        }
    }

    /**
     * After confirmation, the table is cleared and rebuilt from the bundled key-mapping defaults,
     * and each default is written into prefs. Lines that do not split into exactly two parts at =
     * are skipped. KEY_MAPPING fires once, after the whole table is rebuilt.
     */
    @FXML
    private void onBtnKeyMapRestoreClick(ActionEvent actionEvent) {
        var alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle(ResourceBundleHolder.tr("Prefs.title"));
        alert.setHeaderText(null);
        alert.setContentText(ResourceBundleHolder.tr("ConfirmBtnKeyMapRestore"));
        alert.initModality(Modality.WINDOW_MODAL);
        alert.initOwner(getScene().getWindow());

        var result = alert.showAndWait();
        if (result.isEmpty() || result.get() != ButtonType.OK) return;

        var config = DesktopApp.class.getResourceAsStream("/config.properties");
        assert config != null;
        try (var br = new BufferedReader(new InputStreamReader(config))) {
            tvKeyMapping.getItems().clear();

            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("prefs.key-mapping.")) {
                    var parts = line.split("=");
                    if (parts.length != 2) continue;

                    var action = parts[0].substring("prefs.key-mapping.".length());
                    var key = parts[1];

                    DesktopApp.prefs.setProperty("prefs.key-mapping." + action, key);
                    var actionKey = new ActionKey(action, key);
                    tvKeyMapping.getItems().add(actionKey);
                }
            }
            firePrefsEvent(PrefsEvent.KEY_MAPPING);
        } catch (IOException e) {
            log.error("Failed to load key mappings from config file", e);
        }
    }

    /**
     * Writes the table as XML: a keyMappings root with one mapping element per row, each holding
     * action and key children, indented by two spaces. Success and failure are both reported in a
     * modal alert, and this is the format that import reads.
     */
    @FXML
    private void onBtnKeyMapExportClick(ActionEvent actionEvent) {
        var fileDialog = new FileDialog();
        fileDialog.setTitle(ResourceBundleHolder.tr("BtnKeyMapExport"));
        fileDialog.setInitialFileName("keymapping.xml");
        fileDialog.getExtensionFilters().add(new FileChooser.ExtensionFilter("XML Files", "*.xml"));
        var file = fileDialog.showSaveDialog(getScene().getWindow());
        if (file == null) return;

        try {
            var docBuilderFactory = DocumentBuilderFactory.newInstance();
            var docBuilder = docBuilderFactory.newDocumentBuilder();
            var doc = docBuilder.newDocument();

            Element rootElement = doc.createElement("keyMappings");
            doc.appendChild(rootElement);
            for (var actionKey : tvKeyMapping.getItems()) {
                Element mapping = doc.createElement("mapping");
                rootElement.appendChild(mapping);

                Element action = doc.createElement("action");
                action.setTextContent(actionKey.getAction());
                mapping.appendChild(action);

                Element key = doc.createElement("key");
                key.setTextContent(actionKey.getKey());
                mapping.appendChild(key);
            }

            var transformerFactory = TransformerFactory.newInstance();
            var transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            var source = new DOMSource(doc);
            var result = new StreamResult(file);
            transformer.transform(source, result);

            var alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle(ResourceBundleHolder.tr("Prefs.title"));
            alert.setHeaderText(null);
            alert.setContentText(ResourceBundleHolder.tr("KeyMapExportSuccess").formatted(file.getAbsolutePath()));
            alert.initModality(Modality.WINDOW_MODAL);
            alert.initOwner(getScene().getWindow());
            alert.showAndWait();
        } catch (Exception e) {
            log.error("Failed to export key mappings", e);
            var errorAlert = new Alert(Alert.AlertType.ERROR);
            errorAlert.setTitle(ResourceBundleHolder.tr("Prefs.title"));
            errorAlert.setHeaderText(null);
            errorAlert.setContentText(ResourceBundleHolder.tr("KeyMapExportFailed").formatted(e.getMessage()));
            errorAlert.initModality(Modality.WINDOW_MODAL);
            errorAlert.initOwner(getScene().getWindow());
            errorAlert.showAndWait();
        }
    }

    /**
     * After confirmation and a file choice, the table is cleared, and the first action and key
     * children of each mapping element are stored in prefs and added as a row. A mapping missing
     * either child throws, which lands in the catch and shows an error alert. KEY_MAPPING fires
     * once, after all rows are read.
     */
    @FXML
    private void onBtnKeyMapImportClick(ActionEvent actionEvent) {
        var alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle(ResourceBundleHolder.tr("Prefs.title"));
        alert.setHeaderText(null);
        alert.setContentText(ResourceBundleHolder.tr("ConfirmBtnKeyMapImport"));
        alert.initModality(Modality.WINDOW_MODAL);
        alert.initOwner(getScene().getWindow());

        var result = alert.showAndWait();
        if (result.isEmpty() || result.get() != ButtonType.OK) return;

        var fileDialog = new FileDialog();
        fileDialog.setTitle(ResourceBundleHolder.tr("BtnKeyMapImport"));
        fileDialog.getExtensionFilters().add(new FileChooser.ExtensionFilter("XML Files", "*.xml"));
        var file = fileDialog.showOpenDialog(getScene().getWindow());
        if (file == null) return;

        try {
            var dbFactory = DocumentBuilderFactory.newInstance();
            // reject DOCTYPE declarations so external entities cannot be resolved
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            var dBuilder = dbFactory.newDocumentBuilder();
            var doc = dBuilder.parse(file);
            doc.getDocumentElement().normalize();

            var mappings = doc.getElementsByTagName("mapping");
            tvKeyMapping.getItems().clear();
            for (int i = 0; i < mappings.getLength(); i++) {
                var node = mappings.item(i);
                if (node.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE) continue;

                var element = (Element) node;
                var action = element.getElementsByTagName("action").item(0).getTextContent();
                var key = element.getElementsByTagName("key").item(0).getTextContent();

                DesktopApp.prefs.setProperty("prefs.key-mapping." + action, key);
                var actionKey = new ActionKey(action, key);
                tvKeyMapping.getItems().add(actionKey);
            }
            firePrefsEvent(PrefsEvent.KEY_MAPPING);
            var successAlert = new Alert(Alert.AlertType.INFORMATION);
            successAlert.setTitle(ResourceBundleHolder.tr("Prefs.title"));
            successAlert.setHeaderText(null);
            successAlert.setContentText(ResourceBundleHolder.tr("KeyMapImportSuccess").formatted(file.getAbsolutePath()));
            successAlert.initModality(Modality.WINDOW_MODAL);
            successAlert.initOwner(getScene().getWindow());
            successAlert.showAndWait();
        } catch (Exception e) {
            log.error("Failed to import key mappings", e);
            var errorAlert = new Alert(Alert.AlertType.ERROR);
            errorAlert.setTitle(ResourceBundleHolder.tr("Prefs.title"));
            errorAlert.setHeaderText(null);
            errorAlert.setContentText(ResourceBundleHolder.tr("KeyMapImportFailed").formatted(e.getMessage()));
            errorAlert.initModality(Modality.WINDOW_MODAL);
            errorAlert.initOwner(getScene().getWindow());
            errorAlert.showAndWait();
        }
    }
}
