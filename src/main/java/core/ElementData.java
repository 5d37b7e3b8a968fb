package core;

import java.awt.Rectangle;

// ElementData holds one step of an element script (an ActionRunner) as read from the stream.
//
public final class ElementData {
	// step number, sleep time, jump target and repeat count, passes so far
	public int index;
	public int delay;
	public int jumpTarget;
	public int repeatCount;
	public int passCount = 0;

	public byte type;
	public byte visibility;

	public byte jumpMode;

	public Rectangle bounds;
	public PropertyValue[] layers;
	public boolean relative;
	public Link link;
	public ElementId targetId;
	public byte shopAction;

	// frame of the shop basket
	public String frame;
	public Rectangle[] relativeAreas;
	public Rectangle[] targetAreas;

	// frames and the delay of a frame for each area
	public short[] frameCounts;
	public short[] frameDelays;

	/**
	 * owner is not stored.
	 */
	public ElementData(ActionRunner owner, int index, byte type) {
		this.index = index;
		this.type = type;
	}
}
