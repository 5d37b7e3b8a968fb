import java.awt.Canvas;
import java.awt.Font;
import java.awt.FontMetrics;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * The one writer of the site format, used by the tests and to make example/site: pub.dat and
 * pages/<name> are gzip streams of DataOutput values in the order ImageLoader.loadDataFile,
 * Element.readValue, Link and ElementId read them. A value is a tree of parts: Byte, Short,
 * Integer, Long, Boolean, Character and String (writeUTF) are written as such, arrays in order.
 */
public class SiteWriter {

    /**
     * Arrays are flattened with no length prefix, so every count must be written by the caller.
     * The boxed type sets the width, which makes casts like (byte) matter. Null and unknown types
     * throw.
     */
    public static void write(DataOutputStream out, Object part) throws IOException {
        if (part instanceof Object[]) {
            for (Object p : (Object[]) part) {
                write(out, p);
            }
        } else if (part instanceof Byte) {
            out.writeByte((Byte) part);
        } else if (part instanceof Short) {
            out.writeShort((Short) part);
        } else if (part instanceof Integer) {
            out.writeInt((Integer) part);
        } else if (part instanceof Long) {
            out.writeLong((Long) part);
        } else if (part instanceof Boolean) {
            out.writeBoolean((Boolean) part);
        } else if (part instanceof Character) {
            out.writeChar((Character) part);
        } else if (part instanceof String) {
            out.writeUTF((String) part);
        } else {
            throw new IllegalArgumentException("no format for " + part);
        }
    }

    public static void gzip(File file, Object... parts) throws IOException {
        // This creates pages/ or any other missing folder on first write.
        file.getParentFile().mkdirs();
        // Closing the stream writes the gzip trailer; a file left unclosed would end short.
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
            write(out, parts);
        }
    }

    /** The parts of a followed by those of b. */
    public static Object[] append(Object[] a, Object[] b) {
        Object[] all = new Object[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** ElementId: byte kind, int index, short state, short level. */
    public static Object[] id(int kind, int index, int state, int level) {
        // The casts fix the widths at 1 + 4 + 2 + 2 = 9 bytes. id(-1, -1, -1, -1) is used wherever
        // there is no id.
        return new Object[] {(byte) kind, index, (short) state, (short) level};
    }

    /** Link in its oldest layout, whose first byte is the type. */
    public static Object[] link(int type, Object[] page, String url, String frame, String location, String target,
            String address, String subject, String cc, String bcc, String body) {
        return new Object[] {false, (byte) type, page, url, frame, location, target, address, subject, cc, bcc, body};
    }

    public static Object[] link(int type, String url, String frame) {
        // This link has no page target.
        return link(type, id(-1, -1, -1, -1), url, frame, "", "", "", "", "", "", "");
    }

    public static Object[] jump(int page) {
        // It targets the root id of that page, in the same form as ROOT for page 1.
        return link(1, id(0, page, 0, -1), "", "", "", "", "", "", "", "", "");
    }

    /** Message action (type 7) in layout -2, which carries the timestamp. */
    public static Object[] message(long timestamp) {
        // After the nine strings of the oldest layout, layout -2 adds a boolean, three strings and
        // the long.
        return new Object[] {false, (byte) -2, (byte) 7, id(-1, -1, -1, -1), "", "", "", "", "", "", "", "", "",
                false, "", "", "", timestamp};
    }

    public static Object[] border(int type, int rgb, int left, int top, int right, int bottom) {
        // All 11 colour slots take the one colour. The four widths follow as ints.
        Object[] colors = new Object[11];
        java.util.Arrays.fill(colors, rgb);
        return new Object[] {(byte) type, colors, left, top, right, bottom};
    }

    /** Selection (key79) in layout -2: labels with values that are strings or links. */
    public static Object[] selection(boolean editable, boolean actions, String[] labels, Object[] values, boolean[] selected) {
        // The -2 goes out as an int here. values and selected must be at least as long as labels,
        // or indexing throws.
        List<Object> parts = new ArrayList<>(List.of(-2, actions, labels.length));
        for (int i = 0; i < labels.length; i++) {
            parts.add(labels[i]);
            parts.add(values[i]);
            parts.add(selected[i]);
        }
        parts.add(editable);
        parts.add(false);
        return parts.toArray();
    }

    /** Validation options (key72). */
    public static Object[] options(int kind, boolean required, boolean hasMin, boolean hasMax, boolean hasMinLength,
            boolean hasMaxLength, int min, int max, int minLength, int maxLength) {
        return new Object[] {(byte) kind, false, required, hasMin, hasMax, hasMinLength, hasMaxLength, min, max, minLength, maxLength};
    }

    /**
     * Styled text (key83) in its full layout, one font and colour, laid out on one row from x 2 at
     * baseline 16. Segments alternate a string and its link (null for none); linked text is
     * underlined. Action 0 is a link of type 0, no action.
     */
    public static Object[] styled(String fontName, int size, int rgb, Object... segments) {
        // Character x positions come from these AWT metrics. For example, "Mm" puts M at x 2 and m
        // at 2 plus the width of M.
        Font font = new Font(fontName, Font.PLAIN, size);
        FontMetrics metrics = new Canvas().getFontMetrics(font);
        List<Object> actions = new ArrayList<>(List.of((Object) link(0, "", "")));
        List<Object> chars = new ArrayList<>();
        int x = 2;
        int count = 0;
        // The total character count over all text segments is written before any character.
        for (int s = 0; s < segments.length; s += 2) {
            count += ((String) segments[s]).length();
        }
        for (int s = 0; s < segments.length; s += 2) {
            String text = (String) segments[s];
            // Slot 0 is always the no-action link. Each linked segment appends its link and takes
            // the new index, so the first link is 1, and the same link given twice gets two slots.
            short action = 0;
            if (segments[s + 1] != null) {
                actions.add(segments[s + 1]);
                action = (short) (actions.size() - 1);
            }
            for (int i = 0; i < text.length(); i++) {
                boolean first = chars.isEmpty();
                // Only the very first character carries the baseline. The first character of each
                // segment carries the colour and action; the others carry neither.
                boolean change = first || i == 0;
                chars.add(new Object[] {text.charAt(i), (short) x, first});
                if (first) {
                    chars.add((short) 16);
                }
                chars.add(action != 0);
                // Only linked characters get the underline part.
                if (action != 0) {
                    chars.add(new Object[] {(short) 1, (byte) 1});
                }
                chars.add(change);
                if (change) {
                    chars.add(new Object[] {rgb, (short) 0, action});
                }
                x += metrics.charWidth(text.charAt(i));
            }
        }
        return new Object[] {1, fontName, Font.PLAIN, size, actions.size(), actions.toArray(), count, chars.toArray()};
    }

    /** Regions (key87): pairs of a region number and its steps. */
    public static Object[] regions(Object... regionSteps) {
        // There are 15 region slots, false unless given. A region number outside 0 to 14 throws.
        Object[] parts = new Object[15];
        java.util.Arrays.fill(parts, false);
        for (int i = 0; i < regionSteps.length; i += 2) {
            Object[] steps = (Object[]) regionSteps[i + 1];
            parts[(Integer) regionSteps[i]] = new Object[] {true, steps.length, steps};
        }
        return parts;
    }

    /** Step 0: one property of the target changed; kind 0 set, 1 add, 2 subtract; channel 5 red, 6 green, 7 blue. */
    public static Object[] property(Object[] target, int key, int kind, int channel, Object value) {
        return new Object[] {(byte) 0, target, 1, (byte) key, (byte) kind, (byte) channel, value};
    }

    /** Step 1: move or resize through areas of x, y, width, height, frames and delay. */
    public static Object[] move(Object[] target, int[] bounds, boolean relative, int[]... areas) {
        // bounds needs four values. Each area needs six, and its last two are written as shorts.
        List<Object> parts = new ArrayList<>(List.of((byte) 1, target, bounds[0], bounds[1], bounds[2], bounds[3], relative, areas.length));
        for (int[] a : areas) {
            parts.add(new Object[] {a[0], a[1], a[2], a[3], (short) a[4], (short) a[5]});
        }
        return parts.toArray();
    }

    public static Object[] step(int type, Object... values) {
        // The values follow the type with no count.
        return new Object[] {(byte) type, values};
    }

    /** One element: its attributes, keyed by number; later pairs replace earlier ones. */
    public static Object[] element(Object... keyValues) {
        // LinkedHashMap keeps first-insertion order. A repeated key stays where it first came and
        // takes the later value, and the count is of distinct keys. Keys of 128 and up are written
        // as negative bytes.
        Map<Integer, Object> attributes = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            attributes.put((Integer) keyValues[i], keyValues[i + 1]);
        }
        List<Object> parts = new ArrayList<>(List.of(attributes.size()));
        for (Map.Entry<Integer, Object> e : attributes.entrySet()) {
            parts.add((byte) e.getKey().intValue());
            parts.add(e.getValue());
        }
        return parts.toArray();
    }

    /**
     * An element with what every component reads: id, parent, bounds, solid background, no image,
     * no border, opaque, font, colours, no scripts; extra pairs are added or replace these.
     */
    public static Object[] panel(int type, int index, Object[] parent, int x, int y, int width, int height, Object... extra) {
        // The extras come after this base, so a repeated key replaces its base value in place. Key
        // 11 byte 1 with key 12 gives a white solid background, and regions() leaves all 15
        // regions empty.
        Object[] base = {1, id(type, index, 0, -1), 2, parent, 4, x, 5, y, 7, width, 8, height,
            11, (byte) 1, 12, 0xFFFFFF, 16, "", 17, (byte) 0, 18, border(0, 0, 0, 0, 0, 0), 19, 255, 20, (byte) 0,
            31, "Dialog", 32, 12, 33, false, 34, false, 36, 0x00000, 69, 0x00000, 70, 0x00080, 71, 0xFFFFFF, 87, regions()};
        Object[] all = append(base, extra);
        return element(all);
    }

    public static Object[] page(Object[]... elements) {
        // The element count comes first, then the elements with nothing between them.
        return new Object[] {elements.length, elements};
    }

    /**
     * pub.dat: first page, page numbers with file names, start and fallback page, page scripts
     * (page, version, disabled), messages (id, url), property tables (id, then key and value
     * pairs) and shared page groups (code, then its elements).
     */
    public static Object[] pub(int firstPage, Object[] pages, int startPage, int fallbackPage, Object[] scripts, Object[] messages,
            Object[] tables, Object[] groups) {
        // Pages are number and name pairs, and the count is half the array. An odd-length array
        // throws when the loop reads past its end.
        List<Object> parts = new ArrayList<>(List.of(firstPage, pages.length / 2));
        for (int i = 0; i < pages.length; i += 2) {
            parts.add(new Object[] {pages[i], pages[i + 1]});
        }
        parts.add(new Object[] {-1, startPage, fallbackPage, scripts.length / 3});
        for (int i = 0; i < scripts.length; i += 3) {
            // Scripts come in triples; an empty string is written between version and disabled.
            parts.add(new Object[] {scripts[i], scripts[i + 1], "", scripts[i + 2]});
        }
        parts.add(messages.length / 2);
        for (int i = 0; i < messages.length; i += 2) {
            parts.add(new Object[] {messages[i], messages[i + 1]});
        }
        parts.add(tables.length / 2);
        for (int i = 0; i < tables.length; i += 2) {
            Object[] entries = (Object[]) tables[i + 1];
            // Each table writes its id, an empty string and its pair count, then its entries
            // flattened.
            parts.add(new Object[] {tables[i], "", entries.length / 2});
            parts.add(entries);
        }
        parts.add(groups.length / 2);
        for (int i = 0; i < groups.length; i += 2) {
            Object[] elements = (Object[]) groups[i + 1];
            // Object cannot be cast straight to short, so the code goes through Integer and int.
            // Codes beyond the short range wrap.
            parts.add(new Object[] {(short) (int) (Integer) groups[i], false, elements.length, elements});
        }
        return parts.toArray();
    }

    /** The example site: a start page with styled text links, and a page with a small form. */
    public static void main(String[] args) throws IOException {
        // args[0] is the folder the example site is written to.
        File site = new File(args[0]);
        Object[] root1 = id(0, 1, 0, -1);
        Object[] root2 = id(0, 2, 0, -1);
        gzip(new File(site, "pub.dat"), pub(1, new Object[] {1, "1.dat", 2, "2.dat"}, 1, 1,
                new Object[0], new Object[0], new Object[0], new Object[0]));
        gzip(new File(site, "pages/1.dat"), page(
                panel(0, 1, id(-1, -1, -1, -1), 0, 0, 800, 600, 12, 0xDDEEFF),
                panel(3, 10, root1, 40, 40, 400, 30, 11, (byte) 0,
                        83, styled("Dialog", 14, 0x00080, "Go to ", null, "the form", jump(2), " or ", null,
                                "the web", link(2, "http://localhost/", "_blank")))));
        gzip(new File(site, "pages/2.dat"), page(
                panel(0, 2, id(-1, -1, -1, -1), 0, 0, 800, 600, 12, 0xEEFFDD),
                panel(17, 20, root2, 40, 40, 400, 200, 12, 0xFFFFFF, 18, border(2, 0x808080, 0, 0, 0, 0)),
                panel(8, 21, id(17, 20, 0, -1), 20, 20, 200, 24, 3, "name", 18, border(2, 0x808080, 0, 0, 0, 0),
                        69, 0x00000, 70, 0x00080, 71, 0xFFFFFF, 76, 20, 85, ""),
                panel(13, 22, id(17, 20, 0, -1), 20, 60, 200, 20, 3, "news", 80, false,
                        83, styled("Dialog", 12, 0x00000, "     News by mail", null)),
                panel(3, 23, id(17, 20, 0, -1), 20, 100, 200, 24, 11, (byte) 0,
                        83, styled("Dialog", 14, 0x00080, "Send", link(4, id(-1, -1, -1, -1), "", "", "scripts/send.php", "_blank", "", "", "", "", "")))));
    }
}
