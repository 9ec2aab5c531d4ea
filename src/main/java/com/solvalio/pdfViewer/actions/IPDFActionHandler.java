package com.solvalio.pdfViewer.actions;

/**
 * Runs the actions the views hand over.
 */
public interface IPDFActionHandler {

	/**
	 * Receives every Action subclass, NullAction included; getActionType tells them apart.
	 */
	public void handleAction(Action action);
}
