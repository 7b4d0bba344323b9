/*
 * Opens an AssistantPopup on a control, backed by an AssistantProposer. Subclasses supply the text
 * the popup starts from and handle the chosen proposition. install(Control) stores the control and
 * builds the popup; the no-argument install uses whichever control is stored, which is null until
 * install(Control) runs. Two placeholder propositions carry French messages: one says no assistant
 * is available and asks for a relevant keyword, and the other says no template contains the filter
 * text.
 */
package ca.ralvivio.ofys.ui.controls.textAssistant;

import ca.ralvivio.ofys.ui.controls.assistant.AssistantPopup;
import ca.ralvivio.ofys.ui.controls.assistant.AssistantProposer;
import ca.ralvivio.ofys.ui.controls.assistant.AssistantProposition;
import ca.ralvivio.ofys.ui.controls.assistant.NullAssistantProposition;

import org.eclipse.swt.widgets.Control;

public abstract class CompletionAssistant<P> {

    private Control control;

    private AssistantProposer<P> proposer;
    
    public CompletionAssistant(final AssistantProposer<P> proposer){
        this.proposer = proposer;
    }
    
    public void install(){
        // The popup is not kept in a field.
        new AssistantPopup<P>(control, proposer,
                new NullAssistantProposition<P>() {

                    @Override
                    public String getName() {
                        return "Aucun assistant disponible.";
                    }

                    @Override
                    public String getDescription() {
                        return "Vous devez entrer un mot clé pertinent pour chercher.";
                    }
                }, 
                new NullAssistantProposition<P>() {
                    
                    @Override
                    public String getName() {
                        return "Aucun assistant filtrè disponible.";
                    }

                    @Override
                    public String getDescription() {
                        return "Aucun gabarit de votre recherche contient '"+getFilterText() + "'.";
                    }
                })
        {

            @Override
            protected void selectElement(AssistantProposition<P> o) {
                // Forwards the popup's selection to the subclass.
                itemSelected(o);                    
            }

            @Override
            protected String getOpenText() {
                String s = getTextValue();
                // A null from getTextValue becomes an empty string.
                return s == null ? "" : s;
            }
            
        };
    }

    public abstract String getTextValue();

    public abstract void itemSelected(AssistantProposition<P> p);

    public void install(Control control){
        this.control = control;
        install(); 
    }
}
