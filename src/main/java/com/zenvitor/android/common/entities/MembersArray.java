/*
 * Lazily built store of values keyed by an enum's constants and held in an array indexed by
 * ordinal. The first get or set creates the array and runs the initializer on it. reset discards
 * the array, so the next access builds and initializes a fresh one and loses values set earlier.
 */
package com.zenvitor.android.common.entities;

public class MembersArray<T extends Enum<?>> extends Members {
	
	private final int size;
	private volatile Fields fields;
	private final IActionInit<T> initializer;
	
	public interface IActionInit<T extends Enum<?>>{
		void init(MembersArray<T>.Fields entity) ;
	}

	public class Fields{
		public final Object[] values;
		
		public Fields(int size) {
			values = new Object[size];
		}
		public void set(T key, Object value) {
			values[key.ordinal()] = value;
		}
		private Object get(T key) {
			return values[key.ordinal()];
		}
	}
	public MembersArray(Class<T> clazzType, IActionInit<T> initializer) {
		// Array length equals the enum's constant count, so every ordinal has a slot.
		this.size = clazzType.getEnumConstants().length;
		this.initializer = initializer;
	}
	// Double-checked lazy init; the fields are published only after the initializer has filled them.
	private Fields getOrCreateFields() {						
		if (fields == null)
			synchronized (this) {
				if (fields == null) {
					Fields created = new Fields(this.size);
					initializer.init(created);
					fields = created;
				}
			}
		return fields;
	}
	
	@SuppressWarnings("unchecked")
	public <V> V get(T key) {
		return (V) this.getOrCreateFields().get(key);
	}
	
	/**
	 * A set on an uninitialized store runs the initializer first, then overwrites that slot.
	 */
	public void set(T key, Object value) {
		this.getOrCreateFields().set(key, value);
	}
	
	public synchronized void reset() {
		fields = null;
	}
	
	public synchronized Boolean isInitialized() {
		return (fields != null);
	}
	
}
