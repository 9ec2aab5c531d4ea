/*
 * A text annotation that stores normalized contents, an initial-open flag and an icon name. It
 * paints a note icon at a fixed size that neither zooms nor rotates and is never printable, and
 * createComponent wraps it in a TextAnnotationView.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.sound.IconPainter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class Text extends Annotation {
	private String contents;
	private String iconName;
	private boolean initialOpen;
	
	/**
	 * Always the note painter: the icon name is stored and returned but does not change which icon
	 * is drawn.
	 */
	private IconPainter iconPainter;
	
	public static final String ICON_NOTE = "Note";
	public static final String ICON_COMMENT = "Comment";
	public static final String ICON_KEY = "Key";
	public static final String ICON_HELP = "Help";
	public static final String ICON_NEWPARAGRAPH = "NewParagraph";
	public static final String ICON_PARAGRAPH = "Paragraph";
	public static final String ICON_INSERT = "Insert";
	
	public static final String ICON_DEFAULT = ICON_NOTE;
	
	public Text(String contents, boolean initialOpen, String iconName) {
		this.iconName = ICON_NOTE;
		
		// Contents pass through DateUtil.normalize here and in setContents, so every stored value
		// has gone through the same normalization.
		this.contents = com.solvalio.pdf.ui.DateUtil.normalize(contents);
		this.initialOpen = initialOpen;
		this.iconName = iconName;
		
		// Yellow is the colour handed to the icon painter on every paint.
		color = java.awt.Color.yellow;
		setNoZoom(true);
		setNoRotate(true);
		
		iconPainter = IconPainter.NOTE;
	}
	
	public String getSubtype() {
		return "Text";
	}
	
	public String getIconName() {
		return iconName;
	}
	
	public boolean isInitialOpen() {
		return initialOpen;
	}
	
	public void setInitialOpen(boolean initialOpen) {
		this.initialOpen = initialOpen;
	}
		
	public JComponent createComponent(Point2D pointInPage, IPDFActionHandler controller) {		
		return new com.solvalio.pdfViewer.sound.TextAnnotationView(this, pointInPage, controller);
	}	
	
	/**
	 * 
	 * @return the text contents of the annotation
	 */
	public String getContents() {
		return contents;
	}

	/**
	 * set the text contents of the annotation
	 * @param contents the text contents of the annotation
	 */
	public void setContents(String contents) {
		this.contents = com.solvalio.pdf.ui.DateUtil.normalize(contents);
	}
	
	public void paintImpl(java.awt.Graphics g, boolean printAnnots) {
		( (Graphics2D)g ).setComposite( AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()) );
		iconPainter.paint(g, 0, 0, color, Color.black, printAnnots);
	}
	
	public void revalidate() {
		
	}
	
	/**
	 * Origin comes from the stored rectangle and size from the icon plus 2, so resizing the stored
	 * rectangle has no effect here.
	 */
	public Rectangle2D getRectangle() {
		return new Rectangle2D.Double(rectangle.x, rectangle.y, iconPainter.getWidth() + 2, iconPainter.getHeight() + 2);
	}
	
	public boolean isPrintable() {
		return false;
	}
}
