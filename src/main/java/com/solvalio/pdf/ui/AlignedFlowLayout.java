/*
 * Stacks the container's visible components in a single column at their preferred heights, and
 * places each one horizontally by the alignment constant. The preferred and minimum sizes come
 * from the same sum, which uses either the preferred or the minimum size of each component. Layout
 * itself always uses preferred sizes. Hidden components take no space and add no gap.
 */
package com.solvalio.pdf.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the visible components out top to bottom at their preferred heights, with vgap between
 * them and around them, and aligns each one horizontally within hgap of the container's sides.
 */
public class AlignedFlowLayout implements LayoutManager {
	public static final int CENTER = 0;
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	/** Every component gets the full width between the gaps. */
	public static final int FILL = 3;

	private int alignment;
	private int hgap;
	private int vgap;

	public AlignedFlowLayout(int alignment, int hgap, int vgap) {
		this.alignment = alignment;
		this.hgap = hgap;
		this.vgap = vgap;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	/**
	 * The height starts at vgap and adds each height plus vgap, so n visible components get n+1
	 * gaps. For example, heights 20 and 30 with vgap 5 give 5+25+35=65 before the insets.
	 */
	private Dimension layoutSize(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			int width = 0;
			int height = vgap;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				if (c.isVisible()) {
					Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
					width = Math.max(width, d.width);
					height += d.height + vgap;
				}
			}
			Insets insets = parent.getInsets();
			return new Dimension(width + 2 * hgap + insets.left + insets.right, height + insets.top + insets.bottom);
		}
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			// This can be negative in a container narrower than the gaps, so the max(0, ...)
			// offsets below then leave x at the left gap.
			int available = parent.getWidth() - insets.left - insets.right - 2 * hgap;
			int y = insets.top + vgap;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				if (!c.isVisible()) {
					continue;
				}
				Dimension d = c.getPreferredSize();
				// FILL stretches every component to the available width, ignoring its preferred
				// width, and takes no offset. LEFT also takes no offset.
				int width = alignment == FILL ? available : d.width;
				int x = insets.left + hgap;
				if (alignment == CENTER) {
					// With 100 available and a width of 40, the offset is 30, centring the
					// component.
					x += Math.max(0, (available - width) / 2);
				} else if (alignment == RIGHT) {
					x += Math.max(0, available - width);
				}
				c.setBounds(x, y, width, d.height);
				y += d.height + vgap;
			}
		}
	}
}
