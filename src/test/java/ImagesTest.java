/*
 * Writes coloured image files into the site folder, starts a page of four image panels and polls
 * their painted pixels with Host.waitPixel, which retries every 20 ms for up to ten seconds.
 * Overwriting live.png halfway checks that its panel shows the new content with no other action.
 */
import java.io.File;

import org.junit.jupiter.api.Test;

/** Image cells from media/ with their placeholder, and the auto-refreshing image. */
class ImagesTest extends SiteTest {
    @Test
    void imageCellsLoadFromMediaOrShowTheRedCrossAndRefreshingImagesReload() throws Exception {
        SkinTest.image(new File(site, "media/photo.png"), "png", 0x0000FF);
        SkinTest.image(new File(site, "live.png"), "png", 0xFF0000);
        startPage(
                panel(5, 10, ROOT, 0, 0, 100, 60, 84, "pictures/photo.png", 103, "Photo"),
                panel(5, 11, ROOT, 0, 100, 100, 60, 84, "pictures/none.png", 103, "None"),
                panel(6, 12, ROOT, 0, 200, 100, 60, 84, "live.png", 58, 100),
                panel(6, 13, ROOT, 0, 300, 100, 60, 84, "none.png", 58, 100));
        // The cell names pictures/photo.png, yet the only blue file is media/photo.png, so blue
        // here shows that name was read from media/.
        Host.waitPixel(Host.view(10), 50, 30, 0x0000FF);
        Host.waitPixel(Host.view(11), 4, 5, 0xFF0000);
        Host.waitPixel(Host.view(11), 50, 50, 0xFFFFFF);
        Host.waitPixel(Host.view(13), 4, 5, 0xFF0000);
        Host.waitPixel(Host.view(12), 50, 30, 0xFF0000);
        SkinTest.image(new File(site, "live.png"), "png", 0x00FF00);
        Host.waitPixel(Host.view(12), 50, 30, 0x00FF00);
    }
}
