/*
 * A table of IndexEntry objects, each shown by headword with its language's flag. Subclasses fill
 * m_entries, and the viewer reads that same list object. Choosing a row hands the entry to the
 * open detail view, with this view as the provider. The detail view then asks
 * getSearchEntryProvider for the query whose words it marks.
 */
package jallezo.ui.core.views;

import jallezo.ui.core.search.IndexEntry;
import jallezo.ui.core.search.SearchEntryProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * A view that lists entries by headword with their language's flag; selecting one shows it in the
 * detail view.
 */
public abstract class EntryListView extends ViewPart implements ISearchViewProvider {

    /**
     * The viewer's input, so subclasses change it in place and call refresh; a new list put in
     * this field would not reach the viewer.
     */
    protected List<IndexEntry> m_entries = new ArrayList<IndexEntry>();
    protected TableViewer      m_viewer;

    @Override
    public void createPartControl(Composite parent) {
        // SINGLE allows at most one selected row, so getFirstElement below is the whole selection.
        m_viewer = new TableViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        m_viewer.setContentProvider(ArrayContentProvider.getInstance());
        m_viewer.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                return ((IndexEntry)element).getText();
            }

            public Image getImage(Object element) {
                // getLanguage runs Language.valueOf on the stored LANGUAGE value, so a value that
                // names no constant throws here, while the row is drawn.
                return ((IndexEntry)element).getLanguage().getImage();
            }
        });
        m_viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // Null when the selection was cleared.
                IndexEntry entry = (IndexEntry)((IStructuredSelection)event.getSelection()).getFirstElement();
                // The detail view is not there while it is closed.
                DetailView detailView = (DetailView)getSite().getPage().findView("jalleZo.ui.views.detail"); //$NON-NLS-1$
                if ((entry != null) && (detailView != null)) {
                    detailView.setEntry(entry, EntryListView.this);
                }
            }
        });
        // Set after both providers, because setInput reads the elements through them at once.
        m_viewer.setInput(m_entries);
    }

    /**
     * The listed entries; no query found them, so the detail view marks nothing.
     */
    public SearchEntryProvider getSearchEntryProvider() {
        // A new wrapper over the same list on each call, with a null query, so
        // DetailView.getSearchedWords finds no words and nothing is marked.
        return new SearchEntryProvider(m_entries, false, null);
    }

    @Override
    public void setFocus() {
        m_viewer.getControl().setFocus();
    }
}
