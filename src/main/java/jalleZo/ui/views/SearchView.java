/*
 * Builds an Eclipse view that gathers a search from three input fields (headwords, translations
 * and usage labels), runs it through a SearchEntryProvider, and lists the hits in a one-column
 * virtual table. Selecting a row sends that entry to the detail view. The search and clear
 * buttons, a replayed history entry and a language toggle all store m_query and then call
 * updateLanguages. That method asks EntryProviderFactory for a new provider over the visible
 * languages, reports the hit count in the status line and rebuilds the table.
 * m_searchEntryProvider is the shared state that every table callback, the count label and the
 * navigation checks read. Within this class it is replaced only in the constructor and in
 * updateLanguages. The workbench calls init before createPartControl, and the previous/next
 * buttons follow the actions registered in setFocus.
 */
package jalleZo.ui.views;

import jallezo.ui.core.actions.ActionUtil;
import jallezo.ui.core.actions.navigateable.NextDocumentAction;
import jallezo.ui.core.actions.navigateable.PreviousDocumentAction;
import jallezo.ui.core.actions.viewselection.History;
import jallezo.ui.core.activator.Activator;
import jallezo.ui.core.dialogs.LabelsTreeDialog;
import jallezo.ui.core.dialogs.UsageEntries;
import jallezo.ui.core.search.EntryProviderFactory;
import jallezo.ui.core.search.IndexEntry;
import jallezo.ui.core.search.Language;
import jallezo.ui.core.search.Query;
import jallezo.ui.core.search.SearchEntryProvider;
import jallezo.ui.core.search.SearchException;
import jallezo.ui.core.views.DetailView;
import jallezo.ui.core.views.DocumentNavigateable;
import jallezo.ui.core.views.IResultListener;
import jallezo.ui.core.views.ISearchView;
import jallezo.ui.core.views.ISearchViewProvider;
import jallezo.ui.core.views.ImageProvider;
import jallezo.ui.core.views.Messages;
import jallezo.ui.core.views.MultiLanguageView;
import jallezo.ui.core.views.PreferiteView;
import jallezo.ui.core.views.utils.HistoryEntry;
import jallezo.ui.core.widget.BackgroundComposite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.TextActionHandler;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.themes.IThemeManager;

public class SearchView extends ViewPart implements MultiLanguageView, ISearchViewProvider, DocumentNavigateable, ISearchView {

    /**
     * Languages passed to the provider and stored in history entries, in insertion order.
     * setVisible and setInvisible keep it free of duplicates, and setHistoryEntry replaces it
     * wholesale.
     */
    protected List<Language> m_visibleLanguages = new ArrayList<Language>();

    protected Text           m_headwords;
    protected Text           m_translations;
    protected Text           m_usageLabels;
    /**
     * Placeholder text shown in the usage field. Every occurrence is stripped before querying, and
     * it is restored when a query is null or has no CATEGORY option.
     */
    protected String         m_usageLabelsDefault;
    protected Text           m_description;
    protected Button         m_searchButton;
    protected Table          m_resultTable;
    /**
     * Query behind the current results. It is null after clear, and it is recorded in history
     * together with the visible languages.
     */
    protected Query          m_query;
    protected IViewSite      m_viewSite;
    protected IAction        m_language1Action;
    protected IAction        m_language2Action;
    protected Label          m_itemCountLabel;
    protected Composite      m_itemCountArea;
    protected Composite      m_resultArea;
    protected TableColumn    m_resultColumn;
    /**
     * Both partner views are looked up lazily and dropped by the part listener when closed.
     */
    protected DetailView     m_detailView;
    protected PreferiteView  m_preferiteView;

    protected Text           m_activeInputField;
    protected FormToolkit    m_toolkit;
    /**
     * These stay null until the first setFocus, so updateDocumentNavigationEnablement does nothing
     * before then.
     */
    protected NextDocumentAction    m_nextDocumentAction;
    protected PreviousDocumentAction        m_previousDocumentAction;
    protected Button         m_previousDocumentButton;
    protected Button         m_nextDocumentButton;

    protected TextActionHandler  m_textActionHandler;
    protected IPartListener      m_partListener;

    protected ListenerList listeners = new ListenerList();
    protected SearchEntryProvider m_searchEntryProvider;
    /**
     * Placed between encoded usage keys when the label dialog fills the usage field.
     */
    protected final static String LABEL_SEPARATOR = ", ";
    
    /**
     * Starts with a provider built from null languages and a null query, so the table has a size
     * to show before any search. If the factory throws, the exception is dropped and the field
     * stays null.
     */
    public SearchView() {
        try {
            m_searchEntryProvider = EntryProviderFactory.getInstance().getSearchEntryProvider(null, null);
        }
        catch (SearchException e) {
        }
        // Both languages are visible until a toggle removes one.
        m_visibleLanguages.add(LANGUAGE_1);
        m_visibleLanguages.add(LANGUAGE_2);
    }
    
    
    /**
     * Order matters here: createActions must run first because createInputArea registers each text
     * with m_textActionHandler, and m_toolkit must exist before any form widget. The form body is
     * one column, filled top to bottom with headline, inputs, headline, result table and count
     * row. updateItemCountLabelText runs last because it needs both the table and the count label.
     */
    @Override
    public void createPartControl(Composite _parent) {
        createActions();
        IThemeManager themeManager = getViewSite().getWorkbenchWindow().getWorkbench().getThemeManager();
        Color backgroundStart = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.VIEW_BACKGROUND_START");
        Color backgroundEnd = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.VIEW_BACKGROUND_END");
        Color componentColor = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.VIEW_CONTENTBACKGROUND");
        Color contentColor = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.VIEW_CONTENTCOLOR");
        
        _parent.setLayout(new FillLayout());
        BackgroundComposite background = new BackgroundComposite(_parent, SWT.NONE, backgroundStart, backgroundEnd);
        background.setLayout(new GridLayout(1, true));
        
        m_toolkit = new FormToolkit(_parent.getDisplay());
        m_toolkit.setBackground(componentColor);
        m_toolkit.setBorderStyle(SWT.BORDER);
        Form parent = m_toolkit.createForm(background); 
        parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        GridLayout layout = new GridLayout(1, true);
        // Moves the default vertical margin to the top only. With SWT's default of 5 pixels, the
        // top gets 0 + 5 and the bottom gets 0.
        layout.marginTop = layout.marginHeight;
        layout.marginHeight = 0;
        parent.getBody().setLayout(layout);
        
        createHeadline(parent.getBody(), Messages.getString("SearchView.inputSection.label")); 
        
        Composite inputArea = m_toolkit.createComposite(parent.getBody());
        inputArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        createInputArea(componentColor, contentColor, inputArea);
        
        createHeadline(parent.getBody(), Messages.getString("SearchView.resultSection.label"));
        m_resultArea = m_toolkit.createComposite(parent.getBody());
        m_resultArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        createResultTable(componentColor, contentColor, m_resultArea);
        
        m_itemCountArea = new Composite(parent.getBody(), SWT.NONE);
        m_itemCountArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        createItemCountArea(componentColor, contentColor, m_itemCountArea);
        updateItemCountLabelText();
    }
    
    /**
     * Adds a full-width coloured strip holding one bold label. It reads the headline colours from
     * the current theme, the same way the other builders do.
     */
    private void createHeadline(Composite parent, String text) {
        IThemeManager themeManager = getViewSite().getWorkbenchWindow().getWorkbench().getThemeManager();
        Color headlineBackgroundColor = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.HEADLINE_BACKGROUND_COLOR");
        Color headlineColor = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.HEADLINE_COLOR");
        
        Composite headline = m_toolkit.createComposite(parent);
        headline.setBackground(headlineBackgroundColor);
        headline.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        GridLayout layout = new GridLayout(1, true);
        layout.marginHeight = 4;
        headline.setLayout(layout);
        
        Label headlineText = new Label(headline, SWT.NONE);
        headlineText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        headlineText.setText(text);
        headlineText.setBackground(headlineBackgroundColor);
        headlineText.setForeground(headlineColor);
        FontData fd = headlineText.getFont().getFontData()[0];
        // Adds the bold bit to the label's existing style, so an italic system font stays italic
        // and also becomes bold.
        fd.setStyle(fd.getStyle() | SWT.BOLD);
        // A font built here must be released by the view, so it is tied to the label's lifetime.
        Font font = new Font(headlineText.getDisplay(), fd);
        headlineText.setFont(font);
        disposeWith(headlineText, font);
    }
    
    /**
     * Lays out a three-column grid. Headwords and translations each take a label plus a text
     * spanning two columns. The usage row is a label, a one-column text and the chooser button.
     * The search, clear and preferite buttons then fill one cell each on the last row.
     */
    private void createInputArea(Color componentColor, Color contentColor, Composite parent) {
        IThemeManager themeManager = getViewSite().getWorkbenchWindow().getWorkbench().getThemeManager();
        Color labelForeground = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.LABEL_FOREGROUND");
        Color headlineColor = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.HEADLINE_COLOR");
        Color activeInputColor = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.ACTIVE_INPUT_BACKGROUND");
        Color contentColorInput = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.VIEW_CONTENTCOLOR_INPUT");
        
        final FormToolkit toolkit = m_toolkit;
        GridLayout layout = new GridLayout(3, false);
        // The margin moves to the bottom here. marginBottom takes the default 5 and marginHeight
        // becomes 4, so the top is 4 pixels and the bottom is 4 + 5 = 9.
        layout.marginBottom = layout.marginHeight;
        layout.marginHeight = 4;
        layout.marginWidth = 0;
        layout.verticalSpacing = 1;
        parent.setLayout(layout);
        parent.setBackground(componentColor);
        GridData textGridData = new GridData(GridData.FILL_HORIZONTAL);
        textGridData.horizontalSpan = 2;
        // The minimum height of 26 pixels keeps the input rows from shrinking below one
        // comfortable text line.
        textGridData.minimumHeight = 26;
        
        GridData smallTextGridData = new GridData(GridData.FILL_HORIZONTAL);
        smallTextGridData.horizontalSpan = 1;
        smallTextGridData.minimumHeight = 26;
        
        // Shared by all three fields. It paints the focused field with the active colour, restores
        // the normal input colour on focus loss, and remembers the field last focused.
        FocusListener focusListener = new FocusListener() {

            public void focusGained(FocusEvent e) {
                m_activeInputField = (Text)e.getSource();
                m_activeInputField.setBackground(activeInputColor);
            }

            public void focusLost(FocusEvent e) {
                ((Text)e.getSource()).setBackground(contentColorInput);
            }
            
        };
        
        Label label = toolkit.createLabel(parent, Messages.getString("SearchView.headwords"));
        label.setToolTipText(Messages.getString("SearchView.headwords.tooltip"));
        FontData fd = label.getFont().getFontData()[0];
        Font font = new Font(label.getDisplay(), fd);
        label.setFont(font);
        disposeWith(label, font);
        GridData data = new GridData();
        // Reserves room for the whole label text, so the grid never truncates it when the view is
        // narrow.
        data.minimumWidth = getMinWidth(label);
        label.setLayoutData(data);
        label.setForeground(headlineColor);
        label.setFont(font);
        m_headwords = toolkit.createText(parent, "");
        m_headwords.setLayoutData(textGridData);
        m_headwords.addFocusListener(focusListener);
        m_headwords.setBackground(contentColorInput);
        // Registering each text lets the workbench's global edit actions, such as copy and paste,
        // act on whichever field has focus.
        m_textActionHandler.addText(m_headwords);

        label = toolkit.createLabel(parent, Messages.getString("SearchView.translations"));
        label.setToolTipText(Messages.getString("SearchView.translations.tooltip"));
        fd = label.getFont().getFontData()[0];
        font = new Font(label.getDisplay(), fd);
        label.setFont(font);
        data = new GridData();
        data.minimumWidth = getMinWidth(label);
        label.setLayoutData(data);
        label.setForeground(headlineColor);
        label.setFont(font);
        m_translations = toolkit.createText(parent, "");
        m_translations.setLayoutData(textGridData);
        m_translations.addFocusListener(focusListener);
        m_translations.setBackground(contentColorInput);
        m_textActionHandler.addText(m_translations);

        label = toolkit.createLabel(parent, Messages.getString("SearchView.usageLabels"));
        label.setToolTipText(Messages.getString("SearchView.usageLabels.tooltip"));
        data = new GridData();
        data.minimumWidth = getMinWidth(label);
        label.setLayoutData(data);
        label.setForeground(headlineColor);
        label.setFont(font);
        // The translations font is shared with this label, which is disposed after it.
        disposeWith(label, font);
        m_usageLabels = toolkit.createText(parent, "");
        m_usageLabels.setLayoutData(smallTextGridData);
        m_usageLabels.addFocusListener(focusListener);
        m_usageLabels.setBackground(contentColorInput);
        m_usageLabelsDefault = Messages.getString("SearchView.usageLabels.default");
        // The field starts with the placeholder rather than empty. The search button strips it
        // again before querying.
        m_usageLabels.setText(m_usageLabelsDefault);
        m_textActionHandler.addText(m_usageLabels);
        
        Button button = new Button(parent, SWT.PUSH);
        button.setImage(ImageProvider.getInstance().getChoiceImage());
        button.setToolTipText(Messages.getString("SearchView.usageLabels.openDialog.tooltip"));
        button.setLayoutData(new GridData());
        button.setBackground(componentColor);
        // Opens the usage label tree dialog. On OK the field is emptied and each selected entry's
        // encoded key is appended. On cancel the field keeps its old text. If the dialog returns
        // null entries, the field is left empty.
        button.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                LabelsTreeDialog ld = new LabelsTreeDialog(
                        SearchView.this.getSite().getShell(), 
                        UsageEntries.getInstance(),
                        Messages.getString("SearchView.UsageLabelsDialog.title"),
                        Messages.getString("SearchView.UsageLabelsDialog.message"),
                        1
                );
                
                if (ld.open() == Window.OK) {
                    m_usageLabels.setText("");
                    String[] entries = ld.getSelectedEntries();
                    if (entries != null) {
                        for (int i = 0; i < entries.length; i++) {
                            // The field was just cleared, so the separator appears only before the
                            // second and later keys. Entries a and b give "keyA, keyB".
                            if (m_usageLabels.getText().length() > 0) {
                                m_usageLabels.append(LABEL_SEPARATOR);
                            }
                            m_usageLabels.append(UsageEntries.getInstance().encodeKey(entries[i]));
                        }
                    }
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
            
        });

        m_searchButton = new Button(parent, SWT.PUSH);
        m_searchButton.setText(Messages.getString("SearchView.search"));
        m_searchButton.setToolTipText(Messages.getString("SearchView.search.tooltip"));
        m_searchButton.setBackground(componentColor);
        m_searchButton.addSelectionListener(new SelectionListener() {

            // Copies the three fields into a fresh Query. Every occurrence of the placeholder is
            // removed from the usage text, so a field still showing only the placeholder sends an
            // empty CATEGORY. setQuery then searches and selects the first hit.
            public void widgetSelected(SelectionEvent e) {
                Query query = new Query();
                query.putQueryOption("HEADWORD_ADVANCED", m_headwords.getText());
                query.putQueryOption("TRANSLATION", m_translations.getText());
                String usage = m_usageLabels.getText().replace(m_usageLabelsDefault, "");
                query.putQueryOption("CATEGORY", usage);
                setQuery(query);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
            
        });

        Button clearButton = new Button(parent, SWT.PUSH);
        clearButton.setText(Messages.getString("SearchView.clear"));
        clearButton.setToolTipText(Messages.getString("SearchView.clear.tooltip"));
        clearButton.setBackground(componentColor);
        clearButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // setQuery(null) empties the fields, clears the table and reruns the search with a
                // null query, which also records that in history. The status message is set
                // afterwards so it replaces the hit-count message that updateLanguages just wrote.
                setQuery(null);
                IStatusLineManager statusLineManager = getViewSite().getActionBars().getStatusLineManager();
                statusLineManager.setMessage(Messages.getString("SearchView.begin"));
            }});

        Button preferiteButton = new Button(parent, SWT.PUSH);
        preferiteButton.setText(Messages.getString("SearchView.preferite"));
        preferiteButton.setToolTipText(Messages.getString("SearchView.preferite.tooltip"));
        preferiteButton.setBackground(componentColor);
        preferiteButton.addSelectionListener(new SelectionAdapter() {
            // Copies every current result, index 0 to size - 1, into an array and hands it to the
            // preferite view. If that view is not open, nothing happens.
            public void widgetSelected(SelectionEvent e) {
                int size = m_searchEntryProvider.getSize();
                IndexEntry[] entries = new IndexEntry[size];
                for (int i = 0; i < size; i++) {
                    entries[i] = m_searchEntryProvider.get(i);
                }
                PreferiteView preferiteView = getPreferiteView();
                if (preferiteView != null) {
                    preferiteView.addAll(entries);
                }
            }});
    }

    /**
     * Estimates the label's pixel width as the average character width times the character count.
     * An average of 7 pixels and a 10-character text give 70. The GC is disposed before returning
     * because it holds a native resource.
     */
    private int getMinWidth(Label label) {
        int result = 0;
        GC gc = new GC(label);
        gc.setFont(label.getFont());
        FontMetrics fm = gc.getFontMetrics();
        result = fm.getAverageCharWidth()*label.getText().length();
        gc.dispose();
        return result;
    }
    
    /**
     * A font that the view creates for a control is released with that control.
     */
    private void disposeWith(Control control, final Font font) {
        control.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                font.dispose();
            }});
    }

    /**
     * Lays out a four-column row: a separator spanning all four columns, then the navigation
     * caption, the growing count label, and the previous and next buttons.
     */
    private void createItemCountArea(Color componentColor, Color contentColor, Composite parent) {
        GridLayout layout = new GridLayout(4, false);
        layout.marginBottom = layout.marginHeight;
        layout.marginHeight = 0;
        parent.setLayout(layout);
        parent.setBackground(componentColor);
        
        Label label = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));
        label.setBackground(componentColor);
        
        label = new Label(parent, SWT.NONE);
        label.setBackground(componentColor);
        // When Activator.displayItemCount is off, both this caption and the count label stay
        // blank, while the buttons are still shown.
        if (Activator.displayItemCount()) {
            label.setText(Messages.getString("IndexView.navigation")); 
        } 
        else {
            label.setText("");
        }
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        m_itemCountLabel = new Label(parent, SWT.NONE);
        m_itemCountLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        m_itemCountLabel.setBackground(componentColor);

        m_previousDocumentButton = new Button(parent, SWT.PUSH);
        m_previousDocumentButton.setImage(ImageProvider.getInstance().getUpImage());
        m_previousDocumentButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        m_previousDocumentButton.setToolTipText(Messages.getString("IndexView.previous.tooltip")); 
        m_previousDocumentButton.setBackground(componentColor);
        m_previousDocumentButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                previousDocument();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }

        });
        
        m_nextDocumentButton = new Button(parent, SWT.PUSH);
        m_nextDocumentButton.setImage(ImageProvider.getInstance().getDownImage());
        m_nextDocumentButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        m_nextDocumentButton.setToolTipText(Messages.getString("IndexView.next.tooltip")); 
        m_nextDocumentButton.setBackground(componentColor);
        m_nextDocumentButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                nextDocument();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }

        });
    }

    /**
     * Overload used when updateLanguages rebuilds the table. The caller has no colours there, so
     * they are read again from the current theme.
     */
    private void createResultTable(Composite parent) {
        IThemeManager themeManager = getViewSite().getWorkbenchWindow().getWorkbench().getThemeManager();
        Color componentColor = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.VIEW_CONTENTBACKGROUND");
        Color contentColor = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.VIEW_CONTENTCOLOR");
        createResultTable(componentColor, contentColor, parent);
    }
    
    /**
     * Creates a virtual single-selection table whose rows are filled lazily from
     * m_searchEntryProvider by row index. The list font, size, style and colour come from the
     * theme. The only column is kept as wide as the table's client area, so it always fills the
     * table with the header hidden.
     */
    private void createResultTable(Color componentColor, Color contentColor, Composite parent) {
        IThemeManager themeManager = getViewSite().getWorkbenchWindow().getWorkbench().getThemeManager();
        String listFontName = themeManager.getCurrentTheme().getString("jalleZo.ui.VIEW_LIST_FONTNAME");
        int listFontSize = themeManager.getCurrentTheme().getInt("jalleZo.ui.VIEW_LIST_FONTSIZE");
        int listFontStyle = themeManager.getCurrentTheme().getInt("jalleZo.ui.VIEW_LIST_FONTSTYLE");
        Color listFontColor = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.VIEW_LIST_FOREGROUND");
        
        GridLayout layout = new GridLayout(1, true);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        parent.setLayout(layout);
        
        m_resultTable = m_toolkit.createTable(parent, 
                SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE);
        m_resultTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        m_resultTable.setBackground(contentColor);
        m_resultTable.setHeaderVisible(false);
        FontData listFontData = new FontData(listFontName, listFontSize, listFontStyle);
        // Display.getCurrent is only non-null on the UI thread, where part creation and the search
        // callbacks run.
        Font listFont = new Font(Display.getCurrent(),listFontData);
        m_resultTable.setFont(listFont);
        disposeWith(m_resultTable, listFont);
        m_resultTable.setForeground(listFontColor);
        m_resultColumn = new TableColumn(m_resultTable, SWT.LEFT);
        m_resultColumn.setWidth(getResultWidth());
        m_resultTable.addControlListener(new ControlListener() {
            public void controlMoved(ControlEvent e) {
            }

            public void controlResized(ControlEvent e) {
                m_resultColumn.setWidth(getResultWidth());
            }});
        // SWT.VIRTUAL sends SetData the first time a row becomes visible. The handler maps the row
        // index to the provider entry and shows that entry's language image and text.
        m_resultTable.addListener(SWT.SetData, new Listener() {
            public void handleEvent(Event event) {
                TableItem item = (TableItem)event.item;
                int tableIndex = m_resultTable.indexOf(item);
                item.setImage(0, m_searchEntryProvider.get(tableIndex).getLanguage().getImage());
                item.setText(0,m_searchEntryProvider.get(tableIndex).getText());
            }
        });
        // Translates the selected row back to its provider entry by index. With SWT.SINGLE only
        // the first element of the selection can exist.
        m_resultTable.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                Table source = (Table)e.getSource();
                TableItem[] selection = source.getSelection();
                if ((selection != null) && (selection.length > 0)) {
                    IndexEntry entry = m_searchEntryProvider.get(source.indexOf(selection[0]));
                    fireIndexSelectionChangedEvent(entry);
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        
        // Setting the item count last makes rows exist only once every listener is attached. The
        // first SetData calls then find the handler ready.
        m_resultTable.setItemCount(m_searchEntryProvider.getSize());
    }
    
    private int getResultWidth() {
        return m_resultTable.getClientArea().width;
    }
    
    /**
     * Builds "position su total" from the one-based selection. Index 2 of 5 results gives "3 su
     * 5", and no selection gives "- su 5". The text is shown only when Activator.displayItemCount
     * is on.
     */
    private void updateItemCountLabelText() {
        String text = ((m_resultTable.getSelectionIndex() < 0) ? "-" : (m_resultTable.getSelectionIndex()+1)+"") + " su "+this.m_searchEntryProvider.getSize();
        if (Activator.displayItemCount()) { 
            m_itemCountLabel.setText(text);
        } 
        else {
            m_itemCountLabel.setText("");
        }
    }
    
    /**
     * Runs for every real or synthetic table selection. It refreshes the count label, passes the
     * entry to the detail view (if open) with this view as the source, then recomputes which
     * navigation directions are possible.
     */
    private void fireIndexSelectionChangedEvent(IndexEntry newSelection) {
        updateItemCountLabelText();
        DetailView detailView = getDetailView();
        if (detailView != null) {
            detailView.setEntry(newSelection, this);
        }
        updateDocumentNavigationEnablement();
    }

    /**
     * Keeps the site for later page lookups and registers a page part listener. dispose removes
     * that listener again.
     */
    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
        m_viewSite = site;
        site.getPage().addPartListener(m_partListener = new IPartListener() {

            public void partActivated(IWorkbenchPart part) {
            }

            public void partBroughtToTop(IWorkbenchPart part) {
            }

            // A closed view is looked up again when it is next needed.
            public void partClosed(IWorkbenchPart part) {
                if (part == m_detailView) {
                    m_detailView = null;
                }
                if (part == m_preferiteView) {
                    m_preferiteView = null;
                }
            }

            // Any SearchView losing activation clears the status-line error, so a failed search
            // message does not linger over other parts.
            public void partDeactivated(IWorkbenchPart part) {
                if (part instanceof SearchView) {
                    IStatusLineManager statusLineManager = getViewSite().getActionBars().getStatusLineManager();
                    statusLineManager.setErrorMessage(null);
                }
            }

            public void partOpened(IWorkbenchPart part) {
            }});
    }

    /**
     * Scans this view's toolbar for action items whose id ends with "language1" or "language2" and
     * keeps them. A field stays null if no such item is present. The lazy getters call this scan.
     */
    private void initActions() {
        IContributionItem[] items = m_viewSite.getActionBars().getToolBarManager().getItems();

        if (items == null) {
            return;
        }
        
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof ActionContributionItem) {
                ActionContributionItem aci = (ActionContributionItem)items[i];
                IAction action = aci.getAction();
                if (action.getId().endsWith("language1")) {
                    m_language1Action = action;
                }
                else if (action.getId().endsWith("language2")) {
                    m_language2Action = action;
                }
            }
        }
    }
    
    /**
     * The view is looked up once and cached until it is closed. findView returns null while the
     * detail view is not open on the page.
     */
    private DetailView getDetailView() {
        if (m_detailView == null) {
            m_detailView = (DetailView)m_viewSite.getPage().findView("jalleZo.ui.views.detail");
        }
        return m_detailView;
    }

    /**
     * Cached the same way as the detail view and reset by the part listener on close. It returns
     * null while the preferite view is not open.
     */
    private PreferiteView getPreferiteView() {
        if (m_preferiteView == null) {
            m_preferiteView = (PreferiteView)m_viewSite.getPage().findView("jalleZo.ui.views.preferite");
        }
        return m_preferiteView;
    }
    /**
     * Registers the print, next and previous actions with this view through ActionUtil. It also
     * creates the handler that routes global text edit actions to the input fields. It must run
     * before createInputArea.
     */
    private void createActions() {
        ActionUtil.registerGlobalPrintAction(this);
        ActionUtil.registerNextAction(this);
        ActionUtil.registerPreviousAction(this);
        m_textActionHandler = new TextActionHandler(getViewSite().getActionBars());
    }

    /**
     * Besides focusing the headwords field, this makes the search button the shell default, so
     * Enter in a single-line field starts a search. The document navigation actions are registered
     * on every focus, and their enablement is refreshed for the current selection.
     */
    @Override
    public void setFocus() {
        m_headwords.setFocus();
        this.m_viewSite.getShell().setDefaultButton(m_searchButton);
        m_nextDocumentAction = ActionUtil.registerNextDocumentAction(this);
        m_previousDocumentAction = ActionUtil.registerPreviousDocumentAction(this);
        updateDocumentNavigationEnablement();
    }

    /**
     * Adds a language only if absent. A change reruns the search and records a history entry.
     */
    public void setVisible(Language language) {
        if (!m_visibleLanguages.contains(language)) {
            m_visibleLanguages.add(language);
            updateLanguages();
        }
    }

    /**
     * remove returns false when the language was not visible, so an unchanged list triggers no new
     * search.
     */
    public void setInvisible(Language language) {
        if (m_visibleLanguages.remove(language)) {
            updateLanguages();
        }
    }

    private void updateLanguages() {
        updateLanguages(false);
    }

    /**
     * Records history first, unless the call replays a history entry, so a search is recorded even
     * if the factory then fails. On SearchException the previous provider stays in place and the
     * exception's message key is shown as a status-line error. The status message then chooses
     * among no hits, fuzzy hits and exact hits, with separate wording for one hit.
     */
    private void updateLanguages(boolean isFromHistory) {
        if (!isFromHistory) {
            History.getInstance("SearchHistory").addHistoryEntry(new HistoryEntry(m_query, m_visibleLanguages.toArray(new Language[m_visibleLanguages.size()])));
        }
        SearchEntryProvider previousProvider = m_searchEntryProvider;
        IStatusLineManager statusLineManager = getViewSite().getActionBars().getStatusLineManager();
        try {
            statusLineManager.setErrorMessage(null);
            m_searchEntryProvider = EntryProviderFactory.getInstance().getSearchEntryProvider(m_visibleLanguages.toArray(new Language[m_visibleLanguages.size()]), m_query);
        }
        catch (SearchException e) {
            m_searchEntryProvider = previousProvider;
            statusLineManager.setErrorMessage(Messages.getString(e.getKey()));
        }
        if (m_searchEntryProvider.getSize() == 0) {
            statusLineManager.setMessage(Messages.getString("SearchView.noEntrysFound"));
        }
        else if (m_searchEntryProvider.isFuzzyResult()) {
            if (m_searchEntryProvider.getSize() == 1) {
                statusLineManager.setMessage(Messages.getString("SearchView.fuzzyFoundOne"));
            }
            else {
                // For 12 fuzzy hits this joins fuzzyFound1, " 12 " and fuzzyFound2.
                statusLineManager.setMessage(Messages.getString("SearchView.fuzzyFound1")+" "+m_searchEntryProvider.getSize()+" "+Messages.getString("SearchView.fuzzyFound2"));
            }
        }
        else {
            if (m_searchEntryProvider.getSize() == 1) {
                statusLineManager.setMessage(Messages.getString("SearchView.entrysFoundOne"));
            }
            else {
                statusLineManager.setMessage(Messages.getString("SearchView.entrysFound1")+" "+m_searchEntryProvider.getSize()+" "+Messages.getString("SearchView.entrysFound2"));
            }
        }

        // The table is thrown away and rebuilt rather than resized, so its column, font and
        // listeners all bind to the new provider. layout(true) sizes the new table inside the
        // area. The count label shows "-" because the fresh table has no selection.
        if (m_resultTable != null) {
            Control[] children = m_resultArea.getChildren();
            for (int i = 0; i < children.length; i++) {
                children[i].dispose();
            }
            createResultTable(m_resultArea);
            m_resultArea.layout(true);
            m_resultArea.redraw();

            updateItemCountLabelText();
        }
        m_resultTable.setFocus();
        updateDocumentNavigationEnablement();
    }

    /**
     * Returns false for an empty table and true when nothing is selected, since nextDocument then
     * selects row 0. Otherwise it returns true only before the last row: with 5 rows, index 3
     * gives true and index 4 gives false.
     */
    public boolean hasNextDocument() {
        if (m_resultTable.getItemCount() <= 0) {
            return false;
        }
        
        TableItem[] selection = m_resultTable.getSelection();
        TableItem currentSelection = ((selection == null) || (selection.length == 0)) ? null : selection[0];
        
        if (currentSelection == null) {
            return true;
        }
        
        if (m_resultTable.indexOf(currentSelection) >= (m_resultTable.getItemCount()-1)) {
            return false;
        }
        
        return true;
    }

    /**
     * Mirrors hasNextDocument. An empty table gives false, no selection gives true, and row 0
     * gives false.
     */
    public boolean hasPreviousDocument() {
        if (m_resultTable.getItemCount() <= 0) {
            return false;
        }
        
        TableItem[] selection = m_resultTable.getSelection();
        TableItem currentSelection = ((selection == null) || (selection.length == 0)) ? null : selection[0];
        
        if (currentSelection == null) {
            return true;
        }
        
        if (m_resultTable.indexOf(currentSelection) <= 0) {
            return false;
        }
        
        return true;
    }

    /**
     * With no selection this selects row 0. On the last row it returns without firing anything.
     * Otherwise it moves one row down.
     */
    public void nextDocument() {
        TableItem[] selection = m_resultTable.getSelection();
        TableItem currentSelection = ((selection == null) || (selection.length == 0)) ? null : selection[0];
        m_resultTable.setFocus();
        if (currentSelection == null) {
            m_resultTable.setSelection(0);
        }
        else if (m_resultTable.indexOf(currentSelection) == (m_resultTable.getItemCount()-1)) {
            return;
        }
        else {
            m_resultTable.setSelection(m_resultTable.indexOf(currentSelection)+1);
        }
        // Table.setSelection does not notify selection listeners, so a synthetic Selection event
        // is sent. The table's listener reads the selection from the event source, which updates
        // the count label and the detail view as a click would.
        Event event = new Event();
        event.item = m_resultTable;
        event.widget = m_resultTable;
        m_resultTable.notifyListeners(SWT.Selection, event);
    }

    /**
     * With no selection this also starts at row 0. On the first row it returns without firing
     * anything, and otherwise it moves one row up before sending the same synthetic event.
     */
    public void previousDocument() {
        TableItem[] selection = m_resultTable.getSelection();
        TableItem currentSelection = ((selection == null) || (selection.length == 0)) ? null : selection[0];
        m_resultTable.setFocus();
        if (currentSelection == null) {
            m_resultTable.setSelection(0);
        }
        else if (m_resultTable.indexOf(currentSelection) <= 0) {
            return;
        }
        else {
            m_resultTable.setSelection(m_resultTable.indexOf(currentSelection)-1);
        }
        Event event = new Event();
        event.item = m_resultTable;
        event.widget = m_resultTable;
        m_resultTable.notifyListeners(SWT.Selection, event);
    }

    /**
     * Restores a stored search. The languages are copied into a new list, so later toggles do not
     * alter the array the entry holds. Passing true to updateLanguages keeps this replay from
     * adding another history entry.
     */
    public void setHistoryEntry(HistoryEntry entry) {
        m_query = entry.getQuery();
        setInputValues(m_query);
        m_visibleLanguages = new ArrayList<Language>();
        m_visibleLanguages.addAll(Arrays.asList(entry.getLanguages()));
        updateLanguages(true);
    }

    /**
     * A null query resets every field, with the usage field back to the placeholder, and clearAll
     * drops the table's cached row contents. A missing option gives an empty field, or the
     * placeholder for CATEGORY.
     */
    private void setInputValues(Query query) {
        if (query == null) {
            m_headwords.setText("");
            m_translations.setText("");
            m_usageLabels.setText(m_usageLabelsDefault);
            m_resultTable.clearAll();
        }
        else {
            String value = query.getQueryOption("HEADWORD_ADVANCED");
            m_headwords.setText((value == null ) ? "" : value);
            value = query.getQueryOption("TRANSLATION");
            m_translations.setText((value == null ) ? "" : value);
            value = query.getQueryOption("CATEGORY");
            m_usageLabels.setText((value == null ) ? m_usageLabelsDefault : value);
        }
    }

    /**
     * Both getters scan the toolbar only while their field is null, and they return null if no
     * matching action is found.
     */
    private IAction getLanguage1Action() {
        if (m_language1Action == null) {
            initActions();
        }
        return m_language1Action;
    }
    
    private IAction getLanguage2Action() {
        if (m_language2Action == null) {
            initActions();
        }
        return m_language2Action;
    }

    /**
     * Searches and selects the first hit, which also fills the detail view.
     */
    public void setQuery(Query query) {
        setQuery(query, true);
    }

    /**
     * @param query
     * @param selectFirst whether the first result gets selected
     */
    public void setQuery(Query query, boolean selectFirst) {
        m_query = query;
        setInputValues(query);
        updateLanguages();
        if (selectFirst) {
            m_resultTable.select(0);
            Event event = new Event();
            event.item = m_resultTable;
            event.widget = m_resultTable;
            m_resultTable.notifyListeners(SWT.Selection, event);
        }
    }

    /**
     * Returns at once until setFocus has registered both actions. XOR is true only when an
     * action's state differs from the computed one, so a change occurs only then, and each button
     * follows its action. An enabled next action with no next row gives true ^ false, so both the
     * action and the button are disabled.
     */
    private void updateDocumentNavigationEnablement() {
        if ((m_nextDocumentAction == null) || (m_previousDocumentAction == null)) {
            return;
        }
        if (m_nextDocumentAction.isEnabled() ^ hasNextDocument()) {
            m_nextDocumentAction.setEnabled(hasNextDocument());
            m_nextDocumentButton.setEnabled(hasNextDocument());
        }
        if (m_previousDocumentAction.isEnabled() ^ hasPreviousDocument()) {
            m_previousDocumentAction.setEnabled(hasPreviousDocument());
            m_previousDocumentButton.setEnabled(hasPreviousDocument());
        }
    }

    /**
     * Registers result listeners in the ListenerList, which ignores a listener already present.
     */
    public void addResultListener(IResultListener listener) {
        this.listeners.add(listener);
    }

    public void removeResultListener(IResultListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Builds a separate provider over both languages without touching the view's state. The
     * field/word option is added only when both are non-null, while the ID option holding "!" and
     * the entry's id is always added, so entry must not be null.
     */
    protected SearchEntryProvider getSearchEntryProvider(String field, String word, IndexEntry entry)  throws SearchException {
        Language[] lang = { MultiLanguageView.LANGUAGE_1, MultiLanguageView.LANGUAGE_2 };
        Query query = new Query();
        if (field != null && word != null) {
            query.putQueryOption(field, word);
        }
        query.putQueryOption("ID", "!" + entry.getId());
        return EntryProviderFactory.getInstance().getSearchEntryProvider(lang, query);
    }
    
    /**
     * Returns the provider for the current results. Each search replaces it, so a caller holding
     * an older reference still sees the old results.
     */
    public SearchEntryProvider getSearchEntryProvider() {
        return this.m_searchEntryProvider; 
    }

    /**
     * The part listener is removed before super.dispose, while the site and page are still
     * reachable. Fonts made for controls are released separately by their dispose listeners.
     */
    @Override
    public void dispose() {
        getSite().getPage().removePartListener(m_partListener);
        if (m_toolkit != null) {
            m_toolkit.dispose();
        }
        super.dispose();
    }

    public String getTitleToolTip() {
        return Messages.getString("SearchView.tab.tooltip");
    }

    
}
