package com.solvalio.pdf.annotations;

import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.actions.TriggerActions;
import com.solvalio.pdfViewer.content.AppearanceRenderer;
import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.sound.AppearanceStream;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Abstract class that provides base implementation to all PDF annotations.
 */
public abstract class Annotation {

	/**
	 * Specifies a border with the rectangle.
	 */
	public final static char BORDERSTYLE_SOLID = 'S';

	/**
	 * Specifies a dashed border.
	 */
	public final static char BORDERSTYLE_DASHED = 'D';

	/**
	 * Specifies a beveled border.
	 */
	public final static char BORDERSTYLE_BEVELED = 'B';

	/**
	 * Specifies an inset border.
	 */
	public final static char BORDERSTYLE_INSETS = 'I';

	/**
	 * Specifies an underlined border.
	 */
	public final static char BORDERSTYLE_UNDERLINE = 'U';

	/**
	 * This is a set of flags indicating different options for the annotation.
	 * 
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_INVISIBLE
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_HIDDEN
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_PRINTABLE
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_NOZOOM
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_NOROTATE
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_NOVIEW
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_READONLY
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_LOCKED
	 */
	private int flags = 0;

	/**
	 * Indicates whether the annotation should be made invisible or visible.
	 */
	public final static int FLAGS_INVISIBLE = 1;

	/**
	 * Indicates whether the annotation should not be displayed.
	 */
	public final static int FLAGS_HIDDEN = 2;

	/**
	 * Indicates whether the annotation should be printed.
	 */
	public final static int FLAGS_PRINTABLE = 4;

	/**
	 * Indicates whether the annotation should be zoomed.
	 */
	public final static int FLAGS_NOZOOM = 8;

	/**
	 * Indicates whether the annotation should be rotated.
	 */
	public final static int FLAGS_NOROTATE = 16;

	/**
	 * Indicates whether the annotation should not be seen.
	 */
	public final static int FLAGS_NOVIEW = 32;

	/**
	 * Indicates whether the annotation should be read-only.
	 */
	public final static int FLAGS_READONLY = 64;

	/**
	 * Indicates whether the annotation should be locked.
	 */
	public final static int FLAGS_LOCKED = 128;
	
	/**
	 * Represents the annotation rectangle defining the location of the annotation
	 * on the page in default user space units.
	 */
	protected Rectangle2D.Double rectangle = new Rectangle2D.Double();
	
	/**
	 * Vector of the actions that associated with the annotation.
	 */
	protected Vector actions;
	
	/**
	 * The trigger actions set that associated with the annotation.
	 */
	protected TriggerActions triggerActions;
	
	/**
	 * The border width of the annotation.
	 */
	protected double borderWidth = 0;

	/**
	 * The border style of the annotation.
	 */
	protected char borderStyle = BORDERSTYLE_SOLID;
	
	/**
	 * The color of the annotation.
	 */
	protected Color color = Color.black;

	/**
	 * The opacity of the annotation.
	 */
	private float opacity = 1;
	
	/**
	 * An appearance stream describing how annotation appears.
	 */
	private AppearanceStream appearStream;

	/**
	 * Swing component associated with this annotation.
	 */
	private JComponent component;
	
	/**
	 * Specifies the name of the annotation.
	 */
	private String name;
	
	/**
	 * Specifies a reference to popup annotation for entering or editing text 
	 * associated with this annotation.
	 */
	private Popup popup = null;

	/**
	 * Specifies a text label indicating the author of the annotation.
	 */
	private String creator;
	
	/**
	 * Specifies the date and time when the annotation was created.
	 */
	private Date creationDate;

	/**
	 * Constructs an annotation instance.
	 */
	public Annotation() {
		// New annotations print by default; every other flag starts cleared.
		flags = FLAGS_PRINTABLE;
		name = PdfUtils.toHexString(PdfUtils.randomBytes());
		
		// The creator defaults to the login name of the running user.
		this.creator = System.getProperty("user.name"); //$NON-NLS-1$

		Calendar created = Calendar.getInstance();
		// Milliseconds are dropped, so a creation date equals itself after a round trip through a
		// format with second precision.
		created.set(Calendar.MILLISECOND, 0);
		this.creationDate = created.getTime();		
	}

	/**
	 * Returns a Swing component to be associated with this annotation.
	 * 
	 * @param clickedPoint	a point of mouse click
	 * @param actionHandler	the action handler to be notified
	 * 
	 * @return a Swing component.
	 */
	public abstract JComponent createComponent(Point2D clickedPoint, IPDFActionHandler actionHandler);

	/**
	 * Subclass in which concrete annotations may wish to override to custom draw.
	 * 
	 * @param g the graphics context to draw in
	 * @param bScreenPaint whether or not the graphics is a screen graphics
	 */
	protected abstract void paintImpl(Graphics g, boolean bScreenPaint);
	
	/**
	 * Paints this annotation.
	 * 
	 * @param g the graphics context to draw in
	 * @param bScreenPaint whether or not the graphics is a screen graphics
	 */
	public final void paint(Graphics g, boolean bScreenPaint) {
		// A hidden or no-view annotation draws nothing on screen, but no-view alone does not stop
		// printing.
		if (isHidden() || isNoView()) {
			return;
		}
		
		paintImpl(g, bScreenPaint);
	}
	
	/**
	 * Prints this annotation.
	 * 
	 * @param g the graphics context to be drawn in.
	 */
	public final void print(Graphics g) {
		// Printing needs the printable flag and no hidden flag; paintImpl is called with a false
		// screen flag.
		if (isHidden() || !isPrintable()) {
			return;
		}
		paintImpl(g, false);
	}
	
	/**
	 * Request that the annotation refresh internal data structures used to draw the annotation.
	 * Derived classes should subclass this method to refresh their data structures.
	 */
	public abstract void revalidate();
	
	/**
	 * Returns the subtype of the annotation.
	 * 
	 * @return the subtype of the annotation.
	 */
	public abstract String getSubtype();

	/**
	 * When specified, the border is drawn with width equal to this value.
	 * If borders is specified as 0, then no border is drawn.
	 * 
	 * @return the border width of the annotation.
	 */
	public double getBorderWidth() {
		return borderWidth;
	}

	/**
	 * When specified, the border is drawn with width equal to this value.
	 * If borders is specified as 0, then no border is drawn.
	 * 
	 * @param borderWidth the border width of the annotation.
	 */
	public void setBorderWidth(double borderWidth) {
		this.borderWidth = borderWidth;
	}

	/**
	 * Returns a character indicating border style of the annotation.
	 * 
	 * @return a character indicating border style of the annotation.
	 * 
	 * @see #BORDERSTYLE_SOLID
	 * @see #BORDERSTYLE_DASHED
	 * @see #BORDERSTYLE_BEVELED
	 * @see #BORDERSTYLE_INSETS
	 * @see #BORDERSTYLE_UNDERLINE
	 */
	public char getBorderStyle() {
		return borderStyle;
	}

	/**
	 * Sets a character that indicates border style of the annotation.
	 * 
	 * @param style	a character indicating the border style of this annotation.
	 * 
	 * @see #BORDERSTYLE_SOLID
	 * @see #BORDERSTYLE_DASHED
	 * @see #BORDERSTYLE_BEVELED
	 * @see #BORDERSTYLE_INSETS
	 * @see #BORDERSTYLE_UNDERLINE
	 */
	public void setBorderStyle(char style) {
		borderStyle = style;
	}

	/**
	 * Returns a {@link Vector} of actions associated with an annotation.
	 *
	 * @return	a {@link Vector} of actions associated with an annotation.
	 */
	public Vector getActions() {
		return actions;
	}

	/**
	 * Sets a {@link Vector} of actions associated with an annotation.
	 *
	 * @param actions	a {@link Vector} of actions associated with an annotation.
	 */
	public void setActions(Vector actions) {
		this.actions = actions;
	}

	/**
	 * Sets the annotation component visibility to the specified value.
	 *
	 * @param visible whether or not the annotation component should be visible.
	 */
	public void setComponentVisible(boolean visible) {
		// Annotations with no component, such as file attachments, are skipped.
		if (getComponent() != null)
			getComponent().setVisible(visible);
	}

	/**
	 * Sets a set of flags specifying different properties this annotation. All possible flag
	 * values are listed in {@link Annotation}.
	 * 
	 * @param f a set of flags specifying different properties this annotation.
	 * 
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_INVISIBLE
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_HIDDEN
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_PRINTABLE
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_NOZOOM
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_NOROTATE
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_NOVIEW
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_READONLY
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_LOCKED
	 */
	public void setFlags(int f) {
		flags = f;
	}

	/**
	 * Returns the set of flags specifying this annotation's properties.
	 * 
	 * @return the set of flags specifying this annotation's properties.
	 * 
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_INVISIBLE
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_HIDDEN
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_PRINTABLE
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_NOZOOM
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_NOROTATE
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_NOVIEW
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_READONLY
	 * @see com.solvalio.pdf.annotations.Annotation#FLAGS_LOCKED
	 */
	public int getFlags() {
		return flags;
	}

	/**
	 * Returns whether or not this annotation is invisible.
	 * 
	 * @return whether or not this annotation is invisible
	 */
	public boolean isInvisible() {
		// Each flag test checks a single bit, so other bits in flags never affect the answer.
		if ((flags & Annotation.FLAGS_INVISIBLE) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Sets whether or not this annotation should be invisible.
	 * 
	 * @param invisible whether or not this annotation should be invisible.
	 */
	public void setInvisible(boolean invisible) {
		if (invisible) {
			flags |= Annotation.FLAGS_INVISIBLE;
		} else {
			// Clearing uses the complement mask so only this bit changes.
			flags &= ~Annotation.FLAGS_INVISIBLE;
		}
	}

	/**
	 * Returns whether or not this annotation is hidden.
	 * 
	 * @return whether or not this annotation is hidden.
	 */
	public boolean isHidden() {
		if ((flags & Annotation.FLAGS_HIDDEN) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Sets whether or not this annotation is hidden.
	 * 
	 * @param hidden whether or not this annotation is hidden
	 */
	public void setHidden(boolean hidden) {
		if (hidden) {
			flags |= Annotation.FLAGS_HIDDEN;
		} else {
			flags &= ~Annotation.FLAGS_HIDDEN;
		}
	}

	/**
	 * Returns whether or not this annotation is printable.
	 * @return whether or not this annotation is printable.
	 */
	public boolean isPrintable() {
		if ((flags & Annotation.FLAGS_PRINTABLE) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Sets whether or not this annotation is printable.
	 * @param printable whether this annotation should be printed
	 */
	public void setPrintable(boolean printable) {
		if (printable) {
			flags |= Annotation.FLAGS_PRINTABLE;
		} else {
			flags &= ~Annotation.FLAGS_PRINTABLE;
		}
	}

	/**
	 * Returns whether or not this annotation should be zoomed.
	 * @return whether or not this annotation should be zoomed.
	 */
	public boolean isNoZoom() {
		if ((flags & Annotation.FLAGS_NOZOOM) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Sets whether or not this annotation should be zoomed.
	 * @param noZoom whether or not this annotation should be zoomed.
	 */
	public void setNoZoom(boolean noZoom) {
		if (noZoom) {
			flags |= Annotation.FLAGS_NOZOOM;
		} else {
			flags &= ~Annotation.FLAGS_NOZOOM;
		}
	}

	/**
	 * Returns whether or not this annotation should be rotated.
	 * @return whether or not this annotation should be rotated.
	 */
	public boolean isNoRotate() {
		if ((flags & Annotation.FLAGS_NOROTATE) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Sets whether or not this annotation should be rotated.
	 * @param noRotate whether or not this annotation should be rotated.
	 */
	public void setNoRotate(boolean noRotate) {
		if (noRotate) {
			flags |= Annotation.FLAGS_NOROTATE;
		} else {
			flags &= ~Annotation.FLAGS_NOROTATE;
		}
	}

	/**
	 * Returns whether or not this annotation should be kept out of view.
	 *
	 * @return whether or not this annotation should be kept out of view.
	 */
	public boolean isNoView() {
		if ((flags & Annotation.FLAGS_NOVIEW) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Sets whether or not this annotation should be kept out of view.
	 *
	 * @param noView whether or not this annotation should be kept out of view.
	 */
	public void setNoView(boolean noView) {
		if (noView) {
			flags |= Annotation.FLAGS_NOVIEW;
		} else {
			flags &= ~Annotation.FLAGS_NOVIEW;
		}
	}

	/**
	 * Returns whether or not this annotation should be read-only.
	 * @return whether or not this annotation should be read-only.
	 */
	public boolean isReadOnly() {
		if ((flags & Annotation.FLAGS_READONLY) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Sets whether or not this annotation should be read-only.
	 * @param readOnly whether or not this annotation should be read-only.
	 */
	public void setReadOnly(boolean readOnly) {
		if (readOnly) {
			flags |= Annotation.FLAGS_READONLY;
		} else {
			flags &= ~Annotation.FLAGS_READONLY;
		}
	}

	/**
	 * Returns whether or not this annotation is locked.
	 * @return whether or not this annotation is locked.
	 */
	public boolean isLocked() {
		if ((flags & Annotation.FLAGS_LOCKED) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Sets whether or not this annotation is locked.
	 * @param locked whether or not this annotation is locked.
	 */
	public void setLocked(boolean locked) {
		if (locked) {
			flags |= Annotation.FLAGS_LOCKED;
		} else {
			flags &= ~Annotation.FLAGS_LOCKED;
		}
	}
		
	/**
	 * Returns a color of this annotation.
	 * 
	 * @return a color of this annotation.
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * Sets a color of this annotation.
	 * 
	 * @param color a new color for this annotation.
	 */
	public void setColor(Color color) {
		this.color = color;
	}
	
	/**
	 * Paints the appearance stream of the annotation.
	 * 
	 * @param g2d	the graphics context
	 */
	public void paintAppearStream(Graphics2D g2d) {
		// Needs an appearance stream whose content is an AppearanceRenderer; otherwise the call
		// fails.
		AppearanceRenderer renderer = (AppearanceRenderer) getAppearStream().getNormalAppearance();
		renderer.paint(new Graphics2DAdapter(g2d), rectangle);
	}
	
	/**
	 * Returns PDFAppearanceStream associated with this annotation.
	 * 
	 * @return PDFAppearanceStream associated with this annotation. 
	 */
	public AppearanceStream getAppearStream() {
		return appearStream;
	}

	/**
	 * Sets PDFAppearanceStream associated with this annotation.
	 * 
	 * @param appearanceStream PDFAppearanceStream associated with this annotation. 
	 */
	public void setAppearStream(AppearanceStream appearanceStream) {
		appearStream = appearanceStream;
	}
	
	/**
	 * Returns a Swing component associated with this annotation.
	 * 
	 * @return a Swing component associated with this annotation. 
	 */
	public JComponent getComponent() {
		return component;
	}

	/**
	 * Sets a Swing component associated with this annotation.
	 * 
	 * @param c a Swing component associated with this annotation. 
	 */
	public void setComponent(JComponent c) {
		component = c;
	}
	
	/**
	 * Returns the trigger actions that invoked when annotation is activated.
	 * 
	 * @return the trigger actions that invoked when annotation is activated.
	 */
	public TriggerActions getTriggerActions() {
		return triggerActions;
	}

	/**
	 * Sets the trigger actions that invoked when annotation is activated.
	 * 
	 * @param triggerActions the trigger action set.
	 */
	public void setTriggerActions(TriggerActions triggerActions) {
		this.triggerActions = triggerActions;
	}

	/** 
	 * Returns a rectangle in default user space that represents the annotation position on the page. 
	 * 
	 * @return a rectangle in default user space that represents the annotation position on the page.
	 */
	public Rectangle2D getRectangle() {
		return rectangle;
	}
	
	/** 
	 * Sets a rectangle in default user space that represents the annotation position on the page. 
	 * 
	 * @param rectangle a rectangle in default user space that represents the annotation position on the page.
	 */
	public void setRectangle(Rectangle2D rectangle) {
		// Copies the values into the existing rectangle, so later changes to the argument do not
		// move the annotation.
		this.rectangle.setRect(rectangle);
	}

	/**
	 * Returns a contents of the annotation
	 * 
	 * @return a contents of the annotation.
	 */
	public String getContents() {
		// The base class has no text; subclasses with contents override this.
		return null;
	}
	
	/**
	 * Returns a logical name of the annotation.
	 * 
	 * @return a logical name of the annotation.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Sets a logical name of the annotation.
	 * 
	 * @param name a logical name of the annotation.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the popup annotation for entering or editing text.
	 * 
	 * @return popup annotation
	 */
	public Popup getPopup() {
		return popup;
	}
	
	/**
	 * Sets the popup annotation for entering or editing text 
	 * associated with this annotation.
	 * 
	 * @param popup a popup annotation for entering or editing text.
	 */
	public void setPopup(Popup popup) {
		this.popup = popup;
	}

	/**
	 * Returns an opacity of the annotation. 
	 * 
	 * @return an opacity of the annotation.
	 */
	public float getOpacity() {
		return opacity;
	}

	/**
	 * Sets an opacity of the annotation.
	 * 
	 * @param opacity an opacity of the annotation.
	 */
	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}
	
	/**
	 * Shifts the rectangle that bounds the annotation.
	 * @param dx x
	 * @param dy y
	 */
	public void shiftRectangle(double dx, double dy) {
		// Moves the rectangle in place; subclasses with their own coordinates must also shift
		// them.
		rectangle.x += dx;
		rectangle.y += dy;
	}

	/**
	 * Returns date of creation time or null if not specified.
	 * 
	 * @return date of creation time or null if not specified.
	 */
	public Date getCreationDate() {
		return creationDate;
	}

	/**
	 * Returns the creator of this annotation.
	 * 
	 * @return the creator of this annotation.
	 */
	public String getCreator() {
		return creator;
	}

	/**
	 * Sets creation date for this annotation.
	 * 
	 * @param creationDate creation date for this annotation.
	 */
	public void setCreationDate(Date creationDate) {
		// A null date stays null; any other date loses its milliseconds, as in the constructor.
		if (creationDate == null) {
			this.creationDate = null;
		} else {
			Calendar cal = Calendar.getInstance();
			cal.setTime(creationDate);
			cal.set(Calendar.MILLISECOND, 0);
			this.creationDate = cal.getTime();
		}
	}

	/**
	 * Sets the creator of this annotation.
	 * 
	 * @param creator the creator of this annotation.
	 */
	public void setCreator(String creator) {
		this.creator = creator;
	}
}
