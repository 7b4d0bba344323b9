/*
 * Attaches a template-completion popup to an SWT control that opens on Ctrl+Space or on a
 * right-click mouse-up. A TemplateContentProposalProvider asks the TemplateAccessorClient for
 * templates that match the typed text, and the nested MyContentProposalAdapter shows them. With
 * the default content adapter, accepting an item leaves the control's text unchanged, and its only
 * effect is to report the template id to the accessor. All wiring happens once, in the
 * constructor, so subclasses customize behavior through the hooks it calls: initAccessor,
 * initContentProposalItemFactory and openProposalPopupOverride.
 */
package ca.ralvivio.ofys.ui.controls.template.proposal;

import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.ProviderAR;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class TemplateContentProposalAdapter {
    
    /**
     * Keeps the read behavior inherited from TextContentAdapter but makes both write methods
     * no-ops, so accepting a proposal never changes the control.
     */
    private static TextContentAdapter newTextCca() {

        return new TextContentAdapter() {

            @Override
            public void insertControlContents(Control control, String text, int cursorPosition) {
                // disabled: the control content is never changed
            }

            @Override
            public void setControlContents(Control control, String text, int cursorPosition) {
                // disabled: the control content is never changed
            }

        };
    }
    
    /**
     * A non-static inner class, so each popup request can consult the enclosing instance's
     * openProposalPopupOverride.
     */
    public class MyContentProposalAdapter extends ContentProposalAdapter {
        
        public MyContentProposalAdapter(Control control, IControlContentAdapter controlContentAdapter,
                IContentProposalProvider proposalProvider, KeyStroke keyStroke, char[] autoActivationCharacters) {
            super(control, controlContentAdapter, proposalProvider, keyStroke, autoActivationCharacters);
        }

        @Override
        public void openProposalPopup() {
            // The popup opens only on a live, enabled control, and only if
            // openProposalPopupOverride returns true. Both the right-click path and
            // showContentProposalPopup pass through this check.
            if(control.isDisposed()==false && control.isEnabled()){
                Log.logOperation("TemplateContentProposal.MyContentProposalAdapter.openProposalPopup");
                boolean doit = openProposalPopupOverride();
                if(doit){
                    super.openProposalPopup();
                }
            }
        }

    }

    private TemplateContentProposalProvider myContentProposalProvider;

    private MyContentProposalAdapter contentProposalAdapter;

    private final Control control;

    private final XCompletionProposalType type;

    private final IControlContentAdapter cca;

    private TemplateAccessorClient accessor;

    public TemplateContentProposalAdapter(Text text, XCompletionProposalType type) {
        this(text, type, newTextCca()); 
    }

    public TemplateContentProposalAdapter(Control control, XCompletionProposalType type) {
        this(control, type, newTextCca()); 
    }

    /**
     * Throws NullPointerException for a null control before anything is wired. Any exception from
     * init, checked or not, comes out wrapped in a RuntimeException.
     */
    public TemplateContentProposalAdapter(final Control control, XCompletionProposalType type, IControlContentAdapter cca) {

        if (control == null) {
            throw new NullPointerException("control");
        }

        this.control = control;
        this.type = type;
        this.cca = cca;

        try {
            init();
        }catch(Exception e2){
            throw new RuntimeException(e2); 
        }

    }

    /**
     * Runs inside the constructor, so overrides of initAccessor and initContentProposalItemFactory
     * execute before any subclass field initializers and must not depend on them. It declares
     * Exception because KeyStroke.getInstance and initAccessor can both throw checked exceptions.
     */
    private void init()  throws Exception{

        // Provide the assistance

        // Create the content proposal adapter for the text widget
        // (a single NUL character as auto activation character)
        char[] autoActivationCharacters = new char[1];
        KeyStroke keyStroke = KeyStroke.getInstance("Ctrl+Space");
        
        // The listener reads contentProposalAdapter only when an event fires, which is after init
        // has assigned it below.
        control.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                if(UI.rightClick(e))
                    showContentProposalPopup();
            }
        });
        
        // The accessor must exist before the provider is built, because the provider keeps this
        // reference and queries it on every popup.
        accessor = initAccessor();         

        myContentProposalProvider = new TemplateContentProposalProvider(accessor,  type);
        
        // The default null factory makes the provider construct each TemplateContentProposalItem
        // itself.
        myContentProposalProvider.setFactory(initContentProposalItemFactory());

        contentProposalAdapter = new MyContentProposalAdapter(control, cca, myContentProposalProvider, keyStroke,
                autoActivationCharacters);
        contentProposalAdapter.setPropagateKeys(false);

        // set the acceptance style to always replace the complete content
        contentProposalAdapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
        // The cast holds because the provider only yields TemplateContentProposalItem objects,
        // built either directly or by a factory typed to return them.
        contentProposalAdapter.addContentProposalListener(new IContentProposalListener() {

            @Override
            public void proposalAccepted(IContentProposal c) {
                TemplateContentProposalItem rep = ((TemplateContentProposalItem) c);
                Log.logOperation("TemplateContentProposalAdapter.proposalAccepted", rep);
                if (rep != null) {
                    accessor.use(rep.getTemplate().getId());
                }
            }

        });
    }

    protected TemplateAccessorClient initAccessor() throws Exception {
        return TemplateAccessorClient.getInstance(); 
    }

    /**
     * Subclass hook that supplies a factory from XTemplate to TemplateContentProposalItem, for
     * example to return a subclass of the item.
     */
    protected ProviderAR<XTemplate, TemplateContentProposalItem> initContentProposalItemFactory() {
        // default to construct a TemplateContentProposalItem  
        return null;  
    }

    /**
     * Subclass hook consulted on every popup request; returning false cancels the opening.
     */
    public boolean openProposalPopupOverride() {
        return true; 
    }

    public void showContentProposalPopup() {
        contentProposalAdapter.openProposalPopup(); 
    }

    
    public TemplateContentProposalProvider getMyContentProposalProvider() {
        return myContentProposalProvider;
    }

    
    public MyContentProposalAdapter getContentProposalAdapter() {
        return contentProposalAdapter;
    }

    
    public Control getControl() {
        return control;
    }

    
    public XCompletionProposalType getType() {
        return type;
    }

    
    public IControlContentAdapter getCca() {
        return cca;
    }

    
    public TemplateAccessorClient getAccessor() {
        return accessor;
    }
    
    
}
