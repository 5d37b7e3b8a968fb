import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import core.FocusableWidget;
import core.GameState;

/** ItemList: owners are found by parent id, or for kind 18 by the linking element's level; Tab follows rows, then columns. */
class ItemListTest extends SiteWriter {
    @TempDir
    File site;
    Host host;

    @AfterEach
    void close() {
        host.close();
    }

    @Test
    void ownersAreFoundAndTabMovesByRowThenColumn() throws Exception {
        Object[] root = id(0, 1, 0, -1);
        gzip(new File(site, "pub.dat"), pub(1, new Object[] {1, "one"}, 1, 1, new Object[0], new Object[0], new Object[0], new Object[] {7, new Object[0]}));
        gzip(new File(site, "pages/one"), page(panel(0, 1, id(-1, -1, -1, -1), 0, 0, 800, 600),
                panel(16, 10, root, 0, 300, 100, 100, 1, id(16, 10, 0, 7)),
                panel(1, 11, id(18, 7, 0, 0), 0, 0, 50, 50),
                panel(1, 12, id(1, 99, 0, -1), 0, 0, 50, 50),
                panel(8, 21, root, 100, 10, 80, 20, 85, ""),
                panel(8, 22, root, 0, 10, 80, 20, 85, ""),
                panel(9, 23, root, 0, 50, 80, 60, 85, "", 76, 10, 78, 2)));
        host = Host.start(site, "EXTERNAL=OFF");
        assertSame(Host.view(10), Host.view(11).getParent());
        assertNull(GameState.client.currentScene.findOwner(Host.element(1)));
        assertFalse(GameState.client.currentScene.distinctKeys().length > 6, "an element without owner is not shown");

        FocusableWidget first = (FocusableWidget) Host.view(22);
        FocusableWidget second = (FocusableWidget) Host.view(21);
        FocusableWidget third = (FocusableWidget) Host.view(23);
        Host.key(first, KeyEvent.VK_TAB, '\t', 0);
        assertTrue(second.keyHandled && !third.keyHandled);
        Host.key(third, KeyEvent.VK_TAB, '\t', 0);
        assertTrue(first.keyHandled);
    }
}
