/*
 * A transparent, focusable Swing panel that forwards mouse and key events to a single DrawingTool
 * handler and lets that handler do all its painting. With no handler set, events are ignored and
 * nothing is drawn.
 */
package com.solvalio.pdf.interaction;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

public class InteractionPanel extends JPanel implements MouseListener,
		MouseMotionListener, KeyListener {

	/**
	 * The interaction panel has no client painting to do, it has the tool handler do it all.
	 */
	private DrawingTool handler;
	public static Cursor crosshairCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	
	public InteractionPanel() {
		// Not opaque, so the views beneath show through wherever the handler draws nothing.
		setOpaque(false);
		setCursor(crosshairCursor);
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
	}
	
	public void mouseClicked(MouseEvent me) {
		if (handler != null)
			handler.mouseClicked(me);
	}

	public void mouseEntered(MouseEvent me) {
	}

	public void mouseExited(MouseEvent me) {
	}

	public void mouseMoved(MouseEvent me) {
		if (handler != null)
			handler.mouseMoved(me);
	}

	public void mousePressed(MouseEvent me) {
		// Focus is taken on each press so that later key events, such as Escape, reach the
		// handler.
		grabFocus();
		
		if (handler != null)
			handler.mousePressed(me);
	}

	public void mouseReleased(MouseEvent me) {
		if (handler != null)
			handler.mouseReleased(me);
	}
	
	public void mouseDragged(MouseEvent me) {
		if (handler != null)
			handler.mouseDragged(me);
	}
	

	/**
	 * Neither the panel's own background nor its children are painted here; only the handler
	 * draws.
	 */
	public void paint(Graphics g) {
		if (handler != null)
			handler.paint((Graphics2D) g);
	}
	
	public void setHandler(DrawingTool dt) {
		handler = dt;
	}

	public DrawingTool getHandler() {
		return handler;
	}

	public void keyPressed(KeyEvent event) {
		if (handler != null)
			handler.keyPressed(event);
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}
	
	public boolean isFocusable() {
		return true;
	}
	
	public boolean isFocusTraversable() {
		return super.isFocusable();
	}
}
