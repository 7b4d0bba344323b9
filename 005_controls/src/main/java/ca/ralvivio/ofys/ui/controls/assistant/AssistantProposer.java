package ca.ralvivio.ofys.ui.controls.assistant;

import ca.ralvivio.ofys.ui.controls.textAssistant.CompletionProposer;

import java.util.List;

/**
 * Supplies the entries of an assistant popup: all of them, or those found for a keyword.
 */
public abstract class AssistantProposer<P> extends CompletionProposer<P, String> {

    @Override
    public abstract List<? extends AssistantProposition<P>> getProposal();

    @Override
    public abstract List<? extends AssistantProposition<P>> getProposalFrom(String keyword);
}
