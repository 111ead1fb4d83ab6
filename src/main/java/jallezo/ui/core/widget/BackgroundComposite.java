package jallezo.ui.core.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A composite whose background is a vertical gradient from the start colour at the top to the end
 * colour at the bottom.
 */
public class BackgroundComposite extends Composite {

    public BackgroundComposite(Composite parent, int style, final Color start, final Color end) {
        super(parent, style);
        // The colours are never disposed here; the caller must keep them alive as long as this
        // composite.
        addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                Rectangle area = getClientArea();
                // A vertical fillGradientRectangle runs from the foreground colour at the top to
                // the background colour at the bottom.
                e.gc.setForeground(start);
                e.gc.setBackground(end);
                e.gc.fillGradientRectangle(area.x, area.y, area.width, area.height, true);
            }
        });
        // The whole gradient depends on the height, so all of it is repainted on every resize.
        addListener(SWT.Resize, new Listener() {
            public void handleEvent(Event event) {
                redraw();
            }
        });
    }
}
