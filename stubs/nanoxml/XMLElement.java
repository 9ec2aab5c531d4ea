package nanoxml;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stands in for NanoXML-Lite's XMLElement, holding only the members this project calls, plus
 * getChildByName and getChildrenByName, which the served NanoXML-Lite 2.2.3 lacks. Parsing goes
 * through the JDK's XML parser. An element has a name (with any namespace prefix, as in
 * xfa:datasets), attributes kept as strings, child elements, and a text content that is read only
 * when the element has no child elements.
 */
public class XMLElement {
	private String name;
	private Map<String, String> attributes = new LinkedHashMap<String, String>();
	private Vector children = new Vector();
	private String content = "";

	public XMLElement() {
	}

	public XMLElement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The attribute's value, or null when it is not set.
	 */
	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public String getStringAttribute(String name) {
		return getAttribute(name);
	}

	public int getIntAttribute(String name, int defaultValue) {
		String value = getAttribute(name);
		// A value that is not a number throws NumberFormatException here, where NanoXML-Lite
		// throws XMLParseException.
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	/**
	 * The attribute as a number, 0 when it is not set.
	 */
	public double getDoubleAttribute(String name) {
		String value = getAttribute(name);
		return value == null ? 0 : Double.parseDouble(value.trim());
	}

	/**
	 * Sets an attribute to the value's text; a null value removes it.
	 */
	public void setAttribute(String name, Object value) {
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value.toString());
		}
	}

	public void setIntAttribute(String name, int value) {
		setAttribute(name, Integer.toString(value));
	}

	public void addChild(XMLElement child) {
		children.add(child);
	}

	/**
	 * The child elements, in document order.
	 */
	public Vector getChildren() {
		// Returns the live Vector, so changes to it change this element; NanoXML-Lite returns a
		// copy.
		return children;
	}

	public int countChildren() {
		return children.size();
	}

	/**
	 * The first child element with the given name, or null.
	 */
	public XMLElement getChildByName(String name) {
		for (int i = 0; i < children.size(); i++) {
			XMLElement child = (XMLElement) children.get(i);
			if (name.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}

	/**
	 * The child elements with the given name, in document order; empty when there are none.
	 */
	public Vector getChildrenByName(String name) {
		Vector result = new Vector();
		for (int i = 0; i < children.size(); i++) {
			XMLElement child = (XMLElement) children.get(i);
			if (name.equals(child.getName())) {
				result.add(child);
			}
		}
		return result;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void parseString(String xml) {
		try {
			parseFromReader(new StringReader(xml));
		} catch (IOException e) {
			throw new XMLParseException(e.getMessage(), e);
		}
	}

	/**
	 * Makes this element the document element read from the reader.
	 */
	public void parseFromReader(Reader reader) throws IOException {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// reports errors only by throwing, not also on standard error
			builder.setErrorHandler(new DefaultHandler());
			load(builder.parse(new InputSource(reader)).getDocumentElement());
		} catch (SAXException e) {
			throw new XMLParseException(e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			throw new XMLParseException(e.getMessage(), e);
		}
	}

	private void load(Element element) {
		name = element.getTagName();
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			attributes.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		StringBuffer text = new StringBuffer();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				XMLElement child = new XMLElement();
				child.load((Element) node);
				children.add(child);
			} else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(node.getNodeValue());
			}
		}
		if (children.isEmpty()) {
			content = text.toString();
		}
	}

	/**
	 * Writes the element as XML, without a declaration or line breaks. Characters outside
	 * printable ASCII are written as character references, so line breaks in text survive a
	 * parse.
	 */
	public void write(Writer writer) throws IOException {
		writer.write('<');
		writer.write(name);
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			writer.write(' ');
			writer.write(attribute.getKey());
			writer.write("=\"");
			writeEncoded(writer, attribute.getValue());
			writer.write('"');
		}
		if (children.isEmpty() && (content == null || content.length() == 0)) {
			writer.write("/>");
			return;
		}
		writer.write('>');
		if (children.isEmpty()) {
			writeEncoded(writer, content);
		}
		for (int i = 0; i < children.size(); i++) {
			((XMLElement) children.get(i)).write(writer);
		}
		writer.write("</");
		writer.write(name);
		writer.write('>');
	}

	private static void writeEncoded(Writer writer, String text) throws IOException {
		for (int i = 0; i < text.length();) {
			int c = text.codePointAt(i);
			i += Character.charCount(c);
			if (c == '<') {
				writer.write("&lt;");
			} else if (c == '>') {
				writer.write("&gt;");
			} else if (c == '&') {
				writer.write("&amp;");
			} else if (c == '"') {
				writer.write("&quot;");
			} else if (c < ' ' || c > '~') {
				writer.write("&#x" + Integer.toHexString(c) + ";");
			} else {
				writer.write((char) c);
			}
		}
	}
}
