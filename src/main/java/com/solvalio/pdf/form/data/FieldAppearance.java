package com.solvalio.pdf.form.data;

import com.solvalio.pdfViewer.colorspace.ColorSpace;
import com.solvalio.pdfViewer.colorspace.RGBColorSpace;
import com.solvalio.pdfViewer.font.PdfFont;

import java.awt.Color;
import java.awt.Paint;

/**
 * Holds appearance settings for a field. Both paints start as black and both appearance color
 * spaces as the shared RGB instance.
 */
public class FieldAppearance
{
	private String caption;
	private Paint borderColor = Color.black;
	private Paint backgroundColor = Color.black;
	private ColorSpace normalAppearance = RGBColorSpace.getInstance();
	private ColorSpace rolloverAppearance = RGBColorSpace.getInstance();

	/**
	 * @return the caption
	 */
	public String getCaption ()
	{
		return caption;
	}
	/**
	 * @param caption the caption to set
	 */
	public void setCaption (String caption)
	{
		this.caption = caption;
	}
	/**
	 * @return the borderColor
	 */
	public Paint getBorderColor ()
	{
		return borderColor;
	}
	/**
	 * @param borderColor the borderColor to set
	 */
	public void setBorderColor (Paint borderColor)
	{
		this.borderColor = borderColor;
	}
	/**
	 * @return the backgroundColor
	 */
	public Paint getBackgroundColor ()
	{
		return backgroundColor;
	}
	/**
	 * @param backgroundColor the backgroundColor to set
	 */
	public void setBackgroundColor (Paint backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}
	/**
	 * @return the normalAppearance
	 */
	public ColorSpace getNormalAppearance ()
	{
		return normalAppearance;
	}
	/**
	 * @param normalAppearance the normalAppearance to set
	 */
	public void setNormalAppearance (ColorSpace normalAppearance)
	{
		this.normalAppearance = normalAppearance;
	}
	/**
	 * @return the rolloverAppearance
	 */
	public ColorSpace getRolloverAppearance ()
	{
		return rolloverAppearance;
	}
	/**
	 * @param rolloverAppearance the rolloverAppearance to set
	 */
	public void setRolloverAppearance (ColorSpace rolloverAppearance)
	{
		this.rolloverAppearance = rolloverAppearance;
	}
	/**
	 * @return the renderer
	 */
	public PdfFont getRenderer ()
	{
		return renderer;
	}
	/**
	 * @param renderer the renderer to set
	 */
	public void setRenderer (PdfFont renderer)
	{
		this.renderer = renderer;
	}
	/**
	 * Null until setRenderer is called; getRenderer may return null.
	 */
	private PdfFont renderer;
}
