/*
 * Turns a TJ array into one show operation per string and moves the shared text position while
 * building, so each string starts where the number before it left the position. Drawing, text
 * collection and selection each forward to those parts in array order.
 */
package com.solvalio.pdfViewer.operations;

import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.content.GraphicsState;
import com.solvalio.pdfViewer.font.FontFactory;
import com.solvalio.pdfViewer.font.PdfFont;
import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.TextObject;

import java.awt.geom.Rectangle2D;
import java.util.TreeSet;
import java.util.Vector;

/**
 * TJ: shows strings, moving the text position between them by the numbers (thousandths of the
 * font size, to the left).
 */
public class TextArrayOperation extends TextObject {
	private Vector<TextShowOperation> parts = new Vector<TextShowOperation>();

	public TextArrayOperation(ArrayObject array, GraphicsState state) {
		PdfFont font = state.getFont() != null ? state.getFont() : FontFactory.getDefaultFont();
		for (int i = 0; i < array.size(); i++) {
			PdfObject element = PdfObject.resolve(array.getElement(i));
			if (element instanceof PdfString) {
				// Each part clones the state, then moves the text position of the shared state
				// past its string.
				parts.add(new TextShowOperation(((PdfString) element).getBytes(), state));
			} else if (element != null) {
				// For example, -250 with font size 12 and scaling 1 moves the position by +3;
				// positive numbers move it left. Elements that resolve to null are skipped.
				state.advanceText(-PdfUtils.toDouble(element) / 1000.0 * font.getSize() * state.getHorizontalScaling());
			}
		}
	}

	public void draw(Graphics2DAdapter g) {
		for (int i = 0; i < parts.size(); i++) {
			parts.get(i).draw(g);
		}
	}

	public void collectText(int pageIndex, Vector pageText) {
		for (int i = 0; i < parts.size(); i++) {
			parts.get(i).collectText(pageIndex, pageText);
		}
	}

	public void collectSelection(TreeSet selection, Rectangle2D rect) {
		for (int i = 0; i < parts.size(); i++) {
			parts.get(i).collectSelection(selection, rect);
		}
	}
}
