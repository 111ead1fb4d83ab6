/*
 * Stands in for the workbench browser support during tests. Each browser that either createBrowser
 * method returns records the URL string of every openURL call into OPENED instead of displaying
 * it, and close always reports success.
 */
package jalleZo.ui;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.browser.AbstractWebBrowser;
import org.eclipse.ui.browser.AbstractWorkbenchBrowserSupport;
import org.eclipse.ui.browser.IWebBrowser;

/**
 * The test fragment's browser support: it opens no browser, it keeps each address handed to it.
 */
public class TestBrowserSupport extends AbstractWorkbenchBrowserSupport {

    /**
     * Static and shared by every browser this class creates, and nothing here clears it, so a test
     * sees all URLs recorded so far in the JVM.
     */
    public static final List<String> OPENED = new ArrayList<String>();

    /**
     * Style, name and tooltip are ignored, so only the browser id reaches the created browser.
     */
    public IWebBrowser createBrowser(int style, String browserId, String name, String tooltip) {
        return createBrowser(browserId);
    }

    public IWebBrowser createBrowser(String browserId) {
        return new AbstractWebBrowser(browserId) {
            public void openURL(URL url) {
                OPENED.add(url.toString());
            }

            public boolean close() {
                return true;
            }
        };
    }
}
