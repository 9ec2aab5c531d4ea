package com.solvalio.pdf.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * List of ThumbnailPanel items. With selection tracking every selection change is reported to the
 * handler, otherwise only a mouse click is. Dragging a thumbnail moves it within the list.
 */
public class ThumbnailList extends JList {
	private ThumbnailHandler handler;
	private boolean selectionTracking;
	/**
	 * Off only while the caller has it off, so selections set by code are not reported.
	 */
	private boolean tracking = true;

	public ThumbnailList(ThumbnailHandler handler, boolean selectionTracking) {
		this.handler = handler;
		this.selectionTracking = selectionTracking;

		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setCellRenderer(new ThumbnailRenderer());
		setTransferHandler(new ThumbnailTransferHandler());

		addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Reports only settled, non-empty selections: no events while a selection is still
				// changing, and none when it is cleared.
				if (ThumbnailList.this.selectionTracking && tracking && !e.getValueIsAdjusting() && getSelectedIndex() >= 0) {
					ThumbnailList.this.handler.pageChanged(getSelectedIndex());
				}
			}
		});

		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int index = locationToIndex(e.getPoint());
				// locationToIndex also returns the nearest cell for a click below the last one;
				// the bounds check keeps such clicks from picking a page.
				if (!ThumbnailList.this.selectionTracking && index >= 0 && getCellBounds(index, index).contains(e.getPoint())) {
					ThumbnailList.this.handler.pageChanged(index);
				}
			}
		});

		// The drag starts from the selected thumbnail; during the drag the selection follows the
		// drop location, which is where the transfer handler moves the item.
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				if (getSelectedIndex() >= 0) {
					getTransferHandler().exportAsDrag(ThumbnailList.this, e, TransferHandler.MOVE);
				}
			}
		});
	}

	public void setSelectionTracking(boolean selectionTracking) {
		this.selectionTracking = selectionTracking;
	}

	/**
	 * While tracking is off, selection changes are not reported.
	 */
	public void setTracking(boolean tracking) {
		this.tracking = tracking;
	}

	public void clearModel() {
		setModel(new RefreshableListModel());
	}

	/**
	 * @return the list's model, or null when another kind of model is set
	 */
	public RefreshableListModel getThumbnailModel() {
		if (getModel() instanceof RefreshableListModel) {
			return (RefreshableListModel) getModel();
		}
		return null;
	}

	/**
	 * Moves the item at from to the index to and selects it there.
	 */
	public void moveItem(int from, int to) {
		RefreshableListModel model = getThumbnailModel();
		// The model must be a RefreshableListModel; to is the index in the list after the removal.
		Object item = model.remove(from);
		model.add(to, item);
		// With both tracking flags on, this selection reports the moved page to the handler; turn
		// tracking off around the call to avoid that.
		setSelectedIndex(to);
	}

	/**
	 * Each item is its own renderer; its label shows its position in the list.
	 */
	private static class ThumbnailRenderer implements ListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			ThumbnailPanel panel = (ThumbnailPanel) value;
			panel.setSelected(isSelected);
			// The panel gets the zero-based index, so its label follows the item's place after
			// moves.
			panel.setPageNumber(index);
			return panel;
		}
	}
}
