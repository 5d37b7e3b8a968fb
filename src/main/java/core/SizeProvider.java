package core;

import java.awt.Dimension;

/**
 * Supplies a size through getSize2().
 */
public interface SizeProvider {
	public abstract Dimension getSize2();
}
