/*
 * Daemon thread that, every 64 ms, compares the element's POS_X, POS_Y, WIDTH and HEIGHT with the
 * bounds set through updateBounds. When they differ, it writes the bounds into the element,
 * relayouts on a size change or else just moves the view, and repaints the parent; updateBounds
 * and syncBounds share the object's lock.
 */
package core;

import java.awt.Rectangle;

public final class WindowBoundsSync extends Thread implements PropertyKeys {

  private Rectangle bounds;
  private Element owner;
  private volatile boolean running;

  public WindowBoundsSync(Element owner) {
    running = true;
    setDaemon(true);
    this.owner = owner;
    bounds = this.owner.readBounds();
  }

  public final void updateBounds(int x, int y, int width, int height) {
    synchronized (this) {
      bounds.setBounds(x, y, width, height);
    }
  }

  public final void stopThread() {
    // Syncs before clearing running, because syncBounds returns early once running is false.
    syncBounds();
    running = false;
  }

  public final void run() {
    while (running) {
      try {
        sleep(64L);
      }
      catch (Exception ignored) {
      }
      syncBounds();
    }
  }

  private synchronized void syncBounds() {
    int x = owner.getInt(POS_X);
    int y = owner.getInt(POS_Y);
    int width = owner.getInt(WIDTH);
    int height = owner.getInt(HEIGHT);
    boolean sizeChanged = width != bounds.width || height != bounds.height;
    if (!running) {
      return;
    }
    if (x != bounds.x || y != bounds.y || sizeChanged) {
      owner.writeBounds(bounds);
      if (sizeChanged) {
        owner.view.resetState();
        owner.relayout();
      } else {
        owner.view.setLocation(bounds.x, bounds.y);
      }
      // x, y, width and height were read before writeBounds, so this repaints the old area grown
      // by one pixel on each side.
      owner.view.getParent().repaint(64L, x - 1, y - 1, width + 2, height + 2);
    }
  }
}
