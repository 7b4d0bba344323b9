/*
 * Turns completion objects into display labels: an EmptyCompletionProposition gets the fixed
 * default message, and everything else, null included, goes to the wrapped provider.
 */
package ca.ralvivio.ofys.ui.controls.textAssistant;

import ca.ralvivio.util1.ProviderAR;

public class CompletionLabelProvider<A> {
    
    private ProviderAR<A, String> provider;
    
    private String defaultMessage;
    
    public CompletionLabelProvider(final String defaultMessage, final ProviderAR<A, String> par){
        this.defaultMessage = defaultMessage;
        this.provider = par; 
    }
    
    public String get(A object){
        if(object instanceof EmptyCompletionProposition)
            return defaultMessage; 
        return provider.get(object); 
    }

}
