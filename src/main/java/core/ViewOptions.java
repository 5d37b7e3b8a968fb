package core;

public final class ViewOptions {

  public byte kind;
  public boolean enabled;
  public boolean bold;
  public boolean italic;
  public boolean underline;
  public boolean strikethrough;
  public int width;
  public int height;
  public int left;
  public int top;

  /**
   * The second argument is accepted but not stored; the other arguments map one-to-one to fields.
   */
  public ViewOptions(byte kind, boolean unused, boolean enabled, boolean bold, boolean italic, boolean underline, boolean strikethrough, int width, int height, int left, int top) {
    this.kind = kind;
    this.enabled = enabled;
    this.bold = bold;
    this.italic = italic;
    this.underline = underline;
    this.strikethrough = strikethrough;
    this.width = width;
    this.height = height;
    this.left = left;
    this.top = top;
  }
}
