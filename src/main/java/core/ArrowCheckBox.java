/*
 * Variant of CheckBox that draws a shaded outline built from short lines instead of a square, and
 * makes elements of kind 12 that share its GROUP string exclusive: pressing one clears the others
 * and selects it. Painting still goes through CheckBox.paintSkin, which calls the drawCheckBox
 * here.
 */
package core;

import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;

public final class ArrowCheckBox extends CheckBox {

  public ArrowCheckBox(Element elem) {
    super(elem);
  }

  /**
   * Later strokes overwrite earlier ones, so the order of the four color blocks matters; every
   * coordinate is an offset from (x, y) inside a 13-pixel box.
   */
  public final void drawCheckBox(Graphics g, int x, int y, boolean selected) {
    g.setColor(SystemColor.controlLtHighlight);
    g.fillRect(x + 3, y + 3, 9, 8);
    g.drawLine(x + 3, y + 11, x + 10, y + 11);
    g.drawLine(x + 5, y + 12, x + 8, y + 12);
    g.drawLine(x + 12, y + 5, x + 12, y + 8);
    g.setColor(SystemColor.controlShadow);
    g.drawLine(x + 9, y + 2, x + 10, y + 2);
    g.drawLine(x + 5, y + 1, x + 8, y + 1);
    g.drawLine(x + 3, y + 2, x + 4, y + 2);
    g.drawLine(x + 2, y + 3, x + 2, y + 4);
    g.drawLine(x + 1, y + 5, x + 1, y + 8);
    g.drawLine(x + 2, y + 9, x + 2, y + 10);
    g.setColor(SystemColor.controlDkShadow);
    g.drawLine(x + 9, y + 3, x + 10, y + 3);
    g.drawLine(x + 5, y + 2, x + 8, y + 2);
    g.drawLine(x + 3, y + 3, x + 4, y + 3);
    g.drawLine(x + 3, y + 3, x + 3, y + 4);
    g.drawLine(x + 2, y + 5, x + 2, y + 8);
    g.drawLine(x + 3, y + 9, x + 3, y + 9);
    g.setColor(SystemColor.control);
    g.drawLine(x + 10, y + 4, x + 10, y + 4);
    g.drawLine(x + 11, y + 5, x + 11, y + 8);
    g.drawLine(x + 10, y + 9, x + 10, y + 10);
    g.drawLine(x + 9, y + 10, x + 10, y + 10);
    g.drawLine(x + 5, y + 11, x + 8, y + 11);
    g.drawLine(x + 3, y + 10, x + 4, y + 10);
    // The selected state adds a dark 4 by 4 dot with clipped corners at offsets 5 to 8.
    if (selected) {
      g.setColor(SystemColor.controlDkShadow);
      g.drawLine(x + 6, y + 5, x + 7, y + 5);
      g.drawLine(x + 5, y + 6, x + 8, y + 6);
      g.drawLine(x + 5, y + 7, x + 8, y + 7);
      g.drawLine(x + 6, y + 8, x + 7, y + 8);
    }
  }

  public final void mousePressed(MouseEvent e) {
    // deselect every other element of kind 12 in the same group
    Element elements[] = GameState.client.currentScene.distinctElements();
    for (int i = 0; i < elements.length; i++) {
      if (elements[i].getEntry(ELEMENT_ID).kind == 12 && elements[i].getString(GROUP).equals(element.getString(GROUP))) {
        elements[i].putBoolean(SELECTED, false);
        elements[i].refresh();
      }
    }

    // Set after the loop because the loop also clears this element when it is kind 12 in its own
    // group; reversing the order would leave nothing selected.
    element.putBoolean(SELECTED, true);
    element.refresh();
  }
}
