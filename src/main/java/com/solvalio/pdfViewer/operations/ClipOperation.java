package com.solvalio.pdfViewer.operations;

import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;

import java.awt.geom.GeneralPath;

/**
 * W or W*: intersects the clip with a path (in page space, y down).
 */
public class ClipOperation extends PageObject {
	private GeneralPath path;

	/**
	 * @param rule
	 *            "W" (non-zero winding) or "W*" (even-odd)
	 */
	public ClipOperation(GeneralPath path, String rule) {
		// The path is copied, so later changes to the caller's path do not move the clip.
		this.path = new GeneralPath(path);
		// Any rule other than "W*", including null, gives non-zero winding.
		this.path.setWindingRule("W*".equals(rule) ? GeneralPath.WIND_EVEN_ODD : GeneralPath.WIND_NON_ZERO); //$NON-NLS-1$
	}

	public void draw(Graphics2DAdapter g) {
		g.clip(path);
	}
}
