/*
 * Swing border that draws a dashed rectangle one pixel thick in a given color, black by default.
 * Its insets equal the line thickness, and it reports itself as not opaque so the component's
 * background shows between the dashes.
 */
package com.solvalio.pdfViewer.sound;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * A border that paints a dashed rectangular line
 */
class DashedBorder implements Border {
	int thickness = 1;
	int dashLength = 4;
	int gapLength = 4;

	/**
	 * The color to use for the border
	 */
	Color color;

	public DashedBorder() {
		this(Color.black);
	}

	public DashedBorder(Color color) {
		super();
		this.color = color;
	}

	/**
	 * Paint the rectangle dashes
	 */
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Insets insets = getBorderInsets(c);

		g.setColor(color);

		// Dashes fill every other slot: a width of 20 with dashLength 4 gives 5 slots, and i = 0,
		// 2, 4 draws dashes at x, x+8 and x+16.
		int xDashCount = Math.round(width / dashLength);
		int yDashCount = Math.round(height / gapLength);

		for (int i = 0; i <= xDashCount; i += 2) {
			g.fillRect(x + (dashLength * i), y, dashLength, thickness);
			g.fillRect(x + (dashLength * i), y + height - insets.bottom, dashLength, thickness);
		}

		// The vertical edges step by gapLength in the same way, so a height of 12 draws dashes at
		// y and y+8.
		for (int i = 0; i <= yDashCount; i += 2) {
			g.fillRect(x, y + (gapLength * i), thickness, gapLength);
			g.fillRect(x + width - insets.right, y + (gapLength * i), thickness, gapLength);
		}
	}

	public Insets getBorderInsets(Component c) {
		return new Insets(thickness, thickness, thickness, thickness);
	}

	public boolean isBorderOpaque() {
		return false;
	}
}
