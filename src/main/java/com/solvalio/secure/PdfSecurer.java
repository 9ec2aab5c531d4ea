package com.solvalio.secure;

import com.solvalio.license.DebugFlags;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissions;
import com.solvalio.pdfProcess.PDFDocument;

import java.applet.Applet;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Wraps one PDFDocument and forwards each security call to it.
 */
public class PdfSecurer {

	/**
	 * getVersion returns this, or DEMO_VERSION while the license check reports no license.
	 */
	private static final String VERSION = "jPDFSecure v1.20";
	private static final String DEMO_VERSION = VERSION + " - Demo Version";

	private PDFDocument document;

	public PdfSecurer(String inputFile, IPassword password) throws PDFException {
		document = new PDFDocument(inputFile, password);
	}

	public PdfSecurer(InputStream inputStream, IPassword password) throws PDFException {
		document = new PDFDocument(inputStream, password);
	}

	/**
	 * Constructor that uses a URL
	 */
	public PdfSecurer(URL url, IPassword password) throws PDFException {
		document = new PDFDocument(url, password);
	}

	/**
	 * Sets security of the PDF file.
	 * 
	 * @param userPass
	 *            the user password.
	 * @param ownerPass
	 *            the owner password.
	 * @param permissions
	 *            the user access permissions.
	 * @param securityType
	 *            the type of standard security to use.
	 */

	public void setSecurity(String userPass, String ownerPass, PDFPermissions permissions, String securityType)
			throws PDFException {
		// Both passwords and the permissions go to the document together with the security type.
		if (document != null)
			document.setSecurity(ownerPass, userPass, permissions, securityType);
	}

	/**
	 * Returns true if the PDF document has an open password.
	 */
	public boolean hasOpenPassword() {
		if (document != null)
			return document.hasOpenPassword();

		return false;
	}

	public DocumentInfo getDocumentInfo() {
		return document.getDocumentInfo();
	}

	/**
	 * Returns the permissions of the PDF document, or null if there is no document.
	 */
	public PDFPermissions getPermissions() {
		if (document != null)
			return document.getPermissions();

		return null;
	}

	/**
	 * Returns true if the PDF document has a permissions password.
	 */
	public boolean hasPermissionsPassword() {
		if (document != null)
			return document.hasPermissionsPassword();

		return false;
	}

	/**
	 * Saves the PDF document to the specified file.
	 * 
	 * @param outputFile
	 *            file to save the document to.
	 * 
	 */
	public void save(String outputFile) throws IOException, PDFException {
		// Writes the document with any security set or cleared since it was opened.
		if (document != null)
			document.saveDocument(outputFile);
	}

	/**
	 * Saves the PDF file to an OutputStream.
	 * 
	 * @param outputStream
	 *            Output stream to save file to.
	 */
	public void save(OutputStream outputStream) throws IOException, PDFException {
		if (document != null)
			document.saveDocument(outputStream);
	}

	/**
	 * Passes the license key to the license check for this product.
	 * 
	 * @param key
	 *            license key
	 */
	public static void registerLicense(String key) {
		// Must pass the same byte value as the applet overload below.
		DebugFlags.applyKey(key, (byte) 20);
	}

	/**
	 * Passes the license key and the applet to the license check for this product.
	 * 
	 * @param key
	 *            applet key
	 * @param applet
	 *            Applet
	 */
	public static void registerLicense(String key, Applet applet) {
		// Same byte value as registerLicense(String); change both together.
		DebugFlags.checkAppletKey(key, (byte) 20, applet);
	}

	/**
	 * Returns the current version of the product.
	 */
	public static String getVersion() {
		if (DebugFlags.isUnlicensed())
			return DEMO_VERSION;

		return VERSION;
	}

	/**
	 * Returns true if the PDF document is encrypted.
	 */
	public boolean isEncrypted() {
		if (document != null)
			return document.isEncrypted();

		return false;
	}

	/**
	 * Removes any security on the PDF document.
	 * 
	 * @param ownerPass
	 *            Owner password of the document.
	 */
	public void clearSecurity(String ownerPass) throws PDFException {
		// The owner password must be supplied to remove security.
		if (document != null)
			document.clearSecurity(ownerPass);

	}
}
