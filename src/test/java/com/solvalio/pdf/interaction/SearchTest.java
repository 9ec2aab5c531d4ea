/*
 * Runs TextSearcher over each page of a bundled sample PDF and over hand-built text runs. Every
 * hit becomes a "page:text@y" string, so a whole result list compares in one assertion. Hit counts
 * check the case and whole-word flags, an exact list checks the order, and a hit's corner points
 * check that runs on one line are joined.
 */
package com.solvalio.pdf.interaction;

import static org.junit.Assert.assertEquals;

import com.solvalio.pdf.ui.PageText;
import com.solvalio.pdf.ui.SearchHit;
import com.solvalio.pdf.ui.TextSearcher;
import com.solvalio.pdfProcess.PDFDocument;
import com.solvalio.pdfViewer.content.BasePage;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** The search the dialog runs (SearchController.runSearch), over the example PDF. */
public class SearchTest {
	private static List<String> search(String what, boolean caseSensitive, boolean wholeWords) throws Exception {
		// The document is reopened on every call, so each search starts from freshly loaded pages.
		PDFDocument doc = new PDFDocument(SearchTest.class.getResourceAsStream("/example/sample.pdf"), null);
		List<String> hits = new ArrayList<String>();
		for (int i = 0; i < doc.getPageCount(); i++) {
			BasePage page = (BasePage) doc.getIPage(i);
			// getIPage takes the 0-based index, while getText and search take the 1-based page
			// number i + 1.
			Vector found = TextSearcher.search(what, new PageText(page.getText(i + 1)).getContent(), i + 1, caseSensitive,
					wholeWords, page.getDisplayX(), page.getDisplayY());
			for (Object hit : found) {
				SearchHit h = (SearchHit) hit;
				// The rounded y of the region's fourth point identifies the line, so hits on the
				// same line show the same number.
				hits.add(h.getPageNumber() + ":" + h.getRegion().getText() + "@" + Math.round(h.getRegion().getPoints()[3].y));
			}
		}
		return hits;
	}

	@Test
	public void caseAndWholeWordOptions() throws Exception {
		assertEquals(7, search("viewer", false, false).size());
		assertEquals(List.of("1:Viewer@77", "1:Viewer@122"), search("Viewer", true, false));
		assertEquals(6, search("VIEWER", false, true).size());
		assertEquals(4, search("viewer", true, true).size());
	}

	/** Next and previous walk the hits in this order: by page, then top to bottom, left to right. */
	@Test
	public void hitsComeInReadingOrder() throws Exception {
		assertEquals(List.of("1:Viewer@77", "1:viewer@122", "1:viewer@122", "1:Viewer@122", "1:viewer@122", "2:viewer@104",
				"3:viewer@104"), search("viewer", false, false));
	}

	@Test
	public void findsTextAcrossRunsOfOneLine() {
		// Both runs sit on baseline 100, and the first ends at x = 35 (7 glyphs of width 5),
		// exactly where the second starts, so "vie" and "wer" must match as one word.
		TextSearcher first = run("The vie", 0);
		TextSearcher second = run("wer", 35);
		Vector runs = new Vector(List.of(first, second, run("viewer", 0)));
		((TextSearcher) runs.get(2)).transform(AffineTransform.getTranslateInstance(0, 30));
		Vector hits = TextSearcher.search("viewer", new PageText(runs).getContent(), 1, true, true, 0, 0);
		assertEquals(2, hits.size());
		Point2D.Double[] p = ((SearchHit) hits.get(0)).getRegion().getPoints();
		// The hit starts at "v", the fifth glyph of the first run (x = 4 * 5 = 20), and ends after
		// "r" at 35 + 3 * 5 = 50.
		assertEquals(20, p[0].x, 1e-9);
		assertEquals(50, p[1].x, 1e-9);
		assertEquals(132, ((SearchHit) hits.get(1)).getRegion().getPoints()[3].y, 1e-9);
	}

	/** A run whose glyphs are 5 wide, at x on the baseline y = 100. */
	private static TextSearcher run(String text, double x) {
		Vector<Double> positions = new Vector<Double>();
		for (int i = 0; i < text.length(); i++) {
			// Offsets 0, 5, 10 and so on make every glyph 5 wide, so a run of n characters is 5n
			// wide.
			positions.add(5.0 * i);
		}
		TextSearcher run = new TextSearcher(text, 5 * text.length(), positions, 8, 2, 5);
		run.transform(AffineTransform.getTranslateInstance(x, 100));
		return run;
	}
}
