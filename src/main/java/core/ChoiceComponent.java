/*
 * Edits one line of text held in the element's key85 value: key and mouse events move caretColumn
 * and markColumn, each edit rewrites the whole string through element.putValue, and each change
 * ends in element.refresh so paintContent redraws. paintContent clamps both columns, recomputes
 * shift so the caret stays inside textBounds, places focusHighlight as a one-pixel caret bar, and
 * draws the text one character at a time so the span between the two columns gets the selection
 * colours. onBoundsChanged must have run before painting or hit testing, since it sets fontMetrics
 * and textBounds; the constructor calls it once.
 */
package core;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Single-line text field (element type 8), the one-row sibling of TextEditor. The text lives in
 * key85; markColumn and caretColumn bound the selection, and shift moves the row left when the
 * text is wider than the field so the caret stays visible.
 */
public final class ChoiceComponent extends FocusableWidget {
	/**
	 * Character indexes from 0 to the text length; equal values mean no selection. shift is a
	 * pixel offset, not a column.
	 */
	private int caretColumn = 0;
	private int markColumn = 0;
	private int shift = 0;

	public ChoiceComponent(Element element) {
		super(element);
		setLayout(null);
		// Sets fontMetrics and textBounds, which paintContent and columnAt read, so it has to run
		// before the first paint.
		onBoundsChanged(element.readBounds());
	}

	public final void onSkinChanged(Object key) {
		super.onSkinChanged(key);
		// Only a key69 change recolours the caret bar; other keys are left to the superclass.
		if (key.equals(key69)) {
			focusHighlight.setBackground(element.getColor(key69));
		}
	}

	public final void onBoundsChanged(Rectangle bounds) {
		int[] margins = element.getMargins();
		fontMetrics = getFontMetrics(element.createFont());
		// Left and top insets come from margins[1] and margins[0], plus 2 px and 1 px of padding.
		// With margins {4,6,4,6} and bounds 200x30 this gives x 8, y 5, width 184 and height 20.
		textBounds = new Rectangle(margins[1]+2, margins[0]+1
					, bounds.width-margins[1]-margins[3]-4, bounds.height-margins[0]-margins[2]-2);
	}

	public final void paintContent(Graphics g) {
		String text = element.getString(key85);
		// The text may have been replaced from outside, for example by a form clear.
		caretColumn = Math.min(caretColumn, text.length());
		markColumn = Math.min(markColumn, text.length());
		int caretX = fontMetrics.stringWidth(text.substring(0, caretColumn));
		// With caretX 250 and a width of 184, shift becomes 67, so the caret is drawn at 183, the
		// last pixel inside the field.
		if (caretX-shift > textBounds.width-1) {
			shift = caretX-textBounds.width+1;
		} else if (caretX < shift) {
			shift = caretX;
		}
		int lineHeight = fontMetrics.getHeight();
		// Centres one line vertically in textBounds.
		int top = textBounds.y+(textBounds.height-lineHeight)/2;
		int baseline = top+fontMetrics.getAscent();
		focusHighlight.setBounds(textBounds.x+caretX-shift, top, 1, lineHeight);
		int selStart = Math.min(markColumn, caretColumn);
		int selEnd = Math.max(markColumn, caretColumn);
		Graphics clipped = g.create();
		clipped.clipRect(textBounds.x, textBounds.y, textBounds.width, textBounds.height);
		clipped.setFont(element.createFont());
		for (int j=0; j<text.length(); j++) {
			String character = text.substring(j, j+1);
			// Measuring the prefix places each character where columnAt expects it, so clicks and
			// drawing agree.
			int charX = fontMetrics.stringWidth(text.substring(0, j))+textBounds.x-shift;
			if ((j >= selStart) && (j < selEnd)) {
				clipped.setColor(element.getColor(key70));
				clipped.fillRect(charX, top, fontMetrics.stringWidth(character), lineHeight);
				clipped.setColor(element.getColor(key71));
			} else {
				clipped.setColor(element.getColor(key36));
			}
			clipped.drawString(character, charX, baseline);
		}
		clipped.dispose();
	}

	/**
	 * Nearest character edge to the mouse x, as TextEditor.onDrag finds it within a row.
	 */
	private int columnAt(int mX) {
		String text = element.getString(key85);
		mX += shift-textBounds.x;
		for (int i=0; i<text.length(); i++) {
			int leftX = fontMetrics.stringWidth(text.substring(0, i));
			int rightX = fontMetrics.stringWidth(text.substring(0, i+1));
			if ((leftX <= mX) && (rightX >= mX)) {
				// The nearer edge wins: with leftX 10, rightX 16 and mX 12, 2 < 4 gives column i,
				// the left edge.
				return (mX-leftX < rightX-mX) ? i : i+1;
			}
		}
		// A point left of the text maps to 0, and anything past its end maps to the text length.
		return (mX < 0) ? 0 : text.length();
	}

	// EVENTS:

	public final void onTextTyped(String text) {
		String tempText = element.getString(key85);
		int selStart = Math.min(markColumn, caretColumn);
		int selEnd = Math.max(markColumn, caretColumn);
		// Typed text is cut so the total stays within the limit in key76.
		int room = element.getInt(key76)-(tempText.length()-(selEnd-selStart));
		if (text.length() > room) {
			text = text.substring(0, Math.max(0, room));
		}
		element.putValue(key85, tempText.substring(0, selStart)+text+tempText.substring(selEnd));
		caretColumn = selStart+text.length();
		// Collapses the mark onto the new caret and refreshes.
		onFocusLost();
	}

	public final void onRefresh() {
		String tempText = element.getString(key85);
		if (markColumn != caretColumn) {
			// A selection is deleted as a whole by replacing it with the empty string.
			onTextTyped("");
		} else if (caretColumn > 0) {
			// Removes the character before the caret and moves the caret back one.
			element.putValue(key85, tempText.substring(0, caretColumn-1)+tempText.substring(caretColumn));
			caretColumn--;
			onFocusLost();
		}
	}

	public final void onDelete() {
		String tempText = element.getString(key85);
		if (markColumn != caretColumn) {
			onTextTyped("");
		} else if (caretColumn < tempText.length()) {
			// Removes the character after the caret; the caret keeps its column.
			element.putValue(key85, tempText.substring(0, caretColumn)+tempText.substring(caretColumn+1));
			onFocusLost();
		}
	}

	public final void onSelectLeft() {
		if (caretColumn > 0) {
			// Only the caret moves, so the mark stays put and the selection grows; onLeft
			// collapses it afterwards.
			caretColumn--;
		}
		element.refresh();
	}

	public final void onSelectRight() {
		if (caretColumn < element.getString(key85).length()) {
			caretColumn++;
		}
		element.refresh();
	}

	public final void onLeft() {
		onSelectLeft();
		onFocusLost();
	}

	public final void onRight() {
		onSelectRight();
		onFocusLost();
	}

	public final void onSelectAll() {
		markColumn = 0;
		caretColumn = element.getString(key85).length();
		element.refresh();
	}

	public final void onDrag(int mX, int mY) {
		// Moves only the caret, so the mark set by the press anchors the selection.
		caretColumn = columnAt(mX);
		element.refresh();
	}

	public final void onPress(int mX, int mY) {
		onDrag(mX, mY);
		// Collapsing after the move places the mark at the press point for a following drag.
		onFocusLost();
	}

	public final boolean isInSelection(Point mouse) {
		int column = columnAt(mouse.x);
		// Both ends are included, and an empty selection never matches.
		return (markColumn != caretColumn) && (column >= Math.min(markColumn, caretColumn))
				&& (column <= Math.max(markColumn, caretColumn));
	}

	public final void onFocusLost() {
		markColumn = caretColumn;
		element.refresh();
	}

	public final void onDispose() {
		// Resets scrolling and selection to the start of the text.
		caretColumn = 0;
		markColumn = 0;
		shift = 0;
		element.refresh();
	}

} // class ChoiceComponent
