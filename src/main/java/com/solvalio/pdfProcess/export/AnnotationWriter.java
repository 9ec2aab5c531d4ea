/*
 * Turns annotation objects into PDF annotation dictionaries, mainly for writing them out.
 * createDictionary builds the base entries, and writeAnnotation then adds the common entries plus
 * those of each annotation kind. Along the way it uses helpers for colours, border styles,
 * contents and generated appearance streams. writeAnnotation converts y values as height minus y.
 * For example, with a page height of 792, a point at y 100 is written as 692. copyForExport builds
 * a shallow copy of a stored dictionary, and textPosition computes where to place a single line of
 * text inside a box.
 */
package com.solvalio.pdfProcess.export;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.Circle;
import com.solvalio.pdf.annotations.FileAttachment;
import com.solvalio.pdf.annotations.FreeText;
import com.solvalio.pdf.annotations.Ink;
import com.solvalio.pdf.annotations.Line;
import com.solvalio.pdf.annotations.Link;
import com.solvalio.pdf.annotations.MarkUpText;
import com.solvalio.pdf.annotations.Polyline;
import com.solvalio.pdf.annotations.RubberStamp;
import com.solvalio.pdf.annotations.Sound;
import com.solvalio.pdf.annotations.Square;
import com.solvalio.pdf.annotations.Text;
import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.BooleanObject;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.RealObject;
import com.solvalio.pdf.ui.DateUtil;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdf.ui.TextEncoder;
import com.solvalio.pdfProcess.PDFDocument;
import com.solvalio.pdfViewer.actions.Action;
import com.solvalio.pdfViewer.font.PdfFont;
import com.solvalio.pdfViewer.content.GraphicsState;
import com.solvalio.pdfViewer.sound.ActionUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

public class AnnotationWriter {

	/**
	 * The M and T entries come straight from the annotation with no null check. When
	 * writeAnnotation later runs on this dictionary, it replaces these entries or removes them if
	 * the value is null.
	 */
	public static PdfDictionary createDictionary(Annotation a, PdfDictionary page) {
		PdfDictionary d = new PdfDictionary();
		d.put("Type", new PdfName("Annot"));
		d.put("Subtype", new PdfName(a.getSubtype()));
		d.put("P", new PdfReference(page));
		d.put("M", DateUtil.toPdfDate(a.getCreationDate()));
		d.put("T", new PdfString(a.getCreator()));
		d.put("F", new NumberObject(a.getFlags()));
		return d;
	}

	/**
	 * Common entries come first, then a chain of instanceof tests picks the kind-specific entries.
	 * Only the first matching branch runs. Text, Line, Ink, Polyline and MarkUpText flip their y
	 * values against height. An unmatched kind throws PDFException after the common entries have
	 * already been put into annot.
	 */
	public static void writeAnnotation(Annotation a, PdfDictionary annot, double height, PdfDictionary page,
			PDFDocument doc) throws PDFException {
		/* all annotations */
		if (a.getRectangle() != null)
			annot.put("Rect", DateUtil.toPdfRect(a.getRectangle(), height));
		// M, T and IC are removed when their value is null, so a reused dictionary does not keep a
		// stale value. Rect and NM are only ever added, never removed.
		if (a.getName() != null)
			annot.put("NM", new PdfString(a.getName()));
		if (a.getCreationDate() != null)
			annot.put("M", DateUtil.toPdfDate(a.getCreationDate()));
		else
			annot.remove("M");
		if (a.getCreator() != null)
			annot.put("T", new PdfString(a.getCreator()));
		else
			annot.remove("T");
		annot.put("F", new NumberObject(a.getFlags()));

		if (a instanceof Sound) {
			Sound s = (Sound) a;
			annot.put("C", colorArray(s.getColor()));

			byte[] soundContent = s.getContent();
			if (soundContent != null) {
				AudioFormat format = s.getFormat();
				// The frame count is the byte length divided by the frame size. For example, 8000
				// bytes at 4 bytes per frame gives 2000 frames.
				int numFrames = soundContent.length / format.getFrameSize();
				AudioInputStream soundStream = new AudioInputStream(new ByteArrayInputStream(soundContent), format,
						numFrames);
				SoundObject stream = new SoundObject(soundStream);
				annot.put("Sound", new PdfReference(stream));
			}
		} else if (a instanceof Text) {
			Text t = (Text) a;
			writeContents(annot, t.getContents());
			annot.put("Open", new BooleanObject(t.isInitialOpen()));
			annot.put("Name", new PdfName(((Text) a).getIconName()));
			annot.put("C", colorArray(t.getColor()));
			annot.put("CA", new RealObject(a.getOpacity()));
		} else if (a instanceof FreeText) {
			writeFreeText((FreeText) a, annot, doc);
		} else if (a instanceof Line) {
			Line l = (Line) a;
			writeContents(annot, l.getContents());
			// L holds x1, y1, x2, y2 with both y values flipped. With height 792, a line from
			// (10,100) to (50,300) is written as [10 692 50 492].
			ArrayObject line = new ArrayObject();
			line.addElement(new RealObject(l.getX1()));
			line.addElement(new RealObject(height - l.getY1()));
			line.addElement(new RealObject(l.getX2()));
			line.addElement(new RealObject(height - l.getY2()));
			annot.put("L", line);
			annot.put("C", colorArray(l.getColor()));
			annot.put("BS", borderStyle(l.getStroke()));
			annot.put("CA", new RealObject(a.getOpacity()));
			ArrayObject le = new ArrayObject();
			le.addElement(new PdfName(l.getLineStartStyleString()));
			le.addElement(new PdfName(l.getLineEndStyleString()));
			annot.put("LE", le);
		} else if (a instanceof Square) {
			Square s = (Square) a;
			writeContents(annot, s.getContents());
			annot.put("CA", new RealObject(a.getOpacity()));
			annot.put("C", colorArray(s.getColor()));
			annot.put("BS", borderStyle(s.getStroke()));
			if (s.getInternalColor() != null)
				annot.put("IC", colorArray(s.getInternalColor()));
			else
				annot.remove("IC");
		} else if (a instanceof Circle) {
			Circle c = (Circle) a;
			writeContents(annot, c.getContents());
			annot.put("CA", new RealObject(a.getOpacity()));
			annot.put("C", colorArray(c.getColor()));
			annot.put("BS", borderStyle(c.getStroke()));
			if (c.getInternalColor() != null)
				annot.put("IC", colorArray(c.getInternalColor()));
			else
				annot.remove("IC");
		} else if (a instanceof Ink) {
			Ink i = (Ink) a;
			writeContents(annot, i.getContents());
			annot.put("CA", new RealObject(a.getOpacity()));
			annot.put("C", colorArray(i.getColor()));
			annot.put("BS", borderStyle(i.getStroke()));
			ArrayObject inklist = new ArrayObject();
			// Each element of the vector is itself a vector of Point2D. Each inner vector becomes
			// one flat array of x, y pairs inside InkList.
			Vector lines = i.getPolylines();
			for (int j = 0; j < lines.size(); j++) {
				ArrayObject inkpoints = new ArrayObject();
				Vector points = (Vector) lines.get(j);
				for (int k = 0; k < points.size(); k++) {
					Point2D p = (Point2D) points.get(k);
					inkpoints.addElement(new RealObject(p.getX()));
					inkpoints.addElement(new RealObject(height - p.getY()));
				}
				inklist.addElement(inkpoints);
			}
			annot.put("InkList", inklist);
		} else if (a instanceof Polyline) {
			Polyline p = (Polyline) a;
			writeContents(annot, p.getContents());
			annot.put("CA", new RealObject(p.getOpacity()));
			annot.put("C", colorArray(p.getColor()));
			annot.put("BS", borderStyle(p.getStroke()));
			if (p.getInternalColor() != null)
				annot.put("IC", colorArray(p.getInternalColor()));
			else
				annot.remove("IC");
			ArrayObject vertices = new ArrayObject();
			Vector points = p.getVertices();
			for (int j = 0; j < points.size(); j++) {
				Point2D pt = (Point2D) points.get(j);
				vertices.addElement(new RealObject(pt.getX()));
				vertices.addElement(new RealObject(height - pt.getY()));
			}
			annot.put("Vertices", vertices);
		} else if (a instanceof Link) {
			Link l = (Link) a;
			PdfDictionary pa = null;
			// The first action goes under A, and each later action is linked from the previous
			// one's Next entry, forming a chain. If the vector is empty, no A entry is written.
			Vector actions = l.getActions();
			for (int j = 0; j < actions.size(); j++) {
				PdfDictionary ad = ActionUtil.getActionDict((Action) actions.get(j), page);
				if (pa == null) {
					annot.put("A", new PdfReference(ad));
				} else {
					pa.put("Next", new PdfReference(ad));
				}
				pa = ad;
			}
			annot.put("C", colorArray(l.getColor()));
			annot.put("BS", borderStyle(new BasicStroke((float) l.getBorderWidth())));
		} else if (a instanceof MarkUpText) {
			MarkUpText t = (MarkUpText) a;
			writeContents(annot, t.getContents());
			ArrayObject points = new ArrayObject();
			Vector ql = t.getQuadList();
			for (int j = 0; j < ql.size(); j++) {
				// Each quad is an array of four points and adds eight numbers. So two quads give a
				// QuadPoints array of 16 values.
				Point2D.Double[] r = (Point2D.Double[]) ql.get(j);
				for (int k = 0; k < 4; k++) {
					points.addElement(new RealObject(r[k].getX()));
					points.addElement(new RealObject(height - r[k].getY()));
				}
			}
			annot.put("QuadPoints", points);
			annot.put("C", colorArray(t.getColor()));
		} else if (a instanceof FileAttachment) {
			// File attachments are not written.
		} else if (a instanceof RubberStamp) {
			RubberStamp r = (RubberStamp) a;
			annot.put("CA", new RealObject(a.getOpacity()));
			writeContents(annot, r.getContents());
			if (r.getIconName() != null)
				annot.put("Name", new PdfName(((RubberStamp) a).getIconName()));
			// An appearance is generated only when the stamp has no appearance stream of its own.
			// createAppearance reads the rectangle, so the stamp must have one.
			if (r.getAppearStream() == null) {
				annot.put("AP", createAppearance(r, doc));
			}
		} else if (a instanceof Widget) {
			// Do nothing.
		} else
			throw new PDFException("Annotations of type " + a.getSubtype() + " are not supported.");

	}

	/**
	 * A copy of the annotation dictionary for an FDF file. The entries are shared, except the
	 * popup, which is copied without its page entry so that the caller can link it to the copy.
	 */
	public static PdfDictionary copyForExport(PdfDictionary annot) {
		// The loop in copyEntries copies values without cloning them, so changing a nested object
		// also changes it in annot. Only the Popup is given its own top-level dictionary.
		PdfDictionary copy = copyEntries(annot);
		PdfDictionary popup = (PdfDictionary) PdfObject.resolve(annot.get("Popup"));
		if (popup != null) {
			PdfDictionary popupCopy = copyEntries(popup);
			// The popup copy loses its P entry, so it points to no page until the caller links it.
			popupCopy.remove("P");
			copy.put("Popup", new PdfReference(popupCopy));
		}
		return copy;
	}

	private static PdfDictionary copyEntries(PdfDictionary dict) {
		PdfDictionary copy = new PdfDictionary();
		for (Enumeration<String> keys = dict.keys(); keys.hasMoreElements();) {
			String key = keys.nextElement();
			copy.put(key, dict.get(key));
		}
		return copy;
	}

	/**
	 * Builds a form XObject whose box is the annotation rectangle's width and height at the
	 * origin. It paints the annotation into the form's graphics and returns an appearance
	 * dictionary whose N entry refers to the form.
	 */
	private static PdfDictionary createAppearance(Annotation a, PDFDocument doc) throws PDFException {
		double w = a.getRectangle().getWidth();
		double h = a.getRectangle().getHeight();

		FormXObjectPage page = new FormXObjectPage(doc, null, new Rectangle2D.Double(0, 0, w, h));
		PdfDictionary form = page.getPageDictionary2();
		PdfDictionary res = new PdfDictionary();
		ArrayObject proc = new ArrayObject();
		proc.addElement(new PdfName("PDF"));

		res.put("ProcSet", proc);
		form.put("Resources", res);

		// The false argument is passed through to paint unchanged.
		a.paint(page.createGraphics(), false);

		PdfDictionary ap = new PdfDictionary();
		ap.put("N", new PdfReference(form));
		return ap;
	}

	/**
	 * Rotate is written only when it is non-zero, and C only when a colour is set. The appearance
	 * is regenerated only when the annotation is marked changed and has a font.
	 */
	private static void writeFreeText(FreeText a, PdfDictionary annot, PDFDocument doc) throws PDFException {
		FreeText t = (FreeText) a;
		writeContents(annot, t.getContents());
		annot.put("Q", new NumberObject(t.getAlignHorizontal()));
		if (t.getRotation() != 0)
			annot.put("Rotate", new NumberObject(t.getRotation()));
		annot.put("BS", borderStyle(new BasicStroke((float) t.getBorderWidth())));
		if (t.getColor() != null)
			annot.put("C", colorArray(t.getColor()));
		if (t.isChanged() && t.getFont() != null)
			annot.put("AP", createAppearance(a, doc));
	}

	/**
	 * align 2 right-aligns the text, align 1 centres it, and any other value left-aligns it with
	 * an inset of 2 plus pad. For example, with tw 100, a text width of 40 and pad 3, the x
	 * position is 5 for left, 30 for centre and 55 for right. Centred text ignores pad. The y
	 * position centres the font's getHeight3 value within th.
	 */
	public static Point2D textPosition(String text, PdfFont font, double tw, double th, double pad, int align) {
		double sw = font.measureText(TextEncoder.encode(text).toCharArray(), new GraphicsState()); /* String Width */
		double sx = 2 + pad, sy; /* X and Y position */
		if (align == 2) {
			sx = tw - sw - 2 - pad;
		} else if (align == 1) {
			sx = (tw - sw) / 2;
		}

		sy = (th - font.getHeight3()) / 2;

		return new Point2D.Double(sx, sy);
	}

	/**
	 * Keeps only the first three components returned by getComponents and drops alpha. For an sRGB
	 * colour these are red, green and blue in the range 0 to 1, so pure red becomes [1 0 0].
	 */
	private static ArrayObject colorArray(Color c) {
		ArrayObject arr = new ArrayObject();
		float[] rgb = c.getComponents(null);
		arr.addElement(new RealObject(rgb[0]));
		arr.addElement(new RealObject(rgb[1]));
		arr.addElement(new RealObject(rgb[2]));
		return arr;
	}

	/**
	 * A stroke with a dash array gets style D and copies its dashes, so {3,2} becomes D [3 2]. Any
	 * other stroke gets the solid style S. The width always comes from the stroke's line width.
	 */
	private static PdfDictionary borderStyle(BasicStroke s) {
		PdfDictionary bs = new PdfDictionary();
		bs.put("Subtype", new PdfName("Border"));
		bs.put("W", new RealObject(s.getLineWidth()));
		if (s.getDashArray() != null) {
			bs.put("S", new PdfName("D"));
			ArrayObject dot = new ArrayObject();
			for (int j = 0; j < s.getDashArray().length; j++)
				dot.addElement(new RealObject(s.getDashArray()[j]));
			bs.put("D", dot);
		} else
			bs.put("S", new PdfName("S"));

		return bs;
	}

	/**
	 * When text is null, no Contents entry is added and any existing one is left in place.
	 */
	private static void writeContents(PdfDictionary annot, String text) {
		if (text != null)
			annot.put("Contents", new PdfString(text));
	}

}
