package jallezo.ui.core.views;

import jallezo.ui.core.activator.Activator;
import jallezo.ui.core.service.BundleService;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the views, from the properties file of the product bundle, which the core gets
 * through the BundleService.
 */
public class Messages {

    private static final String BUNDLE_NAME = "jallezo.ui.core.views.messages"; //$NON-NLS-1$

    private Messages() {
    }

    /**
     * @return the text for the key, or the key between "!" when no text is found
     */
    public static String getString(String key) {
        // Looked up on every call, so texts appear once the service is registered. Without a
        // service, bundle or key the result is "!key!", e.g. "!DetailView.HEADWORD!".
        BundleService service = (BundleService)Activator.getService(BundleService.class.getName());
        ResourceBundle bundle = (service == null) ? null : service.getBundle(BUNDLE_NAME);
        try {
            if (bundle != null) {
                return bundle.getString(key);
            }
        }
        catch (MissingResourceException e) {
        }
        return '!' + key + '!';
    }
}
