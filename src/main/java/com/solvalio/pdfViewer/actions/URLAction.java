/*
 * Holds the target string of a link action whose type reports as URI.
 */
package com.solvalio.pdfViewer.actions;

/**
 * Opens a URI.
 */
public class URLAction extends Action {
	private String url;

	public URLAction(String url) {
		this.url = url;
	}

	public String getActionType() {
		return "URI";
	}

	public String getURL() {
		return url;
	}
}
