/*
 * Lays out ten blue panels with different alpha and mode values, seven to a row, then waits for
 * the root view to paint an expected colour at each listed point.
 */
import org.junit.jupiter.api.Test;

/** An element whose key19 is below 255 is filtered: uniform, colour masks and fades; alpha 0 hides it. */
class OpacityTest extends SiteTest {
    /**
     * Panel n gets index 10 + n at column n % 7 and row n / 7. For example, n 9 lands at x 220, y
     * 100. It carries key 12 blue, key 19 alpha and key 20 mode, then any extra pairs.
     */
    static Object[] blue(int n, int alpha, int mode, Object... extra) {
        Object[] base = {12, 0x0000FF, 19, alpha, 20, (byte) mode};
        Object[] all = append(base, extra);
        return panel(1, 10 + n, ROOT, n % 7 * 110, n / 7 * 100, 100, 60, all);
    }

    @Test
    void opacityFiltersUniformlyByColourAndAsFades() throws Exception {
        startPage(
                blue(0, 128, 0),
                blue(1, 0, 0),
                blue(2, 0, 1, 12, 0x0000F0, 21, 15, 22, new Object[] {1, 0x0000FF}),
                blue(3, 0, 1, 21, 15, 22, new Object[] {1, 0xFF0000}),
                blue(4, 0, 2, 21, 15, 22, new Object[] {1, 0xFF0000}),
                blue(5, 0, 3),
                blue(6, 0, 5),
                blue(7, 0, 4),
                blue(8, 0, 6),
                blue(9, 128, 1, 11, (byte) 2, 13, 0xD7D7D7, 14, 0x0000FF, 15, (byte) 0, 21, 15, 22, new Object[] {1, 0x0000FF}));
        // The first point is the centre of panel 0, where alpha 128 over white gives about half
        // blue, 0x7F7FFF. The last point, x 319, is the right edge of panel 9, which spans x 220
        // to 319.
        int[][] expected = {{50, 30, 0x7F7FFF}, {160, 30, 0xFFFFFF}, {270, 30, 0xFFFFFF}, {380, 30, 0x0000FF},
            {490, 30, 0xFFFFFF}, {550, 30, 0x0000FF}, {649, 30, 0xFFFFFF}, {710, 0, 0xFFFFFF}, {710, 59, 0x0000FF},
            {0, 130, 0xFFFFFF}, {99, 130, 0x0000FF}, {160, 100, 0x0000FF}, {160, 159, 0xFFFFFF},
            {319, 130, 0x7F7FFF}};
        for (int[] e : expected) {
            Host.waitPixel(Host.view(1), e[0], e[1], e[2]);
        }
    }
}
