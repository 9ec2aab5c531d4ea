/*
 * Converts between PDF annotation dictionaries, the viewer's annotation objects and XFDF XML
 * elements. On load, createAnnotation picks a builder by Subtype, then setCommonProperties copies
 * the shared entries (name, border, opacity, rectangle, actions, colour, flags, date, creator), a
 * linked popup is built recursively, and any AP dictionary becomes an AppearanceStream through
 * createAppearance. createWidget follows the same steps for form fields, choosing the widget class
 * from the field's type and sizing auto-sized fonts from the widget height. createAnnotationDict
 * turns an XFDF element into a new dictionary, and writeXFDF writes an annotation and its
 * dictionary back out, with small helpers for colours, flags, points, ink lists and hex-encoded
 * deflated data. Y values are flipped against pageHeight when moving between PDF space and viewer
 * space, for everything except widget rectangles.
 */
package com.solvalio.pdfViewer.sound;

import com.solvalio.license.DebugFlags;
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
import com.solvalio.pdf.annotations.Popup;
import com.solvalio.pdf.annotations.RubberStamp;
import com.solvalio.pdf.annotations.Sound;
import com.solvalio.pdf.annotations.Square;
import com.solvalio.pdf.annotations.Text;
import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.annotations.WidgetCheckBox;
import com.solvalio.pdf.annotations.WidgetCombo;
import com.solvalio.pdf.annotations.WidgetList;
import com.solvalio.pdf.annotations.WidgetPushButton;
import com.solvalio.pdf.annotations.WidgetRadioButton;
import com.solvalio.pdf.annotations.WidgetSignature;
import com.solvalio.pdf.annotations.WidgetText;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.form.data.CheckBoxField;
import com.solvalio.pdf.form.data.ComboBox;
import com.solvalio.pdf.form.data.FormField2;
import com.solvalio.pdf.form.data.ListBox;
import com.solvalio.pdf.form.data.PushButtonField;
import com.solvalio.pdf.form.data.RadioButtonGroup;
import com.solvalio.pdf.form.SignatureField;
import com.solvalio.pdf.form.data.TextBox;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.RealObject;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.utils.ByteArrayBuffer;
import com.solvalio.pdf.ui.DateUtil;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.actions.Action;
import com.solvalio.pdfViewer.actions.GotoPageAction;
import com.solvalio.pdfViewer.actions.HideShowAction;
import com.solvalio.pdfViewer.actions.TriggerActions;
import com.solvalio.pdfViewer.colorspace.CMYKColorSpace;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.content.CatalogWrapper;
import com.solvalio.pdfViewer.content.AppearanceRenderer;
import com.solvalio.pdfViewer.font.PdfFont;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import nanoxml.XMLElement;

/**
 * Holds only static members; the one shared value is DECIMAL_FORMAT, and every other method works
 * purely on its arguments.
 */
public class AnnotUtil {
	
	private static final String APPEARANCE_KEY = "AP";
	private static final String WIDTH_KEY = "W";
	private static final String STYLE_KEY = "S";
	private static final String BORDER_COLOR_KEY = "BC";
	private static final String BACKGROUND_KEY = "BG";
	private static final String CAPTION_KEY = "CA";
	private static final String FLAGS_KEY = "F";
	
	/**
	 * Writes at least one and at most four fraction digits, with US symbols so the separator is
	 * always a dot whatever the default locale; for example 12 becomes "12.0" and 3.14159 becomes
	 * "3.1416".
	 */
	public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.0###", new DecimalFormatSymbols(Locale.US));
	
	/**
	 * This static method converts a Pdf Dictionary into an
	 * annotation object to be added to a page. 
	 * 
	 * @param annotDict the annotation dictionary
	 * @param context used to resolve destinations and actions
	 * @param pageHeight height of the page, used to flip coordinates
	 * @param document used to build appearance streams
	 * @return the annotation, or null if the type is not handled
	 * @throws PDFException
	 */
	public static Annotation createAnnotation(PdfDictionary annotDict, CatalogWrapper context, double pageHeight,
			AnnotationContext document) throws PDFException {
		// Passes isPopup as false, so a top-level dictionary whose Subtype is Popup yields null
		// here; popups are only built when reached from their parent.
		return buildAnnotation(annotDict, context, pageHeight, document, false);
	}

	private static Annotation buildAnnotation(PdfDictionary annotDict, CatalogWrapper context, double pageHeight,
			AnnotationContext document, boolean isPopup) throws PDFException {
		// The random hex name is written into the caller's dictionary, not just the object, so
		// setCommonProperties reads it back as the annotation name and a later writeXFDF of the
		// same dictionary exports the same name.
		if (annotDict.get("NM") == null) {
			String name = PdfUtils.toHexString(PdfUtils.randomBytes());
			annotDict.put("NM", new PdfString(name.toCharArray()));
		}
		// The cast assumes Subtype is a name; a missing Subtype makes the matches calls below
		// throw a NullPointerException.
		PdfName subtype = (PdfName) annotDict.getObject("Subtype");
		// Can end up null, because createLine returns null for a missing or short L array; every
		// later step checks for null before using it.
		Annotation annotation;
		if (subtype.matches("Link")) {
			annotation = createLink(annotDict, context);
		} else if (subtype.matches("Text")) {
			annotation = createText(annotDict);
		} else if (subtype.matches("FreeText")) {
			annotation = createFreeText(annotDict);
		} else if (subtype.matches("Sound")) {
			annotation = createSound(annotDict);
		} else if (subtype.matches("Line")) {
			annotation = createLine(annotDict, pageHeight);
		} else if (subtype.matches("Square")) {
			annotation = createSquare(annotDict);
		} else if (subtype.matches("Circle")) {
			annotation = createCircle(annotDict);
		} else if (subtype.matches("Ink")) {
			annotation = createInk(annotDict, pageHeight);
		} else if (subtype.matches("Polygon") || subtype.matches("Polyline")) {
			annotation = createPolyline(annotDict, pageHeight, subtype);
		} else if (subtype.matches("Highlight") || subtype.matches("Underline")
				|| subtype.matches("StrikeOut") || subtype.matches("Squiggly")) {
			// The subtype name travels as a string so MarkUpText remembers which of the four
			// markup kinds it is; writeXFDF maps that string back to the element name.
			annotation = createMarkUpText(annotDict, pageHeight, subtype.getName());
		} else if (subtype.matches("FileAttachment")) {
			annotation = createFileAttachment(annotDict);
		} else if (subtype.matches("Stamp")) {
			annotation = createRubberStamp(annotDict);
		} else if (subtype.matches("Popup")) {
			// popups are only created through their parent annotation
			if (!isPopup) {
				return null;
			}
			annotation = createPopup(annotDict);
		} else if (subtype.matches("Widget")) {
			// Widgets are built by createWidget, which also needs the form field, so they are
			// skipped here.
			return null;
		} else {
			// unknown types are shown as stamps when they have an appearance
			if ((PdfDictionary) PdfObject.resolve(annotDict.get("AP")) == null) {
				if (DebugFlags.isDebugEnabled()) {
					System.out.println("Unsupported annotation type: " + subtype.getName());
				}
				return null;
			}
			annotation = createRubberStamp(annotDict);
		}
		// Does nothing for a null annotation; it must run before the popup and appearance steps
		// because it sets the rectangle and actions those later objects sit beside.
		setCommonProperties(annotation, annotDict, pageHeight, context);
		// The isPopup check stops the recursion at one level, so a Popup entry inside a popup
		// dictionary is ignored.
		if (annotation != null && !isPopup && annotDict.get("Popup") != null) {
			PdfDictionary popupDict = (PdfDictionary) PdfObject.resolve(annotDict.get("Popup"));
			if (popupDict != null) {
				// Recurses with isPopup true so the Popup branch above accepts this dictionary;
				// the result is cast to Popup before it is attached to the parent.
				Popup popup = (Popup) buildAnnotation(popupDict, context, pageHeight, document, true);
				annotation.setPopup(popup);
				// The raw, unresolved entry is read again because only an indirect reference
				// carries an object key; a directly embedded popup dictionary gets no key.
				PdfObject popupRef = annotDict.get("Popup");
				if (popupRef instanceof PdfReference) {
					popup.setObjectKey(((PdfReference) popupRef).getKey());
				}
			}
		}
		if (annotation != null) {
			// The appearance is attached after the common properties so it is stored on the
			// finished object; a missing AP leaves the annotation without an appearance stream.
			PdfDictionary apDict = (PdfDictionary) PdfObject.resolve(annotDict.get("AP"));
			if (apDict != null) {
				annotation.setAppearStream(createAppearance(apDict, document));
			}
		}
		// Resets the change flag after all the setters above have run, so a freshly loaded
		// FreeText starts out unchanged.
		if (annotation instanceof FreeText) {
			((FreeText) annotation).setChanged(false);
		}
		return annotation;
	}

	/**
	 * The array length picks the colour space: one value is gray, three are RGB and four go
	 * through CMYKColorSpace; any other length, or a null array, gives null and callers then leave
	 * the colour unset. For example [0.5] gives a gray of about 128 in each channel; float
	 * components outside 0 to 1 make the Color constructor throw.
	 */
	private static Color toColor(ArrayObject colorArray) {
		if (colorArray != null) {
			if (colorArray.size() == 1) {
				float gray = PdfUtils.toFloat(colorArray.getElement(0));
				return new Color(gray, gray, gray);
			}
			if (colorArray.size() == 3) {
				return new Color(PdfUtils.toFloat(colorArray.getElement(0)), PdfUtils.toFloat(colorArray.getElement(1)),
						PdfUtils.toFloat(colorArray.getElement(2)));
			}
			if (colorArray.size() == 4) {
				return CMYKColorSpace.getInstance()
						.toColor(new float[]{PdfUtils.toFloat(colorArray.getElement(0)), PdfUtils.toFloat(colorArray.getElement(1)),
						PdfUtils.toFloat(colorArray.getElement(2)), PdfUtils.toFloat(colorArray.getElement(3))});
			}
		}
		return null;
	}

	/**
	 * Turns a BS dictionary into a stroke with square caps (2), miter joins (0) and a miter limit
	 * of 10. Width defaults to 1 when W is absent, and a null dictionary also gives a 1-wide solid
	 * stroke. A dash pattern is used only when S is /D and a D array exists; for example D [3 2]
	 * gives the dash {3, 2} with phase 0.
	 */
	private static BasicStroke createStroke(PdfDictionary borderStyle) {
		if (borderStyle != null) {
			float width = 1.0F;
			if (borderStyle.get("W") != null) {
				width = PdfUtils.toFloat(borderStyle.get("W"));
			}
			if (borderStyle.get("S") != null && ((PdfName) borderStyle.get("S")).matches("D")) {
				ArrayObject dashArray = (ArrayObject) borderStyle.get("D");
				if (dashArray != null) {
					float[] emptyDash = new float[0];
					float[] dash = new float[dashArray.size()];
					for (int index = 0; index < dashArray.size(); index++) {
						dash[index] = PdfUtils.toFloat(dashArray.getElement(index));
					}
					return new BasicStroke(width, 2, 0, 10.0F, dash, 0.0F);
				}
			}
			return new BasicStroke(width, 2, 0);
		}
		return new BasicStroke(1.0F, 2, 0);
	}

	/**
	 * An A action dictionary takes priority over Dest; Dest is looked at only when A is absent. A
	 * Dest that findPageNumber cannot map to a page, or an A entry that yields no actions, leaves
	 * the link without actions.
	 */
	private static Link createLink(PdfDictionary annotDict, CatalogWrapper context) throws PDFException {
		Link link = new Link();
		PdfObject dest = annotDict.getObject("Dest");
		PdfDictionary actionDict = (PdfDictionary) PdfObject.resolve(annotDict.getObject("A"));
		if (actionDict != null) {
			Vector actions = new Vector<>();
			ActionUtil.collectActions(actionDict, actions, context);
			if (actions.size() > 0) {
				link.setActions(actions);
			}
		} else if (dest != null) {
			Integer pageIndex = context.findPageNumber(dest);
			if (pageIndex != null) {
				Vector actions = new Vector<>();
				actions.add(new GotoPageAction(pageIndex.intValue()));
				link.setActions(actions);
			}
		}
		return link;
	}

	/**
	 * Open defaults to false and the icon to Note when those entries are missing.
	 */
	private static Text createText(PdfDictionary annotDict) {
		String contents = null;
		if (annotDict.get("Contents") != null) {
			contents = ((PdfString) annotDict.get("Contents")).getString();
		}
		boolean open = PdfUtils.toBooleanOrDefault(annotDict.get("Open"), false);
		String iconName = "Note";
		if (annotDict.get("Name") != null) {
			iconName = ((PdfName) annotDict.get("Name")).getName();
		}
		return new Text(contents, open, iconName);
	}

	private static FreeText createFreeText(PdfDictionary annotDict) {
		String contents = null;
		if (annotDict.get("Contents") != null) {
			contents = ((PdfString) annotDict.get("Contents")).getString();
		}
		// Q is the quadding value; writeXFDF and createAnnotationDict treat 1 as center, 2 as
		// right and anything else as left.
		int alignment = PdfUtils.toInt(annotDict.get("Q"));
		int rotation = PdfUtils.toInt(annotDict.get("Rotate"));
		FreeText text = new FreeText(contents);
		text.setAlignHorizontal(alignment);
		text.setRotation(rotation);
		return text;
	}

	/**
	 * With no Sound stream an empty Sound is returned. Otherwise R, C, B and E describe the
	 * samples: channels fall back to 1 and bits to 8 when they read as zero, and E falls back to
	 * Raw.
	 */
	private static Sound createSound(PdfDictionary annotDict) throws PDFException {
		StreamObject soundStream = (StreamObject) PdfObject.resolve(annotDict.get("Sound"));
		if (soundStream == null) {
			return new Sound();
		}
		float rate = PdfUtils.toFloat(soundStream.get("R"));
		int channels = PdfUtils.toInt(soundStream.get("C"));
		if (channels == 0) {
			channels = 1;
		}
		int bits = PdfUtils.toInt(soundStream.get("B"));
		if (bits == 0) {
			bits = 8;
		}
		PdfName encodingName = (PdfName) soundStream.get("E");
		if (encodingName == null) {
			encodingName = new PdfName("Raw");
		}
		AudioFormat.Encoding encoding;
		// Raw maps to unsigned PCM, Signed to signed PCM, muLaw to ULAW and ALaw to ALAW; any
		// other encoding name throws a PDFException.
		if (encodingName.matches("Raw")) {
			encoding = AudioFormat.Encoding.PCM_UNSIGNED;
		} else if (encodingName.matches("Signed")) {
			encoding = AudioFormat.Encoding.PCM_SIGNED;
		} else if (encodingName.matches("muLaw")) {
			encoding = AudioFormat.Encoding.ULAW;
		} else {
			if (!encodingName.matches("ALaw")) {
				throw new PDFException("Unsupported audio format: " + encodingName);
			}
			encoding = AudioFormat.Encoding.ALAW;
		}
		// Frame size is channels times bytes per sample, so 2 channels of 16 bits give
		// (int)(2*16/8.0) = 4 bytes; the frame rate equals the sample rate and the format is
		// marked big-endian.
		AudioFormat format = new AudioFormat(encoding, rate, bits, channels, (int) (channels * bits / 8.0), rate, true);
		return new Sound(format, soundStream.getDecodedBytes());
	}

	/**
	 * Returns null when L is missing or has fewer than four numbers, which makes buildAnnotation
	 * skip the common properties and appearance for it.
	 */
	private static Line createLine(PdfDictionary annotDict, double pageHeight) throws PDFException {
		String contents = null;
		if (annotDict.get("Contents") != null) {
			contents = ((PdfString) annotDict.get("Contents")).getString();
		}
		ArrayObject coords = (ArrayObject) annotDict.get("L");
		if (coords == null || coords.size() < 4) {
			return null;
		}
		double x1 = PdfUtils.toDouble(coords.getElement(0));
		// Flips y into viewer space; with pageHeight 792 a PDF y of 100 becomes 692, and writeXFDF
		// reverses this when writing start and end.
		double y1 = pageHeight - PdfUtils.toDouble(coords.getElement(1));
		double x2 = PdfUtils.toDouble(coords.getElement(2));
		double y2 = pageHeight - PdfUtils.toDouble(coords.getElement(3));
		Line line = new Line(contents, x1, y1, x2, y2);
		line.setStroke(createStroke((PdfDictionary) PdfObject.resolve(annotDict.get("BS"))));
		// Line endings are applied only when LE has at least two names; the first is the start
		// style and the second the end style.
		if (annotDict.get("LE") != null && ((ArrayObject) annotDict.get("LE")).size() >= 2) {
			ArrayObject lineEndings = (ArrayObject) annotDict.get("LE");
			line.setLineStartStyle(((PdfName) lineEndings.getElement(0)).getName());
			line.setLineEndStyle(((PdfName) lineEndings.getElement(1)).getName());
		}
		return line;
	}

	private static Square createSquare(PdfDictionary annotDict) throws PDFException {
		String contents = null;
		if (annotDict.get("Contents") != null) {
			contents = ((PdfString) annotDict.get("Contents")).getString();
		}
		Square square = new Square(contents);
		square.setStroke(createStroke((PdfDictionary) PdfObject.resolve(annotDict.get("BS"))));
		// IC is the interior fill; it is set only when toColor recognises the array length.
		Color color = toColor((ArrayObject) annotDict.get("IC"));
		if (color != null) {
			square.setInternalColor(color);
		}
		return square;
	}

	private static Circle createCircle(PdfDictionary annotDict) throws PDFException {
		String contents = null;
		if (annotDict.get("Contents") != null) {
			contents = ((PdfString) annotDict.get("Contents")).getString();
		}
		Circle circle = new Circle(contents);
		circle.setStroke(createStroke((PdfDictionary) PdfObject.resolve(annotDict.get("BS"))));
		// Same interior-colour rule as createSquare: an IC array that toColor cannot read leaves
		// the fill unset.
		Color color = toColor((ArrayObject) annotDict.get("IC"));
		if (color != null) {
			circle.setInternalColor(color);
		}
		return circle;
	}

	/**
	 * Builds one four-corner array per group of eight numbers, flipping each y against pageHeight.
	 * Leftover numbers that do not make a full group are dropped, so 20 numbers give two
	 * quadrilaterals and the last four are ignored.
	 */
	private static MarkUpText createMarkUpText(PdfDictionary annotDict, double pageHeight, String subtype)
			throws PDFException {
		String contents = null;
		if (annotDict.get("Contents") != null) {
			contents = ((PdfString) annotDict.get("Contents")).getString();
		}
		Vector quads = new Vector<>();
		ArrayObject quadPoints = (ArrayObject) PdfObject.resolve(annotDict.get("QuadPoints"));
		if (quadPoints != null) {
			// each quadrilateral takes eight numbers
			for (int start = 0; quadPoints.size() >= start + 8; start += 8) {
				Point2D.Double[] corners = new Point2D.Double[4];
				for (int corner = 0; corner < 4; corner++) {
					corners[corner] = new Point2D.Double(PdfUtils.toDouble(quadPoints.getElement(start + corner * 2)),
							pageHeight - PdfUtils.toDouble(quadPoints.getElement(start + corner * 2 + 1)));
				}
				quads.add(corners);
			}
		}
		return new MarkUpText(contents, quads, subtype);
	}

	private static Polyline createPolyline(PdfDictionary annotDict, double pageHeight, PdfName subtype)
			throws PDFException {
		String contents = null;
		if (annotDict.get("Contents") != null) {
			contents = ((PdfString) annotDict.get("Contents")).getString();
		}
		ArrayObject vertices = (ArrayObject) PdfObject.resolve(annotDict.get("Vertices"));
		Vector points = new Vector<>();
		if (vertices != null) {
			// Reads x,y pairs and flips each y; an odd trailing number is ignored, so five numbers
			// give two points.
			for (int index = 0; index + 1 < vertices.size(); index += 2) {
				points.add(new Point2D.Double(PdfUtils.toDouble(vertices.getElement(index)),
						pageHeight - PdfUtils.toDouble(vertices.getElement(index + 1))));
			}
		}
		Polyline polyline = new Polyline(contents, points);
		polyline.setStroke(createStroke((PdfDictionary) PdfObject.resolve(annotDict.get("BS"))));
		if (annotDict.get("LE") != null && ((ArrayObject) annotDict.get("LE")).size() >= 2) {
			ArrayObject lineEndings = (ArrayObject) annotDict.get("LE");
			polyline.setLineStartStyle(((PdfName) lineEndings.getElement(0)).getName());
			polyline.setLineEndStyle(((PdfName) lineEndings.getElement(1)).getName());
		}
		// Polygon and Polyline share this builder; only Polygon closes the shape back to the first
		// point.
		if (subtype.matches("Polygon")) {
			polyline.setCloseShape(true);
		}
		if (annotDict.get("BE") != null) {
			PdfDictionary borderEffect = (PdfDictionary) PdfObject.resolve(annotDict.get("BE"));
			PdfName effectStyle = (PdfName) borderEffect.get("S");
			if (effectStyle != null) {
				int intensity = PdfUtils.toInt(borderEffect.get("I"));
				polyline.setBorderEffect(effectStyle.getName(), intensity);
			}
		}
		Color color = toColor((ArrayObject) annotDict.get("IC"));
		if (color != null) {
			polyline.setInternalColor(color);
		}
		return polyline;
	}

	/**
	 * Each InkList entry becomes one path of points, read in x,y pairs with y flipped; an odd
	 * trailing number in a path is ignored.
	 */
	private static Ink createInk(PdfDictionary annotDict, double pageHeight) throws PDFException {
		String contents = null;
		if (annotDict.get("Contents") != null) {
			contents = ((PdfString) annotDict.get("Contents")).getString();
		}
		ArrayObject inkList = (ArrayObject) annotDict.get("InkList");
		Vector paths = new Vector<>();
		if (inkList != null) {
			for (int pathIndex = 0; pathIndex < inkList.size(); pathIndex++) {
				ArrayObject pathCoords = (ArrayObject) inkList.getElement(pathIndex);
				Vector path = new Vector<>();
				for (int index = 0; index + 1 < pathCoords.size(); index += 2) {
					path.add(new Point2D.Double(PdfUtils.toDouble(pathCoords.getElement(index)),
							pageHeight - PdfUtils.toDouble(pathCoords.getElement(index + 1))));
				}
				paths.add(path);
			}
		}
		Ink ink = new Ink(contents, paths);
		ink.setStroke(createStroke((PdfDictionary) PdfObject.resolve(annotDict.get("BS"))));
		return ink;
	}

	/**
	 * Returns null without reading the dictionary when the field has no field type. Otherwise the
	 * widget class follows the field's runtime type, checked in the order radio group, check box,
	 * push button, text box, combo box, list box, signature; any other field type throws a
	 * PDFException. After that, highlight mode, MK colours and caption, object numbers, common
	 * properties, font and default appearance are set, and the appearance is built last.
	 */
	public static Widget createWidget(FormField2 field, PdfDictionary widgetDict, PdfObject parent,
			AnnotationContext document, int objNumber, int genNumber, boolean editable, CatalogWrapper context)
			throws PDFException {
		Widget widget = null;
		String fieldType = field.getFieldType();
		if (fieldType != null) {
			if (field instanceof RadioButtonGroup) {
				widget = new WidgetRadioButton(field, widgetDict, editable);
				((WidgetRadioButton) widget).setOnValue(getOnValue(widgetDict));
				PdfName state = (PdfName) widgetDict.get("AS");
				if (state != null) {
					widget.setAppearanceState(state.getName());
				}
			} else if (field instanceof CheckBoxField) {
				widget = new WidgetCheckBox(field, widgetDict, editable);
				((WidgetCheckBox) widget).setOnValue(getOnValue(widgetDict));
				PdfName state = (PdfName) widgetDict.get("AS");
				if (state != null) {
					widget.setAppearanceState(state.getName());
				}
			} else if (field instanceof PushButtonField) {
				widget = new WidgetPushButton(field, widgetDict, editable);
				PdfName state = (PdfName) widgetDict.get("AS");
				if (state != null) {
					widget.setAppearanceState(state.getName());
				}
			} else if (field instanceof TextBox) {
				widget = new WidgetText(field, widgetDict, editable);
				((WidgetText) widget).setMaxLength(PdfUtils.toInt(widgetDict.get("MaxLen")));
			} else if (field instanceof ComboBox) {
				widget = new WidgetCombo(field, widgetDict, editable);
				PdfName state = (PdfName) widgetDict.get("AS");
				if (state != null) {
					widget.setAppearanceState(state.getName());
				}
			} else if (field instanceof ListBox) {
				widget = new WidgetList(field, widgetDict, editable);
				PdfName state = (PdfName) widgetDict.get("AS");
				if (state != null) {
					widget.setAppearanceState(state.getName());
				}
			} else {
				if (!(field instanceof SignatureField)) {
					throw new PDFException("Unsupported widget type: " + fieldType);
				}
				widget = new WidgetSignature(field, widgetDict, editable);
			}
			int highlightMode = 0;
			PdfName highlight = (PdfName) widgetDict.get("H");
			if (highlight != null) {
				if (highlight.matches("I")) {
					highlightMode = 0;
				} else if (highlight.matches("O")) {
					highlightMode = 2;
				} else if (highlight.matches("P")) {
					highlightMode = 3;
				} else if (highlight.matches("T")) {
					highlightMode = 4;
				}
			}
			widget.setHighlightMode(highlightMode);
			// MK holds the widget's look: a border colour also sets the border width to 1.0, and
			// CA gives the caption text.
			PdfDictionary characteristics = (PdfDictionary) PdfObject.resolve(widgetDict.getObject("MK"));
			if (characteristics != null) {
				Color borderColor = toColor((ArrayObject) characteristics.getObject("BC"));
				if (borderColor != null) {
					widget.setBorderColor(borderColor);
					widget.setBorderWidth(1.0);
				}
				Color background = toColor((ArrayObject) characteristics.getObject("BG"));
				if (background != null) {
					widget.setBackground(background);
				}
				if (characteristics.getObject("CA") != null) {
					widget.setCaption(((PdfString) characteristics.getObject("CA")).getString());
				}
			}
			widget.setObjNumber(objNumber);
			widget.setGenNumber(genNumber);
			// pageHeight is 0.0 because setCommonProperties does not flip widget rectangles, so
			// the value is never used for them.
			setCommonProperties(widget, widgetDict, 0.0, context);
			PdfFont font = field.getDrawState().getRenderer();
			if (font.getSize() == 0.0) {
				// auto-sized font: derive a size from the widget height
				float heightSize = (float) (widget.getRectangle().getHeight() * 0.75);
				float fontSize;
				if (field instanceof TextBox && ((TextBox) field).isMultiLine()) {
					fontSize = Math.min(12.0F, heightSize);
				} else {
					fontSize = Math.min(42.0F, heightSize);
				}
				widget.setFont(font.derive(fontSize));
				// Rebuilds the default appearance with the new size: text before the first
				// occurrence of the draw state's caption, then the caption, a space and the
				// formatted size, then everything from " Tf" on. Both substrings must be present
				// and in that order, or substring throws.
				int fontIndex = field.getDefaultAppearance().indexOf(field.getDrawState().getCaption());
				int tfIndex = field.getDefaultAppearance().indexOf(" Tf");
				widget.setDA(field.getDefaultAppearance().substring(0, fontIndex) + field.getDrawState().getCaption()
						+ " " + Widget.NUMBER_FORMAT.format(fontSize) + field.getDefaultAppearance().substring(tfIndex));
			} else {
				widget.setFont(font);
				widget.setDA(field.getDefaultAppearance());
			}
			// New appearance streams are generated only when the field value is blank or the
			// widget has no AP; an existing AP together with a value is kept as it is.
			if (widget instanceof WidgetText) {
				PdfDictionary apDict = (PdfDictionary) PdfObject.resolve(widgetDict.get("AP"));
				if (PdfUtils.isBlank(((TextBox) widget.getField()).getValue()) || apDict == null) {
					((WidgetText) widget).updateAppearStreamDict(widgetDict, parent, ((TextBox) widget.getField()).getValue());
				}
			} else if (widget instanceof WidgetCombo) {
				PdfDictionary apDict = (PdfDictionary) PdfObject.resolve(widgetDict.get("AP"));
				if (PdfUtils.isBlank(((ComboBox) widget.getField()).getValue()) || apDict == null) {
					((WidgetCombo) widget).updateAppearStreamDict(widgetDict, parent, ((ComboBox) widget.getField()).getDisplayValue(((ComboBox) widget.getField()).getValue()));
				}
			} else if (widget instanceof WidgetList) {
				ListBox listField = (ListBox) widget.getField();
				PdfDictionary apDict = (PdfDictionary) PdfObject.resolve(widgetDict.get("AP"));
				// A list box counts as empty when its values are null or contain no entries.
				if (listField.getValues() == null || listField.getValues().size() == 0 || apDict == null) {
					((WidgetList) widget).updateAppearStreamDict(widgetDict, parent, listField.getValues());
				}
			}
			// AP is read again after the update step, so any appearance that
			// updateAppearStreamDict writes into widgetDict is the one turned into the appearance
			// stream.
			PdfDictionary apDict = (PdfDictionary) PdfObject.resolve(widgetDict.get("AP"));
			if (apDict != null) {
				widget.setAppearStream(createAppearance(apDict, document));
			}
		}
		return widget;
	}

	/**
	 * N is either a single stream, giving one appearance with optional rollover (R) and down (D)
	 * streams, or a dictionary of streams keyed by state name. Any other N, including a missing
	 * one, returns null.
	 */
	public static AppearanceStream createAppearance(PdfDictionary apDict, AnnotationContext document) throws PDFException {
		PdfObject normal = PdfObject.resolve(apDict.get("N"));
		if (normal instanceof StreamObject) {
			AppearanceRenderer normalContent = new AppearanceRenderer((StreamObject) normal, document, null, null);
			AppearanceStream appearance = new AppearanceStream(normalContent);
			// In the single-stream form R and D are cast straight to streams.
			StreamObject rollover = (StreamObject) PdfObject.resolve(apDict.get("R"));
			if (rollover != null) {
				appearance.setRollover(new AppearanceRenderer(rollover, document, null, null));
			}
			StreamObject down = (StreamObject) PdfObject.resolve(apDict.get("D"));
			if (down != null) {
				appearance.setDown(new AppearanceRenderer(down, document, null, null));
			}
			return appearance;
		}
		if (normal instanceof PdfDictionary) {
			// one appearance per state name
			Hashtable normalStates = new Hashtable<>();
			Hashtable rolloverStates = new Hashtable<>();
			Hashtable downStates = new Hashtable<>();
			PdfDictionary rolloverDict = (PdfDictionary) PdfObject.resolve(apDict.get("R"));
			PdfDictionary downDict = (PdfDictionary) PdfObject.resolve(apDict.get("D"));
			// States are taken only from N's keys; rollover and down states whose names are not in
			// N are never read, and entries that do not resolve to streams are skipped.
			Enumeration keys = ((PdfDictionary) normal).keys();
			while (keys.hasMoreElements()) {
				String state = (String) keys.nextElement();
				PdfObject normalState = PdfObject.resolve(((PdfDictionary) normal).get(state));
				if (normalState instanceof StreamObject) {
					StreamObject stream = (StreamObject) normalState;
					normalStates.put(state, new AppearanceRenderer(stream, document, null, null));
				}
				if (rolloverDict != null) {
					PdfObject stateObject = PdfObject.resolve(rolloverDict.get(state));
					if (stateObject instanceof StreamObject) {
						StreamObject stream = (StreamObject) stateObject;
						rolloverStates.put(state, new AppearanceRenderer(stream, document, null, null));
					}
				}
				if (downDict != null) {
					PdfObject stateObject = PdfObject.resolve(downDict.get(state));
					if (stateObject instanceof StreamObject) {
						StreamObject stream = (StreamObject) stateObject;
						downStates.put(state, new AppearanceRenderer(stream, document, null, null));
					}
				}
			}
			AppearanceStream appearance = new AppearanceStream(normalStates);
			// Rollover and down maps are attached only when at least one state stream was found.
			if (!rolloverStates.isEmpty()) {
				appearance.setRollover(rolloverStates);
			}
			if (!downStates.isEmpty()) {
				appearance.setDown(downStates);
			}
			return appearance;
		}
		return null;
	}

	/**
	 * Connects each HideShowAction in the widget's trigger actions to the FormField2 with its
	 * field name. It must run after fieldsByName holds every field; a name not found there sets
	 * the action's field to null.
	 */
	public static void linkHideShowFields(Widget widget, Hashtable fieldsByName) {
		Hashtable triggerActions = widget.getTriggerActions();
		if (triggerActions != null) {
			Enumeration triggers = triggerActions.keys();
			while (triggers.hasMoreElements()) {
				Vector actions = (Vector) triggerActions.get(triggers.nextElement());
				if (actions != null) {
					for (int index = 0; index < actions.size(); index++) {
						Action action = (Action) actions.get(index);
						if (action instanceof HideShowAction) {
							HideShowAction hideShow = (HideShowAction) action;
							hideShow.setField((FormField2) fieldsByName.get(hideShow.getFieldName()));
						}
					}
				}
			}
		}
	}

	/**
	 * Does nothing for a null annotation. Copies the entries every annotation type shares; the
	 * order matters because later entries overwrite earlier ones, for example BS width replaces
	 * the Border width.
	 */
	private static void setCommonProperties(Annotation annotation, PdfDictionary annotDict, double pageHeight,
			CatalogWrapper context) throws PDFException {
		if (annotation != null) {
			if (annotDict.getObject("NM") != null) {
				annotation.setName(((PdfString) annotDict.getObject("NM")).getString());
			}
			if (annotDict.getObject("Border") != null) {
				ArrayObject border = (ArrayObject) PdfObject.resolve(annotDict.getObject("Border"));
				// A Border array of up to two numbers uses element 0 as the width, otherwise
				// element 2; for example [0 0 2] gives a width of 2, and the width is truncated to
				// an int.
				if (border.size() <= 2) {
					annotation.setBorderWidth(PdfUtils.toInt(border.getElement(0)));
				} else {
					annotation.setBorderWidth(PdfUtils.toInt(border.getElement(2)));
				}
			}
			PdfObject opacity = PdfObject.resolve(annotDict.getObject("CA"));
			// Opacity is taken only when CA resolves to a RealObject.
			if (opacity != null && opacity instanceof RealObject) {
				annotation.setOpacity(PdfUtils.toFloat(opacity));
			}
			PdfDictionary borderStyle = (PdfDictionary) PdfObject.resolve(annotDict.getObject("BS"));
			if (borderStyle != null) {
				if (borderStyle.getObject("S") != null) {
					// Only the first character of the style name is kept, so /D gives 'D' and /S
					// gives 'S'.
					annotation.setBorderStyle(((PdfName) borderStyle.getObject("S")).getName().charAt(0));
				}
				annotation.setBorderWidth(PdfUtils.toInt(borderStyle.getObject("W")));
			}
			// Widget rectangles stay in PDF coordinates, while all other annotations are flipped
			// using pageHeight.
			if (annotation instanceof Widget) {
				annotation.setRectangle(DateUtil.toRectangle((ArrayObject) PdfObject.resolve(annotDict.get("Rect"))));
			} else {
				annotation.setRectangle(DateUtil.toFlippedRectangle((ArrayObject) PdfObject.resolve(annotDict.get("Rect")),
						pageHeight));
			}
			PdfDictionary actionDict = (PdfDictionary) PdfObject.resolve(annotDict.getObject("A"));
			if (actionDict != null) {
				Vector actions = new Vector<>();
				ActionUtil.collectActions(actionDict, actions, context);
				annotation.setActions(actions);
			}
			PdfDictionary additionalActions = (PdfDictionary) PdfObject.resolve(annotDict.getObject("AA"));
			if (additionalActions != null) {
				TriggerActions triggerActions = new TriggerActions();
				Enumeration triggers = additionalActions.keys();
				while (triggers.hasMoreElements()) {
					String trigger = (String) triggers.nextElement();
					PdfDictionary triggerDict = (PdfDictionary) PdfObject.resolve(additionalActions.get(trigger));
					Vector actions = new Vector<>();
					if (triggerDict != null) {
						ActionUtil.collectActions(triggerDict, actions, context);
						// Without an A entry, each trigger's actions also become the annotation's
						// main actions, so after the loop setActions holds the last trigger parsed.
						if (actionDict == null) {
							annotation.setActions(actions);
						}
					}
					// Every trigger key gets an entry, holding an empty list when its dictionary
					// does not resolve.
					triggerActions.put(trigger, actions);
				}
				annotation.setTriggerActions(triggerActions);
			}
			Color color = toColor((ArrayObject) annotDict.getObject("C"));
			if (color != null) {
				annotation.setColor(color);
			}
			// Flags default to 0 when F is absent.
			if (annotDict.get("F") != null) {
				annotation.setFlags(PdfUtils.toInt(annotDict.get("F")));
			} else {
				annotation.setFlags(0);
			}
			// The date is cleared first so an absent M leaves no date; M's bytes are turned into a
			// String with the platform default charset before parsing.
			annotation.setCreationDate(null);
			if (annotDict.get("M") != null) {
				PdfString date = (PdfString) PdfObject.resolve(annotDict.get("M"));
				annotation.setCreationDate(DateUtil.parsePdfDate(new String(date.getBytes())));
			}
			// Creator is cleared first and then read from T, again using the default charset for
			// its bytes.
			annotation.setCreator(null);
			if (annotDict.get("T") != null) {
				PdfString creator = (PdfString) PdfObject.resolve(annotDict.get("T"));
				annotation.setCreator(new String(creator.getBytes()));
			}
		}
	}

	/**
	 * Returns the first normal appearance state name other than "Off".
	 */
	public static String getOnValue(PdfDictionary widgetDict) {
		// Returns null when there is no AP, when N is not a dictionary, or when every state key
		// matches Off; the state returned depends on the order in which PdfDictionary enumerates
		// its keys.
		if (widgetDict != null) {
			PdfDictionary apDict = (PdfDictionary) PdfObject.resolve(widgetDict.get("AP"));
			if (apDict != null) {
				PdfObject normal = PdfObject.resolve(apDict.get("N"));
				if (normal != null && normal instanceof PdfDictionary) {
					Enumeration states = ((PdfDictionary) normal).keys();
					String state;
					do {
						if (!states.hasMoreElements()) {
							return null;
						}
						state = (String) states.nextElement();
					} while (PdfUtils.equalsIgnoreCase2(state, "Off"));
					return state;
				}
			}
		}
		return null;
	}

	/**
	 * Writes the colour as "#rrggbb", dropping alpha and padding with zeros to six digits; blue
	 * (0, 0, 255) gives "ff", padded to "#0000ff". A null colour writes nothing.
	 */
	private static void setColorAttribute(XMLElement element, String attribute, Color color) {
		if (color != null) {
			String hex = Long.toHexString(color.getRGB() & 0xffffffL);
			while (hex.length() < 6) {
				hex = "0" + hex;
			}
			element.setAttribute(attribute, "#" + hex);
		}
	}

	private static void addTextChild(XMLElement element, String name, String content) {
		XMLElement child = new XMLElement(name);
		child.setContent(content);
		element.addChild(child);
	}

	/**
	 * Returns null only when both attributes are absent. A style of "dash" gives /D and anything
	 * else gives /S; W comes from the width attribute.
	 */
	private static PdfDictionary createBorderStyle(Object style, Object width) {
		if (style == null && width == null) {
			return null;
		}
		PdfDictionary borderStyle = new PdfDictionary();
		if (style != null && PdfUtils.equalsIgnoreCase2(style, "dash")) {
			borderStyle.put("S", new PdfName("D"));
		} else {
			borderStyle.put("S", new PdfName("S"));
		}
		borderStyle.put("W", new RealObject(PdfUtils.toDouble(width)));
		return borderStyle;
	}

	/**
	 * A "#rrggbb" value becomes three components from 0 to 1, so "#ff8000" gives [1.0, 0.50196,
	 * 0.0]; a null value or one without "#" gives black, and non-hex digits make parseInt throw.
	 */
	private static ArrayObject parseColor(String value) {
		Color color = Color.black;
		if (value != null && value.startsWith("#")) {
			color = new Color(Integer.parseInt(value.substring(1), 16));
		}
		ArrayObject colorArray = new ArrayObject();
		colorArray.addElement(new RealObject(color.getRed() / 255.0));
		colorArray.addElement(new RealObject(color.getGreen() / 255.0));
		colorArray.addElement(new RealObject(color.getBlue() / 255.0));
		return colorArray;
	}

	/**
	 * Matches each keyword as a substring anywhere in the value, so "print,nozoom" sets the
	 * printable and no-zoom bits; other words are ignored.
	 */
	private static NumberObject parseFlags(String value) {
		int flags = 0;
		if (value != null) {
			if (value.indexOf("print") >= 0) {
				flags |= Annotation.FLAGS_PRINTABLE;
			}
			if (value.indexOf("norotate") >= 0) {
				flags |= Annotation.FLAGS_NOROTATE;
			}
			if (value.indexOf("nozoom") >= 0) {
				flags |= Annotation.FLAGS_NOZOOM;
			}
		}
		return new NumberObject(flags);
	}

	/**
	 * Builds a comma-separated list in the order print, nozoom, norotate, or an empty string when
	 * no flag is set; parseFlags reads this format back.
	 */
	private static String getFlagsString(Annotation annotation) {
		String flags = "";
		if (annotation.isPrintable()) {
			if (PdfUtils.isBlank(flags)) {
				flags = "print";
			} else {
				flags = flags + ",print";
			}
		}
		if (annotation.isNoZoom()) {
			if (PdfUtils.isBlank(flags)) {
				flags = "nozoom";
			} else {
				flags = flags + ",nozoom";
			}
		}
		if (annotation.isNoRotate()) {
			if (PdfUtils.isBlank(flags)) {
				flags = "norotate";
			} else {
				flags = flags + ",norotate";
			}
		}
		return flags;
	}

	/**
	 * Opposite of createBorderStyle: /D gives "dash" and any other or missing style gives "solid".
	 */
	private static String getBorderStyleName(PdfDictionary borderStyle) {
		PdfName style = (PdfName) borderStyle.get("S");
		if (style != null && PdfUtils.equalsIgnoreCase2(style, "D")) {
			return "dash";
		}
		return "solid";
	}

	/**
	 * Splits on commas without trimming, so "1,2,3" gives [1.0, 2.0, 3.0].
	 */
	private static ArrayObject parseNumberArray(String value) {
		StringTokenizer tokenizer = new StringTokenizer(value, ",");
		ArrayObject numbers = new ArrayObject();
		while (tokenizer.hasMoreElements()) {
			numbers.addElement(new RealObject(PdfUtils.toDouble(tokenizer.nextToken())));
		}
		return numbers;
	}

	/**
	 * Builds an annotation dictionary from an XFDF element.
	 */
	public static PdfDictionary createAnnotationDict(XMLElement element, PdfDictionary catalog, IPDFPage page)
			throws PDFException {
		PdfDictionary annotDict = new PdfDictionary();
		annotDict.put("Type", new PdfName("Annot"));
		String name = element.getName();
		if (PdfUtils.areEqual(name, "text")) {
			annotDict.put("Subtype", new PdfName("Text"));
		} else if (PdfUtils.areEqual(name, "freetext")) {
			annotDict.put("Subtype", new PdfName("FreeText"));
			String justification = element.getStringAttribute("justification");
			// Matches writeXFDF: right gives Q 2, center gives 1, and anything else, including a
			// missing attribute, gives 0.
			if (PdfUtils.areEqual(justification, "right")) {
				annotDict.put("Q", new NumberObject(2));
			} else if (PdfUtils.areEqual(justification, "center")) {
				annotDict.put("Q", new NumberObject(1));
			} else {
				annotDict.put("Q", new NumberObject(0));
			}
			String fringe = element.getStringAttribute("fringe");
			// A number that fails to parse is caught and RD is left unset, since RD is stored only
			// after the whole list parses.
			try {
				if (fringe != null) {
					ArrayObject fringeArray = new ArrayObject();
					StringTokenizer tokenizer = new StringTokenizer(fringe, ",");
					while (tokenizer.hasMoreElements()) {
						String token = tokenizer.nextToken();
						if (token != null) {
							fringeArray.addElement(new RealObject(PdfUtils.toDouble(token.trim())));
						}
					}
					annotDict.put("RD", fringeArray);
				}
			} catch (Throwable t) {
				if (DebugFlags.isDebugEnabled()) {
					t.printStackTrace();
				}
			}
		} else if (PdfUtils.areEqual(name, "sound")) {
			annotDict.put("Subtype", new PdfName("Sound"));
			StreamObject soundStream = new StreamObject();
			soundStream.put("R", new RealObject(element.getDoubleAttribute("rate")));
			// Channel and bit defaults of 1 and 8 match the fallbacks createSound uses when
			// reading the stream back.
			soundStream.put("C", new NumberObject(element.getIntAttribute("channels", 1)));
			soundStream.put("B", new NumberObject(element.getIntAttribute("bits", 8)));
			String encoding = element.getStringAttribute("encoding");
			if (encoding == null) {
				encoding = "raw";
			}
			String encodingName;
			// The "raw" and "signed" values are lowercase because writeXFDF lowercases the
			// encoding name. muLaw and ALaw are accepted both in mixed case and as the
			// lowercased "mulaw" and "alaw" written on export.
			if (PdfUtils.areEqual(encoding, "raw")) {
				encodingName = "Raw";
			} else if (PdfUtils.areEqual(encoding, "signed")) {
				encodingName = "Signed";
			} else if (PdfUtils.areEqual(encoding, "muLaw") || PdfUtils.areEqual(encoding, "mulaw")) {
				encodingName = "muLaw";
			} else {
				if (!PdfUtils.areEqual(encoding, "ALaw") && !PdfUtils.areEqual(encoding, "alaw")) {
					throw new PDFException("Unsupported audio format: " + encoding);
				}
				encodingName = "ALaw";
			}
			soundStream.put("E", new PdfName(encodingName));
			XMLElement data = element.getChildByName("data");
			if (data != null) {
				readData(data, soundStream);
			}
			// The sound stream is stored through a reference object, and so is the attachment
			// stream under EF below.
			annotDict.put("Sound", new PdfReference(soundStream));
		} else if (PdfUtils.areEqual(name, "fileattachment")) {
			annotDict.put("Subtype", new PdfName("FileAttachment"));
			StreamObject fileStream = new StreamObject();
			XMLElement data = element.getChildByName("data");
			if (data != null) {
				readData(data, fileStream);
			}
			PdfDictionary fileSpec = new PdfDictionary();
			if (element.getAttribute("file") != null) {
				fileSpec.put("F", new PdfString(element.getStringAttribute("file")));
			}
			PdfDictionary embeddedFiles = new PdfDictionary();
			embeddedFiles.put("F", new PdfReference(fileStream));
			fileSpec.put("EF", embeddedFiles);
			annotDict.put("FS", fileSpec);
		} else if (PdfUtils.areEqual(name, "line")) {
			annotDict.put("Subtype", new PdfName("Line"));
			ArrayObject coords = new ArrayObject();
			Point2D start = parsePoint(element.getStringAttribute("start"));
			Point2D end = parsePoint(element.getStringAttribute("end"));
			// If either point fails to parse, L stays an empty array, which createLine later turns
			// into a null annotation.
			if (start != null && end != null) {
				coords.addElement(new RealObject(start.getX()));
				coords.addElement(new RealObject(start.getY()));
				coords.addElement(new RealObject(end.getX()));
				coords.addElement(new RealObject(end.getY()));
			}
			annotDict.put("L", coords);
			ArrayObject lineEndings = new ArrayObject();
			lineEndings.addElement(new PdfName(element.getStringAttribute("head")));
			lineEndings.addElement(new PdfName(element.getStringAttribute("tail")));
			annotDict.put("LE", lineEndings);
		} else if (PdfUtils.areEqual(name, "square")) {
			annotDict.put("Subtype", new PdfName("Square"));
			if (element.getStringAttribute("interior-color") != null) {
				annotDict.put("IC", parseColor(element.getStringAttribute("interior-color")));
			}
		} else if (PdfUtils.areEqual(name, "circle")) {
			annotDict.put("Subtype", new PdfName("Circle"));
			if (element.getStringAttribute("interior-color") != null) {
				annotDict.put("IC", parseColor(element.getStringAttribute("interior-color")));
			}
		} else if (PdfUtils.areEqual(name, "ink")) {
			annotDict.put("Subtype", new PdfName("Ink"));
			annotDict.put("InkList", parseInkList(element));
		} else if (PdfUtils.areEqual(name, "stamp")) {
			annotDict.put("Subtype", new PdfName("Stamp"));
		} else if (PdfUtils.areEqual(name, "highlight")) {
			annotDict.put("Subtype", new PdfName("Highlight"));
			String coords = element.getStringAttribute("coords");
			if (coords != null) {
				annotDict.put("QuadPoints", parseNumberArray(coords));
			}
		} else if (PdfUtils.areEqual(name, "underline")) {
			annotDict.put("Subtype", new PdfName("Underline"));
			String coords = element.getStringAttribute("coords");
			if (coords != null) {
				annotDict.put("QuadPoints", parseNumberArray(coords));
			}
		} else if (PdfUtils.areEqual(name, "squiggly")) {
			annotDict.put("Subtype", new PdfName("Squiggly"));
			String coords = element.getStringAttribute("coords");
			if (coords != null) {
				annotDict.put("QuadPoints", parseNumberArray(coords));
			}
		} else {
			if (!PdfUtils.areEqual(name, "strikeout")) {
				if (DebugFlags.isDebugEnabled()) {
					System.out.println("Type of annotations not handled " + name);
				}
				return null;
			}
			annotDict.put("Subtype", new PdfName("StrikeOut"));
			String coords = element.getStringAttribute("coords");
			if (coords != null) {
				annotDict.put("QuadPoints", parseNumberArray(coords));
			}
		}
		XMLElement defaultStyle = element.getChildByName("defaultstyle");
		if (defaultStyle != null) {
			annotDict.put("DS", new PdfString(defaultStyle.getContent()));
		}
		XMLElement contents = element.getChildByName("contents");
		if (contents != null) {
			annotDict.put("Contents", new PdfString(contents.getContent()));
		}
		XMLElement defaultAppearance = element.getChildByName("defaultappearance");
		if (defaultAppearance != null) {
			annotDict.put("DA", new PdfString(defaultAppearance.getContent()));
		}
		// The page index is looked up in the Kids of the catalog's Pages node by getPageReference.
		if (element.getAttribute("page") != null) {
			annotDict.put("P", getPageReference(catalog, PdfUtils.toInt(element.getAttribute("page"))));
		}
		if (element.getStringAttribute("title") != null) {
			annotDict.put("T", new PdfString(element.getStringAttribute("title")));
		}
		if (element.getStringAttribute("flags") != null) {
			annotDict.put("F", parseFlags(element.getStringAttribute("flags")));
		}
		if (element.getStringAttribute("date") != null) {
			annotDict.put("M", new PdfString(element.getStringAttribute("date")));
		}
		if (element.getStringAttribute("color") != null) {
			annotDict.put("C", parseColor(element.getStringAttribute("color")));
		}
		// Raw attribute objects are passed so createBorderStyle can tell a missing attribute from
		// a present one.
		PdfDictionary borderStyle = createBorderStyle(element.getAttribute("style"), element.getAttribute("width"));
		if (borderStyle != null) {
			annotDict.put("BS", borderStyle);
		}
		if (element.getStringAttribute("icon") != null) {
			annotDict.put("Name", new PdfName(element.getStringAttribute("icon")));
		}
		if (element.getStringAttribute("name") != null) {
			annotDict.put("NM", new PdfString(element.getStringAttribute("name")));
		}
		if (element.getStringAttribute("icon") != null) {
			annotDict.put("Name", new PdfName(element.getStringAttribute("icon")));
		}
		// Rect is always stored, as an empty array when the rect attribute is missing.
		annotDict.put("Rect", parseRectangle(element.getStringAttribute("rect")));
		return annotDict;
	}

	/**
	 * Splits on commas and spaces alike, so "10, 20, 110, 70" gives four numbers; a null value
	 * gives an empty array.
	 */
	public static ArrayObject parseRectangle(String value) {
		ArrayObject rect = new ArrayObject();
		if (value != null) {
			StringTokenizer tokenizer = new StringTokenizer(value, ", ");
			if (tokenizer != null) {
				while (tokenizer.hasMoreElements()) {
					rect.addElement(new RealObject(PdfUtils.toDouble(tokenizer.nextElement())));
				}
				return rect;
			}
		}
		return rect;
	}

	// falls back to the first page when the index is out of range
	private static PdfObject getPageReference(PdfDictionary catalog, int pageIndex) throws PDFException {
		// Only the Kids of the Pages node named by the catalog are used; a negative or too-large
		// index gives the first kid, and a missing or empty Kids gives null.
		ArrayObject kids = (ArrayObject) ((PdfDictionary) PdfObject.resolve(catalog.get("Pages")))
				.get("Kids");
		if (kids != null && kids.size() >= 1) {
			if (pageIndex >= 0 && pageIndex < kids.size()) {
				return kids.getElement(pageIndex);
			}
			return kids.getElement(0);
		}
		return null;
	}

	public static void writeXFDF(Annotation annotation, PdfDictionary annotDict, XMLElement parent, Integer pageIndex,
			double pageHeight) throws PDFException {
		// Starts with isPopup false, so a top-level Popup annotation writes nothing.
		writeXFDF(annotation, annotDict, parent, pageIndex, pageHeight, false);
	}

	private static void writeXFDF(Annotation annotation, PdfDictionary annotDict, XMLElement parent,
			Integer pageIndex, double pageHeight, boolean isPopup) throws PDFException {
		// The element is chosen by the annotation's runtime type; types with no branch, and markup
		// subtypes not listed, leave it null, and then nothing is added to the parent.
		XMLElement annotElement = null;
		if (annotation instanceof Sound) {
			Sound sound = (Sound) annotation;
			annotElement = new XMLElement("sound");
			PdfDictionary soundDict = (PdfDictionary) PdfObject.resolve(annotDict.get("Sound"));
			if (soundDict != null) {
				annotElement.setAttribute("rate", DECIMAL_FORMAT.format(PdfUtils.toDouble(soundDict.get("R"))));
				PdfName soundEncoding = (PdfName) soundDict.get("E");
				// The encoding name is lowercased, so Raw is written as "raw";
				// createAnnotationDict accepts these lowercase forms.
				annotElement.setAttribute("encoding", soundEncoding != null ? soundEncoding.getName().toLowerCase() : "raw");
				annotElement.setAttribute("channels", new Integer(PdfUtils.toInt(soundDict.get("C"))));
				annotElement.setAttribute("bits", new Integer(PdfUtils.toInt(soundDict.get("B"))));
			}
			String hexData = encodeSound(sound);
			if (hexData != null) {
				XMLElement data = new XMLElement("data");
				data.setAttribute("mode", "raw");
				data.setAttribute("encoding", "hex");
				data.setAttribute("filter", "FlateDecode");
				data.setContent(hexData);
				// length is the byte count of the deflated data, two hex digits per byte, so 20
				// hex characters give 10.
				data.setIntAttribute("length", hexData.length() / 2);
				annotElement.addChild(data);
			}
		} else if (annotation instanceof MarkUpText) {
			MarkUpText markUp = (MarkUpText) annotation;
			if (PdfUtils.equalsIgnoreCase2(markUp.getSubtype(), "Highlight")) {
				annotElement = new XMLElement("highlight");
			} else if (PdfUtils.equalsIgnoreCase2(markUp.getSubtype(), "Underline")) {
				annotElement = new XMLElement("underline");
			} else if (PdfUtils.equalsIgnoreCase2(markUp.getSubtype(), "Squiggly")) {
				annotElement = new XMLElement("squiggly");
			} else if (PdfUtils.equalsIgnoreCase2(markUp.getSubtype(), "StrikeOut")) {
				annotElement = new XMLElement("strikeout");
			}
		} else if (annotation instanceof RubberStamp) {
			annotElement = new XMLElement("stamp");
		} else if (annotation instanceof FileAttachment) {
			annotElement = new XMLElement("fileattachment");
			PdfDictionary fileSpec = (PdfDictionary) PdfObject.resolve(annotDict.get("FS"));
			if (fileSpec != null) {
				PdfString fileName = (PdfString) fileSpec.get("F");
				if (fileName != null) {
					annotElement.setAttribute("file", fileName.getString());
				}
				PdfDictionary embeddedFiles = (PdfDictionary) PdfObject.resolve(fileSpec.get("EF"));
				if (embeddedFiles != null) {
					StreamObject fileStream = (StreamObject) PdfObject.resolve(embeddedFiles.get("F"));
					if (fileStream != null) {
						// The decoded file bytes are deflated and hex-encoded the same way as
						// sound data; any failure is caught and the element is written without a
						// data child.
						ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
						DeflaterOutputStream deflater = new DeflaterOutputStream(bytesOut);
						try {
							deflater.write(fileStream.getDecodedBytes());
							deflater.flush();
							deflater.close();
							String hexData = PdfUtils.toHexString(bytesOut.toByteArray());
							if (hexData != null) {
								XMLElement data = new XMLElement("data");
								data.setAttribute("mode", "raw");
								data.setAttribute("encoding", "hex");
								data.setAttribute("filter", "FlateDecode");
								data.setContent(hexData);
								data.setIntAttribute("length", hexData.length() / 2);
								annotElement.addChild(data);
							}
						} catch (Throwable t) {
							if (DebugFlags.isDebugEnabled()) {
								System.out.println("Error in AnnotUtil.writeXFDF - error deflating file attachment");
							}
						}
					}
				}
			}
		} else if (annotation instanceof Text) {
			annotElement = new XMLElement("text");
		} else if (annotation instanceof FreeText) {
			FreeText freeText = (FreeText) annotation;
			annotElement = new XMLElement("freetext");
			int alignHorizontal = freeText.getAlignHorizontal();
			if (alignHorizontal == 2) {
				annotElement.setAttribute("justification", "right");
			} else if (alignHorizontal == 1) {
				annotElement.setAttribute("justification", "center");
			} else {
				annotElement.setAttribute("justification", "left");
			}
			ArrayObject fringe = (ArrayObject) annotDict.get("RD");
			// The four fringe values are written as "left,top,right,bottom", which
			// createAnnotationDict reads back into RD.
			if (fringe != null && fringe.size() >= 4) {
				String left = DECIMAL_FORMAT.format(PdfUtils.toDouble(fringe.getElement(0)));
				String top = DECIMAL_FORMAT.format(PdfUtils.toDouble(fringe.getElement(1)));
				String right = DECIMAL_FORMAT.format(PdfUtils.toDouble(fringe.getElement(2)));
				String bottom = DECIMAL_FORMAT.format(PdfUtils.toDouble(fringe.getElement(3)));
				annotElement.setAttribute("fringe", left + "," + top + "," + right + "," + bottom);
			}
		} else if (annotation instanceof Line) {
			Line line = (Line) annotation;
			annotElement = new XMLElement("line");
			// Flips y back to PDF space, so with pageHeight 792 a y1 of 692 becomes 100. Doubles
			// are joined with plain string conversion, not DECIMAL_FORMAT, giving values such as
			// "72.0,100.0".
			annotElement.setAttribute("start", line.getX1() + "," + (pageHeight - line.getY1()));
			annotElement.setAttribute("end", line.getX2() + "," + (pageHeight - line.getY2()));
			annotElement.setAttribute("head", line.getLineStartStyleString());
			annotElement.setAttribute("tail", line.getLineEndStyleString());
		} else if (annotation instanceof Square) {
			Square square = (Square) annotation;
			annotElement = new XMLElement("square");
			setColorAttribute(annotElement, "interior-color", square.getInternalColor());
		} else if (annotation instanceof Circle) {
			Circle circle = (Circle) annotation;
			annotElement = new XMLElement("circle");
			setColorAttribute(annotElement, "interior-color", circle.getInternalColor());
		} else if (annotation instanceof Ink) {
			annotElement = new XMLElement("ink");
			writeInkList(annotElement, annotDict);
		} else if (annotation instanceof Link) {
			annotElement = new XMLElement("link");
		} else if (annotation instanceof Popup && isPopup) {
			annotElement = new XMLElement("popup");
			if (((Popup) annotation).isOpen()) {
				annotElement.setAttribute("open", "yes");
			} else {
				annotElement.setAttribute("open", "no");
			}
		}
		if (annotElement != null) {
			// The element is attached to the parent before its attributes and children are filled
			// in.
			parent.addChild(annotElement);
			if (annotDict.get("Rotate") != null) {
				annotElement.setAttribute("rotation", new Double(PdfUtils.toDouble(annotDict.get("Rotate"))));
			}
			if (annotDict.get("CA") != null) {
				annotElement.setAttribute("opacity", new Double(PdfUtils.toDouble(annotDict.get("CA"))));
			}
			if (annotDict.get("Contents") != null) {
				addTextChild(annotElement, "contents",
						DateUtil.normalize(((PdfString) annotDict.get("Contents")).getString()));
			}
			if (annotation.getPopup() != null) {
				// The popup is written inside the annotation element, using the dictionary its
				// Popup entry resolves to.
				writeXFDF(annotation.getPopup(), (PdfDictionary) PdfObject.resolve(annotDict.get("Popup")),
						annotElement, pageIndex, pageHeight, true);
			}
			PdfObject richText = PdfObject.resolve(annotDict.get("RC"));
			// Rich text may be a string or a stream; either way it is parsed as XML and nested
			// under a contents-richtext element.
			if (richText != null) {
				String richTextXml = null;
				if (richText instanceof PdfString) {
					richTextXml = ((PdfString) richText).getString();
				} else if (richText instanceof StreamObject) {
					richTextXml = new String(((StreamObject) richText).getDecodedBytes());
				}
				XMLElement richTextElement = new XMLElement();
				richTextElement.parseString(richTextXml);
				XMLElement richTextContainer = new XMLElement("contents-richtext");
				richTextContainer.addChild(richTextElement);
				annotElement.addChild(richTextContainer);
			}
			PdfString defaultStyle = (PdfString) annotDict.get("DS");
			if (defaultStyle != null) {
				addTextChild(annotElement, "defaultstyle", defaultStyle.getString());
			}
			PdfString defaultAppearance = (PdfString) annotDict.get("DA");
			if (defaultAppearance != null) {
				addTextChild(annotElement, "defaultappearance", defaultAppearance.getString());
			}
			// pageIndex must not be null, since its toString is called directly.
			annotElement.setAttribute("page", pageIndex.toString());
			PdfString title = (PdfString) annotDict.get("T");
			if (title != null) {
				annotElement.setAttribute("title", title.getString());
			}
			annotElement.setAttribute("flags", getFlagsString(annotation));
			PdfString date = (PdfString) annotDict.get("M");
			if (date != null) {
				annotElement.setAttribute("date", date.getString());
			}
			setColorAttribute(annotElement, "color", annotation.getColor());
			if (annotDict.getObject("Border") != null) {
				ArrayObject border = (ArrayObject) PdfObject.resolve(annotDict.getObject("Border"));
				// Border element 2 is the width here, which assumes the array has at least three
				// entries; a BS width written next replaces it.
				annotElement.setAttribute("width", DECIMAL_FORMAT.format(PdfUtils.toFloat(border.getElement(2))));
			}
			PdfDictionary borderStyle = (PdfDictionary) annotDict.get("BS");
			if (borderStyle != null) {
				annotElement.setAttribute("width", DECIMAL_FORMAT.format(PdfUtils.toFloat(borderStyle.get("W"))));
				annotElement.setAttribute("style", getBorderStyleName(borderStyle));
			}
			if (annotDict.get("Name") != null) {
				annotElement.setAttribute("icon", ((PdfName) annotDict.get("Name")).getName());
			}
			if (annotDict.get("NM") != null) {
				annotElement.setAttribute("name", ((PdfString) annotDict.get("NM")).getString());
			}
			// The rectangle is converted back to PDF coordinates with pageHeight, and its four
			// entries must be RealObjects for the casts below.
			ArrayObject rect = DateUtil.toPdfRect(annotation.getRectangle(), pageHeight);
			String x1 = DECIMAL_FORMAT.format(((RealObject) rect.getElement(0)).getValue());
			String y1 = DECIMAL_FORMAT.format(((RealObject) rect.getElement(1)).getValue());
			String x2 = DECIMAL_FORMAT.format(((RealObject) rect.getElement(2)).getValue());
			String y2 = DECIMAL_FORMAT.format(((RealObject) rect.getElement(3)).getValue());
			annotElement.setAttribute("rect", x1 + "," + y1 + "," + x2 + "," + y2);
			// QuadPoints are written straight from the dictionary, in PDF coordinates, as a comma
			// list that parseNumberArray reads back.
			if (annotDict.get("QuadPoints") != null) {
				ArrayObject quadPoints = (ArrayObject) PdfObject.resolve(annotDict.get("QuadPoints"));
				if (quadPoints.size() >= 1) {
					String coords = DECIMAL_FORMAT.format(PdfUtils.toDouble(quadPoints.getElement(0)));
					for (int index = 1; index < quadPoints.size(); index++) {
						coords = coords + "," + DECIMAL_FORMAT.format(PdfUtils.toDouble(quadPoints.getElement(index)));
					}
					annotElement.setAttribute("coords", coords);
				}
			}
		}
	}

	/**
	 * Each gesture holds "x,y" points separated by semicolons, flattened into one number array per
	 * gesture, so "1,2;3,4" gives [1, 2, 3, 4]; a missing inklist gives an empty array.
	 */
	private static ArrayObject parseInkList(XMLElement element) {
		ArrayObject inkList = new ArrayObject();
		XMLElement inkListElement = element.getChildByName("inklist");
		if (inkListElement != null) {
			Vector gestures = inkListElement.getChildrenByName("gesture");
			if (gestures != null) {
				for (int gestureIndex = 0; gestureIndex < gestures.size(); gestureIndex++) {
					XMLElement gesture = (XMLElement) gestures.get(gestureIndex);
					ArrayObject path = new ArrayObject();
					String content = gesture.getContent();
					StringTokenizer tokenizer = new StringTokenizer(content, ";");
					if (tokenizer != null) {
						while (tokenizer.hasMoreElements()) {
							Point2D point = parsePoint(tokenizer.nextToken());
							path.addElement(new RealObject(point.getX()));
							path.addElement(new RealObject(point.getY()));
						}
					}
					inkList.addElement(path);
				}
				return inkList;
			}
		}
		return inkList;
	}

	// parses "x,y"
	private static Point2D parsePoint(String value) {
		// Splits at the first comma and trims both parts, so " 10 , 20 " gives (10, 20); a value
		// with no comma makes substring throw, which is caught and returns null, as does a null
		// value.
		if (value != null) {
			int commaIndex = value.indexOf(",");
			try {
				double x = PdfUtils.toDouble(value.substring(0, commaIndex).trim());
				double y = PdfUtils.toDouble(value.substring(commaIndex + 1).trim());
				return new Point2D.Double(x, y);
			} catch (Exception e) {
				if (DebugFlags.isDebugEnabled()) {
					e.printStackTrace();
				}
				return null;
			}
		}
		return null;
	}

	/**
	 * Writes one gesture per InkList path, as comma-separated pairs joined by semicolons; [1, 2,
	 * 3, 4] gives "1.0,2.0;3.0,4.0".
	 */
	public static void writeInkList(XMLElement element, PdfDictionary annotDict) {
		XMLElement inkListElement = new XMLElement("inklist");
		element.addChild(inkListElement);
		ArrayObject inkList = (ArrayObject) annotDict.get("InkList");
		if (inkList != null && inkList.size() > 0) {
			for (int pathIndex = 0; pathIndex < inkList.size(); pathIndex++) {
				ArrayObject path = (ArrayObject) inkList.getElement(pathIndex);
				StringBuffer buffer = new StringBuffer("");
				for (int index = 0; index < path.size() - 1; index += 2) {
					float x = PdfUtils.toFloat(path.getElement(index));
					float y = PdfUtils.toFloat(path.getElement(index + 1));
					buffer.append(DECIMAL_FORMAT.format(x) + "," + DECIMAL_FORMAT.format(y));
					if (index != path.size() - 2) {
						buffer.append(";");
					}
				}
				addTextChild(inkListElement, "gesture", buffer.toString());
			}
		}
	}

	// returns the sound samples as big-endian, deflated and hex encoded
	private static String encodeSound(Sound sound) throws PDFException {
		// Returns null when the sound has no content, so no data element is written.
		try {
			byte[] content = sound.getContent();
			if (content == null) {
				return null;
			}
			AudioFormat format = sound.getFormat();
			// The frame count is the content length divided by the frame size; a little-endian
			// source is converted by AudioSystem to the same format marked big-endian.
			int frameCount = content.length / format.getFrameSize();
			AudioInputStream audioIn = new AudioInputStream(new ByteArrayInputStream(content), format, frameCount);
			AudioFormat sourceFormat = sound.getFormat();
			if (!sourceFormat.isBigEndian()) {
				audioIn = AudioSystem.getAudioInputStream(new AudioFormat(sourceFormat.getEncoding(),
						sourceFormat.getSampleRate(), sourceFormat.getSampleSizeInBits(), sourceFormat.getChannels(),
						sourceFormat.getFrameSize(), sourceFormat.getFrameRate(), true), audioIn);
			}
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DeflaterOutputStream deflater = new DeflaterOutputStream(bytesOut);
			byte[] frame = new byte[sourceFormat.getFrameSize()];
			// Only whole frames are deflated; the loop stops at the first short read, so a
			// trailing partial frame is dropped.
			for (int read = audioIn.read(frame); read == frame.length; read = audioIn.read(frame)) {
				deflater.write(frame);
			}
			deflater.flush();
			deflater.close();
			return PdfUtils.toHexString(bytesOut.toByteArray());
		} catch (IOException e) {
			throw new PDFException("Error exporting sound annotation.");
		}
	}

	/**
	 * Supports two combinations: raw mode with hex encoding, where digit pairs are decoded and the
	 * filter attribute becomes the stream's Filter array, and filtered mode with ASCII encoding,
	 * where the content bytes are stored as they are. Any other combination throws a PDFException.
	 */
	private static void readData(XMLElement dataElement, StreamObject stream) throws PDFException {
		String encoding = dataElement.getStringAttribute("encoding");
		String mode = dataElement.getStringAttribute("mode");
		if (PdfUtils.areEqual(mode, "raw") && PdfUtils.areEqual(encoding, "hex")) {
			String content = dataElement.getContent();
			ByteArrayBuffer buffer = new ByteArrayBuffer(512);
			int pos = 0;
			while (pos < content.length()) {
				// skip line breaks between hex digits
				if (content.charAt(pos) != '\n' && content.charAt(pos) != '\r') {
					// Each byte needs exactly two hex digits; an odd digit count or any other
					// character, such as a space, makes the parsing throw.
					buffer.append((byte) Integer.parseInt(content.substring(pos, pos + 2), 16));
					pos += 2;
					continue;
				}
				pos++;
			}
			stream.setData(buffer.toByteArray());
			String filter = dataElement.getStringAttribute("filter");
			if (filter != null) {
				StringTokenizer tokenizer = new StringTokenizer(filter, ",");
				// A comma list such as "FlateDecode" becomes a Filter array of names, which lets
				// the hex data that writeXFDF deflated be inflated when the stream is decoded.
				ArrayObject filters = new ArrayObject();
				while (tokenizer.hasMoreTokens()) {
					String filterName = tokenizer.nextToken();
					filters.addElement(new PdfName(filterName));
				}
				stream.put("Filter", filters);
			}
			return;
		}
		if (!PdfUtils.areEqual(mode, "filtered") || !PdfUtils.areEqual(encoding, "ascii")) {
			throw new PDFException("Unsupported mode / encoding combination: " + mode + ", " + encoding);
		}
		stream.setData(dataElement.getContent().getBytes());
	}

	private static FileAttachment createFileAttachment(PdfDictionary annotDict) throws PDFException {
		// Returns an empty attachment; writeXFDF reads the file name and data straight from the
		// dictionary's FS entry.
		return new FileAttachment();
	}

	private static RubberStamp createRubberStamp(PdfDictionary annotDict) throws PDFException {
		RubberStamp stamp = new RubberStamp();
		if (annotDict.get("Contents") != null) {
			stamp.setContents(((PdfString) annotDict.get("Contents")).getString());
		}
		if (annotDict.get("Name") != null) {
			stamp.setIconName(((PdfName) annotDict.get("Name")).getName());
		}
		// Rotate is copied as an int; Contents and Name are copied only when present.
		stamp.setRotation(PdfUtils.toInt(annotDict.get("Rotate")));
		return stamp;
	}

	private static Popup createPopup(PdfDictionary annotDict) throws PDFException {
		// Open is resolved first so an indirect value also works; it defaults to false.
		return new Popup(PdfUtils.toBooleanOrDefault(PdfObject.resolve(annotDict.get("Open")), false));
	}
}
