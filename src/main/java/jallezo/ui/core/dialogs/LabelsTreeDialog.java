package jallezo.ui.core.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;

/**
 * A dialog with the usage labels as a tree of groups to tick; ticking a group ticks its labels.
 */
public class LabelsTreeDialog extends CheckedTreeSelectionDialog {

    private UsageEntries m_usageEntries;
    private int          m_expandLevel;

    /**
     * @param expandLevel how many levels of the tree are shown expanded: 1 shows the labels of
     *            every group
     */
    public LabelsTreeDialog(Shell parent, final UsageEntries usageEntries, String title, String message, int expandLevel) {
        super(parent, new LabelProvider(), new ITreeContentProvider() {
            public Object[] getElements(Object inputElement) {
                return usageEntries.getGroups();
            }

            public Object[] getChildren(Object parentElement) {
                // Groups and labels are both strings. getEntries gives a label no children, so
                // labels are the leaves.
                return usageEntries.getEntries((String)parentElement);
            }

            public Object getParent(Object element) {
                return null;
            }

            public boolean hasChildren(Object element) {
                return getChildren(element).length > 0;
            }
        });
        m_usageEntries = usageEntries;
        m_expandLevel = expandLevel;
        setTitle(title);
        setMessage(message);
        setInput(usageEntries);
        // In container mode, ticking a group ticks all its labels. A group shows as ticked when
        // all of its labels are.
        setContainerMode(true);
    }

    @Override
    protected CheckboxTreeViewer createTreeViewer(Composite parent) {
        CheckboxTreeViewer viewer = super.createTreeViewer(parent);
        // The input counts as a level, so the +1 makes an expandLevel of 1 show every group's
        // labels.
        viewer.expandToLevel(m_expandLevel + 1);
        return viewer;
    }

    /**
     * @return the ticked labels, without the groups, or null when the dialog was cancelled
     */
    public String[] getSelectedEntries() {
        if (getResult() == null) {
            return null;
        }
        List<String> entries = new ArrayList<String>();
        for (Object element : getResult()) {
            // In container mode the result also holds ticked groups. Groups have no key, so this
            // drops them.
            if (m_usageEntries.encodeKey((String)element) != null) {
                entries.add((String)element);
            }
        }
        return entries.toArray(new String[entries.size()]);
    }
}
