package com.solvalio.pdfViewer.operations;

import com.solvalio.pdf.objects.Operator;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdfViewer.content.GraphicsState;
import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;

import java.awt.BasicStroke;
import java.awt.geom.GeneralPath;

/**
 * A path painted by S, s, f, F, f*, B, B*, b, b* or n (path in page space, y down).
 */
public class PathOperation extends PageObject {
	private GeneralPath path;
	private BasicStroke stroke;
	private boolean fill;
	private boolean doStroke;

	public PathOperation(GeneralPath path, Operator operator, GraphicsState state) {
		this(path, operator.getValue(), state);
	}

	public PathOperation(GeneralPath path, PdfName operator, GraphicsState state) {
		this(path, operator.getName(), state);
	}

	private PathOperation(GeneralPath path, String op, GraphicsState state) {
		this.path = new GeneralPath(path);
		// The stroke is taken when the path is painted in the content, not when it is drawn.
		stroke = state.getStroke();
		// s, b and b* close the path before painting it
		if (op.equals("s") || op.equals("b") || op.equals("b*")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			this.path.closePath();
		}
		// Only f*, B* and b* end in "*" and fill by even-odd; the rest use non-zero winding.
		this.path.setWindingRule(op.endsWith("*") ? GeneralPath.WIND_EVEN_ODD : GeneralPath.WIND_NON_ZERO); //$NON-NLS-1$
		// n sets neither fill nor doStroke, so nothing is painted for it.
		fill = op.startsWith("f") || op.startsWith("F") || op.startsWith("b") || op.startsWith("B"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		doStroke = op.startsWith("S") || op.startsWith("s") || op.startsWith("b") || op.startsWith("B"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	public void draw(Graphics2DAdapter g) {
		// Filling comes first so the stroke lies on top of the fill.
		if (fill) {
			g.fill(path);
		}
		if (doStroke) {
			g.graphics.setStroke(stroke);
			g.draw(path);
		}
	}
}
