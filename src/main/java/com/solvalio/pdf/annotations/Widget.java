package com.solvalio.pdf.annotations;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissions;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.form.data.FormField2;
import com.solvalio.pdfViewer.content.AppearanceRenderer;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.content.GraphicsState;
import com.solvalio.pdfViewer.operations.MarkedContentStart;
import com.solvalio.pdfViewer.graphics.PageObject;
import com.solvalio.pdfViewer.operations.MarkedContentEnd;
import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.font.PdfFont;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Widgets are the GUI representation of the form field. They are mixed into the annotation hierarchy. This is an abstract class, it must be subclassed and specific
 * functionality added.
 */
public abstract class Widget extends Annotation {
	/**
	 * Backing form field shared by this widget; read for flags, justification, default appearance
	 * and the owning AcroForm.
	 */
	protected FormField2 field;
	private String caption;
	/**
	 * Fixed US symbols keep a dot as the decimal separator in content streams regardless of the
	 * default locale; at least one fraction digit is always written, so 2 formats as "2.0".
	 */
	public final static DecimalFormat NUMBER_FORMAT = new DecimalFormat("0.0######", new DecimalFormatSymbols(Locale.US)); //$NON-NLS-1$
	private Color borderColor;
	private Color background;
	private int objNumber;
	private int genNumber;
	private String appearanceState;
	protected PdfDictionary widgetDict;
	private PdfFont font;
	private String da;
	private int highlightMode = HIGH_NONE;
	public static final int HIGH_NONE = 0;
	public static final int HIGH_INVERT = 1;
	public static final int HIGH_OUTLINE = 2;
	public static final int HIGH_PUSH = 3;
	public static final int HIGH_TOGGLE = 4;

	AnnotationContext pdfObjectManager;

	/**
	 * Constructed from a form field
	 * 
	 * @param pFormField
	 */
	public Widget(FormField2 pFormField, PdfDictionary widget, boolean bCopyDict) {
		field = pFormField;
		background = Color.white;

		// When bCopyDict is false, widgetDict stays null and every method that writes back to the
		// dictionary skips that write.
		if (bCopyDict) {
			widgetDict = widget;
		}
	}

	/**
	 * Compares form permissions to document permissions to determine if the widget can be edited.
	 * 
	 * @return canEdit
	 */
	public boolean canEdit() {
		// Throws if the field or its AcroForm is null; with no document, editing is allowed.
		IPDFDocument pdfDocument = getField().getPage().getDocument();
		if (pdfDocument != null) {
			PDFPermissions permissions = pdfDocument.getPermissions();
			return permissions.ownerPasswordEntered() || permissions.isFillFormFieldsAllowed();
		}
		return true;
	}
	
	public String getAppearanceState() {
		return appearanceState;
	}

	public Color getBackground() {
		return background;
	}

	public String getCaption() {
		return caption;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public int getHighlightMode() {
		return highlightMode;
	}

	@SuppressWarnings("null")
	public FormField2 getField() {
		return field;
	}

	public String getSubtype() {
		return "Widget"; //$NON-NLS-1$
	}

	public PdfDictionary getWidgetDict() {
		return widgetDict;
	}

	public void setHighlightMode(int mode) {
		highlightMode = mode;
	}

	/**
	 * Keeps the cached state and the /AS entry of the widget dictionary in step; a null state
	 * still writes a PdfName.
	 */
	public void setAppearanceState(String state) {
		appearanceState = state;
		if (widgetDict != null) {
			widgetDict.put("AS", new PdfName(state)); //$NON-NLS-1$
		}
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	public void setCaption(String pCaption) {
		caption = pCaption;
	}

	/**
	 * This will be called when the backing field value has changed.
	 * 
	 * @throws PDFException
	 */
	public abstract void fieldValueChanged() throws PDFException;

	/**
	 * Bit 1 of the field flags is the read-only flag; any other bits do not affect the result.
	 */
	public boolean isEditable() {
		// Check the read only flag
		if ((field.getFieldFlags() & FormField2.READ_ONLY) == 0)
			return true;
		return false;
	}

	public int getGenNumber() {
		return genNumber;
	}

	public void setGenNumber(int genNumber) {
		this.genNumber = genNumber;
	}

	/**
	 * Returns the indices of the marked content operators ("bmcIndex", "emcIndex") and the graphics state ("pdfState") found in the content.
	 * 
	 * @param pContent
	 * @return the marked content information
	 */
	public Hashtable getMarkedContentInfo(Vector pContent) {
		// -1 means no begin tag was found; the end index defaults to the content size, so an empty
		// range still covers the whole list.
		int iOpenMC = -1;
		int iEndMC = -1;
		GraphicsState pdfState = new GraphicsState();

		// find the outside-most marked content tags.
		if (pContent != null) {
			iEndMC = pContent.size();
			// The last begin and last end operators seen win, so with nested tags the indices come
			// from the final pair in the list.
			for (int ix = 0; ix < pContent.size(); ix++) {
				PageObject obj = (PageObject) pContent.get(ix);
				if (obj instanceof MarkedContentStart) {
					iOpenMC = ix;
					pdfState = ((MarkedContentStart) obj).getState();
				}

				if (obj instanceof MarkedContentEnd) {
					iEndMC = ix;
				}

			}
		}

		Hashtable retVal = new Hashtable();
		retVal.put("bmcIndex", new Integer(iOpenMC)); //$NON-NLS-1$
		retVal.put("emcIndex", new Integer(iEndMC)); //$NON-NLS-1$

		// pdfState is never null here, because it starts as a new GraphicsState, unless a
		// MarkedContentStart returns null from getState.
		if (pdfState != null) {
			retVal.put("pdfState", pdfState); //$NON-NLS-1$
		}

		return retVal;

	}

	public StreamObject getNormalStream() {
		if (widgetDict != null) {
			PdfDictionary apDict = (PdfDictionary) widgetDict.get("AP"); //$NON-NLS-1$
			if (apDict != null) {
				// /N may be one stream or a dictionary of streams keyed by appearance state, as in
				// check boxes.
				PdfObject obj = PdfObject.resolve(apDict.get("N")); //$NON-NLS-1$
				if (obj instanceof StreamObject)
					return (StreamObject) obj;
				else if (obj instanceof PdfDictionary) {
					PdfObject newObj = PdfObject.resolve(((PdfDictionary) obj).get(getAppearanceState()));
					if (newObj instanceof StreamObject)
						return (StreamObject) newObj;
				}
			}
		}
		return null;
	}

	public int getObjNumber() {
		return objNumber;
	}

	public void setObjNumber(int objNumber) {
		this.objNumber = objNumber;
	}

	public void setField(FormField2 pField) {
		field = pField;
	}

	/**
	 * Hidden and printable share the annotation flags word, so /F is rewritten from getFlags after
	 * each change.
	 */
	@Override
	public void setHidden(boolean hidden) {
		super.setHidden(hidden);
		
		if (widgetDict != null) {
			widgetDict.put("F", new NumberObject(getFlags())); //$NON-NLS-1$
		}
	}

	@Override
	public void setPrintable(boolean printable) {
		super.setPrintable(printable);
		
		if (widgetDict != null) {
			widgetDict.put("F", new NumberObject(getFlags())); //$NON-NLS-1$
		}
	}

	/**
	 * @return the pdfObjectManager
	 */
	public AnnotationContext getPDFObjectManager() {
		return pdfObjectManager;
	}

	/**
	 * @param pdfObjectManager
	 *            the pdfObjectManager to set
	 */
	public void setPDFObjectManager(AnnotationContext pdfObjectManager) {
		this.pdfObjectManager = pdfObjectManager;
	}

	/**
	 * Paint yourself.
	 */
	@Override
	public void paintImpl(Graphics g, boolean bPrinting) {
		// get appearance stream.
		if (getAppearStream() != null) {
			// get the normal appearance
			Object obj = getAppearStream().getNormalAppearance();

			// The appearance may be a single one or a table keyed by appearance state.
			AppearanceRenderer normAppearance = null;
			if (obj instanceof AppearanceRenderer) {
				normAppearance = (AppearanceRenderer) obj;
			} else if (obj instanceof Hashtable && getAppearanceState() != null) {
				// With a null appearance state no entry is chosen and nothing is painted.
				normAppearance = (AppearanceRenderer) ((Hashtable) obj).get(getAppearanceState());
			}

			if (normAppearance != null) {
				normAppearance.paint(new Graphics2DAdapter((Graphics2D) g), rectangle);
			}
		}
	}

	/**
	 * Widgets are not revalidated.
	 */
	@Override
	public void revalidate() {
		return;
	}

	public PdfFont getFont() {
		return font;
	}

	public int getJustify() {
		return field.getAlignment();
	}

	public void setFont(PdfFont pFont) {
		font = pFont;
	}

	public String getDA() {
		return da;
	}

	public void setDA(String pDA) {
		da = pDA;
	}

	/**
	 * Normalize rectangle sets the rectangle origin to that used by AWT, top-left. PDF uses bottom-left and must be flipped.
	 * 
	 * @param pageHeight
	 */
	public void normalizeRectangle(double pageHeight) {
		// Example: page height 792, y 100, height 20 gives y = 792 - 120 = 672.
		rectangle.y = pageHeight - (rectangle.y + rectangle.height);
	}

}
