/*
 * Tests how annotation dictionaries parsed from PDF text with BaseParser become Annotation
 * objects, go through XFDF, are painted, and get appearances from form field values. annots() sets
 * up a catalog with two page references and returns one page's seven annotations. read() converts
 * a dictionary through AnnotUtil.createAnnotation with page height H, and check() compares
 * subtype, rectangle, colour and contents with the matching EXPECTED row. Tests that need a
 * catalog replace the field, and read() uses the current one.
 */
package com.solvalio.pdf.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvalio.forms.FormFieldDocument;
import com.solvalio.pdf.form.data.FormField2;
import com.solvalio.pdf.interaction.ScalableComponent;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.BaseParser;
import com.solvalio.pdf.ui.PeekInputStream;
import com.solvalio.pdfViewer.actions.GotoPageAction;
import com.solvalio.pdfViewer.actions.URLAction;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.content.CatalogWrapper;
import com.solvalio.pdfViewer.sound.AnnotUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Vector;

import javax.swing.JComponent;

import nanoxml.XMLElement;

import org.junit.Test;

public class AnnotationTest {
	/**
	 * Page height used to flip y: Rect [100 700 120 722] gives y 792 - 722 = 70 and height 22, the
	 * first EXPECTED rectangle.
	 */
	private static final double H = 792;

	private static PdfDictionary parse(String pdf) throws Exception {
		return (PdfDictionary) new BaseParser().parseObject(new PeekInputStream(new ByteArrayInputStream(pdf.getBytes("ISO-8859-1"))));
	}

	private final PdfDictionary page2 = new PdfDictionary();
	private PdfDictionary catalog;

	/** The /Annots of the first of two pages; the second link goes to the second page. */
	private ArrayObject annots() throws Exception {
		catalog = parse("<< /Pages << /Kids [] >> >>");
		ArrayObject kids = (ArrayObject) ((PdfDictionary) catalog.get("Pages")).get("Kids");
		// The first kid is an empty page and the second is page2, the object the third link's
		// destination is made to reference.
		kids.addElement(new PdfReference(new PdfDictionary()));
		kids.addElement(new PdfReference(page2));
		// The array is parsed inside a wrapper dictionary under /A; afterwards the third link's
		// /Dest page is set to a reference to page2, so it reads back as page 2.
		ArrayObject annots = (ArrayObject) parse("<< /A ["
				+ "<< /Subtype /Text /Rect [100 700 120 722] /C [1 1 0] /Contents (Note\r2) /T (Ann) /M (D:20240102030405Z) >>"
				+ "<< /Subtype /Link /Rect [10 10 110 30] /C [0 0 1] /A << /S /URI /URI (http://example.com/) >> >>"
				+ "<< /Subtype /Link /Rect [10 40 110 60] /Dest [0 /Fit] >>"
				+ "<< /Subtype /Square /Rect [200 500 300 550] /C [0 0 1] /IC [1 0 0] /Contents (Box) /BS << /W 2 >> >>"
				+ "<< /Subtype /Ink /Rect [300 300 340 320] /C [1 0 0] /Contents (Scribble) /InkList [[300 300 320 320 340 300]] >>"
				+ "<< /Subtype /FreeText /Rect [50 600 250 650] /C [1 1 0] /Contents (Free text) /Q 1 /DA (/Helv 12 Tf 0 g) >>"
				+ "<< /Subtype /Highlight /Rect [50 400 150 412] /C [0 1 0] /Contents (Marked) /QuadPoints [50 412 150 412 50 400 150 400] >>"
				+ "] >>").get("A");
		((ArrayObject) ((PdfDictionary) annots.getElement(2)).get("Dest")).setElementAt(0, new PdfReference(page2));
		return annots;
	}

	private Annotation read(PdfDictionary annot) throws Exception {
		return AnnotUtil.createAnnotation(annot, new CatalogWrapper(catalog), H, new AnnotationContext());
	}

	/**
	 * Contents Note\r2 comes back as Note\n2, the link without /C as black, and each rectangle
	 * flipped against H, so [200 500 300 550] gives y 242.
	 */
	private static final Object[][] EXPECTED = {
			{ "Text", new Rectangle2D.Double(100, 70, 20, 22), Color.yellow, "Note\n2" },
			{ "Link", new Rectangle2D.Double(10, 762, 100, 20), Color.blue, null },
			{ "Link", new Rectangle2D.Double(10, 732, 100, 20), Color.black, null },
			{ "Square", new Rectangle2D.Double(200, 242, 100, 50), Color.blue, "Box" },
			{ "Ink", new Rectangle2D.Double(300, 472, 40, 20), Color.red, "Scribble" },
			{ "FreeText", new Rectangle2D.Double(50, 142, 200, 50), Color.yellow, "Free text" },
			{ "Highlight", new Rectangle2D.Double(50, 380, 100, 12), Color.green, "Marked" } };

	private static void check(Object[] expected, Annotation a) {
		assertEquals(expected[0], a.getSubtype());
		assertEquals(expected[0] + " rectangle", expected[1], a.getRectangle());
		assertEquals(expected[0] + " colour", expected[2], a.getColor());
		assertEquals(expected[0] + " contents", expected[3], a.getContents());
	}

	/** Each kind comes back with its page-space rectangle (y down), colour, contents and action. */
	@Test
	public void readsTheAnnotationsOfAPage() throws Exception {
		ArrayObject annots = annots();
		for (int i = 0; i < annots.size(); i++) {
			Annotation a = read((PdfDictionary) annots.getElement(i));
			check(EXPECTED[i], a);
			if (i == 1) {
				assertEquals("http://example.com/", ((URLAction) a.getActions().get(0)).getURL());
			} else if (i == 2) {
				assertEquals(2, ((GotoPageAction) a.getActions().get(0)).getPageNumber());
			} else {
				// Only the two links carry actions; the others give null, not an empty list.
				assertNull(a.getActions());
			}
		}
		// /Q 1 on the free text is read as centred.
		assertEquals(FreeText.ALIGN_CENTER, ((FreeText) read((PdfDictionary) annots.getElement(5))).getAlignHorizontal());
		for (String subtype : new String[] { "PolyLine", "Polygon" }) {
			// Only the subtype is checked for PolyLine and Polygon.
			assertEquals(subtype, read(parse("<< /Subtype /" + subtype + " /Rect [0 0 20 10] /Vertices [0 0 10 10 20 0] >>")).getSubtype());
		}
	}

	/** Written to XFDF text and read back, the annotations (links are not exported) keep their values. */
	@Test
	public void xfdfRoundTrip() throws Exception {
		ArrayObject annots = annots();
		XMLElement xfdf = new XMLElement("annots");
		Vector<Integer> written = new Vector<Integer>();
		for (int i = 0; i < annots.size(); i++) {
			Annotation a = read((PdfDictionary) annots.getElement(i));
			if (!(a instanceof Link)) {
				// Page index 0 and height H go with each written element; written records which
				// annots() index each child came from.
				AnnotUtil.writeXFDF(a, (PdfDictionary) annots.getElement(i), xfdf, Integer.valueOf(0), H);
				written.add(i);
			}
		}
		StringWriter text = new StringWriter();
		// The element is written to text and parsed again, so the values pass through real XML.
		xfdf.write(text);
		XMLElement back = new XMLElement();
		back.parseString(text.toString());
		assertEquals(written.size(), back.countChildren());
		for (int j = 0; j < written.size(); j++) {
			// Children keep write order, so written.get(j) picks the EXPECTED row for each rebuilt
			// dictionary.
			PdfDictionary dict = AnnotUtil.createAnnotationDict((XMLElement) back.getChildren().get(j), catalog, null);
			Annotation a = read(dict);
			check(EXPECTED[written.get(j)], a);
		}

		// a free text whose /RD holds integers
		PdfDictionary fringed = parse("<< /Subtype /FreeText /Rect [0 0 50 20] /DA (/Helv 12 Tf 0 g) /RD [1 2 3 4] >>");
		AnnotUtil.writeXFDF(read(fringed), fringed, xfdf, Integer.valueOf(0), H);
		// The integers come out as decimals joined by commas.
		assertEquals("1.0,2.0,3.0,4.0", ((XMLElement) xfdf.getChildren().lastElement()).getAttribute("fringe"));
	}

	/** Without an appearance stream a Square fills its interior and a FreeText its background. */
	@Test
	public void paintsSquareAndFreeText() throws Exception {
		ArrayObject annots = annots();
		Annotation square = read((PdfDictionary) annots.getElement(3));
		Annotation freeText = read((PdfDictionary) annots.getElement(5));
		freeText.revalidate();

		BufferedImage image = new BufferedImage(200, 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// The 100 by 50 Square fits the image: its /IC red fills the middle (50, 25) and its /C
		// blue border covers the top row.
		square.paint(g, false);
		assertEquals(Color.red.getRGB(), image.getRGB(50, 25));
		assertEquals(Color.blue.getRGB(), image.getRGB(50, 0));

		g = image.createGraphics();
		freeText.paint(g, false);
		// The free text shows its yellow /C at (5, 5) with a black edge at the top; dark pixels
		// inside a 3-pixel margin show the text was drawn.
		assertEquals(Color.yellow.getRGB(), image.getRGB(5, 5));
		assertEquals(Color.black.getRGB(), image.getRGB(100, 0));
		int dark = 0;
		for (int x = 3; x < 197; x++) {
			for (int y = 3; y < 47; y++) {
				dark += (image.getRGB(x, y) & 0xff) < 0x80 ? 1 : 0;
			}
		}
		assertEquals(true, dark > 0);
	}

	/** An appearance stream is drawn in place of the annotation's own drawing, fitted to its rectangle. */
	@Test
	public void paintsTheAppearanceStream() throws Exception {
		// The BBox is 20 by 10 but the Rect 40 by 20, so the appearance has to be scaled by 2 to
		// fill it.
		PdfDictionary dict = parse("<< /Subtype /Square /Rect [0 0 40 20] /IC [1 0 0] /AP << /N << /BBox [0 0 20 10] >> >> >>");
		StreamObject normal = new StreamObject((PdfDictionary) ((PdfDictionary) dict.get("AP")).get("N"));
		normal.setData("0 1 0 rg 0 0 20 10 re f".getBytes("ISO-8859-1"));
		((PdfDictionary) dict.get("AP")).put("N", new PdfReference(normal));
		catalog = parse("<< /Pages << /Kids [] >> >>");

		BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		read(dict).paint(image.createGraphics(), false);
		// Green at (37, 17), outside the unscaled 20 by 10 box, shows the stretch, and the /IC red
		// is not drawn.
		assertEquals(Color.green.getRGB(), image.getRGB(2, 2));
		assertEquals(Color.green.getRGB(), image.getRGB(37, 17));
	}

	/** The right and bottom border edges of a link, and of an appearance stream (as form fields have), are drawn at every zoom. */
	@Test
	public void viewsDrawTheWholeBorderAtEveryScale() throws Exception {
		ArrayObject annots = annots();
		PdfDictionary box = parse("<< /Subtype /Square /Rect [120 345 138 363] /AP << /N << /BBox [0 0 18 18] >> >> >>");
		StreamObject normal = new StreamObject((PdfDictionary) ((PdfDictionary) box.get("AP")).get("N"));
		// A black stroke round the 18-point box, inset half a point, so the edges fall on the last
		// pixel row and column.
		normal.setData("0 G 0.5 0.5 17 17 re S".getBytes("ISO-8859-1"));
		((PdfDictionary) box.get("AP")).put("N", new PdfReference(normal));
		for (Annotation a : new Annotation[] { read((PdfDictionary) annots.getElement(1)), read(box) }) {
			for (double scale : new double[] { 0.5, 0.75, 1, 1.25 }) {
				// A new view is made for each scale; its width must be within one pixel of
				// rectangle width times scale, so the link's 100 at 0.75 gives 75.
				JComponent view = a.createComponent(new Point2D.Double(), null);
				((ScalableComponent) view).setScale(scale);
				int w = view.getWidth(), h = view.getHeight();
				assertEquals(a.getSubtype() + " width at " + scale, a.getRectangle().getWidth() * scale, w, 1);
				BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.setColor(Color.white);
				g.fillRect(0, 0, w, h);
				view.paint(g);
				boolean right = false, bottom = false;
				for (int i = 1; i <= 2; i++) {
					// getRGB gives -1 for opaque white, so any other value in the last two columns
					// or rows at mid height or width counts as border.
					right |= image.getRGB(w - i, h / 2) != -1;
					bottom |= image.getRGB(w / 2, h - i) != -1;
				}
				assertTrue(a.getSubtype() + " at " + scale, right && bottom);
			}
		}
	}

	/** /Open is optional: a popup without it is closed. */
	@Test
	public void popupWithoutOpenIsClosed() throws Exception {
		catalog = parse("<< /Pages << /Kids [] >> >>");
		// The popup dictionary is inline and has no /Open entry.
		Annotation a = read(parse("<< /Subtype /Text /Rect [0 0 20 20] /Popup << /Subtype /Popup /Rect [20 0 120 50] >> >>"));
		assertEquals(false, a.getPopup().isOpen());
	}

	/** Fields with a value but no appearance get one showing the value, and a list box its selection. */
	@Test
	public void appearanceIsMadeFromTheFieldValue() throws Exception {
		String w = " /Subtype /Widget /DA (/Helv 12 Tf 0 g) /Rect ";
		String[] o = { "<< /Type /Catalog /Pages 2 0 R /AcroForm << /Fields [4 0 R 5 0 R 6 0 R 8 0 R] /DR << /Font << /Helv 7 0 R >> >> >> >>",
				"<< /Type /Pages /Count 1 /Kids [3 0 R] >>", "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 300] /Annots [4 0 R 5 0 R 6 0 R 8 0 R] >>",
				"<< /FT /Tx /T (name) /V (Alice)" + w + "[10 250 150 270] >>",
				"<< /FT /Ch /Ff 131072 /T (size) /Opt [[(s) (Small)] [(l) (Large)]] /V (s)" + w + "[10 150 150 170] >>",
				"<< /FT /Ch /T (fruit) /Opt [(apple) (pear) (plum)] /V (pear)" + w + "[10 80 150 140] >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /FT /Tx /T (city) /V (Z\374rich)" + w + "[10 20 150 40] >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		for (int i = 0; i < o.length; i++) {
			pdf.append(i + 1).append(" 0 obj\n").append(o[i]).append("\nendobj\n");
		}
		// No xref is written; the trailer only names the root.
		pdf.append("trailer\n<< /Root 1 0 R >>\n");
		FormFieldDocument d = new FormFieldDocument(new ByteArrayInputStream(pdf.toString().getBytes("ISO-8859-1")), null);
		// The list box marks its selection with the fill colour 0.1922 0.4157 0.7725, the values
		// of SELECTION_COLOR; city's octal escape 374 is character 252, ü in ISO-8859-1.
		String[][] expected = { { "name", "(Alice) Tj" }, { "size", "(Small) Tj" }, { "fruit", "0.1922 0.4157 0.7725 rg" },
				{ "city", "(Z\u00fcrich) Tj" } };
		for (String[] e : expected) {
			Widget widget = (Widget) ((FormField2) d.getField2(e[0])).getWidgets().get(0);
			// Each field's first widget must have a normal appearance stream that, read as
			// ISO-8859-1, contains the expected operator text.
			assertTrue(e[0], new String(widget.getNormalStream().getDecodedBytes(), "ISO-8859-1").contains(e[1]));
		}
	}
}
