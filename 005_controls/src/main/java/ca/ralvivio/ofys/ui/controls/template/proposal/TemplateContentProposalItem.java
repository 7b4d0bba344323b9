/*
 * Adapts an XTemplate to a JFace content proposal. The label is the template name, and the content
 * and description are its text, fetched from the accessor by id the first time either is needed
 * and then kept on the template.
 */
package ca.ralvivio.ofys.ui.controls.template.proposal;

import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;
import ca.ralvivio.util1.StringUtils;

import org.eclipse.jface.fieldassist.IContentProposal;

public class TemplateContentProposalItem implements IContentProposal {

    private XTemplate template;

    private TemplateAccessorClient accessor;

    public TemplateContentProposalItem(TemplateAccessorClient accessor, XTemplate template) {
        this.accessor = accessor;
        this.template = template;
    }

    @Override
    public String getContent() {
        loadFully();
        return template.getText();
    }

    @Override
    public String getDescription() {
        loadFully();
        String text = template.getText(); 
        // A blank text gives null, so the popup shows no description rather than an empty one.
        if(StringUtils.isBlank(text))
            return null; 
        return text; 
    }

    public void loadFully() {
        // Fetches only when the text is still null and the template has an id; otherwise
        // getContent can return null.
        if (template.getText() == null) {
            if (template.getId() != null) {
                template.setText(accessor.getText(template.getId()));
            }
        }
    }

    @Override
    public String getLabel() {
        return template.getName();
    }

    @Override
    public int getCursorPosition() {
        // Equals the name length, for example 4 for a template named "Note".
        return template.getName().length();
    }

    @Override
    public String toString() {
        return "TemplateContentProposalItem [template=" + template + "]";
    }

    
    public XTemplate getTemplate() {
        return template;
    }

}
