/*
 * Shows one of up to four image panels at a time, chosen by a state byte stored under key63. Mouse
 * handlers write the wanted state, and onSkinChanged switches panel visibility when that property
 * changes. trySetState tries a list of states in order and takes the first one that has a panel,
 * so a missing image falls back toward state 0. Items with a key65 group name work as a set: a
 * press marks this one active under key80, resets the others in the group and shows its parent.
 * Items without a group name show their parent only while hovered, and every handler forwards its
 * event to the element's mouse handler.
 */
package core;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * A <tt>ToggleGroup</tt> will manage a group of <tt>ImagePanel</tt> components
 * representing toggle states for a button.
 */
public final class ToggleGroup extends SkinComponent implements MouseListener, MouseMotionListener {
	// Components
	public ImagePanel[] buttons;
	// Selected button index
	private int selectedIndex = 0;
	
	public ToggleGroup(Element element) {
		super(element);
		
		shown = false;
		
		setLayout(null);
		
		// Four slots indexed by the state byte; any slot may stay null.
		buttons = new ImagePanel[4];
		
		this.dragHandler = this;
		
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	
	/**
	 * The state must be 0 to 3. Only the state-0 panel starts visible, which matches
	 * selectedIndex's initial value.
	 */
	public final void addButton(ImagePanel button, byte state) {
		button.addMouseListener(element.mouseHandler);
		button.addMouseMotionListener(element.mouseHandler);
		button.addFocusListener(element.mouseHandler);
		
		buttons[state] = button;
		button.setVisible(state == 0);
		
		add(button);
		attachHandlers(button);
	}
	
	/**
	 * Every panel is sized to the whole group, so switching states keeps the image in place.
	 */
	public final void onBoundsChanged(Rectangle bounds) {
		for (int x = 0; x < buttons.length; x++) {
			if (buttons[x] != null) {
				buttons[x].element.putInt(PropertyKeys.key7, bounds.width);
				buttons[x].element.putInt(PropertyKeys.key8, bounds.height);
				buttons[x].element.relayout();
				buttons[x].element.refresh();
			}
		}
	}
	
	public final void onSkinChanged(Object key) {
		if (key.equals(PropertyKeys.key63)) {
			byte currentIndex = element.getByte(PropertyKeys.key63);
			
			// Nothing is done when the state is unchanged, and setVisible is called only on panels
			// whose visibility actually differs.
			if (selectedIndex != currentIndex) {
				selectedIndex = currentIndex;
				
				for (int x = 0; x < buttons.length; x++) {
					if (buttons[x] != null) {
						boolean visible = x == selectedIndex;
						
						if (buttons[x].isVisible() != visible) {
							buttons[x].setVisible(visible);
						}
					}
				}
				
				repaint(0L);
			}
		}
	}
	
	public final void mouseEntered(MouseEvent e) {
		if (element.getString(PropertyKeys.key65).length() == 0 && element.parent != null) {
			element.parent.setVisible(true);
		}
		
		// An active item prefers state 3, then 2, then 0; any other item tries 1 and falls back to
		// 0.
		if (element.getBoolean(PropertyKeys.key80)) {
			trySetState(new byte[]{3, 2, 0});
		}
		else {
			trySetState(new byte[]{1, 0});
		}
		
		element.mouseHandler.mouseEntered(e);
	}
	
	public final void mouseExited(MouseEvent e) {
		if (element.getString(PropertyKeys.key65).length() == 0 && element.parent != null) {
			element.parent.setVisible(false);
		}
		
		if (element.getBoolean(PropertyKeys.key80)) {
			trySetState(new byte[]{2, 0});
		}
		else {
			// An inactive item goes straight back to state 0 without checking for a panel.
			element.putByte(PropertyKeys.key63, (byte) 0);
		}
		
		element.mouseHandler.mouseExited(e);
	}
	
	public final void mousePressed(MouseEvent e) {
		// Grouped items not marked key66 behave as a set: pressing one resets every other type-7
		// item with the same key65 name and hides its parent.
		if (element.getString(PropertyKeys.key65).length() > 0 && !element.getBoolean(PropertyKeys.key66)) {
			Element items[] = GameState.client.currentScene.distinctElements();
			
			for (int x = 0, length = items.length; x < length; x++) {
				if (items[x].getEntry(PropertyKeys.key1).kind == 7
				&& items[x].getString(PropertyKeys.key65).equals(element.getString(PropertyKeys.key65))
				&& !items[x].equals(element)) {
					items[x].putBoolean(PropertyKeys.key80, false);
					items[x].putByte(PropertyKeys.key63, (byte) 0);
					if (items[x].parent != null) {
						items[x].parent.setVisible(false);
					}
				}
			}
			
			element.putBoolean(PropertyKeys.key80, true);
			trySetState(new byte[]{3, 2, 0});
			if (element.parent != null) {
				element.parent.setVisible(true);
			}
		}
		else {
			// Ungrouped items, and items marked key66, only try state 2 on a press, falling back
			// to 0.
			trySetState(new byte[]{2, 0});
		}
		
		element.mouseHandler.mousePressed(e);
	}
	
	public final void mouseReleased(MouseEvent e) {
		// Grouped items keep their pressed or active state after release.
		if (element.getString(PropertyKeys.key65).length() == 0) {
			trySetState(new byte[]{1, 0});
		}
		
		element.mouseHandler.mouseReleased(e);
	}
	
	// Required by interfaces
	
	public final void mouseClicked(MouseEvent e) {
		element.mouseHandler.mouseClicked(e);
	}
	
	public final void mouseMoved(MouseEvent e) {
		element.mouseHandler.mouseMoved(e);
	}
	
	public final void mouseDragged(MouseEvent e){}
	
	public final void setCursor(Cursor cursor) {
		super.setCursor(cursor);
		
		for (int x = 0; x < buttons.length; x++) {
			if (buttons[x] != null) {
				buttons[x].setCursor(cursor);
			}
		}
	}
	
	// Selects the first state in the list that has a button
	private void trySetState(byte states[]) {
		for (int x = 0; x < states.length; x++) {
			if (buttons[states[x]] != null) {
				element.putByte(PropertyKeys.key63, states[x]);
				break;
			}
		}
	}
	
	/**
	 * An active grouped item starts in state 2 and every other item in state 0, with 0 as the
	 * fallback when no panel exists for state 2.
	 */
	public final void refreshState() {
		String grp = null;

		byte initialState = (byte)((grp = element.getString(PropertyKeys.key65)) != null && grp.length() > 0
		&& element.getBoolean(PropertyKeys.key80) ? 2 : 0);

		trySetState(new byte[]{initialState, 0});
	}
}
