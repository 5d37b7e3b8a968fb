/*
 * Image cell whose image is flushed and reloaded on a background thread every REFRESH_INTERVAL
 * milliseconds, skipping a round while a load is still running, until onRefresh clears the running
 * flag.
 */
package core;

public final class AutoFlusher extends ImageCell {

  /**
   * Volatile so that the clear made by onRefresh on another thread is seen by the loop.
   */
  private volatile boolean running = true;

  public AutoFlusher(Element element) {
    super(element);
    // reloads the image periodically until refreshed
    new Thread() {

      public final void run() {
        while (running) {
          try {
            sleep(AutoFlusher.this.element.getInt(REFRESH_INTERVAL));
            if (!loading)
              onHide();
          }
          catch (InterruptedException ex) {
          }
        }
      }
    }.start();
  }


  public final String getSourcePath() {
    return element.getString(SOURCE);
  }

  public final void onHide() {
    if (element.image != null) {
      element.image.flush();
    }
    startLoader();
  }

  public final void onRefresh() {
    super.onRefresh();
    running = false;
  }

}
