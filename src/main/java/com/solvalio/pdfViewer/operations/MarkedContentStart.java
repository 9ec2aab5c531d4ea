package com.solvalio.pdfViewer.operations;

import com.solvalio.pdfViewer.content.GraphicsState;
import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;

/**
 * BMC: the start of a marked-content sequence, with the graphics state at that point.
 */
public class MarkedContentStart extends PageObject {
	private String tag;
	private GraphicsState state;

	public MarkedContentStart(String tag, GraphicsState state) {
		this.tag = tag;
		// The state is cloned, so later changes to the live state do not alter the one recorded
		// here.
		this.state = state.clone();
	}

	public String getTag() {
		return tag;
	}

	public GraphicsState getState() {
		return state;
	}

	public void draw(Graphics2DAdapter g) {
	}
}
