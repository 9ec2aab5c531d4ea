package com.solvalio.pdfViewer.actions;

/**
 * Stands for an action that does nothing here: an unsupported type or a destination that names
 * no page.
 */
public class NullAction extends Action {

	public String getActionType() {
		// A type string of its own, so handlers can tell it from real actions.
		return "Null";
	}
}
