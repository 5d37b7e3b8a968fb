package core;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;

public final class ImagePanel extends FocusableWidget {

  private Image image;

  public ImagePanel(Element elem) {
    super(elem);
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  public final void paintContent(Graphics g) {
    // When textImage is set, a prerendered image named after the element id is drawn instead of
    // painting text.
    if (element.textImage) {
      if (image == null) {
        ElementId elementid = element.getEntry(ELEMENT_ID);
        // Mode -2 selects a GIF; any other mode a JPEG. Loaded once and cached.
        image = ImageLoader.loadImage(new StringBuffer(String.valueOf(elementid.toString())).append(".txtimg.").append(element.textImageType == -2 ? "gif" : "jpg").toString(), this,
                true);
      }
      if (image != null) {
        Dimension d = getSize();
        g.drawImage(image, 0, 0, d.width, d.height, this);
      }
    } else {
      element.paint(g);
    }
  }

  public final void mouseMoved(MouseEvent e) {
    Link link = element.hitTest(e.getPoint());
    if (link == null || link.type == 0) {
      setCursor(cursor);
    } else {
      // The hand cursor shows over links whose type is not 0.
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
  }

  public final void mousePressed(MouseEvent e) {
    Link link = element.hitTest(e.getPoint());
    if (link != null && link.type != 0) {
      GameState.client.handleAction(link);
    }
  }
}
