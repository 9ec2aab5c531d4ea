/*
 * Checks two things in the client package. Loading any of four classes by name must fail in its
 * static initialiser. ComponentComboBox, set as both renderer and editor of a table column, must
 * hand back the combo box held in a cell, give null for any other cell value, and refuse cell
 * selection while the mouse drags.
 */
package com.misafen.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.compiere.api.LicenseInterface;
import org.junit.Test;

/** Runs the plug-in the way the host does and checks what it does in this tree. */
public class PluginTest
{
    /** The hidden strings are empty, so decode("") fails in every static initialiser that holds them. */
    @Test
    public void loadingByNameFailsInStaticInitialiser() throws Exception
    {
        for (String name : new String[] {"com.misafen.client.LicenseCEUL", "com.misafen.client.LicenseCMFG",
            "com.misafen.client.ComponentFileFilter", "com.misafen.client.InstallInfo"})
        {
            try
            {
                // Class.forName also initialises the class, so the static initialiser runs here;
                // the fail below is reached only if it completed.
                Class<?> c = Class.forName(name);
                fail(name + " loaded: " + ((LicenseInterface)c.getDeclaredConstructor().newInstance()));
            }
            catch (ExceptionInInitializerError e)
            {
                // The initialiser's own exception arrives as the cause of
                // ExceptionInInitializerError; any other cause fails the test and is named in the
                // message.
                assertTrue(name + ": " + e.getCause(), e.getCause() instanceof ArrayIndexOutOfBoundsException);
            }
        }
    }

    @Test
    public void comboBoxInTableColumnRendersAndEditsItsOwnCell()
    {
        ComponentComboBox combo = new ComponentComboBox(new String[] {"A", "B"});
        ComponentComboBox cellCombo = new ComponentComboBox(new String[] {"x", "y"});
        JTable table = new JTable(new Object[][] {{cellCombo}, {"text"}}, new Object[] {"c"});
        TableColumn column = table.getColumnModel().getColumn(0);
        column.setCellRenderer(combo);
        column.setCellEditor(combo);

        // The column's renderer returns the combo box found in row 0, not itself, and selects the
        // passed value y in it; the editor does the same with x.
        assertSame(cellCombo, table.getCellRenderer(0, 0).getTableCellRendererComponent(table, "y", false, false, 0, 0));
        assertEquals("y", cellCombo.getSelectedItem());
        assertSame(cellCombo, table.getCellEditor(0, 0).getTableCellEditorComponent(table, "x", true, 0, 0));
        assertEquals("x", cellCombo.getSelectedItem());
        assertNull(combo.getTableCellRendererComponent(table, "text", false, false, 1, 0));
        assertNull(combo.getTableCellEditorComponent(table, "text", true, 1, 0));
    }

    @Test
    public void mouseDragDoesNotSelectCell()
    {
        ComponentComboBox combo = new ComponentComboBox(new String[] {"A"});
        // After the time come modifiers, x, y and click count: a drag is refused, while a
        // one-click press and a plain EventObject are accepted.
        assertFalse(combo.shouldSelectCell(new MouseEvent(combo, MouseEvent.MOUSE_DRAGGED, 0L, 0, 1, 1, 0, false)));
        assertTrue(combo.shouldSelectCell(new MouseEvent(combo, MouseEvent.MOUSE_PRESSED, 0L, 0, 1, 1, 1, false)));
        assertTrue(combo.shouldSelectCell(new EventObject(combo)));
    }
}
