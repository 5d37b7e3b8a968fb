/*
 * Before each test, writes a site whose pub.dat names pages one, two and three. Page one holds
 * jump links to pages two and three, and no file is written for page three. The tests press those
 * links, wait on GameState and the applet's first component, and compare the documents recorded by
 * Host. These are history and page scripts with default parameters, only the page script with
 * EXTERNAL=OFF, and no page change when loading page three fails.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import core.GameState;

/** Jump links, Start.showPage, the history frame, page scripts and a failed page load. */
class PagesTest extends SiteTest {
    @BeforeEach
    void write() throws Exception {
        gzip(new File(site, "pub.dat"), pub(1, new Object[] {1, "one", 2, "two", 3, "missing"}, 1, 1,
                new Object[] {2, 7, false}, new Object[0], new Object[0], new Object[0]));
        gzip(new File(site, "pages/one"), page(panel(0, 1, id(-1, -1, -1, -1), 0, 0, 800, 600),
                panel(3, 10, ROOT, 0, 0, 300, 30, 83, styled("Dialog", 14, 0, "Page two", jump(2))),
                panel(3, 11, ROOT, 0, 40, 300, 30, 83, styled("Dialog", 14, 0, "Page three", jump(3)))));
        gzip(new File(site, "pages/two"), page(panel(0, 2, id(-1, -1, -1, -1), 0, 0, 800, 600)));
    }

    @Test
    void aJumpLinkLoadsItsPageAndItsScriptsAndShowPageGoesBack() throws Exception {
        host = Host.start(site);
        Host.press(Host.view(10), 5, 10);
        host.waitPage(2);
        String base = site.toURI().toString();
        // The list is sorted, so the check does not depend on which of the three documents is
        // recorded first.
        assertEquals(List.of(base + "scripts/1_size.html his", base + "scripts/2_size.html his",
                base + "scripts/open_2_7.htm OLE_2_7"), host.documents.stream().sorted().toList());
        // Going back to page 1 is expected to add the close script for the page-2 entry as the
        // fourth document.
        host.applet.showPage(1);
        host.waitPage(1);
        assertEquals(base + "scripts/close_2_7.htm OLE_2_7", host.documents.get(3));
        Object shown = host.applet.getComponent(0);
        // Showing the page already on screen must keep the same component, and the 200 ms pause
        // gives an unwanted reload time to happen.
        host.applet.showPage(1);
        Thread.sleep(200);
        assertSame(shown, host.applet.getComponent(0));
    }

    @Test
    void withExternalOffNoHistoryDocumentIsOpened() throws Exception {
        host = Host.start(site, "EXTERNAL=OFF");
        Host.press(Host.view(10), 5, 10);
        host.waitPage(2);
        assertEquals(List.of(site.toURI() + "scripts/open_2_7.htm OLE_2_7"), host.documents);
    }

    @Test
    void aPageThatFailsToLoadLeavesTheCurrentOneAndLinksWork() throws Exception {
        host = Host.start(site);
        Object shown = host.applet.getComponent(0);
        Host.press(Host.view(11), 5, 10);
        Host.waitFor("the failed load", () -> !GameState.stopping && GameState.currentPage == 1);
        // The failed load of page three must leave page one's component in place, and the next
        // link must still work.
        assertSame(shown, host.applet.getComponent(0));
        Host.press(Host.view(10), 5, 10);
        host.waitPage(2);
        assertFalse(GameState.stopping);
    }
}
