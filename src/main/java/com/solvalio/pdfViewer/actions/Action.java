package com.solvalio.pdfViewer.actions;

/**
 * An action a link, bookmark or form field runs.
 */
public abstract class Action {

	/**
	 * The PDF action type, the S entry of the action dictionary, for example GoTo or URI.
	 */
	public abstract String getActionType();
}
