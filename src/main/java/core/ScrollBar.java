package core;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Scroll bar of a ScrollPanel, DropDownList or TextEditor: an arrow button at each end and a thumb
 * on the track between them. position runs from 0 to range; ratio is the visible part of the whole
 * and sets the thumb length; step is the move of one arrow press. A move made by the user is handed
 * to the owner's onActivate.
 */
public final class ScrollBar extends TintablePanel implements MouseListener, MouseMotionListener
{
    /**
     * scrollTo keeps position within 0 to range. The constructor and direct writes to these public
     * fields do not.
     */
    public int position;
    public int range;
    public double ratio;
    public int step;
    // 1: vertical, 0: horizontal
    private int orientation;
    private SkinComponent owner;
    // mouse coordinate and position where a thumb drag began; -1 when no drag is going on
    private int dragStart = -1;
    private int dragPosition;

    public ScrollBar(int orientation, int position, int range, double ratio, int step, SkinComponent owner)
    {
        super(owner.element);
        this.orientation = orientation;
        this.position = position;
        this.range = range;
        this.ratio = ratio;
        this.step = step;
        this.owner = owner;
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public final void setRatio(double ratio)
    {
        this.ratio = ratio;
        repaint();
    }

    public final void scrollTo(int p)
    {
        position = Math.max(0, Math.min(range, p));
        repaint();
    }

    // Length along the bar and the thickness across it; each arrow button is a square of the
    // thickness.
    private int length()
    {
        return orientation == 1 ? getSize().height : getSize().width;
    }

    private int thickness()
    {
        return orientation == 1 ? getSize().width : getSize().height;
    }

    private int thumbLength()
    {
        int track = length() - 2 * thickness();
        // The thumb is at least 8 px long but never longer than the track. A bar 100 long and 16
        // thick leaves a 68 px track: ratio 0.5 gives 34, and ratio 0.05 gives 3, which is raised
        // to 8.
        return Math.min(track, Math.max(8, (int) Math.round(track * ratio)));
    }

    private int thumbStart()
    {
        int free = length() - 2 * thickness() - thumbLength();
        // The thumb's free travel is spread over 0 to range. With free 34, position 1 and range 2,
        // the thumb starts at 16 + 17 = 33. With range 0 it stays at the top, and no division by
        // zero occurs.
        return thickness() + (range > 0 ? free * position / range : 0);
    }

    public final void paintContent(Graphics graphics)
    {
        int length = length();
        int thickness = thickness();
        graphics.setColor(model.getColor(innerHighlightKey));
        graphics.fillRect(0, 0, getSize().width, getSize().height);
        paintBevel(graphics, 0, thickness);
        paintBevel(graphics, length - thickness, thickness);
        paintBevel(graphics, thumbStart(), thumbLength());
        // The arrows point away from the track: up and down, or left and right.
        graphics.setColor(model.getColor(arrowColor));
        int c = thickness / 2;
        int e = length - thickness + c;
        if (orientation == 1)
        {
            // Each arrow is a triangle 8 px wide and 4 px high, centred in its button.
            graphics.fillPolygon(new int[] {c - 4, c + 4, c}, new int[] {c + 2, c + 2, c - 2}, 3);
            graphics.fillPolygon(new int[] {c - 4, c + 4, c}, new int[] {e - 2, e - 2, e + 2}, 3);
        }
        else
        {
            graphics.fillPolygon(new int[] {c + 2, c + 2, c - 2}, new int[] {c - 4, c + 4, c}, 3);
            graphics.fillPolygon(new int[] {e - 2, e - 2, e + 2}, new int[] {c - 4, c + 4, c}, 3);
        }
    }

    // Draws a raised box from start along the bar, the whole thickness across, as ArrowButton does.
    private void paintBevel(Graphics graphics, int start, int size)
    {
        int x = orientation == 1 ? 0 : start;
        int y = orientation == 1 ? start : 0;
        int width = orientation == 1 ? thickness() : size;
        int height = orientation == 1 ? size : thickness();
        graphics.setColor(model.getColor(faceColorKey));
        graphics.fillRect(x, y, width, height);
        bevel(graphics, model.getColor(outerHighlightKey), model.getColor(outerShadowKey), x, y, width, height);
        bevel(graphics, model.getColor(innerHighlightKey), model.getColor(innerShadowKey), x + 1, y + 1, width - 2, height - 2);
    }

    private static void bevel(Graphics graphics, Color light, Color dark, int x, int y, int width, int height)
    {
        graphics.setColor(light);
        graphics.drawLine(x, y, x + width - 2, y);
        graphics.drawLine(x, y, x, y + height - 2);
        graphics.setColor(dark);
        graphics.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        graphics.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
    }

    // A move made by the user: TextEditor tells it from a caret move by the cleared needsRedraw.
    private void userScroll(int p)
    {
        scrollTo(p);
        GameState.needsRedraw = false;
        owner.onActivate();
    }

    /**
     * An arrow moves by step, the track by the visible part toward the press, and a press on the
     * thumb starts a drag.
     */
    public final void mousePressed(MouseEvent e)
    {
        int a = orientation == 1 ? e.getY() : e.getX();
        // The arrow buttons are tested first, so they win over the thumb on a bar too short for
        // both.
        if (a < thickness())
        {
            userScroll(position - step);
        }
        else if (a >= length() - thickness())
        {
            userScroll(position + step);
        }
        else if (a >= thumbStart() && a < thumbStart() + thumbLength())
        {
            dragStart = a;
            dragPosition = position;
        }
        else
        {
            // The visible part in position units: ratio is visible / (visible + range).
            int page = ratio < 1.0 ? Math.max(1, (int) Math.round(range * ratio / (1.0 - ratio))) : range;
            // For example, range 2 and ratio 0.6 give a page of 3. A page is at least 1, and is
            // the whole range when ratio is 1 or more.
            userScroll(a < thumbStart() ? position - page : position + page);
        }
    }

    public final void mouseDragged(MouseEvent e)
    {
        int free = length() - 2 * thickness() - thumbLength();
        if (dragStart >= 0 && free > 0)
        {
            int a = orientation == 1 ? e.getY() : e.getX();
            // Thumb travel maps linearly onto range: with free 34 and range 2, a 17 px drag moves
            // one step. The free > 0 test avoids dividing by zero when the thumb fills the track.
            userScroll(dragPosition + (int) Math.round((double) (a - dragStart) * range / free));
        }
    }

    public final void mouseReleased(MouseEvent e)
    {
        // A drag is only followed after a press on the thumb, and this ends it.
        dragStart = -1;
    }

    public final void mouseClicked(MouseEvent e) {}

    public final void mouseEntered(MouseEvent e) {}

    public final void mouseExited(MouseEvent e) {}

    public final void mouseMoved(MouseEvent e) {}
}
