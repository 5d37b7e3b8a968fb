/*
 * Loads a gzip-compressed description of a multi-page applet, builds its components for each page,
 * and carries out link actions. loadDataFile must run first. It fills parallel arrays for page
 * file names, page scripts, message URLs, shared property tables and linked page groups.
 * navigateToPage and goToPage record the target page and start a thread that runs run. run reads
 * the page file, builds a new scene, attaches linked groups through showPageGroup, opens or closes
 * page scripts and swaps the page into the applet. GameState.stopping is shared between these
 * steps so that page loads do not overlap. handleAction turns a Link into navigation, a browser
 * document, a mail link or a form submission, checked with isValid.
 */
package core;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

/**
 * A Runnable whose run does the page load that goToPage starts. Every array below is filled by
 * loadDataFile, and run, showPageGroup and setScriptState index into them without null checks, so
 * loadDataFile has to succeed first.
 */
public final class ImageLoader implements Runnable, PropertyKeys {

    /**
     * Navigation
     */
    private int currentPageId = 0;
    /**
     * Holds the components of the page on display. It is replaced on each successful load, and the
     * old scene is handed to a low-priority daemon thread as its Runnable.
     */
    public ItemList currentScene;
    /**
     * Page Support Scripts
     */
    private int[] scriptPageIds;
    /**
     * Parallel to scriptPageIds and indexed by script number. Each key is "pageId_version", so
     * page 12 with version 3 gives "12_3".
     */
    private String[] sceneKeys;
    /**
     * The same key with an "OLE_" prefix, for example "OLE_12_3". It is passed to openUrl as the
     * name of the frame in which the script documents open.
     */
    private String[] oleKeys;
    /**
     * Disabled scripts are skipped by run but can still be opened or closed through
     * setScriptState.
     */
    private boolean[] scriptDisabled;
    private boolean[] scriptOpened;
    // Page
    private short[] pageCodes;
    /**
     * Linked page groups read from pub.dat, with the same index as pageCodes. showPageGroup
     * creates their components the first time and reuses them afterwards.
     */
    private Element[][] pageObjects;
    private boolean[] pageLoaded;
    /**
     * An entry is null when the file records no bounds for that group. readObjects then leaves
     * link elements to that group unchanged.
     */
    private Rectangle[] pageBounds;
    // Retrieval
    private int[] pageNumbers;
    /**
     * Parallel to pageNumbers. run looks a page id up in pageNumbers and loads "pages/" plus the
     * matching name.
     */
    private String[] pageFileNames;
    // Property Support
    private Hashtable propertyTables;
    // Generic Action Support
    private Hashtable urlByMessageId;
    // Start Page
    public int startPage = -1;
    /**
     * Both stay at -1 unless a -1 marker comes before the script count in the data file.
     */
    public int fallbackPage = -1;
    // Page id restored when a page load fails
    private int savedPage;

    /**
     * Reads "pub.dat" from the applet code base. Any exception is printed and stops the read
     * midway, which leaves the later arrays null and the later parts of the data missing.
     */
    public final void loadDataFile() {
        try {
            DataInputStream stream;
            // The file has no field markers, so the blocks below must be read in exactly this
            // order: first page, page names, scripts, messages, property tables, pages.
            GameState.firstPage = (stream = openGzipStream(new URL(GameState.applet.getCodeBase(), "pub.dat"))).readInt();
            // Page retrieval tables
            int pageCount = stream.readInt();
            // The page ids and file names are paired by position, so pageFileNames[i] is the file
            // for page id pageNumbers[i].
            pageNumbers = new int[pageCount];
            pageFileNames = new String[pageCount];
            for (int i = 0; i < pageCount; i++) {
                pageNumbers[i] = stream.readInt();
                pageFileNames[i] = stream.readUTF();
            }
            int scriptCount;
            // A -1 where the script count should be marks that a start page id and a fallback page
            // id follow, and then the real count. Any other value is the count itself.
            if ((scriptCount = stream.readInt()) == -1) {
                // Start/Error Page
                startPage = stream.readInt();
                fallbackPage = stream.readInt();
                scriptCount = stream.readInt();
            }
            // Page support scripts
            scriptPageIds = new int[scriptCount];
            sceneKeys = new String[scriptCount];
            oleKeys = new String[scriptCount];
            scriptDisabled = new boolean[scriptCount];
            scriptOpened = new boolean[scriptCount];
            for (int i = 0; i < scriptCount; i++) {
                scriptPageIds[i] = stream.readInt();
                // The version only feeds the key built below, so two entries for the same page
                // with different versions get separate keys and separate frames.
                int sceneVersion = stream.readInt();
                // The value is still read so that the stream stays in line with the next field.
                stream.readUTF(); // unused
                scriptDisabled[i] = stream.readBoolean();
                // For example, page id 7 with version 2 gives "7_2", which becomes the oleKey
                // "OLE_7_2".
                sceneKeys[i] = new StringBuffer(String.valueOf(scriptPageIds[i])).append("_").append(sceneVersion).toString();
                oleKeys[i] = new StringBuffer("OLE_").append(sceneKeys[i]).toString();
                scriptOpened[i] = false;
            }
            // Generic Action Support
            int messageCount = stream.readInt();
            // With Math.max, a negative count from the file gives a capacity of 1 and a loop that
            // does not run, so the Hashtable constructor does not throw.
            urlByMessageId = new Hashtable(Math.max(messageCount, 1));
            for (int i = 0; i < messageCount; i++) {
                // Java evaluates arguments from left to right, so the long id is read before the
                // UTF string, which matches the file order. handleAction case 7 looks these ids up
                // through Link.timestamp.
                urlByMessageId.put(new Long(stream.readLong()), stream.readUTF());
            }
            // Property Support
            int tableCount = stream.readInt();
            // Each property table maps an int property key to a value. createComponent later
            // merges a table into any element whose key96 names the table's id.
            propertyTables = new Hashtable(Math.max(1, tableCount));
            for (int i = 0; i < tableCount; i++) {
                int tableId = stream.readInt();
                // The string is still read so that the next int is the entry count.
                stream.readUTF(); // sheet name, unused
                int entryCount = stream.readInt();
                Hashtable table = new Hashtable();
                for (int j = 0; j < entryCount; j++) {
                    // The key is read before its value. readValue gets the key as well, presumably
                    // so it can decode the value by key.
                    Integer key = new Integer(stream.readInt());
                    table.put(key, Element.readValue(stream, false, key, null, null));
                }
                propertyTables.put(new Integer(tableId), table);
            }
            // Page initialization
            int pageTotal = stream.readInt();
            pageCodes = new short[pageTotal];
            // The zero-length rows are placeholders. Each one is replaced at the end of its loop
            // pass by the group's real element array.
            pageObjects = new Element[pageTotal][0];
            pageLoaded = new boolean[pageTotal];
            pageBounds = new Rectangle[pageTotal];
            for (int i = 0; i < pageTotal; i++) {
                // The code is what link elements give as their key1 level. indexOfPage and
                // readObjects match on it.
                pageCodes[i] = stream.readShort();
                if (stream.readBoolean()) {
                    // The four shorts are read in Rectangle order: x, y, width, height.
                    pageBounds[i] = new Rectangle(
                            stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort());
                }
                // readObjects checks pageCodes and pageBounds, but at this point only the groups
                // before index i have been read. A link to a later group finds null bounds and
                // keeps its own bounds.
                pageObjects[i] = readObjects(stream, true);
                pageLoaded[i] = false;
                int length = pageObjects[i].length;
                // Links inside a group are resolved against that group's own elements. For a kind
                // 16 element, run later links the group again against the page that shows it.
                for (int j = 0; j < length; j++) {
                    linkParent(pageObjects[i][j], pageObjects[i]);
                    linkTarget(pageObjects[i][j], pageObjects[i]);
                }
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Retrieves an Element array of components and OLE actions
    private Element[] readObjects(DataInput dataInput, boolean isTopPage) throws IOException {
        // The element count comes first in the stream. A count of zero gives an empty array, which
        // run treats as a page that is not shown.
        Element[] list = new Element[dataInput.readInt()];
        for (int i = 0; i < list.length; i++) {
            list[i] = new Element(dataInput);
            ElementId e1 = list[i].getEntry(key1);
            ElementId e2;
            // The check runs only for page files, not for the groups in pub.dat. There, the key2
            // level of every element is set to -1 unless its key2 kind is 16. The && means key2 is
            // only read when isTopPage is false.
            if (isTopPage == false && (e2 = list[i].getEntry(key2)).kind != 16) {
                e2.level = -1;
            }
            // Incorporate link-specific borders
            if (e1.kind == 16) {
                for (int j = 0; j < pageCodes.length; j++) {
                    if (pageCodes[j] == e1.level && pageBounds[j] != null) {
                        list[i].writeBounds(pageBounds[j]);
                        break;
                    }
                }
            }
        }
        return list;
    }

    // Stops running motions and loads the given page on a new thread
    public final void goToPage(int pageId) {
        try {
            // Stop active motions
            Enumeration enumeration = GameState.activeRunners.elements();
            while (enumeration.hasMoreElements()) {
                ActionRunner runner;
                // Only runners whose target has a negative key1 level are stopped. Exceptions
                // while stopping are swallowed so that navigation still goes ahead.
                if ((runner = (ActionRunner) enumeration.nextElement()).target.getEntry(key1).level < 0) {
                    runner.stop();
                }
            }
        } catch (Exception e) {
        }
        // Plan to restore the page id if any errors occur
        savedPage = GameState.currentPage;
        // GameState.currentPage is updated before the load is known to succeed. run puts savedPage
        // back when the id has no file or the load throws.
        GameState.currentPage = pageId;
        // Retrieve the page
        currentPageId = pageId;
        Thread thread;
        (thread = new Thread(this)).setPriority(Thread.MAX_PRIORITY);
        thread.setDaemon(true);
        thread.start();
    }

    // Navigation to desired page
    public final void run() {
        // active page reads should not overlap
        GameState.stopping = true;
        // Forget the pop-up menu history
        GameState.menuHistory.removeAllElements();
        // An empty name means the id is not in pageNumbers. That case goes to the else branch,
        // which restores the previous page id.
        String pageName = "";
        int i = 0;
        try {
            // A linear search in which the first matching id wins.
            for (; i < pageNumbers.length; i++) {
                if (pageNumbers[i] == currentPageId) {
                    pageName = pageFileNames[i];
                    break;
                }
            }
            if (pageName.length() > 0) {
                // Attempt to load page
                Element[] elements;
                // The page file is resolved as "pages/" plus its name under the code base and must
                // be gzip data. openGzipStream throws otherwise, and the outer catch restores the
                // previous page.
                DataInputStream pageStream = openGzipStream(
                        new URL(GameState.applet.getCodeBase(), new StringBuffer("pages/").append(pageName).toString()));
                try {
                    elements = readObjects(pageStream, false);
                } finally {
                    // Closed whether the page was read or not, which releases its connection.
                    pageStream.close();
                }
                // An empty or null result leaves the current page and scene untouched.
                // GameState.currentPage keeps the new id in that case.
                if (elements != null && elements.length > 0) {
                    for (int j = 0; j < elements.length; j++) {
                        linkParent(elements[j], elements);
                        linkTarget(elements[j], elements);
                    }
                    // Add parent component, i.e., contentpanel
                    ContentPanel page = (ContentPanel) createComponent(elements[0]);
                    // Unload current scene
                    if (currentScene != null) {
                        // The old scene goes to its own low-priority daemon thread as a Runnable,
                        // so unloading it does not delay building the new page.
                        Thread thread;
                        (thread = new Thread(currentScene)).setPriority(Thread.MIN_PRIORITY);
                        thread.setDaemon(true);
                        thread.start();
                    }
                    // Fill the page with the new scene
                    currentScene = new ItemList();
                    // elements[0] is the root of the page and is cast to ContentPanel.
                    // createComponent gives that type for kinds 0, 1, 14, 16, 17 and 22. If
                    // another component type comes back, the cast throws and the catch restores
                    // the previous page id.
                    currentScene.add(page);
                    GameState.menuHistory.removeAllElements();
                    GameState.openDropDown = null;
                    GameState.stopping = false;
                    SkinComponent component, target;
                    Element owner;
                    // Elements are built in file order from index 1. An element is attached only
                    // when it has a component and findOwner returns an owner from the current
                    // scene. Otherwise it is skipped entirely, including its load region.
                    for (int m = 1; m < elements.length; m++) {
                        component = createComponent(elements[m]);
                        owner = currentScene.findOwner(elements[m]);
                        if (component != null && owner != null) {
                            currentScene.add(component);
                            target = owner.view;
                            // The key1 kind decides how a child attaches. Kind 15 becomes a button
                            // of a ToggleGroup, with its key64 byte as an argument. Kind 14
                            // becomes an item of a SlideShow. Every other kind uses
                            // addChildComponent.
                            byte type = elements[m].getEntry(key1).kind;
                            Thread thread;
                            // Region 0 (load) is joined so it finishes before the component is attached.
                            // Region 1 (show) is started for every element only after the page is shown.
                            if ((thread = elements[m].mouseHandler.startRegion(0)) != null) {
                                // join blocks this loader thread until the region finishes. An
                                // interrupt throws into the outer catch, which stops the whole
                                // load.
                                thread.join();
                            }
                            if (type == 15) {
                                ((ToggleGroup) target).addButton(((ImagePanel) component), elements[m].getByte(key64));
                            } else if (type == 14) {
                                ((SlideShow) target).addItem(((ContentPanel) component));
                            } else {
                                // special case : components with links
                                if (type == 16) {
                                    // For a kind 16 link, the key1 level is the code of the page
                                    // group to show inside this component.
                                    short level = elements[m].getEntry(key1).level;
                                    showPageGroup(level, component);
                                    // If no group has this code, indexOfPage returns -1. The array
                                    // access below then throws, and the outer catch restores the
                                    // saved page id.
                                    int pageIndex = indexOfPage(level);
                                    for (int n = 0; n < pageObjects[pageIndex].length; n++) {
                                        // The group's elements are linked again against this
                                        // page's elements, so their key67 owners can be found in
                                        // the page that now shows them.
                                        linkParent(pageObjects[pageIndex][n], elements);
                                    }
                                }
                                target.addChildComponent(component);
                            }
                            // The layout is redone after the component is attached, and the state
                            // is reset. Filtered components are repainted on top of that.
                            elements[m].relayout();
                            component.resetState();
                            if (component.filtered) {
                                component.repaint();
                            }
                        }
                    }
                    // Open or close the page scripts
                    for (int m = 0; m < sceneKeys.length; m++) {
                        if (scriptDisabled[m]) {
                            continue;
                        }
                        if (scriptPageIds[m] == currentPageId && scriptOpened[m] == false) {
                            // For key "5_2" this loads "scripts/open_5_2.htm" into the frame
                            // "OLE_5_2". The flag is set after the call, so a failing openUrl
                            // still marks the script as open.
                            openUrl(new StringBuffer("scripts/open_").append(sceneKeys[m]).append(".htm").toString(), oleKeys[m]);
                            scriptOpened[m] = true;
                        } else if (scriptPageIds[m] != currentPageId && scriptOpened[m] == true) {
                            openUrl(new StringBuffer("scripts/close_").append(sceneKeys[m]).append(".htm").toString(), oleKeys[m]);
                            scriptOpened[m] = false;
                        }
                    }
                    // The page is laid out, then replaces everything in the applet, is refreshed
                    // once attached, and the applet is validated and repainted.
                    elements[0].relayout();
                    GameState.applet.removeAll();
                    GameState.applet.add(page);
                    elements[0].refresh();
                    GameState.applet.validate();
                    GameState.applet.repaint();
                    // Region 1 is started for all elements, including the page panel, and is not
                    // joined.
                    for (int m = 0; m < elements.length; m++) {
                        // The returned thread is ignored, so the show regions run while the loader
                        // finishes.
                        elements[m].mouseHandler.startRegion(1);
                    }
                }
            } else {
                // The page id has no file name, so the id in effect before goToPage is restored.
                GameState.currentPage = savedPage;
            }
        } catch (Exception e) {
            e.printStackTrace();
            GameState.currentPage = savedPage;
        }
        // The hovered view gets its own cursor back, whatever the load's outcome.
        if (GameState.hoveredView != null) {
            GameState.hoveredView.setCursor(GameState.hoveredView.cursor);
        }
        // The flag is cleared on every path, including failures, so navigateToPage accepts new
        // requests again.
        GameState.stopping = false;
    }

    /**
     * Traverses an array of Elements seeking a given Element
     */
    private static Element findObject(Element[] elements, ElementId id) {
        // Returns the first element whose key1 entry equals the id, or null when there is none.
        for (int i = 0; i < elements.length; i++) {
            if (elements[i].getEntry(key1).equals(id)) {
                return elements[i];
            }
        }
        return null;
    }

    // check for a link ancestor
    private void linkParent(Element element, Element[] elements) {
        // An element without key67 is left unchanged. An empty key67 clears its parent. A
        // non-empty key67 whose element is found makes that element the parent, marked focusable,
        // hidden, and holding this element's key65 string. When the key is not found, the parent
        // stays as it was.
        if (element.containsKey(key67)) {
            ElementId id;
            if (!(id = element.getEntry(key67)).isEmpty()) {
                System.out.println(id.toString());
                Element owner;
                if ((owner = findObject(elements, id)) != null) {
                    owner.focusable = true;
                    owner.putValue(key65, element.getString(key65));
                    owner.setVisible(false);
                    element.parent = owner;
                }
            } else {
                element.parent = null;
            }
        }
    }

    // check for truncatable targets
    private void linkTarget(Element element, Element[] elements) {
        ElementId id;
        Element owner;
        // This works like linkParent but uses key73 and copies no key65 value. Callers run it
        // after linkParent, so when both keys resolve, the key73 owner ends up as the parent.
        if (element.containsKey(key73) && !(id = element.getEntry(key73)).isEmpty()) {
            if ((owner = findObject(elements, id)) != null) {
                owner.focusable = true;
                owner.setVisible(false);
                element.parent = owner;
            }
        }
    }

    /**
     * Opens a gzip-compressed data stream
     */
    private static DataInputStream openGzipStream(URL url) throws IOException {
        URLConnection connection;
        (connection = url.openConnection()).setUseCaches(true);
        // GZIPInputStream reads the gzip header in its constructor, so data that is not gzip fails
        // here with an IOException. 4096 is the size of the inflater's input buffer.
        GZIPInputStream stream = new GZIPInputStream(connection.getInputStream(), 4096);
        return new DataInputStream(stream);
    }

    /**
     * The first call for a group creates its components. Later calls reuse the stored views and
     * attach link roots again under the new parent. Exceptions are printed and leave pageLoaded
     * false, so the next call builds the group again from the elements whose view is still null.
     */
    private void showPageGroup(int pageId, SkinComponent parent) {
        try {
            int pageIndex = indexOfPage(pageId);
            // An unknown pageId gives -1. The array access then throws, and the catch below
            // handles it.
            if (pageLoaded[pageIndex]) {
                // restore component relationships
                for (int j = 0; j < pageObjects[pageIndex].length; j++) {
                    // Link owners, which are focusable, are hidden again on each visit.
                    if (pageObjects[pageIndex][j].focusable) {
                        pageObjects[pageIndex][j].setVisible(false);
                    }
                    byte linkType;
                    // Group roots of key2 kind 20 or 16 are moved under the current link
                    // component. Other elements keep the parent they were attached to the first
                    // time.
                    if ((linkType = pageObjects[pageIndex][j].getEntry(key2).kind) == 20 || linkType == 16) {
                        parent.addChildComponent(pageObjects[pageIndex][j].view);
                    }
                    // A ToggleGroup is refreshed so that its buttons show their current state
                    // again.
                    if (pageObjects[pageIndex][j].getEntry(key1).kind == 7) {
                        ((ToggleGroup) pageObjects[pageIndex][j].view).refreshState();
                    }
                    // Every view is added to the new scene so that findOwner and form lookups can
                    // reach the group's elements.
                    currentScene.add(pageObjects[pageIndex][j].view);
                }
            } else {
                // new components
                SkinComponent component, target;
                Element owner;
                byte linkType;
                int length = pageObjects[pageIndex].length;
                for (int j = 0; j < length; j++) {
                    // A view that already exists is reused, and createComponent runs only when
                    // there is none.
                    component = pageObjects[pageIndex][j].view;
                    if (component == null) {
                        component = createComponent(pageObjects[pageIndex][j]);
                    }
                    if (component != null) {
                        currentScene.add(component);
                        if (pageObjects[pageIndex][j].focusable) {
                            component.setVisible(false);
                        }
                        // Elements that are not roots attach to their owner in the current scene.
                        // Roots of kind 20 or 16 attach to the link component passed in.
                        if ((linkType = pageObjects[pageIndex][j].getEntry(key2).kind) != 20 && linkType != 16) {
                            owner = currentScene.findOwner(pageObjects[pageIndex][j]);
                            // An element whose owner is not in the scene is skipped, as run does.
                            target = owner != null ? owner.view : null;
                        } else {
                            target = parent;
                        }
                        if (target != null) {
                            byte ownType = pageObjects[pageIndex][j].getEntry(key1).kind;
                            if (pageObjects[pageIndex][j].focusable) {
                                component.setVisible(false);
                            }
                            Thread thread;
                            // As in run, the load region is joined before the component is
                            // attached.
                            if ((thread = pageObjects[pageIndex][j].mouseHandler.startRegion(0)) != null) {
                                thread.join();
                            }
                            if (ownType == 15) {
                                ((ToggleGroup) target).addButton(((ImagePanel) component), pageObjects[pageIndex][j].getByte(key64));
                            } else if (ownType == 14) {
                                ((SlideShow) target).addItem(((ContentPanel) component));
                            } else {
                                target.addChildComponent(component);
                                // Unlike run, region 1 starts right away here for ordinary
                                // children. Toggle and slideshow items do not get it here.
                                component.element.mouseHandler.startRegion(1);
                            }
                            pageObjects[pageIndex][j].relayout();
                            component.resetState();
                            if (component.filtered) {
                                component.repaint();
                            }
                        }
                    }
                }
                // This is set only when the loop finishes without an exception. On the next visit,
                // the reuse branch above is taken instead.
                pageLoaded[pageIndex] = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A linear search over the group codes, where the first match wins and -1 means not found. The
     * short codes are widened to int for the comparison.
     */
    private int indexOfPage(int pageId) {
        for (int i = 0; i < pageCodes.length; i++) {
            if (pageCodes[i] == pageId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Merges the element's shared property table into it, then picks a component class by its key1
     * kind. It returns null for kinds 18 to 21, for kinds above 24 and for negative kinds, and
     * callers skip a null result.
     */
    private SkinComponent createComponent(Element element) {
        Object value;
        // Cascade cross-sectional style data
        if (element.containsKey(key96) && (value = propertyTables.get(new Integer(element.getInt(key96)))) != null) {
            Hashtable table;
            Enumeration enumeration = (table = (Hashtable) value).keys();
            while (enumeration.hasMoreElements()) {
                Object entryKey = enumeration.nextElement();
                if (element.containsKey(entryKey)) {
                    element.putValue(entryKey, table.get(entryKey));
                }
            }
        }
        SkinComponent component = null;
        switch (element.getEntry(key1).kind) {
            case 0:
            case 1:
            case 14:
            case 16:
            case 17:
            case 22:
                component = new ContentPanel(element);
                break;
            case 2:
                component = new ScrollPanel(element);
                break;
            case 3:
                component = new ImagePanel(element);
                break;
            case 4:
                component = new SlideShow(element);
                break;
            case 5:
                component = new ImageCell(element);
                break;
            case 6:
                component = new AutoFlusher(element);
                break;
            case 7:
                component = new ToggleGroup(element);
                break;
            case 8:
                component = new ChoiceComponent(element);
                break;
            case 9:
                component = new TextEditor(element);
                break;
            case 10:
            case 11:
                component = new DropDownList(element);
                break;
            case 12:
                component = new ArrowCheckBox(element);
                break;
            case 13:
                component = new CheckBox(element);
                break;
            case 15:
            case 23:
                component = new ImagePanel(element);
                break;
            case 24:
                component = new ButtonPanel(element);
                break;
        }
        if (component != null) {
            // Listeners are installed once the component exists, so only kinds that get a
            // component become interactive.
            component.element.mouseHandler.installListeners();
            // The element is hidden after its mouse handler is installed when key105 is present and
            // true.
            if (element.containsKey(key105) && element.getBoolean(key105)) {
                element.setVisible(false);
            }
        }
        return component;
    }

    // loads a remote image or image from the local media folder
    public static Image loadImage(String path, SkinComponent component, boolean fromMedia) {
        Image image = null;
        try {
            URL url = null;
            if (fromMedia) {
                String codeBase = GameState.applet.getCodeBase().toExternalForm();
                // "media/" is appended to the code base, with a slash added when the code base has
                // none. A code base ending in "/app/" and one ending in "/app" both give
                // ".../app/media/".
                String mediaBase = new StringBuffer(String.valueOf(codeBase)).append(codeBase.endsWith("/") ? "media/" : "/media/").toString();
                String fileName;
                int lastIndexOf;
                // Only the file name is kept, whether the separator is a slash or a backslash.
                // "x/y\\z.gif" first becomes "y\\z.gif" and then "z.gif".
                if ((lastIndexOf = (fileName = new String(path)).lastIndexOf("/")) >= 0) {
                    fileName = fileName.substring(lastIndexOf + 1);
                }
                int lastBackslash;
                if ((lastBackslash = fileName.lastIndexOf("\\")) >= 0) {
                    fileName = fileName.substring(lastBackslash + 1);
                }
                String mediaUrl = new StringBuffer(String.valueOf(mediaBase)).append(fileName).toString();
                url = new URL(mediaUrl);
                image = GameState.applet.getImage(url);
            } else {
                // User defined or fully qualified
                URL url2;
                if (path.startsWith("http://")) {
                    url2 = new URL(path);
                } else {
                    url2 = new URL(GameState.applet.getCodeBase(), path);
                }
                image = component.getToolkit().getImage(url2);
            }
            MediaTracker tracker;
            (tracker = new MediaTracker(component)).addImage(image, 0);
            tracker.waitForID(0);
            tracker.removeImage(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    // Opens a URL, either in the given frame or in the current one
    public static void openUrl(String address, String frame) {
        try {
            URL url = null;
            if (address.startsWith("http://")) {
                url = new URL(address);
            } else {
                url = new URL(GameState.applet.getCodeBase(), address);
            }
            // A null or empty frame shows the document in the current window.
            if (frame != null && frame.length() > 0) {
                GameState.applet.getAppletContext().showDocument(url, frame);
            } else {
                GameState.applet.getAppletContext().showDocument(url);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches on action.type. Types outside 1 to 7 do nothing.
     */
    public final void handleAction(Link action) {
        switch (action.type) {
            case 1: // JUMP PAGE ACTION
                // This goes through navigateToPage, so a jump is ignored while another page load
                // is running.
                navigateToPage(action.page.index);
                break;
            case 2: // WEBSITE/FILE ACTION
                openUrl(action.url, action.frame);
                break;
            case 3: // MAIL LINK ACTION
                StringBuffer query = new StringBuffer("?");
                // Each non-empty field adds "name=value&", subject and body encoded. For example, a
                // cc "a" and a subject "b c" give "?cc=a&subject=b%20c".
                if (action.cc.trim().length() > 0) {
                    query.append(new StringBuffer("cc=").append(action.cc).append("&").toString());
                }
                if (action.bcc.trim().length() > 0) {
                    query.append(new StringBuffer("bcc=").append(action.bcc).append("&").toString());
                }
                if (action.subject.trim().length() > 0) {
                    query.append(new StringBuffer("subject=").append(encode(action.subject)).append("&").toString());
                }
                if (action.body.trim().length() > 0) {
                    query.append(new StringBuffer("body=").append(encode(action.body)).append("&").toString());
                }
                // This drops the trailing "&". When no field was added, it drops the "?" itself,
                // so the check below skips an empty query and the result is just "mailto:" plus
                // the address.
                query.setLength(query.length() - 1);
                StringBuffer mailto = new StringBuffer(new StringBuffer("mailto:").append(action.address).toString());
                if (query.length() > 0) {
                    mailto.append(query.toString());
                }
                try {
                    URL url = new URL(mailto.toString());
                    GameState.applet.getAppletContext().showDocument(url);
                } catch (MalformedURLException ex) {
                }
                break;
            case 4: // FORM SUBMIT ACTION
            case 6: // FORM SUBMIT ACTION
                try {
                    query = new StringBuffer("?");
                    Element start;
                    // The form is the nearest ancestor of kind 17. A control outside any form does
                    // nothing.
                    if ((start = action.owner.findAncestor(GameState.client.currentScene, (byte) 17)) == null) {
                        return;
                    }
                    // Collects the elements under the form, in the order this call returns them.
                    Vector items = GameState.client.currentScene.findAllRecursive(start.getEntry(key1), false, true);
                    Vector seenNames = new Vector();
                    int i;
                    for (i = 0; i < items.size(); i++) {
                        Element element;
                        // The first invalid element stops the whole submit and sends nothing.
                        // isValid has already shown or hidden the error targets of the elements
                        // checked up to that point.
                        if (!isValid(element = (Element) items.elementAt(i))) {
                            return;
                        }
                        switch (element.getEntry(key1).kind) {
                            case 8:
                            case 9:
                                // Text fields, kinds 8 and 9, send the display name together with
                                // the encoded key85 text.
                                query.append(new StringBuffer(encode(getDisplayName(element))).append("=").append(encode(element.getString(key85))).append("&").toString());
                                break;
                            case 10:
                            case 11:
                                // Lists, kinds 10 and 11, send the selected values joined by
                                // spaces. With values a, b and c and selections a and c, the value
                                // is "a c", encoded as "a%20c". With no selection, the field is
                                // left out.
                                SelectionModel model = element.getList(key79);
                                StringBuffer selected = new StringBuffer();
                                for (int j = 0; j < model.values.length; j++) {
                                    if (model.selected[j]) {
                                        selected.append(model.values[j]);
                                        selected.append(" ");
                                    }
                                }
                                if (selected.length() > 0) {
                                    selected.setLength(selected.length() - 1);
                                    query.append(new StringBuffer(encode(getDisplayName(element))).append("=").append(encode(selected)).append("&").toString());
                                }
                                break;
                            case 12:
                                // Radio-style kind 12 elements are grouped by key75, and the first
                                // one seen sends the whole group once. Its value is the key74 of
                                // the first checked member, or "" when none is checked. The name
                                // sent is the key75 code, not the display name.
                                String code = element.getString(key75);
                                if (!seenNames.contains(code)) {
                                    String value = "";
                                    seenNames.addElement(code);
                                    for (int j = 0; j < items.size(); j++) {
                                        Element other;
                                        if ((other = (Element) items.elementAt(j)).getEntry(key1).kind == 12
                                                && other.getString(key75).equals(code) && other.getBoolean(key80)) {
                                            value = other.getString(key74);
                                            break;
                                        }
                                    }
                                    query.append(new StringBuffer(encode(code)).append("=").append(encode(value)).append("&").toString());
                                }
                                break;
                            case 13:
                                if (element.getBoolean(key80)) {
                                    // name=value
                                    String text = element.containsKey(key74) ? element.getString(key74) : "On";
                                    query.append(new StringBuffer(encode(getDisplayName(element))).append("=").append(encode(text)).append("&").toString());
                                }
                                break;
                        }
                    }
                    seenNames.removeAllElements();
                    // The form's key102 pairs are appended after the controls, as fixed extra
                    // fields.
                    if (start.containsKey(key102)) {
                        StringPairs pairs = start.getSpan(key102);
                        for (i = 0; i < pairs.names.size(); i++) {
                            query.append(new StringBuffer(encode(pairs.names.elementAt(i))).append("=").append(encode(pairs.values.elementAt(i))).append("&").toString());
                        }
                    }
                    if (query.length() > 0) {
                        // The query holds at least "?", so the last character is always removed:
                        // either the trailing "&" or a lone "?".
                        query.setLength(query.length() - 1);
                    }
                    URL url = null;
                    String target;
                    if (action.type == 4) {
                        if (action.location.startsWith("http://")) {
                            url = new URL(new StringBuffer(String.valueOf(action.location)).append(query.toString()).toString());
                        } else {
                            url = new URL(GameState.applet.getCodeBase(), new StringBuffer(String.valueOf(action.location)).append(query.toString()).toString());
                        }
                        target = action.target;
                    } else {
                        url = new URL(GameState.applet.getCodeBase(), new StringBuffer("scripts/").append(start.getEntry(key1).toString()).append(".php").append(query.toString()).toString());
                        target = "_blank";
                    }
                    // An empty target opens the URL in the current window.
                    if (target.length() > 0) {
                        GameState.applet.getAppletContext().showDocument(url, target);
                    } else {
                        GameState.applet.getAppletContext().showDocument(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5: // CLEAR FORM ACTION
                Element start;
                // Clearing uses the same kind 17 form lookup and calls commit on each element
                // under the form.
                if ((start = action.owner.findAncestor(GameState.client.currentScene, (byte) 17)) == null) {
                    return;
                }
                Vector items = GameState.client.currentScene.findAllRecursive(start.getEntry(key1), false, true);
                for (int i = 0; i < items.size(); i++) {
                    ((Element) items.elementAt(i)).commit();
                }
                break;
            case 7: // GENERIC MESSAGE ACTIONS
                // The timestamp is used as the message id from pub.dat. Ids that are not listed
                // are ignored, and a listed URL opens in a new window.
                Long messageKey = new Long(action.timestamp);
                if (urlByMessageId.containsKey(messageKey)) {
                    openUrl(urlByMessageId.get(messageKey).toString(), "_blank");
                }
                break;
        }
    }

    // Navigates to a page unless a page load is in progress
    public final synchronized void navigateToPage(int pageId) {
        // Requests that arrive while a page load is running are dropped, not queued; the load is
        // marked as running before its thread starts, so a second request right after is dropped.
        if (!GameState.stopping) {
            // The flag is set before goToPage starts the thread, so a second call that arrives
            // before run begins is also dropped.
            GameState.stopping = true;
            goToPage(pageId);
            if (GameState.active) {
                try {
                    // When GameState.active is set, "scripts/<id>_size.html" is also shown in the
                    // frame "his". Page id 4 gives "scripts/4_size.html".
                    URL url = new URL(GameState.applet.getCodeBase(), new StringBuffer("scripts/").append(pageId).append("_size.html").toString());
                    GameState.applet.getAppletContext().showDocument(url, "his");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ***POST Utility methods*******
     */
    // Encodes one name or value of a query as UTF-8, with a space as %20, which forms and mail
    // links read alike
    private static String encode(Object text) {
        // URLEncoder writes a space as "+", and that is turned into "%20". A literal plus was
        // already written as "%2B", so it is not changed. For example, "a b+c" becomes
        // "a%20b%2Bc". String.valueOf lets a StringBuffer or any other object be passed in.
        return URLEncoder.encode(String.valueOf(text), StandardCharsets.UTF_8).replace("+", "%20");
    }

    // Retrieves request variable names
    private static String getDisplayName(Element element) {
        String name;
        // A non-empty key101 value is used as the field name. Otherwise key3 is used.
        if (!element.containsKey(key101) || (name = element.getString(key101)).length() == 0) {
            name = element.getString(key3);
        }
        return name;
    }

    // Validates a form element and shows or hides its error target
    private static boolean isValid(Element element) {
        // An element without key72 counts as valid. Its key73 error target is still updated at the
        // end.
        int kind;
        boolean valid = true;
        if (element.containsKey(key72)) {
            ViewOptions options = element.getSlot(key72);
            switch (element.getEntry(key1).kind) {
                case 8:
                case 9:
                    // Empty text fails only when options.required is set. Either way, the kind
                    // checks are skipped.
                    if (element.getString(key85).length() == 0) {
                        if (options.required) {
                            valid = false;
                        }
                        break;
                    }
                    // Kind 1 parses an integer. The bounds are inclusive: with min 1 and max 10, "5"
                    // passes, while "0" and "x" fail.
                    if ((kind = options.kind) == 1) {
                        try {
                            int parsed = Integer.parseInt(element.getString(key85));
                            // With no bounds set, any integer passes, and only text that cannot be
                            // parsed fails.
                            if (options.hasMin && options.hasMax) {
                                valid = parsed >= options.min && parsed <= options.max;
                            } else if (options.hasMin) {
                                valid = parsed >= options.min;
                            } else if (options.hasMax) {
                                valid = parsed <= options.max;
                            }
                        } catch (NumberFormatException ex) {
                            valid = false;
                        }
                    } else if (kind == 2) {
                        // Kind 2 bounds the text length the same way.
                        int length = element.getString(key85).length();
                        if (options.hasMinLength && options.hasMaxLength) {
                            valid = length >= options.minLength && length <= options.maxLength;
                        } else if (options.hasMinLength) {
                            valid = length >= options.minLength;
                        } else if (options.hasMaxLength) {
                            valid = length <= options.maxLength;
                        }
                    } else if (kind == 3) {
                        String text = element.getString(key85);
                        int indexOf = text.indexOf("@"),
                         indexOf2 = text.indexOf(".");
                        valid = (indexOf != -1
                                && indexOf != 0
                                && indexOf != text.length() - 1
                                && text.charAt(indexOf - 1) != '.'
                                && text.charAt(indexOf + 1) != '.'
                                && indexOf2 != -1
                                && text.charAt(text.length() - 1) != '.'
                                && text.charAt(0) != '.'
                                && text.indexOf(" ", 0) == -1);
                    }
                    break;
                case 10:
                case 11:
                    // A required list must have at least one selected item.
                    if (options.required && !element.getList(key79).hasSelection()) {
                        valid = false;
                    }
                    break;
                case 12:
                    // A required radio group passes when any kind 12 element in the whole current
                    // scene with the same key75 code is checked. The search is not limited to the
                    // form.
                    if (options.required) {
                        boolean found = false;
                        String code = element.getString(key75);
                        Element[] elements;
                        int length = (elements = GameState.client.currentScene.distinctElements()).length;
                        for (int j = 0; j < length; j++) {
                            if (elements[j].getEntry(key1).kind == 12 && elements[j].getString(key75).equals(code) && elements[j].getBoolean(key80)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            valid = false;
                        }
                    }
                    break;
                case 13:
                    // A required checkbox must be checked.
                    if (options.required && !element.getBoolean(key80)) {
                        valid = false;
                    }
                    break;
            }
        }
        ElementId id;
        Element target;
        // Without key73 there is no error target. Otherwise the target is shown when the element
        // is invalid and hidden when it is valid.
        if (!element.containsKey(key73)) {
            return valid;
        }
        if (!(id = element.getEntry(key73)).isEmpty() && (target = GameState.client.currentScene.findFirst(id)) != null) {
            target.setVisible(!valid);
        }
        return valid;
    }

    // Opens or closes the script page matching the given id
    public final void setScriptState(ElementId id, boolean open) {
        // The key is "state_index", matched against the "pageId_version" keys in sceneKeys. State
        // 12 with index 3 gives "12_3" and, when closing, loads "scripts/close_12_3.htm" into the
        // frame "OLE_12_3". This ignores the disabled flag and the current open state, and only
        // the first matching script is changed.
        String key = new StringBuffer(String.valueOf(id.state)).append("_").append(id.index).toString();
        for (int i = 0; i < sceneKeys.length; i++) {
            if (sceneKeys[i].equals(key) == false) {
                continue;
            }
            scriptOpened[i] = open;
            openUrl(new StringBuffer("scripts/").append(open ? "open" : "close").append("_").append(sceneKeys[i]).append(".htm").toString(),
                    oleKeys[i]);
            break;
        }
    }
}
