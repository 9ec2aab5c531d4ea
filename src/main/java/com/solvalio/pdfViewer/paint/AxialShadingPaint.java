/*
 * Paints a PDF axial shading by rasterizing it over a shape's bounding box. The constructor reads
 * Coords, an optional Domain and Extend from the shading dictionary, and gets the colour function
 * from the context's function factory. fillShape maps the axis end points through the given
 * transform and flips their y against pageHeight. It then colours each pixel by projecting it onto
 * the axis with computeT, evaluating the function at the resulting t, and converting the result
 * through colorSpace. createContext supplies only blank rasters, so the shading shows up only
 * through fillShape.
 */
package com.solvalio.pdfViewer.paint;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.colorspace.ColorSpace;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.functions.FunctionEvaluator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;

public class AxialShadingPaint implements Paint {
    private ColorSpace colorSpace;
    /**
     * Axis start (x0, y0) and end (x1, y1) in shading space, in the order they appear in Coords.
     */
    private double[] coords = new double[4];
    /**
     * Defaults to 0..1 when Domain is absent; computeT maps the clamped axis position linearly
     * into this range.
     */
    private double[] domain = new double[]{ 0, 1 };
    /**
     * Both flags stay false when Extend is absent or an entry is not a boolean.
     */
    private boolean[] extend = new boolean[2];
    private FunctionEvaluator function;
    /**
     * Used to flip the transformed axis y values into Java's downward y space.
     */
    private double pageHeight;

    private static final String COORDS_KEY = "Coords"; //$NON-NLS-1$
    private static final String DOMAIN_KEY = "Domain"; //$NON-NLS-1$
    private static final String FUNCTION_KEY = "Function"; //$NON-NLS-1$
    private static final String EXTEND_KEY = "Extend"; //$NON-NLS-1$

    public AxialShadingPaint(PdfDictionary axialDict, AnnotationContext context, ColorSpace colorSpace, double pageHeight) throws PDFException {
	this.colorSpace = colorSpace;
	this.pageHeight = pageHeight;

	ArrayObject coordsArray = (ArrayObject)PdfObject.resolve(axialDict.get(COORDS_KEY));
	coords[0] = PdfUtils.toDouble(coordsArray.getElement(0));
	coords[1] = PdfUtils.toDouble(coordsArray.getElement(1));
	coords[2] = PdfUtils.toDouble(coordsArray.getElement(2));
	coords[3] = PdfUtils.toDouble(coordsArray.getElement(3));

	ArrayObject domainArray = (ArrayObject)PdfObject.resolve(axialDict.get(DOMAIN_KEY));

	if (domainArray != null){
	    domain[0] = PdfUtils.toDouble(domainArray.getElement(0));
	    domain[1] = PdfUtils.toDouble(domainArray.getElement(1));
	} 

	ArrayObject extendArray = (ArrayObject)PdfObject.resolve(axialDict.get(EXTEND_KEY));

	if (extendArray != null){
	    extend[0] = PdfUtils.toBooleanOrDefault(extendArray.getElement(0), false);
	    extend[1] = PdfUtils.toBooleanOrDefault(extendArray.getElement(1), false);
	} 

	// Evaluated with a single input t; its outputs are the colour components handed to
	// colorSpace.toColor.
	this.function = context.getFunctionFactory().getFunction(axialDict.get(FUNCTION_KEY));
    }

    /**
     * {@inheritDoc}
     */
    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds,
            Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
	// The blank context yields fully transparent pixels, so filling through Graphics2D.setPaint
	// shows nothing; the shading is drawn only by fillShape.
	return new EmptyPaintContext();
    }

    /**
     * {@inheritDoc}
     */
    public int getTransparency() {
	return OPAQUE;
    }

    /**
     * Fills the bounds of the shape with the shading.
     */
    public void fillShape(Graphics2D g, Shape shape, AffineTransform transform) {
	// The whole integer bounding rectangle is painted; only g's current clip keeps the image to
	// the shape itself.
	Rectangle bounds = shape.getBounds();

	// BufferedImage rejects a zero width or height with IllegalArgumentException, so an empty
	// shape returns early.
	if (bounds.width == 0 || bounds.height == 0) {
	    return;
	}

	double[] pCoords = new double[4];
	// Transforms two points, four doubles, from coords into pCoords, leaving coords untouched for
	// later fills.
	transform.transform(coords, 0, pCoords, 0, 2);	  

	//Change to java coordinates
	pCoords[1] = pageHeight - pCoords[1];
	pCoords[3] = pageHeight - pCoords[3];

	// Axis length in device space, the divisor that turns a projected distance into a 0..1
	// position.
	double pDist = Point2D.distance(pCoords[0],pCoords[1],pCoords[2],pCoords[3]);

	// TYPE_INT_RGB has no alpha, so each setPixel call takes exactly three components.
	BufferedImage img = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_RGB);
	WritableRaster raster = img.getRaster();

	// When the axis is horizontal or vertical, compute one color per pixel column/row.

	try {
	    // A horizontal axis makes t depend only on x, so the function is evaluated once per
	    // column; a 200x50 box needs 200 evaluations instead of 10000.
	    if (pCoords[1] == pCoords[3]) {
		for (int x = 0; x < bounds.getWidth(); x++) {				
		    double t = computeT(x + bounds.x, bounds.y, pCoords, pDist);

		    float[] colorVals = function.evaluate(new float[]{(float)t});
		    Color color = colorSpace.toColor(colorVals);

		    // draw the pixel with the color
		    for (int y = 0; y < bounds.getHeight(); y++) {				    
			raster.setPixel(x, y, new int[]{ color.getRed(), color.getGreen(), color.getBlue() });
		    }
		}
	    } else if (pCoords[0] == pCoords[2]) {
		// vertical line
		for (int y = 0; y < bounds.getHeight(); y++) {				
		    // A vertical axis makes t depend only on y, so each row is evaluated once and filled
		    // across.
		    double t = computeT(bounds.x, y + bounds.y, pCoords, pDist);

		    float[] colorVals = function.evaluate(new float[]{(float)t});
		    Color color = colorSpace.toColor(colorVals);

		    // draw the pixel with the color
		    for (int x = 0; x < bounds.getWidth(); x++) {				    
			raster.setPixel(x, y, new int[]{ color.getRed(), color.getGreen(), color.getBlue() });
		    }
		}
	    } else {
		// A slanted axis needs one function evaluation per pixel.
		for (int y = 0; y < bounds.getHeight(); y++) {
		    for (int x = 0; x < bounds.getWidth(); x++) {				
			double t = computeT(x + bounds.x, y + bounds.y, pCoords, pDist);

			float[] colorVals = function.evaluate(new float[]{(float)t});
			Color color = colorSpace.toColor(colorVals);

			// plot the pixel with the color
			raster.setPixel(x, y, new int[]{ color.getRed(), color.getGreen(), color.getBlue() });
		    }
		}
	    }

	    // draw the image to the clipped area
	    g.drawImage(img, bounds.x, bounds.y, null);
	} catch (Throwable t) {
	    // Any failure in the function or the colour conversion is printed, and since drawImage
	    // comes last nothing is drawn.
	    t.printStackTrace();
	}
    }

    /**
     * Axis (0,0)-(100,0) and pixel (25,40) give a perpendicular squared distance of 1600 and an
     * end-point squared distance of 2225, so the projection is sqrt(625) = 25, positive by the dot
     * product, and t = 0.25; pixel (-10,5) projects to -10 and clamps to t = 0.
     */
    private double computeT(double x, double y, double[] pCoords, double pDist) {
	// compute the squared distance of pixel to the line
	double userDist = Line2D.ptLineDistSq(pCoords[0], pCoords[1], pCoords[2], pCoords[3], x, y);

	// signed distance from the axis start to the pixel's projection on the axis
	userDist = Math.copySign(Math.sqrt(Point2D.distanceSq(x, y, pCoords[0], pCoords[1]) - userDist),
		(x - pCoords[0]) * (pCoords[2] - pCoords[0]) + (y - pCoords[1]) * (pCoords[3] - pCoords[1]));

	// position along the axis, clamped to [0, 1]
	double t = Math.max(0, Math.min(1.0, userDist/pDist));

	//transform between domains
	return domain[0] + (domain[1] - domain[0]) * t;
    }
	  
}
