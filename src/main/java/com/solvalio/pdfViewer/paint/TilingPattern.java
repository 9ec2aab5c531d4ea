/*
 * Parses a PDF tiling pattern stream into a Paint. The constructor reads BBox, XStep, YStep and an
 * optional Matrix. It builds transform as a y flip against the page height, then Matrix, then a
 * second y flip, and derives the cell bounds from it. It then runs an OperatorInterpreter over the
 * stream with the pattern's own Resources to collect the cell's page objects. createContext hands
 * the result to a TilingPaintContext, which reads transform, elements, xStep, yStep and bounds
 * directly.
 */
package com.solvalio.pdfViewer.paint;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.DateUtil;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.content.OperatorInterpreter;
import com.solvalio.pdfViewer.content.PageResources;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.util.Vector;

public class TilingPattern implements Paint {
	protected AffineTransform transform;
	protected Vector elements;
	protected double xStep;
	protected double yStep;
	protected Rectangle2D.Float bounds;
	/**
	 * Stays null until setColor is called, and is passed unchanged to each context created
	 * afterwards.
	 */
	private Color color;
	
	public TilingPattern(StreamObject tilingDict, AnnotationContext parentResources, float pageHeight) throws PDFException{
		 
		Rectangle2D bounds = DateUtil.toRectangle((ArrayObject)PdfObject.resolve(tilingDict.get(PatternPaintFactory.BBOX_KEY)));
		xStep = PdfUtils.toDouble(tilingDict.get(PatternPaintFactory.X_STEP_KEY));
		yStep = PdfUtils.toDouble(tilingDict.get(PatternPaintFactory.Y_STEP_KEY));
		
		AffineTransform matrix = new AffineTransform();
		if(tilingDict.get(PatternPaintFactory.MATRIX_KEY) != null){
			ArrayObject arr = (ArrayObject)PdfObject.resolve(tilingDict.get(PatternPaintFactory.MATRIX_KEY));
			matrix = new AffineTransform(PdfUtils.toDouble(arr.getElement(0)),
					PdfUtils.toDouble(arr.getElement(1)),
					PdfUtils.toDouble(arr.getElement(2)),
					PdfUtils.toDouble(arr.getElement(3)),
					PdfUtils.toDouble(arr.getElement(4)),
					PdfUtils.toDouble(arr.getElement(5)));
		}
		
		// With pageHeight 792 and an identity Matrix, the two flips cancel, leaving scale (1, 1)
		// and translation (0, 792).
		transform = new AffineTransform(1, 0, 0, -1, 0, pageHeight);
		transform.concatenate(matrix);	
		transform.scale(1, -1);
		
		// The cell's origin comes from the transform's translation and its size from the BBox max
		// corner times the scale; BBox [0 0 10 20] with the example above gives (0, 792, 10, 20).
		this.bounds = new Rectangle2D.Float((float)transform.getTranslateX(), 
				(float)transform.getTranslateY(),
				(float)(bounds.getMaxX() * transform.getScaleX()),
				(float)(bounds.getMaxY() * transform.getScaleY()));
		
		// The pattern's own Resources dictionary backs this resource set; parentResources is
		// passed to the interpreter alongside it.
		PageResources resources = new PageResources(null, 
				(PdfDictionary)PdfObject.resolve(tilingDict.get(PatternPaintFactory.RESOURCES_KEY)));
		// The stream is the only command source; getCommands then returns the page objects that
		// TilingPaintContext draws for each cell.
		Vector commands = new Vector();
		commands.addElement(tilingDict);
		OperatorInterpreter interpreter = new OperatorInterpreter((float)bounds.getMaxY(), 
				resources, parentResources);
		interpreter.interpret(commands, null);
		
		elements = interpreter.getCommands();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds,
			Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
		// The device transform and device bounds go to the context, which uses them to place cells
		// within each raster it returns.
		return new TilingPaintContext(this, color, xform, userBounds, deviceBounds);
	}

	/**
	 * {@inheritDoc}
	 */
	public int getTransparency() {
		// Cells start transparent and only their drawn parts get colour, so the paint reports
		// itself as translucent.
		return Transparency.TRANSLUCENT;
	}

	public void setColor(Color color) {
		this.color = color;
	}
}
