/*
 * Link record, either read from a binary stream in one of several layouts chosen by its leading
 * format byte, or built directly from a location, target and type. Many stream values are read and
 * dropped only so the stream stays positioned for what follows, so the reads must match the
 * writer's order exactly.
 */
package core;

import java.io.DataInput;
import java.io.IOException;

public final class Link implements PropertyKeys {

  public Element owner;
  /**
   * ImagePanel treats type 0 as not clickable: it shows no hand cursor and takes no action.
   */
  public byte type;
  public ElementId page;
  public String url;
  public String frame;
  public String location;
  public String target;
  public String address;
  public String subject;
  public String cc;
  public String bcc;
  public String body;
  public String tag;
  public long timestamp;

  public Link(Element owner, DataInput di) throws IOException {
    this.owner = owner;
    // The leading flag is consumed and discarded in every layout.
    di.readBoolean();
    byte format;
    // -4/-3, -2 and -1 mark record layouts; any other value is the type of the oldest layout
    if ((format = di.readByte()) == -3 || format == -4) {
      type = di.readByte();
      page = new ElementId(di);
      url = di.readUTF();
      frame = di.readUTF();
      location = di.readUTF();
      target = di.readUTF();
      address = di.readUTF();
      subject = di.readUTF();
      cc = di.readUTF();
      bcc = di.readUTF();
      body = di.readUTF();
      // These values, and the extra ones below, are read and discarded only to keep the stream
      // aligned.
      di.readByte();
      di.readUTF();
      di.readUTF();
      tag = di.readUTF();
      di.readUTF();
      new ElementId(di);
      timestamp = di.readLong();
      di.readBoolean();
      di.readInt();
      di.readInt();
      di.readUTF();
      di.readUTF();
      di.readUTF();
      // Layout -4 is layout -3 plus four more trailing values.
      if (format == -4) {
        di.readUTF();
        di.readBoolean();
        di.readInt();
        di.readInt();
      }
      return;
    } else if (format == -2) {
      type = di.readByte();
      page = new ElementId(di);
      url = di.readUTF();
      frame = di.readUTF();
      location = di.readUTF();
      target = di.readUTF();
      address = di.readUTF();
      subject = di.readUTF();
      cc = di.readUTF();
      bcc = di.readUTF();
      body = di.readUTF();
      di.readBoolean();
      di.readUTF();
      di.readUTF();
      tag = di.readUTF();
      // Built without reading, so unlike layout -3 no id is consumed from the stream here.
      new ElementId();
      timestamp = di.readLong();
    } else if (format == -1) {
      type = di.readByte();
      page = new ElementId(di);
      url = di.readUTF();
      frame = di.readUTF();
      location = di.readUTF();
      target = di.readUTF();
      address = di.readUTF();
      subject = di.readUTF();
      cc = di.readUTF();
      bcc = di.readUTF();
      body = di.readUTF();
      di.readBoolean();
      di.readUTF();
      di.readUTF();
      tag = di.readUTF();
      new ElementId();
      // Layout -1 matches -2 but carries no timestamp.
      timestamp = 0L;
    } else {
      // Oldest layout: the byte already read is the type, and no tag or timestamp is stored.
      type = format;
      page = new ElementId(di);
      url = di.readUTF();
      frame = di.readUTF();
      location = di.readUTF();
      target = di.readUTF();
      address = di.readUTF();
      subject = di.readUTF();
      cc = di.readUTF();
      bcc = di.readUTF();
      body = di.readUTF();
      tag = "";
      new ElementId();
      timestamp = 0L;
    }
  }

  public Link(String location, String target, byte type, Element owner) {
    this.type = type;
    this.location = location;
    this.target = target;
    this.owner = owner;
  }
}
