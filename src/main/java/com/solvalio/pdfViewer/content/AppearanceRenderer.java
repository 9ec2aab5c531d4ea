package com.solvalio.pdfViewer.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.DateUtil;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A form XObject (also an annotation's appearance stream) interpreted into drawing operations.
 * The operations are in the form's own space with y turned down against the top of the bounding
 * box (interpreted with the box's top as page height), so one interpretation serves wherever the
 * form is drawn.
 */
public class AppearanceRenderer {
	private Rectangle2D bbox;
	private double top;
	private AffineTransform matrix = new AffineTransform();
	private Vector operators;

	/**
	 * @param state
	 *            the graphics state at the Do, or null; the form starts from a copy of it
	 * @param parentResources
	 *            where names the form's own resources lack are looked up, or null
	 */
	public AppearanceRenderer(StreamObject form, AnnotationContext ctx, GraphicsState state, PageResources parentResources) throws PDFException {
		PageResources resources = new PageResources(parentResources, (PdfDictionary) PdfObject.resolve(form.get("Resources"))); //$NON-NLS-1$
		bbox = DateUtil.toRectangle((ArrayObject) PdfObject.resolve(form.get("BBox"))); //$NON-NLS-1$
		ArrayObject m = (ArrayObject) PdfObject.resolve(form.get("Matrix")); //$NON-NLS-1$
		if (m != null) {
			matrix = new AffineTransform(PdfUtils.toDouble(m.getElement(0)), PdfUtils.toDouble(m.getElement(1)),
					PdfUtils.toDouble(m.getElement(2)), PdfUtils.toDouble(m.getElement(3)),
					PdfUtils.toDouble(m.getElement(4)), PdfUtils.toDouble(m.getElement(5)));
		}

		// Without a BBox, top is 0, so the interpreter flips y about 0.
		top = bbox != null ? bbox.getMaxY() : 0;

		GraphicsState initial = state != null ? state.clone() : new GraphicsState();
		// The form's operators must be in the form's own space. The caller's transform and clip
		// come back through paint or paintForm, and keeping them here would apply them twice.
		initial.getTransform().setToIdentity();
		initial.setClipArea(null);
		initial.setClipRule(null);

		Vector streams = new Vector();
		streams.add(form);
		// top is passed as page height, so the interpreter stores y as top − y.
		OperatorInterpreter interpreter = new OperatorInterpreter((float) top, resources, ctx);
		interpreter.interpret(streams, initial);
		operators = interpreter.getCommands();
	}

	/**
	 * The drawing operations of the form.
	 */
	public Vector getOperators() {
		return operators;
	}

	/**
	 * Draws the form in the current space of g, which is the space where the form was called
	 * (y up): applies the form matrix and clips to the bounding box.
	 */
	public void paintForm(Graphics2DAdapter g) {
		g.graphics.transform(matrix);
		// This undoes the interpreter's flip. With BBox [0 0 100 50], form y = 10 was stored as
		// 40, and this maps 40 back to 10.
		g.graphics.transform(new AffineTransform(1, 0, 0, -1, 0, top));
		if (bbox != null) {
			// The clip is in the flipped space, where the box spans y from 0 (its top) to its
			// height.
			g.graphics.clip(new Rectangle2D.Double(bbox.getX(), 0, bbox.getWidth(), bbox.getHeight()));
		}
		for (int i = 0; i < operators.size(); i++) {
			((PageObject) operators.get(i)).draw(g);
		}
	}

	/**
	 * Draws the form as an annotation appearance: the bounding box, transformed by the form
	 * matrix, is fitted to a rectangle of the size of rect whose top left corner is at the origin
	 * of g (y down).
	 */
	public void paint(Graphics2DAdapter g, Rectangle2D rect) {
		// Without a BBox, box is rect itself, so both scales are 1.
		Rectangle2D box = bbox != null ? matrix.createTransformedShape(bbox).getBounds2D() : rect;
		AffineTransform old = g.graphics.getTransform();
		g.saveState();
		// These three steps put box's left edge at x = 0, its bottom at y = rect height and its
		// top at 0. A box 100 wide in a rect 50 wide scales by 0.5.
		g.graphics.translate(0, rect.getHeight());
		g.graphics.scale(rect.getWidth() / box.getWidth(), -rect.getHeight() / box.getHeight());
		g.graphics.translate(-box.getX(), -box.getY());
		paintForm(g);
		g.graphics.setTransform(old);
		g.restoreState();
	}
}
