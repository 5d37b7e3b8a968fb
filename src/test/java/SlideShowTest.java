/*
 * Runs three slide shows on one page and polls each one's current slide, stored in key52, for two
 * seconds to check the order they pass through and where they stop. show builds a type-4 parent
 * followed by its slides as type-14 children indexed index*10+s, each with key 54 set to 150.
 * record keeps only changes, so each list holds the distinct sequence seen.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import core.PropertyKeys;

/** The slide show advances after each slide's delay, bounces when alternating and stops after its cycles. */
class SlideShowTest extends SiteTest {
    static Object[][] show(int index, int y, boolean alternate, int slides) {
        Object[][] parts = new Object[slides + 1][];
        parts[0] = panel(4, index, ROOT, 0, y, 100, 50, 51, slides, 52, 0, 55, alternate, 56, 1);
        for (int s = 0; s < slides; s++) {
            parts[s + 1] = panel(14, index * 10 + s, id(4, index, 0, -1), 0, 0, 100, 50, 53, s, 54, 150);
        }
        return parts;
    }

    static void record(List<Integer> seen, int index) {
        int now = Host.element(index).getInt(PropertyKeys.key52);
        if (seen.isEmpty() || seen.get(seen.size() - 1) != now) {
            seen.add(now);
        }
    }

    @Test
    void slidesAdvanceBounceAndStopAfterTheirCycles() throws Exception {
        Object[][] all = new Object[10][];
        System.arraycopy(show(10, 0, true, 3), 0, all, 0, 4);
        System.arraycopy(show(11, 100, false, 3), 0, all, 4, 4);
        System.arraycopy(show(12, 200, true, 1), 0, all, 8, 2);
        startPage(all);
        List<Integer> bouncing = new ArrayList<>();
        List<Integer> wrapping = new ArrayList<>();
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            record(bouncing, 10);
            record(wrapping, 11);
            Thread.sleep(10);
        }
        // The alternating show bounces 0, 1, 2, 1, 0 and stops there; the plain one runs 0, 1, 2
        // once without wrapping back to 0.
        assertEquals(List.of(0, 1, 2, 1, 0), bouncing);
        assertEquals(List.of(0, 1, 2), wrapping);
        assertEquals(0, Host.element(12).getInt(PropertyKeys.key52), "a single alternating slide stays");
        // Visibility must match where each show stopped: slide 100 of show 10 and slide 112 of
        // show 11.
        assertTrue(Host.view(100).isVisible());
        assertFalse(Host.view(101).isVisible() || Host.view(102).isVisible() || Host.view(110).isVisible());
        assertTrue(Host.view(112).isVisible());
    }
}
