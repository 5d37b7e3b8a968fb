/*
 * Shows a 200 by 100 scroll panel with a red child near the bottom of its content. It then drives
 * the panel's two ScrollBar children with presses and a drag, checking the content's negative
 * offset after each. Finally, it runs a script step that sets key 89 of the panel to 50.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

import core.ScrollBar;
import core.SkinComponent;

/** Bars for a larger content; arrows, track and thumb scroll it; key88/key89 scroll it from a script. */
class ScrollPanelTest extends SiteTest {
    /**
     * The bar is found by shape: a vertical bar is taller than wide, and a horizontal one wider
     * than tall.
     */
    static ScrollBar bar(SkinComponent panel, boolean vertical) {
        for (Component c : panel.getComponents()) {
            if (c instanceof ScrollBar && (c.getHeight() > c.getWidth()) == vertical) {
                return (ScrollBar) c;
            }
        }
        throw new AssertionError("no bar");
    }

    @Test
    void barsArrowsTrackThumbAndScriptsScrollTheContent() throws Exception {
        Object[] panel = id(2, 10, 0, -1);
        startPage(
                panel(2, 10, ROOT, 0, 0, 200, 100, 9, 400, 10, 300, 28, (byte) 0, 43, 10, 88, 0, 89, 0),
                panel(1, 11, panel, 0, 280, 50, 20, 12, 0xFF0000),
                panel(1, 12, ROOT, 300, 0, 50, 50, 87, regions(2, new Object[] {property(panel, 89, 0, 3, 50)})));
        SkinComponent view = Host.view(10);
        Component content = view.getContainer();
        ScrollBar vertical = bar(view, true);
        ScrollBar horizontal = bar(view, false);
        assertEquals(216, vertical.range);
        assertEquals(216, horizontal.range);

        // A press 3 pixels from the far end of either bar must move the content by 10.
        Host.press(vertical, 5, vertical.getHeight() - 3);
        assertEquals(-10, content.getY());
        Host.press(horizontal, horizontal.getWidth() - 3, 5);
        assertEquals(-10, content.getX());
        // A press 20 pixels from the end moves it a further 84. A press near the start end then
        // brings it back to -10.
        Host.press(vertical, 5, vertical.getHeight() - 20);
        assertEquals(-10 - 84, content.getY());
        Host.press(vertical, 5, 20);
        assertEquals(-10, content.getY());

        Host.press(vertical, 5, 18);
        // Dragging from y 18 by the bar's whole height goes past the end, so position stops at the
        // range, 216.
        Host.mouse(vertical, MouseEvent.MOUSE_DRAGGED, 5, 18 + vertical.getHeight(), MouseEvent.BUTTON1_MASK);
        assertEquals(216, vertical.position);
        assertEquals(-216, content.getY());
        // Red element 11 at content y 280 now shows at 280 - 216 = 64. Its 20-pixel height covers
        // y 64 to 83, so y 70 falls inside it.
        Host.waitPixel(view, 10, 70, 0xFF0000);

        Host.click(Host.view(12), 5, 5);
        // The script sets key 89 to 50, and the vertical bar and the content must follow.
        Host.waitFor("the script", () -> vertical.position == 50);
        assertEquals(-50, content.getY());
    }
}
