package jallezo.ui.core.actions.navigateable;

import jallezo.ui.core.views.DocumentNavigateable;

import org.eclipse.jface.action.Action;

/**
 * Selects the previous document of a view; the view sets whether it is enabled.
 */
public class PreviousDocumentAction extends Action {

    private DocumentNavigateable m_navigateable;

    /**
     * The view decides whether there is a previous document. This action does not check before it
     * runs.
     */
    public PreviousDocumentAction(DocumentNavigateable navigateable) {
        m_navigateable = navigateable;
    }

    @Override
    public void run() {
        m_navigateable.previousDocument();
    }
}
