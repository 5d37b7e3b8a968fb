/*
 * Holds slides as ContentPanels in slots numbered by each slide's SLIDE_POSITION and shows only
 * the slide whose position equals currentIndex. When every slot is filled, a daemon thread loops:
 * it starts the current slide's show region, waits its SLIDE_DELAY, computes the next index and
 * stores it in SLIDE_INDEX. onSkinChanged copies SLIDE_INDEX into currentIndex and updates
 * visibility. The loop ends after MAX_CYCLES cycles, on onRefresh, or on any exception.
 */
package core;

import java.awt.Cursor;
import java.awt.Rectangle;

public final class SlideShow extends SkinComponent implements Runnable {

  private boolean forward;
  private int itemCount;
  private int cycles;
  private int currentIndex;
  private ContentPanel items[];
  private Thread thread;
  private volatile boolean running;

  public SlideShow(Element elem) {
    super(elem);
    forward = true;
    itemCount = 0;
    cycles = 0;
    currentIndex = 0;
    running = true;
    shown = false;
    setLayout(null);
    // SLIDE_POSITION values must lie in 0 to SLIDE_COUNT - 1, or addItem throws.
    items = new ContentPanel[elem.getInt(SLIDE_COUNT)];
  }

  public final void onBoundsChanged(Rectangle rectangle) {
    for (int i = 0; i < items.length; i++) {
      if (items[i] != null) {
        items[i].element.putInt(PropertyKeys.key7, rectangle.width);
        items[i].element.putInt(PropertyKeys.key8, rectangle.height);
        items[i].element.relayout();
        items[i].element.refresh();
      }
    }

  }

  public final void onSkinChanged(Object obj) {
    if (obj.equals(SLIDE_INDEX)) {
      currentIndex = element.getInt(SLIDE_INDEX);
      refreshVisibility();
    }
  }

  private void refreshVisibility() {
    for (int i = 0; i < items.length; i++) {
      if (items[i] != null) {
        boolean visible = items[i].element.getInt(SLIDE_POSITION) == currentIndex;
        if (items[i].isVisible() != visible) {
          items[i].setVisible(visible);
        }
      }
    }

    repaint();
  }

  public final void addItem(ContentPanel panel) {
    int index = panel.element.getInt(SLIDE_POSITION);
    // A second panel for a filled slot is ignored and does not count.
    if (items[index] == null) {
      itemCount++;
      items[index] = panel;
      add(panel);
      attachHandlers(panel);
      refreshVisibility();
      // Example: with SLIDE_COUNT 3 the third distinct add starts the thread; with SLIDE_COUNT 0
      // it never starts.
      if (itemCount == element.getInt(SLIDE_COUNT)) {
        thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
      }
    }
  }

  public final void run() {
    while (running) {
      try {
        Element slide = items[element.getInt(SLIDE_INDEX)].element;
        slide.mouseHandler.startShowRegion();
        Thread.sleep(slide.getInt(SLIDE_DELAY));
        if (running) {
          int i = 0;
          // advance the index, bouncing back at the ends when alternating
          if (forward) {
            // Alternating mode bounces back: with 4 items, index 3 + 1 = 4 becomes 2; a single
            // item has nothing to bounce to and starts over.
            if ((i = element.getInt(SLIDE_INDEX) + 1) == itemCount) {
              if (element.getBoolean(ALTERNATE) && itemCount > 1) {
                forward = false;
                i -= 2;
              } else {
                cycles++;
                i = 0;
              }
            }
          } else if ((i = element.getInt(SLIDE_INDEX) - 1) < 0 && element.getBoolean(ALTERNATE)) {
            cycles++;
            forward = true;
            i = 1;
          }
          // MAX_CYCLES 0 means no limit; with 2, the show stops once cycles reaches 2, and
          // SLIDE_INDEX keeps its last value.
          if (element.getInt(MAX_CYCLES) == 0 || cycles < element.getInt(MAX_CYCLES)) {
            element.putInt(SLIDE_INDEX, i);
          } else {
            running = false;
          }
        }
      }
      catch (Exception exception) {
        exception.printStackTrace();
        running = false;
      }
    }
    onRefresh();
  }

  public final void onRefresh() {
    if (thread != null) {
      running = false;
    }
  }

  /**
   * The slides cover the show, so the cursor is passed on to each of them.
   */
  public final void setCursor(Cursor cursor) {
    super.setCursor(cursor);
    for (int i = 0; i < items.length; i++) {
      if (items[i] != null) {
        items[i].setCursor(cursor);
      }
    }
  }
}
