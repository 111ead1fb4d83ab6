/*
 * Loads every entry of both languages into the list before the table is built, with one query
 * whose HEADWORD_ADVANCED option is the wildcard "*". If the search fails, the list stays empty
 * and the message for the exception's key is shown as the view's content description.
 */
package jallezo.ui.core.views;

import jallezo.ui.core.search.EntryProviderFactory;
import jallezo.ui.core.search.Language;
import jallezo.ui.core.search.Query;
import jallezo.ui.core.search.SearchEntryProvider;
import jallezo.ui.core.search.SearchException;

import org.eclipse.swt.widgets.Composite;

/**
 * Every entry of the index, of both languages, in alphabetical order of headword.
 */
public class IndexView extends EntryListView {

    @Override
    public void createPartControl(Composite parent) {
        Query query = new Query();
        query.putQueryOption("HEADWORD_ADVANCED", "*"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            SearchEntryProvider provider = EntryProviderFactory.getInstance().getSearchEntryProvider(new Language[] { MultiLanguageView.LANGUAGE_1, MultiLanguageView.LANGUAGE_2 }, query);
            for (int i = 0; i < provider.getSize(); i++) {
                m_entries.add(provider.get(i));
            }
        }
        catch (SearchException e) {
            setContentDescription(Messages.getString(e.getKey()));
        }
        // Called after loading, so setInput already sees the filled list and no refresh is needed.
        super.createPartControl(parent);
    }
}
