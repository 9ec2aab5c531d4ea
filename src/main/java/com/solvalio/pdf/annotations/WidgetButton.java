/*
 * Paints a button widget: it picks the down, rollover or normal appearance from the Swing button
 * component's state, resolves a per-state table through the appearance state, and draws the result
 * into the widget rectangle. When printing, it also outlines the widget with a thin dashed border.
 * onValue is only stored here.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.form.data.FormField2;
import com.solvalio.pdfViewer.sound.ButtonComponent;
import com.solvalio.pdfViewer.content.AppearanceRenderer;
import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;

/**
 * Abstract class for any widget buttons.
 */
public abstract class WidgetButton extends Widget {

	private String onValue;

	public WidgetButton(FormField2 pFormField, PdfDictionary widget, boolean bCopyDict) {
		super(pFormField, widget, bCopyDict);
	}

	public String getOnValue() {
		return onValue;
	}

	public void setOnValue(String pOnValue) {
		this.onValue = pOnValue;
	}

	@Override
	public void paintImpl(Graphics g, boolean bPrinting) {
		// get appearance stream.
		Object obj;
		// A null component falls through to the normal appearance.
		ButtonComponent buttonComp = (ButtonComponent) getComponent();
		if (getAppearStream() != null) {
			// pick the appearance matching the component's state
			if (buttonComp != null && buttonComp.isPressed())
				obj = getAppearStream().getDownAppearance();
			else if (buttonComp != null && buttonComp.isRolledOver()) {
				obj = getAppearStream().getRolloverAppearance();
			} else
				obj = getAppearStream().getNormalAppearance();

			// The appearance may be a single one or a table keyed by appearance state.
			AppearanceRenderer normAppearance = null;
			if (obj instanceof AppearanceRenderer) {
				normAppearance = (AppearanceRenderer) obj;
			} else if (obj instanceof Hashtable && getAppearanceState() != null) {
				// A table with no entry for the current state leaves normAppearance null, so
				// nothing is painted.
				normAppearance = (AppearanceRenderer) ((Hashtable) obj).get(getAppearanceState());
			}

			if (normAppearance != null) {
				normAppearance.paint(new Graphics2DAdapter((Graphics2D) g), rectangle);
			}

			// Draw the dotted selection rectangle.
			if (bPrinting) {
				Graphics2D g2d = (Graphics2D) g;
				Stroke oldStroke = g2d.getStroke();

				// Dashes of 0.25 on and 0.5 off, drawn with a 0.25-wide stroke.
				float dash[] = { .25f, .5f, 0.25f, 0.5f };
				BasicStroke stroke = new BasicStroke(.25f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 1.0f, dash, 0.0f);
				g2d.setStroke(stroke);
				g.setColor(getBorderColor());
				// The outline sits 2 units outside the rectangle on each side: a 100 by 20 widget
				// gives a 104 by 24 path starting at -2,-2.
				Rectangle2D.Double pathShape = new Rectangle2D.Double(-2, -2, rectangle.width + 4, rectangle.height + 4);

				// initialize the clip shape.
				Shape saveClip = g2d.getClip();
				// The clip is cleared so the outline outside the widget bounds still draws.
				g2d.setClip(null);

				// draw the region.
				g2d.draw(pathShape);

				// The stroke and clip are restored so later painting is unaffected.
				g2d.setStroke(oldStroke);
				g2d.setClip(saveClip);
			}

		}
	}
}
