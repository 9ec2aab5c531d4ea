/*
 * Pairs an object number with a long byte offset and orders the pairs by object number alone.
 */
package com.solvalio.pdf.ui;

public class ObjectOffset implements Comparable {
	private int objectNumber;
	private long offset;
	
	public ObjectOffset(int objectNumber, long offset) {
		this.objectNumber = objectNumber;
		this.offset = offset;
	}
	
	/**
	 * The offset plays no part, so two entries with the same number compare as 0; any argument
	 * that is not an ObjectOffset throws ClassCastException.
	 */
	public int compareTo(Object o) {
		if (o instanceof ObjectOffset) {
			ObjectOffset oo = (ObjectOffset) o;
				
			if (getObjectNumber() < oo.getObjectNumber()) {
				return -1;
			} else if (getObjectNumber() > oo.getObjectNumber()) {
				return 1;
			} else {
				return 0;
			}
		}
		
		throw new ClassCastException();
	}
	
	public long getOffset() {
		return offset;
	}

	public int getObjectNumber() {
		return objectNumber;
	}
}
