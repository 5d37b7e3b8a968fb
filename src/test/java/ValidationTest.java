/*
 * Checks key72 validation on a form holding a text field, a list, two group members and a type-13
 * element, each with its own error panel. submit presses the Send button, element 28, whose link
 * has type 6, and counts host.documents to learn whether the form was sent. The other fields are
 * made valid first, so the case table exercises the text field alone; then each other field is
 * made invalid in turn to show its own error.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;


import org.junit.jupiter.api.Test;

import core.Element;
import core.PropertyKeys;
import core.ViewOptions;

/** Form validation: each rule of key72 decides whether the submit goes ahead and shows or hides the error target. */
class ValidationTest extends SiteTest {
    static final Object[] FORM = id(17, 20, 0, -1);
    /**
     * Builds a required field named "f" plus index at y index*10 on the form; key73 names its
     * error panel, the type-1 element with index error.
     */
    static Object[] required(int index, int type, int error, Object... extra) {
        Object[] base = {3, "f" + index, 72, options(0, true, false, false, false, false, 0, 0, 0, 0), 73, id(1, error, 0, -1)};
        Object[] all = append(base, extra);
        return panel(type, index, FORM, 0, index * 10, 100, 20, all);
    }

    /** Submits and tells whether the form was sent; the error target must be shown exactly when it was not. */
    boolean submit(int error) {
        // The form counts as sent only when the press added a document.
        int sent = host.documents.size();
        Host.press(Host.view(28), 5, 10);
        boolean valid = host.documents.size() > sent;
        assertEquals(!valid, Host.view(error).isVisible(), "sent: " + valid);
        return valid;
    }

    @Test
    void eachRuleStopsTheSubmitAndShowsItsErrorUntilTheValueIsValid() throws Exception {
        // Element 26 shares group g with 25, but its later key72 pair replaces the required
        // options, since element keeps the last pair per key; 25 stays off, so group g passes only
        // while 26 is on.
        startPage(
                panel(17, 20, ROOT, 0, 0, 400, 400),
                required(21, 8, 30, 85, "", 76, 20),
                required(23, 10, 31, 78, 2, 79, selection(false, false, new String[] {"a", "b"}, new Object[] {"a", "b"}, new boolean[2])),
                required(25, 12, 32, 75, "g", 74, "x", 80, false),
                required(26, 12, 32, 75, "g", 74, "y", 80, false, 72, options(0, false, false, false, false, false, 0, 0, 0, 0)),
                required(27, 13, 33, 80, false),
                panel(3, 28, FORM, 300, 0, 100, 30, 83, styled("Dialog", 14, 0, "Send", link(6, "", ""))),
                panel(1, 30, ROOT, 500, 0, 10, 10), panel(1, 31, ROOT, 500, 20, 10, 10),
                panel(1, 32, ROOT, 500, 40, 10, 10), panel(1, 33, ROOT, 500, 60, 10, 10));
        Element text = Host.element(21);
        Element list = Host.element(23);
        // These three steps make the list and the type-12 and type-13 elements valid before the
        // cases run.
        list.getList(PropertyKeys.key79).select(0);
        Host.element(26).putBoolean(PropertyKeys.key80, true);
        Host.element(27).putBoolean(PropertyKeys.key80, true);

        // Each case holds options, a text value and the expected outcome; ViewOptions takes the
        // eleven values in the order options() writes them. Kind 1 reads the value as a number:
        // with min 1 and max 10, the values 0, 11 and x fail; with min 3, 2 fails but 300 passes,
        // so the bound is on the value, not its length. Kind 2 bounds length: with 2 to 4, a and
        // abcde fail.
        Object[][] cases = {
            {new ViewOptions((byte) 0, false, true, false, false, false, false, 0, 0, 0, 0), "", false},
            {new ViewOptions((byte) 1, false, false, false, false, false, false, 0, 0, 0, 0), "", true},
            {new ViewOptions((byte) 1, false, false, true, true, false, false, 1, 10, 0, 0), "5", true},
            {new ViewOptions((byte) 1, false, false, true, true, false, false, 1, 10, 0, 0), "0", false},
            {new ViewOptions((byte) 1, false, false, true, true, false, false, 1, 10, 0, 0), "11", false},
            {new ViewOptions((byte) 1, false, false, true, true, false, false, 1, 10, 0, 0), "x", false},
            {new ViewOptions((byte) 1, false, false, true, false, false, false, 3, 0, 0, 0), "2", false},
            {new ViewOptions((byte) 1, false, false, true, false, false, false, 3, 0, 0, 0), "300", true},
            {new ViewOptions((byte) 1, false, false, false, true, false, false, 0, 3, 0, 0), "4", false},
            {new ViewOptions((byte) 2, false, false, false, false, true, true, 0, 0, 2, 4), "abc", true},
            {new ViewOptions((byte) 2, false, false, false, false, true, true, 0, 0, 2, 4), "a", false},
            {new ViewOptions((byte) 2, false, false, false, false, true, true, 0, 0, 2, 4), "abcde", false},
            {new ViewOptions((byte) 2, false, false, false, false, true, false, 0, 0, 2, 0), "abcde", true},
            {new ViewOptions((byte) 2, false, false, false, false, false, true, 0, 0, 0, 4), "abcde", false},
            {new ViewOptions((byte) 3, false, false, false, false, false, false, 0, 0, 0, 0), "a@b.c", true},
            {new ViewOptions((byte) 3, false, false, false, false, false, false, 0, 0, 0, 0), "@b.c", false},
            {new ViewOptions((byte) 3, false, false, false, false, false, false, 0, 0, 0, 0), "a.@b.c", false},
            {new ViewOptions((byte) 3, false, false, false, false, false, false, 0, 0, 0, 0), "a@b", false},
            {new ViewOptions((byte) 3, false, false, false, false, false, false, 0, 0, 0, 0), "a b@c.d", false},
            {new ViewOptions((byte) 3, false, false, false, false, false, false, 0, 0, 0, 0), "a@b.c.", false}};
        for (Object[] c : cases) {
            text.putValue(PropertyKeys.key72, c[0]);
            text.putValue(PropertyKeys.key85, c[1]);
            assertEquals(c[2], submit(30), "\"" + c[1] + "\"");
        }

        text.putValue(PropertyKeys.key85, "a@b.c");
        Host.element(27).putBoolean(PropertyKeys.key80, false);
        assertEquals(false, submit(33));
        Host.element(27).putBoolean(PropertyKeys.key80, true);
        Host.element(26).putBoolean(PropertyKeys.key80, false);
        assertEquals(false, submit(32));
        Host.element(26).putBoolean(PropertyKeys.key80, true);
        // Clearing the selected flag directly leaves no item chosen, so the required list fails
        // until select(1) picks b.
        list.getList(PropertyKeys.key79).selected[0] = false;
        assertEquals(false, submit(31));
        list.getList(PropertyKeys.key79).select(1);
        assertEquals(true, submit(31));
    }
}
