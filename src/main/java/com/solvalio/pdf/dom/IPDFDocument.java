package com.solvalio.pdf.dom;

import java.awt.print.PrinterException;
import java.io.File;

import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFPermissions;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.form.AcroForm;

/**
 * A loaded PDF document as the viewer, the search and the forms see it.
 */
public interface IPDFDocument {
	public int getPageCount();

	/**
	 * @param page the page index, from 0
	 */
	public IPDFPage getIPage(int page);

	public int getLayerCount();

	public Layer getLayer(int i);

	/**
	 * @return the document's form, or null when it has none
	 */
	public AcroForm getAcroForm();

	/**
	 * @return the root of the outline tree, or null when the document has none
	 */
	public Bookmark getRootBookmark();

	/**
	 * @return the PageMode entry of the catalog, or null
	 */
	public String getPageMode();

	/**
	 * The owner password grants every operation whatever the flags say; see
	 * PDFPermissions.ownerPasswordEntered.
	 */
	public PDFPermissions getPermissions();

	/**
	 * The settings decide how each page is placed on the paper; see PrintSettings.
	 */
	public void print(PrintSettings printSettings) throws PDFPermissionException, PrinterException;

	public void addDocumentListener(IDocumentListener listener);

	public void removeDocumentListener(IDocumentListener listener);

	/**
	 * @return the file the document was read from, or null
	 */
	public File getFile();

	public String getFileName();

	/**
	 * @return the first element of the trailer's ID
	 */
	public String getFileOriginalID();

	/**
	 * @return the second element of the trailer's ID
	 */
	public String getFileModifiedID();
}
