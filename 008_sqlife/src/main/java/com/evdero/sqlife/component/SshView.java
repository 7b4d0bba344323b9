package com.evdero.sqlife.component;

import com.evdero.sqlife.xterm.TerminalComposition;
import com.evdero.sqlife.xterm.TerminalDiagnostics;
import com.evdero.sqlife.xterm.TerminalFrame;
import com.evdero.sqlife.xterm.TerminalKeyLocation;
import com.evdero.sqlife.xterm.TerminalKeyboard;
import com.evdero.sqlife.xterm.TerminalRenderer;
import com.evdero.sqlife.xterm.TerminalResize;
import com.evdero.sqlife.xterm.TerminalScreen;
import com.evdero.sqlife.xterm.TerminalSelection;
import com.evdero.sqlife.xterm.TerminalSurface;
import com.evdero.sqlife.xterm.TerminalTransport;
import com.evdero.sqlife.xterm.TerminalUpdates;
import com.evdero.sqlife.xterm.TerminalWriter;
import com.jcraft.jsch.ChannelShell;

import java.awt.Desktop;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javafx.animation.AnimationTimer;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.InputMethodEvent;
import javafx.scene.input.InputMethodRequests;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Window;
import javafx.util.Duration;

import lombok.extern.slf4j.Slf4j;

/**
 * Embeds a terminal emulator between JavaFX's {@link Canvas} and an SSH shell
 * channel.
 *
 * <p>Screen maintenance, escape-sequence parsing, diagnostics, selection, IME
 * composition, hyperlink extraction, and key encoding are separated into small
 * components. This class owns channel lifecycle, JavaFX input ownership, and the
 * path between the model snapshot and the canvas renderer.
 *
 * <p>Channel output is forwarded through a coalescing {@link TerminalUpdates}
 * request that an {@link AnimationTimer} drains. Cursor blinking is a
 * {@link Timeline} toggling every 500 ms.
 *
 * <p>Closing an instance first makes future channel callbacks inert, withdraws
 * transport, writer and timer ownership, tears down input filters, and finally
 * retires the two backing surfaces. Output callbacks of a connection replaced by
 * a reconnect or close are rejected by a version check.
 */
@Slf4j
public class SshView extends VBox {
    private int fontSize = 18;

    private final Canvas canvas = new Canvas(840, 480);
    private final Canvas interactionOverlay = new Canvas(840, 480);
    private final TerminalSelection selection = new TerminalSelection();
    private final TerminalComposition composition = new TerminalComposition();
    private TerminalFrame visibleFrame;
    /**
     * overlayDirty starts true, so the first draw also paints the overlay.
     */
    private boolean selecting, overlayDirty = true;
    private Consumer<String> hyperlinkOpener = this::openHyperlink;
    private TerminalRenderer renderer = new TerminalRenderer(canvas, terminalFont());
    /**
     * A resize request recomputes the grid before drawing, so the frame is taken at the new
     * dimensions.
     */
    private final TerminalUpdates updates = new TerminalUpdates(resize -> {
        if (resize) resizeGrid();
        draw();
    });
    private long lastFrameNanos;
    private int renderedFrames;

    /**
     * Presents terminal state at most once per 30 FPS frame window and prevents
     * bursts from building a presentation queue.
     */
    private final AnimationTimer frameTimer = new AnimationTimer() {
        @Override public void handle(long now) {
            // 33_333_333 ns is about 1,000,000,000 / 30, so at most one presentation per 30 FPS
            // window. Pulses inside the window return immediately and leave the request pending.
            if (now - lastFrameNanos < 33_333_333L) return;
            // The window only advances when drain did work. After an idle stretch, the next
            // request is therefore drawn on the very next pulse.
            if (updates.drain()) lastFrameNanos = now;
        }
    };

    private final TerminalDiagnostics diagnostics = new TerminalDiagnostics(message -> log.debug("{}", message));
    private boolean blinkVisible = true;

    /**
     * Toggles cursor and blinking-text state on JavaFX's animation pulse. The
     * renderer receives this state as part of its next frame snapshot.
     */
    private final Timeline blinkTimer = new Timeline(new KeyFrame(Duration.millis(500), e -> {
        blinkVisible = !blinkVisible;
        requestDraw();
    }));
    /**
     * Serializes parser/model mutation with snapshots and viewport resizing.
     * Channel callbacks and user operations may therefore run independently.
     */
    private final TerminalScreen terminal = new TerminalScreen(100, 30, this::write);
    private final ReadOnlyStringWrapper terminalTitle = new ReadOnlyStringWrapper("");
    private volatile TerminalTransport transport;
    private volatile TerminalWriter testWriter;
    private volatile ChannelShell shellChannel;
    private volatile TerminalResize ptyResize;
    private volatile boolean disposed;
    // Identifies the current shell/stream/writer tuple. A captured value guards
    // output callbacks against tuples discarded by reconnect or close.
    private long connectionVersion;
    private boolean inputActive;
    private boolean inputFiltersInstalled;
    private boolean suppressKeypadTyped;
    private Scene inputScene;
    private boolean reportedFocus;
    private Window observedWindow;
    private final ChangeListener<Boolean> windowFocusListener =
            (observable, oldValue, newValue) -> updateFocusReporting();
    private final ChangeListener<Boolean> windowShowingListener =
            (observable, oldValue, newValue) -> updateAnimationState();
    private final ChangeListener<Node> focusOwnerListener =
            (observable, oldValue, newValue) -> updateFocusReporting();
    private final EventHandler<KeyEvent> keyPressedFilter = this::handleKeyPressed;

    private final EventHandler<KeyEvent> keyTypedFilter = this::handleKeyTyped;

    /**
     * Clears a pending typed-event suppression once the key is released.
     */
    private final EventHandler<KeyEvent> keyReleasedFilter = e -> suppressKeypadTyped = false;

    private final ChangeListener<Window> windowListener = (observable, oldWindow, newWindow) -> {
        observeWindow(newWindow);
    };

    /**
     * Creates the panel. The input filters and window listeners follow the
     * scene whenever it is replaced.
     */
    public SshView() {
        blinkTimer.setCycleCount(Timeline.INDEFINITE);
        setMinSize(0, 0);
        setPrefSize(840, 480);
        canvas.setManaged(false);
        interactionOverlay.setManaged(false);
        // The overlay never takes mouse events, so clicks and drags reach the terminal canvas
        // underneath.
        interactionOverlay.setMouseTransparent(true);
        getChildren().addAll(canvas, interactionOverlay);
        widthProperty().addListener((observable, oldWidth, newWidth) -> updates.request(true));
        heightProperty().addListener((observable, oldHeight, newHeight) -> updates.request(true));
        canvas.setFocusTraversable(true);
        canvas.setOnMousePressed(e -> {
            if (!inputActive || disposed) return;
            canvas.requestFocus();
            String link = hyperlinkAt(e.getX(), e.getY());
            // Ctrl- or Meta-click on a hyperlink is checked first, so opening a link never starts
            // a selection or a mouse report.
            if (e.getButton() == MouseButton.PRIMARY && (e.isControlDown() || e.isMetaDown()) && link != null) {
                hyperlinkOpener.accept(link);
                e.consume();
                return;
            }
            // Shift forces local selection even while the application tracks the mouse. localMouse
            // is false without a frame, so mouseRow below always has visibleFrame.
            if (e.getButton() == MouseButton.PRIMARY && localMouse(e)) {
                selecting = true;
                selection.start(visibleFrame, mouseRow(e.getY()), mouseColumn(e.getX(), mouseRow(e.getY())));
                overlayDirty = true;
                requestDraw();
            } else handleMouse(e, false, false);
            e.consume();
        });
        canvas.setOnMouseReleased(e -> {
            if (selecting && e.getButton() == MouseButton.PRIMARY) {
                selection.finish(mouseRow(e.getY()), mouseColumn(e.getX(), mouseRow(e.getY())));
                selecting = false;
                overlayDirty = true;
                requestDraw();
                e.consume();
            } else handleMouse(e, true, false);
        });
        canvas.setOnMouseDragged(e -> {
            if (selecting) {
                selection.drag(mouseRow(e.getY()), mouseColumn(e.getX(), mouseRow(e.getY())));
                overlayDirty = true;
                requestDraw();
                e.consume();
            } else handleMouse(e, false, true);
        });
        canvas.setOnMouseMoved(e -> {
            canvas.setCursor(hyperlinkAt(e.getX(), e.getY()) != null ? Cursor.HAND : Cursor.TEXT);
            if (!localMouse(e)) handleMouse(e, false, true);
        });
        canvas.setOnInputMethodTextChanged(this::handleInputMethod);
        canvas.setInputMethodRequests(new InputMethodRequests() {
            @Override public Point2D getTextLocation(int offset) {
                // Before the first frame, the IME anchor falls back to cell 0,0. The anchor sits
                // below the cursor row and never right of the canvas.
                int column = visibleFrame == null ? 0 : visibleFrame.cursorColumn;
                int row = visibleFrame == null ? 0 : visibleFrame.cursorRow;
                Point2D local = new Point2D(Math.min(canvas.getWidth(),
                        (column + composition.columnOffset(offset)) * rowCellWidth(row)),
                        (row + 1) * renderer.cellHeight());
                Point2D screen = canvas.localToScreen(local);
                // A canvas not currently on screen reports the origin instead of null.
                return screen == null ? new Point2D(0, 0) : screen;
            }

            @Override public int getLocationOffset(int x, int y) {
                Point2D local = canvas.screenToLocal(x, y);
                // -1 means the screen point is not on the cursor row, where the preedit is drawn.
                if (local == null || visibleFrame == null || mouseRow(local.getY()) != visibleFrame.cursorRow) return -1;
                return composition.offsetAtColumn(Math.max(0, mouseColumn(local.getX(), visibleFrame.cursorRow) - visibleFrame.cursorColumn));
            }

            @Override public void cancelLatestCommittedText() {}
            @Override public String getSelectedText() {return selection.text();}
        });
        canvas.setOnScroll(e -> {
            if (!inputActive || disposed || e.getDeltaY() == 0) return;
            // For example, a deltaY of 100 gives ceil(2.5) = 3 reports; a delta of 1 still gives
            // 1, and very large deltas are capped at 32.
            int notches = Math.clamp((int) Math.ceil(Math.abs(e.getDeltaY()) / 40.0), 1, 32);
            // One wheel report per 40 pixels of scroll, between 1 and 32 reports.
            for (int i = 0; i < notches; i++) {
                // Positive deltaY (wheel up) is reported as button 64, and negative deltaY as 65,
                // following the xterm wheel encoding.
                sendMouse(e.getDeltaY() > 0 ? 64 : 65, e.getX(), e.getY(), false, false,
                        e.isShiftDown(), e.isAltDown(), e.isControlDown());
            }
            synchronized (terminal) {
                // The scroll is consumed only while the application tracks the mouse. Otherwise it
                // stays available to enclosing controls.
                if (terminal.mouseTracking() != 0) e.consume();
            }
        });
        // Filters and listeners are taken off the old scene before the new one is adopted.
        // removeInputFilters clears the installed flag, so installInputFilters can attach to the
        // new scene.
        sceneProperty().addListener((observable, oldScene, newScene) -> {
            if (inputScene != null) {
                removeInputFilters(inputScene);
                inputScene.focusOwnerProperty().removeListener(focusOwnerListener);
                inputScene.windowProperty().removeListener(windowListener);
            }
            inputScene = newScene;
            observeWindow(newScene == null ? null : newScene.getWindow());
            if (newScene != null) {
                newScene.focusOwnerProperty().addListener(focusOwnerListener);
                newScene.windowProperty().addListener(windowListener);
            }
            updateAnimationState();
            installInputFilters();
            if (inputActive && newScene != null) requestConsoleFocus();
        });
        draw();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Both canvases are unmanaged, so they are placed by hand at the insets, with the overlay
        // exactly over the terminal canvas.
        canvas.relocate(getInsets().getLeft(), getInsets().getTop());
        interactionOverlay.relocate(canvas.getLayoutX(), canvas.getLayoutY());
    }

    /**
     * Timers run only while input is active and the window is showing. Restarting them requests a
     * full resize, since the size may have changed while stopped.
     */
    private void updateAnimationState() {
        if (disposed || !inputActive || inputScene == null
                || observedWindow == null || !observedWindow.isShowing()) {
            frameTimer.stop();
            blinkTimer.stop();
        } else {
            frameTimer.start();
            blinkTimer.play();
            updates.request(true);
        }
    }

    /**
     * Recomputes the grid from the actual backing-surface pixels, resizes the
     * terminal model atomically, and only then updates the remote PTY
     * dimensions through the resize request.
     */
    private void resizeGrid() {
        if (disposed) return;
        if (getWidth() > 0 && getHeight() > 0) {
            // The panel may be laid out at zero size because of setMinSize(0, 0). The canvas keeps
            // its last size until real dimensions exist and never drops below 1 px.
            canvas.setWidth(Math.max(1, getWidth() - getInsets().getLeft() - getInsets().getRight()));
            canvas.setHeight(Math.max(1, getHeight() - getInsets().getTop() - getInsets().getBottom()));
        }
        // Columns use the natural, unscaled cell width, so 132-column squeezing never changes the
        // grid. For example, an 840 × 480 canvas with 10 × 24 px cells gives 84 columns and 20
        // rows. Both counts are at least 1.
        int columns = Math.max(1, (int) (canvas.getWidth() / renderer.naturalCellWidth()));
        int rows = Math.max(1, (int) (canvas.getHeight() / renderer.cellHeight()));
        synchronized (terminal) {
            // Resize the model viewport before asking the remote PTY to change so
            // application redraws cannot arrive at the old dimensions.
            terminal.resizeViewport(columns, rows);
            terminal.setPixelSize((int) canvas.getWidth(), (int) canvas.getHeight());
        }
        diagnostics.resized();
        if (interactionOverlay.getWidth() != canvas.getWidth()
                || interactionOverlay.getHeight() != canvas.getHeight()) {
            interactionOverlay.setWidth(canvas.getWidth());
            interactionOverlay.setHeight(canvas.getHeight());
            overlayDirty = true;
        }
        // The PTY size is sent only after the model and overlay already have the new dimensions.
        updatePtySize();
    }

    /**
     * Sends the current character grid and pixel size to the remote PTY through
     * {@link TerminalResize}.
     */
    private void updatePtySize() {
        // The volatile field is read once, so a concurrent connect or close cannot change it
        // between the null check and the request.
        TerminalResize ptyResize = this.ptyResize;
        if (ptyResize == null) return;
        int columns, rows;
        synchronized (terminal) {
            columns = terminal.columns();
            rows = terminal.rows();
        }
        int width = (int) canvas.getWidth(), height = (int) canvas.getHeight();
        ptyResize.request(new TerminalResize.Size(columns, rows, width, height));
    }

    /**
     * Connects the terminal to the shell channel's own input and output streams.
     */
    public void connect(ChannelShell shellChannel) throws Exception {
        connect(shellChannel, shellChannel.getInputStream(), shellChannel.getOutputStream());
    }

    /**
     * Activates a new shell generation and stops the old transport after the new
     * callbacks have been installed. Stale output callbacks compare against the
     * version under the terminal lock and cannot affect the new channel.
     */
    public void connect(ChannelShell shellChannel, InputStream input, OutputStream output) throws Exception {
        TerminalTransport old;
        TerminalResize oldResize;
        synchronized (terminal) {
            if (disposed) {
                shellChannel.disconnect();
                return;
            }
            old = transport;
            transport = null;
            oldResize = ptyResize;
            ptyResize = null;
            // The version is bumped and captured under the terminal lock. Every callback below
            // re-checks it under the same lock, so output from a transport replaced by a later
            // connect or by close is dropped rather than fed into the new screen.
            long version = ++connectionVersion;
            // Reset the model before the new channel produces output, so the new shell never draws
            // on top of the previous connection's screen state.
            terminal.acceptUnicode("\u001Bc");
            TerminalTransport next = new TerminalTransport(input, output,
                    text -> {
                        synchronized (terminal) {
                            // Both the disposed flag and the version are compared while holding
                            // the lock that close and connect use to change them, so a callback
                            // cannot slip in between the check and the model update.
                            if (disposed || version != connectionVersion) return;
                            terminal.acceptUnicode(text);
                        }
                        // Diagnostics and the draw request run outside the lock; requestDraw only
                        // marks the coalescing update, so a burst of chunks produces at most one
                        // frame per timer window.
                        diagnostics.received(text.length());
                        requestDraw();
                    },
                    () -> {
                        synchronized (terminal) {
                            if (!disposed && version == connectionVersion) terminal.endOfInput();
                        }
                        requestDraw();
                    },
                    e -> diagnostics.failed(),
                    shellChannel::disconnect);
            transport = next;
            this.shellChannel = shellChannel;
            ptyResize = new TerminalResize(next::execute, size -> {
                // Size requests that arrive after close, after a newer connect, or after the
                // channel dropped are ignored. A failing setPtySize only counts as a diagnostics
                // failure.
                if (disposed || this.shellChannel != shellChannel || !shellChannel.isConnected()) return;
                try {
                    shellChannel.setPtySize(size.columns(), size.rows(), size.width(), size.height());
                } catch (Exception e) {
                    diagnostics.failed();
                }
            });
            // The transport starts while the lock is held. Its first output callback therefore
            // blocks until transport, channel and resize state are all published for this version.
            next.start();
        }
        // Close the superseded resize state before the superseded transport.
        if (oldResize != null) oldResize.close();
        if (old != null) old.closeAsync();
        // This may run off the FX thread. The channel identity check drops the queued grid refresh
        // and focus request if another connect or a close has happened since.
        Platform.runLater(() -> {
            if (!disposed && this.shellChannel == shellChannel) {
                updates.request(true);
                if (inputActive) canvas.requestFocus();
            }
        });
    }

    void acceptOutputForTest(String output) {
        synchronized (terminal) {
            terminal.acceptUnicode(output);
        }
        requestDraw();
    }

    String screenLineForTest(int row) {
        synchronized (terminal) {
            return terminal.screenLine(row);
        }
    }

    /**
     * Routes terminal input to the given stream for tests instead of the SSH
     * transport.
     */
    void setOutputForTest(OutputStream output) {
        // Only one test writer is kept; the previous one is closed first.
        if (testWriter != null) testWriter.close();
        testWriter = new TerminalWriter(output, e -> {
            // Any write failure in tests surfaces as an AssertionError.
            throw new AssertionError(e);
        });
    }

    boolean awaitWritesForTest() {
        try {
            // A missing test writer counts as idle; otherwise this waits up to 2 seconds for
            // queued writes.
            return testWriter == null || testWriter.awaitIdle(2_000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    void drawForTest(boolean blinkVisible) {
        this.blinkVisible = blinkVisible;
        resizeGrid();
        draw(true);
    }

    void redrawForTest() {draw(true);}

    int renderedFramesForTest() {return renderedFrames;}

    double cellWidthForTest() {return renderer.cellWidth();}

    double cellHeightForTest() {return renderer.cellHeight();}

    void setHyperlinkOpenerForTest(Consumer<String> hyperlinkOpener) {this.hyperlinkOpener = hyperlinkOpener;}

    String compositionForTest() {return composition.composed();}

    /**
     * Enqueues terminal input through the active real/test writer. A missing
     * writer is tolerated before connection and after close.
     */
    private void write(String text) {
        if (text == null) return;
        // A test writer, when set, takes precedence over the SSH transport.
        TerminalWriter currentWriter = testWriter; if (currentWriter != null) currentWriter.send(text);
        else {TerminalTransport currentTransport = transport; if (currentTransport != null) currentTransport.send(text);}
    }

    /** Sends raw bytes through the active real/test writer. */
    private void write(byte[] value) {
        if (value == null) return;
        TerminalWriter currentWriter = testWriter; if (currentWriter != null) currentWriter.send(value);
        else {TerminalTransport currentTransport = transport; if (currentTransport != null) currentTransport.send(value);}
    }

    private void observeWindow(Window newWindow) {
        if (observedWindow != null) {
            observedWindow.focusedProperty().removeListener(windowFocusListener);
            observedWindow.showingProperty().removeListener(windowShowingListener);
        }
        observedWindow = newWindow;
        if (observedWindow != null) {
            observedWindow.focusedProperty().addListener(windowFocusListener);
            observedWindow.showingProperty().addListener(windowShowingListener);
        }
        updateFocusReporting();
        updateAnimationState();
    }

    private void updateFocusReporting() {
        boolean focused = !disposed && inputActive && inputScene != null
                && inputScene.getFocusOwner() == canvas
                && observedWindow != null && observedWindow.isFocused();
        // The terminal is told only about real transitions, not repeated equal states.
        if (focused == reportedFocus) return;
        reportedFocus = focused;
        synchronized (terminal) {
            terminal.focus(focused);
        }
    }

    private void handleMouse(MouseEvent event, boolean release, boolean motion) {
        if (!inputActive || disposed) return;
        // Primary, middle and secondary map to 0, 1 and 2; any other button is
        // reported as -1.
        MouseButton button = motion
                ? (event.isPrimaryButtonDown() ? MouseButton.PRIMARY
                : event.isMiddleButtonDown() ? MouseButton.MIDDLE
                : event.isSecondaryButtonDown() ? MouseButton.SECONDARY : MouseButton.NONE)
                : event.getButton();
        if (sendMouse(button == MouseButton.PRIMARY ? 0 : button == MouseButton.MIDDLE ? 1
                        : button == MouseButton.SECONDARY ? 2 : -1,
                event.getX(), event.getY(), release, motion,
                event.isShiftDown(), event.isAltDown(), event.isControlDown()))
            event.consume();
    }

    /**
     * Reports one mouse event to the terminal at the clamped grid cell. Returns
     * whether terminal mouse tracking is enabled, i.e. whether the native event
     * should be consumed.
     */
    private boolean sendMouse(int button, double x, double y, boolean release, boolean motion,
                              boolean shift, boolean alt, boolean control) {
        boolean consumed;
        synchronized (terminal) {
            // Keep a terminal-grid column even when application-controlled 132-column
            // mode makes the model wider than the local drawing surface.
            int column = Math.clamp((int) (x / renderer.cellWidth()), 0, terminal.columns() - 1);
            // Clamping keeps reports inside the grid when the pointer is beyond the last cell.
            int row = Math.clamp((int) (y / renderer.cellHeight()), 0, terminal.rows() - 1);
            write(terminal.mouse(button, column, row, release, motion, shift, alt, control));
            consumed = terminal.mouseTracking() != 0;
        }
        return consumed;
    }

    public ReadOnlyStringProperty terminalTitleProperty() {
        return terminalTitle.getReadOnlyProperty();
    }

    /** Restores focus on the FX thread, but only when input is still active. */
    void requestConsoleFocus() {
        Platform.runLater(() -> {
            if (inputActive && !disposed) canvas.requestFocus();
        });
    }

    /** Enables or disables JavaFX key routing without closing the SSH channel. */
    void setInputActive(boolean active) {
        // Once disposed, the view can never become active again.
        inputActive = active && !disposed;
        if (!inputActive) {
            composition.clear();
            selecting = false;
            overlayDirty = true;
            drawInteractionOverlay();
        }
        // After close, installInputFilters is a no-op because inputActive stays false.
        if (active) installInputFilters(); else if (inputScene != null) removeInputFilters(inputScene);
        if (active) requestConsoleFocus();
        updateFocusReporting();
        updateAnimationState();
    }

    private void installInputFilters() {
        // Scene-level filters see key events before the target's own handlers.
        if (!inputActive || inputScene == null || inputFiltersInstalled) return;
        inputScene.addEventFilter(KeyEvent.KEY_PRESSED, keyPressedFilter);
        inputScene.addEventFilter(KeyEvent.KEY_TYPED, keyTypedFilter);
        inputScene.addEventFilter(KeyEvent.KEY_RELEASED, keyReleasedFilter);
        inputFiltersInstalled = true;
    }

    private void removeInputFilters(Scene scene) {
        scene.removeEventFilter(KeyEvent.KEY_PRESSED, keyPressedFilter);
        scene.removeEventFilter(KeyEvent.KEY_TYPED, keyTypedFilter);
        scene.removeEventFilter(KeyEvent.KEY_RELEASED, keyReleasedFilter);
        // A pending suppression is cleared, so it cannot swallow the first character typed after
        // the filters are installed again.
        suppressKeypadTyped = false;
        inputFiltersInstalled = false;
    }

    /**
     * Intercepts keyboard input only while this terminal owns both the event
     * target and the scene focus owner. Other controls' shortcuts therefore remain intact.
     */
    private void handleKeyPressed(KeyEvent event) {
        if (!ownsKeyboard(event)) return;
        composition.newKey();
        suppressKeypadTyped = false;
        // Copy is Meta+C or Ctrl+Shift+C, and only with a non-empty selection. Without a
        // selection, the key falls through and is encoded for the shell.
        if (event.getCode() == KeyCode.C && (event.isMetaDown() || event.isControlDown() && event.isShiftDown()) && !selection.empty()) {
            ClipboardContent content = new ClipboardContent();
            content.putString(selection.text());
            Clipboard.getSystemClipboard().setContent(content);
            // Consuming only KEY_PRESSED would still let KEY_TYPED write the copy
            // command's physical character to the shell. Arm that corresponding
            // typed event for suppression; Clear it on key release in case focus
            // moved before any typed event arrived.
            suppressKeypadTyped = true;
            event.consume();
            return;
        }
        if (event.getCode() == KeyCode.V && (event.isMetaDown() || event.isControlDown() && event.isShiftDown())) {
            Clipboard clipboard = Clipboard.getSystemClipboard();
            if (clipboard.hasString()) pasteText(clipboard.getString());
            // The paste shortcut is consumed and its typed event suppressed even when the
            // clipboard holds no string.
            suppressKeypadTyped = true;
            event.consume();
            return;
        }
        // While a preedit exists, no key is encoded for the shell; only Escape is handled here,
        // and it discards the preedit.
        if (!composition.composed().isEmpty()) {
            if (event.getCode() == KeyCode.ESCAPE) {
                composition.clear();
                overlayDirty = true;
                requestDraw();
                event.consume();
            }
            return; // Preedit owns navigation and deletion keys; IME handles them.
        }
        String sequence;
        synchronized (terminal) {
            // A locked keyboard swallows the key, so it neither reaches the shell nor other
            // handlers.
            if (terminal.keyboardLocked()) {
                event.consume();
                return;
            }
            sequence = TerminalKeyboard.pressed(event, terminal.applicationCursor(),
                    terminal.applicationKeypad(), terminal.backarrowKey(), TerminalKeyLocation.keypad(event));
            // In newline mode, Enter sends "\r\n" instead of "\r".
            if ("\r".equals(sequence) && event.getCode() == KeyCode.ENTER && terminal.newlineMode()) sequence += "\n";
        }
        // Keys the keyboard encoder returns null for are left unconsumed, so KEY_TYPED can still
        // deliver them as text.
        if (sequence != null) {
            // Suppress only the entries produced by this key press. This prevents a
            // disjoint KEY_TYPED representation from duplicating the payload.
            suppressKeypadTyped = true;
            write(sequence);
            event.consume();
        }
    }

    /** Bracketed-paste entry point; accepts literal text and avoids key events. */
    void pasteText(String text) {
        if (text == null) return;
        boolean bracketedPaste;
        synchronized (terminal) {if (terminal.keyboardLocked()) return; // Pastes are input requests and honor KAM too
        bracketedPaste = terminal.bracketedPaste();}
        write(TerminalKeyboard.paste(text, bracketedPaste));
    }

    private void handleKeyTyped(KeyEvent event) {
        if (!ownsKeyboard(event)) return;
        if (suppressKeypadTyped) {
            // Keys already handled on KEY_PRESSED, including the copy and paste
            // shortcuts, must not also enter the remote shell as typed text.
            suppressKeypadTyped = false;
            event.consume();
            return;
        }
        // Control and Meta chords are neither written nor consumed here.
        if (event.isControlDown() || event.isMetaDown()) return;
        synchronized (terminal) {if (terminal.keyboardLocked()) {event.consume(); return;}}
        String character = event.getCharacter();
        // A KEY_TYPED that repeats text already committed by the input method is swallowed instead
        // of being sent twice.
        if (character != null && composition.suppressTyped(character)) {
            event.consume(); // The composition already committed this text.
            return;
        }
        if (character == null || character.isEmpty() || character.equals(KeyEvent.CHAR_UNDEFINED)
                || character.charAt(0) < 0x20 || character.charAt(0) == 0x7f) return; // command sequences handled from KEY_PRESSED
        write(event.isAltDown() ? "\u001B" + character : character);
        event.consume();
    }

    private boolean ownsKeyboard(KeyEvent event) {
        if (!inputActive || disposed || inputScene == null) return false;
        Node owner = inputScene.getFocusOwner();
        // A null focus owner still counts as ownership. Another focused node does not.
        if (owner != null && owner != canvas) return false;
        // Events targeted at other nodes are left alone, even while the canvas holds focus.
        if (event.getTarget() instanceof Node target) return target == canvas || target == this;
        return true;
    }

    private void requestDraw() {
        updates.request(false);
    }

    private void draw() {draw(false);}

    /**
     * Copies one complete model state to the canvas layer. Interaction and scale
     * caches are reconciled before rendering so stale highlights cannot survive a
     * viewport transition.
     */
    private void draw(boolean forceOverlay) {
        if (disposed) return;
        renderedFrames++;
        diagnostics.rendered();
        TerminalFrame frame;
        boolean columnModeRequested;
        synchronized (terminal) {
            frame = terminal.snapshot();
            columnModeRequested = terminal.columnModeRequested();
        }
        // 132-column mode squeezes locally drawn glyphs horizontally; the remote
        // column count and PTY geometry are unchanged.
        double scale = columnModeRequested ? Math.min(1, canvas.getWidth() / (frame.columns * renderer.naturalCellWidth())) : 1;
        if (scale != renderer.horizontalScale()) overlayDirty = true;
        // The scale is kept strictly positive, because a zero-width canvas would otherwise yield a
        // zero scale.
        renderer.setHorizontalScale(Math.max(Double.MIN_NORMAL, scale));
        // Any change of grid dimensions, including the first frame, re-sends the PTY size.
        if (visibleFrame == null || visibleFrame.columns != frame.columns || visibleFrame.rows != frame.rows) {
            updatePtySize();
        }
        if (!selection.validate(frame)) overlayDirty = true;
        // An active preedit is drawn relative to the cursor and default colours. Any change of
        // those forces the overlay to be repainted.
        if (!composition.composed().isEmpty() && (visibleFrame == null
                || visibleFrame.cursorRow != frame.cursorRow
                || visibleFrame.lineSize(frame.cursorRow) != frame.lineSize(frame.cursorRow)
                || visibleFrame.cursorColumn != frame.cursorColumn
                || visibleFrame.defaultBackground != frame.defaultBackground
                || visibleFrame.defaultForeground != frame.defaultForeground)) overlayDirty = true;
        visibleFrame = frame;
        terminalTitle.set(frame.title);
        // Focus reporting is re-evaluated each frame, so focus changes made while the model was
        // busy are still reported.
        updateFocusReporting();
        renderer.draw(frame, blinkVisible, forceOverlay);
        if (overlayDirty || forceOverlay) drawInteractionOverlay();
    }

    /**
     * Requires visibleFrame to be non-null; callers reach this only after a frame has been drawn.
     */
    private int mouseRow(double y) {
        return Math.clamp((int) (y / renderer.cellHeight()), 0, visibleFrame.rows - 1);
    }

    private double rowCellWidth(int row) {
        return renderer.cellWidth() * (visibleFrame == null ? 1 : visibleFrame.lineScale(row));
    }

    /**
     * The column is clamped to the column count the frame gives for this row, measured with that
     * row's scaled cell width.
     */
    private int mouseColumn(double x, int row) {
        return Math.clamp((int) (x / rowCellWidth(row)), 0, visibleFrame.lineColumns(row) - 1);
    }

    private String hyperlinkAt(double x, double y) {
        if (visibleFrame == null || x < 0 || y < 0
                || x >= visibleFrame.columns * renderer.cellWidth()
                || y >= visibleFrame.rows * renderer.cellHeight()) return null;
        int row = mouseRow(y);
        // Points right of a row's last column, for example on a line with fewer columns, carry no
        // hyperlink.
        if (x >= visibleFrame.lineColumns(row) * rowCellWidth(row)) return null;
        return visibleFrame.cell(row, mouseColumn(x, row)).hyperlink();
    }

    private void openHyperlink(String uri) {
        // Opening a browser/helper may block arbitrarily; keep it off the FX thread.
        CompletableFuture.runAsync(() -> {
            try {
                Desktop.getDesktop().browse(URI.create(uri));
            } catch (Exception e) {
                diagnostics.failed();
            }
        });
    }

    private boolean localMouse(MouseEvent event) {
        if (visibleFrame == null) return false;
        synchronized (terminal) {return event.isShiftDown() || terminal.mouseTracking() == 0;}
    }

    private void handleInputMethod(InputMethodEvent event) {
        if (!inputActive || disposed || inputScene == null || inputScene.getFocusOwner() != canvas) return;
        synchronized (terminal) {if (terminal.keyboardLocked()) {event.consume(); return;}}
        StringBuilder preedit = new StringBuilder();
        for (var run : event.getComposed()) {
            // The preedit is capped at 1024 characters across all runs; the run that crosses the
            // limit is truncated.
            int remaining = 1024 - preedit.length();
            if (remaining <= 0) break;
            preedit.append(run.getText(), 0, Math.min(remaining, run.getText().length()));
        }
        // The composition is updated before the committed text is written, so suppressTyped can
        // recognise a duplicate KEY_TYPED that follows.
        composition.update(preedit.toString(), event.getCommitted(), event.getCaretPosition());
        if (!event.getCommitted().isEmpty()) write(event.getCommitted());
        overlayDirty = true;
        requestDraw();
        event.consume();
    }

    /** Draws selection and preedit above the already-rendered terminal cells. */
    private void drawInteractionOverlay() {
        // The flag is cleared before painting, and the overlay is always cleared, even when no
        // frame exists yet.
        overlayDirty = false;
        GraphicsContext g = interactionOverlay.getGraphicsContext2D();
        g.clearRect(0, 0, interactionOverlay.getWidth(), interactionOverlay.getHeight());
        if (visibleFrame == null) return;
        g.setFill(Color.rgb(70, 120, 230, 0.4));
        if (!selection.empty()) {
            for (int row = 0; row < visibleFrame.rows; row++) {
                // Contiguous selected cells in a row are filled as one rectangle; for example,
                // selected columns 3 to 7 become a single five-cell-wide fill.
                for (int column = 0; column < visibleFrame.columns; ) {
                    if (!selection.contains(row, column)) {column++; continue;}
                    int start = column++;
                    while (column < visibleFrame.columns && selection.contains(row, column)) column++;
                    g.fillRect(start * rowCellWidth(row), row * renderer.cellHeight(),
                            (column - start) * rowCellWidth(row), renderer.cellHeight());
                }
            }
        }
        if (composition.composed().isEmpty() || !inputActive) return;
        double x = visibleFrame.cursorColumn * rowCellWidth(visibleFrame.cursorRow);
        double y = visibleFrame.cursorRow * renderer.cellHeight();
        int background = visibleFrame.defaultBackground;
        // Colours are packed as 0xRRGGBB; for example, 0x1E1E1E becomes rgb(30, 30, 30).
        g.setFill(Color.rgb(background >> 16 & 255, background >> 8 & 255, background & 255));
        // The preedit uses one line and clips at the right edge;
        // pixel-precise wrapping is not implemented for shell input.
        g.fillRect(x, y, canvas.getWidth() - x, renderer.cellHeight());
        g.save();
        g.beginPath();
        g.rect(x, y, canvas.getWidth() - x, renderer.cellHeight());
        g.clip();
        int foreground = visibleFrame.defaultForeground;
        g.setFill(Color.rgb(foreground >> 16 & 255, foreground >> 8 & 255, foreground & 255));
        g.setFont(terminalFont());
        // The preedit follows both the 132-column squeeze and the cursor row's own line scale.
        double preeditScale = renderer.horizontalScale() * visibleFrame.lineScale(visibleFrame.cursorRow);
        if (preeditScale != 1) {
            g.save();
            g.translate(x, y);
            g.scale(preeditScale, 1);
            g.fillText(composition.composed(), 0, renderer.baseline());
            g.restore();
        } else g.fillText(composition.composed(), x, y + renderer.baseline());
        g.setStroke(g.getFill());
        // The underline runs 2 px above the cell bottom, from the preedit start to the right edge.
        g.strokeLine(x, y + renderer.cellHeight() - 2, canvas.getWidth(), y + renderer.cellHeight() - 2);
        double caret = x + composition.columnOffset(composition.caret()) * rowCellWidth(visibleFrame.cursorRow);
        g.strokeLine(caret, y, caret, y + renderer.cellHeight());
        g.restore();
    }

    private Font terminalFont() {
        return Font.font("Monospaced", fontSize);
    }

    public void setFontSize(int fontSize) {
        // Sizes outside 6 to 48, or equal to the current size, are ignored. A new renderer changes
        // cell metrics, so the grid is recomputed.
        if (fontSize < 6 || fontSize > 48 || this.fontSize == fontSize) return;
        this.fontSize = fontSize;
        renderer = new TerminalRenderer(canvas, terminalFont());
        updates.request(true);
        requestDraw();
    }

    /**
     * Stops every event source and atomically detaches the active generation.
     * Transport shutdown runs outside the terminal monitor; the scene/window
     * cleanup and final retirement step run on the FX thread.
     */
    public void close() {
        // The update queue is closed first so no frame is drawn while the generation is being torn
        // down. The disposed flag and the version bump then happen under the lock, making every
        // pending output callback inert.
        updates.close();
        TerminalTransport oldTransport;
        TerminalWriter oldWriter;
        TerminalResize oldResize;
        synchronized (terminal) {
            if (disposed) return;
            disposed = true;
            connectionVersion++;
            oldTransport = transport;
            transport = null;
            oldWriter = testWriter;
            testWriter = null;
            shellChannel = null;
            oldResize = ptyResize;
            ptyResize = null;
        }
        // Shutdown of the detached objects runs outside the terminal monitor. Resize state is
        // closed before the transport it executes on.
        if (oldResize != null) oldResize.close();
        if (oldTransport != null) oldTransport.closeAsync();
        if (oldWriter != null) oldWriter.close();
        Runnable finish = () -> {
            setInputActive(false);
            frameTimer.stop();
            blinkTimer.stop();
            observeWindow(null);
            if (inputScene != null) {
                inputScene.focusOwnerProperty().removeListener(focusOwnerListener);
                inputScene.windowProperty().removeListener(windowListener);
            }
            TerminalSurface.retire(canvas);
            TerminalSurface.retire(interactionOverlay);
        };
        // Listener, filter, timer and surface cleanup touch the scene graph and must run on the FX
        // thread. A close from another thread defers this part with runLater.
        if (Platform.isFxApplicationThread()) finish.run();
        else Platform.runLater(finish);
    }

    public void showError(String error) {
        synchronized (terminal) {
            // The message ends with "\r\n", so later output starts at column 0 of a new line.
            terminal.accept("SSH channel error: " + (error == null ? "unknown error" : error) + "\r\n");
        }
        draw();
    }
}
