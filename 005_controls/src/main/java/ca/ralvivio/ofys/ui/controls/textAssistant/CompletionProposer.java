/*
 * Declares a source of completion propositions, either unconditioned or derived from an input of
 * type Z.
 */
package ca.ralvivio.ofys.ui.controls.textAssistant;

import java.util.List;

public abstract class CompletionProposer <A, Z> {

    public abstract List<? extends CompletionProposition<A>> getProposal();
    
    public abstract List<? extends CompletionProposition<A>> getProposalFrom(Z z);
    
}
