package com.solvalio.pdf.annotations;

import com.solvalio.pdf.ui.ObjectKey;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * Popup window annotation.
 * 
 * 
 */
public class Popup extends Annotation {
	private boolean open = false;
	private ObjectKey objectKey;

	/**
	 * Create an open/close popup annotation.
	 * 
	 * @param open
	 */
	public Popup(boolean open) {
		this();
		setOpen(open);
	}

	/**
	 * Create a popup annotation.
	 */
	public Popup() {
		super();
		// A popup has no colour of its own, is set printable, and keeps a fixed size and
		// orientation under zoom and rotation.
		setColor(null);
		setPrintable(true);
		setNoZoom(true);
		setNoRotate(true);
	}

	public String getSubtype() {
		return "Popup";
	}

	public JComponent createComponent(Point2D point, IPDFActionHandler actionHandler) {
		// No interactive component is made for a popup; callers must handle the null result.
		return null;
	}

	public void paintImpl(Graphics g, boolean forFill) {
		Graphics2D g2 = (Graphics2D) g;

		// paint the appear stream, if defined
		if (getAppearStream() != null) {
			paintAppearStream(g2);
		}
	}

	public void revalidate() {
		// nothing to recalculate
	}

	/**
	 * @return the open
	 */
	public boolean isOpen() {
		return open;
	}

	/**
	 * @param open
	 *            the open to set
	 */
	public void setOpen(boolean open) {
		this.open = open;
	}

	/**
	 * @param objectKey the objectKey to set
	 */
	public void setObjectKey(ObjectKey objectKey) {
		this.objectKey = objectKey;
	}

	/**
	 * @return the objectKey
	 */
	public ObjectKey getObjectKey() {
		return objectKey;
	}

}
