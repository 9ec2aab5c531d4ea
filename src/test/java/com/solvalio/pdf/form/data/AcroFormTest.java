/*
 * Each test parses a small PDF made from object snippets, wraps the catalog's /AcroForm dictionary
 * in an AcroFormImpl, and checks field values through the typed field classes. obj and stream
 * build object text, load builds a file whose catalog, object 1, points at object 2, and value and
 * values read every field back into one string so a whole form state compares at once. The first
 * test changes values, exports FDF and XFDF, resets, and reimports each export to show both round
 * trips restore the same state. The others read values from XFA datasets and reject an FDF with no
 * /FDF entry.
 */
package com.solvalio.pdf.form.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.PdfFileReader;
import com.solvalio.pdf.ui.PdfParser;
import com.solvalio.pdfViewer.content.AnnotationContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class AcroFormTest {
	private static String obj(int n, String body) {
		return n + " 0 obj\n" + body + "\nendobj\n";
	}

	private static String stream(int n, String text) {
		// /Length is the character count of text, which is its byte count only because load
		// encodes the file as ISO-8859-1; stream(16, "Text1") gets /Length 5.
		return obj(n, "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
	}

	/** Reads the objects as a PDF file and builds the form of its catalog's /AcroForm (object 2). */
	private static AcroFormImpl load(String objects) throws Exception {
		// No xref table is written, so objects are found by their "n 0 obj" markers; the trailer's
		// /Root must name object 1 for the lookups below.
		String pdf = "%PDF-1.4\n" + obj(1, "<< /Type /Catalog /AcroForm 2 0 R >>") + objects + "trailer << /Root 1 0 R >>\n";
		PdfDictionary trailer = PdfFileReader.loadTrailer(PdfParser.parse(new ByteArrayInputStream(pdf.getBytes("ISO-8859-1"))).data, null);
		PdfDictionary acroForm = (PdfDictionary) ((PdfDictionary) trailer.getObject("Root")).getObject("AcroForm");
		// a document with no permissions and no file
		IPDFDocument doc = (IPDFDocument) Proxy.newProxyInstance(IPDFDocument.class.getClassLoader(),
				new Class[] { IPDFDocument.class }, (proxy, method, args) -> null);
		// Because the proxy returns null for every call, any IPDFDocument method with a primitive
		// return type would throw NullPointerException on unboxing.
		return new AcroFormImpl(doc, acroForm, new AnnotationContext(), true, null);
	}

	private static String value(AcroFormImpl form, String name) {
		// Kids of a non-terminal field are looked up by their dotted full name, such as
		// "addr.city" for object 10 under object 8.
		FormField2 f = (FormField2) form.getField(name);
		if (f instanceof TextBox)
			return ((TextBox) f).getValue();
		if (f instanceof CheckBoxField)
			return ((CheckBoxField) f).getValue();
		if (f instanceof RadioButtonGroup)
			return ((RadioButtonGroup) f).getValue();
		// Any field that is not a text box, check box or radio group is taken as a choice field;
		// its vector prints in list form such as "[apple, plum]", and a null vector gives null,
		// not "[]".
		Vector v = ((ChoiceFieldBase) f).getValues();
		return v == null ? null : v.toString();
	}

	private static String values(AcroFormImpl form) {
		StringBuffer sb = new StringBuffer();
		// The expected strings show the order: the /Fields array order, with kids in place of
		// their parent, so addr.street and addr.city come last.
		for (Object f : form.getFieldList()) {
			String name = ((FormField2) f).getFullFieldName();
			sb.append(name).append('=').append(value(form, name)).append(';');
		}
		return sb.toString();
	}

	/**
	 * Flag 32768 marks color as a radio button group and 131072 marks size as a combo box; fruit
	 * without a flag is a list box with two values, agree is a check box that is also its own
	 * widget, and object 11's /DV is a stream, not a string.
	 */
	private static final String FIELDS = obj(2, "<< /Fields [3 0 R 11 0 R 12 0 R 13 0 R 14 0 R 15 0 R 4 0 R 5 0 R 6 0 R 7 0 R 8 0 R] >>")
			+ obj(3, "<< /FT /Tx /T (name) /V (Alice) /DV (Bob) >>")
			+ obj(11, "<< /FT /Tx /T (t1) /V (Text1) /DV 16 0 R >>") + stream(16, "Text1") + obj(12, "<< /FT /Tx /T (t2) /V (Text2) >>")
			+ obj(13, "<< /FT /Tx /T (t3) /V (Text3) >>") + obj(14, "<< /FT /Tx /T (t4) /V (Text4) >>")
			+ obj(15, "<< /FT /Tx /T (t5) /V (Text5) >>")
			+ obj(4, "<< /FT /Btn /T (agree) /V /Yes /Subtype /Widget /Rect [0 0 10 10] /AS /Yes >>")
			+ obj(5, "<< /FT /Btn /Ff 32768 /T (color) /V /Blue >>")
			+ obj(6, "<< /FT /Ch /Ff 131072 /T (size) /Opt [[(s) (Small)] [(l) (Large)]] /V (s) >>")
			+ obj(7, "<< /FT /Ch /T (fruit) /Opt [(apple) (pear) (plum)] /V [(apple) (plum)] >>")
			+ obj(8, "<< /T (addr) /Kids [9 0 R 10 0 R] >>")
			+ obj(9, "<< /FT /Tx /T (street) /V (Main St) >>") + obj(10, "<< /FT /Tx /T (city) /V (Paris) >>");

	@Test
	public void setResetExportAndImportFieldValues() throws Exception {
		AcroFormImpl form = load(FIELDS);

		// unregistered, the sixth filled text field gets the demo text
		assertEquals("name=Alice;t1=Text1;t2=Text2;t3=Text3;t4=Text4;t5=Demo;agree=Yes;color=Blue;size=[s];"
				+ "fruit=[apple, plum];addr.street=Main St;addr.city=Paris;", values(form));
		ComboBox size = (ComboBox) form.getField("size");
		// The combo stores the export value "s", and getDisplayValue maps it through the /Opt pair
		// to "Small".
		assertEquals("Small", size.getDisplayValue(size.getValue()));
		ListBox fruit = (ListBox) form.getField("fruit");
		// Indices are positions in /Opt: apple is 0 and plum is 2.
		assertArrayEquals(new int[] { 0, 2 }, fruit.getSelectedIndices(fruit.getValues()));

		((TextBox) form.getField("name")).setValue("Zoe");
		CheckBoxField agree = (CheckBoxField) form.getField("agree");
		agree.setValue("Off");
		// the field's own widget follows its value
		assertEquals("Off", ((Widget) agree.getWidgets().get(0)).getAppearanceState());
		((RadioButtonGroup) form.getField("color")).setValue("Red");
		// Choice fields take a Vector of export values, even the single-choice combo.
		size.setValues(new Vector(Arrays.asList("l")));
		fruit.setValues(new Vector(Arrays.asList("pear", "plum")));
		((TextBox) form.getField("addr.city")).setValue("Rome");
		// setValue also writes the field dictionary's /V, here as a PdfString.
		assertEquals("Rome", ((PdfString) ((TextBox) form.getField("addr.city")).getDictionary().get("V")).getString());
		// Two selected items give a two-element /V array.
		assertEquals(2, ((ArrayObject) fruit.getDictionary().get("V")).size());
		// Both imports below must reproduce this snapshot exactly, demo text included.
		String set = values(form);

		ByteArrayOutputStream fdf = new ByteArrayOutputStream();
		// Both exports are taken before the reset, so each holds the changed values.
		form.exportAsFDF(fdf, null);
		ByteArrayOutputStream xfdf = new ByteArrayOutputStream();
		form.exportAsXFDF(xfdf, null);

		// After the reset only name, whose /DV is a plain string, has a value.
		form.resetFields();
		// t1's default is a text stream, which is not taken as its value
		assertEquals("name=Bob;t1=null;t2=null;t3=null;t4=null;t5=null;agree=null;color=null;size=null;"
				+ "fruit=null;addr.street=null;addr.city=null;", values(form));

		form.importFDF(new ByteArrayInputStream(fdf.toByteArray()));
		assertEquals(set, values(form));

		// A second reset lets the XFDF import start from the same empty state, so leftovers from
		// the FDF import cannot make it pass.
		form.resetFields();
		form.importXFDF(new ByteArrayInputStream(xfdf.toByteArray()));
		assertEquals(set, values(form));
	}

	@Test
	public void readsValuesFromXfaDatasets() throws Exception {
		String data = "<xfa:datasets xmlns:xfa=\"http://www.xfa.org/schema/xfa-data/1.0/\"><xfa:data><form1>"
				+ "<name>Carol</name><size>l</size></form1></xfa:data></xfa:datasets>";
		// /XFA pairs each packet name with its stream, so the datasets stream, object 6, is
		// element 3.
		AcroFormImpl form = load(obj(2, "<< /Fields [3 0 R 4 0 R] /XFA [(template) 5 0 R (datasets) 6 0 R] >>")
				+ obj(3, "<< /FT /Tx /T (name) /V (Alice) >>")
				+ obj(4, "<< /FT /Ch /Ff 131072 /T (size) /Opt [(s) (l)] >>")
				+ stream(5, "<template><subform name=\"form1\"><field name=\"name\"/><field name=\"size\"/></subform></template>")
				+ stream(6, data));
		// Dataset values take precedence over /V: name reads Carol, not Alice, and size, which has
		// no /V, reads l.
		assertEquals("Carol", value(form, "name"));
		assertEquals("[l]", value(form, "size"));

		// a new value goes into the datasets, and refresh writes them into their stream
		((TextBox) form.getField("name")).setValue("Dan");
		form.refreshXFA();
		// Element 3 is the stream that follows the "datasets" name.
		StreamObject packet = (StreamObject) PdfObject.resolve(((ArrayObject) form.getAcroFormDict().getObject("XFA")).getElement(3));
		assertTrue(new String(packet.getDecodedBytes(), "UTF-8").contains("<name>Dan</name>"));

		// The same datasets, with Carol replaced by Eve, are wrapped in an xdp root element.
		form.importXDP(new ByteArrayInputStream(("<xdp:xdp xmlns:xdp=\"http://ns.adobe.com/xdp/\">"
				+ data.replace("Carol", "Eve") + "</xdp:xdp>").getBytes("UTF-8")));
		assertEquals("Eve", value(form, "name"));
	}

	@Test
	public void importFdfWithoutFdfDictionaryFails() throws Exception {
		AcroFormImpl form = load(FIELDS);
		try {
			// The catalog has no /FDF entry, so the import must fail with this message.
			form.importFDF(new ByteArrayInputStream("%FDF-1.2\n1 0 obj\n<< >>\nendobj\ntrailer << /Root 1 0 R >>\n".getBytes("ISO-8859-1")));
			fail();
		} catch (PDFException e) {
			assertEquals("Invalid FDF File", e.getMessage());
		}
		// A failed import leaves the existing values unchanged.
		assertEquals("Alice", value(form, "name"));
	}
}
