package jallezo.ui.core.actions.navigateable;

import jallezo.ui.core.views.DocumentNavigateable;

import org.eclipse.jface.action.Action;

/**
 * Selects the next document of a view; the view sets whether it is enabled.
 */
public class NextDocumentAction extends Action {

    private DocumentNavigateable m_navigateable;

    /**
     * The view decides whether there is a next document. This action does not check before it
     * runs.
     */
    public NextDocumentAction(DocumentNavigateable navigateable) {
        m_navigateable = navigateable;
    }

    @Override
    public void run() {
        m_navigateable.nextDocument();
    }
}
