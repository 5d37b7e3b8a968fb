package core;

import java.applet.Applet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static state flags and configuration shared across the entire client.
 */
public final class GameState {

    public static boolean active = true;
    public static int currentPage = -1;
    public static boolean keyboardFocusMode = false;   // Enables keyboard focus traversal of text widgets
    public static int firstPage = 0;
    public static boolean needsRedraw = true;          // Set on keyboard and mouse input
    /**
     * Checked by every runner between steps and frames; it does not interrupt a sleeping step.
     */
    public static boolean stopping = false;            // Stops running action sequences

    public static Hashtable attributeTypes;            // Attribute keys -> editor types
    public static Vector activeRunners = new Vector(); // Running ActionRunner instances
    public static Applet applet = null;
    public static DropDownList openDropDown = null;
    public static SkinComponent hoveredView = null;
    public static ImageLoader client;                  // Main client instance
    public static InfoMenu popupMenu;
    public static Vector menuHistory = new Vector();

    /**
     * Compared against exact ARGB ints, so only a fully opaque pixel of this color is matched.
     */
    public static int backgroundColor = -2631721;      // Pixels of this color become transparent when filtered
    public static int borderColor = -2960686;
}
