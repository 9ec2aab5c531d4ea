package com.solvalio.pdf.ui;

import java.util.Vector;

/**
 * Runs the actions of a clicked item, such as a bookmark.
 */
public interface ActionHandler {
	/**
	 * @param actions the com.solvalio.pdfViewer.actions.Action objects to run, in order
	 */
	public void handleActions(Vector actions);
}
