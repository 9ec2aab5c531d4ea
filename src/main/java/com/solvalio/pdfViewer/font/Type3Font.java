package com.solvalio.pdfViewer.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdf.ui.TextSearcher;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.content.GraphicsState;
import com.solvalio.pdfViewer.content.OperatorInterpreter;
import com.solvalio.pdfViewer.content.PageResources;
import com.solvalio.pdfViewer.charstring.FontEncoding;
import com.solvalio.pdfViewer.operations.Type3Width;
import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;

import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Type 3 glyphs are kept as interpreted operator lists keyed by glyph name. A character code
 * reaches its glyph only through charNames, which is filled from the Encoding Differences array.
 */
public class Type3Font extends PdfFont {
	private AffineTransform fontMatrix;
	private Hashtable glyphs;
	private Hashtable glyphWidths;
	private double fontSize;
	private String charNames[] = new String[256];
	private Rectangle2D bounds;

	/**
	 * fontSize must be assigned before loadGlyphs, because every glyph procedure is interpreted
	 * with this size.
	 */
	public Type3Font(PdfDictionary fontDictionary, String fontName, FontEncoding enc, double fontSize,
			AnnotationContext tctxt) throws PDFException {
		super(fontName, enc);
		this.fontSize = fontSize;

		ArrayObject matrix = (ArrayObject) PdfObject.resolve(fontDictionary.get("fontmatrix"));
		// The six FontMatrix entries [a b c d e f] map onto AffineTransform's (m00, m10, m01, m11,
		// m02, m12) in the same order. The matrix maps glyph space to text space.
		fontMatrix = new AffineTransform(PdfUtils.toDouble(matrix.getElement(0)),
				PdfUtils.toDouble(matrix.getElement(1)), PdfUtils.toDouble(matrix.getElement(2)),
				PdfUtils.toDouble(matrix.getElement(3)), PdfUtils.toDouble(matrix.getElement(4)),
				PdfUtils.toDouble(matrix.getElement(5)));

		ArrayObject box = (ArrayObject) PdfObject.resolve(fontDictionary.get("fontbbox"));
		bounds = new Rectangle2D.Double(PdfUtils.toDouble(box.getElement(0)), PdfUtils.toDouble(box.getElement(1)),
				PdfUtils.toDouble(box.getElement(2)) - PdfUtils.toDouble(box.getElement(0)),
				PdfUtils.toDouble(box.getElement(3)) - PdfUtils.toDouble(box.getElement(1)));

		loadGlyphs(fontDictionary, tctxt);
		
		// The bbox is moved from glyph space into text space, so ascent and descent are not scaled
		// by fontSize. For example, bbox [0 -200 1000 800] with a 0.001 matrix gives maxY 0.8 and
		// minY -0.2.
		if (fontMatrix != null) {
			bounds = fontMatrix.createTransformedShape(bounds).getBounds2D();
		}
	}

	private Type3Font(String fn, FontEncoding enc, float sz, AffineTransform fontMatrix, Hashtable glyphs,
			Hashtable glyphWidths, String charNames[], Rectangle2D bounds) {
		super(fn, enc);
		this.fontSize = sz;
		this.fontMatrix = fontMatrix;
		this.glyphs = glyphs;
		this.glyphWidths = glyphWidths;
		this.charNames = charNames;
		this.bounds = bounds;
	}

	/**
	 * @see com.solvalio.pdfViewer.font.PdfFont#derive(float)
	 */
	@Override
	public PdfFont derive(float newSize) {
		// The derived font shares the glyph tables, names, matrix and bounds with this one. Its
		// glyph operators keep the size they were interpreted at.
		return new Type3Font(getName(), getProgram(), newSize, fontMatrix, glyphs, glyphWidths, charNames, bounds);
	}

	@Override
	public double drawText(char text[], Graphics2DAdapter g2d, GraphicsState gstate, Stroke stroke) {
		
		// Save the original transform
		AffineTransform oldTransform = g2d.graphics.getTransform();

		// The glyph operators are in glyph space, so the font matrix and then the size are applied
		// before any glyph draws.
		g2d.graphics.transform(fontMatrix);
		g2d.graphics.scale(fontSize, fontSize);
		
		double dx = 0;
		for (int i = 0; i < text.length; i++) {
			// Draw the glyph
			double w = 0;

			// Determine the correct glyph name
			String glyphName = glyphNameFor(text[i]);
			if (glyphName != null) {
				Vector ops = (Vector) glyphs.get(glyphName);
				if (ops != null) {
					// Run through all of the operators
					for (int j = 0; j < ops.size(); j++) {
						PageObject op = (PageObject) ops.elementAt(j);
						if (op instanceof Type3Width) {
							// A d0/d1 width operator sets the advance. If a procedure holds
							// several, the last one wins. A glyph without one advances only by
							// spacing.
							w = ((Type3Width) op).getWidth();
						} else {
							op.draw(g2d);
						}
					}
				}
			}
			// Translation happens in glyph space, so text-space spacing is divided by the matrix x
			// scale and the size. With w=500, scaleX 0.001, size 10 and char spacing 2, w becomes
			// 700 and contributes 0.7 to the result.
			w += gstate.getCharSpacing() / (fontMatrix.getScaleX() * fontSize); 
			if (text[i] == ' ') {
				w += gstate.getWordSpacing() / (fontMatrix.getScaleX() * fontSize);
			}
			dx += w;
			
			// Move over for the next glyph
			g2d.graphics.translate(w, 0);
		}

		// Restore to the old transform
		g2d.graphics.setTransform(oldTransform);
		// The returned advance is scaled by the font matrix only, not by fontSize.
		return dx * fontMatrix.getScaleX();
	}

	@Override
	public TextSearcher layoutText(char text[], GraphicsState gstate) {
		double dx = 0;
		
		Vector<Double> positions = new Vector<Double>();

		for (int i = 0; i < text.length; i++) {
			double w = 0;

			// Determine the correct glyph name
			String glyphName = glyphNameFor(text[i]);
			if (glyphName != null) {
				Vector ops = (Vector) glyphs.get(glyphName);
				if (ops != null) {
					// Run through all of the operators
					for (int j = 0; j < ops.size(); j++) {
						PageObject op = (PageObject) ops.elementAt(j);
						if (op instanceof Type3Width) {
							w = ((Type3Width) op).getWidth();
						}
					}
				}
			}
			
			
			// Each entry is the glyph's starting offset, recorded before its own advance. Widths
			// here are raw glyph-space units with spacing added unconverted.
			positions.add(new Double(dx));
			w += gstate.getCharSpacing(); 
			if (text[i] == ' ') {
				w += gstate.getWordSpacing();
			}
			dx += w;
		}
		
		// Without a ToUnicode map, the encoded codes become the searchable text.
		if (getCMap() == null) {
			char[] tmp = encode(text);
			return new TextSearcher(new String(tmp), dx, positions, getAscent(), getDescent(), charWidth(' '));
		} 
		
		
		String uni = getCMap().toUnicode(text);
		return new TextSearcher(uni, dx, positions, getAscent(), getDescent(), charWidth(' '));
	}

	public double charWidth(char c) {
		// Determine the correct glyph name
		String glyphName = glyphNameFor(c);
		double w = 0;
		if (glyphName != null) {
			Vector ops = (Vector) glyphs.get(glyphName);
			if (ops != null) {
				// Run through all of the operators
				for (int j = 0; j < ops.size(); j++) {
					PageObject op = (PageObject) ops.elementAt(j);
					if (op instanceof Type3Width) {
						w = ((Type3Width) op).getWidth();
					}
				}
			}
		}
		
		Point2D.Double w2 = new Point2D.Double(w, 0); 
		AffineTransform at = new AffineTransform(fontMatrix);
		at.scale(fontSize, fontSize);
		// Only the x component is returned. A width of 500 with a 0.001 matrix at size 12 gives
		// 6.0.
		at.transform(w2, w2);
		return w2.getX();
	}
	
	/**
	 * @see com.solvalio.pdfViewer.font.PdfFont#measureText(char[], com.solvalio.pdfViewer.content.GraphicsState)
	 */
	@Override
	public double measureText(char sb[], GraphicsState gs) {
		double dx = 0;
		
		for (int i = 0; i < sb.length; i++) {
			double w = 0;

			// Determine the correct glyph name
			String glyphName = glyphNameFor(sb[i]);
			if (glyphName != null) {
				Vector ops = (Vector) glyphs.get(glyphName);
				if (ops != null) {
					// Run through all of the operators
					for (int j = 0; j < ops.size(); j++) {
						PageObject op = (PageObject) ops.elementAt(j);
						if (op instanceof Type3Width) {
							w = ((Type3Width) op).getWidth();
						}
					}
				}
			}
			w += gs.getCharSpacing() / (fontMatrix.getScaleX() * fontSize); 
			if (sb[i] == ' ') {
				w += gs.getWordSpacing() / (fontMatrix.getScaleX() * fontSize);
			}
			dx += w;
		}		
		
		// Spacing is converted to glyph units before the whole run is transformed, so it comes out
		// unscaled by the matrix and size.
		Point2D.Double w2 = new Point2D.Double(dx, 0); 
		AffineTransform at = new AffineTransform(fontMatrix);
		at.scale(fontSize, fontSize);
		at.transform(w2, w2);
		return w2.getX();
	}

	@Override
	public double getHeight3() {
		return bounds.getHeight();
	}
	
	@Override
	public double getAscent() {
		return bounds.getMaxY();
	}
	
	@Override
	public double getDescent() {
		// Negated so that a box extending below the baseline gives a positive descent.
		return -bounds.getMinY();
	}
	
	public double getSize() {
		return fontSize;
	}

	private String glyphNameFor(char c) {
		// Codes of 256 and above have no name. They draw nothing and have zero glyph width.
		if (c < charNames.length) {
			return charNames[c];
		}
		return null;
	}
	
	
	/**
	 * Loads the glyphs associated with this type 3 font.
	 * @param dictionary
	 * @throws PDFException
	 */
	private void loadGlyphs(PdfDictionary dictionary, AnnotationContext tctxt) throws PDFException {
		// Get the character procs
		PdfDictionary charProcs = (PdfDictionary) PdfObject.resolve(dictionary.get("charprocs"));

		// Get the encoding dictionary
		ArrayObject differences = (ArrayObject) PdfObject.resolve(((PdfDictionary) PdfObject.resolve(
				dictionary.get("Encoding"))).get("Differences"));

		// Build a page resources for the used resources dictionary
		PageResources resources = new PageResources(null, (PdfDictionary) PdfObject.resolve(dictionary
				.get("Resources")));

		// Parse the encoding dictionary for the encoding vector
		int code = PdfUtils.toInt(differences.getElement(0));

		charNames = new String[256];
		glyphs = new Hashtable();
		glyphWidths = new Hashtable();

		// Element 0 is the first code. After it, a number resets the code and each name takes the
		// current code, then increments it. For example, [32 /a /b 40 /c] gives 32=a, 33=b, 40=c.
		for (int i = 1; i < differences.size(); i++) {
			PdfObject dif = differences.getElement(i);
			if (dif instanceof NumberObject) {
				code = PdfUtils.toInt(dif);
			} else {
				// Record the name of the character
				String name = ((PdfName) dif).getName();
				// An out-of-range code still has its procedure interpreted and still advances.
				if (code >= 0 && code < charNames.length) {
					charNames[code] = name;
				}

				// Get the character procedure
				StreamObject cp = (StreamObject) PdfObject.resolve(charProcs.getObject(name));
				// Names without a CharProcs entry get no operators, so they draw nothing.
				if (cp != null) {
					// Run the operators for the char proc glyph
					Vector procs = new Vector();
					procs.addElement(cp);
	
					// Make an operators interpreter for the logic
					OperatorInterpreter opi = new OperatorInterpreter((float) fontSize, resources, tctxt);
					opi.interpret(procs, null);
	
					// Record the operators
					glyphs.put(name, opi.getCommands());
					
					// Record the glyphs width
					glyphWidths.put(name, cp.getDecodedBytes());
				}

				// Increment the code
				code++;
			}
		}
	}

	/**
	 * Widths are in thousandths of text space; 500 at size 12 becomes 6.0.
	 */
	public void setWidths(int fc, int lc, int[] w) {
		firstChar = fc;
		lastChar = lc;
		if (w != null) {
			widths = new double[w.length];
			for (int i = 0; i < w.length; i++) {
				widths[i] = w[i] * getSize() / 1000.0;
			}
		}
	}
}
