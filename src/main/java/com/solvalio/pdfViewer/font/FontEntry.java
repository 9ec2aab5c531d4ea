/*
 * Holds one standard font: a bundled font resource that is loaded on first use, an AWT font to
 * fall back on, and a descriptor. createText builds a Type1Font from the loaded glyph outlines. If
 * the resource is missing or fails to load, it wraps the AWT font in a SystemFont instead. The
 * builtin flag starts true and turns false once setFont swaps in another AWT font; FontRegistry
 * reads it when linking styled variants. createText is synchronized, so the one-time load runs
 * once even with concurrent callers.
 */
package com.solvalio.pdfViewer.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfViewer.charstring.FontEncoding;
import com.solvalio.pdfViewer.charstring.GlyphOutlines;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class FontEntry {
	private String name;
	private String resourcePath;
	private Font font;
	private GlyphOutlines fontFile;
	/**
	 * Set before loading, so a load that returns null is not retried on later calls.
	 */
	private boolean loadAttempted;
	private boolean builtin;
	private SingletonBase descriptor;
	
	public FontEntry(String name, String resourcePath, Font font, SingletonBase descriptor) {
		this.name = name;
		this.resourcePath = resourcePath;
		this.font = font;
		this.builtin = true;
		this.loadAttempted = false;
		this.descriptor = descriptor;
	}
	
	public void setFont(Font f) {
		this.font = f;
		this.builtin = false;
	}
	
	public Font getFont() {
		return font;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean isBuiltin() {
		return builtin;
	}
	
	synchronized public PdfFont createText(String fontName, float size, FontEncoding encoding, SingletonBase fontDescriptor) {
		// The bundled font file is loaded at most once
		if (fontFile == null && !loadAttempted) {
			loadAttempted = true;
			fontFile = loadFontFile(resourcePath);
		}
		if (fontFile != null) {
			if (encoding == null) {
				// With no caller encoding, the font file's own encoding is used; if reading it
				// throws PDFException, Type1Font receives null.
				encoding = getMetrics();
			}
			
			return new Type1Font(fontFile, size, fontName, encoding, fontDescriptor);
		} else {
			// The AWT font draws characters, so the codes of Symbol and ZapfDingbats go through
			// their built-in encodings to the characters of their glyph names.
			if (encoding == null && (name.equals("symbol") || name.equals("zapfdingbats"))) {
				encoding = FontEncoding.getEncoding(name.equals("symbol") ? "Symbol" : "ZapfDingbats");
			}
			return new SystemFont(font.deriveFont(size), fontName, encoding, descriptor);
		}
	}

	private FontEncoding getMetrics() {
		try {
			return fontFile.getEncoding();
		} catch (PDFException e) {
			return null;
		}
	}

	private GlyphOutlines loadFontFile(String resourcePath) {
		// Any exception while reading or parsing returns null, which sends createText to the AWT
		// fallback.
		try {
			InputStream in = getClass().getResourceAsStream(resourcePath);
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The whole resource is buffered in memory in 10240-byte blocks; the loop stops when
			// read returns 0 or -1.
			byte[] block = new byte[10240];
			int len = in.read(block);
			while (len > 0) {
				out.write(block, 0, len);
				len = in.read(block);
			}
			in.close();

			ByteArrayInputStream bais = new ByteArrayInputStream(out.toByteArray());
			out.close();
			GlyphOutlines file = new GlyphOutlines(bais, true);
			return file;
		} catch (Exception e) {
			return null;
		}
	}

}
