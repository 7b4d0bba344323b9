/*
 * Drives a live SshView through JavaFX. Each test shows the view in its own stage with its writes
 * captured, feeds it host output as escape sequences, and renders it. It then checks painted
 * pixels, the bytes written back to the host, or the links opened. All view and event work runs
 * inside onFx, and each test closes its view before it ends.
 */
package com.evdero.sqlife.component;

import static com.evdero.sqlife.FxTestSupport.onFx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdero.sqlife.FxTestSupport;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.junit.BeforeClass;
import org.junit.Test;

public class SshViewTest {
    @BeforeClass
    public static void startFx() {
        FxTestSupport.startFx();
    }

    /** A terminal view shown in its own window, with input on and its writes captured. */
    private static SshView showView(ByteArrayOutputStream output) throws Exception {
        return onFx(() -> {
            var view = new SshView();
            var stage = new Stage();
            stage.setScene(new Scene(view, 840, 480));
            stage.show();
            view.setOutputForTest(output);
            view.setInputActive(true);
            return view;
        });
    }

    private static Canvas canvas(SshView view) {
        // The canvas must be the view's first child; any other layout makes this cast throw
        // ClassCastException.
        return (Canvas) view.getChildren().getFirst();
    }

    /**
     * Builds a primary-button single click at the same local and screen point, with Ctrl held only
     * when control is true and no pick result.
     */
    private static MouseEvent mouse(javafx.event.EventType<MouseEvent> type, double x, double y, boolean control) {
        return new MouseEvent(type, x, y, x, y, MouseButton.PRIMARY, 1, false, control, false, false,
                true, false, false, false, false, false, null);
    }

    @Test
    public void screenContentIsPaintedOnTheCanvas() throws Exception {
        var view = showView(new ByteArrayOutputStream());
        var pixels = onFx(() -> {
            // ESC[41m paints two spaces with a red background on row 0. After the reset and CRLF,
            // ESC[44m writes X on row 1 with a blue background.
            view.acceptOutputForTest("\u001B[41m  \u001B[0m\r\n\u001B[44mX");
            view.drawForTest(true);
            var image = canvas(view).snapshot(null, null);
            double width = view.cellWidthForTest();
            double height = view.cellHeightForTest();
            var colors = new ArrayList<Color>();
            // Column 1 of row 0 lies inside the red spaces. Column 5 is past them, so it must show
            // the default background.
            colors.add(image.getPixelReader().getColor((int) (width * 1.5), (int) (height / 2)));
            colors.add(image.getPixelReader().getColor((int) (width * 5.5), (int) (height / 2)));
            // The block cursor after "X" is drawn in the default foreground colour.
            colors.add(image.getPixelReader().getColor((int) (width * 1.5), (int) (height * 1.5)));
            view.close();
            return colors;
        });
        // The expected values are the view's colours for red, the default background and the
        // default foreground, in the order they were sampled.
        assertEquals(Color.rgb(0xCD, 0x31, 0x31), pixels.get(0));
        assertEquals(Color.rgb(0x1E, 0x1E, 0x1E), pixels.get(1));
        assertEquals(Color.rgb(0xD4, 0xD4, 0xD4), pixels.get(2));
    }

    @Test
    public void keysPasteAndMouseReportsAreWrittenInTheHostsModes() throws Exception {
        var output = new ByteArrayOutputStream();
        var view = showView(output);
        onFx(() -> {
            // Turns on application cursor keys (?1h), bracketed paste (?2004h), press reports
            // (?1000h) and their SGR encoding (?1006h). These modes shape every byte expected
            // below.
            view.acceptOutputForTest("\u001B[?1h\u001B[?2004h\u001B[?1000h\u001B[?1006h");
            view.drawForTest(true);
            var canvas = canvas(view);
            canvas.requestFocus();
            // Only the pressed UP (ESC O A) and the typed q produce output. The typed event with
            // an empty character and the release add nothing, as the expected string shows.
            Event.fireEvent(canvas, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.UP, false, false, false, false));
            Event.fireEvent(canvas, new KeyEvent(KeyEvent.KEY_TYPED, "", "", KeyCode.UNDEFINED, false, false, false, false));
            Event.fireEvent(canvas, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.UP, false, false, false, false));
            Event.fireEvent(canvas, new KeyEvent(KeyEvent.KEY_TYPED, "q", "", KeyCode.UNDEFINED, false, false, false, false));
            // Inside the ESC[200~ and ESC[201~ markers, the newline becomes a carriage return.
            view.pasteText("a\nb");
            // Cell column 2 of row 0 is reported 1-based as 3;1, with button 0 and a final M for a
            // press.
            Event.fireEvent(canvas, mouse(MouseEvent.MOUSE_PRESSED, view.cellWidthForTest() * 2.5, view.cellHeightForTest() * 0.5, false));
            return null;
        });
        // The captured bytes are read only after the view reports its writes finished.
        assertTrue(onFx(view::awaitWritesForTest));
        assertEquals("\u001BOAq\u001B[200~a\rb\u001B[201~\u001B[<0;3;1M", output.toString(StandardCharsets.UTF_8));
        onFx(() -> {
            view.close();
            return null;
        });
    }

    @Test
    public void controlClickOpensTheHyperlinkUnderThePointer() throws Exception {
        var view = showView(new ByteArrayOutputStream());
        var opened = new ArrayList<String>();
        onFx(() -> {
            view.setHyperlinkOpenerForTest(opened::add);
            // OSC 8 links only "docs", which fills columns 4 to 7; "see " and " here" carry no
            // link.
            view.acceptOutputForTest("see \u001B]8;;https://example.org/doc\u001B\\docs\u001B]8;;\u001B\\ here");
            view.drawForTest(true);
            double y = view.cellHeightForTest() / 2;
            // The first Ctrl-click lands on column 1 in "see" and opens nothing. The second lands
            // on column 5 inside "docs", so exactly one URL is recorded.
            Event.fireEvent(canvas(view), mouse(MouseEvent.MOUSE_PRESSED, view.cellWidthForTest() * 1.5, y, true));
            Event.fireEvent(canvas(view), mouse(MouseEvent.MOUSE_PRESSED, view.cellWidthForTest() * 5.5, y, true));
            view.close();
            return null;
        });
        assertEquals(java.util.List.of("https://example.org/doc"), opened);
    }
}
