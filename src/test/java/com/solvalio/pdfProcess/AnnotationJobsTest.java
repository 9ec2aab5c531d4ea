/*
 * Runs annotation jobs on a small one-page document built with DocumentReadTest.pdf. The jobs are
 * export to FDF and XFDF (to streams and to files), import into a copy whose annotations were
 * deleted, adding and removing annotations, and flattening form fields or annotations. list
 * renders a page's annotation list as Subtype(Contents)@y so that whole states compare as one
 * string. saveAndRead saves to a temporary file, requires qpdf on the PATH to exit with 0 on it,
 * then reopens the file and compares its list.
 */
package com.solvalio.pdfProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.Square;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnnotationJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A note with its popup, a square and a link. */
	static byte[] annotated() throws Exception {
		// The objects are numbered from 1 in the order given. The page's /Annots holds the note 4,
		// its popup 5, the square 6 and the link 7. The note and its popup point to each other
		// through /Popup and /Parent.
		return DocumentReadTest.pdf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Count 1 /Kids [3 0 R] >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 300] /Annots [4 0 R 5 0 R 6 0 R 7 0 R] >>",
				"<< /Type /Annot /Subtype /Text /Rect [10 270 30 290] /Contents (Note) /Popup 5 0 R >>",
				"<< /Type /Annot /Subtype /Popup /Rect [40 200 140 290] /Parent 4 0 R /Open false >>",
				"<< /Type /Annot /Subtype /Square /Rect [100 100 200 150] /C [0 0 1] /IC [1 0 0] /F 4 /Contents (Box) >>",
				"<< /Type /Annot /Subtype /Link /Rect [10 10 60 30] /A << /S /URI /URI (http://example.com/) >> >>");
	}

	static String list(PDFDocument doc) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Going by the assertions, this list leaves out the popup that /Annots holds, so it has
		// three entries where /Annots has four.
		for (Object o : doc.getPage(0).getAnnotations()) {
			Annotation a = (Annotation) o;
			// The y comes out top-down on the 300-point page, so the note's PDF rectangle 270 to
			// 290 gives 300 - 290 = 10. Absent Contents is appended as "null".
			sb.append(a.getSubtype()).append('(').append(a.getContents()).append(")@").append(a.getRectangle().getBounds().y).append(' ');
		}
		return sb.toString();
	}

	static PDFDocument read(byte[] data) throws Exception {
		return new PDFDocument(new ByteArrayInputStream(data), null);
	}

	/** The saved file passes qpdf and reads back with the same annotations. */
	static PDFDocument saveAndRead(PDFDocument doc, String expected) throws Exception {
		File f = File.createTempFile("annots", ".pdf");
		f.deleteOnExit();
		doc.saveDocument(f.getPath());
		// inheritIO lets qpdf's report show in the test output, and any exit code other than 0
		// fails the test.
		assertEquals(0, new ProcessBuilder("qpdf", "--check", f.getPath()).inheritIO().start().waitFor());
		PDFDocument back = new PDFDocument(f.getPath(), null);
		assertEquals(expected, list(back));
		return back;
	}

	@Test
	public void addExportImportAndRemove() throws Exception {
		File pdf = tmp.newFile("a.pdf");
		Files.write(pdf.toPath(), annotated());
		PDFDocument doc = new PDFDocument(pdf.getPath(), null);
		// exported straight after opening, before anything reads the page's annotations
		ByteArrayOutputStream fdf = new ByteArrayOutputStream(), xfdf = new ByteArrayOutputStream();
		doc.exportAnnotsAsFDF(fdf, null);
		doc.exportAnnotsAsXFDF(xfdf, null);
		String dir = pdf.getParent() + File.separator;
		// These files, written beside a.pdf, feed the file-based imports in cases 1 and 3 below.
		doc.exportAnnotsAsFDF(dir + "a.fdf");
		doc.exportAnnotsAsXFDF(dir + "a.xfdf");
		// a document read from a stream has no file to point to
		read(annotated()).exportAnnotsAsFDF(dir + "s.fdf");
		read(annotated()).exportAnnotsAsXFDF(dir + "s.xfdf");
		// Even without a source file, the stream-read export still carries the note's text.
		assertTrue(new String(Files.readAllBytes(new File(dir + "s.xfdf").toPath()), "UTF-8").contains("Note"));

		assertEquals("Text(Note)@10 Square(Box)@150 Link(null)@270 ", list(doc));
		Square added = new Square("Added");
		// The rectangle is in the same top-down page coordinates that list prints, so the square
		// shows up at y 200.
		added.setRectangle(new Rectangle2D.Double(20, 200, 50, 40));
		added.setColor(Color.green);
		// The added square goes to the end of the page's list.
		doc.getPage(0).addAnnotation(added);
		String all = "Text(Note)@10 Square(Box)@150 Link(null)@270 Square(Added)@200 ";
		assertEquals(all, list(doc));
		saveAndRead(doc, all);

		// links stay when the others are deleted, and the imported ones follow them
		String imported = "Link(null)@270 Text(Note)@10 Square(Box)@150 ";
		for (int i = 0; i < 4; i++) {
			PDFDocument copy = read(annotated());
			copy.deleteAnnotations();
			assertEquals("Link(null)@270 ", list(copy));
			// Cases 0 and 2 import from the in-memory exports, and cases 1 and 3 from the files.
			switch (i) {
			case 0: copy.importAnnotsFDF(new ByteArrayInputStream(fdf.toByteArray())); break;
			case 1: copy.importAnnotsFDF(dir + "a.fdf"); break;
			case 2: copy.importAnnotsXFDF(new ByteArrayInputStream(xfdf.toByteArray())); break;
			default: copy.importAnnotsXFDF(dir + "a.xfdf");
			}
			assertEquals("import " + i, imported, list(copy));
			// Only the stream imports go on to the removal check.
			if (i % 2 == 0) {
				// an imported note takes its popup along when removed
				copy.getPage(0).removeAnnotation((Annotation) copy.getPage(0).getAnnotations().get(1));
				// Removing the note also removed its popup, which leaves the link and the square
				// in /Annots.
				assertEquals(2, ((ArrayObject) copy.getPage(0).getPageDictionary().getObject("Annots")).size());
				saveAndRead(copy, "Link(null)@270 Square(Box)@150 ");
			}
		}

		// Index 0 is the note, whose popup goes with it.
		doc.getPage(0).removeAnnotation((Annotation) doc.getPage(0).getAnnotations().get(0));
		doc.getPage(0).removeAnnotation(added);
		// the note's popup left the page's /Annots with it
		assertEquals(2, ((ArrayObject) doc.getPage(0).getPageDictionary().getObject("Annots")).size());
		saveAndRead(doc, "Square(Box)@150 Link(null)@270 ");
	}

	/** The popup is in /Annots but not in the page's list, so the two differ in their indexes. */
	@Test
	public void flattenedFieldsLeaveTheOtherAnnotations() throws Exception {
		// Object 6 is a text-field widget that sits in both /Fields and the page's /Annots.
		PDFDocument doc = read(DocumentReadTest.pdf("<< /Type /Catalog /Pages 2 0 R /AcroForm << /Fields [6 0 R]"
				+ " /DR << /Font << /Helv << /Type /Font /Subtype /Type1 /BaseFont /Helvetica >> >> >> >> >>",
				"<< /Type /Pages /Count 1 /Kids [3 0 R] >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 300] /Annots [4 0 R 5 0 R 6 0 R 7 0 R] >>",
				"<< /Type /Annot /Subtype /Text /Rect [10 270 30 290] /Contents (Note) /Popup 5 0 R >>",
				"<< /Type /Annot /Subtype /Popup /Rect [40 200 140 290] /Parent 4 0 R >>",
				"<< /Type /Annot /Subtype /Widget /FT /Tx /T (name) /V (Ann) /DA (/Helv 12 Tf 0 g) /Rect [10 10 100 30] >>",
				"<< /Type /Annot /Subtype /Square /Rect [100 100 200 150] /Contents (Box) >>"));
		doc.flattenFields(true, false);
		ArrayObject annots = (ArrayObject) doc.getPage(0).getPageDictionary().getObject("Annots");
		String subtypes = "";
		// The raw /Annots entries are resolved one by one, so the popup is counted here even
		// though list skips it.
		for (int i = 0; i < annots.size(); i++) {
			subtypes += ((PdfDictionary) PdfObject.resolve(annots.getElement(i))).get("Subtype") + " ";
		}
		// The widget is gone, and the annotations that are not fields are kept in their order.
		assertEquals("Text Popup Square ", subtypes);
		saveAndRead(doc, "Text(Note)@10 Square(Box)@150 ");
	}

	@Test
	public void flattenedAnnotationsBecomePageContent() throws Exception {
		PDFDocument doc = read(annotated());
		// Going by the assertion, every annotation except the link is drawn into the page content
		// and dropped as an annotation.
		doc.flattenAnnotations(false);
		PDFDocument back = saveAndRead(doc, "Link(null)@270 ");
		// the square's interior, at page y 100 to 150
		assertEquals(0xFF0000, back.getPage(0).getImage().getRGB(150, 175) & 0xFFFFFF);
	}
}
