package com.solvalio.pdfViewer.sound;

/**
 * The appearances of an annotation (its AP entry), each interpreted: the normal one and, if the
 * annotation has them, the rollover and down ones; where one is missing the normal one stands in.
 * Each is either one appearance, or, for annotations with states such as check boxes, a Hashtable
 * from state name to appearance.
 */
public class AppearanceStream {
	/**
	 * Either one appearance or a Hashtable keyed by state name; the getters return it untyped.
	 */
	private Object normal;
	private Object rollover;
	private Object down;

	public AppearanceStream(Object normal) {
		this.normal = normal;
	}

	public Object getNormalAppearance() {
		return normal;
	}

	public Object getRolloverAppearance() {
		// While normal is set this is never null: a missing rollover or down falls back to normal.
		return rollover != null ? rollover : normal;
	}

	public void setRollover(Object rollover) {
		this.rollover = rollover;
	}

	public Object getDownAppearance() {
		return down != null ? down : normal;
	}

	public void setDown(Object down) {
		this.down = down;
	}
}
