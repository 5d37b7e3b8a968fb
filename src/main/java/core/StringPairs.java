/*
 * Reads a count and then that many name and value strings from a stream into two parallel vectors,
 * where index i pairs a name with its value.
 */
package core;

import java.io.DataInput;
import java.io.IOException;
import java.util.Vector;

public final class StringPairs {
	
	public Vector names;
	public Vector values;
	
	public StringPairs(DataInput stream) throws IOException {
		
		int count = stream.readInt();
		// A negative count is rejected, while zero gives empty vectors.
		if (count < 0) {
			throw new IOException("Invalid pair count: " + count);
		}

		names  = new Vector();
		values = new Vector();
		
		for (int i = 0; i < count; i++) {
			names.addElement(stream.readUTF());
			values.addElement(stream.readUTF());
		}
	}

}
