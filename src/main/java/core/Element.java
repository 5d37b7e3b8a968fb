/*
 * Holds an element's properties in a keyed table and decodes them from a binary stream. The
 * constructor reads an entry count and passes each record to readValue, which looks up the key's
 * attribute type in GameState.attributeTypes and dispatches on it. Most types become a value
 * stored in the table, but styled text, mode and action regions fill the element's own fields
 * instead. The put methods store a value and then notify the attached view through onSkinChanged.
 * Text, checked state and selection present at load are captured so that commit can write them
 * back, and styled text is kept as parallel per-character arrays that paint draws and hitTest
 * searches.
 */
package core;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.DataInput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Element implements PropertyKeys
{
    /**
     * The attached view is null by default. Every notifying method except commit skips it when it
     * is null.
     */
    public SkinComponent view;
    /**
     * Keys are the Integer boxed from the key byte. Values are whatever object readValue built for
     * that key's attribute type.
     */
    private Hashtable properties;
    public MouseHandler mouseHandler;
    public Rectangle bounds;
    public ActionRunner animator = null;
    public Image image = null;
    public boolean textImage;
    public byte textImageType;
    /**
     * The arrays from texts through styled are parallel, indexed by character position in the
     * styled text. readValue replaces all of them together, and paint and hitTest walk them by the
     * length of texts.
     */
    private String[] texts;
    private Color[] colors;
    private Font[] fonts;
    private boolean[] underlined;
    private boolean[] printable;
    private short[] underlineOffset;
    private short[] baselines;
    private byte[] underlineThickness;
    private Rectangle[] glyphBounds;
    private Link[] targets;
    /**
     * This is true where a character starts a new color and font run. paint sets color and font
     * only at those positions, so every other character inherits the previous run's settings.
     */
    private boolean[] styled;
    public Element parent = null;
    public boolean focusable = false;
    public boolean visible = true;
    /**
     * Holds the textKey value captured at construction, which commit writes back.
     */
    private String text = "";
    private boolean checked = false;
    /**
     * Set when text, checked or selection existed at load; commit does nothing unless it is true.
     */
    private boolean modified = false;
    /**
     * One runner per region slot, filled by the regions attribute. Slots whose regionEnabled flag
     * is false stay null.
     */
    public ActionRunner[] regions;
    public boolean[] regionEnabled;

    /**
     * Reads an int entry count, then that many key/value records through readValue with storeValue
     * true, so each result lands in properties. Bounds are derived only after every entry is read,
     * because readBounds needs all four position keys. A negative count throws IOException from
     * checkCount.
     */
    public Element(DataInput input) throws IOException
    {
        int count = checkCount(input.readInt());
        properties = new Hashtable(count);
        for (int i = 0; i < count; ++i)
        {
            readValue(input, true, null, null, this);
        }
        bounds = readBounds();
        if (containsKey(textKey))
        {
            // new String gives the captured text its own object, separate from the table entry.
            text = new String(getString(textKey));
            modified = true;
        }
        if (containsKey(checkedKey))
        {
            checked = getBoolean(checkedKey);
            modified = true;
        }
        if (containsKey(selectionKey))
        {
            // Only the flag is recorded here; commit asks the selection model itself to restore
            // its selection.
            modified = true;
        }
        // getEntry(ELEMENT_ID) must be present or this throws NullPointerException. Elements of type
        // 7 always get checkedKey set to false after the snapshot, so that value is never captured
        // by the snapshot above.
        if ((getEntry(ELEMENT_ID).kind) == 7)
        {
            properties.put(checkedKey, new Boolean(false));
        }
        mouseHandler = new MouseHandler(this);
    }
    /**
     * Resets the view's state before repainting it; has no effect without a view.
     */
    public final void refresh()
    {
        if (view != null)
        {
            view.resetState();
            view.repaint();
        }
    }
    /**
     * Tells the view about the bounds through onBoundsChanged, then applies them with setBounds.
     * Both use the current x, y, width and height entries.
     */
    public final void relayout()
    {
        if (view != null)
        {
            view.onBoundsChanged(readBounds());
            view.setBounds(readBounds());
        }
    }
    public final void putValue(Object key, Object value)
    {
        properties.put(key, value);
        if (view != null)
        {
            view.onSkinChanged(key);
        }
    }
    /**
     * Unlike putValue, this changes nothing in the table; it only fires onSkinChanged for the key.
     */
    public final void notifyChange(Object key)
    {
        if (view != null)
        {
            view.onSkinChanged(key);
        }
    }
    /**
     * One exact RGB value is swapped for another before storing; every other color is stored as
     * given. A null color throws NullPointerException from getRGB.
     */
    public final void putColor(Object key, Color color)
    {
        if (color.getRGB() == -157187)
        {
            color = new Color(-157443);
        }
        properties.put(key, color);
        if (view != null)
        {
            view.onSkinChanged(key);
        }
    }
    /**
     * putInt, putByte and putBoolean box the value so that the matching getter can unbox it. Each
     * then notifies the view in the same way as putValue.
     */
    public final void putInt(Object key, int value)
    {
        properties.put(key, new Integer(value));
        if (view != null)
        {
            view.onSkinChanged(key);
        }
    }
    public final void putByte(Object key, byte value)
    {
        properties.put(key, new Byte(value));
        if (view != null)
        {
            view.onSkinChanged(key);
        }
    }
    public final void putBoolean(Object key, boolean value)
    {
        properties.put(key, new Boolean(value));
        if (view != null)
        {
            view.onSkinChanged(key);
        }
    }
    public final boolean containsKey(Object key)
    {
        return properties.containsKey(key);
    }
    /**
     * The reference getters cast the stored object and return null for an absent key. A stored
     * value of another type throws ClassCastException.
     */
    public final ElementId getEntry(Object key)
    {
        return (ElementId)properties.get(key);
    }
    public final String getString(Object key)
    {
        return (String)properties.get(key);
    }
    /**
     * getInt, getByte and getBoolean unbox directly, so an absent key throws NullPointerException
     * and a value of another type throws ClassCastException.
     */
    public final int getInt(Object key)
    {
        return ((Integer)properties.get(key)).intValue();
    }
    public final byte getByte(Object key)
    {
        return ((Byte)properties.get(key)).byteValue();
    }
    public final Vector getVector(Object key)
    {
        return (Vector)properties.get(key);
    }
    public final boolean getBoolean(Object key)
    {
        return ((Boolean)properties.get(key)).booleanValue();
    }
    public final Color getColor(Object key)
    {
        return (Color)properties.get(key);
    }
    public final BorderStyle getBox(Object key)
    {
        return (BorderStyle)properties.get(key);
    }
    public final ViewOptions getSlot(Integer slot)
    {
        return (ViewOptions)properties.get(slot);
    }
    public final SelectionModel getList(Object key)
    {
        return (SelectionModel)properties.get(key);
    }
    public final StringPairs getSpan(Object key)
    {
        return (StringPairs)properties.get(key);
    }
    /**
     * Walks upward through list.findOwner starting from this element's owner, so this element
     * itself is never returned. Each candidate needs an ELEMENT_ID entry. The first candidate
     * whose kind equals type is returned, or null once the chain ends.
     */
    public final Element findAncestor(ItemList list, byte type)
    {
        Element current = list.findOwner(this);
        while (current != null)
        {
            if ((current.getEntry(ELEMENT_ID).kind) == type)
            {
                return current;
            }
            current = list.findOwner(current);
        }
        return null;
    }
    public final Font createFont()
    {
        // The sum is a valid AWT style: bold and italic together give Font.BOLD + Font.ITALIC.
        int bold = getBoolean(boldKey) ? Font.BOLD : 0;
        int italic = getBoolean(italicKey) ? Font.ITALIC : 0;
        return new Font(getString(fontNameKey), bold + italic, getInt(fontSizeKey));
    }
    public final void setVisible(boolean visible)
    {
        // The field is updated even when no view is attached.
        this.visible = visible;
        if (view != null)
        {
            view.setVisible(this.visible);
        }
    }
    /**
     * Returns a new empty Rectangle unless all four of x, y, width and height are stored; a
     * partial set counts as none.
     */
    public final Rectangle readBounds()
    {
        if ((containsKey(xKey)) && (containsKey(yKey)) && (containsKey(widthKey)) && (containsKey(heightKey)))
        {
            return new Rectangle(getInt(xKey), getInt(yKey), getInt(widthKey), getInt(heightKey));
        }
        return new Rectangle();
    }
    /**
     * Stores four separate entries through putInt, so an attached view receives four onSkinChanged
     * calls, one per key.
     */
    public final void writeBounds(Rectangle rectangle)
    {
        putInt(xKey, rectangle.x);
        putInt(yKey, rectangle.y);
        putInt(widthKey, rectangle.width);
        putInt(heightKey, rectangle.height);
    }
    /**
     * Returns insets in the order left, top, right, bottom. Border type 4 uses the border's own
     * per-side thicknesses, type 0 gives 0 on every side, and any other type gives 2, so type 1
     * yields {2, 2, 2, 2}. borderKey must hold a BorderStyle, since border is dereferenced
     * directly.
     */
    public final int[] getMargins()
    {
        int[] margins = new int[4];
        BorderStyle border = getBox(borderKey);
        if ((border.type) == 4)
        {
            margins[0] = border.leftThickness;
            margins[1] = border.topThickness;
            margins[2] = border.rightThickness;
            margins[3] = border.bottomThickness;
        }
        else
        {
            int inset = (border.type) == 0 ? 0 : 2;
            margins[3] = inset;
            margins[2] = inset;
            margins[1] = inset;
            margins[0] = inset;
        }
        return margins;
    }
    /**
     * Decodes one record. A null key is replaced by a byte read and boxed as an Integer, and a
     * null attrType is looked up from GameState.attributeTypes. The result is stored only when
     * storeValue is true and the result is non-null. Styled text, mode, regions and skipped
     * records fill element fields or discard data and return null, so they are never stored.
     */
    public static Object readValue(DataInput input, boolean storeValue, Object key, Object attrType, Element element) throws IOException
    {
        if (key == null)
        {
            key = new Integer(input.readByte());
        }
        if (attrType == null)
        {
            attrType = GameState.attributeTypes.get(key);
        }
        Object result = null;
        if (attrType == null)
        {
            System.out.println(key);
        }
        int size;
        if (attrType.equals(elementIdType))
        {
            result = new ElementId(input);
        }
        else if (attrType.equals(stringType))
        {
            String stringVal = input.readUTF();
            // Only the background image name is trimmed; every other string is kept exactly as
            // read.
            if (key.equals(backgroundImageKey))
            {
                stringVal = stringVal.trim();
            }
            result = stringVal;
        }
        else if (attrType.equals(intType))
        {
            result = new Integer(input.readInt());
        }
        else if (attrType.equals(byteType))
        {
            result = new Byte(input.readByte());
        }
        else if (attrType.equals(selectionType))
        {
            // The leading int picks the layout. -2 adds an actionValues flag before the count, and
            // -1 is the plain flagged layout; both end with two trailing booleans. Any other value
            // is itself the count of label/value pairs, with no flags and no trailing booleans.
            size = input.readInt();
            if (size == -2)
            {
                // values are actions instead of strings
                boolean actionValues = input.readBoolean();
                int count = checkCount(input.readInt());
                String[] labels = new String[count];
                Object[] values = new Object[count];
                boolean[] flags = new boolean[count];
                int i = 0;
                while (i < count)
                {
                    labels[i] = input.readUTF();
                    if (actionValues)
                    {
                        values[i] = new Link(element, input);
                    }
                    else
                    {
                        values[i] = input.readUTF();
                    }
                    flags[i] = input.readBoolean();
                    ++i;
                }
                boolean allowHtml = input.readBoolean();
                boolean listMode = input.readBoolean();
                result = new SelectionModel(labels, values, flags, allowHtml, listMode, actionValues);
            }
            else if (size == -1)
            {
                int count = checkCount(input.readInt());
                String[] labels = new String[count];
                Object[] values = new Object[count];
                boolean[] flags = new boolean[count];
                int i = 0;
                while (i < count)
                {
                    labels[i] = input.readUTF();
                    values[i] = input.readUTF();
                    flags[i] = input.readBoolean();
                    ++i;
                }
                boolean allowHtml = input.readBoolean();
                boolean listMode = input.readBoolean();
                result = new SelectionModel(labels, values, flags, allowHtml, listMode, false);
            }
            else
            {
                // checkCount runs on the first allocation, so a negative size throws IOException
                // before values and flags are sized with it.
                String[] labels = new String[checkCount(size)];
                Object[] values = new Object[size];
                boolean[] flags = new boolean[size];
                int i = 0;
                while (i < size)
                {
                    labels[i] = input.readUTF();
                    values[i] = input.readUTF();
                    flags[i] = false;
                    ++i;
                }
                result = new SelectionModel(labels, values, flags, false, false, false);
            }
        }
        else if (attrType.equals(colorListType))
        {
            // The count is checked before the Vector is sized. Entries go through readColor, which
            // applies the background color substitution.
            size = input.readInt();
            Vector colorList = new Vector(checkCount(size));
            int i = 0;
            while (i < size)
            {
                colorList.addElement(readColor(input));
                ++i;
            }
            result = colorList;
        }
        else if (attrType.equals(actionListType))
        {
            size = input.readInt();
            Vector actionList = new Vector(checkCount(size));
            int i = 0;
            while (i < size)
            {
                actionList.addElement(new Link(element, input));
                ++i;
            }
            result = actionList;
        }
        else if (attrType.equals(booleanType))
        {
            boolean value = input.readBoolean();
            result = new Boolean(value);
        }
        else if (attrType.equals(colorType))
        {
            Color value = readColor(input);
            result = value;
        }
        else if (attrType.equals(borderType))
        {
            // Java evaluates arguments left to right, so the stream order is a type byte, eleven
            // colors, then four ints.
            result = new BorderStyle(input.readByte(), readColor(input), readColor(input), readColor(input), readColor(input), readColor(input), readColor(input), readColor(input), readColor(input), readColor(input), readColor(input), readColor(input), input.readInt(), input.readInt(), input.readInt(), input.readInt());
        }
        else if (attrType.equals(actionType))
        {
            Link value = new Link(element, input);
            result = value;
        }
        else if (attrType.equals(viewOptionsType))
        {
            // Stream order follows the argument order: one byte, six booleans, then four ints.
            result = new ViewOptions(
                input.readByte(),
                input.readBoolean(),
                input.readBoolean(),
                input.readBoolean(),
                input.readBoolean(),
                input.readBoolean(),
                input.readBoolean(),
                input.readInt(),
                input.readInt(),
                input.readInt(),
                input.readInt()
            );
        }
        else if (attrType.equals(styledTextType))
        {
            // Any size other than -1 selects the first styled-text layout, with size as the font
            // table length; -1 selects the compact layout further below.
            if ((size = input.readInt()) != -1)
            {
                Font[] fontTable = new Font[checkCount(size)];
                int i = 0;
                while (i < size)
                {
                    fontTable[i] = readFont(input);
                    ++i;
                }
                int actionCount = checkCount(input.readInt());
                Link[] actions = new Link[actionCount];
                int j = 0;
                while (j < actionCount)
                {
                    actions[j] = new Link(element, input);
                    ++j;
                }
                int charCount = checkCount(input.readInt());
                element.texts = new String[charCount];
                element.colors = new Color[charCount];
                element.fonts = new Font[charCount];
                element.underlined = new boolean[charCount];
                element.printable = new boolean[charCount];
                element.underlineOffset = new short[charCount];
                element.baselines = new short[charCount];
                element.underlineThickness = new byte[charCount];
                element.glyphBounds = new Rectangle[charCount];
                element.targets = new Link[charCount];
                element.styled = new boolean[charCount];
                // color, baseline, fontIndex, actionIndex and metrics carry over from one
                // character to the next. They change only when the stream supplies new values.
                int color = -2;
                short baseline = -1;
                short fontIndex = -1;
                short actionIndex = -1;
                FontMetrics metrics = null;
                int index = 0;
                while (index < charCount)
                {
                    char ch = input.readChar();
                    short x = input.readShort();
                    // A baseline is read only when its flag is set; otherwise the previous
                    // baseline is reused, starting from -1.
                    if (input.readBoolean())
                    {
                        baseline = input.readShort();
                    }
                    boolean underline = input.readBoolean();
                    short offset = 0;
                    byte thickness = 0;
                    if (underline)
                    {
                        offset = input.readShort();
                        thickness = input.readByte();
                    }
                    boolean styleChange = input.readBoolean();
                    // The first character always carries style data, so color, font and action are
                    // defined before use. Clearing metrics forces a new FontMetrics lookup for the
                    // new font.
                    if ((index == 0) || (styleChange))
                    {
                        color = input.readInt();
                        if ((color == GameState.backgroundColor))
                        {
                            color = GameState.borderColor;
                        }
                        fontIndex = input.readShort();
                        actionIndex = input.readShort();
                        metrics = null;
                    }
                    if ((metrics == null))
                    {
                        // Because metrics is null on every styled character, this checkIndex
                        // validates fontIndex before fontTable[fontIndex] is read a few lines
                        // below.
                        metrics = GameState.applet.getFontMetrics(fontTable[checkIndex(fontIndex, fontTable.length)]);
                    }
                    int height = metrics.getHeight();
                    // The box takes x from the stream, its top at baseline + descent - height, and
                    // the width of the single character. For baseline 20, descent 4 and height 15,
                    // it spans y 9 to 24, ending at the descent line.
                    element.glyphBounds[index] = new Rectangle(x, baseline + metrics.getDescent() - height, metrics.stringWidth(new StringBuffer().append(ch).toString()), height);
                    element.printable[index] = ch != '\n' && ch != '\t';
                    element.underlined[index] = underline;
                    element.texts[index] = new StringBuffer().append(ch).toString();
                    element.styled[index] = (index == 0) || styleChange;
                    if (element.styled[index])
                    {
                        element.colors[index] = new Color(color);
                        element.fonts[index] = fontTable[fontIndex];
                    }
                    element.underlined[index] = underline;
                    // Every character must reference an action. actionIndex is checked against the
                    // action table, so an empty table makes any character throw IOException.
                    element.targets[index] = actions[checkIndex(actionIndex, actions.length)];
                    element.baselines[index] = baseline;
                    // The stored offset is one more than read, and paint adds another 1, so an
                    // offset of 2 draws the underline at baseline + 4.
                    element.underlineOffset[index] = (short)(offset + 1);
                    element.underlineThickness[index] = thickness;
                    ++index;
                }
            }
            else
            {
                // In the compact layout a second int is the character count, and only counts above
                // 1 are decoded. A count of 0 or 1 reads nothing more and leaves the per-character
                // arrays as they were.
                if ((size = input.readInt()) > 1)
                {
                    // The table sizes in this layout are shorts rather than ints.
                    short fontCount = input.readShort();
                    Font[] fontTable = new Font[checkCount(fontCount)];
                    int i = 0;
                    while (i < fontCount)
                    {
                        fontTable[i] = readFont(input);
                        ++i;
                    }
                    short actionCount = input.readShort();
                    Link[] actions = new Link[checkCount(actionCount)];
                    int j = 0;
                    while (j < actionCount)
                    {
                        actions[j] = new Link(element, input);
                        ++j;
                    }
                    element.texts = new String[size];
                    element.colors = new Color[size];
                    element.fonts = new Font[size];
                    element.underlined = new boolean[size];
                    element.printable = new boolean[size];
                    element.underlineOffset = new short[size];
                    element.baselines = new short[size];
                    element.underlineThickness = new byte[size];
                    element.glyphBounds = new Rectangle[size];
                    element.targets = new Link[size];
                    element.styled = new boolean[size];
                    int color = -2;
                    short baseline = -1;
                    short fontIndex = -1;
                    short actionIndex = -1;
                    FontMetrics metrics = null;
                    int index = 0;
                    while (index < size)
                    {
                        char ch = input.readChar();
                        element.printable[index] = ch != '\n' && ch != '\t';
                        element.texts[index] = String.valueOf(ch);
                        short x = input.readShort();
                        // bit mask of the fields that follow for this character
                        int mask = input.readByte();
                        // Bits are consumed from high to low by subtraction: 16 underline, 8
                        // action, 4 color, 2 font, 1 baseline. A mask of 21 reads underline data,
                        // a color and a baseline; a negative byte reads none of them.
                        if (mask >= 16)
                        {
                            mask -= 16;
                            element.underlined[index] = true;
                            // This offset is stored as read, so paint draws it at baseline +
                            // offset + 1.
                            element.underlineOffset[index] = input.readShort();
                            element.underlineThickness[index] = input.readByte();
                        }
                        if (mask >= 8)
                        {
                            mask -= 8;
                            actionIndex = input.readShort();
                        }
                        if (mask >= 4)
                        {
                            mask -= 4;
                            color = input.readInt();
                            if ((color == GameState.backgroundColor))
                            {
                                color = GameState.borderColor;
                            }
                            // Only a color or a font change marks a run start, and only run starts
                            // record a font and color.
                            element.styled[index] = true;
                        }
                        if (mask >= 2)
                        {
                            mask -= 2;
                            fontIndex = input.readShort();
                            element.styled[index] = true;
                            // Metrics are looked up only when the font changes; other characters
                            // reuse the last font's metrics.
                            metrics = GameState.applet.getFontMetrics(fontTable[checkIndex(fontIndex, fontTable.length)]);
                        }
                        if (mask >= 1)
                        {
                            baseline = input.readShort();
                        }
                        element.baselines[index] = baseline;
                        element.targets[index] = actions[checkIndex(actionIndex, actions.length)];
                        if ((element.styled[index]))
                        {
                            element.fonts[index] = fontTable[checkIndex(fontIndex, fontTable.length)];
                            element.colors[index] = new Color(color);
                        }
                        // The first character must select a font; otherwise no metrics exist and
                        // decoding stops with IOException.
                        if (metrics == null)
                        {
                            throw new IOException("no font selected for character " + index);
                        }
                        int height = metrics.getHeight();
                        element.glyphBounds[index] = new Rectangle(x, baseline + metrics.getDescent() - height, metrics.stringWidth(new StringBuffer().append(ch).toString()), height);
                        ++index;
                    }
                }
            }
        }
        else if ((attrType.equals(modeType)))
        {
            // Mode byte 3 is followed by an explicit textImage flag and type. Any other byte is
            // itself the flag, and the type is set to -1.
            int modeByte = input.readByte();
            if (modeByte == 3)
            {
                element.textImage = input.readBoolean();
                element.textImageType = input.readByte();
            }
            else
            {
                element.textImage = modeByte == 0 ? false : true;
                element.textImageType = -1;
            }
        }
        else if ((attrType.equals(regionsType)))
        {
            // A fixed number of region slots is read, each starting with its enabled flag.
            byte regionCount = 15;
            element.regions = new ActionRunner[regionCount];
            element.regionEnabled = new boolean[regionCount];
            byte region = 0;
            while (region < regionCount)
            {
                element.regionEnabled[region] = input.readBoolean();
                if ((element.regionEnabled[region]))
                {
                    // Each enabled slot gets a runner that knows its slot number, with a step
                    // array sized from the stream.
                    ActionRunner runner = new ActionRunner(region, element);
                    int stepCount = checkCount(input.readInt());
                    runner.steps = new ElementData[stepCount];
                    int step = 0;
                    while (step < stepCount)
                    {
                        byte stepType = input.readByte();
                        runner.steps[step] = new ElementData(runner, step, stepType);
                        // The step object exists before the switch, so each case only fills the
                        // fields its type reads. Unknown types read nothing further.
                        switch (stepType)
                        {
                            case 0:
                            {
                                runner.steps[step].targetId = new ElementId(input);
                                int layerCount = checkCount(input.readInt());
                                runner.steps[step].layers = new PropertyValue[layerCount];
                                int layer = 0;
                                while (layer < layerCount)
                                {
                                    // Layer keys arrive as bytes; findKey maps each back to the
                                    // Integer key object held in attributeTypes.
                                    Object layerKey = findKey(input.readByte());
                                    Object layerType = GameState.attributeTypes.get(layerKey);
                                    byte layerFlags = input.readByte();
                                    byte valueKind = input.readByte();
                                    // A color layer is read as a plain int unless valueKind is 3
                                    // or 4. readValue runs with storeValue false, so the layer
                                    // value goes only into the PropertyValue, not the element's
                                    // table.
                                    if (((layerType.equals(colorType))) && ((valueKind != 4) && (valueKind != 3)))
                                    {
                                        layerType = intType;
                                    }
                                    Object layerValue = readValue(input, false, layerKey, layerType, element);
                                    runner.steps[step].layers[layer] = new PropertyValue(layerKey, layerFlags, valueKind, layerValue);
                                    ++layer;
                                }
                                break;
                            }
                            case 1:
                            {
                                runner.steps[step].targetId = new ElementId(input);
                                runner.steps[step].bounds = readRectangle(input);
                                runner.steps[step].relative = input.readBoolean();
                                int areaCount = checkCount(input.readInt());
                                runner.steps[step].frameDelays = new short[areaCount];
                                runner.steps[step].targetAreas = new Rectangle[areaCount];
                                runner.steps[step].frameCounts = new short[areaCount];
                                runner.steps[step].relativeAreas = new Rectangle[areaCount];
                                int area = 0;
                                while (area < areaCount)
                                {
                                    Rectangle rectangle = readRectangle(input);
                                    runner.steps[step].targetAreas[area] = rectangle;
                                    // relativeAreas gets its own copy of each rectangle, so
                                    // changing an entry in one array does not alter the other.
                                    runner.steps[step].relativeAreas[area] = new Rectangle(rectangle);
                                    runner.steps[step].frameCounts[area] = input.readShort();
                                    runner.steps[step].frameDelays[area] = input.readShort();
                                    ++area;
                                }
                                break;
                            }
                            case 2:
                                runner.steps[step].delay = input.readInt();
                                break;
                            case 3:
                                runner.steps[step].jumpTarget = input.readInt();
                                runner.steps[step].repeatCount = input.readInt();
                                runner.steps[step].jumpMode = input.readByte();
                                break;
                            case 4:
                                runner.steps[step].link = new Link(element, input);
                                break;
                            case 5:
                                runner.steps[step].targetId = new ElementId(input);
                                runner.steps[step].visibility = input.readByte();
                                break;
                            case 6:
                                runner.steps[step].targetId = new ElementId(input);
                                break;
                            case 7:
                            {
                                // read and discarded
                                byte idType;
                                // An id type byte of -60 is followed by two full ids and a
                                // boolean. Any other byte becomes the first id's type, followed by
                                // its int and two shorts.
                                if ((idType = input.readByte()) == -60)
                                {
                                    new ElementId(input);
                                    new ElementId(input);
                                    input.readBoolean();
                                }
                                else
                                {
                                    new ElementId(idType, input.readInt(), input.readShort(), input.readShort());
                                    new ElementId(input);
                                }
                                break;
                            }
                            case 8:
                                runner.steps[step].shopAction = input.readByte();
                                runner.steps[step].frame = input.readUTF();
                                break;
                            default:
                                break;
                        }
                        ++step;
                    }
                    element.regions[region] = runner;
                }
                ++region;
            }
        }
        else
        {
            // StringPairs values are stored. Skipped records consume a boolean and a string but
            // leave result null, so nothing is stored.
            if (attrType.equals(stringPairsType))
            {
                StringPairs value = new StringPairs(input);
                result = value;
            }
            else if (attrType.equals(skippedType))
            {
                boolean ignoredFlag = input.readBoolean();
                String ignoredText = input.readUTF();
            }
        }
        if ((storeValue) && (result != null))
        {
            element.properties.put(key, result);
        }
        return result;
    }
    /**
     * Reads name, style and size in that order; the style int is passed to Font unchanged.
     */
    private static Font readFont(DataInput input) throws IOException
    {
        String name = input.readUTF();
        int style = input.readInt();
        int size = input.readInt();
        Font font = new Font(name, style, size);
        return font;
    }
    /**
     * Reads four ints in the order x, y, width, height.
     */
    private static Rectangle readRectangle(DataInput input) throws IOException
    {
        int x = input.readInt();
        int y = input.readInt();
        int width = input.readInt();
        int height = input.readInt();
        Rectangle rectangle = new Rectangle(x, y, width, height);
        return rectangle;
    }
    /**
     * Any value equal to GameState.backgroundColor is replaced by GameState.borderColor; the
     * styled-text readers apply the same substitution inline.
     */
    private static Color readColor(DataInput input) throws IOException
    {
        int rgb = input.readInt();
        if ((rgb == GameState.backgroundColor))
        {
            rgb = GameState.borderColor;
        }
        Color color = new Color(rgb);
        return color;
    }
    /**
     * Scans the attribute table keys linearly for the Integer whose value equals the byte, and
     * returns null when none matches. Each key is cast to Integer.
     */
    private static Object findKey(byte type)
    {
        Enumeration keys = GameState.attributeTypes.keys();
        while (keys.hasMoreElements())
        {
            Integer candidate = (Integer)keys.nextElement();
            if ((candidate.intValue()) == type)
            {
                return candidate;
            }
        }
        return null;
    }
    /**
     * Turns a negative count into IOException before it can size an array; zero is allowed.
     */
    private static int checkCount(int count) throws IOException
    {
        if (count < 0)
        {
            throw new IOException("negative count: " + count);
        }
        return count;
    }
    /**
     * Accepts 0 to length - 1. Anything else, including the -1 starting values in readValue,
     * throws IOException.
     */
    private static int checkIndex(int index, int length) throws IOException
    {
        if (index < 0 || index >= length)
        {
            throw new IOException("index out of range: " + index);
        }
        return index;
    }
    /**
     * Writes back the text and checked values captured at construction and asks the selection
     * model to restore its selection. It then disposes and refreshes the view. Nothing happens
     * unless something was captured; when something was, a view must be attached, since onDispose
     * is called on it directly.
     */
    public final void commit()
    {
        if (modified)
        {
            if (containsKey(textKey))
            {
                putValue(textKey, text);
            }
            if (containsKey(checkedKey))
            {
                putBoolean(checkedKey, checked);
            }
            if (containsKey(selectionKey))
            {
                getList(selectionKey).restoreSelection();
            }
            view.onDispose();
            refresh();
        }
    }
    /**
     * Draws each printable character at its glyph x and its baseline. With a null clip every
     * printable character is drawn.
     */
    public final void paint(Graphics graphics)
    {
        if (texts == null)
        {
            return;
        }
        Rectangle clip=graphics.getClipBounds();
        int i = 0;
        while (i < texts.length)
        {
            // Color and font are set before the clip test, so a run start outside the clip still
            // styles the visible characters that follow it.
            if(styled[i])
            {
                graphics.setColor(colors[i]);
                graphics.setFont(fonts[i]);
            }
            if ((printable[i])&&(clip==null||clip.intersects(glyphBounds[i])))
            {
                graphics.drawString(texts[i], glyphBounds[i].x, baselines[i]);
                if ((underlined[i]))
                {
                    int width = glyphBounds[i].width;
                    // When the next glyph shares this row, the underline stretches to that glyph's
                    // x to cover the gap. A 6-wide glyph at x 10 followed by one at x 17 gets a
                    // 7-wide line.
                    if (i < texts.length - 1 && (glyphBounds[i].y == glyphBounds[i + 1].y))
                    {
                        width = glyphBounds[i + 1].x - glyphBounds[i].x;
                    }
                    graphics.fillRect(glyphBounds[i].x, baselines[i] + underlineOffset[i] + 1, width, (underlineThickness[i]));
                }
            }
            ++i;
        }
    }
    /**
     * Scans in text order and returns the link of the first character whose glyph box contains the
     * point. Returns null when there is no styled text or no box matches.
     */
    public final Link hitTest(java.awt.Point xy)
    {
        if (texts != null)
        {
            int i = 0;
            while (i < texts.length)
            {
                if (glyphBounds[i].contains(xy))
                {
                    return targets[i];
                }
                ++i;
            }
        }
        return null;
    }
}
