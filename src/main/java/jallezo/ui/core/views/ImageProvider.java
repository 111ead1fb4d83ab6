package jallezo.ui.core.views;

import jalleZo.ui.application.UiPlugin;
import jallezo.ui.core.activator.Activator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.FrameworkUtil;

/**
 * The images of the views: the actions' images come from the image registry of the UiPlugin
 * service, the other icons of the bundle are loaded by path and kept for the run.
 */
public class ImageProvider {

    /**
     * Created when the class loads; the registry inside is made only on the first getImage.
     */
    private static ImageProvider m_instance = new ImageProvider();

    private ImageRegistry m_icons;

    public static ImageProvider getInstance() {
        return m_instance;
    }

    public Image getChoiceImage() {
        return getImage("icons/choice_16_16.gif"); //$NON-NLS-1$
    }

    public Image getUpImage() {
        return getPluginImages().get("actions.navigation.previousdocument.small.enabled"); //$NON-NLS-1$
    }

    public Image getDownImage() {
        return getPluginImages().get("actions.navigation.nextdocument.small.enabled"); //$NON-NLS-1$
    }

    /**
     * @return the descriptor that UiPlugin registered under the key, or null
     */
    public ImageDescriptor getDescriptor(String key) {
        return getPluginImages().getDescriptor(key);
    }

    /**
     * @param iconPath the icon's path in the bundle, such as "icons/flag_it.gif"
     */
    public Image getImage(String iconPath) {
        if (m_icons == null) {
            // Made on first use, since a JFace ImageRegistry needs a Display on the calling
            // thread.
            m_icons = new ImageRegistry();
        }
        // ImageRegistry.put refuses a key already present, so each path is registered once and
        // then reused.
        if (m_icons.get(iconPath) == null) {
            m_icons.put(iconPath, ImageDescriptor.createFromURL(FrameworkUtil.getBundle(getClass()).getEntry(iconPath)));
        }
        return m_icons.get(iconPath);
    }

    private ImageRegistry getPluginImages() {
        // Looked up on every call; the UiPlugin service must be registered before any action image
        // is asked for.
        return ((AbstractUIPlugin)Activator.getService(UiPlugin.class.getName())).getImageRegistry();
    }
}
