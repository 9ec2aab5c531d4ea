/*
 * Tests PdfAssembler by merging documents from doc(), each built in memory to the same layout with
 * its own name in the text. Merged output is saved, checked with qpdf and pdftotext through
 * DocumentWriteTest.run, and reopened as a PDFDocument to check page order, bookmark targets and
 * field names. A second test adds a bookmark to a document saved by PDFDocument and reads it back
 * after saving.
 */
package com.solvalio.assemble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.form.data.AcroFormImpl;
import com.solvalio.pdf.ui.OutlineTree;
import com.solvalio.pdfProcess.DocumentWriteTest;
import com.solvalio.pdfProcess.PDFDocument;
import com.solvalio.pdfViewer.actions.GotoPageAction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class PdfAssemblerTest {
	/** Two pages "NAME one" and "NAME two", a bookmark to page two and a text field on page one. */
	private static PdfAssembler doc(String name) throws Exception {
		// Object numbers come from array position, index 0 being object 1, so the references
		// inside (2 0 R for the pages, 9 0 R for the font) depend on this order.
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R /Outlines 6 0 R /AcroForm << /Fields [8 0 R] /DA (/Helv 0 Tf 0 g) /DR << /Font << /Helv 9 0 R >> >> >> >>",
				"<< /Type /Pages /Count 2 /Kids [3 0 R 4 0 R] >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents 5 0 R /Resources << /Font << /F1 9 0 R >> >> /Annots [8 0 R] >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents 10 0 R /Resources << /Font << /F1 9 0 R >> >> >>",
				"BT /F1 12 Tf 10 50 Td (" + name + " one) Tj ET", "<< /Type /Outlines /First 7 0 R /Last 7 0 R /Count 1 >>",
				"<< /Title (" + name + " mark) /Parent 6 0 R /Dest [4 0 R /Fit] >>",
				"<< /FT /Tx /T (" + name + ") /V (v) /Type /Annot /Subtype /Widget /Rect [10 10 100 30] /P 3 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "BT /F1 12 Tf 10 50 Td (" + name + " two) Tj ET" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		String xref = "";
		for (int i = 0; i < objs.length; i++) {
			// Each xref entry records the builder length before its object as ten digits; with the
			// trailing space and newline the entry is the 20 bytes the format requires.
			xref += String.format("%010d 00000 n \n", sb.length());
			String obj = objs[i].startsWith("BT") ? "<< /Length " + objs[i].length() + " >>\nstream\n" + objs[i] + "\nendstream" : objs[i];
			sb.append(i + 1).append(" 0 obj\n").append(obj).append("\nendobj\n");
		}
		// sb.length() is evaluated before this append runs, so startxref holds the offset of the
		// xref keyword; /Size 11 counts the ten objects plus free entry 0.
		sb.append("xref\n0 11\n0000000000 65535 f \n" + xref + "trailer\n<< /Size 11 /Root 1 0 R >>\nstartxref\n" + sb.length() + "\n%%EOF\n");
		// ISO-8859-1 writes one byte per character, so offsets counted in characters stay correct.
		return new PdfAssembler(new ByteArrayInputStream(sb.toString().getBytes("ISO-8859-1")), null);
	}

	private static byte[] save(PdfAssembler assembler) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assembler.save(out);
		DocumentWriteTest.run(out.toByteArray(), "qpdf", "--check");
		return out.toByteArray();
	}

	private static int target(OutlineTree bookmark) {
		return ((GotoPageAction) bookmark.getActions().get(0)).getPageNumber();
	}

	@Test
	public void assemblesPagesBookmarksAndFields() throws Exception {
		PdfAssembler a = doc("Alpha");
		a.append(doc("Beta"));
		a.appendPage(doc("Gamma"), 1);
		a.insertPage(doc("Delta"), 0, 0);
		// After the insert the pages run D1 A1 A2 B1 B2 G2 (appendPage took Gamma's index 1,
		// insertPage put Delta's index 0 at position 0), and deleting index 1 removes A1.
		a.deletePage(1);
		byte[] data = save(a);

		String text = DocumentWriteTest.run(data, "pdftotext").replaceAll("\\s+", " ");
		assertTrue(text, text.matches(".*Delta one.*Alpha two.*Beta one.*Beta two.*Gamma two.*"));
		PDFDocument back = new PDFDocument(new ByteArrayInputStream(data), null);
		assertEquals(5, back.getPageCount());
		OutlineTree root = (OutlineTree) back.getRootBookmark();
		assertEquals(2, root.getChildCount());
		assertEquals("Beta mark", root.getChildAt(1).toString());
		// Page numbers are 1-based: Alpha mark points to A2, now page 2, and Beta mark points to
		// B2, now page 4.
		assertEquals(2, target((OutlineTree) root.getChildAt(0)));
		assertEquals(4, target((OutlineTree) root.getChildAt(1)));
		assertEquals("Alpha Beta Delta ", fields(back));

		// unregistered, appends stop at 10 pages
		a = new PdfAssembler(new ByteArrayInputStream(data), null);
		for (int i = 0; i < 3; i++) {
			a.append(doc("More"));
		}
		// The 5 saved pages plus three two-page appends would make 11, so the count stops at 10.
		assertEquals(10, new PDFDocument(new ByteArrayInputStream(save(a)), null).getPageCount());
	}

	private static String fields(PDFDocument doc) throws Exception {
		String names = "";
		for (Object field : ((AcroFormImpl) doc.getAcroForm()).getFieldList()) {
			// Keeps only the word after FullName= in each field's text; a space follows every
			// name, hence the trailing one in the expected string.
			names += field.toString().replaceAll(".*FullName=(\\w+).*", "$1") + " ";
		}
		return names;
	}

	@Test
	public void createsBookmarks() throws Exception {
		PDFDocument doc = new PDFDocument();
		DocumentInfo info = doc.getDocumentInfo();
		info.setTitle("Bookmarked");
		doc.setDocumentInfo(info);
		doc.appendNewPage(100, 100);
		doc.appendNewPage(100, 100);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveDocument(out);
		PdfAssembler a = new PdfAssembler(new ByteArrayInputStream(out.toByteArray()), null);
		assertEquals("Bookmarked", a.getDocumentInfo().getTitle());
		((OutlineTree) a.createRootBookmark()).createChild("Second").addAction(new GotoPageAction(2));
		assertEquals(1, ((OutlineTree) a.getRootBookmark()).getChildCount());

		OutlineTree root = (OutlineTree) new PdfAssembler(new ByteArrayInputStream(save(a)), null).getRootBookmark();
		assertEquals("Second", root.getChildAt(0).toString());
		assertEquals(2, target((OutlineTree) root.getChildAt(0)));
	}
}
