/*
 * A Swing text View that takes no space and draws nothing: its preferred span is zero on each
 * axis, painting does nothing, any view point maps to model offset 0, and any model position maps
 * back to the whole allocation it was handed. Only the factory given at construction is kept, and
 * getViewFactory returns it.
 */
package com.solvalio.pdfProcess.export;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class EmptyView extends View {
	ViewFactory factory;
	
	public EmptyView(Element elem, ViewFactory factory) {
		super(elem);
		
		this.factory = factory;
	}
	
	/**
	 * @see javax.swing.text.View#getViewFactory()
	 */
	public ViewFactory getViewFactory() {
		return factory;
	}

	/**
	 * @see javax.swing.text.View#getContainer()
	 */
	public Container getContainer() {
		return null;
	}

	/**
	 * @see javax.swing.text.View#paint(java.awt.Graphics, java.awt.Shape)
	 */
	public void paint(Graphics g, Shape s) {
		return;
	}

	/**
	 * @see javax.swing.text.View#getPreferredSpan(int)
	 */
	public float getPreferredSpan(int axis) {
		return 0.0f;
	}

	/**
	 * @see javax.swing.text.View#viewToModel(float, float,
	 *      java.awt.Shape, javax.swing.text.Position$Bias[])
	 */
	public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
		return 0;
	}

	/**
	 * @see javax.swing.text.View#modelToView(int, java.awt.Shape, javax.swing.text.Position$Bias)
	 */
	public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
		// The allocation is returned whatever pos is, so this method never throws
		// BadLocationException.
		return a;
	}
}
