/*
 * Link annotation that only paints an optional rectangular border in its color; revalidate caches
 * the border stroke and rectangle, and paintImpl draws them.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.sound.LinkAnnotationView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;

public class Link extends Annotation {
	private BasicStroke borderStroke;
	private Rectangle2D borderRect;

	public Link() {
		setActions(new Vector<>());
		setColor(Color.black);
		setBorderWidth(1.0);
	}

	public String getSubtype() {
		return "Link";
	}

	public JComponent createComponent(Point2D point, IPDFActionHandler actionHandler) {
		return new LinkAnnotationView(this, point, actionHandler);
	}

	public void revalidate() {
		if (borderWidth > 0) {
			borderStroke = new BasicStroke((float) borderWidth);
			// Inset by half the width because a stroke is centred on its path: width 2 on a 100 x
			// 20 rectangle gives (1, 1, 98, 18), and the stroke covers 0..100 by 0..20.
			borderRect = new Rectangle2D.Double(borderWidth / 2, borderWidth / 2, rectangle.width - borderWidth, rectangle.height - borderWidth);
		} else {
			// A zero or negative width turns the border off, and paintImpl then draws nothing.
			borderStroke = null;
			borderRect = null;
		}
	}

	public void paintImpl(Graphics g, boolean forFill) {
		if (borderStroke != null) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setColor(getColor());
			g2.setStroke(borderStroke);
			g2.draw(borderRect);
		}
	}


}
