/*
 * Starts the host on a local site and on an http URL. Offline, page 3 named in pub.dat becomes the
 * current page, its root view is the applet's first child, one document naming scripts/3_size.html
 * is recorded, and the root's colour fills the centre. Over http with TID=none no client is set
 * and no components are added; only text painted across the top of a white applet shows.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.List;

import org.junit.jupiter.api.Test;

import core.GameState;

/** The engine starts offline; over http without a valid TID only the demo message shows. */
class StartTest extends SiteTest {
    @Test
    void offlineTheStartPageIsReadBuiltAndShown() throws Exception {
        gzip(new File(site, "pub.dat"), pub(3, new Object[] {3, "start.dat"}, 3, 3,
                new Object[0], new Object[0], new Object[0], new Object[0]));
        gzip(new File(site, "pages/start.dat"), page(panel(0, 3, id(-1, -1, -1, -1), 0, 0, 800, 600, 12, 0x336699)));
        host = Host.start(site);
        assertEquals(3, GameState.currentPage);
        assertSame(Host.view(3), host.applet.getComponent(0));
        assertEquals(List.of(site.toURI() + "scripts/3_size.html his"), host.documents);
        Host.waitPixel(host.applet, 400, 300, 0x336699);
    }

    @Test
    void overHttpWithoutTidThePageIsTheDemoMessage() throws Exception {
        // Cleared first, so the null check shows that open set nothing.
        GameState.client = null;
        host = Host.open(new URL("http://localhost/site/"), "TID=none");
        assertNull(GameState.client);
        assertEquals(0, host.applet.getComponentCount());
        BufferedImage image = Host.paint(host.applet);
        assertEquals(0xFFFFFF, image.getRGB(400, 300) & 0xFFFFFF);
        boolean text = false;
        for (int x = 5; x < 200; x++) {
            text |= (image.getRGB(x, 15) & 0xFFFFFF) == 0;
        }
        assertTrue(text);
    }
}
