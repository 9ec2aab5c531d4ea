/*
 * Loads test PDFs through PdfParser and PdfFileReader into their trailer dictionary, with an
 * optional password supplier. Each file is checked for the same known content: plain files with an
 * xref table or with object streams, and RC4-encrypted files opened with either password. write()
 * serializes a loaded trailer again with PdfWriter and PdfCrossRefWriter, so a file can be read,
 * written plain or under a new StandardSecurityHandler, and read back.
 */
package com.solvalio.pdf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.security.StandardSecurityHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

public class PdfReadWriteTest {

	private static PdfDictionary open(InputStream in, String password) throws PDFException {
		// A null password gives a null IPassword; otherwise the lambda offers that single string.
		IPassword pass = password == null ? null : () -> new String[] { password };
		return PdfFileReader.loadTrailer(PdfParser.parse(in).data, pass);
	}

	private static PdfDictionary open(String resource, String password) throws PDFException {
		// A resource name without a leading slash resolves relative to this class's package.
		return open(PdfReadWriteTest.class.getResourceAsStream(resource), password);
	}

	/** Checks the catalog, the page count, the Info title and the first page's decoded content. */
	private static void assertDocument(PdfDictionary trailer) throws PDFException {
		PdfDictionary catalog = (PdfDictionary) trailer.getObject("Root");
		PdfDictionary pages = (PdfDictionary) catalog.getObject("Pages");
		assertTrue(catalog.getObject("Type").matches("Catalog"));
		assertEquals(2, PdfUtils.toInt(pages.get("Count")));
		PdfDictionary info = (PdfDictionary) trailer.getObject("Info");
		assertEquals("Core Test", ((PdfString) info.getObject("Title")).getString());
		// Kids entries may be references, so each one is resolved before the cast.
		PdfDictionary page = (PdfDictionary) PdfObject.resolve(((ArrayObject) pages.getObject("Kids")).getElement(0));
		// ISO-8859-1 maps each byte to one char, so every content byte survives as text for the
		// contains check.
		String content = new String(((StreamObject) page.getObject("Contents")).getDecodedBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
		assertTrue(content, content.contains("(Hello page one) Tj"));
	}

	@Test
	public void readsXrefTableAndXrefStreamFiles() throws Exception {
		assertDocument(open("xref-table.pdf", null));
		assertDocument(open("object-streams.pdf", null));
	}

	@Test
	public void opensRc4FilesWithUserOrOwnerPassword() throws Exception {
		for (String file : new String[] { "rc4-40.pdf", "rc4-128.pdf" }) {
			assertDocument(open(file, "userpw"));
			assertDocument(open(file, "ownerpw"));
			// A wrong password and no password must both throw PDFException; fail() runs only if
			// open returns normally.
			try {
				open(file, "wrong");
				fail(file + " opened with a wrong password");
			} catch (PDFException expected) {
			}
			try {
				open(file, null);
				fail(file + " opened without a password");
			} catch (PDFException expected) {
			}
		}
	}

	@Test
	public void permissionsFollowThePasswordUsed() throws Exception {
		StandardSecurityHandler user = (StandardSecurityHandler) PdfObject.resolve(open("rc4-128.pdf", "userpw").get("Encrypt"));
		// Opened with the user password, the file's permission flags apply, and printing is not
		// among them.
		assertFalse(user.getPermissions().isPrintAllowed());
		assertFalse(user.getPermissions().ownerPasswordEntered());
		StandardSecurityHandler owner = (StandardSecurityHandler) PdfObject.resolve(open("rc4-128.pdf", "ownerpw").get("Encrypt"));
		assertTrue(owner.getPermissions().ownerPasswordEntered());
	}

	@Test
	public void dictionaryKeysOfAnotherCaseAreFoundButKeptApart() {
		PdfDictionary d = new PdfDictionary();
		d.put("Filter", new com.solvalio.pdf.objects.PdfName("FlateDecode"));
		// A lookup finds a key of another case when no exact key exists.
		assertTrue(d.get("filter").matches("FlateDecode"));
		d.put("a", new com.solvalio.pdf.objects.NumberObject(1));
		d.put("A", new com.solvalio.pdf.objects.NumberObject(2));
		// When both cases exist, each exact key keeps its own value.
		assertEquals(1, PdfUtils.toInt(d.get("a")));
		assertEquals(2, PdfUtils.toInt(d.get("A")));
		// remove also matches across case: "FILTER" removes "Filter", leaving "a" and "A", so the
		// size is 2.
		d.remove("FILTER");
		assertEquals(2, d.size());
	}

	/** Writes a loaded document as PDFDocument does: objects, xref table, trailer. */
	private static byte[] write(PdfDictionary trailer, StandardSecurityHandler sh) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PdfWriter writer = new PdfWriter(bytes);
		// sh is handed to the cross-reference writer, and it is null for a plain file.
		PdfCrossRefWriter xref = new PdfCrossRefWriter(writer, 1, sh);
		writer.writeString("%PDF-1.4\n");
		trailer.resolveElements(xref);
		// start is the byte offset where the xref table begins, after all the objects, and it is
		// written after startxref.
		long start = writer.getPosition();
		xref.getXRefTable().write(writer);
		// Size is set only once the table is written, one more than its entry count.
		trailer.put("Size", new com.solvalio.pdf.objects.NumberObject(xref.getXRefTable().size() + 1));
		writer.writeString("trailer\n");
		trailer.writeTo(xref, -1, -1);
		writer.writeString("\nstartxref\n" + start + "\n%%EOF\n");
		return bytes.toByteArray();
	}

	@Test
	public void writtenFileReadsBackAndEncryptsWithNewPasswords() throws Exception {
		PdfDictionary trailer = open("object-streams.pdf", null);
		// Prev is removed because the written file has one xref section, and an inherited Prev
		// offset would point into the source file's layout.
		trailer.remove("Prev");
		byte[] plain = write(trailer, null);
		assertDocument(open(new ByteArrayInputStream(plain), null));

		PdfDictionary again = open(new ByteArrayInputStream(plain), null);
		// The first ID string of the re-read plain file goes into the new handler; the standard
		// security handler uses the file ID in its keys.
		char[] id = ((PdfString) ((ArrayObject) again.getObject("ID")).getElement(0)).getChars();
		StandardSecurityHandler sh = new StandardSecurityHandler("own", "usr", null, id);
		// Encrypt is stored as a reference, so the handler is written as an indirect object.
		again.put("Encrypt", new PdfReference(sh));
		byte[] secured = write(again, sh);
		assertDocument(open(new ByteArrayInputStream(secured), "usr"));
		assertDocument(open(new ByteArrayInputStream(secured), "own"));
		try {
			open(new ByteArrayInputStream(secured), "nope");
			fail("opened with a wrong password");
		} catch (PDFException expected) {
		}
	}
}
