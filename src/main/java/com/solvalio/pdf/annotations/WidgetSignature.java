/*
 * Signature-field widget that paints its appearance stream when it has one. Without a stream and
 * without a signature checker, it paints a small "Sign Here" tag instead. Whenever a checker
 * exists, its small icon is drawn over the result. The tag's shape, font and colors are static and
 * shared by all instances.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.form.data.FormField2;
import com.solvalio.pdf.form.data.FormFieldBase;
import com.solvalio.pdf.security.SignatureChecker;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.sound.SignatureView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

public class WidgetSignature extends Widget {
	public static final String FIELD_TYPE = "Sig";

	/**
	 * Tag outline: a rectangle from 1,1 to 29,10 with a point at 33,6 on the right, built once in
	 * the static block below.
	 */
	private static GeneralPath outline;
	
	private static Font signFont = new Font ("LucidaSans", Font.PLAIN, 6);
 
	private static Color borderColor2 = new Color (181, 78, 69);
	private static Color fillColor = new Color (235, 123, 98);
	
	static {
		outline = new GeneralPath();
		outline.moveTo(1, 1);
		outline.lineTo(29, 1);
		outline.lineTo(33, 6);
		outline.lineTo(29, 10);
		outline.lineTo(1, 10);
		outline.closePath();
	}
	
	
	
	public WidgetSignature(FormField2 field, PdfDictionary widgetDict, boolean mustCopyDict) {
		super(field, widgetDict, mustCopyDict);
	}
	
	@Override
	public JComponent createComponent(Point2D pageOffset, IPDFActionHandler ah) {
		return new SignatureView(this, pageOffset, ah);
	}

	@Override
	public void fieldValueChanged() {
		//Signature widget need to take no action on field value change
	}
	
	@Override
	public void paintImpl(Graphics g, boolean highlight) {

		// validator of the signature, if any
		SignatureChecker validator = ((FormFieldBase) field).getValidator();

		if (getAppearStream() != null) {
			super.paintImpl(g, highlight);
		} else if (validator == null) {
			Graphics2D g2d = (Graphics2D) g;
			
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			
			g2d.setColor(fillColor);
			g2d.fill(outline);
			g.setColor(borderColor2);
			g2d.draw(outline);
			
			g.setColor(Color.black);
			g.setFont(signFont);
			g.drawString("Sign Here", 2, 8);
		}
		
		// draw the validator's icon if there is one
		if (validator != null) {
			// Drawn after either branch, so the icon sits on top of the appearance stream.
			validator.getIcon().drawSmallIcon((Graphics2D) g);
		}
	}

}
