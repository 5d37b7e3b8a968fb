import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 7: image cells from media/ with their placeholder, and the auto-refreshing image. */
class ImagesTest extends SiteWriter {
    @TempDir
    File site;
    Host host;

    @AfterEach
    void close() {
        host.close();
    }

    @Test
    void imageCellsLoadFromMediaOrShowTheRedCrossAndRefreshingImagesReload() throws Exception {
        SkinTest.image(new File(site, "media/photo.png"), "png", 0x0000FF);
        SkinTest.image(new File(site, "live.png"), "png", 0xFF0000);
        gzip(new File(site, "pub.dat"), pub(1, new Object[] {1, "one"}, 1, 1, new Object[0], new Object[0], new Object[0], new Object[0]));
        gzip(new File(site, "pages/one"), page(panel(0, 1, id(-1, -1, -1, -1), 0, 0, 800, 600),
                panel(5, 10, id(0, 1, 0, -1), 0, 0, 100, 60, 84, "pictures/photo.png", 103, "Photo"),
                panel(5, 11, id(0, 1, 0, -1), 0, 100, 100, 60, 84, "pictures/none.png", 103, "None"),
                panel(6, 12, id(0, 1, 0, -1), 0, 200, 100, 60, 84, "live.png", 58, 100)));
        host = Host.start(site, "EXTERNAL=OFF");
        Host.waitPixel(Host.view(10), 50, 30, 0x0000FF);
        Host.waitPixel(Host.view(11), 4, 5, 0xFF0000);
        Host.waitPixel(Host.view(11), 50, 50, 0xFFFFFF);
        Host.waitPixel(Host.view(12), 50, 30, 0xFF0000);
        SkinTest.image(new File(site, "live.png"), "png", 0x00FF00);
        Host.waitPixel(Host.view(12), 50, 30, 0x00FF00);
    }
}
