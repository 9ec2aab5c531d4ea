/*
 * Tests signing a new document, validating it after reading it back, spotting a changed byte,
 * treating a signature dictionary that has a certificate as signed, and showing the signed state
 * in the viewer component. signedFile writes a one-page document with one signed field, and check
 * reopens the bytes and runs checkSignatures on the same bytes. The first test also runs the qpdf
 * and pdfsig command-line tools on the saved file, so they must be on the path.
 */
package com.solvalio.pdfProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.form.SignatureField;
import com.solvalio.pdf.form.data.AcroFormImpl;
import com.solvalio.pdf.form.data.FormFieldBase;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfProcess.signing.SigningTest;
import com.solvalio.pdfViewer.sound.SignatureView;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SignatureJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static byte[] signedFile() throws Exception {
		PDFDocument doc = new PDFDocument();
		PDFPage page = doc.appendNewPage(300, 200);
		SignatureField field = page.addSignatureField("Sig1", new Rectangle2D.Double(20, 20, 150, 60));
		// A freshly added field starts unsigned.
		assertFalse(((FormFieldBase) field).hasBeenSigned());
		doc.signDocument(field, SigningTest.identity());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveDocument(out);
		return out.toByteArray();
	}

	static AcroFormImpl check(byte[] data) throws Exception {
		AcroFormImpl form = (AcroFormImpl) new PDFDocument(new ByteArrayInputStream(data), null).getAcroForm();
		// Validity is judged on these raw bytes, which is why changing a single byte below makes
		// the signature invalid.
		form.checkSignatures(new ByteArrayInputStream(data));
		return form;
	}

	@Test
	public void signedFileValidatesAndChangeIsDetected() throws Exception {
		byte[] data = signedFile();
		AcroFormImpl form = check(data);
		assertTrue(form.hasSignedSignature());
		assertEquals(1, form.getSignatureFields().size());
		FormFieldBase f = (FormFieldBase) form.getSignatureFields().get(0);
		assertEquals("Sig1", f.getFieldName());
		assertEquals("Approved", f.getSignReason());
		assertEquals("Berlin", f.getSignLocation());
		assertEquals("me@example.com", f.getContactInfo());
		assertTrue(f.getSignatureValidity().isValidSignature());
		File file = tmp.newFile("signed.pdf");
		Files.write(file.toPath(), data);
		// run prefixes the exit code, so "0 " means qpdf exited normally.
		assertTrue(run("qpdf", "--check", file.getPath()).startsWith("0 ")); // no errors, no warnings
		assertTrue(run("pdfsig", file.getPath()).contains("Signature is Valid."));

		String s = new String(data, "ISO-8859-1");
		int at = s.indexOf("/MediaBox");
		// at + 1 is the 'M' of "/MediaBox"; turning it into 'm' changes one byte of the signed
		// file.
		data[at + 1] = 'm';
		assertFalse(((FormFieldBase) check(data).getSignatureFields().get(0)).getSignatureValidity().isValidSignature());
	}

	@Test
	public void fieldSignedWithACertificateCountsAsSigned() throws Exception {
		String cert = PdfUtils.toHexString(SigningTest.identity().getSignerCertificate().getEncoded());
		// The signature dictionary carries the signer certificate as hex in /Cert; the field must
		// count as signed from that alone, without checkSignatures.
		byte[] data = DocumentReadTest.pdf("<< /Type /Catalog /Pages 2 0 R /AcroForm << /Fields [4 0 R] >> >>",
				"<< /Type /Pages /Count 1 /Kids [3 0 R] >>", "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Annots [4 0 R] >>",
				"<< /FT /Sig /T (Sig1) /V 5 0 R /Subtype /Widget /P 3 0 R /Rect [20 20 150 60] >>",
				"<< /Type /Sig /Filter /Adobe.PPKLite /SubFilter /adbe.x509.rsa_sha1 /Cert <" + cert
						+ "> /Contents <3000> /ByteRange [0 10 20 10] >>");
		AcroFormImpl form = (AcroFormImpl) new PDFDocument(new ByteArrayInputStream(data), null).getAcroForm();
		assertTrue(((FormFieldBase) form.getSignatureFields().get(0)).hasBeenSigned());
	}

	/** The exit code and output of the command. */
	static String run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Standard error is merged into this output, and reading all of it before waitFor keeps
		// the process from blocking on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		return p.waitFor() + " " + out;
	}

	/** The view's painting has a pixel of the colour. */
	static boolean shows(SignatureView view, int rgb) {
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		// TYPE_INT_RGB starts black, so only what paint draws can match a non-black colour.
		view.paint(img.getGraphics());
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 100; y++)
				if ((img.getRGB(x, y) & 0xFFFFFF) == rgb)
					return true;
		return false;
	}

	@Test
	public void viewShowsSignedStateAndValidity() throws Exception {
		PDFDocument doc = new PDFDocument();
		doc.appendNewPage(300, 200).addSignatureField("Sig1", new Rectangle2D.Double(20, 20, 150, 60));
		Widget w = (Widget) doc.getPage(0).getAnnotations().get(0);
		SignatureView view = (SignatureView) w.createComponent(new Point2D.Double(), null);
		// An unsigned field has no validity message yet and shows the "Sign Here" tag.
		assertEquals(null, view.getValidityMessage());
		assertTrue(shows(view, 0xEB7B62)); // the "Sign Here" tag

		File f = tmp.newFile("signed.pdf");
		Files.write(f.toPath(), signedFile());
		// The signed file is reopened from a path, and its widget's view reports validity with a
		// warning about the signer's certificate.
		w = (Widget) new PDFDocument(f.getPath(), null).getPage(0).getAnnotations().get(0);
		view = (SignatureView) w.createComponent(new Point2D.Double(), null);
		assertTrue(view.getValidityMessage().startsWith("The signature is valid, but the signer's certificate"));
		assertFalse(shows(view, 0xEB7B62));
		assertTrue(shows(view, 0xE6A000)); // the warning icon: the issuer is not trusted
	}
}
