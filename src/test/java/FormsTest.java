/*
 * Drives a form page through Host and checks element text, view visibility and host.documents, the
 * list of documents the applet asked to show. write() builds the page fresh before each test: form
 * panel 20 holds a text field (21), a text area (22), a multi-select list (23), two radio buttons
 * in group "pay" (25, 26), a check box (27) and buttons 28, 29 and 32. Panels 30 and 31 show
 * validation errors, and drop-down 24 sits outside the form. Keys are sent with Host.key, text
 * with Host.type and clicks with Host.press, in the same order a user would produce them.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import core.GameState;
import core.PropertyKeys;
import core.ScrollBar;

/** Text field and area, lists, drop-downs, radio buttons, check boxes, validation, submit and clear. */
class FormsTest extends SiteTest {
    /**
     * Id of form panel 20; each field and button names it as its parent.
     */
    static final Object[] FORM = id(17, 20, 0, -1);
    static Object[] field(int type, int index, int y, Object... extra) {
        // Every field sits at x 10 and is 200x60; only y differs.
        return panel(type, index, FORM, 10, y, 200, 60, extra);
    }

    static Object[] button(int index, int y, Object[] link) {
        return panel(3, index, FORM, 300, y, 100, 30, 83, styled("Dialog", 14, 0, "Go", link));
    }

    @BeforeEach
    void write() throws Exception {
        // Field 21 starts as "Ann" with a 10-character limit in key76 and reports errors to panel
        // 30; list 23 reports to panel 31.
        startPage(
                panel(17, 20, ROOT, 0, 0, 800, 600, 102, new Object[] {1, "lang", "en"}),
                field(8, 21, 0, 3, "name", 85, "Ann", 76, 10, 72, options(3, true, false, false, false, false, 0, 0, 0, 0),
                        73, id(3, 30, 0, -1)),
                field(9, 22, 70, 3, "note", 85, "", 76, 200, 78, 3),
                field(10, 23, 140, 3, "colors", 78, 3, 79, selection(true, false, new String[] {"Red", "Green", "Blue"},
                        new Object[] {"r", "g", "b"}, new boolean[3]),
                        72, options(0, true, false, false, false, false, 0, 0, 0, 0), 73, id(3, 31, 0, -1)),
                field(12, 25, 210, 3, "p1", 75, "pay", 74, "card", 80, false),
                field(12, 26, 240, 3, "p2", 75, "pay", 74, "cash", 80, false),
                field(13, 27, 270, 3, "news", 80, false),
                button(28, 0, link(4, id(-1, -1, -1, -1), "", "", "scripts/order.php", "_self", "", "", "", "", "")),
                button(29, 40, link(6, "", "")),
                button(32, 80, link(5, "", "")),
                panel(3, 30, ROOT, 500, 0, 100, 30),
                panel(3, 31, ROOT, 500, 40, 100, 30),
                panel(11, 24, ROOT, 500, 100, 200, 60, 6, 0, 78, 2, 79, selection(false, true, new String[] {"S", "M", "L"},
                        new Object[] {link(2, "s.html", "a"), link(2, "m.html", "b"), link(2, "l.html", "c")}, new boolean[3])));
    }

    static String text(int index) {
        return Host.element(index).getString(PropertyKeys.key85);
    }

    static void key(int index, int code, int modifiers) {
        // CHAR_UNDEFINED means only the key code and modifiers drive the widget.
        Host.key(Host.view(index), code, KeyEvent.CHAR_UNDEFINED, modifiers);
    }

    static ScrollBar scrollBar(Component c) {
        // Returns the first ScrollBar child; an AssertionError means the view built none.
        for (Component child : ((java.awt.Container) c).getComponents()) {
            if (child instanceof ScrollBar) {
                return (ScrollBar) child;
            }
        }
        throw new AssertionError("no scroll bar");
    }

    @Test
    void theTextFieldEditsItsTextAndTheSubmitSendsTheForm() throws Exception {
        // Three right moves put the caret after "Ann", so "e" gives "Anne".
        for (int i = 0; i < 3; i++) {
            key(21, KeyEvent.VK_RIGHT, 0);
        }
        Host.type(Host.view(21), "e");
        assertEquals("Anne", text(21));
        // Backspace removes "e", left goes to column 2, and delete removes the second "n", leaving
        // "An".
        key(21, KeyEvent.VK_BACK_SPACE, 0);
        key(21, KeyEvent.VK_LEFT, 0);
        key(21, KeyEvent.VK_DELETE, 0);
        assertEquals("An", text(21));
        // Ctrl+A selects everything, so the typed address replaces the old text.
        key(21, KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK);
        Host.type(Host.view(21), "bob@ex.org");
        // Three shift-lefts select "org"; the typed text replaces it and is cut to 3 characters by
        // the 10-character limit.
        key(21, KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK);
        key(21, KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK);
        key(21, KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK);
        key(21, KeyEvent.VK_ENTER, 0);
        Host.type(Host.view(21), "com1234");
        assertEquals("bob@ex.com", text(21));
        // A press at x 2 puts the caret at column 0; the test expects ">" to leave the text as it
        // was.
        Host.press(Host.view(21), 2, 10);
        Host.type(Host.view(21), ">");
        assertEquals("bob@ex.com", text(21));

        // The second radio button turns the first off, and three presses leave the check box on,
        // giving news=On.
        Host.press(Host.view(25), 5, 5);
        Host.press(Host.view(26), 5, 5);
        Host.press(Host.view(27), 5, 5);
        Host.press(Host.view(27), 5, 5);
        Host.press(Host.view(27), 5, 5);
        assertFalse(Host.element(25).getBoolean(PropertyKeys.key80));
        // List rows are the font height plus 2, so row 2 starts at 2 * row.
        int row = Host.view(23).getFontMetrics(new Font("Dialog", Font.PLAIN, 12)).getHeight() + 2;
        Host.press(Host.view(23), 5, 2);
        // A control-click adds "Blue" to the "Red" chosen by the plain press, giving colors=r%20b.
        Host.mouse(Host.view(23), java.awt.event.MouseEvent.MOUSE_PRESSED, 5, 2 * row + 2,
                java.awt.event.MouseEvent.BUTTON1_MASK | InputEvent.CTRL_MASK);
        Host.press(Host.view(28), 5, 10);
        // Fields appear in page order, then the form's lang pair, with @ and space
        // percent-encoded.
        assertEquals(List.of(site.toURI() + "scripts/order.php?name=bob%40ex.com&note=&colors=r%20b&pay=cash&news=On&lang=en _self"),
                host.documents);
    }

    @Test
    void theTextAreaWrapsAndScrollsWithTheCaretAndItsScrollBar() throws Exception {
        Component area = Host.view(22);
        for (String line : new String[] {"a", "b", "c", "d"}) {
            Host.type(area, line);
            key(22, KeyEvent.VK_ENTER, 0);
        }
        Host.type(area, "e");
        ScrollBar bar = scrollBar(area);
        // Five rows give a range of 2 with the view at the end; a press on the top arrow moves one
        // step, to 1.
        assertEquals(2, bar.range);
        assertEquals(2, bar.position);
        Host.press(bar, 5, 2);
        assertEquals(1, bar.position);
        Host.type(area, "word ".repeat(12));
        assertEquals("a\nb\nc\nd" + "word ".repeat(12) + "\ne", text(22));
        assertTrue(bar.range > 2, "the long line wraps");
        assertTrue(bar.position > 1, "the view follows the caret");
    }

    /** Clears the text area, then types the rows of text with Enter between them. */
    static void rows(String... rows) {
        // The paint between keys lets the area redraw before the next key.
        key(22, KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK);
        Host.paint(Host.view(22));
        key(22, KeyEvent.VK_BACK_SPACE, 0);
        Host.paint(Host.view(22));
        for (int i = 0; i < rows.length; i++) {
            if (i > 0) {
                key(22, KeyEvent.VK_ENTER, 0);
            }
            Host.type(Host.view(22), rows[i]);
        }
    }

    @Test
    void theTextAreaCaretMovesByTextPositions() throws Exception {
        Component area = Host.view(22);
        ScrollBar bar = scrollBar(area);
        rows("", "", "", "");
        // Types until the text needs a scroll range of 2, then swaps the last character for a
        // space, which must keep that range.
        while (bar.range < 2) {
            Host.type(area, "x");
        }
        key(22, KeyEvent.VK_BACK_SPACE, 0);
        Host.type(area, " ");
        assertEquals(2, bar.range, "a space past a full row starts the next row");

        rows("ab", "cd", "ef");
        // Two ups from the end of "ef" reach the end of "ab"; right then steps over the newline to
        // the start of "cd".
        key(22, KeyEvent.VK_UP, 0);
        key(22, KeyEvent.VK_UP, 0);
        key(22, KeyEvent.VK_RIGHT, 0);
        Host.type(area, "X");
        assertEquals("ab\nXcd\nef", text(22));

        rows("ab", "x");
        key(22, KeyEvent.VK_LEFT, 0);
        Host.type(area, "Y");
        assertEquals("ab\nYx", text(22));

        rows("ab", "cdefgh");
        // A press at x 0 on the first row puts the caret before "ab".
        Host.press(area, 0, 2);
        Host.type(area, "X");
        assertEquals("Xab\ncdefgh", text(22));

        for (int enter = 0; enter < 2; enter++) {
            rows("abc", "def");
            key(22, KeyEvent.VK_UP, 0);
            key(22, KeyEvent.VK_LEFT, 0);
            // The selection runs from after "ab" to after "d"; typing replaces "c\nd" with X,
            // while Enter replaces it with a newline.
            key(22, KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK);
            key(22, KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK);
            Host.paint(area);
            if (enter == 1) {
                key(22, KeyEvent.VK_ENTER, 0);
            } else {
                Host.type(area, "X");
            }
            Host.paint(area);
            Host.type(area, "Y");
            assertEquals(enter == 1 ? "ab\nYef" : "abXYef", text(22));
        }
    }

    @Test
    void theDropDownExpandsScrollsAndRunsTheChosenValue() throws Exception {
        Component list = Host.view(24);
        int row = list.getFontMetrics(new Font("Dialog", Font.PLAIN, 12)).getHeight() + 2;
        // Opening moves the list onto the applet; choosing a row moves it back under view 1 and
        // shows the chosen link, m.html in target b.
        Host.press(list, 5, 5);
        assertSame(host.applet, list.getParent());
        ScrollBar bar = scrollBar(list);
        // A press near the bottom of the bar hits the lower arrow and scrolls one step.
        Host.press(bar, 5, bar.getHeight() - 2);
        assertEquals(1, bar.position);
        Host.press(list, 5, row + 2);
        assertSame(Host.view(1), list.getParent());
        assertTrue(Host.element(24).getList(PropertyKeys.key79).selected[1]);
        assertEquals(List.of(site.toURI() + "m.html b"), host.documents);
    }

    @Test
    void invalidFieldsStopTheSubmitAndShowTheirErrorsAndClearRestores() throws Exception {
        // Error panel 30 starts hidden; the invalid "Ann" makes button 29 show it and send
        // nothing.
        Component error = Host.view(30);
        assertFalse(error.isVisible());
        Host.press(Host.view(29), 5, 10);
        assertTrue(error.isVisible());
        assertEquals(List.of(), host.documents);
        key(21, KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK);
        Host.type(Host.view(21), "ann@ex.org");
        Host.press(Host.view(29), 5, 10);
        assertFalse(error.isVisible());
        // With the address valid, the empty list 23 shows panel 31 instead; after a row is chosen
        // the form goes to the script named by the form id, in target _blank.
        assertTrue(Host.view(31).isVisible());
        Host.press(Host.view(23), 5, 2);
        Host.press(Host.view(29), 5, 10);
        assertFalse(Host.view(31).isVisible());
        assertEquals(List.of(site.toURI() + "scripts/17_20_0_-1.php?name=ann%40ex.org&note=&colors=r&pay=&lang=en _blank"), host.documents);
        // Button 32 restores "Ann" and clears the list; "XAnn" shows that the caret is back at
        // column 0.
        Host.press(Host.view(32), 5, 10);
        assertEquals("Ann", text(21));
        assertFalse(Host.element(23).getList(PropertyKeys.key79).hasSelection());
        Host.type(Host.view(21), "X");
        assertEquals("XAnn", text(21));
        assertFalse(GameState.stopping);
    }
}
