/*
 * Shows a content container inside a viewport, with optional vertical and horizontal scroll bars
 * on 16-pixel strips at the right and bottom. On a bounds change, computeSize reads the preferred
 * content extents from the element, grows them to fill the panel where needed, stores them back
 * and rebuilds the bars. onBoundsChanged then places bars and viewport, and the viewport's
 * onLayout sizes and offsets the content. onActivate only re-offsets the content from the current
 * bar positions, and skin changes set the bars' step or jump them to requested positions.
 */
package core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

public final class ScrollPanel extends SkinComponent {
	private ScrollBar vScroll;
	private ScrollBar hScroll;
	private TintablePanel viewport;
	private Container content;

	public ScrollPanel(Element element) {
		super(element);
		shown = false;
		// Null layout, because onBoundsChanged places the viewport and bars by hand.
		setLayout(null);
		viewport = new TintablePanel(element) {
			public final ScrollPanel owner = ScrollPanel.this;

			// Runs at the end of onBoundsChanged, after the viewport has its new size, so the
			// content is resized as well as moved.
			public final void onLayout() {
				syncSize(true);
			}

			public final void paintContent(Graphics g) {
				Dimension size = getSize();
				owner.paintBackground(g, 0, 0, size.width, size.height);
				owner.paintImage(g, 0, 0, size.width, size.height);
			}

			public final void paintOverlay(Graphics g) {
				model.containsKey(opacityKey);
			}

			// Maps each bar position onto the overflow as (preferred - visible) / range *
			// position. With a preferred height of 300, a visible height of 100, range 200 and
			// position 50, the content moves to y = -50. Here key9 supplies the width and key10
			// the height.
			public final void syncSize(boolean resize) {
				int preferredWidth = model.getInt(key9);
				int preferredHeight = model.getInt(key10);
				double horizontalExtension = 0;
				double verticalExtension = 0;
				double widthToBeExtended = 0;
				double heightToBeExtended = 0;
				if (vScroll != null) {
					heightToBeExtended = preferredHeight - viewport.getSize().height;
					verticalExtension = (heightToBeExtended / vScroll.range) * vScroll.position;
				}
				if (hScroll != null) {
					widthToBeExtended = preferredWidth - viewport.getSize().width;
					horizontalExtension = (widthToBeExtended / hScroll.range) * hScroll.position;
				}

				if (resize) {
					content.setSize(preferredWidth, preferredHeight);
				}
				content.setLocation(-(int)Math.round(horizontalExtension), -(int)Math.round(verticalExtension));
			}
		};
		content = new ContentHolder(this);
		viewport.add(content);
		add(viewport);
	}

	/**
	 * The bars keep the default cursor whatever cursor the panel shows.
	 */
	public final void setCursor(Cursor cursor) {
		super.setCursor(cursor);
		if (vScroll != null) {
			vScroll.setCursor(Cursor.getDefaultCursor());
		}
		if (hScroll != null) {
			hScroll.setCursor(Cursor.getDefaultCursor());
		}
	}

	public final void resetState() {
		if (viewport != null) {
			viewport.refreshState();
		}
		if (vScroll != null) {
			vScroll.refreshState();
		}
		if (hScroll != null) {
			hScroll.refreshState();
		}
	}

	/**
	 * A key28 byte of 1 reports the full content size; otherwise the visible viewport size is
	 * reported.
	 */
	public final Dimension getFilterSize() {
		if (element.getByte(key28) == 1) {
			return content.getSize();
		}
		return viewport.getSize();
	}

	public final void onSkinChanged(Object key) {
		if (key.equals(key43)) {
			int value = element.getInt(key43);
			if (vScroll != null) {
				vScroll.step = value;
			}
			if (hScroll != null) {
				hScroll.step = value;
			}
		} else if (key.equals(key88)) {
			int preferredWidth = element.getInt(key88);
			if ((hScroll != null) && (hScroll.range >= preferredWidth)) {
				hScroll.scrollTo(preferredWidth);
				onActivate();
				element.refresh();
			}
		} else if (key.equals(key89)) {
			int preferredHeight = element.getInt(key89);
			if ((vScroll != null) && (vScroll.range >= preferredHeight)) {
				vScroll.scrollTo(preferredHeight);
				onActivate();
				element.refresh();
			}
		}
	}

	public final Container getContainer() {
		return content;
	}

	public final Component getComponent() {
		return content;
	}

	/**
	 * Here width holds key10 and is matched against bounds.height, while height holds key9 and is
	 * matched against bounds.width. Extents smaller than the panel grow to fill it, or to 16 less
	 * where a bar takes the strip, and are written back. With bounds 200x100, key10 = 300 and key9
	 * = 150, height grows to 184, so only the vertical bar is made.
	 */
	private void computeSize(Rectangle bounds) {
		int width = element.getInt(key10);
		int height = element.getInt(key9);
		boolean autosize = true;
		if ((width < bounds.height) && (height < bounds.width)) {
			width = bounds.height;
			height = bounds.width;
		} else if ((height == bounds.width) && (width < bounds.height)) {
			width = bounds.height;
		} else if ((width == bounds.height) && (height < bounds.width)) {
			height = bounds.width;
		} else if (height < bounds.width-16) {
			height = bounds.width-16;
		} else if (width < bounds.height-16) {
			width = bounds.height-16;
		} else {
			autosize = false;
		}
		if (autosize) {
			element.putInt(key10, width);
			element.putInt(key9, height);
		}
		// A dimension that fits overall still gets a bar when the other bar takes 16 pixels from
		// it.
		if ((width > bounds.height) && (height > bounds.width)) {
			layoutScrollbars(true, true, bounds, width, height);
		} else if (width > bounds.height) {
			layoutScrollbars(true, (height>bounds.width-16), bounds, width
																, height);
		} else if (height > bounds.width) {
			layoutScrollbars((width>bounds.height-16), true, bounds, width
																, height);
		} else {
			layoutScrollbars(false, false, bounds, width, height);
		}
	}

	/**
	 * Existing bars are removed first, so any bar present afterwards was created from the current
	 * sizes.
	 */
	private void layoutScrollbars(boolean vertical, boolean horizontal
								, Rectangle bounds, int width, int height) {
		if (vScroll != null) {
			remove(vScroll);
			vScroll = null;
		}
		if (hScroll != null) {
			remove(hScroll);
			hScroll = null;
		}
		if (vertical) {
			createVerticalBar(horizontal, bounds, width);
		}
		if (horizontal) {
			createHorizontalBar(vertical, bounds, height);
		}
		repaint();
	}

	private void createVerticalBar(boolean horizontal
								, Rectangle bounds, int width) {
		// The range is how far the content height exceeds the visible height, which loses 16
		// pixels when a horizontal bar is present; with width 300, bounds height 100 and no
		// horizontal bar it is 200.
		final int range = width-bounds.height
								+(horizontal ? 16 : 0);
		// 1: vertical orientation
		vScroll = new ScrollBar(1, 0, range, (double) (bounds.height - (horizontal ? 16 : 0)) / width, element.getInt(key43), this);
		add(vScroll);
		vScroll.refreshState();
	}

	private void createHorizontalBar(boolean vertical
								, Rectangle bounds, int height) {
		final int range = height-bounds.width
								+(vertical ? 16 : 0);
		// 0: horizontal orientation
		hScroll = new ScrollBar(0, 0, range, (double) (bounds.width - (vertical ? 16 : 0)) / height, element.getInt(key43), this);
		add(hScroll);
		hScroll.refreshState();
	}

	public final void onBoundsChanged(Rectangle bounds) {
		// computeSize must run first, since the bars it creates decide which strips are subtracted
		// below.
		computeSize(bounds);
		if (vScroll != null) {
			vScroll.setLocation(bounds.width-16, 0);
			vScroll.setSize(16, bounds.height-((hScroll != null) ? 16 : 0));
		}
		if (hScroll != null) {
			hScroll.setLocation(0, bounds.height-16);
			hScroll.setSize(bounds.width-((vScroll != null) ? 16 : 0)
									, 16);
		}
		viewport.setLocation(0, 0);
		viewport.setSize(bounds.width-((vScroll != null) ? 16 : 0), bounds.height-((hScroll != null) ? 16 : 0));
		viewport.onLayout();
	}

	public final void onActivate() {
		viewport.syncSize(false);
	}

} // class ScrollPanel
