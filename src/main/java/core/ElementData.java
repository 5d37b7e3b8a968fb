package core;

import java.awt.Rectangle;

// ElementData holds one element's data together with positioning and rendering metadata.
//
public final class ElementData {
	// relative coordinates
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int spacing = 0;

	public byte align;
	public byte valign;

	public byte layer;

	public Rectangle bounds;
	public PropertyValue[] layers;
	public boolean enabled;
	public Link renderer;
	public ElementId key;
	public byte mode;

	// caches the text output
	public String label;
	public Rectangle[] hitAreas;
	public Rectangle[] dirtyAreas;

	// caches offset values
	public short[] xOffsets;
	public short[] yOffsets;

	/**
	 * owner is not stored; title goes into left and kind into align.
	 */
	public ElementData(ActionRunner owner, int title, byte kind) {
		this.left = title;
		this.align = kind;
	}
}
