package jallezo.ui.core.service;

import java.util.ResourceBundle;

/**
 * Hands the core the resource bundles that live in the product bundle; UiPlugin registers one as
 * an OSGi service.
 */
public interface BundleService {

    /**
     * @return the bundle of that base name, or null when there is none
     */
    ResourceBundle getBundle(String bundleName);
}
