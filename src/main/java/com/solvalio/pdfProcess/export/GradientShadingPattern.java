package com.solvalio.pdfProcess.export;

import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.BooleanObject;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.RealObject;

import java.awt.GradientPaint;

/*
 * this is used to represent a Shading Pattern of type axial (used for gradients) in the PDF output stream.
 * It is a PDF dictionary, so it can be used as a PDF object, and it builds axial shading only.
 */

public class GradientShadingPattern extends PdfDictionary {
	private String name;
	private GradientPaint paint;
	
	private static final String TYPE_KEY = "Type"; //$NON-NLS-1$
	private static final String PATTERN_TYPE_KEY = "PatternType"; //$NON-NLS-1$
	private static final String SHADING_KEY = "Shading"; //$NON-NLS-1$
	private static final String SHADING_TYPE_KEY = "ShadingType"; //$NON-NLS-1$
	private static final String COLOR_SPACE_KEY = "ColorSpace"; //$NON-NLS-1$
	private static final String COORDS_KEY = "Coords"; //$NON-NLS-1$
	private static final String EXTEND_KEY = "Extend"; //$NON-NLS-1$
	
	public GradientShadingPattern(String name, GradientPaint paint, double height) {
		this.name = name;
		this.paint = paint;
		
		// PatternType 2 marks a shading pattern; the shading dictionary comes from the paint and
		// the page height used to flip y.
		put(TYPE_KEY, new PdfName("Pattern")); //$NON-NLS-1$
		put(PATTERN_TYPE_KEY, new NumberObject(2));
		put(SHADING_KEY, buildShadingDictionary(paint, height));
	}
 	
	public String getName() {
		return name;	
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public GradientPaint getPaint() {
		return paint;	
	}
	
	/**
	 * Builds an axial (type 2) shading in DeviceRGB between the two gradient points.
	 */
	private PdfDictionary buildShadingDictionary(GradientPaint paint, double height) {
		
		PdfDictionary shading = new PdfDictionary();
		
		shading.put(SHADING_TYPE_KEY, new NumberObject(2));
		shading.put(COLOR_SPACE_KEY, new PdfName("DeviceRGB")); //$NON-NLS-1$
		
		/*
		 * NOTE NOTE On Note:
		 * In Java 2D, the origin of the coordinate system is the top-left, with the y axis positive pointing down.
		 * In PDF, the origin of the coordinate system is the bottom-left, with the y axis positive pointing up.
		 * Thus we have to flip the y coordinates so the gradient in Java 2D matches the gradient in a PDF document
		 */
		ArrayObject coords = new ArrayObject();
		// Coords are read from the stored paint field, which the constructor sets before this is
		// called, not from the parameter.
		coords.addElement(new RealObject(this.paint.getPoint1().getX()));
		// The y values are flipped against the given height: with height 800, a point at y 100
		// becomes 700.
		coords.addElement(new RealObject(height - this.paint.getPoint1().getY()));
		coords.addElement(new RealObject(this.paint.getPoint2().getX()));
		coords.addElement(new RealObject(height - this.paint.getPoint2().getY()));
		shading.put(COORDS_KEY, coords);
		
		PdfDictionary function = new PdfDictionary();
		// Type 2 is an exponential interpolation function; with N set to 1 below, the colour moves
		// linearly from C0 to C1 over the domain 0 to 1.
		function.put("FunctionType", new NumberObject(2)); // NOTE NOTE: Annnnnd we don't support other functions yet.. //$NON-NLS-1$

		ArrayObject domain = new ArrayObject();
		domain.addElement(new NumberObject(0));
		domain.addElement(new NumberObject(1));
		function.put("Domain", domain); //$NON-NLS-1$
		
		ArrayObject c0 = new ArrayObject();
		// Only the first three components are written, to match DeviceRGB; getComponents also
		// returns alpha, which is dropped here, so transparent gradient colours come out opaque.
		float components[] = this.paint.getColor1().getComponents(null);
		
		c0.addElement(new RealObject(components[0]));
		c0.addElement(new RealObject(components[1]));
		c0.addElement(new RealObject(components[2]));
		
		function.put("C0", c0); //$NON-NLS-1$
		
		ArrayObject c1 = new ArrayObject();
		components = this.paint.getColor2().getComponents(null);
		
		c1.addElement(new RealObject(components[0]));
		c1.addElement(new RealObject(components[1]));
		c1.addElement(new RealObject(components[2]));
		
		function.put("C1", c1);
		
		function.put("N", new NumberObject(1));

		shading.put("Function", function); //$NON-NLS-1$
				
		ArrayObject extend = new ArrayObject();
		// Both ends extend, so past each end point the area is filled with that end's colour
		// instead of being left unpainted.
		extend.addElement(new BooleanObject(true));
		extend.addElement(new BooleanObject(true));

		shading.put(EXTEND_KEY, extend);
				
		return shading;
	}
	
	/**
	 * Two paints match when both colours and both points are equal; the cyclic flag is not
	 * compared. A null argument throws NullPointerException.
	 */
	public static boolean equalPaints(GradientPaint paint, GradientPaint paint1) {
		if (paint.getColor1().equals(paint1.getColor1()) &&
				paint.getColor2().equals(paint1.getColor2()) &&
				paint.getPoint1().equals(paint1.getPoint1()) &&
				paint.getPoint2().equals(paint1.getPoint2())) {
			return true;
		}
		return false;
	}
}
