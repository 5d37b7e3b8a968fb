/*
 * Builds pages whose elements carry key-87 scripts keyed by region, sends mouse, focus and key
 * events to their views, and waits on the element properties those scripts change. In counted,
 * each region gets a step that adds one to its own counter key, so a counter above zero proves the
 * region ran. The other tests chain many step kinds on one target, make a run jump before its
 * first step, and check that leaving the page stops the page's runners while a group's shared
 * runner keeps going.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import core.Element;
import core.GameState;
import core.MouseHandler;
import core.PropertyKeys;

/** Element scripts run on their regions' events, and each kind of step does its part. */
class ScriptsTest extends SiteTest {
    /**
     * This id is the target of steps that change the element whose script runs them, as counted
     * and waitCount show.
     */
    static final Object[] SELF = id(-2, -2, -2, -2);
    /**
     * These are the counter keys by region number. Region 0 uses key 24, region 12 uses key 51 and
     * region 14 uses key 54.
     */
    static final int[] COUNTERS = {24, 25, 26, 27, 29, 30, 39, 40, 41, 42, 94, 108, 51, 53, 54};

    /** Each listed region adds 1 to its own counter key; the counters start at 0. */
    static Object[] counted(int... regions) {
        // The pairs alternate each region number with a one-step list. For counted(13, 14), that
        // gives 13 with a step on key 53, then 14 with a step on key 54.
        Object[] pairs = new Object[regions.length * 2];
        for (int i = 0; i < regions.length; i++) {
            pairs[2 * i] = regions[i];
            pairs[2 * i + 1] = new Object[] {property(SELF, COUNTERS[regions[i]], 1, 0, 1)};
        }
        // Fifteen counter keys set to zero, then key 87 with the regions, make 32 entries.
        Object[] all = new Object[COUNTERS.length * 2 + 2];
        for (int i = 0; i < COUNTERS.length; i++) {
            all[2 * i] = COUNTERS[i];
            all[2 * i + 1] = 0;
        }
        all[all.length - 2] = 87;
        all[all.length - 1] = regions(pairs);
        return all;
    }

    static void waitCount(int index, int region) {
        // This polls for up to ten seconds until the region's counter on element index is above
        // zero.
        Host.waitFor("region " + region + " of " + index, () -> Host.element(index).getInt(COUNTERS[region]) > 0);
    }

    /**
     * Writes pub.dat naming pages one and two with the given groups, the first page's elements and
     * an empty page two, then starts with EXTERNAL=OFF.
     */
    void start(Object[] groups, Object[]... elements) throws Exception {
        gzip(new File(site, "pub.dat"), pub(1, new Object[] {1, "one", 2, "two"}, 1, 2, new Object[] {3, 4, false},
                new Object[0], new Object[0], groups));
        writePage(elements);
        gzip(new File(site, "pages/two"), page(panel(0, 2, id(-1, -1, -1, -1), 0, 0, 800, 600)));
        host = Host.start(site, "EXTERNAL=OFF");
    }

    @Test
    void eachRegionRunsOnItsEvent() throws Exception {
        start(new Object[0],
                panel(8, 46, ROOT, 0, 0, 200, 30, append(new Object[] {85, "", 76, 20}, counted(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11))),
                panel(10, 47, ROOT, 0, 50, 200, 60, append(new Object[] {78, 3, 79, selection(false, false, new String[] {"a"},
                        new Object[] {"a"}, new boolean[1])}, counted(12))),
                panel(13, 48, ROOT, 0, 120, 200, 30, append(new Object[] {80, false}, counted(13, 14))),
                panel(24, 49, ROOT, 0, 160, 100, 30, append(new Object[] {100, "OK"}, counted(2))));
        Component field = Host.view(46);
        // Regions 0 and 1 are expected to run with no event sent, once the page is shown.
        waitCount(46, 0);
        waitCount(46, 1);
        // Each mouse event kind is sent once with the left button, then a right click, focus
        // gained and lost, and a typed x, so regions 2 to 11 have had their events before they are
        // awaited.
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED,
                MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_EXITED}) {
            Host.mouse(field, id, 5, 5, MouseEvent.BUTTON1_MASK);
        }
        Host.mouse(field, MouseEvent.MOUSE_CLICKED, 5, 5, MouseEvent.BUTTON3_MASK);
        Host.onEventThread(() -> {
            for (FocusListener l : field.getFocusListeners()) {
                l.focusGained(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
                l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
            }
        });
        Host.type(field, "x");
        for (int region = 2; region <= 11; region++) {
            waitCount(46, region);
        }
        // The private pendingEvents vector is read through reflection. After all these events it
        // may hold at most one entry.
        Field handled = MouseHandler.class.getDeclaredField("pendingEvents");
        handled.setAccessible(true);
        assertTrue(((Vector<?>) handled.get(Host.element(46).mouseHandler)).size() <= 1, "handled events are not kept");
        Host.press(Host.view(47), 5, 5);
        waitCount(47, 12);
        Host.press(Host.view(48), 5, 5);
        waitCount(48, 13);
        // Region 14 is awaited only after a second press on element 48, whose key 80 starts false.
        Host.press(Host.view(48), 5, 5);
        waitCount(48, 14);
        // Element 49's key 100 is "OK", and its view is expected to hold a Button with that label
        // as its first child.
        Button button = (Button) Host.view(49).getComponent(0);
        assertEquals("OK", button.getLabel());
        Host.mouse(button, MouseEvent.MOUSE_CLICKED, 5, 5, MouseEvent.BUTTON1_MASK);
        waitCount(49, 2);
    }

    @Test
    void stepsSetPropertiesCommandsMovesLoopsVisibilityLinksScriptsAndTheShop() throws Exception {
        Object[] target = id(1, 40, 0, -1);
        Object[] hidden = id(1, 42, 0, -1);
        // All the property steps target element 40. Key 24 starts at 0 and must end at 3, so the
        // step(3, 7, 2, ...) after its increment has to repeat it. Key 25 is set only by the last
        // step.
        Object[] steps = {
            property(target, 12, 0, 5, 200),
            property(target, 12, 1, 6, 300),
            property(target, 12, 2, 7, 50),
            property(target, 19, 1, 0, 100),
            property(target, 13, 0, 3, 0x123456),
            property(target, 93, 0, 0, new Object[0]),
            property(target, 24, 1, 0, 1),
            step(3, 7, 2, (byte) 0),
            step(5, hidden, (byte) 1),
            step(5, id(1, 43, 0, -1), (byte) 2),
            move(target, new int[] {10, 10, 50, 50}, false, new int[] {30, 20, 60, 40, 3, 5}),
            step(2, 10),
            step(4, link(2, "page.html", "f")),
            step(5, id(19, 4, 3, 0), (byte) 0),
            step(8, (byte) 0, ""),
            step(8, (byte) 1, "basket"),
            property(target, 25, 0, 3, 1)};
        start(new Object[0],
                panel(1, 40, ROOT, 300, 300, 80, 80, 12, 0x000000, 13, 0, 19, 200, 24, 0, 25, 0),
                panel(17, 45, ROOT, 0, 0, 100, 100),
                panel(1, 41, id(17, 45, 0, -1), 0, 0, 50, 50, 87, regions(2, steps)),
                panel(1, 42, ROOT, 200, 0, 50, 50),
                panel(1, 43, ROOT, 200, 100, 50, 50, 105, true));
        Host.click(Host.view(41), 5, 5);
        Element element = Host.element(40);
        // Key 25 changes only in the final step, so reaching 1 marks the end of the run.
        Host.waitFor("the last step", () -> element.getInt(PropertyKeys.key25) == 1);
        // The three key-12 steps touch the colour in turn, and together they are expected to give
        // red 200, green 255 and blue 0.
        assertEquals(new Color(200, 255, 0), element.getColor(PropertyKeys.key12));
        assertEquals(255, element.getInt(PropertyKeys.key19));
        assertEquals(new Color(0x123456), element.getColor(PropertyKeys.key13));
        assertEquals(3, element.getInt(PropertyKeys.key24));
        assertSame(element.view, Host.view(1).getComponent(0));
        // Element 42 is hidden by its step, but element 43, with key 105 true, stays visible
        // despite the step aimed at it.
        assertFalse(Host.view(42).isVisible());
        assertTrue(Host.view(43).isVisible());
        // The move's second rectangle, 30, 20, 60, 40, is where the view must end.
        assertEquals(new Rectangle(30, 20, 60, 40), element.view.getBounds());
        String base = site.toURI().toString();
        // The expected documents are, in order, the link step, the step on id(19, 4, 3, 0), and
        // the two shop steps with empty and "basket" names.
        assertEquals(List.of(base + "page.html f", base + "scripts/open_3_4.htm OLE_3_4",
                base + "scripts/shop/add.php shop_control", base + "scripts/shop/basket.php basket"), host.documents);
    }

    @Test
    void aJumpBeforeTheFirstStepAMissingOwnerAndAFailingStepLetTheRunEndAndStartAgain() throws Exception {
        // step(3, -5, ...) jumps before the first step, and step(6, ...) names element 99, which
        // is not on the page. The run must still reach the key-25 step.
        Object[] steps = {property(SELF, 24, 1, 0, 1), step(3, -5, 1, (byte) 1), step(6, id(1, 99, 0, -1)),
            property(SELF, 25, 1, 0, 1), property(SELF, 12, 0, 5, 300)};
        startPage(panel(1, 40, ROOT, 0, 0, 50, 50, 24, 0, 25, 0, 87, regions(2, steps)));
        Element element = Host.element(40);
        Host.click(Host.view(40), 5, 5);
        Host.waitFor("the end of the run", () -> element.getInt(PropertyKeys.key25) == 1 && GameState.activeRunners.isEmpty());
        // Key 24 is set only by the first step, so 2 means that step ran twice in one run.
        assertEquals(2, element.getInt(PropertyKeys.key24));
        Host.click(Host.view(40), 5, 5);
        // A second click must start a new run, since the first one ended and left no runner.
        Host.waitFor("the second run", () -> element.getInt(PropertyKeys.key25) == 2);
    }

    @Test
    void restoringBoundsAndNavigationStopPageRunnersButNotSharedOnes() throws Exception {
        // Each pass adds one to key 24 and then jumps back, so key 24 keeps growing while its
        // runner is alive.
        Object[] loop = {property(SELF, 24, 1, 0, 1), step(2, 20), step(3, 1, 0, (byte) 0)};
        // Element 50 is written into group 5 of pub.dat rather than into the page. Its parent id
        // ends in 5, like element 11's key-1 id.
        Object[] group = {panel(1, 50, id(16, 0, 0, 5), 0, 0, 50, 50, 1, id(1, 50, 0, 5), 24, 0, 87, regions(1, loop))};
        start(new Object[] {5, group},
                panel(1, 40, ROOT, 300, 300, 80, 80, 24, 0, 25, 0, 87, regions(1, loop)),
                panel(16, 11, ROOT, 0, 100, 200, 30, 1, id(16, 11, 0, 5)),
                panel(1, 44, ROOT, 0, 0, 50, 50, 87, regions(2, new Object[] {
                    move(id(1, 40, 0, -1), new int[] {0, 0, 10, 10}, false, new int[] {5, 5, 20, 20, 1, 1}),
                    property(id(1, 40, 0, -1), 25, 0, 3, 1), step(2, 500), step(6, id(1, 40, 0, -1)), step(8, (byte) 3, "")})));
        Element page = Host.element(40);
        Element shared = Host.element(50);
        Host.waitFor("both loops", () -> page.getInt(PropertyKeys.key24) > 1 && shared.getInt(PropertyKeys.key24) > 1);
        // Element 44's script moves element 40, sets its key 25, runs its remaining steps and ends
        // on page two.
        Host.click(Host.view(44), 5, 5);
        Host.waitFor("the move", () -> page.getInt(PropertyKeys.key25) == 1);
        // readBounds gives the moved rectangle first, and after page two is shown it gives element
        // 40's written bounds again.
        assertEquals(new Rectangle(5, 5, 20, 20), page.readBounds());
        host.waitPage(2);
        assertEquals(new Rectangle(300, 300, 80, 80), page.readBounds());
        // Both counters are read after the switch. The shared one must then grow by more than two
        // while the page one stays still.
        int stopped = page.getInt(PropertyKeys.key24);
        int running = shared.getInt(PropertyKeys.key24);
        Host.waitFor("the shared loop", () -> shared.getInt(PropertyKeys.key24) > running + 2);
        assertEquals(stopped, page.getInt(PropertyKeys.key24));
    }
}
