/*
 * Skin component that paints background, image and element content, then a check indicator at the
 * element's margins. A mouse press toggles SELECTED and refreshes, and a SELECTED change
 * notification starts region 13 or 14 of the element's mouse handler. Subclasses replace
 * drawCheckBox and mousePressed to change the look and the toggle rule.
 */
package core;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class CheckBox extends SkinComponent implements MouseListener {

  public CheckBox(Element elem) {
    super(elem);
    addMouseListener(this);
  }

  public final void paintSkin(Graphics g) {
    Dimension d = getSize();
    paintBackground(g, 0, 0, d.width, d.height);
    paintImage(g, 0, 0, d.width, d.height);
    element.paint(g);
    int[] m = element.getMargins();
    // m[1] is used as x and m[0] as y for the indicator.
    drawCheckBox(g, m[1], m[0], element.getBoolean(SELECTED));
  }

  /**
   * Each nested fill is one pixel smaller, leaving one-pixel borders of the earlier colors; the
   * check is two parallel strokes one pixel apart, bending at offset (6, 8).
   */
  public void drawCheckBox(Graphics g, int x, int y, boolean selected) {
    g.setColor(SystemColor.controlLtHighlight);
    g.fillRect(x, y, 13, 13);
    g.setColor(SystemColor.controlShadow);
    g.fillRect(x, y, 12, 12);
    g.setColor(SystemColor.control);
    g.fillRect(x + 1, y + 1, 11, 11);
    g.setColor(SystemColor.controlDkShadow);
    g.fillRect(x + 1, y + 1, 10, 10);
    g.setColor(SystemColor.controlLtHighlight);
    g.fillRect(x + 2, y + 2, 9, 9);
    if (selected) {
      g.setColor(SystemColor.controlDkShadow);
      g.drawLine(x + 4, y + 6, x + 6, y + 8);
      g.drawLine(x + 6, y + 8, x + 10, y + 4);
      g.drawLine(x + 4, y + 7, x + 6, y + 9);
      g.drawLine(x + 6, y + 9, x + 10, y + 5);
    }
  }

  public void mousePressed(MouseEvent e) {
    boolean b = element.getBoolean(SELECTED);
    element.putBoolean(SELECTED, !b);
    element.refresh();
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public final void onSkinChanged(Object e) {
    if (e.equals(SELECTED)) {
      boolean b = element.getBoolean(SELECTED);
      // event 13 when checked, 14 when unchecked
      element.mouseHandler.startRegion(b ? 13 : 14);
    }
  }
}
