package core;

import java.io.DataInput;
import java.io.IOException;

// ElementId is the compact identity key of one skin element.
//
// It stores folder kind, logical index, state, and level.
//
public final class ElementId implements PropertyKeys {
	// the folder-type of an element the id points to
	public byte kind;
	// element index
	public int index;
	// state id
	public short state;
	// element change level
	public short level;

	/**
	 * The default constructor sets state to 1, so isEmpty is false until state is also set to -1.
	 */
	public ElementId() {
		kind = -1;
		index = -1;
		state = 1;
		level = -1;
	}

	public ElementId(byte kind, int index, short state, short level) {
		this.kind = kind;
		this.index = index;
		this.state = state;
		this.level = level;
	}

	public ElementId(DataInput in) throws IOException {
		// Field order and widths must match the writer: byte, int, short, short, 11 bytes in all.
		kind = in.readByte();
		index = in.readInt();
		state = in.readShort();
		level = in.readShort();
	}

	// checks all data members
	public final boolean equals(Object o) {
		ElementId id;
		if (o == null || !(o instanceof ElementId) || (id = (ElementId) o).kind != kind)
			return false;

		// kinds 16 and 20 ignore the state
		return id.index == index && id.level == level && (id.state == state || kind == 16 || kind == 20);
	}

	// equal ids hash alike: the state is left out, as equals ignores it for kinds 16 and 20
	public final int hashCode() {
		return (kind * 31 + index) * 31 + level;
	}

	public final boolean isEmpty() {
		return kind == -1 && index == -1 && state == -1 && level == -1;
	}

	public final boolean isSentinel() {
		return kind == -2 && index == -2 && state == -2 && level == -2;
	}

	// returns a string-representation of all data members
	public final String toString() {
		return new StringBuffer().append(kind).append("_").append(index).append("_").append(state).append("_")
				.append(level).toString();
	}
}
