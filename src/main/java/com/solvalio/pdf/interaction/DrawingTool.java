package com.solvalio.pdf.interaction;

import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Defines the methods that are used to interface between an interaction panel and an interaction
 * tool. The interaction tools implement this interface.
 */
public interface DrawingTool
{
	/** Name used to identify the Drawing Tool. */
	public static final String NAME = "DrawingTool"; //$NON-NLS-1$

	/**
	 * Install this tool into the provided interaction panel.
	 * 
	 * @param viewer
	 *            the viewer the tool works on
	 * @param panel
	 *            the panel that this tool is being installed into
	 */
	public void install(PDFViewerBean viewer, InteractionPanel panel);

	/**
	 * Deactivate this tool.
	 */
	public void deactivate();

	/**
	 * Process a mouse moved event
	 * 
	 * @param e
	 *            the MouseEvent with the mouse moved info
	 */
	public void mouseMoved(MouseEvent e);

	/**
	 * Process a mouse pressed event
	 * 
	 * @param e
	 *            the MouseEvent with the mouse pressed info
	 */
	public void mousePressed(MouseEvent e);

	/**
	 * Process a mouse released event
	 * 
	 * @param e
	 *            the MouseEvent with the mouse released info
	 */
	public void mouseReleased(MouseEvent e);

	/**
	 * Process a mouse dragged event
	 * 
	 * @param e
	 *            the MouseEvent with the mouse dragged info
	 */
	public void mouseDragged(MouseEvent e);

	/**
	 * Process a mouse clicked event
	 * 
	 * @param e
	 *            the MouseEvent with the mouse clicked info
	 */
	public void mouseClicked(MouseEvent e);

	/**
	 * Process a key pressed event.
	 * 
	 * @param e
	 *            the KeyEvent with the key pressed info
	 */
	public void keyPressed(KeyEvent e);

	/**
	 * Paint the tool's drawing
	 * 
	 * @param g
	 *            the Graphics object to draw into
	 */
	public void paint(Graphics2D g);

}
