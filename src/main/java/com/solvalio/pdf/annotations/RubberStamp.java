/*
 * Paints a PDF stamp annotation in one of three ways, checked in a fixed order by paintImpl: an
 * appearance stream if present, else a supplied image, else a built-in stamp picked by icon name.
 * Built-in stamps are drawn by drawStampText as a localized label with a gray shadow inside a
 * rounded border. The label is laid out in a fixed logical box and then scaled to fill the
 * annotation rectangle. The image and text paths both honour the rotation field by applying the
 * transform from the rotated bounds, and both restore the caller's transform before returning.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.pdf.ui.Messages;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdf.ui.RotatedBounds;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

public class RubberStamp extends Annotation {
	
	/**
	 * Standard stamp name, matched against both the plain and the SB-prefixed constants below; a
	 * name that matches none of them draws nothing.
	 */
	private String iconName;
	/**
	 * Kept for callers only; no painting path reads it.
	 */
	private String contents;
	/**
	 * When set and no appearance stream exists, it takes precedence over the icon name.
	 */
	private java.awt.Image image;
	/**
	 * Angle in degrees; painting negates it and converts it to radians before computing the
	 * rotated bounds.
	 */
	private int rotation;
	
	/**
	 * Every built-in stamp is measured and drawn at this size and then scaled, so the 32 point
	 * size sets proportions, not the final size on the page.
	 */
	private java.awt.Font stampFont = new java.awt.Font("Arial", java.awt.Font.BOLD, 32);
	
	public String getSubtype() {
		return "Stamp";
	}
	
	public static final String ASIS = "AsIs";
	public static final String APPROVED = "Approved";
	public static final String CONFIDENTIAL = "Confidential";
	public static final String DEPARTMENTAL = "Departmental";
	public static final String DRAFT = "Draft";
	public static final String EXPERIMENTAL = "Experimental";
	public static final String EXPIRED = "Expired";
	public static final String FINAL = "Final";
	public static final String FORCOMMENT = "ForComment";
	public static final String FORPUBLICRELEASE = "ForPublicRelease";
	public static final String NOTAPPROVED = "NotApproved";
	public static final String NOTFORPUBLICRELEASE = "NotForPublicRelease";
	public static final String SOLD = "Sold";
	public static final String TOPSECRET = "TopSecret";	
	
	/**
	 * Display labels are looked up from the message bundle when the class is initialized, so the
	 * drawn text comes from the bundle, not from the icon name.
	 */
	public static final String ASIS_TEXT = Messages.bundle.getString("ASIS");
	public static final String APPROVED_TEXT = Messages.bundle.getString("APPROVED");
	public static final String CONFIDENTIAL_TEXT = Messages.bundle.getString("CONFIDENTIAL");
	public static final String DEPARTMENTAL_TEXT = Messages.bundle.getString("DEPARTMENTAL");
	public static final String DRAFT_TEXT = Messages.bundle.getString("DRAFT");
	public static final String EXPERIMENTAL_TEXT = Messages.bundle.getString("EXPERIMENTAL");
	public static final String EXPIRED_TEXT = Messages.bundle.getString("EXPIRED");
	public static final String FINAL_TEXT = Messages.bundle.getString("FINAL");
	public static final String FORCOMMENT_TEXT = Messages.bundle.getString("FORCOMMENT");
	public static final String FORPUBLICRELEASE_TEXT = Messages.bundle.getString("FORPUBLICRELEASE");
	public static final String NOTAPPROVED_TEXT = Messages.bundle.getString("NOTAPPROVED");
	public static final String NOTFORPUBLICRELEASE_TEXT = Messages.bundle.getString("NOTFORPUBLICRELEASE");
	public static final String SOLD_TEXT = Messages.bundle.getString("SOLD");
	public static final String TOPSECRET_TEXT = Messages.bundle.getString("TOPSECRET");
	
	/**
	 * Alternative names for the same stamps; paintImpl treats each one like its unprefixed
	 * partner, e.g. SBDraft and Draft both draw DRAFT_TEXT in red.
	 */
	public static final String SBASIS = "SBAsIs";
	public static final String SBAPPROVED = "SBApproved";
	public static final String SBCONFIDENTIAL = "SBConfidential";
	public static final String SBDEPARTMENTAL = "SBDepartmental";
	public static final String SBDRAFT = "SBDraft";
	public static final String SBEXPERIMENTAL = "SBExperimental";
	public static final String SBEXPIRED = "SBExpired";
	public static final String SBFINAL = "SBFinal";
	public static final String SBFORCOMMENT = "SBForComment";
	public static final String SBFORPUBLICRELEASE = "SBForPublicRelease";
	public static final String SBNOTAPPROVED = "SBNotApproved";
	public static final String SBNOTFORPUBLICRELEASE = "SBNotForPublicRelease";
	public static final String SBSOLD = "SBSold";
	public static final String SBTOPSECRET = "SBTopSecret";
	
	/**
	 * Only the red, green and blue parts of these colors reach the page, because drawStampText
	 * replaces the alpha with one derived from the opacity.
	 */
	private static final Color GREEN_TRANSLUCENT = new Color(64, 174, 73, 128);
	private static final Color RED = new Color(239, 63, 35);
	private static final Color BLUE = new Color(0, 114, 188);
	private static final Color GRAY_FILL = new Color(217, 217, 217);
	
	private static final Color ASIS_COLOR = RED;
	private static final Color CONFIDENTIAL_COLOR = RED;
	private static final Color APPROVED_COLOR = GREEN_TRANSLUCENT;
	private static final Color DEPARTMENTAL_COLOR = BLUE;
	private static final Color DRAFT_COLOR = RED;
	private static final Color EXPERIMENTAL_COLOR = BLUE;
	private static final Color EXPIRED_COLOR = RED;
	private static final Color FINAL_COLOR = RED;
	private static final Color FORCOMMENT_COLOR = GREEN_TRANSLUCENT;
	private static final Color FORPUBLICRELEASE_COLOR = GREEN_TRANSLUCENT;
	private static final Color NOTAPPROVED_COLOR = RED;
	private static final Color NOTFORPUBLICRELEASE_COLOR = RED;
	private static final Color SOLD_COLOR = BLUE;
	private static final Color TOPSECRET_COLOR = RED;

	public RubberStamp() {
		setColor(Color.red);
		setPrintable(true);
	}
	
	public RubberStamp(String iconName) {
		this();
		setIconName(iconName);
	}
	
	public RubberStamp(java.awt.Image image) {
		this();
		this.image = image;
	}

	public JComponent createComponent(Point2D pointInPage, IPDFActionHandler controller) {
		return new com.solvalio.pdfViewer.sound.AnnotationView(this, pointInPage, controller);
	}
	
	public void paintImpl(java.awt.Graphics g, boolean printAnnots) {
		java.awt.Graphics2D g2 = (java.awt.Graphics2D) g;
		if (getAppearStream() != null) {
			paintAppearStream(g2);
		} else if (image != null) {
			// Starts from the unrotated rectangle size; with a rotation, the size becomes the
			// absolute extents of the rotated bounds, since only their magnitude serves as a width
			// and height.
			double w = rectangle.width, h = rectangle.height;
			
			java.awt.geom.AffineTransform before = g2.getTransform();
			if (getRotation() != 0) {
				RotatedBounds rb = PdfUtils.computeRotationBounds(-Math.toRadians(getRotation()), getRectangle());
				w = Math.abs(rb.point.getX());
				h = Math.abs(rb.point.getY());
				
				// Applied on top of the caller's transform so the image is drawn at the origin of
				// the rotated frame; the saved transform is restored below.
				g2.transform(rb.transform);
			}
			
			// With a null observer these return -1 while the image size is not yet known, and the
			// check below then skips drawing instead of passing a non-positive size.
			int iw = image.getWidth(null);
			int ih = image.getHeight(null);
			
			if (w > 0 && h > 0 && iw > 0 && ih > 0) {
				g2.drawImage(image, 0, 0, (int) w, (int) h, null);
			}
			g2.setTransform(before);
		} else if (PdfUtils.equalsIgnoreCase2(getIconName(), APPROVED) || PdfUtils.equalsIgnoreCase2(getIconName(), SBAPPROVED)) {
			drawStampText(g2, APPROVED_TEXT, APPROVED_COLOR);
		} else if (PdfUtils.equalsIgnoreCase2(getIconName(), ASIS) || PdfUtils.equalsIgnoreCase2(getIconName(), SBASIS)) {
			drawStampText(g2, ASIS_TEXT, ASIS_COLOR);
		} else if (PdfUtils.equalsIgnoreCase2(getIconName(), CONFIDENTIAL) || PdfUtils.equalsIgnoreCase2(getIconName(), SBCONFIDENTIAL)) {
			drawStampText(g2, CONFIDENTIAL_TEXT, CONFIDENTIAL_COLOR);
		} else if (PdfUtils.equalsIgnoreCase2(getIconName(), DEPARTMENTAL) || PdfUtils.equalsIgnoreCase2(getIconName(), SBDEPARTMENTAL)) {
			drawStampText(g2, DEPARTMENTAL_TEXT, DEPARTMENTAL_COLOR);
		} else if (PdfUtils.equalsIgnoreCase2(getIconName(), DRAFT) || PdfUtils.equalsIgnoreCase2(getIconName(), SBDRAFT)) {
			drawStampText(g2, DRAFT_TEXT, DRAFT_COLOR);
		} else if (PdfUtils.equalsIgnoreCase2(getIconName(), EXPERIMENTAL) || PdfUtils.equalsIgnoreCase2(getIconName(), SBEXPERIMENTAL)) {
			drawStampText(g2, EXPERIMENTAL_TEXT, EXPERIMENTAL_COLOR);
		} else if (PdfUtils.equalsIgnoreCase2(getIconName(), EXPIRED) || PdfUtils.equalsIgnoreCase2(getIconName(), SBEXPIRED)) {
			drawStampText(g2, EXPIRED_TEXT, EXPIRED_COLOR);
		} else if (PdfUtils.equalsIgnoreCase2(getIconName(), FINAL) || PdfUtils.equalsIgnoreCase2(getIconName(), SBFINAL)) {
			drawStampText(g2, FINAL_TEXT, FINAL_COLOR);
		} else if (PdfUtils.equalsIgnoreCase2(getIconName(), FORCOMMENT) || PdfUtils.equalsIgnoreCase2(getIconName(), SBFORCOMMENT)) {
			drawStampText(g2, FORCOMMENT_TEXT, FORCOMMENT_COLOR);
		} else if (PdfUtils.equalsIgnoreCase2(getIconName(), FORPUBLICRELEASE) || PdfUtils.equalsIgnoreCase2(getIconName(), SBFORPUBLICRELEASE)) {
			drawStampText(g2, FORPUBLICRELEASE_TEXT, FORPUBLICRELEASE_COLOR);
		} else if (PdfUtils.equalsIgnoreCase2(getIconName(), NOTAPPROVED) || PdfUtils.equalsIgnoreCase2(getIconName(), SBNOTAPPROVED)) {
			drawStampText(g2, NOTAPPROVED_TEXT, NOTAPPROVED_COLOR);
		} else if (PdfUtils.equalsIgnoreCase2(getIconName(), NOTFORPUBLICRELEASE) || PdfUtils.equalsIgnoreCase2(getIconName(), SBNOTFORPUBLICRELEASE)) {
			drawStampText(g2, NOTFORPUBLICRELEASE_TEXT, NOTFORPUBLICRELEASE_COLOR);
		} else if (PdfUtils.equalsIgnoreCase2(getIconName(), SOLD) || PdfUtils.equalsIgnoreCase2(getIconName(), SBSOLD)) {
			drawStampText(g2, SOLD_TEXT, SOLD_COLOR);
		} else if (PdfUtils.equalsIgnoreCase2(getIconName(), TOPSECRET) || PdfUtils.equalsIgnoreCase2(getIconName(), SBTOPSECRET)) {
			drawStampText(g2, TOPSECRET_TEXT, TOPSECRET_COLOR);
		}
	}
	
	/**
	 * Draws one built-in stamp: the text and a rounded border are laid out in a box iw wide and 56
	 * high, then scaled so that box fills the annotation's width and height, rotated if needed.
	 */
	private void drawStampText(java.awt.Graphics2D g, String text, Color color) {
		// A zero or negative size leaves nothing to scale into, so the method returns before
		// touching the transform.
		if (!(rectangle.width > 0 && rectangle.height > 0)) {
			return;
		}
		
		// Alpha comes from the opacity, e.g. 0.5 gives (int) 127.5 = 127; the opacity must stay
		// within 0 to 1, since Color rejects alpha outside 0 to 255.
		Color fill = new Color(color.getRed(), color.getGreen(), color.getBlue(), (int) (255 * getOpacity()));
		Color grayFill = new Color(GRAY_FILL.getRed(), GRAY_FILL.getGreen(), GRAY_FILL.getBlue(), (int) (255 * getOpacity()));
		
		java.awt.geom.AffineTransform before = g.getTransform();
		
		double w = rectangle.width, h = rectangle.height;
		
		if (getRotation() != 0) {
			RotatedBounds rb = PdfUtils.computeRotationBounds(-Math.toRadians(getRotation()), getRectangle());
			w = Math.abs(rb.point.getX());
			h = Math.abs(rb.point.getY());
			
			g.transform(rb.transform);
		}
		
		// Fractional metrics are on both here and in the measuring context below, so the measured
		// width matches the drawn one.
		g.setRenderingHint(java.awt.RenderingHints.KEY_FRACTIONALMETRICS, java.awt.RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		java.awt.geom.Rectangle2D bounds = stampFont.getStringBounds(text, new FontRenderContext(new java.awt.geom.AffineTransform(), true, true));
	
		// The box is 20% wider than the text to leave margins, e.g. a text width of 200 gives iw
		// 240; the height is fixed at 56 whatever the text.
		int iw = (int) (bounds.getWidth() * 1.2);
		int ih = 56; 
		
		g.setFont(stampFont);
		BasicStroke stroke = new BasicStroke(4);
		g.setStroke(stroke);
		
		// The scale can differ per axis: for a 120 by 28 annotation and iw 240 it is 0.5 by 0.5,
		// but a taller rectangle stretches the text vertically.
		g.scale(w / iw, h / ih);
		
		g.setColor(grayFill);
		// Text starts a tenth of the box width in, e.g. 24 for iw 240; the baseline lands at
		// 11*56/15 = 41 after truncation.
		int sx = (int) (iw / 10.);
		int sy = (int) (11 * ih / 15.); // baseline at 11/15 of the height

		// gray shadow slightly offset behind the text
		g.drawString(text, sx + 3, sy + 1);
		
		g.setColor(fill);
		
		g.drawString(text, sx, sy);
		// The inset of 2 is half the stroke width of 4, so the border's outer edge sits on the box
		// edge and stays inside it.
		g.drawRoundRect(2, 2, iw - 4, ih - 4, 25, 25);
		
		// Only the transform is put back; the font, stroke, colour and fractional-metrics hint
		// stay set on the Graphics2D.
		g.setTransform(before);
	}
	
	/**
	 * Does nothing; both painting paths read the rectangle and rotation afresh on every call.
	 */
	public void revalidate() {
	}
	
	public String getIconName() {
		return iconName;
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
		this.contents = contents;
	}

	
	/**
	 * set the name of the icon that is used to display the annotation
	 * @param iconName the name of the icon that is used to display the annotation
	 */
	public void setIconName(String iconName) {
		this.iconName = iconName;
	}
	
	public java.awt.Image getImage() {
		return image;
	}
	
	public void setImage(java.awt.Image image) {
		this.image = image;
	}
	
	public int getRotation() {
		return rotation;
	}
	
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
}
