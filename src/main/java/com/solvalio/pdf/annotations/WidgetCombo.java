package com.solvalio.pdf.annotations;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.RealObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.ui.TextEncoder;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdf.form.data.ComboBox;
import com.solvalio.pdf.form.data.FormField2;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.sound.AppearanceStream;
import com.solvalio.pdfViewer.sound.ComboComponent;
import com.solvalio.pdfViewer.content.AppearanceRenderer;
import com.solvalio.pdfViewer.content.GraphicsState;
import com.solvalio.pdfViewer.operations.TextShowOperation;
import com.solvalio.pdfViewer.operations.TextEndOperation;
import com.solvalio.pdfViewer.operations.SetFontName;
import com.solvalio.pdfViewer.operations.SetFontSize;
import com.solvalio.pdfViewer.operations.BeginText;
import com.solvalio.pdfViewer.operations.ClipOperation;
import com.solvalio.pdfViewer.font.PdfFont;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * A Combo box in forms will always have a user editable text field. It is constructed from a Combo backing field.
 */
public class WidgetCombo extends WidgetChoice {

	public WidgetCombo(FormField2 pFormField, PdfDictionary widget, boolean bCopyDrawing) {
		super(pFormField, widget, bCopyDrawing);
		// Set the border width.
		setBorderWidth(1);
	}

	public JComponent createComponent(Point2D origin, IPDFActionHandler handler) {
		return new ComboComponent(this, origin, handler);
	}

	private String buildAppearanceText(String pText, double pWidth, double pHeight) {

		// The text is wrapped in /Tx BMC ... EMC so later updates can find and replace just this
		// block.
		StringBuffer buf = new StringBuffer("/Tx BMC q "); //$NON-NLS-1$
		// Add the clipping rectangle first.
		buf.append(new StringBuffer("1 1 ").append(pWidth - 2).append(" ").append(pHeight - 2).append(" re W n").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("\nBT\n"); //$NON-NLS-1$
		// The DA string supplies the font and size operators; a null DA is written as the text
		// "null".
		buf.append(getDA());

		if (!PdfUtils.isBlank(pText)) {
			Point2D loc = computeTextOrigin(pText, getFont(), pWidth, pHeight, getJustify());

			// position it.
			buf.append(new StringBuffer("\n").append(NUMBER_FORMAT.format(loc.getX())).append(" ").append(NUMBER_FORMAT.format(loc.getY())).append(" Td").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// add the text.
			buf.append(new StringBuffer("\n(").append(PdfString.escape(TextEncoder.encode(pText).toCharArray(), false, false)).append(") Tj").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Every q must be matched by Q, and BT by ET, whether or not text was written.
		buf.append("\nET \nQ EMC"); //$NON-NLS-1$
		return buf.toString();
	}

	public ComboBox getComboField() {
		return (ComboBox) field;
	}

	@Override
	public void fieldValueChanged() throws PDFException {
		// Both the stored /AP stream and any live renderer are refreshed, so saved output and the
		// screen agree.
		ComboBox comField = getComboField();

		if (widgetDict != null) {

			// update the AP in the widget dictionary. We'll render it.
			updateAppearStreamDict(widgetDict, comField.getPage().getDefaultResources(), comField.getDisplayValue(comField.getValue()));
		}
		// Also update the component in case it is being viewed right now.
		updateDisplayText(getComboField().getDisplayValue(comField.getValue()));
	}

	/**
	 * Alignment 0 centres and 4 right-aligns; any other value left-aligns with a 2-unit inset.
	 */
	private Point2D computeTextOrigin(String pText, PdfFont pFont, double pWidth, double pHeight, int pAlignment) {

		double textWidth = pFont.measureText(TextEncoder.encode(pText).toCharArray(), new GraphicsState());

		double x = 2;
		if (pAlignment == 4) {
			x = pWidth - textWidth - 2;
		} else if (pAlignment == 0) {
			// Example: width 100, text width 40 gives x = 30.
			x = (pWidth - textWidth) / 2.0;
		}

		// Vertical centring: height 20, font height 10 gives y = 5.
		double y = (pHeight - pFont.getHeight3()) / 2.0;
		return new Point2D.Double(x, y);
	}

	/**
	 * Change the display text.
	 */
	private void updateDisplayText(String displayText) {
		AppearanceStream normAS = getAppearStream();
		// No value (a combo without /DV after a reset) shows an empty box.
		String pText = displayText == null ? "" : TextEncoder.encode(displayText); //$NON-NLS-1$

		if (normAS == null) {
			return;
		}

		// Get the normal appearance.
		AppearanceRenderer normAppearance = (AppearanceRenderer) normAS.getNormalAppearance();

		if (normAppearance != null) {

			// we'll need to edit the Vector and append our text to it. We'll write the text between the BMC ... EMC.
			Vector<Object> contentElems = normAppearance.getOperators();
			// if there is no content in the appearance stream, make a new one.
			if (contentElems == null) {
				contentElems = new Vector<Object>();
			}

			// Find the boundaries of the marked content for the appearance stream.
			Hashtable mcInfo = getMarkedContentInfo(contentElems);

			// marked content indices.
			Integer bmcIndex = (Integer) mcInfo.get("bmcIndex"); //$NON-NLS-1$
			Integer emcIndex = (Integer) mcInfo.get("emcIndex"); //$NON-NLS-1$

			// marked content index,
			int bmcIdx = PdfUtils.toInt(bmcIndex);
			int emcIdx = PdfUtils.toInt(emcIndex);

			// Get the pdf state from the graphics states.
			GraphicsState pdfState = ((GraphicsState) mcInfo.get("pdfState")).clone(); //$NON-NLS-1$

			// Remove existing drawing objects.
            for (int ix = bmcIdx + 1; ix < emcIdx; ix++) {
            	contentElems.remove(bmcIdx + 1);
			}

			// create a Vector for the page contents.
			Vector<Object> v = new Vector<Object>();

			// Set the font in the state.
			pdfState.setFont(getFont());

            // Default Font
            v.add(new SetFontName(getField().getDrawState().getCaption()));
            v.add(new SetFontSize(getField().getDrawState().getRenderer().getSize()));

            // get the coordinates.
            Point2D pt = computeTextOrigin(pText, getFont(), getRectangle().getWidth(), getRectangle().getHeight(), getJustify());

            // Take canvas position into account. Move the canvas matrix to
            // initial drawing origin.
            pdfState.translate(pt.getX(), getRectangle().getHeight() - pt.getY());

            // Add clipping path.
            v.add(new BeginText());
            v.add(new ClipOperation(new GeneralPath(new Rectangle2D.Double(1, 1, getRectangle().getWidth() - 2, getRectangle().getHeight() - 2)), "W")); //$NON-NLS-1$
            v.add(new TextShowOperation(pText.toCharArray(), pdfState));
			v.add(new TextEndOperation());

			// Add the contents to the content vector.
			PdfUtils.insertElements(contentElems, v, bmcIdx + 1);
		}
	}

	public void updateAppearStreamDict(PdfDictionary widgetAnnotDict, PdfObject resDict, String text) throws PDFException {
		if (widgetAnnotDict != null) {
			PdfDictionary ap = (PdfDictionary) widgetAnnotDict.get("AP"); //$NON-NLS-1$
			if (ap == null) {
				ap = new PdfDictionary();
				widgetAnnotDict.put("AP", ap); //$NON-NLS-1$
			}
			PdfObject normObj = PdfObject.resolve(ap.get("N")); //$NON-NLS-1$

			// get the rectangle.
			ArrayObject widRect = (ArrayObject) widgetAnnotDict.get("Rect"); //$NON-NLS-1$
			// Rect is [x1 y1 x2 y2]; width and height are differences, negative if the corners are
			// reversed. A missing Rect throws.
			double width = PdfUtils.toDouble(widRect.getElement(2)) - PdfUtils.toDouble(widRect.getElement(0));
			double height = PdfUtils.toDouble(widRect.getElement(3)) - PdfUtils.toDouble(widRect.getElement(1));

			if (normObj == null) {
				// There is no normal appearance stream.
				// Create one.
				StreamObject normAPObj = new StreamObject();

				ArrayObject bbox = new ArrayObject();
				// Rectangle values must be real obj.
				bbox.addElement(new RealObject(0.0));
				bbox.addElement(new RealObject(0.0));
				bbox.addElement(new RealObject(width));
				bbox.addElement(new RealObject(height));
				normAPObj.put("BBox", bbox); //$NON-NLS-1$

				if (resDict != null) {
					normAPObj.put("Resources", resDict); //$NON-NLS-1$
				}

				byte b[] = buildAppearanceText(text, width, height).getBytes(StandardCharsets.ISO_8859_1);
				normAPObj.setData(b);

				// Stored by reference so the stream is written as an indirect object.
				ap.put("N", new PdfReference(normAPObj)); //$NON-NLS-1$

			} else if (normObj != null && normObj instanceof StreamObject) {
				StreamObject normAPObj = (StreamObject) normObj;

				byte[] data = normAPObj.getDecodedBytes();
				String contents = new String(data, StandardCharsets.ISO_8859_1);
				PdfObject normAPresDict = PdfUtils.mergeObjects(normAPObj.get("Resources"), getComboField().getPage().getDefaultResources()); //$NON-NLS-1$
				if (normAPresDict != null) {
					normAPObj.put("Resources", normAPresDict); //$NON-NLS-1$
				}

				// look for the /Tx BMC ... EMC.
				int startIndex = contents.indexOf("/Tx"); //$NON-NLS-1$
				// Everything from the first "/Tx" through the last "EMC" is replaced; text after
				// that last EMC is kept.
				int forceIndex = contents.lastIndexOf("EMC"); //$NON-NLS-1$

				// /Tx hasn't been found. Replace the contents.
				if (startIndex < 0) {
					contents = buildAppearanceText(text, width, height);
				} else {
					String start = contents.substring(0, startIndex);
					String end = contents.substring(forceIndex + 3, contents.length());
					contents = start.concat(buildAppearanceText(text, width, height)).concat(end);
				}

				// Right, we have everything. So set the contents.
				normAPObj.setCompressedData(contents.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
	}

}
