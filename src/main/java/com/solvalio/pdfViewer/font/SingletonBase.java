/*
 * Holds the metrics and embedded font streams read from a PDF font descriptor dictionary. The
 * public constructor reads every entry once and rejects a dictionary without ascent, descent or a
 * bounding box. The getters only return the stored values. PdfFont keeps one as its descriptor,
 * and SystemFont and Type1Font read its ascent and descent when building their scales.
 */
package com.solvalio.pdfViewer.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.PdfUtils;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class SingletonBase {

	protected int ascent;
	protected int descent;
	protected int capHeight;
	protected int flags;
	protected Rectangle fontBBox;
	protected int stemH;
	protected double stemV;
	protected int leading;
	protected int italicAngle;
	protected int maxWidth;
	protected int missingWidth;
	protected int avgWidth;
	protected int xHeight;
	private StreamObject fontFile;
	private StreamObject fontFile2;
	private StreamObject fontFile3;
	
	/** One pixel placeholder image. */
	protected static BufferedImage placeholderImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_BGR);

	/**
	 * Leaves every field at its default: zero metrics, a null bounding box and no font streams,
	 * with stemV at 0 rather than the 125 that the dictionary constructor applies.
	 */
	protected SingletonBase() {
	}

	public SingletonBase(PdfDictionary fontDictionary) throws PDFException {

		// An absent entry yields -1 from readInt, which is what these two checks reject.
		ascent = readInt(fontDictionary.get("ascent"));
		if (ascent == -1)
			throw new PDFException("Missing Font Ascent");

		descent = readInt(fontDictionary.get("descent"));
		if (descent == -1)
			throw new PDFException("Missing Font Descent");

		capHeight = readInt(fontDictionary.get("capheight"));
		flags = readInt(fontDictionary.get("flags"));

		// A fontbbox that resolves to something other than an ArrayObject fails the cast with a
		// ClassCastException rather than the PDFException below.
		ArrayObject bbox = (ArrayObject) PdfObject.resolve(fontDictionary.get("fontbbox"));
		if (bbox == null) {
			throw new PDFException("Missing font bbox.");
		}
		// The four array entries are passed in order as the Rectangle's x, y, width and height.
		fontBBox = new Rectangle(PdfUtils.toInt(bbox.getElement(0)), PdfUtils.toInt(bbox.getElement(1)), PdfUtils
				.toInt(bbox.getElement(2)), PdfUtils.toInt(bbox.getElement(3)));

		stemH = readInt(fontDictionary.get("stemh"));
		leading = readInt(fontDictionary.get("leading"));
		italicAngle = readInt(fontDictionary.get("italicangle"));
		maxWidth = readInt(fontDictionary.get("maxwidth"));
		missingWidth = readInt(fontDictionary.get("missingwidth"));
		avgWidth = readInt(fontDictionary.get("avgwidth"));
		xHeight = readInt(fontDictionary.get("xheight"));
		
		// StemV defaults to 125 and is replaced only by a value within 0 to 1000; for example,
		// StemV 1200 or -5 leaves 125.
		stemV = 125;
		if (fontDictionary.get("StemV") != null){
			stemV = PdfUtils.toDouble(fontDictionary.get("StemV"));
			if (stemV > 1000 || stemV < 0){
				stemV = 125;
			}
		}
		
		// Each stream is null when its entry is absent; a value that is not a stream fails the
		// cast.
		fontFile = (StreamObject)PdfObject.resolve(fontDictionary.get("fontfile"));
		fontFile2 = (StreamObject)PdfObject.resolve(fontDictionary.get("fontfile2"));
		fontFile3 = (StreamObject)PdfObject.resolve(fontDictionary.get("fontfile3"));
	}

	/**
	 * Absent entries become -1, which readers of the getters must treat as missing; present values
	 * go through PdfUtils.toInt.
	 */
	public int readInt(PdfObject val) {
		if (val != null)
			return PdfUtils.toInt(val);
		return -1;
	}
	
	public int getAscent() {
		return ascent;
	}
	
	public int getAvgWidth() {
		return avgWidth;
	}

	public Rectangle getFontBBox() {
		return fontBBox;
	}
	
	public int getCapHeight() {
		return capHeight;
	}

	public int getDescent() {
		return descent;
	}
	
	public int getFlags() {
		return flags;
	}
	
	public int getItalicAngle() {
		return italicAngle;
	}
	
	public int getLeading() {
		return leading;
	}
	
	public int getMaxWidth() {
		return maxWidth;
	}
	
	public int getMissingWidth() {
		return missingWidth;
	}
	
	public int getStemH() {
		return stemH;
	}
	
	public int getXHeight() {
		return xHeight;
	}
	
	public double getStemV() {
		return stemV;
	}
	
	public StreamObject getFontFile() {
		return fontFile;
	}
	
	public StreamObject getFontFile2() {
		return fontFile2;
	}
	
	public StreamObject getFontFile3() {
		return fontFile3;
	}
}
