/*
 * An open-addressing hash map from int or long keys to int, long, float or Object values, held in
 * parallel arrays indexed by slot. A factory method fixes the key and value types, and each typed
 * accessor asserts them, throwing IllegalArgumentException on a mismatch. Lookups go through
 * findIntSlot or findLongSlot, which store their outcome in the shared found and foundSlot fields
 * that callers then read. The lookup-based accessors are synchronized, so each one holds the lock
 * across the find and the read. Once size reaches four fifths of the slot count, an insert first
 * rebuilds the table at the next prime in PRIMES.
 */
package com.solvalio.pdfViewer.charstring;

public class PrimitiveHashMap {
	static final byte STATE_EMPTY = 0;
	static final byte STATE_USED = 1;
	static final byte STATE_DELETED = 2;

	static final int TYPE_INT = 0;
	static final int TYPE_LONG = 1;
	static final int TYPE_FLOAT = 2;
	static final int TYPE_OBJECT = 3;	

	/**
	 * The longest probe any insert needed since the last initialize. Lookups stop after maxProbe +
	 * 1 slots rather than at an empty slot.
	 */
	int maxProbe;
	/**
	 * The outcome of the last findIntSlot or findLongSlot; foundSlot means something only when
	 * found is true.
	 */
	boolean found;
	int foundSlot;
	/**
	 * The entry count at which the next insert resizes first: four fifths of the slot count, so 23
	 * slots give 18.
	 */
	int threshold;
	int size;
	int capacity;

	/**
	 * Arrays indexed by slot. keys and values hold a primitive or Object array chosen by keyType
	 * and valueType.
	 */
	byte[] slotStates;
	int[] slotHashes;
	Object keys;
	int keyType;
	Object values;
	int valueType;

	/**
	 * Index of the next unused prime in PRIMES. Each table build takes one prime and advances the
	 * index, so the table only grows.
	 */
	int primeIndex = 0;

	/**
	 * Ascending primes used as slot counts; a prime length lets the probe step reach every slot.
	 */
	static int[] PRIMES = {11,23,47,89 ,181,359,701,1409,2803,5659,7919,12491,18617,25933,38069,47381,65647, 97151};

	/**
	 * Construct a hash map for the specified key and value types.
	 * The slot count is the first prime in PRIMES that is at least
	 * (5 * expectedSize + 3) / 4.
	 * @param expectedSize the number of entries expected in the map
	 * @param keyType the key type (TYPE_INT or TYPE_LONG)
	 * @param valueType the value type (one of the TYPE_XXXX constants defined in this class)
	 */
	protected PrimitiveHashMap(int expectedSize,int keyType,int valueType) {
		this.keyType = keyType;
		this.valueType = valueType;
		// For example, expectedSize 10 gives (50 + 3) / 4 = 13. The loop passes 11 and picks 23,
		// leaving primeIndex at 2 for the next resize.
		int sz = 5 * expectedSize + 3;
		sz /= 4;
		int slotCount = PRIMES[primeIndex++];
		while (slotCount < sz) {
			slotCount = PRIMES[primeIndex++];
		}
		initialize(slotCount);
	}

	/**
	 * Allocate arrays for the specified number of slots.
	 * @param slotCount the number of slots to allocate
	 */
	void allocate(int slotCount) {
		// Replaces every array, so existing entries survive only if the caller kept the old
		// arrays, as resize does.
		slotStates = new byte[slotCount];
		slotHashes = new int[slotCount];
		switch (keyType) {
		case TYPE_INT:
			keys = new int[slotCount];
			break;
		case TYPE_LONG:
			keys = new long[slotCount];
			break;
		}
		switch (valueType) {
		case TYPE_INT:
			values = new int[slotCount];
			break;
		case TYPE_LONG:
			values = new long[slotCount];
			break;
		case TYPE_FLOAT:
			values = new float[slotCount];
			break;
		case TYPE_OBJECT:
			values = new Object[slotCount];
			break;
		}
	}

	public synchronized boolean containsInt(int key) {
		Assert.isTrue(keyType == TYPE_INT);
		findIntSlot(key);
		return found;
	}

	public synchronized boolean containsLong(long key) {
		Assert.isTrue(keyType == TYPE_LONG);
		findLongSlot(key);
		return found;
	}

	/**
	 * Copy the used entries of the old arrays into the new arrays,
	 * walking the old arrays from the end to the beginning.
	 * @param oldStates the old slot states
	 * @param oldKeys the old slot keys
	 * @param oldValues the old slot values
	 */
	void rehash(byte[] oldStates,Object oldKeys,Object oldValues) {
		int hash = 0;
		int i = oldStates.length;
		while (i-- > 0) {
			if (oldStates[i] == STATE_USED) {
				switch (keyType) {
				case TYPE_INT:
					hash = hashInt(((int[])oldKeys)[i]);
					break;
				case TYPE_LONG:
					hash = hashLong(((long[])oldKeys)[i]);
					break;
					default:
				}
				// insertSlot increments size again, restoring the count that initialize reset to
				// zero, and rebuilds maxProbe.
				int slot = insertSlot(hash);
				// arraycopy with length one copies a single element between arrays whose element
				// type is known only at run time.
				System.arraycopy(oldKeys,i,keys,slot,1);
				System.arraycopy(oldValues,i,values,slot,1);
			}
		}
	}

	public synchronized float getFloat(int key) {
		Assert.isTrue(keyType == TYPE_INT && valueType == TYPE_FLOAT);
		findIntSlot(key);
		if (found) {
			return ((float[])values)[foundSlot];
		}
		// A missing key yields 0.0f, the same as a stored zero; wasFound tells the two apart.
		return 0.0f;
	}
	
	public float getFloatAt(int index) {
		Assert.isTrue(valueType == TYPE_FLOAT);
		// Ordinals follow slot order, not insertion order; an out-of-range index gives 0.0f.
		int slot = findSlotByOrdinal(index);
		if (slot >= 0) {
			return ((float[])values)[slot];
		}
		return 0.0f;		
	}
	
	

	/**
	 * Insert a new key into the slot arrays. This method assumes
	 * that the key being inserted does not currently exist in the arrays.
	 * @param hash the hash code of the key to insert
	 * @return the slot the key was placed in
	 */

	private int insertSlot(int hash) {
		int slot = hash;
		int probe = 0;
		// Probing passes over used slots only, so an insert can reuse a deleted slot.
		while (slotStates[slot] == STATE_USED) {
			// The step equals hash, which lies in 1..length-1 and so is coprime with the prime
			// length. For example, 11 slots with hash 10 visit 10, 9, 8, and so on.
			slot = (slot + hash) % slotStates.length;
			probe++;
		}
		if (probe > maxProbe) {
			maxProbe = probe;
		}
		slotStates[slot] = STATE_USED;
		slotHashes[slot] = hash;
		size++;
		return slot;
	}

	private int insertInt(int key) {
		// The resize happens before hashing because the hash depends on the current slot count.
		if (size >= threshold) {
			resize();
		}
		return insertSlot(hashInt(key));
	}

	private int insertLong(long key) {
		if (size >= threshold) {
			resize();
		}
		return insertSlot(hashLong(key));
	}	

	/**
	 * Linear scan that counts used slots, so its cost grows with capacity; an ordinal at or beyond
	 * size returns -1 at once.
	 */
	private int findSlotByOrdinal(int ordinal) {
		int count = 0;
		if (ordinal < size) {
			for (int i = 0; i < slotStates.length; i++) {
				if (slotStates[i] == STATE_USED) {
					if (count == ordinal) {
						return i;
					}
					count++;
				}
			}
		} else {
			return -1;
		}
		return -1;
	}

	public synchronized int getInt(int key) {
		Assert.isTrue(keyType == TYPE_INT && valueType == TYPE_INT);
		findIntSlot(key);
		if (found) {
			return ((int[])values)[foundSlot];
		}
		return 0;
	}

	public synchronized int getInt(long key) {
		Assert.isTrue(keyType == TYPE_LONG && valueType == TYPE_INT);
		findLongSlot(key);
		if (found) {
			return ((int[])values)[foundSlot];
		}
		return 0;
	}

	public int getIntAt(int index) {
		Assert.isTrue(valueType == TYPE_INT);
		int slot = findSlotByOrdinal(index);
		if (slot >= 0) {
			return ((int[])values)[slot];
		}
		return 0;		
	}
	
	private int findIntSlot(int key) {
		int hash = hashInt(key);
		int slot = hash;

		int[] keyValues = (int[])keys;
		int probe = 0;
		do {
			// Compares the stored hash before the key. Deleted and empty slots are passed over and
			// do not end the search.
			if (slotStates[slot] == STATE_USED && slotHashes[slot] == hash && keyValues[slot] == key) {
				found = true;
				foundSlot = slot;
				return slot;
			}
			slot = (slot + hash) % slotStates.length;
			probe++;
		} while (probe <= maxProbe);
		found = false;
		// 0 is returned when the key is absent, so callers test found rather than the return
		// value.
		return 0;
	}

	public int getKeyAt(int index) {
		Assert.isTrue(keyType == TYPE_INT);
		int slot = findSlotByOrdinal(index);
		if (slot >= 0) {
			return ((int[])keys)[slot];
		}
		return 0;		
	}
	
	public synchronized long getLong(int key) {
		Assert.isTrue(keyType == TYPE_INT && valueType == TYPE_LONG);
		findIntSlot(key);
		if (found) {
			return ((long[])values)[foundSlot];
		}
		return 0L;
	}
	
	private int findLongSlot(long key) {
		int hash = hashLong(key);
		int slot = hash;

		long[] keyValues = (long[])keys;
		int probe = 0;
		do {
			if (slotStates[slot] == STATE_USED && slotHashes[slot] == hash && keyValues[slot] == key) {
				found = true;
				foundSlot = slot;
				return slot;
			}
			slot = (slot + hash) % slotStates.length;
			probe++;
		} while (probe <= maxProbe);
		found = false;
		return 0;
	}
	
	public synchronized Object getObject(int key) {
		Assert.isTrue(keyType == TYPE_INT && valueType == TYPE_OBJECT);
		findIntSlot(key);
		if (found) {
			return ((Object[])values)[foundSlot];
		}
		return null;
	}
	
	public synchronized Object getObject(long key) {
		Assert.isTrue(keyType == TYPE_LONG && valueType == TYPE_OBJECT);
		findLongSlot(key);
		if (found) {
			return ((Object[])values)[foundSlot];
		}
		return null;
	}

	private void resize() {
		byte[] oldStates = slotStates;
		Object oldKeys = keys;
		Object oldValues = values;
		// initialize resets size and maxProbe; rehash then reinserts the used old entries,
		// dropping deleted ones.
		initialize(PRIMES[primeIndex++]);
		rehash(oldStates,oldKeys,oldValues);
	}

	private void initialize(int newSlotCount) {
		size = 0;
		maxProbe = 0;
		threshold = newSlotCount * 4 / 5; 
		allocate(newSlotCount);
		capacity = newSlotCount;
	}

	int hashInt(int v) {
		// Multiplies, clears the sign bit, reduces modulo length-1 and adds 1, so neither the
		// start slot nor the step is 0. For example, 11 slots with v = 1 give 5119 % 10 = 9, then
		// 9 + 1 = 10.
		return (((v * 5119) & 0x7FFFFFFF) % (slotStates.length - 1)) + 1;
	}	

	int hashLong(long v) {
		// Folds the high 32 bits into the low 32 bits by XOR before int hashing.
		return hashInt((int)(v ^ (v >> 32)));
	}

	public static PrimitiveHashMap newIntFloatMap(int expectedSize) {
		return new PrimitiveHashMap(expectedSize,TYPE_INT,TYPE_FLOAT);		
	}

	public static PrimitiveHashMap newIntIntMap(int expectedSize) {
		return new PrimitiveHashMap(expectedSize,TYPE_INT,TYPE_INT);		
	}
	
	public static PrimitiveHashMap newIntObjectMap(int expectedSize) {
		return new PrimitiveHashMap(expectedSize,TYPE_INT,TYPE_OBJECT);
	}
	
	public static PrimitiveHashMap newLongIntMap(int expectedSize) {
		return new PrimitiveHashMap(expectedSize,TYPE_LONG,TYPE_INT);
	}
	
	public static PrimitiveHashMap newLongObjectMap(int expectedSize) {
		return new PrimitiveHashMap(expectedSize,TYPE_LONG,TYPE_OBJECT);
	}

	int hashObject(Object o) {
		// Passes the object's hashCode through hashInt, so the result lies in 1..length-1.
		int v = o.hashCode();
		return hashInt(v);
	}

	public synchronized void put(int key,int value) {
		Assert.isTrue(keyType == TYPE_INT && valueType == TYPE_INT);
		// An existing key keeps its slot. Otherwise insertInt may resize first, so the slot it
		// returns indexes the new arrays.
		int slot = findIntSlot(key);
		if (!found) {
			slot = insertInt(key);
		}
		((int[])keys)[slot] = key;
		((int[])values)[slot] = value;
	}

	public synchronized void put(int key,long value) {
		Assert.isTrue(keyType == TYPE_INT && valueType == TYPE_LONG);
		int slot = findIntSlot(key);
		if (!found) {
			slot = insertInt(key);
		}
		((int[])keys)[slot] = key;
		((long[])values)[slot] = value;

	}

	public synchronized void put(int key,Object value) {
		Assert.isTrue(keyType == TYPE_INT && valueType == TYPE_OBJECT);
		int slot = findIntSlot(key);
		if (!found) {
			slot = insertInt(key);
		}
		((int[])keys)[slot] = key;
		((Object[])values)[slot] = value;	


	}

	public synchronized void put(long key,int value) {
		Assert.isTrue(keyType == TYPE_LONG && valueType == TYPE_INT);
		int slot = findLongSlot(key);
		if (!found) {
			slot = insertLong(key);
		}
		((long[])keys)[slot] = key;
		((int[])values)[slot] = value;
	}

	public synchronized void put(long key,Object value) {
		Assert.isTrue(keyType == TYPE_LONG && valueType == TYPE_OBJECT);
		int slot = findLongSlot(key);
		if (!found) {
			slot = insertLong(key);
		}
		((long[])keys)[slot] = key;
		((Object[])values)[slot] = value;
	}

	public synchronized void removeInt(int key) {
		Assert.isTrue(keyType == TYPE_INT);
		findIntSlot(key);
		if (found) {
			// Marks the slot deleted, not empty. Lookups ignore it because it is no longer used,
			// and a later insert can reuse it.
			size--;
			slotStates[foundSlot] = STATE_DELETED;
		}
	}
	
	public synchronized void removeLong(long key) {
		Assert.isTrue(keyType == TYPE_LONG);
		findLongSlot(key);
		if (found) {
			size--;
			slotStates[foundSlot] = STATE_DELETED;
		}
	}	
	
	public int size() {
		return size;
	}
	
	/**
	 * Reports the outcome of the most recent lookup or put on this map, made by whichever thread.
	 */
	public boolean wasFound() {
		return found;
	}


}
