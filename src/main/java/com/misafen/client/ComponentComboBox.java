/*
 * Combo box that serves a JTable as both cell renderer and cell editor. Both roles read the cell's
 * own value, expect it to be a ComponentComboBox, select the given value in it and return that
 * instance rather than this one. The listener, cancel and stop methods do nothing, and
 * getCellEditorValue returns null. Whether an event selects the cell depends on SysEnv.mode and on
 * the event type.
 */
package com.misafen.client;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/** Combo Box used as editor and renderer of grid table cells */
public class  ComponentComboBox extends  JComboBox implements  TableCellEditor,  TableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public  ComponentComboBox  (String items[])
    {
        super (items);
        // With no border the combo box fills the cell without an extra frame around it.
        setBorder(null);
    }   //  ComponentComboBox

    @Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The type of the cell value is checked only when SysEnv.mode is 0; a value that is not a
        // combo box then yields null instead of a component.
        Object cell = table.getValueAt (row, column);
        if (SysEnv.mode == 0)
        {
            if (!(cell instanceof  ComponentComboBox))
                return null;
        }
        ComponentComboBox component = (ComponentComboBox)cell;
        // Selecting the passed value makes the reused combo box show this cell's value before it
        // is painted.
        component.setSelectedItem (value);
        return component;
    }

    @Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        Object cell = table.getValueAt (row, column);
        if (SysEnv.mode == 0)
        {
            if (!(cell instanceof  ComponentComboBox))
                return null;
        }
        // Same lookup as the renderer, so rendering and editing a cell hand the table the same
        // combo box instance.
        ComponentComboBox component = (ComponentComboBox)cell;
        component.setSelectedItem (value);
        return component;
    }

    @Override
	public void addCellEditorListener(CellEditorListener celleditorlistener) { }

    @Override
	public void cancelCellEditing() { }

    @Override
	public Object getCellEditorValue()
    {
        return null;
    }

    @Override
	public boolean isCellEditable(EventObject eventobject)
    {
        return true;
    }

    @Override
	public void removeCellEditorListener(CellEditorListener celleditorlistener) { }

    @Override
	public boolean shouldSelectCell(EventObject eventobject)
    {
    	// When mode is not 0, only mouse events select the cell. With mode 0, every event selects
    	// it except a drag: MOUSE_PRESSED gives true, MOUSE_DRAGGED gives false, and a key event
    	// gives true.
    	int mode = SysEnv.mode;
    	boolean isMouseEvent = eventobject instanceof  MouseEvent;
    	if (mode != 0)
    	    return isMouseEvent;
    	//  mouse drags do not select the cell
    	if (isMouseEvent)
    	    return ((MouseEvent)eventobject).getID() != MouseEvent.MOUSE_DRAGGED;
        return true;
    }

    @Override
	public boolean stopCellEditing()
    {
        return true;
    }

}
