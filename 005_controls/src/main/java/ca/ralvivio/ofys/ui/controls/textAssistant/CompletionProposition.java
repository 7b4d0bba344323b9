/*
 * Base class for one completion proposition, holding the data object it stands for.
 */
package ca.ralvivio.ofys.ui.controls.textAssistant;

public abstract class CompletionProposition <A> {
    
    protected A data;
    
    public CompletionProposition(A a){
        data=a;
    }
    
    public A getObject(){
        return data;
    }
}
