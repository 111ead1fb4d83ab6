package jallezo.ui.core.views;

import jallezo.ui.core.search.SearchEntryProvider;

/**
 * A view that shows the entries of a provider; the detail view reads from it the query that
 * found the entry it shows.
 */
public interface ISearchViewProvider {

    /**
     * The provider's query may be null; the detail view then marks nothing.
     */
    SearchEntryProvider getSearchEntryProvider();
}
