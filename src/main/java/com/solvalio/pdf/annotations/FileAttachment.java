package com.solvalio.pdf.annotations;

import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * This annotation is not displayed on a page or taken into account upon printing.
 * 
 */
public class FileAttachment extends Annotation {

	/**
	 * Constructs a FileAttachment annotation.
	 */
	public FileAttachment() {
		// It is set printable here, but isPrintable always returns false, so print never draws it.
		setColor(Color.white);
		setPrintable(true);
		setNoRotate(true);
		setNoZoom(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSubtype() {
		return "FileAttachment"; //$NON-NLS-1$
	}

	/**
	 * This annotation is not represented by any component.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public JComponent createComponent(Point2D clickedPoint, IPDFActionHandler actionHandler) {
		// Callers must accept null, as no component is created for this annotation.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void paintImpl(Graphics g, boolean bScreenPaint) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void revalidate() {
	}
	
	/**
	 * This annotation is never printed.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public boolean isPrintable() {
		// Overriding this keeps print from drawing the annotation whatever the printable flag
		// holds.
		return false;
	}
}
