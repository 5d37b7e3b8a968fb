package core;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.FilteredImageSource;

/**
 * Base class for all visual display components.
 * Applies opacity filtering to render components
 * at a reduced opacity level (opacityKey property).
 */
public abstract class TintablePanel extends Container implements PropertyKeys, SizeProvider {

    public Element model;
    public boolean visible = true;
    public boolean shown = true;
    public boolean filtered = false;
    public boolean dirty = false;
    public TintFilter tintFilter;
    public Image cachedImage;
    public Rectangle clipBounds;

    public TintablePanel(Element model) {
        this.model = model;
        this.tintFilter = new TintFilter(model, this);
    }

    public final Dimension getFilterSize() {
        return getSize();
    }

    public final void refreshState() {
        // Recomputes all three flags from the model every call, so a stale filtered image is
        // rebuilt after any change.
        this.filtered = false;
        this.shown = true;
        this.dirty = false;

        if (visible && model.containsKey(opacityKey)) {
            int saturation = model.getInt(opacityKey);
            if (saturation < 255) {
                // Zero opacity in uniform mode hides the panel entirely instead of filtering a
                // fully clear image.
                if (saturation == 0 && model.getByte(fadeModeKey) == 0) {
                    this.shown = false;
                    return;
                }
                // Any level below 255 sends painting through the off-screen filter; 255 or no
                // opacity key paints directly.
                this.filtered = true;
                this.dirty = true;
            }
        }
    }

    /**
     * Override paintContent() instead of paint() to render.
     * Content is painted to an off-screen image, then filtered
     * with the tint filter when the opacity level is below 255.
     */
    public void paint(Graphics graphics) {
        try {
            if (this.visible && this.shown) {
                Dimension size = getSize();
                if (this.filtered) {
                    // The filtered image is cached and rebuilt only when refreshState marks it
                    // dirty.
                    if (this.dirty) {
                        this.dirty = false;
                        Image buffer = createImage(size.width, size.height);
                        Graphics bufferGraphics = buffer.getGraphics();
                        // Background is filled first so unpainted pixels have a known color before
                        // filtering.
                        bufferGraphics.setColor(new Color(-157187));
                        bufferGraphics.fillRect(0, 0, size.width, size.height);
                        paintContent(bufferGraphics);
                        bufferGraphics.dispose();
                        
                        if (tintFilter == null) {
                            tintFilter = new TintFilter(model, this);
                        }
                        tintFilter.setLevel(model.getInt(opacityKey));
                        cachedImage = createImage(
                                new FilteredImageSource(buffer.getSource(), tintFilter));
                    }

                    // Only the clipped region of the cached image is copied, so partial repaints
                    // stay cheap.
                    clipBounds = graphics.getClipBounds();
                    if (clipBounds == null) {
                        clipBounds = new Rectangle(0, 0, size.width, size.height);
                    }
                    graphics.drawImage(cachedImage,
                            clipBounds.x, clipBounds.y,
                            clipBounds.x + clipBounds.width,
                            clipBounds.y + clipBounds.height,
                            clipBounds.x, clipBounds.y,
                            clipBounds.x + clipBounds.width,
                            clipBounds.y + clipBounds.height, null);
                } else {
                    paintContent(graphics);
                }
            }
            // Children and the overlay are painted after the content and are never filtered.
            super.paint(graphics);
            paintOverlay(graphics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prevent default AWT clear-screen on repaint.
     */
    public void update(Graphics graphics) {
        paint(graphics);
    }

    /**
     * Override to paint content that will be opacity-filtered.
     */
    public void paintContent(Graphics graphics) {
    }

    /**
     * Override to paint overlay elements that should NOT be filtered.
     */
    public void paintOverlay(Graphics graphics) {
    }

    /**
     * Called after the panel is laid out.
     */
    public void onLayout() {
    }

    /**
     * Brings the panel's content in line with its size; resize also sets the content size.
     */
    public void syncSize(boolean resize) {
    }
}
