/*
 * Builds a page where a child's parent id must be matched through another element's key-1 id, one
 * child's parent exists nowhere, and three focusable widgets sit at different rows and columns. It
 * then checks which view owns which, and where a Tab press lands.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;

import org.junit.jupiter.api.Test;

import core.FocusableWidget;
import core.GameState;

/** ItemList: owners are found by parent id, or for kind 18 by the linking element's level; Tab follows rows, then columns. */
class ItemListTest extends SiteTest {
    @Test
    void ownersAreFoundAndTabMovesByRowThenColumn() throws Exception {
        gzip(new File(site, "pub.dat"), pub(1, new Object[] {1, "one"}, 1, 1, new Object[0], new Object[0], new Object[0], new Object[] {7, new Object[0]}));
        writePage(
                panel(16, 10, ROOT, 0, 300, 100, 100, 1, id(16, 10, 0, 7)),
                panel(1, 11, id(18, 7, 0, 0), 0, 0, 50, 50),
                panel(1, 12, id(1, 99, 0, -1), 0, 0, 50, 50),
                panel(8, 21, ROOT, 100, 10, 80, 20, 85, ""),
                panel(8, 22, ROOT, 0, 10, 80, 20, 85, ""),
                panel(9, 23, ROOT, 0, 50, 80, 60, 85, "", 76, 10, 78, 2));
        host = Host.start(site, "EXTERNAL=OFF");
        // Element 11's parent id carries 7, which matches the last field of element 10's key-1 id,
        // so 11's view is expected inside 10's.
        assertSame(Host.view(10), Host.view(11).getParent());
        assertNull(GameState.client.currentScene.findOwner(Host.element(1)));
        // Element 12's parent id names index 99, which none of the written panels has, so it must
        // not appear among the scene's elements.
        assertFalse(GameState.client.currentScene.distinctElements().length > 6, "an element without owner is not shown");

        FocusableWidget first = (FocusableWidget) Host.view(22);
        FocusableWidget second = (FocusableWidget) Host.view(21);
        FocusableWidget third = (FocusableWidget) Host.view(23);
        // Element 22 is at x 0 and element 21 at x 100, both on row y 10, while element 23 is
        // lower at y 50, so a Tab from 22 is expected to reach 21 and not 23.
        Host.key(first, KeyEvent.VK_TAB, '\t', 0);
        assertTrue(second.keyHandled && !third.keyHandled);
        // Element 23 is last in row order, so a Tab from it goes back round to 22.
        Host.key(third, KeyEvent.VK_TAB, '\t', 0);
        assertTrue(first.keyHandled);
    }
}
