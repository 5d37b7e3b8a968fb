// A stand-in for the browser, which is the applet's host: no browser with applet support runs on
// Java 17. It does the browser's part and no more: it creates Start with the site folder (or the
// http:// URL of one) as code base and document base, answers getParameter from NAME=VALUE
// arguments, loads images, prints each document the applet asks to show as
// "showDocument <url> <target>", and shows the applet in a window (800x600 unless a WIDTHxHEIGHT
// argument is given).
// Run: java -cp target/classes example/Browser.java example/site|http://HOST:PORT/ [NAME=VALUE ...] [WIDTHxHEIGHT]

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The applet classes are deprecated for removal. This silences the warnings that each use of them
 * would raise.
 */
@SuppressWarnings("removal")
public class Browser implements AppletStub, AppletContext {
    private final URL base;
    private final Map<String, String> parameters = new HashMap<>();
    private final Applet applet = new Start();

    Browser(URL base) {
        this.base = base;
    }

    public static void main(String[] args) throws Exception {
        String site = args[0];
        Browser browser = new Browser(site.startsWith("http://") ? new URL(site.endsWith("/") ? site : site + "/")
                : new File(site).getAbsoluteFile().toURI().toURL());
        int width = 800;
        int height = 600;
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            // An argument with no "=", or with "=" first, is taken as WIDTHxHEIGHT. One that is
            // not two numbers joined by "x" stops startup with an exception.
            if (eq > 0) {
                browser.parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
            } else {
                String[] size = args[i].split("x");
                width = Integer.parseInt(size[0]);
                height = Integer.parseInt(size[1]);
            }
        }
        Frame frame = new Frame(args[0]);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        // The stub is set before init, so init can already read parameters and both bases through
        // it.
        browser.applet.setStub(browser);
        browser.applet.setSize(width, height);
        frame.add(browser.applet);
        browser.applet.init();
        browser.applet.start();
        frame.pack();
        frame.setVisible(true);
    }

    // AppletStub
    public boolean isActive() {
        // The applet counts as active for the whole run, even before start is called.
        return true;
    }

    public URL getDocumentBase() {
        return base;
    }

    public URL getCodeBase() {
        return base;
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        applet.setSize(width, height);
    }

    // AppletContext
    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        // Nothing is opened. A navigation is only printed, in the form given in the class comment.
        System.out.println("showDocument " + url + " " + target);
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        // The applet is the only one in this context, and getApplet finds none by name.
        return Collections.enumeration(Collections.singleton(applet));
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
