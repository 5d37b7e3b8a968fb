/*
 * Turns an element's opacity level into an alpha cap on the pixels of a rendered image. setLevel
 * stores the level and, for fade modes 3 to 6, a per-pixel alpha slope; filterRGBPixels then
 * either caps every pixel in one pass (mode 0) or hands each pixel to filterRGB, which picks a
 * gradient alpha or caps only pixels that do or do not match the element's mask colors. In every
 * mode, pixels equal to the shared background color become fully transparent.
 */
package core;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.ColorModel;
import java.awt.image.RGBImageFilter;
import java.util.Vector;

/**
 * Image filter applying an opacity mask to rendered components:
 * uniformly, to pixels matching (or not matching) a list of colors,
 * or as a horizontal or vertical fade.
 */
public final class TintFilter extends RGBImageFilter implements PropertyKeys {

    /**
     * Alpha in the top byte with all color bits set, so ANDing keeps the color and lowers alpha to
     * the level.
     */
    private int maskRGB;
    private int baseLevel;
    private boolean matched = false;
    private Element model;
    private SizeProvider owner;
    private Color currentColor;
    /**
     * Alpha change per pixel of distance along the fade axis; stays 0 outside modes 3 to 6.
     */
    private double scale;

    public TintFilter(Element model, SizeProvider owner) {
        this.model = model;
        this.owner = owner;
        setLevel(model.getInt(opacityKey));
        // Off, so filterRGB sees every pixel with its real coordinates instead of only color table
        // entries, which the position-based fades need.
        this.canFilterIndexColorModel = false;
    }

    public final void setLevel(int saturation) {
        baseLevel = saturation;
        scale = 0.0;
        byte direction = model.getByte(fadeModeKey);
        Dimension size = this.owner.getFilterSize();

        switch (direction) {
            case 3:    // Horizontal fade
                // Example: level 55 over width 100 gives scale 2.0, so alpha changes by 2 per
                // column across the 200 steps between 55 and 255.
                this.scale = (double) (255 - saturation) / (double) size.width;
                break;
            case 4:    // Horizontal fade
                this.scale = (double) (255 - saturation) / (double) size.width;
                break;
            case 5:    // Vertical fade
                this.scale = (double) (255 - saturation) / (double) size.height;
                break;
            case 6:    // Vertical fade
                this.scale = (double) (255 - saturation) / (double) size.height;
                break;
        }
    }

    public final void filterRGBPixels(int x, int y, int width, int height,
                                      int[] pixels, int offset, int scanSize) {
        // Restored first because filterRGB leaves maskRGB at whatever its last pixel set.
        setMask(baseLevel);

        if (model.getByte(fadeModeKey) == 0) {
            int pixelIndex = offset;
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    if (pixels[pixelIndex] == GameState.backgroundColor) {
                        pixels[pixelIndex] = 0;
                    } else {
                        pixels[pixelIndex] &= maskRGB;
                    }
                    pixelIndex++;
                }
                // Skips row padding: with scanSize 120 and width 100, 20 entries are skipped after
                // each row.
                pixelIndex += scanSize - width;
            }
            consumer.setPixels(x, y, width, height,
                    ColorModel.getRGBdefault(), pixels, offset, scanSize);
        } else {
            super.filterRGBPixels(x, y, width, height, pixels, offset, scanSize);
        }
    }

    public final int filterRGB(int x, int y, int rgb) {
        matched = false;
        byte mode = model.getByte(fadeModeKey);

        if (rgb == GameState.backgroundColor) {
            matched = true;
            setMask(0);
        } else if (scale > 0.0) {
            // Gradient fade mode
            matched = true;
            switch (mode) {
                // With scale 2.0, x = 10 gives 255 - 20 = 235, falling to 55 at x = 100.
                case 3:    // Opaque on the left
                    setMask(255 - (int) Math.round((double) x * scale));
                    break;
                case 4:    // Opaque on the right
                    setMask(baseLevel + (int) Math.round((double) x * scale));
                    break;
                case 5:    // Opaque at the bottom
                    setMask(baseLevel + (int) Math.round((double) y * scale));
                    break;
                case 6:    // Opaque at the top
                    setMask(255 - (int) Math.round((double) y * scale));
                    break;
            }
        } else {
            // Color matching modes; the base level again, since a background pixel set it to 0
            setMask(baseLevel);
            currentColor = new Color(
                    rgb >> 16 & 255,
                    rgb >> 8 & 255,
                    rgb >> 0 & 255
            );
            // Mode 1 caps matching colors and mode 2 the rest; any other mode leaves matched false
            // and the pixel unchanged.
            if (mode == 1) {
                matched = matchesColor(currentColor);
            } else if (mode == 2) {
                matched = !matchesColor(currentColor);
            }
        }

        if (matched) {
            return rgb & this.maskRGB;
        }
        return rgb;
    }

    private void setMask(int level) {
        // Level 128 yields "80FFFFFF", that is 0x80FFFFFF; level 0 yields "0FFFFFF", whose alpha
        // is 0. Levels are expected in 0 to 255.
        String rgbHex = Integer.toHexString(level) + "FFFFFF";
        this.maskRGB = (int) Long.parseLong(rgbHex, 16);
    }

    private boolean matchesColor(Color color) {
        Vector colors = model.getVector(maskColorsKey);
        if (colors.size() > 0) {
            int tolerance = model.getInt(toleranceKey);
            for (int i = 0; i < colors.size(); i++) {
                Color targetColor = (Color) colors.elementAt(i);
                // Each channel must lie within tolerance, inclusive: with tolerance 10, target
                // (100,100,100) matches pixel (108,95,110). An empty list matches nothing.
                if (Math.abs(targetColor.getRed() - color.getRed()) <= tolerance
                        && Math.abs(targetColor.getGreen() - color.getGreen()) <= tolerance
                        && Math.abs(targetColor.getBlue() - color.getBlue()) <= tolerance) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
