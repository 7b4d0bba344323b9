package ca.ralvivio.ofys.ui.controls.assistant;

import ca.ralvivio.ofys.ui.controls.textAssistant.CompletionProposition;

/**
 * One entry of an assistant popup: the name listed and the description shown beside it.
 */
public abstract class AssistantProposition<P> extends CompletionProposition<P> {

    public AssistantProposition(P data) {
        super(data);
    }

    public abstract String getName();

    public abstract String getDescription();
}
