package com.solvalio.pdfViewer.commands;

import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import javax.swing.SwingConstants;

/**
 * A line of text in an AWT font and colour that the page draws itself, such as a rendering error.
 * With the alignment SwingConstants.CENTER the text is centred on x; otherwise it starts at x. y
 * is the baseline.
 */
public class TextCommand extends PageObject {
	private String text;
	private int x;
	private int y;
	private Font font;
	private Color color;
	private int alignment;

	public TextCommand(String text, int x, int y, Font font, Color color, int alignment) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.font = font;
		this.color = color;
		this.alignment = alignment;
	}

	public void draw(Graphics2DAdapter g) {
		Graphics2D g2 = g.graphics;
		g2.setFont(font);
		g2.setColor(color);
		int left = x;
		if (alignment == SwingConstants.CENTER) {
			// The width is measured in the font just set. The integer halving rounds toward zero.
			left -= g2.getFontMetrics().stringWidth(text) / 2;
		}
		g2.drawString(text, left, y);
	}
}
