/*
 * Boots the applet: init reads the runtime version and decides from the code base and the TID
 * parameter whether the full engine runs. If it does, init fills the shared GameState with this
 * applet, a page loader, a popup menu and a table pairing property keys with attribute type
 * constants. start then has the loader read its data file and open the first page, and may open a
 * companion document in the browser. start, showPage and paint rely on state that only init
 * creates; when the check fails, start does nothing and paint shows the demo notice instead.
 */
import core.ImageLoader;
import core.InfoMenu;
import core.PropertyKeys;
import core.GameState;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class Start extends Applet
implements PropertyKeys
{

    /**
     * Skips the call when j already equals GameState.currentPage, so asking for the shown page
     * does not reload it; otherwise the loader created in init performs the switch.
     */
    public void showPage(int j)
    {
        if(j != GameState.currentPage)
            GameState.client.goToPage(j);
    }

    public void init()
    {
        // getProperty can throw, for example a SecurityException in a restricted applet sandbox;
        // the fallback "1.1" then parses to major 1, minor 1 and leaves keyboardFocusMode
        // unchanged.
        String javaVersion = null;
        try
        {
            javaVersion = System.getProperty("java.version");
        }
        catch(Exception ex)
        {
            javaVersion = "1.1";
        }
        try
        {
            // Only the first two dot-separated parts are read: "1.8.0_292" gives 1 and 8 and
            // enables keyboardFocusMode, while "1.1.8" gives 1 and 1 and does not. A value such as
            // "17" with no second part, or a part that is not a plain number, throws, and the
            // empty catch leaves the mode as it was.
            StringTokenizer stringtokenizer = new StringTokenizer(javaVersion, ".");
            int major = Integer.parseInt(stringtokenizer.nextToken());
            int minor = Integer.parseInt(stringtokenizer.nextToken());
            if(major > 1 || minor > 1)
                GameState.keyboardFocusMode = true;
        }
        catch(Exception ex) { }
        System.out.println("SAMPLE CORP - Site Designer 6.5");
        System.out.println("Java-Version: " + javaVersion);
        // A null layout means child components keep whatever positions and sizes the code that
        // adds them sets.
        setLayout(null);
        // getParameter returns null when the page has no TID; the check below then depends only on
        // the code base, whose scheme is compared case-insensitively, so both http and https count
        // as online.
        String tid = getParameter("TID");
        // Runs unrestricted when loaded offline or with a valid TID parameter
        if(!getCodeBase().toExternalForm().toUpperCase().startsWith("HTTP") || tid != null && (tid.length() == 14 || tid.length() == 21) && (tid.startsWith("CXP-") || tid.startsWith("CXS-")))
            flag = true;
        // flag stays false unless the check above passes; start and paint test it as well.
        if(flag)
        {
            String external = getParameter("EXTERNAL");
            // Only the exact, case-sensitive value OFF clears GameState.active, which stops start
            // from opening the companion document.
            if(external != null && external.equals("OFF"))
                GameState.active = false;
            // These shared references are set here because start and showPage reach the loader
            // only through GameState.
            GameState.applet = this;
            GameState.client = new ImageLoader();
            GameState.popupMenu = new InfoMenu();
            // Each put below maps a PropertyKeys key constant to one of the alt type constants; a
            // Hashtable holds one value per key, so a later put for an equal key replaces the
            // earlier value.
            GameState.attributeTypes = new Hashtable(100);
            GameState.attributeTypes.put(key1, alt0);
            GameState.attributeTypes.put(key2, alt0);
            GameState.attributeTypes.put(key3, alt1);
            GameState.attributeTypes.put(key4, alt2);
            GameState.attributeTypes.put(key5, alt2);
            GameState.attributeTypes.put(key6, alt2);
            GameState.attributeTypes.put(key7, alt2);
            GameState.attributeTypes.put(key8, alt2);
            GameState.attributeTypes.put(key9, alt2);
            GameState.attributeTypes.put(key10, alt2);
            GameState.attributeTypes.put(key11, alt3);
            GameState.attributeTypes.put(key12, alt8);
            GameState.attributeTypes.put(key13, alt8);
            GameState.attributeTypes.put(key14, alt8);
            GameState.attributeTypes.put(key15, alt3);
            GameState.attributeTypes.put(key16, alt1);
            GameState.attributeTypes.put(key17, alt3);
            GameState.attributeTypes.put(key18, alt9);
            GameState.attributeTypes.put(key19, alt2);
            GameState.attributeTypes.put(key20, alt3);
            GameState.attributeTypes.put(key21, alt2);
            GameState.attributeTypes.put(key22, alt5);
            GameState.attributeTypes.put(key23, alt7);
            GameState.attributeTypes.put(key24, alt2);
            GameState.attributeTypes.put(key25, alt2);
            GameState.attributeTypes.put(key26, alt2);
            GameState.attributeTypes.put(key27, alt2);
            GameState.attributeTypes.put(key28, alt3);
            GameState.attributeTypes.put(key29, alt2);
            GameState.attributeTypes.put(key30, alt2);
            GameState.attributeTypes.put(key31, alt1);
            GameState.attributeTypes.put(key32, alt2);
            GameState.attributeTypes.put(key33, alt7);
            GameState.attributeTypes.put(key34, alt7);
            GameState.attributeTypes.put(key35, alt7);
            GameState.attributeTypes.put(key36, alt8);
            GameState.attributeTypes.put(key37, alt3);
            GameState.attributeTypes.put(key38, alt10);
            GameState.attributeTypes.put(key39, alt2);
            GameState.attributeTypes.put(key40, alt2);
            GameState.attributeTypes.put(key41, alt2);
            GameState.attributeTypes.put(key42, alt2);
            GameState.attributeTypes.put(key43, alt2);
            GameState.attributeTypes.put(key44, alt8);
            GameState.attributeTypes.put(key45, alt8);
            GameState.attributeTypes.put(key46, alt8);
            GameState.attributeTypes.put(key47, alt8);
            GameState.attributeTypes.put(key48, alt8);
            GameState.attributeTypes.put(key49, alt8);
            GameState.attributeTypes.put(key50, alt8);
            GameState.attributeTypes.put(key51, alt2);
            GameState.attributeTypes.put(key52, alt2);
            GameState.attributeTypes.put(key53, alt2);
            GameState.attributeTypes.put(key54, alt2);
            GameState.attributeTypes.put(key55, alt7);
            GameState.attributeTypes.put(key56, alt2);
            GameState.attributeTypes.put(key57, alt1);
            GameState.attributeTypes.put(key58, alt2);
            GameState.attributeTypes.put(key59, alt7);
            GameState.attributeTypes.put(key60, alt7);
            GameState.attributeTypes.put(key61, alt7);
            GameState.attributeTypes.put(key62, alt7);
            GameState.attributeTypes.put(key63, alt3);
            GameState.attributeTypes.put(key64, alt3);
            GameState.attributeTypes.put(key65, alt1);
            GameState.attributeTypes.put(key66, alt7);
            GameState.attributeTypes.put(key67, alt0);
            GameState.attributeTypes.put(key68, alt6);
            GameState.attributeTypes.put(key69, alt8);
            GameState.attributeTypes.put(key70, alt8);
            GameState.attributeTypes.put(key71, alt8);
            GameState.attributeTypes.put(key72, alt11);
            GameState.attributeTypes.put(key73, alt0);
            GameState.attributeTypes.put(key74, alt1);
            GameState.attributeTypes.put(key75, alt1);
            GameState.attributeTypes.put(key76, alt2);
            GameState.attributeTypes.put(key77, alt7);
            GameState.attributeTypes.put(key78, alt2);
            GameState.attributeTypes.put(key79, alt4);
            GameState.attributeTypes.put(key80, alt7);
            GameState.attributeTypes.put(key81, alt1);
            GameState.attributeTypes.put(key82, alt7);
            GameState.attributeTypes.put(key83, alt12);
            GameState.attributeTypes.put(key84, alt1);
            GameState.attributeTypes.put(key85, alt1);
            GameState.attributeTypes.put(key86, alt13);
            GameState.attributeTypes.put(key87, alt14);
            GameState.attributeTypes.put(key88, alt2);
            GameState.attributeTypes.put(key89, alt2);
            GameState.attributeTypes.put(key90, alt15);
            GameState.attributeTypes.put(key92, alt15);
            GameState.attributeTypes.put(key93, alt15);
            GameState.attributeTypes.put(key94, alt2);
            GameState.attributeTypes.put(key95, alt3);
            GameState.attributeTypes.put(key96, alt2);
            GameState.attributeTypes.put(key97, alt16);
            GameState.attributeTypes.put(key98, alt17);
            GameState.attributeTypes.put(key99, alt18);
            GameState.attributeTypes.put(key100, alt1);
            GameState.attributeTypes.put(key101, alt1);
            GameState.attributeTypes.put(key102, alt19);
            GameState.attributeTypes.put(key103, alt1);
            GameState.attributeTypes.put(key104, alt1);
            GameState.attributeTypes.put(key105, alt7);
            GameState.attributeTypes.put(key106, alt3);
            GameState.attributeTypes.put(key107, alt20);
            GameState.attributeTypes.put(key108, alt2);
            GameState.attributeTypes.put(key109, alt3);
            System.out.println("web engine initialized ...");
        } else
        {
            // On this path nothing in GameState is created; only the notice is printed, and paint
            // draws the same text.
            System.out.println(demoMessage);
        }
    }

    public void start()
    {
        // Returns at once on the restricted path, where GameState.client was never created and
        // calling it would throw a NullPointerException.
        if(!flag)
            return;
        GameState.client.loadDataFile();
        // GameState.firstPage is passed as the page index, and the same value also picks the
        // document below.
        GameState.client.goToPage(GameState.firstPage);
        if(GameState.active)
            try
            {
                // With firstPage 3 this opens "scripts/3_size.html" relative to the code base, in
                // the browser frame or window named "his".
                URL url = new URL(getCodeBase(), "scripts/" + GameState.firstPage + "_size.html");
                getAppletContext().showDocument(url, "his");
            }
            catch(Exception exception)
            {
                // A bad URL or a failed showDocument is printed and otherwise ignored, so the
                // applet keeps running without the companion document.
                exception.printStackTrace();
            }
    }

    public void paint(Graphics g)
    {
        if(flag)
        {
            // On the full path painting is left to the Container behaviour, which draws the child
            // components.
            super.paint(g);
        } else
        {
            // Without the engine, the whole area is cleared to white and the notice is drawn in
            // black, 5 pixels from the left with its baseline 20 pixels down.
            g.setColor(Color.white);
            g.fillRect(0, 0, getSize().width, getSize().height);
            g.setColor(Color.black);
            g.drawString(demoMessage, 5, 20);
        }
    }

    // Double-buffered repaint of the clipped area
    public void update(Graphics g)
    {
        // Overriding update stops AWT's default background clear from running before paint; the
        // whole applet is drawn into the buffer and only the clip region reaches the screen.
        Dimension d = getSize();
        clipBounds = g.getClipBounds();
        // A null clip means the whole component needs refreshing, so the full size is used.
        if(clipBounds == null)
            clipBounds = new Rectangle(0, 0, d.width, d.height);
        // The buffer is rebuilt on the first call and whenever the applet size changes; Math.max
        // keeps each side at least 1 pixel so a zero-sized applet still gets an image.
        if(offscreenImage == null || offscreenImage.getWidth(this) != d.width || offscreenImage.getHeight(this) != d.height)
        {
            offscreenImage = createImage(Math.max(1, d.width), Math.max(1, d.height));
            offscreenGraphics = offscreenImage.getGraphics();
        }
        paint(offscreenGraphics);
        // Source and destination rectangles are the same: for a clip at x 10, y 20, width 30,
        // height 40, the buffer area from (10,20) to (40,60) is copied to the same place on
        // screen.
        g.drawImage(offscreenImage, clipBounds.x, clipBounds.y, clipBounds.x + clipBounds.width, clipBounds.y + clipBounds.height, clipBounds.x, clipBounds.y, clipBounds.x + clipBounds.width, clipBounds.y + clipBounds.height, this);
    }

    /**
     * Set only by init; true means the full engine was initialised.
     */
    private boolean flag;
    /**
     * Offscreen buffer the size of the applet, replaced by update on resize together with
     * offscreenGraphics.
     */
    private Image offscreenImage;
    private Graphics offscreenGraphics;
    /**
     * Clip rectangle of the latest update call, used only for that call's copy.
     */
    private Rectangle clipBounds;
    private String demoMessage;

    public Start()
    {
        offscreenImage = null;
        offscreenGraphics = null;
        flag = false;
        // Notice shown instead of the engine when the start-up check fails.
        demoMessage = "Demoversion bwz. unregistrierte Version nur offline lauff\344hig";
    }
}
