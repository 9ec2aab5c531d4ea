package com.solvalio.pdf;

/**
 * An optional content group of a document, shown or hidden as a whole.
 */
public abstract class Layer {
	private String name;
	private boolean visible;

	/**
	 * @param name the title of the layer
	 * @param initState 0 for a layer that starts hidden; any other value starts it visible
	 */
	protected Layer(String name, int initState) {
		this.name = name;
		// Any non-zero value, negative ones too, starts the layer visible.
		this.visible = initState != 0;
	}

	public String getName() {
		return name;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		// Changes only this flag; nothing here repaints or notifies listeners.
		this.visible = visible;
	}
}
