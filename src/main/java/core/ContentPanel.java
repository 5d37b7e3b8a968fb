/*
 * Fills its bounds with the element's background and image, then raises a CONTENT change
 * notification on every paint.
 */
package core;

import java.awt.Dimension;
import java.awt.Graphics;

public final class ContentPanel extends SkinComponent {

  public ContentPanel(Element elem) {
    super(elem);
  }

  public final void paintSkin(Graphics g) {
    Dimension d = getSize();
    paintBackground(g, 0, 0, d.width, d.height);
    paintImage(g, 0, 0, d.width, d.height);
    element.notifyChange(CONTENT);
  }
}
