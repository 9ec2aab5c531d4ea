/*
 * Builds a one-page PDF in memory, encrypts it through PdfSecurer with separate user and owner
 * passwords, and checks the result both by reopening it and by running the external qpdf and
 * pdftotext tools through DocumentWriteTest.run. The save and open helpers round-trip a securer
 * through a byte array.
 */
package com.solvalio.secure;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissions;
import com.solvalio.pdfProcess.DocumentWriteTest;
import com.solvalio.pdfProcess.PDFDocument;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class PdfSecurerTest {
	private static byte[] save(PdfSecurer securer) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		securer.save(out);
		return out.toByteArray();
	}

	private static PdfSecurer open(byte[] data, String password) throws Exception {
		// A null password gives a null IPassword, so the document opens with no password offered;
		// otherwise the lambda offers that single candidate.
		IPassword pass = password == null ? null : () -> new String[] { password };
		return new PdfSecurer(new ByteArrayInputStream(data), pass);
	}

	@Test
	public void securesAndClears() throws Exception {
		PDFDocument doc = new PDFDocument();
		doc.appendNewPage(300, 100).drawText("Secret text", new Font("Helvetica", Font.PLAIN, 14), Color.black, 20, 50, null);
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		doc.saveDocument(plain);
		PdfSecurer securer = open(plain.toByteArray(), null);
		// everything but printing
		securer.setSecurity("user", "owner", new PDFPermissions(~4, false), null);
		byte[] secured = save(securer);

		// With a user password set, opening without any password must throw PDFException.
		try {
			open(secured, null);
			fail();
		} catch (PDFException e) {
		}
		DocumentWriteTest.run(secured, "qpdf", "--check", "--password=user");
		assertTrue(DocumentWriteTest.run(secured, "pdftotext", "-upw", "user").contains("Secret text"));
		PdfSecurer user = open(secured, "user");
		assertTrue(user.isEncrypted() && user.hasOpenPassword() && user.hasPermissionsPassword());
		assertFalse(user.getPermissions().isPrintAllowed() || user.getPermissions().ownerPasswordEntered());
		assertTrue(user.getPermissions().isAssembleDocumentAllowed());
		// The user password grants only the restricted permissions, so removing security with it
		// must be refused.
		try {
			user.clearSecurity("user");
			fail();
		} catch (PDFException e) {
		}

		PdfSecurer owner = open(secured, "owner");
		assertTrue(owner.getPermissions().ownerPasswordEntered());
		// The owner password unlocks all rights, so security can be cleared; the saved copy then
		// opens unencrypted and its text is readable with no password.
		owner.clearSecurity("owner");
		byte[] cleared = save(owner);
		assertFalse(open(cleared, null).isEncrypted());
		assertTrue(DocumentWriteTest.run(cleared, "pdftotext").contains("Secret text"));
	}
}
