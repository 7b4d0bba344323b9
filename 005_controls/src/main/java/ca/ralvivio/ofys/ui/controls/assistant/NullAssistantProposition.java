package ca.ralvivio.ofys.ui.controls.assistant;

/**
 * The entry an assistant popup lists when it has nothing to propose. It holds no data and
 * cannot be chosen.
 */
public abstract class NullAssistantProposition<P> extends AssistantProposition<P> {

    private String filterText = "";

    public NullAssistantProposition() {
        super(null);
    }

    /**
     * The text the popup searched for when this entry was listed.
     */
    public String getFilterText() {
        return filterText;
    }

    void setFilterText(String filterText) {
        this.filterText = filterText;
    }
}
