/*
 * Dispatches an element's mouse and focus events to its numbered regions: click starts 2 (right
 * button 3), press 4, release 5, move 6, enter 7, exit 8, focus gained 9 and lost 10, and
 * startShowRegion starts 1. Listeners are attached only when a matching region has steps, and
 * every region goes through startRegion, which checks it again before starting.
 */
package core;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

public final class MouseHandler implements MouseListener, MouseMotionListener, FocusListener, PropertyKeys {

  private Element owner;
  // the event last handled; a second delivery of the same event, which follows at once, is skipped
  private Vector pendingEvents;

  public MouseHandler(Element owner) {
    this.owner = owner;
    pendingEvents = new Vector();
  }

  /**
   * Attaches to the component that the view returns, which may be a child such as a button;
   * regionEnabled is not checked here, so disabled regions can still cause listeners whose events
   * startRegion later ignores.
   */
  public final void installListeners() {
    Component c = owner.view.getComponent();
    if ((owner.regions[2] != null && owner.regions[2].steps.length > 0) ||
            (owner.regions[4] != null && owner.regions[4].steps.length > 0) ||
            (owner.regions[5] != null && owner.regions[5].steps.length > 0) ||
            (owner.regions[3] != null && owner.regions[3].steps.length > 0) ||
            (owner.regions[7] != null && owner.regions[7].steps.length > 0) ||
            (owner.regions[8] != null && owner.regions[8].steps.length > 0) ||
            (owner.regions[6] != null && owner.regions[6].steps.length > 0)) {
      c.addMouseListener(this);
      c.addMouseMotionListener(this);
    }
    if ((owner.regions[9] != null && owner.regions[9].steps.length > 0) ||
            (owner.regions[10] != null && owner.regions[10].steps.length > 0)) {
      c.addFocusListener(this);
    }
  }

  public final void mouseClicked(MouseEvent e) {
    // The same event object can arrive twice; the first delivery is handled and recorded in place
    // of the one before, and the second only removes the record.
    if (pendingEvents.contains(e)) {
      pendingEvents.removeElement(e);
      return;
    }
    pendingEvents.removeAllElements();
    pendingEvents.addElement(e);
    int ix;
    // Exact comparison: a plain right click gives BUTTON3_MASK and picks region 3, but a right
    // click with Shift adds SHIFT_MASK, fails the test and goes to region 2.
    if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
      ix = 3;
      if (!owner.regionEnabled[ix] || owner.regions[ix] == null || owner.regions[ix].steps.length <= 0) {
        // With no usable region 3 the shared popup menu is shown instead; PopupMenu.show needs the
        // menu added to the origin component first.
        owner.view.add(GameState.popupMenu);
        GameState.popupMenu.show(owner.view, e.getX(), e.getY());
        return;
      }
    } else {
      ix = 2;
    }
    startRegion(ix);
  }

  public final void mousePressed(MouseEvent e) {
    if (pendingEvents.contains(e)) {
      pendingEvents.removeElement(e);
      return;
    }
    pendingEvents.removeAllElements();
    pendingEvents.addElement(e);
    // Only a left press with no modifier keys starts region 4; other presses are still recorded
    // for the duplicate check.
    if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
      startRegion(4);
    }
  }

  public final void mouseReleased(MouseEvent e) {
    if (pendingEvents.contains(e)) {
      pendingEvents.removeElement(e);
      return;
    }
    pendingEvents.removeAllElements();
    pendingEvents.addElement(e);
    if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
      startRegion(5);
    }
  }

  public final void mouseEntered(MouseEvent e) {
    if (pendingEvents.contains(e)) {
      pendingEvents.removeElement(e);
      return;
    }
    pendingEvents.removeAllElements();
    pendingEvents.addElement(e);
    startRegion(7);
  }

  public final void mouseExited(MouseEvent e) {
    if (pendingEvents.contains(e)) {
      pendingEvents.removeElement(e);
      return;
    }
    pendingEvents.removeAllElements();
    pendingEvents.addElement(e);
    startRegion(8);
  }

  public final void mouseMoved(MouseEvent e) {
    if (pendingEvents.contains(e)) {
      pendingEvents.removeElement(e);
      return;
    }
    pendingEvents.removeAllElements();
    pendingEvents.addElement(e);
    startRegion(6);
  }

  /**
   * Drags start nothing, so movement with a button held does not reach region 6.
   */
  public final void mouseDragged(MouseEvent e) {
  }

  /**
   * Focus events bypass the duplicate check.
   */
  public final void focusGained(FocusEvent e) {
    startRegion(9);
  }

  public final void focusLost(FocusEvent e) {
    startRegion(10);
  }

  public final void startShowRegion() {
    startRegion(1);
  }

  /**
   * Returns the started thread, or null when the region is disabled, absent or has no steps.
   */
  public final Thread startRegion(int ix) {
    Thread t = null;
    if (owner.regionEnabled[ix] && owner.regions[ix] != null && owner.regions[ix].steps.length > 0) {
      t = owner.regions[ix].start();
    }
    return t;
  }
}
