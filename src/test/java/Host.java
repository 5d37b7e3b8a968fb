import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import core.ActionRunner;
import core.Element;
import core.GameState;
import core.PropertyKeys;
import core.SkinComponent;

/**
 * The browser's part for a test: runs Start on a site folder in a window, records each document
 * the applet asks to show as "url target", and sends mouse and key events to its components.
 */
@SuppressWarnings("removal")
public final class Host implements AppletStub, AppletContext {
    /**
     * Synchronized because the applet's own threads call showDocument while the test thread reads
     * the list. Each entry is "url target".
     */
    public final List<String> documents = Collections.synchronizedList(new ArrayList<>());
    public final Start applet = new Start();
    private final URL base;
    private final String[] parameters;
    private final Frame frame = new Frame();

    static {
        // Mouse events are initialized before any window exists: the class initializer takes the
        // toolkit's lock, and later, on the event thread, it can deadlock with the toolkit thread.
        new MouseEvent(new java.awt.Label(), MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false);
    }

    private Host(URL base, String... parameters) {
        this.base = base;
        this.parameters = parameters;
    }

    /** Starts the applet as a browser does and waits until the start page is shown. */
    public static Host start(File site, String... parameters) throws Exception {
        Host host = open(site.toURI().toURL(), parameters);
        host.waitPage(GameState.firstPage);
        return host;
    }

    /** Starts the applet without waiting for a page. */
    public static Host open(URL base, String... parameters) {
        // GameState is static and outlives the previous Host, so each open stops and clears what
        // the last test left behind. The loop walks a copy because the vector can change while
        // runners stop.
        for (Object runner : GameState.activeRunners.toArray()) {
            ((ActionRunner) runner).stop();
        }
        GameState.activeRunners.removeAllElements();
        GameState.menuHistory.removeAllElements();
        GameState.active = true;
        GameState.stopping = false;
        // -1 means no page is loaded yet.
        GameState.currentPage = -1;
        GameState.client = null;
        GameState.openDropDown = null;
        Host host = new Host(base, parameters);
        host.applet.setStub(host);
        // Sized before init and start, as a browser sizes the applet before starting it.
        host.applet.setSize(800, 600);
        host.frame.add(host.applet);
        host.applet.init();
        host.applet.start();
        host.frame.pack();
        host.frame.setVisible(true);
        return host;
    }

    /** Sets up the engine's tables as Start.init does, without loading a site. */
    public static void init() throws Exception {
        // Runs only init: no start, no frame and no page, with the "target" folder as both bases.
        Host host = new Host(new File("target").toURI().toURL());
        host.applet.setStub(host);
        host.applet.init();
    }

    public void close() {
        frame.dispose();
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 20 ms and gives up after 10 seconds with an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until page n is loaded and shown in the applet. */
    public void waitPage(int n) {
        // Being loaded is not enough. The page must be the current scene, no stop may be under
        // way, and its first item must already be the applet's first component.
        waitFor("page " + n, () -> !GameState.stopping && GameState.client.currentScene != null
                && GameState.client.currentScene.items[0].element.getEntry(PropertyKeys.key1).index == n
                && applet.getComponentCount() > 0 && applet.getComponent(0) == GameState.client.currentScene.items[0]);
    }

    /** The element of the current scene with this index in its id. */
    public static Element element(int index) {
        Element[] elements = GameState.client.currentScene.distinctElements();
        // The first element whose key1 index matches wins.
        for (Element e : elements) {
            if (e.getEntry(PropertyKeys.key1).index == index) {
                return e;
            }
        }
        throw new AssertionError("no element " + index);
    }

    public static SkinComponent view(int index) {
        return element(index).view;
    }

    /** Runs an action on the event thread, as the events of a user are handled. */
    public static void onEventThread(Runnable action) {
        try {
            // invokeAndWait throws an Error if called on the event thread itself, so these helpers
            // belong on the test thread. An exception from the action is rethrown with its own
            // cause.
            EventQueue.invokeAndWait(action);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void mouse(Component c, int id, int x, int y, int modifiers) {
        // BUTTON3_MASK alone gives the right button; any other modifiers give the left. The click
        // count is always 1.
        onEventThread(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1,
                false, modifiers == MouseEvent.BUTTON3_MASK ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1)));
    }

    public static void press(Component c, int x, int y) {
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1_MASK);
    }

    /** Presses and releases the left button, as a click does. */
    public static void click(Component c, int x, int y) {
        press(c, x, y);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON1_MASK);
        mouse(c, MouseEvent.MOUSE_CLICKED, x, y, MouseEvent.BUTTON1_MASK);
    }

    /** A key press, with its typed character when it has one, to the component's key listeners. */
    public static void key(Component c, int code, char ch, int modifiers) {
        KeyEvent pressed = new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, ch);
        KeyEvent typed = new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), modifiers, KeyEvent.VK_UNDEFINED,
                ch == KeyEvent.CHAR_UNDEFINED ? (char) code : ch);
        // Key events go straight to the listeners rather than through dispatchEvent, so the
        // component needs no focus. Each listener gets the press, then the typed event.
        onEventThread(() -> {
            for (KeyListener l : c.getKeyListeners()) {
                l.keyPressed(pressed);
                l.keyTyped(typed);
            }
        });
    }

    public static void type(Component c, String text) {
        for (char ch : text.toCharArray()) {
            // Modifiers are always 0, so an upper-case character carries no shift.
            key(c, KeyEvent.getExtendedKeyCodeForChar(ch), ch, 0);
        }
    }

    /** What the component paints, as an image of its size. */
    public static BufferedImage paint(Component c) {
        // The image takes the component's current size; BufferedImage rejects a width or height of
        // 0.
        BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        onEventThread(() -> {
            Graphics g = image.getGraphics();
            c.paint(g);
            g.dispose();
        });
        return image;
    }

    /** Waits until the component paints the colour at x, y, give or take a few steps of its channels. */
    public static void waitPixel(Component c, int x, int y, int rgb) {
        waitFor(Integer.toHexString(rgb) + " at " + x + "," + y, () -> {
            int actual = paint(c).getRGB(x, y);
            int distance = 0;
            // Sums the differences of the three 8-bit channels and ignores alpha. For 0x7F7FFF
            // against 0x8080FF that is 1+1+0 = 2, which passes; 12 or more fails.
            for (int shift = 0; shift < 24; shift += 8) {
                distance += Math.abs((actual >> shift & 255) - (rgb >> shift & 255));
            }
            return distance < 12;
        });
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return base;
    }

    public URL getCodeBase() {
        return base;
    }

    public String getParameter(String name) {
        for (String p : parameters) {
            // Parameters are "name=value". The first one whose prefix matches wins, and the name
            // is case-sensitive. "EXTERNAL=OFF" gives "OFF"; no match gives null.
            if (p.startsWith(name + "=")) {
                return p.substring(name.length() + 1);
            }
        }
        return null;
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().createImage(url);
    }

    public void showDocument(URL url) {
        // Recorded with an empty target, so the entry ends in a space, as in "mailto:me@localhost
        // ".
        showDocument(url, "");
    }

    public void showDocument(URL url, String target) {
        documents.add(url + " " + target);
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(List.of(applet));
    }

    public void showStatus(String status) {
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
