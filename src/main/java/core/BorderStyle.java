package core;

import java.awt.Color;

/**
 * Border of an element (key18): its type (0 none, 1 raised, 2 sunken, 3 frame, 4 solid), the
 * colours of each kind and the four thicknesses of the solid border.
 */
public final class BorderStyle {

  /**
   * Nothing here checks that type is one of the five values named above.
   */
  public byte type;
  public Color raisedOuterBottomRight, raisedOuterTopLeft, raisedInnerTopLeft, raisedInnerBottomRight;
  public Color sunkenOuterBottomRight, sunkenOuterTopLeft, sunkenInnerTopLeft, sunkenInnerBottomRight;
  public Color frameOuter, frameInner;
  /**
   * fill is the eleventh colour in the stream. FormatTest writes 0x00FF00 there and reads it back
   * as Color.green.
   */
  public Color fill;
  /**
   * The thicknesses follow the colours in this order. FormatTest writes 1, 2, 3, 4 here and
   * expects getMargins to return {1, 2, 3, 4}.
   */
  public int leftThickness, topThickness, rightThickness, bottomThickness;

  /**
   * The arguments come in the order they are read from the stream.
   */
  public BorderStyle(byte type, Color raisedOuterBottomRight, Color raisedOuterTopLeft, Color raisedInnerTopLeft, Color raisedInnerBottomRight,
      Color sunkenOuterBottomRight, Color sunkenOuterTopLeft, Color sunkenInnerTopLeft, Color sunkenInnerBottomRight,
      Color frameOuter, Color frameInner, Color fill, int leftThickness, int topThickness, int rightThickness, int bottomThickness) {
    this.type = type;
    this.raisedOuterBottomRight = raisedOuterBottomRight;
    this.raisedOuterTopLeft = raisedOuterTopLeft;
    this.raisedInnerTopLeft = raisedInnerTopLeft;
    this.raisedInnerBottomRight = raisedInnerBottomRight;
    this.sunkenOuterBottomRight = sunkenOuterBottomRight;
    this.sunkenOuterTopLeft = sunkenOuterTopLeft;
    this.sunkenInnerTopLeft = sunkenInnerTopLeft;
    this.sunkenInnerBottomRight = sunkenInnerBottomRight;
    this.frameOuter = frameOuter;
    this.frameInner = frameInner;
    this.fill = fill;
    this.leftThickness = leftThickness;
    this.topThickness = topThickness;
    this.rightThickness = rightThickness;
    this.bottomThickness = bottomThickness;
  }
}
