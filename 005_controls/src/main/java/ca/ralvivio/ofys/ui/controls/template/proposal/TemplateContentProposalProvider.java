/*
 * Supplies proposals for the template popup by querying the accessor with the last word of the
 * field's text. Any fixed templates are put first, and each template is wrapped directly as a
 * TemplateContentProposalItem or passed through the optional factory.
 */
package ca.ralvivio.ofys.ui.controls.template.proposal;

import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;

import java.util.List;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

public class TemplateContentProposalProvider implements IContentProposalProvider {
    
    private TemplateAccessorClient accessor;

    private XCompletionProposalType type;

    private ProviderAR<XTemplate, TemplateContentProposalItem> factory;

    private List<XTemplate> fixed;

    public TemplateContentProposalProvider(final TemplateAccessorClient accessor, final XCompletionProposalType type) {
        this.accessor = accessor;
        this.type = type;
    }

    @Override
    public IContentProposal[] getProposals(String contents, int position) {
        // The filter is the last space-separated word: "pre hist" gives "hist". String.split drops
        // the trailing empty string, so "pre " gives "pre". Blank contents pass null, and position
        // is not used.
        String text = null;
        if (StringUtils.isNotBlank(contents)) {
            String[] split = contents.split(" ");
            text = split[split.length - 1];
        }

        java.util.List<XTemplate> find = accessor.find(type, text);
        
        if (fixed != null) {
            // Inserts the fixed templates at the front of the list that find returned, so that
            // list must be modifiable. Fixed entries are not deduplicated against the search
            // results.
            find.addAll(0, fixed);
        }

        IContentProposal[] proposals = new IContentProposal[find.size()];
        for (int i = 0; i < find.size(); i++) {
            // When a factory is set, every item comes from it.
            if (factory == null) {
                proposals[i] = new TemplateContentProposalItem(accessor, find.get(i));
            } else {
                proposals[i] = factory.get(find.get(i));
            }
        }
        return proposals;
    }

    /**
     * @param factory
     *            the proposal item factory to set
     */
    public void setFactory(ProviderAR<XTemplate, TemplateContentProposalItem> factory) {
        this.factory = factory;
    }

    /**
     * @return the fixed
     */
    public List<XTemplate> getFixed() {
        return fixed;
    }

    /**
     * @param fixed
     *            the fixed to set
     */
    public void setFixed(List<XTemplate> fixed) {
        this.fixed = fixed;
    }
}
