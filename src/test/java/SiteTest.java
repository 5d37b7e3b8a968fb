import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** A test's site folder and the host that runs it; most tests show one page, page 1, on a white root. */
abstract class SiteTest extends SiteWriter {
    /**
     * The id of page 1's root panel, as writePage builds it. It is the parent for top-level
     * elements.
     */
    static final Object[] ROOT = id(0, 1, 0, -1);
    @TempDir
    File site;
    Host host;

    @AfterEach
    void close() {
        // Host stays null when a test fails before starting it.
        if (host != null) {
            host.close();
        }
    }

    /** Writes pages/one: the root panel of page 1, then the elements. */
    void writePage(Object[]... elements) throws Exception {
        // The root panel always goes first, so the callers' elements follow it from slot 1.
        Object[][] all = new Object[elements.length + 1][];
        all[0] = panel(0, 1, id(-1, -1, -1, -1), 0, 0, 800, 600);
        System.arraycopy(elements, 0, all, 1, elements.length);
        gzip(new File(site, "pages/one"), page(all));
    }

    /** Writes a site of that one page and shows it, with no history frame. */
    void startPage(Object[]... elements) throws Exception {
        gzip(new File(site, "pub.dat"), pub(1, new Object[] {1, "one"}, 1, 1, new Object[0], new Object[0], new Object[0], new Object[0]));
        writePage(elements);
        host = Host.start(site, "EXTERNAL=OFF");
    }
}
