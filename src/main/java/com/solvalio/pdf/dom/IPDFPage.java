package com.solvalio.pdf.dom;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextSelection;

/**
 * A page of a document as the viewer, the printing and the selection tools see it. Display
 * coordinates are those of the page's visible box, before the page rotation.
 */
public interface IPDFPage {
	public Rectangle2D getMediaBox();

	/**
	 * The origin and size of the visible box, before the page rotation is applied.
	 */
	public double getDisplayX();

	public double getDisplayY();

	public double getDisplayWidth();

	public double getDisplayHeight();

	/**
	 * @return the page rotation in degrees
	 */
	public int getPageRotation();

	public Vector getAnnotations() throws PDFException;

	public void paintPage(Graphics2D g);

	public BufferedImage getImage(int imageWidth, int imageHeight, boolean resize);

	public void setInvertMode(boolean invertMode);

	public TextSelection selectText(Rectangle2D selectionRect) throws PDFException;

	/**
	 * Clears the selection and returns the one that was there, or null.
	 */
	public TextSelection clearTextSelection() throws PDFException;

	public TextSelection getSelectedText();
}
