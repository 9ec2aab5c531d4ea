/*
 * Keeps one shared font descriptor, built when the class loads; getInstance always returns that
 * same object.
 */
package com.solvalio.pdfViewer.font.singletons;

import com.solvalio.pdfViewer.font.SingletonBase;

/**
 * The descriptor of the default font, Helvetica.
 */
public class DefaultFontDescriptor extends SingletonBase {
	private static DefaultFontDescriptor instance = new DefaultFontDescriptor();

	public static SingletonBase getInstance() {
		return instance;
	}

	private DefaultFontDescriptor() {
		// The constructor sets only these two inherited metrics.
		ascent = 718;
		descent = -207;
	}
}
