/*
 * Panel holding one AWT Button labelled from the element's LABEL, resized to fill the whole panel
 * on every resize and relabelled when LABEL changes.
 */
package core;

import java.awt.Button;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

public final class ButtonPanel extends SkinComponent implements ComponentListener {

  private Button button;

  public ButtonPanel(Element elem) {
    super(elem);
    button = new Button(elem.getString(LABEL));
    add(button);
    addComponentListener(this);
  }

  /**
   * Returns the button, not the panel, so listeners added through getComponent, as
   * MouseHandler.installListeners does, receive the button's events.
   */
  public final Component getComponent() {
    return button;
  }

  public final void onSkinChanged(Object obj) {
    if (obj.equals(LABEL)) {
      button.setLabel(element.getString(LABEL));
    }
  }

  public final void componentResized(ComponentEvent evt) {
    button.setBounds(new Rectangle(getSize()));
  }

  public final void componentMoved(ComponentEvent evt) {
  }

  public final void componentShown(ComponentEvent evt) {
  }

  public final void componentHidden(ComponentEvent evt) {
  }
}
