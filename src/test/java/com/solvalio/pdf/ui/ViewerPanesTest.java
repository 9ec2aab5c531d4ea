/*
 * Exercises several Swing viewer pieces, each test building its own components with nothing shared
 * between them. The tests cover drag-and-drop reordering in the thumbnail list and keeping the
 * pane's own page selection out of its listener. They also check the aligned flow layout's centred
 * and filled stacking, resolution of relative file names against a document's folder, and that the
 * 16-pixel toolbar and cursor images load from the class path.
 */
package com.solvalio.pdf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.junit.Test;

public class ViewerPanesTest {
	@Test
	public void dropMovesThumbnailToTheSelectedPlace() {
		ThumbnailList list = new ThumbnailList(i -> {}, false);
		// Emptied first so that a, b and c end up at indexes 0, 1 and 2, as the assertions below
		// expect.
		list.clearModel();
		RefreshableListModel model = list.getThumbnailModel();
		ThumbnailPanel a = new ThumbnailPanel(new Dimension(10, 10));
		ThumbnailPanel b = new ThumbnailPanel(new Dimension(10, 10));
		ThumbnailPanel c = new ThumbnailPanel(new Dimension(10, 10));
		model.addElement(a);
		model.addElement(b);
		model.addElement(c);

		ThumbnailTransferHandler handler = (ThumbnailTransferHandler) list.getTransferHandler();
		list.setSelectedIndex(0);
		// The transferable is made while index 0 is selected, so it carries panel a.
		Transferable t = handler.createTransferable(list);
		// The drop target is taken from the selection. Moving a from 0 to 2 shifts b and c up by
		// one, turning [a, b, c] into [b, c, a].
		list.setSelectedIndex(2);
		assertTrue(handler.importData(list, t));
		assertSame(b, model.get(0));
		assertSame(c, model.get(1));
		assertSame(a, model.get(2));
		// The selection follows the moved panel to its new index.
		assertEquals(2, list.getSelectedIndex());
	}

	@Test
	public void selectingAPageFromTheViewerIsNotReportedBack() {
		List<Integer> reported = new ArrayList<Integer>();
		// Every selection the pane reports to its listener lands in this list.
		ThumbnailPane pane = new ThumbnailPane(reported::add, true);
		ThumbnailList list = (ThumbnailList) pane.getViewport().getView();
		pane.stopRendering();
		for (int i = 0; i < 3; i++) {
			list.getThumbnailModel().addElement(new ThumbnailPanel(new Dimension(10, 10)));
		}
		// A page chosen through the pane itself must not reach the listener, so 1 never appears in
		// the list.
		pane.selectPage(1);
		// A selection made directly on the list is reported, which leaves exactly [2].
		list.setSelectedIndex(2);
		assertEquals(List.of(2), reported);
	}

	@Test
	public void layoutStacksCentredOrFilled() {
		JPanel parent = new JPanel(new AlignedFlowLayout(AlignedFlowLayout.CENTER, 5, 5));
		JPanel first = new JPanel();
		first.setPreferredSize(new Dimension(40, 20));
		JPanel second = new JPanel();
		second.setPreferredSize(new Dimension(60, 30));
		parent.add(first);
		parent.add(second);
		// The width is the widest child plus a 5-pixel gap on each side, 60 + 2 * 5 = 70. The
		// children are stacked with gaps above, between and below them: 5 + 20 + 5 + 30 + 5 = 65.
		assertEquals(new Dimension(70, 65), parent.getPreferredSize());

		parent.setSize(100, 200);
		parent.doLayout();
		// Centred in a width of 100, the first child starts at x = (100 - 40) / 2 = 30, below the
		// top gap of 5.
		assertEquals(new Rectangle(30, 5, 40, 20), first.getBounds());
		// The second child starts at x = (100 - 60) / 2 = 20 and at y = 5 + 20 + 5 = 30.
		assertEquals(new Rectangle(20, 30, 60, 30), second.getBounds());

		parent.setLayout(new AlignedFlowLayout(AlignedFlowLayout.FILL, 5, 5));
		parent.doLayout();
		// FILL stretches each child to the width minus both gaps, 100 - 2 * 5 = 90, starting at x
		// 5. The vertical placement is unchanged.
		assertEquals(new Rectangle(5, 30, 90, 30), second.getBounds());
	}

	@Test
	public void relativeFileNamesAreTakenFromTheDocumentsFolder() {
		File doc = new File("/docs/a/main.pdf");
		// A relative name is joined to the parent folder of the document, /docs/a. The expected
		// value goes through File.getPath so that it uses the platform's separator.
		assertEquals(new File("/docs/a/sub/other.pdf").getPath(), PathResolver.resolve("sub/other.pdf", doc));
		// An absolute name comes back as given.
		assertEquals("/elsewhere/x.pdf", PathResolver.resolve("/elsewhere/x.pdf", doc));
	}

	@Test
	public void toolbarAndCursorImagesAreOnTheClassPath() {
		String[] names = { "open", "print", "magmore", "magless", "pmore", "pless", "plast", "pfirst", "rotccw", "rotcw", "find",
				"magactual", "fittopage", "fittowidth", "hand", "tselect", "selectcursor" };
		for (String name : names) {
			// Each name is passed as the assertion message, so a failure identifies the image that
			// is missing or has the wrong width.
			assertEquals(name, 16, new ImageIcon(ResourceLoader.class.getResource("/images/" + name + ".gif")).getIconWidth());
		}
	}
}
