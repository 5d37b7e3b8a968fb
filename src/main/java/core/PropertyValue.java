package core;

/**
 * Represents a single <tt>Element</tt> property.
 * 
 * @see core.Element
 */
public final class PropertyValue { 
	
	/**
	 * One property entry: its key, the kind and flags bytes, and the stored value.
	 */
	public Object key, value; 
	public byte kind, flags; 
	
	public PropertyValue(Object k, byte kd, byte flgs, Object v) { 
		key = k; 
		kind = kd; 
		flags = flgs; 
		value = v; 
	} 
}
