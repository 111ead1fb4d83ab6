/*
 * Plug-in activator for the UI bundle. On start it finds the Lucene index directory inside the
 * jalleZo.lucene bundle and passes its file-system path to LuceneFactory. It then registers three
 * OSGi services: the plug-in itself, a resource bundle loader and a ConfigurationHPLATAL instance.
 * The static instance is set in the constructor and cleared in stop, which also unregisters the
 * three services. The image registry is filled with descriptors for icon files at the bundle root,
 * each under a string key.
 */
package jalleZo.ui.application;

import de.jallezo.lucene.LuceneFactory;

import jallezo.ui.core.configuration.Configuration;
import jallezo.ui.core.service.BundleService;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The activator class controls the plug-in life cycle
 */
public class UiPlugin extends AbstractUIPlugin {

	// The shared instance
	private static UiPlugin plugin;

	/**
	 * Set in start so that registerServices can register against it, and cleared in stop.
	 */
	private BundleContext context;

	/**
	 * This handle and the next two are assigned only in registerServices, and stop unregisters
	 * each of them.
	 */
	private ServiceRegistration pluginServiceRegistration;
	
	private ServiceRegistration resourceBundleServiceRegistration;
	
	private ServiceRegistration configurationServiceRegistration;

	/**
	 * The constructor
	 */
	public UiPlugin() {

		// The static instance is set at construction rather than in start, so getDefault returns
		// this object as soon as the framework has created it.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {

		// The base AbstractUIPlugin start runs first, so the plug-in infrastructure is ready
		// before the index lookup and service registration.
		super.start(bundleContext);
		context = bundleContext;

		// ricerca dell'indice lucene all'interno del bundle jalleZo.lucene
	
		Enumeration<URL> entries = Platform.getBundle("jalleZo.lucene").findEntries("/", "index", false);
		// Only the first entry named "index" at the top of the jalleZo.lucene bundle is used,
		// without recursing. When the bundle has no such entry, the error is only printed and
		// start goes on, so services are still registered and LuceneFactory keeps whatever path it
		// had.
		if (entries != null && entries.hasMoreElements()) {
			URL url = entries.nextElement();
			if (url != null) {
				// FileLocator.resolve turns the bundle-internal URL into a platform URL. When that
				// URL does not use the file protocol, for example an entry inside a jar, the index
				// path is not set and no error is printed.
				url = FileLocator.resolve(url);
				if (url.getProtocol().equals("file")) {
					File path = new File(url.getPath());
					// The absolute path of the index directory is given to the shared
					// LuceneFactory instance.
					LuceneFactory.getInstance().setPath(path.getAbsolutePath());
				}

			} else {
				new FileNotFoundException("Lucene index not found in Feature").printStackTrace();
			}
		} else
			new FileNotFoundException("Lucene index Feature not found").printStackTrace();

		
		// registrazione dei servizi
		
		registerServices();
	}

	/**
	 * Must run after start has stored the context. Each of the three services is registered with
	 * no properties, under the class or interface name its consumers look up. Each returned handle
	 * is kept so that stop can undo the registration.
	 */
	private void registerServices() {
		// Registers the static instance, which the constructor set to this object.
		pluginServiceRegistration = context.registerService(UiPlugin.class.getName(), plugin, null);

		BundleService bundleService = new BundleService() {
			// Looks up the bundle for the default locale first. Only when that lookup throws
			// MissingResourceException is the Italian locale tried, and any failure there is
			// swallowed, so the method returns null. For example, with only an Italian properties
			// file, no base file and an English default locale, the first lookup throws and the
			// second finds the Italian bundle. A null name raises NullPointerException in the
			// first lookup, and that exception is not caught.
			public ResourceBundle getBundle(String bundleName) {
				ResourceBundle bundle = null;
				try {
					bundle = ResourceBundle.getBundle(bundleName);
				} catch (MissingResourceException e) {
					try {
						bundle = ResourceBundle.getBundle(bundleName, Locale.ITALIAN);
					} catch (Exception ex) {
						// Nothing to do
					}
				}
				return bundle;
			}
		};
		resourceBundleServiceRegistration = context.registerService(BundleService.class.getName(), bundleService, null);

		// Consumers that look up Configuration receive a new ConfigurationHPLATAL, so the detail
		// view search uses the PHRASEOLOGY field.
		configurationServiceRegistration = context.registerService(Configuration.class.getName(), new ConfigurationHPLATAL(), null);
	}

	/**
	 * The base stop runs first. The three services are then unregistered in the order they were
	 * registered, and the static instance and context are cleared, so getDefault returns null
	 * afterwards.
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		super.stop(bundleContext);
		pluginServiceRegistration.unregister();
		resourceBundleServiceRegistration.unregister();
		configurationServiceRegistration.unregister();
		plugin = null;
		context = null;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static UiPlugin getDefault() {
		// Null before the constructor has run and again after stop.
		return plugin;
	}

	/**
	 * AbstractUIPlugin calls this to fill the registry. Every icon path is resolved against the
	 * bundle root. Each key ends in a size and a state. Most keys pair small with a _16_16 file
	 * and large with a _32_32 file. The state is enabled, disabled (the _dis files) or hover.
	 * Callers must use these exact strings to find an image.
	 */
	protected void initializeImageRegistry(ImageRegistry reg) {
		super.initializeImageRegistry(reg);
		// The bundle root entry is the base for getUrl. For example, icons/up_16_16.gif becomes
		// that root URL followed by icons/up_16_16.gif.
		URL root = getBundle().getEntry("/");
		URL url = null;
		String iconPath;
		ImageDescriptor image;

		iconPath = "icons/history_back_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		// A descriptor only records the URL. The image file is read when an image is first created
		// from it, so a wrong path does not fail here.
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.historyback.small.enabled", image); //$NON-NLS-1$

		iconPath = "icons/history_back_16_16_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.historyback.small.disabled", image); //$NON-NLS-1$

		iconPath = "icons/history_back_32_32.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.historyback.large.enabled", image); //$NON-NLS-1$

		iconPath = "icons/history_back_32_32_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.historyback.large.disabled", image); //$NON-NLS-1$

		iconPath = "icons/history_back_32_32_hover.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.historyback.large.hover", image); //$NON-NLS-1$

		iconPath = "icons/history_forward_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.historyforward.small.enabled", image);

		iconPath = "icons/history_forward_16_16_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.historyforward.small.disabled", image); //$NON-NLS-1$

		iconPath = "icons/history_forward_32_32.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.historyforward.large.enabled", image); //$NON-NLS-1$

		iconPath = "icons/history_forward_32_32_hover.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.historyforward.large.hover", image); //$NON-NLS-1$

		iconPath = "icons/history_forward_32_32_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.historyforward.large.disabled", image); //$NON-NLS-1$

		iconPath = "icons/down_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.nextdocument.small.enabled", image); //$NON-NLS-1$

		iconPath = "icons/down_16_16_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.nextdocument.small.disabled", image); //$NON-NLS-1$

		iconPath = "icons/down_32_32.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.nextdocument.large.enabled", image); //$NON-NLS-1$

		iconPath = "icons/down_32_32_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.nextdocument.large.disabled", image); //$NON-NLS-1$

		iconPath = "icons/up_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.previousdocument.small.enabled", image); //$NON-NLS-1$

		iconPath = "icons/up_16_16_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.previousdocument.small.disabled", image); //$NON-NLS-1$

		iconPath = "icons/up_32_32.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.previousdocument.large.enabled", image); //$NON-NLS-1$

		iconPath = "icons/up_32_32_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.previousdocument.large.disabled", image); //$NON-NLS-1$

		iconPath = "icons/next_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.nextindocument.small.enabled", image); //$NON-NLS-1$

		iconPath = "icons/next_16_16_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.nextindocument.small.disabled", image); //$NON-NLS-1$

		iconPath = "icons/next_32_32.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.nextindocument.large.enabled", image); //$NON-NLS-1$

		iconPath = "icons/next_32_32_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.nextindocument.large.disabled", image); //$NON-NLS-1$

		iconPath = "icons/previous_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.previousindocument.small.enabled", image); //$NON-NLS-1$

		iconPath = "icons/previous_16_16_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.previousindocument.small.disabled", image); //$NON-NLS-1$

		iconPath = "icons/previous_32_32.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.previousindocument.large.enabled", image); //$NON-NLS-1$

		iconPath = "icons/previous_32_32_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.previousindocument.large.disabled", image); //$NON-NLS-1$

		iconPath = "icons/magnifier_forward_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.searchhistoryforward.small.enabled", image);

		iconPath = "icons/magnifier_forward_16_16_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.searchhistoryforward.small.disabled", image); //$NON-NLS-1$

		iconPath = "icons/magnifier_forward_32_32.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.searchhistoryforward.large.enabled", image); //$NON-NLS-1$

		iconPath = "icons/magnifier_forward_32_32_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.searchhistoryforward.large.disabled", image); //$NON-NLS-1$

		iconPath = "icons/magnifier_back_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.searchhistoryback.small.enabled", image);

		iconPath = "icons/magnifier_back_16_16_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.searchhistoryback.small.disabled", image); //$NON-NLS-1$

		iconPath = "icons/magnifier_back_32_32.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.searchhistoryback.large.enabled", image); //$NON-NLS-1$

		iconPath = "icons/magnifier_back_32_32_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.searchhistoryback.large.disabled", image); //$NON-NLS-1$

		// The same icon_16_16.gif file is used for both the enabled and disabled states of these
		// external-link entries, so they look the same when disabled.
		iconPath = "icons/icon_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.externalLink.hoepliEditore.small.enabled", image); //$NON-NLS-1$

		iconPath = "icons/icon_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.externalLink.hoepliEditore.small.disabled", image); //$NON-NLS-1$

		iconPath = "icons/export_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.export.small.enabled", image); //$NON-NLS-1$

		iconPath = "icons/export_16_16_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.export.small.disabled", image); //$NON-NLS-1$

		iconPath = "icons/icon_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.externalLink.liberia.small.enabled", image); //$NON-NLS-1$

		iconPath = "icons/icon_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.externalLink.liberia.small.disabled", image); //$NON-NLS-1$

		iconPath = "icons/icon_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.externalLink.dizionariOnline.small.enabled", image);

		iconPath = "icons/icon_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.externalLink.dizionariOnline.small.disabled", image);

		iconPath = "icons/activate.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.activate.small.enabled", image);

		iconPath = "icons/activate_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.activate.small.disabled", image);

		// Only a large enabled image is registered for this key, and there is no small or disabled
		// variant. The same holds for the small enabled elexico and privacy entries below.
		iconPath = "icons/external_32_32.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.external.large.enabled", image); //$NON-NLS-1$

		iconPath = "icons/elexico.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.externalLink.elexico.small.enabled", image); //$NON-NLS-1$

		iconPath = "icons/info_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.externalLink.privacy.small.enabled", image); //$NON-NLS-1$
	}

	/**
	 * Resolves iconPath relative to root by the java.net.URL rules. For example, a root ending in
	 * / plus icons/a.gif gives the root URL followed by icons/a.gif. A MalformedURLException
	 * yields null instead of propagating. A null root leaves the relative path without a protocol,
	 * so that case also returns null.
	 */
	private URL getUrl(URL root, String iconPath) {

		URL retVal = null;
		try {
			retVal = new URL(root, iconPath);
		} catch (MalformedURLException e) {
			retVal = null;
		}
		return retVal;
	}

}
