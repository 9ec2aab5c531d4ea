/*
 * Opens one two-page test PDF through each of TextDocument's three sources (file path, stream and
 * URL) and checks they agree on page count, title and text, then checks that an encrypted file
 * opens only with its user password.
 */
package com.solvalio.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solvalio.pdf.PDFException;

import java.io.File;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;

public class TextDocumentTest {
	private URL resource(String name) {
		return getClass().getResource("/com/solvalio/pdf/ui/" + name);
	}

	@Test
	public void readsTextFromFileStreamAndUrl() throws Exception {
		URL url = resource("xref-table.pdf");
		String path = new File(url.toURI()).getPath();
		TextDocument[] docs = { new TextDocument(path, null), new TextDocument(url.openStream(), null), new TextDocument(url, null) };
		for (TextDocument doc : docs) {
			assertEquals(2, doc.getPageCount());
			assertEquals("Core Test", doc.getDocumentInfo().getTitle());
			// unregistered, every page carries the demo watermark
			assertEquals("Hello page one\nDemo Version\nSecond page\nDemo Version", doc.getText());
			assertEquals("Second page\nDemo Version", doc.getPageText(2));
			assertEquals(Arrays.asList("Hello", "page", "one", "Demo", "Version"), doc.getPageWords(1));
			// Nine words: five on page one (Hello, page, one, Demo, Version) plus four on page two
			// (Second, page, Demo, Version).
			assertEquals(9, doc.getAllWords().size());
		}
		assertEquals("xref-table.pdf", docs[0].getFileName());
		assertEquals("Core Test", TextDocument.loadDocumentInfo(url.openStream(), null).getTitle());
	}

	@Test
	public void encryptedDocumentNeedsItsPassword() throws Exception {
		URL url = resource("rc4-128.pdf");
		try {
			// A wrong password must raise PDFException rather than open the file.
			new TextDocument(url, () -> new String[] { "wrong" });
			fail();
		} catch (PDFException e) {
		}
		assertEquals("Hello page one\nDemo Version", new TextDocument(url, () -> new String[] { "userpw" }).getPageText(1));
	}
}
