package core;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.FilteredImageSource;

// SkinComponent is the base container wrapped around an Element.
//
// It picks the cursor, listens for mouse input, keeps track of alpha filtering, child placement,
// hooks for subclasses, z-ordering and the paint pipeline.
//
public abstract class SkinComponent extends Container implements PropertyKeys, SizeProvider {
	// the wrapped visual element; the actual view object
	public Element element;
	// set to false when the component should not be drawn
	public boolean shown = true;
	// true unless it's fully transparent and no background is needed
	public boolean drawable = true;
	// true when image filters are supposed to be used to generate the final image
	public boolean filtered = false;
	// true if any parameter of the final image has changed i.e we need a new filtered image
	public boolean filterDirty = false;
	// used to reduce the intensity of the final image
	public TintFilter imageFilter;
	// when filtered is true, this is the image object we'll paint as a replacement for actual skin
	public Image filteredImage;
	// in non-filtered mode, this is the background image drawn under everything else
	public Image backgroundImage;
	// used to double buffer the actual skin to improve paint performance
	public Image bufferImage;
	// cached graphics object of bufferImage to improve performance
	public Graphics bufferGraphics;
	// clip bounds of the last paint call
	public Rectangle clipBounds;
	// similar to clipBounds, but for the update method
	public Rectangle updateClip;
	// if this component is draggable, this is where a separate object for handling mouse events is stored
	public ToggleGroup dragHandler = null;
	// draggable components have a different cursor; this holds that cursor object
	public Cursor cursor;

	public SkinComponent(Element view) {
		this.element = view;

		boolean useFilteredContainer = false;

		// if at least one of the element's regions is set, the component gets the hand cursor
		for (int i = 0; i < view.regions.length && !useFilteredContainer; i++) {
			if (view.regions[i] != null) {
				// The loop stops at the first set region; null entries in the regions array are
				// skipped.
				if (view.regions[i].isValid())
					useFilteredContainer = true;
			}
		}

		this.cursor = ( useFilteredContainer ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getDefaultCursor());
		setBackground(null);

		if (!this.element.visible)
			setVisible(false);

		// The element keeps a back reference to this component; one component per element.
		this.element.view = this;

		// elements of kind 16 do not receive any mouse events
		if (this.element.getEntry(key1).kind != 16)
			addMouseListener(new ItemMouseHandler(this.element, this));
	}

	// all children are inserted at index 0 of the container
	public final void addChildComponent(SkinComponent d) {
		Container c = getContainer();
		// Index 0 puts the new child first in the container's list, so each later child is
		// inserted in front of the earlier ones.
		c.add(d, 0);
		attachHandlers(d);
	}

	// passes this component's drag handler and the hand cursor on to a child
	public final void attachHandlers(SkinComponent d) {
		// Without a drag handler the child keeps its own cursor and listeners unchanged.
		if (dragHandler != null) {
			d.cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			d.dragHandler = dragHandler;
			d.addMouseListener(dragHandler);
			d.addMouseMotionListener(dragHandler);
		}
	}

	// resets alpha filtering and visibility parameters
	public void resetState() {
		// The cached background image is released, so the next paintImage loads it again from the
		// current path.
		if (backgroundImage != null) {
			backgroundImage.flush();
			backgroundImage = null;
		}

		filtered = false;
		drawable = true;
		filterDirty = false;

		// Hidden components, and those without key19, stay unfiltered and drawable.
		if (shown && element.containsKey(key19)) {
			int alpha = element.getInt(key19);
			if (alpha < 255) {
				// Alpha 0 with a key20 value of 0 means nothing is drawn at all; alpha 0 with a
				// non-zero key20 still goes through the filter.
				if (alpha == 0 && element.getByte(key20) == 0) {
					drawable = false;
				} else {
					filtered = true;
					filterDirty = true;
				}
			}
		}
	}

	// hook for subclasses; does nothing here
	public void onSkinChanged(Object arg) {}

	// hook for subclasses; does nothing here
	public void onActivate() {}

	// hook for subclasses; does nothing here
	public void onBoundsChanged(Rectangle bounds) {}

	// hook for subclasses; does nothing here
	public void onHide() {}

	// changes the Z order of the component within its parent
	public final void moveToZOrder(int order) {
		Container parent = getParent();
		if (parent != null) {
			// The component is removed first because Container.add with an index would otherwise
			// keep the old slot; order is then the new index in the parent.
			parent.remove(this);
			parent.add(this, order);
			parent.validate();
			parent.repaint();
		}
	}

	/* Drawing and painting methods */

	// children are attached to this object; subclasses may return another container
	public Container getContainer() {
		return this;
	}

	// for most controls, this component does all the painting; subclasses may return another component
	public Component getComponent() {
		return this;
	}

	// paints the skin, directly or through the alpha filter, then the children and the border
	public void paint(Graphics g) {
		try {
			Dimension size = getSize();

			if (shown && drawable) {
				// keep the size at least 1x1 for createImage
				size.width = Math.max(1, size.width);
				size.height = Math.max(1, size.height);

				if (filtered) {
					if (filterDirty) {
						// The flag is cleared before the rebuild, so the filtered image is
						// recreated once per change rather than on every paint.
						filterDirty = false;

						// this is where painting happens...
						Image img = createImage(size.width, size.height);
						Graphics gg = img.getGraphics();
						// The scratch image is filled with the global background color first, so
						// areas the skin leaves unpainted get that color before the tint is
						// applied.
						gg.setColor(new Color(GameState.backgroundColor));
						gg.fillRect(0, 0, size.width, size.height);
						paintSkin(gg);
						gg.dispose();

						// now insert the skin image into a filter...
						if (imageFilter == null)
							imageFilter = new TintFilter(element, this);

						// The filter level is the same key19 alpha that resetState checked, e.g.
						// 128 for a half-faded element.
						imageFilter.setLevel(element.getInt(key19));
						filteredImage = createImage(new FilteredImageSource(img.getSource(), imageFilter));
					}

					// only the clipped part of the filtered image is drawn
					clipBounds = g.getClipBounds();

					if (clipBounds == null)
						clipBounds = new Rectangle(0, 0, size.width, size.height);

					// Source and destination rectangles are identical, so the cached image is
					// copied 1:1 and only the dirty area is redrawn.
					g.drawImage(filteredImage, clipBounds.x, clipBounds.y, clipBounds.x + clipBounds.width, clipBounds.y + clipBounds.height,
							clipBounds.x, clipBounds.y, clipBounds.x + clipBounds.width, clipBounds.y + clipBounds.height, this);

				} else paintSkin(g);
			}

			// collect all children and run paint on them too
			super.paint(g);

			// The border is painted last, over both skin and children, using the real size or the
			// 1x1 minimum computed above.
			paintBorder(g, size.width, size.height);

		} catch (Exception x) {x.printStackTrace();}
	}

	// double-buffered update; in filtered mode it paints directly
	public void update(Graphics g) {
		if (!filtered) {
			Dimension size = getSize();
			updateClip = g.getClipBounds();
			if (updateClip == null)
				updateClip = new Rectangle(0, 0, size.width, size.height);

			// bufferImage is used to double-buffer the screen to get a flicker-free effect
			if ((bufferImage == null) || bufferImage.getWidth(this) != size.width || bufferImage.getHeight(this) != size.height) {
				// At least 1x1, as in paint, since createImage fails for an empty size.
				bufferImage = createImage(Math.max(1, size.width), Math.max(1, size.height));
				bufferGraphics = bufferImage.getGraphics();
			}

			// The whole component is painted into the back buffer, but only the clipped region is
			// copied to the screen below.
			paint(bufferGraphics);

			g.drawImage(bufferImage, updateClip.x, updateClip.y, updateClip.x + updateClip.width, updateClip.y + updateClip.height,
					updateClip.x, updateClip.y, updateClip.x + updateClip.width, updateClip.y + updateClip.height, this);
		} else paint(g);
	}

	// paints the skin content; used by both the filtered and the unfiltered path of paint
	public void paintSkin(Graphics g) {}

	// returns the size of this component
	public Dimension getFilterSize() {
		return getSize();
	}

	// hook for subclasses; does nothing here
	public void onRefresh() {}

	// hook for subclasses; does nothing here
	public void onDispose() {}

	// shows or hides the component; showing it also starts the show region (1)
	public void setVisible(boolean visible) {
		// The show region starts before the AWT visibility changes, so anything triggered by
		// showing comes after it.
		if (visible)
			element.mouseHandler.startRegion(1);

		super.setVisible(visible);
	}

	// paints the underlying background (if specified)
	public final void paintBackground(Graphics g, int x, int y, int width, int height) {
		byte bgType = element.getByte(key11);

		if (bgType == 0)
			return;

		switch (bgType) {
		// solid background
		case 1:
			g.setColor(element.getColor(key12));
			g.fillRect(x, y, width, height);
			break;
			// gradient background
		case 2:
			Color color1 = element.getColor(key13);
			Color color2 = element.getColor(key14);

			byte gradType = element.getByte(key15);

			int r1 = color1.getRed(), r2 = color2.getRed();
			int g1 = color1.getGreen(), g2 = color2.getGreen();
			int b1 = color1.getBlue(), b2 = color2.getBlue();

			switch (gradType) {
			// left to right
			case 0:
				// The step is the per-column color change; e.g. red 0 to 200 across 100 pixels
				// gives 2 per column.
				float r_step = (color2.getRed() - r1) / (float) width;
				float g_step = (color2.getGreen() - g1) / (float) width;
				float b_step = (color2.getBlue() - b1) / (float) width;

				for (int i = 0; i < width; i++) {
					g.setColor(new Color(Math.round(r1 + i * r_step), Math.round(g1 + i * g_step), Math.round(b1 + i * b_step)));
					g.drawLine(i + x, y, i + x, y + height);
				}
				break;
			// top to bottom
			case 1:
				r_step = (color2.getRed() - r1) / (float) height;
				g_step = (color2.getGreen() - g1) / (float) height;
				b_step = (color2.getBlue() - b1) / (float) height;
				for (int i = 0; i < height; i++) {
					g.setColor(new Color(Math.round(r1 + i * r_step), Math.round(g1 + i * g_step), Math.round(b1 + i * b_step)));
					g.drawLine(x, i + y, x + width, i + y);
				}
				break;
			// topleft-to-bottomright diagonal
			case 2:
				int _max = Math.max(width, height);
				// Each half of the diagonal covers half the color range, so the step is halved;
				// the two halves meet at the average color drawn below.
				r_step = (color2.getRed() - r1) / (float) _max * 0.5f;
				g_step = (color2.getGreen() - g1) / (float) _max * 0.5f;
				b_step = (color2.getBlue() - b1) / (float) _max * 0.5f;

				if (height >= width) {
					float ratio = (float) width / (float) height;

					for (int i = 0; i < height; i++) {
						int maxlen = Math.round(i * ratio);
						g.setColor(new Color(Math.round(r1 + i * r_step), Math.round(g1 + i * g_step), Math.round(b1 + i * b_step)));
						g.drawLine(x, i + y, x + maxlen, y);
						g.setColor(new Color(Math.round(r2 - i * r_step), Math.round(g2 - i * g_step), Math.round(b2 - i * b_step)));
						g.drawLine(x + width - maxlen, y + height, x + width, y + height - i);
					}
				} else {
					float ratio = (float) height / (float) width;

					for (int i = 0; i < width; i++) {
						int maxlen = Math.round(i * ratio);
						g.setColor(new Color(Math.round(r1 + i * r_step), Math.round(g1 + i * g_step), Math.round(b1 + i * b_step)));
						g.drawLine(i + x, y, x, y + maxlen);
						g.setColor(new Color(Math.round(r2 - i * r_step), Math.round(g2 - i * g_step), Math.round(b2 - i * b_step)));
						g.drawLine(x + width, y + height - maxlen, x + width - i, y + height);
					}
				}

				// Midpoint of each channel; e.g. 40 and 200 give 40 + 80 = 120.
				int _avg_r = Math.min(r1, r2) + (int) Math.round(Math.abs(r1 - r2) * 0.5);
				int _avg_g = Math.min(g1, g2) + (int) Math.round(Math.abs(g1 - g2) * 0.5);
				int _avg_b = Math.min(b1, b2) + (int) Math.round(Math.abs(b1 - b2) * 0.5);

				g.setColor(new Color(_avg_r, _avg_g, _avg_b));
				g.drawLine(x, y + height, x + width, y);
				break;
				// topright-to-bottomleft diagonal
			case 3:
				_max = Math.max(width, height);
				r_step = (color2.getRed() - r1) / (float) _max * 0.5f;
				g_step = (color2.getGreen() - g1) / (float) _max * 0.5f;
				b_step = (color2.getBlue() - b1) / (float) _max * 0.5f;

				if (height >= width) {
					float ratio = (float) width / (float) height;

					for (int i = 0; i < height; i++) {
						int maxlen = Math.round(i * ratio);
						g.setColor(new Color(Math.round(r1 + i * r_step), Math.round(g1 + i * g_step), Math.round(b1 + i * b_step)));
						g.drawLine(x + width - maxlen, y, x + width, y + i);
						g.setColor(new Color(Math.round(r2 - i * r_step), Math.round(g2 - i * g_step), Math.round(b2 - i * b_step)));
						g.drawLine(x, y + height - i, x + maxlen, y + height);
					}
				} else {
					float ratio = (float) height / (float) width;

					for (int i = 0; i < width; i++) {
						int maxlen = Math.round(i * ratio);
						g.setColor(new Color(Math.round(r1 + i * r_step), Math.round(g1 + i * g_step), Math.round(b1 + i * b_step)));
						g.drawLine(x + width - i, y, x + width, y + maxlen);
						g.setColor(new Color(Math.round(r2 - i * r_step), Math.round(g2 - i * g_step), Math.round(b2 - i * b_step)));
						g.drawLine(x, y + height - maxlen, x + i, y + height);
					}
				}

				_avg_r = Math.min(r1, r2) + (int) Math.round(Math.abs(r1 - r2) * 0.5);
				_avg_g = Math.min(g1, g2) + (int) Math.round(Math.abs(g1 - g2) * 0.5);
				_avg_b = Math.min(b1, b2) + (int) Math.round(Math.abs(b1 - b2) * 0.5);

				g.setColor(new Color(_avg_r, _avg_g, _avg_b));
				g.drawLine(x, y, x + width, y + height);
				break;
				// nested rectangles
			case 4:
				_max = Math.max(width, height);
				// Rectangles shrink from both sides, so half the size of steps must span the full
				// range, hence the factor 2.
				r_step = (color2.getRed() - r1) / (float) _max * 2.0f;
				g_step = (color2.getGreen() - g1) / (float) _max * 2.0f;
				b_step = (color2.getBlue() - b1) / (float) _max * 2.0f;

				if (height >= width) {
					int max = height / 2;
					float ratio = (float) width / height;

					for (int i = 0; i < max; i++) {
						int maxlen = Math.round(i * ratio);
						g.setColor(new Color(Math.round(r1 + i * r_step), Math.round(g1 + i * g_step), Math.round(b1 + i * b_step)));
						g.fillRect(x + maxlen, y + i, width - 2 * maxlen, height - 2 * i);
					}
				} else {
					int max = width / 2;
					float ratio = (float) height / width;

					for (int i = 0; i < max; i++) {
						int maxlen = Math.round(i * ratio);
						g.setColor(new Color(Math.round(r1 + i * r_step), Math.round(g1 + i * g_step), Math.round(b1 + i * b_step)));
						g.fillRect(x + i, y + maxlen, width - 2 * i, height - 2 * maxlen);
					}
				}
				break;
				// nested ovals
			case 5:
				_max = Math.max(width, height);
				r_step = (color2.getRed() - r1) / (float) _max * 2.0f;
				g_step = (color2.getGreen() - g1) / (float) _max * 2.0f;
				b_step = (color2.getBlue() - b1) / (float) _max * 2.0f;
				// The area is filled with the start color first, so the corners outside the
				// largest oval are not left empty.
				g.setColor(color1);
				g.fillRect(x, y, width, height);

				if (height >= width) {
					int max = height / 2;
					float ratio = (float) width / height;

					for (int i = 0; i < max; i++) {
						int maxlen = Math.round(i * ratio);
						g.setColor(new Color(Math.round(r1 + i * r_step), Math.round(g1 + i * g_step), Math.round(b1 + i * b_step)));
						g.fillOval(x + maxlen, y + i, width - 2 * maxlen, height - 2 * i);
					}
				} else {
					int max = width / 2;
					float ratio = (float) height / width;

					for (int i = 0; i < max; i++) {
						int maxlen = Math.round(i * ratio);
						g.setColor(new Color(Math.round(r1 + i * r_step), Math.round(g1 + i * g_step), Math.round(b1 + i * b_step)));
						g.fillOval(x + i, y + maxlen, width - 2 * i, height - 2 * maxlen);
					}
				}
				break;
			} // end switch (gradType)
			break;
		}
	}

	// draws the background image (if defined) centered, stretched or tiled
	public final void paintImage(Graphics g, int x, int y, int width, int height) {
		try {
			String path = element.getString(key16);
			// An empty path means no background image; the image is loaded once and then reused
			// from the cache.
			if (path.equals(""))
				return;

			if (backgroundImage == null)
				backgroundImage = ImageLoader.loadImage(path, this, true);

			if (backgroundImage == null)
				return;

			switch (element.getByte(key17)) {
			// centered
			case 0:
				int startx = (width - backgroundImage.getWidth(this)) / 2;
				int starty = (height - backgroundImage.getHeight(this)) / 2;
				g.drawImage(backgroundImage, x + startx, y + starty, this);
				break;
				// stretched
			case 1:
				g.drawImage(backgroundImage, x, y, width, height, this);
				break;
				// tiled
			case 2:
				int images_w = backgroundImage.getWidth(this);
				int startx_im = 0;
				int images_h = backgroundImage.getHeight(this);
				int starty_im = 0;

				// Tile count rounds up; e.g. a width of 250 with 100-pixel tiles gives 3 columns,
				// the last one clipped.
				int h_loop = width / images_w + (width % images_w > 0 ? 1 : 0);
				int w_rem = 0;
				int v_loop = height / images_h + (height % images_h > 0 ? 1 : 0);
				int h_rem = 0;

				for (int i = 0; i < h_loop; i++) {
					for (int j = 0; j < v_loop; j++) {
						int tileX = x + i * images_w;
						int tileY = y + j * images_h;

						// The last tiles are clipped to the area, which starts at x and y.
						int width_i = Math.min(images_w, width - images_w * i);
						int height_j = Math.min(images_h, height - images_h * j);

						g.drawImage(backgroundImage, tileX, tileY, tileX + width_i, tileY + height_j, startx_im, starty_im,
								startx_im + width_i, starty_im + height_j, this);
					}
				}
				break;
			}
		} catch (Exception x2) {x2.printStackTrace();}
	}

	// paints a border or a frame whenever specified
	private final void paintBorder(Graphics g, int width, int height) {
		if (element.containsKey(key18)) {
			BorderStyle style = element.getBox(key18);

			switch (style.type) {
			// raised
			case 1:
				// outer border (bottom-right)
				Color _dark = style.raisedOuterBottomRight;
				g.setColor(_dark);
				g.drawLine(0, height - 1, width - 1, height - 1);
				g.drawLine(width - 1, 0, width - 1, height - 1);

				// outer border (top-left)
				_dark = style.raisedOuterTopLeft;
				g.setColor(_dark);
				g.drawLine(0, 0, width - 2, 0);
				g.drawLine(0, 0, 0, height - 2);

				// inner border (top-left)
				_dark = style.raisedInnerTopLeft;
				g.setColor(_dark);
				g.drawLine(1, 1, 1, height - 2);
				g.drawLine(1, 1, width - 2, 1);

				// inner border (bottom-right)
				_dark = style.raisedInnerBottomRight;
				g.setColor(_dark);
				g.drawLine(width - 2, 1, width - 2, height - 2);
				g.drawLine(1, height - 2, width - 2, height - 2);
				break;
				// sunken
			case 2:
				// outer border (bottom-right)
				Color _light = style.sunkenOuterBottomRight;
				g.setColor(_light);
				g.drawLine(0, height - 1, width - 1, height - 1);
				g.drawLine(width - 1, 0, width - 1, height - 1);

				// outer border (top-left)
				_light = style.sunkenOuterTopLeft;
				g.setColor(_light);
				g.drawLine(0, 0, width - 2, 0);
				g.drawLine(0, 0, 0, height - 2);

				// inner border (top-left)
				_light = style.sunkenInnerTopLeft;
				g.setColor(_light);
				g.drawLine(1, 1, 1, height - 2);
				g.drawLine(1, 1, width - 2, 1);

				// inner border (bottom-right)
				_light = style.sunkenInnerBottomRight;
				g.setColor(_light);
				g.drawLine(width - 2, 1, width - 2, height - 2);
				g.drawLine(1, height - 2, width - 2, height - 2);
				break;
				// frame
			case 3:
				// outer color
				Color _color = style.frameOuter;
				g.setColor(_color);
				// Two outer rectangles and one inner offset rectangle give a frame that is two
				// pixels thick.
				g.drawRect(0, 0, width - 1, height - 1);
				g.drawRect(1, 1, width - 3, height - 3);

				// inner border
				_color = style.frameInner;
				g.setColor(_color);
				g.drawRect(0, 0, width - 2, height - 2);
				break;
				// solid
			case 4:
				g.setColor(style.fill);
				// Each side is filled only if its thickness is positive; corners are painted twice
				// where sides overlap.
				if (style.topThickness > 0)
					g.fillRect(0, 0, width, style.topThickness);
				if (style.leftThickness > 0)
					g.fillRect(0, 0, style.leftThickness, height);
				if (style.bottomThickness > 0)
					g.fillRect(0, height - style.bottomThickness, width, style.bottomThickness);
				if (style.rightThickness > 0)
					g.fillRect(width - style.rightThickness, 0, style.rightThickness, height);
				break;
			}
		}
	}
}
