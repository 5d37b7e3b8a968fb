/*
 * Finds the nearest selectable menu item for a hovered view by following key2 references up
 * through the scene. It keeps GameState.menuHistory as a stack of group names that are currently
 * shown. On entry the matched group is made visible and its name is pushed if absent. Names
 * stacked above it are then popped and their groups hidden, so moving back to an outer menu closes
 * the inner ones.
 */
package core;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.NoSuchElementException;

/**
 * Mouse handler for one item view. Pressing collapses whichever drop-down is open, releasing hides
 * every type-7 item that has key66 set, and entering shows the matching selectable item while
 * trimming the shared history in GameState.menuHistory.
 */
public final class ItemMouseHandler extends MouseAdapter implements PropertyKeys
{
    private Element node;
    private SkinComponent view;

    public ItemMouseHandler(Element node, SkinComponent view)
    {
        this.node = node;
        this.view = view;
    }

    public final void mousePressed(MouseEvent e)
    {
        // The drop-down stays open when the press lands on its own element.
        if (GameState.openDropDown != null && !GameState.openDropDown.element.equals(node))
        {
            GameState.openDropDown.setExpanded(false);
        }

        // The popup appears only when the modifiers equal the right-button mask exactly, so a
        // right press with Shift held does not show it, and only when regions[3] is empty.
        if (e.getModifiers() == MouseEvent.BUTTON3_MASK && node.regions[3] == null)
        {
            view.add(GameState.popupMenu);
            GameState.popupMenu.show(view, e.getPoint().x, e.getPoint().y);
        }
    }

    public final void mouseReleased(MouseEvent e)
    {
        Element items[] = GameState.client.currentScene.distinctElements();

        for (int i = 0, length = items.length; i < length; i++)
        {
            if (items[i].getEntry(key1).kind == 7
                && items[i].getBoolean(key66) && items[i].parent != null)
            {
                items[i].parent.setVisible(false);
            }
        }

        // Clearing the history after hiding every group means the next hover starts from an empty
        // stack.
        GameState.menuHistory.removeAllElements();
    }

    public final void mouseEntered(MouseEvent e)
    {
        // Shows the wait cursor while GameState.stopping is set and the view's own cursor
        // otherwise, and records this view as the hovered one.
        view.setCursor(GameState.stopping ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR): view.cursor);
        GameState.hoveredView = view;

        Element selected = findSelectable(node);

        if (selected != null)
        {
            // Update selectable component display
            String name = selected.getString(key65);
            updateSelection(name, selected);
            
            // Add to history
            addHistory(name);
            // For example, with history [A, B, C], entering an item of group B adds nothing
            // because B exists; the top C differs from B, so C is hidden and popped, and the loop
            // stops when B is on top. A new group D is appended and ends the loop at once.
            String hName = peekHistory();
            
            // If history contains multiple selections scroll back 
            // through history clearing selections
            while(hName.length() > 0 && 
                 !hName.equals(name))
            {
                // A null active element hides every item of that group name.
                updateSelection(hName, null);
                GameState.menuHistory.removeElementAt(GameState.menuHistory.size() - 1);
                hName = peekHistory();
            }
        }
    }

    /**
     * Returns the top name, or the empty string when the history is empty, which ends the trimming
     * loop in mouseEntered.
     */
    private static String peekHistory()
    {
        String hName = "";
        
        try
        {
            hName = (String)GameState.menuHistory.lastElement();
        }
        catch(NoSuchElementException e)
        {    
        }
        
        return hName;
    }
    
    /**
     * Follows the element named by key2 recursively until a type-7 item with key66 is found. It
     * returns null when the chain ends or a name is not found in the scene.
     */
    private final Element findSelectable(Element node)
    {
        Element result = null;

        if (node.getEntry(key1).kind == 7
                && node.getBoolean(key66))
        {
            result = node;
        }
        else if (node.getEntry(key2) != null && !node.getEntry(key2).isEmpty())
        {
            final Element parent = GameState.client.currentScene.findFirst(node.getEntry(key2));

            if (parent != null)
            {
                result = findSelectable(parent);
            }
        }

        return result;
    }
    
    /**
     * A linear search keeps each name in the history at most once.
     */
    private static void addHistory(String itemName)
    {
        boolean exists = false;
        String hName;
        final int length = GameState.menuHistory.size();
        
        for (int i = 0; i < length; i++)
        {
            hName = (String)GameState.menuHistory.elementAt(i);

            if(hName.equals(itemName))
            {
                exists = true;
                break;
            }
        }
        
        if(!exists)
        {
            GameState.menuHistory.addElement(itemName);
        }
    }
    
    /**
     * Shows the parent of the item equal to active and hides the parents of all other items
     * carrying the same group name.
     */
    private static void updateSelection(String itemName, Element active)
    {
        Element items[] = GameState.client.currentScene.distinctElements();
        for(int i=0, length=items.length; i < length; i++)
        {
            if(items[i].getEntry(key1).kind == 7
                && items[i].getBoolean(key66) && items[i].parent != null
                && items[i].getString(key65).equals(itemName))
            {
                items[i].parent.setVisible((active != null && items[i].equals(active)));
            }
        }
    }
}
