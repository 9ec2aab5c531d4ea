/*
 * Key that pairs an object number with a generation for hash-table lookups; two keys are equal
 * only when both fields match.
 */
package com.solvalio.pdf.ui;

public class ObjectKey {
	private int objectNumber;
	private int generation;
	
	public ObjectKey(int objectNumber, int generation) {
		this.objectNumber = objectNumber;
		this.generation = generation;
	}
	
	public int hashCode() {
		// XOR mixes both parts, so (5, 0) and (0, 5) both hash to 5 yet stay unequal.
		return objectNumber ^ generation;
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof ObjectKey) {
			ObjectKey key = (ObjectKey) obj;
			return key.objectNumber == objectNumber && key.generation == generation;
		}
		
		return false;
	}

	public int getObjectNumber() {
		return objectNumber;
	}

	public int getGeneration() {
		return generation;
	}
}
