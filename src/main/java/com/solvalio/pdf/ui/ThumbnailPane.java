/*
 * Shows page thumbnails in a scrolling list and fills them in on low-priority background threads.
 * loadDocument adds one placeholder panel per page, sized by thumbnailSize, queues a render
 * request for each page and starts one renderer thread. Refresh and insert each start a separate
 * renderer for a single page. A renderer takes requests in queue order and renders each image off
 * the Swing thread. It then sets the image and notifies the model on the event thread.
 * stopRendering clears the list and cancels the loadDocument renderer.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class ThumbnailPane extends JScrollPane {
	private ThumbnailList list;
	/**
	 * Holds only the renderer from the latest loadDocument; single-page renderers are not kept, so
	 * stopRendering cannot cancel them.
	 */
	private ThumbnailRenderer loader;
	public static final int MAX_WIDTH = 75;
	public static final int MAX_HEIGHT = 75;

	public ThumbnailPane(ThumbnailHandler lh, boolean pbSelectionTracking) {
		Border border;
		border = new BevelBorder(BevelBorder.LOWERED, Color.lightGray, Color.gray, Color.gray, Color.darkGray);
		setBorder(border);
		list = new ThumbnailList(lh, pbSelectionTracking);
		this.getViewport().setView(list);
	}

	public void setSelectionTracking(boolean pbSelectionTracking) {
		if (list != null) {
			list.setSelectionTracking(pbSelectionTracking);
		}
	}

	public void loadDocument(IPDFDocument doc) {
		RefreshableListModel model = new RefreshableListModel();
		loader = new ThumbnailRenderer(model);

		for (int i = 0; i < doc.getPageCount(); i++) {
			IPDFPage page = doc.getIPage(i);
			ThumbnailPanel tp = new ThumbnailPanel(thumbnailSize(page));
			model.addElement(tp);
			// The request keeps the page index i so the renderer can report which list row
			// changed.
			loader.enqueue(new ThumbnailRequest(page, tp, i));
		}

		list.setModel(model);
		this.getVerticalScrollBar().setValue(0);

		// Started only after every request is queued, because the renderer ends as soon as it
		// finds the queue empty.
		loader.setPriority(Thread.MIN_PRIORITY);
		loader.start();
	}

	/**
	 * Cancelling drops the pending requests; a page already being rendered still finishes and is
	 * set on its panel.
	 */
	public synchronized void stopRendering() {
		list.clearModel();

		if (loader != null) {
			loader.cancel();
			loader = null;
		}
	}

	public void refreshThumbnail(IPDFPage page, int pageIndex) {
		RefreshableListModel model = list.getThumbnailModel();
		if (model != null) {
			ThumbnailRenderer loader = new ThumbnailRenderer(model);
			// Reuses the existing panel at pageIndex, so the new image replaces the old one in
			// place.
			ThumbnailPanel tp = (ThumbnailPanel) model.getElementAt(pageIndex);
			loader.enqueue(new ThumbnailRequest(page, tp, pageIndex));
			loader.setPriority(Thread.MIN_PRIORITY);
			loader.start();
		}
	}

	public void insertThumbnail(IPDFPage page, int pageIndex) {
		RefreshableListModel model = list.getThumbnailModel();
		if (model != null) {
			ThumbnailRenderer loader = new ThumbnailRenderer(model);
			ThumbnailPanel tp = new ThumbnailPanel(thumbnailSize(page));
			model.add(pageIndex, tp);
			loader.enqueue(new ThumbnailRequest(page, tp, pageIndex));
			loader.setPriority(Thread.MIN_PRIORITY);
			loader.start();
		}
	}

	public Dimension thumbnailSize(IPDFPage page) {
		if (page != null) {
			// The display size is rotated by the page rotation, and the rotated corner's absolute
			// coordinates give the on-screen size; for example, 600x800 rotated 90 degrees gives
			// the corner (-800, 600), which is 800x600.
			RotatedBounds rb = PdfUtils.computeRotationBounds(Math.toRadians(page.getPageRotation()), page.getDisplayWidth(), page.getDisplayHeight());

			// Note: point.getX() and/or point.getY() may be negative indicating
			// a reflected object.

			double imgWidth = Math.abs(rb.point.getX());
			double imgHeight = Math.abs(rb.point.getY());

			// Scale to thumbnail size
			int w = (int) Math.min(MAX_WIDTH, (MAX_WIDTH * imgWidth) / imgHeight);
			int h = (int) Math.min(MAX_HEIGHT, (w * imgHeight) / imgWidth);

			return new Dimension(w, h);
		}

		// Without a page, the full MAX_WIDTH by MAX_HEIGHT square is used.
		return new Dimension(MAX_WIDTH, MAX_HEIGHT);
	}

	public void removeThumbnail(int pageIndex) {
		RefreshableListModel model = list.getThumbnailModel();
		if (model != null) {
			model.removeElementAt(pageIndex);
		}
	}

	public void selectPage(int pageIndex) {
		list.setTracking(false);
		list.setSelectedIndex(pageIndex);
		list.setTracking(true);
	}

	private static class ThumbnailRequest {
		public IPDFPage page;
		public ThumbnailPanel thumbnail;
		public int index;

		public ThumbnailRequest(IPDFPage page, ThumbnailPanel thumbnail, int index) {
			this.page = page;
			this.thumbnail = thumbnail;
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}

	/**
	 * Works through its own queue on one thread. The queue is taken from only through the
	 * synchronized takeNext, and it becomes null once it is empty or cancelled, which ends run.
	 */
	private static class ThumbnailRenderer extends Thread {
		protected RefreshableListModel model;
		private Vector queue = new Vector();

		public ThumbnailRenderer(RefreshableListModel model) {
			this.model = model;
		}

		public void enqueue(ThumbnailRequest request) {
			queue.add(request);
		}

		public void run() {
			for (;;) {
				ThumbnailRequest request = takeNext(false);
				if (request == null)
					break;

				int w = request.thumbnail.getThumbnailWidth();
				int h = request.thumbnail.getThumbnailHeight();
				// Rendering happens on this thread; only setting the image and notifying the model
				// are handed to the event thread.
				final BufferedImage img = request.page.getImage(w, h, true);
				try {
					// invokeAndWait blocks until the panel is updated, so requests finish one at a
					// time and in order.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							request.thumbnail.setThumbnail(img);
							model.notifyRangeChanged(request.getIndex(), request.getIndex());
						}
					});
				} catch (Throwable t) {
					request.thumbnail.setThumbnail(img);
				}
			}
			queue = null;
		}

		public void cancel() {
			takeNext(true);
		}

		/**
		 * With cancel, or when nothing is left, the queue is set to null so every later call
		 * returns null; otherwise the oldest request is removed and returned.
		 */
		private synchronized ThumbnailRequest takeNext(boolean cancel) {
			if (cancel) {
				queue = null;
				return null;
			}

			if (queue != null && queue.size() > 0) {
				return (ThumbnailRequest) queue.remove(0);
			} else {
				queue = null;
				return null;
			}
		}
	}
}
