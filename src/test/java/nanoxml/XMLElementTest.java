package nanoxml;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.junit.Test;

public class XMLElementTest {

	/** What XFDF export writes, XFDF import reads back, text with markup and line breaks included. */
	@Test
	public void writtenXmlParsesBack() throws Exception {
		XMLElement root = new XMLElement("xfdf");
		root.setAttribute("xml:space", "preserve");
		XMLElement annots = new XMLElement("annots");
		root.addChild(annots);
		XMLElement text = new XMLElement("text");
		text.setIntAttribute("page", 2);
		text.setAttribute("title", "A \"quote\" & <tag>");
		annots.addChild(text);
		XMLElement contents = new XMLElement("contents");
		contents.setContent("line 1\r\nline 2 \u20ac\ud83d\ude00");
		text.addChild(contents);
		annots.addChild(new XMLElement("square"));

		StringWriter out = new StringWriter();
		root.write(out);
		XMLElement read = new XMLElement();
		read.parseString("<?xml version=\"1.0\"?>\n" + out);

		assertEquals("preserve", read.getAttribute("xml:space"));
		XMLElement readText = read.getChildByName("annots").getChildByName("text");
		assertEquals(2, readText.getIntAttribute("page", 0));
		assertEquals("A \"quote\" & <tag>", readText.getStringAttribute("title"));
		assertEquals("line 1\r\nline 2 \u20ac\ud83d\ude00", readText.getChildByName("contents").getContent());
		assertEquals(2, read.getChildByName("annots").countChildren());
		assertEquals(1, read.getChildByName("annots").getChildrenByName("square").size());
	}

	@Test(expected = XMLParseException.class)
	public void malformedInputThrows() {
		new XMLElement().parseString("<a><b></a>");
	}
}
