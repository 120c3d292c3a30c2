package knowledge;

/**
 * The host of the detail page's views: a view asks for an action on the shown content, the host
 * runs it.
 */
public interface MetaActionListener {

    /**
     * Runs the action on the shown content.
     */
    void performAction(OoiAction action);

    /**
     * A view asks for the action; the host decides whether and how it runs.
     */
    void requestAction(OoiAction action);
}
