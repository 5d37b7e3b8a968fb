/*
 * Draws a vertical line at x zero in the background color.
 */
package core;

import java.awt.Component;
import java.awt.Graphics;

public final class EdgeLine extends Component {
	public final void paint(Graphics g) {
		g.setColor(getBackground());
		g.drawLine(0,0,0,getSize().height);
	}
}
