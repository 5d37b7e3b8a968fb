/*
 * Paints single elements of one-page sites and reads their pixels to check gradient directions,
 * background images from the media folder, border styles, underlined linked text, text images and
 * property-table overrides. Each test writes its page through start, which also puts property
 * table 7, setting key 12 to green, into pub.dat. pixel paints one view by index and reads its
 * colour with alpha masked off.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** Backgrounds, gradients, background images, borders, styled text, text images, property tables. */
class SkinTest extends SiteTest {
    /**
     * Fills all 10 by 10 pixels with one colour, so any painted pixel of the image is exactly rgb.
     */
    static void image(File file, String format, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        file.getParentFile().mkdirs();
        ImageIO.write(image, format, file);
    }

    static int pixel(int index, int x, int y) {
        return Host.paint(Host.view(index)).getRGB(x, y) & 0xFFFFFF;
    }

    /**
     * Compares loosely: the three channel differences must add up to less than 12, e.g. 0x0000FF
     * against 0x0000F5 gives 10 and passes.
     */
    static void assertNear(int expected, int actual) {
        Color e = new Color(expected);
        Color a = new Color(actual);
        assertTrue(Math.abs(e.getRed() - a.getRed()) + Math.abs(e.getGreen() - a.getGreen()) + Math.abs(e.getBlue() - a.getBlue()) < 12,
                Integer.toHexString(expected) + " vs " + Integer.toHexString(actual));
    }

    void start(Object[]... elements) throws Exception {
        gzip(new File(site, "pub.dat"), pub(1, new Object[] {1, "one"}, 1, 1, new Object[0], new Object[0],
                new Object[] {7, new Object[] {12, 0x00FF00}}, new Object[0]));
        writePage(elements);
        host = Host.start(site, "EXTERNAL=OFF");
    }

    /**
     * A type-1 panel of 100 by 60 at the root's origin; extra pairs override the base white
     * background.
     */
    static Object[] box(int index, Object... extra) {
        return panel(1, index, ROOT, 0, 0, 100, 60, extra);
    }

    @Test
    void backgroundsAndGradients() throws Exception {
        Object[][] gradients = new Object[6][];
        for (int g = 0; g < 6; g++) {
            // Key 11 set to 2 replaces the solid fill with a blend from key 13 black to key 14
            // blue, in the direction given by key 15, g running 0 to 5.
            gradients[g] = box(10 + g, 11, (byte) 2, 13, 0x000000, 14, 0x0000FF, 15, (byte) g);
        }
        start(gradients);
        // Directions checked: 0 left to right, 1 top to bottom, 2 and 3 along the two diagonals, 4
        // and 5 reaching blue at the middle rather than the far edge.
        assertNear(0x000000, pixel(10, 0, 30));
        assertNear(0x0000FF, pixel(10, 99, 30));
        assertNear(0x000000, pixel(11, 50, 0));
        assertNear(0x0000FF, pixel(11, 50, 59));
        assertNear(0x000000, pixel(12, 0, 0));
        assertNear(0x0000FF, pixel(12, 99, 59));
        assertNear(0x000000, pixel(13, 99, 0));
        assertNear(0x0000FF, pixel(13, 0, 59));
        assertNear(0x000000, pixel(14, 0, 30));
        assertNear(0x0000FF, pixel(14, 50, 30));
        assertNear(0x000000, pixel(15, 0, 0));
        assertNear(0x0000FF, pixel(15, 50, 30));
    }

    @Test
    void backgroundImagesFromMediaAreCenteredStretchedOrTiled() throws Exception {
        image(new File(site, "media/green.png"), "png", 0x00FF00);
        // All three path spellings must resolve to media/green.png.
        start(box(10, 16, "images\\green.png", 17, (byte) 0),
                box(11, 16, "images/green.png", 17, (byte) 1),
                box(12, 16, "green.png", 17, (byte) 2),
                panel(9, 13, ROOT, 0, 100, 100, 60, 16, "green.png", 17, (byte) 2, 18, border(1, 0, 0, 0, 0, 0),
                        85, "", 76, 10, 78, 3));
        // Centred, the 10 by 10 image covers x 45 to 54 and y 25 to 34, so 50,30 is green while
        // corner 0,0 keeps the white background.
        assertEquals(0x00FF00, pixel(10, 50, 30));
        assertEquals(0xFFFFFF, pixel(10, 0, 0));
        assertEquals(0x00FF00, pixel(11, 0, 0));
        assertEquals(0x00FF00, pixel(11, 99, 59));
        // Tiled, 10 tiles across and 6 down fill 100 by 60 exactly, so 95,55 falls in the last
        // tile.
        assertEquals(0x00FF00, pixel(12, 95, 55));
        assertEquals(0x00FF00, pixel(13, 81, 20), "tiles from a non-zero origin reach the area's end");
    }

    @Test
    void bordersAreRaisedSunkenFrameOrSolid() throws Exception {
        start(box(10, 18, border(1, 0xFF0000, 0, 0, 0, 0)),
                box(11, 18, border(2, 0xFF0000, 0, 0, 0, 0)),
                box(12, 18, border(3, 0xFF0000, 0, 0, 0, 0)),
                box(13, 18, border(4, 0xFF0000, 1, 3, 1, 1)));
        // Types 1 to 3 must all colour both corners red and leave the centre white.
        for (int i = 10; i < 13; i++) {
            assertEquals(0xFF0000, pixel(i, 0, 0));
            assertEquals(0xFF0000, pixel(i, 99, 59));
            assertEquals(0xFFFFFF, pixel(i, 50, 30));
        }
        // Type 4 uses the given widths: with a top of 3, rows 0 to 2 are red and row 3 is
        // background.
        assertEquals(0xFF0000, pixel(13, 50, 2));
        assertEquals(0xFFFFFF, pixel(13, 50, 3));
    }

    @Test
    void styledTextTextImagesAndPropertyTables() throws Exception {
        image(new File(site, "media/3_11_0_-1.txtimg.gif"), "gif", 0x0000FF);
        start(panel(3, 10, ROOT, 0, 0, 100, 30, 83, styled("Dialog", 14, 0xFF0000, "Mm", jump(2))),
                panel(3, 11, ROOT, 0, 40, 100, 30, 86, new Object[] {(byte) 3, true, (byte) -2}),
                box(12, 12, 0xFF0000, 96, 7));
        BufferedImage text = Host.paint(Host.view(10));
        int red = 0;
        // Counts red glyph pixels in the 30 by 17 block at the start of the text, above and on
        // baseline 16.
        for (int x = 0; x < 30; x++) {
            for (int y = 0; y < 17; y++) {
                red += (text.getRGB(x, y) & 0xFFFFFF) == 0xFF0000 ? 1 : 0;
            }
        }
        assertTrue(red > 10);
        // Row 19 lies below baseline 16; it is red only because the linked text is underlined.
        assertEquals(0xFF0000, text.getRGB(5, 19) & 0xFFFFFF);
        // The media file name is made of element 11's id parts, 3_11_0_-1, and its blue must show
        // at 50,15.
        assertEquals(0x0000FF, pixel(11, 50, 15));
        // Element 12 sets red itself, but key 96 points at table 7, whose key 12 value green wins.
        assertEquals(0x00FF00, pixel(12, 50, 30));
    }
}
