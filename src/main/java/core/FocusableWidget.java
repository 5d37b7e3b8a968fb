/*
 * Gives AWT components of element kinds 8 and 9 keyboard focus, a focus highlight and key and
 * mouse handling, while other kinds stay plain painted skins. keyPressed maps keys to empty hooks
 * that subclasses override, and records in keyHandled whether the press was consumed, so keyTyped,
 * which follows it, passes only unconsumed characters to onTextTyped. Focus changes show or hide
 * the highlight, and transferFocus cycles among focusable siblings in the current scene.
 */
package core;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * Base class for interactive UI components.
 * Provides keyboard/mouse listeners and focus management.
 */
public abstract class FocusableWidget extends SkinComponent
        implements KeyListener, MouseListener, MouseMotionListener, FocusListener {

    public EdgeLine focusHighlight;
    public Rectangle textBounds;
    public FontMetrics fontMetrics;
    /**
     * Set by keyPressed when a key maps to a hook and read by keyTyped to decide whether the typed
     * character is text; transferFocus also sets it on the widget it focuses.
     */
    public boolean keyHandled;
    /**
     * True only for element kinds 8 and 9; it decides traversal while keyboard focus mode is on.
     */
    public boolean focusable = false;

    public FocusableWidget(Element model) {
        super(model);

        ElementId typeEntry = model.getEntry(ELEMENT_ID);
        byte elementType = typeEntry.kind;

        // Only these two kinds get listeners and a highlight; for any other kind the constructor
        // registers nothing and focusHighlight stays null.
        if (elementType == 9 || elementType == 8) {
            this.focusable = true;
            focusHighlight = new EdgeLine();
            focusHighlight.setBackground(model.getColor(highlightColorKey));
            addKeyListener(this);
            addMouseListener(this);
            addMouseMotionListener(this);
            addFocusListener(this);
            add(focusHighlight);
            focusHighlight.setVisible(false);
            cursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
        }
    }

    /**
     * Tab to next editable widget.
     */
    public void transferFocus() {
        // Siblings are the elements sharing this element's parent entry in the current scene; only
        // the views of kinds 8 and 9 are kept.
        Vector siblings = GameState.client.currentScene.findAll(element.getEntry(parentKey), false);
        ItemList focusable = new ItemList();

        for (int i = 0; i < siblings.size(); i++) {
            Element sibling = (Element) siblings.elementAt(i);
            byte type = sibling.getEntry(ELEMENT_ID).kind;
            if (type == 8 || type == 9) {
                focusable.add(sibling.view);
            }
        }

        focusable.sortAndGroup();
        // The position comes from the sorted list, and the next index wraps: with count 3, index 2
        // gives 0 and index 1 gives 2. keyHandled is set on the next widget before it takes focus,
        // so a following keyTyped there is not passed to onTextTyped.
        int currentIndex = focusable.indexOf(this);

        // Wrap around
        int nextIndex = (currentIndex < focusable.count - 1) ? currentIndex + 1 : 0;
        ((FocusableWidget) focusable.items[nextIndex]).keyHandled = true;
        ((FocusableWidget) focusable.items[nextIndex]).requestFocus();
    }

    public boolean isFocusTraversable() {
        // In keyboard focus mode only kinds 8 and 9 accept traversal; otherwise the AWT default
        // applies.
        if (GameState.keyboardFocusMode) {
            return focusable;
        }
        return super.isFocusTraversable();
    }

    // ---- FocusListener ----

    public void focusGained(FocusEvent event) {
        focusHighlight.setVisible(true);
    }

    public void focusLost(FocusEvent event) {
        // onFocusLost runs after the highlight is hidden and before the element refresh, so the
        // refresh follows any change the hook makes.
        focusHighlight.setVisible(false);
        onFocusLost();
        element.refresh();
    }

    // ---- Paint ----

    public void paintSkin(Graphics graphics) {
        // Background, then image, then paintContent, so subclass content draws on top of the skin.
        Dimension size = getSize();
        paintBackground(graphics, 0, 0, size.width, size.height);
        paintImage(graphics, 0, 0, size.width, size.height);
        paintContent(graphics);
    }

    // ---- KeyListener ----

    public void keyPressed(KeyEvent event) {
        // Reset on each press; a key with no mapping leaves it false, so its typed character
        // reaches onTextTyped.
        keyHandled = false;
        GameState.needsRedraw = true;

        switch (event.getKeyCode()) {
            case KeyEvent.VK_BACK_SPACE:
                onRefresh();
                keyHandled = true;
                break;
            case KeyEvent.VK_DOWN:
                if (event.isShiftDown()) {
                    onSelectDown();
                } else {
                    onDown();
                }
                keyHandled = true;
                break;
            case KeyEvent.VK_ENTER:
                onEnter();
                keyHandled = true;
                break;
            case KeyEvent.VK_DELETE:
                onDelete();
                keyHandled = true;
                break;
            case KeyEvent.VK_RIGHT:
                if (event.isShiftDown()) {
                    onSelectRight();
                } else {
                    onRight();
                }
                keyHandled = true;
                break;
            case KeyEvent.VK_LEFT:
                if (event.isShiftDown()) {
                    onSelectLeft();
                } else {
                    onLeft();
                }
                keyHandled = true;
                break;
            case KeyEvent.VK_UP:
                if (event.isShiftDown()) {
                    onSelectUp();
                } else {
                    onUp();
                }
                keyHandled = true;
                break;
            // Tab moves focus here and is marked handled so no tab character is typed into this
            // widget.
            case KeyEvent.VK_TAB:
                transferFocus();
                keyHandled = true;
                break;
        }

        // Ctrl+X, C and V are only marked handled, which keeps their typed characters out of the
        // text; Ctrl+A also calls onSelectAll.
        if (event.isControlDown()) {
            if (event.getKeyCode() == KeyEvent.VK_X) {
                keyHandled = true;
            } else if (event.getKeyCode() == KeyEvent.VK_C) {
                keyHandled = true;
            } else if (event.getKeyCode() == KeyEvent.VK_V) {
                keyHandled = true;
            } else if (event.getKeyCode() == KeyEvent.VK_A) {
                keyHandled = true;
                onSelectAll();
            }
        }
    }

    public void keyTyped(KeyEvent event) {
        if (!keyHandled) {
            GameState.needsRedraw = true;
            // Each typed character goes to onTextTyped as a one-character string.
            onTextTyped(String.valueOf(event.getKeyChar()));
        } else if (event.getKeyCode() == KeyEvent.VK_TAB) {
            transferFocus();
        }
    }

    public void keyReleased(KeyEvent event) {
    }

    // ---- MouseMotionListener ----

    public void mouseDragged(MouseEvent event) {
        GameState.needsRedraw = true;
        onDrag(event.getPoint().x, event.getPoint().y);
    }

    public void mouseMoved(MouseEvent event) {
    }

    // ---- MouseListener ----

    public void mousePressed(MouseEvent event) {
        // Focus is requested before the press hook, so a click also moves keyboard focus here.
        requestFocus();
        // A middle press inside the selection keeps the selection.
        if (event.getModifiers() != MouseEvent.BUTTON2_MASK || !isInSelection(event.getPoint())) {
            // Modifiers are compared for equality, so a middle press combined with another
            // modifier still reaches onPress.
            onPress(event.getPoint().x, event.getPoint().y);
        }
    }

    public void mouseReleased(MouseEvent event) {
    }

    public void mouseClicked(MouseEvent event) {
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    // ---- Virtual event stubs ----

    public void onFocusLost() {
    }

    /**
     * Empty defaults: subclasses override only the hooks they need, and an unoverridden key is
     * still marked handled.
     */
    public void onPress(int x, int y) {
    }

    public void onDrag(int x, int y) {
    }

    public void onEnter() {
    }

    public void onLeft() {
    }

    public void onRight() {
    }

    public void onUp() {
    }

    public void onDown() {
    }

    public void onDelete() {
    }

    public void onSelectLeft() {
    }

    public void onSelectRight() {
    }

    public void onSelectUp() {
    }

    public void onSelectDown() {
    }

    public void paintContent(Graphics graphics) {
    }

    public void onTextTyped(String text) {
    }

    public void onRefresh() {
    }

    public void onSelectAll() {
    }

    public boolean isInSelection(Point point) {
        // By default no point is in a selection, so every middle press reaches onPress.
        return false;
    }

    public void onSkinChanged(Object property) {
        // A change of the text property starts mouse handler region 11 on the element; other
        // properties are ignored.
        if (property.equals(textKey)) {
            element.mouseHandler.startRegion(11);
        }
    }
}
