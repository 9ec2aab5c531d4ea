/*
 * Tests FormFieldDocument on a hand-written one-page form that also carries XFA template and
 * datasets streams. Field values are read through path, stream and URL constructors, filled,
 * saved, reset, exported to FDF, XFDF and XDP, imported into fresh copies, flattened, and painted
 * into the page image. values() turns a whole field list into one name:type=value string, so each
 * state is checked with a single comparison.
 */
package com.solvalio.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.form.data.CheckBoxField;
import com.solvalio.pdf.form.data.ChoiceFieldBase;
import com.solvalio.pdf.form.data.FormField2;
import com.solvalio.pdf.form.data.RadioButtonGroup;
import com.solvalio.pdf.form.data.TextBox;
import com.solvalio.pdf.ui.FileDialogs;
import com.solvalio.pdf.ui.OutlineTree;
import com.solvalio.pdfProcess.PDFDocument;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FormFieldDocumentTest {
	/**
	 * TemporaryFolder gives each test a new folder that JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Widget entries shared by the fields: each names page object 3, flags 4 and a 12-point Helv
	 * appearance, and the caller appends the /Rect array.
	 */
	private static final String W = " /Subtype /Widget /P 3 0 R /F 4 /DA (/Helv 12 Tf 0 g) /Rect ";

	/** Five plain text fields, then a text field, a check box, a radio group, a combo, a list and a field with kids. */
	static byte[] form() throws Exception {
		// The /Fields order puts objects 20 to 24 first, so field lists begin with t1 to t5;
		// objects 8, 9, 13 and 14 are kids and are reached through their parents 7 and 12.
		String[] o = { "<< /Type /Catalog /Pages 2 0 R /AcroForm << /Fields [20 0 R 21 0 R 22 0 R 23 0 R 24 0 R 5 0 R 6 0 R 7 0 R 10 0 R 11 0 R 12 0 R]"
				+ " /DR << /Font << /Helv 4 0 R >> >> /XFA [(template) 16 0 R (datasets) 17 0 R] >> >>",
				"<< /Type /Pages /Count 1 /Kids [3 0 R] >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 300] /Annots [5 0 R 6 0 R 8 0 R 9 0 R 10 0 R 11 0 R 13 0 R 14 0 R] >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
				"<< /FT /Tx /T (name) /V (Alice) /DV (Bob)" + W + "[10 250 150 270] >>",
				"<< /FT /Btn /T (agree) /V /Off /AS /Off" + W + "[10 220 25 235] /AP << /N << /Yes 18 0 R /Off 15 0 R >> >> >>",
				"<< /FT /Btn /Ff 49152 /T (color) /V /Red /Kids [8 0 R 9 0 R] >>",
				"<< /Parent 7 0 R /AS /Red" + W + "[10 190 25 205] /AP << /N << /Red 18 0 R /Off 15 0 R >> >> >>",
				"<< /Parent 7 0 R /AS /Off" + W + "[30 190 45 205] /AP << /N << /Blue 18 0 R /Off 15 0 R >> >> >>",
				"<< /FT /Ch /Ff 131072 /T (size) /Opt [[(s) (Small)] [(l) (Large)]] /V (s)" + W + "[10 150 150 170] >>",
				"<< /FT /Ch /T (fruit) /Opt [(apple) (pear) (plum)] /V (pear)" + W + "[10 80 150 140] >>",
				"<< /T (addr) /Kids [13 0 R 14 0 R] >>",
				"<< /FT /Tx /T (street) /Parent 12 0 R /V (Main St)" + W + "[10 50 150 70] >>",
				"<< /FT /Tx /T (city) /Parent 12 0 R" + W + "[10 20 150 40] >>",
				stream("<< /BBox [0 0 15 15]", ""),
				stream("<<", "<template><subform name=\"form1\"><field name=\"name\"/><field name=\"size\"/></subform></template>"),
				stream("<<", "<xfa:datasets xmlns:xfa=\"http://www.xfa.org/schema/xfa-data/1.0/\"><xfa:data><form1><name>Alice</name>"
						+ "<size>s</size></form1></xfa:data></xfa:datasets>"),
				stream("<< /BBox [0 0 15 15]", "0 0 1 rg 0 0 15 15 re f"), "<< /Title (Form) >>" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		for (int i = 0; i < 24; i++) {
			// The array holds objects 1 to 19, so indexes 19 to 23 become objects 20 to 24, the
			// text fields t1 to t5 (i - 18 gives 1 to 5).
			String body = i < o.length ? o[i] : "<< /FT /Tx /T (t" + (i - 18) + ") /V (Text) >>";
			sb.append(i + 1).append(" 0 obj\n").append(body).append("\nendobj\n");
		}
		// No xref section is written; the trailer names the root, the info dictionary in object 19
		// and a file ID of the hex bytes 01AB.
		return sb.append("trailer\n<< /Root 1 0 R /Info 19 0 R /ID [<01AB> <01AB>] >>\n").toString().getBytes("ISO-8859-1");
	}

	static String stream(String dict, String data) {
		// /Length is the character count, which equals the byte count for the ASCII data used
		// here.
		return dict + " /Length " + data.length() + " >>\nstream\n" + data + "\nendstream";
	}

	/** Name:type=value of every field. */
	static String values(Vector fields) {
		StringBuilder sb = new StringBuilder();
		for (Object o : fields) {
			FormField2 f = (FormField2) o;
			// Text boxes, check boxes and radio groups give one value; any other field is taken as
			// a choice field and gives its value list, printed like [l], and a missing value
			// prints as null.
			Object v = f instanceof TextBox ? ((TextBox) f).getValue() : f instanceof CheckBoxField ? ((CheckBoxField) f).getValue()
					: f instanceof RadioButtonGroup ? ((RadioButtonGroup) f).getValue() : ((ChoiceFieldBase) f).getValues();
			sb.append(f.getFullFieldName()).append(':').append(f.getFieldType()).append('=').append(v).append(';');
		}
		return sb.toString();
	}

	/**
	 * Sets one field of each kind, reaching the kid city through its full name addr.city; street
	 * is left at its loaded Main St.
	 */
	static void fill(FormFieldDocument d) throws Exception {
		((TextBox) d.getField2("name")).setValue("Zoe");
		((CheckBoxField) d.getField2("agree")).setValue("Yes");
		((RadioButtonGroup) d.getField2("color")).setValue("Blue");
		((ChoiceFieldBase) d.getField2("size")).setValues(new Vector(Arrays.asList("l")));
		((ChoiceFieldBase) d.getField2("fruit")).setValues(new Vector(Arrays.asList("plum")));
		((TextBox) d.getField2("addr.city")).setValue("Rome");
	}

	static final String TEXTS = "t1:Tx=Text;t2:Tx=Text;t3:Tx=Text;t4:Tx=Text;t5:Tx=Text;";
	static final String FILLED = TEXTS + "name:Tx=Zoe;agree:Btn=Yes;color:Btn=Blue;size:Ch=[l];fruit:Ch=[plum];addr.street:Tx=Main St;addr.city:Tx=Rome;";

	static void qpdfCheck(File f) throws Exception {
		// An exit code of 0 from qpdf --check means the file passed; inheritIO shows its report in
		// the test output.
		assertEquals(0, new ProcessBuilder("qpdf", "--check", f.getPath()).inheritIO().start().waitFor());
	}

	private File file(String name, byte[] data) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), data);
		return f;
	}

	@Test
	public void readSetSaveAndReset() throws Exception {
		File pdf = file("form.pdf", form());
		FormFieldDocument d = new FormFieldDocument(pdf.getPath(), null);
		// unregistered, the sixth filled text field gets the demo text
		String loaded = TEXTS + "name:Tx=Demo;agree:Btn=Off;color:Btn=Red;size:Ch=[s];fruit:Ch=[pear];addr.street:Tx=Main St;addr.city:Tx=null;";
		// Before filling, name reads Demo rather than its stored Alice, agree is Off, and city,
		// which has no /V, is null.
		assertEquals(loaded, values(d.getFieldList2()));
		assertEquals(loaded, values(new FormFieldDocument(new FileInputStream(pdf), null).getFieldList2()));
		FormFieldDocument byUrl = new FormFieldDocument(pdf.toURI().toURL(), null);
		assertEquals(loaded, values(byUrl.getFieldList2()));
		assertEquals("Form", byUrl.getDocumentInfo().getTitle());

		fill(d);
		assertEquals(FILLED, values(d.getFieldList2()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		d.saveDocument(out);
		File saved = tmp.newFile("saved.pdf");
		d.saveDocumentToFile(saved.getPath());
		// Only the file copy goes through qpdf; the stream copy is checked by reading it back
		// below.
		qpdfCheck(saved);
		for (FormFieldDocument back : new FormFieldDocument[] { new FormFieldDocument(new ByteArrayInputStream(out.toByteArray()), null),
				new FormFieldDocument(saved.getPath(), null) }) {
			// a value shorter than four letters keeps clear of the demo text
			assertEquals(FILLED, values(back.getFieldList2()));
			Widget city = (Widget) ((FormField2) back.getField2("addr.city")).getWidgets().get(0);
			// The saved city widget's normal appearance holds the text-show of Rome, so saving
			// built an appearance from the new value.
			assertTrue(new String(city.getNormalStream().getDecodedBytes()).contains("(Rome) Tj"));
		}

		// the combo has no /DV: it empties, and the fields after it reset too
		d.resetFields2();
		// name returns to its /DV Bob; every other field lacks one and becomes null.
		String reset = "t1:Tx=null;t2:Tx=null;t3:Tx=null;t4:Tx=null;t5:Tx=null;name:Tx=Bob;agree:Btn=null;color:Btn=null;"
				+ "size:Ch=null;fruit:Ch=null;addr.street:Tx=null;addr.city:Tx=null;";
		assertEquals(reset, values(d.getFieldList2()));
		out.reset();
		d.saveDocument(out);
		// read back through the XFA data, where it is an empty value
		assertEquals(reset.replace("size:Ch=null", "size:Ch=[]"), values(new FormFieldDocument(new ByteArrayInputStream(out.toByteArray()), null).getFieldList2()));
	}

	@Test
	public void exportedValuesImportIntoAFreshCopy() throws Exception {
		File pdf = file("form.pdf", form());
		FormFieldDocument d = new FormFieldDocument(pdf.getPath(), null);
		fill(d);
		ByteArrayOutputStream fdf = new ByteArrayOutputStream(), xfdf = new ByteArrayOutputStream(), xdp = new ByteArrayOutputStream();
		d.exportFDF(fdf, null);
		d.exportXFDF(xfdf, null);
		d.exportXDP(xdp, null);
		String dir = pdf.getParent() + File.separator;
		d.exportFDFToFile(dir + "a.fdf");
		d.exportXFDFToFile(dir + "a.xfdf");
		d.exportXDPToFile(dir + "a.xdp");
		assertTrue(new String(Files.readAllBytes(new File(dir + "a.xdp").toPath())).contains("<name>Zoe</name>"));

		// Each route imports into a copy freshly loaded from the untouched file: cases 0 to 2 read
		// FDF twice from a stream and once from a file, 3 reads XFDF, 4 and 5 read XDP.
		for (int i = 0; i < 6; i++) {
			FormFieldDocument c = new FormFieldDocument(pdf.getPath(), null);
			switch (i) {
			case 0: c.importFDF2(new ByteArrayInputStream(fdf.toByteArray())); break;
			case 1: c.importFDFFromStream(new ByteArrayInputStream(fdf.toByteArray())); break;
			case 2: c.importFDFFromFile(dir + "a.fdf"); break;
			case 3: c.importXFDF2(dir + "a.xfdf"); break;
			case 4: c.importXDP2(new ByteArrayInputStream(xdp.toByteArray())); break;
			default: c.importXDPFromFile(dir + "a.xdp");
			}
			// FDF and XFDF restore every filled value; XDP changes only name and size, the two
			// fields its template lists, so agree, color, fruit and city keep their loaded values.
			String expected = i < 4 ? FILLED : FILLED.substring(0, FILLED.indexOf("agree")) + "agree:Btn=Off;color:Btn=Red;size:Ch=[l];"
					+ "fruit:Ch=[pear];addr.street:Tx=Main St;addr.city:Tx=null;";
			assertEquals("import " + i, expected, values(c.getFieldList2()));
		}
		// the file ids go out as hex (a control character is no XML)
		assertTrue(xfdf.toString().contains("original=\"01AB\""));
	}

	/** Exports into a sibling folder, FDF delimiters in a text value, a TIFF compression name in lower case, a bookmark inserted first. */
	@Test
	public void relativePathsEscapesTiffNamesAndInsertedBookmarks() throws Exception {
		// From directory /a/b the path /a/c/d is reached through the parent, giving ../c/d.
		assertEquals("../c/d", FileDialogs.getRelativePath(new File("/a/b"), new File("/a/c/d"), "/"));
		File pdf = new File(tmp.newFolder("in"), "form.pdf"), out = tmp.newFolder("out");
		Files.write(pdf.toPath(), form());
		FormFieldDocument d = new FormFieldDocument(pdf.getPath(), null);
		((TextBox) d.getField2("addr.city")).setValue(":)\\");
		d.exportFDFToFile(out + "/a.fdf");
		d.exportXDPToFile(out + "/a.xdp");
		// Both exports refer to the PDF relative to the out folder, going up to its sibling in.
		assertTrue(new String(Files.readAllBytes(new File(out, "a.fdf").toPath())).contains("/F (../in/form.pdf)"));
		assertTrue(new String(Files.readAllBytes(new File(out, "a.xdp").toPath())).contains("href=\"../in/form.pdf\""));
		FormFieldDocument c = new FormFieldDocument(pdf.getPath(), null);
		c.importFDFFromFile(out + "/a.fdf");
		// The colon, parenthesis and backslash of the value come back unchanged through FDF export
		// and import.
		assertEquals(":)\\", ((TextBox) c.getField2("addr.city")).getValue());

		PDFDocument doc = new PDFDocument(new ByteArrayInputStream(form()), null);
		ByteArrayOutputStream tiff = new ByteArrayOutputStream();
		doc.getPage(0).savePageAsTIFF(tiff, 72, "lzw");
		// At 72 dpi the 300-point page width gives 300 pixels.
		assertEquals(300, ImageIO.read(new ByteArrayInputStream(tiff.toByteArray())).getWidth());
		OutlineTree root = (OutlineTree) doc.createRootBookmark();
		root.createChild("Second");
		// Inserting First at index 0 puts it before Second, and that order survives saving and
		// reading back.
		root.insertChildBookmark("First", 0);
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		doc.saveDocument(saved);
		root = (OutlineTree) new PDFDocument(new ByteArrayInputStream(saved.toByteArray()), null).getRootBookmark();
		assertEquals("First", root.getChildAt(0).toString());
		assertEquals("Second", root.getChildAt(1).toString());
	}

	@Test
	public void flattenedFieldsBecomePageContent() throws Exception {
		FormFieldDocument d = new FormFieldDocument(new ByteArrayInputStream(form()), null);
		fill(d);
		// After flattening no field list remains; the saved file has no AcroForm and no page
		// annotations, yet the values are found in the page text.
		d.flattenFields(true, true);
		assertNull(d.getFieldList2());
		File saved = tmp.newFile("flat.pdf");
		d.saveDocumentToFile(saved.getPath());
		qpdfCheck(saved);
		PDFDocument back = new PDFDocument(saved.getPath(), null);
		assertNull(back.getAcroForm());
		assertEquals(0, back.getPage(0).getAnnotations().size());
		String text = back.getText(1);
		// Large is the display text of the size option whose export value l was chosen.
		assertTrue(text, text.contains("Rome") && text.contains("Large") && text.contains("plum"));
	}

	private static boolean any(BufferedImage img, int x0, int y0, int x1, int y1, int rgb) {
		// A negative rgb means any dark pixel, blue byte below 0x60; otherwise the low 24 bits
		// must equal rgb exactly. The end coordinates are exclusive.
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if (rgb < 0 ? (img.getRGB(x, y) & 0xFF) < 0x60 : (img.getRGB(x, y) & 0xFFFFFF) == rgb)
					return true;
		return false;
	}

	/** Values set through the fields paint into the page image (rows run down from the top of the 300 point page). */
	@Test
	public void widgetsPaintTheirValues() throws Exception {
		PDFDocument doc = new PDFDocument(new ByteArrayInputStream(form()), null);
		BufferedImage before = doc.getPage(0).getImage();
		// Before any value is set, the city box (Rect y 20 to 40 flipped to rows 260 to 280) has
		// no dark pixel and the check box area no pure blue.
		assertTrue(!any(before, 12, 262, 148, 278, -1) && !any(before, 11, 66, 24, 79, 0x0000FF));
		((TextBox) doc.getAcroForm().getField("addr.city")).setValue("Rome");
		((CheckBoxField) doc.getAcroForm().getField("agree")).setValue("Yes");
		((ChoiceFieldBase) doc.getAcroForm().getField("size")).setValues(new Vector(Arrays.asList("l")));
		((ChoiceFieldBase) doc.getAcroForm().getField("fruit")).setValues(new Vector(Arrays.asList("plum")));
		BufferedImage img = doc.getPage(0).getImage();
		assertTrue("text", any(img, 12, 262, 148, 278, -1));
		// The On state Yes draws appearance object 18, which fills its box with 0 0 1 rg, pure
		// blue.
		assertTrue("check box on", any(img, 11, 66, 24, 79, 0x0000FF));
		// The combo's Rect y 150 to 170 flips to rows 130 to 150; 0x316AC5 in the next check is
		// 0.1922, 0.4157 and 0.7725 times 255, rounded: 49, 106, 197.
		assertTrue("combo", any(img, 12, 132, 148, 148, -1));
		// the chosen row of the list (plum, the third) is filled with the selection colour
		assertTrue("list", any(img, 12, 188, 148, 200, 0x316AC5));
		((CheckBoxField) doc.getAcroForm().getField("agree")).setValue("Off");
		// Setting Off switches to the empty appearance object 15, so the blue is gone.
		assertTrue("check box off", !any(doc.getPage(0).getImage(), 11, 66, 24, 79, 0x0000FF));
	}
}
