package com.solvalio.pdf.security;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

/**
 * The mark drawn over a signature field for the state of its check: a round badge holding a
 * check mark (valid), an exclamation mark (signature intact, certificate not trusted), a cross
 * (invalid) or a question mark (not checked).
 */
public class SignatureIcon {
	public static final SignatureIcon VALID = new SignatureIcon(new Color(0, 150, 0));
	public static final SignatureIcon WARNING = new SignatureIcon(new Color(230, 160, 0));
	public static final SignatureIcon INVALID = new SignatureIcon(new Color(200, 0, 0));
	public static final SignatureIcon UNKNOWN = new SignatureIcon(Color.gray);

	/** Width and height of the small icon, in the units of the graphics it is drawn on. */
	private static final int SMALL_SIZE = 12;

	private Color color;

	/**
	 * Private, so the four constants are the only instances and the == tests in drawSmallIcon
	 * cover every icon.
	 */
	private SignatureIcon(Color color) {
		this.color = color;
	}

	/**
	 * Draws the icon at the origin of g; the color, stroke, font and antialiasing of g are
	 * restored afterwards.
	 */
	public void drawSmallIcon(Graphics2D g) {
		Color oldColor = g.getColor();
		Stroke oldStroke = g.getStroke();
		Font oldFont = g.getFont();
		Object oldAntialias = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Glyph coordinates are fractions of the size; e.g. the cross runs from 3.6 to 8.4 at size
		// 12.
		double s = SMALL_SIZE;
		g.setColor(color);
		g.fill(new Ellipse2D.Double(0, 0, s, s));

		g.setColor(Color.white);
		g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		if (this == VALID) {
			GeneralPath check = new GeneralPath();
			check.moveTo((float) (s * 0.25), (float) (s * 0.52));
			check.lineTo((float) (s * 0.43), (float) (s * 0.72));
			check.lineTo((float) (s * 0.75), (float) (s * 0.3));
			g.draw(check);
		} else if (this == INVALID) {
			g.draw(new Line2D.Double(s * 0.3, s * 0.3, s * 0.7, s * 0.7));
			g.draw(new Line2D.Double(s * 0.7, s * 0.3, s * 0.3, s * 0.7));
		} else if (this == WARNING) {
			g.draw(new Line2D.Double(s * 0.5, s * 0.22, s * 0.5, s * 0.56));
			g.fill(new Ellipse2D.Double(s * 0.42, s * 0.7, s * 0.16, s * 0.16));
		} else {
			// Two units smaller than the badge, 10 at size 12.
			g.setFont(new Font("SansSerif", Font.BOLD, SMALL_SIZE - 2));
			g.drawString("?", (float) (s * 0.3), (float) (s * 0.82));
		}

		g.setColor(oldColor);
		g.setStroke(oldStroke);
		g.setFont(oldFont);
		// Only a non-null previous hint is put back; otherwise antialiasing stays on.
		if (oldAntialias != null)
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialias);
	}
}
