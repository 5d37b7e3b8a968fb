/*
 * Tests the stream readers by encoding lists of values with write into a byte stream and parsing
 * them back with the ElementId, Element, Link and StringPairs constructors. read() puts a fixed
 * set of leading values before the pairs it is given, so each test lists only the keys and values
 * it checks. Host.init runs once before all the tests. Several tests also check that a malformed
 * count or missing flag ends in an IOException.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import core.BorderStyle;
import core.Element;
import core.ElementId;
import core.GameState;
import core.Link;
import core.PropertyKeys;
import core.SelectionModel;
import core.StringPairs;

/** The stream readers: ElementId, Element.readValue's formats, Link layouts, StringPairs, and bad counts. */
class FormatTest extends SiteWriter {

    /**
     * Runs once for the whole class, before any test.
     */
    @BeforeAll
    static void tables() throws Exception {
        Host.init();
    }

    static DataInputStream in(Object... parts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The parts are written back to back in the order given, so the reader sees exactly that
        // sequence.
        write(new DataOutputStream(bytes), parts);
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    static Element read(Object... keyValues) throws IOException {
        // Fixed leading values that every element in these tests shares; the key and value pairs
        // under test follow them.
        Object[] base = {1, id(1, 1, 0, -1), 87, regions()};
        Object[] all = append(base, keyValues);
        return new Element(in(SiteWriter.element(all)));
    }

    @Test
    void elementIdsAreEqualByAllFieldsButStateForKinds16And20() throws Exception {
        ElementId id = new ElementId(in(id(3, 7, 1, -1)));
        assertEquals(new ElementId((byte) 3, 7, (short) 1, (short) -1), id);
        assertNotEquals(new ElementId((byte) 3, 7, (short) 2, (short) -1), id);
        assertNotEquals(new ElementId((byte) 3, 7, (short) 1, (short) 0), id);
        assertNotEquals(new ElementId((byte) 4, 7, (short) 1, (short) -1), id);
        // For kinds 16 and 20 the third field differs (1 against 9) and the ids are still equal;
        // the next checks hold their hash codes to the same rule.
        assertEquals(new ElementId((byte) 16, 7, (short) 1, (short) 5), new ElementId((byte) 16, 7, (short) 9, (short) 5));
        assertEquals(new ElementId((byte) 20, 7, (short) 1, (short) 5), new ElementId((byte) 20, 7, (short) 9, (short) 5));
        assertEquals(new ElementId((byte) 3, 7, (short) 1, (short) -1).hashCode(), id.hashCode());
        assertEquals(new ElementId((byte) 16, 7, (short) 1, (short) 5).hashCode(), new ElementId((byte) 16, 7, (short) 9, (short) 5).hashCode());
        // The four fields are joined with underscores.
        assertEquals("3_7_1_-1", id.toString());
        // All -1 counts as empty while the no-argument id does not; all -2 is the sentinel.
        assertTrue(new ElementId((byte) -1, -1, (short) -1, (short) -1).isEmpty());
        assertFalse(new ElementId().isEmpty());
        assertTrue(new ElementId((byte) -2, -2, (short) -2, (short) -2).isSentinel());
    }

    @Test
    void attributesAreReadInEachOfTheirFormats() throws Exception {
        // Each pair exercises one format: key16 is trimmed but key3 keeps its spaces (see the
        // asserts), key18 carries a border whose last colour is the fill and whose four ints
        // become the margins, and key79 carries a list with names, values and selection flags.
        Element e = read(16, " back.gif ", 3, " name ", 22, new Object[] {2, GameState.backgroundColor, 0x010203},
                18, new Object[] {(byte) 4, new Object[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x00FF00}, 1, 2, 3, 4},
                79, new Object[] {-1, 2, "A", "a", true, "B", "b", false, true, false},
                86, (byte) 1, 107, new Object[] {true, "dropped"}, 102, new Object[] {1, "k", "v"}, 85, "text");
        assertEquals("back.gif", e.getString(PropertyKeys.key16));
        assertEquals(" name ", e.getString(PropertyKeys.key3));
        assertEquals(new Color(GameState.borderColor), e.getVector(PropertyKeys.key22).elementAt(0));
        BorderStyle border = e.getBox(PropertyKeys.key18);
        assertEquals(Color.green, border.fill);
        assertArrayEquals(new int[] {1, 2, 3, 4}, e.getMargins());
        SelectionModel list = e.getList(PropertyKeys.key79);
        assertArrayEquals(new Object[] {"a", "b"}, list.values);
        // The selection flags read with the list give index 0, and restoreSelection returns to it
        // after select(1).
        assertEquals(0, list.indexOfSelected());
        assertTrue(list.editable);
        list.select(1);
        list.restoreSelection();
        assertEquals(0, list.indexOfSelected());
        assertTrue(e.textImage);
        assertEquals(-1, e.textImageType);
        // The key107 value is read from the stream but not stored.
        assertFalse(e.containsKey(PropertyKeys.key107));
        StringPairs pairs = e.getSpan(PropertyKeys.key102);
        assertEquals("v", pairs.values.elementAt(0));
        assertEquals("text", e.getString(PropertyKeys.key85));

        // A list given with a positive count has names but no selection.
        SelectionModel plain = read(79, new Object[] {1, "A", "a"}).getList(PropertyKeys.key79);
        assertFalse(plain.hasSelection());
        assertEquals("A", plain.names[0]);
    }

    @Test
    void compactStyledTextNeedsAFontOnItsFirstCharacter() throws Exception {
        Object[] fonts = {(short) 1, "Dialog", 0, 12, (short) 2, link(0, "", ""), jump(4)};
        // The first character carries the flag byte 8|4|2|1 with font 1 and a colour, and the
        // second refers to font 1 again. The link comes from the font table's jump(4), so a hit at
        // (2,10) on 'a' finds it and a point far to the right finds nothing.
        Element text = read(83, new Object[] {-1, 2, fonts,
            'a', (short) 0, (byte) (8 | 4 | 2 | 1), (short) 1, 0xFF0000, (short) 0, (short) 14,
            'b', (short) 10, (byte) 16, (short) 1, (byte) 1});
        Link link = text.hitTest(new Point(2, 10));
        assertEquals(1, link.type);
        assertEquals(4, link.page.index);
        assertNull(text.hitTest(new Point(200, 10)));
        // Here the first character has flag 4 only and no font, so the read must fail.
        assertThrows(IOException.class, () -> read(83, new Object[] {-1, 2, fonts,
            'a', (short) 0, (byte) 4, 0xFF0000, 'b', (short) 10, (byte) 0}));
    }

    @Test
    void fullStyledTextStylesItsFirstCharacterWithoutAChangeFlag() throws Exception {
        Object[] text = styled("Dialog", 12, 0xFF0000, "W", null);
        ((Object[]) text[7])[3] = false;
        BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.white);
        read(83, text).paint(g);
        boolean red = false;
        // Scans all 600 pixels for the exact colour 0xFF0000.
        for (int x = 0; x < 30; x++) {
            for (int y = 0; y < 20; y++) {
                red |= (image.getRGB(x, y) & 0xFFFFFF) == 0xFF0000;
            }
        }
        assertTrue(red);
    }

    @Test
    void negativeCountsAreRejected() {
        // A negative count in each reader must raise IOException.
        assertThrows(IOException.class, () -> new Element(in(-1)));
        assertThrows(IOException.class, () -> read(79, new Object[] {-2, false, -1}));
        assertThrows(IOException.class, () -> read(22, new Object[] {-3}));
        assertThrows(IOException.class, () -> read(87, new Object[] {true, -1}));
        assertThrows(IOException.class, () -> new StringPairs(in(-1)));
    }

    @Test
    void everyLinkLayoutIsReadToItsEnd() throws Exception {
        Object[] strings = {"name", "", "", "", "", "", "", "", ""};
        Object[] tail = {false, "", "", "tag"};
        // The -3 and -4 layouts share this body; -4 adds further trailing fields.
        Object[] newest = {(byte) 2, id(0, 0, 0, 0), strings, (byte) 0, "", "", "tag", "", id(0, 0, 0, 0), 9L, false, 0, 0, "", "", ""};
        Object[][] layouts = {
            {false, (byte) 2, id(0, 0, 0, 0), strings},
            {false, (byte) -1, (byte) 2, id(0, 0, 0, 0), strings, tail},
            {false, (byte) -2, (byte) 2, id(0, 0, 0, 0), strings, tail, 9L},
            {false, (byte) -3, newest},
            {false, (byte) -4, newest, "", false, 0, 0}};
        // Only layouts -2, -3 and -4 carry the 9L timestamp; the older two read as 0.
        long[] timestamps = {0, 0, 9, 9, 9};
        for (int i = 0; i < layouts.length; i++) {
            // The int 12345 written after the link checks that each layout consumes exactly its
            // own bytes.
            DataInputStream in = in(layouts[i], 12345);
            Link link = new Link(null, in);
            assertEquals(2, link.type);
            assertEquals("name", link.url);
            // Layout 0 has no tail, so its tag stays empty.
            assertEquals(i == 0 ? "" : "tag", link.tag);
            assertEquals(timestamps[i], link.timestamp);
            assertEquals(12345, in.readInt(), "layout " + i + " read to its end");
        }
    }
}
