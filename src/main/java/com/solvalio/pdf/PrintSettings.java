package com.solvalio.pdf;

/**
 * How pages are placed on the paper when printing.
 */
public class PrintSettings {
	/** Turn the page a quarter turn when its orientation differs from the printable area's. */
	public boolean m_AutoRotate;
	/** Scale a page that does not fit down to the printable area. */
	public boolean m_ShrinkToMargins;
	/** Scale a smaller page up to the printable area. */
	public boolean m_ExpandToMargins;
	/** Center the page on the paper. */
	public boolean m_CenterInPage;

	public PrintSettings(boolean autoRotate, boolean shrinkToMargins, boolean expandToMargins, boolean centerInPage) {
		m_AutoRotate = autoRotate;
		m_ShrinkToMargins = shrinkToMargins;
		m_ExpandToMargins = expandToMargins;
		m_CenterInPage = centerInPage;
	}

	/**
	 * Copies the four flags, so changing the copy leaves the original unchanged.
	 */
	public PrintSettings(PrintSettings settings) {
		this(settings.m_AutoRotate, settings.m_ShrinkToMargins, settings.m_ExpandToMargins, settings.m_CenterInPage);
	}
}
