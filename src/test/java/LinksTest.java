/*
 * Starts a page of four text panels carrying a website link, two mail links and a message link.
 * Each one is pressed and the documents the applet asked Host to show are compared in order. It
 * then right-clicks the root view and fires the popup menu's info item by calling its listeners.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

import core.GameState;

/** Website, mail and message links, and the right-click menu's entry. */
class LinksTest extends SiteTest {
    @Test
    void linksOutOpenTheirDocuments() throws Exception {
        // The second list pairs message 42 with a URL, and the News panel's message(42L) link is
        // expected to open that URL.
        gzip(new File(site, "pub.dat"), pub(1, new Object[] {1, "one"}, 1, 1,
                new Object[0], new Object[] {42L, "http://localhost/news.html"}, new Object[0], new Object[0]));
        writePage(
                panel(3, 10, ROOT, 0, 0, 300, 30, 83, styled("Dialog", 14, 0, "Web", link(2, "files/a.pdf", "main"))),
                panel(3, 11, ROOT, 0, 40, 300, 30, 83, styled("Dialog", 14, 0, "Mail",
                        link(3, id(-1, -1, -1, -1), "", "", "", "", "me@localhost", "Hi", "cc@localhost", "", "Body"))),
                panel(3, 12, ROOT, 0, 80, 300, 30, 83, styled("Dialog", 14, 0, "News", message(42L))),
                panel(3, 13, ROOT, 0, 120, 300, 30, 83, styled("Dialog", 14, 0, "Mail",
                        link(3, id(-1, -1, -1, -1), "", "", "", "", "me@localhost", " ", "", "", ""))));
        host = Host.start(site, "EXTERNAL=OFF");
        Host.press(Host.view(10), 5, 10);
        Host.press(Host.view(11), 5, 10);
        Host.press(Host.view(12), 5, 10);
        Host.press(Host.view(13), 5, 10);
        // The file link resolves against the site folder's URI. The first mail link puts cc,
        // subject and body in the query, while the second, with a blank subject and nothing else,
        // has none. Mail links use an empty target, so their strings end in a space.
        assertEquals(List.of(site.toURI() + "files/a.pdf main", "mailto:me@localhost?cc=cc@localhost&subject=Hi&body=Body ",
                "http://localhost/news.html _blank", "mailto:me@localhost "), host.documents);

        // Host.mouse turns BUTTON3_MASK into button 3, so this is a right press.
        Host.mouse(Host.view(1), MouseEvent.MOUSE_PRESSED, 10, 300, MouseEvent.BUTTON3_MASK);
        assertTrue(GameState.popupMenu.getParent() == Host.view(1));
        // The item's listeners are called directly rather than through a real menu click.
        for (ActionListener l : GameState.popupMenu.infoItem.getActionListeners()) {
            l.actionPerformed(new ActionEvent(GameState.popupMenu.infoItem, ActionEvent.ACTION_PERFORMED, ""));
        }
        assertTrue(host.documents.get(4).matches("http://\\S+ _blank"), host.documents.get(4));
    }
}
