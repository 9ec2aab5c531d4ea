package com.solvalio.pdfViewer.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.ui.HighlightSet;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdf.ui.RotatedBounds;
import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;
import com.solvalio.pdfViewer.graphics.TextObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.util.TreeSet;
import java.util.Vector;

public abstract class BasePage implements IPDFPage {
	protected static final Font LARGE_FONT = new Font("SansSerif", Font.PLAIN, 24); //$NON-NLS-1$
	protected static final Font SMALL_FONT = new Font("SansSerif", Font.PLAIN, 12);  //$NON-NLS-1$

	private TextSelection selectedText;
	private boolean invertMode = false;
	
	/**
	* Returns a set of graphic elements that need to be drawn for this page
	*/
	protected abstract Vector getContentObjects() throws PDFException;
	
	
	/**
	 * Prints the page out to the requested graphics.
	 */
	public void printPage(Graphics2D g, PageFormat pageFormat, PrintSettings settings) {
		double containerHeight = pageFormat.getHeight();
		double containerWidth = pageFormat.getWidth();
		double horizAreaSpace = pageFormat.getImageableWidth();
		double vertAreaSpace = pageFormat.getImageableHeight();
		double areaX = pageFormat.getImageableX();
		double areaY = pageFormat.getImageableY();
		
		Point2D unrotatedSize = new Point2D.Double(getDisplayWidth(), getDisplayHeight());
		// The page's width and height are rotated by the page rotation so that later fitting
		// compares the orientation as it will appear; abs is taken because a 90 or 270 degree turn
		// makes coordinates negative.
		Point2D pageSize = AffineTransform.getRotateInstance(Math.toRadians(getPageRotation())).transform(unrotatedSize, null);
		double pageRotatedHeight = Math.abs(pageSize.getY());
		double pageRotatedWidth  = Math.abs(pageSize.getX());
		
		// Auto-rotate turns the output a quarter turn when the page's long side and the printable
		// area's long side disagree, e.g. a landscape page on a portrait sheet.
		if (settings.m_AutoRotate) {
			boolean rotateNeeded = false;

			if (pageFormat.getImageableHeight() > pageFormat.getImageableWidth()) {
				if (pageRotatedWidth > pageRotatedHeight) {
					rotateNeeded = true;
				}
			} else {
				if (pageRotatedHeight > pageRotatedWidth) {
					rotateNeeded = true;
				}
			}

			if (rotateNeeded) {
				// Rotating by -90 degrees moves content to negative x, so the translate by the
				// paper height brings it back onto the sheet.
				g.rotate(-Math.PI / 2);
				g.translate(-pageFormat.getHeight(), 0);

				// After the quarter turn, width and height swap roles; the imageable area's left
				// edge is now the paper's bottom margin and its top edge the paper's left margin.
				containerHeight = pageFormat.getWidth();
				containerWidth = pageFormat.getHeight();

				vertAreaSpace = pageFormat.getImageableWidth();
				horizAreaSpace = pageFormat.getImageableHeight();

				areaX = pageFormat.getHeight() - pageFormat.getImageableY() - pageFormat.getImageableHeight();
				areaY = pageFormat.getImageableX();
			}
		}

		double scaleFactor = 1.0;

		// Shrinking applies only when the page overflows the printable area on at least one side;
		// the smaller ratio keeps the aspect ratio, e.g. an area of 500x700 for a page of 600x800
		// gives min(700/800, 500/600) = 0.833.
		if (settings.m_ShrinkToMargins && (vertAreaSpace < pageRotatedHeight || horizAreaSpace < pageRotatedWidth)) {
			scaleFactor = Math.min(vertAreaSpace / pageRotatedHeight, horizAreaSpace / pageRotatedWidth);
			pageRotatedHeight *= scaleFactor;
			pageRotatedWidth  *= scaleFactor;
			containerHeight    = vertAreaSpace;
			containerWidth     = horizAreaSpace;
		}

		// Expanding needs room on both sides; if shrinking already ran, the sizes now fit, so this
		// condition is false and the scale is not applied twice.
		if (settings.m_ExpandToMargins && vertAreaSpace > pageRotatedHeight && horizAreaSpace > pageRotatedWidth) {
			scaleFactor = Math.min(vertAreaSpace / pageRotatedHeight, horizAreaSpace / pageRotatedWidth);
			pageRotatedHeight   *= scaleFactor;
			pageRotatedWidth   *= scaleFactor;
			containerHeight = vertAreaSpace;
			containerWidth   = horizAreaSpace;
		} 

		// The margin offset is added only in the fit modes, because only then are the container
		// sizes replaced by the imageable area.
		if (settings.m_ShrinkToMargins || settings.m_ExpandToMargins) {
			g.translate(areaX, areaY);
		}

		// Centering splits the leftover space evenly; a container of 612 wide and a page of 500
		// shifts the page by 56.
		if (settings.m_CenterInPage) {
			if (containerHeight > pageRotatedHeight) {
				g.translate(0, (containerHeight - pageRotatedHeight) / 2.0);
			}

			if (containerWidth > pageRotatedWidth) {
				g.translate((containerWidth - pageRotatedWidth) / 2.0, 0);
			}
		}

		g.rotate(Math.toRadians(getPageRotation()));
		g.scale(scaleFactor, scaleFactor);
		
		// Rotating the unrotated size backwards shows which axes end up negative after the
		// rotation above; each negative axis is shifted back by the page extent so the page lands
		// in positive space.
		Point2D trans = AffineTransform.getRotateInstance(-Math.toRadians(getPageRotation())).transform(unrotatedSize, null);
		if (trans.getX() < 0) {
			g.translate(-unrotatedSize.getX(), 0);
		}
		if (trans.getY() < 0) {
			g.translate(0, -unrotatedSize.getY());
		}

		// The clip is set in page space before the display origin is removed, so drawing outside
		// the visible page box is cut off.
		g.clip(new Rectangle2D.Double(0, 0, getDisplayWidth(), getDisplayHeight()));
		g.translate(-getDisplayX(), -getDisplayY());
		drawContents(g);
		// Annotations are drawn after the content so they appear on top, using their print
		// appearance.
		drawAnnotations(g, true);
	}


	/**
	 * Paints the page to the requested graphics.
	 */
	public void paintPage(Graphics2D g) {		
		//set up clipping area
		g.clip(new Rectangle2D.Double(0, 0, getDisplayWidth(), getDisplayHeight()));
		
		//paint a white background
		g.setColor(Color.white);
		g.fillRect(0, 0, (int)getDisplayWidth(), (int)getDisplayHeight());
		
		//draw the page
		g.translate(-getDisplayX(), -getDisplayY());
		drawContents(g);
		
		//draw selection
		if (selectedText != null) {
			// The XOR fill inverts the pixels under the selection shape; its coordinates are
			// relative to the display origin, so the earlier translate is undone first.
			g.setXORMode(Color.black);
			g.setColor(Color.white);
			g.translate(getDisplayX(), getDisplayY());
			g.fill(selectedText.getSelectionShape());
			g.translate(-getDisplayX(), -getDisplayY());
			g.setPaintMode();
		}
		
		// Invert mode XORs the whole page box, turning white into black and black into white.
		if (invertMode) {
			g.setXORMode(Color.white);
			g.setColor(Color.black);
			g.fill(new Rectangle2D.Double(getDisplayX(), getDisplayY(), getDisplayWidth(), getDisplayHeight()));
			g.setPaintMode();
		}
	}
	
	private void drawContents(Graphics2D g) {
		g.setRenderingHints(PDFRenderHints.getRenderingHints());
		g.setColor(Color.black);
		
		try {
			// A null content list draws nothing; a read error is printed and the page is left
			// partly drawn rather than failing the paint.
			Vector contents = getContentObjects();
			if (contents != null) {
				Graphics2DAdapter g2da = new Graphics2DAdapter(g);
				
				for (int i = 0; i < contents.size(); i++) {
					((PageObject)contents.elementAt(i)).draw(g2da);
				}
			}
		} catch (PDFException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Draws all the page's annotations to the given graphics context.
	 */
	protected void drawAnnotations(Graphics2D g, boolean print) {
		try {
			Vector annotations = getAnnotations();
			if (annotations != null) {
				for (int i = 0; i < annotations.size(); i++) {
					Annotation annot = (Annotation)annotations.get(i);
					Rectangle2D annotRect = annot.getRectangle();
					
					// Each annotation paints relative to its own rectangle origin, and the
					// translate is undone afterwards so the next annotation starts from the page
					// origin.
					g.translate(annotRect.getX(), annotRect.getY());
					
					if (print) {
						annot.print(g);
					} else {
						annot.paint(g, false);
					}
					
					g.translate(-annotRect.getX(), -annotRect.getY());
				}
			}
		} catch (PDFException e) {
			// annotations that cannot be read are not drawn
		}
	}

	/**
	 * Obtains the text for this page.
	 */
	public Vector getText(int pageIndex) throws PDFException {
		Vector contents = getContentObjects();
		Vector pageText = new Vector();
		
		for (int i = 0; i < contents.size(); i++) {
			PageObject c = (PageObject)contents.get(i);
			if (c instanceof TextObject) {
				((TextObject)c).collectText(pageIndex, pageText);
			}
		}
		return pageText;
	}
	
	
	/**
	 * Selects text in the provided rectangle and keeps it as the page's selection.
	 * The rectangle is shifted in place by the page's display origin.
	 */
	public TextSelection selectText(Rectangle2D selectionRect) throws PDFException {
		// This local hides the field of the same name; the field is updated only through
		// setSelectedText below.
		HighlightSet selectedText = null;
				
		if (selectionRect != null) {
			// adjust for the difference in origin between the page and the display
			selectionRect.setRect(selectionRect.getX() + getDisplayX(), selectionRect.getY() + getDisplayY(), selectionRect.getWidth(), selectionRect.getHeight());
			
			Vector contents = getContentObjects();
			TreeSet textElements = new TreeSet();
			
			for (int i = 0; i < contents.size(); i++) {
				PageObject p = (PageObject)contents.get(i);
				if (p instanceof TextObject) {
					((TextObject)p).collectSelection(textElements, selectionRect);
				}
			}
			
			// An empty hit set leaves the selection null, which also clears any earlier selection.
			if (textElements.size() > 0) { //don't return an empty selection
				selectedText = new HighlightSet(textElements, getDisplayX(), getDisplayY());
			}
		}
		
		setSelectedText(selectedText);
		
		return selectedText;
	}
	
	/**
	 * Sets the selected text.
	 */
	public void setSelectedText(TextSelection selection) {
		selectedText = selection;
	}
	
	/**
	 * Clears text selection.
	 */
	public TextSelection clearTextSelection() throws PDFException {
		TextSelection tmp = selectedText;
		selectedText = null;
		return tmp;
	}
	
	/**
	 * Returns the selected text.
	 */
	public TextSelection getSelectedText() {
		return selectedText;
	}
	
	
	/**
	 * Get a sub region of the page.
	 */
	public BufferedImage getSubImage(Rectangle2D rc, double zoomFactor) {
		// The image size is rounded up so a fractional zoomed edge is not cut off, e.g. 100.2
		// pixels becomes 101.
		int subImageWidth = (int)Math.ceil(rc.getWidth() * zoomFactor);
		int subImageHeight = (int)Math.ceil(rc.getHeight() * zoomFactor);
		BufferedImage subImage = new BufferedImage(subImageWidth, subImageHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = subImage.createGraphics();
		
		//paint a white background
		g.setColor(Color.white);
		g.fillRect(0, 0, subImageWidth, subImageHeight);
				
		// scale the drawing by the zoom factor
		g.scale(zoomFactor, zoomFactor);
		
		// shift the view to the given origin
		g.translate(-rc.getX(), -rc.getY());
		
		// account for page rotation
		RotatedBounds rotatedBounds = PdfUtils.computeRotationBounds(Math.toRadians(getPageRotation()), getDisplayWidth(), getDisplayHeight());
		
		// The rotation transform is applied after the zoom and the offset, so rc is given in
		// rotated, unzoomed page coordinates.
		g.transform(rotatedBounds.transform);

		// shift the view to page origin
		g.translate(-getDisplayX(), -getDisplayY());

		drawContents(g);
		drawAnnotations(g, false);
		
		g.dispose();
		
		return subImage;
	}
	
	/**
	 * Obtains the page as a BufferedImage for the explicitly requested width and height.
	 */
	public BufferedImage getImage(int imageWidth, int imageHeight, boolean resize) {
		BufferedImage subImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = subImage.createGraphics();
		
		//paint a white background
		g.setColor(Color.white);
		g.fillRect(0, 0, imageWidth, imageHeight);
		
		// account for page rotation
		RotatedBounds rotatedBounds = PdfUtils.computeRotationBounds(Math.toRadians(getPageRotation()), getDisplayWidth(), getDisplayHeight());
		double totalWidth = Math.abs(rotatedBounds.point.getX());
		double totalHeight = Math.abs(rotatedBounds.point.getY());
		
		if(resize){
			// resize image and maintain aspect ratio
			double zoomFactor = Math.min(imageWidth/totalWidth, imageHeight/totalHeight);
			g.scale(zoomFactor, zoomFactor);
		}else{
			g.scale(imageWidth/totalWidth, imageHeight/totalHeight);
		}
				
		g.transform(rotatedBounds.transform);
		
		// paintPage sets the clip and paints the white page background before annotations are
		// added on top.
		paintPage(g);
		drawAnnotations(g, false);
		
		g.dispose();
		
		return subImage;
	}
	public void setInvertMode(boolean invertMode){
		this.invertMode = invertMode;
	}
}
