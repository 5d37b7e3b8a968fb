/*
 * Empty AWT container, constructible only inside the core package.
 */
package core;

import java.awt.Container;

public final class ContentHolder extends Container {

	ContentHolder(ScrollPanel scrollPanel) {
	}

} // class ContentHolder
