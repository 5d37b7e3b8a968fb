package core;

import java.awt.Dimension;

/**
 * Supplies the size that a TintFilter fades across.
 */
public interface SizeProvider {
	public abstract Dimension getFilterSize();
}
