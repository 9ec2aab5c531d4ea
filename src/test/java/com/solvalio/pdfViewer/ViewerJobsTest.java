/*
 * Runs viewer features against the bundled sample PDF without a display: hiding a layer and
 * checking the rendered pixel, and dispatching clicks on the bookmark tree to collect the target
 * pages. It also checks that an outline node built from an empty dictionary still accepts new
 * actions.
 */
package com.solvalio.pdfViewer;

import static org.junit.Assert.assertEquals;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.ui.BookmarkTree;
import com.solvalio.pdf.ui.OutlineTree;
import com.solvalio.pdfProcess.PDFDocument;
import com.solvalio.pdfViewer.actions.GotoPageAction;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** Viewer jobs on the example PDF, without the bean (it needs a display for its cursors). */
public class ViewerJobsTest {
	private static PDFDocument sample() throws Exception {
		return new PDFDocument(ViewerJobsTest.class.getResourceAsStream("/example/sample.pdf"), null);
	}

	@Test
	public void layerCheckBoxHidesTheLayersContent() throws Exception {
		PDFDocument doc = sample();
		Layer stripes = doc.getLayer(0);
		assertEquals("Stripes", stripes.getName());
		// Masking with 0xC0C0C0 keeps the top two bits of each channel, so small colour shifts do
		// not matter: the stripe gives 0x0000C0 and a light background gives 0xC0C0C0.
		assertEquals(0x0000C0, doc.getPage(0).getImage().getRGB(265, 242) & 0xC0C0C0);
		// what the bean's layer check box does
		stripes.setVisible(false);
		assertEquals(0xC0C0C0, doc.getPage(0).getImage().getRGB(265, 242) & 0xC0C0C0);
	}

	@Test
	public void bookmarkClickHandsOverItsPage() throws Exception {
		List<Integer> pages = new ArrayList<Integer>();
		// The callback gets a clicked node's actions; the first is cast to GotoPageAction and its
		// page number is collected.
		BookmarkTree tree = new BookmarkTree(actions -> pages.add(((GotoPageAction) actions.get(0)).getPageNumber()));
		tree.load((OutlineTree) sample().getRootBookmark(), null, null);
		// Expanding row 1 makes its children rows, so they are clicked as well.
		tree.expandRow(1);
		for (int row = 0; row < tree.getRowCount(); row++) {
			Rectangle r = tree.getRowBounds(row);
			// Each click lands 2 px inside the row's bounds with a click count of 1.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false));
		}
		// The clicks yield pages 1, 2 and 3 in row order.
		assertEquals(List.of(1, 2, 3), pages);

		// a node read without keeping the document still takes new actions
		OutlineTree detached = new OutlineTree(null, new PdfDictionary(), null, null, false);
		// The node's actions are replaced by one GotoPageAction to page 2.
		detached.setActions(new Vector<Object>(List.of(new GotoPageAction(2))));
		assertEquals(1, detached.getActions().size());
	}
}
