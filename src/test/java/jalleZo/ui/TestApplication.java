package jalleZo.ui;

import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SwtCallable;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.PartSite;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs the tests inside the running program: it starts the real application from the registry
 * and, once its window is open, runs every *Test class of the fragment, prints "N passed, N
 * failed" and the failures, and closes the workbench. It returns 1 when a test failed or none was
 * found. The static methods are the tests' helpers.
 */
public class TestApplication implements IApplication {

    /**
     * Starts at 1 so that a run ending before the summary, through an exception or an early close,
     * counts as failed. Volatile because the test thread writes it and the main thread reads it.
     */
    private volatile long m_failed = 1;

    public Object start(IApplicationContext context) throws Exception {
        // Builds the real application from the class attribute of the first run element of its
        // extension, so the product starts as it normally would.
        IApplication application = (IApplication)Platform.getExtensionRegistry()
                .getExtension("org.eclipse.core.runtime.applications", "jalleZo.ui.application")
                .getConfigurationElements()[0].getChildren("run")[0].createExecutableExtension("class");
        Thread tests = new Thread(this::runTests);
        // A daemon, so this thread never keeps the JVM alive once the application has ended.
        tests.setDaemon(true);
        tests.start();
        // Returns only once the workbench has closed, which runTests brings about; the tests
        // therefore run on their own thread.
        application.start(context);
        // EXIT_OK is the Integer 0; any failure gives exit code 1.
        return (m_failed == 0) ? EXIT_OK : Integer.valueOf(1);
    }

    public void stop() {
    }

    private void runTests() {
        try {
            // Polls every 200 ms, with no time limit, until a window is active; the window is read
            // through ui() because workbench calls belong on the UI thread.
            while (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().isStarting()
                    || (ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow()) == null)) {
                Thread.sleep(200);
            }
            LauncherDiscoveryRequestBuilder request = LauncherDiscoveryRequestBuilder.request();
            Bundle host = FrameworkUtil.getBundle(getClass());
            // findEntries returns null when nothing matches, hence the null check. Example:
            // "/jalleZo/ui/ApplicationTest.class" drops the slash and ".class" (6 chars), giving
            // "jalleZo.ui.ApplicationTest".
            Enumeration<URL> entries = host.findEntries("/", "*Test.class", true);
            while ((entries != null) && entries.hasMoreElements()) {
                String path = entries.nextElement().getPath();
                request.selectors(DiscoverySelectors.selectClass(host.loadClass(path.substring(1, path.length() - 6).replace('/', '.'))));
            }
            SummaryGeneratingListener listener = new SummaryGeneratingListener();
            // Only the Jupiter engine given here runs; no engine is picked up by
            // auto-registration.
            LauncherFactory.create(LauncherConfig.builder().enableTestEngineAutoRegistration(false)
                    .addTestEngines(new JupiterTestEngine()).build()).execute(request.build(), listener);
            TestExecutionSummary summary = listener.getSummary();
            System.out.println(summary.getTestsSucceededCount() + " passed, " + summary.getTotalFailureCount() + " failed");
            // Prints at most 25 stack-trace lines per failure.
            summary.printFailuresTo(new PrintWriter(System.out, true), 25);
            // Finding no tests counts as a failure, so an empty discovery cannot pass.
            m_failed = (summary.getTestsFoundCount() == 0) ? 1 : summary.getTotalFailureCount();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        finally {
            // Always closes the workbench so that start returns; asyncExec because this is not the
            // UI thread.
            Display.getDefault().asyncExec(() -> PlatformUI.getWorkbench().close());
        }
    }

    /**
     * Runs the step on the UI thread and hands back its result; what it throws is thrown here.
     */
    @SuppressWarnings("unchecked")
    public static <T> T ui(SwtCallable<T, Exception> step) throws Exception {
        // Slot 0 holds the result, slot 1 what the step threw.
        Object[] outcome = new Object[2];
        Display.getDefault().syncExec(() -> {
            try {
                outcome[0] = step.call();
            }
            catch (Throwable e) {
                outcome[1] = e;
            }
        });
        // Errors, including failed assertions, are rethrown as they are; everything else is
        // rethrown as an Exception.
        if (outcome[1] instanceof Error) {
            throw (Error)outcome[1];
        }
        if (outcome[1] != null) {
            throw (Exception)outcome[1];
        }
        return (T)outcome[0];
    }

    public static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
    }

    /**
     * @return the composite that holds the view's controls
     */
    public static Composite control(IWorkbenchPart part) {
        // Reads the widget through the internal PartSite model.
        return (Composite)((PartSite)part.getSite()).getModel().getWidget();
    }

    /**
     * Presses a button, as a click does.
     */
    public static void press(Widget widget) {
        // Sends a bare Selection event straight to the listeners; no mouse events are produced.
        widget.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * @return the first control of the type in the tree of the composite, or null
     */
    public static <W> W find(Composite parent, Class<W> type) {
        for (Control child : parent.getChildren()) {
            // Depth-first in child order; a matching composite is returned before its own children
            // are searched.
            W found = type.isInstance(child) ? type.cast(child) : (child instanceof Composite) ? find((Composite)child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The text the window's status line shows, message or error.
     */
    public static String statusText() {
        WorkbenchWindow window = (WorkbenchWindow)PlatformUI.getWorkbench().getWorkbenchWindows()[0];
        // The first CLabel in the status line's control.
        return find((Composite)window.getStatusLineManager().getControl(), CLabel.class).getText();
    }

    /**
     * Waits until a shell with the title is open, as a dialog that a step opens with asyncExec.
     */
    public static Shell waitForShell(String title) throws Exception {
        // 50 tries 100 ms apart, about 5 seconds, before giving up with an AssertionError.
        for (int i = 0; i < 50; i++) {
            Shell shell = ui(() -> {
                for (Shell open : Display.getDefault().getShells()) {
                    // Only visible shells whose title matches exactly.
                    if (open.isVisible() && title.equals(open.getText())) {
                        return open;
                    }
                }
                return null;
            });
            if (shell != null) {
                return shell;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no shell " + title);
    }
}
