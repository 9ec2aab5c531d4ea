package com.solvalio.pdf;

/**
 * Receives the changes made to a document.
 */
public interface IDocumentListener {
	/**
	 * Called once per change, with the details in the event.
	 */
	public void documentChanged(DocumentEvent event);
}
