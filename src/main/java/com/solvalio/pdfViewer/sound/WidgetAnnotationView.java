package com.solvalio.pdfViewer.sound;

import com.solvalio.license.DebugFlags;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * The view of a form field widget. While the field is not being edited the widget's appearance
 * is shown; a click makes the view active: it then shows an editing component (created once by
 * createComponent) holding the field value, and commitEdit writes the edited value back into the
 * field and ends the editing.
 */
public abstract class WidgetAnnotationView extends BaseAnnotationView {
	/**
	 * The colour that marks selected options, the blue the list appearance is drawn with.
	 */
	public static final Color SELECTION_COLOR = new Color(0.1922f, 0.4157f, 0.7725f);

	/**
	 * Created on the first activation and kept after that. It stays null while createComponent
	 * returns null.
	 */
	private JComponent component;
	private boolean active;

	public WidgetAnnotationView(Annotation annotation, Point2D point, IPDFActionHandler actionHandler) {
		super(annotation, point, actionHandler);

		// The view listens to its own clicks, so a click on the widget starts editing.
		addMouseListener(this);
	}

	public Widget getWidget() {
		return (Widget) annotation;
	}

	/**
	 * Creates the component that edits the field, or returns null when the field is not edited
	 * through one.
	 */
	public abstract JComponent createComponent();

	/**
	 * Loads the field value into the editing component.
	 */
	public abstract void loadValue() throws PDFException;

	/**
	 * Stores the value of the editing component into the field.
	 */
	public abstract void saveValue() throws PDFException;

	/**
	 * Fits the editing component to this view, with a font of the widget's size at the current
	 * scale.
	 */
	public void setupComponent(JComponent c) {
		c.setBounds(0, 0, getWidth(), getHeight());
		// 12 is used when the widget has no font or a size of zero or less.
		double size = 12;
		if (getWidget().getFont() != null && getWidget().getFont().getSize() > 0) {
			size = getWidget().getFont().getSize();
		}
		// For example, size 10 at scale 1.5 gives a 15 point font. Size 12 at scale 1.25 also
		// gives 15.
		c.setFont(new Font("SansSerif", Font.PLAIN, (int) Math.round(size * getScale()))); //$NON-NLS-1$
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Starts or ends the editing. Only an editable field is edited.
	 */
	public void setActive(boolean active) {
		// A refused activation leaves the active flag and the component as they were.
		if (active && !getWidget().isEditable()) {
			return;
		}
		if (active) {
			if (component == null) {
				component = createComponent();
				// With no editing component the view stays inactive and nothing repaints.
				if (component == null) {
					return;
				}
				setupComponent(component);
				add(component);
			}
			// Bounds are set again on every activation, since the view may have changed size since
			// the component was created.
			component.setBounds(0, 0, getWidth(), getHeight());
			try {
				// The value is reloaded on each activation, so text dropped by an earlier failed
				// save does not come back. A failed load is printed only in debug mode.
				loadValue();
			} catch (PDFException e) {
				if (DebugFlags.isDebugEnabled()) {
					e.printStackTrace();
				}
			}
		}
		if (component != null) {
			component.setVisible(active);
		}
		this.active = active;
		repaint();
	}

	/**
	 * Writes the edited value into the field and ends the editing; a value the field refuses (for
	 * example without the permission to fill in forms) is dropped.
	 */
	public void commitEdit() {
		// Enter commits and hides the component, and that hide can then cost the focus and call
		// here again. This guard turns the second call into a no-op.
		if (!active) {
			return;
		}
		try {
			saveValue();
		} catch (PDFException e) {
			if (DebugFlags.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
		// Editing ends even when saving failed. The next activation then reloads the stored value.
		setActive(false);
	}

	/**
	 * The component whose taking the focus does not end the editing.
	 */
	public Component getFocusComponent() {
		// Returning the view itself means focus moving from the editing component to the view does
		// not commit.
		return this;
	}

	/**
	 * While the field is edited, its background is shown under the editing component instead of
	 * its appearance.
	 */
	protected void paintComponent(Graphics g) {
		if (active) {
			g.setColor(getWidget().getBackground() != null ? getWidget().getBackground() : Color.white);
			g.fillRect(0, 0, getWidth(), getHeight());
		} else {
			super.paintComponent(g);
		}
	}

	public void mouseClicked(MouseEvent e) {
		// Only a single click starts editing. The second event of a double click has a count of 2
		// and is ignored.
		if (e.getClickCount() == 1) {
			setActive(true);
		}
	}

	public void focusLost(FocusEvent e) {
		// A temporary focus loss, such as the window losing focus, keeps the edit open.
		if (!e.isTemporary() && e.getOppositeComponent() != getFocusComponent()) {
			commitEdit();
		}
	}
}
