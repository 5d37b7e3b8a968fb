/*
 * Draws a list of named rows from a SelectionModel and turns a press on a row into a selection.
 * For enabled models it also passes the row's Link value to the client as an action.
 * onBoundsChanged derives row height, header height and the component's total height from the font
 * and margins, then writes that height back to the element, so a layout has to run before painting
 * or hit-testing can work. In the collapsible style, expanding moves the component onto the applet
 * root at its translated position so the open list can overlap other components. Collapsing puts
 * it back at its stored location and child index, and GameState.openDropDown records the open list
 * so other handlers can close it.
 */
package core;

import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public final class DropDownList extends SkinComponent implements MouseListener, MouseMotionListener
{
    /**
     * Created only when the model has more rows than the visible maximum; its position is the
     * index of the first visible row.
     */
    private ScrollBar scrollBar;
    private ArrowButton arrowButton;

    private FontMetrics fontMetrics;

    /**
     * Starts false in the collapsible style and is forced true by onBoundsChanged in the
     * always-open style.
     */
    private boolean expanded = false;

    /**
     * Margins indexed top, left, bottom, right, as their use against heights and widths shows;
     * reread on every bounds change.
     */
    private int[] insets;
    /**
     * Font height plus two pixels of spacing per row.
     */
    private int rowHeight;
    private int textBaseline;
    /**
     * Height of the closed header strip in the collapsible style and zero in the always-open
     * style, so row positions can always add it.
     */
    private int headerHeight;

    /**
     * Scroll position recorded by onActivate and reapplied to the scroll bar after each relayout.
     */
    private int scrollOffset = 0;
    /**
     * Model index of the row under the mouse, or -1; only the collapsible style highlights it.
     */
    private int hoverIndex = -1;

    // 11: collapsible drop-down with arrow button, 10: always open list with multi-select
    private byte style;

    /**
     * Container the component sat in before expanding; collapsing needs it to put the component
     * back.
     */
    private Container savedParent;

    public DropDownList(Element element)
    {
        super(element);

        this.style = element.getEntry(key1).kind;

        // With no layout manager, the scroll bar and arrow are placed by setBounds in
        // onBoundsChanged.
        setLayout(null);

        if (style == 11)
        {
            arrowButton = new ArrowButton(this);
            add(arrowButton);
            // Hover tracking is only registered for the collapsible style, where paintRows
            // highlights the hovered row.
            addMouseMotionListener(this);
        }

        final int maxRows = element.getInt(key78);
        final SelectionModel listModel = element.getList(key79);
        final int rows = listModel.values.length;

        // Create ScrollBar if needed
        int remainingRows = rows - maxRows;

        // For example, 12 values with at most 5 visible rows leaves 7 hidden rows, so the bar is
        // given 7 as its range and 5/12, about 0.42, as its extent.
        if (remainingRows > 0)
        {
            final double extent = (double) maxRows / (double) listModel.values.length;
            scrollBar = new ScrollBar(1, 0, remainingRows, extent, 1, this);
            add(scrollBar);
        }

        addMouseListener(this);
    }

    /**
     * Overrides the incoming height and stores it under key8, which mousePressed later reads as
     * the lower limit for row hits.
     */
    public final void onBoundsChanged(Rectangle bounds)
    {
        insets = element.getMargins();

        fontMetrics = getFontMetrics(element.createFont());
        rowHeight = fontMetrics.getHeight() + 2;

        if (style == 11)
        {
            // Calculate text baseline
            textBaseline = fontMetrics.getHeight() - fontMetrics.getMaxDescent() + insets[0];
            headerHeight = fontMetrics.getHeight() + 2;

            if (expanded)
            {
                // With a font height of 15, the header is 17 pixels and each row is 17 pixels, so
                // an open list with 5 rows is 17 + 85 pixels plus the top and bottom margins.
                bounds.height = headerHeight + insets[0] + insets[2]
                        + (element.getInt(key78) * rowHeight);
                element.putInt(key8, bounds.height);
            }
            else
            {
                bounds.height = headerHeight + insets[0] + insets[2];
                element.putInt(key8, bounds.height);
            }
        }
        else
        {
            // Treating the always-open style as permanently expanded sends painting and
            // hit-testing down the list path.
            expanded = true;
            textBaseline = fontMetrics.getHeight() - fontMetrics.getMaxDescent();
            headerHeight = 0;
            bounds.height = (element.getInt(key78) * rowHeight) + insets[0] + insets[2];
            element.putInt(key8, bounds.height);
        }

        if (scrollBar != null)
        {
            scrollBar.scrollTo(scrollOffset);
            // The bar is 16 pixels wide on the right inner edge, running from below the header to
            // the bottom margin; paintRows and mousePressed subtract the same 16 pixels from the
            // row width.
            scrollBar.setBounds(bounds.width - insets[3] - 16,
                                insets[0] + headerHeight,
                                16,
                                bounds.height - insets[0] - insets[2] - headerHeight);

            scrollBar.setVisible(expanded);
        }

        if (arrowButton != null)
        {
            // The arrow button is a square as tall as the header, placed flush against the right
            // margin.
            arrowButton.setBounds(bounds.width - headerHeight - insets[3],
                                  insets[0],
                                  headerHeight,
                                  headerHeight);
        }
    }

    public final void toggleExpanded()
    {
        setExpanded(! expanded);
    }

    /**
     * Relayout runs first so the height already matches the new state when the component is moved
     * between containers. In the always-open style savedParent stays null, so collapsing only
     * relays out and refreshes.
     */
    public final void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
        element.relayout();
        element.refresh();

        if (expanded)
        {
            GameState.openDropDown = this;
            savedParent = getParent();
            Point p = getLocation();
            // The location must be converted to applet coordinates before the remove, because
            // translateToRoot walks the parent chain.
            translateToRoot(p);
            savedParent.remove(this);
            setLocation(p);
            // Index 0 places the open list above the applet's other children.
            GameState.applet.add(this, 0);
            Rectangle bounds = getBounds();
            GameState.applet.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
        }
        else if (savedParent != null)
        {
            GameState.applet.remove(this);
            // Collapsing restores the position stored under key4 and key5 and the child index
            // stored under key6.
            setLocation(element.getInt(key4), element.getInt(key5));
            savedParent.add(this, element.getInt(key6));
            Rectangle bounds = getBounds();
            savedParent.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    /**
     * Adds the location of each ancestor up to, but not including, the applet, giving a point in
     * the applet's own coordinates.
     */
    private void translateToRoot(Point p)
    {
        Container c = getParent();
        for (; c != null && c != GameState.applet; c = c.getParent())
        {
            Point pp = c.getLocation();
            p.x += pp.x;
            p.y += pp.y;
        }
    }

    public final void resetState()
    {
        if (scrollBar != null)
            scrollBar.refreshState();

        if (arrowButton != null)
            arrowButton.refreshState();
    }

    public final void paintSkin(Graphics g)
    {
        Rectangle bounds = element.readBounds();

        paintBackground(g, 0, 0, bounds.width, bounds.height);

        // In the collapsible style the header always shows the selected name, while the rows and a
        // separator line under the header appear only when the list is open.
        if (style == 11)
        {
            if (expanded)
            {
                paintRows(g);

                g.setColor(element.getColor(key36));
                g.drawLine(0, headerHeight + insets[0], bounds.width, headerHeight + insets[0]);
            }

            int index = element.getList(key79).indexOfSelected();

            if (index >= 0)
            {
                g.setFont(element.createFont());
                g.setColor(element.getColor(key36));
                g.drawString(element.getList(key79).names[index], 2 + insets[1], insets[0] + textBaseline);
            }
        }
        else
        {
            paintRows(g);
        }
    }

    /**
     * Draws the visible window of rows. When scrolling, a position of 3 with 5 visible rows draws
     * indices 3 to 7 in row slots 0 to 4; without a scroll bar it draws every name.
     */
    private void paintRows(Graphics g)
    {
        g.setColor(element.getColor(key36));
        g.setFont(element.createFont());

        int row = 0;
        int start = 0;
        int end;
        int offsetWidth = 0;
        final SelectionModel listModel = element.getList(key79);

        if (scrollBar != null)
        {
            start = scrollBar.position;
            end = start + element.getInt(key78);
            offsetWidth = 16;
        }
        else
        {
            end = element.getList(key79).names.length;
        }

        for (int i = start; i < end; i++, row++)
        {
            // Collapsible lists highlight the hovered row, and always-open lists highlight every
            // row whose selected flag is set. Highlighted text uses the key71 color over a key70
            // fill spanning the key7 width minus the side margins and the scroll bar.
            if ((style == 11 && hoverIndex == i)
                || (style == 10 && listModel.selected[i]))
            {
                g.setColor(element.getColor(key70));
                g.fillRect(insets[1], insets[0] + row * rowHeight + headerHeight, element.getInt(key7) - insets[1] - insets[3] - offsetWidth, rowHeight);
                g.setColor(element.getColor(key71));
            }
            else
            {
                g.setColor(element.getColor(key36));
            }

            g.drawString(listModel.names[i], insets[1] + 2, insets[0] + row * rowHeight + textBaseline + headerHeight);
        }
    }

    /**
     * On a closed collapsible list the first press only opens it; later presses select a row and
     * then collapse the list.
     */
    public final void mousePressed(MouseEvent e)
    {
        if (style == 11 && ! expanded)
        {
            setExpanded(true);
        }
        else if ((style == 10)
                || (style == 11 && expanded))
        {
            int x = e.getPoint().x;
            int y = e.getPoint().y;

            // Don't select row if mouse outside inner bounds
            if (! (x > insets[1]
                    && y > insets[0] + headerHeight
                    && y < element.getInt(key8) - insets[2]
                    && x < element.getInt(key7) - insets[3] - (scrollBar != null ? 16: 0)))
            {
                // Returning here also skips the collapse below, so pressing on the header or
                // margins of an open list leaves it open.
                return;
            }

            int index = rowAt(e.getPoint());

            if (index >= 0)
            {
                final SelectionModel listModel = element.getList(key79);

                // Ctrl-press in an editable always-open list toggles one flag, leaving the other
                // flags alone and firing no action.
                if (style == 10 && e.isControlDown() && listModel.editable)
                {
                    listModel.selected[index] = ! listModel.selected[index];
                }
                else
                {
                    listModel.select(index);

                    if (listModel.enabled)
                    {
                        GameState.client.handleAction((Link) listModel.values[index]);
                    }
                }

                element.mouseHandler.startRegion(12);
            }

            setExpanded(false);
        }
    }

    public final void mouseMoved(MouseEvent e)
    {
        if (expanded)
        {
            // The list is refreshed only when the hovered row changes, not on every mouse move.
            int currentHoverIndex = rowAt(e.getPoint());

            if (hoverIndex != currentHoverIndex)
            {
                hoverIndex = currentHoverIndex;
                element.refresh();
            }
        }
    }

    /**
     * Integer division maps y to a row slot, which is then shifted by the scroll position. For
     * example, with top margin 3, header 17 and rowHeight 17, y = 60 gives (60 - 20) / 17 = 2,
     * plus position 4, which is index 6.
     */
    private int rowAt(Point p)
    {
        int index = (p.y - insets[0] - headerHeight) / rowHeight
                + (scrollBar != null ? scrollBar.position: 0);

        if (index < 0 || index >= element.getList(key79).names.length)
        {
            return - 1;
        }

        return index;
    }

    // Required by interfaces

    public final void mouseClicked(MouseEvent e) {}

    public final void mouseReleased(MouseEvent e) {}

    public final void mouseEntered(MouseEvent e) {}

    public final void mouseExited(MouseEvent e) {}

    public final void mouseDragged(MouseEvent e) {}

    public final void onActivate()
    {
        // Records the scroll bar's position so the next relayout reapplies it, and repaints so the
        // rows start from the new offset.
        scrollOffset = scrollBar.position;
        element.refresh();
    }
}
