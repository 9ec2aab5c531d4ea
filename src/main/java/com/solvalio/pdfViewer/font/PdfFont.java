package com.solvalio.pdfViewer.font;

import com.solvalio.pdf.ui.TextSearcher;
import com.solvalio.pdfViewer.charstring.FontEncoding;
import com.solvalio.pdfViewer.content.GraphicsState;
import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;

import java.awt.Stroke;

/**
 * Base class for all font kinds. widths is indexed from firstChar, and lastChar bounds the codes
 * it covers.
 */
public abstract class PdfFont {
    /**
     * The font program for this font.
     */
    protected FontEncoding program;

    /**
     * This object's name.
     */
    protected String name;
    protected double[] widths;
    protected int lastChar;
    protected int firstChar;
    protected ToUnicodeCMap cMap;
    protected SingletonBase descriptor;
	/**
	 * -1 marks that no missing width has been set.
	 */
	protected double missingWidth = -1;

    /**
     * Construct a PdfFont.
     *
     * @param fn
     * @param program
     */
    protected PdfFont(String fn, FontEncoding program) {
        this.program = program;

        name = fn;
    }

    /**
     * Retrieves a font of the given size for this instance.
     * @param newSize - the size you want of the font.
     * @return - a font instance with the given size.
     */
    public abstract PdfFont derive(float newSize);

    /**
     * Get the name of this font.
     *
     * @return The name of this font.
     */
    public String getName() {
        return name;
    }

    /**
     * Get the font program that describes the glyphs of this font.
     *
     * @return The font program that describes the glyphs of this font.
     */
    public FontEncoding getProgram() {
        return program;
    }


    /**
     * getSize is called here, so a subclass's size must already be set. Each width of 500 at size
     * 12 becomes 6.0.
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
    
    public void setMissingWidth(int missingWidth) {
    	this.missingWidth = missingWidth * getSize() / 1000.0;
    }
    
    public void setDescriptor(SingletonBase descriptor) {
    	this.descriptor = descriptor;
    }

    public char[] encode(char[] in) {
        if (program == null) {
            return in;
        }
        return program.mapCodes(in);
    }
    
    
    public void setCMap(ToUnicodeCMap cMap) {
		this.cMap = cMap;
	}
    
    public ToUnicodeCMap getCMap() {
		return cMap;
	}

    public abstract double getSize();
    public abstract double drawText(char[] text, Graphics2DAdapter g2, GraphicsState t1, Stroke stroke);
    public abstract double measureText(char text[], GraphicsState gs);
    public abstract TextSearcher layoutText (char []text, GraphicsState gs);
    public abstract double charWidth(char code);
    public abstract double getHeight3();
	public abstract double getAscent();
	public abstract double getDescent();

	/**
	 * The order is the Widths entry, then the missing width, then the font's own advance. The
	 * length check covers a Widths array shorter than lastChar-firstChar+1.
	 */
	protected double widthOf(char c, double advance) {
		if (widths != null && c >= firstChar && c <= lastChar && c - firstChar < widths.length) {
			return widths[c - firstChar];
		}
		if (missingWidth != -1) {
			return missingWidth;
		}
		
		return advance;
	}
	
	/**
	 * Calculates the average glyph width for this font.
	 * @return - a double representation of the average width.
	 */
	public double averageWidth() {
		// With no Widths array, the missing width is returned, or 0 when none is set.
		if (widths == null) {
			if (missingWidth != -1) {
				return missingWidth;
			} else {
				return 0;
			}
		}
		
		double w = 0;
		
		for (int i = 0; i < widths.length; i++) {
			w += widths[i];
		}
		
		return w / widths.length;
	}
}
