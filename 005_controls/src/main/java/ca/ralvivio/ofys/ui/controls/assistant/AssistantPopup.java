/*
 * Opens a small tool shell below a control, with a keyword field above a one-column table.
 * Ctrl+Space in the control opens it. Each change of the keyword asks the proposer again and
 * rebuilds the table, and the shown list is kept in step with the rows so that a row index picks
 * its proposition. Moving the selection puts that entry's description in an information popup tied
 * to the shell. Choosing an entry closes both popups and then hands the entry to the subclass
 * through selectElement.
 */
package ca.ralvivio.ofys.ui.controls.assistant;

import ca.ralvivio.ofys.ui.controls.textAssistant.InformationPopup;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * A popup under a control that lists what the proposer finds for the keyword typed at its top,
 * with the chosen entry's description beside it. Ctrl+Space in the control opens it, the keyword
 * starting as getOpenText. Enter or a double click chooses an entry, Escape closes the popup.
 * When nothing is found, it lists noKeyword for a blank keyword, else noMatch.
 */
public abstract class AssistantPopup<P> {

    /**
     * Width in pixels of the popup shell, also given to the information popup; the shell starts
     * 200 pixels high and can be resized.
     */
    private static final int WIDTH = 300;

    private final Control control;

    private final AssistantProposer<P> proposer;

    /**
     * The same two objects are listed whenever nothing is found, and each refresh overwrites their
     * filter text.
     */
    private final NullAssistantProposition<P> noKeyword;

    private final NullAssistantProposition<P> noMatch;

    /**
     * Null before the first open and disposed by close; isOpen tests both, and open builds a new
     * shell each time.
     */
    private Shell shell;

    private Text keyword;

    private Table table;

    private InformationPopup information;

    /**
     * Row i of the table shows entry i of this list, so a selection index reads straight into it;
     * refresh never leaves it empty.
     */
    private final List<AssistantProposition<P>> shown = new ArrayList<AssistantProposition<P>>();

    public AssistantPopup(Control control, AssistantProposer<P> proposer,
            NullAssistantProposition<P> noKeyword, NullAssistantProposition<P> noMatch) {
        this.control = control;
        this.proposer = proposer;
        this.noKeyword = noKeyword;
        this.noMatch = noMatch;
        // A StyledText handles a key before its key listeners hear it, so it is asked first.
        if (control instanceof StyledText) {
            ((StyledText) control).addVerifyKeyListener(new VerifyKeyListener() {
                public void verifyKey(VerifyEvent e) {
                    // Cancelling Ctrl+Space keeps a space from being typed into the control; every
                    // other key passes.
                    e.doit = !openKey(e.keyCode, e.stateMask);
                }
            });
        } else {
            control.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    e.doit = !openKey(e.keyCode, e.stateMask);
                }
            });
        }
    }

    private boolean openKey(int keyCode, int stateMask) {
        // Only the Ctrl bit is tested, so Ctrl+Shift+Space opens the popup too.
        if (keyCode == ' ' && (stateMask & SWT.CTRL) != 0) {
            open();
            return true;
        }
        return false;
    }

    protected abstract void selectElement(AssistantProposition<P> o);

    protected abstract String getOpenText();

    private void open() {
        if (isOpen())
            return;
        shell = new Shell(control.getShell(), SWT.ON_TOP | SWT.TOOL | SWT.RESIZE);
        shell.setLayout(new GridLayout(1, false));
        keyword = new Text(shell, SWT.SINGLE | SWT.BORDER);
        keyword.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        table = new Table(shell, SWT.SINGLE | SWT.V_SCROLL | SWT.FULL_SELECTION);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The start text is set before the Modify listener is added, so no refresh runs before the
        // information popup exists, which describe needs.
        keyword.setText(getOpenText());
        keyword.setSelection(keyword.getText().length());
        keyword.addListener(SWT.Modify, new Listener() {
            public void handleEvent(Event e) {
                refresh();
            }
        });
        keyword.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP) {
                    // Moves one row down or up from the selection, clamped to the rows: with five
                    // rows and the last one selected, Down gives 5, kept at 4; with nothing
                    // selected, Up gives -2, kept at 0.
                    int index = table.getSelectionIndex() + (e.keyCode == SWT.ARROW_DOWN ? 1 : -1);
                    table.setSelection(Math.max(0, Math.min(index, table.getItemCount() - 1)));
                    describe();
                    e.doit = false;
                } else if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                    choose();
                } else if (e.keyCode == SWT.ESC) {
                    close();
                }
            }
        });
        table.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                describe();
            }
        });
        table.addListener(SWT.DefaultSelection, new Listener() {
            public void handleEvent(Event e) {
                choose();
            }
        });

        // The screen point of the control's bottom-left corner: a control at (100, 50) that is 24
        // high puts the popup at (100, 74).
        Point below = control.toDisplay(0, control.getSize().y);
        shell.setBounds(below.x, below.y, WIDTH, 200);
        shell.open();
        information = new InformationPopup(control.getShell(), shell, WIDTH);
        refresh();
        keyword.setFocus();
    }

    private boolean isOpen() {
        return shell != null && !shell.isDisposed();
    }

    private void refresh() {
        String text = keyword.getText();
        // A blank keyword asks for every proposal, otherwise the trimmed keyword is searched; a
        // null answer counts as nothing found.
        List<? extends AssistantProposition<P>> found = StringUtils.isBlank(text) ? proposer.getProposal()
                : proposer.getProposalFrom(text.trim());
        shown.clear();
        if (found != null)
            shown.addAll(found);
        if (shown.isEmpty()) {
            // With the keyword " ab " and nothing found, noMatch is listed with the filter text
            // "ab"; a blank keyword lists noKeyword instead.
            NullAssistantProposition<P> none = StringUtils.isBlank(text) ? noKeyword : noMatch;
            none.setFilterText(text.trim());
            shown.add(none);
        }
        table.removeAll();
        for (AssistantProposition<P> proposition : shown)
            new TableItem(table, SWT.NONE).setText(proposition.getName());
        table.setSelection(0);
        describe();
    }

    private void describe() {
        int index = table.getSelectionIndex();
        if (index >= 0 && !information.isDisposed())
            information.setText(shown.get(index).getDescription());
    }

    /**
     * Closes the popup and hands on the selected entry, unless it stands for nothing found.
     */
    private void choose() {
        int index = table.getSelectionIndex();
        // Enter on a nothing-found entry leaves the popup open.
        if (index < 0 || shown.get(index) instanceof NullAssistantProposition)
            return;
        AssistantProposition<P> chosen = shown.get(index);
        // The index is read before close, which disposes the table along with its shell, and the
        // entry is handed on only once both popups are gone.
        close();
        selectElement(chosen);
    }

    /**
     * Disposing the description popup closes this one too.
     */
    private void close() {
        if (information != null && !information.isDisposed())
            information.getPopup().dispose();
        // Checked again because disposing the information popup may already have disposed the
        // shell.
        if (isOpen())
            shell.dispose();
    }
}
