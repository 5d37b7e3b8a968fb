/*
 * Draws a bevelled button with a downward triangle and toggles the expanded state of its
 * DropDownList owner when the mouse is pressed. All drawing colors come from the owner's Element.
 * Two mouse listeners are registered: an ItemMouseHandler bound to that element and owner, then
 * the button itself.
 */
package core;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public final class ArrowButton extends TintablePanel implements MouseListener
{
    /**
     * Triangle vertex buffers are reused on every paint rather than allocated each time.
     */
    private int[] xPoints = new int[3];
    private int[] yPoints = new int[3];
    private Point center;
    private DropDownList owner;

    public ArrowButton(DropDownList owner)
    {
        // The panel is built on the owner's Element, and paintContent reads every color from that
        // same element.
        super(owner.element);
        this.owner = owner;
        addMouseListener(new ItemMouseHandler(owner.element, owner));
        addMouseListener(this);
    }
    public final void paintContent(Graphics graphics)
    {
        int width = getSize().width;
        int height = getSize().height;
        // The face is filled first. Then two bevel rings are drawn: the outer highlight on the top
        // and left, the outer shadow on the bottom and right, and the inner pair one pixel further
        // in.
        graphics.setColor(owner.element.getColor(faceColorKey));
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(owner.element.getColor(outerHighlightKey));
        graphics.drawLine(0, 0, width - 2, 0);
        graphics.drawLine(0, 0, 0, height - 2);
        graphics.setColor(owner.element.getColor(outerShadowKey));
        graphics.drawLine(0, height - 1, width - 1, height - 1);
        graphics.drawLine(width - 1, 0, width - 1, height - 1);
        graphics.setColor(owner.element.getColor(innerHighlightKey));
        graphics.drawLine(1, 1, width - 3, 1);
        graphics.drawLine(1, 1, 1, height - 3);
        graphics.setColor(owner.element.getColor(innerShadowKey));
        graphics.drawLine(1, height - 2, width - 2, height - 2);
        graphics.drawLine(width - 2, 1, width - 2, height - 2);
        graphics.setColor(owner.element.getColor(arrowColor));
        // The anchor uses width for both coordinates. For width 16 it is (5, 6), giving points (5,
        // 6), (12, 6) and (8, 10): a downward triangle 7 wide and 4 tall.
        center = new Point(width / 2 - 3, width / 2 - 2);
        xPoints[0] = center.x;
        yPoints[0] = center.y;
        xPoints[1] = center.x + 7;
        yPoints[1] = center.y;
        xPoints[2] = center.x + 3;
        yPoints[2] = center.y + 4;
        graphics.fillPolygon(xPoints, yPoints, 3);
    }
    public final void mousePressed(MouseEvent event)
    {
        // The toggle fires on press, not click; the other listener methods do nothing.
        owner.toggleExpanded();
    }
    public final void mouseClicked(MouseEvent event)
    {
    }
    public final void mouseReleased(MouseEvent event)
    {
    }
    public final void mouseEntered(MouseEvent event)
    {
    }
    public final void mouseExited(MouseEvent event)
    {
    }
}
