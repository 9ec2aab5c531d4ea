package com.solvalio.pdf;

import java.awt.Shape;

/**
 * Text selected on a page: the area it covers, in page display coordinates, and its text.
 */
public interface TextSelection {
	public Shape getSelectionShape();

	public String getText();
}
