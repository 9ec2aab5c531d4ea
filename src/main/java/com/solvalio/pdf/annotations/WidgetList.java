/*
 * Renders a list-box form widget by building PDF content that shows its options and highlights the
 * selected ones. It does this in two forms: as raw content-stream text stored in the widget's /AP
 * /N stream, and as operator objects in the viewer's in-memory appearance renderer.
 * fieldValueChanged drives both with the field's current values. Both forms share the same
 * geometry: an inner area inset by one unit, rows of the font's getHeight3 height, and a scroll
 * offset that pulls the first selected row into view. Each form replaces only the /Tx
 * marked-content section and keeps whatever lies before or after it.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.RealObject;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdf.ui.TextEncoder;
import com.solvalio.pdf.form.data.FormField2;
import com.solvalio.pdf.form.data.ListBox;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.content.AppearanceRenderer;
import com.solvalio.pdfViewer.content.GraphicsState;
import com.solvalio.pdfViewer.operations.ClipOperation;
import com.solvalio.pdfViewer.operations.MarkedContentEnd;
import com.solvalio.pdfViewer.operations.PathOperation;
import com.solvalio.pdfViewer.operations.RestoreStateOperation;
import com.solvalio.pdfViewer.operations.SaveStateOperation;
import com.solvalio.pdfViewer.operations.FillColorOperation;
import com.solvalio.pdfViewer.operations.StrokeColorOperation;
import com.solvalio.pdfViewer.operations.TextShowOperation;
import com.solvalio.pdfViewer.font.PdfFont;
import com.solvalio.pdfViewer.sound.AppearanceStream;
import com.solvalio.pdfViewer.sound.ListBoxView;
import com.solvalio.pdfViewer.sound.WidgetAnnotationView;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;

public class WidgetList extends WidgetChoice {
	
	public WidgetList(FormField2 field, PdfDictionary widgetDict, boolean noView) {
		super(field, widgetDict, noView);
	}

	@Override
	public JComponent createComponent(Point2D pageOffset, IPDFActionHandler ah) {
		return new ListBoxView(this, pageOffset, ah);
	}

	/*
	 * This function assembles the content stream for the list
	 */
	private String buildListContent(Vector selected, double w, double h) {
		// Produces the text from /Tx BMC through EMC, so the result can replace that section in an
		// existing stream; w and h are the widget size from /Rect, and selected holds export
		// values, not display texts.
		PdfFont pdfFont = getFont();
		double lineSpacing = pdfFont.getHeight3();

		StringBuffer pdfContent = new StringBuffer();

		pdfContent.append("/Tx BMC ");
		pdfContent.append("q ");
		// Clips to a rectangle inset by one unit on every side, e.g. w 150 and h 60 give 1 1 148
		// 58 re W n, keeping highlights and text off the outer one-unit band.
		pdfContent.append("\n1 1 ").append(NUMBER_FORMAT.format(w - 2)).append(" ").append(NUMBER_FORMAT.format(h - 2))
				.append(" re W n");

		int[] selectedIndices = getListField().getSelectedIndices(selected);

		// scrollAdd shifts the whole list up so the first selected row fits: with lineSpacing 12,
		// h 40 and first selected index 3, curTop is 4*12+1 = 49, 49-40 = 9 is not negative, so
		// scrollAdd is 10; while curTop stays below h there is no shift.
		double scrollAdd = 0;
		if (selectedIndices != null && selectedIndices.length >= 1) {
			double curTop = (selectedIndices[0] + 1) * lineSpacing + 1;
			if (curTop - h >= 0)
				scrollAdd = curTop - h + 1;
		}

		// draw selection rectangles
		for (int i = 0; i < selectedIndices.length; ++i) {
			// set the blue color
			pdfContent.append("\n0.1922 0.4157 0.7725 rg");

			// idx is one-based, so the row's bottom edge lands at h - idx*lineSpacing - 1 in PDF's
			// upward y; with the numbers above, index 3 gives 40 - 48 - 1 + 10 = 1, the bottom of
			// the clip.
			int idx = selectedIndices[i] + 1;
			// rectangles
			pdfContent.append("\n1 ").append(NUMBER_FORMAT.format(h - idx * lineSpacing - 1 + scrollAdd)).append(" ")
					.append(NUMBER_FORMAT.format(w - 2)).append(" ").append(NUMBER_FORMAT.format(lineSpacing))
					.append(" re f");
		}

		pdfContent.append("\nBT\n");
		// The field's /DA string supplies the font and color operators, so it has to sit inside BT
		// before any Tj.
		pdfContent.append(getDA());
		// Tm starts the text at the top edge; each option first moves down one line with Td, so
		// the first baseline ends up lineSpacing below this point, shifted by the same scrollAdd
		// as the highlights.
		pdfContent.append("\n1 0 0 1 1 ")
				.append(NUMBER_FORMAT.format(h + pdfFont.getDescent() - 2 + scrollAdd))
				.append(" Tm");

		Vector exportValues = getListField().getExportOptions();
		if (exportValues != null && exportValues.size() > 0) {
			for (int i = 0; i < exportValues.size(); ++i) {
				String optionText = getListField().getOptionText(i);

				// Selection is matched on export values while the shown text comes from
				// getOptionText, so two options sharing an export value would both be drawn as
				// selected.
				if (selected != null && selected.contains(exportValues.get(i))) {
					// Selected rows draw in white (1 g) over the blue rectangle, then 0 g restores
					// black for the following rows.
					pdfContent.append("\n1 g");
					pdfContent.append("\n0 ").append(NUMBER_FORMAT.format(-lineSpacing)).append(" Td");
					if (optionText != null) {
						// The option text is encoded and escaped before it goes into the (...) Tj
						// string literal.
						pdfContent.append("\n(")
								.append(PdfString.escape(TextEncoder.encode(optionText).toCharArray(), false, false))
								.append(") Tj");
					}
					pdfContent.append("\n0 g");
				} else {
					pdfContent.append("\n0 ").append(NUMBER_FORMAT.format(-lineSpacing)).append(" Td");
					if (optionText != null) {
						pdfContent.append("\n(")
								.append(PdfString.escape(TextEncoder.encode(optionText).toCharArray(), false, false))
								.append(") Tj");
					}
				}
			}
		}
		// ET, Q and EMC close BT, q and BMC in reverse order of opening, and Q also lifts the clip
		// set after q.
		pdfContent.append("\nET ");
		pdfContent.append("\nQ");
		pdfContent.append(" EMC");

		return pdfContent.toString();
	}

	
	/*
	 * Updates the rendered appearance of the list shown in the viewer
	 */
	private void updateListAppearance(Vector selected) throws PDFException {
		// Mirrors buildListContent on the viewer's operator list, so the on-screen appearance
		// changes without re-parsing the stream; it returns unchanged when the widget has no
		// appearance stream.
		AppearanceStream nStream = getAppearStream();

		if (nStream == null)
			return;

		AppearanceRenderer renderer = (AppearanceRenderer) nStream.getNormalAppearance();

		double w = getRectangle().getWidth();
		double h = getRectangle().getHeight();
		double lineSpacing = getFont().getHeight3();

		Vector pdfRenderOps = renderer.getOperators();

		// if this renderer has not already been rendered with something
		if (pdfRenderOps == null)
			pdfRenderOps = new Vector();

		// find marked content info
		Hashtable markedContentInfo = getMarkedContentInfo(pdfRenderOps);

		// getMarkedContentInfo reports where BMC and EMC sit in the list and the graphics state
		// there; the state is cloned so the translations below do not act on the object kept in
		// the table.
		int bmcIdx = PdfUtils.toInt(markedContentInfo.get("bmcIndex"));
		int emcIdx = PdfUtils.toInt(markedContentInfo.get("emcIndex"));
		GraphicsState curPdfState = ((GraphicsState) markedContentInfo.get("pdfState")).clone();

		// clear the existing content between BMC and EMC
		for (int i = bmcIdx + 1; i < emcIdx; ++i) {
			// Removing at bmcIdx + 1 each time works because every removal shifts the rest left;
			// the loop runs emcIdx - bmcIdx - 1 times, e.g. BMC at 2 and EMC at 6 removes the ops
			// at 3, 4 and 5.
			pdfRenderOps.remove(bmcIdx + 1);
		}

		Vector contentInsertion = new Vector();

		// The state carries the widget font so the text operations built below are given it.
		curPdfState.setFont(getFont());

		contentInsertion.add(new SaveStateOperation());

		// set the field's colors
		contentInsertion.add(new FillColorOperation(getField().getDrawState().getBorderColor()));

		StrokeColorOperation strokeColorOp = new StrokeColorOperation(getField().getDrawState().getBackgroundColor());
		contentInsertion.add(strokeColorOp);

		// build the clipping path
		GeneralPath clipPath = new GeneralPath(new Rectangle2D.Double(1, 1, getRectangle().getWidth() - 2, getRectangle().getHeight() - 2));
		// Same one-unit inset as the re W n clip in buildListContent.
		contentInsertion.add(new ClipOperation(clipPath, "W"));

		int[] selectedIndices = getListField().getSelectedIndices(selected);
		double scrollAdd = 0;
		if (selectedIndices != null && selectedIndices.length >= 1) {
			double curTop = (selectedIndices[0] + 1) * lineSpacing + 1;
			if (curTop - h >= 0)
				scrollAdd = curTop - h + 1;
		}

		// draw selection rectangles
		for (int i = 0; i < selectedIndices.length; ++i) {
			contentInsertion.add(new FillColorOperation(WidgetAnnotationView.SELECTION_COLOR));

			// Here y is measured from the top, matching text rows that move by +lineSpacing, so
			// the row top is (idx-1)*lineSpacing + 1 minus scrollAdd; with lineSpacing 12, index 3
			// and scrollAdd 10 that is 37 - 10 = 27.
			int idx = selectedIndices[i] + 1;

			// rectangles
			double curY = (idx) * lineSpacing + 1 - lineSpacing; // top of this
																	// row

			contentInsertion.add(new PathOperation(new GeneralPath(new Rectangle2D.Double(1, curY - scrollAdd, w - 2,
																			  lineSpacing)),
					new PdfName("f"), curPdfState));

		}

		// move the text origin to the first line
		curPdfState.transform(new AffineTransform(1, 0, 0, 1, 1, -scrollAdd - (getFont().getDescent() - 2)));

		contentInsertion.add(new FillColorOperation(Color.black));

		// Each option first advances the state by lineSpacing and then shows its text, so the
		// first baseline is one line below the origin set by the transform above, which already
		// includes -scrollAdd.
		Vector options = getListField().getExportOptions();
		if (options != null && options.size() > 0) {
			for (int i = 0; i < options.size(); ++i) {
				// As in buildListContent, selected rows are matched by export value and drawn in
				// white.
				if ((selected != null) && (selected.contains(options.get(i)))) {
					contentInsertion.add(new FillColorOperation(Color.white));

					curPdfState.translate(0, lineSpacing);
					contentInsertion.add(new TextShowOperation(TextEncoder.encode(getListField().getOptionText(i)).toCharArray(), curPdfState));

					// reset the color
					contentInsertion.add(new FillColorOperation(getField().getDrawState().getBorderColor()));
				} else {
					curPdfState.translate(0, lineSpacing);

					contentInsertion.add(new TextShowOperation(TextEncoder.encode(getListField().getOptionText(i)).toCharArray(), curPdfState));
				}

			}
		}

		// Pairs with the SaveStateOperation above, which also ends the clipping started with ClipOperation.
		contentInsertion.add(new RestoreStateOperation()); // Q for the clipping path
		// The inserted list ends with its own EMC and goes in right after BMC at bmcIdx + 1.
		contentInsertion.add(new MarkedContentEnd()); // EMC

		// insert the text drawing stuff
		PdfUtils.insertElements(pdfRenderOps, contentInsertion, bmcIdx + 1);
	}
	/*
	 * Updates the appearance stream object
	 */
	public void updateAppearStreamDict(PdfDictionary widgetDict, PdfObject defaultResources, Vector selected) throws PDFException {
		// Writes the appearance as PDF content bytes into the widget dictionary, and a null
		// dictionary is ignored; defaultResources is used only when a new stream is created, while
		// an existing stream merges its resources with the page defaults.
		if (widgetDict == null)
			return;

		// retrieve the appearance dictionary
		PdfDictionary apDict = (PdfDictionary) widgetDict.get("AP");
		
		// create the /AP dictionary if it is missing
		if (apDict == null) {
			apDict = new PdfDictionary();
			// A missing /AP is created and stored in the widget so the /N entry can be added
			// below.
			widgetDict.put("AP", apDict);
		}
		
		PdfObject pdfObject = PdfObject.resolve(apDict.get("N"));

		// /Rect holds x1 y1 x2 y2, so e.g. [100 200 250 260] gives w 150 and h 60; the BBox and
		// content use these local sizes.
		ArrayObject rect = (ArrayObject) widgetDict.get("Rect");
		double w = PdfUtils.toDouble(rect.getElement(2)) - PdfUtils.toDouble(rect.getElement(0));
		double h = PdfUtils.toDouble(rect.getElement(3)) - PdfUtils.toDouble(rect.getElement(1));

		// With no /N appearance, a fresh stream is built with BBox 0 0 w h, its content is stored
		// as ISO-8859-1 bytes, and it is referenced from /N.
		if (pdfObject == null) {
			StreamObject lstObj = new StreamObject();

			// set the BBox
			ArrayObject box = new ArrayObject();
			box.addElement(new RealObject(0));
			box.addElement(new RealObject(0));
			box.addElement(new RealObject(w));
			box.addElement(new RealObject(h));
			lstObj.put("BBox", box);

			if (defaultResources != null)
				lstObj.put("Resources", defaultResources);

			String content = buildListContent(selected, w, h);

			lstObj.setData(content.getBytes(StandardCharsets.ISO_8859_1));

			apDict.put("N", new PdfReference(lstObj));

		} else if (pdfObject != null && pdfObject instanceof StreamObject) {
			StreamObject lstObj = (StreamObject) pdfObject;

			// Reading and writing as ISO-8859-1 maps each byte to one char and back, so bytes
			// outside the replaced section survive the round trip.
			byte[] decodedBytes = lstObj.getDecodedBytes();
			String content = new String(decodedBytes, StandardCharsets.ISO_8859_1);

			// merge the resources
			PdfObject mergedResources = PdfUtils.mergeObjects(lstObj.get("Resources"),
					getField().getPage().getDefaultResources());
			if (mergedResources != null)
				lstObj.put("Resources", mergedResources);

			// Only the text from the first /Tx to the last EMC is replaced, and EMC is three
			// chars, hence emcInd + 3; for q /Tx BMC ... EMC Q the prefix q and suffix Q stay
			// around the fresh content, and without /Tx the whole stream is replaced.
			int txInd = content.indexOf("/Tx");
			int emcInd = content.lastIndexOf("EMC");

			if (txInd < 0) {
				content = buildListContent(selected, w, h);
			} else {
				String startMarkedContent = content.substring(0, txInd);
				String endMarkedContent = content.substring(emcInd + 3, content.length());

				startMarkedContent = startMarkedContent.concat(buildListContent(selected, w, h));

				startMarkedContent = startMarkedContent.concat(endMarkedContent);

				content = startMarkedContent;
			}

			// The rebuilt text goes back into the same stream object, so /N keeps pointing at it.
			lstObj.setCompressedData(content.getBytes(StandardCharsets.ISO_8859_1));
		}
	}
	
	@Override
	public void fieldValueChanged() throws PDFException {
		if (widgetDict != null) {
			// Both updates read getValues, so the saved stream and the on-screen operators show
			// the same selection; only the stream step depends on widgetDict being set.
			updateAppearStreamDict(widgetDict, getField().getPage().getDefaultResources(), getListField().getValues());
		}

		updateListAppearance(getListField().getValues());
	}
	
	public ListBox getListField() {
		// Casts the shared field, so a field that is not a ListBox throws ClassCastException here.
		return (ListBox) field;
	}
}
