package jallezo.ui.core.activator;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * The core's settings, and its access to the services that the product bundle registers.
 */
public class Activator {

    public static final String PLUGIN_ID = "jalleZo.ui"; //$NON-NLS-1$

    /**
     * Whether the search view shows its "n su N" item count: the preference displayItemCount of
     * the plug-in, on unless a customization turns it off.
     */
    public static boolean displayItemCount() {
        // The default is true while no scope sets the preference. The null means the default
        // lookup order of scopes.
        return Platform.getPreferencesService().getBoolean(PLUGIN_ID, "displayItemCount", true, null); //$NON-NLS-1$
    }

    /**
     * @return the service registered under the class name, or null while there is none
     */
    public static Object getService(String className) {
        BundleContext context = FrameworkUtil.getBundle(Activator.class).getBundleContext();
        // When several services are registered under the name, OSGi hands back the one with the
        // highest ranking.
        ServiceReference<?> reference = context.getServiceReference(className);
        return (reference == null) ? null : context.getService(reference);
    }
}
