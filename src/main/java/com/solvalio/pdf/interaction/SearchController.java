/*
 * Drives a TextSearchDialog: it wires the dialog's buttons, keys and results list to this object,
 * searches every page of the document on a background thread, and turns the selected hit into a
 * highlighted, scrolled-to region. show must run before a search, because runSearch returns at
 * once while document is null. Hits reach the list one page at a time through updateStatus, which
 * hands the update to the event thread and waits for it. Selection changes in the list then drive
 * showOccurrence, and currentPage remembers the last highlighted page so that page's highlight can
 * be cleared when a hit on another page is shown.
 */
package com.solvalio.pdf.interaction;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.ui.HighlightSet;
import com.solvalio.pdf.ui.Messages;
import com.solvalio.pdf.ui.PageText;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdf.ui.SearchHit;
import com.solvalio.pdf.ui.TextSearcher;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.content.BasePage;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Collaborates with <code>TextSearchDialog</code> to do the actual search and handle the result.
 * Places the results in a jList that's managed by the dialog. Handles all user interaction with a
 * search dialog.
 *
 */
public class SearchController implements ActionListener, KeyListener, ListSelectionListener {

	protected TextSearchDialog searchDialog;
	private IPDFDocument document;
	private PDFViewerBean viewer;
	private BasePage currentPage;

	private static final String CLOSE_COMMAND = "Close"; //$NON-NLS-1$

	private static final String SEARCH_COMMAND = "Search"; //$NON-NLS-1$

	private static final String NEXT_COMMAND = "Next"; //$NON-NLS-1$

	private static final String PREVIOUS_COMMAND = "Previous"; //$NON-NLS-1$

	/**
	 * Bound to F3 and Shift+F3 in the constructor, so hits can be stepped through from anywhere in
	 * the dialog window.
	 */
	private AbstractAction nextAction = new AbstractAction(NEXT_COMMAND) {

		public void actionPerformed(ActionEvent e) {
			selectNext();
		}
	};

	private AbstractAction previousAction = new AbstractAction(PREVIOUS_COMMAND) {

		public void actionPerformed(ActionEvent e) {
			selectPrevious();
		}
	};

	/**
	 * Construct a SearchController for this window.
	 * 
	 * @param parent
	 *            The window the search dialog belongs to.
	 * @param viewer
	 *            The PDFViewerBean we are searching.
	 */
	public SearchController(Window parent, PDFViewerBean viewer) {
		if (searchDialog == null) {
			searchDialog = TextSearchDialog.forWindow(parent);
		}

		// Places the dialog 40 pixels right of and below the parent's top-left corner.
		searchDialog.setLocation(parent.getX() + 40, parent.getY() + 40);
		searchDialog.getResultsList().setCellRenderer(new ResultCellRenderer(this));

		// WHEN_IN_FOCUSED_WINDOW lets F3 work whichever dialog component has focus.
		InputMap inputMap = searchDialog.getContentPanel().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), NEXT_COMMAND);
		searchDialog.getContentPanel().getActionMap().put(NEXT_COMMAND, nextAction);

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.SHIFT_MASK), PREVIOUS_COMMAND);
		searchDialog.getContentPanel().getActionMap().put(PREVIOUS_COMMAND, previousAction);

		this.viewer = viewer;

		searchDialog.getCloseButton().setActionCommand(CLOSE_COMMAND);
		searchDialog.getCloseButton().addActionListener(this);

		searchDialog.getSearchButton().setActionCommand(SEARCH_COMMAND);
		searchDialog.getSearchButton().addActionListener(this);
		searchDialog.getSearchField().addKeyListener(this);

		searchDialog.getResultsList().addKeyListener(this);
		searchDialog.getResultsList().addListSelectionListener(this);

		searchDialog.getNextButton().setActionCommand(NEXT_COMMAND);
		searchDialog.getNextButton().addActionListener(this);

		searchDialog.getPreviousButton().setActionCommand(PREVIOUS_COMMAND);
		searchDialog.getPreviousButton().addActionListener(this);
	}

	/**
	 * Show the search dialog.
	 * 
	 * @param document
	 *            The document we are searching.
	 */
	public void show(IPDFDocument document) {
		this.document = document;
		// Forgets the page highlighted before this call, so showOccurrence does not clear a
		// highlight on a page of an earlier document.
		currentPage = null;
		// prepare the UI
		searchDialog.getSearchField().selectAll();
		searchDialog.setVisible(true);
	}

	protected void addResults(Vector searchResults) {
		// The cast relies on the list holding a DefaultListModel, which clearResults installs; a
		// null vector adds nothing.
		DefaultListModel dlm = (DefaultListModel) searchDialog.getResultsList().getModel();
		if (searchResults != null) {
			for (int j = 0; j < searchResults.size(); j++) {

				dlm.addElement(searchResults.get(j));

			}
		}
	}

	public void close() {
		searchDialog.dispose();
	}

	public void clearResults() {
		// A new model drops all old hits in one step, and the occurrence label is reset to zero.
		DefaultListModel dlm = new DefaultListModel();
		searchDialog.getResultsList().setModel(dlm);
		searchDialog.getOccurrenceLabel()
				.setText(new StringBuffer("<html> <b> 0 ").append(Messages.bundle.getString("Occurences")).append("</b></hmtl>").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public void selectNext() {
		// getSelectedIndex gives -1 when nothing is selected, so the first call selects row 0.
		// Stepping stops at the end: with 5 rows and row 4 selected, i becomes 5 and nothing
		// changes.
		int i = -1;
		i = searchDialog.getResultsList().getSelectedIndex();
		int lastIndex = i;
		i++;
		if (searchDialog.getResultsList().getModel() != null && searchDialog.getResultsList().getModel().getSize() > 0
				&& i < searchDialog.getResultsList().getModel().getSize()) {
			searchDialog.getResultsList().requestFocus();
			searchDialog.getResultsList().setSelectedIndex(i);
			repaintCell(lastIndex);
			searchDialog.getResultsList().ensureIndexIsVisible(i);
		}
	}

	/**
	 * Forces repaint of the cell being deselected.
	 */
	private void repaintCell(final int index) {
		// Out-of-range indexes, such as -1 when nothing was selected, are skipped. The repaint is
		// queued so it runs after the selection change and the row loses its selected look.
		if (index >= 0 && index < searchDialog.getResultsList().getModel().getSize()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					searchDialog.getResultsList()
							.repaint(searchDialog.getResultsList().getCellBounds(index, index));
				}
			});
		}
	}

	public void selectPrevious() {
		int i = -1;
		i = searchDialog.getResultsList().getSelectedIndex();
		int lastIndex = i;
		// From row 0, or with nothing selected (-1), i falls below 0 and nothing changes; there is
		// no wrap-around.
		i--;
		if (searchDialog.getResultsList().getModel() != null && searchDialog.getResultsList().getModel().getSize() > 0 && i >= 0) {
			searchDialog.getResultsList().requestFocus();
			searchDialog.getResultsList().setSelectedIndex(i);
			repaintCell(lastIndex);
			searchDialog.getResultsList().ensureIndexIsVisible(i);
		}
	}

	/**
	 * Start a search in a thread.
	 */
	public void startSearch() {
		// Results are cleared on the calling thread before the worker starts, so the list is empty
		// while the search runs.
		clearResults();
		new Thread() {
			public void run() {
				runSearch();
			}
		}.start();
	}

	/**
	 * Run the search.
	 */
	protected void runSearch() {
		if (document == null)
			return;

		// The options and the search text are read once before the page loop, so edits made during
		// the search do not affect it.
		boolean caseSenstive = searchDialog.getCaseSensitiveBox().isSelected();
		boolean wholeWords = searchDialog.getWholeWordsBox().isSelected();
		String searchText = null;
		Vector pageOccurrences = new Vector();
		Vector searchResults = new Vector();
		int occurrenceCount = 0;
		try {
			searchText = searchDialog.getSearchField().getText();
			// Return with no search if no text is supplied.
			if (PdfUtils.isBlank(searchText) || PdfUtils.isBlank(searchText.trim())) {
				showMessage(Messages.bundle.getString("EmptySearch")); //$NON-NLS-1$
				return;
			}

			// Each page's hits reach the list one pass later. With three pages holding 2, 0 and 1
			// hits, updateStatus gets (1, none, 0), (2, 2 hits, 2), (3, none, 2) and finally (-1,
			// 1 hit, 3), so every hit is added once and in page order.
			for (int zeroBasedIndex = 0; zeroBasedIndex < document.getPageCount(); zeroBasedIndex++) {
				// shows the previous page's results while this page is searched
				updateStatus(zeroBasedIndex + 1, pageOccurrences, occurrenceCount);
				BasePage page = (BasePage) document.getIPage(zeroBasedIndex);
				// getText and TextSearcher take 1-based page numbers.
				Vector str = page.getText(zeroBasedIndex + 1);
				PageText pageText = new PageText(str);
				pageOccurrences = TextSearcher.search(searchText, pageText.getContent(), zeroBasedIndex + 1,
						caseSenstive, wholeWords, page.getDisplayX(), page.getDisplayY());
				searchResults.addAll(pageOccurrences);
				// The count is the running total across all pages searched so far, not this page's
				// count.
				occurrenceCount = searchResults.size();
			}
			// -1 empties the status text while the last page's hits are added.
			updateStatus(-1, pageOccurrences, occurrenceCount);
			// Selects the first hit after the search; this runs on the event thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// The list was cleared and has no selection, so this picks row 0 and shows the
					// first hit.
					selectNext();
				}
			});
		} catch (PDFException e) {
			// A page failure ends the search; hits already passed to updateStatus stay in the
			// list.
			showMessage(e.getMessage());
		}
	}

	/** Shows the message on the event thread, as the search runs on its own. */
	private void showMessage(final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(searchDialog, message);
			}
		});
	}

	// implementing ActionListener
	public void actionPerformed(ActionEvent e) {
		// Identity comparison matches because the button commands are the same constant strings
		// set in the constructor.
		if (e.getActionCommand() == CLOSE_COMMAND)
			close();
		else if (e.getActionCommand() == SEARCH_COMMAND)
			startSearch();
		else if (e.getActionCommand() == NEXT_COMMAND)
			selectNext();
		else if (e.getActionCommand() == PREVIOUS_COMMAND)
			selectPrevious();
	}

	// implementation of KeyListener
	public void keyTyped(KeyEvent e) {

	}

	public void keyPressed(KeyEvent e) {
		// Enter in the search field or in the results list starts a fresh search.
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			startSearch();
	}

	public void keyReleased(KeyEvent e) {

	}

	private void updateStatus(final int pageNumber, final Vector pageOccurences, final int totalOccurrences) {

		String msg = ""; //$NON-NLS-1$
		// Page numbers below 1, such as the final -1, leave the status label empty.
		if (pageNumber >= 1) {
			msg = new StringBuffer("<html><b>... ").append(Messages.bundle.getString("Page")).append(" ").append(pageNumber).append(" ...</b></html>").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		final String finalMsg = msg;
		final String lblOccurences = new StringBuffer("<html><b>").append(totalOccurrences).append(" ").append(Messages.bundle.getString("Occurences")).append("</b></html>").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// On the event thread the labels and the list are updated directly. From the search
		// thread, invokeAndWait makes the worker wait until the update is done, which keeps the
		// pages in order.
		if (SwingUtilities.isEventDispatchThread()) {
			searchDialog.getStatusLabel().setText(finalMsg);
			searchDialog.getOccurrenceLabel().setText(lblOccurences);
			addResults(pageOccurences);
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						searchDialog.getStatusLabel().setText(finalMsg);
						searchDialog.getOccurrenceLabel().setText(lblOccurences);
						addResults(pageOccurences);
					}
				});
			} catch (Exception ex) {
			}
		}
	}

	private void showOccurrence(SearchHit searchHit) {
		if (searchHit != null) {
			int pageNumber = searchHit.getPageNumber();
			// Hit page numbers are 1-based, while getIPage takes a 0-based index.
			BasePage page = (BasePage) document.getIPage(pageNumber - 1);
			Vector selectedText = new Vector();
			// The page's highlight is replaced by a set holding only this hit's region.
			selectedText.add(searchHit.getRegion());
			page.setSelectedText(new HighlightSet(selectedText));

			Point2D.Double points[] = searchHit.getRegion().getPoints();
			// Scrolls so that the region's first point comes into view.
			viewer.scrollToPage(pageNumber, (int) points[0].getX(), (int) points[0].getY());

			ScalableComponent sc = (ScalableComponent) viewer.getPageView(pageNumber);
			sc.repaint();

			// Only a different page needs clearing, because the same page already had its
			// highlight replaced above; a failure while clearing is ignored.
			if (currentPage != null && currentPage != page) {
				try {
					currentPage.clearTextSelection();
				} catch (PDFException e) {
				}
			}
			currentPage = page;
		}
	}

	public void valueChanged(ListSelectionEvent e) {

		// Events fired while the selection is still changing are skipped, so each final selection
		// shows its hit once.
		if (e.getValueIsAdjusting())
			return;
		// The whole list is repainted later on the event thread, so rows gain or lose their
		// selected colours.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				searchDialog.getResultsList().repaint();
			}
		});
		SearchHit mr = (SearchHit) searchDialog.getResultsList().getSelectedValue();
		if (mr != null) {
			showOccurrence(mr);
		}
	}

	private static class ResultCellRenderer extends DefaultListCellRenderer {
		final SearchController controller;

		private ResultCellRenderer(SearchController controller) {
			// set the renderer's owner.
			this.controller = controller;
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// A new opaque label is made for each row, and opacity is needed for the background
			// colour to be painted; a null value shows as empty text.
			JLabel label = new JLabel();
			label.setOpaque(true);
			label.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
			if (isSelected) {
				label.setBackground(list.getSelectionBackground());
				label.setForeground(list.getSelectionForeground());
			} else {
				label.setBackground(list.getBackground());
				label.setForeground(list.getForeground());
			}
			label.setEnabled(list.isEnabled());
			label.setFont(list.getFont());
			return label;
		}

	}

}
