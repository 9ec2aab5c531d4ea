/*
 * Lets a thumbnail list reorder its items by drag and drop within itself. createTransferable
 * records the selected index and item when a drag starts. importData moves that item to the list's
 * selected index at drop time, and exportDone clears the record. The transferable carries no data:
 * the drag state lives in this handler's fields. A drop handled by a different handler instance
 * finds no dragged item and returns false.
 */
package com.solvalio.pdf.ui;

import com.solvalio.license.DebugFlags;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

public class ThumbnailTransferHandler extends TransferHandler {
	private ThumbnailPanel draggedItem;
	private int sourceIndex = -1;
	private int targetIndex = -1;

	/**
	 * Every component and flavor is accepted here; importData still rejects targets that are not
	 * lists.
	 */
	public boolean canImport(JComponent c, DataFlavor[] flavors) {

		return true;
	}

	/**
	 * Remembers the selected list item as the item being dragged.
	 */
	protected Transferable createTransferable(JComponent c) {
		if (c instanceof JList) {
			JList ls = (JList) c;
			sourceIndex = ls.getSelectedIndex();
			draggedItem = (ThumbnailPanel) ls.getSelectedValue();
			return new ItemTransferable();
		} else {
			return null;
		}
	}

	public int getSourceActions(JComponent c) {
		return COPY_OR_MOVE;
	}

	/**
	 * Moves the dragged item to the selected position of the list.
	 */
	public boolean importData(JComponent c, Transferable t) {
		if (!canImport(c, t.getTransferDataFlavors())) {
			return false;
		}
		if (!(c instanceof JList)) {
			return false;
		}
		ThumbnailList ls = (ThumbnailList) c;
		// The target is the list's selected index at drop time, not a location taken from the
		// drop.
		targetIndex = ls.getSelectedIndex();
		if (draggedItem != null && sourceIndex >= 0 && targetIndex >= 0) {
			try {
				ls.moveItem(sourceIndex, targetIndex);
				// After a move the source becomes the new position, so a later drop in the same
				// drag moves the item again from where it now is.
				sourceIndex = targetIndex;
				targetIndex = -1;
			} catch (Throwable t2) {
				if (DebugFlags.isDebugEnabled())
					t2.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}

	protected void exportDone(JComponent c, Transferable t, int action) {
		draggedItem = null;
		sourceIndex = -1;
		targetIndex = -1;
	}

	public class ItemTransferable implements Transferable {
		/**
		 * Returns a single empty slot; no flavor data is ever read, since getTransferData always
		 * returns null.
		 */
		public DataFlavor[] getTransferDataFlavors() {
			DataFlavor flavors[] = new DataFlavor[1];
			return flavors;
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return true;
		}

		public Object getTransferData(DataFlavor flavor) {
			return null;
		}
	}
}
