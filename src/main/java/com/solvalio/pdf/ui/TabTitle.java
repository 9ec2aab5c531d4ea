package com.solvalio.pdf.ui;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * A tab's title drawn turned on its side, for tabs placed left or right of a tabbed pane. The
 * text reads downwards when turned clockwise, otherwise upwards.
 */
public class TabTitle implements Icon {
	private JTabbedPane tabs;
	private String title;
	private boolean clockwise;

	public TabTitle(JTabbedPane tabs, String title, boolean clockwise) {
		this.tabs = tabs;
		this.title = title;
		this.clockwise = clockwise;
	}

	private FontMetrics getMetrics() {
		return tabs.getFontMetrics(tabs.getFont());
	}

	/**
	 * The text is turned a quarter turn, so the font's height is the icon's width and the text's
	 * width is its height.
	 */
	public int getIconWidth() {
		return getMetrics().getHeight();
	}

	public int getIconHeight() {
		return getMetrics().stringWidth(title);
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Drawing goes through a copy so that the translation and rotation do not stay on the
		// caller's graphics.
		Graphics2D g2 = (Graphics2D) g.create();
		FontMetrics fm = getMetrics();
		g2.setFont(tabs.getFont());
		g2.setColor(tabs.getForeground());
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// After a clockwise quarter turn the ascent points right, so a baseline at x + descent
		// keeps the glyphs between x and x + ascent + descent.
		if (clockwise) {
			g2.translate(x + fm.getDescent(), y);
			g2.rotate(Math.PI / 2);
		} else {
			// Turned the other way the text runs upwards from the bottom edge, and the descent
			// points right, so the baseline sits at x + ascent.
			g2.translate(x + fm.getAscent(), y + getIconHeight());
			g2.rotate(-Math.PI / 2);
		}
		g2.drawString(title, 0, 0);
		g2.dispose();
	}
}
