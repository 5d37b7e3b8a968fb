/*
 * Builds four toggle buttons, each a type-7 parent with four type-15 state children coloured by
 * STATE_COLOURS, and drives them with mouse events. state reads key63, the current state, and
 * waitPixel confirms that the shown child follows it. Buttons 11 and 12 share group "g", and
 * button 13 has popup set with key67 pointing at panel 60.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

import core.PropertyKeys;
import core.SkinComponent;

/** Toggle buttons follow the mouse through their states, groups keep one selected, pop-ups show their menu. */
class ToggleTest extends SiteTest {
    static final int[] STATE_COLOURS = {0x808080, 0xFFFF00, 0xFF0000, 0x00FF00};
    static Object[][] toggle(int index, int x, String group, boolean popup, Object... extra) {
        // Index layout: the button is index, its state children are index*10 to index*10+3, and
        // each child's key 64 is its state number.
        Object[][] parts = new Object[5][];
        Object[] base = {63, (byte) 0, 65, group, 66, popup};
        Object[] all = append(base, extra);
        parts[0] = panel(7, index, ROOT, x, 0, 60, 30, all);
        for (int s = 0; s < 4; s++) {
            parts[s + 1] = panel(15, index * 10 + s, id(7, index, 0, -1), 0, 0, 60, 30, 12, STATE_COLOURS[s], 64, (byte) s);
        }
        return parts;
    }

    static byte state(int index) {
        return Host.element(index).getByte(PropertyKeys.key63);
    }

    @Test
    void statesFollowTheMouseGroupsKeepOneSelectedAndPopupsShowTheirMenu() throws Exception {
        Object[][] all = new Object[21][];
        System.arraycopy(toggle(10, 0, "", false), 0, all, 0, 5);
        System.arraycopy(toggle(11, 100, "g", false), 0, all, 5, 5);
        System.arraycopy(toggle(12, 200, "g", false), 0, all, 10, 5);
        System.arraycopy(toggle(13, 300, "menu", true, 67, id(1, 60, 0, -1)), 0, all, 15, 5);
        all[20] = panel(1, 60, ROOT, 0, 100, 100, 100);
        startPage(all);

        SkinComponent plain = Host.view(10);
        Host.waitPixel(plain, 30, 15, STATE_COLOURS[0]);
        // A plain button goes from 0 to 1 on enter, 2 on press, back to 1 on release and 0 on
        // exit.
        Host.mouse(plain, MouseEvent.MOUSE_ENTERED, 5, 5, 0);
        assertEquals(1, state(10));
        Host.waitPixel(plain, 30, 15, STATE_COLOURS[1]);
        Host.press(plain, 5, 5);
        assertEquals(2, state(10));
        Host.mouse(plain, MouseEvent.MOUSE_RELEASED, 5, 5, MouseEvent.BUTTON1_MASK);
        assertEquals(1, state(10));
        Host.mouse(plain, MouseEvent.MOUSE_EXITED, 5, 5, 0);
        assertEquals(0, state(10));

        // In group g a press leaves state 3 and key80 set; pressing 12 then puts 11 back to 0 with
        // key80 false, so only one stays selected.
        Host.press(Host.view(11), 5, 5);
        assertEquals(3, state(11));
        Host.press(Host.view(12), 5, 5);
        assertEquals(3, state(12));
        assertEquals(0, state(11));
        assertFalse(Host.element(11).getBoolean(PropertyKeys.key80));
        assertTrue(Host.element(12).getBoolean(PropertyKeys.key80));
        Host.waitPixel(Host.view(12), 30, 15, STATE_COLOURS[3]);

        assertFalse(Host.view(60).isVisible());
        Host.mouse(Host.view(13), MouseEvent.MOUSE_ENTERED, 5, 5, 0);
        assertTrue(Host.view(60).isVisible());
        // A release on the page root, view 1, must close the menu that entering button 13 opened.
        Host.mouse(Host.view(1), MouseEvent.MOUSE_RELEASED, 5, 5, MouseEvent.BUTTON1_MASK);
        assertFalse(Host.view(60).isVisible());
    }
}
