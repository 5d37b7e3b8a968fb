/*
 * Builds a two-page site whose type-16 elements carry level 5, the code of the one shared group in
 * pub.dat. It checks that the group's views hang under page one's element, that the group's own
 * link moves to page two, and that the same view objects then hang under page two's element.
 */
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;

import org.junit.jupiter.api.Test;

import core.SkinComponent;

/** A type-16 element shows its shared page group, built once and re-attached later. */
class SharedGroupTest extends SiteTest {
    @Test
    void theGroupIsBuiltOnTheFirstVisitAndReattachedOnTheNext() throws Exception {
        // Element 51 names parent index 99, which no element has, so element 52 after it shows
        // that building goes on past it.
        Object[] group = {panel(3, 50, id(16, 0, 0, 5), 0, 0, 200, 30, 12, 0xFF0000,
                83, styled("Dialog", 14, 0, "Page two", jump(2))),
            panel(1, 51, id(3, 99, 0, 5), 0, 0, 10, 10), panel(1, 52, id(16, 0, 0, 5), 0, 0, 10, 10)};
        gzip(new File(site, "pub.dat"), pub(1, new Object[] {1, "one", 2, "two"}, 1, 1,
                new Object[0], new Object[0], new Object[0], new Object[] {5, group}));
        for (int n = 1; n <= 2; n++) {
            gzip(new File(site, "pages/" + (n == 1 ? "one" : "two")), page(panel(0, n, id(-1, -1, -1, -1), 0, 0, 800, 600),
                    panel(16, 10 + n, id(0, n, 0, -1), 0, 100, 200, 30, 1, id(16, 10 + n, 0, 5))));
        }
        host = Host.start(site);
        SkinComponent shared = Host.view(50);
        assertSame(Host.view(11), shared.getParent());
        assertSame(Host.view(11), Host.view(52).getParent(), "built past an element whose owner is missing");
        // The text styled lays out from x 2, so x 5 hits the P of "Page two" and follows its jump
        // to page 2.
        Host.press(shared, 5, 10);
        host.waitPage(2);
        assertSame(shared, Host.view(50));
        assertSame(Host.view(12), shared.getParent());
        // Page two's element sits at y 100, so applet point 150,110 is 150,10 inside the red
        // shared panel.
        Host.waitPixel(host.applet, 150, 110, 0xFF0000);
    }
}
