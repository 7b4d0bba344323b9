/*
 * Cycles through the registered proposers with a single cursor that wraps at both ends. Each get
 * method returns null while the list is empty.
 */
package ca.ralvivio.ofys.ui.controls.textAssistant;

import java.util.ArrayList;

public class CompletionProposerList<A, Z> {
    
    private ArrayList<CompletionProposer<A,Z>> proposers;
    
    /**
     * The cursor starts at 0, so the first proposer is current before any call. getNext moves
     * before it reads, so its first call returns the second proposer.
     */
    private int index = 0;
    
    public CompletionProposerList(){
        proposers = new ArrayList<CompletionProposer<A,Z>>();
    }
    
    public void addProposer(CompletionProposer<A,Z> cp){
        proposers.add(cp);
    }
    
    public CompletionProposer<A,Z> getNext(){
        CompletionProposer<A,Z> completionProposer = null; 
        if (proposers.size() > 0){
            // index only grows here, and the modulo maps it into range: index 4 with 3 proposers
            // selects position 1.
            index++;
            completionProposer = proposers.get(index%proposers.size());
        }
        return completionProposer;
    }
    
    public CompletionProposer<A,Z> getPrev(){
        CompletionProposer<A,Z> completionProposer = null; 
        if (proposers.size() > 0){
            index--;
            // Stepping back from 0 wraps to the last proposer, which is index 2 when there are 3
            // proposers.
            if (index==-1)
                index=proposers.size()-1;
            completionProposer = proposers.get(index%proposers.size());
        }
        return completionProposer;
    }
    
    public CompletionProposer<A,Z> getFirst(){
        CompletionProposer<A,Z> completionProposer = null; 
        if (proposers.size() > 0){
            index=0;
            completionProposer = proposers.get(index%proposers.size());
        }
        return completionProposer;
    }
    
    public CompletionProposer<A,Z> getActualProposer(){
        CompletionProposer<A,Z> completionProposer = null; 
        if (proposers.size() > 0){
            completionProposer = proposers.get(index % proposers.size());
        }
        return completionProposer;
    }

    public boolean isLastProposer() {
        // Needs at least one proposer; with none, the modulo by zero throws ArithmeticException.
        if (index % proposers.size() == proposers.size() - 1)
            return true;
        return false;
    }
}
