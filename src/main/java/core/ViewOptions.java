/*
 * Plain holder of a kind byte, a required flag and four limits (min, max, minLength, maxLength),
 * each paired with a flag telling whether that limit is set; the constructor's second argument is
 * not stored.
 */
package core;

public final class ViewOptions {

  public byte kind;
  public boolean required;
  public boolean hasMin;
  public boolean hasMax;
  public boolean hasMinLength;
  public boolean hasMaxLength;
  public int min;
  public int max;
  public int minLength;
  public int maxLength;

  public ViewOptions(byte kind, boolean unused, boolean required, boolean hasMin, boolean hasMax, boolean hasMinLength, boolean hasMaxLength, int min, int max, int minLength, int maxLength) {
    this.kind = kind;
    this.required = required;
    this.hasMin = hasMin;
    this.hasMax = hasMax;
    this.hasMinLength = hasMinLength;
    this.hasMaxLength = hasMaxLength;
    this.min = min;
    this.max = max;
    this.minLength = minLength;
    this.maxLength = maxLength;
  }
}
