/*
 * Multi-line text editor over the string stored under key85, shown as rows held in two parallel
 * vectors: lines, and lineBreaks marking the rows that end in a newline. Every edit splices the
 * stored string at a flat offset from toOffset. wrapText then rebuilds all rows from that string
 * and turns the old caret offset plus a shift back into a caret row and column. The caret and a
 * mark bound the selection: onFocusLost collapses it, the onSelect moves leave the mark in place,
 * and paintForeground orders both ends and rebuilds selectedText. syncScrollBar keeps the scroll
 * bar and caret row in step.
 */
package core;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public final class TextEditor extends FocusableWidget {
	/**
	 * Only paintForeground rebuilds this, so the edit handlers act on the selection as of the last
	 * paint.
	 */
	private String selectedText = "";
	private ScrollBar scrollBar;
	private int caretColumn = 0;
	private int caretRow = 0;
	private int caretX = 0;
	private int caretY = 0;
	/**
	 * markRow and markColumn anchor the selection, and the caret is its other end.
	 */
	private int markRow = 0;
	private int selStartCol = 0;
	private int selStartRow = 0;
	private int selEndCol = 0;
	private int selEndRow = 0;
	private int markColumn = 0;
	private Vector lines = new Vector();
	/**
	 * Parallel to lines: 1 where the row ends at a newline, 0 where it was soft-wrapped or is the
	 * last row.
	 */
	private Vector lineBreaks = new Vector(); // Vector of Integers

	public TextEditor(Element element) {
		super(element);
		setLayout(null);
		// Gives the vectors a row before the first wrap; the scroll bar must exist before
		// onBoundsChanged, which positions it and rewraps.
		addEmptyLine();
		// vertical scroll bar
		scrollBar = new ScrollBar(1, 0, 0, 1.0, 1, this);
		add(scrollBar);
		onBoundsChanged(element.readBounds());
	}

	public final void setCursor(Cursor cursor) {
		super.setCursor(cursor);
		if (scrollBar != null) {
			scrollBar.setCursor(Cursor.getDefaultCursor());
		}
	}

	public final void onSkinChanged(Object key) {
		if (key.equals(key69)) {
			focusHighlight.setBackground(element.getColor(key69));
		}
	}

	public final void onActivate() {
		syncScrollBar();
	}

	public final void resetState() {
		super.resetState();
		scrollBar.refreshState();
	}

	public final void onBoundsChanged(Rectangle bounds) {
		caretColumn = 0;
		caretRow = 0;
		int[] margins = element.getMargins();
		fontMetrics = getFontMetrics(element.createFont());
		// Height is forced to fit key78 rows: with margins 4 and 4, a font height of 15 and 5 rows
		// it is 4 + 4 + 75 + 2 = 85, also stored in key8.
		int textHeight = margins[0] + margins[2] + fontMetrics.getHeight()*element.getInt(key78)+2;
		bounds.height = textHeight;
		element.putInt(key8, textHeight);
		// The text area leaves 4 pixels of padding and a 16-pixel strip on the right for the
		// scroll bar.
		textBounds = new Rectangle(margins[1]+2, margins[0]+1
					, bounds.width-margins[1]-margins[3]-4-16, element.readBounds().height-margins[0]-margins[2]-2);
		if (scrollBar!=null) {
			scrollBar.setBounds(textBounds.x+textBounds.width+2, textBounds.y-1
					, 16, textBounds.height+2);
		}
		// The caret was reset to the start, so collapsing and rewrapping with no shift leaves it
		// at offset 0.
		onFocusLost();
		wrapText(0);
	}

	public final void paintSkin(Graphics g) {
		Dimension size = getSize();
		final int[] margins = element.getMargins();
		final int inset = margins[1]+margins[3]+16;
		paintBackground(g, margins[1], margins[0], size.width-inset, size.height);
		paintImage(g, margins[1], margins[0], size.width-inset, size.height);
		paintForeground(g);
	}

	public final void paintForeground(Graphics g) {
		int lineHeight = fontMetrics.getMaxAscent()+fontMetrics.getMaxDescent()+fontMetrics.getLeading();
		// The caret's pixel position comes from the width of the text before it and its row
		// relative to the first visible row.
		caretX = fontMetrics.stringWidth(getLine(caretRow).substring(0, caretColumn))+textBounds.x;
		caretY = (caretRow-scrollBar.position)*lineHeight+1+textBounds.y;
		focusHighlight.setBounds(caretX, caretY, 1, lineHeight-fontMetrics.getLeading()-1);
		selStartCol = markColumn;
		selStartRow = markRow;
		selEndCol = caretColumn;
		selEndRow = caretRow;
		// Orders mark and caret so that selStart comes first: mark (row 2, column 1) and caret (0,
		// 0) give start (0, 0) and end (2, 1).
		if (selStartRow > selEndRow) {
			int i = selStartRow;
			selStartRow = selEndRow;
			selEndRow = i;
			i = selStartCol;
			selStartCol = selEndCol;
			selEndCol = i;
		}
		if (selStartRow == selEndRow) {
			if (selStartCol > selEndCol) {
				int i = selStartCol;
				selStartCol = selEndCol;
				selEndCol = i;
			}
		}
		int lineNumber = 0;
		int i = 0;
		int j = 0;
		selectedText = "";
		if ((selStartCol != selEndCol) || (selStartRow != selEndRow)) {
			for (i=0; i<lines.size(); i++) {
				for (j=0; j<getLine(i).length(); j++) {
					// A character is selected if its row lies strictly between the ends, if it
					// sits at or after the start column on the start row, or before the end column
					// on the end row; on one row it needs startCol <= j < endCol.
					if (((i > selStartRow) && (i < selEndRow))
							|| ((selStartRow != selEndRow)
								&& (((i == selStartRow) && (j >= selStartCol))
									|| ((i == selEndRow) && (j < selEndCol))))
							|| ((selStartRow == selEndRow) && (i == selStartRow) && (j >= selStartCol) && (j < selEndCol))) {
						selectedText=selectedText
									+getLine(i).substring(j, j+1);
					}
				}
				// Hard breaks inside the range become newlines, while soft wraps add nothing,
				// matching toOffset.
				if ((i >= selStartRow) && (i < selEndRow)) {
					if (getLineBreak(i) == 1) {
						selectedText=selectedText+"\n";
					}
				}
			}
		}
		g.setFont(element.createFont());
		final int visibleLines = (element.getInt(key78) > lines.size()) ? lines.size() : element.getInt(key78);
		for (i=scrollBar.position; i<scrollBar.position+visibleLines; i++) {
			lineNumber++;
			int lineY = lineNumber*lineHeight
							-fontMetrics.getMaxDescent()-fontMetrics.getLeading()
							+textBounds.y;
			// An empty row ending in a selected newline gets a 3-pixel highlight instead of
			// characters.
			if ((getLineBreak(i) == 1) && (getLine(i).length() == 0)
					&& (i >= selStartRow) && (i < selEndRow)) {
				// Draw selection tail
				g.setColor(element.getColor(key70));
				g.fillRect(textBounds.x, (lineNumber-1)*fontMetrics.getHeight()
											+textBounds.y
									, 3, lineHeight);
			} else {
				for (j=0; j<getLine(i).length(); j++) {
					String character = getLine(i).substring(j, j+1);
					int charX = fontMetrics.stringWidth(getLine(i).substring(0, j))
											+textBounds.x;
					if (((i > selStartRow) && (i < selEndRow))
							|| ((selStartRow != selEndRow) && (((i == selStartRow) && (j >= selStartCol))
								|| ((i == selEndRow) && (j < selEndCol)))) 
							|| ((selStartRow == selEndRow) && (i == selStartRow) && (j >= selStartCol) && (j < selEndCol))) {
						int delta = 0;
						if ((selStartCol == j) && (selStartRow == i)) {
							delta=1;
						}
						g.setColor(element.getColor(key70));
						g.fillRect(charX+delta, (lineNumber-1)*fontMetrics.getHeight()
											+textBounds.y
									, fontMetrics.stringWidth(character)-delta, lineHeight);
						g.setColor(element.getColor(key71));
					} else {
						g.setColor(element.getColor(key36));
					}
					g.drawString(character, charX, lineY);
				}
			}
		}
	}

	private void syncScrollBar() {
		// Ratio is visible rows over total rows, capped at 1, and range is the number of rows that
		// do not fit: 12 rows with 5 visible give ratio 5/12 and range 7.
		double ratio = (double) element.getInt(key78) / lines.size();
		if (ratio > 1.0) ratio = 1.0;
		if (scrollBar.ratio != ratio)
			scrollBar.setRatio(ratio);

		int range = lines.size() - element.getInt(key78);
		if (range < 0) range = 0;
		if (scrollBar.range != range)
			scrollBar.range = range;

		if (scrollBar.position > scrollBar.range)
			scrollBar.scrollTo(scrollBar.range);

		// needsRedraw set means the caret moved, so the view scrolls one row toward it; otherwise
		// the scroll bar moved, and the caret is pulled one row back into element.
		if (GameState.needsRedraw) {
			if (caretRow+1 > scrollBar.position + element.getInt(key78)) {
				scrollBar.scrollTo(scrollBar.position + 1);
			} else if (caretRow < scrollBar.position) {
				scrollBar.scrollTo(scrollBar.position - 1);
			}
		} else {
			if (scrollBar.position > caretRow) {
				caretRow += 1;
			} else if (scrollBar.position < caretRow - element.getInt(key78) + 1) {
				caretRow -= 1;
			}
			// After the caret is pulled into view, its column is clamped to the new row and the
			// selection collapsed.
			if (getLine(caretRow).length() < caretColumn) {
				caretColumn = getLine(caretRow).length();
			}
			onFocusLost();
		}
		scrollBar.validate();
		scrollBar.repaint();
		element.refresh();
	}

	private void wrapText(int delta) {
		try {
			int s = 0;
			int i = 0;
			int j = 0;
			// The caret offset must be read from the old rows before they are cleared.
			int selected = toOffset(caretColumn, caretRow);
			int selection = 0;
			int selectionStart = 0;
			String tempText = element.getString(key85);
			String substring = null;
			String character = null;
			lines.removeAllElements();
			lineBreaks.removeAllElements();
			addEmptyLine();
			// Rows are rebuilt one character at a time: a newline sets the row's break to 1 and
			// starts a new row, and any other character is appended unless it would exceed the
			// text width.
			for (i=0; i<tempText.length(); i++) {
				character=tempText.substring(i, i+1);
				if (character.equals("\n")) {
					lineBreaks.setElementAt(new Integer(1), s);
					addEmptyLine();
					s++;
				} else {
					if (fontMetrics.stringWidth(getLine(s)
								+character) > textBounds.width) {
						int ln = getLine(s).length();
						// At overflow, the last space lets the word after it move whole to the
						// next row; if there is no space, or the space is the character itself, the
						// character starts a new row.
						j = (getLine(s)+character).lastIndexOf(" ");
						// With row "hello wor" and an overflowing 'l', the space at index 5 splits
						// it: the row keeps "hello " and "worl" starts the next row.
						if ((j >= 0) && (!(getLine(s)+character).substring(j
																			, ln+1)
															.equals(" "))) {
							substring = (getLine(s)
										+character).substring(j+1
															, ln+1);
							setLine(s, getLine(s).substring(0, j+1));
							addEmptyLine();
							s++;
							setLine(s, substring);
						} else {
							addEmptyLine();
							s++;
							setLine(s, character);
						}
					} else {
						setLine(s, getLine(s)+character);
					}
				}
			}
			selection = selected+delta;
			selectionStart = 0;
			int finalLine = 0;
			// Each row covers its own length, and the running start adds the row's break. The test
			// is inclusive, so an offset at the end of a soft-wrapped row stays there: with rows
			// "hello " (break 0) and "worl", offset 6 is row 0 column 6 and offset 7 is row 1
			// column 1.
			for (i=0; i<lines.size(); i++) {
				if ((selection >= selectionStart)
						&& (selection <= selectionStart + getLine(i).length())) {
					finalLine = i;
					break;
				} else {
					selectionStart += getLine(i).length() + getLineBreak(i);
				}
			}
			// Set so that syncScrollBar scrolls toward the new caret instead of moving the caret.
			GameState.needsRedraw = true;
			caretRow = finalLine;
			caretColumn = selection - selectionStart;
			onFocusLost();
			syncScrollBar();
			element.refresh();
		} catch (StringIndexOutOfBoundsException oobe) {
			// Do nothing
		}
	}

	/**
	 * Extends both vectors together, keeping them the same length.
	 */
	private void addEmptyLine() {
		lines.addElement("");
		lineBreaks.addElement(new Integer(0));
	}

	private String getLine(int line) {
		return lines.elementAt(line).toString();
	}

	private void setLine(int line, String text) {
		lines.setElementAt(text, line);
	}

	private int getLineBreak(int line) {
		return Integer.parseInt(lineBreaks.elementAt(line).toString());
	}

	/**
	 * Adds each earlier row's length plus its break: with rows "ab" (break 1) and "cd", row 1
	 * column 1 is 1 + 2 + 1 = 4, between c and d in "ab\ncd".
	 */
	private int toOffset(int column, int row) {
		int offset = column;
		for (int i=0; i<row; i++) {
			offset += getLine(i).length() + getLineBreak(i);
		}
		return offset;
	}

	// EVENTS:

	public final void onTextTyped(String text) {
		String tempText = element.getString(key85);
		// Typed text is cut so the stored text stays within key76 characters, counted before any
		// selection is removed: with a limit of 10, 8 stored and "abcd" typed, only "ab" is kept.
		if ((tempText+text).length() > element.getInt(key76)) {
			int excess = (tempText+text).length()-element.getInt(key76);
			text=text.substring(0,text.length()-excess);
		}
		// A selection is replaced and the caret moved to its start, so a shift of text.length()
		// lands after the insertion; empty text only deletes the selection.
		if (selectedText.length() > 0) {
			element.putValue(key85, tempText.substring(0
											, toOffset(selStartCol, selStartRow))
							+text+tempText.substring(toOffset(selEndCol, selEndRow)
											, tempText.length()));
			caretColumn = selStartCol;
			caretRow = selStartRow;
		} else {
			int index = toOffset(caretColumn, caretRow);
			element.putValue(key85, tempText.substring(0, index)
							+text+tempText.substring(index, tempText.length()));
		}
		onFocusLost();
		wrapText(text.length());
	}

	public final void onEnter() {
		String tempText = element.getString(key85);
		// The newline goes in only if one more character fits under key76; wrapText(1) then puts
		// the caret after it.
		if (tempText.length()+1 <= element.getInt(key76)) {
			if (selectedText.length() > 0) {
				element.putValue(key85, tempText.substring(0
												, toOffset(selStartCol, selStartRow))
							+"\n"+tempText.substring(toOffset(selEndCol, selEndRow)
													, tempText.length()));
				caretColumn = selStartCol;
				caretRow = selStartRow;
			} else {
				int index = toOffset(caretColumn, caretRow);
				element.putValue(key85, tempText.substring(0, index)
							+"\n"+tempText.substring(index, tempText.length()));
			}
			wrapText(1);
		}
	}

	/**
	 * Acts as backspace: it deletes the selection, or else the character before the focusHighlight.
	 */
	public final void onRefresh() {
		String tempText = element.getString(key85);
		if (selectedText.length()>0) {
			onTextTyped("");
		} else {
			// At the very start or with empty text nothing is removed; otherwise the character
			// before the caret offset goes and the caret shifts back by one.
			if ((tempText.length() > 0) && ((caretRow != 0)
										|| (caretColumn != 0))) {
				int index = toOffset(caretColumn, caretRow);
				element.putValue(key85, tempText.substring(0, index-1)
								+tempText.substring(index, tempText.length()));
				wrapText(-1);
			}
		}
	}

	public final void onDelete() {
		String tempText = element.getString(key85);
		if (selectedText.length() > 0) {
			onTextTyped("");
		} else {
			// Nothing is removed at the end of the last row; the caret offset is unchanged, so the
			// rewrap uses no shift.
			if ((tempText.length() > 0)
						&& ((caretColumn != getLine(caretRow).length())
							|| (caretRow != lines.size()-1))) {
				int index = toOffset(caretColumn, caretRow);
				element.putValue(key85, tempText.substring(0, index)
									+tempText
										.substring(index+1, tempText.length()));
			}
		}
		wrapText(0);
	}

	public final void onDrag(int mX, int mY) {
		mX -= textBounds.x;
		mY -= textBounds.y;
		// Rows are spaced textBounds.height / key78 apart, measured from maxAscent below the text
		// top: with height 75, 5 rows, mY 40 and ascent 12, 28 / 15 rounds to 2, and the scroll
		// position is added.
		long nearestRow = Math.round(
								(double) (mY-fontMetrics.getMaxAscent())
								/ ((double) textBounds.height
											/element.getInt(key78)));
		caretRow = Integer.parseInt(new Long(nearestRow).toString())
					+scrollBar.position;
		if (caretRow<0) caretRow = 0;
		if (caretRow>lines.size()-1) {
			caretRow = lines.size() - 1;
			caretColumn = getLine(caretRow).length();
		} else {
			int leftX = 0;
			int rightX = 0;
			if (mX > fontMetrics.stringWidth(getLine(caretRow))) {
				caretColumn = getLine(caretRow).length();
			} else {
				// A point left of the text start finds no character and goes to column 0.
				caretColumn = 0;
				// The caret goes to the nearer edge of the character under the pointer: edges at
				// 20 and 28 with mX 23 give column i.
				for (int i=0; i<getLine(caretRow).length(); i++) {
					leftX = fontMetrics
								.stringWidth(getLine(caretRow)
											.substring(0, i));
					rightX = fontMetrics
								.stringWidth(getLine(caretRow)
											.substring(0, i + 1));
					if ((leftX <= mX) && (rightX >= mX)) {
						if (mX-leftX < rightX-mX) {
							caretColumn = i;
						} else {
							caretColumn = i+1;
						}
						break;
					}
				}
			}
		}
		// The mark stays in place, so a drag extends the selection; onPress collapses it
		// afterwards.
		syncScrollBar();
		element.refresh();
	}

	public final void onPress(int mX, int mY) {
		onDrag(mX, mY);
		onFocusLost();
	}

	public final void onSelectAll() {
		// The mark at the very start and the caret at the end of the last row select everything.
		markColumn = 0;
		caretColumn = getLine(lines.size()-1).length();
		markRow = 0;
		caretRow = lines.size()-1;
		syncScrollBar();
		element.refresh();
	}

	public final void onSelectRight() {
		if (caretColumn >= getLine(caretRow).length()) {
			if (caretRow < lines.size()-1) {
				caretRow = caretRow + 1;
				// Moving onto the next row skips column 0 only after a soft wrap, where it is the
				// same text position as the end of the previous row; after a newline it lands on 0.
				caretColumn = 1 - getLineBreak(caretRow - 1);
			}
		} else {
			caretColumn = caretColumn + 1;
		}
		syncScrollBar();
		element.refresh();
	}

	public final void onSelectLeft() {
		String tempText = element.getString(key85);
		if ((tempText.length() > 0) && ((caretRow > 0) || (caretColumn > 0))) {
			// Mirrors onSelectRight: from column 1 after a soft wrap, the caret moves to the end
			// of the previous row, which is the same text position as column 0.
			if ((caretColumn == 0) || ((caretRow > 0) && (caretColumn == 1)
											&& (getLineBreak(caretRow - 1) == 0))) {
				caretRow = caretRow - 1;
				caretColumn = getLine(caretRow).length();
			} else {
				caretColumn = caretColumn-1;
			}
		} else {
			caretColumn = 0;
			caretRow = 0;
		}
		syncScrollBar();
		element.refresh();
	}

	public final void onSelectUp() {
		if (caretRow > 0) {
			caretRow = caretRow - 1;
			// The column is kept if the new row is long enough and is clamped to its end
			// otherwise; nothing happens on the first row.
			if (getLine(caretRow).length() < caretColumn) {
				caretColumn = getLine(caretRow).length();
			}
			syncScrollBar();
			element.refresh();
		}
	}

	public final void onSelectDown() {
		if (caretRow < lines.size()-1) {
			caretRow = caretRow + 1;
			if (getLine(caretRow).length() < caretColumn) {
				caretColumn = getLine(caretRow).length();
			}
			syncScrollBar();
			element.refresh();
		}
	}

	public final void onRight() {
		onSelectRight();
		onFocusLost();
	}

	public final void onLeft() {
		onSelectLeft();
		onFocusLost();
	}

	public final void onUp() {
		onSelectUp();
		onFocusLost();
	}

	public final void onDown() {
		onSelectDown();
		onFocusLost();
	}

	public final boolean isInSelection(Point mouse) {
		boolean result = false;
		int mX = mouse.x - textBounds.x;
		int mY = mouse.y - textBounds.y;
		int column = 0;
		int row = 0;
		if (selectedText.length()>0) {
			// Uses the same row and column hit test as onDrag without moving the caret, then
			// checks the offset against the inclusive selection bounds; with no selection the
			// result is false.
			long nearestRow = Math.round(
									(double) (mY-fontMetrics.getMaxAscent())
									/ ((double) textBounds.height
												/element.getInt(key78)));
			row = Integer.parseInt(new Long(nearestRow).toString())
						+scrollBar.position;
			if (row<0) row = 0;
			if (row>lines.size()-1) {
				row = lines.size() - 1;
				column = getLine(row).length();
			} else {
				int leftX = 0;
				int rightX = 0;
				if (mX > fontMetrics.stringWidth(getLine(row))) {
					column = getLine(row).length();
				} else {
					for (int i=0; i<getLine(row).length(); i++) {
						leftX = fontMetrics
									.stringWidth(getLine(row)
												.substring(0, i));
						rightX = fontMetrics
									.stringWidth(getLine(row)
												.substring(0, i + 1));
						if ((leftX <= mX) && (rightX >= mX)) {
							if (mX-leftX < rightX-mX) {
								column = i;
							} else {
								column = i+1;
							}
							break;
						}
					}
				}
			}
			int selection = toOffset(column, row);
			if ((selection >= toOffset(selStartCol, selStartRow))
					&& (selection <= toOffset(selEndCol, selEndRow))) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Collapses the selection by moving the mark to the focusHighlight.
	 */
	public final void onFocusLost() {
		// This flag makes the next syncScrollBar scroll toward the caret.
		GameState.needsRedraw = true;
		markColumn = caretColumn;
		markRow = caretRow;
		repaint();
	}

	public final void onDispose() {
		caretColumn = 0;
		caretRow = 0;
		caretX = 0;
		caretY = 0;
		markRow = 0;
		selStartCol = 0;
		selStartRow = 0;
		selEndCol = 0;
		selEndRow = 0;
		markColumn = 0;
		// With caret and mark zeroed, the rewrap rebuilds the rows from the stored text and leaves
		// the caret at the start.
		wrapText(0);
	}

} // class TextEditor
