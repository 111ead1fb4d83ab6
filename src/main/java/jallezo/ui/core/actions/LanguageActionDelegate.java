package jallezo.ui.core.actions;

import jallezo.ui.core.views.MultiLanguageView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * The toggle of a language in a view's toolbar: an action whose id ends in "language1" or
 * "language2" shows or hides LANGUAGE_1 or LANGUAGE_2 of the view as it is ticked or unticked.
 */
public class LanguageActionDelegate implements IViewActionDelegate {

    private MultiLanguageView m_view;

    public void init(IViewPart view) {
        // This delegate works only for views that are MultiLanguageView. Any other view fails this
        // cast.
        m_view = (MultiLanguageView)view;
    }

    public void run(IAction action) {
        // Any id that does not end in "language1" counts as LANGUAGE_2.
        boolean first = action.getId().endsWith("language1"); //$NON-NLS-1$
        // isChecked already holds the state after the user's click.
        if (action.isChecked()) {
            m_view.setVisible(first ? MultiLanguageView.LANGUAGE_1 : MultiLanguageView.LANGUAGE_2);
        }
        else {
            m_view.setInvisible(first ? MultiLanguageView.LANGUAGE_1 : MultiLanguageView.LANGUAGE_2);
        }
    }

    /**
     * The toggle does not depend on the selection.
     */
    public void selectionChanged(IAction action, ISelection selection) {
    }
}
