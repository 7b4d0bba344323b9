package ca.ralvivio.ofys.ui.controls.textAssistant;

/**
 * Used to indicate that there is no proposition available.
 */
public class EmptyCompletionProposition <A> extends CompletionProposition<A> {

    /**
     * The data is always null. CompletionLabelProvider recognizes this type and shows its default
     * message.
     */
    public EmptyCompletionProposition(){
        super(null);
    } 
}
