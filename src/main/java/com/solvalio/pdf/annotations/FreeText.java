package com.solvalio.pdf.annotations;

import com.solvalio.pdf.ui.DateUtil;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdf.ui.RotatedBounds;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.sound.FreeTextComponent;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Defines a free text annotation.
 *
 */
public class FreeText extends Annotation {
	/**
	 * Specifies horizontal alignment type "left" of the text.
	 */
	public final static int ALIGN_LEFT = 0;

	/**
	 * Specifies horizontal alignment type "center" of the text.
	 */
	public final static int ALIGN_CENTER = 1;

	/**
	 * Specifies horizontal alignment type "right" of the text.
	 */
	public final static int ALIGN_RIGHT = 2;

	/**
	 * Specifies vertical alignment type "top" of the text.
	 */
	public final static int ALIGN_TOP = 3;

	/**
	 * Specifies vertical alignment type "bottom" of the text.
	 */
	public final static int ALIGN_BOTTOM = 4;

	/**
	 * Degrees the text must be rotated.
	 */
	private int rotation;
	
	/**
	 * Text of this annotation.
	 */
	private String contents;
	
	/**
	 * Horizontal alignment of this annotation.
	 */
	private int alignHorizontal = ALIGN_LEFT;

	/**
	 * Vertical alignment of this annotation.
	 */
	private int alignVertical = ALIGN_TOP;
	
	/**
	 * Font used for this annotation.
	 */
	private Font font = new Font("Arial", 0, 12); //$NON-NLS-1$
	
	/**
	 * Internal flag that indicates whether some of this annotation fields have changed.
	 */
	private boolean changed;
	
	/**
	 * Vector of lines of the text splitted by strings appropriate to be drawn.
	 */
	private Vector drawLines;
	
	/*
	 * Used for the border
	 */
	private Rectangle2D.Double borderRect;
	private BasicStroke borderStroke;
	
	/**
	 * Gap in pixels between the border and the text, used both for wrapping and for placing the
	 * text.
	 */
	private static final int PADDING = 2;
	
	/**
	 * Constructs an FreeText annotation object.
	 * 
	 * @param subject subject of the annotation.
	 */
	public FreeText(String subject) {
		//need to show free text border by default
		borderWidth = 1;
		// The subject becomes the initial text.
		contents = DateUtil.normalize(subject);

		// A null color means no background fill.
		color = null;
		
		//make sure to parse text
		changed = true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSubtype() {
		return "FreeText"; //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JComponent createComponent(Point2D clickedPoint, IPDFActionHandler actionHandler) {
		return new FreeTextComponent(this, clickedPoint, actionHandler);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getContents() {
		return contents;
	}

	/**
	 * Sets the text of this annotation.
	 * 
	 * @param contents the new text of this annotation.
	 */
	public void setContents(String contents) {
		// Clearing drawLines forces the text to be wrapped again on the next paint.
		this.contents = DateUtil.normalize(contents);
		this.drawLines = null;
		this.changed = true;
	}
	
	/**
	 * Returns an horizontal alignment type for this annotation. 
	 * 
	 * @return an horizontal alignment type for this annotation.
	 */
	public int getAlignHorizontal() {
		return alignHorizontal;
	}

	/**
	 * Sets an horizontal alignment type of this annotation.
	 * 
	 * @param alignHorizontal a new horizontal alignment type for this annotation.
	 */
	public void setAlignHorizontal(int alignHorizontal) {
		this.alignHorizontal = alignHorizontal;
		changed = true;
	}

	/**
	 * Returns a vertical alignment type for this annotation. 
	 * 
	 * @return a vertical alignment type for this annotation.
	 */
	public int getAlignVertical() {
		return alignVertical;
	}

	/**
	 * Sets a vertical alignment type of this annotation.
	 * 
	 * @param alignVertical a new vertical alignment type for this annotation.
	 */
	public void setAlignVertical(int alignVertical) {
		this.alignVertical = alignVertical;
		changed = true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void revalidate() {
		drawLines = null;
		
		double borderWidth = getBorderWidth();
		
		if (borderWidth > 0) {
			borderStroke = new BasicStroke((float)borderWidth);
			// The stroke is centered on the rectangle edge, so it is inset by half the width. E.g.
			// width 2 on a 100 by 50 box gives a rectangle at 1,1 sized 97 by 47.
			borderRect = new Rectangle2D.Double((borderWidth/2), (borderWidth/2), 
							   (rectangle.width - borderWidth) - 1, (rectangle.height - borderWidth) - 1);
		} else {
			borderStroke = null;
			borderRect = null;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	//call synchronized to be sure that we never change lines while drawing
	@Override
	public synchronized void paintImpl(Graphics g, boolean bScreenPaint) {
		Graphics2D g2d = (Graphics2D) g;

		// An appearance stream, when present, replaces all custom drawing below.
		if (getAppearStream() != null) {
			paintAppearStream(g2d);
			return;
		}
		
		double rectWidth = rectangle.width;
		double rectHeight = rectangle.height;
		int borderOffset = PADDING;
		
		// apply the opacity
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()));
		
		// fill the background
		if (getColor() != null) {
			g2d.setColor(getColor());
			// The fill leaves a one-pixel margin on each side.
			g2d.fillRect(1, 1, (int) rectWidth - 2, (int) rectHeight - 2);
		}
		g2d.setColor(Color.black);
		
		if (borderRect != null) {
			g2d.setColor(getBorderColor());
			g2d.setStroke(borderStroke);		
			g2d.draw(borderRect);
		}
		
		//a rotated annotation needs an altered drawing area
		if (getRotation() != 0) {
			// transform the drawing area and then draw the text
			RotatedBounds rotatedBox = PdfUtils.computeRotationBounds(-Math.toRadians(getRotation()), getRectangle());		
			
			// swap bounds - these bounds are used for rendering the font
			rectWidth = Math.abs(rotatedBox.point.getX());
			rectHeight = Math.abs(rotatedBox.point.getY());
			
			g2d.transform(rotatedBox.transform);
		}
		
		g2d.setFont(font);
		g2d.setColor(getTextColor());
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		// draw text
		Vector lines = getDrawLines();
		if (lines != null && lines.size() > 0) {
			FontMetrics fm = g2d.getFontMetrics();
			int textVBlockHeight = lines.size() * (fm.getAscent() + fm.getDescent());
			// Top alignment puts the first baseline one ascent below the border.
			float y = (float) (fm.getAscent() + borderWidth);
			// ALIGN_CENTER is compared against alignVertical, so vertical centering uses the same
			// constant as horizontal centering.
			if (alignVertical == FreeText.ALIGN_CENTER) {
				y = (float)(rectHeight - textVBlockHeight)/2 + fm.getAscent();
			} else if (alignVertical == FreeText.ALIGN_BOTTOM) {
				// Bottom alignment makes the last line's descent end just above the bottom border.
				y = (float) (rectHeight - 2*borderWidth - textVBlockHeight) + fm.getAscent();
			}
			for (int i = 0; i < lines.size(); i++) {
				String line = (String) lines.get(i);
				Rectangle2D rect = fm.getStringBounds(line, g);
				float x = (float)(borderOffset + borderWidth);
				
				//determine horizontal alignment.  Default is left alignment
				if (alignHorizontal == ALIGN_RIGHT) {
					x = (float) (rectWidth - borderWidth - rect.getWidth() - (double) borderOffset);
				} else if (alignHorizontal == ALIGN_CENTER) {
					// Centered text ignores border and padding and splits the free space evenly.
					x = (float) ((rectWidth - rect.getWidth())/2);
				}
				
				g2d.drawString(line, x, y);
				
				y += fm.getAscent() + fm.getDescent();
			}
		} else {
			return;
		}
	}

	/**
	 * Splits each line at every delimiter. A trailing delimiter adds no empty line, but two in a
	 * row add one; empty input lines are kept.
	 */
	private static Vector splitByDelimiter(String delimiter, Vector inputLines) {
		Vector outputLines = new Vector();		
		
		if( inputLines != null ) {										
		
			for (int i = 0; i < inputLines.size(); i++) {
				String line = (String) inputLines.get(i);			
				 				
				int last = 0, next = 0;
				if (line.length() == 0) {
					outputLines.add(line);
				}
				
				while (last < line.length()) {					
					next = line.indexOf(delimiter, last);
					if (next == -1) {
						outputLines.add(line.substring(last));
						last = line.length();						
					} else {						
						outputLines.add(line.substring(last, next));
						last  = next + delimiter.length();
					} 
				} 
			}
			
			return outputLines;		
		}
		
		return outputLines;
	}

	/**
	 * Splits text at line breaks, then wraps each piece to the width. Empty pieces stay as blank
	 * lines; null text gives no lines.
	 */
	private static Vector wrapLines(float wrappingWidth, String text, Font font, FontRenderContext fontRenderContext) {
		Vector wrappedLines = new Vector();

		if (text == null) {
			return wrappedLines;
		}
		
		// Split text by carriage return + line feed
		Vector textArray = new Vector();		
		textArray.add( text );
		// Splitting on CR LF first keeps the pair from becoming two line breaks in the later CR
		// and LF passes.
		textArray = splitByDelimiter( "\r\n", textArray );
		
		// Split text by carriage return
		textArray = splitByDelimiter( "\r", textArray );
		
		// Split text by line feed
		textArray = splitByDelimiter( "\n", textArray );
		
		for (int i = 0; i < textArray.size(); i++) {		
			String line = (String) textArray.get(i);				
			
			if( line.length() != 0 ) {
			
				AttributedString as = new AttributedString(line);
				as.addAttribute(TextAttribute.FONT, font);
				AttributedCharacterIterator strIter = as.getIterator();
				
				LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(strIter, fontRenderContext);
				
				int measuredTo, lastMeasureTo;
				measuredTo = lineMeasurer.getPosition();
				lastMeasureTo = measuredTo;
				
				while (measuredTo < line.length()) {
					// Each call returns the end of the longest piece that fits the width, so the
					// loop always moves forward.
					measuredTo = lineMeasurer.nextOffset(wrappingWidth);
					String wrappedLine = line.substring(lastMeasureTo, measuredTo);
					wrappedLines.add(wrappedLine);
					
					lastMeasureTo = measuredTo;
					lineMeasurer.setPosition(measuredTo);
				}
			} 
			else {				
				wrappedLines.add( line );
			}
		}
		
		return wrappedLines;
	}

	/**
	 * Returns a font used for this annotation.
	 * 
	 * @return a font used for this annotation.
	 */
	public Font getFont() {
		return font;
	}

	/**
	 * Sets a font for this annotation.
	 * 
	 * @param font a font for this annotation.
	 */
	public void setFont(Font font) {
		this.font = font;
		changed = true;
		
		drawLines = null;
	}

	/**
	 * Returns a text color for this text annotation.
	 * 
	 * @return a text color for this text annotation.
	 */
	public Color getTextColor() {
		return textColor;
	}

	/**
	 * Sets a new text color for this text annotation.
	 * 
	 * @param textColor a new text color for this text annotation.
	 */
	public void setTextColor(Color textColor) {
		this.textColor = textColor;
		changed = true;
	}

	/**
	 * Returns a border color for this text annotation.
	 * 
	 * @return a border color for this text annotation.
	 */
	public Color getBorderColor() {
		return borderColor;
	}

	/**
	 * Sets a new border color for this text annotation.
	 * 
	 * @param borderColor a new border color for this text annotation.
	 */
	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
		changed = true;
	}
	
	/**
	 * The text color of this text annotation. 
	 */
	protected Color textColor = Color.black;
	
	/**
	 * The border color of this text annotation. 
	 */
	protected Color borderColor = Color.black;

	/**
	 * Returns a rectangle that represents the border of the free text annotation. 
	 * 
	 * @return a rectangle that represents the border of the free text annotation.
	 */
	public Rectangle2D.Double getBorderRect() {
		return borderRect;
	}

	/**
	 * Sets a rectangle that represents the border of the annotation.
	 * 
	 * @param borderRect a rectangle that represents the border of the annotation.
	 */
	public void setBorderRect(Rectangle2D.Double borderRect) {
		this.borderRect = borderRect;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setColor(Color color) {
		super.setColor(color);
		changed = true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setBorderWidth(double borderWidth) {
		super.setBorderWidth(borderWidth);
		changed = true;
		
		// Border width changes both the border rectangle and the wrapping width, so both are
		// rebuilt.
		revalidate();
	}

	/**
	 * Return string lines of the text of this annotation.
	 * 
	 * @return string lines of the text of this annotation.
	 */
	public synchronized Vector getDrawLines() {
		//only parse the text if there is a change in the annotation
		if (drawLines == null) {
			//lazily figure out the lines that we need to break into
			double rectWidth = rectangle.width;
			if (getRotation() != 0) {
				RotatedBounds rotatedBox = PdfUtils.computeRotationBounds(-Math.toRadians(getRotation()), rectangle);
				rectWidth = Math.abs(rotatedBox.point.getX());
			}
			
			// Padding and border are taken off both sides. E.g. width 100, border 1: 100 - 2*(2+1)
			// = 94.
			float wrappingWidth = (float) (rectWidth - 2*(PADDING + borderWidth));

			// With no room for text an empty list is returned and nothing is cached, so the check
			// runs again next time.
			if (wrappingWidth <= 0) {
				return new Vector();
			} else {
				// A null context transform and antialiased fractional metrics make the wrapping
				// independent of the screen it is drawn on.
				drawLines = wrapLines(wrappingWidth, getContents(), font, new FontRenderContext(null, true, true));
			}
		}

		return drawLines;
	}

	/**
	 * Returns whether or not this text annotation has changed.
	 * 
	 * @return whether or not this text annotation has changed.
	 */
	public boolean isChanged() {
		return changed;
	}

	/**
	 * Sets whether or not this text annotation should be marked as changed.
	 * 
	 * @param changed whether or not this text annotation should be marked as changed.
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}
	
	public int getRotation() {
		return rotation;
	}
	
	public void setRotation(int rotation) {
		// The wrapping width depends on rotation, but drawLines is not cleared here; call
		// revalidate to wrap again.
		this.rotation = rotation;
	}
}
